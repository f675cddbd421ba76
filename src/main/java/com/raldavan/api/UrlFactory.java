/*
 * Builds resource URLs by filling placeholder templates with IssueInfo fields through literal
 * String.replace calls. Every host passes through server(), which can send all traffic to one base
 * URL set in a system property. The resource type and the html, jpg, webp and pdf flag strings
 * decide which template is used. Per-page image names come from HashGenerator, fed the issue id,
 * the resource id, the page and a fixed category string.
 */
package com.raldavan.api;

import android.support.annotation.NonNull;

import com.raldavan.apputils.resHash.HashGenerator;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.DateTimeUtils;

public final class UrlFactory {
    /**
     * These hosts are mapped once, when the class initializes. The system property must therefore
     * be set before first use for these constants to follow it, whereas methods that call server()
     * read it on every call.
     */
    private static final String IMAGE_SERVER = server("http://img1-qn.readerhub.example");
    private static final String EPUB_SERVER = server("http://epub.readerhub.example");
    private static final String PAPER_SERVER = server("http://paper.readerhub.example");
    private static final String LOGO_URL_PREFIX = server("http://bizcache7n.readerhub.example/logo/");

    /**
     * String.replace swaps every occurrence, so a placeholder that appears twice, such as the
     * magazine id, is filled in both places with one call.
     */
    private static final String COVER_IMAGE_TEMPLATE = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/cover_small.jpg";
    private static final String PAGE_IMAGE_TEMPLATE = "{pageServer}/{path}/{magazineid}/{magazineid}-{issueid}/pic{n}_{key}.jpg";
    private static final String EPUB_FILE_TEMPLATE = "{epubServer}/epub{html}/{resourceId}/{resourceId}-{issueid}/{issueid}_{hash}.epub";
    private static final String EPUB_COVER_TEMPLATE = "{epubServer}/epub{html}/{magzineid}/{magzineid}-{issueid}/cover_small.jpg";
    private static final String EPUB_DIRECTORY_TEMPLATE = "{epubServer}/epub{html}/{magzineid}/{magzineid}-{issueid}/{issueid}_{key}/directories.json";
    private static final String PAPER_EPUB_FILE_TEMPLATE = "{epubServer}/paper{html}/epub/{resourceId}/{resourceId}-{issueid}/{issueid}_{hash}.epub";
    private static final String PAPER_PAGE_JPG_TEMPLATE = "{paperServer}/dbtxt/{txt}/{resourceCode}/{issueNo}/JPG/pages_{n}.jpg";
    private static final String PAPER_PDF_TEMPLATE = "{paperServer}/dbpdf/{pdf}/{resourceCode}/{issueNo}/pdf/pages_{n}.pdf";

    /**
     * The server setting: when the system property "readerhub.server" holds a base URL (such as
     * http://127.0.0.1:8080), a URL goes to that base instead, under a first path segment naming
     * the host it was meant for (for *.readerhub.example the first label only). Otherwise the URL
     * stays as it is.
     */
    public static String server(String url) {
        String base = System.getProperty("readerhub.server");
        if (base == null || base.isEmpty()) {
            return url;
        }
        // A single-label host under the example domain becomes a path segment. For example,
        // abc.readerhub.example/p turns into base + /abc/p.
        String mapped = url.replaceFirst("^https?://([a-z0-9-]+)\\.readerhub\\.example", base + "/$1");
        // If the first pattern changed nothing, the whole host, dots included, becomes the first
        // segment instead. A URL that matches neither pattern comes back unchanged.
        return mapped.equals(url) ? url.replaceFirst("^https?://([a-z0-9.-]+)", base + "/$1") : mapped;
    }

    public static final String USER_AGREEMENT_URL = server("http://bizcache7n.readerhub.example/url/html/agreement.html");
    public static final String PRIVACY_POLICY_URL = server("http://bizcache7n.readerhub.example/url/html/privacy.html");

    /** The cloud-log endpoint; with the server setting, the replacement server's "cloudlog" route. */
    public static String logEndpoint(String endpoint) {
        String base = System.getProperty("readerhub.server");
        // With the setting present, the given endpoint is ignored entirely and the fixed cloudlog
        // route on the base is returned.
        return base == null || base.isEmpty() ? endpoint : base + "/cloudlog";
    }

    public static String getAboutUrl() {
        return server("http://bizcache7n.readerhub.example/url/html/about/about_-1.html");
    }

    public static String getAnswerUrl() {
        // The placeholders in braces are left in the returned string. No method here fills them.
        return server("https://wk5.readerhub.example/?id={instanceId}&theme={color}!#/answer");
    }

