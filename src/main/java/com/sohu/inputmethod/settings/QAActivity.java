/*
 * Preference that, on click, copies a bundled question-and-answer page from assets into the app's
 * files directory and opens it through a file URL intent.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.sohu.inputmethod.sogou.Environment;

public class QAActivity extends Preference {
	public QAActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		super.onClick();		
		Context context = getContext();
		// This copy sits outside the try, so only errors from building and launching the intent
		// are caught and printed here.
		Environment.copyAssetToFile(context, "help/QuestionAnswer.html", "QuestionAnswer.html", Context.MODE_WORLD_READABLE, false); 
		try {
            Intent in = Environment.createUrlIntent("file:///data/data/"+context.getPackageName()+"/files/QuestionAnswer.html");
			context.startActivity(in);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
