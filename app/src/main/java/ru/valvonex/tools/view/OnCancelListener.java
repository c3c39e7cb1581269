/*
 * Single no-argument UI-thread callback, invoked when an operation is cancelled.
 */
package ru.valvonex.tools.view;

import androidx.annotation.UiThread;

public interface OnCancelListener {

    @UiThread
    void onCancel();
}
