/*
 * Hands the current user's stored bookshelf, read through RequestManager, to the items listener
 * with code 1; without a listener, loadItems does nothing.
 */
package com.raldavan.message;

import com.raldavan.app.AppConfig;

/** The trolley's items: the old user's bookshelf. */
public final class MessageCenter {
    private static final MessageCenter INSTANCE = new MessageCenter();
    private MessageListeners.ItemsListener itemsListener;

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    public void setItemsListener(MessageListeners.ItemsListener listener) {
        itemsListener = listener;
    }

    public void loadItems() {
        if (itemsListener != null) {
            // The bookshelf is read synchronously on the calling thread.
            itemsListener.onClassItemsLoaded(1, RequestManager.getInstance().load(AppConfig.getUserId()));
        }
    }
}
