package unnamed;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.home.EntrancePageContainer;

/**
 * Stand-in for the binding the data-binding compiler generates from layout activity_home (its
 * root's tag names this class): the view it holds by id and the home status bound to the layout.
 */
public class HomeBinding extends ViewDataBinding {
    public final EntrancePageContainer entranceContainer;
    private HomeStatus mHomeStatus;

    public HomeBinding(View root) {
        entranceContainer = (EntrancePageContainer) root.findViewById(R.id.entrance_container);
    }

    public void setHomeStatus(HomeStatus homeStatus) {
        mHomeStatus = homeStatus;
    }
}
