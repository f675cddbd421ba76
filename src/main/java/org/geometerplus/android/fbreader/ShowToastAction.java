/*
 * Action that shows its first parameter, cast to String, as a short toast through the host
 * activity's application context, and is always enabled.
 */
package org.geometerplus.android.fbreader;

import android.widget.Toast;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ShowToastAction extends FBAndroidAction {
    public ShowToastAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // With null or no parameters, it does nothing.
        if(params != null && params.length > 0){
            String str = (String) params[0];
            Toast.makeText(BaseActivity.getIActivity().getApplicationContext(), str, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
