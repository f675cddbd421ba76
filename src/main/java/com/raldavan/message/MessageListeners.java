/*
 * Holds the callback interfaces through which MessageManager reports purchase packages and
 * MessageCenter reports bookshelf items.
 */
package com.raldavan.message;

import com.raldavan.model.BuypackageItemModel;
import com.raldavan.model.ClassContextItemModel;

import java.util.List;

/** The trolley's lists. Code 1: done, -1: no answer. */
public final class MessageListeners {
    private MessageListeners() {
    }

    public interface PackageListener {
        void onPackagesLoaded(int code, List<BuypackageItemModel> packages);
    }

    public interface ItemsListener {
        void onClassItemsLoaded(int code, List<ClassContextItemModel> items);
    }
}
