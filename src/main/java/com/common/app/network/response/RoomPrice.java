/*
 * A price choice shown in a picker: the picker displays value as text, while equality compares
 * only key.
 */
package com.common.app.network.response;

import com.contrarywind.interfaces.IPickerViewData;

public class RoomPrice implements IPickerViewData {
    public int key;
    public int mode;
    public String value;

    /**
     * The argument is stored as key, not in the value text.
     */
    public RoomPrice(int value){
        this.key = value;
    }

    @Override
    public String getPickerViewText() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RoomPrice && ((RoomPrice) obj).key == this.key;
    }
}
