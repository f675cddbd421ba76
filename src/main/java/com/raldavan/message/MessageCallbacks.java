package com.raldavan.message;

import com.raldavan.model.MessageModel;

import java.util.List;

public final class MessageCallbacks {
    private MessageCallbacks() {
    }

    /** Code 1: the server's messages; -1: no answer (the list is empty). */
    public interface MessageListCallback {
        void onMessagesLoaded(int code, List<MessageModel> messages);
    }
}
