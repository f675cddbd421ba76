package com.raldavan.utils;

import com.google.gson.reflect.TypeToken;
import com.raldavan.model.MessageModel;

import java.util.List;

/** The reader's messages as last loaded, with their read marks, kept in the preferences. */
public final class MessageStore {
    private static final String KEY_MESSAGES = "messages";

    private MessageStore() {
    }

    /** The stored messages; null when there are none. */
    public static List<MessageModel> getMessages() {
        return JsonUtils.fromJson(PrefsUtils.getString(KEY_MESSAGES, null), new TypeToken<List<MessageModel>>() {
        }.getType());
    }

    /** Stores the messages; null clears them. */
    public static void saveMessages(List<MessageModel> messages) {
        if (messages == null) {
            PrefsUtils.remove(KEY_MESSAGES);
        } else {
            PrefsUtils.putString(KEY_MESSAGES, JsonUtils.toJson(messages));
        }
    }
}
