// Stand-in for the e-book engine (not served): a region of the page (hyperlink, image, word); the stand-in makes none.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextRegion {
    private ZLTextRegion() {
    }

    public static abstract class Soul {
        public final int ParagraphIndex;
        public final int StartElementIndex;
        public final int EndElementIndex;

        protected Soul(int paragraphIndex, int startElementIndex, int endElementIndex) {
            ParagraphIndex = paragraphIndex;
            StartElementIndex = startElementIndex;
            EndElementIndex = endElementIndex;
        }
    }
}
