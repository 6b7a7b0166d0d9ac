package com.sogou.toptennews;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the news module's web screen, which is not here. It shows the page named by the
 * extra sogou_transfer_web_url, its address above it.
 */
public class WebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("sogou_transfer_web_url");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView address = new TextView(this);
        address.setText(url);
        layout.addView(address);
        WebView page = new WebView(this);
        layout.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        if (url != null) {
            page.loadUrl(url);
        }
        setContentView(layout);
    }
}
