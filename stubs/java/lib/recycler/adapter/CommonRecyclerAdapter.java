// Stand-in for the recycler adapter library lib.recycler.adapter (not served): one layout or one per view type, a click listener per row.
package lib.recycler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    protected final Context context;
    protected final List<T> list;
    private final int layoutId;
    private final MultiItemTypeSupport<T> typeSupport;
    private OnItemClickListener onItemClickListener;

    public CommonRecyclerAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
        this.typeSupport = null;
    }

    public CommonRecyclerAdapter(Context context, List<T> list, MultiItemTypeSupport<T> typeSupport) {
        this.context = context;
        this.list = list;
        this.layoutId = 0;
        this.typeSupport = typeSupport;
    }

    public abstract void convert(CommonViewHolder holder, int viewType, int position, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public List<T> getData() {
        return list;
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return typeSupport == null ? 0 : typeSupport.getItemViewType(position, list.get(position));
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = typeSupport == null ? layoutId : typeSupport.getLayoutId(viewType);
        return new CommonViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommonViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        convert(holder, viewType, position, list.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, viewType, holder.getAdapterPosition());
                }
            }
        });
    }
}
