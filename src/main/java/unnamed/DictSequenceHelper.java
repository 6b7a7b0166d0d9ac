package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The order of the input dictionaries: a sequence number the engine reads from the settings
 * (dict_sequence), which picks the order.
 */
public final class DictSequenceHelper {
    private static Context sContext;

    private DictSequenceHelper() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** Stores the sequence; init must have run. */
    public static void resetSequence(int sequence) {
        PreferenceManager.getDefaultSharedPreferences(sContext).edit()
                .putInt("dict_sequence", sequence).apply();
    }
}
