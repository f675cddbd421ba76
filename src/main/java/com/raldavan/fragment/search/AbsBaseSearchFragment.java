/*
 * Base for search fragments with navigation-bar support. It holds the keyword, search type and
 * source type as public fields, and declares SearchListener for start, finish and prepare
 * callbacks. It also records searched keywords in the AliLogHelper log.
 */
package com.raldavan.fragment.search;

import com.aliyun.v5.AliLogHelper;
import com.aliyun.v5.model.remark.SearchRemark;
import com.raldavan.base.BaseNavLazyFragment;

public abstract class AbsBaseSearchFragment extends BaseNavLazyFragment {
    /**
     * Category codes for what a search looks through.
     */
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_PERIODICAL = 2;
    public static final int TYPE_NEWSPAPER = 3;
    public static final int TYPE_ARTICLE = 4;

    public String keyword;
    public int searchType;
    public int sourceType;

    public interface SearchListener {
        void onSearchStarted();

        void onSearchFinished();

        void onPrepare();
    }

    public void logSearchKeyword(String keyword) {
        // Any exception while logging is caught and printed, so a failed log does not propagate to
        // the caller.
        try {
            // The logged type comes from the searchType field, not from an argument, so searchType
            // must be set before this call.
            AliLogHelper.getInstance().logSearch(new SearchRemark(keyword, getSearchType()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public int getSearchType() {
        return searchType;
    }

    public int getSourceType() {
        return sourceType;
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_EMPTY = 3;
    private static final int STATE_ERROR = 4;

}
