// Stand-in for the e-book engine (not served): reads an EPUB zip into a BookModel with jsoup.
package org.geometerplus.fbreader.bookmodel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;
import org.jsoup.select.NodeFilter;
import org.jsoup.select.NodeTraversor;

/**
 * Every block element (p, div, h1..h6, li, td, ...) ends the paragraph being built and starts a
 * new one; blank paragraphs are dropped, white space is collapsed. Anchors (file and file#id) are
 * mapped to the paragraph that holds them, for the table of contents.
 */
final class EpubReader implements NodeFilter {
    private static final Set<String> BLOCKS = new HashSet<String>(Arrays.asList(
            "body", "p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "li", "ul", "ol", "dl", "dt", "dd",
            "blockquote", "pre", "table", "tr", "td", "th", "caption", "section", "article", "header",
            "footer", "aside", "nav", "figure", "figcaption", "address", "center", "main", "hr"));
    private static final Set<String> HEADINGS = new HashSet<String>(Arrays.asList("h1", "h2", "h3", "h4", "h5", "h6"));
    private static final Set<String> SKIPPED = new HashSet<String>(Arrays.asList("script", "style", "svg", "math", "rt", "rp"));
    /**
     * Pulls each URI attribute value out of encryption.xml by regex, without XML parsing.
     */
    private static final Pattern CIPHER_URI = Pattern.compile("URI\\s*=\\s*[\"']([^\"']+)[\"']");

    static void read(BookModel model, String path) throws Exception {
        final ZipFile zip;
        try {
            zip = new ZipFile(path);
        } catch (IOException e) {
            throw new Exception("error_epub: not a zip file: " + path, e);
        }
        try {
            new EpubReader(model, zip).read();
        } finally {
            zip.close();
        }
    }

    private final BookModel myModel;
    private final ZipFile myZip;
    private final Map<String, Integer> myTargets = new HashMap<String, Integer>();
    private final List<String> myFiles = new ArrayList<String>();

    // the paragraph being built
    private String myFile;
    private String myChapterId;
    private int myLocalIndex;
    private final StringBuilder myText = new StringBuilder();
    private boolean myPendingSpace;
    private int myHeadingDepth;
    private final List<Integer> myInlineStarts = new ArrayList<Integer>();
    private final List<String> myInlineIds = new ArrayList<String>();
    private final List<String> myBlockIds = new ArrayList<String>();
    private final List<String> myPendingAnchors = new ArrayList<String>();

    private EpubReader(BookModel model, ZipFile zip) {
        myModel = model;
        myZip = zip;
    }

    private void read() throws Exception {
        checkEncryption();
        final Document container = xml("META-INF/container.xml");
        final Element rootfile = container != null ? first(container, "rootfile") : null;
        final String opfPath = rootfile != null ? resolve("", rootfile.attr("full-path")) : "";
        final Document opf = xml(opfPath);
        if (opf == null) {
            throw new Exception("error_epub: no package document");
        }
        final String opfDir = dir(opfPath);
        Element title = first(opf, "dc:title");
        if (title == null) {
            title = first(opf, "title");
        }
        if (title != null && title.text().trim().length() > 0) {
            myModel.Book.setTitle(title.text().trim());
        }

        final Map<String, String> paths = new HashMap<String, String>();
        String ncxPath = null;
        String navPath = null;
        for (Element item : opf.getElementsByTag("item")) {
            final String path = resolve(opfDir, item.attr("href"));
            paths.put(item.attr("id"), path);
            if ("application/x-dtbncx+xml".equals(item.attr("media-type"))) {
                ncxPath = path;
            }
            if ((" " + item.attr("properties") + " ").contains(" nav ")) {
                navPath = path;
            }
        }
        final Element spine = first(opf, "spine");
        if (spine != null && paths.containsKey(spine.attr("toc"))) {
            ncxPath = paths.get(spine.attr("toc"));
        }
        for (Element itemref : opf.getElementsByTag("itemref")) {
            final String path = paths.get(itemref.attr("idref"));
            if (path != null) {
                readDocument(path, itemref.attr("idref"));
            }
        }
        if (myModel.getParagraphsNumber() == 0) {
            throw new Exception("error_empty: no text in the book");
        }
        readToc(ncxPath, navPath);
    }

    private void checkEncryption() throws IOException {
        final ZipEntry entry = myZip.getEntry("META-INF/encryption.xml");
        if (entry == null) {
            return;
        }
        final Matcher matcher = CIPHER_URI.matcher(new String(bytes(entry), "UTF-8"));
        while (matcher.find()) {
            final String uri = matcher.group(1).toLowerCase();
            // Only encrypted (X)HTML content aborts reading; encrypted fonts or images are let
            // through.
            if (uri.endsWith("html") || uri.endsWith(".htm")) {
                throw new IOException("error_encry");
            }
        }
    }

    // ---- text ----

