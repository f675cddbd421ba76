/*
 * Shows the player's current play list in a bottom dialog, with optional page chips for paging
 * through an album or the latest-magazine feed, and keeps the rows in step with playback and
 * downloads. initContent copies the player's list into audioList and, when the player's page info
 * qualifies, wires the horizontal page strip; tapping a chip calls loadAudioPage, which fetches
 * that page, stamps album data onto each item and replaces audioList. Player callbacks and
 * EventBus events, registered in onCreate and removed in onDestroy, trigger row refreshes. Tapping
 * a row hands audioList and pageInfo to the player before playing or toggling.
 */
package com.raldavan.voice.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;


import cn.com.teldadex.R;

import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.config.Constants;
import com.raldavan.base.BaseActivity;
import com.raldavan.event.EventAudioDownload;
import com.raldavan.event.EventPlayerShare;
import com.raldavan.model.instance.Response;
import com.raldavan.model.v5.BasePageInfo;
import com.raldavan.model.voice.AudioInfo;
import com.raldavan.model.voice.BookanVoicePageInfoModel;
import com.raldavan.model.voice.CollectionInfo;
import com.raldavan.utils.StringUtils;
import com.raldavan.voice.activity.MagTextActivity;
import com.raldavan.voice.download.AudioDownloadManager;
import com.raldavan.voice.player.VoiceException;
import com.raldavan.voice.player.VoicePlayer;
import com.raldavan.voice.player.VoicePlayerListener;
import com.raldavan.widget.BaseDialogFragment;

import lib.recycler.adapter.CommonRecyclerAdapter;
import lib.recycler.adapter.CommonViewHolder;


