/*
 * Handles a tap on one shelf item. It first logs a cover-click event whose type, library code and
 * library label depend on the owning fragment's shelfType, then opens a screen chosen by shelf and
 * album type. The download shelf (shelfType 4) opens the download screen for a result with request
 * code 1, which the fragment answers by reloading. Magazine and reading albums open their screens
 * with an AudioInfo that carries only the album type and id. Any other album first requests fresh
 * collection info and leaves navigation to VoiceAlbumInfoCallback, which reads this listener's
 * adapter and model fields.
 */
package com.raldavan.fragment.shelf;

import android.os.Bundle;
import android.view.View;

import cn.com.teldadex.R;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ClickResRemark;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.AppHelper;
import com.raldavan.config.Constants;
import com.raldavan.config.FusionField;
import com.raldavan.model.v5.ShelfVoiceResModel;
import com.raldavan.model.voice.AudioInfo;
import com.raldavan.model.voice.BaseExtraInfo;
import com.raldavan.voice.activity.MagazineInfoActivity;
import com.raldavan.voice.activity.ReadingActivitiesActivity;
import com.raldavan.voice.activity.VoiceDownloadSecActivity;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Uses the adapter only to reach its fragment, and holds the model of the single item whose view
 * it is set on; a new instance is made for each bind.
 */
class ShelfItemClickListener implements View.OnClickListener {
    final VoiceResShelfFragment.ShelfResAdapter adapter;
    final ShelfVoiceResModel model;

    ShelfItemClickListener(VoiceResShelfFragment.ShelfResAdapter adapter, ShelfVoiceResModel model) {
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        try{
            // The defaults equal the shelfType 1 values except the label, so any other shelf type
            // gets libraryType 0 and type 6520 with no label set. Example: shelfType 2 gives
            // libraryType 1, the record label and event type 6519.
            int libraryType = 0;
            String libraryName = "";
            int type = 6520;
            if (adapter.fragment.shelfType == 1) {
                libraryType = 0;
                libraryName = AppHelper.appContext.getString(R.string.str_shelf_collection);
                type = 6520;
            } else if (adapter.fragment.shelfType == 2) {
                libraryType = 1;
                libraryName = AppHelper.appContext.getString(R.string.str_shelf_record);
                type = 6519;
            } else if (adapter.fragment.shelfType == 4) {
                libraryType = 3;
                libraryName = AppHelper.appContext.getString(R.string.str_shelf_download);
                type = 6521;
            }
            ClickResRemark remark = new ClickResRemark(model.getAlbumType());
            remark.setLibraryType(libraryType);
            remark.setLibraryName(libraryName);

            // One fixed first-level category with cate 0 and the listen label is attached,
            // whatever the album type.
            ArrayList<ClickResRemark.CateInfo> cateList = new ArrayList<>();
            ClickResRemark.CateInfo info = new ClickResRemark.CateInfo();
            info.setLevel(1).setCate(0).setName(AppHelper.appContext.getString(R.string.str_listen));
            cateList.add(info);
            remark.setCateList(cateList);
            AliLogHelper.getInstance().logClickCover(type, 19, String.valueOf(model.getAlbumId()), "0", remark);
        }catch (Exception e){
            e.printStackTrace();
        }

        //针对下载中心做处理
        if (adapter.fragment.shelfType == 4) {
            // Request code 1 makes VoiceResShelfFragment.onActivityResult reload the shelf when
            // this screen returns.
            adapter.fragment.openActivityForResult(VoiceDownloadSecActivity.class, 1, VoiceDownloadSecActivity.buildDownloadExtras(model));
        } else {
            if (Constants.AlbumType.Magazine.getIndex() == model.getAlbumType()) {
                // Only the album type and album id are filled in. Both branches pass the object
                // under the same bundle key and differ only in the target activity.
                AudioInfo issueInfo = new AudioInfo();
                issueInfo.setAlbum_type(model.getAlbumType());
                BaseExtraInfo extra = new BaseExtraInfo();
                extra.setAlbum_id(model.getAlbumId());
                issueInfo.setExtra(extra);

                Bundle bundle = new Bundle();
                bundle.putParcelable("catalog_detail_issueinfo_moedl", issueInfo);
                adapter.fragment.openActivity(MagazineInfoActivity.class, bundle);
            } else if (Constants.AlbumType.Reading.getIndex() == model.getAlbumType()) {
                AudioInfo issueInfo = new AudioInfo();
                issueInfo.setAlbum_type(model.getAlbumType());
                BaseExtraInfo extra = new BaseExtraInfo();
                extra.setAlbum_id(model.getAlbumId());
                issueInfo.setExtra(extra);
                Bundle bundle = new Bundle();
                bundle.putParcelable("catalog_detail_issueinfo_moedl", issueInfo);
                adapter.fragment.openActivity(ReadingActivitiesActivity.class, bundle);
            } else {
                // Other album types fetch current collection info by the model's collection id
                // before opening details, so model.getCollectionInfo() must be non-null here. The
                // callback falls back to that same stored info when the request reports an error
                // or failure.
                RetrofitManager.getService().getCollectionInfo("voice/album/info", FusionField.getBaseInstanceID(), model.getCollectionInfo().getId())
                        .w5(Schedulers.f())
                        .I3(AndroidSchedulers.mainThread())
                        .r5(new VoiceAlbumInfoCallback(this));
            }
        }
    }
}
