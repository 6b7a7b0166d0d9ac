package unnamed;

import com.sohu.inputmethod.sogou.author.AuthorFollowActivity;

/**
 * The follow-limit dialog closed: the screen closes with RESULT_CANCELED.
 */
public class LimitDialogDismissListener extends FollowDialogDismissListener {
    public LimitDialogDismissListener(AuthorFollowActivity activity) {
        super(activity);
    }
}
