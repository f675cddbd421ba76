/*
 * Shows one magazine issue as sideways-swiped page images and runs the reader's bars: download,
 * collection, catalog, back issues and page sharing. onCreate calls initViews, which binds the
 * views and listeners and then calls setupPager. setupPager reads the issue from the intent and
 * starts queries for collection state, the download record, the catalog and the saved page. Their
 * callbacks fill shared fields such as isCollected, downloadStatus, downloadPercent, catalogItems
 * and currentPage. toggleDownload and the progress and record callbacks move the download status
 * between none, running, stopped and done, and the record result passes through ReaderHandler
 * before it changes any view. onPause writes the history and reading position back, and nested
 * static classes hold the pager adapter, listeners and callbacks, each tied to the activity.
 */
package com.raldavan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.raldavan.app.AppConfig;
import com.raldavan.app.AppContextHolder;
import com.raldavan.db.ReadHistoryManager;
import com.raldavan.db.ReadPositionManager;
import com.raldavan.model.CatalogItemModel;
import com.raldavan.model.CatalogModel;
import com.raldavan.model.ClassContextItemModel;
import com.raldavan.model.ClassContextResponeModel;
import com.raldavan.model.ComparatorCatalog;
import com.raldavan.model.ReadPositionRecord;
import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.api.ImageLoader;
import com.raldavan.download.DownloadService;
import com.raldavan.message.DbCallbacks;
import com.raldavan.message.RequestManager;
import com.raldavan.util.BehaviourUtil;
import com.raldavan.util.DeviceUtil;
import com.raldavan.utils.Logger;
import com.raldavan.util.ShareHelper;
import com.raldavan.widget.CircleProgressBar;
import com.raldavan.widget.ListDialog;
import com.raldavan.widget.MessageDialog;
import com.raldavan.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.senab.photoview.DirectionalViewPager;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The activity is itself the listener for page changes, toolbar clicks, the collection and
 * download-flag queries, the catalog and the download progress. initViews and setupPager register
 * it on the singleton managers, so their answers come back to the overrides below.
 */
