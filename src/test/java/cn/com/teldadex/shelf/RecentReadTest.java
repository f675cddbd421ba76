package cn.com.teldadex.shelf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.raldavan.activity.MagazineReaderActivity;
import com.raldavan.presenter.ShelfPresenter;

import org.junit.Test;

import cn.com.teldadex.R;

import static org.junit.Assert.assertEquals;

public class RecentReadTest extends ShelfTest {

    @Test
    public void listsWhatTheReaderOpenedCollectsItAndOpensIt() throws Exception {
        signIn(1002);
        new ShelfPresenter().addToBrowse(2, 1, "5001", "500124", 0, null);
        waitUntil(() -> serverRecords(2) == 1);
        Fragment recent = openTab(1);
        waitUntil(() -> count(recent) == 1);
        View cell = cell(recent, 0);
        assertEquals("2023年第24期", text(cell, R.id.item_shelf_issue));

        cell.findViewById(R.id.item_shelf_subscribe).performClick();
        waitUntil(() -> serverRecords(1) == 1);
        assertEquals(home.get().getString(R.string.collected), text(cell, R.id.item_shelf_subscribe));

        cell.performClick();
        follow(home.get(), MagazineReaderActivity.class);
    }
}
