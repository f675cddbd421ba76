/*
 * Checks the message list: it loads two messages from the test server, shows an unread title in
 * bold and counts unread messages in the badge. Tapping a message lowers the badge from 2 to 1,
 * marks it read in MessageStore (status 0) and records the read on the server. A fresh list must
 * then show that message as read.
 */
package cn.com.teldadex.search;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.raldavan.activity.MessageListActivity;
import com.raldavan.config.AppContext;
import com.raldavan.utils.MessageStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import static org.junit.Assert.assertEquals;

public class MessageListTest extends AppTest {

    @Test
    public void listShowsTheServersMessagesAndATapMarksOneRead() throws Exception {
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.message_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Lays the list out 800 high so its rows exist as children that can be read and clicked.
        SearchTest.layout(list, 800);
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.item_messagelist_title);
        assertEquals("欢迎使用", title.getText().toString());
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        assertEquals(2, AppContext.getBadgeCount());

        list.getChildAt(0).performClick();
        assertEquals(1, AppContext.getBadgeCount());
        assertEquals(0, MessageStore.getMessages().get(0).status);
        waitUntil(() -> server.data.list("messageReads").size() == 1);

        // Read on the server too: a new list shows it read.
        MessageStore.saveMessages(null);
        RecyclerView again = (RecyclerView) Robolectric.buildActivity(MessageListActivity.class).setup().get().findViewById(R.id.message_list);
        waitUntil(() -> again.getAdapter().getItemCount() == 2);
        assertEquals(0, MessageStore.getMessages().get(0).status);
    }
}
