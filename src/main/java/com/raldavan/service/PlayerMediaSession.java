/*
 * Builds a MediaSessionCompat that takes both media-button and transport-control events and passes
 * them to a PlayerControls. updatePlaybackState publishes the player's current state, position and
 * available actions. Subclasses use the protected session to set metadata. release ends the
 * session, after which it should not be used.
 */
package com.raldavan.service;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * The media session of a player service: media buttons and system controls reach the player through
 * it, and it shows the playing state.
 */
public class PlayerMediaSession {
    /**
     * The same transport actions are advertised whatever the state.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO;

    private final PlayerControls player;
    protected final MediaSessionCompat session;

    protected PlayerMediaSession(Context context, String tag, final PlayerControls player) {
        this.player = player;
        session = new MediaSessionCompat(context, tag);
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                // A play press on a player already playing does nothing, since togglePlayPause
                // would pause it.
                if (!player.isPlaying()) {
                    player.togglePlayPause();
                }
            }

            @Override
            public void onPause() {
                player.pause();
            }

            @Override
            public void onSkipToNext() {
                player.next();
            }

            @Override
            public void onSkipToPrevious() {
                player.previous();
            }

            @Override
            public void onSeekTo(long pos) {
                // Narrowed to int because PlayerControls.seekTo takes int milliseconds.
                player.seekTo((int) pos);
            }
        });
        session.setActive(true);
    }

    public void updatePlaybackState() {
        // Checked in order: playing, paused, preparing shown as buffering, otherwise stopped; e.g.
        // a player both preparing and paused shows paused.
        int state = player.isPlaying() ? PlaybackStateCompat.STATE_PLAYING
                : player.isPaused() ? PlaybackStateCompat.STATE_PAUSED
                : player.isPreparing() ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_STOPPED;
        // Position comes from the player at call time with speed 1, so callers must call again
        // after each change.
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, player.position(), 1f)
                .build());
    }

    public void release() {
        // Deactivated first so the system stops routing controls before the session is released.
        session.setActive(false);
        session.release();
    }
}
