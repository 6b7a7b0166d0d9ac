package unnamed;

/**
 * One expression package of an author's list.
 */
public class ExpressionInfo {
    /** 1 saved in PathConstants.EXPRESSION_PATH, 2 not saved, 3 downloading. */
    public int status = 2;
    /** Download progress, 0 to 100. */
    public int progress;
    /** Where the package is downloaded from; the screen's key for its download. */
    public String url;
    /** The package's name, also the first part of its saved name. */
    public String fileName;
    /** Whether the download is a zip to unpack into a folder. */
    public boolean needUnzip;
    /** The download's size in bytes. */
    public long fileSize;
}
