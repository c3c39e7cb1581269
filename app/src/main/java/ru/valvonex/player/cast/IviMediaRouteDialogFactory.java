/*
 * Route dialog factory that creates the app's chooser and controller fragments and wires each
 * fragment's dismissal to one shared close callback, tagged with which dialog closed. The callback
 * field is read when a dialog closes, not when it is created, so a listener set later still
 * reaches fragments that already exist.
 */
package ru.valvonex.player.cast;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

public class IviMediaRouteDialogFactory extends MediaRouteDialogFactory {
    private OnDialogCloseCallback mOnDialogCloseCallback;

    @Override
    @NonNull
    public IviMediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        IviMediaRouteControllerDialogFragment fragment = new IviMediaRouteControllerDialogFragment();
        fragment.setOnDismissListener(() -> {
            // The null check keeps dismissal silent when no close listener is registered.
            if (mOnDialogCloseCallback != null) {
                mOnDialogCloseCallback.onDialogClose(OnDialogCloseCallback.DialogType.CONTROLLER);
            }
        });
        return fragment;
    }

    @Override
    @NonNull
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        IviMediaRouteChooserDialogFragment fragment =  new IviMediaRouteChooserDialogFragment();
        fragment.setOnDismissListener(() -> {
            if (mOnDialogCloseCallback != null) {
                mOnDialogCloseCallback.onDialogClose(OnDialogCloseCallback.DialogType.CHOOSER);
            }
        });

        return fragment;
    }

    public void setOnDialogCloseListener(OnDialogCloseCallback callback) {
        mOnDialogCloseCallback = callback;
    }

    public interface OnDialogCloseCallback {
        void onDialogClose(DialogType dialogType);
        enum DialogType {
            CHOOSER,
            CONTROLLER
        }
    }
}
