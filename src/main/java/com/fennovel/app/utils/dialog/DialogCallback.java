/*
 * Contract for building a non-null dialog for an activity and then styling its window.
 */
package com.fennovel.app.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.Window;

public interface DialogCallback {

  // 绑定弹层
  @NonNull
  Dialog bindDialog(Activity activity);

  // 设置窗口样式
  void setWindowStyle(Window window);
}
