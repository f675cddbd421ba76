/*
 * Shows a phone-binding form with a password field whose text the user can show or hide by tapping
 * an eye icon. initView sets up the toolbar with a fixed title and an up arrow, then attaches the
 * click listener that toggles the field. The passwordVisible flag holds the current mode, and the
 * up arrow finishes the activity.
 */
package com.raldavan.activity.loginv2;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.raldavan.utils.EditTextUtils;
import com.raldavan.widget.MyEditText;

public class RegisterV2BindActivity extends BaseActivity {

    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.common_toolbar_title_tv)
    TextView tvTitle;
    @BindView(R.id.et_registerv2_bind_pwd)
    MyEditText mPwdEt;
    @BindView(R.id.iv_registerv2_bind_see_pwd)
    ImageView mSeePwdIv;
    /**
     * Starts false, so the first tap on the eye icon shows the password as plain text; each later
     * tap flips the mode.
     */
    private boolean passwordVisible;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_registerv2_bind_phone;
    }

    @Override
    protected void initData(Bundle extras) {

    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected void initView() {
        setupToolbar();
        initListeners();
    }

    private void initListeners() {
        mSeePwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordVisible = !passwordVisible;
                if (passwordVisible) {//密码可见
                    // HideReturnsTransformationMethod shows the characters as typed, and the
                    // open-eye icon marks the visible mode.
                    mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mSeePwdIv.setImageResource(R.drawable.open_eye);
                    // Puts the cursor back at the end of the text after the transformation swap,
                    // in both modes.
                    EditTextUtils.moveCursorToEnd(mPwdEt);
                } else {
                    mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mSeePwdIv.setImageResource(R.drawable.close_eye);
                    EditTextUtils.moveCursorToEnd(mPwdEt);
                }
            }
        });
    }

    private void setupToolbar() {
        // Clears the toolbar's own title so that only the centred tvTitle text is shown.
        mToolbar.setTitle("");
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("绑定手机号");
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            // Up just finishes this screen; every other item is left to the base class.
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
