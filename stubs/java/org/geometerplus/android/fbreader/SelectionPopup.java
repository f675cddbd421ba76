// Stand-in for the e-book engine (not served): the panel shown over a text selection; buttons run selection actions.
package org.geometerplus.android.fbreader;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * A subclass inflates the buttons. A click is dispatched by the button's id name:
 * selection_panel_copy, _share, _translate, _bookmark, _note, _close.
 */
public class SelectionPopup extends PopupPanel implements View.OnClickListener {
    public static final String ID = "SelectionPopup";

    public SelectionPopup(FBReaderApp fbReader) {
        super(fbReader);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    protected void update() {
    }

    /** Without buttons of its own: an empty panel. */
    @Override
    public void createControlPanel(IReader activity, RelativeLayout root) {
        // Unlike FBReader's SelectionPopup, which inflates its layout of selection buttons here,
        // this stub adds only an empty SimplePopupWindow, so move finds no note button and onClick
        // has nothing to dispatch until a subclass adds buttons.
        if (myWindow == null) {
            myWindow = new SimplePopupWindow(activity.getIActivity());
            root.addView(myWindow, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Places the panel above the selection (below it when there is no room) and shows the note button or not. */
    public void move(boolean noteEnabled, int selectionStartY, int selectionEndY) {
        final SimplePopupWindow window = myWindow;
        if (window == null) {
            return;
        }
        final View note = findByIdName(window, "selection_panel_note");
        if (note != null) {
            note.setVisibility(noteEnabled ? View.VISIBLE : View.GONE);
        }
        window.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int height = window.getMeasuredHeight();
        final View parent = (View) window.getParent();
        int top = selectionStartY - height;
        if (top < 0) {
            top = parent != null ? Math.max(0, Math.min(selectionEndY, parent.getHeight() - height)) : selectionEndY;
        }
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = top;
        window.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        final String name = idName(view);
        if (name.endsWith("_copy")) {
            Application.runAction("selectionCopyToClipboard");
        } else if (name.endsWith("_share")) {
            Application.runAction("selectionShare");
        } else if (name.endsWith("_translate")) {
            Application.runAction("selectionTranslate");
        } else if (name.endsWith("_bookmark")) {
            Application.runAction("selectionBookmark");
        } else if (name.endsWith("_note")) {
            Application.runAction("selectionNote");
        }
        Application.hideActivePopup();
        Application.runAction("selectionClear");
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    private static View findByIdName(View view, String name) {
        if (name.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                final View found = findByIdName(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
