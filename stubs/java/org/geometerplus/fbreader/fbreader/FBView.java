// Stand-in for the e-book engine (not served): the book's text view, coloured by the current colour profile.
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class FBView extends ZLTextView {
    private final FBReaderApp myReader;

    FBView(FBReaderApp reader) {
        super(reader, reader.ViewOptions.getTextStyleCollection());
        myReader = reader;
    }

    @Override
    protected ZLColor getBackgroundColor() {
        return myReader.ViewOptions.getColorProfile().BackgroundOption.getValue();
    }

    @Override
    protected ZLColor getTextColor() {
        return myReader.ViewOptions.getColorProfile().RegularTextOption.getValue();
    }
}
