package app.common.util;

import android.widget.Toast;

import cn.com.teldadex.R;

import org.geometerplus.android.fbreader.FBAndroidAction;
import org.geometerplus.android.fbreader.IReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/** Run when the reader tries to page past the free chapters of a trial issue: says the trial ends here. */
public class TrialEndAction extends FBAndroidAction {

    public TrialEndAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        Toast.makeText(BaseActivity.getIActivity(), R.string.str_trial_end, Toast.LENGTH_LONG).show();
    }
}
