package unnamed;

import android.content.Context;

import com.sohu.inputmethod.sogou.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The user dictionary's words: those of each source (such as the contacts) in a file of its own
 * under Environment.SYSTEM_USER_DICT_FOLDER, one a line, and held in memory once read.
 */
public class UserDictManager {
    private static UserDictManager sInstance;

    private final Context mContext;
    private final Map<String, Set<String>> mCache = new HashMap<String, Set<String>>();

    private UserDictManager(Context context) {
        mContext = context;
    }

    public static synchronized UserDictManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new UserDictManager(appContext);
        }
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        sInstance = null;
    }

    /** Forgets the words read, so that they are read again from the files. */
    public synchronized void clearCache() {
        mCache.clear();
    }

    /**
     * Adds the words to the source's file. Returns how many of them were new, -1 when the file
     * cannot be read or written.
     */
    public synchronized int addWords(String source, Collection<String> words) {
        File file = new File(Environment.SYSTEM_USER_DICT_FOLDER, source);
        try {
            Set<String> known = mCache.get(source);
            if (known == null) {
                known = new LinkedHashSet<String>();
                if (file.isFile()) {
                    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                        for (String line; (line = reader.readLine()) != null;) {
                            known.add(line);
                        }
                    }
                }
                mCache.put(source, known);
            }
            int before = known.size();
            known.addAll(words);
            file.getParentFile().mkdirs();
            try (Writer writer = new FileWriter(file)) {
                for (String word : known) {
                    writer.write(word + "\n");
                }
            }
            return known.size() - before;
        } catch (IOException e) {
            mCache.remove(source);
            return -1;
        }
    }
}
