// Stand-in for the e-book engine (not served): an opened book: paragraph texts, table of contents, sentence ids.
package org.geometerplus.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * Sentences: each paragraph is cut into sentences at the elements with an id inside it (the spans
 * a server puts around sentences); text before the first such element belongs to the id of the
 * paragraph's block element, or to a made-up id "chapterId_n" (n = paragraph number in the
 * chapter). The chapter id is the spine item's id.
 */
public final class BookModel implements ZLTextModel {
    /** Reads an EPUB file (zip: container.xml, OPF manifest and spine, NCX or nav, XHTML). */
    public static BookModel createModel(Book book) throws Exception {
        final BookModel model = new BookModel(book);
        EpubReader.read(model, book.getPath());
        return model;
    }

    public final Book Book;
    public final TOCTree TOCTree = new TOCTree();

    private final List<String> myTexts = new ArrayList<String>();
    private final BitSet myHeadings = new BitSet();
    private final List<String> myChapterIds = new ArrayList<String>();
    private final List<int[]> mySentenceStarts = new ArrayList<int[]>();
    private final List<String[]> mySentenceIds = new ArrayList<String[]>();
    private final Map<String, Integer> myParagraphBySentence = new HashMap<String, Integer>();

    private BookModel(Book book) {
        Book = book;
    }

    int addParagraph(String text, boolean heading, String chapterId, List<Integer> sentenceStarts, List<String> sentenceIds) {
        final int index = myTexts.size();
        myTexts.add(text);
        myHeadings.set(index, heading);
        myChapterIds.add(chapterId);
        final int[] starts = new int[sentenceStarts.size()];
        for (int i = 0; i < starts.length; ++i) {
            starts[i] = sentenceStarts.get(i);
        }
        mySentenceStarts.add(starts);
        mySentenceIds.add(sentenceIds.toArray(new String[sentenceIds.size()]));
        for (String id : sentenceIds) {
            if (!myParagraphBySentence.containsKey(id)) {
                myParagraphBySentence.put(id, index);
            }
        }
        return index;
    }

    public int getParagraphsNumber() {
        return myTexts.size();
    }

    public String getParagraphText(int index) {
        return myTexts.get(index);
    }

    public boolean isHeading(int index) {
        return myHeadings.get(index);
    }

    /** The paragraph holding this sentence, or -1. */
    public int getParagraphIndexBySentenceId(String sentenceId) {
        final Integer index = sentenceId != null ? myParagraphBySentence.get(sentenceId) : null;
        return index != null ? index : -1;
    }

    /** {chapter id, id of each sentence of the paragraph in order}, or null for no such paragraph. */
    public String[] getSentenceInfoByParagraphIndex(int index) {
        if (index < 0 || index >= myTexts.size()) {
            return null;
        }
        final String[] ids = mySentenceIds.get(index);
        final String[] info = new String[ids.length + 1];
        info[0] = myChapterIds.get(index);
        System.arraycopy(ids, 0, info, 1, ids.length);
        return info;
    }

    /** Where this sentence starts in the paragraph's text, or -1. */
    public int getSentenceStart(int index, String sentenceId) {
        if (index < 0 || index >= myTexts.size()) {
            return -1;
        }
        final String[] ids = mySentenceIds.get(index);
        for (int i = 0; i < ids.length; ++i) {
            if (ids[i].equals(sentenceId)) {
                return mySentenceStarts.get(index)[i];
            }
        }
        return -1;
    }
}
