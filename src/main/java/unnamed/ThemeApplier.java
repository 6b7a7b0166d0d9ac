package unnamed;

import android.content.Context;

import com.sohu.inputmethod.sogou.meitu.SogouIME;

/**
 * Applies a skin theme to the keyboard; an empty path is the default look. A keyboard that runs
 * is laid out again in the new look.
 */
public final class ThemeApplier {
    private ThemeApplier() {
    }

    public static void apply(Context context, String themePath) {
        ThemeConfig.getInstance().setThemePath(themePath);
        if (SogouIME.instance != null) {
            SogouIME.instance.switchKeyboard(true);
        }
    }
}
