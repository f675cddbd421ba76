/*
 * Robolectric tests that drive the app's EPUB, magazine, landscape and paper readers against the
 * test server held by the base class. They check page turns, catalog jumps, bookmarks and notes,
 * trial limits, collecting, an expired organisation and reading aloud. EPUB tests that start from
 * a known issue call openEpub, which builds the reader from an issue record taken from the
 * server's data and keeps its controller in a field. Helpers synthesise taps, find a nested
 * ListView, imitate the bookmark pull and check that a URL is served with a given content type.
 * Results the app produces later are checked by polling with waitUntil rather than right after the
 * action.
 */
package cn.com.teldadex.reader;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;
import cn.com.teldadex.account.LoginTest;
import cn.com.teldadex.search.ScanTest;
import cn.com.teldadex.store.StoreTest;

import com.raldavan.activity.BookNoteEditActivity;
import com.raldavan.activity.EpubCatalogActivity;
import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.activity.MagazineReaderLandscapeActivity;
import com.raldavan.activity.PaperReaderSimpleActivity;
import com.raldavan.activity.ScanResultActivity;
import com.raldavan.activity.loginv2.LoginV2Activity;
import com.raldavan.config.AppConfig2;
import com.raldavan.fragment.MyEpubReaderFragment;
import com.raldavan.model.IssueInfo;
import com.raldavan.service.TTSService;
import com.raldavan.utils.JsonUtils;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReaderTest extends AppTest {
    /**
     * Controller of the last reader built by openEpub; readingAloudStartsAndStops destroys it to
     * check that the speech engine is shut down.
     */
    private ActivityController<EpubReaderActivity> controller;

    /**
     * Finds the record whose issueId equals id in the server's issues data and converts its JSON
     * text to an IssueInfo, so each reader opens the issue exactly as the server describes it.
     */
    private IssueInfo issue(String id) {
        return JsonUtils.fromJson(server.data.find("issues", "issueId", id).toString(), IssueInfo.class);
    }

    /** The EPUB reader with the book downloaded, opened and laid out. */
    private EpubReaderActivity openEpub(String issueId) throws Exception {
        Intent intent = new Intent().putExtras(EpubReaderActivity.createBundle(issue(issueId)));
        controller = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup();
        EpubReaderActivity reader = controller.get();
        // The first wait needs the fragment, its reader controller, the book model and a loaded
        // catalog; only after that can the second wait safely dereference BookTextView.
        waitUntil(() -> reader.readerFragment != null && reader.readerFragment.getReaderControler() != null
                && reader.readerFragment.getReaderControler().Model != null && reader.categories.size() > 0);
        // A Total above 1 means pagination has produced more than one page, so the page-turn tests
        // have a next page to reach.
        waitUntil(() -> reader.readerFragment.getReaderControler().BookTextView.pagePosition().Total > 1);
        return reader;
    }

    /**
     * Title of the table-of-contents entry that holds the current reading position; tests use it
     * to tell which chapter the reader is in.
     */
    private static String chapter(EpubReaderActivity reader) {
        return reader.readerFragment.getReaderControler().getCurrentTOCElement().getText();
    }

    @Test
    public void epubOpensAndTurnsPages() throws Exception {
        signIn(1002);
        EpubReaderActivity reader = openEpub("700101");
        // Book 700101 has three catalog entries and opens with pageIndex 1.
        assertEquals(3, reader.categories.size());
        assertEquals(1, reader.pageIndex);
        // Turns the page through the reader view's animated scroll rather than a touch; pageIndex
        // goes from 1 to 2 and the page label reads "2".
        reader.readerFragment.getReaderView().startAnimatedScrolling(ZLViewEnums.PageIndex.next, ZLViewEnums.Direction.rightToLeft, 1);
        assertEquals(2, reader.pageIndex);
        assertEquals("2", reader.readerIndex.getText().toString());
        // the reading position went to the server
        waitUntil(() -> server.data.root.has("readPositions") && server.data.list("readPositions").size() == 1);
    }

    @Test
    public void catalogJumpsToChapter() throws Exception {
        signIn(1002);
        EpubReaderActivity reader = openEpub("700101");
        // Clicking the catalog button builds the catalog, and idling the main looper runs that
        // pending UI work so the list exists before findList searches for it.
        reader.findViewById(R.id.item_reader_bottom_catalog_container).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = findList(reader.findViewById(R.id.fl_catalog));
        // Clicks the third row (position 2); the reader must then be in the third chapter, read
        // through the current TOC element.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("第三章 星河", chapter(reader));
    }

    /**
     * Depth-first search for the first ListView: the view itself is checked before its children,
     * which are searched in order. Returns null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bookmarkAndNoteAddedAndRemoved() throws Exception {
        signIn(1002);
        EpubReaderActivity reader = openEpub("700101");
        MyEpubReaderFragment fragment = reader.readerFragment;
        // pull the page down and let go: a bookmark; again: it goes
        pullDown(fragment);
        // Bookmarks are stored on the server as notes of type 2. Waiting for findCurrentPageNote
        // makes the second pull happen while the page is known to be marked, so that pull removes
        // the mark.
        waitUntil(() -> serverCount("notes", "type", 2) == 1);
        waitUntil(() -> fragment.findCurrentPageNote());
        pullDown(fragment);
        waitUntil(() -> serverCount("notes", "type", 2) == 0);

        // Builds the note editor's extras from the issue, the first two entries of paragraph 1's
        // sentence info and fixed values. Saving the typed text must create one type 1 note and
        // make it the reader's first bookmark.
        String[] sentence = fragment.getSentenceInfoByParagraphIndex(1);
        Intent edit = new Intent().putExtras(BookNoteEditActivity.buildExtras(false, reader.issueInfo, sentence[0], sentence[1], 0,
                sentence[1], 4, "林远背起", null));
        BookNoteEditActivity editor = Robolectric.buildActivity(BookNoteEditActivity.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.book_note_edit)).setText("出发的一刻");
        editor.findViewById(R.id.book_note_save).performClick();
        waitUntil(editor::isFinishing);
        assertEquals(1, serverCount("notes", "type", 1));
        FBReaderApp app = fragment.getReaderControler();
        Bookmark note = app.getBookmarks().get(0);
        assertEquals("出发的一刻", note.getText());

        // Deleting asks for confirmation: idling the looper shows the dialog, and its confirm
        // button must remove the note from the server and from the reader's bookmark list.
        fragment.delBookNote(note);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_confirm).performClick();
        waitUntil(() -> serverCount("notes", "type", 1) == 0 && app.getBookmarks().isEmpty());
    }

    /**
     * Imitates pulling the page down and letting go: a drag to 1000, then back to 10, then
     * toggleBookmark as on release. One call marks an unmarked page, and the next unmarks it.
     */
    private static void pullDown(MyEpubReaderFragment fragment) {
        fragment.dragMarkView(1000);
        fragment.dragMarkView(10);
        fragment.toggleBookmark();
    }

    @Test
    public void trialIssueStopsAtItsLimit() throws Exception {
        // No signIn is called before opening trial issue 500202, unlike
        // personReadsATrialIssuePastItsFreeChapter.
        EpubReaderActivity reader = openEpub("500202");
        View page = reader.readerFragment.getReaderView();
        // Taps at nine tenths of the width and half the height; for a 480-wide view that is x 432.
        // The loop stops when the expected toast appears or after 30 taps, and the reader must
        // still be in the first chapter.
        for (int i = 0; i < 30 && !"试读已结束，订阅后可阅读全部内容".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            tap(page, page.getWidth() * 9 / 10, page.getHeight() / 2);
        }
        assertEquals("试读已结束，订阅后可阅读全部内容", ShadowToast.getTextOfLatestToast());
        assertEquals("卷首语", chapter(reader));
    }

    @Test
    public void guestsTrialOfABookEndsWithItsShortFreeChapter() throws Exception {
        // a guest's store asks for a login before it opens an issue: a guest reads a scanned one
        LoginV2Activity login = ScanTest.loginFromHome();
        ScanTest.scan(login, "http://qr.readerhub.example/book?qrid=8003");
        ScanResultActivity result = follow(login, ScanResultActivity.class);
        click(result, R.id.scan_result_image);
        EpubReaderActivity reader = follow(result, EpubReaderActivity.class);
        // The guest's reader comes from the scan result rather than openEpub, so only readiness is
        // awaited, with no wait on the page count.
        waitUntil(() -> reader.readerFragment != null && reader.readerFragment.getReaderControler().Model != null && reader.categories.size() > 0);
        FBReaderApp app = reader.readerFragment.getReaderControler();
        // Paragraph index where the second top-level TOC entry starts; every page shown before the
        // toast must end before it, so no text past the free chapter is displayed.
        int paid = app.Model.TOCTree.subtrees().get(1).getReference().ParagraphIndex;
        View page = reader.readerFragment.getReaderView();
        for (int i = 0; i < 10 && !"试读已结束，订阅后可阅读全部内容".equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            // the page shown ends before the first paid chapter
            assertTrue(app.BookTextView.getEndCursor().getParagraphIndex() < paid);
            tap(page, page.getWidth() * 9 / 10, page.getHeight() / 2);
        }
        assertEquals("试读已结束，订阅后可阅读全部内容", ShadowToast.getTextOfLatestToast());
        assertEquals("序", chapter(reader));
        // the pages' read positions, sent without a token, left the guest's session alone
        settle();
        assertEquals(17483, AppConfig2.getInstanceId());
    }

    @Test
    public void anOrganisationAccountPagesThroughAStoreBookAndKeepsItsSession() throws Exception {
        LoginV2Activity login = ScanTest.loginFromHome();
        // The fragment at index 1 of the login screen holds the organisation login, filled here
        // with an authorisation code.
        Fragment org = login.getSupportFragmentManager().getFragments().get(1);
        LoginTest.type(org, R.id.met_loginv2_org_authcode, "DEMO17483");
        org.getView().findViewById(R.id.btn_loginv2_orglogin).performClick();
        HomeActivity home = follow(login, HomeActivity.class);
        // the store's 图书 tab, after 精选, 期刊 and 报纸
        RecyclerView rows = StoreTest.storeRows(home, 3);
        ((RecyclerView) rows.getChildAt(0).findViewById(R.id.rv_bookstore_tail_content)).getChildAt(0).findViewById(R.id.item_issue_cardview).performClick();
        EpubReaderActivity reader = follow(home, EpubReaderActivity.class);
        waitUntil(() -> reader.readerFragment != null && reader.readerFragment.getReaderControler().Model != null && reader.categories.size() > 0);
        View page = reader.readerFragment.getReaderView();
        for (int i = 0; i < 3; i++) {
            tap(page, page.getWidth() * 9 / 10, page.getHeight() / 2);
        }
        // Three taps must leave the reader on page 2.
        assertEquals(2, reader.pageIndex);
        settle();
        // A loginType of 0 and instance 17483 after settling show that the reading traffic left
        // the organisation session in place.
        assertEquals(0, AppConfig2.loginType);
        assertEquals(17483, AppConfig2.getInstanceId());
    }

    @Test
    public void personReadsATrialIssuePastItsFreeChapter() throws Exception {
        signIn(1002);
        EpubReaderActivity reader = openEpub("500202");
        View page = reader.readerFragment.getReaderView();
        // Turns pages while the chapter is still the first one, for up to 30 taps; a signed-in
        // person must reach the next chapter with no toast shown.
        for (int i = 0; i < 30 && "卷首语".equals(chapter(reader)); i++) {
            tap(page, page.getWidth() * 9 / 10, page.getHeight() / 2);
        }
        assertEquals("宇宙的边界", chapter(reader));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends DOWN and then UP at the same point, with the UP event 50 ms later. It then idles the
     * main looper so the page turn runs before the caller checks state.
     */
    private static void tap(View view, int x, int y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void collectingFollowsTheServersAnswer() throws Exception {
        signIn(1002);
        EpubReaderActivity reader = openEpub("700101");
        TextView button = reader.findViewById(R.id.item_reader_bottom_collection);
        String collect = reader.getString(R.string.collect_1);
        // The collect label must appear first, so the reader has taken the not-collected state
        // before any tap.
        waitUntil(() -> collect.equals(button.getText().toString()));
        // While server.refuse is set, a tap must leave the label as it is: the button follows the
        // server's answer, not the tap.
        server.refuse = true;
        click(reader, R.id.item_reader_bottom_collection_container);
        settle();
        assertEquals(collect, button.getText().toString());
        server.refuse = false;
        click(reader, R.id.item_reader_bottom_collection_container);
        // A successful collect shows the collected label and adds a record with record_type 1; the
        // next tap removes that record and restores the collect label.
        waitUntil(() -> reader.getString(R.string.collected_1).equals(button.getText().toString())
                && server.read(() -> server.data.list("records").toString()).contains("\"record_type\":1"));
        click(reader, R.id.item_reader_bottom_collection_container);
        waitUntil(() -> collect.equals(button.getText().toString()) && !server.read(() -> server.data.list("records").toString()).contains("\"record_type\":1"));
    }

    @Test
    public void expiredOrganisationMayNotRead() throws Exception {
        signIn(1003);
        // Account 1003 is built into the reader directly; the reader must finish itself and toast
        // the expiry message.
        Intent intent = new Intent().putExtras(EpubReaderActivity.createBundle(issue("700101")));
        Activity reader = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup().get();
        waitUntil(reader::isFinishing);
        assertEquals("机构授权已过期，无法阅读", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void magazinePagesTurnAndCatalogOpensTheChosenPage() throws Exception {
        IssueInfo magazine = issue("500124");
        MagazineReaderActivity reader = Robolectric.buildActivity(MagazineReaderActivity.class,
                new Intent().putExtras(MagazineReaderActivity.createBundle(magazine))).setup().get();
        android.support.v4.view.ViewPager pager = reader.findViewById(R.id.reader_pager);
        // Magazine 500124 has four pages; selecting item 1 shows label "2", one more than the item
        // index.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals("2", ((TextView) reader.findViewById(R.id.reader_index)).getText().toString());
        // The test server must answer the page-2 image URL with status 200 and image/jpeg.
        assertServed(com.raldavan.api.UrlFactory.getPageImageUrl(magazine, 2), "image/jpeg");

        reader.findViewById(R.id.item_reader_bottom_catalog_container).performClick();
        // The request is peeked, not taken, so it stays queued for follow and can be matched when
        // the result is delivered.
        Intent request = shadowOf(reader).peekNextStartedActivity();
        EpubCatalogActivity catalog = follow(reader, EpubCatalogActivity.class);
        ListView list = catalog.findViewById(R.id.activity_menu_listview);
        waitUntil(() -> list.getAdapter().getCount() == 4);
        // Clicking the fourth entry must finish the catalog; delivering RESULT_OK with no data by
        // hand then moves the pager to item 2.
        list.getAdapter().getView(3, null, list).findViewById(R.id.item_menu_root).performClick();
        assertTrue(catalog.isFinishing());
        shadowOf(reader).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(2, pager.getCurrentItem());

        // An issue the server has no catalogue for: the catalogue says so and closes.
        MagazineReaderActivity other = Robolectric.buildActivity(MagazineReaderActivity.class,
                new Intent().putExtras(MagazineReaderActivity.createBundle(issue("500123")))).setup().get();
        other.findViewById(R.id.item_reader_bottom_catalog_container).performClick();
        EpubCatalogActivity empty = follow(other, EpubCatalogActivity.class);
        waitUntil(empty::isFinishing);
        assertEquals(empty.getString(R.string.catalog_empty_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void landscapeShowsSpreads() throws Exception {
        MagazineReaderLandscapeActivity reader = Robolectric.buildActivity(MagazineReaderLandscapeActivity.class,
                new Intent().putExtras(MagazineReaderLandscapeActivity.createBundle(issue("500124"), 3))).setup().get();
        android.support.v4.view.ViewPager pager = reader.findViewById(R.id.reader_pager);
        // page 1 alone, pages 2-3, page 4
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2", ((TextView) reader.findViewById(R.id.reader_index)).getText().toString());
    }

    @Test
    public void paperIssueOpens() throws Exception {
        IssueInfo paper = issue("600301");
        PaperReaderSimpleActivity reader = Robolectric.buildActivity(PaperReaderSimpleActivity.class,
                new Intent().putExtras(PaperReaderSimpleActivity.createBundle(paper))).setup().get();
        android.support.v4.view.ViewPager pager = reader.findViewById(R.id.reader_pager);
        // Paper issue 600301 has two pages, and its page-2 URL must be served as a JPEG.
        assertEquals(2, pager.getAdapter().getCount());
        assertServed(com.raldavan.api.UrlFactory.getPaperPageUrl(paper, 2), "image/jpeg");
    }

    /**
     * Fetches the URL with a new OkHttpClient and requires status 200 and the exact Content-Type
     * header; try-with-resources closes the response.
     */
    private static void assertServed(String url, String type) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            assertEquals(type, response.header("Content-Type"));
        }
    }

    @Test
    public void readingAloudStartsAndStops() throws Exception {
        signIn(1002);
        // Binding to TTSService is pointed at a service instance built here, so the reader's
        // bindService reaches it.
        TTSService service = Robolectric.setupService(TTSService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), TTSService.class), service.onBind(null));
        EpubReaderActivity reader = openEpub("700101");
        // Moves to the start of the first category and resets the paragraph position, so reading
        // starts from the book's first paragraph.
        reader.gotoCategoryPage(reader.categories.get(0), 0);
        reader.resetParagraphPosition();
        reader.ttsPlayBtn();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(tts);
        // The test itself calls the recorded init listener with SUCCESS on the last engine
        // created, which starts the speaking.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // paragraph after paragraph to the end of the book, the pages turning with the reading
        waitUntil(() -> shadowOf(tts).getSpokenTextList().size() == 12);
        assertEquals("第一章 启程", shadowOf(tts).getSpokenTextList().get(0));
        assertEquals("夜色降临，小镇的灯一盏一盏亮起来。", shadowOf(tts).getSpokenTextList().get(1));
        assertEquals(reader.pageCount, reader.pageIndex);
        // Destroying the reader through its controller must shut the engine down.
        controller.destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }
}
