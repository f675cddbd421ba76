/*
 * Connects MyFragment to its inflated layout: the constructor looks up each required view by id,
 * stores it in the fragment's fields, and attaches click listeners that call the fragment's
 * handler methods. Clickable views are also kept in this binding's own private fields, because six
 * of them (header, clear cache, update check, language, privacy, record link) have no fragment
 * field and this is the only place they are held. unbind() reverses everything: it nulls the
 * fragment's fields and detaches every listener. It must be called at most once per binding.
 */
package com.raldavan.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

public class MyFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which uses null here to detect a second call.
   */
  private MyFragment target;

  /**
   * Each private View field below keeps a clickable view only so unbind() can remove its listener.
   */
  private View aboutView;

  private View findOrgCodeView;

  private View feedbackView;

  private View changeOrgView;

  private View exitView;

  private View shareAppView;

  private View headLayoutView;

  private View cleanCacheView;

  private View checkAppView;

  private View languageView;

  private View privacyView;

  private View icpView;

  /**
   * Any missing id or wrong view type makes the lookup fail here, so the layout must contain every
   * view referenced below.
   */
  @UiThread
  public MyFragment_ViewBinding(final MyFragment target, View source) {
    this.target = target;

    View view;
    // Finds the view by id and casts it; the quoted text only names the field in the error raised
    // when the view is missing or of another type.
    target.mHeadImgIv = Utils.findRequiredViewAsType(source, R.id.myself_headimage, "field 'mHeadImgIv'", ImageView.class);
    target.mHeadUserNameTv = Utils.findRequiredViewAsType(source, R.id.myself_username_tv, "field 'mHeadUserNameTv'", TextView.class);
    target.mHeadUserPhoneTv = Utils.findRequiredViewAsType(source, R.id.myself_userphone_tv, "field 'mHeadUserPhoneTv'", TextView.class);
    target.mMyOrgNameTv = Utils.findRequiredViewAsType(source, R.id.tv_org, "field 'mMyOrgNameTv'", TextView.class);
    target.mAppVersionTv = Utils.findRequiredViewAsType(source, R.id.my_app_version, "field 'mAppVersionTv'", TextView.class);
    target.languageTypeTv = Utils.findRequiredViewAsType(source, R.id.my_language_type, "field 'languageTypeTv'", TextView.class);
    // Lookup and cast are separate steps because the same view is needed both as a typed fragment
    // field and, untyped, as a listener holder; the message names both uses.
    view = Utils.findRequiredView(source, R.id.my_about, "field 'aboutLayout' and method 'showAbout'");
    target.aboutLayout = Utils.castView(view, R.id.my_about, "field 'aboutLayout'", RelativeLayout.class);
    aboutView = view;
    // The debouncing listener collapses rapid repeated taps, so the handler does not run once per
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showAbout();
      }
    });
    target.subModelRecyclerView = Utils.findRequiredViewAsType(source, R.id.rlv_sub_model, "field 'subModelRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.my_find_org_code, "field 'orgCodeLayout' and method 'findOrgCode'");
    target.orgCodeLayout = Utils.castView(view, R.id.my_find_org_code, "field 'orgCodeLayout'", RelativeLayout.class);
    findOrgCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.findOrgCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_feedback, "field 'feedbackView' and method 'feedback'");
    target.feedbackView = Utils.castView(view, R.id.my_feedback, "field 'feedbackView'", RelativeLayout.class);
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.feedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_org_change, "field 'orgChangeLayout' and method 'changeOrg'");
    target.orgChangeLayout = Utils.castView(view, R.id.my_org_change, "field 'orgChangeLayout'", RelativeLayout.class);
    changeOrgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeOrg();
      }
    });
    // The switch is bound as a field only; no click handler is attached to it here.
    target.recommendSwitch = Utils.findRequiredViewAsType(source, R.id.st_recommend, "field 'recommendSwitch'", Switch.class);
    view = Utils.findRequiredView(source, R.id.my_exit, "field 'exitBtn' and method 'handleLogout'");
    target.exitBtn = Utils.castView(view, R.id.my_exit, "field 'exitBtn'", Button.class);
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleLogout();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_share_app, "field 'shareQrLayout' and method 'shareApp'");
    target.shareQrLayout = Utils.castView(view, R.id.my_share_app, "field 'shareQrLayout'", RelativeLayout.class);
    shareAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareApp();
      }
    });
    // From here on the views are bound for their click handler alone, so the private field is the
    // only reference to them.
    view = Utils.findRequiredView(source, R.id.myself_headlayout, "method 'showUserInfo'");
    headLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showUserInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_clean_cache, "method 'cleanCache'");
    cleanCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cleanCache();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_check_app, "method 'checkUpdate'");
    checkAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkUpdate();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_language, "method 'changeLanguage'");
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeLanguage();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_privacy, "method 'privacy'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.privacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_icp, "method 'gotoIcp'");
    icpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoIcp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFragment target = this.target;
    // A second call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest so that any later call hits the check above.
    this.target = null;

    target.mHeadImgIv = null;
    target.mHeadUserNameTv = null;
    target.mHeadUserPhoneTv = null;
    target.mMyOrgNameTv = null;
    target.mAppVersionTv = null;
    target.languageTypeTv = null;
    target.aboutLayout = null;
    target.subModelRecyclerView = null;
    target.orgCodeLayout = null;
    target.feedbackView = null;
    target.orgChangeLayout = null;
    target.recommendSwitch = null;
    target.exitBtn = null;
    target.shareQrLayout = null;

    // Removing the listeners stops the views from calling into a fragment whose fields are now
    // null.
    aboutView.setOnClickListener(null);
    aboutView = null;
    findOrgCodeView.setOnClickListener(null);
    findOrgCodeView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    changeOrgView.setOnClickListener(null);
    changeOrgView = null;
    exitView.setOnClickListener(null);
    exitView = null;
    shareAppView.setOnClickListener(null);
    shareAppView = null;
    headLayoutView.setOnClickListener(null);
    headLayoutView = null;
    cleanCacheView.setOnClickListener(null);
    cleanCacheView = null;
    checkAppView.setOnClickListener(null);
    checkAppView = null;
    languageView.setOnClickListener(null);
    languageView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    icpView.setOnClickListener(null);
    icpView = null;
  }
}
