// Stand-in for the superadapter library (not served): a RecyclerView adapter binding items through onBind, with the members this app calls.
package org.byteam.superadapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One layout for every row, or several through an IMulItemViewType. Subclasses fill each row in
 * onBind; a click on a row's root goes to the OnItemClickListener if one is set. Serves a
 * RecyclerView, and a ListView or GridView (getView) as well.
 */
public abstract class SuperAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> implements ListAdapter {

    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutResId;
    protected IMulItemViewType<T> mMulItemViewType;
    protected LayoutInflater mLayoutInflater;
    private OnItemClickListener mItemClickListener;
    /** A view above the rows; the rows' layout positions then start at 1. */
    private View mHeaderView;
    private static final int TYPE_HEADER = -0x1000;
    private final DataSetObservable mListObservers = new DataSetObservable();

    public SuperAdapter(Context context, List<T> items, int layoutResId) {
        this.mContext = context;
        this.mData = items == null ? new ArrayList<T>() : items;
        this.mLayoutResId = layoutResId;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /** A null mulItemViewType takes the one from offerMultiItemViewType(). */
    public SuperAdapter(Context context, List<T> items, IMulItemViewType<T> mulItemViewType) {
        this.mContext = context;
        this.mData = items == null ? new ArrayList<T>() : items;
        this.mMulItemViewType = mulItemViewType == null ? offerMultiItemViewType() : mulItemViewType;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /** Subclasses that pass no IMulItemViewType to the constructor return theirs here. */
    protected IMulItemViewType<T> offerMultiItemViewType() {
        return null;
    }

    /**
     * Fills one row.
     *
     * @param viewType       the row's view type (0 for a single-layout adapter)
     * @param layoutPosition the row's position
     */
    public abstract void onBind(SuperViewHolder holder, int viewType, int layoutPosition, T item);

    public Context getContext() {
        return mContext;
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public int getCount() {
        return mData.size();
    }

    /** Swaps in the given items (copied) and redraws every row. */
    public void replaceAll(List<T> items) {
        if (mData == items) {
            notifyDataSetChanged();
            mListObservers.notifyChanged();
            return;
        }
        mData.clear();
        if (items != null) {
            mData.addAll(items);
        }
        notifyDataSetChanged();
        mListObservers.notifyChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void addHeaderView(View header) {
        mHeaderView = header;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return mHeaderView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return mData.size() + headerCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        position -= headerCount();
        if (mMulItemViewType != null) {
            return mMulItemViewType.getItemViewType(position, mData.get(position));
        }
        return 0;
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new SuperViewHolder(mHeaderView);
        }
        int layoutId = mMulItemViewType != null ? mMulItemViewType.getLayoutId(viewType) : mLayoutResId;
        return new SuperViewHolder(mLayoutInflater.inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final SuperViewHolder holder, int position) {
        if (position < headerCount()) {
            return;
        }
        // Set before onBind, so a row that installs its own root click listener keeps it.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (mItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        mItemClickListener.onItemClick(v, holder.getItemViewType(), adapterPosition);
                    }
                }
            });
        }
        onBind(holder, holder.getItemViewType(), position, mData.get(position - headerCount()));
    }

    // ---- as the adapter of a ListView or GridView (no header there) ----

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        SuperViewHolder holder = convertView == null ? onCreateViewHolder(parent, viewType) : (SuperViewHolder) convertView.getTag();
        holder.itemView.setTag(holder);
        onBind(holder, viewType, position, mData.get(position));
        return holder.itemView;
    }

    @Override
    public int getViewTypeCount() {
        return mMulItemViewType != null ? mMulItemViewType.getViewTypeCount() : 1;
    }

    @Override
    public boolean isEmpty() {
        return mData.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mListObservers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mListObservers.unregisterObserver(observer);
    }
}
