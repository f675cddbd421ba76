package app.common.util;

import org.geometerplus.android.fbreader.FBAndroidAction;
import org.geometerplus.android.fbreader.IReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/** A long press on a picture of the book: the same as a tap, shows it on its own. */
public class ImageLongClickAction extends FBAndroidAction {

    public ImageLongClickAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        new ImageClickAction(BaseActivity, Reader).run(params);
    }
}
