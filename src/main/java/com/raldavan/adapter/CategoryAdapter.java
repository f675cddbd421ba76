/*
 * Turns a flat list of FlatCategory rows, each with a level and a category, into RecyclerView
 * rows. refresh replaces the contents of the list given to the constructor. setSelectedCategory
 * moves the highlight. Taps reach the listener with the row's current adapter position.
 */
package com.raldavan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.teldadex.R;

import com.raldavan.model.FlatCategory;

import java.util.ArrayList;
import java.util.List;

/** The EPUB reader's chapter list (listen mode): one row per catalog entry, the chosen one marked. */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    private final Context context;
    private final ArrayList<FlatCategory> categories;
    private final CatalogItemListener listener;
    private FlatCategory selected;

    public interface CatalogItemListener {
        void onCatalogItemSelected(FlatCategory item, int position);
    }

    public CategoryAdapter(Context context, ArrayList<FlatCategory> categories, CatalogItemListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    public void refresh(List<FlatCategory> list) {
        // When the caller passes this very list, clearing it first would empty it before addAll
        // copies from it. So the copy is skipped, and only a redraw happens.
        if (list != categories) {
            categories.clear();
            categories.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setSelectedCategory(FlatCategory category) {
        selected = category;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final FlatCategory item = categories.get(position);
        // Every nested row, whatever its depth, gets the same four non-breaking spaces.
        // Html.fromHtml keeps them from collapsing and also parses the name as HTML.
        holder.content.setText(Html.fromHtml((item.level > 0 ? "&nbsp;&nbsp;&nbsp;&nbsp;" : "") + item.category.getName()));
        // The selected row is matched by reference, so an equal but distinct FlatCategory is not
        // highlighted.
        holder.content.setTextColor(context.getResources().getColor(item == selected ? R.color.base_color
                : item.level == 0 ? R.color.front_context : R.color.front_tip));
        holder.page.setVisibility(View.GONE);
        // The position is read at tap time, so it reflects later inserts and removals. It can be
        // NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onCatalogItemSelected(item, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView content;
        final TextView page;

        Holder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.item_menu_content);
            page = itemView.findViewById(R.id.item_menu_page);
        }
    }
}
