/*
 * Adapts VoiceService to PlayerControls, which audio focus and the media session call. Each method
 * forwards to one VoiceService method with its arguments unchanged. The adapter keeps no state of
 * its own beyond the service reference, so every answer is the service's answer at the moment of
 * the call.
 */
package com.raldavan.service.voice;

import com.raldavan.service.PlayerControls;

/** VoiceService as the player its audio focus and media session act on. */
class VoiceServiceControls implements PlayerControls {
    private final VoiceService service;

    VoiceServiceControls(VoiceService service) {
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
        return service.getPosition();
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
        service.resumePlayback();
    }

    /**
     * Always passes the fixed argument 1 to playNext, while previous calls playPrevious with no
     * argument.
     */
    @Override
    public void next() {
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
