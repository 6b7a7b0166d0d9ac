package unnamed;

import android.content.SharedPreferences;

import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Fuzzy pinyin: its sound pairs go on and off with it.
 */
public class FuzzyClickListener extends RelatedKeysClickListener {
    public FuzzyClickListener(SogouIMESettings settings, SharedPreferences.Editor editor) {
        super(settings, editor, R.string.pref_fuzzy_z_zh, R.string.pref_fuzzy_c_ch,
                R.string.pref_fuzzy_an_ang, R.string.pref_fuzzy_en_eng);
    }
}
