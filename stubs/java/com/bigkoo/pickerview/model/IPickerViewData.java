// Stand-in for the Android-PickerView library (not served): an item that names the text a WheelView shows for it.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {

    String getPickerViewText();
}
