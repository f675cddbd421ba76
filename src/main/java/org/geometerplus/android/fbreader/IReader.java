/*
 * Interface through which popups and actions reach the hosting reader activity without depending
 * on a concrete class. It covers the activity and its UI helpers, toasts, brightness, the data
 * connection, text outlining, the selection panel, action dispatch, timed page turns, and adding
 * or deleting notes tied to a Bookmark.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.github.johnpersano.supertoasts.SuperActivityToast;

import org.geometerplus.android.fbreader.httpd.DataService;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextRegion;

public interface IReader {
    // 获取当前activity
    Activity getIActivity();
    // 弹出toast
    void showToast(SuperActivityToast superActivityToast);
    // 隐藏toast
    void hideToast();
    // 当toast是否展示
    boolean isToastShown();

    void IOnSearchRequested();

    void IRunOnUiThread(Runnable action);

    void IOpenOptionsMenu();

    DataService.Connection getIDataConnection();

    LayoutInflater getILayoutInflater();

    int getIScreenBrightness();

    void setIScreenBrightness(int level);

    Resources getIResource();

    void outlineRegion(ZLTextRegion.Soul soul);

    /**
     * A new note passes sentence ids and offsets taken from a selection, while an edit passes
     * empty fields with the existing bookmark.
     */
    void addBookNote(boolean isEdit, String beginCid, String beginXpath, int beginXOffset, String endCid, int endXpath, String note, Bookmark bookmark);

    void INavigate();

    void IShowSelectionPanel();

    void IHideSelectionPanel();

    View getICurrentFocus();

    void runAction(String actionCode, Object... parameters);

    void autoTurnPage(long delay);
    void delBookNote(Bookmark bookmark);
    ZLViewWidget getViewWidget();
}
