/*
 * Receives a text range (chapter, start and end sentence ids with offsets), its quoted text and an
 * optional existing bookmark through extras from buildExtras. One test decides the mode: a
 * bookmark with a non-empty uid. It decides whether the field is prefilled, whether save updates
 * or adds on the server, and how the reader's bookmarks change afterwards. Only after the server
 * answers with success does the screen update the running FBReaderApp and finish.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.base.BaseActivity;
import com.raldavan.model.BookNoteLocation;
import com.raldavan.model.BookNoteModel;
import com.raldavan.model.IssueInfo;
import com.raldavan.request.NoteApi;
import com.raldavan.utils.JsonUtils;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * Writes a note on a stretch of EPUB text (from its start sentence and offset to its end), or edits
 * the text of a note of the open book; the note is kept on the server and drawn in the reader.
 */
public class BookNoteEditActivity extends BaseActivity {
    private IssueInfo issueInfo;
    private String chapterId;
    private String startSentenceId;
    private int startOffset;
    private String endSentenceId;
    private int endOffset;
    private String description;
    private Bookmark bookmark;
    private EditText noteEdit;

    /**
     * Keys written here must match those read in initData. A bookmark with a non-empty uid turns
     * the screen into an editor for that note, and the other range values are then not used for
     * the request.
     */
    public static Bundle buildExtras(boolean needScreenshot, IssueInfo issueInfo, String chapterId, String startSentenceId,
                                     int startOffset, String endSentenceId, int endOffset, String description, Bookmark bookmark) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("needScreenshot", needScreenshot);
        bundle.putParcelable("issueInfo", issueInfo);
        bundle.putString("chapterId", chapterId);
        bundle.putString("startSentenceId", startSentenceId);
        bundle.putInt("startOffset", startOffset);
        bundle.putString("endSentenceId", endSentenceId);
        bundle.putInt("endOffset", endOffset);
        bundle.putString("description", description);
        bundle.putSerializable("bookmark", bookmark);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_note_edit;
    }

    @Override
    protected void initData(Bundle extras) {
        issueInfo = extras.getParcelable("issueInfo");
        chapterId = extras.getString("chapterId");
        startSentenceId = extras.getString("startSentenceId");
        startOffset = extras.getInt("startOffset");
        endSentenceId = extras.getString("endSentenceId");
        endOffset = extras.getInt("endOffset");
        description = extras.getString("description");
        // getSerializable returns null when no bookmark was passed, which selects the new-note
        // path.
        bookmark = (Bookmark) extras.getSerializable("bookmark");
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    protected void initView() {
        noteEdit = findViewById(R.id.book_note_edit);
        ((TextView) findViewById(R.id.book_note_quote)).setText(description);
        // Only an existing note is prefilled; a new note starts empty, with the quoted text shown
        // above.
        if (bookmark != null && !TextUtils.isEmpty(bookmark.getUid())) {
            noteEdit.setText(bookmark.getText());
        }
        findViewById(R.id.book_note_save).setOnClickListener(v -> save());
    }

    private void save() {
        final String note = noteEdit.getText().toString().trim();
        // Trimming means a note of only spaces counts as empty: a toast is shown and no request is
        // sent.
        if (TextUtils.isEmpty(note)) {
            showToast(getString(R.string.str_note_empty));
            return;
        }
        NoteApi.Callback<BookNoteModel> callback = new NoteApi.Callback<BookNoteModel>() {
            @Override
            public void onSuccess(BookNoteModel model) {
                // The running reader application is taken from the ZLApplication singleton and
                // cast, so this expects the reader to be an FBReaderApp.
                FBReaderApp reader = (FBReaderApp) ZLApplication.Instance();
                if (bookmark != null && !TextUtils.isEmpty(bookmark.getUid())) {
                    bookmark.setText(note);
                    // The same bookmark object is removed and added again with its new text, so
                    // the reader's stored copy is replaced by the edited one.
                    reader.delBookmark(bookmark);
                    reader.addBookmark(bookmark);
                } else {
                    // The new bookmark gets the id the server returned together with the range
                    // from the extras. If none is created, nothing is drawn, but the screen still
                    // finishes.
                    Bookmark added = reader.createBookmark(note, model.getId(), startSentenceId, startOffset, endSentenceId, endOffset);
                    if (added != null) {
                        reader.addBookmark(added);
                    }
                }
                finish();
            }

            @Override
            public void onFail(String message) {
                showToast(message);
            }

            @Override
            public void onError(String message) {
                showToast(message);
            }
        };
        if (bookmark != null && !TextUtils.isEmpty(bookmark.getUid())) {
            // An update sends only the uid and the new text; the note's range and quote are left
            // as they were.
            new NoteApi().updateBookNote(bookmark.getUid(), note, callback);
        } else {
            // The location is JSON of two points, e.g. start ("s1", 4) and end ("s3", 10), built
            // from the sentence ids and offsets.
            String location = JsonUtils.toJson(new BookNoteLocation(new BookNoteLocation.Point(startSentenceId, startOffset),
                    new BookNoteLocation.Point(endSentenceId, endOffset)));
            new NoteApi().addBookNote(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), 3, 1,
                    chapterId, description, note, location, callback);
        }
    }
}
