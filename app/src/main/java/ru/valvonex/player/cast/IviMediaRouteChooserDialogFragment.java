/*
 * Wraps the media route chooser dialog so that one optional callback hears about the dismissal
 * after the base dismissal has run; with no callback set, dismissal proceeds silently.
 */
package ru.valvonex.player.cast;

import android.content.DialogInterface;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;

public class IviMediaRouteChooserDialogFragment extends MediaRouteChooserDialogFragment {
    private OnDismissCallback mOnDismissCallback;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != mOnDismissCallback) {
            mOnDismissCallback.onDismiss();
        }
    }

    public void setOnDismissListener(OnDismissCallback onDismissListener) {
        mOnDismissCallback = onDismissListener;
    }

    public interface OnDismissCallback {
        void onDismiss();
    }
}
