package com.raldavan.message;

import com.raldavan.model.ClassContextItemModel;
import com.raldavan.model.LogModel;

import java.util.List;

/** Answers of the old local stores (bookshelf, search history, behaviour logs). Code 1: done. */
public final class CatalogListener {
    private CatalogListener() {
    }

    public interface LogListener {
        void onLogsSaved(int code, List<LogModel> logs);

        /** The log upload's answer. */
        void onResponse(int code, Object data);
    }

    public interface HistoryListener {
        void onHistoryLoaded(int code, List<ClassContextItemModel> history);
    }

    public interface ClassContextGetListener {
        void onClassContextLoaded(int code, Object data);
    }

    public interface UpdateListener {
        void onBooksUpdated(int code, Object data);
    }
}
