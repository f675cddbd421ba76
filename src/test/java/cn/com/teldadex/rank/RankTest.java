package cn.com.teldadex.rank;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raldavan.activity.AdV2Activity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.SplashActivity;
import com.raldavan.api.BusinessApiService;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.AppConfig2;

import org.junit.Before;
import org.robolectric.Robolectric;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

/** Signs in a reader of the organisation with a live reading-list season (20001) and helpers for the rank lists. */
public abstract class RankTest extends AppTest {

    @Before
    public void resetRankSession() {
        AppConfig2.rankState = 0;
        AppConfig2.readType = 0;
        AppConfig2.scoreFlagType = 0;
        AppConfig2.rankShowType = 0;
        AppConfig2.readListData = null;
        AppConfig2.activityList = null;
    }

    /** The session and the reading-list data a login loads (LoginV2Activity.loadStartupData, loginPriority 1). */
    protected void signIn(String mobile, String password) {
        BusinessApiService api = RetrofitManager.getService();
        AppConfig2.loginType = 1;
        AppConfig2.setInstance(api.loginToPerson("uc/login", mobile, password, "android", 1).toBlocking().first().data);
        AppConfig2.departList = api.getDepartmentsList("read/departList", AppConfig2.getInstanceId(), AppConfig2.getUserId())
                .toBlocking().first().data;
        AppConfig2.readListData = api.getRankData("read/readDataRank", AppConfig2.getInstanceId(), AppConfig2.getDepartId(),
                AppConfig2.getUserId(), AppConfig2.getUserToken()).toBlocking().first().data;
        AppConfig2.rankState = 4;
        AppConfig2.readType = AppConfig2.readListData.getReadType();
    }

    /** A fresh start of the app with this person's saved login: the launcher, the ad, then Home. */
    protected HomeActivity startSignedIn(String mobile, String password) throws Exception {
        AppConfig2.loginType = 1;
        AppConfig2.setInstance(RetrofitManager.getService().loginToPerson("uc/login", mobile, password, "4", 1).toBlocking().first().data);
        AppConfig2.loginType = 2;
        return follow(follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), AdV2Activity.class), HomeActivity.class);
    }

    /** Home with its reading-list page shown. */
    protected HomeActivity openReadingList() throws Exception {
        return showPage(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.string.tab_reading_list);
    }

    /** Home with the page of this title shown. */
    protected static HomeActivity showPage(HomeActivity home, int title) {
        for (int i = 0; i < home.mViewPager.getAdapter().getCount(); i++) {
            if (home.getString(title).equals(home.mViewPager.getAdapter().getPageTitle(i))) {
                home.mViewPager.setCurrentItem(i);
                return home;
            }
        }
        throw new AssertionError("no page " + home.getString(title));
    }

    /** A member's points of the season on the server. */
    protected static String scoreOf(server.ReplacementServer server, int userId, int seasonId) {
        for (com.google.gson.JsonElement e : server.data.list("seasonScores")) {
            com.google.gson.JsonObject row = e.getAsJsonObject();
            if (row.get("userId").getAsInt() == userId && row.get("seasonId").getAsInt() == seasonId) {
                return row.get("season").getAsString();
            }
        }
        return null;
    }

    /** The text of a view in the list's row, as the list's adapter binds it. */
    protected static String row(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View view = holder.itemView.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "medal";
    }
}
