/*
 * Shows the audio catalog of one collection as a paged list, lets the user play entries through
 * the shared VoicePlayer, and lets the user pick entries for batch download. loadAudioList fetches
 * one page using the current page, page size and sort order. showAudios then copies the result
 * into audioList, which the adapter renders directly and which also serves as the play list. Edit
 * mode swaps the bottom controls, and selectedList holds the picks, which updateEditMode clears on
 * every switch. Player callbacks and download events only trigger row refreshes, and each bind
 * reads playback and download state fresh from their managers.
 */
package com.raldavan.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.badoo.mobile.util.WeakHandler;
import com.aliyun.v5.AliLogHelper;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseNavActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.config.Constants;
import com.raldavan.event.EventAudioDownload;
import com.raldavan.model.instance.Response;
import com.raldavan.model.v5.BasePageInfo;
import com.raldavan.model.voice.AudioInfo;
import com.raldavan.model.voice.BookanVoicePageInfoModel;
import com.raldavan.model.voice.CollectionInfo;
import com.raldavan.utils.Logger;
import com.raldavan.utils.StringUtils;
import com.raldavan.utils.network.NetworkUtils;
import com.raldavan.voice.activity.MagTextActivity;
import com.raldavan.voice.download.AudioDownloadManager;
import com.raldavan.voice.fragment.VoiceListOperBottomDialogFragment;
import com.raldavan.voice.player.VoiceException;
import com.raldavan.voice.player.VoicePlayer;
import com.raldavan.voice.player.VoicePlayerListener;
import com.raldavan.voice.util.AudioUrlHelper;
import com.raldavan.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VoiceCatalogActivity extends BaseNavActivity  {

    @BindView(R.id.tv_play)
    TextView mPlayView;
    @BindView(R.id.tv_count)
    TextView mCountView;
    @BindView(R.id.rv_catalog)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_neterror_container)
    LinearLayout netErrorLl;
    @BindView(R.id.iv_empty)
    ImageView netErrorImgIv;
    @BindView(R.id.btn_net_error)
    Button mRetryBtn;
    @BindView(R.id.tv_catalog_download_list)
    TextView mDownloadListTv;
    @BindView(R.id.tv_catalog_download_cancel)
    TextView mDownloadCancelTv;
    @BindView(R.id.tv_catalog_download_start)
    TextView mDownloadStartTv;
    @BindView(R.id.cb_select_all)
    CheckBox mSelectAllCb;
    @BindView(R.id.rl_sort)
    RelativeLayout mRlSort;
    @BindView(R.id.srl_catalog)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.tv_catalog_num)
    TextView mCatalogNumTv;
    @BindView(R.id.ib_sort)
    ImageView mSortView;
    @BindView(R.id.sp_num)
    Spinner mSpinner;

    /**
     * The collection being shown, read from the launch arguments in initData; initView and
     * loadAudioList dereference it without a null check, so the activity has to be started with a
     * bundle from createArguments.
     */
    protected CollectionInfo collection;
    /**
     * True while the download selection UI is shown; the adapter reads it on every bind to show
     * checkboxes, and progress callbacks skip row refreshes while it is set.
     */
    protected boolean editMode;

    protected CatalogAdapter adapter;

    /**
     * Paging figures copied from the latest response (total entries and last page index), used for
     * the spinner labels and the page info handed to the player.
     */
    protected int totalCount;
    protected int lastPage;

    /**
     * Backing list shared by reference with the adapter and passed to the player as the play list;
     * showAudios replaces its contents in place rather than the list object itself.
     */
    protected List<AudioInfo> audioList = new ArrayList<AudioInfo>();
    /**
     * Entries picked for download, matched by equals; every updateEditMode call empties it.
     */
    protected List<AudioInfo> selectedList = new ArrayList<AudioInfo>();

    /**
     * Spinner labels, one range of entry numbers per page; built once, while empty, from the first
     * successful load.
     */
    protected List<String> pageNames = new ArrayList<>();
    private ArrayAdapter<String> spinnerAdapter;

    /**
     * Either 1 or 2; the sort button toggles between them, and each response overwrites it with
     * the order the server reports.
     */
    protected int sortOrder = 1;
    /**
     * 1-based page requested next; the spinner sets it to position + 1, and each response
     * overwrites it with the server's current page.
     */
    protected int currentPage = 1;
    private int pageSize;
    /**
     * Starts true so that the first onItemSelected call, which the Spinner delivers when it first
     * lays out its selection, is ignored instead of triggering a reload.
     */
    private boolean spinnerInitialized = true;

    /**
     * Builds the launch bundle; its key has to match the one initData reads, or collection stays
     * null.
     */
    public static Bundle createArguments(CollectionInfo collection) {
        Bundle args = new Bundle();
        args.putParcelable("catalog_detail_issueinfo_moedl", collection);
        return args;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_catalog;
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
    protected void initData(Bundle arguments) {
        collection = arguments.getParcelable("catalog_detail_issueinfo_moedl");
    }

    @Override
    protected BackDirection getBackDirection() {
        return null;
    }

    @Override
    protected void initView() {
        // The player listener and EventBus registration happen before the first load, so updates
        // that arrive during loading are not missed. onDestroy undoes both, so the shared player
        // and the bus stop calling into a finished activity.
        setNavTitle(collection.getName());
        VoicePlayer.getInstance().addListener(playerListener);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        setupViews();
        setupListeners();
        loadAudioList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VoicePlayer.getInstance().removeListener(playerListener);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    public void setupViews(){

        // Only non-magazine collections show the sort bar, and they have pull-to-refresh turned
        // off; magazine collections keep pull-to-refresh and get no sort control.
        if (collection != null && collection.getAlbum_type() != Constants.AlbumType.Magazine.getValue()){
            mRlSort.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setEnabled(false);
        }

        netErrorImgIv.setImageResource(R.drawable.empty_search);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new CatalogAdapter(this, audioList);
        mRecyclerView.setAdapter(adapter);

        // The adapter wraps pageNames directly, so adding labels to that list and calling
        // notifyDataSetChanged is enough to fill the spinner.
        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, pageNames);
        mSpinner.setAdapter(spinnerAdapter);
    }

    public void setupListeners(){

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadAudioList();
            }
        });

        //重试
        mRetryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadAudioList();
            }
        });
        //退出下载
        mDownloadCancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editMode = false;
                updateEditMode();
            }
        });
        //进入下载
        mDownloadListTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering edit mode is gated by checkAccess(false); if it refuses, the mode and
                // the selection stay unchanged.
                if (!checkAccess(false)){
                    return;
                }
                editMode = true;
                updateEditMode();
            }
        });
        //全选
        mSelectAllCb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Works as a toggle against the count of entries not yet downloaded. If every such
                // entry is already picked, the selection is emptied; otherwise it is replaced by
                // all of them. For example, with 20 entries of which 5 are downloaded, 15 picks
                // clear the selection, and any smaller number selects those 15.
                if (selectedList.size() == getNotDownloadedList().size()) {
                    selectedList.clear();
                    mSelectAllCb.setChecked(false);
                }
                else{
                    selectedList.clear();
                    selectedList.addAll(getNotDownloadedList());
                    mSelectAllCb.setChecked(true);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        mDownloadStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: network, then login, then a non-empty selection. Each
                // failure shows a message and leaves edit mode as it is.
                if (!NetworkUtils.isNetworkAvailable(VoiceCatalogActivity.this)) {
                    showToast(getString(R.string.net_error));
                    return;
                }

                if (AppContext.needLogin(VoiceCatalogActivity.this, getString(R.string.no_login_download))) return;

                if (selectedList.size() <= 0) {
                    showToast(getString(R.string.download_choice_tip));
                    return;
                }
                // On Wi-Fi the download starts at once with a copy of the selection; editMode is
                // cleared here, and the bar switches back in the observer's completion or error
                // callback. Off Wi-Fi the dialog is built before updateEditMode runs, because that
                // call empties selectedList.
                if (NetworkUtils.isWifi(VoiceCatalogActivity.this)) {
                    editMode = false;
                    downloadAudios(new ArrayList<AudioInfo>(selectedList));
                }
                else {
                    showNoWifiDialog();
                    editMode = false;
                    updateEditMode();
                }
            }
        });


        mPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkAccess(true)){
                    return;
                }
                // The page info sent with the play list describes the loaded page: setLimit
                // receives the current page number, and playback always starts from the first
                // entry, index 0.
                BookanVoicePageInfoModel pageInfoModel = new BookanVoicePageInfoModel();
                pageInfoModel.setLimit(currentPage).setCount(totalCount).setPageCount(lastPage)
                        .setOrder(sortOrder).setmPages(pageNames);
                VoicePlayer.getInstance().setPlayList(audioList, pageInfoModel).play(0);
            }
        });

        //排序方式
        mSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon turns 180 degrees relative to its current angle, and the order flips
                // between 1 and 2 before the reload. showAudios later sets an absolute angle from
                // the order in the response: 0 for order 2 and 180 for order 1.
                float currentRot = mSortView.getRotation();
                if (sortOrder == 2) {
                    sortOrder = 1;
                    ObjectAnimator.ofFloat(mSortView, "rotation", currentRot, currentRot + 180).setDuration(500).start();
                }else if (sortOrder == 1) {
                    sortOrder = 2;
                    ObjectAnimator.ofFloat(mSortView, "rotation", currentRot, currentRot - 180).setDuration(500).start();
                }
                loadAudioList();
            }
        });
        //分页信息
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spinnerInitialized){
                    spinnerInitialized  = false;
                    return;
                }
                // Spinner positions start at 0 and pages at 1, so position 2 requests page 3.
                currentPage = position +1;
                loadAudioList();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



    }

    /**
     * Asks the download manager about each entry on every call, so the result shrinks as downloads
     * finish; the select-all logic compares selectedList against its size.
     */
    public List<AudioInfo> getNotDownloadedList(){
        List<AudioInfo> infoList = new ArrayList<>();
        for (AudioInfo info : audioList) {
            if (!AudioDownloadManager.getInstance().isDownloaded(info)){
                infoList.add(info);
            }
        }
        return infoList;
    }
    private void downloadAudios(List<AudioInfo> infoList) {

        // Each entry is handed to the download manager on an io thread, in list order, so
        // completion here means every entry has been passed on. The later callbacks switch to the
        // main thread because they touch views.
        Observable.from(infoList)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object o) {
                        downloadAudio((AudioInfo) o);
                    }

                    public void downloadAudio(AudioInfo audioInfo) {
                        // A null entry is logged and skipped, and the rest of the batch still goes
                        // through.
                        if (audioInfo == null) {
                            Logger.e("download_error: 没有IssueInfo信息，无法下载");
                            return;
                        }
                        AudioDownloadManager.getInstance().download(audioInfo);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())// 回调的时候让回调在主线程中执行
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoading();
                    }
                })
                .subscribe(new Observer<AudioInfo>() {

                    @Override
                    public void onCompleted() {
                        // editMode was cleared before this download began, so updateEditMode here
                        // hides the download controls and empties the selection.
                        hideLoading();
                       updateEditMode();
                        showToast(getResources().getString(R.string.info_data_downloading));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Leaves edit mode on failure as well.
                        updateEditMode();
                    }

                    @Override
                    public void onNext(AudioInfo audioInfo) {
                    }
                });
        //统计批量下载
        try {
            // Logs one batch event tagged with the first entry's album id, which loadAudioList
            // stamped from the collection; the catch also covers an empty list or a missing extra.
            AliLogHelper.getInstance().logBatchDownload(infoList.get(0).getExtra().getAlbum_id()+"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNoWifiDialog() {
        // the selection is cleared right after the dialog opens, so keep a copy for "continue"
        final List<AudioInfo> pendingList = new ArrayList<AudioInfo>(selectedList);
        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.dialog_title_gentle),
                getString(R.string.download_no_wifi_tip),
                "继续",
                "取消");
        // Continue downloads the copy taken above, and cancel empties the live selection.
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {//继续
                downloadAudios(pendingList);
            }

            @Override
            public void onSecondButtonClick() {//取消
                selectedList.clear();
            }
        });

    }

    /**
     * Switches the bottom bar between the play and download-list buttons and the cancel, start and
     * select-all controls. Both branches clear selectedList, so a selection never survives a mode
     * change, and entering edit mode also unchecks select-all.
     */
    private void updateEditMode() {
        if (editMode) {
            mDownloadCancelTv.setVisibility(View.VISIBLE);
            mDownloadListTv.setVisibility(View.GONE);
            mPlayView.setVisibility(View.GONE);
            mDownloadStartTv.setVisibility(View.VISIBLE);
            mSelectAllCb.setChecked(false);
            mSelectAllCb.setVisibility(View.VISIBLE);

            selectedList.clear();
        }else{
            mDownloadCancelTv.setVisibility(View.GONE);
            mDownloadListTv.setVisibility(View.VISIBLE);
            mPlayView.setVisibility(View.VISIBLE);
            mDownloadStartTv.setVisibility(View.GONE);
            mSelectAllCb.setVisibility(View.GONE);
            selectedList.clear();
        }

        // Refreshes every row so that the checkboxes appear or disappear; the refresh is skipped
        // only while the list is both scrolling and computing a layout.
        if (adapter != null && (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !mRecyclerView.isComputingLayout())) {
            adapter.notifyDataSetChanged();
        }
    }

    public void loadAudioList(){
        setLoading(true);
        // Non-magazine collections load 20 entries per page at currentPage. Magazine collections
        // always load page 1 with 1000 entries, so their whole list arrives as one page.
        pageSize = 20;
        if (collection.getAlbum_type() == Constants.AlbumType.Magazine.getValue()){
            pageSize = 1000;
            currentPage = 1;
        }
        // The request runs on an io thread, and its callbacks are delivered on the main thread,
        // where they update views.
        addSubscription(
                RetrofitManager.getService()
                        .getCollectionAudioList("voice/album/units",AppConfig2.getUserToken(),collection.getId(),currentPage,pageSize,sortOrder)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiSubscriber<Response<BasePageInfo<AudioInfo>>>() {

                            @Override
                            protected void onSuccess(Response<BasePageInfo<AudioInfo>> infoApiResponse) {
                                // Server paging values replace the local ones, so the next request
                                // and the spinner labels follow what the server returned rather
                                // than what was asked for.
                                totalCount = infoApiResponse.data.getTotal();
                                currentPage = infoApiResponse.data.getCurrent_page();
                                lastPage = infoApiResponse.data.getLast_page();
                                sortOrder = infoApiResponse.data.getOrder();
                                List<AudioInfo> list = new ArrayList<AudioInfo>();
                                // Each entry is stamped with the collection's id, cover and
                                // resource name, so later readers, such as the batch download log
                                // and the row's source label, can get them from the entry alone.
                                for (AudioInfo audioInfo : infoApiResponse.data.getList()) {
                                    audioInfo.getExtra().setAlbum_id(collection.getId());
                                    audioInfo.getExtra().setCover(collection.getCover());
                                    audioInfo.getExtra().setResource_name(collection.getExtra().getResource_name());
                                    // Magazine entries additionally get the issue name.
                                    if (Constants.AlbumType.Magazine.getValue() == collection.getAlbum_type()){
                                        audioInfo.getExtra().setIssue_name(collection.getExtra().getIssue_name());
                                    }else{
                                        audioInfo.getExtra().setResource_name(collection.getExtra().getResource_name());
                                    }
                                    list.add(audioInfo);
                                }
                                onAudiosLoaded(list);
                            }

                            @Override
                            protected void onFailure(String msg) {
                                // Failure and error handle the list the same way: it is cleared,
                                // and the empty container shows with a count of 0; its retry
                                // button calls loadAudioList again.
                                setLoading(false);
                                showToast(msg);
                                showAudios(null);
                            }

                            @Override
                            protected void onError(String msg) {
                                setLoading(false);
                                showToast(msg);
                                showAudios(null);
                            }
                        })
        );
    }

    private void onAudiosLoaded(List<AudioInfo> list) {
        setLoading(false);
        showAudios(list);
    }

    private void setLoading(boolean loading){
        mSwipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * A null or empty list switches to the empty container and a count of 0. Otherwise the entries
     * replace the contents of audioList, and both count labels show totalCount.
     */
    public void showAudios(List<AudioInfo> data) {
        audioList.clear();
        if (data != null && data.size() > 0) {
            audioList.addAll(data);
            mCatalogNumTv.setText(String.format(getResources().getString(R.string.catalog_num), totalCount + ""));
            mCountView.setText(String.format(getResources().getString(R.string.catalog_num), totalCount + ""));
            mRecyclerView.setVisibility(View.VISIBLE);
            netErrorLl.setVisibility(View.GONE);
            // Sets an absolute angle from the order the server confirmed, so the icon matches the
            // response even if it differs from the order that was requested.
            if (sortOrder == 2) {
                mSortView.setRotation(0);
            } else if (sortOrder == 1) {
                mSortView.setRotation(180);
            }
            if (adapter != null && (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !mRecyclerView.isComputingLayout())) {
                adapter.notifyDataSetChanged();
            }
            //初始化分页SpinnerList  20一页
            if (pageNames.size() == 0) {
                int currentPageMax = 0;
                for (int i = 0; i < lastPage; i++) {
                    //算开始index
                    int currentPageMin = currentPageMax + 1;
                    //算结束index
                    if (pageSize == 1000) {
                        // When lastPage is 1, the last-page rule below replaces this value; for
                        // example, totalCount 30 then gives the label 1 to 30.
                        currentPageMax = totalCount + currentPageMin;
                    } else {
                        currentPageMax = currentPageMin + 19;
                    }
                    //最后一页总数为totalCount-20*i个
                    if (i == lastPage-1){
                        currentPageMax = totalCount - (lastPage - 1) * 20 + currentPageMin - 1;
                    }
                    String pageTitle = String.format(getResources().getString(R.string.catalog_page_num),currentPageMin,currentPageMax);
                    pageNames.add(pageTitle);
                }
                if (spinnerAdapter != null){
                    spinnerAdapter.notifyDataSetChanged();
                }
            }
        }
        else {
            netErrorLl.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mCatalogNumTv.setText(String.format(getResources().getString(R.string.catalog_num), "0"));
            mCountView.setText(String.format(getResources().getString(R.string.catalog_num), "0"));
        }
    }

    /**
     * Binds one row per AudioInfo in audioList. Each bind reads edit mode, the player state and
     * the download manager directly, so a plain notify brings a row up to date.
     */
    private class CatalogAdapter extends SuperAdapter<AudioInfo> {

        public CatalogAdapter(Context context, List<AudioInfo> dataList) {
            super(context, dataList, R.layout.item_bookan_voice_list);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int position, final AudioInfo audio) {
            TextView voiceTitle = (TextView) holder.findViewById(R.id.tv_bookan_voice_title);
            TextView voiceTime = (TextView) holder.findViewById(R.id.tv_bookan_voice_time);
            TextView voiceLength = (TextView) holder.findViewById(R.id.tv_bookan_voice_lenght);
            TextView voiceFrom = (TextView) holder.findViewById(R.id.tv_bookan_voice_from);
            ImageView voiceGoText = (ImageView) holder.findViewById(R.id.iv_bookan_voice_go_text);
            final CheckBox downloadCb = (CheckBox) holder.findViewById(R.id.cb_bookan_voice_download_tip);
            // In edit mode the checkbox shows whether the entry is in selectedList; setting it on
            // every bind keeps recycled rows from showing another entry's state.
            if (editMode) {
                downloadCb.setVisibility(View.VISIBLE);
                downloadCb.setChecked(selectedList.contains(audio));
            }
            else{
                downloadCb.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, so it always refers to this row's audio.
            downloadCb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!checkAccess(false)){
                        return;
                    }
                    boolean downloaded = AudioDownloadManager.getInstance().isDownloaded(audio);
                    // An entry that is already downloaded cannot be picked: the box is unchecked
                    // and the entry is removed from the selection.
                    if (downloaded){
                        showToast(getString(R.string.scan_download_downloaded));
                        downloadCb.setChecked(false);
                        selectedList.remove(audio);
                        return;
                    }
                    if (!selectedList.contains(audio)) {
                        selectedList.add(audio);
                    }
                    else {
                        selectedList.remove(audio);
                    }
                    // Select-all is checked only when every not-downloaded entry is picked and
                    // there is at least one pick, so an album that is fully downloaded never shows
                    // it checked.
                    mSelectAllCb.setChecked((selectedList.size() == getNotDownloadedList().size()) && selectedList.size()>0);
                }
            });

            // Titles are parsed as HTML, so any markup in them is rendered rather than shown as
            // text.
            voiceTitle.setText(Html.fromHtml(audio.getTitle()));
            voiceLength.setText("时长" + StringUtils.formatDuration(audio.getDuration()));
            if (audio.getAlbum_type() == Constants.AlbumType.Magazine.getValue()) {
                voiceTime.setVisibility(View.VISIBLE);
                voiceTime.setText(audio.getUpdated_at());
                voiceFrom.setVisibility(View.VISIBLE);
                voiceFrom.setText("["+audio.getExtra().getResource_name()+"]");
                voiceGoText.setVisibility(View.VISIBLE);
            }else{
                voiceTime.setVisibility(View.GONE);
                voiceFrom.setVisibility(View.GONE);
                voiceGoText.setVisibility(View.GONE);
            }

            final ImageView playBtn = (ImageView) holder.findViewById(R.id.iv_bookan_voice_play_btn);
            ProgressBar playPb = (ProgressBar) holder.findViewById(R.id.pb_bookan_voice);
            // The bar maximum is the duration times 1000, so a duration of 90 becomes 90000. For
            // the playing row, the player's current position is then set against that maximum.
            playPb.setMax(audio.getDuration() * 1000);

            // getCurrentAudio can throw; currAudio then stays null, and every row is drawn as not
            // playing.
            AudioInfo currAudio = null;
            try {
                currAudio = VoicePlayer.getInstance().getCurrentAudio();
            } catch (VoiceException e) {
                e.printStackTrace();
            }

            // Only the row equal to the player's current audio is highlighted and shows a pause or
            // play icon that matches the player. Every other row is reset to the play icon and
            // zero progress, which recycled rows need.
            if (audio.equals(currAudio)) {
                voiceTitle.setTextColor(getResources().getColor(R.color.base_color));
                if (VoicePlayer.getInstance().isPlaying()) {
                    playBtn.setImageResource(R.drawable.bookan_voice_pause_p);
                } else {
                    playBtn.setImageResource(R.drawable.bookan_voice_play_p);
                }
                playPb.setProgress((int) VoicePlayer.getInstance().getCurrentPosition());
            } else {
                playBtn.setImageResource(R.drawable.bookan_voice_play);
                playPb.setProgress(0);
            }

            TextView downloadTip = (TextView) holder.findViewById(R.id.tv_bookan_voice_download_tip);
            String tag = AudioDownloadManager.getTag(audio);
            Progress progress = DownloadManager.getInstance().get(tag);
            // No progress record for the entry's tag hides the tip. Status 5 shows the downloaded
            // icon with no text; any other status shows the fraction as a whole percent, so 0.374
            // shows 37%.
            if (progress == null) {
                downloadTip.setVisibility(View.GONE);
            } else {
                downloadTip.setVisibility(View.VISIBLE);
                if (progress.status == 5) {
                    downloadTip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.voice_downloaded), null, null, null);
                    downloadTip.setText("");
                } else {
                    downloadTip.setText(((int) (progress.fraction * 100)) + "%");
                    downloadTip.setCompoundDrawables(null, null, null, null);
                }
            }

            // Whether the entry has an article id decides the final visibility here, overriding
            // the album-type setting above.
            if (audio.getRefer().getArticle_id()!=0){
                voiceGoText.setVisibility(View.VISIBLE);
            }else{
                voiceGoText.setVisibility(View.GONE);
            }

            //点击文字转跳
            voiceGoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows at or past AppContext.freeAudioCount pass 1 to checkAudioAccess and
                    // earlier rows pass 0; with a count of 3, positions 0 to 2 pass 0.
                    int freeAudio = 0;
                    if (position >= AppContext.freeAudioCount) freeAudio = 1;
                    //权限判断
                    if (!checkAudioAccess(audio, false, freeAudio)) {
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("voice_moedl", audio);
                    openActivity(MagTextActivity.class, bundle);
                }
            });

            ImageView voiceOper = (ImageView) holder.findViewById(R.id.iv_bookan_voice_oper);
            voiceOper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putParcelable("voice_moedl", audio);
                    VoiceListOperBottomDialogFragment.newInstance(args)
                            .show(getSupportFragmentManager(), "mag_catalog");
                }
            });

            // Each tap first re-sends audioList and the current page info to the player. If the
            // player is idle, this position plays; if it is playing this same audio, it pauses; if
            // it is playing another audio, it switches to this position.
            holder.findViewById(R.id.ll_bookan_voice_item).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BookanVoicePageInfoModel pageInfoModel = new BookanVoicePageInfoModel();
                    pageInfoModel.setLimit(currentPage).setCount(totalCount).setPageCount(lastPage)
                            .setOrder(sortOrder).setmPages(pageNames);
                    VoicePlayer.getInstance().setPlayList(audioList, pageInfoModel);
                    if (!VoicePlayer.getInstance().isPlaying()) {
                        VoicePlayer.getInstance().play(position);
                    } else {
                        AudioInfo info = null;
                        try {
                            info = VoicePlayer.getInstance().getCurrentAudio();
                        } catch (VoiceException e) {
                            e.printStackTrace();
                        }
                        if (audio.equals(info)) {
                            VoicePlayer.getInstance().pause();
                        } else {
                            VoicePlayer.getInstance().play(position);
                        }
                    }
                }
            });

        }
    }

    /**
     * Registered with the shared player in initView and removed in onDestroy; only the update,
     * progress, audio-change and error callbacks do anything.
     */
    public VoicePlayerListener playerListener = new VoicePlayerListener() {

        @Override
        public void onPlayPause() {
        }

        @Override
        public void onBufferEnd() {
        }

        @Override
        public void onPlayStart() {
        }

        @Override
        public void onPlayerUpdate() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onProgressChanged(long millis) {
            try {
                AudioInfo playingInfo = VoicePlayer.getInstance().getCurrentAudio();
                // Progress ticks refresh just the playing row, and only outside edit mode and
                // while the list is not scrolling, so rows are not rebound during scrolling or
                // selection. The refresh is posted through the main-looper handler.
                if (!editMode) {
                    if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && adapter != null) {
                        final int i = adapter.getData().indexOf(playingInfo);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(i);
                            }
                        });
                    }
                }
            } catch (VoiceException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAudioChanged(AudioInfo audio) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onBufferStart() {
        }

        @Override
        public void onPlayIndexChanged(int bufferProgress) {
        }

        @Override
        public void onPlayComplete() {
        }

        @Override
        public void onPlayModeChanged(int seekProgress) {
        }

        // Handler bound to the main looper; progress callbacks use it to post row refreshes.
        private final WeakHandler handler = new WeakHandler(Looper.getMainLooper());

        @Override
        public boolean onPlayError(int errorCode, String cause) {
            // Only error code 3000 shows its cause to the user; false is returned to the player
            // for every code.
            if (errorCode == 3000) {
                showToast(cause);
            }
            return false;
        }
    };

    /**
     * Delivered on the main thread. Refreshes only the first row whose download tag matches the
     * event's tag, ignoring case, and leaves all other rows untouched.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioDownloadEvent(EventAudioDownload event) {
        if (adapter != null) {
            List<AudioInfo> list = adapter.getData();
            for (AudioInfo item : list) {
                if (AudioDownloadManager.getTag(item).equalsIgnoreCase(event.progress.tag)) {
                    adapter.notifyItemChanged(list.indexOf(item));
                    break;
                }
            }

        }
    }

}
