package unnamed;

import android.content.SharedPreferences;

import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIMESettings;

/**
 * Smart symbols: pairing brackets and spacing after symbols go on and off with it.
 */
public class SymbolClickListener extends RelatedKeysClickListener {
    public SymbolClickListener(SogouIMESettings settings, SharedPreferences.Editor editor) {
        super(settings, editor, R.string.pref_smart_symbol_pair, R.string.pref_smart_symbol_space);
    }
}
