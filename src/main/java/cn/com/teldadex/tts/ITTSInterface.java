/*
 * Declares the speaker service's calls as a binder interface. Stub registers itself under a fixed
 * descriptor, and asInterface casts whatever queryLocalInterface returns for that descriptor. For
 * a binder living in another process, queryLocalInterface gives null, and so does asInterface.
 */
package cn.com.teldadex.tts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The interface SpeakerService binds: the speaker's calls, for a client in the app's process. */
public interface ITTSInterface extends IInterface {
    String addText(String rawText) throws RemoteException;

    void clearQueue() throws RemoteException;

    void config(String appInfo, TTSConfig ttsConfig) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean isRunning() throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void start(ISpeakerListener speakerListener) throws RemoteException;

    void stop() throws RemoteException;

    abstract class Stub extends Binder implements ITTSInterface {
        /**
         * attachInterface and queryLocalInterface both use this string; if one side changed, the
         * lookup would miss and asInterface would return null.
         */
        private static final String DESCRIPTOR = "cn.com.teldadex.tts.ITTSInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's interface behind the binder a bind returned. */
        public static ITTSInterface asInterface(IBinder binder) {
            return binder == null ? null : (ITTSInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
