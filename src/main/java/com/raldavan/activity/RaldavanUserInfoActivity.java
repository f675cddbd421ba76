/*
 * Lets the user view and edit profile data kept in PrefsUtils: nickname, sex, email and bound
 * phone, plus avatar and log-out popups. refreshUserInfo reads the values from preferences when
 * the views are built and again on every resume. Nickname and email edits come back from a
 * separate editing screen through onActivityResult, and sex comes from an inner dialog. Each edit
 * records its kind in lastUpdateType and calls uploadUserInfo, which posts a full profile to the
 * server. The reply reaches onResult, which is registered as the HttpRequestManager user-info
 * callback and uses lastUpdateType to decide which edited value to persist before refreshing the
 * labels.
 */
package com.raldavan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.base.AccountManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.app.AppConfig;
import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心-修改用户信息
 */
public final class RaldavanUserInfoActivity extends BaseActivity implements View.OnClickListener, ApiCallbacks.LoginCallback {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected void initData(Bundle extras) {
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    private LinearLayout titleBar;
    private Button backButton;
    private TextView titleText;
    private RelativeLayout headContainer;//头像
    private RelativeLayout nickContainer;//昵称
    private RelativeLayout sexContainer;//性别
    private RelativeLayout modifyPwdContainer;//修改密码
    private RelativeLayout emailContainer;//邮箱
    private RelativeLayout exitContainer;//退出登录
    private RelativeLayout mobileContainer;
    private CircleImageView headImage;
    private TextView nickText;
    private TextView sexText;
    private TextView usernameText;
    private TextView mobileText; //手机
    private TextView emailText;//邮箱
    private ImageView mobileConfirmIcon;//信任手机
    private String phoneNum;
    private String nick; // 昵称
    private String email; // 邮箱
    private int age;
    /**
     * Package-visible because SexDialog writes it; it holds the dialog's choice, which saveSex
     * stores and uploads.
     */
    int sex = 0; // 1 男 2 女
    private int extraFlag = 0;
    /**
     * The same code is used for both the nickname and the email edit; onActivityResult tells them
     * apart by the returned extra's key, not by this code.
     */
    private int requestCode = 2;
    /**
     * Read from the 'userbehaviour' extra in initViews and stays 0 when there are no extras.
     */
    private int userBehaviour = 0; // 用户操作行为

    /**
     * Created on first use by a popup method, then dismissed and cleared in onDestroy.
     */
    PopupWindow popupWindow = null;
    private static final String pageName = RaldavanUserInfoActivity.class.getName();

    /**
     * 上一次提交的请求状态.1:nick;2:sex;3:email
     */
    private static int lastUpdateType =-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the base-class onCreate, so the main user is selected before any base setup
        // happens.
        AppConfig.useMainUser();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initViews();
        // Makes this activity the user-info callback so that upload replies reach onResult.
        registerListener();
        //推送
        PushAgent.getInstance(this).onAppStart();
    }
    @Override
    public void onClick(View V) {
        switch (V.getId()) {
            case R.id.base_btn_back://返回
                onBackPressed();
                break;
            case R.id.userinfo_head_container://修改头像
                showHeadPopup();
                break;
            case R.id.userinfo_nick_container://修改昵称
                Intent intent_nick = new Intent(this, RaldavanNickActivity.class);
                // Nickname and email editing share RaldavanNickActivity and differ only in this
                // extra (128 here, 256 for email); the result returns to onActivityResult.
                intent_nick.putExtra("userbehaviour", 128);
                startActivityForResult(intent_nick, requestCode);
                break;
            case R.id.userinfo_sex_container://修改性别
                showSexDialog(this);
                break;
            case R.id.userinfo_modify_pwd_container://修改密码
                openActivity(RaldavanModifyPasswordActivity.class);
                break;
            case R.id.userinfo_mobile_container://绑定手机
                Bundle bundleMobile = new Bundle();
                bundleMobile.putInt("userbehaviour", 8);
                // Passes the stored phone number, or an empty string when none is bound, with
                // behaviour 8, the value the mobile verification screen maps to the 'bundle'
                // reason.
                bundleMobile.putString("userName", PrefsUtils.getString("phonenum", ""));
                openActivity(RaldavanRegisterActivity.class, bundleMobile);
                break;
            case R.id.userinfo_email_container://修改邮箱
                Intent intent_email = new Intent(this, RaldavanNickActivity.class);
                intent_email.putExtra("userbehaviour", 256);
                startActivityForResult(intent_email, requestCode);
                break;
            case R.id.userinfo_exit_container://退出登录
                showExitPopup();
                break;
            default:
                break;
        }
    }