    private void readDocument(String path, String chapterId) throws IOException {
        final ZipEntry entry = myZip.getEntry(path);
        if (entry == null) {
            return;
        }
        final InputStream stream = myZip.getInputStream(entry);
        final Document document;
        try {
            document = Jsoup.parse(stream, null, "");
        } finally {
            stream.close();
        }
        myFiles.add(path);
        // The file name alone maps to the first paragraph this document will add, for TOC links
        // without a fragment.
        myTargets.put(path, myModel.getParagraphsNumber());
        myFile = path;
        myChapterId = chapterId;
        myLocalIndex = 0;
        myHeadingDepth = 0;
        NodeTraversor.filter(this, document.body());
        flush();
        // Ids seen after the last paragraph of this document point at the next document's first
        // paragraph index (the current count).
        for (String anchor : myPendingAnchors) {
            target(myFile + "#" + anchor, myModel.getParagraphsNumber());
        }
        myPendingAnchors.clear();
        myBlockIds.clear();
    }

    public FilterResult head(Node node, int depth) {
        if (node instanceof TextNode) {
            appendText(((TextNode) node).getWholeText());
            return FilterResult.CONTINUE;
        }
        if (!(node instanceof Element)) {
            return FilterResult.CONTINUE;
        }
        final Element element = (Element) node;
        final String tag = element.normalName();
        if (SKIPPED.contains(tag)) {
            return FilterResult.SKIP_ENTIRELY;
        }
        if ("br".equals(tag)) {
            myPendingSpace = true;
            return FilterResult.CONTINUE;
        }
        final boolean block = BLOCKS.contains(tag);
        if (block) {
            flush();
        }
        if (HEADINGS.contains(tag)) {
            ++myHeadingDepth;
        }
        final String id = element.id();
        if (id.length() > 0) {
            myPendingAnchors.add(id);
            if (block) {
                myBlockIds.add(id);
            } else {
                // Records where the inline id's text will start: one past the end if a pending
                // space will be inserted before the next character.
                myInlineStarts.add(myText.length() + (myPendingSpace && myText.length() > 0 ? 1 : 0));
                myInlineIds.add(id);
            }
        }
        return FilterResult.CONTINUE;
    }

    @Override
    public FilterResult tail(Node node, int depth) {
        if (node instanceof Element) {
            final String tag = ((Element) node).normalName();
            if (BLOCKS.contains(tag)) {
                flush();
            }
            if (HEADINGS.contains(tag)) {
                --myHeadingDepth;
            }
        }
        return FilterResult.CONTINUE;
    }

