/*
 * Single no-argument UI-thread callback, invoked when something is dismissed.
 */
package ru.valvonex.tools.view;

import androidx.annotation.UiThread;

public interface OnDismissListener {

    @UiThread
    void onDismiss();
}
