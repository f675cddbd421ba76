/*
 * Shows a picture full-screen in a dialog when the action runs with a String as its first
 * parameter. The image is loaded into an ImageView that becomes the dialog's content, and tapping
 * it dismisses the dialog.
 */
package app.common.util;

import android.app.Dialog;
import android.widget.ImageView;

import com.raldavan.image.ImageLoader;

import org.geometerplus.android.fbreader.FBAndroidAction;
import org.geometerplus.android.fbreader.IReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/** A tap on a picture of the book (its address the first parameter): shows it on its own. */
public class ImageClickAction extends FBAndroidAction {

    public ImageClickAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        // With no parameter, or a first parameter that is not a String, nothing happens, so the
        // cast in the loader call cannot fail.
        if (params.length == 0 || !(params[0] instanceof String)) {
            return;
        }
        Dialog dialog = new Dialog(BaseActivity.getIActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(BaseActivity.getIActivity());
        imageView.setOnClickListener(v -> dialog.dismiss());
        ImageLoader.getInstance().displayImage(BaseActivity.getIActivity(), imageView, (String) params[0], 0, 0, 0);
        dialog.setContentView(imageView);
        dialog.show();
    }
}
