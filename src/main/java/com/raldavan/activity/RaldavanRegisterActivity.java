/*
 * Collects an 11-character mobile number and sends it, with the mode read from the userbehaviour
 * extra, to RaldavanVerifyMobileActivity for a result. The mode picks the title and notices in
 * initView: 8 selects fix_mobile, 2 selects register with an attention link, and 32 selects
 * password_find. onClick validates the number and shows the error text for the current mode.
 * onActivityResult reports a failed verification by showing verify_code_error and clearing the
 * field.
 */
package com.raldavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.MyEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 
 * 【注册，修改手机号】
 * 
 * 
 */
public class RaldavanRegisterActivity extends BaseActivity implements View.OnClickListener {
  @Override
  protected int getLayoutId() {
    return R.layout.activity_register;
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
    return false;
  }

  @Override
  protected BackDirection getBackDirection() {
    return BackDirection.LEFT;
  }

  public static final String pageName = RaldavanRegisterActivity.class.getName();

  private LinearLayout titleLayout;
  private Button backButton;
  private TextView titleText;
  private  MyEditText mobileEdit;
  private Button nextButton;
  private TextView attentionText;
  private String mobile;
  /**
   * Mode copied from the userbehaviour extra in initView; it stays -1 until then.
   */
  private int userBehaviour=-1;
  String userName="";

  LinearLayout errorLayout;
  TextView errorText;
  /**
   * Request code passed to the verify screen; onActivityResult does not check it.
   */
  private   int requestCode=1;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initData();
    PushAgent.getInstance(this).onAppStart();
  }

  @Override
  public void onBackPressed() {
    // Closes this screen directly instead of calling the default back handling.
    finish();
  }



  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(pageName);
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(pageName);
    MobclickAgent.onResume(this);
  }

  public void initView() {

    titleLayout = (LinearLayout) findViewById(R.id.register_title);
    backButton = (Button) titleLayout.findViewById(R.id.base_btn_back);
    titleText = (TextView) titleLayout.findViewById(R.id.base_tv_title);
    errorLayout = (LinearLayout) findViewById(R.id.register_error_content_linear);
    errorText = (TextView) findViewById(R.id.register_error_content);
    mobileEdit = (MyEditText) findViewById(R.id.register_et_mobile);
    nextButton = (Button) findViewById(R.id.register_next_step);
    attentionText = (TextView) findViewById(R.id.register_tv_attention);
    attentionText.setOnClickListener(this);
    // getExtras must not be null here. A missing userbehaviour key reads as 0, which matches no
    // branch and leaves the layout's own title.
    userBehaviour = getIntent().getExtras().getInt("userbehaviour");
    if(8==userBehaviour){
      userName =	getIntent().getExtras().getString("userName");
      // The userName extra wins; the stored userName preference is the fallback, read as empty
      // when unset.
      if(TextUtils.isEmpty(userName)){
        userName=PrefsUtils.getString("userName","");
      }

      titleText.setText(getString(R.string.fix_mobile));
      attentionText.setVisibility(View.GONE);
      // The fix_mobile notice, with the user name formatted in, appears at once only when no
      // phonenum is stored.
      if( TextUtils.isEmpty(PrefsUtils.getString("phonenum",""))){
          errorLayout.setVisibility(View.VISIBLE);
          errorText.setTextColor(getResources().getColorStateList(R.color.txt_black));
          errorText.setText( Html.fromHtml(String.format(getString(R.string.fix_mobile_notice), userName)));
      }
    }else if( 2==userBehaviour){
      titleText.setText(getString(R.string.register));
      attentionText.setText( Html.fromHtml(getString(R.string.register_attention)));
    }else if(32==userBehaviour ){
      titleText.setText(getString(R.string.password_find));
      attentionText.setVisibility(View.GONE);
    }
    backButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
  }

  public void initData() {

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.register_next_step:
        mobile=mobileEdit.getText().toString();
        // A number passes only if it is non-empty, starts with 1 and has exactly 11 characters.
        // For example, a 10-character entry starting with 1 fails the length test and stays on
        // this screen.
        if(StringUtils.isEmpty(mobile)||!mobile.startsWith("1")||mobile.length()!=11){

            if(8==userBehaviour){
              errorLayout.setVisibility(View.VISIBLE);
              errorText.setTextColor(getResources().getColorStateList(R.color.txt_black));
              errorText.setText(getString(R.string.register_mobile_error));
              // In mode 8 the mobile error replaces the notice for 2000 ms, then the notice with
              // the user name is shown again.
              new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					errorLayout.setVisibility(View.VISIBLE);
			          errorText.setTextColor(getResources().getColorStateList(R.color.txt_black));
			          errorText.setText( Html.fromHtml(String.format(getString(R.string.fix_mobile_notice), userName)));
				}
			}, 2000);
            }else  if( 2==userBehaviour){
              errorLayout.setVisibility(View.VISIBLE);
              errorText.setText(getString(R.string.register_mobile_error));
            }else if(  32==userBehaviour){
              errorLayout.setVisibility(View.VISIBLE);
              errorText.setText(getString(R.string.register_mobile_error));
            }
          // This break leaves the switch, so an invalid number never reaches the verify screen.
          break;
        }
        Bundle bundle=new Bundle();
        bundle.putString("registerMobile",mobile);
        // The mode is read again from the intent rather than from userBehaviour; both hold the
        // same value after initView.
        bundle.putInt("userbehaviour",getIntent().getExtras().getInt("userbehaviour"));
        openActivityForResult(RaldavanVerifyMobileActivity.class, requestCode, bundle);
        break;
      case R.id.register_tv_attention:
        Bundle bundleAttention=new Bundle();
        // The attention link opens AboutActivity with userbehaviour 1024.
        bundleAttention.putInt("userbehaviour", 1024);
        openActivity(AboutActivity.class, bundleAttention);
        break;
      case R.id.base_btn_back:
        onBackPressed();
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a returned intent that has verifystatus present and not equal to 1, together with
    // RESULT_OK, shows the verification error and empties the number. Any other result leaves the
    // screen unchanged.
    if(data!=null&& data.getExtras().containsKey("verifystatus")
        &&data.getExtras().getInt("verifystatus")!=1){
      if(resultCode==RESULT_OK){
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(getString(R.string.verify_code_error));
        mobileEdit.setText("");
      }
    }
  }
}
