// Stand-in for the e-book engine (not served): kinds of "cancel" (back) actions.
package org.geometerplus.fbreader.fbreader.options;

public class CancelMenuHelper {
    public enum ActionType {
        library, networkLibrary, previousBook, returnTo, close
    }
}
