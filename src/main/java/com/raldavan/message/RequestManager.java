/*
 * Keeps each user's bookshelf as a JSON list in LocalStore under bookshelf_<userId>. Every change
 * reads the stored list, edits it and writes it back. The bookshelf field is only a copy taken by
 * loadBookshelf, and addCollection and deleteCollection do not update it. The methods that take a
 * listener report to it synchronously with code 1.
 */
package com.raldavan.message;

import com.google.gson.reflect.TypeToken;
import com.raldavan.model.ClassContextItemModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The old user's bookshelf (also the trolley's items), kept on the device per user: one item per
 * magazine.
 */
public final class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();
    /**
     * Captures the generic list type so Gson restores ClassContextItemModel elements.
     */
    private static final Type LIST = new TypeToken<List<ClassContextItemModel>>() {
    }.getType();

    private List<ClassContextItemModel> bookshelf = new ArrayList<ClassContextItemModel>();
    private DbCallbacks.CollectionListener listener;

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /** The user's bookshelf as stored. */
    public List<ClassContextItemModel> load(int userId) {
        // Never null: with no stored data a new empty list comes back, which callers may change
        // and save.
        return LocalStore.get("bookshelf_" + userId, LIST, new ArrayList<ClassContextItemModel>());
    }

    public void save(int userId, List<ClassContextItemModel> items) {
        LocalStore.put("bookshelf_" + userId, items);
    }

    public void loadBookshelf(CatalogListener.ClassContextGetListener listener, int userId) {
        bookshelf = load(userId);
        listener.onClassContextLoaded(1, bookshelf);
    }

    /** The bookshelf as last loaded. */
    public List<ClassContextItemModel> getBookshelf() {
        return bookshelf;
    }

    public void setListener(DbCallbacks.CollectionListener listener) {
        this.listener = listener;
    }

    /** Tells the listener whether the magazine is on the user's bookshelf. */
    public void queryCollection(int magazineId, int userId) {
        boolean found = false;
        // Every item is checked, with no early exit, by comparing magazine ids; an empty shelf
        // reports false.
        for (ClassContextItemModel item : load(userId)) {
            found |= item.magazineid == magazineId;
        }
        // setListener has to be called first, because the listener is used here without a null
        // check.
        listener.onCollectionQueried(1, found);
    }

    public void addToBookshelf(CatalogListener.UpdateListener listener, int userId, ClassContextItemModel item) {
        addCollection(item, userId);
        listener.onBooksUpdated(1, item);
    }

    public void addCollection(ClassContextItemModel item, int userId) {
        List<ClassContextItemModel> items = load(userId);
        // No check is made for an existing entry of the same magazine; deleteCollection later
        // removes every entry with that id.
        items.add(item);
        save(userId, items);
    }

    public void deleteCollection(String magazineId, int userId) {
        List<ClassContextItemModel> items = load(userId);
        // The loop walks backwards so that removing an item does not shift the items still to be
        // checked; for example, ids [3,5,3] with "3" leave [5].
        for (int i = items.size() - 1; i >= 0; i--) {
            // The int id is compared as text, so "03" would not match 3.
            if (String.valueOf(items.get(i).magazineid).equals(magazineId)) {
                items.remove(i);
            }
        }
        save(userId, items);
    }
}
