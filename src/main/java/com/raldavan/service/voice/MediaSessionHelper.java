/*
 * Media session of VoiceService: controls reach it through VoiceServiceControls, updateMetadata
 * publishes the item's title and length, and updateState republishes the playing state.
 */
package com.raldavan.service.voice;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.Html;

import com.raldavan.model.BookanVoiceModel;
import com.raldavan.service.PlayerMediaSession;

/** The media session of VoiceService (see PlayerMediaSession); it shows the item. */
public class MediaSessionHelper extends PlayerMediaSession {

    public MediaSessionHelper(VoiceService service) {
        super(service, "VoiceService", new VoiceServiceControls(service));
    }

    public MediaSessionCompat getMediaSession() {
        return session;
    }

    public void updateMetadata(BookanVoiceModel model) {
        // A null model keeps the previous metadata.
        if (model == null) {
            return;
        }
        // The name is stripped of HTML markup, with a null name shown as empty; the duration is
        // taken as seconds, e.g. 45 becomes 45000 ms.
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, model.getName() == null ? "" : Html.fromHtml(model.getName()).toString())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, model.getDuration() * 1000L)
                .build());
    }

    /**
     * Call after each playback change, since the session shows only the state last published.
     */
    public void updateState() {
        updatePlaybackState();
    }
}