    /**
     * 返回按钮监听
     */
    @Override
    public void onBackPressed() {
        if (2048 == userBehaviour){
            finish();
        }else {
            finish();
        }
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
        // Reloads the labels from preferences so that changes made on other screens, such as a
        // newly bound phone, show on return.
        refreshUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled; a cancelled editor leaves the
        // labels untouched.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                // The label changes at once, but the nick preference is written only in onResult.
                // onResume runs after this and reloads the label from preferences, so the new nick
                // shows again once the server accepts it.
                if (data.getExtras().containsKey("nick")) {
                    nick = data.getExtras().getString("nick");
                    nickText.setText(nick);
                    lastUpdateType = 1;
                    uploadUserInfo(lastUpdateType);
                }

                // Checked independently of the nick key, so a result holding both keys triggers
                // two uploads and leaves lastUpdateType at 3.
                if (data.getExtras().containsKey("email")) {
                    email = data.getExtras().getString("email");
                    emailText.setText(email);
                    lastUpdateType = 3;
                    uploadUserInfo(lastUpdateType);
                }
            }
        }
    }

    public void initViews() {
        titleBar = (LinearLayout) findViewById(R.id.userinfo_title);
        backButton = (Button) titleBar.findViewById(R.id.base_btn_back);
        titleText = (TextView) titleBar.findViewById(R.id.base_tv_title);
        headContainer = (RelativeLayout) findViewById(R.id.userinfo_head_container);
        headImage = (CircleImageView) findViewById(R.id.userinfo_iv_head);
        nickContainer = (RelativeLayout) findViewById(R.id.userinfo_nick_container);
        nickText = (TextView) findViewById(R.id.userinfo_tv_nick);
        sexContainer = (RelativeLayout) findViewById(R.id.userinfo_sex_container);
        usernameText = (TextView) findViewById(R.id.userinfo_username);
        sexText = (TextView) findViewById(R.id.userinfo_tv_sex);
        modifyPwdContainer = (RelativeLayout) findViewById(R.id.userinfo_modify_pwd_container);
        emailContainer = (RelativeLayout) findViewById(R.id.userinfo_email_container);
        mobileText = (TextView) findViewById(R.id.userinfo_tv_mobile);
        mobileConfirmIcon = (ImageView) findViewById(R.id.userinfo_iv_mobile_confirm);
        emailText = (TextView) findViewById(R.id.userinfo_tv_email);
        exitContainer = (RelativeLayout) findViewById(R.id.userinfo_exit_container);
        mobileContainer = (RelativeLayout) findViewById(R.id.userinfo_mobile_container);
        titleText.setText(getString(R.string.user_info));
        // Fills the labels before the listeners are attached; onResume refreshes them again.
        refreshUserInfo();
        backButton.setOnClickListener(this);
        nickContainer.setOnClickListener(this);
        sexContainer.setOnClickListener(this);
        modifyPwdContainer.setOnClickListener(this);
        emailContainer.setOnClickListener(this);
        exitContainer.setOnClickListener(this);
        mobileContainer.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // getInt gives 0 for a missing key, which matches the field's default.
            userBehaviour = bundle.getInt("userbehaviour");
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        //昵称
        String nickStr = PrefsUtils.getString("nick", PrefsUtils.getString("userName", ""));
        // The nick falls back to the stored user name and then to an empty string, so an account
        // with no nickname shows its login name.
        nickText.setText(nickStr);
        // 性别
        int sexInt = PrefsUtils.getInt("sex", 1);
        // A missing sex reads as 1 and shows male; any value other than 1 or 2 leaves the label as
        // it was.
        if (1 == sexInt) {
            sexText.setText(getString(R.string.userinfo_sex_male));
        } else if (2 == sexInt) {
            sexText.setText(getString(R.string.userinfo_sex_female));
        }
        //用户名
        String userNameStr = PrefsUtils.getString("userName", "");
        usernameText.setText(userNameStr);
        //手机号绑定
        String phone = PrefsUtils.getString("phonenum", "");
        // The trust icon appears only when a phone number is stored. An empty number clears the
        // label and takes the icon out of the layout.
        if (!StringUtils.isEmpty(phone)) {
            mobileText.setText(phone);
            mobileConfirmIcon.setVisibility(View.VISIBLE);
        } else {
            mobileText.setText("");
            mobileConfirmIcon.setVisibility(View.GONE);
        }
        //邮箱
        String emialStr = PrefsUtils.getString("email", "");
        // An empty stored email shows a placeholder string instead of a blank field.
        if(!StringUtils.isEmpty(emialStr)){
            emailText.setText(emialStr);
        }else{
            emailText.setText(getString(R.string.userinfo_email_undefine));
        }
    }

    public void registerListener() {
        HttpRequestManager.getInstance().setUserInfoCallback(this);
    }


    private void showHeadPopup() {
        View menuView = null;
        // The popup is built only when the field is still null; later calls reuse the existing
        // window.
        if(popupWindow ==null){
            menuView = LayoutInflater.from(this).inflate(R.layout.dialog_head_container, null);
            // -1 is MATCH_PARENT for both width and height, so the popup covers the whole window.
            popupWindow = new PopupWindow(menuView, -1, -1, false);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            menuView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // 4 is KeyEvent.KEYCODE_BACK; consuming it closes the popup without letting
                    // Back reach the activity.
                    if ((4 == keyCode) && (popupWindow.isShowing())) {
                        popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            LinearLayout photographLayout = (LinearLayout) menuView.findViewById(R.id.item_dialog_userinfo_photograph);
            LinearLayout cameraLayout = (LinearLayout) menuView.findViewById(R.id.item_dialog_userinfo_camera);
            LinearLayout cancelLayout = (LinearLayout) menuView.findViewById(R.id.item_dialog_userinfo_cancel);
            photographLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            cameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // 取消选择
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 退出登录弹窗
     */
    private void showExitPopup() {
        View menuView = null;
        if(popupWindow ==null){
            menuView = LayoutInflater.from(this).inflate(R.layout.dialog_op, null);
            popupWindow = new PopupWindow(menuView, -1, -1, false);
            popupWindow.setFocusable(true);
            // Making the container focusable in touch mode lets it receive the Back key, so the
            // listener below can close the popup.
            RelativeLayout popupwindows_container = (RelativeLayout) menuView.findViewById(R.id.popupwindows_container);
            popupwindows_container.setFocusable(true);
            popupwindows_container.setFocusableInTouchMode(true);
            popupwindows_container.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if((keyCode == KeyEvent.KEYCODE_BACK) && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    } else
                        return false;
                }
            });
            TextView item_reader_delete_title = (TextView) popupwindows_container.findViewById(R.id.item_reader_delete_title);
            item_reader_delete_title.setText(getString(R.string.userinfo_exit_notice));
            View item_reader_delete_sure = popupwindows_container.findViewById(R.id.item_reader_delete_sure);
            item_reader_delete_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 退出登录
                    PrefsUtils.putString("userPassword","");
                    PrefsUtils.remove("userid");
                    PrefsUtils.putString("phonenum","");
                    PrefsUtils.putString("email","");
                    // the app's session ends too, as with the drawer's log-out: it starts again as a guest
                    AccountManager.getInstance().logout();
                    PrefsUtils.remove("userOrgCode");
                    // finishAll closes every activity the app manager tracks, so no profile screen
                    // stays on the back stack under the splash screen.
                    getAppManager().finishAll();

                    openActivity(SplashActivity.class);
                    RaldavanUserInfoActivity.this.finish();
                }
            });
            View item_reader_delete_cancle = popupwindows_container.findViewById(R.id.item_reader_delete_cancle);
            item_reader_delete_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
        // Anchored to the root container and centred, whereas the avatar popup sits at the bottom.
        popupWindow.showAtLocation(
                (View) findViewById(R.id.userinfo_container), Gravity.CENTER, 0, 0);

    }

    /**
     * 性别选择框
     */
    public void showSexDialog(Context context){
        // FEATURE_NO_TITLE is requested before show(), because window features cannot be requested
        // once the dialog has set its content in onCreate.
        SexDialog dialog = new SexDialog(context, R.style.Translucent_NoTitle);//创建Dialog并设置样式主题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉Dialog自带的标题
        dialog.show();//显示Dialog
    }

    /**
     * 修改性别
     */
    class SexDialog extends Dialog {
        /**
         * Inner and non-static so that its click handlers can write the activity's sex field and
         * call saveSex.
         */
        public SexDialog(Context context, int theme) {
            super(context, theme);//设置样式theme
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.item_userinfo_popwindow_sex);
            setCanceledOnTouchOutside(true);//设定：点击Dialog之外区域则Dialog消失
            RelativeLayout maleContainer = (RelativeLayout)findViewById(R.id.item_dialog_sex_male_container);
            RelativeLayout femaleContainer = (RelativeLayout)findViewById(R.id.item_dialog_sex_female_container);
            final ImageView maleIcon = (ImageView)findViewById(R.id.item_dialog_sex_iv_male);
            final ImageView femaleIcon = (ImageView)findViewById(R.id.item_dialog_sex_iv_female);
            // Marks the current choice from preferences and defaults to male; any other stored
            // value leaves both icons as inflated.
            int savedSex = PrefsUtils.getInt("sex",1);
            if (1 == savedSex){
                maleIcon.setVisibility(View.VISIBLE);
                femaleIcon.setVisibility(View.GONE);
            }else if(2 == savedSex) {
                maleIcon.setVisibility(View.GONE);
                femaleIcon.setVisibility(View.VISIBLE);
            }

            maleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the outer activity's field, which saveSex then reads.
                    sex = 1;
                    maleIcon.setVisibility(View.VISIBLE);
                    femaleIcon.setVisibility(View.GONE);
                    saveSex();
                    SexDialog.this.dismiss();
                }
            });
            femaleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sex = 2;
                    maleIcon.setVisibility(View.GONE);
                    femaleIcon.setVisibility(View.VISIBLE);
                    saveSex();
                    SexDialog.this.dismiss();
                }
            });
        }
    }


    /**
     * 保存性别修改
     */
    final void saveSex() {
        // The label and the preference change immediately, before the server answers; onResult
        // writes the same value again on success.
        if (sex == 2) {
            sexText.setText(getString(R.string.userinfo_sex_female));
        } else if (sex == 1) {
            sexText.setText(getString(R.string.userinfo_sex_male));
        }
        PrefsUtils.putInt("sex",sex);

        // Type 2 makes uploadUserInfo take sex from the field and makes onResult persist sex.
        lastUpdateType = 2;
        uploadUserInfo(lastUpdateType);
    }


    @Override
    public void onResult(int statusCode, Object obj) {
        // Only status 1 is handled; any other status leaves preferences and labels as they are and
        // shows no message.
        if (1 == statusCode) {
            showToast(getString(R.string.userinfo_commit_success));
            //修改邮箱
            if(lastUpdateType == 3) {
                PrefsUtils.putString("email", email);//提交成功之后保存邮箱
            }
            //修改性别
            else if(lastUpdateType ==2){
                PrefsUtils.putInt("sex", sex);//保存性别
            }
            //修改昵称
            else if(lastUpdateType == 1){
                PrefsUtils.putString("nick", nick);
            }
            refreshUserInfo();
        }
    }

    private void uploadUserInfo(int updateType) {
        // Every upload sends the full profile: the edited field comes from the activity's fields
        // and the other two from preferences. For type 2, for example, nickname and email come
        // from preferences and sex comes from the field.
        JSONObject userinfoJson = new JSONObject();
        JSONObject userinfoTmp = new JSONObject();
        try {
            userinfoTmp.put("userid", PrefsUtils.getInt("userid", 0));
            // Hashes the stored user name with the app hash key, the same call the verification
            // screen applies to the phone number.
            userinfoTmp.put("userhash", AppConfig.hashJni.userhash(PrefsUtils.getString("userName", ""), AppConfig.getHashKey()));
            userinfoTmp.put("username", PrefsUtils.getString("userName", ""));
            userinfoTmp.put("phonenum", PrefsUtils.getString("phonenum", ""));
            //修改昵称
            if(1 == updateType) {
                userinfoTmp.put("nickname", nick);
                userinfoTmp.put("sex", PrefsUtils.getInt("sex", 1));
                userinfoTmp.put("email", PrefsUtils.getString("email", ""));
            }
            //修改性别
            else if(2 == updateType) {
                userinfoTmp.put("nickname", PrefsUtils.getString("nick", ""));
                userinfoTmp.put("sex", sex);
                userinfoTmp.put("email", PrefsUtils.getString("email", ""));
            }
            //修改邮箱
            else if(3 == updateType) {
                userinfoTmp.put("nickname", PrefsUtils.getString("nick", ""));
                userinfoTmp.put("sex", PrefsUtils.getInt("sex", 1));
                userinfoTmp.put("email", email);
            }
            userinfoTmp.put("age", age);
            userinfoJson.put("userinfo", userinfoTmp);
            userinfoJson.put("device", AppConfig.getDeviceInfo(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The placeholder is replaced with the configured server base to form the endpoint.
        String url = "{idsServer}/register/userinfo".replace("{idsServer}", AppConfig.getIdsServer());
        // The reply comes back to onResult through the callback set in registerListener.
        HttpRequestManager.getInstance().updateUserInfo(url, userinfoJson);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the popup's window from outliving the activity, and clearing the
        // field lets a fresh one be built.
        if(popupWindow !=null){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

}
