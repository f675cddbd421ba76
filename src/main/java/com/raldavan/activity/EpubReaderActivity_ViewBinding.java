/*
 * Connects the views of an e-book reader screen to the fields and handler methods of an
 * EpubReaderActivity, in the way the Butter Knife library expects of a generated binding. The
 * constructor looks up every required view by id under a root view, stores it in the activity, and
 * attaches click listeners (plus one touch listener) that forward events to the activity's
 * methods. Views that carry listeners are also kept in this object's own fields so that unbind can
 * detach them later. unbind reverses the work once: it clears the activity's view fields, then
 * removes the listeners, and a second call fails.
 */
package com.raldavan.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import android.support.design.widget.AppBarLayout;
import com.raldavan.widget.CircleProgressBar;

public class EpubReaderActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; it is non-null between construction and the first unbind, and
     * unbind uses a null value here to detect a repeated call.
     */
    private EpubReaderActivity target;

    /**
     * Each of these holds a view that received a listener in the constructor, so unbind can remove
     * that listener without looking the view up again; views bound only as fields are not kept
     * here.
     */
    private View viewCatalog;
    private View viewSetting;
    private View viewBackApp;
    private View viewOldIssue;
    private View viewCollection;
    private View viewShare;
    private View viewTtsPre;

    private View viewTtsPlay;
    private View viewDownload;
    private View viewTtsNext;

    /**
     * Uses the window's decor view as the search root, so ids are looked up across the whole
     * window; the content view must already be set, or the required lookups below find nothing and
     * throw.
     */
    @UiThread
    public EpubReaderActivity_ViewBinding(EpubReaderActivity epubReaderActivity) {
        this(epubReaderActivity, epubReaderActivity.getWindow().getDecorView());
    }

    /**
     * Binding order inside this constructor does not matter to the views, but every lookup is
     * required, so a layout missing any of these ids, or holding one of a different class, stops
     * the binding with an exception partway through.
     */
    @UiThread
    @SuppressLint("ClickableViewAccessibility")
    public EpubReaderActivity_ViewBinding(final EpubReaderActivity target, View source) {
        this.target = target;

        // Reused scratch reference for the views that need both a field assignment and a listener.
        View view;
        // findRequiredViewAsType finds the view by id under source and casts it; the quoted text
        // only feeds the error message raised when the view is absent or of another type.
        target.readerCount = Utils.findRequiredViewAsType(source, R.id.reader_count, "field 'readerCount'", TextView.class);
        target.readerIndex = Utils.findRequiredViewAsType(source, R.id.reader_index, "field 'readerIndex'", TextView.class);
        target.readerPagerIndex = Utils.findRequiredViewAsType(source, R.id.reader_pager_index, "field 'readerPagerIndex'", ProgressBar.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appBarLayout'", AppBarLayout.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_seekbar, "field 'seekBar'", SeekBar.class);
        target.seekbarTitle = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_seekbar_title, "field 'seekbarTitle'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.lv_listenerbook_category, "field 'mRecyclerView'", RecyclerView.class);
        target.mListenerBookControlView = Utils.findRequiredViewAsType(source, R.id.listenerbook_controlview_ll, "field 'mListenerBookControlView'", LinearLayout.class);
        // Found as a plain View first and cast in a second step, because the same instance is
        // stored as a field, remembered in viewOldIssue, and given a listener; the message names
        // both the field and the handler so a missing id points at either.
        view = Utils.findRequiredView(source, R.id.item_reader_bottom_oldlist_container, "field 'itemReaderBottomOldlistContainer' and method 'onOldIssue'");
        target.itemReaderBottomOldlistContainer = Utils.castView(view, R.id.item_reader_bottom_oldlist_container, "field 'itemReaderBottomOldlistContainer'", RelativeLayout.class);
        viewOldIssue = view;
        // DebouncingOnClickListener collapses rapid repeated taps, so a double tap calls
        // onOldIssue once rather than twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOldIssue(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_reader_bottom_collection_container, "field 'mCollectionContainer' and method 'onCollectionClick'");
        target.mCollectionContainer = Utils.castView(view, R.id.item_reader_bottom_collection_container, "field 'mCollectionContainer'", RelativeLayout.class);
        viewCollection = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCollectionClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_reader_bottom_share_container, "field 'itemReaderBottomShareContainer' and method 'onShareClick'");
        target.itemReaderBottomShareContainer = Utils.castView(view, R.id.item_reader_bottom_share_container, "field 'itemReaderBottomShareContainer'", RelativeLayout.class);
        viewShare = view;
        // Unlike the other container handlers, onShareClick is called without the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.item_reader_bottom_catalog_container, "field 'itemCatalogContainer' and method 'onCatalogClick'");
        target.itemCatalogContainer = Utils.castView(view, R.id.item_reader_bottom_catalog_container, "field 'itemCatalogContainer'", RelativeLayout.class);
        viewCatalog = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCatalogClick(p0);
            }
        });
        // The download container is only stored; the download click handler is attached to
        // item_reader_botom_opop_container further down, not to this view.
        target.itemDownloadContainer = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_download_container, "field 'itemDownloadContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.item_reader_bottom_setting_container, "field 'itemReaderBottomSetting' and method 'OnSettingClick'");
        target.itemReaderBottomSetting = Utils.castView(view, R.id.item_reader_bottom_setting_container, "field 'itemReaderBottomSetting'", RelativeLayout.class);
        viewSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnSettingClick(p0);
            }
        });
        target.mRelayCountContainer = Utils.findRequiredViewAsType(source, R.id.reader_count_container, "field 'mRelayCountContainer'", RelativeLayout.class);
        target.commonToolbarTitleTv = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'commonToolbarTitleTv'", TextView.class);
        target.commonToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'commonToolbar'", Toolbar.class);
        target.itemReaderBottomCollectionImg = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_collection_img, "field 'itemReaderBottomCollectionImg'", AppCompatImageView.class);
        target.itemReaderBottomCollection = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_collection, "field 'itemReaderBottomCollection'", TextView.class);
        target.itemReaderBottomDownloadImg = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_download_img, "field 'itemReaderBottomDownloadImg'", AppCompatImageView.class);
        target.itemReaderBottomDownloadProgress = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_download_progress, "field 'itemReaderBottomDownloadProgress'", CircleProgressBar.class);
        target.itemReaderBottomDownloadText = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_download_text, "field 'itemReaderBottomDownloadText'", TextView.class);
        // Taps on this container, not on itemDownloadContainer, reach onDownloadClick.
        view = Utils.findRequiredView(source, R.id.item_reader_botom_opop_container, "field 'itemReaderBotomOpopContainer' and method 'onDownloadClick'");
        target.itemReaderBotomOpopContainer = Utils.castView(view, R.id.item_reader_botom_opop_container, "field 'itemReaderBotomOpopContainer'", RelativeLayout.class);
        viewDownload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDownloadClick(p0);
            }
        });
        target.itemReaderBotomOpdoneContainer = Utils.findRequiredViewAsType(source, R.id.item_reader_botom_opdone_container, "field 'itemReaderBotomOpdoneContainer'", LinearLayout.class);
        target.seekbarContainer = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_seekbar_container, "field 'seekbarContainer'", LinearLayout.class);
        target.mReaderContainer = Utils.findRequiredViewAsType(source, R.id.epub_reader_content, "field 'mReaderContainer'", FrameLayout.class);
        target.mReaderProcessContainer = Utils.findRequiredViewAsType(source, R.id.ll_reader_process, "field 'mReaderProcessContainer'", LinearLayout.class);
        target.epubReaderBottomContainer = Utils.findRequiredViewAsType(source, R.id.epub_reader_bottom_container, "field 'epubReaderBottomContainer'", LinearLayout.class);
        target.mListenerBookContainer = Utils.findRequiredViewAsType(source, R.id.fl_listenerbook, "field 'mListenerBookContainer'", RelativeLayout.class);
        target.mBookTitleTv = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listener_title, "field 'mBookTitleTv'", TextView.class);
        target.mShowBookTv = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_text, "field 'mShowBookTv'", TextView.class);
        target.mTTSSeekbar = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_listener_seekbar, "field 'mTTSSeekbar'", SeekBar.class);
        // The previous, play and next text-to-speech buttons each forward a click to a no-argument
        // handler on the activity.
        view = Utils.findRequiredView(source, R.id.iv_listener_pre, "field 'mTTSPreBtn' and method 'ttsPreBtn'");
        target.mTTSPreBtn = Utils.castView(view, R.id.iv_listener_pre, "field 'mTTSPreBtn'", AppCompatImageView.class);
        viewTtsPre = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ttsPreBtn();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_listener_play, "field 'mTTSPlayBtn' and method 'ttsPlayBtn'");
        target.mTTSPlayBtn = Utils.castView(view, R.id.iv_listener_play, "field 'mTTSPlayBtn'", AppCompatImageView.class);
        viewTtsPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ttsPlayBtn();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_listener_next, "field 'mTTSNextBtn' and method 'ttsNextBtn'");
        target.mTTSNextBtn = Utils.castView(view, R.id.iv_listener_next, "field 'mTTSNextBtn'", AppCompatImageView.class);
        viewTtsNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ttsNextBtn();
            }
        });
        // Icon views inside the bottom containers, bound as fields only, so the activity can
        // change them while the containers handle the taps.
        target.mBottom_oldlist_img = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_oldlist_img, "field 'mBottom_oldlist_img'", AppCompatImageView.class);
        target.mBottom_catalog_img = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_catalog_img, "field 'mBottom_catalog_img'", AppCompatImageView.class);
        target.mBottom_share_img = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_share_img, "field 'mBottom_share_img'", AppCompatImageView.class);
        target.mBottom_setting_img = Utils.findRequiredViewAsType(source, R.id.item_reader_bottom_setting_img, "field 'mBottom_setting_img'", AppCompatImageView.class);
        // This view gets two listeners, onBackAppCilck for clicks and onBackAppTouch for raw
        // touches, and both are removed in unbind.
        view = Utils.findRequiredView(source, R.id.ll_back_voice_app, "field 'backAppLayout', method 'onBackAppCilck', and method 'onBackAppTouch'");
        target.backAppLayout = Utils.castView(view, R.id.ll_back_voice_app, "field 'backAppLayout'", LinearLayout.class);
        viewBackApp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackAppCilck();
            }
        });
        // Android offers a touch to the OnTouchListener before the view's own handling; if
        // onBackAppTouch returns true, the event is consumed and the click listener above never
        // fires for that gesture, so the two handlers must agree on when to return false.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                // The return value of the activity's method is passed back unchanged to the
                // framework.
                return target.onBackAppTouch(p0, p1);
            }
        });
        // The drawer is looked up last but, like the rest, is required; a layout without
        // drawer_layout fails the whole binding.
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        EpubReaderActivity target = this.target;
        // A second unbind throws rather than silently doing nothing, because target is already
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the field resets so that the binding is marked as released even though
        // the local copy is still used below.
        this.target = null;

        // Dropping the activity's view references lets the view hierarchy be collected
        // independently of the activity object; any later use of these fields in the activity will
        // see null.
        target.readerCount = null;
        target.readerIndex = null;
        target.readerPagerIndex = null;
        target.appBarLayout = null;
        target.seekBar = null;
        target.seekbarTitle = null;
        target.mRecyclerView = null;
        target.mListenerBookControlView = null;
        target.itemReaderBottomOldlistContainer = null;
        target.mCollectionContainer = null;
        target.itemReaderBottomShareContainer = null;
        target.itemCatalogContainer = null;
        target.itemDownloadContainer = null;
        target.itemReaderBottomSetting = null;
        target.mRelayCountContainer = null;
        target.commonToolbarTitleTv = null;
        target.commonToolbar = null;
        target.itemReaderBottomCollectionImg = null;
        target.itemReaderBottomCollection = null;
        target.itemReaderBottomDownloadImg = null;
        target.itemReaderBottomDownloadProgress = null;
        target.itemReaderBottomDownloadText = null;
        target.itemReaderBotomOpopContainer = null;
        target.itemReaderBotomOpdoneContainer = null;
        target.seekbarContainer = null;
        target.mReaderContainer = null;
        target.mReaderProcessContainer = null;
        target.epubReaderBottomContainer = null;
        target.mListenerBookContainer = null;
        target.mBookTitleTv = null;
        target.mShowBookTv = null;
        target.mTTSSeekbar = null;
        target.mTTSPreBtn = null;
        target.mTTSPlayBtn = null;
        target.mTTSNextBtn = null;
        target.mBottom_oldlist_img = null;
        target.mBottom_catalog_img = null;
        target.mBottom_share_img = null;
        target.mBottom_setting_img = null;
        target.backAppLayout = null;
        target.mDrawerLayout = null;

        // The anonymous listeners capture target, so each view would keep the activity reachable
        // as long as the listener stayed attached; removing them and nulling the stored views
        // breaks that link.
        viewOldIssue.setOnClickListener(null);
        viewOldIssue = null;
        viewCollection.setOnClickListener(null);
        viewCollection = null;
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewCatalog.setOnClickListener(null);
        viewCatalog = null;
        viewSetting.setOnClickListener(null);
        viewSetting = null;
        viewDownload.setOnClickListener(null);
        viewDownload = null;
        viewTtsPre.setOnClickListener(null);
        viewTtsPre = null;
        viewTtsPlay.setOnClickListener(null);
        viewTtsPlay = null;
        viewTtsNext.setOnClickListener(null);
        viewTtsNext = null;
        // Both listeners must be removed here, since this is the only view that received a touch
        // listener as well as a click listener.
        viewBackApp.setOnClickListener(null);
        viewBackApp.setOnTouchListener(null);
        viewBackApp = null;
    }
}
