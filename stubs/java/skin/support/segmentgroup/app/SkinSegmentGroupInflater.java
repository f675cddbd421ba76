// Stand-in for the skin add-on of android-segmented (not served): turns SegmentedGroup tags into the tree's SkinSegmentedGroup.
package skin.support.segmentgroup.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

/**
 * The widget class is looked up by name, so this inflater builds whether or not the widget is
 * in the build yet; without it the tag is left to the next inflater.
 */
public class SkinSegmentGroupInflater implements SkinLayoutInflater {

    private static final String SKIN_WIDGET = "skin.support.segmentgroup.widget.SkinSegmentedGroup";

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        if (!"info.hoang8f.android.segmented.SegmentedGroup".equals(name)) {
            return null;
        }
        try {
            return (View) Class.forName(SKIN_WIDGET)
                    .getConstructor(Context.class, AttributeSet.class)
                    .newInstance(context, attrs);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
