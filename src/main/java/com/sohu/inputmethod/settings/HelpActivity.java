/*
 * Preference that, when clicked, copies a bundled help page from assets into the app's files
 * directory and opens it through a file URL intent.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.sohu.inputmethod.sogou.Environment;

public class HelpActivity extends Preference {
	public HelpActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onClick() {
		super.onClick();		
		try {
			Context context = getContext();
			// The copy must come first because the intent points at the copied file; any failure
			// is printed, not rethrown.
			Environment.copyAssetToFile(context, "help/SogouHelp.htm", "sogouhelp.htm", Context.MODE_WORLD_READABLE, false); 
            Intent in = Environment.createUrlIntent("file:///data/data/"+context.getPackageName()+"/files/sogouhelp.htm");
			context.startActivity(in);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
