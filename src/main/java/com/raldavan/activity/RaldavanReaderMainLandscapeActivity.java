/*
 * Shows one magazine issue in landscape as two-page spreads in a horizontal pager, with a bar that
 * can be toggled for download, catalog, bookshelf, share and history actions. onCreate calls
 * initViews, which binds the views, registers this activity as listener with the request, download
 * and image singletons, and then calls loadReaderData to read the issue from the intent, start the
 * collection, download-flag and catalog queries, and attach the adapter. Results come back through
 * the callback methods, which update shared fields such as downloadState, preProgress, collected
 * and catalogItems; the click handlers read these fields. Page changes keep currentPage at the
 * left page number of the visible spread, and onPause stores it as the read position. Turning to
 * portrait, or double-tapping, starts the portrait reader and finishes this one after a delay.
 */
package com.raldavan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.R;

import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.api.ImageLoader;
import com.raldavan.api.PageTapHandler;
import com.raldavan.app.AppConfig;
import com.raldavan.app.AppContextHolder;
import com.raldavan.base.BaseActivity;
import com.raldavan.db.ReadHistoryManager;
import com.raldavan.download.DownloadService;
import com.raldavan.message.CatalogManager;
import com.raldavan.message.DbCallbacks;
import com.raldavan.message.RequestManager;
import com.raldavan.util.BehaviourUtil;
import com.raldavan.util.DeviceUtil;
import com.raldavan.utils.Logger;
import com.raldavan.util.ShareHelper;
import com.raldavan.model.CatalogItemModel;
import com.raldavan.model.CatalogModel;
import com.raldavan.model.ClassContextItemModel;
import com.raldavan.model.ClassContextResponeModel;
import com.raldavan.model.ReadPositionRecord;
import com.raldavan.widget.CircleProgressBar;
import com.raldavan.widget.ListDialog;
import com.raldavan.widget.MessageDialog;
import com.raldavan.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.senab.photoview.DirectionalViewPager;

/**
 * Implements every listener interface itself, so each singleton it registers with calls back into
 * this one instance, and the same instance serves as tap listener for every page image.
 */