import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VoiceListBottomDialogFragment extends BaseDialogFragment implements VoicePlayerListener {
    /**
     * Backing list shared by the audio adapter and handed to the player on a row tap; it is
     * cleared and refilled in place so the adapter keeps reading the same list.
     */
    private final List<AudioInfo> audioList = new ArrayList<>();

    private PageNumberAdapter pageAdapter;
    private AudioListAdapter audioAdapter;
    /**
     * Zero-based index of the page chip to scroll to, derived from pageInfo's limit, which this
     * class uses as the one-based current page.
     */
    private int selectedPage;
    /**
     * First entry of the player's list when the dialog opened; its album id and extra fields seed
     * each page request and are copied onto every fetched item.
     */
    private AudioInfo currentAudio;
    /**
     * Kept only when the list is pageable; while it is null, loadAudioPage does nothing and no
     * page chips exist.
     */
    private BookanVoicePageInfoModel pageInfo;


    /* 获取扩音器分也信息 */
    public void loadAudioPage(final int page) {
        // Fetches one 20-item page by its one-based number and replaces audioList with it; nothing
        // happens before initContent has found a current audio and a pageable pageInfo.
        if (currentAudio == null) return;
        if (pageInfo != null) {
            Observable<Response<BasePageInfo<AudioInfo>>> observable;
            // Latest-magazine lists page by tag ids; any other list first reloads the album info
            // and then requests the album's units, both keyed by the album id from currentAudio.
            if (pageInfo.isMagazineLatest()) {
                observable = RetrofitManager.getService().getLatestMagazineVoices("voice/magazine/latest/units", AppConfig2.getUserToken(), pageInfo.getTagIds(), page, 20);
            } else {
                observable = RetrofitManager.getService().getCollectionInfo("voice/album/info", AppConfig2.getUserToken(), currentAudio.getExtra().getAlbum_id())
                        .flatMap(new Func1<Response<CollectionInfo>, Observable<Response<BasePageInfo<AudioInfo>>>>() {
                            @Override
                            public Observable<Response<BasePageInfo<AudioInfo>>> call(Response<CollectionInfo> collectionInfoApiResponse) {
                                // Album details are copied onto currentAudio only on code 0 with
                                // data: magazines take the album name as issue name plus the extra
                                // resource name, others take the album name as resource name. The
                                // units request runs either way, using whatever currentAudio
                                // already holds.
                                if (collectionInfoApiResponse.code == 0 && collectionInfoApiResponse.data != null) {
                                    currentAudio.getExtra().setCover(collectionInfoApiResponse.data.getCover());
                                    if (Constants.AlbumType.Magazine.getValue() == collectionInfoApiResponse.data.getAlbum_type()) {
                                        currentAudio.getExtra().setIssue_name(collectionInfoApiResponse.data.getName());
                                        currentAudio.getExtra().setResource_name(collectionInfoApiResponse.data.getExtra().getResource_name());
                                    } else {
                                        currentAudio.getExtra().setResource_name(collectionInfoApiResponse.data.getName());
                                    }
                                }

                                return RetrofitManager.getService().getCollectionAudioList("voice/album/units", AppConfig2.getUserToken(), currentAudio.getExtra().getAlbum_id(), page, 20);
                            }
                        });
            }

            ((BaseActivity) getActivity())
                    .addSubscription(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<Response<BasePageInfo<AudioInfo>>>() {

                        // Both failure paths only show the message; audioList and pageInfo keep
                        // the previous page.
                        @Override
                        protected void onFailure(String errorMsg) {
                            showToast(errorMsg);
                        }

                        @Override
                        protected void onError(String errorMsg) {
                            showToast(errorMsg);
                        }

                        @Override
                        protected void onSuccess(Response<BasePageInfo<AudioInfo>> response) {
                            // 把album_id,cover再次赋值给AudioInfo
                            for (AudioInfo info : response.data.getList()) {
                                // Fetched items get the album id, cover, resource name and, for
                                // magazine albums, issue name of currentAudio, so every row shows
                                // the same source as the first item.
                                info.getExtra().setAlbum_id(currentAudio.getExtra().getAlbum_id());
                                info.getExtra().setCover(currentAudio.getExtra().getCover());
                                info.getExtra().setResource_name(currentAudio.getExtra().getResource_name());

                                if (Constants.AlbumType.Magazine.getValue() == currentAudio.getAlbum_type()) {
                                    info.getExtra().setIssue_name(currentAudio.getExtra().getIssue_name());
                                } else {
                                    info.getExtra().setResource_name(currentAudio.getExtra().getResource_name());
                                }
                            }

                            // Refilled in place rather than reassigned, because the adapter and a
                            // later setPlayList call both read this same list.
                            audioList.clear();
                            audioList.addAll(response.data.getList());

                            pageInfo.setCount(response.data.getTotal());
                            // The current page number is stored in limit; PageNumberAdapter
                            // highlights chip limit - 1, so loading page 3 moves the highlight to
                            // position 2.
                            pageInfo.setLimit(response.data.getCurrent_page());
                            pageInfo.setPageCount(response.data.getLast_page());
                            pageInfo.setOrder(response.data.getOrder());
                            // Both lists are refreshed: the rows for the new items and the chips
                            // for the new highlight.
                            audioAdapter.notifyDataSetChanged();
                            pageAdapter.notifyDataSetChanged();

                        }
                    }));

        }
    }

    /**
     * Runs on the main thread for each download progress event; refreshes only the first row whose
     * download tag equals the event tag, ignoring case, and does nothing before the adapter
     * exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioDownload(EventAudioDownload event) {
        if (audioAdapter != null) {
            List<AudioInfo> audioInfoList = audioAdapter.getData();
            for (AudioInfo audioInfo : audioInfoList) {
                if (AudioDownloadManager.getTag(audioInfo).equalsIgnoreCase(event.progress.tag)) {
                    audioAdapter.notifyItemChanged(audioInfoList.indexOf(audioInfo));
                    break;
                }
            }
        }

    }

    /**
     * Closes the dialog whenever a share event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerShare(EventPlayerShare event) {
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registrations are paired with the removals in onDestroy, so events and player
        // callbacks stop reaching the fragment once it is destroyed.
        EventBus.getDefault().register(this);
        VoicePlayer.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        VoicePlayer.getInstance().removeListener(this);
    }

    /**
     * Audio changes, progress ticks and player updates all redraw the whole list, because each
     * row's highlight, play icon and progress bar read the player state directly when bound.
     */
    @Override
    public void onAudioChanged(AudioInfo audioInfo) {
        if (audioAdapter != null)
            audioAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProgressChanged(long playPosition) {
        if (audioAdapter != null)
            audioAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayerUpdate() {
        if (audioAdapter != null)
            audioAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayComplete() {

    }

    @Override
    public void onPlayModeChanged(int playMode) {

    }

    @Override
    public boolean onPlayError(int errorCode, String msg) {
        // Only error code 3000 shows its message as a toast; other codes are ignored here.
        if (errorCode == 3000) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void onPlayIndexChanged(int index) {

    }

    @Override
    public void onBufferStart() {

    }

    @Override
    public void onBufferEnd() {

    }

    /**
     * Binds one audio row: title, date, duration, source, play state, download state, text link,
     * operations button and progress, all recomputed on every bind from the item and the player.
     */
    private class AudioListAdapter extends CommonRecyclerAdapter<AudioInfo> {

        public AudioListAdapter(Context context, List<AudioInfo> list) {
            super(context, list, R.layout.item_bookan_voice_list);
        }

        @Override
        public void convert(CommonViewHolder holder, int viewType, final int position, final AudioInfo item) {
            final TextView title = (TextView) holder.getView(R.id.tv_bookan_voice_title);
            TextView time = (TextView) holder.getView(R.id.tv_bookan_voice_time);
            TextView length = (TextView) holder.getView(R.id.tv_bookan_voice_lenght);
            TextView from = (TextView) holder.getView(R.id.tv_bookan_voice_from);
            // Titles are parsed as HTML, so markup in a title is rendered rather than shown
            // literally.
            title.setText(Html.fromHtml(item.getTitle()));
            time.setText(item.getUpdated_at());

            length.setText("时长" + StringUtils.formatDuration(item.getDuration()));

            // The source line is hidden when the item has no extra or an empty resource name, and
            // otherwise shown inside square brackets.
            if (item.getExtra() == null || TextUtils.isEmpty(item.getExtra().getResource_name())) {
                from.setVisibility(View.GONE);
            } else {
                from.setVisibility(View.VISIBLE);

                from.setText("[" + item.getExtra().getResource_name() + "]");
            }

            ImageView audioStatus = (ImageView) holder.getView(R.id.iv_bookan_voice_play_btn);

            AudioInfo playAudio = null;
            // If the player cannot report its current audio, the exception is only printed and the
            // row is drawn as not playing.
            try {
                playAudio = VoicePlayer.getInstance().getCurrentAudio();
            } catch (VoiceException e) {
                e.printStackTrace();
            }
            // Rows match the playing audio by id: the match gets the accent colour and a pause or
            // play icon depending on the playing state; other rows get the plain play icon.
            if (playAudio != null && item.getId() == playAudio.getId()) {
                title.setTextColor(getResources().getColor(R.color.base_color));
                if (VoicePlayer.getInstance().isPlaying()) {
                    audioStatus.setImageResource(R.drawable.bookan_voice_pause_p);
                } else {
                    audioStatus.setImageResource(R.drawable.bookan_voice_play_p);
                }
            } else {
                title.setTextColor(getResources().getColor(R.color.front_tip));
                audioStatus.setImageResource(R.drawable.bookan_voice_play);
            }
            TextView downloadStatus = (TextView) holder.getView(R.id.tv_bookan_voice_download_tip);
            // Download state comes from OkGo's download database, keyed by the same tag the
            // download events carry; with no record the tip is hidden, a finished record shows an
            // icon, and anything else shows a truncated percentage, e.g. fraction 0.456 gives 45%.
            com.lzy.okgo.model.Progress info = com.lzy.okgo.db.DownloadManager.getInstance().get(AudioDownloadManager.getTag(item));
            if (info == null) {
                downloadStatus.setVisibility(View.GONE);
            } else {
                downloadStatus.setVisibility(View.VISIBLE);
                // status 5: download finished
                if (info.status == 5) {
                    downloadStatus.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.voice_downloaded), null, null, null);
                    downloadStatus.setText("");
                } else {
                    downloadStatus.setText((int) (100 * info.fraction) + "%");
                    downloadStatus.setCompoundDrawables(null, null, null, null);
                }
            }
            ImageView textIcon = (ImageView) holder.getView(R.id.iv_bookan_voice_go_text);
            // The text icon shows only for items that refer to a nonzero article id.
            if (item.getRefer().getArticle_id() != 0) {
                textIcon.setVisibility(View.VISIBLE);
            } else {
                textIcon.setVisibility(View.GONE);
            }

            textIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Access mode 0 is used for positions below the free count of the item's album
                    // type and 1 from there on; with a free count of 3, rows 0 to 2 get mode 0 and
                    // row 3 gets mode 1. Position is the index within the current page.
                    int mode = 0;
                    if (item.getAlbum_type() == Constants.AlbumType.Magazine.getValue()) {
                        mode = position < AppContext.magazineFreeCount ? 0 : 1;
                    } else {
                        mode = position < AppContext.albumFreeCount ? 0 : 1;
                    }
                    if (((BaseActivity) getActivity()).checkAudioAccess(item, false, mode)) {
                        Bundle bundle = new Bundle();

                        bundle.putParcelable("voice_moedl", item);

                        startActivityWithExtras(MagTextActivity.class, bundle);
                    }


                }
            });
            ImageView audioOper = (ImageView) holder.getView(R.id.iv_bookan_voice_oper);
            // Operations are hidden for NewsTop and Reading albums; the button opens a child
            // bottom dialog with the item in its bundle.
            if (item.getAlbum_type() == Constants.AlbumType.NewsTop.getValue() || item.getAlbum_type() == Constants.AlbumType.Reading.getValue()) {
                audioOper.setVisibility(View.GONE);
            }
            audioOper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();

                    bundle.putParcelable("voice_moedl", item);

                    VoiceListOperBottomDialogFragment.newInstance(bundle)
                            .show(getChildFragmentManager(), "VoiceListOperBottomDialog");
                }
            });
            ProgressBar voiceItemProgressbar = (ProgressBar) holder.getView(R.id.pb_bookan_voice);
            // The bar's maximum is the duration times 1000, e.g. 120 becomes 120000; only the
            // playing row shows the player's current position, every other row shows zero.
            voiceItemProgressbar.setMax(item.getDuration() * 1000);
            if (playAudio != null && item.getId() == playAudio.getId()) {
                voiceItemProgressbar.setProgress((int) VoicePlayer.getInstance().getCurrentPosition());
            } else {
                voiceItemProgressbar.setProgress(0);
            }
            holder.getView(R.id.ll_bookan_voice_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current page and pageInfo are handed to the player before each tap, so
                    // the tapped position indexes into this same list.
                    VoicePlayer.getInstance().setPlayList(audioList, VoiceListBottomDialogFragment.this.pageInfo);
                    AudioInfo playAudio = null;
                    try {
                        playAudio = VoicePlayer.getInstance().getCurrentAudio();
                    } catch (VoiceException e) {
                        e.printStackTrace();
                    }
                    // Tapping the row already playing toggles play and pause; any other row starts
                    // playing at its position in audioList.
                    if (playAudio != null && item.getId() == playAudio.getId()) {
                        VoicePlayer.getInstance().togglePlay();
                    } else {
                        VoicePlayer.getInstance().play(position);
                    }
                }
            });

        }
    }

    /**
     * Page chips labelled by pageInfo's page strings; chip positions are zero-based while page
     * numbers are one-based.
     */
    private class PageNumberAdapter extends CommonRecyclerAdapter<String> {

        public PageNumberAdapter(Context context, List<String> list) {
            this(context, list, R.layout.item_string_simple);
        }

        @Override
        public void convert(CommonViewHolder holder, int viewType, final int position, String item) {
            TextView textView = (TextView) holder.getView(R.id.text);
            textView.setText(item);
            // Created only once pageInfo is set, so pageInfo is read here without a null check;
            // the chip at limit - 1 gets the selected background.
            if (pageInfo.getLimit() - 1 == position) {
                textView.setBackgroundResource(R.drawable.btn_round_shape_gray_20_select);
            } else {
                textView.setBackgroundResource(R.drawable.btn_round_shape_gray_20_normal);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chip at position 0 requests page 1.
                    loadAudioPage(position + 1);
                }
            });
        }

        private PageNumberAdapter(Context context, List<String> list, int layoutResID) {
            super(context, list, layoutResID);
        }
    }


    @Override
    public void initContent() {

        // Sets up the vertical audio list with dividers and without change animations, so the
        // frequent whole-list refreshes from playback callbacks don't animate every row.
        contentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        contentRecycler.addItemDecoration(dividerItemDecoration);
        ((DefaultItemAnimator) contentRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // With an empty play list nothing is shown: no adapter is set and currentAudio stays null,
        // which also keeps loadAudioPage from doing anything.
        List<AudioInfo> audioInfos = VoicePlayer.getInstance().getPlayList();
        if (!audioInfos.isEmpty()) {
            currentAudio = audioInfos.get(0);

            try {
                // Paging is enabled only for non-NewsTop lists whose page info reports a nonzero
                // count; a VoiceException from getPageInfo leaves paging off but the list still
                // loads.
                BookanVoicePageInfoModel pageInfoModel = VoicePlayer.getInstance().getPageInfo();

                if (currentAudio.getAlbum_type() != Constants.AlbumType.NewsTop.getValue() && pageInfoModel.getCount() != 0) {
                    pageInfo = pageInfoModel;

                    pageRecycler.setVisibility(View.VISIBLE);
                    pageRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    pageAdapter = new PageNumberAdapter(getActivity(), pageInfo.getmPages());

                    pageRecycler.setAdapter(pageAdapter);

                    // limit holds the one-based current page, so page 4 gives chip index 3, which
                    // the strip scrolls to.
                    selectedPage = pageInfo.getLimit() - 1;

                    pageRecycler.smoothScrollToPosition(selectedPage);
                }
            } catch (VoiceException e) {
                e.printStackTrace();
            }

            audioList.clear();
            // The list is read from the player again and copied into audioList, which the new
            // adapter then shares.
            audioList.addAll(VoicePlayer.getInstance().getPlayList());

            audioAdapter = new AudioListAdapter(getActivity(), audioList);
            contentRecycler.setAdapter(audioAdapter);

        }

    }

    @Override
    public void initBottomButton() {
        titleView.setText(getResources().getString(R.string.list));
        closeIcon.setVisibility(View.VISIBLE);
        bottomTextView.setText(getResources().getString(R.string.app_close));
        // Both the top title area and the bottom text only close the dialog.
        topTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bottomTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
