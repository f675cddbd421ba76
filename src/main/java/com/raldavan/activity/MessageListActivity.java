/*
 * Lists the user's messages, showing the local cache first and replacing it with the server's list
 * when the request succeeds. The activity owns one messages list that the adapter is built over.
 * loadMessages, markRead and the adapter's bold or normal titles all work on that list. Each
 * change is saved back to MessageStore, then followed by updateUnreadCount and a redraw. A status
 * of 1 marks a message as unread throughout.
 */
package com.raldavan.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.teldadex.R;

import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.base.BaseNavActivity;
import com.raldavan.config.AppConfig2;
import com.raldavan.config.AppContext;
import com.raldavan.model.MessageModel;
import com.raldavan.model.Result;
import com.raldavan.model.instance.Response;
import com.raldavan.utils.MessageStore;

import java.util.ArrayList;
import java.util.List;

import lib.recycler.adapter.CommonRecyclerAdapter;
import lib.recycler.adapter.CommonViewHolder;
import lib.recycler.adapter.OnItemClickListener;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The reader's messages, newest as the server lists them; unread ones in bold. A tap marks a
 * message read, here and on the server, and updates the unread count.
 */
public class MessageListActivity extends BaseNavActivity {
    @BindView(R.id.common_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.common_toolbar_title_tv)
    TextView mToolbarTitle;
    @BindView(R.id.common_toolbar_title_img)
    ImageView mIvLogo;
    @BindView(R.id.common_toolbar_title_trail)
    ImageView mIvTrail;

    /**
     * The list is changed in place (clear, addAll, status edits) and never reassigned.
     */
    private final List<MessageModel> messages = new ArrayList<>();
    private MessageAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    protected void initData(Bundle extras) {
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initView() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbarTitle.setText(R.string.message_title);
        // Cached messages, if any, show before the server answers; null means nothing is cached.
        List<MessageModel> stored = MessageStore.getMessages();
        if (stored != null) {
            messages.addAll(stored);
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.message_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter();
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewType, int position) {
                // The adapter's position indexes this same messages list.
                markRead(messages.get(position));
            }
        });
        list.setAdapter(adapter);
        loadMessages();
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackDirection getBackDirection() {
        return BackDirection.LEFT;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadMessages() {
        addSubscription(RetrofitManager.getService().getMessageList("uc/messageList", 4, AppConfig2.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<List<MessageModel>>>() {
                    @Override
                    protected void onSuccess(Response<List<MessageModel>> response) {
                        // The server's list replaces the cached one wholesale and is saved, so the
                        // next opening shows it at once.
                        messages.clear();
                        messages.addAll(response.data);
                        MessageStore.saveMessages(messages);
                        // The badge and the unread flag are recomputed from the new list before
                        // the list redraws.
                        updateUnreadCount();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onError(String msg) {
                        // On failure the cached list stays on screen.
                        showToast(msg);
                    }
                }));
    }

    private void markRead(MessageModel message) {
        // Only unread messages (status 1) do anything, so a second tap on the same message is
        // ignored.
        if (message.status != 1) {
            return;
        }
        // Local state changes first, so the bold title and the badge clear without waiting for the
        // server.
        message.status = 0;
        MessageStore.saveMessages(messages);
        updateUnreadCount();
        adapter.notifyDataSetChanged();
        // The server is told the message id; its answer is not used.
        addSubscription(RetrofitManager.getService().syncReadMessageV2("uc/messageRead", AppConfig2.getUserId(), 4, String.valueOf(message.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<Result>>() {
                    @Override
                    protected void onSuccess(Response<Result> response) {
                    }
                }));
    }

    /**
     * Counts unread messages: statuses 1, 0, 1 give 2, so the badge shows 2 and the unread flag is
     * true; an empty list sets both to none.
     */
    private void updateUnreadCount() {
        int unread = 0;
        for (MessageModel message : messages) {
            if (message.status == 1) {
                unread++;
            }
        }
        AppContext.setBadgeCount(unread);
        AppConfig2.setHasUnreadMessage(unread > 0);
    }

    private class MessageAdapter extends CommonRecyclerAdapter<MessageModel> {
        MessageAdapter() {
            super(MessageListActivity.this, messages, R.layout.item_message);
        }

        @Override
        public void convert(CommonViewHolder holder, int viewType, int position, MessageModel item) {
            holder.setText(R.id.item_messagelist_title, item.title);
            holder.setText(R.id.item_messagelist_datetime, item.datetime);
            holder.setText(R.id.item_messagelist_context, item.context);
            ((TextView) holder.getView(R.id.item_messagelist_title)).setTypeface(null, item.status == 1 ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
