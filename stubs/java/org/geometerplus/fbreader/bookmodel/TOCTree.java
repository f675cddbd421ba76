// Stand-in for the e-book engine (not served): an entry of the table of contents.
package org.geometerplus.fbreader.bookmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TOCTree {
    public static final class Reference {
        public final BookModel Model;
        /** The paragraph the entry starts at. */
        public final int ParagraphIndex;

        Reference(BookModel model, int paragraphIndex) {
            Model = model;
            ParagraphIndex = paragraphIndex;
        }
    }

    public final TOCTree Parent;
    private final List<TOCTree> mySubtrees = new ArrayList<TOCTree>();
    private String myText = "";
    private Reference myReference;

    public TOCTree() {
        this(null);
    }

    public TOCTree(TOCTree parent) {
        Parent = parent;
        if (parent != null) {
            // Constructing an entry appends it to its parent, so creation order is reading order.
            parent.mySubtrees.add(this);
        }
    }

    public String getText() {
        return myText;
    }

    public void setText(String text) {
        myText = text != null ? text : "";
    }

    public Reference getReference() {
        return myReference;
    }

    public void setReference(BookModel model, int paragraphIndex) {
        myReference = new Reference(model, paragraphIndex);
    }

    public boolean hasChildren() {
        return !mySubtrees.isEmpty();
    }

    public List<TOCTree> subtrees() {
        return Collections.unmodifiableList(mySubtrees);
    }

    /** This entry and all entries below it, in reading order. */
    public List<TOCTree> allTrees() {
        // Builds a new list on each call by depth-first recursion.
        final List<TOCTree> result = new ArrayList<TOCTree>();
        result.add(this);
        for (TOCTree child : mySubtrees) {
            result.addAll(child.allTrees());
        }
        return result;
    }
}
