/*
 * Hosts the store's library tabs: a TabLayout over a ViewPager whose pages are child fragments
 * built from the configured library list. setupViews runs setupTabs, which loads and orders the
 * library models, builds a fragment for each supported type, and wires tab and pager listeners
 * that keep both on the same index and log views. currentTabIndex records the last real tab
 * chosen, and the tab listener, search and the mini program flow all read it. The options menu
 * opens the home drawer or a search whose type comes from the current tab. An event bus message
 * can move the pager to a library type.
 */
package com.raldavan.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import cn.com.teldadex.R;

import com.raldavan.activity.AboutActivity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.SearchV3Activity;
import com.raldavan.adapter.LibraryPagerAdapter;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseFragment;
import com.raldavan.base.BaseLazyFragment;
import com.raldavan.base.BaseWebActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.model.ProductListModel;
import com.raldavan.model.instance.LibraryListModel;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.Logger;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookStoreContainerFragment extends BaseLazyFragment {
    public static final String LIBRARY_MODEL_KEY = "type_librarymodel";
    @BindView(R.id.bookstorecontainer_pager_tabs)
    TabLayout mTablayout;
    @BindView(R.id.vp_bookstorecontainer)
    public ViewPager mViewPager;
    @BindView(R.id.ll_bookstorecontainer_content)
    LinearLayout mLibraryFragmentContainer;
    @BindView(R.id.bookstore_fragment_null_container)
    RelativeLayout mNullContainer;
    @BindView(R.id.bookstore_more)
    TextView mMoreTv;
    private LibraryPagerAdapter pagerAdapter;
    /**
     * Child pages in build order. A model whose type addFragment does not handle gets no entry, so
     * this list can be shorter than libraryModels and its indices need not match tab indices.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Tab models in display order, rebuilt by loadLibraryList; index i is tab i.
     */
    private List<LibraryListModel> libraryModels = new ArrayList<>();
    private HomeActivity homeActivity;
    /**
     * Index of the last tab that moved the pager. It starts at 0, the featured tab, and tapping
     * the "more audio" tab leaves it unchanged.
     */
    private int currentTabIndex;

    public static BookStoreContainerFragment newInstance() {
        return new BookStoreContainerFragment();
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    protected int getLayoutId() {
        // Without this flag onCreateOptionsMenu is not called for the fragment, so the search and
        // drawer items would not appear.
        setHasOptionsMenu(true);
        return R.layout.fragment_bookstore_container;
    }

    @Override
    protected void setupViews() {
        // Logs the page view once at setup; onVisible logs the same ids each time the page shows
        // again.
        EventTracker.logPageView(9999,20006);

        // The underlined "more" link to the about screen is shown only for this instance id; every
        // other instance hides it.
        if (AppConfig2.getInstanceId() == 20393) {
            mMoreTv.setVisibility(View.VISIBLE);
            mMoreTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mMoreTv.getPaint().setAntiAlias(true);
            mMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(AboutActivity.class);
                }
            });
        } else {
            mMoreTv.setVisibility(View.GONE);
        }

        setupTabs();
    }

    // Reaches the TabLayout's private tab strip by reflection to give every tab the same margins.
    public void setTabPadding(TabLayout tabLayout, int left, int right) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts the dp arguments to pixels with the system display metrics, so leftDp and
        // rightDp hold pixels: at density 2.0, left 8 gives 16.
        int leftDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, Resources.getSystem().getDisplayMetrics());
        int rightDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 gives every tab an equal share of the strip whatever its text
            // length. Padding is zeroed so only these margins set the gaps.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = leftDp;
            params.rightMargin = rightDp;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Builds the tab UI in a fixed order: models first, then fragments in the same order, then the
     * adapter, then one tab per model, then listeners. Tabs are added for every model, including
     * ones that got no fragment.
     */
    public void setupTabs() {
        loadLibraryList();
        if (this.libraryModels.size() > 0) {
            rebuildFragments();
        }
        pagerAdapter = new LibraryPagerAdapter(getChildFragmentManager(), fragments, libraryModels);
        // A limit equal to the page count keeps every child fragment alive, so swiping back does
        // not recreate pages.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        mViewPager.setAdapter(pagerAdapter);
        if (pagerAdapter.getCount() > 4) {
            mTablayout.setTabMode(TabLayout.GRAVITY_FILL);
        } else {
            mTablayout.setTabMode(TabLayout.MODE_FIXED);
            mTablayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        // Tab i takes the name of libraryModels.get(i), so tab positions and model positions
        // match.
        for (LibraryListModel library : libraryModels) {
            mTablayout.addTab(mTablayout.newTab().setText(library.getName()));
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page index past the model list is ignored rather than thrown.
                if (libraryModels.size() > position) {
                    try {
                        // Keeps the tab strip in step with a swipe. If that tab is already
                        // selected, TabLayout calls the empty onTabReselected, so the two
                        // listeners stop calling each other.
                        mTablayout.getTabAt(position).select();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LibraryListModel library = libraryModels.get(position);
                    // Logs a view for the library now on screen, with an event id chosen from its
                    // model.
                    int eid = EventTracker.getLibraryEventId(library);
                    EventTracker.logLibraryView(eid, library.getId());
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The "more audio" tab opens the mini program and falls back to the previous tab.
                if ("更多有声".equals(tab.getText())) {
                    launchMiniProgram();

                    // Selecting currentTabIndex again right away keeps the pager and the highlight
                    // on the last real page, so this tab never shows a page of its own.
                    try {
                        mTablayout.getTabAt(currentTabIndex).select();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only real tabs update currentTabIndex, which search then uses to pick its
                    // type.
                    currentTabIndex = tab.getPosition();
                    mViewPager.setCurrentItem(currentTabIndex);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onVisible() {
        // Logs the page view each time the fragment becomes visible, then refreshes only the
        // current page.
        EventTracker.logPageView(9999,20006);
        refreshCurrentPage();
    }

    @Override
    public void refreshCurrentPage() {
        if (mViewPager != null) {
            try {
                // Finds the shown page in fragments by pager index and asks it to refresh. Any
                // failure is ignored, such as no entry at that index or a page that is not a
                // BaseFragment.
                if (mViewPager.getAdapter().getCount() > 0) {
                    int currentItem = mViewPager.getCurrentItem();
                    ((BaseFragment) fragments.get(currentItem)).refreshCurrentPage();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onInvisible() {

    }

    @Override
    protected View getCustomView() {
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added earlier by the host or by previous calls, so the store menu items are
        // not duplicated.
        menu.clear();
        inflater.inflate(R.menu.menu_bookstore, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so the selection is consumed here even for ids this switch does
        // not handle.
        switch (item.getItemId()) {
            case android.R.id.home:
                openHomeDrawer();
                break;
            case R.id.search:
                // Search needs the network; without it only a toast is shown.
                if (!NetworkUtils.isNetworkAvailable(AppContext.context)) {
                    ToastUtils.makeText(AppContext.context, "请打开网络！", Toast.LENGTH_SHORT).show();
                } else {
                    openSearch();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity, since any other context makes this cast throw. The
        // reference is used for the drawer and to create the WeChat API.
        homeActivity = (HomeActivity) context;
    }

    public void launchMiniProgram() {
        // Checks for the WeChat app by package name before any network call; if it is missing,
        // only a toast is shown.
        if (!AppContext.isAppInstalled("com.tencent.mm")){
            showToast("请先安装微信!");
            return;
        }

        // Fetches the product list for this app instance on a new thread and maps it to one id
        // string. The result is handled on the main thread, where the toasts and the launch
        // request run.
        RetrofitManager.getService()
                .getProductListById("org/productList", AppConfig2.getInstanceId())
                .map(new Func1<Response<List<ProductListModel>>, String>() {
                    @Override
                    public String call(Response<List<ProductListModel>> res) {
                        // Returns the instance id of the first product whose id is "24". A failed
                        // response, or a list without that product, yields "", which handleSid
                        // treats as an error. Example: product ids "12" then "24" give the second
                        // product's instance id.
                        if (res.isSuccess()) {
                            for (ProductListModel pro : res.data) {
                                if ("24".equals(pro.getProductId())) {
                                    return pro.getInstanceId();
                                }
                            }
                            return "";
                        }
                        return "";
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("小程序信息获取异常!");
                    }

                    @Override
                    public void onNext(Object s) {
                        // Errors end in onError, which shows the same toast as an empty sid.
                        handleSid((String) s);
                    }

                    public void handleSid(String sid) {
                        Logger.e("sid" + sid);
                        // A null or empty sid stops here, so no launch request is ever sent
                        // without one.
                        if (TextUtils.isEmpty(sid)) {
                            showToast("小程序信息获取异常!");
                            return;
                        }
                        String APP_ID = AppContext.getWechatAppId();
                        IWXAPI api = WXAPIFactory.createWXAPI(homeActivity, APP_ID);
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "gh_000000000000"; // 填小程序原始id
                        req.path = "/pages/index/index?sid=" + sid;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                        api.sendReq(req);
                    }
                });
    }

    /**
     * Event bus message. onLibraryTypeEvent matches its type against each model's getType to
     * switch pages.
     */
    public static class LibraryTypeEvent {
        public int type;
    }

    /**
     * Does nothing if onAttach has not stored the host yet.
     */
    private void openHomeDrawer() {
        if (homeActivity != null) {
            homeActivity.openDrawer();
        }
    }

    /**
     * Maps the current tab's library type to a search type. Types 1 to 4 keep their value, 5 and 7
     * become 4, and 6 becomes 5; any other type, such as 100 for the featured tab, becomes 0.
     * Example: currentTabIndex 2 on a type-7 library opens search with type 4.
     */
    private int getSearchType() {
        int type = 0;
        switch (libraryModels.get(currentTabIndex).getType()) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 4;
                break;
            case 6:
                type = 5;
                break;
            case 7:
                type = 4;
                break;

            default:
                type = 0;
                break;
        }
        return type;
    }

    private void openSearch() {
        // Search opens only when at least one page fragment was built.
        if (fragments.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("searchType", getSearchType());
            openActivity(SearchV3Activity.class, bundle);
        }
    }


    /**
     * Rebuilds libraryModels from the configured list in four steps. It keeps entries with id 0 or
     * more and sorts them by ascending sort value. Then it puts a featured entry (type 100) first
     * and appends a video entry (type 10) for one channel. Last, it appends a "more audio" entry
     * (type 101) when audio items exist. Example: sort values 3 and 1 with audio give featured,
     * sort 1, sort 3, more audio.
     */
    private void loadLibraryList() {
        List<LibraryListModel> models = AppConfig2.getLibraryList();
        this.libraryModels.clear();
        if (models != null && models.size() > 0) {
            for (LibraryListModel m : models) {
                if (m.getId() >= 0) {
                    libraryModels.add(m);
                }
            }
        }

        // Zero or one entries are already in order, so the sort is skipped.
        if (libraryModels.size() > 1){
            Collections.sort(libraryModels, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareModels((LibraryListModel) o1, (LibraryListModel) o2);
                }

                public int compareModels(LibraryListModel libraryListModel1, LibraryListModel libraryListModel2) {
                    // Subtracting sort values gives ascending order. Equal values compare as 0 and
                    // keep their relative order, since Collections.sort is stable.
                    return libraryListModel1.getSort() - libraryListModel2.getSort();
                }
            });
        }

        // Inserted at index 0 after sorting, so the featured tab is always first whatever the sort
        // values are.
        LibraryListModel addedModel = new LibraryListModel();
        addedModel.setName("精选");
        addedModel.setType(100);
        libraryModels.add(0, addedModel);

        // The channel match ignores case.
        if (AppContext.getChannel(AppContext.context).equalsIgnoreCase("YHQ_Edu")) {
            LibraryListModel videoModel = new LibraryListModel();
            videoModel.setName("视频");
            videoModel.setType(10);
            libraryModels.add(videoModel);
        }

        if (AppConfig2.getAudioCount() > 0) {
            LibraryListModel audioLibraryModel = new LibraryListModel();
            audioLibraryModel.setName("更多有声");
            audioLibraryModel.setType(101);
            libraryModels.add(audioLibraryModel);
        }

        if (this.libraryModels.size() <= 0) {
            mLibraryFragmentContainer.setVisibility(View.GONE);
            mNullContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears first so a repeated call does not append duplicates. Fragments follow libraryModels
     * order.
     */
    private void rebuildFragments() {
        fragments.clear();
        for (LibraryListModel model : libraryModels) {
            addFragment(model);
        }
    }

    /**
     * Chooses the page class by library type. Types 1, 2, 3 and 6 get the native page; 4, 5, 7, 13
     * and 100 get the web page; 10 gets the video page. Any other type, such as 101, adds nothing.
     */
    private void addFragment(LibraryListModel model) {
        if (model.getType() == 1 || model.getType() == 3
                || model.getType() == 2 || model.getType() == 6) {
            fragments.add(BookStoreNativeV3Fragment.newInstance(model));
        } else if (model.getType() == 4 || model.getType() == 5 ||
                model.getType() == 7 || model.getType() == 13 || model.getType() == 100) {
            fragments.add(BookStoreWebViewFragment.newInstance(model));
        } else if (model.getType() == 10) {
            fragments.add(BookStoreVideoFragment.newInstance(model));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events that touch mViewPager
        // arrive only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLibraryTypeEvent(LibraryTypeEvent typeEvent) {
        if (libraryModels.size() > 0) {
            for (int i = 0; i < libraryModels.size(); i++) {
                if (libraryModels.get(i).getType() == typeEvent.type)
                    mViewPager.setCurrentItem(i, true);
            }
        }
    }

    @OnClick(R.id.item_bookstore_null_cardview)
    void onNullClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_KEY_TITLE", "书苑售后服务");
        bundle.putString("BUNDLE_KEY_URL", "http://m.support.example/club/forum/help");
        bundle.putBoolean("BUNDLE_KEY_SHOW_BOTTOM_BAR", false);
        openActivity(BaseWebActivity.class, bundle);
    }
}
