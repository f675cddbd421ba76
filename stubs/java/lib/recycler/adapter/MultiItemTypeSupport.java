// Stand-in for the recycler adapter library lib.recycler.adapter (not served): the view type of a row and the layout of a type.
package lib.recycler.adapter;

public interface MultiItemTypeSupport<T> {
    int getItemViewType(int position, T item);

    int getViewTypeCount();

    int getLayoutId(int viewType);
}
