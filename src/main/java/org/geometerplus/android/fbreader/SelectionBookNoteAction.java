/*
 * Action that either opens the note popup for an existing bookmark or turns the current text
 * selection into a new bookmark and note. When given a Bookmark, it shows BookNotePopup and fills
 * it. Otherwise it converts the selection's paragraph and element indexes into character offsets
 * and creates a bookmark from them. It then maps those offsets onto sentence ids and offsets
 * within sentences, and passes everything to the host's addBookNote. The first 20 characters of
 * the selection serve as the note key.
 */
package org.geometerplus.android.fbreader;

import java.util.Iterator;
import java.util.Map;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.util.TextSnippet;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class SelectionBookNoteAction extends FBAndroidAction
{
	public SelectionBookNoteAction(IReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	protected void run(Object... params) {
		Bookmark bookmark;
		if(params.length != 0){
			// The first parameter must be a Bookmark, because any other type fails the cast.
			bookmark = (Bookmark) params[0];
			Reader.showPopup(BookNotePopup.ID);
			BookNotePopup popup = (BookNotePopup) Reader.getPopupById(BookNotePopup.ID);
			popup.setBookNoteInfo(bookmark);
			return;
		}

		TextSnippet selectedSnippet = Reader.getTextView().getSelectedSnippet();

		if (selectedSnippet == null) {
			return;
		}

		ZLTextPosition start = selectedSnippet.getStart();
		ZLTextPosition end = selectedSnippet.getEnd();
		int pIndexStart = start.getParagraphIndex();
		int pIndexEnd = end.getParagraphIndex();

		int startXPathIndex = start.getElementIndex();
		// The index is first lowered by 2, then raised once for each symbol index it reaches, and
		// the loop stops at the first symbol index above it. For example, a start of 7 becomes 5.
		// Symbols at 2 and 5 then raise it to 6 and 7, and the loop stops at a symbol at 9.
		startXPathIndex -= 2;
		String text = Reader.getParagraphTextTrim(pIndexStart);
		Iterator<Integer> iterator = Reader.findSymbolIndex(text).iterator();
		while (iterator.hasNext()) {
			int index = iterator.next();
			if (startXPathIndex >= index) {
				startXPathIndex++;
			} else {
				break;
			}
		}

		// Newlines are removed so that the length counts only text characters.
		String selectedText = selectedSnippet.getText().replace("\n", "");
		int endXPathIndex = end.getElementIndex();
		int length = selectedText.length();
		// Within one paragraph, end equals start plus the selection length. For example, a start
		// of 7 and 12 characters end at 19.
		if (pIndexStart == pIndexEnd) {
			endXPathIndex = startXPathIndex + length;
		} else {
			// Across paragraphs, the full length of each paragraph from the start paragraph up to,
			// but not including, the end paragraph is subtracted. For example, a start of 7, a
			// length of 50 and a 40-character first paragraph end at 17.
			int offset = startXPathIndex + length;
			for (int i = pIndexStart; i < pIndexEnd; i++) {
				text = Reader.getParagraphTextTrim(i);
				length = text.length();
				offset -= length;
				endXPathIndex = offset;
			}
		}
		System.out.println(pIndexStart + "," + startXPathIndex + "," + pIndexEnd + "," + endXPathIndex);
		bookmark = Reader.createBookmark(null, null, pIndexStart, startXPathIndex, pIndexEnd, endXPathIndex);
		// The note key is the first 20 characters, or the whole text if it is shorter.
		String noteKey = selectedText.substring(0, Math.min(selectedText.length(), 20));
		if (pIndexStart == pIndexEnd) {
			String[] sentenceInfoByParagraphIndex = Reader.Model.getSentenceInfoByParagraphIndex(pIndexStart);
			// Sentence info needs at least two entries, and element 0 is sent as an id. Without
			// it, no note is added.
			if(sentenceInfoByParagraphIndex != null && sentenceInfoByParagraphIndex.length >= 2){
				Map<Integer, String> stringStringMap = Reader.breakSentence(pIndexStart, sentenceInfoByParagraphIndex);
				// The boolean selects the start or end lookup. Each result holds a sentence id
				// string at index 0 and an int offset at index 1.
				Object[] objects1 = Reader.getSentenceIdAndOffsetByParagraphOffset(true, startXPathIndex, stringStringMap);
				Object[] objects2 = Reader.getSentenceIdAndOffsetByParagraphOffset(false, endXPathIndex, stringStringMap);
				BaseActivity.addBookNote(false, sentenceInfoByParagraphIndex[0], (String) objects1[0], (int) objects1[1], (String) objects2[0], (int) objects2[1], noteKey, bookmark);
			}
		} else {
			String[] sentenceInfoByParagraphIndex = Reader.Model.getSentenceInfoByParagraphIndex(pIndexStart);
			String[] sentenceInfoByParagraphIndex1 = Reader.Model.getSentenceInfoByParagraphIndex(pIndexEnd);
			if(sentenceInfoByParagraphIndex == null || sentenceInfoByParagraphIndex.length < 2||sentenceInfoByParagraphIndex1 == null || sentenceInfoByParagraphIndex1.length < 2){
				return;
			}
			Map<Integer, String> stringStringMap = Reader.breakSentence(pIndexStart, sentenceInfoByParagraphIndex);
			Map<Integer, String> stringStringMap1 = Reader.breakSentence(pIndexEnd, sentenceInfoByParagraphIndex1);
			Object[] objects1 = Reader.getSentenceIdAndOffsetByParagraphOffset(true, startXPathIndex, stringStringMap);
			// The end offset is resolved against the end paragraph's sentences, but the id sent
			// first still comes from the start paragraph.
			Object[] objects2 = Reader.getSentenceIdAndOffsetByParagraphOffset(false, endXPathIndex, stringStringMap1);
			BaseActivity.addBookNote(false, sentenceInfoByParagraphIndex[0], (String) objects1[0], (Integer) objects1[1], (String) objects2[0], (Integer) objects2[1], noteKey, bookmark);
		}
	}
}
