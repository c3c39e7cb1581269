/*
 * Turns the editor actions of a TextView into a single onAction callback. The callback fires for a
 * hardware Enter or D-pad center key-down when the action id is IME_NULL, and for the next, done,
 * go, send and search IME actions. Any handled action returns true, so it is consumed.
 * SimpleImeActionListener is a no-op base for callers.
 */
package ru.valvonex.tools.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class ImeOnEditorActionListener implements TextView.OnEditorActionListener {

    private final ImeActionListener mImeActionListener;

    public ImeOnEditorActionListener(final ImeActionListener imeActionListener) {
        mImeActionListener = imeActionListener;
    }

    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        // Both the listener and the event must be non-null; with a null event every action id
        // returns false and the callback does not run.
        if(mImeActionListener != null && event != null) {
            // IME_NULL is consumed for both key-down and key-up, but the callback fires only on
            // key-down, so one key press calls it once.
            if(actionId == EditorInfo.IME_NULL) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    final int keyCode = event.getKeyCode();
                    if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        mImeActionListener.onAction(view);
                    }
                }
                return true;
            } else if(actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_SEARCH) {
                mImeActionListener.onAction(view);
                return true;
            }
        }
        return false;
    }

    public interface ImeActionListener {

        void onAction(TextView view);
    }

    /**
     * A callback that does nothing, for callers that only need some listener in place.
     */
    public static class SimpleImeActionListener implements ImeActionListener {

        @Override
        public void onAction(final TextView view) {
        }
    }
}
