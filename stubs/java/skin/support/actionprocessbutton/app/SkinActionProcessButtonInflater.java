// Stand-in for the skin add-on of process-button (not served): turns ActionProcessButton tags into the tree's SkinActionProcessButton.
package skin.support.actionprocessbutton.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

/**
 * The widget class is looked up by name, so this inflater builds whether or not the widget is
 * in the build yet; without it the tag is left to the next inflater.
 */
public class SkinActionProcessButtonInflater implements SkinLayoutInflater {

    private static final String SKIN_WIDGET = "skin.support.actionprocessbutton.widget.SkinActionProcessButton";

    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        if (!"com.dd.processbutton.iml.ActionProcessButton".equals(name)) {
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
