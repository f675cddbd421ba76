/*
 * Drives a search screen. A keyword typed in the input and sent with the keyboard's search key,
 * the action button or a history entry is trimmed and handed to the shared SearchService, and a
 * loading dialog is shown. The answer comes back through onSearchResult, which turns a JSON array
 * into item models and shows them in a grid, or shows a message text instead. Past searches are
 * loaded per user through the same service and shown under the input while it has focus. Each
 * result cell shows a cover and a button that adds the item to the bookshelf. The bookshelf is
 * reloaded on each resume, and its size is shown on a badge. The search listener is registered
 * only when a search starts, and both service listeners are cleared in onDestroy.
 */
package com.raldavan.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.ImageLoader;
import com.raldavan.app.AppConfig;
import com.raldavan.app.AppContextHolder;
import com.raldavan.base.BaseActivity;
import com.raldavan.message.CatalogListener;
import com.raldavan.message.RequestManager;
import com.raldavan.message.SearchService;
import com.raldavan.model.ClassContextItemModel;
import com.raldavan.util.BehaviourUtil;
import com.raldavan.utils.Logger;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.MyBadgeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RaldavanSearchActivity extends BaseActivity
implements View.OnClickListener, ApiCallbacks.SearchListener, CatalogListener.HistoryListener {
	@Override
	protected int getLayoutId() {
		return R.layout.raldavan_activity_search;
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


	/**
	 * Used as the log prefix and as the page name for the analytics page start and end calls.
	 */
	private static final String TAG = RaldavanSearchActivity.class.getName();

	private Button cancelButton = null;
	private ImageView actionButton = null;
	private ImageView trollyButton = null;
	private MyBadgeView trollyBadge;
	EditText searchEditText = null;
	/**
	 * Set only when the action button starts a search; the keyboard and history paths pass the
	 * input text straight to search().
	 */
	String searchKeyword;
	GridView resultGrid = null;
	LinearLayout historyContainer = null;
	private ListView historyList = null;
	TextView resultText = null;
	/**
	 * The result text's initial layout text, captured in initView so an empty result can show it
	 * again after a network error or server message has replaced it.
	 */
	private CharSequence noResultText;

	/**
	 * Grid column width and cover height in pixels, computed in initView and again in
	 * onConfigurationChanged, and read by SearchResultAdapter when it inflates a cell.
	 */
	private float columnWidth ;
	private float itemHeight;
	ArrayList<ClassContextItemModel> searchResults = new ArrayList<ClassContextItemModel>();
	SearchResultAdapter resultAdapter = null;

	/**
	 * Static, so it is shared by every instance of this screen. onHistoryLoaded replaces it
	 * wholesale, and SearchHistoryAdapter reads it directly rather than keeping its own copy.
	 */
	static List<ClassContextItemModel> searchHistory = new ArrayList<ClassContextItemModel>();

	SearchHistoryAdapter historyAdapter = null;
	private Button clearHistoryButton = null;
	private LoadingDialog loadingDialog = null;

	SparseArray<ClassContextItemModel> itemCache = new SparseArray<ClassContextItemModel>();
	/**
	 * Compared by isInBookshelf; it is replaced when the bookshelf loads and appended to locally
	 * when an add succeeds.
	 */
	List<ClassContextItemModel> bookshelfItems= new ArrayList<ClassContextItemModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG + " [onCreate]");

		loadSearchData();
		// The dialog that search() shows and that onSearchResult or onDestroy dismisses.
		loadingDialog = LoadingDialog.create(this).setMessage(
				getString(R.string.search_dialog_notice));
		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * initiate view components of RaldavanSearchActivity
	 */
	public void initView() {
		Logger.log(TAG + " [initView]");

		/** initiate buttons **/
		cancelButton = (Button) this.findViewById(R.id.search_cancle);
		actionButton = (ImageView) this.findViewById(R.id.search_action);
		trollyButton = (ImageView) this.findViewById(R.id.search_trolly);
		/** set visibility of trolly container **/
		findViewById(R.id.search_trolly_container).setVisibility(View.INVISIBLE);

		/** register onClickListener **/
		cancelButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		trollyButton.setOnClickListener(this);

		/** add bage to trolly button**/
		trollyBadge = new MyBadgeView(this);
		trollyBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
		trollyBadge.setTargetView(trollyButton);

		/** initiate search edittext **/
		searchEditText = (EditText) this.findViewById(R.id.search_et_key);
		// The history panel is shown only while the input has focus and the history has at least
		// one entry; losing focus always hides it.
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				/** display searchHistory container when searchEditText on focus**/
				if (hasFocus&&searchHistory.size()>0) {
					historyContainer.setVisibility(View.VISIBLE);
				}
				else {
					historyContainer.setVisibility(View.GONE);
				}
			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Only the IME search action is consumed (returns true); any other action returns
				// false so the default editor handling still runs.
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					((InputMethodManager) RaldavanSearchActivity.this
							.getSystemService(RaldavanSearchActivity.this.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									searchEditText.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					search(searchEditText.getText().toString().trim());
					break ;

				default:
					return false;
				}
				return true;
			}
		});

		resultGrid = (GridView)findViewById(R.id.searchGridview);
		// A transparent selector, so touching a cell draws no highlight.
		resultGrid.setSelector(new ColorDrawable(0));
		resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(RaldavanSearchActivity.this,RaldavanReaderMainActivity.class);
				// The position indexes searchResults directly, which is the same list the current
				// result adapter was built on.
				ClassContextItemModel item =searchResults.get(position);

				intent.putExtra("classitem", item);
				startActivity(intent);
			}
		});

		// Integer resource from which the column count is derived, as type + 1.
		int type = getResources().getInteger(R.integer.main_fragment_type_weight);

		// Fits type + 1 columns with type + 2 gaps of 20 px. For example, type 2 on a 1080 px
		// screen gives (1080 - 80) / 3 ≈ 333 px per column and about 460 px of cover height.
		columnWidth = (AppContextHolder.getScreenWidth(this) - 20 * (type + 2)) / (type + 1f);
		itemHeight = columnWidth * 1.38f;
		resultGrid.setColumnWidth((int)columnWidth);
		/** initiate resultText **/
		resultText = (TextView)findViewById(R.id.search_result_textview);
		noResultText = resultText.getText();


		/** initiate history list **/
		historyContainer  = (LinearLayout)findViewById(R.id.searchhistory_container);
		clearHistoryButton = (Button)historyContainer.findViewById(R.id.search_history_clear);
		clearHistoryButton.setOnClickListener(this);
		historyList = (ListView) historyContainer.findViewById(R.id.search_history_listview);
		historyList.setSelector(new ColorDrawable(0));
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				historyContainer.setVisibility(View.GONE);
				// The chosen entry's magazine name becomes the input text and is searched at once;
				// the panel is hidden first.
				searchEditText.setText(searchHistory.get(position).magazinename);
				search(searchEditText.getText().toString().trim());
			}
		});
		historyAdapter= new SearchHistoryAdapter();
		historyList.setAdapter(historyAdapter);
	}

	public void loadSearchData() {

		// A user id of 0 skips history loading. Otherwise the service reports back through
		// onHistoryLoaded on this activity.
		if (AppConfig.getUserId() != 0) {
			SearchService.getInstance().setHistoryListener(this);
			SearchService.getInstance().loadHistory(AppConfig.getUserId());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// Records entering the screen; onPause records the matching "out".
		BehaviourUtil.record(9, "in", "");
		// The bookshelf is reloaded on every resume. On resultCode 1, bookshelfItems is replaced
		// by the manager's list and, when that list is not null, its size goes on the badge; any
		// other code leaves both untouched.
		RequestManager.getInstance().loadBookshelf(new CatalogListener.ClassContextGetListener() {

			@Override
			public void onClassContextLoaded(int resultCode, Object data) {
				if (1 == resultCode) {
					bookshelfItems = RequestManager.getInstance().getBookshelf();

					if (bookshelfItems != null) {
						if (bookshelfItems.size() > 0) {
							trollyBadge.setBadgeCount(bookshelfItems.size());
						} else {
							trollyBadge.setBadgeCount(0);
						}
					}
				}
			}
		}, AppConfig.getUserId());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		BehaviourUtil.record(9, "out", "");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// Unregisters the listeners set by search() and loadSearchData, so the service singleton
		// is no longer pointed at this activity.
		SearchService.getInstance().setSearchListener(null);
		SearchService.getInstance().setHistoryListener(null);
		CoverFadeListener.loadedUrls.clear();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		super.onDestroy();
	}

	private static class CoverFadeListener extends SimpleImageLoadingListener {

		static final List<String> loadedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUrls.add(imageUri);
				}
			}
		}
	}

	/**
	 * on click listener for views
	 **/
	@Override
	public void onClick(View v) {
		// One listener serves the cancel, bookshelf, search and clear-history buttons, dispatched
		// by view id.
		switch (v.getId()) {
		/** cancle button **/
		case R.id.search_cancle:
			/** cancle the search action and close the activity. **/
			onBackPressed();
			break;

			/** trolly button **/
		case R.id.search_trolly:
			// finish() only schedules the close, so targetPage is set while the activity is still
			// alive.
			finish();
			AppConfig.targetPage = 8;
			break;

			/** search button **/
		case R.id.search_action:
			searchKeyword = searchEditText.getText().toString().trim();
			search(searchKeyword);
			
			break;

			/** clear button **/
		case R.id.search_history_clear:
			/** clear the history items and text container**/
			searchHistory.clear();
			historyAdapter.notifyDataSetChanged();
			SearchService.getInstance().saveHistory(AppConfig.getUserId(), null);
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					ViewGroup.LayoutParams params = historyContainer.getLayoutParams();
					params.height = 0;
					historyContainer.setLayoutParams(params);
				}
				
			});
			break;

		default:
			break;
		}

	}

	/**
	 * Empty input only shows a toast. Otherwise this activity becomes the search listener, the
	 * dialog is shown and history is hidden, and the service call is posted to a Handler on the
	 * calling thread, so it runs after the current event has finished.
	 */
	final void search(final String keyword){

		if (!TextUtils.isEmpty(keyword)) {
			SearchService.getInstance().setSearchListener(this);
			loadingDialog.show();
			historyContainer.setVisibility(View.GONE);
			new Handler().post(new Runnable(){

				@Override
				public void run() {
					SearchService.getInstance().search(keyword);
				}
				
			});
		} else {
			showToast(getResources().getString(R.string.search_content_null));
		}
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, finish() is called and the base class's exit animation
		// is played.
		super.onBackPressed();
		finish();
		playExitAnimation();
	}

	/**
	 * Repeats the size calculation from initView, because the resource integer and screen width
	 * can differ after the change. Setting the same adapter again makes the grid rebuild its
	 * cells, so getView applies the new cover size.
	 */
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
		super.onConfigurationChanged(newConfig);  
		int type = getResources().getInteger(R.integer.main_fragment_type_weight);
		columnWidth = (AppContextHolder.getScreenWidth(this) - 20 * (type + 2)) / (type + 1f);
		itemHeight = columnWidth * 1.38f;

		resultGrid.setColumnWidth((int)columnWidth);

		if (null != resultAdapter) {

			resultGrid.setAdapter(resultAdapter);
		}
	}  

	@Override
	public void onSearchResult(int resultCode, String result) {
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
		
		historyContainer.setVisibility(View.GONE);
		if (1 == resultCode) {
			BehaviourUtil.record(9, "search_success", "");
			try {
				JSONArray jsonArray = new JSONArray(result);
				int size = jsonArray.length();
				// The list is cleared and refilled in place, so the grid's click handler and the
				// new adapter both read this same list. For example, "[{..},{..}]" yields two
				// items.
				searchResults.clear();
				for (int i = 0; i < size; i++) {
					ClassContextItemModel resultItem = new Gson()
					.fromJson(jsonArray.optJSONObject(i).toString(),
							ClassContextItemModel.class);
					searchResults.add(resultItem);
				}
				if (searchResults.size() > 0) {
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							// A new adapter is built on each successful search instead of
							// notifying the old one.
							resultAdapter = new SearchResultAdapter(searchResults);
							resultGrid.setAdapter(resultAdapter);
							resultGrid.setVisibility(View.VISIBLE);
							resultText.setVisibility(View.GONE);
						}
						
					});
				} else {
					resultGrid.setVisibility(View.GONE);
					resultText.setText(noResultText);
					resultText.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (-1 == resultCode) {
			BehaviourUtil.record(9, "search_failure", "");
			resultGrid.setVisibility(View.GONE);
			resultText.setText(getResources().getString(R.string.net_error));
			resultText.setVisibility(View.VISIBLE);
		} else {
			resultGrid.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(result)){
				resultText.setText(result);
			}
			resultText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onHistoryLoaded(int resultCode, List<ClassContextItemModel> data) {
		// resultCode is ignored. Non-empty data replaces the static history list itself, not a
		// copy, and a fresh adapter is attached to it. Null or empty data hides the panel and
		// keeps the previous history.
		if(data != null && data.size()>0){
			searchHistory = data;
			historyContainer.setVisibility(View.VISIBLE);
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					historyAdapter= new SearchHistoryAdapter();
					historyList.setAdapter(historyAdapter);
				}
				
			});
			
		}
		else {
			historyContainer.setVisibility(View.GONE);
		}
	}


	/**
	 * Matches on magazineid alone, so any issue of a magazine already on the shelf counts. For
	 * example, a shelf entry for magazine 5, issue 10 makes magazine 5, issue 11 report true. A
	 * null item or an empty shelf gives false.
	 */
	private boolean isInBookshelf(ClassContextItemModel item){

		if (bookshelfItems.size() > 0 && item != null) {
			for (ClassContextItemModel bookshelfItem : bookshelfItems) {
				if (item.magazineid == bookshelfItem.magazineid) {
					return true;
				}
			}
		}
		return false;
	}


	public class SearchResultAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list by reference; it is not copied.
		 */
		public ArrayList<ClassContextItemModel> items ;

		public SearchResultAdapter(ArrayList<ClassContextItemModel> is){
			items = is;
		}

		@Override
		public int getCount() {
			return items.size();

		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ResultItemHolder holder;
			// Cells are inflated once and reused through the tag holder. The cover size is applied
			// only at inflation, which is why onConfigurationChanged resets the adapter.
			if (convertView == null) {
				convertView = LayoutInflater.from(RaldavanSearchActivity.this)
						.inflate(R.layout.raldavan_item_search, null);
				holder = ResultItemHolder.from(convertView);

				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(
						(int)columnWidth, (int)itemHeight));

				convertView.setTag(holder);
			} else {
				holder = (ResultItemHolder) convertView.getTag();
			}
			
			// The join button's look is set on every bind, because a recycled cell may still show
			// the state of its previous item.
			holder.join.setVisibility(View.VISIBLE);
			if (isInBookshelf(items.get(position))) {
				holder.join.setBackgroundResource(R.drawable.button_solid_selected);
				holder.join.setTextColor(getResources().getColor(R.color.mg_font_white));
				holder.join.setText(getResources().getString(R.string.bookstore_selected));
			}
			else {
				holder.join.setBackgroundResource(R.drawable.button_selector_jointrolly);
				holder.join.setTextColor(getResources().getColor(R.color.mg_bg_red));
				holder.join.setText(getResources().getString(R.string.bookstore_joinbookshelf));
			}
			
			String magazineName = items.get(position).magazinename;
			if (StringUtils.isEmpty(magazineName)) {
				magazineName = "";
			}
			String title = magazineName;
			// A name longer than 6 characters is cut to its first 6 plus "..."; for example, a
			// 9-character name shows 6 characters and "...". A null or empty name shows as an
			// empty title.
			if(title.length()>6){
				title = title.substring(0, 6).concat("...");
			}
			holder.name.setText(title);

			// Each placeholder is filled in with String.replace, which replaces every occurrence,
			// so both {magazineid} slots are filled. For example, server S, path p, magazine 12
			// and issue 34 give S/p/12/12-34/cover_small.mg.
			String coverUrl = "{pageServer}/{path}/{magazineid}/"
					+ "{magazineid}-{issueid}/cover_small.mg";
			coverUrl = coverUrl.replace("{pageServer}", AppConfig.getPageServer());
			coverUrl = coverUrl.replace("{path}", items.get(position).path);
			coverUrl = coverUrl.replace("{magazineid}",
					String.valueOf(items.get(position).magazineid));
			coverUrl = coverUrl.replace("{issueid}",
					String.valueOf(items.get(position).issueid));

			ImageLoader.getInstance().displayImage(coverUrl,
					items.get(position).issueid, holder.image);

			// A new click listener is set on each bind, capturing this position and holder.
			holder.join.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isInBookshelf(items.get(position))) {
						/** display item has already been in bookshelf **/
						showToast(getString(R.string.truly_in_shelf));
					}

					else {
						// On resultCode 1 the item is appended to bookshelfItems, so later
						// isInBookshelf checks see it without a reload, and the button and badge
						// are updated at once.
						RequestManager.getInstance().addToBookshelf(new CatalogListener.UpdateListener() {

							@Override
							public void onBooksUpdated(int resultCode, Object data) {
								if (1 == resultCode) {
									bookshelfItems.add(items.get(position));
									holder.join.setBackgroundResource(R.drawable.button_solid_selected);
									holder.join.setTextColor(getResources().getColor(R.color.mg_font_white));
									holder.join.setText(getResources().getString(R.string.bookstore_selected));
									showToast(getString(R.string.add_to_shelf_success));
									trollyBadge.setBadgeCount(bookshelfItems
											.size());

								} else {
									showToast(getString(R.string.add_to_shelf_fail));
								}

							}

						}, AppConfig.getUserId(), items.get(position));
					}
				}

			});
			return convertView;
		}
	}

	/**
	 * Reads the static history on every call, so replacing that list needs a new adapter or a
	 * change notification before it shows.
	 */
	public class SearchHistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchHistory.size();
		}

		@Override
		public Object getItem(int position) {
			return searchHistory.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(RaldavanSearchActivity.this)
						.inflate(R.layout.item_search_history, null);
				holder = HistoryItemHolder.from(convertView);

				convertView.setTag(holder);
			} else {
				holder = (HistoryItemHolder) convertView.getTag();
			}
			// A position past the end of the history leaves the recycled row's text as it was.
			if(position < searchHistory.size()){

				// A null magazine name shows as an empty row.
				String hisname = searchHistory.get(position).magazinename !=null?searchHistory.get(position).magazinename:"";
				holder.text.setText(hisname);
			}
			return convertView;
		}
	}

	/**
	 * item holder of search result grid
	 */
	static final class ResultItemHolder {
		public ImageView image;
		public TextView name;
		public TextView join;

		private ResultItemHolder(ImageView image, TextView name,
				TextView join) {
			this.image = image;
			this.name = name;
			this.join = join;
		}

		/**
		 * Looks up the cover image, name text and join button once per inflated cell.
		 */
		public static ResultItemHolder from(View view) {
			return new ResultItemHolder(
					(ImageView) view.findViewById(R.id.iv_search_item),
					(TextView) view.findViewById(R.id.iv_search_name),
					(TextView) view.findViewById(R.id.iv_search_join));
		}
	}

	/**
	 * item holder of search history list
	 */
	static final class HistoryItemHolder {
		public TextView text;

		private HistoryItemHolder(TextView t) {
			text = t;
		}

		/**
		 * Looks up the single text view of a history row once per inflated row.
		 */
		public static HistoryItemHolder from(View view) {
			return new HistoryItemHolder(
					(TextView) view.findViewById(R.id.search_history_text));
		}
	}

	

}
