package com.raldavan.service.audio;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.raldavan.model.IssueInfo;

/**
 * The media session of AudioService: media buttons and system controls reach the service through
 * it, and it shows the issue and the playing state.
 */
public class MediaSessionHelper {
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO;

    private final AudioService service;
    private final MediaSessionCompat session;

    public MediaSessionHelper(AudioService service) {
        this.service = service;
        session = new MediaSessionCompat(service, "AudioService");
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new MediaSessionCompat.Callback() {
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
        session.setActive(true);
    }

    public MediaSessionCompat getSession() {
        return session;
    }

    public void setIssue(IssueInfo issue) {
        if (issue == null) {
            return;
        }
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, issue.getIssueName())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, issue.getResourceName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, issue.getShow() * 1000L)
                .build());
    }

    public void updatePlaybackState() {
        int state = service.isPlaying() ? PlaybackStateCompat.STATE_PLAYING
                : service.isPaused() ? PlaybackStateCompat.STATE_PAUSED
                : service.isPreparing() ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_STOPPED;
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, service.getPlaybackPosition(), 1f)
                .build());
    }

    public void release() {
        session.setActive(false);
        session.release();
    }
}
