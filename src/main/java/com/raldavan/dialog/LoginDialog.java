/*
 * Shows a sign-in prompt in the ProgressDialog style. Its login button closes the prompt and
 * starts LoginV2Activity from the given activity, and cancel only closes it.
 */
package com.raldavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.activity.loginv2.LoginV2Activity;

/** Asks a guest to sign in first; its button opens the login screen. */
public class LoginDialog extends Dialog {
    private final TextView messageView;

    public LoginDialog(final Activity activity) {
        super(activity, R.style.ProgressDialog);
        setContentView(R.layout.dialog_login);
        messageView = findViewById(R.id.tv_login_dialog_message);
        findViewById(R.id.btn_login_dialog_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is dismissed before the login screen starts, so it is not still
                // showing over the activity when the user comes back.
                dismiss();
                activity.startActivity(new Intent(activity, LoginV2Activity.class));
            }
        });
        findViewById(R.id.btn_login_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns this so a caller can chain calls, as in new
     * LoginDialog(activity).setMessage(text).show().
     */
    public LoginDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}
