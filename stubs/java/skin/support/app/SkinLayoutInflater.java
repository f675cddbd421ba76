// Stand-in for the skin-support library (not served): a hook that may create a skinnable view for a layout tag.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface SkinLayoutInflater {

    /** Returns a view for the tag name, or null to leave the tag to the next inflater. */
    View createView(Context context, String name, AttributeSet attrs);
}
