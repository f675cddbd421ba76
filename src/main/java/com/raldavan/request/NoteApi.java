/*
 * Sends note, bookmark and reading-position requests for the signed-in user, each carrying the
 * token from AppConfig2. Every public method builds its request Observable from RetrofitManager's
 * service, naming the endpoint path as the first argument, and passes it to send. send runs the
 * request on the io scheduler and reports the outcome to the Callback on the main thread.
 */
package com.raldavan.request;

import android.app.Activity;

import com.raldavan.api.ApiSubscriber;
import com.raldavan.api.retrofiturlmanager.RetrofitManager;
import com.raldavan.config.AppConfig2;
import com.raldavan.model.BookNoteModel;
import com.raldavan.model.Result;
import com.raldavan.model.instance.Response;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Notes (type 1, on a stretch of text) and bookmarks (type 2, on a sentence) of the signed-in user in
 * an EPUB issue (format 3), and the reading position.
 */
public class NoteApi {

    /** The answer of a note request; each part is optional. */
    public abstract static class Callback<T> {
        /**
         * Receives the data field of the response envelope; it is called before onComplete.
         */
        public void onSuccess(T data) {
        }

        /**
         * Called only after onSuccess, so a failed or broken request never reaches it.
         */
        public void onComplete() {
        }

        /**
         * A server answer that ApiSubscriber reports as a failure, with its message.
         */
        public void onFail(String message) {
        }

        /**
         * The request did not complete or its answer could not be read.
         */
        public void onError(String message) {
        }
    }

    public NoteApi() {
    }

    public NoteApi(Activity activity) {
    }

    /**
     * Loads the user's notes or bookmarks for one issue, filtered by format and type.
     */
    public void requestNotes(int resourceType, String resourceId, String issueId, int format, int type,
                             Callback<List<BookNoteModel>> callback) {
        send(RetrofitManager.getService().getNotes("note/list", AppConfig2.getUserToken(), resourceType, resourceId, issueId,
                format, type), callback);
    }

    /**
     * Creates a note or bookmark; chapterTitle, sentenceTitle and location place it in the text,
     * and the created record comes back through onSuccess.
     */
    public void addBookNote(int resourceType, String resourceId, String issueId, int format, int type, String chapterTitle,
                            String sentenceTitle, String note, String location, Callback<BookNoteModel> callback) {
        send(RetrofitManager.getService().addNote("note/add", AppConfig2.getUserToken(), resourceType, resourceId, issueId,
                format, type, chapterTitle, sentenceTitle, note, location), callback);
    }

    /**
     * The Callback takes Object, so callers get whatever data the delete answer carries without
     * typing it.
     */
    public void deleteBookNote(String id, Callback<Object> callback) {
        send(RetrofitManager.getService().deleteNote("note/delete", AppConfig2.getUserToken(), id), callback);
    }

    /** New text of a note. */
    public void updateBookNote(String id, String note, Callback<BookNoteModel> callback) {
        // Only the text changes; the id picks the note.
        send(RetrofitManager.getService().updateNote("note/update", AppConfig2.getUserToken(), id, note), callback);
    }

    public void saveReadPosition(int format, int resourceType, String resourceId, String issueId, String chapterId,
                                 String sentenceId) {
        // The anonymous Callback overrides nothing, so success, failure and error all pass without
        // effect.
        send(RetrofitManager.getService().saveReadPosition("note/readPosition", AppConfig2.getUserToken(), format, resourceType,
                resourceId, issueId, chapterId, sentenceId), new Callback<Result>() {
        });
    }

    /**
     * Callback<? super T> lets a callback of a wider type, such as Callback<Object>, take a
     * response of any T.
     */
    private <T> void send(Observable<Response<T>> request, final Callback<? super T> callback) {
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Response<T>>() {
                    @Override
                    protected void onSuccess(Response<T> response) {
                        // For example, a request answered with a note list gives onSuccess(list)
                        // and then onComplete().
                        callback.onSuccess(response.data);
                        callback.onComplete();
                    }

                    @Override
                    protected void onFailure(String msg) {
                        callback.onFail(msg);
                    }

                    @Override
                    protected void onError(String msg) {
                        callback.onError(msg);
                    }
                });
    }
}
