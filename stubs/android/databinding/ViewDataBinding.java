package android.databinding;

/**
 * Stand-in for the base of generated bindings in the data-binding runtime. The stand-in's
 * bindings apply their values when they are set, so executePendingBindings finds nothing pending.
 */
public abstract class ViewDataBinding {
    public void executePendingBindings() {
    }
}
