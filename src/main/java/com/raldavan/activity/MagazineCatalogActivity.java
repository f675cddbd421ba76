/*
 * Shows one issue's table of contents as a flat, two-level list and acts on a tapped entry. Extras
 * supply the issue, the read type ("image" or "epub") and routing flags, and initData calls
 * loadCatalog. loadCatalog sets the title and attaches the adapter to the flatCategories list. It
 * then fills categories from a per-user cache entry, or failing that from the catalogInfo request.
 * flattenCategories converts that tree into the shared list, and showCatalog either hands it to
 * the adapter or shows an empty tip and closes. A tap either opens the matching reader or returns
 * a result to the caller.
 */
package com.raldavan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;

import c.i.c_2;

import cn.com.teldadex.R;

import com.google.gson.reflect.TypeToken;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.client.ApiClient;
import com.raldavan.base.BaseActivity;
import com.raldavan.base.BaseNavActivity;
import com.raldavan.config.AccountSession;
import com.raldavan.db.ReadPositionStore;
import com.raldavan.model.Category;
import com.raldavan.model.FlatCategory;
import com.raldavan.model.IssueInfo;
import com.raldavan.model.ReadPositionRecord;
import com.raldavan.model.instance.ApiResponse;
import com.raldavan.utils.CacheManager;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.StringUtils;
import com.raldavan.widget.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.a.a.p;
import org.a.a.q;

public class MagazineCatalogActivity extends BaseNavActivity {
    @BindView(R.id.activity_menu_listview)
    ListView mListView;
    /**
     * Created in loadCatalog before any path that reaches showCatalog, which uses it without a
     * null check.
     */
    private FlatCategoryAdapter adapter = null;

    /**
     * Category tree. It is replaced by the cached JSON list, or cleared and refilled from a
     * network response.
     */
    private List<Category> categories = new ArrayList<Category>();
    /**
     * The same list object is given to the adapter's constructor. It is cleared and refilled in
     * place, never reassigned.
     */
    private final ArrayList<FlatCategory> flatCategories = new ArrayList<FlatCategory>();

    private IssueInfo issueInfo = null;
    private String readType = null;
    /**
     * fromDetail decides on tap whether a reader activity is opened or a result is returned.
     * fromScan and fromDownload are only forwarded to the reader.
     */
    private boolean fromDetail;
    private boolean fromScan;
    private boolean fromDownload;

    private static final String TAG = "MagazineCatalogActivity";

