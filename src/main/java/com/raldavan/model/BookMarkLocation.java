/*
 * Chapter and sentence ids of a bookmark, set only through the nested Builder and turned into JSON
 * by toString through JsonUtils. The Builder fills a single instance, and build returns that same
 * object each time, so a with-method called after build still changes the built location.
 */
package com.raldavan.model;

import com.raldavan.utils.JsonUtils;

/** Where a bookmark lies: a chapter and a sentence; toString gives the JSON sent to the server. */
public class BookMarkLocation {
    private String chapterId;
    private String sentenceId;

    public String getChapterId() {
        return chapterId;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    public static class Builder {
        private final BookMarkLocation location = new BookMarkLocation();

        public static Builder getBuilder() {
            return new Builder();
        }

        public Builder withChapterId(String chapterId) {
            location.chapterId = chapterId;
            return this;
        }

        public Builder withSentenceId(String sentenceId) {
            location.sentenceId = sentenceId;
            return this;
        }

        public BookMarkLocation build() {
            return location;
        }
    }
}
