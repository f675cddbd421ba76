// Stand-in for the e-book engine (not served): the engine's local data server service (serves nothing; bindable).
package org.geometerplus.android.fbreader.httpd;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DataService extends Service {
    private final IBinder myBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    public static class Connection implements android.content.ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