    public static String getPageImageUrl(IssueInfo issueInfo, int page) {
        // The hash replaces the whole pic{n} token, so the file name becomes the hash followed by
        // _big.jpg, and no page number appears in it.
        String hash = HashGenerator.generate(
                String.valueOf(issueInfo.getIssueId()),
                String.valueOf(issueInfo.getResourceId()),
                page,
                "periodical");
        return PAGE_IMAGE_TEMPLATE
                .replace("{pageServer}", IMAGE_SERVER)
                .replace("{path}", String.format("jpage%s", issueInfo.getJpg()))
                .replace("{magazineid}", String.valueOf(issueInfo.getResourceId()))
                .replace("{issueid}", String.valueOf(issueInfo.getIssueId()))
                .replace("pic{n}", hash)
                .replace("{key}", "big");
    }

    public static String[] getPageImageUrls(IssueInfo info) {
        int count = info.getCount();
        String[] urls = new String[count];
        // Pages are numbered from 1, so urls[0] holds page 1. A count of 0 gives an empty array,
        // and a negative count makes the array allocation throw NegativeArraySizeException.
        for (int i = 1; i < count + 1; i++) {
            urls[i - 1] = getPageImageUrl(info, i);
        }
        return urls;
    }

    public static String getPageUrl(IssueInfo issueInfo) {
        // For these three resource types, the jpg field itself is returned as the URL. This check
        // comes before the paper and html branches, so it overrides both.
        if (issueInfo.getResourceType() == 5
                || issueInfo.getResourceType() == 10
                || issueInfo.getResourceType() == 19) {
            return issueInfo.getJpg();
        }

        //2-paper
        final String pageUrl;
        // For paper issues (type 2), the cover is the JPG of page 1.
        if (issueInfo.getResourceType() == 2) {
            pageUrl = PAPER_PAGE_JPG_TEMPLATE
                    .replace("{paperServer}", PAPER_SERVER)
                    .replace("{txt}", issueInfo.getTxt())
                    .replace("{resourceCode}", issueInfo.getResourceCode())
                    .replace("{issueNo}", issueInfo.getIssueNo())
                    .replace("{n}", "1");
        } else if (isHtmlResource(issueInfo)) {
            // Html resources take their cover from the epub server rather than the image server.
            pageUrl = EPUB_COVER_TEMPLATE
                    .replace("{epubServer}", EPUB_SERVER)
                    .replace("{html}", issueInfo.getHtml())
                    .replace("{magzineid}", String.valueOf(issueInfo.getResourceId()))
                    .replace("{issueid}", String.valueOf(issueInfo.getIssueId()));
        } else {
            // Any other resource uses the small cover on the image server under the jpage path.
            pageUrl = COVER_IMAGE_TEMPLATE
                    .replace("{pageServer}", IMAGE_SERVER)
                    .replace("{path}", String.format("jpage%s", issueInfo.getJpg()))
                    .replace("{magazineid}", String.valueOf(issueInfo.getResourceId()))
                    .replace("{issueid}", String.valueOf(issueInfo.getIssueId()));
        }
        return pageUrl;
    }

    /** Page {@code n} (from 1) of a paper issue. */
    public static String getPaperPageUrl(IssueInfo issueInfo, int n) {
        // Builds the same URL as getPaperTxtPageUrl. The page number is used as given, starting
        // from 1.
        return PAPER_PAGE_JPG_TEMPLATE
                .replace("{paperServer}", PAPER_SERVER)
                .replace("{txt}", issueInfo.getTxt())
                .replace("{resourceCode}", issueInfo.getResourceCode())
                .replace("{issueNo}", issueInfo.getIssueNo())
                .replace("{n}", String.valueOf(n));
    }

    /**
     * Html资源才存在directories.json资源
     */
    public static String getDirectoriesUrl(IssueInfo issueInfo) {
        // Non-html issues get an empty string here, while getEpubUrl returns null for the same
        // case, so callers have to test each result differently.
        if (!isHtmlResource(issueInfo)) {
            return "";
        }

        // Page 0 is hashed, so there is one directory key per issue rather than one per page.
        final String hash = HashGenerator.generate(
                issueInfo.getIssueId(),
                issueInfo.getResourceId(),
                0,
                "periodical");
        return EPUB_DIRECTORY_TEMPLATE
                .replace("{epubServer}", EPUB_SERVER)
                .replace("{html}", issueInfo.getHtml())
                .replace("{magzineid}", String.valueOf(issueInfo.getResourceId()))
                .replace("{issueid}", String.valueOf(issueInfo.getIssueId()))
                .replace("{key}", hash);
    }

