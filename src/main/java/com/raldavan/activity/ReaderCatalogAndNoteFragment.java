/*
 * Builds its own UI in code: a row of three tabs over one list. A single rows list backs the
 * adapter and holds only the current tab's items: FlatCategory entries from the host reader's
 * categories, the groups list passed in the arguments, or BookNoteModel entries fetched through
 * NoteApi. A tap dispatches on the row's runtime type to the host EpubReaderActivity. A long press
 * deletes only note rows. The fragment must be hosted by EpubReaderActivity, because every action
 * casts getActivity() to it.
 */
package com.raldavan.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.event.EventDelMark;
import com.raldavan.model.BookMarkLocation;
import com.raldavan.model.BookNoteModel;
import com.raldavan.model.FlatCategory;
import com.raldavan.model.IssueInfo;
import com.raldavan.request.NoteApi;
import com.raldavan.utils.JsonUtils;
import com.raldavan.utils.StringUtils;

import org.geometerplus.fbreader.book.Bookmark;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The EPUB reader's drawer: the catalog, the notes of the open book and the bookmarks kept on the
 * server (a long press deletes one). A tap takes the reader there.
 */
public class ReaderCatalogAndNoteFragment extends Fragment {
    private static final String ARG_TYPE = "readType";
    private static final String ARG_ISSUE = "issueInfo";
    private static final String ARG_GROUPS = "groups";
    private static final String ARG_FROM_DOWNLOAD = "isFromDownload";

    private ListView listView;
    /**
     * Shared with the adapter, which was built over this same list. Edits show up only after
     * notifyDataSetChanged.
     */
    private final List<Object> rows = new ArrayList<>();
    private ArrayAdapter<Object> adapter;
    /**
     * Index of the tab currently shown, from 0 to 2. Late server responses check it before
     * touching rows.
     */
    private int tab;
    /**
     * Bumped by each showTab call, so a response that arrives after a later switch can tell it is
     * stale.
     */
    private int tabRequest;

    /**
     * showTab reads back the issue, for the server request, and the groups list, for the second
     * tab. The groups list must be Serializable to go into the bundle.
     */
    public static Bundle createArguments(String readType, IssueInfo issueInfo, ArrayList groups, boolean fromDownload) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TYPE, readType);
        bundle.putParcelable(ARG_ISSUE, issueInfo);
        bundle.putSerializable(ARG_GROUPS, groups);
        bundle.putBoolean(ARG_FROM_DOWNLOAD, fromDownload);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(getContext());
        int[] titles = {R.string.str_reader_catalog, R.string.str_selection_note, R.string.str_reader_bookmark};
        for (int i = 0; i < titles.length; i++) {
            // A final copy of i for the lambda, since the loop variable itself cannot be captured.
            final int which = i;
            TextView tabView = new TextView(getContext());
            tabView.setText(titles[i]);
            tabView.setPadding(24, 36, 24, 36);
            tabView.setOnClickListener(v -> showTab(which));
            // Zero width with weight 1 gives each of the three tabs an equal third of the row.
            tabs.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabs);
        listView = new ListView(getContext());
        // Zero height with weight 1 lets the list fill all the height left under the tabs.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        adapter = new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super inflates or reuses the simple_list_item_1 text view. Its text is then
                // replaced by label, because rows holds mixed types whose toString would be shown
                // otherwise.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(label(rows.get(position)));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(rows.get(position)));
        // Returns delete's result: true consumes the long press, and false leaves it unhandled for
        // non-note rows.
        listView.setOnItemLongClickListener((parent, view, position, id) -> delete(rows.get(position)));
        showTab(0);
        return root;
    }

    /**
     * Throws ClassCastException if the host is any other activity.
     */
    private EpubReaderActivity reader() {
        return (EpubReaderActivity) getActivity();
    }

    private static CharSequence label(Object row) {
        if (row instanceof FlatCategory) {
            FlatCategory item = (FlatCategory) row;
            // Any level above 0 gets the same single indent of four non-breaking spaces, so levels
            // 1 and 2 look alike. The name passes through Html.fromHtml, so entities in it are
            // rendered.
            return Html.fromHtml((item.level > 0 ? "&nbsp;&nbsp;&nbsp;&nbsp;" : "") + item.category.getName());
        } else if (row instanceof Bookmark) {
            return ((Bookmark) row).getText();
        }
        // Any row that is neither FlatCategory nor Bookmark is cast to BookNoteModel.
        return ((BookNoteModel) row).getSentenceTitle();
    }

    void showTab(int which) {
        tab = which;
        // Captures this switch's number. For example, tab 2 gets request 5, then tab 0 gets 6,
        // then tab 2 gets 7: when request 5's response arrives, 5 differs from 7 and it is
        // dropped.
        final int request = ++tabRequest;
        // Cleared before refilling, so items from different tabs never mix.
        rows.clear();
        if (which == 0) {
            rows.addAll(reader().categories);
        } else if (which == 1) {
            // Null when the arguments carried no groups, which leaves the tab empty.
            List groups = (List) getArguments().getSerializable(ARG_GROUPS);
            if (groups != null) {
                rows.addAll(groups);
            }
        } else {
            IssueInfo issueInfo = getArguments().getParcelable(ARG_ISSUE);
            new NoteApi().requestNotes(issueInfo.getResourceType(), issueInfo.getResourceId(), issueInfo.getIssueId(), 3, 2,
                    new NoteApi.Callback<List<BookNoteModel>>() {
                        @Override
                        public void onSuccess(List<BookNoteModel> data) {
                            // Appends only while tab 2 is still showing, this is the latest
                            // request, and the fragment is still attached. Otherwise the notes
                            // would land in another tab's list.
                            if (tab == 2 && request == tabRequest && isAdded()) {
                                rows.addAll(data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
        // Shows the refilled list at once. For tab 2 the list stays empty until the response
        // arrives.
        adapter.notifyDataSetChanged();
    }

    private void open(Object row) {
        if (row instanceof FlatCategory) {
            FlatCategory item = (FlatCategory) row;
            // The category's page string is converted with StringUtils.toInt before the reader
            // jumps to it.
            reader().gotoCategoryPage(item, StringUtils.toInt(item.category.getPage()));
        } else if (row instanceof Bookmark) {
            reader().onBookmarkSelected((Bookmark) row, true);
        } else {
            // The note's location is stored as JSON. If it parses to null, the tap does nothing.
            BookMarkLocation location = JsonUtils.fromJson(((BookNoteModel) row).getLocation(), BookMarkLocation.class);
            if (location != null) {
                reader().gotoSentenceAndClose(location.getSentenceId());
            }
        }
    }

    private boolean delete(final Object row) {
        // Only note rows can be deleted. Returning false leaves the long press unhandled.
        if (!(row instanceof BookNoteModel)) {
            return false;
        }
        new NoteApi().deleteBookNote(((BookNoteModel) row).getId(), new NoteApi.Callback<Object>() {
            @Override
            public void onComplete() {
                // Other EventBus subscribers are told of the removal before the row leaves this
                // list. If the tab has changed meanwhile, remove finds nothing.
                EventBus.getDefault().post(new EventDelMark((BookNoteModel) row));
                rows.remove(row);
                adapter.notifyDataSetChanged();
            }
        });
        return true;
    }
}
