/*
 * A search screen that sends a typed keyword to the backend and shows the matching magazines,
 * books, papers and audio items as a grid of covers. Each successful search refills four per-type
 * lists plus allIssues, which joins them, and the segmented tabs later swap which list
 * IssueAdapter shows without a new request. The paper tab opens a second path: loadProvinces fills
 * the same grid with ProvinceAdapter, from cache or from the network, and picking a province runs
 * loadPapersByArea, which replaces the result lists with that area's papers. Stored search history
 * is loaded through SearchHistoryManager and drawn by HistoryAdapter once historyHandler receives
 * MSG_UPDATE_HISTORY. markSubscribed must run after the lists are filled so each cell's subscribe
 * button reflects AppConfig2.subscribeIdMap.
 */
package com.raldavan.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.teldadex.R;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.ApiClient;
import com.raldavan.api.UrlFactory;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppFlags;
import com.raldavan.config.AppContext;
import com.raldavan.config.AppConfig2;
import com.raldavan.data.SearchHistoryManager;
import com.raldavan.db.SubscribeStore;
import com.raldavan.image.ImageLoader;
import com.raldavan.model.AreaSina;
import com.raldavan.model.BaseResponse;
import com.raldavan.model.InstanceInfo;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.ProvinceMap;
import com.raldavan.model.ResourceListModel;
import com.raldavan.model.Result;
import com.raldavan.navigation.Navigator;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.DensityUtils;
import com.raldavan.utils.ViewUtils;
import com.raldavan.utils.ItemUtils;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.SyncParams;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.widget.ToastUtils;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.MyEditText;
import com.umeng.analytics.MobclickAgent;
import com.badoo.mobile.util.WeakHandler;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

public class SearchV2Activity extends BaseActivity implements View.OnClickListener {

	@BindView(R.id.base_search_position) RelativeLayout mRelayPlace;
	@BindView(R.id.search_paper_province) TextView mSearchPaperProvince;
	@BindView(R.id.base_search_edit) MyEditText mEditText;
	@BindView(R.id.searchhistory_container) LinearLayout mSearachHistoryContainer;
	@BindView(R.id.search_history_listview) RecyclerView searchHistoryListView;
	@BindView(R.id.search_result_textview) TextView searchResultTextview;
	/**
	 * Filled by the loadHistory callbacks, cleared by the clear button, and read by position when
	 * a history row is tapped.
	 */
	private List<String> historyItems = new ArrayList<>();
	@BindView(R.id.search_history_clear) Button mBtnSearchClear;
	/**
	 * Built anew by historyHandler each time history arrives; it stays null until then, which is
	 * why onClick checks it before notifying.
	 */
	private SearchV2Activity.HistoryAdapter historyAdapter = null;
	@BindView(R.id.base_search_back) RelativeLayout mRelayBack;
	@BindView(R.id.base_search_search) RelativeLayout mRelaySearch;
	@BindView(R.id.base_search_change) TextView mTvChangeProvince;
	@BindView(R.id.search_paper_last_search) TextView mSearchPaperLastSearch;
	@BindView(R.id.search_paper_last_search_tip) TextView mSearchPaperLastSearchTip;
	@BindView(R.id.search_paper_postion_address) TextView mTvPostionAddress; // 定位页
	@BindView(R.id.search_paper_postion_tip) TextView mTvPostionTip;         // 定位提示
	@BindView(R.id.search_segmented2) SegmentedGroup mSearchSegemntGroup;
	private LoadingDialog loadingDialog = null;
	/**
	 * Chooses the history bucket that loadHistory reads and onClick deletes, and is passed to
	 * event tracking and to every history insert; it starts at 0 and getTabViewId maps it to a tab
	 * id.
	 */
	private int resourceType = 0;
	/**
	 * Code of the selected tab: 0 all, 1 magazine, 2 paper, 3 book, 4 article, 5 audio. It is set
	 * in initView from the checked button and by the tab listener, and search reads it to choose
	 * which list the new IssueAdapter gets.
	 */
	private int filterType = 0;
	private String searchKeyword;
	/**
	 * After a search this holds the magazine, book, paper and audio lists joined in that order;
	 * after loadPapersByArea it holds the same items as paperIssues. markSubscribed walks only
	 * this list.
	 */
	private ArrayList<IssueInfo> allIssues = new ArrayList<>();
	private ArrayList<IssueInfo> magazineIssues = new ArrayList<>();
	private ArrayList<IssueInfo> bookIssues = new ArrayList<>();
	private ArrayList<IssueInfo> paperIssues = new ArrayList<>();
	private ArrayList<IssueInfo> audioIssues = new ArrayList<>();
	private static final String PAGE_NAME = "search";
	@BindView(R.id.searchGridview) RecyclerView searchGridview;

	private SearchV2Activity.IssueAdapter resultAdapter;
	/**
	 * Cover cell width in pixels, set by initItemSize; IssueAdapter derives the cover, title
	 * widths and badge sizes from it, so it must be computed before any cell is bound.
	 */
	private float itemWidth;
	private float itemHeight;
	/**
	 * Province returned by the location lookup; it stays empty until that lookup succeeds, and
	 * onPaperPositionAddress does nothing while it is empty.
	 */
	private String locatedProvince; // 定位省份
	/**
	 * Province currently used for paper results; the location lookup sets it, and loadPapersByArea
	 * overwrites it with whichever area was loaded.
	 */
	private String province; // 选择省份

	@Override
	protected int getLayoutId() {
		return R.layout.activity_search;
	}

	@Override
	protected void initData(Bundle extras) {
	}

	@Override
	protected View getHeaderView() {
		return null;
	}

	/**
	 * Maps resourceType to a tab button id: 2 paper, 3 book, 4 article, 5 audio, and any other
	 * value, including 0 and 1, falls to the magazine tab.
	 */
	private int getTabViewId() {
		int itemId = R.id.search_item_magazine;
		switch (resourceType) {
			case 2:
				itemId = R.id.search_item_paper;
				break;
			case 3:
				itemId = R.id.search_item_book;
				break;
			case 4:
				itemId = R.id.search_item_article;
				break;
			case 5:
				itemId = R.id.search_item_audio;
				break;
			default:
				break;
		}
		return itemId;
	}

