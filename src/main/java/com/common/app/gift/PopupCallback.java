/*
 * Callback through which a popup reports the selected gift item's holder.
 */
package com.common.app.gift;

    public interface PopupCallback {
        void selectGift(GiftAdapter.GiftHolder holder);
    }
