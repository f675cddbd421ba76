/*
 * Shows the table of contents of one issue as a two-level list and turns a tap into reading. The
 * starting Intent supplies the issue, the read type ("image" or "epub") and optionally a ready
 * flat catalog. initView calls loadCatalog, which uses that list, else a cached JSON catalog, else
 * a server request. Categories and their direct sublevels are flattened into the shared
 * flatCategories rows. showCatalog then either fills the adapter or toasts and closes. A tap logs
 * the read and then opens a reader or returns the choice through setResult before finishing.
 */
package com.raldavan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ResReadRemark;
import com.google.gson.reflect.TypeToken;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseNavActivity;
import com.raldavan.config.AppContext;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.Category;
import com.raldavan.model.FlatCategory;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.ReadPositionRecord;
import com.raldavan.record.ReadRecordManager;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * mListView is filled by the generated EpubCatalogActivity_ViewBinding.
 */
public class EpubCatalogActivity extends BaseNavActivity {

    @BindView(R.id.activity_menu_listview)
    ListView mListView;

    /**
     * Page name reported to the analytics agent between onResume and onPause.
     */
    private static final String PAGE_NAME = "MagazineCatalogActivity";
    private EpubCatalogActivity.FlatCategoryAdapter adapter = null;
    private List<Category> categories = new ArrayList<>();
    /**
     * The one row list this screen works on. The adapter is built on it, flattenCategories clears
     * and refills it, and showCatalog decides on its size whether to show the list or close.
     */
    private ArrayList<FlatCategory> flatCategories = new ArrayList<>();
    private IssueInfo issueInfo = null;
    private String readType = null;
    /**
     * When true, a tap opens the reader itself; otherwise the choice is handed back to the calling
     * screen through setResult.
     */
    private boolean isDetailFrom;
    private boolean isFromScan;
    private boolean isFromDownload;
    /**
     * Created with the activity, so its delayed finish() calls run on the main thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_catalog;
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initData(Bundle extras) {
        // Any of these may be absent; loadCatalog refuses to run without the issue and read type.
        issueInfo = extras.getParcelable("classitem");
        readType = extras.getString("readType");
        isDetailFrom = extras.getBoolean("isDetailFrom");
        isFromScan = extras.getBoolean("is_from_scan", false);
        isFromDownload = extras.getBoolean("isFromDownload", false);

        // A catalog passed in by the caller is used as is, and no cache or network lookup happens.
        ArrayList<FlatCategory> cats = extras.getParcelableArrayList("catalogs");
        if(cats != null)
            flatCategories = cats;
    }

    @Override
    protected void initView() {
        loadCatalog();
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PAGE_NAME);
        MobclickAgent.onPause(this);

        // Hides the loading indicator when the screen is paused, so it does not stay up while a
        // request is pending.
        hideLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PAGE_NAME);
        MobclickAgent.onResume(this);

    }


    public void loadCatalog() {
        // Without an issue or read type there is nothing to show: toast, then close after one
        // second so the message can be seen.
        if (issueInfo == null || StringUtils.isEmpty(readType)) {
            Toast.makeText(EpubCatalogActivity.this, AppContext.context.getString(R.string.str_data_request_fail), Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
            return;
        }
        // Title rules: an "image" issue of resource type 1 shows "resource_issue", for example
        // "Weekly_No.12". Type 3 shows only the resource name. Any other type leaves the title
        // unchanged.
        if (readType.equalsIgnoreCase("image")) {
            if (issueInfo.getResourceType() == 1)
                setNavTitle(String.format("%s_%s", issueInfo.getResourceName(), issueInfo.getIssueName()));
            else if (issueInfo.getResourceType() == 3) {
                setNavTitle(issueInfo.getResourceName());
            }
        } else if (readType.equalsIgnoreCase("epub")) {
            setNavTitle(issueInfo.getResourceName());
        }
        // The adapter is attached before any data arrives, so later results only need replaceAll.
        adapter = new EpubCatalogActivity.FlatCategoryAdapter(this, flatCategories);
        mListView.setAdapter(adapter);
        if (flatCategories == null || flatCategories.size() == 0) {
            // cached catalog first, otherwise request it from the server
            String k = "{username}_{issueid}_catalogInfo".replace("{username}", AppConfig2.getInstanceId() + "_" + AppConfig2.getUserName()).replace("{issueid}", String.valueOf(issueInfo.getIssueId()));
            // The key joins instance id, user name and issue id, for example instance 7, user
            // "amy" and issue 42 give "7_amy_42_catalogInfo".
            String catjson = CacheManager.getInstance(this).getString(k);
            if (!StringUtils.isEmpty(catjson)) {
                // If parsing yields null, categories stays empty, and showCatalog then toasts and
                // closes.
                List<Category> cats = (List<Category>) JsonUtils.fromJson(catjson, new TypeToken<List<Category>>() {
                }.getType());
                if (cats != null)
                    this.categories = cats;
                flattenCategories();
                showCatalog();
                // A cache hit skips the network request entirely.
                return;
            }
            showLoading();
            // The request runs on the io scheduler and its callbacks run on the main thread, where
            // the list can be touched.
            addSubscription(RetrofitManager.getService().getCatelogInfo("resource/catalogInfo", AppConfig2.getInstanceId()
                    , issueInfo.getResourceType(), issueInfo.getIssueId(), 3).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                            new ApiSubscriber<com.raldavan.model.instance.Response<List<Category>>>() {
                                @Override
                                protected void onFailure(String s) {
                                    // On failure the list keeps what it has; if that is empty,
                                    // showCatalog toasts and closes.
                                    showCatalog();
                                }

                                @Override
                                protected void onError(String s) {
                                    showCatalog();
                                }

                                @Override
                                protected void onSuccess(com.raldavan.model.instance.Response<List<Category>> categoryApiResponse) {
                                    // Only a non-empty response replaces the categories. Clearing
                                    // first keeps a repeated load from duplicating entries. An empty
                                    // one still goes through showCatalog, which toasts and closes.
                                    if (categoryApiResponse != null && categoryApiResponse.data != null && categoryApiResponse.data.size() > 0) {
                                        categories.clear();
                                        categories.addAll(categoryApiResponse.data);
                                        flattenCategories();
                                    }
                                    showCatalog();
                                }
                            }));
        }
    }

    /**
     * Renders one item_menu row per FlatCategory and wires each row's tap to the reader or result
     * logic.
     */
    private class FlatCategoryAdapter extends SuperAdapter<FlatCategory> {


