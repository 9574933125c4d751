// Stands in for Android-PickerView's IPickerViewData (com.contrarywind:wheelview): the text an item shows in a picker.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
