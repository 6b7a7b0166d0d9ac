package unnamed;

import android.content.Context;

/**
 * The order of the input dictionaries.
 */
public final class DictSequenceHelper {
    private DictSequenceHelper() {
    }

    public static void init(Context context) {
    }

    public static void resetSequence(int sequence) {
    }
}
