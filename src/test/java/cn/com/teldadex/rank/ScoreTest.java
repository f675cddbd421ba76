/*
 * Tests cover the points side of the reading list: season history and past rankings, the score
 * task list and claiming points, the season info screen opened from three places, and the score
 * tips cache. Each test signs in through RankTest or starts the app signed in, builds the screen,
 * waits on server replies, and reads rows by building them from the adapters directly. Some tests
 * edit the server's data or set server.refuse first, to check where a screen gets its text.
 */
package cn.com.teldadex.rank;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavan.activity.HistortRankActivity;
import com.raldavan.activity.HomeActivity;
import com.raldavan.activity.RaldavanUserInfoActivity;
import com.raldavan.activity.ScoreRankActivity;
import com.raldavan.activity.ScoreTaskActivity;
import com.raldavan.activity.ScoreTipsActivity;
import com.raldavan.activity.SeasonInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.teldadex.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScoreTest extends RankTest {

    @Test
    public void seasonHistoryOpensAPastSeasonsRanking() throws Exception {
        signIn("13800000001", "reader01");
        ScoreRankActivity history = Robolectric.buildActivity(ScoreRankActivity.class).setup().get();
        RecyclerView seasons = history.findViewById(R.id.rlv_season_history);
        // The history for user 1001 holds exactly one past season.
        waitUntil(() -> seasons.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder season = seasons.getAdapter().createViewHolder(seasons, 0);
        seasons.getAdapter().bindViewHolder(season, 0);
        assertEquals("S2赛季", ((TextView) season.itemView.findViewById(R.id.tv_item_season_name_group)).getText().toString());
        // The rank cell holds a label, a CRLF line break, and then the rank 1.
        assertEquals("排行\r\n1", ((TextView) season.itemView.findViewById(R.id.tv_rank_person_child)).getText().toString());

        season.itemView.findViewById(R.id.tv_all_rank_person_child).performClick();
        HistortRankActivity ranking = follow(history, HistortRankActivity.class);
        RecyclerView list = ranking.findViewById(R.id.rl_history_rank_list);
        // The person tab of the past ranking lists three readers. The header's own score of 300 is
        // read apart from the list.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("读者一号", row(list, 0, R.id.tv_name));
        assertEquals("100", row(list, 2, R.id.tv_score));
        assertEquals("300", ((TextView) ranking.findViewById(R.id.tv_score)).getText().toString());
        ((TabLayout) ranking.findViewById(R.id.tab_readinglist)).getTabAt(1).select();
        // Tab 1 swaps the same list to department ranks, two rows here.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("技术部", row(list, 0, R.id.tv_name));
        assertEquals("200", row(list, 1, R.id.tv_score));
    }

    private static String task(ExpandableListView tasks, int group, int child, int id) {
        ExpandableListAdapter adapter = tasks.getExpandableListAdapter();
        // A fresh child view with no convert view shows what the adapter binds now, never a
        // recycled row.
        View row = adapter.getChildView(group, child, false, null, tasks);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scoreTasksListTheUsersProgressAndClaimPoints() throws Exception {
        signIn("13800000001", "reader01");
        ScoreTaskActivity screen = Robolectric.buildActivity(ScoreTaskActivity.class).setup().get();
        ExpandableListView tasks = screen.findViewById(R.id.elv_task_list);
        waitUntil(() -> tasks.getExpandableListAdapter() != null);
        assertEquals(2, tasks.getExpandableListAdapter().getGroupCount());
        // open tasks first: the daily reading time shows in minutes
        assertEquals("10/30", task(tasks, 1, 1, R.id.tv_item_child_present));
        assertEquals("去完成", task(tasks, 0, 3, R.id.bt_task_go));
        assertEquals("设置昵称", task(tasks, 0, 2, R.id.tv_item_child_title));
        assertEquals("领取积分", task(tasks, 0, 2, R.id.bt_task_go));

        View row = tasks.getExpandableListAdapter().getChildView(0, 2, false, null, tasks);
        row.findViewById(R.id.bt_task_go).performClick();
        waitUntil(() -> "已完成".equals(task(tasks, 0, 3, R.id.bt_task_go)));
        // The claim reaches the server: user 1001's season 3 points there become 130.
        assertEquals("130", RankTest.scoreOf(server, 1001, 3));

        assertEquals("上传头像", task(tasks, 0, 2, R.id.tv_item_child_title));
        // The task now at 0,2 is not claimable yet, so its button starts RaldavanUserInfoActivity
        // to finish it.
        tasks.getExpandableListAdapter().getChildView(0, 2, false, null, tasks).findViewById(R.id.bt_task_go).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(RaldavanUserInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anEndedSeasonsInfoOpensFromItsRankingCardWithTheServersText() throws Exception {
        // Closing season 3 makes the start-up show the ended-season ranking card, whose info
        // button is tested.
        server.data.find("seasons", "seasonId", 3).addProperty("end", 1000);
        HomeActivity home = showPage(startSignedIn("13800000001", "reader01"), R.string.tab_reading_list);
        waitUntil(() -> ((TextView) home.findViewById(R.id.tv_rank_person_child)).getText().toString().endsWith("1"));
        click(home, R.id.iv_season_info);
        SeasonInfoActivity past = follow(home, SeasonInfoActivity.class);
        // The info screen for the ended season fills its title from a server request, so the test
        // waits for it.
        waitUntil(() -> "冬季阅读赛".equals(((TextView) past.findViewById(R.id.tv_title)).getText().toString()));
    }

    @Test
    public void seasonInfoShowsTheCurrentSeasonFromTheSession() throws Exception {
        signIn("13800000001", "reader01");
        // Requests are refused before the screen is built, and the title still shows from the
        // session. The current season's info therefore needs no request.
        server.refuse = true;
        SeasonInfoActivity current = Robolectric.buildActivity(SeasonInfoActivity.class,
                new Intent().putExtra("seasonId", "3")).setup().get();
        assertEquals("春季阅读赛", ((TextView) current.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theToolbarButtonOnTheReadingListOpensTheSeasonInfo() throws Exception {
        signIn("13800000001", "reader01");
        HomeActivity home = openReadingList();
        // The toolbar button is pressed while the reading-list page is current. It opens
        // SeasonInfoActivity with the session's current season.
        clickToolbarButton(home);
        SeasonInfoActivity info = follow(home, SeasonInfoActivity.class);
        assertEquals("春季阅读赛", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void scoreTipsAreLoadedOnceAndThenReadFromTheCache() throws Exception {
        signIn("13800000001", "reader01");
        LinearLayout content = Robolectric.buildActivity(ScoreTipsActivity.class).setup().get().findViewById(R.id.ll_content);
        // The first screen loads two tip blocks from the server.
        waitUntil(() -> content.getChildCount() == 2);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("新手任务：完善个人资料即可领取积分\r\n1、上传头像"));

        // With the server refusing, a second screen still shows two blocks, so they come from the
        // cache filled by the first load.
        server.refuse = true;
        LinearLayout cached = Robolectric.buildActivity(ScoreTipsActivity.class).setup().get().findViewById(R.id.ll_content);
        waitUntil(() -> cached.getChildCount() == 2);
    }
}