        FlatCategoryAdapter(Context context, List<FlatCategory> categories) {
            super(context, categories, R.layout.item_menu);
        }

        @Override
        public void onBind(SuperViewHolder helper, int viewType, final int position, final FlatCategory data) {
            // Top-level rows use the main text color and hide the page number. The one exception
            // is an "image" issue of resource type 3, where the page number is shown.
            if (data.level == 0) {
                helper.setText(R.id.item_menu_content, Html.fromHtml(data.category.getName()));
                helper.setTextColor(R.id.item_menu_content, getContext().getResources().getColor(R.color.front_context));
                helper.setVisibility(R.id.item_menu_page, View.GONE);
                if (readType.equalsIgnoreCase("epub"))
                    helper.setBackgroundResource(R.id.item_menu_root, R.drawable.listview_item_selector_menu);
                else if (readType.equalsIgnoreCase("image")) {

                    helper.setBackgroundResource(R.id.item_menu_root, R.drawable.listview_item_selector_nostatus);
                    if (issueInfo.getResourceType() == 3) {
                        helper.setVisibility(R.id.item_menu_page, View.VISIBLE);
                        helper.setText(R.id.item_menu_page, String.valueOf(data.category.getPage()));
                    }

                }
            } else {
                // Sublevel rows always get their page text but show it only for "image". The name
                // is indented with four non-breaking spaces, which Html.fromHtml keeps.
                if (readType.equals("epub")) {
                    helper.setVisibility(R.id.item_menu_page, View.GONE);
                } else if (readType.equals("image")) {
                    helper.setVisibility(R.id.item_menu_page, View.VISIBLE);
                }
                helper.setText(R.id.item_menu_page, String.valueOf(data.category.getPage()));

                helper.setTextColor(R.id.item_menu_content, getContext().getResources().getColor(R.color.front_tip));
                helper.setText(R.id.item_menu_content, Html.fromHtml(String.format("&nbsp;&nbsp;&nbsp;&nbsp;%s", data.category.getName())));
                helper.setBackgroundResource(R.id.item_menu_root, R.drawable.listview_item_selector_menu);
            }
            helper.setOnClickListener(R.id.item_menu_root, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (readType.equals("image")) {
                        ReadPositionRecord rec = new ReadPositionRecord();
                        rec.issueid = issueInfo.getIssueId();
                        // The stored page is the catalog page plus the issue's start offset, for
                        // example page "5" with start 2 gives 7.
                        rec.page = StringUtils.toInt(data.category.getPage()) + issueInfo.getStart();
                        // Drops any earlier record for this issue before saving, so the new
                        // position is the one kept.
                        ReadRecordManager.getInstance().remove(rec.issueid);
                        ReadRecordManager.getInstance().save(rec);
                        /******************阿里、记录打开杂志行为********************/
                        try{
                            // The logging sits in a try block, so an exception while logging is
                            // printed and navigation still goes ahead.
                            if(issueInfo != null){
                                ResReadRemark logRemark = new ResReadRemark(AppConfig2.getUserId(),AppConfig2.getInstanceId(),"","",
                                        0,0,0);
                                AliLogHelper.getInstance().logRead(issueInfo.getResourceType(),
                                        issueInfo.getResourceId(), issueInfo.getIssueId(),
                                        rec.page + "",1, logRemark);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        /******************阿里、记录打开杂志行为********************/

                        if (isDetailFrom) {
                            // The bundle carries 0 as the second argument; the chosen page travels
                            // through the record saved above.
                            openActivity(MagazineReaderActivity.class, MagazineReaderActivity.createBundle(issueInfo, 0, isFromScan,isFromDownload));
                        } else {
                            Intent intent = new Intent();

                            // An empty RESULT_OK intent; the position is in the saved read record,
                            // not in the result.
                            setResult(RESULT_OK, intent);

                        }
                        finish();


                    } else if (readType.equals("epub")) {
                        /******************阿里、记录打开杂志行为********************/
                        try{
                            if(issueInfo != null){
                                ResReadRemark logRemark = new ResReadRemark(AppConfig2.getUserId(),AppConfig2.getInstanceId(),"","",
                                        0,0,0);
                                // Epub reads are logged with the catalog page as it stands (no
                                // start offset) and the value 3 where image reads pass 1.
                                AliLogHelper.getInstance().logRead(issueInfo.getResourceType(),
                                        issueInfo.getResourceId(), issueInfo.getIssueId(),
                                        data.category.getPage() + "",3, logRemark);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        /******************阿里、记录打开杂志行为********************/
                        if (isDetailFrom) {
                            // The epub reader is given the converted catalog page directly in its
                            // bundle.
                            openActivity(EpubReaderActivity.class, EpubReaderActivity.createBundle(issueInfo, StringUtils.toInt(data.category.getPage()), isFromScan,isFromDownload,false));
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("issue_catalog", data);
                            intent.putExtra("page", StringUtils.toInt(data.category.getPage()));
                            // Result code 2 carries the tapped row and its page number back to the
                            // caller.
                            setResult(2, intent);
                        }
                        finish();
                    }
                }
            });
        }
    }

    private void back() {
        // The two second delay leaves time for the empty-catalog toast before the screen closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000L);
    }

    private void flattenCategories() {
        // With no categories the flat list is left untouched, so rows passed in by the caller
        // survive.
        if (categories.size() <= 0)
            return;
        flatCategories.clear();
        for (Category cat : categories) {
            // Only two levels are flattened: each category becomes a level 0 row followed by its
            // direct sublevels as level 1 rows. Anything deeper is not shown.
            flatCategories.add(new FlatCategory(0, cat));
            if (cat.getSublevels() != null && cat.getSublevels().size() > 0) {
                for (Category subCat : cat.getSublevels()) {
                    flatCategories.add(new FlatCategory(1, subCat));
                }
            }
        }
    }

    private void showCatalog() {
        // The single end point of every load path (caller list, cache, request success, failure
        // and error), so loading is always hidden here.
        hideLoading();
        if (flatCategories.size() > 0) {
            adapter.replaceAll(flatCategories);
        } else {
            Toast.makeText(EpubCatalogActivity.this, AppContext.context.getString(R.string.catalog_empty_tip), Toast.LENGTH_SHORT).show();
            back();
        }
    }
}