    public static String getEpubUrl(IssueInfo issueInfo) {
        if (!isHtmlResource(issueInfo)) {
            return null;
        }

        final String hash = HashGenerator.generate(
                issueInfo.getIssueId(),
                issueInfo.getResourceId(),
                0,
                "periodical");
        // Type 2 selects the paper epub layout, but only for issues that also pass the html check
        // above.
        final String url = issueInfo.getResourceType() == 2 ? PAPER_EPUB_FILE_TEMPLATE : EPUB_FILE_TEMPLATE;
        return url
                .replace("{epubServer}", EPUB_SERVER)
                .replace("{html}", issueInfo.getHtml())
                .replace("{resourceId}", String.valueOf(issueInfo.getResourceId()))
                .replace("{issueid}", String.valueOf(issueInfo.getIssueId()))
                .replace("{hash}", hash);
    }

    public static String getTimestampedUrl() {
        // The timestamp is appended after the mapping, at the end of the t= parameter, so each
        // call yields a new URL.
        return server("https://wk5.readerhub.example/?id={instanceId}&theme={color}&t=")
                + DateTimeUtils.getTimestamp();
    }

    public static String getLibraryUrl() {
        return server("https://wk5.readerhub.example/?id={instanceId}&theme={color}!#/{libraryName}/{libraryModelId}");
    }

    public static String getLogoUrl(@NonNull String logoName) {
        // LOGO_URL_PREFIX was mapped once at class initialization, so the logo host does not
        // follow later changes to the property.
        return LOGO_URL_PREFIX + logoName + ".png";
    }

    public static String getPdfPageUrl(IssueInfo issueInfo, int page) {
        return PAPER_PDF_TEMPLATE
                .replace("{paperServer}", PAPER_SERVER)
                .replace("{pdf}", issueInfo.getPdf())
                .replace("{resourceCode}", issueInfo.getResourceCode())
                .replace("{issueNo}", issueInfo.getIssueNo())
                .replace("{n}", String.valueOf(page + 1));
    }

    public static String getPaperTxtPageUrl(IssueInfo issueInfo, int n) {
        return PAPER_PAGE_JPG_TEMPLATE
                .replace("{paperServer}", PAPER_SERVER)
                .replace("{txt}", issueInfo.getTxt())
                .replace("{resourceCode}", issueInfo.getResourceCode())
                .replace("{issueNo}", issueInfo.getIssueNo())
                .replace("{n}", String.valueOf(n));
    }

    public static String getReaderPageUrl(IssueInfo issueInfo, int page) {
        final String hash = HashGenerator.generate(
                String.valueOf(issueInfo.getIssueId()),
                String.valueOf(issueInfo.getResourceId()),
                page,
                "periodical");
        // The hash goes into the fragment after #page@, and the path carries the resource id and
        // then the issue id.
        return server("http://wk.readerhub.example/wei/bookan/imageReader/0/0/")
                + issueInfo.getResourceId()
                + "/"
                + issueInfo.getIssueId()
                + "#page@"
                + hash;
    }

    public static String getListenUrl() {
        return server("https://wk5.readerhub.example/?id={instanceId}&theme={color}&share=1!#/listen/{id}");
    }

    public static boolean isHtmlResource(IssueInfo issueInfo) {
        // The comparison is lexicographic rather than numeric. For example, "1" gives true, while
        // "0" and "-1" give false, because '-' sorts before '0'.
        return issueInfo.getHtml() != null && issueInfo.getHtml().compareTo("0") > 0;
    }

    public static boolean isWebpResource(IssueInfo issueInfo) {
        // Both the webp flag and the jpg flag must pass the same lexicographic test.
        return issueInfo.getWebp() != null && issueInfo.getWebp().compareTo("0") > 0 &&
                issueInfo.getJpg() != null && issueInfo.getJpg().compareTo("0") > 0;
    }

    public static boolean isPdfResource(IssueInfo issueInfo) {
        return issueInfo.getPdf() != null && issueInfo.getPdf().compareTo("0") > 0;
    }

    public static boolean isHtmlOnlyResource(IssueInfo issueInfo) {
        // This is also true for an html issue that has a webp flag set but a jpg flag of "0",
        // because isWebpResource needs both flags.
        return isHtmlResource(issueInfo) && !isWebpResource(issueInfo);
    }
}
