// Stands in for RongCloud IM: told the unread count of the observed conversation types whenever it may have changed.
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {

    void onCountChanged(int count);
}
