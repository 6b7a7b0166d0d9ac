package com.sohu.inputmethod.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.inputmethod.sogou.R;

/**
 * The page a list screen shows in place of its list when it has nothing to show: no SD card, a
 * message, a network error with a retry link, or a general error.
 */
public class SogouErrorPage extends LinearLayout {
    private final TextView mText;
    private final TextView mRetry;

    public SogouErrorPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.sogou_error_page, this, true);
        mText = (TextView) findViewById(R.id.error_page_text);
        mRetry = (TextView) findViewById(R.id.expression_error_retry_link);
    }

    public void showSdcardError() {
        showMessage(0, getContext().getString(R.string.error_page_no_sdcard));
    }

    /** Shows the text; the type is the caller's kind of message and changes nothing here. */
    public void showMessage(int type, String message) {
        mText.setText(message);
        mRetry.setVisibility(View.GONE);
    }

    /** Shows the network error with the retry link, which runs retry. */
    public void showRetry(View.OnClickListener retry) {
        mText.setText(R.string.error_page_no_network);
        mRetry.setOnClickListener(retry);
        mRetry.setVisibility(View.VISIBLE);
    }

    public void showError() {
        showMessage(0, getContext().getString(R.string.error_page_error));
    }
}
