package cn.com.teldadex.tts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** A client's callback of SpeakerService: a text (by its key) starts, ends or fails. */
public interface ISpeakerListener extends IInterface {
    void onSpeakStart(String rawText) throws RemoteException;

    void onSpeakEnd(String rawText) throws RemoteException;

    void onSpeakError(String rawText) throws RemoteException;

    abstract class Stub extends Binder implements ISpeakerListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
