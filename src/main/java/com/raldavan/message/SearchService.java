/*
 * search posts the keyword to "/search". On code 1 the returned issues are merged into the stored
 * history before the search listener gets the raw answer. The history is a JSON list in LocalStore
 * under search_<userId>, read by loadHistory and rewritten through saveHistory. Both listeners are
 * optional, and the answer is remembered even when neither is set.
 */
package com.raldavan.message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldavan.api.ApiCallbacks;
import com.raldavan.api.HttpRequestManager;
import com.raldavan.app.AppConfig;
import com.raldavan.model.ClassContextItemModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The old search: a keyword over the organisation's magazines on the server; the issues found
 * are kept as the user's search history (newest first, one per magazine, at most 10).
 */
public final class SearchService {
    private static final SearchService INSTANCE = new SearchService();
    private static final Type LIST = new TypeToken<List<ClassContextItemModel>>() {
    }.getType();

    private CatalogListener.HistoryListener historyListener;
    private ApiCallbacks.SearchListener searchListener;

    public static SearchService getInstance() {
        return INSTANCE;
    }

    public void setHistoryListener(CatalogListener.HistoryListener listener) {
        historyListener = listener;
    }

    public void setSearchListener(ApiCallbacks.SearchListener listener) {
        searchListener = listener;
    }

    public void loadHistory(int userId) {
        if (historyListener != null) {
            // When no history is stored, the listener gets null rather than an empty list.
            historyListener.onHistoryLoaded(1, LocalStore.<List<ClassContextItemModel>>get("search_" + userId, LIST, null));
        }
    }

    /** Keeps these issues as the user's history; null clears it. */
    public void saveHistory(int userId, List<ClassContextItemModel> history) {
        LocalStore.put("search_" + userId, history == null ? new ArrayList<ClassContextItemModel>() : history);
    }

    public void search(String keyword) {
        HttpRequestManager.getInstance().postUserRequest("/search", keyword, new ApiCallbacks.LoginCallback() {
            @Override
            public void onResult(int code, Object data) {
                if (code == 1) {
                    // Code 1 means data is a JSON array string of issues.
                    remember(new Gson().<List<ClassContextItemModel>>fromJson((String) data, LIST));
                }
                if (searchListener != null) {
                    // For any code, the listener gets the answer as text, or an empty string when
                    // data is null.
                    searchListener.onSearchResult(code, data == null ? "" : data.toString());
                }
            }
        });
    }

    private void remember(List<ClassContextItemModel> found) {
        // The history always belongs to the current user from AppConfig; no user id is passed in.
        int userId = AppConfig.getUserId();
        List<ClassContextItemModel> history = LocalStore.get("search_" + userId, LIST, new ArrayList<ClassContextItemModel>());
        // Found items are taken from last to first, and each one goes to the front after older
        // entries of its magazine are removed, so the found items end up first in server order.
        // For example, history [A1,B1] and found [B2,C2]: C2 gives [C2,A1,B1], then B2 removes B1
        // and gives [B2,C2,A1].
        for (int i = found.size() - 1; i >= 0; i--) {
            for (int j = history.size() - 1; j >= 0; j--) {
                if (history.get(j).magazineid == found.get(i).magazineid) {
                    history.remove(j);
                }
            }
            history.add(0, found.get(i));
        }
        // At most the first 10 entries are kept; for example, 12 entries become the first 10.
        saveHistory(userId, new ArrayList<ClassContextItemModel>(history.subList(0, Math.min(10, history.size()))));
    }
}