    private void appendText(String text) {
        for (int i = 0; i < text.length(); ++i) {
            final char ch = text.charAt(i);
            // Runs of white space collapse to one space, written only before the next visible
            // character and never at the paragraph's start.
            if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f') {
                myPendingSpace = true;
            } else {
                if (myPendingSpace && myText.length() > 0) {
                    myText.append(' ');
                }
                myPendingSpace = false;
                myText.append(ch);
            }
        }
    }

    private void flush() {
        myPendingSpace = false;
        if (myText.length() == 0) {
            myInlineStarts.clear();
            myInlineIds.clear();
            return;
        }
        final String text = myText.toString();
        final List<Integer> starts = new ArrayList<Integer>();
        final List<String> ids = new ArrayList<String>();
        for (int i = 0; i < myInlineIds.size(); ++i) {
            if (myInlineStarts.get(i) < text.length()) {
                starts.add(myInlineStarts.get(i));
                ids.add(myInlineIds.get(i));
            }
        }
        // Example: text "Hello. World" with one inline id at 7 gives starts [0,7] and ids [block
        // id or chapterId_n, that id].
        if (ids.isEmpty() || starts.get(0) > 0) {
            starts.add(0, 0);
            ids.add(0, myBlockIds.isEmpty() ? myChapterId + "_" + myLocalIndex : myBlockIds.get(myBlockIds.size() - 1));
        }
        final int index = myModel.addParagraph(text, myHeadingDepth > 0, myChapterId, starts, ids);
        for (String anchor : myPendingAnchors) {
            target(myFile + "#" + anchor, index);
        }
        ++myLocalIndex;
        myText.setLength(0);
        myInlineStarts.clear();
        myInlineIds.clear();
        myBlockIds.clear();
        myPendingAnchors.clear();
    }

    private void target(String key, int paragraph) {
        // The first paragraph seen for an anchor wins; later duplicates are ignored.
        if (!myTargets.containsKey(key)) {
            myTargets.put(key, paragraph);
        }
    }

    // ---- table of contents ----

    private void readToc(String ncxPath, String navPath) throws IOException {
        final TOCTree root = myModel.TOCTree;
        final Document ncx = ncxPath != null ? xml(ncxPath) : null;
        final Element navMap = ncx != null ? first(ncx, "navMap") : null;
        if (navMap != null) {
            addNavPoints(navMap, root, dir(ncxPath));
        }
        if (!root.hasChildren() && navPath != null && myZip.getEntry(navPath) != null) {
            final InputStream stream = myZip.getInputStream(myZip.getEntry(navPath));
            final Document nav;
            try {
                nav = Jsoup.parse(stream, null, "");
            } finally {
                stream.close();
            }
            Element toc = null;
            for (Element element : nav.getElementsByTag("nav")) {
                // Takes the first nav, replaced by any later one typed toc, so the last toc-typed
                // nav is used if there is one.
                if (toc == null || "toc".equals(element.attr("epub:type"))) {
                    toc = element;
                }
            }
            final Element list = toc != null ? first(toc, "ol") : null;
            if (list != null) {
                addNavItems(list, root, dir(navPath));
            }
        }
        // Fallback: one entry per spine document whose first paragraph lies past the previous
        // entry's, titled by its first 40 characters.
        if (!root.hasChildren()) {
            int last = -1;
            for (String file : myFiles) {
                final int start = paragraph(myTargets.get(file));
                if (start > last) {
                    final String text = myModel.getParagraphText(start);
                    final TOCTree entry = new TOCTree(root);
                    entry.setText(text.length() > 40 ? text.substring(0, 40) : text);
                    entry.setReference(myModel, start);
                    last = start;
                }
            }
        }
    }

    private void addNavPoints(Element parent, TOCTree tree, String dir) {
        for (Element point : parent.children()) {
            if (!"navpoint".equals(point.normalName())) {
                continue;
            }
            final Element label = child(point, "navlabel");
            final Element text = label != null ? child(label, "text") : null;
            final Element content = child(point, "content");
            final TOCTree entry = new TOCTree(tree);
            entry.setText(text != null ? text.text().trim() : "");
            entry.setReference(myModel, reference(dir, content != null ? content.attr("src") : ""));
            addNavPoints(point, entry, dir);
        }
    }

    private void addNavItems(Element list, TOCTree tree, String dir) {
        for (Element item : list.children()) {
            if (!"li".equals(item.normalName())) {
                continue;
            }
            Element label = child(item, "a");
            if (label == null) {
                label = child(item, "span");
            }
            final TOCTree entry = new TOCTree(tree);
            entry.setText(label != null ? label.text().trim() : "");
            entry.setReference(myModel, reference(dir, label != null ? label.attr("href") : ""));
            final Element sublist = child(item, "ol");
            if (sublist != null) {
                addNavItems(sublist, entry, dir);
            }
        }
    }

    private int reference(String dir, String href) {
        final String path = resolve(dir, href);
        final int hash = href.indexOf('#');
        Integer index = hash >= 0 ? myTargets.get(path + "#" + href.substring(hash + 1)) : null;
        if (index == null) {
            index = myTargets.get(path);
        }
        return paragraph(index);
    }

    private int paragraph(Integer index) {
        // Missing targets go to paragraph 0; a target equal to the paragraph count (an empty
        // trailing document) clamps to the last paragraph.
        return index != null ? Math.min(index, myModel.getParagraphsNumber() - 1) : 0;
    }

    // ---- zip and paths ----

    private byte[] bytes(ZipEntry entry) throws IOException {
        final InputStream stream = myZip.getInputStream(entry);
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            stream.close();
        }
    }

    private Document xml(String path) throws IOException {
        final ZipEntry entry = path.length() > 0 ? myZip.getEntry(path) : null;
        if (entry == null) {
            return null;
        }
        final InputStream stream = myZip.getInputStream(entry);
        try {
            return Jsoup.parse(stream, "UTF-8", "", Parser.xmlParser());
        } finally {
            stream.close();
        }
    }

    private static Element first(Element root, String tag) {
        return root.getElementsByTag(tag).first();
    }

    private static Element child(Element parent, String tag) {
        for (Element element : parent.children()) {
            if (tag.equals(element.normalName())) {
                return element;
            }
        }
        return null;
    }

    private static String dir(String path) {
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    /** The zip entry name an href points to, from the folder of the file holding it. */
    static String resolve(String dir, String href) {
        final int hash = href.indexOf('#');
        String path = hash >= 0 ? href.substring(0, hash) : href;
        try {
            // Plus signs are escaped first so URLDecoder keeps them as literal '+' instead of
            // spaces.
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // keep it as written
        }
        // Example: dir "OEBPS/text/" and href "../img/a.png#x" give "OEBPS/img/a.png"; a leading
        // slash resolves from the zip root.
        path = path.startsWith("/") ? path.substring(1) : dir + path;
        final LinkedList<String> parts = new LinkedList<String>();
        for (String part : path.split("/")) {
            if ("..".equals(part)) {
                if (!parts.isEmpty()) {
                    parts.removeLast();
                }
            } else if (part.length() > 0 && !".".equals(part)) {
                parts.add(part);
            }
        }
        final StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(part);
        }
        return builder.toString();
    }
}
