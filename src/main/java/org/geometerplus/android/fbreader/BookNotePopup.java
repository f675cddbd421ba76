/*
 * Popup panel that shows a bookmark's note in a centered window and has delete and edit buttons.
 * Each button passes the bookmark to the reader activity and then closes the popup.
 * createControlPanel must run before setBookNoteInfo, because only it finds the note view. Until
 * then setBookNoteInfo stores nothing and the buttons have no bookmark to act on.
 */
package org.geometerplus.android.fbreader;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import cn.com.teldadex.R;

public class BookNotePopup extends PopupPanel implements View.OnClickListener
{
	public final static String ID = "BookNotePopup";
	private Bookmark mBookmark;
	private TextView noteView;

	public BookNotePopup(FBReaderApp fbReaderApp) {
		super(fbReaderApp);
	}

	@Override
	protected void update()
	{
		
	}

	@Override
	public void createControlPanel(IReader reader, RelativeLayout root)
	{
		reader.getIActivity().getLayoutInflater().inflate(R.layout.popup_book_note_detail, root);
		myWindow = (SimplePopupWindow)root.findViewById(R.id.book_note_panel);
		noteView = (TextView) myWindow.findViewById(R.id.tv_note);
		View iv_del = myWindow.findViewById(R.id.ib_del);
		View iv_edit = myWindow.findViewById(R.id.ib_edit);
		View parent = (View) myWindow.getParent();
		// The window is 80% of the parent's current width. For example, a parent 1080 pixels wide
		// gives an 864-pixel window. A parent not yet laid out reports width 0.
		int width = parent.getWidth();
		double ratio = 0.8;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width*ratio), RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		myWindow.setLayoutParams(params);

		iv_del.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.ib_del) {
			if(getActivity() != null && mBookmark != null){
				getActivity().delBookNote(mBookmark);
				Application.hideActivePopup();
			}

		} else if (i == R.id.ib_edit) {
			if(getActivity() != null && mBookmark != null){
				// Edit calls addBookNote with isEdit true, empty strings and zero offsets, and
				// passes only the stored bookmark.
				getActivity().addBookNote(true, "", "", 0, "",0,"", mBookmark);
				Application.hideActivePopup();
			}
		}
	}

	public void setBookNoteInfo(Bookmark bookmark) {
		// A null bookmark leaves the view and the bookmark stored earlier unchanged.
		if(noteView != null && bookmark != null){
			mBookmark = bookmark;
			// An empty note shows fixed placeholder text instead of a blank view.
			if(!TextUtils.isEmpty(bookmark.getText())){
				noteView.setText(bookmark.getText());
			}else{
				noteView.setText("暂无笔记");
			}
		}
	}
}
