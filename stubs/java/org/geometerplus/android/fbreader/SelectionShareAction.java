// Stand-in for the e-book engine (not served): action "selectionShare: shares the selected text".
package org.geometerplus.android.fbreader;

import android.content.Intent;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.util.TextSnippet;

public class SelectionShareAction extends FBAndroidAction {
    public SelectionShareAction(IReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }

    @Override
    protected void run(Object... params) {
        final TextSnippet snippet = Reader.getTextView().getSelectedSnippet();
        Reader.getTextView().clearSelection();
        Reader.repaintWidget();
        if (snippet == null) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Only the text is sent, while the library's action also puts the book title in
        // EXTRA_SUBJECT.
        intent.putExtra(Intent.EXTRA_TEXT, snippet.getText());
        BaseActivity.getIActivity().startActivity(Intent.createChooser(intent, null));
    }
}
