/*
 * Shows the signed-in account, its organisation and the app's settings, and runs the actions
 * behind the drawer's entries. setupViews fills in the app version once. onResume calls
 * showAccount every time the screen returns, so the header, the language label, which entries are
 * visible and the library list all follow changes made in the screens these entries open. The
 * state is read from AppConfig2, PrefsUtils and LanguageManager rather than held here, and the
 * recommend switch writes its preference as soon as it changes. Logout, the language change and
 * cache cleaning affect the whole app, not just this screen.
 */
package com.raldavan.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.com.teldadex.R;
import cn.com.teldadex.multilanguage.LanguageManager;
import cn.com.teldadex.multilanguage.LanguageType;

import com.raldavan.activity.AboutActivity;
import com.raldavan.activity.DefaultWebViewActivity;
import com.raldavan.activity.RaldavanFeedBackActivity;
import com.raldavan.activity.RaldavanUserInfoActivity;
import com.raldavan.activity.ShiftOrgActivity;
import com.raldavan.activity.SplashActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.api.UrlFactory;
import com.raldavan.base.AccountManager;
import com.raldavan.base.BaseFragment;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.instance.LibraryListModel;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.widget.ConfirmDialog;
import com.umeng.update.UmengUpdateAgent;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import java.io.File;

/** 我的: the home screen's drawer with the account, the organisation and the app's settings. */
public class MyFragment extends BaseFragment {
    ImageView mHeadImgIv;
    TextView mHeadUserNameTv;
    TextView mHeadUserPhoneTv;
    TextView mMyOrgNameTv;
    TextView mAppVersionTv;
    TextView languageTypeTv;
    RelativeLayout aboutLayout;
    RecyclerView subModelRecyclerView;
    RelativeLayout orgCodeLayout;
    RelativeLayout feedbackView;
    RelativeLayout orgChangeLayout;
    Switch recommendSwitch;
    Button exitBtn;
    RelativeLayout shareQrLayout;

    /**
     * Maps a row of the language dialog to a language, so its order must match the entries of
     * R.array.my_languages, which the dialog lists.
     */
    private static final LanguageType[] LANGUAGES = {LanguageType.SYSTEM, LanguageType.SIMPLE, LanguageType.TRADITIONAL};

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected View getCustomView() {
        return null;
    }

    @Override
    protected void setupViews() {
        // The library list scrolls vertically; its adapter is set later, in showAccount.
        subModelRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        try {
            // Shows the installed version name with a V in front, looked up for this app's own
            // package; on NameNotFoundException the label is left blank.
            mAppVersionTv.setText("V" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            mAppVersionTv.setText("");
        }
    }

    @Override
    protected void setupListeners() {
        recommendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the choice at once under recommendSwitch, the key showAccount reads back
                // with a default of true; showAccount's setChecked also fires this listener
                // whenever it changes the state.
                PrefsUtils.putBoolean("recommendSwitch", isChecked);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so a login, an organisation switch or a language change made
        // in another screen shows on return.
        showAccount();
    }

    /** The header, the organisation and the entries that depend on the login. */
    private void showAccount() {
        // A person login (type 1) shows the nickname and mobile only when the user info is loaded;
        // type 1 without it falls to the last branch and asks the user to log in, like any type
        // other than 0 and 1.
        if (AppConfig2.loginType == 1 && AppConfig2.getUserInfo() != null) {
            mHeadUserNameTv.setText(AppConfig2.getUserInfo().getNickname());
            mHeadUserPhoneTv.setText(AppConfig2.getUserInfo().getMobile());
        } else if (AppConfig2.loginType == 0) {
            mHeadUserNameTv.setText(AppConfig2.getInstanceName());
            mHeadUserPhoneTv.setText(R.string.my_org_account);
        } else {
            mHeadUserNameTv.setText(R.string.my_click_login);
            mHeadUserPhoneTv.setText("");
        }
        mMyOrgNameTv.setText(AppConfig2.getInstanceName());
        // The label is picked by the saved language's ordinal: if LanguageType.SIMPLE has ordinal
        // 1, entry 1 of my_languages is shown, so the array must list the languages in the enum's
        // order.
        languageTypeTv.setText(getResources().getStringArray(R.array.my_languages)[LanguageManager.getInstance().getSavedLanguage().ordinal()]);
        // Logout is hidden for type 2 and the organisation switch is shown only for type 1, so an
        // organisation account (type 0) can log out but cannot switch.
        exitBtn.setVisibility(AppConfig2.loginType == 2 ? View.GONE : View.VISIBLE);
        orgChangeLayout.setVisibility(AppConfig2.loginType == 1 ? View.VISIBLE : View.GONE);
        // Defaults to on when the preference has never been saved.
        recommendSwitch.setChecked(PrefsUtils.getBoolean("recommendSwitch", true));
        // A new adapter is built from the current library list on every resume, so the rows follow
        // an organisation switch without keeping one adapter in sync.
        subModelRecyclerView.setAdapter(new SuperAdapter<LibraryListModel>(getActivity(), AppConfig2.getLibraryList(), R.layout.item_otherorg) {
            @Override
            public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, LibraryListModel library) {
                holder.setText(R.id.tv_item_otherorg_name, library.getName());
            }
        });
    }

