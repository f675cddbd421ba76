// Stand-in for the KMedia library (not served): the player interface and the listener types its callers pass.
package com.jcodeing.kmedia;

import java.io.IOException;

public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        /**
         * @param what  the platform player's error code, or 0 when a call threw
         * @param extra the platform player's extra code
         * @param e     the exception a call threw, or null
         * @return whether the error was handled
         */
        boolean onError(IMediaPlayer mp, int what, int extra, Exception e);
    }

    void setDataSource(String path) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    boolean isPlaying();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);
}
