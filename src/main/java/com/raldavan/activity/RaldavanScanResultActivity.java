/*
 * Shows what a scanned code resolves to. The scan text arrives in the result extra, and once
 * DownloadService reports the user's download tasks, the text and its query parameters are sent to
 * the server through HttpRequestManager. The scan reply becomes a ClassContextItemModel held in
 * currentItem, which drives the cover, name, cart toggle and download button. currentItem,
 * trolleyIds and downloads are shared between the listeners set in initView, the two callbacks and
 * SearchAdapter. Download progress state lives in the app-wide AppConfig.downloadState and in
 * ImageLoader.
 */
package com.raldavan.activity;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.R;

import com.google.gson.Gson;
import com.raldavan.base.BaseActivity;
import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.api.ImageLoader;
import com.raldavan.app.AppConfig;
import com.raldavan.app.AppContextHolder;
import com.raldavan.download.DownloadCallbacks.DownloadListener;
import com.raldavan.download.DownloadService;
import com.raldavan.util.BehaviourUtil;
import com.raldavan.utils.Logger;
import com.raldavan.utils.StringUtils;
import com.raldavan.model.ClassContextItemModel;
import com.raldavan.model.DownloadItemModel;
import com.raldavan.widget.LoadingDialog;
import com.raldavan.widget.MyBadgeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RaldavanScanResultActivity extends BaseActivity implements OnClickListener,ApiCallbacks.ScanListener,DownloadListener {
  @Override
  protected int getLayoutId() {
    return R.layout.raldavan_activity_scan_result;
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

  private static final String pageName = RaldavanScanResultActivity.class.getName();

  private Button backButton = null;//返回Button
  private ImageView trolleyIcon = null;//购物车图标
  private ImageView coverImage = null;//封面图
  private TextView resultText = null;//扫描失败文字
  private GridView historyGrid = null;
  private LinearLayout historyContainer = null;//历史布局
  private RelativeLayout imageContainer = null;//扫描成功布局
  private TextView nameText = null;//期的名称
  TextView joinTrolleyText = null;//加入购物车
  Button downloadButton = null;//下载按钮
  /**
   * Null until onScanResult parses a reply. While it is null, the cart tap only shows a failure
   * toast and the download tap does nothing.
   */
  ClassContextItemModel currentItem = null;
  List<ClassContextItemModel> searchResults = new ArrayList<ClassContextItemModel>();
  private SearchAdapter adapter = null;
  private String scanResult = null;
  private LoadingDialog loadingDialog = null;
  /**
   * Cart selection keyed by magazineid, so it holds one entry per magazine; its size is the badge
   * count.
   */
  SparseArray<ClassContextItemModel> trolleyIds = new SparseArray<ClassContextItemModel>();
  MyBadgeView badgeView;
  
  private float itemWidth,itemHeight;
  
  /**
   * Download tasks from DownloadService. The list is replaced only by a non-empty list of type 1;
   * otherwise it stays empty.
   */
  private List<DownloadItemModel> downloads = new ArrayList<DownloadItemModel>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.log(pageName + " [onCreate]");
    initData();
    PushAgent.getInstance(this).onAppStart();
  }

  public void initView() {
    Logger.log(pageName + " [initView]");
    backButton = (Button) findViewById(R.id.scan_result_back);
    backButton.setOnClickListener(this);
    trolleyIcon = (ImageView) findViewById(R.id.scan_result_trolly);
    trolleyIcon.setOnClickListener(this);
    imageContainer = (RelativeLayout) findViewById(R.id.scan_result_image_container);
    coverImage = (ImageView) findViewById(R.id.scan_result_image);
    nameText = (TextView) imageContainer.findViewById(R.id.scan_result_name);
    joinTrolleyText = (TextView) imageContainer.findViewById(R.id.scan_result_jointrolly);
    downloadButton = (Button) imageContainer.findViewById(R.id.scan_result_download);

    // Cover size is derived from the screen width. With a 1080 px screen and cols 3, width = (1080
    // - 20 * 5) / 4 = 245 and height = 1.38 * 245 = 338.1, cast to 338.
    int cols = getResources().getInteger(R.integer.main_fragment_type_weight);
    itemWidth = (float)(AppContextHolder.getScreenWidth(this)-(20*(cols + 2)))/(cols+1.0f);

    itemHeight = 1.38f * itemWidth;
    coverImage.setLayoutParams(new RelativeLayout.LayoutParams((int) itemWidth, (int) itemHeight));

    trolleyIcon.setVisibility(View.GONE);
    joinTrolleyText.setVisibility(View.GONE);
    downloadButton.setVisibility(View.VISIBLE);

    badgeView = new MyBadgeView(this);
    badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);//徽章显示在view的右上角
    // The badge draws its count on the cart icon.
    badgeView.setTargetView(trolleyIcon);
    joinTrolleyText.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (currentItem != null) {
          // A tap toggles the magazine in trolleyIds and switches the text, icon, background and
          // colour between the selected and unselected styles. The badge then shows the new count,
          // for example 2 for two selected magazines, or hides at zero.
          if (trolleyIds != null && trolleyIds.indexOfKey(currentItem.magazineid) > -1) {
            trolleyIds.remove(currentItem.magazineid);
            joinTrolleyText.setText(getResources().getString(R.string.bookstore_select));
            joinTrolleyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_trolly, 0, 0, 0);
            joinTrolleyText.setBackgroundResource(R.drawable.bg_trolly);
            joinTrolleyText.setTextColor(getResources().getColor(R.color.mg_font_black));
          } else {
            trolleyIds.put(currentItem.magazineid, currentItem);
            joinTrolleyText.setText(getResources().getString(R.string.bookstore_selected));
            joinTrolleyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selected, 0, 0, 0);
            joinTrolleyText.setBackgroundResource(R.drawable.button_solid_selected);
            joinTrolleyText.setTextColor(getResources().getColor(R.color.mg_font_white));
            MobclickAgent.onEvent(RaldavanScanResultActivity.this, "join_trolley");
          }
          if(trolleyIds.size()>0){
            badgeView.setText(String.valueOf(trolleyIds.size()));
            badgeView.show();
          }else{
            badgeView.hide();
          }
        } else {
          // With no scanned item, the tap only shows the jointrolly failure toast.
          Toast.makeText(RaldavanScanResultActivity.this, getResources().getString(R.string.scan_result_jointrolly_failure), Toast.LENGTH_SHORT)
          .show();
        }
      }
    });

    historyContainer = (LinearLayout) findViewById(R.id.search_history_container);
    historyGrid = (GridView) findViewById(R.id.scan_history_record_gridview);
    historyGrid.setSelector(new ColorDrawable(0));//去除默认的点击item背景色
    historyGrid.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      }
    });
    resultText = (TextView) findViewById(R.id.scan_result_textview);
    coverImage.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // The issue opens in the reader, cover first.
        Bundle bundle = new Bundle();
        bundle.putParcelable("classitem", currentItem);
        openActivity(RaldavanReaderMainActivity.class, bundle);
        MobclickAgent.onEvent(RaldavanScanResultActivity.this, "look_scan_cover");
      }
    });
    downloadButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (currentItem != null) {
          // AppConfig.downloadState is shared app-wide. 1 means running: if this issue is the one
          // downloading, tap pauses and sets 2. 2 means paused: tap resumes and sets 1. Otherwise
          // a fresh download starts.
          if (AppConfig.downloadState == 1 && ImageLoader.getInstance().isDownloading(currentItem.issueid)) {
            ImageLoader.getInstance().pause(currentItem.issueid);
            downloadButton.setText(getResources().getString(R.string.scan_download));
            AppConfig.downloadState = 2;
          } else if(AppConfig.downloadState == 2){
            ImageLoader.getInstance().resume(currentItem.issueid);
            downloadButton.setText(getResources().getString(R.string.scan_download_pause));
            AppConfig.downloadState = 1;
          } else {
            ImageLoader.getInstance().setUserId(AppConfig.getUserId());
            downloadButton.setText(getResources().getString(R.string.scan_download));
            startDownload();
            MobclickAgent.onEvent(RaldavanScanResultActivity.this, "scan_download");
          }
        }
      }
    });
    // The dialog's message is scan_result_commit; handleScanResult shows it just before the
    // request.
    loadingDialog = LoadingDialog.create(this).withMessage(getResources().getString(R.string.scan_result_commit));

    // The raw scan text is stored here and processed later, from onDownloadTasks.
    scanResult = getIntent().getStringExtra("result");
    // Registering as listener before loadTasks lets the task list come back to onDownloadTasks,
    // which is where the scan handling begins.
    DownloadService.getInstance().setDownloadListener(this);
    DownloadService.getInstance().loadTasks(AppConfig.getUserId());
  }

  @Override
  public void onDownloadTasks(int type,
                            List<DownloadItemModel> downloads) {
    // handleScanResult is called only here in this class, so the scan is processed only after
    // DownloadService answers, whether or not any tasks came back.
    if (type == 1 && downloads.size() > 0) {
      this.downloads = downloads;
    }
    handleScanResult(scanResult);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Recomputes the cover size with the same formula as initView, since the screen width can
    // change with the configuration, for example on rotation.
    int cols = getResources().getInteger(R.integer.main_fragment_type_weight);
      itemWidth = (float)(AppContextHolder.getScreenWidth(this)-(20*(cols + 2)))/(cols+1.0f);
      itemHeight = 1.38f * itemWidth;
      coverImage.setLayoutParams(new RelativeLayout.LayoutParams((int) itemWidth, (int) itemHeight));
  }

  public void initData() {
  };

  /**
   * Requires currentItem; the download button calls this only when it is non-null.
   */
  final void startDownload() {
    ArrayList<String> imagePaths = new ArrayList<String>();
    String cdate = AppConfig.getDate();
    int len = currentItem.count;
    // One URL is built per page, numbered 1 to count. A count of 3 gives three URLs for pages 1, 2
    // and 3, and a count of 0 gives an empty list.
    for (int i = 1; i < len + 1; i++) {
      // The page file name comes from the native filehash of issue id, magazine id, page number
      // and the AppConfig date, and it replaces pic{n} in the template.
      String str = AppConfig.hashJni.filehash(
          String.valueOf(currentItem.issueid),
          String.valueOf(currentItem.magazineid), i, cdate);
      // String.replace swaps every occurrence, so both {magazineid} slots get the same id; {key}
      // becomes big.
      String url = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.mg"
        .replace("{pageServer}", AppConfig.getPageServer())
        .replace("{path}", currentItem.path)
        .replace("{magazineid}", String.valueOf(currentItem.magazineid))
        .replace("{issueid}", String.valueOf(currentItem.issueid))
        .replace("pic{n}", str)
        .replace("{key}", "big");
      imagePaths.add(url);
    }
    // The issue is recorded in the app-wide downloadingIssues map under its own id.
    AppConfig.downloadingIssues.put(currentItem.issueid,currentItem.issueid);
    // When ImageLoader reports tasks to this listener, the shared downloadState becomes 1, which
    // the download button reads as running.
    ImageLoader.getInstance().setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadTasks(int type, List<DownloadItemModel> list) {
        AppConfig.downloadState = 1;
      }
    });
    ImageLoader.getInstance().startDownload(imagePaths, currentItem,0);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(pageName);
    MobclickAgent.onResume(this);
    // Behaviour records with code 8 pair "in" on resume with "out" on pause.
    BehaviourUtil.record(8, "in", "");
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(pageName);
    MobclickAgent.onPause(this);
    BehaviourUtil.record(8, "out", "");
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    Logger.log(pageName + " [onClick]," + "点击了" + v.getId());
    switch (v.getId()) {
      case R.id.scan_result_back:
        finish();
        // Back closes the screen with the right-slide animation pair.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        break;
      case R.id.scan_result_trolly:
        // The cart icon sets the shared AppConfig.currentTab to 2 before closing, with the same
        // slide-out animation as back.
        AppConfig.currentTab = 2;
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        break;
    }
  }

  /**
   * 处理扫描返回结果
   */
  private void handleScanResult(String scannerResult) {
    // There are three outcomes. Empty text shows the exception notice, the literal string result
    // hides the text and stops, and anything else is parsed and sent to the server.
    if (TextUtils.isEmpty(scannerResult)) {
      resultText.setVisibility(View.VISIBLE);
      resultText.setText(getResources().getString(R.string.scan_result_exception_notice));
      return;
    } else if (scannerResult.equals("result")) {
        resultText.setVisibility(View.GONE);
      return;
    } else {
      HashMap<String, String> queryParams = parseQueryParams(scannerResult);
      // A null map means the text had no '?'. An empty map still sends the request, with qrid 0.
      if (queryParams != null) {
        // query data
        JSONObject json = new JSONObject();
        try {
          json.put("userid", AppConfig.getUserId());
          json.put("orgid", AppConfig.getOrgId());
          json.put("qrstring", scannerResult);
          // A missing qrid parameter is sent as the number 0; a present one is sent as the string
          // taken from the scan text.
          if (queryParams.containsKey("qrid")) {
            json.put("qrid", queryParams.get("qrid"));
          } else {
            json.put("qrid", 0);
          }
          json.put("device",AppConfig.getDeviceInfo(this));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // The loading dialog stays up until onScanResult dismisses it, whatever the reply type.
        loadingDialog.show();
        // Registering as scan listener before requestScan routes the server reply to onScanResult.
        HttpRequestManager.getInstance().setScanListener(this);
        HttpRequestManager.getInstance().requestScan(json);
      } else {
          resultText.setVisibility(View.VISIBLE);
          resultText.setText(getResources().getString(R.string.scan_result_exception_notice));
        return;
      }
    }
  }

  /**
   * 处理扫描结果
   */
  private HashMap<String, String> parseQueryParams(String url) {
    HashMap<String, String> params = new HashMap<String, String>();
    // Only text after the first '?' is read; it is split on '&' and then each piece on '='. For
    // example, x?qrid=5&a&b=1=2 gives {qrid=5, b=1}: a has no value and is dropped, and a value
    // containing '=' keeps only the part up to the next '='. Later duplicate keys overwrite
    // earlier ones, and no URL decoding is done.
    if (url.contains("?")) {
      String substring = url.substring(url.indexOf("?") + 1, url.length());
      if (substring.contains("&")) {
        String[] paramsArray = substring.split("&");
        for (int i = 0; i < paramsArray.length; i++) {
          String[] vals = paramsArray[i].split("=");
          if (vals.length >= 2) {
            params.put(vals[0], vals[1]);
          }
        }
      } else {
        String[] vals = substring.split("=");
        if (vals.length >= 2) {
          params.put(vals[0], vals[1]);
        }
      }
    } else {
      // Text with no '?' returns null, which handleScanResult treats as an unreadable code.
      params = null;
    }
    return params;
  }

  /**
   * 处理扫码结果
   */
  @Override
  public void onScanResult(int type, String result) {
    // The dialog is dismissed before branching, so every reply type closes it.
    loadingDialog.dismiss();
    // Type 1 is success and -1 is failure; any other value shows resultText with its current text.
    if (1 == type) {
      BehaviourUtil.record(8, "scan_success", "");

      try {
        JSONObject json = new JSONObject(result);
        Gson gson = new Gson();
        // The reply is parsed as JSON first, so a malformed reply ends in scan_request_failure
        // before Gson runs.
        currentItem = gson.fromJson(json.toString(),ClassContextItemModel.class);
      } catch (JSONException e) {
        e.printStackTrace();
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(getResources().getString(R.string.scan_request_failure));
        return;
      }
      // The cover URL uses the same template as the page URLs in startDownload, ending in
      // cover_small.mg.
      String coverPath = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/cover_small.mg"
        .replace("{pageServer}", AppConfig.getPageServer())
        .replace("{path}", currentItem.path)
        .replace("{magazineid}", String.valueOf(currentItem.magazineid))
        .replace("{issueid}", String.valueOf(currentItem.issueid));
      // Showing the image container reveals the name, cart text and download button it holds.
      nameText.setText(currentItem.magazinename);
      imageContainer.setVisibility(View.VISIBLE);
      ImageLoader.getInstance().displayImage(coverPath, currentItem.issueid, coverImage);
      // Entries of searchResults with the scanned magazineid are removed by index.
      if(searchResults!=null){
        for (int i = 0; i < searchResults.size(); i++) {
          if(searchResults.get(i).magazineid==currentItem.magazineid){
            searchResults.remove(i);
          }
        }
      }

      if (trolleyIds != null && currentItem != null) {
        // A magazine already in trolleyIds shows the selected cart style.
        if (trolleyIds.indexOfKey(currentItem.magazineid) > -1) { // 加入购物车
          joinTrolleyText.setBackgroundResource(R.drawable.button_solid_selected);
          joinTrolleyText.setTextColor(getResources().getColor(R.color.mg_font_white));
          joinTrolleyText.setText(getResources().getString(R.string.bookstore_selected));
        }
      }
      if(adapter!=null){
        adapter.notifyDataSetChanged();
      }
      // The check runs for each task whose issue id, converted with StringUtils.toInt, equals the
      // scanned issue. Progress 100 shows downloaded and returns at once. A task ImageLoader
      // reports as paused, or as neither paused nor downloading, shows the pause string, and an
      // active one shows downloading.
      if (downloads.size() > 0) {

        for (DownloadItemModel item : downloads) {
          if (StringUtils.toInt(item.item.getIssueId()) == currentItem.issueid) {
            if (item.progress == 100) {
              downloadButton.setText(getResources()
                                     .getString(R.string.scan_download_downloaded));
              return;
            } else if (ImageLoader.getInstance().isPaused(currentItem.issueid)) {
              downloadButton.setText(getResources()
                                     .getString(R.string.scan_download_pause));
            } else if (ImageLoader.getInstance().isDownloading(currentItem.issueid)) {
              downloadButton.setText(getResources()
                                     .getString(R.string.scan_download_downloading));
            } else {
              downloadButton.setText(getResources()
                                     .getString(R.string.scan_download_pause));
            }
          }
        }
        // With tasks present the method ends here; with none, the button keeps its current label.
        return;
      }
    } else if(-1 == type){
      BehaviourUtil.record(8, "scan_failure", "");
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(getResources().getString(R.string.scan_request_failure));
    } else {
        resultText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Adapter over the activity's searchResults, reached through its activity field. Each row shows
   * a cover, the magazine name and a cart toggle that shares trolleyIds and the badge with the
   * main cart text.
   */
  public class SearchAdapter extends BaseAdapter {
    RaldavanScanResultActivity activity;

    @Override
    public int getCount() {
      return activity.searchResults.size();
    }

    @Override
    public Object getItem(int position) {
      return activity.searchResults.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      final ItemHolder holder;
      // Rows are inflated once and reused; the ItemHolder stored as the tag saves repeated
      // findViewById calls.
      if (convertView == null) {
        convertView = LayoutInflater.from(activity).inflate(R.layout.raldavan_item_search,
                                                            null);
        holder = ItemHolder.from(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ItemHolder) convertView.getTag();
      }
      String name = activity.searchResults.get(position).magazinename;
      // The join text is hidden when AppConfig says the cart is hidden.
      if(AppConfig.isTrolleyHidden()){
        holder.joinText.setVisibility(View.GONE);
      }
      // Rows for magazines already in trolleyIds get the selected style.
      if (activity.trolleyIds != null && activity.trolleyIds.indexOfKey(activity.searchResults.get(position).magazineid) > -1) {
        holder.joinText.setBackgroundResource(R.drawable.button_solid_selected);
        holder.joinText.setTextColor(activity.getResources().getColor(R.color.mg_font_white));
        holder.joinText.setText(activity.getResources().getString(R.string.bookstore_selected));
      }
      // A name that StringUtils.isEmpty treats as empty is shown as blank text.
      if (StringUtils.isEmpty(name)) {
        name = "";
      }
      holder.nameText.setText(name);
      String imagePath = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/cover_small.mg"
        .replace("{pageServer}", AppConfig.getPageServer())
        .replace("{path}", activity.searchResults.get(position).path)
        .replace("{magazineid}", String.valueOf(activity.searchResults
                                                .get(position).magazineid))
        .replace("{issueid}", String.valueOf(activity.searchResults
                                             .get(position).issueid));
      ImageLoader.getInstance().displayImage(imagePath, activity.searchResults.get(position).issueid, holder.coverImage);

      // The listener captures position, so a tap toggles the item at the position the row had when
      // it was bound. The badge count is updated the same way as in initView.
      holder.joinText.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          if (activity.trolleyIds != null) {
            if (activity.trolleyIds.indexOfKey(activity.searchResults.get(position).magazineid) > -1) {
              activity.trolleyIds.remove(activity.searchResults.get(position).magazineid);
              holder.joinText.setText(activity.getResources()
                                      .getString(R.string.bookstore_select));
              holder.joinText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_trolly,
                                                                      0, 0,
                                                                      0);
              holder.joinText.setBackgroundResource(R.drawable.bg_trolly);
              holder.joinText.setTextColor(activity.getResources()
                                           .getColor(R.color.mg_font_black));
            } else {
              activity.trolleyIds.put(activity.searchResults.get(position).magazineid,
                                      activity.searchResults.get(position));
              holder.joinText.setText(activity.getResources()
                                      .getString(R.string.bookstore_selected));
              holder.joinText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selected,
                                                                      0, 0,
                                                                      0);
              holder.joinText.setBackgroundResource(R.drawable.button_solid_selected);
              holder.joinText.setTextColor(activity.getResources()
                                           .getColor(R.color.mg_font_white));
              MobclickAgent.onEvent(activity,
                                "join_trolley");
            }
            if(activity.trolleyIds.size()>0){
              activity.badgeView.setText(String.valueOf(activity.trolleyIds.size()));
              activity.badgeView.show();
            }else{
              activity.badgeView.hide();
            }
          }
        }
      });
      return convertView;
    }
  }

  /**
   * Holds the three child views of one search row; from looks them up once by id and the holder is
   * then kept as the row's tag.
   */
  static final class ItemHolder {
    public ImageView coverImage;
    public TextView nameText;
    public TextView joinText;
    private ItemHolder(final ImageView coverImage,
                       final TextView nameText,
                       final TextView joinText) {
      this.coverImage = coverImage;
      this.nameText = nameText;
      this.joinText = joinText;
    }
    public static ItemHolder from(final View view) {
      return new ItemHolder(
          (ImageView) view.findViewById(R.id.iv_search_item),
          (TextView) view.findViewById(R.id.iv_search_name),
          (TextView) view.findViewById(R.id.iv_search_join)
      );
    }
  }
}