    /** A guest or an organisation account signs in; a person sees the account. */
    void showUserInfo() {
        // Every login type except 1 opens the login screen instead of the account page.
        if (AppConfig2.loginType != 1) {
            openActivity(LoginV2Activity.class);
            return;
        }
        openActivity(RaldavanUserInfoActivity.class);
    }

    void showAbout() {
        openActivity(AboutActivity.class);
    }

    void findOrgCode() {
        View view = View.inflate(getActivity(), R.layout.dialog_getorg_tip_v2, null);
        // Cancelable, so a back press closes it as well as the close icon does.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).setCancelable(true).create();
        view.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A transparent window background lets only the inflated layout's own drawing show instead
        // of the dialog's default frame; getWindow is called after create and before show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    void feedback() {
        openActivity(RaldavanFeedBackActivity.class);
    }

    void changeOrg() {
        openActivity(ShiftOrgActivity.class);
    }

    /** Ends the session; the app starts again as a guest of the default organisation. */
    void handleLogout() {
        new ConfirmDialog(getActivity(), getString(R.string.my_logout_confirm)).setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The account is cleared and the saved organisation code removed before the splash
                // screen opens, so the fresh start finds neither.
                AccountManager.getInstance().logout();
                PrefsUtils.remove("userOrgCode");
                openActivity(SplashActivity.class);
                // Finishing the host activity keeps a back press from returning to the logged-out
                // screens.
                getActivity().finish();
            }
        }).show();
    }

    void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The app name is formatted into the share text, and the chooser lets the user pick the
        // target app.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.my_share_text, getString(R.string.app_name)));
        startActivity(Intent.createChooser(intent, getString(R.string.my_share_app)));
    }

    void cleanCache() {
        // Empties the app's cache directory but keeps the directory itself; the toast shows
        // however many files were actually removed.
        delete(getActivity().getCacheDir());
        showToast(getString(R.string.my_cache_cleaned));
    }

    /**
     * Depth first: a subdirectory's contents are deleted before the subdirectory, because
     * File.delete removes only empty directories.
     */
    private static void delete(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read, so such a call
        // does nothing.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    delete(file);
                }
                file.delete();
            }
        }
    }

    void checkUpdate() {
        UmengUpdateAgent.update(getActivity());
    }

    void changeLanguage() {
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(R.array.my_languages, LanguageManager.getInstance().getSavedLanguage().ordinal(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row, so LANGUAGES[which] must be the
                                // language that row names; the dialog is dismissed before recreate
                                // so it is not left on the activity being rebuilt.
                                dialog.dismiss();
                                LanguageManager.getInstance().setLanguage(LANGUAGES[which]);
                                // Recreating the activity reloads its views and strings in the new
                                // language.
                                getActivity().recreate();
                            }
                        }).show();
    }

    void privacy() {
        // Opens the privacy policy page in the app's own web view, passing its address in the
        // bundle.
        openActivity(DefaultWebViewActivity.class, DefaultWebViewActivity.createBundle(UrlFactory.PRIVACY_POLICY_URL));
    }

    void gotoIcp() {
        // The ICP address comes from a string resource and opens in whatever app handles
        // ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.my_icp_url))));
    }
}
