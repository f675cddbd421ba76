/*
 * Extends the base EPUB reader fragment with a pull-down bookmark gesture, theme and font setup, a
 * flattened table of contents, note editing and deletion, and reading-time reporting. Views are
 * bound in onCreateView, reader actions and listeners are wired in onActivityCreated, and
 * onBookOpened applies the saved font size, line spacing and theme before filling the host's
 * catalog and page indicator. Bookmarks live in noteIdMap, keyed by sentence id.
 * findCurrentPageNote matches that map against the visible page's sentence ids to set hasNote and
 * currentNoteEntry, which drive the mark icon and decide whether a pull adds or deletes. A pull
 * runs onPress, then repeated dragMarkView calls that arm the gesture, then toggleBookmark on
 * release, which calls the note service and springs the header back. Reading time is measured from
 * startTime and reported on book open, on each page change and from the timer callbacks between
 * onStart and onStop.
 */
package com.raldavan.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.util.ImageClickAction;
import app.common.util.ImageLongClickAction;
import app.common.util.TrialEndAction;

import cn.com.teldadex.R;

import com.aliyun.TimerHelper;
import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.ResReadHeartRemark;
import com.aliyun.v5.model.remark.ResReadRemark;
import com.raldavan.activity.BookNoteEditActivity;
import com.raldavan.activity.EpubReaderActivity;
import com.raldavan.base.BaseActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.db.DownloadDatabase;
import com.raldavan.event.EventDelMark;
import com.raldavan.model.BookMarkLocation;
import com.raldavan.model.BookNoteModel;
import com.raldavan.model.Category;
import com.raldavan.model.FlatCategory;
import com.raldavan.model.IssueInfo;
import com.raldavan.request.NoteApi;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.Logger;
import com.raldavan.widget.ConfirmDialog;
import com.raldavan.widget.epub.EpubReaderView;
import com.raldavan.widget.epub.ScrollEdgeCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.EpubReaderFragment;
import org.geometerplus.android.fbreader.SelectionBookNoteAction;
import org.geometerplus.android.fbreader.SelectionBookmarkAction;
import org.geometerplus.android.fbreader.SelectionCopyAction;
import org.geometerplus.android.fbreader.SelectionHidePanelAction;
import org.geometerplus.android.fbreader.SelectionShareAction;
import org.geometerplus.android.fbreader.SelectionShowPanelAction;
import org.geometerplus.android.fbreader.SelectionTranslateAction;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most methods cast getActivity() to EpubReaderActivity without checking, so the fragment is meant
 * to be hosted there. Only onBookOpened and the pull onPress callback test the type first.
 */
public class MyEpubReaderFragment extends EpubReaderFragment {

    private static final String TAG = "MyEpubReaderFragment";
    private EpubReaderView epubReaderView;
    /**
     * Title bar whose background and text colors are set together with the page colors in
     * applyThemeColor.
     */
    private TextView titleView;
    private RelativeLayout contentLayout;
    /**
     * Bookmark mark: translationY 0 shows it, and the hidden offset tucks it away. Its tint
     * switches between the primary and secondary colors during a delete pull.
     */
    private ImageView markIconView;
    /**
     * Prompt text above the page that slides down during a pull. Its translationY decides in
     * dragMarkView whether the gesture is armed.
     */
    private TextView headView;
    // 当前页是否有书签
    private boolean hasNote;
    /**
     * Maps a bookmark's sentence id to its note id on the server. It is filled from
     * BookMarkLocation JSON by loadNoteMappings and putNoteMapping, and the note id is what
     * deleteBookNote receives.
     */
    private Map<String, String> noteIdMap = new HashMap<>();
    private PageChangedCallback pageChangedCallback;

    /**
     * Upper bound, from R.dimen.space_50, for how far contentLayout is pushed down while dragging.
     */
    private float maxContentOffset;
    /**
     * Translation, from R.dimen.space_50_lose, that the header and mark return to when hidden. It
     * is set in onActivityCreated, before any drag or animation can read it.
     */
    private float hideOffset;
    /**
     * Last started toolbar animation, kept so onDestroyView can cancel it. Each animateToolbar
     * call replaces it.
     */
    private AnimatorSet animatorSet;
    // 标记是否释放松开书签
    private boolean pullArmed;
    /**
     * Entry that findCurrentPageNote last matched. It is only overwritten on a match, so the
     * delete path relies on hasNote having come from the same search.
     */
    private Map.Entry<String, String> currentNoteEntry;
    // 阅读上报数据, 阅读时长
    private int readSeconds;
    /**
     * Wall-clock millis from which the next readSeconds is measured. It is reset on book open, on
     * each page change, in onStart and in each onTimer.
     */
    private long startTime;
    /**
     * Created in onCreateView; started in onStart and unsubscribed in onStop.
     */
    private TimerHelper timer;
    /**
     * Invoked at the end of onBookOpened, after style and catalog are in place.
     */
    private ReadyCallback readyListener;

