/*
 * Shows voice-radio search results as a paged, keyword-highlighted list whose rows open a web page
 * built from the radio's id. search() resets pageNumber to 1 and requests the first page, and the
 * load-more callback raises pageNumber and requests the next one. loadRadios appends each response
 * to radioList, the same list the adapter shows, and applies a response only while its page still
 * equals pageNumber. Page 1 replaces the list, and a failed later page moves pageNumber back one.
 * updateListState then switches between the empty text and the list and decides whether load-more
 * stays on.
 */
package com.raldavan.fragment.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.teldadex.GlideUtils;
import cn.com.teldadex.R;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.aliyun.v5.AliLogHelper;
import com.raldavan.activity.DefaultWebViewActivity;
import com.raldavan.activity.SearchV5Activity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.ApiUrlBuilder;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.FusionField;
import com.raldavan.model.instance.ApiResponse;
import com.raldavan.model.v5.BasePageInfo;
import com.raldavan.model.voice.RadioModel;
import com.raldavan.utils.HighlightUtils;
import com.raldavan.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.byteam.superadapter.k_2;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchVoiceRadioResultFragment extends BaseSearchFragment {

    @BindView(R.id.search_result_textview)
    TextView emptyView;
    @BindView(R.id.rlv_news)
    RecyclerView recyclerView;
    @BindView(R.id.erl_refresh)
    EasyRefreshLayout pullUpRefreshView;

    /**
     * Shared by reference with the adapter and the click handler, so rows change only by clearing
     * or appending here and then calling notifyDataSetChanged, and a tapped position indexes this
     * list directly.
     */
    private final ArrayList<RadioModel> radioList = new ArrayList<>();
    /**
     * Page most recently requested: raised before each load-more request, reset to 1 by search(),
     * lowered after a failed later page, and compared in onSuccess to drop responses that are no
     * longer current.
     */
    private int pageNumber = 1;

    /**
     * As an inner class it reads the fragment's current keyword, so rows bound after a new search
     * highlight the new term.
     */
    private class RadioAdapter extends SuperAdapter<RadioModel> {

        public RadioAdapter(Context context, List<RadioModel> items) {
            super(context, items, R.layout.item_search_voice_radio_result);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, RadioModel item) {
            // The skin colour string goes through Color.parseColor, which throws
            // IllegalArgumentException for a string it cannot parse.
            SpannableString titleStr = HighlightUtils.highlight(Color.parseColor(FusionField.getSkinColor()), item.getName(), keyword);
            // Requires getRadio() to be non-null for every item.
            SpannableString radioStr = HighlightUtils.highlight(Color.parseColor(FusionField.getSkinColor()), item.getRadio().getName(), keyword);
            SpannableString introStr = HighlightUtils.highlight(Color.parseColor(FusionField.getSkinColor()), item.getIntro(), keyword);
            holder.e(R.id.tv_title, titleStr);
            holder.e(R.id.tv_form, radioStr);
            holder.e(R.id.tv_radio_des, introStr);
            GlideUtils.with(getActivity())
                    .load(item.getIcon())
                    .into((ImageView) holder.B(R.id.iv_cover));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_voice_result;
    }

    @Override
    protected View createView() {
        return null;
    }

    /**
     * 更新列表的状态
     *
     * @param itemNum 列表总条数
     */
    private void updateListState(int itemNum) {
        emptyView.setVisibility(itemNum == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(itemNum == 0 ? View.GONE : View.VISIBLE);
        // Load-more is offered only once at least one full page of 20 is shown: 12 items gives
        // NONE, 40 gives COMMON_MODEL.
        pullUpRefreshView.setLoadMoreModel(itemNum < 20 ? LoadModel.NONE : LoadModel.COMMON_MODEL);
        if (pullUpRefreshView.N()) {
            pullUpRefreshView.E();
        }
    }

    @Override
    protected void initView() {
        // Load-more stays off until the first results arrive, and pull-to-refresh is disabled,
        // which is why onRefreshing is empty.
        pullUpRefreshView.setLoadMoreModel(LoadModel.NONE);
        pullUpRefreshView.setEnablePullToRefresh(false);
        pullUpRefreshView.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onRefreshing() {

            }

            @Override
            public void onLoadMore() {
                // Raised before the request so that onSuccess sees page == pageNumber for this
                // page; the error handlers lower it again.
                pageNumber++;
                loadRadios(pageNumber);
                AliLogHelper.getInstance().logPullDataLoading(6009);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        SuperAdapter adapter = new RadioAdapter(getActivity(), radioList);
        //设置间距
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                getActivity(),
                getResources().getDimensionPixelOffset(R.dimen.space_1)));
        recyclerView.setAdapter(adapter);
        // The adapter position indexes radioList directly, which works because the adapter shows
        // that very list.
        adapter.f0(new k_2() {
            @Override
            public void a(View view, int holder, int position) {
                RadioModel radio = radioList.get(position);
                String url = ApiUrlBuilder.buildUrl(String.valueOf(radio.getId()));
                openPage(DefaultWebViewActivity.class, DefaultWebViewActivity.buildBundle(url));
            }
        });
    }

    @Override
    protected void readArguments(Bundle args) {
        this.searchResType = args.getInt("searchResType");
    }

    @Override
    protected void lazyLoad() {
        refreshData();
    }

    @Override
    public void refreshData() {
        // Returns quietly when the fragment is not attached to an activity.
        if (getActivity() == null) {
            return;
        }
        ((SearchV5Activity) getActivity()).refreshSearch();
    }

    @Override
    protected void onFirstVisible() {

    }

    @Override
    public void onVisible() {

    }

    /**
     * Requests one page of up to 20 results for the current search parameters and registers the
     * subscription through addSubscription; the callbacks below apply the result to radioList and
     * the views.
     */
    private void loadRadios(final int page) {
        addSubscription(RetrofitManager.getApiService()
                .searchByVoiceRadio("v3/voice/radio", FusionField.getBaseInstanceID(),
                        getSearchParam(), page, 20)
                .w5(Schedulers.f())
                .I3(AndroidSchedulers.mainThread())
                .r5(new ApiSubscriber<ApiResponse<BasePageInfo<RadioModel>>>() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    protected void onSuccess(ApiResponse<BasePageInfo<RadioModel>> response) {
                        // A page from an earlier search no longer belongs to the current list.
                        if (page != pageNumber) {
                            return;
                        }
                        hideLoading();
                        // Page 1 replaces the list rather than appending to it, so a new search
                        // never shows rows from the previous one.
                        if (page == 1) {
                            radioList.clear();
                        }
                        // The empty state appears only when nothing has been loaded at all; an
                        // empty later page falls through, appends nothing and keeps the existing
                        // rows.
                        if (response.data.getList().size() == 0 && radioList.size() == 0) {
                            updateListState(0);
                            return;
                        }
                        radioList.addAll(response.data.getList());
                        // Passes the total, not the page size: pages of 20 and 7 give 27, which
                        // turns load-more on here before the short-page check below turns it off.
                        updateListState(radioList.size());
                        // A short page is the last one, so there is nothing more to load.
                        if (response.data.getList().size() < 20) {
                            pullUpRefreshView.setLoadMoreModel(LoadModel.NONE);
                        }
                        //刷新数据
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    protected void onErrorMessage(String errorMsg) {
                        hideLoading();
                        // Only the latest request beyond page 1 is rolled back: if page 3 fails,
                        // pageNumber goes from 3 to 2, so the next load-more asks for page 3
                        // again.
                        if (page > 1 && page == pageNumber) {
                            pageNumber--;
                        }
                        // Rows already loaded stay visible, and an empty list shows the empty
                        // text.
                        updateListState(radioList.size());
                    }

                    @Override
                    protected void onFailMessage(String failMsg) {
                        hideLoading();
                        // Same rollback as onErrorMessage.
                        if (page > 1 && page == pageNumber) {
                            pageNumber--;
                        }
                        updateListState(radioList.size());
                    }
                }));
    }

    @Override
    public void search(String keyword) {
        super.search(keyword);
        this.keyword = keyword;
        // Reset before loading so the response counts as page 1 and clears the list, and a page
        // still in flight from the old search fails the page check in onSuccess.
        pageNumber = 1;
        loadRadios(pageNumber);
    }

    /**
     * Stores searchResType in the arguments, where readArguments picks it up.
     */
    public static BaseSearchFragment newInstance(int searchResType) {
        BaseSearchFragment fragment = new SearchVoiceRadioResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("searchResType", searchResType);
        fragment.setArguments(bundle);
        return fragment;
    }
}
