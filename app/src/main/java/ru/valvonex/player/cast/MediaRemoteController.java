/*
 * Client side of the remote-control service: it acts as the ServiceConnection, and on connect it
 * hands the service its listener stub and the owning activity's class name. The update methods
 * push play state, media info and volume to the service while a binder is held; each runs under
 * mServiceLock and is skipped when disconnected. Commands from the service arrive on the stub and
 * pass to the app's MediaControlsListener, and a cancel from the service also stops the
 * connection.
 */
package ru.valvonex.player.cast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.valvonex.player.MediaControllerService;
import ru.valvonex.player.MediaControlsListenerService;
import ru.valvonex.utils.Assert;

public class MediaRemoteController implements ServiceConnection {
    /**
     * Null until onServiceConnected and again after stop or disconnection; every update call
     * checks it under mServiceLock.
     */
    private volatile MediaControllerService mMediaControllerService;
    private final Object mServiceLock = new Object();
    /**
     * stop acts only when this flips from true to false, so repeated stop calls release and unbind
     * at most once.
     */
    private final AtomicBoolean mIsBoundToService = new AtomicBoolean();
    private final Context mContext;
    private final MediaControlsListener mMediaControlsListener;
    /**
     * Receives commands from the service and relays each one to the app listener.
     */
    private final MediaControlsListenerService.Stub mMediaControlsListenerService = new MediaControlsListenerService.Stub() {
        @Override
        public void onPause() throws RemoteException {
            mMediaControlsListener.onPause();
        }

        @Override
        public void onPlay() throws RemoteException {
            mMediaControlsListener.onPlay();
        }

        @Override
        public void onFastForward() throws RemoteException {
            mMediaControlsListener.onFastForward();
        }

        @Override
        public void onRewind() throws RemoteException {
            mMediaControlsListener.onRewind();
        }

        @Override
        public void onNext() throws RemoteException {
            mMediaControlsListener.onNext();
        }

        @Override
        public void onCancelControl() throws RemoteException {
            mMediaControlsListener.onCancelControl();
            // A cancel from the service also releases and unbinds on this side.
            stop();
        }

        @Override
        public void onSystemVolumeChanged(float volumeLevel) throws RemoteException {
            mMediaControlsListener.onSystemVolumeChanged(volumeLevel);
        }
    };
    private final String mActivityClassName;
    private final Class<? extends MediaRemoteControlService> mServiceClass;

    public MediaRemoteController(Activity owner,
            @NonNull MediaControlsListener listener,
            Class<? extends MediaRemoteControlService> serviceClass) {
        Assert.assertNotNull(listener);
        Assert.assertNotNull(owner);
        mMediaControlsListener = listener;
        // Keeps the application context, not the activity, and remembers only the activity's class
        // name for the service's session activity intent.
        mContext = owner.getApplicationContext();
        mActivityClassName = owner.getClass().getName();
        mServiceClass = serviceClass;
    }

    public void start() {

    }

    public void stop() {
        synchronized (mServiceLock) {
            if (mIsBoundToService.compareAndSet(true, false)) {
                try {
                    if (mMediaControllerService != null) {
                        // release makes the service call back onCancelControl, which calls stop
                        // again; that nested stop finds the flag already false and returns. A
                        // RemoteException here still falls through to unbinding.
                        mMediaControllerService.release();
                    }
                } catch (RemoteException e) {
                    handleException(e);
                }
                mContext.unbindService(this);
                mMediaControllerService = null;
            }
        }
    }

    public void updatePlayState(long position, boolean isPlaying, String subText, String statusInfo) {
        synchronized (mServiceLock) {
            if (mMediaControllerService != null) {
                try {
                    mMediaControllerService.updatePlayState(position, isPlaying, subText, statusInfo);
                } catch (RemoteException e) {
                    handleException(e);
                }
            }
        }
    }

    /**
     * The int duration widens to the service's long parameter.
     */
    public void updateMediaInfo(String contentTitle, String title, String posterUrl, int duration) {
        synchronized (mServiceLock) {
            if (mMediaControllerService != null) {
                try {
                    mMediaControllerService.updateMediaInfo(contentTitle, title, posterUrl, duration);
                } catch (RemoteException e) {
                    handleException(e);
                }
            }
        }
    }

    public void updateVolumeLevel(float volumeLevel) {
        synchronized (mServiceLock) {
            if (mMediaControllerService != null) {
                try {
                    mMediaControllerService.updateVolumeLevel(volumeLevel);
                } catch (RemoteException e) {
                    handleException(e);
                }
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (mServiceLock) {
            // The binder is wrapped and initialized under the lock, so updates issued meanwhile
            // wait until the listener is registered.
            mMediaControllerService = MediaControllerService.Stub.asInterface(service);
            try {
                mMediaControllerService.initialize(mMediaControlsListenerService, mActivityClassName);
            } catch (RemoteException e) {
                handleException(e);
            }
        }
        // The app listener gets onStartControl after initialization, even if initialize threw.
        mMediaControlsListener.onStartControl();
    }

    private void handleException(RemoteException e) {
        // A dead service process triggers stop; other remote errors are ignored.
        if (e instanceof DeadObjectException) {
            stop();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The listener hears the cancel first, and the binder is dropped afterwards.
        mMediaControlsListener.onCancelControl();
        synchronized (mServiceLock) {
            mMediaControllerService = null;
        }
    }

    public interface MediaControlsListener {
        void onStartControl();

        void onPause();

        void onCancelControl();

        void onPlay();

        void onFastForward();

        void onRewind();

        void onNext();

        void onSystemVolumeChanged(float volumeLevel);
    }
}