	/**
	 * Order matters at the end: bindListeners gives the history list its LinearLayoutManager
	 * before loadHistory can deliver data, and loadingDialog has to exist before search or
	 * loadProvinces call show on it.
	 */
	@Override
	protected void initView() {
		// Glide loads are paused while the grid is dragged or settling and resumed once it is
		// idle, so cover requests are held back until scrolling stops; the isFinishing check keeps
		// Glide from being called on a closing activity.
		searchGridview.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (RecyclerView.SCROLL_STATE_DRAGGING != newState && RecyclerView.SCROLL_STATE_SETTLING != newState) {
					// 当不滚动时
					if (newState == RecyclerView.SCROLL_STATE_IDLE && SearchV2Activity.this != null && !SearchV2Activity.this.isFinishing()) {
						Glide.with(SearchV2Activity.this).resumeRequests();
					}
				} else if (SearchV2Activity.this != null && !SearchV2Activity.this.isFinishing()) {
					Glide.with(SearchV2Activity.this).pauseRequests();
				}
			}
		});
		// Syncs filterType and the place bar with the button the layout checks initially, before
		// the listener is attached; no results exist yet, so no adapter is touched here.
		switch (mSearchSegemntGroup.getCheckedRadioButtonId()) {
			case R.id.search_item_all:
				mRelayPlace.setVisibility(View.GONE);
				filterType = 0;
				break;
			case R.id.search_item_magazine:
				mRelayPlace.setVisibility(View.GONE);
				filterType = 1;
				break;
			case R.id.search_item_paper:
				mRelayPlace.setVisibility(View.VISIBLE);
				filterType = 2;
				break;
			case R.id.search_item_book:
				mRelayPlace.setVisibility(View.GONE);
				filterType = 3;
				break;
			case R.id.search_item_article:
				mRelayPlace.setVisibility(View.GONE);
				filterType = 4;
				break;
			case R.id.search_item_audio:
				mRelayPlace.setVisibility(View.GONE);
				filterType = 5;
				break;
		}
		mSearchSegemntGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
				// setPositionViewsVisible(false) also hides the grid, so each case shows the grid
				// again only when that tab's list is non-empty; for example, switching to books
				// when bookIssues is empty leaves the grid hidden. The article case never swaps
				// data.
				switch (i) {
					case R.id.search_item_all:
						mRelayPlace.setVisibility(View.GONE);
						setPositionViewsVisible(false);
						filterType = 0;
						if (resultAdapter != null && allIssues.size() > 0) {
							resultAdapter.replaceAll(allIssues);
							resultAdapter.notifyDataSetChanged();
							searchGridview.setVisibility(View.VISIBLE);
						}
						break;
					case R.id.search_item_magazine:
						mRelayPlace.setVisibility(View.GONE);
						setPositionViewsVisible(false);
						filterType = 1;
						if (resultAdapter != null && magazineIssues.size() > 0) {
							resultAdapter.replaceAll(magazineIssues);
							resultAdapter.notifyDataSetChanged();
							searchGridview.setVisibility(View.VISIBLE);
						}
						break;
					case R.id.search_item_book:
						mRelayPlace.setVisibility(View.GONE);
						setPositionViewsVisible(false);
						filterType = 3;
						if (resultAdapter != null && bookIssues.size() > 0) {
							resultAdapter.replaceAll(bookIssues);
							resultAdapter.notifyDataSetChanged();
							searchGridview.setVisibility(View.VISIBLE);
						}
						break;
					// The paper tab starts a location lookup every time it is checked. On success
					// both locatedProvince and province take the result. The location text is
					// written only while that view is visible, and the last-search text is filled
					// only when it is still blank. A blank province shows the failure text and
					// disables the address view, and errors are ignored.
					case R.id.search_item_paper:
						mRelayPlace.setVisibility(View.VISIBLE);
						filterType = 2;
						setPositionViewsVisible(false);
						if (resultAdapter != null && paperIssues.size() > 0) {
							resultAdapter.replaceAll(paperIssues);
							resultAdapter.notifyDataSetChanged();
							searchGridview.setVisibility(View.VISIBLE);
						}
						addSubscription(ApiClient.getService().getArea(UrlFactory.server("http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json"))
								.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<AreaSina>() {
							@Override
							protected void onSuccess(AreaSina result) {
								locatedProvince = result.getProvince();
								province = result.getProvince();
								if (!StringUtils.isBlank(province)) {
									mTvChangeProvince.setText(String.format(getString(R.string.paper_change_province), province));
									if (mTvPostionAddress.getVisibility() == View.VISIBLE) {
										mTvPostionAddress.setText(locatedProvince);
										if (mSearchPaperLastSearch.getVisibility() == View.VISIBLE
												&& StringUtils.isBlank(mSearchPaperLastSearch.getText().toString())
												) {
											mSearchPaperLastSearch.setText(province);
										}
									}
								} else {
									mTvPostionAddress.setText("定位失败");
									mTvPostionAddress.setEnabled(false);
								}
							}

							@Override
							protected void onError(String errMsg) {

							}
						}));
						break;
					case R.id.search_item_article:
						mRelayPlace.setVisibility(View.GONE);
						setPositionViewsVisible(false);
						filterType = 4;
						break;
					case R.id.search_item_audio:
						mRelayPlace.setVisibility(View.GONE);
						setPositionViewsVisible(false);
						filterType = 5;
						if (resultAdapter != null && audioIssues.size() > 0) {
							resultAdapter.replaceAll(audioIssues);
							resultAdapter.notifyDataSetChanged();
							searchGridview.setVisibility(View.VISIBLE);
						}
						break;
				}
			}
		});
		// initItemSize runs before any cell can be bound because IssueAdapter reads itemWidth and
		// itemHeight.
		initItemSize();
		initGridLayout();
		bindListeners();
		loadHistory();
		loadingDialog = LoadingDialog.create(this, LoadingDialog.LoadingStyle.CIRCLE).setMessage(getString(R.string.search_dialog_notice));
	}

	private static final int MSG_UPDATE_HISTORY = 1;
	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread;
	 * each MSG_UPDATE_HISTORY builds a new HistoryAdapter over historyItems, or hides the
	 * container when the list is empty. Other message codes are ignored but still reported as
	 * handled.
	 */
	private WeakHandler historyHandler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (message.what == MSG_UPDATE_HISTORY) {
				if (historyItems.size() > 0) {
					mSearachHistoryContainer.setVisibility(View.VISIBLE);
					historyAdapter = new HistoryAdapter(SearchV2Activity.this, historyItems, R.layout.item_search_history);
					searchHistoryListView.setAdapter(historyAdapter);
				} else {
					mSearachHistoryContainer.setVisibility(View.GONE);
				}
			}
			return true;
		}
	});

	// 设置定位页面控制
	private void setPositionViewsVisible(boolean visible) {
		if (visible) {
			mTvPostionTip.setVisibility(View.VISIBLE);
			mTvPostionAddress.setVisibility(View.VISIBLE);
			mSearchPaperLastSearchTip.setVisibility(View.VISIBLE);
			mSearchPaperLastSearch.setVisibility(View.VISIBLE);
			searchGridview.setVisibility(View.VISIBLE);
			mSearchPaperProvince.setVisibility(View.VISIBLE);
		} else {
			mTvPostionTip.setVisibility(View.GONE);
			mTvPostionAddress.setVisibility(View.GONE);
			mSearchPaperLastSearchTip.setVisibility(View.GONE);
			mSearchPaperLastSearch.setVisibility(View.GONE);
			searchGridview.setVisibility(View.GONE);
			mSearchPaperProvince.setVisibility(View.GONE);
		}
	}

	/**
	 * The editor listener handles both the keyboard search action and IME_NULL (a hardware Enter).
	 * It searches when the event is null or a key-down, and it returns true for the matching
	 * key-up as well, so one Enter press triggers one search.
	 */
	public void bindListeners() {
		mBtnSearchClear.setOnClickListener(this);
		searchHistoryListView.setLayoutManager(new LinearLayoutManager(this));
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						search(v.getText().toString().trim());
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Loads the history bucket equal to resourceType, for any value from 0 to 5; other values load
	 * nothing. Only a non-empty result replaces historyItems and posts MSG_UPDATE_HISTORY, so an
	 * empty result leaves the container as it was.
	 */
	private void loadHistory() {
		if (resourceType == 1) {
			SearchHistoryManager.getInstance().loadHistory(AppConfig2.getUserId(), 1, new SearchHistoryManager.HistoryCallback() {
				@Override
				public void onLoaded(List<String> historyStringList) {
					if (historyStringList.size() > 0) {
						historyItems.clear();
						historyItems.addAll(historyStringList);
						historyHandler.sendEmptyMessage(MSG_UPDATE_HISTORY);
					}
				}
			});
		} else if (resourceType == 2) {
			SearchHistoryManager.getInstance().loadHistory(AppConfig2.getUserId(), 2, new SearchHistoryManager.HistoryCallback() {
				@Override
				public void onLoaded(List<String> historyStringList) {
					if (historyStringList.size() > 0) {
						historyItems.clear();
						historyItems.addAll(historyStringList);
						historyHandler.sendEmptyMessage(MSG_UPDATE_HISTORY);
					}
				}
			});
		} else if (resourceType == 3) {
			SearchHistoryManager.getInstance().loadHistory(AppConfig2.getUserId(), 3, new SearchHistoryManager.HistoryCallback() {
				@Override
				public void onLoaded(List<String> historyStringList) {
					if (historyStringList.size() > 0) {
						historyItems.clear();
						historyItems.addAll(historyStringList);
						historyHandler.sendEmptyMessage(MSG_UPDATE_HISTORY);
					}
				}
			});
		} else if (resourceType == 4) {
			SearchHistoryManager.getInstance().loadHistory(AppConfig2.getUserId(), 4, new SearchHistoryManager.HistoryCallback() {

				@Override
				public void onLoaded(List<String> historyStringList) {
					if (historyStringList.size() > 0) {
						historyItems.clear();
						historyItems.addAll(historyStringList);
						historyHandler.sendEmptyMessage(MSG_UPDATE_HISTORY);
					}
				}
			});
		} else if (resourceType == 5) {
			SearchHistoryManager.getInstance().loadHistory(AppConfig2.getUserId(), 5, new SearchHistoryManager.HistoryCallback() {

				@Override
				public void onLoaded(List<String> historyStringList) {
					if (historyStringList.size() > 0) {
						historyItems.clear();
						historyItems.addAll(historyStringList);
						historyHandler.sendEmptyMessage(MSG_UPDATE_HISTORY);
					}
				}
			});
		} else if (resourceType == 0) {
			SearchHistoryManager.getInstance().loadHistory(AppConfig2.getUserId(), 0, new SearchHistoryManager.HistoryCallback() {
				@Override
				public void onLoaded(List<String> historyStringList) {
					if (historyStringList.size() > 0) {
						historyItems.clear();
						historyItems.addAll(historyStringList);
						historyHandler.sendEmptyMessage(MSG_UPDATE_HISTORY);
					}
				}
			});
		}
	}

	/**
	 * Divides the screen width into typeCount + 1 cells after reserving 20 px per gap for
	 * typeCount + 3 gaps, with covers 1.38 times as tall as they are wide. For example, a width of
	 * 1080 with typeCount 3 gives (1080 - 120) / 4 = 240 wide and 331.2 high.
	 */
	private void initItemSize() {
		int typeCount = getResources().getInteger(R.integer.main_fragment_type_weight);
		itemWidth = (AppContext.getScreenWidth(SearchV2Activity.this) - (typeCount + 3) * 20) / (typeCount + 1.0f);
		itemHeight = itemWidth * 1.38f;
	}

	/**
	 * Uses 4 columns in portrait and 5 in landscape, and 4 for any other orientation. An existing
	 * GridLayoutManager only gets its span count changed, so the manager and the fixed-size
	 * setting are set up only on the first call.
	 */
	private void initGridLayout() {
		int spanCount = 4;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			spanCount = 4;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			spanCount = 5;
		}
		RecyclerView.LayoutManager current = searchGridview.getLayoutManager();
		if (current instanceof GridLayoutManager) {
			((GridLayoutManager) current).setSpanCount(spanCount);
			return;
		}
		GridLayoutManager glmanager = new GridLayoutManager(this, spanCount);
		glmanager.setOrientation(GridLayoutManager.VERTICAL);
		searchGridview.setHasFixedSize(true);
		searchGridview.setLayoutManager(glmanager);
	}

	/**
	 * Recomputes the column count and cell size for the new orientation; cells that are already
	 * bound keep their old sizes until they are bound again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initGridLayout();
		initItemSize();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Repeats the size and column setup in case the orientation changed while the screen was away,
	 * and re-reads subscription flags from the shared map so items subscribed elsewhere show the
	 * right state the next time they are bound.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PAGE_NAME);
		MobclickAgent.onResume(this);
		EventTracker.onEvent(9999, 20017);
		initItemSize();
		initGridLayout();
		if (allIssues != null && allIssues.size() > 0) {
			markSubscribed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PAGE_NAME);
		MobclickAgent.onPause(this);
		EventTracker.onEvent(9998, 20017);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The loading dialog is dismissed before super.onDestroy so its window is not left attached to
	 * a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Clearing empties the in-memory list first, then deletes the stored bucket matching
	 * resourceType among 0, 1, 2, 3 and 5, and finally hides the button and confirms with a toast.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_history_clear:
				historyItems.clear();
				if (resourceType == 1) {
					SearchHistoryManager.getInstance().delete(AppConfig2.getUserId(), 1, null);
				} else if (resourceType == 2) {
					SearchHistoryManager.getInstance().delete(AppConfig2.getUserId(), 2, null);
				} else if (resourceType == 3) {
					SearchHistoryManager.getInstance().delete(AppConfig2.getUserId(), 3, null);
				} else if (resourceType == 5) {
					SearchHistoryManager.getInstance().delete(AppConfig2.getUserId(), 5, null);
				} else if (resourceType == 0) {
					SearchHistoryManager.getInstance().delete(AppConfig2.getUserId(), 0, null);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (historyAdapter != null)
							historyAdapter.notifyDataSetChanged();
						mBtnSearchClear.setVisibility(View.GONE);
						showToast(getResources().getString(R.string.search_clear_success));
					}
				});
				break;
		}
	}

	/**
	 * Reloads papers for whatever area text the last-search label currently shows.
	 */
	@OnClick(R.id.search_paper_last_search)
	void onPaperLastSearchPostion(View v) {
		loadPapersByArea(mSearchPaperLastSearch.getText().toString());
	}

	/**
	 * Returns early until the location lookup has produced a province.
	 */
	@OnClick(R.id.search_paper_postion_address)
	void onPaperPositionAddress(View v) {
		if (TextUtils.isEmpty(locatedProvince)) {
			return;
		}
		loadPapersByArea(locatedProvince);
	}

	/**
	 * Event tracking fires before validation, so empty input is tracked too. Empty input only
	 * shows a toast, and offline input a network toast. Otherwise the request goes out with
	 * instance id 0 when no instance is configured, while the history and the grid stay hidden
	 * until the response arrives.
	 */
	private void search(String content) {
		EventTracker.onSearch(content, "", resourceType);
		if (!TextUtils.isEmpty(content)) {
			if (!NetworkUtils.isConnected(this)) {
				ToastUtils.makeText(this, getString(R.string.networking_unconnected),
						0).show();
				return;
			} else {
				loadingDialog.show();
				mSearachHistoryContainer.setVisibility(View.GONE);
				searchGridview.setVisibility(View.GONE);
				InstanceInfo.InstanceInfoBean.BaseBean instanceInfo = AppConfig2.getInstanceBase();
				// search.main  搜索全部类型
				int instanceId = instanceInfo == null ? 0 : instanceInfo.getId();
				addSubscription(ApiClient.getService().getSearchAllList("Search.main", "1,2,3,6", content
						, instanceId, 0)
						.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
						.subscribe(new ApiSubscriber<BaseResponse<ResourceListModel>>() {

							@Override
							protected void onSuccess(BaseResponse<ResourceListModel> response) {
								if (loadingDialog != null)
									loadingDialog.dismiss();
								// On success the lists are rebuilt, the keyword is recorded in
								// history, the paper location views are hidden and subscription
								// flags are recomputed before a new IssueAdapter is created for
								// the current filterType.
								if (response != null && response.data != null) {
									allIssues.clear();

									magazineIssues.clear();
									magazineIssues.addAll(response.data.getMagazines());

									bookIssues.clear();
									bookIssues.addAll(response.data.getBooks());

									paperIssues.clear();
									paperIssues.addAll(response.data.getPapers());

									audioIssues.clear();
									audioIssues.addAll(response.data.getAudioresourceids());

									allIssues.addAll(magazineIssues);
									allIssues.addAll(bookIssues);
									allIssues.addAll(paperIssues);
									allIssues.addAll(audioIssues);

									SearchHistoryManager.getInstance().delete(AppConfig2.getUserId(), resourceType, content);
									SearchHistoryManager.getInstance().insert(content, resourceType, 1, AppConfig2.getUserId(), resourceType);
									mSearchPaperProvince.setVisibility(View.GONE);
									mSearchPaperLastSearchTip.setVisibility(View.GONE);
									mSearchPaperLastSearch.setVisibility(View.GONE);

									markSubscribed();

									searchResultTextview.setVisibility(View.GONE);
									searchGridview.setVisibility(View.VISIBLE);
									// A fresh adapter is created per search rather than reusing
									// resultAdapter, and it gets the list that matches the
									// selected tab; for example, with filterType 3 it shows
									// bookIssues.
									switch(filterType) {
										case 0:
											resultAdapter = new SearchV2Activity.IssueAdapter(SearchV2Activity.this, allIssues);
											break;
										case 1:
											resultAdapter = new SearchV2Activity.IssueAdapter(SearchV2Activity.this, magazineIssues);
											break;
										case 2:
											resultAdapter = new SearchV2Activity.IssueAdapter(SearchV2Activity.this, paperIssues);
											break;
										case 3:
											resultAdapter = new SearchV2Activity.IssueAdapter(SearchV2Activity.this, bookIssues);
											break;
										case 5:
											resultAdapter = new SearchV2Activity.IssueAdapter(SearchV2Activity.this, audioIssues);
											break;
									}
									searchGridview.setAdapter(resultAdapter);
								} else {
									searchGridview.setVisibility(View.GONE);
									searchResultTextview.setText(getResources().getString(
											R.string.search_result_exception_notice));
									searchResultTextview.setVisibility(View.VISIBLE);
								}
							}

							// On a failed request the result text view is shown with whatever text
							// it already had.
							@Override
							protected void onError(String errMsg) {
								if (loadingDialog != null)
									loadingDialog.dismiss();
								searchGridview.setVisibility(View.GONE);
								searchResultTextview.setVisibility(View.VISIBLE);
							}
						}));
			}
		} else {
			showToast(getResources().getString(R.string.search_content_null));
		}
	}

	/**
	 * Recomputes isSubscribe on every item in allIssues from AppConfig2.subscribeIdMap. The
	 * per-type lists hold the same objects, so their flags change too.
	 */
	private void markSubscribed() {
		for (IssueInfo issue : allIssues) {
			// Audio items (type 5) are looked up by resource id and all other types by issue id,
			// both converted with StringUtils.toInt; a negative index from indexOfKey means the id
			// is not in the map.
			if (AppConfig2.subscribeIdMap
					.indexOfKey(issue.getResourceType() == 5 ? StringUtils.toInt((Object) issue
							.getResourceId()) : StringUtils.toInt((Object) issue
							.getIssueId())) < 0) {
				// 没有订阅
				issue.setIsSubscribe(0);
			} else {
				issue.setIsSubscribe(1);
			}
		}
	}

	/**
	 * Binds one search result cell: it sets the cover, titles, the corner badges, the subscribe
	 * button and the click routing into the readers, with every size derived from itemWidth and
	 * itemHeight.
	 */
	private class IssueAdapter extends SuperAdapter<IssueInfo> {

		IssueAdapter(Context context, List<IssueInfo> datas) {
			super(context, datas, R.layout.item_search);
		}

		@Override
		public void onBind(final SuperViewHolder holder, int viewType, final int position, final IssueInfo issue) {

			final TextView ivSearchName = (TextView) holder.findViewById(R.id.iv_search_name);
			final TextView ivSearchIssuename = (TextView) holder.findViewById(R.id.iv_search_issuename);
			ivSearchName.setMaxWidth((int) itemWidth);
			ivSearchIssuename.setMaxWidth((int) itemWidth);
			ivSearchName.setText(issue.getResourceName());
			ItemUtils.prepare(issue);

			ImageView bookanNewTag = (ImageView) holder.findViewById(R.id.iv_bookan_newtag);

			ImageView bookanSellWell = (ImageView) holder.findViewById(R.id.iv_bookan_sellwell);
			ImageView bookanTts = (ImageView) holder.findViewById(R.id.iv_bookan_tts);
			ImageView bookanPublishing = (ImageView) holder.findViewById(R.id.iv_bookan_publishing); // 搜索结果角标
			// The badge rules give tag "3" priority over the new flag. For example, tags "1,3"
			// show the publishing badge and hide the new badge even when isNew is 1, while "13"
			// splits to one element that does not equal "3". An empty tag leaves the new badge as
			// isNew set it.
			if (issue.getIsNew() == 1) {
				bookanNewTag.setVisibility(View.VISIBLE);
			} else {
				bookanNewTag.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(issue.getTag())) {
				List<String> tags = Arrays.asList(issue.getTag().split(","));
				if (tags.contains("3")) { // 3: 正在出版
					bookanPublishing.setVisibility(View.VISIBLE);
					bookanNewTag.setVisibility(View.GONE);
				} else {
					if (issue.getIsNew() == 1) {
						bookanPublishing.setVisibility(View.GONE);
						bookanNewTag.setVisibility(View.VISIBLE);
					} else {
						bookanPublishing.setVisibility(View.GONE);
						bookanNewTag.setVisibility(View.GONE);
					}
				}
			} else {
				bookanPublishing.setVisibility(View.GONE);
			}
			if (issue.getResourceType() == 5) {
				bookanTts.setVisibility(View.VISIBLE);
			} else {
				bookanTts.setVisibility(View.GONE);
			}
			if (issue.getIsSellWell() == 1) {
				bookanSellWell.setVisibility(View.VISIBLE);
			} else {
				bookanSellWell.setVisibility(View.GONE);
			}

			// Badge sizes scale with the cell: the audio badge is a third of itemWidth at bottom
			// left, the publishing and new badges are half of it at top left, and the sell-well
			// badge is half of it at bottom right. With itemWidth 240 this gives 80 px and 120 px.
			FrameLayout.LayoutParams asserLayoutParams = new FrameLayout.LayoutParams((int) itemWidth / 3, (int) itemWidth / 3);
			asserLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			bookanTts.setLayoutParams(asserLayoutParams);
			// 搜索结果角标
 			FrameLayout.LayoutParams bookanPublishingLayoutParams =
					new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
			bookanPublishingLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			bookanPublishingLayoutParams.topMargin = 0;
			bookanPublishing.setLayoutParams(bookanPublishingLayoutParams);
			FrameLayout.LayoutParams newTagLayoutParams = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
			newTagLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			bookanNewTag.setLayoutParams(newTagLayoutParams);

			FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams((int) itemWidth / 2, (int) itemWidth / 2);
			lp1.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			bookanSellWell.setLayoutParams(lp1);

			TextView tvSearchSubscribe = ((TextView) holder.findViewById(R.id.tv_search_subscribe));
			tvSearchSubscribe.setMaxWidth((int) itemWidth);
			// The two states differ in label, text color and the second argument passed to
			// createRoundBackground, 2 for not subscribed and 0 for subscribed. The try blocks
			// absorb the IllegalArgumentException that Color.parseColor throws for a bad theme
			// color, which leaves the default styling in place.
			if (issue.getIsSubscribe() == 0) {
				tvSearchSubscribe.setText("+ " + getString(R.string.collect));
				try {
					tvSearchSubscribe
							.setTextColor(Color.parseColor(AppConfig2.getThemeColor()));
					tvSearchSubscribe
							.setBackground(ViewUtils.createRoundBackground(Color.parseColor(AppConfig2.getThemeColor()), 2,
											DensityUtils.dp2px(getContext(), 5)));
				} catch (Exception e) {

				}
			} else {
				tvSearchSubscribe.setText(getString(R.string.collected));
				try {
					tvSearchSubscribe
							.setTextColor(getResources().getColor(R.color.white));
					tvSearchSubscribe
							.setBackground(
									ViewUtils.createRoundBackground(Color.parseColor(AppConfig2.getThemeColor()), 0,
											DensityUtils.dp2px(getContext(), 5))
							);
				} catch (Exception e) {

				}
			}
			// The issue name line is shown only for types 1 and 2; other types hide it.
			if (issue.getResourceType() == 1 || issue.getResourceType() == 2) {
				holder.setVisibility(R.id.iv_search_issuename, View.VISIBLE);
				ivSearchIssuename.setText(issue.getIssueName());
			} else {
				holder.setVisibility(R.id.iv_search_issuename, View.GONE);
			}
			ImageView ivSearchItem = (ImageView) holder.findViewById(R.id.iv_search_item);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight);
			ivSearchItem.setLayoutParams(layoutParams);
			final String issueCoverUrl = UrlFactory.getPageUrl(issue);
			// Audio items fall back to the audio cover when loading fails, and all other types
			// reuse the placeholder image.
			if (issue.getResourceType() == 5) {
				ImageLoader.getInstance().loadImage(SearchV2Activity.this, ivSearchItem,
						issueCoverUrl, R.drawable.temp, R.drawable.audio_cover, 0);
			} else {
				ImageLoader.getInstance().loadImage(SearchV2Activity.this, ivSearchItem,
						issueCoverUrl, R.drawable.temp, R.drawable.temp, 0);
			}
			// When loginType is 2, the screen shows a not-logged-in dialog without a close icon,
			// and confirming opens login and finishes this screen. Tapping an item that is already
			// subscribed only records a tracking event. Otherwise the button and the item's flag
			// switch to subscribed at once. loginType 0 stores the item locally. Any other login
			// type stores it for the user and sends User.infoAdd, and a failed request does not
			// undo the local change.
			holder.setOnClickListener(R.id.tv_search_subscribe, new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					if (AppConfig2.loginType == 2) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SearchV2Activity.this);
						final View layout = View.inflate(SearchV2Activity.this,
								R.layout.dialog_no_login_has_closeimg, null);
						layout.findViewById(R.id.iv_dialog_close).setVisibility(View.GONE);
						((TextView) layout.findViewById(R.id.tv_dialog_content)).setText("您还未登录，无法订阅！");
						layout.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								openActivity(LoginV2Activity.class);
								finish();
							}
						});
						builder.setView(layout);
						builder.setCancelable(false);
						final AlertDialog dialog = builder.create();
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
								Color.TRANSPARENT));
						dialog.show();
						EventTracker.trackSubscribe(false, issue, 20017);
					} else {
						if (issue.getIsSubscribe() == 1) {
							EventTracker.trackSubscribe(false, issue, 20017);
						} else {
							EventTracker.trackSubscribe(true, issue, 20017);
							AppFlags.subscriptionChanged = true;
							if (AppConfig2.loginType == 0) {
								((TextView) view).setText(getString(R.string.collected));
								try {
									((TextView) view)
											.setTextColor(getResources().getColor(R.color.white));
									((TextView) view)
											.setBackground(
													ViewUtils.createRoundBackground(Color
																	.parseColor(AppConfig2.getThemeColor()), 0,
															DensityUtils.dp2px(getContext(), 5))
											);
								} catch (Exception e) {

								}
								issue.setIsSubscribe(1);
								SubscribeStore.getInstance().saveLocal(JsonUtils.toJson(issue), issue);
								AppConfig2.setLocalCollected(issue, true);
							} else {
								((TextView) view)
										.setText(getString(R.string.collected));
								try {
									((TextView) view).setTextColor(getResources().getColor(R.color.white));
									((TextView) view)
											.setBackground(
													ViewUtils.createRoundBackground(Color
																	.parseColor(AppConfig2.getThemeColor()), 0,
															DensityUtils.dp2px(getContext(), 5))
											);
								} catch (Exception e) {

								}
								issue.setIsSubscribe(1);
								SubscribeStore.getInstance().saveUser(JsonUtils.toJson(issue), issue);
								AppConfig2.setUserCollected(issue, true);
								SyncParams.fill(issue);
								addSubscription(ApiClient.getService()
										.addPersonDataV2(
												"User.infoAdd",
												AppConfig2.getUserId() + "",
												AppConfig2.getUserToken(), 1,
												SyncParams.magazineIds, SyncParams.paperIds,
												SyncParams.bookIds, SyncParams.articleIds, SyncParams.audioIds)
										.subscribeOn(Schedulers.io())
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe(new ApiSubscriber<BaseResponse<Result>>() {

											@Override
											protected void onSuccess(
													BaseResponse<Result> result) {
												// Status 2 means the session is no longer valid, so
												// loginType is set to 2 before login opens, and
												// later taps then take the not-logged-in path.
												// Status 0 broadcasts the collection, and any other
												// status shows the returned error code.
												if (result.status == 2) {
													AppConfig2.loginType = 2;
													ToastUtils.makeText(getApplication(),
																	"登入过期，请重新登入",
																	0)
															.show();
													openActivity(
															LoginV2Activity.class);
												} else if (result.status == 0) {
													Navigator.notifyCollected(SearchV2Activity.this);
												} else {
													ToastUtils.makeText(getApplication(),
																	result.errorCode,
																	0)
															.show();
												}
											}

											@Override
											protected void onError(
													String errMsg) {

											}
										}));
							}
						}
					}
				}
			});
			// Organisation accounts (loginType 0) in org state 1 are sent to
			// ActiveOrgToPersonV2Activity before any other check. When loginType is 2 a
			// dismissible login dialog appears. Otherwise an item opens if the reader has
			// permission for it or if getValidTime is positive, and when neither holds the expired
			// dialog is shown.
			holder.setOnClickListener(R.id.item_search_cardview, new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (AppConfig2.loginType == 0 && AppConfig2.getOrgState() == 1) {
						openActivity(ActiveOrgToPersonV2Activity.class);
						return;
					}
					if (AppConfig2.loginType == 2) {
						AlertDialog.Builder builder = new AlertDialog.Builder(SearchV2Activity.this);
						final View layout = View.inflate(SearchV2Activity.this,
								R.layout.dialog_no_login_has_closeimg, null);
						((TextView) layout.findViewById(R.id.tv_dialog_content)).setText("您还未登录，无法阅读！");
						layout.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openActivity(LoginV2Activity.class);
								finish();
							}
						});

						builder.setView(layout);
						builder.setCancelable(false);
						final AlertDialog dialog = builder.create();
						layout.findViewById(R.id.iv_dialog_close).setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
								Color.TRANSPARENT));
						dialog.show();

					} else if (AppConfig2.hasReadPermission(issue
							.getIssueId())) {
						// Routing by type: 5 opens the audio player and 2 the paper reader. Other
						// types open the EPUB reader only for HTML resources while online, and
						// otherwise the magazine reader, in its landscape form only when the
						// device is in landscape and landscape is enabled.
						if (issue.getResourceType() == 5) {
							openActivity(AudioActivity.class,
									AudioActivity.createArguments(issue)
							);
						} else if (issue.getResourceType() == 2) {
							openActivity(PaperReaderSimpleActivity.class,
									PaperReaderSimpleActivity.createBundle(issue)
							);
						} else {
							if (UrlFactory.isHtmlResource(issue) && NetworkUtils.isConnected(SearchV2Activity.this)) {
								openActivity(
										EpubReaderActivity.class,
										EpubReaderActivity.createBundle(issue)
								);
							} else {
								if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled()) {
									openActivity(
											MagazineReaderLandscapeActivity.class,
											MagazineReaderLandscapeActivity.createBundle(issue)
									);
								} else {
									openActivity(
											MagazineReaderActivity.class,
											MagazineReaderActivity.createBundle(issue)
									);
								}
							}
						}
					} else {
						// Without permission for the issue, any positive valid time is enough to
						// open it through the same routing as above.
						if (AppConfig2.getValidTime() > 0) {
							if (issue.getResourceType() == 5) {
								openActivity(AudioActivity.class,
										AudioActivity.createArguments(issue)
								);
							} else if (issue.getResourceType() == 2) {
								openActivity(PaperReaderSimpleActivity.class,
										PaperReaderSimpleActivity.createBundle(issue)
								);
							} else {
								if (UrlFactory.isHtmlResource(issue) && NetworkUtils.isConnected(SearchV2Activity.this)) {
									openActivity(
											EpubReaderActivity.class,
											EpubReaderActivity.createBundle(issue)
									);
								} else {
									if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppConfig2.isLandscapeEnabled()) {
										openActivity(
												MagazineReaderLandscapeActivity.class,
												MagazineReaderLandscapeActivity.createBundle(issue)
										);
									} else {
										openActivity(
												MagazineReaderActivity.class,
												MagazineReaderActivity.createBundle(issue)
										);
									}
								}
							}
						} else {
							AppConfig2.showExpiredDialog(SearchV2Activity.this);
						}
					}
				}
			});
		}
	}

	/**
	 * The button path passes the raw field text, while the keyboard path in bindListeners trims it
	 * first, so surrounding spaces are kept here.
	 */
	@OnClick(R.id.base_search_search)
	void onSearchClick() {
		searchKeyword = mEditText.getText().toString();
		search(searchKeyword);
		mEditText.clearFocus();
		mBtnSearchClear.setVisibility(View.GONE);
	}

	@OnClick(R.id.base_search_back)
	void onBackClick() {
		finish();
	}

	@OnClick(R.id.base_search_change)
	void onPositionClick() {
		loadProvinces();
		mBtnSearchClear.setVisibility(View.GONE);
	}

	@Override
	protected boolean hasToolbar() {
		return true;
	}

	@Override
	protected BackDirection getBackDirection() {
		return BackDirection.LEFT;
	}

	/**
	 * Province lists are cached per user under a key such as "reader_42_provins" for user name
	 * reader and id 42. A non-empty cached list is shown at once. Otherwise the list is fetched
	 * from Resource.map, shown, and written back to the cache. Both paths clear every result list,
	 * so switching tabs afterwards cannot bring back old search results.
	 */
	private void loadProvinces() {
		searchResultTextview.setVisibility(View.GONE);
		loadingDialog.show();
		final String key = "{username}_provins".replace("{username}",
				AppConfig2.getUserName() + "_" + AppConfig2.getUserId());
		List<ProvinceMap> temps = JsonUtils.fromJson(CacheManager.get(this).getAsString(key),
				new TypeToken<List<ProvinceMap>>() {
				}.getType());
		if (temps != null && temps.size() > 0) {
			loadingDialog.dismiss();
			if (searchHistoryListView.getVisibility() == View.VISIBLE) {
				searchHistoryListView.setVisibility(View.GONE);
			}
			allIssues.clear();
			magazineIssues.clear();
			bookIssues.clear();
			paperIssues.clear();
			audioIssues.clear();
			ProvinceAdapter mProvinceAdapter = new ProvinceAdapter(
					SearchV2Activity.this, temps, R.layout.item_province);
			searchGridview.setAdapter(mProvinceAdapter);
			searchGridview.setVisibility(View.VISIBLE);

			mSearchPaperProvince.setVisibility(View.VISIBLE);
			mSearchPaperLastSearchTip.setVisibility(View.VISIBLE);
			mSearchPaperLastSearch.setVisibility(View.VISIBLE);
			// 加上定位信息
			String lastLocation = PrefsUtils.getString("lastpaperposition", "");
			mSearchPaperLastSearch.setText(lastLocation);
			mTvPostionTip.setVisibility(View.VISIBLE);
			mTvPostionAddress.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(locatedProvince)) {
				mTvPostionAddress.setText(locatedProvince);
			}
		} else {
			addSubscription(ApiClient.getService().getProvinceMap("Resource.map")
					.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new ApiSubscriber<BaseResponse<List<ProvinceMap>>>() {

						@Override
						protected void onSuccess(
								BaseResponse<List<ProvinceMap>> result) {
							loadingDialog.dismiss();
							// An empty or missing province list only dismisses the dialog and
							// leaves the screen unchanged.
							if (result != null && result.data != null && result.data
									.size() > 0) {
								if (searchHistoryListView.getVisibility() == View.VISIBLE) {
									searchHistoryListView.setVisibility(View.GONE);
								}
								allIssues.clear();
								magazineIssues.clear();
								bookIssues.clear();
								paperIssues.clear();
								audioIssues.clear();
								ProvinceAdapter mProvinceAdapter = new ProvinceAdapter(
										SearchV2Activity.this, result.data,
										R.layout.item_province);
								searchGridview.setAdapter(mProvinceAdapter);
								searchGridview.setVisibility(View.VISIBLE);

								mTvPostionTip.setVisibility(View.VISIBLE);
								mTvPostionAddress.setVisibility(View.VISIBLE);
								if (!TextUtils.isEmpty(locatedProvince)) {
									mTvPostionAddress.setText(locatedProvince);
								}
								mSearchPaperProvince.setVisibility(View.VISIBLE);
								mSearchPaperLastSearchTip.setVisibility(View.VISIBLE);
								mSearchPaperLastSearch.setVisibility(View.VISIBLE);
								String lastPosition = PrefsUtils
										.getString("lastpaperposition", "");
								mSearchPaperLastSearch.setText(StringUtils.isBlank(lastPosition) ? province : lastPosition);

								// The cache write runs on a separate thread, removing the old
								// entry and storing the new list with a lifetime argument of 24 *
								// 3600 = 86400.
								new Thread(new Runnable() {
									@Override
									public void run() {
										String key = "{username}_provins".replace("{username}",
												AppConfig2.getUserName() + "_" + AppConfig2.getUserId());
										CacheManager.get(SearchV2Activity.this).remove(key);
										CacheManager.get(
												SearchV2Activity.this)
												.put(
														key, JsonUtils.toJson(result.data), 24 * 3600);
									}
								}).start();
							}
						}

						@Override
						protected void onError(String errMsg) {
							loadingDialog.dismiss();
						}
					})
			);
		}
	}

	/**
	 * Each province cell saves its name as lastpaperposition before loading, so the last-search
	 * label can offer it again next time.
	 */
	private class ProvinceAdapter extends SuperAdapter<ProvinceMap> {

		ProvinceAdapter(Context context, List<ProvinceMap> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void onBind(final SuperViewHolder holder, int viewType, final int position, final ProvinceMap province) {
			holder.setText(R.id.item_province_text, province.getName());
			holder.setOnClickListener(R.id.item_province_cardview, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PrefsUtils.putString("lastpaperposition",
							province.getName());
					loadPapersByArea(province.getName());
				}
			});
		}
	}

	/**
	 * province and the change label are updated before the request, so they show the chosen area
	 * even if the request fails. A non-empty result puts the same items in allIssues and
	 * paperIssues and displays allIssues whatever tab is selected, then records the area in
	 * history. In both success branches the province and location views are hidden, but after an
	 * error they stay as they were.
	 */
	private void loadPapersByArea(@NonNull final String areaName) {
		EventTracker.onSearch("", areaName, resourceType);
		province = areaName;
		mTvChangeProvince.setText(String.format(getString(R.string.paper_change_province), province));
		loadingDialog.show();
		InstanceInfo.InstanceInfoBean.BaseBean instanceInfo = AppConfig2.getInstanceBase();
		int instanceId = instanceInfo == null ? 0 : instanceInfo.getId();
		addSubscription(ApiClient.getService()
				.getIssueInfoByArea("Resource.paperIssuesByArea", areaName, instanceId)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ApiSubscriber<BaseResponse<List<IssueInfo>>>() {
					@Override
					protected void onSuccess(BaseResponse<List<IssueInfo>> response) {
						loadingDialog.dismiss();
						if (response != null && response.data != null && response.data
								.size() > 0) {
							allIssues.clear();
							magazineIssues.clear();
							bookIssues.clear();
							paperIssues.clear();
							audioIssues.clear();
							allIssues.addAll(response.data);
							paperIssues.addAll(response.data);
							searchResultTextview.setVisibility(View.GONE);
							searchGridview.setVisibility(View.VISIBLE);
							resultAdapter = new IssueAdapter(SearchV2Activity.this, allIssues);
							searchGridview.setAdapter(resultAdapter);
							SearchHistoryManager.getInstance().delete(AppConfig2.getUserId(), resourceType, areaName);
							SearchHistoryManager.getInstance().insert(areaName, resourceType, 1, AppConfig2.getUserId(), resourceType);
						} else {
							searchGridview.setVisibility(View.GONE);
							searchResultTextview.setVisibility(View.VISIBLE);
						}
						mSearchPaperProvince.setVisibility(View.GONE);
						mSearchPaperLastSearchTip.setVisibility(View.GONE);
						mSearchPaperLastSearch.setVisibility(View.GONE);
						mTvPostionTip.setVisibility(View.GONE);
						mTvPostionAddress.setVisibility(View.GONE);
					}

					@Override
					protected void onError(String errMsg) {
						loadingDialog.dismiss();
						showToast(getString(R.string.net_error));
					}
				}));
	}

	/**
	 * Shows one stored keyword per row; tapping a row runs search with the historyItems entry at
	 * the row's bound position.
	 */
	private class HistoryAdapter extends SuperAdapter<String> {

		HistoryAdapter(Context context, List<String> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void onBind(final SuperViewHolder holder, int viewType, final int position, final String keyword) {
			holder.setText(R.id.search_history_text, keyword);
			holder.setOnClickListener(R.id.search_history_container, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					searchKeyword = historyItems.get(position);
					search(searchKeyword);
				}
			});
		}
	}
}
