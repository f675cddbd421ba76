// Stand-in for the KMedia library (not served): IMediaPlayer on top of android.media.MediaPlayer.
package com.jcodeing.kmedia;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Forwards to a platform MediaPlayer and turns its callbacks into IMediaPlayer ones. A call the
 * platform player refuses in its current state is reported to the error listener instead of
 * thrown.
 */
public class AndroidMediaPlayer implements IMediaPlayer {

    private final MediaPlayer player = new MediaPlayer();
    private OnErrorListener errorListener;

    @Override
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            reportError(e);
        }
    }

    @Override
    public void start() {
        try {
            player.start();
        } catch (IllegalStateException e) {
            reportError(e);
        }
    }

    @Override
    public void pause() {
        try {
            player.pause();
        } catch (IllegalStateException e) {
            reportError(e);
        }
    }

    @Override
    public void stop() {
        try {
            player.stop();
        } catch (IllegalStateException e) {
            reportError(e);
        }
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(AndroidMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(AndroidMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        this.errorListener = listener;
        player.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(AndroidMediaPlayer.this, what, extra, null);
            }
        });
    }

    private void reportError(Exception e) {
        if (errorListener != null) {
            errorListener.onError(this, 0, 0, e);
        }
    }
}
