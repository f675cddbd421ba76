// Stand-in for the Android-PickerView library (not served): a WheelAdapter over a list.
package com.bigkoo.pickerview.adapter;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        // An index out of range gives null in this stub, unlike the library's adapter, which gives
        // an empty string.
        return null;
    }

    @Override
    public int indexOf(Object item) {
        return items.indexOf(item);
    }
}
