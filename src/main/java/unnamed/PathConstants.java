package unnamed;

/**
 * Folders of the app's downloads on the shared storage (the SD card).
 */
public final class PathConstants {
    private static final String SDCARD =
            android.os.Environment.getExternalStorageDirectory().getAbsolutePath();

    /** Downloaded symbol packages, each saved as NAME_SIZE. */
    public static final String SYMBOL_PATH = SDCARD + "/sogou/symbol/";
    /** Downloaded expression packages, each saved (or unzipped into a folder) as NAME_SIZE. */
    public static final String EXPRESSION_PATH = SDCARD + "/sogou/expression/";

    private PathConstants() {
    }
}
