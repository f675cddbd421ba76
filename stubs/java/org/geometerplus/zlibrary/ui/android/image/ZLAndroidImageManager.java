// Stand-in for the e-book engine (not served): the image manager (the stand-in shows no images).
package org.geometerplus.zlibrary.ui.android.image;

public final class ZLAndroidImageManager {
    public ZLAndroidImageManager() {
    }
}
