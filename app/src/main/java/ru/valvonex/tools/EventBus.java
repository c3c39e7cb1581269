/*
 * Routes integer-coded messages between a view side and a model side. View messages go to every
 * subscribed callback: they run straight away when sent on the main thread and are otherwise
 * posted to a Handler on the main looper. Model messages go to each ModelLayerInterface through
 * Handlers that share one background HandlerThread. One process-wide instance lives in sInstance,
 * which initInstance or initFake sets and deInitialize stops and clears. The initFake instance has
 * no handlers, so its send methods do nothing.
 */
package ru.valvonex.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ru.valvonex.utils.ArrayUtils;

public final class EventBus {
    public static final String TAG = "EventBus";
    private static volatile EventBus sInstance;
    /**
     * Fans each main-looper message out to the view subscribers. Returning false lets the Handler
     * fall through to its own handleMessage, which a plain Handler leaves empty. This object is
     * also the lock for subscribe and unsubscribe.
     */
    private final Handler.Callback mMainThreadCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            handleViewMessage(msg);
            return false;
        }
    };
    private final android.os.Handler[] mModelHandlers;
    private final android.os.Handler  mMainHandler;
    /**
     * Copy-on-write array: writers replace it under the lock, and readers take the volatile
     * reference without locking.
     */
    private volatile Handler.Callback[] mViewHandlers;
    private       Context             mContext;

    private void handleViewMessage(final Message msg) {
        // Reading the field once gives a fixed snapshot, so a subscribe or unsubscribe made during
        // dispatch only affects later messages.
        final Handler.Callback[] viewHandlers = mViewHandlers;
        if (viewHandlers != null) {
            for (int i = 0; i < viewHandlers.length; i++) {
                viewHandlers[i].handleMessage(msg);
            }
        }
    }

    private EventBus(final Context context, final ModelLayerInterface[] modelHandlers) {
        mContext = context;
        mMainHandler = new Handler(Looper.getMainLooper(), mMainThreadCallback);
        mModelHandlers = new android.os.Handler[modelHandlers.length];
        // One background thread serves all model layers, so model messages are handled one at a
        // time, in the order they were queued.
        final HandlerThread handlerThread = new NamedThreadFactory("model-layer-background").newHandlerThread();
        handlerThread.start();
        for (int i = 0; i < mModelHandlers.length; i++) {
            mModelHandlers[i] = new Handler(handlerThread.getLooper(), modelHandlers[i]);
        }
    }

    public static void initInstance(final Context context, final ModelLayerInterface[] modelInstances) {
        sInstance = new EventBus(context, modelInstances);
    }

    /**
     * Builds an instance with no handlers, so the send methods do nothing while
     * getApplicationContext still returns the context.
     */
    public EventBus(final Context context) {
        mContext = context;
        mMainHandler = null;
        mModelHandlers = null;
    }

    public static void initFake(final Context context) {
        sInstance = new EventBus(context);
    }

    /**
     * Quits the background looper, then clears the subscribers and the context before dropping the
     * singleton. getInst returns null until the next init.
     */
    public static void deInitialize() {
        if (sInstance != null) {
            sInstance.dispose();
            sInstance.mViewHandlers = null;
            sInstance.mContext = null;
            sInstance = null;
        }
    }

    public static EventBus getInst() {
        return sInstance;
    }

    @SuppressWarnings("ConstantConditions")
    public Context getApplicationContext() {
        return mContext;
    }

    public static class LayerStatus {
    }

    /**
     * Appends the callback to a new array, so subscribers are called in subscription order. A
     * callback already present, compared by identity, is logged and skipped.
     */
    public final void subscribe(final Handler.Callback callback) {
        synchronized (mMainThreadCallback) {
            if (!ArrayUtils.isEmpty(mViewHandlers)) {
                for (final Handler.Callback registered : mViewHandlers) {
                    if (registered == callback) {
                        Log.e(TAG, "Already subscribed " + callback.getClass().getName());
                        return;
                    }
                }
            }
            final int oldlen = mViewHandlers == null ? 0 : mViewHandlers.length;
            final Handler.Callback[] newCallbacks = new Handler.Callback[oldlen + 1];
            if (mViewHandlers != null) {
                System.arraycopy(mViewHandlers, 0, newCallbacks, 0, oldlen);
            }
            newCallbacks[oldlen] = callback;
            mViewHandlers = newCallbacks;
        }
    }

    /**
     * Removes the first entry identical to the callback by copying the rest around it. Example:
     * removing B from [A, B, C] copies A, then C, giving [A, C]. An unknown callback leaves the
     * array as it is.
     */
    public final void unsubscribe(final Handler.Callback callback) {
        synchronized (mMainThreadCallback) {
            final Handler.Callback[] oldCallbacks = mViewHandlers;
            if (oldCallbacks == null) {
                return;
            }
            final int oldLen = oldCallbacks.length;
            for (int insertIndex = 0; insertIndex < oldLen; insertIndex++) {
                if (oldCallbacks[insertIndex] == callback) {
                    final Handler.Callback[] newCallbacks = new Handler.Callback[oldLen - 1];
                    System.arraycopy(oldCallbacks, 0, newCallbacks, 0, insertIndex);
                    System.arraycopy(oldCallbacks, insertIndex + 1, newCallbacks, insertIndex, oldLen - insertIndex - 1);
                    mViewHandlers = newCallbacks;
                    break;
                }
            }
        }
    }

    public final void sendViewMessage(int code) {
        sendViewMessage(code, 0, 0, null, null);
    }

    public final void sendViewMessage(int code, Object object) {
        sendViewMessage(code, 0, 0, object, null);
    }

    public final void sendViewMessage(int code, int arg1, int arg2, Object object) {
        sendViewMessage(code, arg1, arg2, object, null);
    }

    /**
     * On the main thread the message goes straight to the subscribers and never enters the queue,
     * so the call returns only after every view callback has run. From other threads it is queued
     * and handled later. The options Bundle becomes the message's data.
     */
    public final void sendViewMessage(final int code, final int arg1, final int arg2, final Object object, Bundle options) {
        final Message message = Message.obtain(mMainHandler, code, arg1, arg2, object);
        if (message != null && mMainHandler != null) {
            message.setData(options);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                handleViewMessage(message);
            } else {
                mMainHandler.sendMessage(message);
            }
        }
    }

    public final void sendModelMessage(int code) {
        sendModelMessage(code, 0, 0, null, null);
    }

    public final void sendModelMessage(int code, Object object) {
        sendModelMessage(code, 0, 0, object, null);
    }


    public final void sendModelMessage(int code, int arg1, int arg2, Object object) {
        sendModelMessage(code, arg1, arg2, object, null);
    }

    /**
     * Sends a separate Message to each model handler, so every model layer sees every model
     * message.
     */
    public final void sendModelMessage(int code, int arg1, int arg2, Object object, Bundle bundle) {
        for (int i = 0; mModelHandlers != null && i < mModelHandlers.length; i++) {
            sendMessageToTarget(mModelHandlers[i], code, arg1, arg2, object, bundle);
        }
    }

    /**
     * All model handlers share one looper, so the first quit already stops the background thread.
     */
    public final void dispose() {
        for (int i = 0; mModelHandlers != null && i < mModelHandlers.length; i++) {
            mModelHandlers[i].getLooper().quit();
        }
    }

    public interface ModelLayerInterface extends Handler.Callback {
        void init(Context context);
    }

    /**
     * Obtains a pooled Message aimed at the target and queues it, and does nothing when the target
     * is null.
     */
    private static void sendMessageToTarget(final android.os.Handler target, final int code, final int arg1, final int arg2, final Object object, final Bundle bundle) {
        final Message message = Message.obtain(target, code, arg1, arg2, object);
        if (message != null && target != null) {
            message.setData(bundle);
            target.sendMessage(message);
        }
    }
}
