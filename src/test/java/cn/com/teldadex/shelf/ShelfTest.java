/*
 * Base for the shelf tests. It signs in a guest of organisation 17483 or an organisation account
 * for 20001, and prepares data on the test server or the device. It builds Home with openTab and
 * finds the shelf fragment, its three tabs, and their grid cells. shelf, tab, showTab, currentTab
 * and deleteFirst all read home, so openTab or a subclass must assign it first. Accounts and data
 * are set up before openTab, because each call builds a new Home.
 */
package cn.com.teldadex.shelf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.raldavan.activity.HomeActivity;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.AppConfig2;
import com.raldavan.db.SubscribeStore;
import com.raldavan.fragment.BookShelfFragment;
import com.raldavan.model.IssueInfo;
import com.raldavan.utils.JsonUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

/** Home with its shelf page, a signed-in reader or a guest, and the shelf's grids. */
abstract class ShelfTest extends AppTest {
    /**
     * Set by openTab or by a subclass. Tests that switch accounts destroy it themselves before
     * building another.
     */
    protected ActivityController<HomeActivity> home;

    protected void guest() {
        // loginType 2 with organisation 17483's instance makes a guest. The blocking call ensures
        // the instance is set before any Home is built.
        AppConfig2.loginType = 2;
        AppConfig2.setInstance(RetrofitManager.getService()
                .loginToOrgForId("api/orgInstanceInfo", "4", "17483").toBlocking().first().data);
    }

    /** An organisation account (no person signed in). */
    protected void organisation() {
        AppConfig2.loginType = 0;
        AppConfig2.setInstance(RetrofitManager.getService()
                .loginToOrgForId("api/orgInstanceInfo", "4", "20001").toBlocking().first().data);
    }

    protected void showTab(int position) {
        ((ViewPager) shelf().getView().findViewById(R.id.bookshelf_pager)).setCurrentItem(position);
    }

    protected IssueInfo issue(String id) {
        return JsonUtils.fromJson(server.data.find("issues", "issueId", id).toString(), IssueInfo.class);
    }

    /** Adds the issue to the signed-in user's collection (1) or history (2) on the server. */
    protected void record(int listType, String issueId) {
        // Uses the current user's token, so a reader must be signed in first. The blocking call
        // ensures the record exists before the next step.
        RetrofitManager.getService().addPersonDataV2("uc/infoAdd", AppConfig2.getUserToken(), listType, issueId, "", "", "", "")
                .toBlocking().first();
    }

    /** Sets a right of organisation 17483 on the server. */
    protected void setRight(String name, int value) {
        // Edits the test server's data for organisation 17483 in place. Every operation entry
        // whose "right" equals name gets the new value, and an unknown name changes nothing.
        for (JsonElement right : server.data.instance(17483).getAsJsonArray("operationList")) {
            if (right.getAsJsonObject().get("right").getAsString().equals(name)) {
                right.getAsJsonObject().addProperty("value", value);
            }
        }
    }

    protected void saveLocalCollection(IssueInfo issue) {
        SubscribeStore.getInstance().saveLocal(JsonUtils.toJson(issue), issue);
    }

    /** The shelf's tab at this position, shown. */
    protected Fragment openTab(int position) throws Exception {
        // Builds a new Home on every call and does not destroy the previous one.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        showTab(position);
        // The tab fragment and its view may not exist yet when setCurrentItem returns, so the
        // method waits for both.
        waitUntil(() -> tab(position) != null && tab(position).getView() != null);
        return tab(position);
    }

    protected BookShelfFragment shelf() {
        // Returns the first BookShelfFragment among Home's fragments, or null when there is none,
        // in which case callers fail on the null.
        for (Fragment page : home.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof BookShelfFragment) {
                return (BookShelfFragment) page;
            }
        }
        return null;
    }

    protected Fragment tab(int position) {
        // Positions 0, 1 and 2 map to the collection, recent and download tab classes by simple
        // name. Any other position throws ArrayIndexOutOfBoundsException.
        String name = new String[]{"CollectionFragment", "RecentReadFragment", "DownloadFragment"}[position];
        for (Fragment tab : shelf().getChildFragmentManager().getFragments()) {
            if (tab.getClass().getSimpleName().equals(name)) {
                return tab;
            }
        }
        return null;
    }

    protected int currentTab() {
        return ((ViewPager) shelf().getView().findViewById(R.id.bookshelf_pager)).getCurrentItem();
    }

    protected static RecyclerView grid(Fragment tab) {
        return tab.getView().findViewById(R.id.base_shelf_recyclerview);
    }

    protected static int count(Fragment tab) {
        return grid(tab).getAdapter().getItemCount();
    }

    /** The cell at this position, laid out. */
    protected static View cell(Fragment tab, int position) {
        RecyclerView grid = grid(tab);
        // The grid is laid out at 1080 by 1920 so view holders exist. A position outside the
        // laid-out rows has no holder and throws on itemView.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /** Edit mode through the shelf's menu, the cell selected, delete confirmed. */
    protected void deleteFirst(Fragment tab) {
        // The delete menu item is passed straight to the shelf fragment to enter edit mode. Then
        // the first cell is selected, delete is pressed, and the latest dialog's confirm button is
        // clicked.
        shelf().onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        cell(tab, 0).performClick();
        tab.getView().findViewById(R.id.base_shelf_operator_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
    }
}