    /**
     * Writes the base text style's UseCSSFontSizeOption and repaints, so the open page reflects
     * the change at once.
     */
    private void setCssFontSizeEnabled(boolean enabled) {
        getReaderControler().ViewOptions.getTextStyleCollection().getBaseStyle().UseCSSFontSizeOption.setValue(enabled);
        repaint();
    }

    private void applyDefaultStyle() {
        // Applies the fixed gray page background and the slide page-turn style.
        setBackground(getResources().getColor(R.color.gray_f4f4f4))
                .setPageTurnAnimation("slideOldStyle");

        onPlaceholder();
    }

    private void onPlaceholder() {
    }

    private void initReaderStyle() {
        // Guarded so that a failure while reaching the style collection does not stop
        // applyDefaultStyle from running.
        try {
            setCssFontSizeEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        applyDefaultStyle();
    }

    /**
     * Springs the pull-down toolbar back: contentLayout returns to 0 and the header to hideOffset
     * over 500 ms, after a 500 ms delay. The mark icon is hidden with them only when hasNote is
     * false; with a bookmark it stays where it is. Callers pass the state the page should show,
     * e.g. true after a successful add so the new mark stays visible.
     */
    private void animateToolbar(boolean hasNote) {
        ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", 0);
        ObjectAnimator headAnimator = ObjectAnimator.ofFloat(headView, "translationY", hideOffset);
        ObjectAnimator markAnimator = ObjectAnimator.ofFloat(markIconView, "translationY", hideOffset);
        animatorSet = new AnimatorSet();
        if (!hasNote) {
            animatorSet.playTogether(markAnimator);
        }
        animatorSet.playTogether(
                contentAnimator,
                headAnimator
        );
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the animation settles, the mark goes back to its primary tint, undoing the
                // secondary tint set by an armed delete. setBackgroundTintList exists only from
                // API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    markIconView.setBackgroundTintList(
                            ColorStateList.valueOf(getResources().getColor(R.color.color_mark_primary)));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.setStartDelay(500);
        animatorSet.start();
    }

    private void setPageChangedCallback(PageChangedCallback cb) {
        pageChangedCallback = cb;
    }

    /**
     * Adds this node and then every descendant, depth-first, each at level 1, so any nesting below
     * the second level is flattened to one level. The page field holds the node's paragraph index
     * as a string.
     */
    private void flattenCatalog(final TOCTree tree,ArrayList<FlatCategory> categories) {
        Category category = new Category();
        category.setName(tree.getText().trim());
        category.setPage(String.valueOf(tree.getReference().ParagraphIndex));
        categories.add(new FlatCategory(1, category));

        final List<TOCTree> subTree = tree.subtrees();
        if (null != subTree && subTree.size() > 0) {
            for (TOCTree child : subTree) {
                flattenCatalog(child,categories);
            }
        }
    }

    /**
     * Refreshes the adapter only when there is at least one entry, so a null or empty catalog
     * leaves the previous list shown.
     */
    private void applyCatalogToActivity(EpubReaderActivity activity) {
        if (null != activity.categories && activity.categories.size() > 0) {
            activity.catalogAdapter.refresh(activity.categories);
        }
    }

