/*
 * A generic page wrapper: the total item count, the current and last page numbers, the order flag,
 * and the page's items of type T.
 */
package com.raldavan.model.v5;

import java.util.List;

public class BasePageInfo<T> {

    private int total;
    private int current_page;
    private int last_page;
    // 1 ascending, 2 descending
    private int order;
    /**
     * Public, so it can be read directly as well as through getList.
     */
    public List<T> list;

    public int getTotal() {
        return total;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getLast_page() {
        return last_page;
    }

    public int getOrder() {
        return order;
    }

    public List<T> getList() {
        return list;
    }
}
