package unnamed;

import android.content.Context;

/**
 * Opens a web page.
 */
public final class PageLauncher {
    private PageLauncher() {
    }

    public static void open(Context context, String url, boolean inApp) {
    }
}
