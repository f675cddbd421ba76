// Stand-in for skin-support-cardview (not served): no skinnable CardView exists in this build, so every tag is left to the next inflater.
package skin.support.cardview.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

public class SkinCardViewInflater implements SkinLayoutInflater {

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return null;
    }
}
