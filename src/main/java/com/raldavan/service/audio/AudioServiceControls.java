/*
 * Adapts AudioService to PlayerControls so the shared audio-focus and media-session code can drive
 * it. Each method forwards to one AudioService call; AudioFocusHelper and MediaSessionHelper each
 * create their own wrapper over the same service.
 */
package com.raldavan.service.audio;

import com.raldavan.service.PlayerControls;

/** AudioService as the player its audio focus and media session act on. */
class AudioServiceControls implements PlayerControls {
    private final AudioService service;

    AudioServiceControls(AudioService service) {
        this.service = service;
    }

    @Override
    public boolean isPlaying() {
        return service.isPlaying();
    }

    @Override
    public boolean isPaused() {
        return service.isPaused();
    }

    @Override
    public boolean isPreparing() {
        return service.isPreparing();
    }

    @Override
    public long position() {
        // Reported to the media session as the playback position.
        return service.getPlaybackPosition();
    }

    @Override
    public void togglePlayPause() {
        service.togglePlayPause();
    }

    @Override
    public void pause() {
        service.pausePlayback();
    }

    @Override
    public void resume() {
        // Resuming after a focus loss starts playback through startPlayback.
        service.startPlayback();
    }

    @Override
    public void next() {
        // Skips through playNext with argument 1.
        service.playNext(1);
    }

    @Override
    public void previous() {
        service.playPrevious();
    }

    @Override
    public void seekTo(int milliseconds) {
        service.seekTo(milliseconds);
    }
}
