/*
 * Receives the album-info response started by ShelfItemClickListener and opens DetailActivity in
 * each of its three outcomes. It uses the fresh CollectionInfo on success and the clicked model's
 * stored CollectionInfo on an error or failure message.
 */
package com.raldavan.fragment.shelf;

import com.raldavan.activity.DetailActivity;
import com.raldavan.api.ApiSubscriber;
import com.raldavan.model.instance.ApiResponse;
import com.raldavan.model.voice.CollectionInfo;

class VoiceAlbumInfoCallback extends ApiSubscriber<ApiResponse<CollectionInfo>> {
    final ShelfItemClickListener listener;

    VoiceAlbumInfoCallback(ShelfItemClickListener vsOnClickListener) {
        listener = vsOnClickListener;
    }

    @Override
    protected void onSuccess(ApiResponse<CollectionInfo> collectionInfoApiResponse) {
        listener.adapter.fragment.openActivity(DetailActivity.class,
                DetailActivity.buildDetailExtras(collectionInfoApiResponse.data));
    }

    /**
     * The message is ignored; the detail screen still opens with the collection info the shelf
     * item already holds.
     */
    @Override
    protected void onErrorMessage(String msg) {
        listener.adapter.fragment.openActivity(DetailActivity.class,
                DetailActivity.buildDetailExtras(listener.model.getCollectionInfo()));
    }

    @Override
    protected void onFailMessage(String msg) {
        listener.adapter.fragment.openActivity(DetailActivity.class,
                DetailActivity.buildDetailExtras(listener.model.getCollectionInfo()));
    }
}
