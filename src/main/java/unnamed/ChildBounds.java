/*
 * Holds the four edges of one child's box as public fields. The constructor sets none of them, so
 * all four start at 0.
 */
package unnamed;

import com.sohu.inputmethod.settings.hotdict.AutoLineBreakView;

/**
 * Where AutoLineBreakView places one child.
 */
public class ChildBounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public ChildBounds(AutoLineBreakView parent, Object unused) {
    }
}
