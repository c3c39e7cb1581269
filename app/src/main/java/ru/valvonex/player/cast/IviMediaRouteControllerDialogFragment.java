/*
 * Media route controller dialog fragment that builds its dialog with the app's cast theme and
 * volume control turned on. It reports dismissal to one optional callback after the base dismissal
 * logic has run.
 */
package ru.valvonex.player.cast;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

import ru.valvonex.player.R;

public class IviMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {
    private OnDismissCallback mOnDismissCallback;

    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        // A new dialog is built on each creation; the style resource themes it, and enabling
        // volume control lets it show the route's volume control.
        final MediaRouteControllerDialog dialog = new MediaRouteControllerDialog(
                context, R.style.IviMaterialDialogCast);
        dialog.setVolumeControlEnabled(true);
        return dialog;
    }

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
