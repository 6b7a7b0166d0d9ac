package com.sohu.inputmethod.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sogou.R;

/**
 * Stand-in for the sign-in service's screen (not rebuilt): signing in stores the account typed in
 * (SettingManager.setAccountId), which DeviceCheck.isLoggedIn and the screens read. Leaving with
 * back signs nobody in. The caller's extra "startFrom" (where it was opened from) is not needed.
 */
public class AccountLoginActivity extends Activity implements View.OnClickListener {
    private EditText mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mAccount = new EditText(this);
        mAccount.setHint(R.string.account_login_hint);
        mAccount.setSingleLine();
        layout.addView(mAccount);
        Button signIn = new Button(this);
        signIn.setText(R.string.account_login_button);
        signIn.setOnClickListener(this);
        layout.addView(signIn);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        String account = mAccount.getText().toString().trim();
        if (account.length() > 0) {
            SettingManager.getInstance(this).setAccountId(account, false, true);
            finish();
        }
    }
}