    /**
     * Rebuilds the catalog, then places the list between the app bar and the bottom control view.
     * It uses their current heights as top and bottom margins, which are 0 if this runs before
     * layout.
     */
    private void setupCatalog(EpubReaderActivity activity) {
        activity.categories = buildFlatCatalog();
        applyCatalogToActivity(activity);
        int bottomHeight = activity.mListenerBookControlView.getHeight();
        int topHeight = activity.appBarLayout.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, topHeight, 0, bottomHeight);
        activity.mRecyclerView.setLayoutParams(params);
    }

    /**
     * Produces the table of contents as a flat list: each top-level entry at level 0, followed by
     * all its descendants at level 1 via flattenCatalog. Example: chapter A with sections A1
     * (containing A1a) and A2 yields A(0), A1(1), A1a(1), A2(1).
     */
    public ArrayList<FlatCategory> buildFlatCatalog() {
        ArrayList<FlatCategory> categories = new ArrayList<FlatCategory>();

        final List<TOCTree> subTree = getCatelogs().subtrees();
        for (TOCTree tree : subTree) {
            final List<TOCTree> childeren = tree.subtrees();
            Category category = new Category();
            category.setName(tree.getText().trim());
            category.setPage(String.valueOf(tree.getReference().ParagraphIndex));
            categories.add(new FlatCategory(0, category));
            if (null != childeren && childeren.size() > 0) {
                for (TOCTree child1 : childeren) {
                    flattenCatalog(child1,categories);
                }
            }

        }

        return categories;
    }

    /**
     * Passes straight to the view. The page-change listener uses it to gate scrolling when
     * loginType is 2.
     */
    public void setScrollEnabled(boolean enabled) {
        epubReaderView.setEnableScroll(enabled);
    }

    @Override
    public ZLAndroidWidget getReaderView() {
        return epubReaderView;
    }

    /**
     * Handles a tap in priority order: close the note popup; otherwise close the selection popup
     * and clear the selection; otherwise toggle the host's bottom bar. Only one of these happens
     * per tap.
     */
    @Override
    public void INavigate() {
        if (getReaderControler().isPopupVisible("BookNotePopup")) {
            getReaderControler().hideActivePopup();
            return;
        }
        if (getReaderControler().isPopupVisible("SelectionPopup")) {
            getReaderControler().hideActivePopup();
            getReaderControler().runAction("selectionClear");
            return;
        }
        EpubReaderActivity activity = (EpubReaderActivity) getActivity();
        activity.toggleBottomBar();
    }

    /**
     * Returns a 1-based chapter number by placing the current TOC entry's paragraph index among
     * the ranges of the top-level entries. With top-level entries at paragraphs 0, 10 and 25,
     * paragraph 12 falls in [10,25) and gives 2. Paragraph 30 matches no range and falls through
     * to the last entry, giving 3. With no current entry, or fewer than two top-level entries, it
     * returns 1.
     */
    public int getCurrentChapterIndex() {
        TOCTree tree = getCurrentCatelog();

        List<TOCTree> treeList = getOneLevelCatelogs(getCatelogs());

        if (treeList == null || treeList.size() <= 1 || tree == null) {
            return 1;
        }
        int currentChapterIndex = 0;
        boolean isCurrentChapterIdFound = false;
        // Stops one short of the end because each range needs the next entry's start. It does not
        // break, so the last matching range wins.
        for (int i = 0; i < treeList.size() - 1; ++i) {
            if (tree.getReference().ParagraphIndex >= treeList.get(i).getReference().ParagraphIndex
                    && tree.getReference().ParagraphIndex < treeList.get(i + 1).getReference().ParagraphIndex) {
                currentChapterIndex = i;
                isCurrentChapterIdFound = true;
            }
        }
        if (!isCurrentChapterIdFound) {
            currentChapterIndex = treeList.size() - 1;
        }

        return currentChapterIndex + 1;
    }

    /**
     * 根据滑动距离设置遮罩控件位置
     *
     * @param distance
     */
    public void dragMarkView(int distance) {
        // While the header is still above its resting position, each drag step moves the content
        // down (capped at maxContentOffset) and moves header and mark toward 0, clamped so they
        // never overshoot. Example: a header at -50 with distance 20 goes to -30, and a further 40
        // clamps it to 0. The next step then finds it at 0 and arms the gesture instead.
        if (headView.getTranslationY() < 0) {
            contentLayout.setTranslationY(
                    Math.min(contentLayout.getTranslationY() + distance, maxContentOffset));
            float headY = headView.getTranslationY() + distance;
            headView.setTranslationY(headY > 0 ? 0 : headY);
            if (markIconView.getTranslationY() < 0) {
                float markY = markIconView.getTranslationY() + distance;
                markIconView.setTranslationY(markY > 0 ? 0 : markY);
            }
            // Any step that still moves the header disarms, so a release only acts once the header
            // has fully reached 0.
            pullArmed = false;
        } else {
            // Armed: the prompt switches to release wording. For an existing bookmark the mark
            // also takes the secondary tint as a delete cue.
            pullArmed = true;
            if (!hasNote) {
                headView.setText("松开添加书签");
            } else {
                headView.setText("松开删除书签");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    markIconView.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_mark_second)));
                }
            }
        }
    }

    // 放手，触发书签操作，如果新增书签操作，需要等待接口返回，不能立即执行动画恢复
    public void toggleBookmark() {

        // fragment已detach时不再处理
        if (getActivity() == null || isDetached()) return;
        // 判断滑动位置，如果未超出，应该直接回弹
        if (!pullArmed) {
            animateToolbar(hasNote);
            return;
        }
        // Disarmed immediately, so the next release needs a fresh drag to the armed position.
        pullArmed = false;

        if (!hasNote) {
            headView.setText("正在添加书签...");
            try {
                FBReaderApp reader = getReaderControler();

                // The bookmark is anchored to the current paragraph index of the text view.
                // getSentenceInfoByParagraphIndex gives the chapter id at [0] and the sentence id
                // at [1]; a shorter result aborts the add and springs back.
                int firstIndex = reader.getTextView().getCurrentParagraphIndex();
                final String[] sentenceIds = getSentenceInfoByParagraphIndex(firstIndex);
                if (sentenceIds == null || sentenceIds.length < 2) {
                    animateToolbar(false);
                    return;
                }
                String chapterTitle = "";
                TOCTree tocTree = reader.getCurrentTOCElement();
                if (tocTree != null) {
                    chapterTitle = tocTree.getText();
                    if (!TextUtils.isEmpty(chapterTitle)) {
                        // Chapter and sentence titles are cut to at most 20 characters. A missing
                        // or empty title stays an empty string.
                        chapterTitle = chapterTitle.substring(0, Math.min(chapterTitle.length(), 20));
                    }
                }


                String sentenceTitle = "";

                String sentenceTitle1 = reader.getCurrentParagraphTextTrim();

                if (!TextUtils.isEmpty(sentenceTitle1)) {
                    sentenceTitle = sentenceTitle1.substring(0, Math.min(sentenceTitle1.length(), 20));
                }

                // This location string is what putNoteMapping later parses back to read the
                // sentence id.
                String location = BookMarkLocation.Builder.getBuilder()
                        .withChapterId(sentenceIds[0])
                        .withSentenceId(sentenceIds[1])
                        .build().toString();

                IssueInfo issueInfo = ((EpubReaderActivity) getActivity()).issueInfo;

                // The model returned on success carries the location, so its sentence id becomes
                // the new noteIdMap key. Every outcome, including the exception path, ends in
                // animateToolbar, so the header never stays pulled down.
                new NoteApi().addBookNote(issueInfo.getResourceType(),
                        issueInfo.getResourceId(),
                        issueInfo.getIssueId(),
                        3,
                        2,
                        chapterTitle,
                        sentenceTitle,
                        "",
                        location, new NoteApi.Callback<BookNoteModel>() {
                            @Override
                            public void onFail(String msg) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "书签添加失败：" + msg, Toast.LENGTH_SHORT).show();
                                }
                                animateToolbar(false);
                            }

                            @Override
                            public void onError(String msg) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "书签添加失败：" + msg, Toast.LENGTH_SHORT).show();
                                }
                                animateToolbar(false);
                            }

                            @Override
                            public void onSuccess(BookNoteModel model) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "书签添加成功", Toast.LENGTH_SHORT).show();
                                }
                                putNoteMapping(model);
                                // Set directly rather than re-searched; animateToolbar(true) keeps
                                // the new mark visible.
                                hasNote = true;
                                animateToolbar(true);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                animateToolbar(false);
            }
        } else {
            headView.setText("正在删除书签...");
            // Without a matched entry there is no note id to delete, so it just springs back.
            if (currentNoteEntry == null) {
                animateToolbar(false);
                return;
            }
            // Captured in a final local so the callback removes the entry that was sent for
            // deletion, even if currentNoteEntry changes before the reply.
            final Map.Entry<String, String> deletingEntry = currentNoteEntry;
            new NoteApi().deleteBookNote(deletingEntry.getValue(), new NoteApi.Callback<Object>() {

                @Override
                public void onFail(String msg) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "书签删除失败" + msg, Toast.LENGTH_SHORT).show();
                    }
                    // The delete failed, so the bookmark still exists and the mark stays visible.
                    animateToolbar(true);
                }

                @Override
                public void onError(String msg) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "书签删除失败" + msg, Toast.LENGTH_SHORT).show();
                    }
                    animateToolbar(true);
                }

                @Override
                public void onComplete() {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "书签删除成功", Toast.LENGTH_SHORT).show();
                    }
                    removeSentenceMark(deletingEntry.getKey());
                    // Recomputed rather than set to false, because the same page can hold another
                    // bookmarked sentence.
                    hasNote = findCurrentPageNote();
                    animateToolbar(hasNote);
                }
            });
        }


    }

    /**
     * Parses the note's location JSON and records sentence id to note id. A location that fails to
     * parse is skipped silently, leaving the map unchanged.
     */
    public void putNoteMapping(BookNoteModel note) {
        try {
            BookMarkLocation location = JsonUtils.fromJson(note.getLocation(), BookMarkLocation.class);
            noteIdMap.put(location.getSentenceId(), note.getId());
        } catch (Exception e) {
        }
    }

    /**
     * Inverse of putNoteMapping, used when a bookmark is deleted elsewhere. Parse failures are
     * ignored.
     */
    public void removeNoteMapping(BookNoteModel note) {
        try {
            BookMarkLocation location = JsonUtils.fromJson(note.getLocation(), BookMarkLocation.class);
            noteIdMap.remove(location.getSentenceId());
        } catch (Exception e) {
        }
    }

    private void removeSentenceMark(String sentenceId) {
        noteIdMap.remove(sentenceId);
    }

    /**
     * 每翻页一次, 需要调用一次本方法更新此变量
     */
    public void updateMarkIcon() {
        // Besides setting the flag, findCurrentPageNote updates currentNoteEntry, which the delete
        // path of toggleBookmark uses.
        hasNote = findCurrentPageNote();
        if (hasNote) {
            // Translation 0 shows the mark; the space_50_lose dimension, the same value as
            // hideOffset, tucks it away.
            markIconView.setTranslationY(0);
        } else {
            markIconView.setTranslationY(getResources().getDimension(R.dimen.space_50_lose));
        }
    }

    public boolean findCurrentPageNote() {
        // Checks every stored bookmark against every sentence id on the visible page and stops at
        // the first match. With no bookmarks or no sentence ids it returns false.
        List<String> sentenceIds = getReaderControler().getCurrentPageSentenceIds();
        for (Map.Entry<String, String> entry : noteIdMap.entrySet()) {
            for (String sentenceId : sentenceIds) {
                if (sentenceId.equals(entry.getKey())) {
                    currentNoteEntry = entry;
                    return true;
                }
            }
        }
        return false;
    }

    public void loadNoteMappings(List<BookNoteModel> noteList) {
        // Replaces all mappings, so any note missing from the list is dropped. The mark is then
        // refreshed for the current page.
        noteIdMap.clear();
        for (BookNoteModel note : noteList) {
            try {
                BookMarkLocation location = JsonUtils.fromJson(note.getLocation(), BookMarkLocation.class);
                noteIdMap.put(location.getSentenceId(), note.getId());
            } catch (Exception e) {
            }
        }
        updateMarkIcon();
    }

    /** Sends the reading position to the server (after a jump, or on coming back to the book). */
    public void setProgressSync(boolean sync) {
        // Does nothing unless sync is requested and the reader, its model and the host are all
        // present.
        if (!sync || getReaderControler() == null || getReaderControler().Model == null || getActivity() == null) {
            return;
        }
        String[] ranges = getSentenceInfoByParagraphIndex(getReaderControler().getTextView().getCurrentParagraphIndex());
        IssueInfo issueInfo = ((EpubReaderActivity) getActivity()).issueInfo;
        // The position sent is the chapter and sentence id for the current paragraph. If fewer
        // than two ids come back, nothing is sent.
        if (ranges != null && ranges.length >= 2) {
            new NoteApi().saveReadPosition(3, issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), ranges[0], ranges[1]);
        }
    }

    public void setReadyCallback(ReadyCallback listener) {
        readyListener = listener;
    }

    /**
     * 主题切换
     *
     * @param index
     */
    public void applyThemeColor(int index) {
        // Each index sets the same four colors from its own palette: title background, title text,
        // page background and font. Any index outside 0 to 4 leaves the colors unchanged.
        switch (index) {
            case 0:
                titleView.setBackgroundColor(getResources().getColor(R.color.mg_reader_setting_bg_white));
                titleView.setTextColor(getResources().getColor(R.color.mg_reader_setting_fg_white));
                this.setBackground(getResources().getColor(R.color.mg_reader_setting_bg_white));
                this.setFontColor(getResources().getColor(R.color.mg_reader_setting_fg_white));
                break;
            case 1:
                titleView.setBackgroundColor(getResources().getColor(R.color.mg_reader_setting_bg_green));
                titleView.setTextColor(getResources().getColor(R.color.mg_reader_setting_fg_green));
                this.setBackground(getResources().getColor(R.color.mg_reader_setting_bg_green));
                this.setFontColor(getResources().getColor(R.color.mg_reader_setting_fg_green));
                break;
            case 2:
                titleView.setBackgroundColor(getResources().getColor(R.color.mg_reader_setting_bg_pink));
                titleView.setTextColor(getResources().getColor(R.color.mg_reader_setting_fg_pink));
                this.setBackground(getResources().getColor(R.color.mg_reader_setting_bg_pink));
                this.setFontColor(getResources().getColor(R.color.mg_reader_setting_fg_pink));
                break;
            case 3:
                titleView.setBackgroundColor(getResources().getColor(R.color.mg_reader_setting_bg_blue));
                titleView.setTextColor(getResources().getColor(R.color.mg_reader_setting_fg_blue));
                this.setBackground(getResources().getColor(R.color.mg_reader_setting_bg_blue));
                this.setFontColor(getResources().getColor(R.color.mg_reader_setting_fg_blue));
                break;
            case 4:
                titleView.setBackgroundColor(getResources().getColor(R.color.mg_reader_setting_bg_gray));
                titleView.setTextColor(getResources().getColor(R.color.mg_reader_setting_fg_gray));
                this.setBackground(getResources().getColor(R.color.mg_reader_setting_bg_gray));
                this.setFontColor(getResources().getColor(R.color.mg_reader_setting_fg_gray));
                break;
        }
    }

    /**
     * 跳转到笔记编辑页
     *
     * @param chapterId        章节id
     * @param startSentenceId  起始句子id
     * @param startOffset      起始偏移
     * @param endSentenceId    结束句子id
     * @param endOffset        结束偏移
     * @param description      描述
     */
    @Override
    public void addBookNote(boolean isNeedScreenshot, String chapterId, String startSentenceId, int startOffset,
                            String endSentenceId, int endOffset, String description, Bookmark bookmark) {
        System.out.println("chapterId" + chapterId + ",startSentenceId" + startSentenceId + ",startOffset" + startOffset + ",endSentenceId" + endSentenceId +",endOffset"
                + endOffset + "des" + description);
        // Returns early when a login is still required. The editor opens only if the fragment is
        // attached and the host has issueInfo.
        if (AppContext.needLogin(requireActivity(), getString(R.string.no_login)))
            return;
        if (isAdded() && getActivity() != null && ((EpubReaderActivity) getActivity()).issueInfo != null) {
            Intent intent = new Intent();
            intent.setClass(getContext(), BookNoteEditActivity.class);
            // All selection details go to BookNoteEditActivity through the bundle from
            // buildExtras; this fragment does not save the note itself.
            Bundle bundle = BookNoteEditActivity.buildExtras(isNeedScreenshot, ((EpubReaderActivity) getActivity()).issueInfo, chapterId, startSentenceId,
                    startOffset, endSentenceId, endOffset, description, bookmark);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public boolean isNoteEnable() {
        return AppConfig2.isNoteEnabled();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Offsets are read here, before any pull can start, because dragMarkView and
        // animateToolbar depend on them.
        maxContentOffset = getResources().getDimension(R.dimen.space_50);
        hideOffset = getResources().getDimension(R.dimen.space_50_lose);
        initReaderStyle();
        // Passing the host here requires EpubReaderActivity to implement PageChangedCallback.
        setPageChangedCallback((EpubReaderActivity) getActivity());
        setFirstLineIndent("2em");
        // Registers handlers built with this fragment under the reader's action names for image
        // taps, selection commands and trial end. The three actions removed below are no longer
        // handled by the reader.
        myFBReaderApp.addAction("image", new ImageClickAction(this, myFBReaderApp));
        myFBReaderApp.addAction("image_long", new ImageLongClickAction(this, myFBReaderApp));
        myFBReaderApp.addAction("selectionShowPanel", new SelectionShowPanelAction(this, myFBReaderApp));
        myFBReaderApp.addAction("selectionHidePanel", new SelectionHidePanelAction(this, myFBReaderApp));
        myFBReaderApp.addAction("selectionCopyToClipboard", new SelectionCopyAction(this, myFBReaderApp));
        myFBReaderApp.addAction("selectionShare", new SelectionShareAction(this, myFBReaderApp));
        myFBReaderApp.addAction("selectionTranslate", new SelectionTranslateAction(this, myFBReaderApp));
        myFBReaderApp.addAction("selectionBookmark", new SelectionBookmarkAction(this, myFBReaderApp));
        myFBReaderApp.addAction("selectionNote", new SelectionBookNoteAction(this, myFBReaderApp));
        myFBReaderApp.addAction("trialEnd", new TrialEndAction(this, myFBReaderApp));
        myFBReaderApp.removeAction("volumeKeyScrollForward");
        myFBReaderApp.removeAction("volumeKeyScrollBackward");
        myFBReaderApp.removeAction("cancelMenu");
        // Edge callbacks only show a toast when scrolling past the first or the last page.
        epubReaderView.setScrollEdgeCallBack(new ScrollEdgeCallback() {
            @Override
            public void onStartEdge() {
                Toast.makeText(getActivity(), getResources().getString(R.string.reader_first_tip), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEndEdge() {
                Toast.makeText(getActivity(), getResources().getString(R.string.reader_end_tip), Toast.LENGTH_SHORT).show();
            }
        });
        epubReaderView.setPageChangedListener(new ZLAndroidWidget.PageChangedListener() {
            @Override
            public void changed() {
                // On every page change: refresh the host's seek bar and page indicator, notify the
                // callback, update the bookmark mark, and report the time spent on the previous
                // page.
                Log.e(TAG, "changed");
                EpubReaderActivity activity = ((EpubReaderActivity) getActivity());
                updateSeekBar(activity);
                activity.pageCount = getReaderControler().BookTextView.pagePosition().Total;
                activity.pageIndex = getReaderControler().BookTextView.pagePosition().Current;
                activity.updatePageIndicator(activity.pageCount, activity.pageIndex);

                if (pageChangedCallback != null) {
                    pageChangedCallback.onPageChanged();
                }
                // When loginType is 2, scrolling is allowed only while canPreRead accepts the next
                // paragraph index plus one.
                if (AppConfig2.loginType == 2) {
                    setScrollEnabled(getReaderControler().canPreRead(getReaderControler()
                            .BookTextView.getNextParagraphIndex() + 1));
                }
                updateMarkIcon();
                // 阅读计时
                readSeconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
                startTime = System.currentTimeMillis();
                reportReadTime();
            }
        });
        // The pull gesture is enabled only when the bookmark-pull config flag is set and loginType
        // is 1.
        epubReaderView.setPushRefreshEnable(AppConfig2.isBookmarkPullEnabled() && AppConfig2.loginType == 1);
        epubReaderView.setOnPullRefresh(new EpubReaderView.PullRefreshListener() {
            @Override
            public void onPress(int rawX, int rawY) {
                // Each pull callback does nothing while text is selected, so a selection drag is
                // never taken for a bookmark pull.
                if (!getReaderControler().getTextView().isSelectionEmpty()) {
                    return;
                }
                if (!hasNote) {
                    headView.setText("继续下拉添加书签");
                } else {
                    headView.setText("继续下拉删除书签");
                }
                // Closes the host's bottom bar if it is showing when a pull begins.
                if (getActivity() instanceof EpubReaderActivity && ((EpubReaderActivity) getActivity()).isBottomShown()) {
                    ((EpubReaderActivity) getActivity()).toggleBottomBar();
                }
            }

            @Override
            public void onPressUp() {
                if (!getReaderControler().getTextView().isSelectionEmpty()) {
                    return;
                }
                toggleBookmark();
            }

            @Override
            public void onPushRefresh(int delta) {
                if (!getReaderControler().getTextView().isSelectionEmpty()) {
                    return;
                }
                dragMarkView(delta);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epub_reader, container, false);
        epubReaderView = (EpubReaderView) view.findViewById(R.id.epubReaderView);
        titleView = (TextView) view.findViewById(R.id.tv_reader_title);
        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
        markIconView = (ImageView) view.findViewById(R.id.iv_mark);
        headView = (TextView) view.findViewById(R.id.tv_reader_head);

        // Paired with the unregister in onDestroyView; the subscriber method is onMarkDeleted.
        EventBus.getDefault().register(this);
        // A new timer is created with each view. onStart starts it and onStop unsubscribes it.
        timer = new TimerHelper(new ReadTimerListener());
        return view;
    }

    @Override
    public void onBookOpened() {
        super.onBookOpened();

        // The rest applies only when hosted by EpubReaderActivity.
        if (!(getActivity() instanceof EpubReaderActivity)) {
            return;
        }

        updateSeekBar((EpubReaderActivity) getActivity());
        EpubReaderActivity activity = ((EpubReaderActivity) getActivity());
        activity.pageCount = getReaderControler().BookTextView.pagePosition().Total;
        activity.pageIndex = getReaderControler().BookTextView.pagePosition().Current;
        activity.updatePageIndicator(activity.pageCount, activity.pageIndex);
        titleView.setText(activity.getTitleText());
        // Font size is read per user, and line spacing follows it: 44 gives 15, 48 gives 16, 52
        // gives 17. Any other size keeps the current spacing.
        int fontSize = AppConfig2.getReaderFontSize(AppConfig2.getUserId());
        Logger.debugFormat("MyEpubReaderFragment fontSize=%d", fontSize);
        setFontSize(fontSize);

        if (fontSize == 20 + 24) {
            setLineSpace(15);
        } else if (fontSize == 20 + 28) {
            setLineSpace(16);
        } else if (fontSize == 20 + 32) {
            setLineSpace(17);
        }
        setTextAlignmentType(2);

        // background不用设置，在applyThemeColor里面有
        int colorValue = AppConfig2.getReaderBgColor(AppConfig2.getUserId());
        Logger.debugFormat("MyEpubReaderFragment colorValue=%d", colorValue);
        applyThemeColor(colorValue);
        ((EpubReaderActivity) getActivity()).categories = buildFlatCatalog();
        applyCatalogToActivity((EpubReaderActivity) getActivity());

        if (readyListener != null) {
            readyListener.onReady();
        }
        // Opening reports zero seconds and starts measuring from now.
        readSeconds = 0;
        startTime = System.currentTimeMillis();
        reportReadTime();
    }

    public void updateSeekBar(@NonNull EpubReaderActivity activity) {
        // The seek bar runs up to the total page count. The label reads e.g. "12/240" plus two
        // spaces and the chapter title, with HTML converted to text. Nothing happens if the host
        // has no seek bar.
        int total = getReaderControler().BookTextView.pagePosition().Total;
        int current = getReaderControler().BookTextView.pagePosition().Current;
        if (activity.seekBar != null) {
            activity.seekBar.setMax(total);
            activity.seekBar.setProgress(current);
            StringBuilder builder = new StringBuilder();
            builder.append(current).append("/").append(total);
            TOCTree catelog = getReaderControler().getCurrentTOCElement();
            if (catelog != null) {
                builder.append("  ").append(Html.fromHtml(catelog.getText()));
            }
            activity.seekbarTitle.setText(builder.toString());
        }
    }

    @Override
    public void gotoPage(int page) {
        // After each jump the bookmark mark is refreshed for the page now shown; the overload
        // below does the same.
        super.gotoPage(page);
        updateMarkIcon();
    }

    @Override
    public void gotoPage(int page, int pageIndex) {
        super.gotoPage(page, pageIndex);
        updateMarkIcon();
    }

    @Override
    public void handleError(int errorType) {
        // Deletes the book's local EPUB file. When loginType is 1, its download record is removed
        // as well.
        if (getActivity() != null) {
            IssueInfo ii = ((EpubReaderActivity) getActivity()).issueInfo;
            File f = AppConfig2.getEpubFile(ii);
            if (f != null) {
                f.delete();
            }
        }

        if (errorType == 1) {
            Logger.log("error_epub");
        }

        if (getActivity() == null) {
            return;
        }

        if (AppConfig2.loginType == 1) {
            DownloadDatabase.getInstance().delete(((EpubReaderActivity) getActivity()).issueInfo, "epub");
        }

        // Non-cancelable dialog: both the close icon and the confirm button dismiss it and finish
        // the host, so leaving the reader is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(getActivity(), R.layout.dialog_no_login_has_closeimg, null);
        ImageView closeBtn = (ImageView) dialogView.findViewById(R.id.iv_dialog_close);
        TextView textView = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
        textView.setText("图书加载错误，请重新打开");
        Button button = (Button) dialogView.findViewById(R.id.btn_dialog_confirm);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        // A transparent window background lets only the custom layout show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancelling stops a pending toolbar animation, including its delayed start, after the
        // views are torn down.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Measurement restarts when the fragment becomes visible, so time spent stopped is not
        // counted.
        if (timer != null) {
            startTime = System.currentTimeMillis();
            timer.timer(startTime);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (timer != null) {
            timer.unsubscribe();
        }
    }

    @Override
    public void delBookNote(final Bookmark bookmark) {
        // Asks for confirmation first. The bookmark is removed from the reader only after the
        // server confirms the delete, so a failure leaves it in place.
        new ConfirmDialog(getActivity(), "确认删除该笔记吗？").setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                new NoteApi().deleteBookNote(bookmark.getUid(), new NoteApi.Callback<Object>() {
                    @Override
                    public void onFail(String msg) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "笔记删除失败" + msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "笔记删除失败" + msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                        getReaderControler().delBookmark(bookmark);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "笔记删除成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    public void reportReadTime() {
        // Hands the latest startTime to the timer before sending the read event with the current
        // readSeconds.
        if (timer != null) {
            timer.updateObserverTime(startTime);
        }
        Logger.log("log_epub:");
        try {
            // Any exception, such as one from the chapter lookup, is printed and that report is
            // skipped.
            int chapterIndex = getCurrentChapterIndex();
            if (isAdded() && getActivity() != null && ((EpubReaderActivity) getActivity()).issueInfo != null) {
                IssueInfo issueInfo = ((EpubReaderActivity) getActivity()).issueInfo;
                ResReadRemark remark = new ResReadRemark(AppConfig2.getUserId(), AppConfig2.getInstanceId(), "", "",
                        AppConfig2.getReaderFontSize(AppConfig2.getUserId()), AppConfig2.getReaderBgColor(AppConfig2.getUserId()), readSeconds);
                AliLogHelper.getInstance().logRead(issueInfo.getResourceType(),
                        issueInfo.getResourceId(),
                        issueInfo.getIssueId(),
                        chapterIndex + "",
                        3,
                        remark);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 书签在别处删除后同步当前页状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkDeleted(EventDelMark event) {
        // Mappings and the mark are refreshed only when the event carries a note. This runs on the
        // main thread because it touches views.
        if (event != null && event.getBookNoteModel() != null) {
            removeNoteMapping(event.getBookNoteModel());
            updateMarkIcon();
        }
    }

    /**
     * Timer callbacks: onNext sends a heartbeat with the current chapter, and onTimer reports
     * elapsed reading time.
     */
    private class ReadTimerListener extends TimerHelper.TimerListener {
        @Override
        public void onNext() {
            if (isAdded() && getActivity() != null) {
                try {
                    IssueInfo issueInfo = ((EpubReaderActivity) getActivity()).issueInfo;
                    int chapterIndex = getCurrentChapterIndex();
                    ResReadHeartRemark remark = new ResReadHeartRemark(AppConfig2.getUserId(), AppConfig2.getInstanceId());
                    AliLogHelper.getInstance().logReadHeart(issueInfo.getResourceType(),
                            issueInfo.getResourceId(),
                            issueInfo.getIssueId(),
                            chapterIndex + "",
                            3,
                            remark);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTimer() {
            // A fixed 60 seconds is reported rather than measured time, and startTime is reset so
            // the next page change counts from here.
            readSeconds = 60;
            startTime = System.currentTimeMillis();
            reportReadTime();
        }
    }

    /**
     * Implemented by the host activity; called after each page change.
     */
    public interface PageChangedCallback {
        void onPageChanged();
    }

    /**
     * Called once the book is opened, styled and its catalog is set.
     */
    public interface ReadyCallback {
        void onReady();
    }
}
