/*
 * Single-method callback that RongImHelper.connect invokes when the caller may proceed.
 */
package com.common.app.im;

public interface ConnectListener {
  void onConnected();
}
