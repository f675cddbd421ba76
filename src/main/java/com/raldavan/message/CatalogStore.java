/*
 * Caches a list of years per user key as JSON through LocalStore. load hands the cached list to
 * the registered callback synchronously, and save overwrites the list. load does nothing until
 * register has set a callback.
 */
package com.raldavan.message;

import com.google.gson.reflect.TypeToken;
import com.raldavan.model.YearItemModel;

import java.util.ArrayList;
import java.util.List;

/** The cached years of the magazine last shown to a user. */
public final class CatalogStore {
    private static final CatalogStore INSTANCE = new CatalogStore();
    private DbCallbacks.DbYearCallback callback;

    public static CatalogStore getInstance() {
        return INSTANCE;
    }

    public void register(DbCallbacks.DbYearCallback callback) {
        this.callback = callback;
    }

    public void load(String userKey) {
        if (callback != null) {
            // With nothing stored, the callback gets an empty list with code 1 rather than null.
            callback.onDbYearResult(1, LocalStore.get("years_" + userKey, new TypeToken<List<YearItemModel>>() {
            }.getType(), new ArrayList<YearItemModel>()));
        }
    }

    public void save(String userKey, List<YearItemModel> years) {
        LocalStore.put("years_" + userKey, years);
    }
}
