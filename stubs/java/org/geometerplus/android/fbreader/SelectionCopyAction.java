// Stand-in for the e-book engine (not served): action "selectionCopyToClipboard: copies the selected text to the clipboard".
package org.geometerplus.android.fbreader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.util.TextSnippet;

public class SelectionCopyAction extends FBAndroidAction {
    public SelectionCopyAction(IReader baseActivity, FBReaderApp fbreader) {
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
        final ClipboardManager clipboard =
                (ClipboardManager) BaseActivity.getIActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // No confirmation appears after copying, while the library's action shows a message.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", snippet.getText()));
    }
}
