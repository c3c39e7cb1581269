package ru.valvonex.tools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/** Hands messages, in the order they are sent, to a callback on one thread of its own. */
public class SingleThreadBus {
    private final HandlerThread mThread;
    private final Handler.Callback mCallback;
    private volatile Handler mHandler;

    public SingleThreadBus(NamedThreadFactory threadFactory, Handler.Callback callback) {
        mThread = threadFactory.newHandlerThread();
        mCallback = callback;
    }

    /** Starts the thread (messages sent before are lost); returns this bus. */
    public synchronized SingleThreadBus start() {
        if (mHandler == null) {
            mThread.start();
            mHandler = new Handler(mThread.getLooper(), mCallback);
        }
        return this;
    }

    public void enque(int what, Object obj) {
        final Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }
}
