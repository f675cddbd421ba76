/*
 * Butter Knife binding for SearchVoiceRadioResultFragment: the constructor finds the empty-state
 * text, the list and the refresh layout in the inflated source view and assigns them to the
 * fragment's fields, failing if one is missing or of another type, and unbind() clears them again.
 */
package com.raldavan.fragment.search;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.ajguan.library.EasyRefreshLayout;

public class SearchVoiceRadioResultFragment_ViewBinding implements Unbinder {
    private SearchVoiceRadioResultFragment target;

    @UiThread
    public SearchVoiceRadioResultFragment_ViewBinding(SearchVoiceRadioResultFragment target, View source) {
        this.target = target;

        target.emptyView = Utils.findRequiredViewAsType(source, R.id.search_result_textview, "field 'emptyView'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rlv_news, "field 'recyclerView'", RecyclerView.class);
        target.pullUpRefreshView = Utils.findRequiredViewAsType(source, R.id.erl_refresh, "field 'pullUpRefreshView'", EasyRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchVoiceRadioResultFragment target = this.target;
        // A second unbind() finds target already null and throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.emptyView = null;
        target.recyclerView = null;
        target.pullUpRefreshView = null;
    }
}
