package unnamed;

/**
 * State sets to give a drawable, e.g. through ImageView.setImageState.
 */
public final class DrawableStates {
    public static final int[] SELECTED_STATE = {android.R.attr.state_selected};
    public static final int[] NORMAL_STATE = {};

    private DrawableStates() {
    }
}
