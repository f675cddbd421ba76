// Stand-in for the e-book engine (not served): the engine's own reader activity; the app reads in EpubReaderActivity, so it just closes.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.os.Bundle;

public class FBReader extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