public class RaldavanReaderMainActivity extends BaseActivity implements DirectionalViewPager.OnPageChangeListener, View.OnClickListener,
		DbCallbacks.QueryCallback, ApiCallbacks.CatalogCallback, ApiCallbacks.DownloadProgressListener,
		DbCallbacks.CollectionListener {
	@Override
	protected int getLayoutId() {
		return R.layout.raldavan_activity_reader;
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


	/**
	 * Used as the log prefix and as the page name given to the analytics agent in onResume and
	 * onPause.
	 */
	static final String TAG = RaldavanReaderMainActivity.class.getName();

	/** 收藏按钮是否已经被收藏 */
	private boolean isCollected = false;

	/**
	 * A pager position p stands for page p + 1 in currentPage.
	 */
	DirectionalViewPager viewPager = null;

	private IssuePagerAdapter pagerAdapter = null;

	private List<String> pageList = new ArrayList<String>();

	/**
	 * buildPageList fills this with one full-size image URL per page, page 1 first, and
	 * startDownload hands the list to the image loader.
	 */
	private List<String> pageUrls = new ArrayList<String>();

	/**
	 * Both page listeners are created in initViews before setupPager builds the adapter, which
	 * attaches them to every page view.
	 */
	private PhotoViewAttacher.OnPhotoTapListener tapListener = null;

	private View.OnLongClickListener longPressListener = null;

	boolean isInitialized = false;

	/** 底部页数进度 */
	private ProgressBar pageProgressBar = null;

	/** 底部总页数 */
	private TextView pageCountText = null;

	/** 底部当前页 */
	private TextView pageIndexText = null;

	/** 下载进度显示 */
	private CircleProgressBar downloadProgressView = null;

	/** 下载按钮 */
	private RelativeLayout downloadContainer = null;

	/** 下载Icon */
	private ImageView downloadIcon = null;

	/** 下载文字 */
	private TextView downloadText = null;

	/** 下载状态标志 */
	public int downloadStatus = DOWNLOAD_NONE;

	/** 头部工具条 */
	private LinearLayout topContainer = null;

	/** 底部工具条 */
	private LinearLayout bottomContainer = null;

	/** 进度工具条 */
	private LinearLayout processContainer = null;

	/** 已下载工具条 */
	private LinearLayout doneContainer = null;

	/** 目录Icon容器 */
	private RelativeLayout catalogContainer = null;

	/** 收藏Icon容器 */
	private RelativeLayout collectionContainer = null;

	/** 往期Icon容器 */
	private RelativeLayout oldListContainer = null;

	/** 分享Icon容器 */
	private RelativeLayout shareContainer = null;

	/** 阅读标题 */
	private TextView titleText = null;

	/**
	 * The issue being read, taken from the "classitem" extra in setupPager. Nearly every method
	 * dereferences it, so the activity needs that extra.
	 */
	ClassContextItemModel currentItem = null;

	/** 最近浏览杂志 */
	private ClassContextItemModel lastItem = null;

	/**
	 * One-based page shown in the progress bar and saved on pause; the pager index is currentPage
	 * - 1.
	 */
	int currentPage = 1;

	/** 从某个界面进入本界面 */
	private int fromSource = 0;

	/** 收藏按钮 */
	private ImageView collectionIcon = null;

	/** 收藏文字 */
	private TextView collectionText = null;

	/** 包月提示对话框 */
	private PayInfoDialog payInfoDialog = null;

	/**
	 * Filled by onCatalogLoaded and sorted with ComparatorCatalog. It stays empty until a
	 * successful catalog answer, and until then sharing only shows the no-content toast.
	 */
	private List<CatalogItemModel> catalogItems = new ArrayList<CatalogItemModel>();

	/** 分享文本 */
	String shareTitle;

	/** 分享描述 */
	String shareDescription;

	/** 分享链接 */
	String pageShareUrl;

	/** 分享操作类 */
	ShareHelper shareHelper = null;

	/** 页面是否右滑或左滑 */
	private boolean pageChanged = false;

	/** 杂志开的提示 */
	private boolean firstTipShown = false;

	/**
	 * Created while the activity is built on the main thread, so handleQueryResult runs there and
	 * may change views.
	 */
	private Handler handler = new ReaderHandler(this);

	/** 分享对话框 */
	ListDialog chapterDialog = null;

	/** 下载状态 */
	private static final int DOWNLOAD_NONE = 0;// 未下载

	private static final int DOWNLOAD_RUNNING = 1;// 正在下载

	private static final int DOWNLOAD_STOP = 2;// 停止下载

	/**
	 * toggleDownload has no branch for the done state, so a click after completion does nothing;
	 * by then the done bar has replaced the download button.
	 */
	private static final int DOWNLOAD_END = 3;// 完成下载

	/** 当前下载的进度 */
	private int downloadPercent = 0;

	/** 阅读类别 */
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG + ",[ReaderMainActivity]" );
		// initViews looks up views at once, so the layout must be set first.
		setContentView(R.layout.raldavan_activity_reader);
		PushAgent.getInstance(this).onAppStart();
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_reader_bottom_collection_container:// 收藏点击事件
			this.toggleCollection();
			break;
		case R.id.item_reader_bottom_catalog_container:// 目录按钮点击事件
			openCatalog();
			break;
		case R.id.item_reader_bottom_oldlist_container:// 往期点击事件
			openHistory();
			break;
		case R.id.item_reader_bottom_share_container:// 分享点击事件
			this.onShareClick();
			break;
		case R.id.item_reader_botom_opop_container:// 下载点击事件
			// Downloading first needs a non-negative number of remaining days, then the download
			// right or the hour-package right equal to 1. Otherwise a message shows the contact
			// name and info from AppConfig.
			if (AppConfig.getRemainingDays() >= 0) {
				if (AppConfig.getDownloadRight() == 1) {
					// buildPageList must run before toggleDownload, because startDownload hands
					// pageUrls to the image loader.
					buildPageList();
					this.toggleDownload();
				} else {
					if (AppConfig.getHourPackageRight() == 1) {// 有小时包权利
						buildPageList();
						this.toggleDownload();
					} else {// 显示成小时包的信息
						String infomation = String.format(getString(R.string.right_download),
								AppConfig.getContactName(), AppConfig.getContactInfo());
						MessageDialog messageDialog = new MessageDialog(this, infomation);
						messageDialog.show();
					}
				}
			} else {
				MessageDialog messageDialog = new MessageDialog(this, String.format(
						getString(R.string.expires_notice), AppConfig.getContactName(),
						AppConfig.getContactInfo()));
				messageDialog.show();
			}
			break;
		case R.id.item_reader_op_back_container://返回按钮事件
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/** 创建指定页面拼接后的链接 */
	private String buildPageUrl(int startPage, int pagecount) {
		// Each placeholder is replaced in turn. p3 takes the issue's path rather than a page
		// number, and d takes the page hashes built below.
		String patternBase = "{shareserver}?p1={magazineid}&p2={issueid}&p3={pageN}&p4={userid}&p5={deviceid}&d={pagehashN}";
		String urlWithParams = patternBase.replace("{shareserver}", AppConfig.getShareServer())
				.replace("{magazineid}", String.valueOf(AppContextHolder.getMagazineId()))
				.replace("{issueid}", String.valueOf(currentItem.issueid))
				.replace("{pageN}", currentItem.path)
				.replace("{userid}", String.valueOf(AppConfig.getUserId()))
				.replace("{deviceid}", AppConfig.getDeviceId());
		StringBuilder sb = new StringBuilder();
		String key = AppConfig.getHashKey();
		// One hash per page from startPage to startPage + pagecount - 1, with a comma between
		// hashes and none after the last. startPage 10 with pagecount 2 gives the hashes of pages
		// 10 and 11 as "a,b". A pagecount of 0 or less leaves d empty.
		for (int i = startPage; i < startPage + pagecount; i++) {
			String hash = AppConfig.hashJni.filehash(String.valueOf(currentItem.issueid),
					String.valueOf(currentItem.magazineid), i, key);
			sb.append(hash);
			if (i != (startPage + pagecount - 1)) {
				sb.append(",");
			}
		}
		String pattern = urlWithParams.replace("{pagehashN}", sb.toString());
		return pattern;
	}

	/** 分享当前页，看当前页中是否有内容 */
	private void shareCurrentPage() {
		List<CatalogItemModel> catalogList = new ArrayList<CatalogItemModel>();
		List<CatalogItemModel> levelOneCatalogList = new ArrayList<CatalogItemModel>();
		// Every page test below uses the page relative to the issue start, currentPage -
		// currentItem.start, against the catalog entries' page numbers.
		if (catalogItems.size() > 0) {
			// 获得一级目录
			for (CatalogItemModel catalogItemModel : catalogItems) {
				// Only level-one entries take part; deeper entries never decide what is shared.
				if (catalogItemModel.level == 1) {
					levelOneCatalogList.add(catalogItemModel);
				}
			}
			if (levelOneCatalogList.size() > 1) {
				// Sorting ascending by page makes the first and last elements the ends of the
				// catalogued range.
				Collections.sort(levelOneCatalogList, new PageComparator(this));
			}
			for (CatalogItemModel catalogItemModel : levelOneCatalogList) {
				Logger.log("model ---> mode page=%d, title=%s, level=%d", catalogItemModel.page,
						catalogItemModel.title, catalogItemModel.level);
			}
			//判断当前page是否有内容
			if (levelOneCatalogList.isEmpty()
					|| (currentPage - currentItem.start) < levelOneCatalogList.get(0).page) {
				// An empty level-one list, or a relative page before the first entry, counts as a
				// page without content.
				Toast.makeText(this, getResources().getText(R.string.reader_share_nocontent_notice),
						Toast.LENGTH_SHORT).show();
			} else if ((currentPage - currentItem.start) > levelOneCatalogList.get(
					levelOneCatalogList.size() - 1).page) {
				// A relative page after the last entry gets the same toast.
				Toast.makeText(this, getResources().getText(R.string.reader_share_nocontent_notice),
						Toast.LENGTH_SHORT).show();
			} else {
				// When two or more entries start on this very page, the reader picks one from a
				// list dialog, and ChapterItemClickListener then shares the pick.
				if (countPagesOnIndex(levelOneCatalogList, currentPage - currentItem.start) > 1) {
					for (int i = 0; i < levelOneCatalogList.size(); i++) {
						if ((currentPage - currentItem.start) == levelOneCatalogList.get(i).page) {
							catalogList.add(levelOneCatalogList.get(i));
						}
					}
					List<String> shareTitls = new ArrayList<String>();
					for (CatalogItemModel catalogItemModel : catalogList) {
						shareTitls.add(catalogItemModel.title);
					}
					// The dialog gets only the titles, so the listener finds the entry again by
					// its title.
					chapterDialog = new ListDialog(this, shareTitls, new ChapterItemClickListener(
							this));
					chapterDialog.show();
				} else {
					// With one entry or none on this page, the code takes the last entry whose
					// page is at most the current relative page, plus the entry after it. With
					// entries at 4, 10 and 18 and relative page 10, it shares pages 10 to 17
					// (start 10, count 18 - 10 = 8) under the title of the entry at 10.
					catalogList.clear();
					for (int i = 0; i < levelOneCatalogList.size(); i++) {
						if (i + 1 >= levelOneCatalogList.size()) {
							// Reached when the relative page is at or past the last entry's page.
							// The method then returns with no share and no toast.
							return;
						}
						if (levelOneCatalogList.get(i + 1).page <= (currentPage - currentItem.start)) {
							continue;
						} else {
							if (!catalogList.contains(levelOneCatalogList.get(i))) {
								catalogList.add(levelOneCatalogList.get(i));
							}
							if (!catalogList.contains(levelOneCatalogList.get(i + 1))) {
								catalogList.add(levelOneCatalogList.get(i + 1));
							}
							// catalogList now holds the entry whose range contains the page and
							// the entry after it. The URL below runs from the first one's page up
							// to, but not including, the second one's page.
							break;
						}
					}
					//目录起始页码
					pageShareUrl = buildPageUrl(catalogList.get(0).page, catalogList.get(1).page
							- catalogList.get(0).page);
					shareTitle = catalogList.get(0).title;
					// The description is the magazine name in Chinese title marks, then the issue
					// name, then the configured suffix.
					shareDescription = "《" + currentItem.magazinename + "》 " + currentItem.issuename
							+ " " + AppConfig.getShareSuffix();
					shareHelper.share(shareTitle, shareDescription, pageShareUrl, R.drawable.logo,
							false);
				}
			}
		} else {
			// A catalog that has not loaded, or that loaded empty, also gives the no-content
			// toast.
			Toast.makeText(this, getResources().getText(R.string.reader_share_nocontent_notice),
					Toast.LENGTH_SHORT).show();
		}

	}

	/** 计算当页上一共有几个目录 */
	private int countPagesOnIndex(List<CatalogItemModel> catalogItems, int page) {
		// Entries with the same page each count, so two level-one entries that both start on
		// relative page 7 give 2.
		int count = 0;
		for (CatalogItemModel catalogItem : catalogItems) {
			if (catalogItem.page == page) {
				++count;
			}
		}
		return count;
	}

	/** 分享点击事件 */
	private void onShareClick() {
		// With no network only a toast shows. ShareHelper is created lazily here, and the chapter
		// dialog's listener relies on that.
		if (!AppContextHolder.isNetworkAvailable()) {
			Toast.makeText(this, getText(R.string.net_error), Toast.LENGTH_SHORT).show();
		} else {
			if (shareHelper == null) {
				shareHelper = new ShareHelper(this);
			}
			this.shareCurrentPage();
			// Records shareTitle as it stands after the attempt. When nothing was shared, it still
			// holds the previous title, or null before the first share.
			BehaviourUtil.record(11, "read_share_title", shareTitle);
		}
	}

	/** 点击下载的处理方法 */
	private void toggleDownload() {
		Logger.log(TAG + " ,点击下载 mDownloasdStatus:" + downloadStatus );
		// When nothing is downloaded yet, the download starts from downloadPercent, the percentage
		// read from the stored record. The status becomes running only when onDownloadProgress
		// reports.
		if (downloadStatus == DOWNLOAD_NONE) {// 尚未下载
			// 开始下载，显示进度条，并开始下载
			startDownload(downloadPercent);
			// 行为统计
			BehaviourUtil.record(11, "read_download_start",
					(currentItem.issueid) + ";" + DeviceUtil.getDeviceInfo(this));
		} else if (downloadStatus == DOWNLOAD_RUNNING) {
			// A pause needs the issue to be queued and not yet paused in the image loader;
			// otherwise the click changes nothing.
			if (!ImageLoader.getInstance().isPaused(currentItem.issueid)) {
				// 停止下载,只有存在于队列中才能停止
				if (ImageLoader.getInstance().isQueued(currentItem.issueid)) {
					ImageLoader.getInstance().pause(currentItem.issueid);
					downloadStatus = DOWNLOAD_STOP;
					downloadText.setText(getString(R.string.reader_download_resume));
					downloadIcon.setBackgroundResource(R.drawable.btn_download_stop);
					BehaviourUtil.record(11, "read_download_pause",
							(currentItem.issueid) + ";" + DeviceUtil.getDeviceInfo(this));
				}
			}
		} else if (downloadStatus == DOWNLOAD_STOP) {
			// 继续下载
			if (ImageLoader.getInstance().isPaused(currentItem.issueid)) {
				// If the loader has the issue paused, it is marked as downloading, started again
				// from the last percent, and resumed in the loader.
				AppConfig.downloadingIssues.put(currentItem.issueid, currentItem.issueid);
				startDownload(downloadPercent);
				ImageLoader.getInstance().resume(currentItem.issueid);
				BehaviourUtil.record(11, "read_download_resume",
						(currentItem.issueid) + ";" + DeviceUtil.getDeviceInfo(this));
			} else {
				// If the issue is neither paused nor queued, a fresh download starts; if it is
				// already queued, nothing more is started.
				if (!ImageLoader.getInstance().isQueued(currentItem.issueid)) {
					AppConfig.downloadingIssues.put(currentItem.issueid, currentItem.issueid);
					startDownload(downloadPercent);
				}
			}
			// Every click in the stopped state ends as running, even when startDownload returned
			// early because checkNetwork refused.
			downloadStatus = DOWNLOAD_RUNNING;
			downloadText.setText(getString(R.string.reader_download_ing));
			downloadIcon.setBackgroundResource(R.drawable.btn_download_resume);
		}
	}

	private void startDownload(int percent) {
		// checkNetwork returns false only when no network is available and fromSource is 0.
		if (!checkNetwork()) {
			return;
		} else {
			// Hides the done bar. downloadingIssues uses the issue id as both key and value.
			doneContainer.setVisibility(View.GONE);
			AppConfig.downloadingIssues.put(currentItem.issueid, currentItem.issueid);
			// 以percernt的进度开始下载
			ImageLoader.getInstance().startDownload(pageUrls, currentItem, percent);
		}
	}

	/** 点击收藏的处理方法 */
	private void toggleCollection() {
		Logger.log(TAG + ",[doCollection]" );
		String magazineid = null;
		// A "lastclassitem" extra, when given, decides which magazine is shelved in place of the
		// issue being read.
		if (lastItem == null) {
			magazineid = String.valueOf(currentItem.magazineid);
		} else {
			magazineid = String.valueOf(lastItem.magazineid);
		}
		if (isCollected) {// 收藏基础上点击事件
			// 删除数据库中的杂志
			RequestManager.getInstance().deleteCollection(magazineid, AppConfig.getUserId());
			// Both states show the same text; only the icon tells collected from not collected.
			collectionText.setText(getString(R.string.bookshelf));
			collectionIcon.setBackgroundResource(R.drawable.btn_collection_pressed);
			isCollected = false;
			// 行为统计
			BehaviourUtil.record(11, "read_uncollect", "");
		} else {// 未收藏点击事件
			ClassContextItemModel shelfItem = null;
			if (lastItem == null) {
				shelfItem = currentItem;
			} else {
				shelfItem = lastItem;
			}
			// 更新数据库信息
			RequestManager.getInstance().deleteCollection(magazineid, AppConfig.getUserId());
			// Deleting before adding keeps a single shelf record per magazine and user, even when
			// isCollected was out of date.
			RequestManager.getInstance().addCollection(shelfItem, AppConfig.getUserId());
			ToastUtils.makeText(this, getString(R.string.collected_bookshelf),
					Toast.LENGTH_SHORT).show();
			collectionText.setText(getString(R.string.bookshelf));
			collectionIcon.setBackgroundResource(R.drawable.btn_collectioned);
			isCollected = true;
			// The collect event records the current issue id, even when lastItem was the one
			// shelved.
			BehaviourUtil.record(11, "read_collect", String.valueOf(currentItem.issueid));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the catalog and is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openCatalog();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void openCatalog() {
		Intent intent = new Intent(getApplicationContext(), EpubCatalogActivity.class);
		intent.putExtra("classitem", ImageLoader.toIssue(currentItem)).putExtra("readType", "image");
		// Request code 1 is the one onActivityResult checks before it re-reads the saved position.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void openHistory() {
		Intent intent = new Intent(getApplicationContext(), RaldavanHistoryActivity.class);
		intent.putExtra("classitem", currentItem);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** 初始化view */
	public void initViews() {
		long startTime = System.currentTimeMillis();
		Logger.log(TAG + ",[initViews]" );
		isInitialized = true;
		// The activity is registered before any request is made, so catalog and download callbacks
		// reach it.
		HttpRequestManager.getInstance().setListener(this);
		ImageLoader.getInstance().setListener(this);
		// 底部toolbar
		bottomContainer = (LinearLayout) findViewById(R.id.reader_bottom_container);
		processContainer = (LinearLayout) findViewById(R.id.reader_item_process_container);
		// 头部toolbar
		topContainer = (LinearLayout) findViewById(R.id.reader_top_container);
		titleText = (TextView) (TextView) topContainer.findViewById(R.id.item_reader_top_name);
		// 进度条
		pageProgressBar = (ProgressBar) processContainer.findViewById(R.id.reader_pager_index);
		pageCountText = (TextView) processContainer.findViewById(R.id.reader_count);
		pageIndexText = (TextView) processContainer.findViewById(R.id.reader_index);
		// 下载
		downloadContainer = (RelativeLayout) findViewById(R.id.item_reader_botom_opop_container);
		downloadContainer.setOnClickListener(this);
		downloadProgressView = (CircleProgressBar) findViewById(R.id.item_reader_bottom_download_progress);
		downloadProgressView.setVisibility(View.GONE);
		downloadIcon = (ImageView) findViewById(R.id.item_reader_bottom_download_img);
		downloadText = (TextView) findViewById(R.id.item_reader_bottom_download_text);
		// 目录
		catalogContainer = (RelativeLayout) bottomContainer
				.findViewById(R.id.item_reader_bottom_catalog_container);
		catalogContainer.setOnClickListener(this);
		// 往期
		oldListContainer = (RelativeLayout) bottomContainer
				.findViewById(R.id.item_reader_bottom_oldlist_container);
		oldListContainer.setOnClickListener(this);
		// 分享
		shareContainer = (RelativeLayout) bottomContainer
				.findViewById(R.id.item_reader_bottom_share_container);
		shareContainer.setOnClickListener(this);
		// 已下载
		doneContainer = ((LinearLayout) bottomContainer
				.findViewById(R.id.item_reader_botom_opdone_container));
		// 收藏
		collectionContainer = (RelativeLayout) bottomContainer
				.findViewById(R.id.item_reader_bottom_collection_container);
		collectionIcon = (ImageView) bottomContainer
				.findViewById(R.id.item_reader_bottom_collection_img);
		collectionText = (TextView) bottomContainer
				.findViewById(R.id.item_reader_bottom_collection);
		collectionContainer.setOnClickListener(this);
		// 判断底部是否隐藏阅读历史与收藏
		if (AppConfig.getHideCollectionFlag() == 1) {
			collectionContainer.setVisibility(View.GONE);
			oldListContainer.setVisibility(View.GONE);
		}
		bottomContainer.setVisibility(View.VISIBLE);
		topContainer.setVisibility(View.VISIBLE);
		// Both page listeners must exist before setupPager, which passes them into the adapter.
		tapListener = new PageTapListener(this);
		longPressListener = new PageLongTapListener(this);
		topContainer.findViewById(R.id.item_reader_op_back_container).setOnClickListener(this);
		viewPager = (DirectionalViewPager) findViewById(R.id.reader_pager);
		viewPager.setOrientation(0);
		viewPager.setOnPageChangeListener(this);
		// Keeps up to four pages on each side of the current one alive, so pages near the current
		// one are not rebuilt on every swipe.
		viewPager.setOffscreenPageLimit(4);
		long endTime = System.currentTimeMillis();
		Logger.log("RaldavanReader onCreate cast time:" + (endTime - startTime));
		// setupPager runs last because it needs the title view, the pager and the listeners set up
		// above.
		setupPager();
	}

	private boolean checkNetwork() {
		boolean flag = true;
		// A nonzero fromSource skips every check; it comes from the "from" extra, or from
		// handleQueryResult when a download record exists.
		if (fromSource != 0) {
			return flag;
		}
		// On Wi-Fi it returns true with no toast. With no network it shows the network tip and
		// returns false. On any other connection it shows the Wi-Fi tip but still returns true.
		if (AppContextHolder.isWifiConnected() || !AppConfig.networkAvailable) {
			if (!AppConfig.networkAvailable) {
				ToastUtils.makeText(this, getResources().getString(R.string.reader_net_tip),
						Toast.LENGTH_SHORT).show();
				flag = false;
			}
		} else {
			ToastUtils.makeText(this, getResources().getString(R.string.reader_wifi_tip),
					Toast.LENGTH_SHORT).show();
			flag = true;
		}
		return flag;
	}

	/** 更新进度条 */
	private void updateProgress() {
		// Page 0 is raised to 1 first. On page 12 of a 40-page issue the texts read "12" and
		// "/40", and the bar's max is 40.
		if (currentPage == 0) {
			currentPage = 1;
		}
		pageProgressBar.setProgress(currentPage);
		pageIndexText.setText(String.valueOf(currentPage));
		pageCountText.setText("/" + String.valueOf(currentItem.count));
		pageProgressBar.setMax(currentItem.count);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause. Deleting before saving keeps one history record and one position
		// record per issue and user.
		ReadPositionRecord record = new ReadPositionRecord();
		record.issueid = String.valueOf(currentItem.issueid);
		// The saved page is one-based; IssueDetailCallback subtracts 1 for the pager.
		record.page = currentPage;
		ClassContextResponeModel contextRespone = new ClassContextResponeModel();
		contextRespone.data = new ArrayList<ClassContextItemModel>();
		contextRespone.data.add(currentItem);
		ReadHistoryManager.getInstance().deleteHistory(String.valueOf(currentItem.issueid), AppConfig.getUserId());
		ReadHistoryManager.getInstance().addHistory(contextRespone, AppConfig.getUserId());
		ReadPositionManager.getInstance().deletePosition(record.issueid, AppConfig.getUserId());
		ReadPositionManager.getInstance().savePosition(record, AppConfig.getUserId());
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		BehaviourUtil.record(11, "out", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page-start and resume calls pair with the page-end and pause calls in onPause.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		BehaviourUtil.record(11, "in", "");
	}

	/** 查询本期的阅读位置 */
	private void fetchIssueDetail() {
		type = getIntent().getStringExtra("type");
		long startTime = System.currentTimeMillis();
		// startTime lets the callback log how long the position query took; the answer arrives in
		// IssueDetailCallback.
		IssueDetailCallback callback = new IssueDetailCallback(this, startTime);
		ReadPositionManager.getInstance().queryPosition(callback, AppConfig.getUserId(), currentItem.issueid);
	}

	/** 读取传入的期刊信息并设置阅读器 */
	public void setupPager() {
		System.currentTimeMillis();
		currentItem = null;
		// "from" defaults to 0, which keeps the network checks on.
		fromSource = getIntent().getIntExtra("from", 0);
		// The calls below dereference currentItem at once, so the "classitem" extra must be
		// present.
		currentItem = ((ClassContextItemModel) getIntent().getParcelableExtra("classitem"));
		lastItem = (ClassContextItemModel) getIntent().getParcelableExtra("lastclassitem");
		// Each listener is set before its query, so the answers reach onCollectionQueried,
		// onDownloadFlagQueried and onCatalogLoaded.
		RequestManager.getInstance().setListener(this);
		RequestManager.getInstance().queryCollection(currentItem.magazineid, AppConfig.getUserId());
		DownloadService.getInstance().setListener(this);
		DownloadService.getInstance().queryDownloadFlag(currentItem.issueid, AppConfig.getUserId());
		HttpRequestManager.getInstance().requestCatalog(currentItem.magazineid, currentItem.issueid);
		titleText.setText(currentItem.magazinename);
		fetchIssueDetail();
		// Called for its toast; the result is not used.
		checkNetwork();

		pagerAdapter = new IssuePagerAdapter(currentItem, tapListener, longPressListener,
				currentItem.issueid);
		viewPager.setAdapter(pagerAdapter);
		// currentPage is still 1 here, so the pager opens on index 0 until the saved position
		// arrives.
		viewPager.setCurrentItem(currentPage - 1, true);
		updateProgress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log(TAG + " onActivityResult" );
		// Only a successful return from the catalog, request code 1, re-queries the saved position
		// and moves the pager to it.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			fetchIssueDetail();
		}
	}

	protected void toggleChrome() {
		Logger.log(TAG + ",[onPagerTouch]" );
		// Both bars follow the bottom bar's visibility, so this method shows or hides them
		// together.
		if (bottomContainer.getVisibility() != View.VISIBLE) {
			bottomContainer.setVisibility(View.VISIBLE);
			topContainer.setVisibility(View.VISIBLE);
		} else {
			bottomContainer.setVisibility(View.GONE);
			topContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		// Every finish, including the delayed one after switching to landscape, slides out to the
		// right.
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any popup or dialog still referenced when the activity is destroyed.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}
		if (payInfoDialog != null) {
			payInfoDialog.dismiss();
			payInfoDialog = null;
		}
	}

	private PopupWindow popupWindow = null;

	private LoginDialog loginDialog = null;

	/** 提示对话框 */
	class PayInfoDialog extends Dialog {

		/**
		 * The owning reader, which supplies the strings and openVipStore.
		 */
		RaldavanReaderMainActivity activity;

		/**
		 * Shown as the notice text when the dialog is created.
		 */
		private String message;

		protected PayInfoDialog() {
			super(null);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Both dialogs use this layout and its ids; only the title, the notice and the
			// listeners differ.
			setContentView(R.layout.item_dialog_defineself);
			// Touches outside the dialog do not close it.
			setCanceledOnTouchOutside(false);
			Button confirmButton = (Button) findViewById(R.id.clear_cache_dialog_confirm);
			Button cancelButton = (Button) findViewById(R.id.clear_cache_dialog_cancel);

			TextView noticeContext = (TextView) findViewById(R.id.clear_cache_dialog_notice);
			TextView titleText = (TextView) findViewById(R.id.clear_cache_dialog_title);
			titleText.setText(activity.getString(R.string.reader_payinfo_title));
			noticeContext.setText(message);
			confirmButton.setText(activity.getString(R.string.reader_login_ok));
			cancelButton.setText(activity.getString(R.string.reader_login_cancle));
			confirmButton.setOnClickListener(new PayConfirmListener(this));
			cancelButton.setOnClickListener(new PayCancelListener(this));
		}
	}

	/** 登录确认对话框 */
	class LoginDialog extends Dialog {
		RaldavanReaderMainActivity activity;

		protected LoginDialog() {
			super(null);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.item_dialog_defineself);
			setCanceledOnTouchOutside(false);
			Button confirmButton = (Button) findViewById(R.id.clear_cache_dialog_confirm);
			Button cancelButton = (Button) findViewById(R.id.clear_cache_dialog_cancel);
			TextView noticeContext = (TextView) findViewById(R.id.clear_cache_dialog_notice);
			TextView titleText = (TextView) findViewById(R.id.clear_cache_dialog_title);
			titleText.setText(activity.getString(R.string.reader_login_title));
			noticeContext.setText(activity.getString(R.string.reader_login_context));
			confirmButton.setText(activity.getString(R.string.reader_login_ok));
			cancelButton.setText(activity.getString(R.string.reader_login_cancle));
			// Confirm leads to the VIP store as in the pay dialog; cancel only dismisses.
			confirmButton.setOnClickListener(new LoginConfirmListener(this));
			cancelButton.setOnClickListener(new LoginCancelListener(this));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Every configuration change goes through the landscape check; in portrait nothing more
		// happens.
		switchToLandscape();
	}

	private void switchToLandscape() {
		// Only in landscape with landscape reading enabled. The landscape reader gets the issue,
		// its page count and the one-based current page, and this activity finishes 1000 ms later.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& AppConfig.isLandscapeEnabled()) {
			Intent intent = new Intent(this, RaldavanReaderMainLandscapeActivity.class);
			intent.putExtra("classitem", currentItem);
			intent.putExtra("count", currentItem.count);
			intent.putExtra("index", currentPage);
			startActivity(intent);
			new Handler().postDelayed(new LandscapeSwitchRunnable(this), 1000);
		}
	}

	/** 页面滚动中 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/** 滚动状态变化，停在首页或末页时给出提示 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// State 0 is the idle state. onPageSelected sets pageChanged, and every state change
		// clears it, so these tips show only when a drag settles on the same page, that is, when
		// pushing against the first or last page.
		if (!pageChanged && currentPage == 1 && state == 0
				&& !firstTipShown) {
			AppContextHolder.showToast(getResources().getString(R.string.reader_first_tip));
			// The first-page tip shows once, until the reader leaves page 1 and comes back; the
			// end tip shows every time.
			firstTipShown = true;
		} else {
			if (!pageChanged && currentPage == currentItem.count
					&& state == 0) {
				AppContextHolder.showToast(getResources().getString(R.string.reader_end_tip));
			}
		}
		pageChanged = false;
	}

	private void buildPageList() {
		if (pageUrls != null) {
			// Clearing first means the size check below is always true, so the list is rebuilt on
			// every download click.
			pageUrls.clear();
		}
		String key = AppConfig.getHashKey();
		int totalPage = currentItem.count;
		// 如果之前未计算urls
		if (pageUrls.size() == 0) {
			// Pages run from 1 to count, so a 3-page issue gives 3 URLs. Each URL has its page's
			// hash in place of pic{n} and big in place of {key}, and replace fills both
			// {magazineid} slots.
			for (int i = 1; i < totalPage + 1; i++) {
				String hash = AppConfig.hashJni.filehash(String.valueOf(currentItem.issueid),
						String.valueOf(currentItem.magazineid), i, key);
				String pattern = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.mg";
				String url = pattern.replace("{pageServer}", AppConfig.getPageServer())
						.replace("{path}", currentItem.path)
						.replace("{magazineid}", String.valueOf(currentItem.magazineid))
						.replace("{issueid}", String.valueOf(currentItem.issueid))
						.replace("pic{n}", hash).replace("{key}", "big");
				pageUrls.add(url);
			}
		}
	}

	/** 选中新的页面 */
	@Override
	public void onPageSelected(int position) {
		Logger.log(TAG + ", onPageSelected,arg0=" + position);
		pageChanged = true;
		// Positions are zero-based: position 0 is page 1.
		currentPage = position + 1;
		updateProgress();
		// Leaving page 1 blocks the first-page tip, and coming back to page 1 allows it again.
		if (currentPage != 1) {
			firstTipShown = true;
		} else {
			firstTipShown = false;
		}
	}

	final void openVipStore() {
		// Opens the login activity with vipfrom set to 1; both confirm listeners lead here.
		Logger.log("LeftSlidingMenuFragment,[goVipStoreActivity],进入VIP商场");
		Intent i = new Intent(this, RaldavanLoginActivity.class);
		i.putExtra("vipfrom", 1);
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onCatalogLoaded(int errorCode, CatalogModel catalogModel) {
		Logger.log(TAG + " , errorcode=" + errorCode);
		// Only a 200 code with data replaces the list; any other answer keeps the previous list.
		if (errorCode == 200) {
			if ((catalogModel != null) && (catalogModel.data != null)) {
				this.catalogItems = catalogModel.data;
				Collections.sort(catalogItems, new ComparatorCatalog());
			}
		}
	}

	@Override
	public void onDownloadProgress(int errorCode, int progress, int issueid) {
		Logger.log(TAG + " , imageLoaded issueid=" + issueid + ",pre=" + progress);
		// Progress for any other issue is ignored.
		if (issueid == currentItem.issueid) {// 同一期才改变状态
			// An error code of -1 drops the issue from the downloading set and from the image
			// loader, but leaves downloadStatus and the views as they are.
			if (errorCode == -1) {
				AppConfig.downloadingIssues.remove(Integer.valueOf(currentItem.issueid));
				ImageLoader.getInstance().remove(currentItem.issueid);
			} else if (100 - progress < 0.0001) {
				downloadStatus = DOWNLOAD_END;
				doneContainer.setVisibility(View.VISIBLE);
				downloadContainer.setVisibility(View.GONE);
			} else if (downloadStatus != DOWNLOAD_STOP) {
				downloadStatus = DOWNLOAD_RUNNING;
				downloadText.setText(getString(R.string.reader_download_ing));
				downloadIcon.setBackgroundResource(R.drawable.btn_download_resume);
				downloadProgressView.setVisibility(View.VISIBLE);
				downloadProgressView.setProgress(progress);
				// Kept so that a later start or resume begins from this percentage.
				downloadPercent = progress;
			}
		}
	}

	@Override
	public void onCollectionQueried(int errorCode, boolean isExist) {
		Logger.log(TAG + " , onCollectionQueryCallback,isExist=" + isExist);
		// errorCode is not checked; isExist alone sets the state.
		isCollected = isExist;
		if (isCollected) {
			collectionText.setText(getString(R.string.bookshelf));
			collectionIcon.setBackgroundResource(R.drawable.btn_collectioned);
		} else {
			collectionText.setText(getString(R.string.bookshelf));
			collectionIcon.setBackgroundResource(R.drawable.btn_collection_pressed);
		}
	}

	@Override
	public void onDownloadFlagQueried(int errorCode, boolean isExist) {
		Logger.log(TAG + " onDBDownloadFlagQueryCallback,errorcode=" + errorCode + ",isExsit="
				+ isExist);
		// The result goes through the handler, so handleQueryResult runs on the thread that
		// created it. arg1 carries errorCode, which handleQueryResult reads as the stored
		// percentage, and downloadPercent takes the same value for the next start. arg2 is 1 when
		// a record exists.
		Message msg = handler.obtainMessage(2);
		msg.what = 2;
		msg.arg1 = errorCode;
		downloadPercent = msg.arg1;
		if (isExist) {
			msg.arg2 = 1;
		} else {
			msg.arg2 = 0;
		}
		handler.sendMessage(msg);
	}

	/** 处理数据库查询结果 */
	private void handleQueryResult(Message msg) {
		int result = msg.arg2;
		int pre = msg.arg1;
		// Without a record nothing changes, and the status stays as it was, which is none on first
		// open.
		if (result == 1) {
			fromSource = 1;// 防止切换横竖屏构建无用的ui
			// Exactly 100 shows the done bar. Any other value shows the progress ring at that
			// value, as running if the loader has the issue queued and not paused, otherwise as
			// stopped, waiting for a resume click.
			if (pre == 100) {
				downloadStatus = DOWNLOAD_END;
				doneContainer.setVisibility(View.VISIBLE);
				downloadContainer.setVisibility(View.GONE);
			} else {
				Logger.log(TAG + " onQueryResult,pro <100 =" + pre);
				doneContainer.setVisibility(View.GONE);
				if (!ImageLoader.getInstance().isPaused(currentItem.issueid)
						&& ImageLoader.getInstance().isQueued(currentItem.issueid)) {
					downloadStatus = DOWNLOAD_RUNNING;
					downloadText.setText(getString(R.string.reader_download_ing));
					downloadIcon.setBackgroundResource(R.drawable.btn_download_resume);
					downloadProgressView.setVisibility(View.VISIBLE);
					downloadProgressView.setProgress(pre);
				} else {
					downloadStatus = DOWNLOAD_STOP;
					downloadText.setText(getString(R.string.reader_download_resume));
					downloadIcon.setBackgroundResource(R.drawable.btn_download_stop);
					downloadProgressView.setVisibility(View.VISIBLE);
					downloadProgressView.setProgress(pre);
				}
			}
		}
	}

	/** The issue's page images, one per page, swiped sideways; a tap on a page shows or hides the bars. */
	static class IssuePagerAdapter extends android.support.v4.view.PagerAdapter {
		private final ClassContextItemModel item;
		private final PhotoViewAttacher.OnPhotoTapListener tapListener;
		private final View.OnLongClickListener longPressListener;

		IssuePagerAdapter(ClassContextItemModel item, PhotoViewAttacher.OnPhotoTapListener tapListener,
				View.OnLongClickListener longPressListener, int issueId) {
			this.item = item;
			this.tapListener = tapListener;
			this.longPressListener = longPressListener;
		}

		@Override
		public int getCount() {
			// One pager page per issue page, as many as the issue's count.
			return item.count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(android.view.ViewGroup container, int position) {
			// Each page gets both listeners and loads the same full-size URL that buildPageList
			// makes for page position + 1.
			PhotoView page = new PhotoView(container.getContext());
			page.setOnPhotoTapListener(tapListener);
			page.setOnLongClickListener(longPressListener);
			String hash = AppConfig.hashJni.filehash(String.valueOf(item.issueid), String.valueOf(item.magazineid),
					position + 1, AppConfig.getHashKey());
			String url = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.mg"
					.replace("{pageServer}", AppConfig.getPageServer()).replace("{path}", item.path)
					.replace("{magazineid}", String.valueOf(item.magazineid))
					.replace("{issueid}", String.valueOf(item.issueid)).replace("pic{n}", hash).replace("{key}", "big");
			ImageLoader.getInstance().displayImage(url, item.issueid, page);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(android.view.ViewGroup container, int position, Object object) {
			// Pages that fall outside the offscreen limit are taken out of the pager.
			container.removeView((View) object);
		}
	}

	static class PageTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		private final RaldavanReaderMainActivity activity;

		PageTapListener(RaldavanReaderMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPhotoTap(View view, float x, float y) {
			activity.toggleChrome();
		}
	}

	/** A long press on a page shares it, as the share button does. */
	static class PageLongTapListener implements View.OnLongClickListener {
		private final RaldavanReaderMainActivity activity;

		PageLongTapListener(RaldavanReaderMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onLongClick(View v) {
			activity.onShareClick();
			// Returning true consumes the long press.
			return true;
		}
	}

	/** 2: the download record of the issue. */
	static class ReaderHandler extends Handler {
		private final RaldavanReaderMainActivity activity;

		ReaderHandler(RaldavanReaderMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only message 2, the download-record result, is handled; other messages are dropped.
			if (msg.what == 2) {
				activity.handleQueryResult(msg);
			}
		}
	}

	static class PageComparator implements java.util.Comparator<CatalogItemModel> {
		PageComparator(RaldavanReaderMainActivity activity) {
		}

		@Override
		public int compare(CatalogItemModel a, CatalogItemModel b) {
			// Ascending by page. Entries on the same page compare equal and keep their order,
			// since Collections.sort is stable.
			return a.page - b.page;
		}
	}

	/** Shares the chapter picked among those starting on the page: two pages from its start. */
	static class ChapterItemClickListener implements ApiCallbacks.ValueCallback<String> {
		private final RaldavanReaderMainActivity activity;

		ChapterItemClickListener(RaldavanReaderMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String title) {
			// The first level-one entry with the picked title wins; if none matches, nothing is
			// shared. shareHelper already exists, because onShareClick created it before the
			// dialog opened.
			for (CatalogItemModel item : activity.catalogItems) {
				if (item.level == 1 && item.title.equals(title)) {
					activity.shareTitle = title;
					// For an entry on page 7, the URL carries the hashes of pages 7 and 8.
					activity.pageShareUrl = activity.buildPageUrl(item.page, 2);
					activity.shareDescription = "《" + activity.currentItem.magazinename + "》 "
							+ activity.currentItem.issuename + " " + AppConfig.getShareSuffix();
					activity.shareHelper.share(activity.shareTitle, activity.shareDescription, activity.pageShareUrl,
							R.drawable.logo, false);
					return;
				}
			}
		}
	}

	/** Opens the issue at the page kept for it. */
	static class IssueDetailCallback implements DbCallbacks.PositionCallback {
		private final RaldavanReaderMainActivity activity;
		private final long startTime;

		IssueDetailCallback(RaldavanReaderMainActivity activity, long startTime) {
			this.activity = activity;
			this.startTime = startTime;
		}

		@Override
		public void onPositionQueried(int code, ReadPositionRecord record) {
			Logger.log(TAG + " position " + record.page + " in " + (System.currentTimeMillis() - startTime) + " ms");
			// Only code 1 moves the pager, without animation, to the saved page minus one; any
			// other code keeps the current page.
			if (code == 1) {
				activity.currentPage = record.page;
				activity.viewPager.setCurrentItem(record.page - 1, false);
				activity.updateProgress();
			}
		}
	}

	/** Closes the portrait reader once the landscape one is in front. */
	static class LandscapeSwitchRunnable implements Runnable {
		private final RaldavanReaderMainActivity activity;

		LandscapeSwitchRunnable(RaldavanReaderMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.finish();
		}
	}

	/** Closes the dialog and opens the VIP store of the dialog's reader. */
	static class PayConfirmListener implements View.OnClickListener {
		private final Dialog dialog;
		private final RaldavanReaderMainActivity activity;

		/**
		 * Takes the owning reader from the pay dialog's activity field.
		 */
		PayConfirmListener(PayInfoDialog dialog) {
			this(dialog, dialog.activity);
		}

		PayConfirmListener(Dialog dialog, RaldavanReaderMainActivity activity) {
			this.dialog = dialog;
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			activity.openVipStore();
		}
	}

	static class PayCancelListener implements View.OnClickListener {
		private final Dialog dialog;

		PayCancelListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * Login confirm behaves exactly like pay confirm: the dialog closes and the VIP store opens.
	 */
	static class LoginConfirmListener extends PayConfirmListener {
		LoginConfirmListener(LoginDialog dialog) {
			super(dialog, dialog.activity);
		}
	}

	/**
	 * Cancel in either dialog only dismisses it.
	 */
	static class LoginCancelListener extends PayCancelListener {
		LoginCancelListener(Dialog dialog) {
			super(dialog);
		}
	}
}