public class RaldavanReaderMainLandscapeActivity extends BaseActivity implements OnClickListener,
	ApiCallbacks.DownloadProgressListener, ApiCallbacks.CatalogCallback, PageTapHandler.OnTapListener,
		DbCallbacks.CollectionListener, DbCallbacks.QueryCallback,
		DirectionalViewPager.OnPageChangeListener {
	/**
	 * Hooks of the base class: this screen supplies its layout id, no header, no toolbar and a
	 * left back direction, and does its setup in onCreate rather than in initData or initView.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_reader_landscape;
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


	private static final String TAG = RaldavanReaderMainLandscapeActivity.class
			.getName();
	/**
	 * Static, so a value set by a double tap is shared across instances; 0 means the left image or
	 * no tap, 1 means the right image, and onPause reads it and then resets it to 0.
	 */
	private static int lastTapSide = 0;
	
	/**
	 * Link, description and chapter title of the latest share, filled in by shareCurrentPage just
	 * before the share helper is called.
	 */
	String shareUrl;
	String shareDescription;
	String shareChapterTitle;
	
	/**
	 * Created once in loadReaderData; refreshPageUrls calls notifyDataSetChanged on it, so
	 * refreshPageUrls must run only after loadReaderData.
	 */
	private ReaderPagerAdapter pagerAdapter = null;
	DirectionalViewPager pager = null;
	private LinearLayout bottomContainer = null;// 底部操作栏

	private LinearLayout bottomLandContainer = null;// 底部横屏操作栏
	private RelativeLayout catalogButton = null;// 目录按钮
	private RelativeLayout collectionContainer = null;// 收藏控件
	private RelativeLayout shareContainer = null;// 分享按钮容器
	private TextView collectionText = null;// 收藏文字
	private ImageView collectionIcon = null;// 收藏图标
	private CircleProgressBar downloadProgress = null;// 下载进度圈
	private RelativeLayout downloadContainer = null;// 下载按钮容器
	private ImageView downloadIcon = null;// 下载图标
	private TextView downloadText = null;// 下载文字
	private int downloadState = 0;// 下载状态，0：未下载，点击直接下载；1，正在下载，点击暂停，显示正在下载进度圈；2，暂停下载，点击继续下载；3，下载完成
	private LinearLayout doneContainer = null;// 下载完成之后的按钮响应
	private LinearLayout topContainer = null;// 顶部操作栏

	private LinearLayout processContainer = null;
	private ProgressBar processProgress = null;

	private TextView pageCountText = null;
	private TextView pageIndexText = null;
	private TextView subtitleText = null;// 副标题
	private TextView titleText = null;// 标题
	private boolean controlsHidden = false;// 底部操作栏显示切换标志

	/**
	 * Rebuilt by refreshPageUrls with one full-size image URL per page, page 1 first, and handed
	 * to the image loader whenever a download starts.
	 */
	private List<String> pageUrls = new ArrayList<String>();// 对应页面url
	/**
	 * Issue being read, taken from the "classitem" intent extra; nearly every method reads it, so
	 * loadReaderData must set it before any paging, sharing or pause code runs.
	 */
	ClassContextItemModel classItem = null;
	/**
	 * Used by toggleCollection for the bookshelf add and delete calls, while the collection query
	 * in loadReaderData uses classItem.
	 */
	private ClassContextItemModel lastClassItem = null;// 最近阅读的杂志信息
	/**
	 * onPageSelected sets it to 1 on the first spread and to twice the spread index otherwise, so
	 * it always names the left page of the spread shown.
	 */
	int currentPage = 1;// 杂志当前阅读页，从1开始
	private PopupWindow popupWindow = null;
	/**
	 * 阅读来源
	 */
	private int fromSource = 0;
	/**
	 * Login prompt created on each download click made while logged out; its buttons dismiss it
	 * through this field.
	 */
	private LoginDialog downloadDialog = null;
	private PayInfoDialog payDialog = null;

	/**
	 * Bookshelf state: set from onCollectionQueried and flipped by toggleCollection.
	 */
	private boolean collected = false;
	/**
	 * Created lazily in share before shareCurrentPage uses it.
	 */
	ShareHelper shareDialog = null;
	// 目录
	private List<CatalogItemModel> catalogItems = new ArrayList<CatalogItemModel>();
	// 目录对话框
	ListDialog catalogDialog = null;

	/**
	 * 页面切换后置为true，用于判断是否显示首页、末页提示
	 */
	private boolean pageFlipping = false;
	/**
	 * True once the first-page tip has been shown or the reader is past the first spread;
	 * onPageSelected clears it when spread 0 is selected again, so the tip can appear once per
	 * return.
	 */
	private boolean firstTipShown = false;

	/**
	 * 预下载进度
	 */
	private int preProgress = 0;

	/**
	 * Created on the thread that builds the activity, so messages sent from callbacks are handled
	 * on that thread; only what == 2 is handled, and it carries the download-flag query result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:// 来自数据库查询结果
				handleQueryResult(msg);
				break;
			}
		};
	};

	/**
	 * 为阅读页图片设置点击监听
	 * 
	 * @param imageView
	 * @param onTouchListener
	 */
	public static void attachGestureListener(View imageView,
			final PageTapHandler.OnTapListener onTouchListener) {

		// With a null listener the view gets no click listener at all. Only single clicks are
		// forwarded here, so OnDoubleClick is never reached through this wiring.
		if (null != onTouchListener) {
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onTouchListener.OnSingleClick(v);
				}
			});
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initViews, because initViews looks up views by id and then
		// loads the issue data.
		setContentView(R.layout.activity_reader_landscape);
		Logger.debug(TAG + " OnCreate");
		initViews();

		PushAgent.getInstance(this).onAppStart();
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any popup or dialog still open so none stays attached to this activity's
		// window after destruction, and drops the references.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
		if (payDialog != null) {
			payDialog.dismiss();
			payDialog = null;
		}

	}

	/**
	 * 读取传入的期刊信息，查询收藏及预下载状态，并初始化翻页控件
	 */
	public void loadReaderData() {
		// 0, the default, keeps the network checks in checkNetworkAllowed active;
		// handleQueryResult sets it to 1 once a local download record exists.
		fromSource = getIntent().getIntExtra("from", 0);

		classItem = getIntent().getParcelableExtra("classitem");
		lastClassItem = getIntent().getParcelableExtra("lastclassitem");

		// 查询收藏状态
		RequestManager.getInstance().setListener(this);
		// The listener is set before the query so the result reaches onCollectionQueried on this
		// activity.
		RequestManager.getInstance().queryCollection(classItem.magazineid, AppConfig.getUserId());
		// 查询预下载状态
		DownloadService.getInstance().setListener(this);
		// The result arrives in onDownloadFlagQueried, which passes it through handler to
		// handleQueryResult.
		DownloadService.getInstance().queryDownloadFlag(classItem.issueid,
				AppConfig.getUserId());

		HttpRequestManager.getInstance().requestCatalog(classItem.magazineid,
				classItem.issueid);
		// 设置标题内容
		titleText.setText(classItem.magazinename);

		// 拉取目录
		requestCatalog();
		// The return value is ignored here; the call only shows the Wi-Fi or no-network toast.
		checkNetworkAllowed();
		if (null == pagerAdapter) {
			pagerAdapter = new ReaderPagerAdapter();
		}
		pager.setAdapter(pagerAdapter);
		// Maps page number to spread index: page 1 is spread 0, any other page n is spread n/2;
		// for example, page 5 gives spread 2, which holds pages 4 and 5.
		int realIndex = 0;
		if (currentPage == 1) {
			realIndex = 0;
		}else {
			realIndex = currentPage / 2;
		}
		updatePageIndicator(currentPage);
		pager.setCurrentItem(realIndex, true);
	}

	/**
	 * Runs on load and again when the catalog screen returns RESULT_OK; the result arrives in
	 * onCatalogLoaded.
	 */
	private void requestCatalog() {
		type = getIntent().getStringExtra("type");
		CatalogManager.getInstance().requestCatalog(this,  AppConfig.getUserId(), classItem.issueid);
	}
	String type;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.item_reader_op_back:
			finish();
			break;

		case R.id.item_reader_botom_opop_container_land:// 下载按钮
			// A pay status below zero shows the expiry notice. Otherwise a download needs either
			// the download flag or the internal-free flag equal to 1; if neither is set, a notice
			// with the organisation name and contact is shown.
			if (AppConfig.getPayStatus() >= 0) {
				if (AppConfig.getDownloadFlag() == 1) {
					// Page URLs are rebuilt first so the loader receives the full list for this
					// issue.
					refreshPageUrls();
					handleDownloadClick();
				} else {
					if (AppConfig.isBInternalFree() == 1) {
						refreshPageUrls();
						handleDownloadClick();
					} else {
						new MessageDialog(this,
										String.format(
												getString(R.string.right_download),
												AppConfig.getOrgName(),
												AppConfig.getContactInfo())).show();
					}
				}
				
			} else {
				new MessageDialog(this,
								String.format(
										getString(R.string.expires_notice),
										AppConfig.getOrgName(),
										AppConfig.getContactInfo())).show();
			}

			break;

		case R.id.item_reader_bottom_catalog_container_land:// 目录按钮
			openCatalog();
			break;

		case R.id.item_reader_bottom_collection_container_land:// 收藏按钮
			toggleCollection();
			break;

		case R.id.item_reader_bottom_share_container_land:// 分享按钮
			share();
			break;

		case R.id.item_reader_bottom_oldlist_container:
			openHistory();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the history screen for this issue with a slide-in from the left.
	 */
	private void openHistory() {
		Intent reader = new Intent(getApplicationContext(),
				RaldavanHistoryActivity.class);
		reader.putExtra("classitem", classItem);
		startActivity(reader);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Acts on downloadState: 0 starts a download (or asks the user to log in), 1 pauses an active
	 * download, 2 resumes a paused one or starts again. State 3 has no branch, since the button is
	 * hidden once completion is reported.
	 */
	private void handleDownloadClick() {
		Logger.debug(TAG + " ,点击下载");
		refreshPageUrls();
		if (downloadState == 0) {
			// 未登录时弹出登录提示
			if (!AppConfig.isLoggedIn()) {
				downloadDialog = new LoginDialog(
						RaldavanReaderMainLandscapeActivity.this,
						R.style.Translucent_NoTitle);
				downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				downloadDialog.show();
			} else {
				startDownload();
				
				BehaviourUtil.record(11, "read_download_start",
						classItem.issueid+";"+DeviceUtil.getDeviceInfo(this));
				
			}

		} else if (downloadState == 1) {
			// 点击增加暂停功能
			if (ImageLoader.getInstance().isDownloading(classItem.issueid)) {// 如果是正常下载
				// Only when the loader reports an active download does the state change to paused;
				// otherwise the click has no effect.
				ImageLoader.getInstance().pause(classItem.issueid);
				downloadState = 2;
				downloadText
						.setText(getString(R.string.reader_download_resume));
				downloadIcon
						.setBackgroundResource(R.drawable.btn_download_stop);
				BehaviourUtil.record(11, "read_download_pause",
						classItem.issueid+";"+DeviceUtil.getDeviceInfo(this));
			}
		} else if (downloadState == 2) {
			// 点击继续下载，如果是暂停下载，继续，如果是未进行过的下载，从头开始
			if (ImageLoader.getInstance().isPaused(classItem.issueid)) {
				ImageLoader.getInstance().resume(classItem.issueid);
				BehaviourUtil.record(11, "read_download_resume",
						classItem.issueid+";"+DeviceUtil.getDeviceInfo(this));
			} else {
				// No paused job exists for the issue, so a new one starts from preProgress using
				// the current URL list.
				AppConfig.downloadingIssues.put(classItem.issueid, classItem.issueid);
				ImageLoader.getInstance().startDownload(pageUrls, classItem, preProgress);
			}
			// Both branches end in the downloading state, with the matching text and icon.
			downloadState = 1;
			downloadText
					.setText(getString(R.string.reader_download_ing));
			downloadIcon
					.setBackgroundResource(R.drawable.btn_download_resume);
		}

	}

	/**
	 * Starts only when checkNetworkAllowed passes. The issue id is put into the shared
	 * downloadingIssues map before the loader starts, and onDownloadProgress removes it again on
	 * error code -1.
	 */
	private void startDownload() {
		if (checkNetworkAllowed()) {
			doneContainer.setVisibility(View.GONE);
			AppConfig.downloadingIssues.put(classItem.issueid, classItem.issueid);
			ImageLoader.getInstance().startDownload(pageUrls, classItem, preProgress);
		}
	}

	/**
	 * Updates the flag, text and icon right away, without waiting for any result from the request
	 * manager. When adding, it first deletes any entry for the magazine and then adds
	 * lastClassItem.
	 */
	private void toggleCollection() {
		Logger.debug(TAG + ",[doCollection]");
		if (collected) {
			RequestManager.getInstance().deleteCollection(lastClassItem.magazineid+"", AppConfig.getUserId());
			ToastUtils.makeText(this, getString(R.string.collected_reset_success),Toast.LENGTH_SHORT).show();
			collectionText.setText(getString(R.string.bookshelf));
			collectionIcon.setBackgroundResource(R.drawable.btn_collection_click);
			collected = false;

		} else {

			RequestManager.getInstance().deleteCollection(lastClassItem.magazineid+"",AppConfig.getUserId());
			RequestManager.getInstance().addCollection(lastClassItem,
					AppConfig.getUserId());
			ToastUtils.makeText(this, getString(R.string.collect_success), Toast.LENGTH_SHORT).show();
			collectionText.setText(getString(R.string.bookshelf));
			collectionIcon.setBackgroundResource(R.drawable.btn_collectioned);
			collected = true;
		}
	}

	/**
	 * 检查网络：无网络时提示并返回false，非wifi时提示流量信息
	 */
	private boolean checkNetworkAllowed() {
		// With fromSource 0, no Wi-Fi but a working network shows a data-use tip and still returns
		// true, while no network shows a tip and returns false. Any other fromSource always
		// returns true.
		if (fromSource == 0) {
			if (!AppContextHolder.isWifiConnected() && AppConfig.networkAvailable) {
				ToastUtils.makeText(
						this,
						getResources().getString(
								R.string.reader_wifi_tip), Toast.LENGTH_SHORT).show();
			} else if (!AppConfig.networkAvailable) {
				ToastUtils.makeText(this,
						getResources().getString(R.string.reader_net_tip), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * 打开目录
	 */
	private void openCatalog() {
		Intent intent = new Intent(getApplicationContext(),
				EpubCatalogActivity.class);
		intent.putExtra("classitem", ImageLoader.toIssue(classItem)).putExtra("readType", "image");
		// Request code 1 is the one onActivityResult checks before reloading the catalog.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	/**
	 * 从目录返回后重新拉取目录
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug(TAG + " onActivityResult");
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				requestCatalog();

			}
		}
	};

	/**
	 * 拼接分享链接地址 {shareserver}?p1={magazineid}&p2={issueid}&p3={pageN}&p4={userid}&p5={deviceid}&d={pagehashN}
	 * 
	 * @param pageNo
	 * @param numberOfPagesToShare
	 * @return
	 */
	private String buildShareUrl(int pageNo,  
		int numberOfPagesToShare) {
		
		// Each placeholder is filled by plain text replacement; {pageN} receives classItem.path,
		// and {pagehashN} is filled only after the loop below.
		String result = "{shareserver}?p1={magazineid}&p2={issueid}&p3={pageN}&p4={userid}&p5={deviceid}&d={pagehashN}"
				.replace("{shareserver}", AppConfig.getShareServer())
				.replace("{magazineid}",
						String.valueOf(AppContextHolder
								.getMagazineId()))
				.replace(
						"{issueid}",
						String.valueOf(classItem.issueid))
				.replace("{pageN}", classItem.path)
				.replace(
						"{userid}",
						String.valueOf(AppConfig
								.getUserId()))
				.replace("{deviceid}", AppConfig.getDeviceId());

		StringBuilder builder = new StringBuilder();
		String key = AppConfig.getHashKey();
 
		// One hash per page from pageNo to pageNo+numberOfPagesToShare-1, comma-separated with
		// none after the last: pageNo 10 with 3 pages gives three hashes for 10, 11 and 12. A
		// count of 0 or less leaves the list empty.
		for (int i = pageNo; i < pageNo + numberOfPagesToShare; i++) {
			String hash = AppConfig.hashJni.filehash(
					String.valueOf(classItem.issueid),
					String.valueOf(classItem.magazineid), i, key);
			builder.append(hash);
			if (i != pageNo + numberOfPagesToShare - 1) {
				builder.append(",");
			}
		}
		result = result.replace("{pagehashN}", builder.toString());
		return result;
	}
	/**
	 * 根据一级目录分享当前页所在的章节
	 */
	private void shareCurrentPage() {
		// Final so the dialog callback below can read it after this method returns.
		final List<CatalogItemModel> foundItems = new ArrayList<CatalogItemModel>();

		// Collects only the level-1 catalog entries; deeper levels are never shared.
		List<CatalogItemModel> besides = new ArrayList<CatalogItemModel>();

		if (catalogItems.size() <= 0) {// 没有目录，不可分享
			Toast.makeText(
					this,
					getResources().getText(
							R.string.reader_share_nocontent_notice),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			for (CatalogItemModel item : catalogItems) {
				if (item.level == 1) {
					besides.add(item);
				}
			}
			// 按页数从小到大排序
			if (besides.size() > 1) {
				// Sorted by ascending page, because the range checks and the scan below assume
				// page order.
				Collections.sort(besides, new Comparator<CatalogItemModel>() {
					@Override
					public int compare(CatalogItemModel lhs,
							CatalogItemModel rhs) {
						return lhs.page - rhs.page;
					}
				});
			}

			for (CatalogItemModel item : besides) {
				Logger.debug("model ---> mode page=%d, title=%s, level=%d",
						 item.page, item.title, item.level);
			}
 
			// Pages are compared relative to classItem.start: currentPage 12 with start 2 is
			// relative page 10. Nothing is shared before the first entry's page.
			if (besides.isEmpty() || currentPage-classItem.start < besides.get(0).page) {// 此页前无有效目录内容，不可分享
				Toast.makeText(
						this,
						getResources().getText(
								R.string.reader_share_nocontent_notice),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (
					currentPage-classItem.start > besides.get(besides.size() - 1).page) {// 此页后无有效目录内容，不可分享
				Toast.makeText(
						this,
						getResources().getText(
								R.string.reader_share_nocontent_notice),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The number of level-1 entries that start exactly on the relative page; more than
				// one leads to the choice dialog.
				int count = countPagesAt(besides,
						currentPage-classItem.start );
				// With at most one chapter starting on this page, the code picks the level-1 entry
				// that contains the current relative page, together with the entry after it. If the
				// containing entry is the last one, it is picked alone.
				if (count <= 1) {// 此页只有一条目录匹配，直接分享
					foundItems.clear();
					// 查找本页所属目录范围
					for (int i = 0; i < besides.size(); i++) {
						// Reaching the last entry means the page lies inside it, so that entry is
						// taken alone.
						if (i + 1 >= besides.size()) {
							foundItems.add(besides.get(i));
							break;
						}
						// Skips each entry whose successor starts on or before the page. With
						// entries at 4, 10 and 16 and page 12, entry 4 is skipped and entries 10
						// and 16 are taken.
						if ( besides.get(i + 1).page <= currentPage-classItem.start ) {
							continue;
						} else {
							if (!foundItems.contains(besides.get(i))) {
								foundItems.add(besides.get(i));
							}

							if (!foundItems.contains(besides.get(i + 1))) {
								foundItems.add(besides.get(i + 1));
							}

							break;
						}
					}
					// The share starts at the containing entry and spans up to the next entry, or
					// to the end of the issue for the last entry. Entries at 10 and 16 share pages
					// 10 to 15 (6 pages).
					int chapterEnd = foundItems.size() > 1 ? foundItems.get(1).page
							: classItem.count - classItem.start + 1;
					// For the last entry, with count 40 and start 2, the end is 39, so an entry at
					// 30 shares the 9 pages from 30 to 38.
					shareUrl = buildShareUrl(foundItems.get(0).page, chapterEnd - foundItems.get(0).page);
					shareChapterTitle =  foundItems.get(0).title;
					// The description is the magazine name in title marks, then the issue name and
					// the configured share suffix.
					shareDescription =  "《"
							+ classItem.magazinename + "》 "
							+ classItem.issuename + " "+AppConfig.getShareSuffix();// 杂志名称
					shareDialog.share(shareChapterTitle,
							shareDescription, shareUrl,
							R.drawable.logo, false);
				} else {
					// Every entry starting exactly on the page is offered by its title.
					for (int i = 0; i < besides.size(); i++) {
						if (currentPage-classItem.start == besides.get(i).page) {
							foundItems.add(besides.get(i));
						}
					}
					List<String> targetTitles = new ArrayList<String>();
					for (CatalogItemModel item : foundItems) {
						targetTitles.add(item.title);
					}
					// The callback receives the chosen title and shares from the entry with that
					// title.
					catalogDialog = new ListDialog(
							this, targetTitles,
							new ApiCallbacks.ValueCallback<String>() {

								@Override
								public void onSuccess(String targetTitle) {

									CatalogItemModel current = null;
									for (CatalogItemModel item : foundItems) {
										if (item.title == targetTitle) {
											current = item;
										}
									}

									// Always two hashes here: the entry's page and the page after
									// it.
									shareUrl = buildShareUrl(current.page,  2);
									 
									shareChapterTitle = targetTitle;
									shareDescription = "《"
											+ classItem.magazinename
											+ "》 "
											+ classItem.issuename
											+ " "
											+AppConfig.getShareSuffix();// 杂志名称
									shareDialog.share(shareChapterTitle,
											shareDescription, shareUrl,
											R.drawable.logo, false);

								}
							});
					catalogDialog.show();
				}

			}
		}
	}

	/**
	 * 将items的所有model.page与page进行对比，统计页号为page的个数
	 * 
	 * @param items
	 * @param page
	 * @return
	 */
	private int countPagesAt(List<CatalogItemModel> items, int page) {
		// Linear scan over the list; an empty list gives 0.
		int count = 0;
		for (CatalogItemModel item : items) {
			if (item.page == page) {
				count++;
			}
		}
		return count;

	}

	private void share() {
		// Without a network only a toast is shown; otherwise the share helper is created once and
		// reused for later shares.
		if (!AppContextHolder.isNetworkAvailable()) {
			Toast.makeText(this, getText(R.string.net_error), Toast.LENGTH_SHORT)
					.show();
		} else {
			if (null == shareDialog) {
				shareDialog = new ShareHelper(this);
			}
	
			shareCurrentPage();

			BehaviourUtil.record(11, "read_share_title", shareChapterTitle);
		}

	}

	@Override
	public void finish() {
		// The bottom transition applies to every finish, including the delayed ones after a
		// rotation or a double tap.
		super.finish();
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	public void initViews() {
		// Listeners are set before loadReaderData, which is called last, so catalog and
		// download-progress callbacks reach this activity.
		HttpRequestManager.getInstance().setListener(this);
		ImageLoader.getInstance().setListener(this);
		// 返回按钮
		findViewById(R.id.item_reader_op_back).setOnClickListener(this);
		// 底部进度条容器
		processContainer = (LinearLayout) findViewById(R.id.reader_item_process_land_container);
		processProgress = (ProgressBar) processContainer
				.findViewById(R.id.reader_pager_index);
		pageCountText = (TextView) processContainer
				.findViewById(R.id.reader_count);
		pageIndexText = (TextView) processContainer
				.findViewById(R.id.reader_index);

		// 操作栏容器
		bottomContainer = (LinearLayout) findViewById(R.id.reader_land_bottom_container);
		bottomContainer.setVisibility(View.VISIBLE);
		topContainer = (LinearLayout) bottomContainer
				.findViewById(R.id.reader_top_container_ladnscape);
		// 标题
		titleText = (TextView) topContainer
				.findViewById(R.id.item_reader_top_name);

		// 底部横屏操作栏容器
		bottomLandContainer = (LinearLayout) bottomContainer
				.findViewById(R.id.reader_bottom_container_landscape);

		// 目录按钮
		catalogButton = (RelativeLayout) bottomLandContainer
				.findViewById(R.id.item_reader_bottom_catalog_container_land);
		catalogButton.setOnClickListener(this);

		collectionContainer = (RelativeLayout) bottomLandContainer
				.findViewById(R.id.item_reader_bottom_collection_container_land);
		collectionIcon = (ImageView) bottomContainer
				.findViewById(R.id.item_reader_bottom_collection_land_img);
		collectionText = (TextView) bottomLandContainer
				.findViewById(R.id.item_reader_bottom_collection_land);// 收藏文字
		collectionContainer.setOnClickListener(this);
		
		// Flag 1 hides both the bookshelf button and the history button.
		if (AppConfig.getHideCollectionFlag() == 1) {
			collectionContainer.setVisibility(View.GONE);
			findViewById(R.id.item_reader_bottom_oldlist_container).setVisibility(
					View.GONE);
		}

		downloadContainer = (RelativeLayout) findViewById(R.id.item_reader_botom_opop_container_land);// 下载按钮容器
		downloadContainer.setOnClickListener(this);
		findViewById(R.id.item_reader_bottom_oldlist_container).setOnClickListener(this);

		downloadProgress = (CircleProgressBar) downloadContainer
				.findViewById(R.id.item_reader_bottom_download_progress_land);// 下载进度条
		downloadIcon = (ImageView) downloadContainer
				.findViewById(R.id.item_reader_bottom_download_img_land);// 下载图标
		downloadText = (TextView) downloadContainer
				.findViewById(R.id.item_reader_bottom_download_text_land);// 下载文字

		doneContainer = (LinearLayout) findViewById(R.id.item_reader_botom_opdone_container_land);// 下载完成容器
		shareContainer = (RelativeLayout) findViewById(R.id.item_reader_bottom_share_container_land);
		shareContainer.setOnClickListener(this);
		// The download button shows and the done container stays hidden until a progress or query
		// callback reports completion.
		downloadContainer.setVisibility(View.VISIBLE);
		doneContainer.setVisibility(View.GONE);

		pager = (DirectionalViewPager)  findViewById(R.id.reader_pager_landscape);
		// Pages turn sideways; each pager page is one spread from ReaderPagerAdapter.
		pager.setOrientation(LinearLayout.HORIZONTAL);
		
		pager.setOnPageChangeListener(this);
		loadReaderData();
	}

	/**
	 * 更新页码进度
	 * 
	 * @param pageIndex
	 */
	final void updatePageIndicator(int pageIndex) {

		// Shows pageIndex out of classItem.count and moves the bar; for example, page 8 of 20
		// shows "8" and "/20".
		processProgress.setProgress(pageIndex);
		pageIndexText.setText(String.valueOf(pageIndex));
		pageCountText.setText("/" + String.valueOf(classItem.count));
		processProgress.setMax(classItem.count);
	}

	@Override
	protected void onPause() {
		Logger.debug(TAG + " [onPause]");
		// The stored position for this issue and user is deleted before the new record is saved.
		CatalogManager.getInstance().deleteReadPosition(
				classItem.issueid,AppConfig.getUserId());
		ReadPositionRecord record = new ReadPositionRecord();
		// When the right image was double-tapped, the saved position is the right-hand page,
		// currentPage+1. Page 1 is the exception, because spread 0 has no left page and page 1
		// already sits on the right. lastTapSide is cleared once the position is saved, so it
		// only affects the pause that follows the tap.
		if (lastTapSide == 0) {// 当前点击左边
			record.issueid = String.valueOf(classItem.issueid);
			record.page = currentPage ;
		} else {
			if (currentPage == 1) {// 如果是第一页，记录第一页
				record.issueid = String.valueOf(classItem.issueid);
				record.page = currentPage ;
			} else {// 如果不是第一页，记录为下一页
				record.issueid = String.valueOf(classItem.issueid);
				record.page = currentPage + 1;
			}
		}
		CatalogManager.getInstance().saveReadPosition(record,AppConfig.getUserId());
		lastTapSide = 0;
		// The issue is wrapped in a one-item response model, the type addHistory takes.
		ClassContextResponeModel data = new ClassContextResponeModel();
		data.data = new ArrayList<ClassContextItemModel>();
		data.data.add(classItem);
		// Delete then add for the same issue and user, the same pairing used for the read position
		// above.
		ReadHistoryManager.getInstance().deleteHistory(classItem.issueid+"",
				AppConfig.getUserId());
		ReadHistoryManager.getInstance().addHistory(data,
				AppConfig.getUserId());
		// Analytics page end and pause are reported before the base onPause, the reverse of the
		// order in onResume.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.debug(TAG + " [onResume]");
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the switch to portrait acts: the portrait reader gets the issue and currentPage as
		// "index", and this activity finishes after a one-second delay rather than at once.
		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			Intent goReader = new Intent(RaldavanReaderMainLandscapeActivity.this, RaldavanReaderMainActivity.class);
			goReader.putExtra("classitem", classItem);
			goReader.putExtra("index", currentPage);
			startActivity(goReader);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					finish();
				}
			}, 1000L);
		}
	}

	/**
	 * controlsHidden flips after every call, so calls alternate between VISIBLE and GONE, starting
	 * with VISIBLE while the flag is false.
	 */
	protected void toggleBottomBar() {
		// 切换底部的显示，隐藏
		if (!controlsHidden) {
			bottomContainer.setVisibility(View.VISIBLE);
		} else {
			bottomContainer.setVisibility(View.GONE);
		}
		controlsHidden = !controlsHidden ? true : false;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Marks that a page change happened, so the next scroll-state change shows no first-page
		// or last-page tip.
		pageFlipping = true;
		if (arg0 == 0) {
			currentPage = 1;
			updatePageIndicator(1);
			firstTipShown = false;
		} else {
			// Spread 3 gives currentPage 6, the left page of the spread holding pages 6 and 7.
			currentPage = arg0*2 ;
			updatePageIndicator(currentPage );
			firstTipShown = true;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// State 0 is idle. A drag on page 1 that settles without a page change shows the
		// first-page tip once, until onPageSelected resets it. On the last spread, where
		// currentPage/2 equals count/2 (count 11 and currentPage 10 give 5 and 5), the end tip
		// shows every time.
		if (!pageFlipping && currentPage == 1 && arg0 == 0 && !firstTipShown) {
			AppContextHolder
					.showToast(getResources().getString(R.string.reader_first_tip));
			firstTipShown = true;
		} else if (!pageFlipping && currentPage / 2 == classItem.count / 2
				&& arg0 == 0) {
			AppContextHolder.showToast(getResources().getString(R.string.reader_end_tip));
		}
		// Cleared here so only the scroll-state change right after a page change skips the tips.
		pageFlipping = false;
	}

	/** 刷新页面url */
	private void refreshPageUrls() {
		// Builds pages 1 to count in order, each with its file hash and the "big" suffix: server
		// S, path P, magazine 7 and issue 42 give S/P/7/7-42/<hash>_big.mg.
		pageUrls.clear();
		String key = AppConfig.getHashKey();
		int totalPages = classItem.count;
		for (int i = 1; i < totalPages + 1; i++) {
			String hash = AppConfig.hashJni.filehash(
					String.valueOf(classItem.issueid),
					String.valueOf(classItem.magazineid), i, key);
			String url = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.mg"
					.replace("{pageServer}", AppConfig.getPageServer())
					.replace("{path}", classItem.path)
					.replace("{magazineid}", String.valueOf(classItem.magazineid))
					.replace("{issueid}", String.valueOf(classItem.issueid))
					.replace("pic{n}", hash).replace("{key}", "big");
			pageUrls.add(url);
		}
		// Must run after loadReaderData, since pagerAdapter is null before that.
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnSingleClick(View v) {
		Logger.debug(TAG + "===========OnSingleClick==============");
		// A single tap on any page image toggles the action bar.
		toggleBottomBar();
	}

	@Override
	public void OnDoubleClick(View v) {
		Logger.debug(TAG + "===========OnDoubleClick========v.getid=" + v.getId());
		Intent goReader = new Intent(RaldavanReaderMainLandscapeActivity.this,
				RaldavanReaderMainActivity.class);
		goReader.putExtra("classitem", classItem);
		// Records which image was tapped for this activity's onPause, which runs once the portrait
		// reader comes to the front; no page index is passed here.
		if (v.getId() == R.id.item_reader_land_left) {
			lastTapSide = 0;
		} else if (v.getId() == R.id.item_reader_land_right) {
			lastTapSide = 1;
		}
		startActivity(goReader);
		// Finishes after two seconds rather than at once.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				finish();
			}
		}, 2000L);
	}

	/**
	 * Opens the login activity with "vipfrom" set to 1; both dialogs call it from their confirm
	 * button.
	 */
	final void openVipStore() {
		Logger.debug("LeftSlidingMenuFragment,[goVipStoreActivity],进入VIP商场");
		Intent openVipStore = new Intent(RaldavanReaderMainLandscapeActivity.this,
				RaldavanLoginActivity.class);
		openVipStore.putExtra("vipfrom", 1);
		startActivity(openVipStore);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Login prompt that reuses the generic confirm/cancel dialog layout; both buttons dismiss it
	 * through the outer downloadDialog field, which handleDownloadClick sets before showing it.
	 */
	class LoginDialog extends Dialog {

		public LoginDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.item_dialog_defineself);
			// Touching outside does not close it, so it closes through its buttons or the back
			// key.
			setCanceledOnTouchOutside(false);

			Button BtnLoginPositive = (Button) findViewById(R.id.clear_cache_dialog_confirm);
			Button BtnLoginCancel = (Button) findViewById(R.id.clear_cache_dialog_cancel);
			TextView loginNotice = (TextView) findViewById(R.id.clear_cache_dialog_notice);
			TextView loginTittleTv = (TextView) findViewById(R.id.clear_cache_dialog_title);
			loginTittleTv.setText(getString(R.string.reader_login_title));
			loginNotice.setText(getString(R.string.reader_login_context));
			BtnLoginPositive.setText(getString(R.string.reader_login_ok));
			BtnLoginCancel.setText(getString(R.string.reader_login_cancle));
			BtnLoginPositive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					downloadDialog.dismiss();
					openVipStore();
				}
			});
			BtnLoginCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					downloadDialog.dismiss();

				}
			});

		}

	}

	/**
	 * 付费时提示信息
	 * 
	 */
	class PayInfoDialog extends Dialog {

		/**
		 * Body text of the dialog.
		 */
		private String notice;
		/**
		 * Used to look up the title and button strings.
		 */
		RaldavanReaderMainLandscapeActivity activity;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.item_dialog_defineself);
			setCanceledOnTouchOutside(false);

			Button BtnLoginPositive = (Button) findViewById(R.id.clear_cache_dialog_confirm);
			Button BtnLoginCancel = (Button) findViewById(R.id.clear_cache_dialog_cancel);
			TextView loginNotice = (TextView) findViewById(R.id.clear_cache_dialog_notice);
			TextView loginTittleTv = (TextView) findViewById(R.id.clear_cache_dialog_title);
			loginTittleTv.setText(activity
					.getString(R.string.reader_payinfo_title));
			loginNotice.setText(notice);
			BtnLoginPositive.setText(activity.getString(R.string.reader_login_ok));
			BtnLoginCancel.setText(activity
					.getString(R.string.reader_login_cancle));
			BtnLoginPositive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses through the outer payDialog field, then opens the login screen.
					payDialog.dismiss();
					openVipStore();
				}
			});
			BtnLoginCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					payDialog.dismiss();
				}
			});

		}

		protected PayInfoDialog() {
			super(null);
		}

	}

	@Override
	public void onDownloadProgress(int errorcode, int pre, int issueId) {
		Logger.debug(TAG + " , imageLoaded issueid=" + issueId + ",pre=" + pre);
			if(issueId == classItem.issueid){ 
				if(errorcode == -1){
					downloadState = 0;// 未下载
					AppConfig.downloadingIssues.remove(Integer.valueOf(classItem.issueid));
					ImageLoader.getInstance().remove(classItem.issueid);
				}else if (100 - pre < 0.0001) { 
					downloadState = 3;// 下载完成
					doneContainer.setVisibility(View.VISIBLE);
					downloadContainer.setVisibility(View.GONE);
				} else if (downloadState == 2) {// 如果手动点击了 图片暂停，不更新进度

				} else { 
					preProgress = pre;
					downloadState = 1;// 正在下载
					downloadText.setText(getString(R.string.reader_download_ing));
					downloadIcon.setBackgroundResource(R.drawable.btn_download_resume);
					downloadProgress.setVisibility(View.VISIBLE);
					downloadProgress.setProgress(pre);
				}
			}
	}

	@Override
	public void onCollectionQueried(int errorcode, boolean isExsit) {
		Logger.debug(TAG + " , onCollectionQueryCallback,isExist="+ isExsit);
		// The bookshelf text is the same either way; only the icon shows the state.
		collected = isExsit;
		if (collected) {

			collectionText.setText(getString(R.string.bookshelf));
			collectionIcon.setBackgroundResource(R.drawable.btn_collectioned);
		} else {
			collectionText.setText(getString(R.string.bookshelf));
			collectionIcon.setBackgroundResource(R.drawable.btn_collection_pressed);
		}
	}

	@Override
	public void onDownloadFlagQueried(int errorcode, boolean isExsit) {
		Logger.debug(TAG + " onDBDownloadFlagQueryCallback,errorcode=" + errorcode+  ",isExsit=" + isExsit);
		
			// arg1 carries the errorcode value, which handleQueryResult reads as a progress
			// percentage; it is also stored in preProgress, the start progress for a later
			// download.
			Message msg = handler.obtainMessage(2);
			msg.what = 2;
			msg.arg1 = errorcode;
			preProgress = msg.arg1;
			if(isExsit){
				msg.arg2 = 1;
			}else{
				msg.arg2 =0;
			}
			// Going through handler makes handleQueryResult run on the handler's thread, where the
			// views are changed.
			handler.sendMessage(msg);
		 
	}
	
	/**
	 * 加载预下载状态
	 */
	private void handleQueryResult(Message msg) {
		 
		// Nothing changes when no record exists. A record sets fromSource to 1, which turns off
		// the network checks; progress 100 shows the done state, and lower progress shows
		// downloading or paused depending on the loader.
		boolean downloaded = msg.arg2 == 1;
		int pre = msg.arg1;
		
		if (downloaded ) {
			fromSource = 1;
			if (pre == 100) {
				 
				downloadState = 3;// 下载完成
				doneContainer.setVisibility(View.VISIBLE);
				downloadContainer.setVisibility(View.GONE);
			} else {
				Logger.debug(TAG + " onQueryResult,pre <100 =" + pre);
				doneContainer.setVisibility(View.GONE);
				downloadProgress.setProgress( pre);

				// Separates a download still running in the loader from one left unfinished when
				// the reader was closed.
				if (ImageLoader.getInstance().isDownloading(classItem.issueid )) {
					// 正在下载,刚进入页面
					downloadState = 1;// 正在下载
					downloadText
							.setText(getString(R.string.reader_download_ing));
					downloadIcon
							.setBackgroundResource(R.drawable.btn_download_resume);
					downloadProgress.setVisibility(View.VISIBLE);
					downloadProgress.setProgress( pre);
				} else {
					// 暂停,刚进入页面,此时进度条应该是离开时的进度
					downloadState = 2;// 暂停下载
					downloadText
							.setText(getString(R.string.reader_download_resume));
					downloadIcon
							.setBackgroundResource(R.drawable.btn_download_stop);

				}

			}
		} 
	}

	@Override
	public void onCatalogLoaded(int errorcode, CatalogModel result) {
		Logger.debug(TAG + " , errorcode=" + errorcode);
		// Only an HTTP 200 with data replaces catalogItems; on failure the previous list stays,
		// and shareCurrentPage treats an empty list as nothing to share.
		if (errorcode == HttpURLConnection.HTTP_OK) {
			if (result != null && result.data != null) {
				catalogItems = result.data;
				// Sorted by ascending page so later scans see entries in page order.
				Collections.sort(catalogItems, new Comparator<CatalogItemModel>() {

					@Override
					public int compare(CatalogItemModel lhs, CatalogItemModel rhs) {
						return lhs.page - rhs.page;
					}
				});
			}
		}
	}

	/**
	 * Each pager page is one spread: spread 0 holds page 1 on the right, spread p holds pages 2p
	 * and 2p+1, and when count is even the last spread holds page count alone on the left.
	 */
	public class ReaderPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// count 10 gives 6 spreads, 0 to 5, the last holding page 10; count 11 also gives 6,
			// the last holding pages 10 and 11.
			return classItem.count/2+1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The inflated spread view is itself the key object returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// This overload only defers to the base class; the ViewGroup overload below builds the
			// spread.
			return super.instantiateItem(container, position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent, then added to the container at the end.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View doublePage = inflater.inflate(R.layout.item_reader_landscape,
					null);
			LinearLayout llv = (LinearLayout) doublePage
					.findViewById(R.id.item_reader_land_container1);
			
			 // An empty click listener makes the container clickable, so taps on it outside the
			 // images are handled there.
			 llv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			String key = AppConfig.getHashKey();
			// Spread 0 hides the left image but still attaches the tap listener to it.
			if(position == 0){
				ImageView hideLeft = (ImageView) doublePage
						.findViewById(R.id.item_reader_land_left);
				hideLeft.setVisibility(View.GONE);
				attachGestureListener(hideLeft,
						RaldavanReaderMainLandscapeActivity.this);
				ImageView normal = (ImageView) doublePage
						.findViewById(R.id.item_reader_land_right);
				attachGestureListener(normal,
						RaldavanReaderMainLandscapeActivity.this);
				// 页面文件名哈希
				String hash = AppConfig.hashJni.filehash(String.valueOf(classItem.issueid), String.valueOf(classItem.magazineid), position+1, key);
				String urlPageBig = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.mg"
						.replace("{pageServer}", AppConfig.getPageServer())
						.replace("{path}", classItem.path)
						.replace("{magazineid}", String.valueOf(classItem.magazineid))
						.replace("{issueid}", String.valueOf(classItem.issueid))
						.replace("pic{n}", hash).replace("{key}", "big");
				// The same URL with "small" in place of "big"; both are passed to the loader.
				String urlPageSmall = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.mg"
						.replace("{pageServer}", AppConfig.getPageServer())
						.replace("{path}", classItem.path)
						.replace("{magazineid}", String.valueOf(classItem.magazineid))
						.replace("{issueid}", String.valueOf(classItem.issueid))
						.replace("pic{n}", hash).replace("{key}", "small");
				ImageLoader.getInstance().displayImage(
						urlPageBig,
						urlPageSmall, classItem.issueid, 0, normal);
				
			}else if(position == classItem.count/2 && classItem.count % 2 == 0){
				ImageView normal2 = (ImageView) doublePage
						.findViewById(R.id.item_reader_land_left);
				normal2.setVisibility(View.VISIBLE);
				// The left image shows page 2p: spread 5 of a 10-page issue gives index 9 and hash
				// number 10, and the right image is hidden.
				int index = position*2-1;
				// 页面文件名哈希
				String hash = AppConfig.hashJni.filehash(String.valueOf(classItem.issueid), String.valueOf(classItem.magazineid), index+1, key);
				String urlPageBig = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.mg"
						.replace("{pageServer}", AppConfig.getPageServer())
						.replace("{path}", classItem.path)
						.replace("{magazineid}", String.valueOf(classItem.magazineid))
						.replace("{issueid}", String.valueOf(classItem.issueid))
						.replace("pic{n}", hash).replace("{key}", "big");
				String urlPageSmall = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.mg"
						.replace("{pageServer}", AppConfig.getPageServer())
						.replace("{path}", classItem.path)
						.replace("{magazineid}", String.valueOf(classItem.magazineid))
						.replace("{issueid}", String.valueOf(classItem.issueid))
						.replace("pic{n}", hash).replace("{key}", "small");
				attachGestureListener(normal2,
						RaldavanReaderMainLandscapeActivity.this);
				ImageLoader.getInstance().displayImage(
						urlPageBig,
						urlPageSmall, classItem.issueid, index, normal2);
				ImageView hideRight = (ImageView) doublePage
						.findViewById(R.id.item_reader_land_right);
				hideRight.setVisibility(View.GONE);
				
			}else {
				ImageView normal2 = (ImageView) doublePage
						.findViewById(R.id.item_reader_land_left);
				normal2.setVisibility(View.VISIBLE);
				// The left page uses index 2p-1, so spread 2 shows page 4 on the left.
				int index = position*2-1;
				// 页面文件名哈希
				String hash = AppConfig.hashJni.filehash(String.valueOf(classItem.issueid), String.valueOf(classItem.magazineid), index+1, key);
				String urlPageBig = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.mg"
						.replace("{pageServer}", AppConfig.getPageServer())
						.replace("{path}", classItem.path)
						.replace("{magazineid}", String.valueOf(classItem.magazineid))
						.replace("{issueid}", String.valueOf(classItem.issueid))
						.replace("pic{n}", hash).replace("{key}", "big");
				String urlPageSmall = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.mg"
						.replace("{pageServer}", AppConfig.getPageServer())
						.replace("{path}", classItem.path)
						.replace("{magazineid}", String.valueOf(classItem.magazineid))
						.replace("{issueid}", String.valueOf(classItem.issueid))
						.replace("pic{n}", hash).replace("{key}", "small");
				attachGestureListener(normal2,
						RaldavanReaderMainLandscapeActivity.this);
				ImageLoader.getInstance().displayImage(
						urlPageBig,
						urlPageSmall, classItem.issueid, index, normal2);
				ImageView normal3 = (ImageView) doublePage
						.findViewById(R.id.item_reader_land_right);
				// The right page uses index 2p and hash number 2p+1, so spread 2 shows page 5 on
				// the right.
				int index2 = position*2;
				String hash2 = AppConfig.hashJni.filehash(String.valueOf(classItem.issueid), String.valueOf(classItem.magazineid), index2+1, key);
				String urlPageBig2 = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.mg"
						.replace("{pageServer}", AppConfig.getPageServer())
						.replace("{path}", classItem.path)
						.replace("{magazineid}", String.valueOf(classItem.magazineid))
						.replace("{issueid}", String.valueOf(classItem.issueid))
						.replace("pic{n}", hash2).replace("{key}", "big");
				String urlPageSmall2 = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.mg"
						.replace("{pageServer}", AppConfig.getPageServer())
						.replace("{path}", classItem.path)
						.replace("{magazineid}", String.valueOf(classItem.magazineid))
						.replace("{issueid}", String.valueOf(classItem.issueid))
						.replace("pic{n}", hash2).replace("{key}", "small");
				attachGestureListener(normal3,
						RaldavanReaderMainLandscapeActivity.this);
				ImageLoader.getInstance().displayImage(
						urlPageBig2,
						urlPageSmall2, classItem.issueid, index2, normal3);
			}
		 
			// Added to the container here and returned as the key that isViewFromObject and
			// destroyItem work with.
			container.addView(doublePage);
			
			return doublePage;
		}

	}



}