    @Override
    protected void readExtras(Bundle extras) {
        // The booleans default to false when their keys are absent.
        issueInfo = extras.getParcelable("classitem");
        readType = extras.getString("readType");
        fromDetail = extras.getBoolean("isDetailFrom");
        fromScan = extras.getBoolean("is_from_scan", false);
        fromDownload = extras.getBoolean("isFromDownload", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_catalog;
    }

    @Override
    protected View getCustomView() {
        return null;
    }

    @Override
    protected boolean isNavEnabled() {
        return true;
    }


    /**
     * Walks only two levels: each category becomes a level-0 entry followed by its direct
     * sublevels at level 1. Deeper levels are dropped. For example, A(subs A1, A2) and B produce
     * A/0, A1/1, A2/1, B/0. An empty tree returns early and leaves the list untouched.
     */
    private void flattenCategories() {
        if (categories.size() <= 0) return;
        flatCategories.clear();
        for (Category category : categories) {
            flatCategories.add(new FlatCategory(0, category));
            if (category.getSublevels() != null && category.getSublevels().size() > 0) {
                for (Category subCategory : category.getSublevels()) {
                    flatCategories.add(new FlatCategory(1, subCategory));
                }
            }
        }
    }

    private void showCatalog() {
        dismissLoading();
        // With nothing to show, the user sees the empty tip and the page closes after a delay. An
        // empty or failed fetch ends here because the list is still empty.
        if (flatCategories.size() > 0) {
            adapter.e(flatCategories);

        } else {
            ToastHelper.makeText(this, getString(R.string.catalog_empty_tip), Toast.LENGTH_SHORT).show();
            finishDelayed();
        }
    }

    @Override
    protected void initData() {
        loadCatalog();
    }

    /**
     * 加载目录信息
     */
    public void loadCatalog() {
        // Both values are dereferenced below for the title, the cache key and the request, so the
        // method returns early without them.
        if (issueInfo == null || StringUtils.isEmpty(readType)) {
            ToastHelper.makeText(this, "", Toast.LENGTH_SHORT).show();
            uiHandler.b(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
            return;
        }

        // 设置标题
        if (readType.equalsIgnoreCase("image")) {
            // Resource type 1 formats a title from the resource and issue names, and type 3 uses
            // the resource name alone. Any other type, or a read type that is neither "image" nor
            // "epub", keeps the existing title.
            if (issueInfo.getResourceType() == 1) {
                String menu = "";
                setNavTitle(String.format(menu,
                        issueInfo.getResourceName(),
                        issueInfo.getIssueName()));
            } else if (issueInfo.getResourceType() == 3) {
                setNavTitle(issueInfo.getResourceName());
            }

        } else if (readType.equalsIgnoreCase("epub")) {
            setNavTitle(issueInfo.getResourceName());
        }

        adapter = new FlatCategoryAdapter(this, flatCategories);
        mListView.setAdapter(adapter);

        // Loads only when the list is empty, so a list that is already filled is not fetched
        // again.
        if (flatCategories == null || flatCategories.size() == 0) {

            // 读取本地存储
            String keyFormat = "{username}_{issueid}_catalogInfo";
            // The cache is keyed per user and issue. For example, user id 7, name "amy" and issue
            // 42 give "7_amy_42_catalogInfo".
            String key = keyFormat.replace("{username}", AccountSession.getUserId() + "_" + AccountSession.getUserName()).replace("{issueid}",
                    String.valueOf(issueInfo.getIssueId()));

            String ret = CacheManager.getInstance(this).getString(key);
            if (!StringUtils.isEmpty(ret)) {
                // Replaces the categories reference with the deserialized list, then flattens and
                // shows it without any network call.
                categories = (List<Category>) JsonUtils.fromJson(ret, new TypeToken<List<Category>>() {
                }.getType());
                flattenCategories();
                showCatalog();
            } else {
                // On a cache miss it shows a cancellable loading tip. It then requests the catalog
                // with the org id, resource type and issue id, and tracks the subscription through
                // addSubscription.
                showLoading(getString(R.string.catalog_loading_tip), true, null);
                addSubscription(ApiClient.getInstance()
                        .getCatelogInfo("resource/catalogInfo", AccountSession.getOrgId(),
                                issueInfo.getResourceType(), issueInfo.getIssueId())
                        .d(c_2.e())
                        .a(c.a.b.a_2.a())
                        .b(new ApiSubscriber<ApiResponse<List<Category>>>() {
                            @Override
                            protected void onSuccess(ApiResponse<List<Category>> data) {
                                // Only a non-empty payload replaces the tree. Otherwise
                                // showCatalog runs on the still-empty list and closes the page.
                                if (data != null && data.data != null && data.data.size() > 0) {
                                    categories.clear();
                                    categories.addAll(data.data);
                                    flattenCategories();
                                    showCatalog();
                                } else {
                                    showCatalog();
                                }
                            }

                            @Override
                            protected void onError(String message) {
                                // A failure takes the same path as an empty response.
                                showCatalog();
                            }
                        }));
            }

        }

    }

    @Override
    protected BaseActivity.NavButtonSide getNavPosition() {
        return BaseActivity.NavButtonSide.LEFT;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MagazineCatalogActivity");
        MobclickAgent.onPause(this);
        // Dismisses the loading tip so it does not stay up while the page is paused.
        dismissLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MagazineCatalogActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * 延时两秒关闭目录页
     */
    private void finishDelayed() {
        uiHandler.b(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000L);
    }

    /**
     * Binds each FlatCategory into an item_menu row. Styling and page visibility are chosen from
     * the entry's level and the read type, and each row gets its own click listener.
     */
    private class FlatCategoryAdapter extends p<FlatCategory> {

        FlatCategoryAdapter(Context context, List<FlatCategory> categories) {
            super(context, categories, R.layout.item_menu);
        }

        @Override
        public void a(q holder, int position, int itemViewType, final FlatCategory category) {
            // Top-level rows use the front_context color with the page hidden. Image issues of
            // resource type 3 are the one case that shows the page number on a top-level row.
            if (category.level == 0) {
                holder.b(R.id.item_menu_content, Html.fromHtml(category.category.getName()));
                holder.i(R.id.item_menu_content, q().getResources()
                        .getColor(R.color.front_context));
                holder.n(R.id.item_menu_page, View.GONE);
                if (readType.equalsIgnoreCase("epub")) { // epub
                    holder.l(R.id.item_menu_root, R.drawable.listview_item_selector_menu);
                } else if (readType.equalsIgnoreCase("image")) { // 图片
                    holder.l(R.id.item_menu_root, R.drawable.listview_item_selector_nostatus);
                    if (issueInfo.getResourceType() == 3) {
                        holder.n(R.id.item_menu_page, View.VISIBLE);
                        holder.b(R.id.item_menu_page, String.valueOf(category.category.getPage()));
                    }
                }
            } else {
                // Sub-level rows always get their page text set. It is visible for image and
                // hidden for epub, with the front_tip color.
                if (readType.equals("epub")) {
                    holder.n(R.id.item_menu_page, View.GONE);
                } else if (readType.equals("image")) {
                    holder.n(R.id.item_menu_page, View.VISIBLE);
                }
                holder.b(R.id.item_menu_page, String.valueOf(category.category.getPage()));
                holder.i(R.id.item_menu_content, q().getResources()
                        .getColor(R.color.front_tip));
                holder.b(R.id.item_menu_content, Html.fromHtml(String.format("",
                        category.category.getName())));
                holder.l(R.id.item_menu_root, R.drawable.listview_item_selector_menu);
            }

            holder.b(R.id.item_menu_root, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (readType.equals("image")) {
                        // For image reading, the stored page is the catalog page offset by the
                        // issue start. For example, page "5" with start 2 stores 7. Earlier
                        // records for the issue are cleared before this one is saved, leaving a
                        // single position for it.
                        ReadPositionRecord rpr = new ReadPositionRecord();
                        rpr.issueid = issueInfo.getIssueId();
                        rpr.page = StringUtils.toInt((Object) category.category.getPage()) + issueInfo.getStart();
                        ReadPositionStore.getInstance().clearIssue(rpr.issueid);
                        ReadPositionStore.getInstance().saveRecord(rpr);

                        // The reader extras carry 0, not the chosen page; the page is only in the
                        // record saved above. Without fromDetail the caller gets RESULT_OK with an
                        // empty intent.
                        if (fromDetail) {
                            openActivityWithExtras(MagazineReaderActivity.class, MagazineReaderActivity.buildExtras(issueInfo,
                                    0, fromScan, fromDownload));
                        } else {
                            Intent intent = new Intent();
                            MagazineCatalogActivity.this.setResult(Activity.RESULT_OK, intent);
                        }
                        finish();
                    } else if (readType.equals("epub")) {   // epub
                        if (fromDetail) {
                            openActivityWithExtras(EpubReaderActivity.class, EpubReaderActivity.buildExtras(
                                    issueInfo,
                                    StringUtils.toInt((Object) category.category.getPage()),
                                    fromScan, fromDownload, false));
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("issue_catalog",
                                    category);
                            intent.putExtra("page",
                                    StringUtils.toInt((Object) category.category.getPage()));
                            MagazineCatalogActivity.this.setResult(2, intent);
                        }
                        finish();
                    }

                }
            });

        }
    }

}
