// Stand-in for the Android-PickerView library (not served): the items a WheelView scrolls through.
package com.bigkoo.pickerview.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(Object item);
}
