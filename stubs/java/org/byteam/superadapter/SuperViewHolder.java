// Stand-in for the superadapter library (not served): a RecyclerView holder with the view helpers this app calls.
package org.byteam.superadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Looks views up once per id and caches them; the setters act on the view with the given id
 * inside the row.
 */
public class SuperViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public SuperViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return (T) view;
    }

    public <T extends View> T getView(int id) {
        return findViewById(id);
    }

    public SuperViewHolder setText(int viewId, CharSequence text) {
        TextView view = findViewById(viewId);
        view.setText(text);
        return this;
    }

    public SuperViewHolder setTextColor(int viewId, int color) {
        TextView view = findViewById(viewId);
        view.setTextColor(color);
        return this;
    }

    public SuperViewHolder setVisibility(int viewId, int visibility) {
        findViewById(viewId).setVisibility(visibility);
        return this;
    }

    public SuperViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = findViewById(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public SuperViewHolder setBackgroundColor(int viewId, int color) {
        findViewById(viewId).setBackgroundColor(color);
        return this;
    }

    public SuperViewHolder setBackgroundResource(int viewId, int backgroundRes) {
        findViewById(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public SuperViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
        return this;
    }
}
