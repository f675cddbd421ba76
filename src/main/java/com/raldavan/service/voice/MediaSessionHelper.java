package com.raldavan.service.voice;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;

import com.raldavan.model.BookanVoiceModel;

/**
 * The media session of VoiceService: media buttons and system controls reach the service through
 * it, and it shows the item and the playing state.
 */
public class MediaSessionHelper {
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO;

    private final VoiceService service;
    private final MediaSessionCompat mediaSession;

    public MediaSessionHelper(VoiceService service) {
        this.service = service;
        mediaSession = new MediaSessionCompat(service, "VoiceService");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                if (!MediaSessionHelper.this.service.isPlaying()) {
                    MediaSessionHelper.this.service.togglePlayPause();
                }
            }

            @Override
            public void onPause() {
                MediaSessionHelper.this.service.pausePlayback();
            }

            @Override
            public void onSkipToNext() {
                MediaSessionHelper.this.service.playNext(1);
            }

            @Override
            public void onSkipToPrevious() {
                MediaSessionHelper.this.service.playPrevious();
            }

            @Override
            public void onSeekTo(long pos) {
                MediaSessionHelper.this.service.seekTo((int) pos);
            }
        });
        mediaSession.setActive(true);
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public void updateMetadata(BookanVoiceModel model) {
        if (model == null) {
            return;
        }
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, model.getName() == null ? "" : Html.fromHtml(model.getName()).toString())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, model.getDuration() * 1000L)
                .build());
    }

    public void updateState() {
        int state = service.isPlaying() ? PlaybackStateCompat.STATE_PLAYING
                : service.isPaused() ? PlaybackStateCompat.STATE_PAUSED
                : service.isPreparing() ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_STOPPED;
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, service.getPosition(), 1f)
                .build());
    }

    public void release() {
        mediaSession.setActive(false);
        mediaSession.release();
    }
}
