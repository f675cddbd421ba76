/*
 * Shows a magazine's published issues grouped by year, with a year list on one side and a grid of
 * issue covers on the other. initViews reads the "classitem" extra and registers this activity for
 * the HTTP year and year-issue results and with MessageManager. It then seeds the year list with
 * the current year, shows a loading dialog and asks the server for the magazine's years.
 * onYearResult replaces the years and requests the issues of the checked year. Issue results from
 * the server or from the local store fill contextItems, which the grid adapter and click listener
 * share. The static selectedYearIndex ties the year highlight, every issue request and the grid to
 * one year.
 */
package com.raldavan.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.api.ImageLoader;
import com.raldavan.app.AppConfig;
import com.raldavan.app.AppContextHolder;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppContext;
import com.raldavan.message.DbCallbacks;
import com.raldavan.message.MessageManager;
import com.raldavan.message.CatalogStore;
import com.raldavan.model.ClassContextItemModel;
import com.raldavan.model.YearContextItemModel;
import com.raldavan.model.YearContextResponeModel;
import com.raldavan.model.YearItemModel;
import com.raldavan.model.YearResponeModel;
import com.raldavan.util.BehaviourUtil;
import com.raldavan.util.DataInitializer;
import com.raldavan.utils.Logger;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public final class RaldavanHistoryActivity extends BaseActivity implements View.OnClickListener,
		ApiCallbacks.YearCallback,ApiCallbacks.YearContextCallback,
		DbCallbacks.DbYearCallback, DbCallbacks.DbYearContextCallback {
	@Override
	protected int getLayoutId() {
		// The same layout onCreate passes to setContentView.
		return R.layout.fragment_raldavan;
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
	 * The fully qualified class name; it prefixes log lines and is the page name given to
	 * MobclickAgent in onResume and onPause.
	 */
	private String TAG = RaldavanHistoryActivity.class.getName();

	/**
	 * This field is static; a value left from an earlier instance is reset to 0 when it is past
	 * the end of the year list.
	 */
	static int selectedYearIndex = 0;

	ListView yearListView = null;
	/**
	 * Created in initYearList; its indexes are the positions selectedYearIndex refers to.
	 */
	List<Integer> yearList = null;
	YearAdapter yearAdapter = null;

	private LinearLayout yearContainer = null;
	PullToRefreshGridView refreshGridView = null;
	private GridView issueGrid = null;
	private IssueAdapter issueAdapter = null;

	/**
	 * The checked year's issues, read by IssueAdapter and GridItemClickListener. Results refill it
	 * with clear and addAll, so both keep reading the same list object.
	 */
	List<YearContextItemModel> contextItems = new ArrayList<YearContextItemModel>();

	private TextView tickView = null;
	LoadingDialog loadingDialog = null;
	private TextView titleView = null;
	private RelativeLayout cancelContainer = null;

	ClassContextItemModel classItem = null;

	/**
	 * Cover size in pixels from setupGrid or onConfigurationChanged; IssueAdapter applies it only
	 * to cover views it inflates.
	 */
	private float columnWidth;
	private float columnHeight;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so store
	 * callbacks do their view work on that thread through messages 1 to 3.
	 */
	private Handler handler = new MessageHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppConfig.useMainUser();
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.fragment_raldavan);
		// initViews starts every request; setupData does nothing.
		initViews();
		setupData();
	}

	/**
	 * 查看所有已刊的往期期刊列表
	 */
	public void initViews() {
		// Callers must supply this extra: the title tolerates null, but initYearList and every
		// issue request read classItem.magazineid with no check.
		classItem = (ClassContextItemModel) getIntent().getParcelableExtra(
				"classitem");
		new AppContextHolder.PostTask("GUEST", "RALDAVAN_USERGROUP")
				.execute();

		titleView = (TextView) findViewById(R.id.catalog_title);
		if (classItem != null) {
			// The title joins magazine and issue names with an underscore, e.g. "Weekly" and "No.
			// 5" give "Weekly_No. 5".
			titleView.setText(classItem.magazinename + "_"
					+ classItem.issuename);
		}
		cancelContainer = (RelativeLayout) findViewById(R.id.catalog_cancel_container);
		cancelContainer.setOnClickListener(this);

		tickView = (TextView) findViewById(R.id.raldavan_magazine_tick);
		// Shows the stored count until onYearResult replaces it with the fresh total.
		tickView.setText(String.valueOf(AppConfig.getTickCount()));

		// These registrations come before initYearList sends its requests, so the results have a
		// registered receiver.
		HttpRequestManager.getInstance().addYearCallback(this);
        HttpRequestManager.getInstance().addYearContextCallback(this);
        MessageManager.getInstance().registerCatalogListener(this);

		initYearList();
		setupGrid();

		// Checks the row for selectedYearIndex again now that the grid is also set up.
		yearListView.setItemChecked(selectedYearIndex, true);
	}

	public void setupData() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null is passed in place of this activity for each registration made in initViews.
		HttpRequestManager.getInstance().addYearCallback(null);
		HttpRequestManager.getInstance().addYearContextCallback(null);
		MessageManager.getInstance().registerCatalogListener(null);
		// Closes the dialog if no issue result arrived to close it first.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Repeats the sizing in setupGrid for the new configuration's weight and screen width.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) yearContainer
				.getLayoutParams();
		params.weight = getResources().getInteger(
				R.integer.main_fragment_type_weight);

		yearContainer.setLayoutParams(params);
		// The width is the screen minus a 20-pixel gap on each side of weight + 1 columns, shared
		// out among them. E.g. weight 3 on a 1080-pixel screen gives (1080 - 5 * 20) / 4 = 245,
		// and a height of 245 * 1.38, cast to 338.
		columnWidth = (AppContextHolder.getScreenWidth(this) - (params.weight + 2)
				* 20f)
				/ (params.weight + 1);
		columnHeight = columnWidth * 1.38f;
		issueGrid.setColumnWidth((int) columnWidth);

		// A new adapter on the grid makes it inflate fresh cells, which take the new size. Reused
		// cells would keep the old size.
		if (issueAdapter != null) {
			issueAdapter = null;
			issueAdapter = new IssueAdapter();
			issueGrid.setAdapter(issueAdapter);
		}
	}
	/**
	 * Wires the pull-to-refresh grid to RefreshListener and GridItemClickListener and sizes its
	 * columns. The formula is traced in onConfigurationChanged.
	 */
	private void setupGrid() {
		yearContainer = (LinearLayout) findViewById(R.id.main_fragment_pulllist_container);
	
		refreshGridView = (PullToRefreshGridView) findViewById(R.id.raldavan_refresh_grid);
		refreshGridView.setOnRefreshListener(new RefreshListener(this));
		issueGrid = refreshGridView.getRefreshableView();
		// Colour 0 is fully transparent, so pressed cells draw no selector highlight.
		issueGrid.setSelector(new ColorDrawable(0));
		issueGrid.setOnItemClickListener(new GridItemClickListener(this));

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) yearContainer
				.getLayoutParams();
		params.weight = getResources().getInteger(
				R.integer.main_fragment_type_weight);

		yearContainer.setLayoutParams(params);
		columnWidth = (AppContextHolder.getScreenWidth(this) - (params.weight + 2)
				* 20f)
				/ (params.weight + 1);
		columnHeight = columnWidth * 1.38f;
		issueGrid.setColumnWidth((int) columnWidth);
	}

	private void initYearList() {
		Logger.d(TAG + ",[initListViewDatas]");
		yearListView = (ListView) findViewById(R.id.raldavan_listview);
		// The list is created only once, but the current year is appended on every call.
		if (yearList == null)
			yearList = new ArrayList<Integer>();

		// Integer.valueOf throws NumberFormatException if the string is not a plain integer.
		int year = Integer.valueOf(DataInitializer.getCurrentYearString());
		yearList.add(year); // 先加入当前年份。
		// With only one year in the list, any index left by an earlier instance except 0 is reset.
		// For example, 3 becomes 0.
		if (selectedYearIndex >= yearList.size()) {
			selectedYearIndex = 0;
		}
		// Asks MessageManager for the current year under the user key while the server request
		// below is still outstanding.
		MessageManager.getInstance().requestClassContext(AppContextHolder.getUserKey(),
				year);

		if (yearAdapter == null) {
			yearAdapter = new YearAdapter();
		}

		yearListView.setAdapter(yearAdapter);
		yearListView.setItemChecked(selectedYearIndex, true);

		yearListView.setOnItemClickListener(new YearItemClickListener(this));
		
		yearListView.setItemChecked(selectedYearIndex, true);

		// The dialog is closed only in onYearContextResult or onDestroy.
		loadingDialog = LoadingDialog.create(this);
		loadingDialog.setLoadingText(getString(R.string.image_loading));
		loadingDialog.show();

		// The answer arrives in onYearResult.
		HttpRequestManager.getInstance().requestYears(classItem.magazineid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The only view handled; the screen closes with the push-right animations.
		case R.id.catalog_cancel_container:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd and onPause in onPause, so analytics time this screen.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);

		// Matches the "out" record in onPause.
		BehaviourUtil.record(12, "in", "");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);

		BehaviourUtil.record(12, "out", "");
	}

	/**
	 * Shows yearList in order. The row at selectedYearIndex gets the light-gray background,
	 * tab-coloured text and a visible line; every other row is reset to gray.
	 */
	public class YearAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return yearList.size();
		}

		@Override
		public Object getItem(int position) {
			return yearList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so both branches below must set every styled property.
			YearViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_year, null);
				holder = YearViewHolder.fromView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (YearViewHolder) convertView.getTag();
			}

			if (position < yearList.size()) {
				if (selectedYearIndex == position) {
					convertView.setBackgroundColor(getResources().getColor(R.color.bg_light_gray));
					holder.yearText.setTextColor(getResources().getColor(R.color.background_tab));
					holder.lineView.setVisibility(View.VISIBLE);
				} else {
					convertView.setBackgroundColor(getResources().getColor(R.color.background_gray));
					holder.yearText.setTextColor(getResources().getColor(R.color.txt_gray));
					holder.lineView.setVisibility(View.GONE);
				}
				Integer year = (Integer) yearList.get(position);
				if (year != null) {
					holder.yearText.setText(String.valueOf(year));
				}
			}
			return convertView;
		}
	}

	/**
	 * Keeps the views found once per inflated row in the row's tag, so reuse skips findViewById.
	 */
	public static final class YearViewHolder {
		public TextView yearText;
		public View lineView;

		private YearViewHolder(TextView yearText, View lineView) {
			this.yearText = yearText;
			this.lineView = lineView;
		}

		public static YearViewHolder fromView(View v) {
			return new YearViewHolder((TextView) v.findViewById(R.id.item_year_context),
					v.findViewById(R.id.item_year_line));
		}
	}

	/**
	 * Shows each entry of contextItems as its issue name above a cover image.
	 */
	public class IssueAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contextItems.size();
		}

		@Override
		public Object getItem(int position) {
			return contextItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IssueViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(AppContext.context).inflate(R.layout.item_issue, null);
				holder = IssueViewHolder.fromView(convertView);
				// The size is set only on new cells, so a reused cell keeps the size it was
				// inflated with.
				holder.convertIcon.setLayoutParams(new RelativeLayout.LayoutParams((int) columnWidth, (int) columnHeight));
				convertView.setTag(holder);
			} else {
				holder = (IssueViewHolder) convertView.getTag();
			}

			if (position < contextItems.size()) {
				YearContextItemModel itemModel = contextItems.get(position);
				if (itemModel != null) {
					holder.yearText.setText(itemModel.issuename);

					// Binding the first cell stores its price0 as the current price; this repeats
					// whenever that cell is bound again.
					if (position == 0) {
						AppConfig.setCurrentPrice(itemModel.price0);
					}


					// String.replace replaces every match, so both {magazineid} slots are filled.
					// For example, page server "S", path "p", magazine 12 and issue 34 give
					// "S/p/12/12-34/cover_small.mg".
					String url = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/cover_small.mg";
					url = url
							.replace("{pageServer}", AppConfig.getPageServer())
							.replace("{path}", itemModel.path)
							.replace("{magazineid}",
									String.valueOf(classItem.magazineid))
							.replace("{issueid}", "" + itemModel.issueid);
					ImageLoader.getInstance().displayImage(url, itemModel.issueid, holder.convertIcon);
				}
			}

			return convertView;
		}
	}

	/**
	 * Holds the name, cover and free-mark views of one inflated grid cell.
	 */
	public static final class IssueViewHolder {
		public TextView yearText;
		public ImageView convertIcon;
		public ImageView freeIcon;

		private IssueViewHolder(TextView yearText, ImageView convertIcon,
				ImageView freeIcon) {
			this.yearText = yearText;
			this.convertIcon = convertIcon;
			this.freeIcon = freeIcon;
		}

		public static IssueViewHolder fromView(View v) {
			return new IssueViewHolder((TextView) v.findViewById(R.id.item_year_context),
					(ImageView) v.findViewById(R.id.item_year_convert), (ImageView) v
							.findViewById(R.id.item_free));
		}
	}

	/**
	 * Success here is status 1, while onYearContextResult requires 200.
	 */
	@Override
	public void onYearResult(int status, YearResponeModel yearRespone) {
		if (status != 1 || yearRespone == null) {
			// On failure, the years are loaded from CatalogStore under the user key, where a
			// successful result is saved below.
			AppContextHolder.showToast("服务器数据异常");

			CatalogStore.getInstance().register(this);
			CatalogStore.getInstance().load(AppContextHolder.getUserKey());
		} else {
			// A successful result with no years changes nothing and leaves the loading dialog
			// open.
			if (yearRespone.data != null && yearRespone.data.size() > 0) {
			    // The tick total sums the per-year counts. For example, years with 12 and 10
			    // issues show 22.
			    int count = 0;
				yearList.clear();
				for (int i = 0; i < yearRespone.data.size(); i++) {
					YearItemModel yearItem = yearRespone.data.get(i);
					yearList.add(yearItem.year);
					count += yearItem.count;
				}
				// The new list may be shorter than the one the index was chosen from.
				if (selectedYearIndex >= yearList.size()) {
					selectedYearIndex = 0;
				}
                AppConfig.setTickCount(count);
                tickView.setText(String.valueOf(count));
				yearAdapter.notifyDataSetChanged();

                // Saves the years under the user key for the fallback load above.
                CatalogStore.getInstance().save(
                        AppContextHolder.getUserKey(), yearRespone.data);

				// Issues are requested for the year at selectedYearIndex in the fresh list.
				yearListView.setItemChecked(selectedYearIndex, true);
				int year = yearList.get(selectedYearIndex);
				HttpRequestManager.getInstance().requestYearContext(
						classItem.magazineid, year);
			}
		}
	}

	@Override
	public void onYearContextResult(int status,
			YearContextResponeModel httpContextRespone) {
		Logger.d(TAG + "onHttpYearContextCallback  ");

		// The refresh spinner and the dialog close on every result, including failures.
		refreshGridView.onRefreshComplete();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// Anything but status 200 with at least one issue leaves the grid as it was.
		if (status == 200 && httpContextRespone != null
				&& httpContextRespone.data != null
				&& httpContextRespone.data.size() > 0) {

			contextItems.clear();
			contextItems.addAll(httpContextRespone.data);

			// The first result creates and attaches the adapter; later ones only tell it the list
			// changed.
			if (issueAdapter == null) {
				issueAdapter = new IssueAdapter();
				issueGrid.setAdapter(issueAdapter);
			} else {
				issueAdapter.notifyDataSetChanged();
			}
			issueGrid.smoothScrollToPosition(0);

			// Keys the saved issues by the year checked when the result arrives.
			int year = yearList.get(selectedYearIndex);

		    MessageManager.getInstance().saveContext(httpContextRespone,
					AppContextHolder.getUserKey(), getString(R.string.app_name), year);
		}
	}

	@Override
	public void onDbYearContextResult(int status,
			YearContextResponeModel yearContextRespone) {
		Logger.d(TAG + "onDBClassContextCallback  ");
		// yearContextRespone must not be null. Non-empty data replaces contextItems and sends
		// message 3 to the handler; empty or null data sends message 1 to the handler.
		if (yearContextRespone.data != null
				&& yearContextRespone.data.size() > 0) {

			contextItems.clear();
			contextItems.addAll(yearContextRespone.data);
			handler.sendEmptyMessage(3);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * yearItemList must not be null. An empty list keeps the current years, and message 2 is sent
	 * either way, so the list redraws.
	 */
	@Override
	public void onDbYearResult(int status, List<YearItemModel> yearItemList) {
		Logger.d(TAG + ", onDBYearCallback");
		if (yearItemList.size() > 0) {
			yearList.clear();
			for (int i = 0; i < yearItemList.size(); i++) {
				yearList.add(yearItemList.get(i).year);
			}
		}
		handler.sendEmptyMessage(2);
	}



	/** 1: no cached issues for the year, so the server is asked; 2: the cached years are shown;
	 * 3: the cached issues are shown. */
	static class MessageHandler extends Handler {
		private final RaldavanHistoryActivity activity;

		MessageHandler(RaldavanHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Reads the year from the list and the static index when the message runs.
			if (msg.what == 1) {
				HttpRequestManager.getInstance().requestYearContext(activity.classItem.magazineid,
						activity.yearList.get(selectedYearIndex));
			} else if (msg.what == 2) {
				activity.yearAdapter.notifyDataSetChanged();
			} else if (msg.what == 3) {
				if (activity.issueAdapter == null) {
					activity.issueAdapter = activity.new IssueAdapter();
					activity.issueGrid.setAdapter(activity.issueAdapter);
				} else {
					activity.issueAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/** Pulling the grid asks the server for the checked year's issues again. */
	static class RefreshListener implements PullToRefreshGridView.OnRefreshListener {
		private final RaldavanHistoryActivity activity;

		RefreshListener(RaldavanHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			// The answer reaches onYearContextResult, which ends the pull animation.
			HttpRequestManager.getInstance().requestYearContext(activity.classItem.magazineid,
					activity.yearList.get(selectedYearIndex));
		}
	}

	/** Checks a year: its issues come from the cache and the server. */
	static class YearItemClickListener implements AdapterView.OnItemClickListener {
		private final RaldavanHistoryActivity activity;

		YearItemClickListener(RaldavanHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The index is static, so the choice carries over to the next instance; initYearList
			// resets it when it is out of range.
			selectedYearIndex = position;
			// Redraws the rows so the highlight moves to the tapped year.
			activity.yearAdapter.notifyDataSetChanged();
			int year = activity.yearList.get(position);
			MessageManager.getInstance().requestClassContext(AppContextHolder.getUserKey(), year);
			HttpRequestManager.getInstance().requestYearContext(activity.classItem.magazineid, year);
		}
	}

	/** Opens the issue in the reader; the magazine it came from stays the one collected. */
	static class GridItemClickListener implements AdapterView.OnItemClickListener {
		private final RaldavanHistoryActivity activity;

		GridItemClickListener(RaldavanHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Builds the reader's item from the tapped issue and the magazine fields of classItem.
			YearContextItemModel issue = activity.contextItems.get(position);
			ClassContextItemModel item = new ClassContextItemModel();
			item.issueid = issue.issueid;
			item.issuename = issue.issuename;
			item.magazineid = activity.classItem.magazineid;
			item.magazinename = activity.classItem.magazinename;
			item.count = issue.count;
			item.start = issue.start;
			item.path = issue.path;
			item.price0 = issue.price0;
			// The tapped issue goes as "classitem" and this screen's item goes as "lastclassitem".
			activity.startActivity(new Intent(activity, RaldavanReaderMainActivity.class)
					.putExtra("classitem", item).putExtra("lastclassitem", activity.classItem));
		}
	}
}
