// Stand-in for the umeng feedback SDK (not served): a plain feedback form that posts each message to the feedback service (the server setting "readerhub.server" points it at that server) and keeps it on the device; no replies come back.
package com.umeng.fb.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A list of the messages sent in one conversation, an input field and a send button. Sent
 * messages are posted as JSON {conversation, content}, stored per conversation id and shown
 * again by refresh().
 */
public class FeedbackFragment extends Fragment {

    private static final String ARG_CONVERSATION_ID = "conversation_id";
    private static final String PREFS = "umeng_feedback_standin";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private LinearLayout messageList;
    private EditText input;

    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONVERSATION_ID, conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        ScrollView scroll = new ScrollView(context);
        messageList = new LinearLayout(context);
        messageList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messageList);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        input = new EditText(context);
        input.setHint("请输入您的反馈意见");
        input.setMinLines(3);
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        root.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        refresh();
        return root;
    }

    /** Reloads the conversation's stored messages into the list. */
    public void refresh() {
        if (messageList == null || getContext() == null) {
            return;
        }
        messageList.removeAllViews();
        JSONArray messages = loadMessages();
        for (int i = 0; i < messages.length(); i++) {
            TextView item = new TextView(getContext());
            item.setText(messages.optString(i));
            item.setPadding(0, 8, 0, 8);
            messageList.addView(item);
        }
    }

    private void sendMessage() {
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("conversation", conversationKey()).put("content", text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // The message is posted without waiting, and the answer is never read: a failed or refused
        // post leaves no trace, and the message is stored on the device below whatever the
        // outcome.
        CLIENT.newCall(new Request.Builder().url(serviceUrl())
                .post(RequestBody.create(MediaType.parse("application/json"), message.toString())).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        response.close();
                    }
                });
        JSONArray messages = loadMessages();
        messages.put(text);
        prefs().edit().putString(conversationKey(), messages.toString()).apply();
        input.setText("");
        refresh();
    }

    private static String serviceUrl() {
        String base = System.getProperty("readerhub.server");
        return (base == null || base.isEmpty() ? "http://feedback.umeng.example" : base + "/umengfb") + "/feedback";
    }

    private JSONArray loadMessages() {
        try {
            return new JSONArray(prefs().getString(conversationKey(), "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String conversationKey() {
        String id = getArguments() != null ? getArguments().getString(ARG_CONVERSATION_ID) : null;
        return id == null ? "default" : id;
    }
}
