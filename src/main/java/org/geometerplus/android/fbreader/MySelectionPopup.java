/*
 * Inflates a text-selection panel into a given root layout and routes its copy and note buttons to
 * this popup's own click handler.
 */
package org.geometerplus.android.fbreader;

import android.widget.RelativeLayout;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import cn.com.teldadex.R;

public class MySelectionPopup extends SelectionPopup {

	public MySelectionPopup(FBReaderApp fbreader) {
		super(fbreader);
	}

	private void setupButton(int buttonId) {
		myWindow.findViewById(buttonId).setOnClickListener(this);
	}

	@Override
	public void createControlPanel(IReader iReader, RelativeLayout root) {
		// Skips setup when the panel already exists for this same reader, since inflating again
		// would add a second panel to root.
		if (myWindow != null && iReader == myWindow.getContext()) {
			return;
		}
		iReader.getIActivity().getLayoutInflater().inflate(R.layout.selection_panel_my, root);
		// The layout's selection_panel view must be a SimplePopupWindow, or this cast fails.
		myWindow = (SimplePopupWindow) root.findViewById(R.id.selection_panel);
		setupButton(R.id.selection_panel_copy);
		setupButton(R.id.selection_panel_note);
	}
}
