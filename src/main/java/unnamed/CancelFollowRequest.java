package unnamed;

import android.content.Context;

import com.sohu.inputmethod.sogou.R;

/**
 * Worker of request 137: the signed-in account stops following an author; answers as FollowRequest
 * does (status 2: the server refused, e.g. the author was not followed).
 */
public class CancelFollowRequest extends FollowRequest {
    public CancelFollowRequest(Context context) {
        super(context, R.string.author_unfollow_url);
    }
}
