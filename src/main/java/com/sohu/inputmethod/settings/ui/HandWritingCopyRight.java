package com.sohu.inputmethod.settings.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.inputmethod.sogou.R;

public class HandWritingCopyRight extends Preference {

	@SuppressLint("Recycle")
	public HandWritingCopyRight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HandWritingCopyRight(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Holds the most recently inflated row.
	 */
	private View contentView;

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The view that super builds is discarded; inflating with attachToRoot false returns the
		// layout itself rather than parent.
		super.onCreateView(parent);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		contentView = inflater.inflate(R.layout.handwritingbar_copyright, parent, false);
		return contentView;
	}
}
