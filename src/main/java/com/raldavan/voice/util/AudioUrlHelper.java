package com.raldavan.voice.util;

import com.raldavan.api.UrlFactory;
import com.raldavan.model.voice.AudioInfo;

/**
 * Where the audio file of a voice album's unit is served.
 */
public class AudioUrlHelper {
    private static final String AUDIO_URL_TEMPLATE = UrlFactory.server("http://audio.readerhub.example/album/{albumId}/{id}.mp3");

    public static String getUrl(AudioInfo audio) {
        return AUDIO_URL_TEMPLATE.replace("{albumId}", String.valueOf(audio.getExtra() == null ? 0 : audio.getExtra().getAlbum_id()))
                .replace("{id}", String.valueOf(audio.getId()));
    }
}
