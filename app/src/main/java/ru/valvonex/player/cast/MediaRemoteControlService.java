/*
 * Runs a system media session and a media-control notification for playback driven by a bound
 * client, bridging the two over AIDL. A client binds, calls initialize with its listener and
 * activity class, and then pushes media info, play state and volume through the binder stub; these
 * calls update volatile fields and rebuild the session state and the notification. User input from
 * session callbacks, action intents and media buttons flows through the session's transport
 * controls into the session callback, which forwards it to the client listener under
 * mListenerLock. Releasing control, by request, by stop or because the client died, tells the
 * client and stops the service.
 */
package ru.valvonex.player.cast;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import ru.valvonex.logging.L;
import ru.valvonex.player.MediaControllerService;
import ru.valvonex.player.MediaControlsListenerService;
import ru.valvonex.tools.PosterHolder;
import ru.valvonex.tools.SystemVolumeChangedObserver;

public abstract class MediaRemoteControlService extends Service implements PosterHolder.OnPosterChangedListener,
        SystemVolumeChangedObserver.OnSystemVolumeChangedListener {
    /**
     * Intent actions handled in onStartCommand, matched ignoring case; each maps to one transport
     * control.
     */
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_CANCEL = "action_cancel";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_FF = "action_ff";
    public static final String ACTION_REW = "action_rew";
    public static final String ACTION_NEXT = "action_next";

    /**
     * Negative sentinels passed as the position argument of updatePlayState; any value of zero or
     * more is a real playback position.
     */
    public static final int PLAY_STATE_UNKNOWN = -1;
    public static final int PLAY_STATE_BUFFERING = -2;
    public static final int PLAY_STATE_ADV = -3;

    /**
     * Serializes calls into the client listener with its replacement in initialize and its
     * clearing in doRelease.
     */
    private final Object mListenerLock = new Object();
    /**
     * Client callback interface. It is volatile so that threads copying it into a local without
     * the lock still see the latest value.
     */
    private volatile MediaControlsListenerService mMediaControlsListenerService;

    private NotificationManagerCompat mNotificationManager;
    private MediaSessionCompat mMediaSession;
    private PowerManager.WakeLock mWakeLock;

    private MediaControllerCompat.TransportControls mTransportController;
    private SystemVolumeChangedObserver mSystemVolumeChangedObserver;

    /**
     * Subclasses read these protected fields when they build the notification; binder calls write
     * them, so they are volatile to keep those writes visible across threads.
     */
    protected final PosterHolder mPosterHolder = new PosterHolder();
    protected volatile String mTitle;
    protected volatile long mDuration;
    protected volatile long mPosition;

    protected volatile String mStatusText;
    protected volatile String mSubText;
    protected volatile String mContentInfoText;

    protected volatile boolean mIsPlaying;


    public enum PlaybackState {
        PLAYBACK,
        BUFFERING,
        ADV,
        UNKNOWN,
    }

    /**
     * Set from the position sentinels in updatePlayState and reset to UNKNOWN whenever new media
     * info is accepted.
     */
    protected volatile PlaybackState mPlaybackState = PlaybackState.UNKNOWN;
    private static final String SESSION_NAME = "MediaControlSession";
    /**
     * The same id is used for notify and cancel, so each update replaces the single notification
     * and onDestroy removes it.
     */
    private static final int NOTIFICATION_REMOTE_CONTROL = 48;

    /**
     * Binder returned from onBind; its methods are the client's only way to drive this service.
     */
    private final MediaControllerService.Stub mMediaControllerService = new MediaControllerService.Stub() {
        @Override
        public void release() throws RemoteException {
            doRelease();
        }

        @Override
        public void initialize(MediaControlsListenerService listener, String activityClassName) throws RemoteException {
            // The listener is replaced under the same lock that callbacks hold while they call
            // into a listener.
            synchronized (mListenerLock) {
                mMediaControlsListenerService = listener;
                Context context = getApplicationContext();
                try {
                    // The class name comes from the client. If it cannot be loaded, the error is
                    // logged and the session gets no activity intent, but the listener is still
                    // installed.
                    final Class<?> activityClass = Class.forName(activityClassName);
                    final Intent intent = new Intent(context, activityClass);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                    // repeated initialize calls and replaces its extras.
                    mActivityPendingIntent = PendingIntent.getActivity(context,
                            0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mMediaSession.setSessionActivity(mActivityPendingIntent);
                } catch (ClassNotFoundException ex) {
                    L.e(ex);
                }

            }
        }

        @Override
        public void updateMediaInfo(String contentInfoText, String title, String posterUrl, long duration) throws RemoteException {
            // loadPoster is the first operand, so it runs on every call; the rest resets only if
            // loadPoster returns true or the title or duration changed. Example: same title, same
            // duration and loadPoster false means nothing changes and no metadata is sent.
            if (mPosterHolder.loadPoster(posterUrl)
                    || !TextUtils.equals(mTitle, title)
                    || mDuration != duration) {
                mTitle = title;
                mDuration = duration;
                mContentInfoText = contentInfoText;
                // New media starts at position 0 in an unknown, playing state with empty status
                // texts, until updatePlayState reports otherwise.
                mPosition = 0;
                mPlaybackState = PlaybackState.UNKNOWN;
                mIsPlaying = true;
                mSubText = "";
                mStatusText = "";
                updateMediaSessionMetadata();
            }
        }

        @Override
        public void updateVolumeLevel(float volumeLevel) throws RemoteException {
            // Passes the client's volume level to the system volume observer.
            mSystemVolumeChangedObserver.setSystemVolumeLevel(volumeLevel);
        }

        @Override
        public void updatePlayState(long position, boolean isPlaying, String statusText, String subText) throws RemoteException {
            // The position starts as the current one so that the sentinel branches keep it.
            // Example: 1500 gives PLAYBACK at position 1500; -2 gives BUFFERING and keeps the old
            // position; -7 matches no sentinel and keeps both state and position.
            long newPosition = mPosition;
            final PlaybackState newState;
            if (position >= 0) {
                newState = PlaybackState.PLAYBACK;
                newPosition = position;
            } else if (position == PLAY_STATE_UNKNOWN) {
                newState = PlaybackState.UNKNOWN;
            } else if (position == PLAY_STATE_BUFFERING) {
                newState = PlaybackState.BUFFERING;
            } else if (position == PLAY_STATE_ADV) {
                newState = PlaybackState.ADV;
            } else {
                newState = mPlaybackState;
            }
            // The session and notification are rebuilt only when some value actually changed, so
            // repeated identical reports cause no update.
            if (mPosition != newPosition
                    || mPlaybackState != newState
                    || mIsPlaying != isPlaying
                    || !TextUtils.equals(mSubText, subText)
                    || !TextUtils.equals(mStatusText, statusText)) {
                mPosition = newPosition;
                mPlaybackState = newState;
                mIsPlaying = isPlaying;
                mSubText = subText;
                mStatusText = statusText;
                updatePlaybackState();
            }
        }
    };

    /**
     * Transport controls on the session land here. Each playback method forwards to the client
     * listener and routes a RemoteException to handleRemoteException.
     */
    private final MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onStop() {
            // Stop releases the whole control instead of pausing.
            doRelease();
        }

        @Override
        public void onPlay() {
            // The listener is copied before the lock is taken; a null listener turns the call into
            // a no-op.
            MediaControlsListenerService listener = mMediaControlsListenerService;
            try {
                synchronized (mListenerLock) {
                    if (listener != null) {
                        listener.onPlay();
                    }
                }
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }

        @Override
        public void onPause() {
            MediaControlsListenerService listener = mMediaControlsListenerService;
            try {
                synchronized (mListenerLock) {
                    if (listener != null) {
                        listener.onPause();
                    }
                }
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }

        @Override
        public void onFastForward() {
            MediaControlsListenerService listener = mMediaControlsListenerService;
            try {
                synchronized (mListenerLock) {
                    if (listener != null) {
                        listener.onFastForward();
                    }
                }
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }

        @Override
        public void onRewind() {
            MediaControlsListenerService listener = mMediaControlsListenerService;
            try {
                synchronized (mListenerLock) {
                    if (listener != null) {
                        listener.onRewind();
                    }
                }
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }

        @Override
        public void onSkipToNext() {
            MediaControlsListenerService listener = mMediaControlsListenerService;
            try {
                synchronized (mListenerLock) {
                    if (listener != null) {
                        listener.onNext();
                    }
                }
            } catch (RemoteException e) {
                handleRemoteException(e);
            }
        }
    };
    /**
     * Activity intent that initialize sets on the session; it is null before initialize or if the
     * activity class was not found.
     */
    public PendingIntent mActivityPendingIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        final Context context = getApplicationContext();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running for the service's whole life; only onDestroy
        // releases it.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SESSION_NAME);
        mWakeLock.acquire();

        // Poster changes call back into onPosterChanged, which republishes the metadata.
        mPosterHolder.setPosterChangedListener(this);

        mNotificationManager = NotificationManagerCompat.from(context);

        // Volume changes reported by the observer reach onSystemVolumeChanged and are forwarded to
        // the client.
        mSystemVolumeChangedObserver = new SystemVolumeChangedObserver(context);
        mSystemVolumeChangedObserver.registerListener(this);
        mSystemVolumeChangedObserver.start();
        final Class<? extends MediaRemoteControlService> service = getClass();
        final ComponentName component = new ComponentName(context, service);
        final Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(component);
        // Pending intent to this service with no action, given to the session as its media button
        // receiver.
        PendingIntent pendingIntent = createServicePendingIntent(context, service, null);
        mMediaSession = new MediaSessionCompat(context, SESSION_NAME, component, pendingIntent);
        // These flags make the session take media buttons and transport controls, which then reach
        // mMediaSessionCallback.
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setCallback(mMediaSessionCallback);
        if (!mMediaSession.isActive()) {
            mMediaSession.setActive(true);
        }
        // Transport controls of the session's own controller. onStartCommand drives playback
        // through them, so intents, media buttons and session input all reach the same callback.
        final MediaControllerCompat.TransportControls transportControls = mMediaSession.getController().getTransportControls();
        mTransportController = transportControls;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The service lives only while clients are bound: when they all unbind, it stops itself.
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Teardown goes observer, notification, poster listener and session, then the wake lock
        // last.
        mSystemVolumeChangedObserver.unregisterListener(this);
        mSystemVolumeChangedObserver.stop();

        mNotificationManager.cancel(NOTIFICATION_REMOTE_CONTROL);

        mPosterHolder.setPosterChangedListener(null);
        mMediaSession.release();
        mMediaSession = null;

        mWakeLock.release();
        super.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return mMediaControllerService;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents and unknown actions do nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY.equalsIgnoreCase(action)) {
                mTransportController.play();
            } else if (ACTION_CANCEL.equalsIgnoreCase(action)) {
                mTransportController.stop();
            } else if (ACTION_PAUSE.equalsIgnoreCase(action)) {
                mTransportController.pause();
            } else if (ACTION_FF.equalsIgnoreCase(action)) {
                mTransportController.fastForward();
            } else if (ACTION_REW.equalsIgnoreCase(action)) {
                mTransportController.rewind();
            } else if (ACTION_NEXT.equalsIgnoreCase(action)) {
                mTransportController.skipToNext();
            } else if (Intent.ACTION_MEDIA_BUTTON.equalsIgnoreCase(action)) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only key-up events act, so one press that delivers both a down and an up event
                // triggers a single command.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    switch (event.getKeyCode()) {
                        // The next and previous keys seek by fast forward and rewind; they do not
                        // skip tracks.
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            mTransportController.fastForward();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            mTransportController.rewind();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            mTransportController.pause();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            mTransportController.play();
                            break;
                        // The toggle picks pause or play from the last reported mIsPlaying value.
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            if (mIsPlaying) {
                                mTransportController.pause();
                            } else {
                                mTransportController.play();
                            }
                            break;
                    }
                }
            }
        }
        // Not sticky: once killed, the system does not restart the service without a new start
        // request.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onSystemVolumeChanged(float volumeLevel) {
        // Same forwarding pattern as the session callbacks: local copy, lock, null check.
        final MediaControlsListenerService listener = mMediaControlsListenerService;
        try {
            synchronized (mListenerLock) {
                if (listener != null) {
                    listener.onSystemVolumeChanged(volumeLevel);
                }
            }
        } catch (RemoteException e) {
            handleRemoteException(e);
        }
    }

    @Override
    public void onPosterChanged() {
        updateMediaSessionMetadata();
    }

    /**
     * Only a DeadObjectException, meaning the client process is gone, releases the control; other
     * remote errors are only logged.
     */
    private void handleRemoteException(RemoteException e) {
        L.e(e);
        if (e instanceof DeadObjectException) {
            doRelease();
        }
    }

    /**
     * Clears the listener before telling it, so re-entry ends quietly. Example: onCancelControl
     * throws DeadObjectException, handleRemoteException calls doRelease again, and that call reads
     * a null listener and only calls stopSelf.
     */
    private void doRelease() {
        final MediaControlsListenerService listener = mMediaControlsListenerService;
        if (listener != null) {
            synchronized (mListenerLock) {
                mMediaControlsListenerService = null;
                try {
                    listener.onCancelControl();
                } catch (RemoteException e) {
                    handleRemoteException(e);
                }
            }
        }
        stopSelf();
    }

    /**
     * Advertises play, pause and skip next/previous, and maps mIsPlaying to playing or paused at
     * mPosition with speed 1.0; BUFFERING and ADV are not reflected in the session state.
     */
    private void updatePlaybackState() {
        long actions =
                PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE;
        actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        final PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(mIsPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, mPosition, 1.0f)
                .build();
        mMediaSession.setPlaybackState(state);
        updateNotification();
    }

    /**
     * Publishes a playing state at position 0 before the metadata. It then sends the title,
     * mSubText as subtitle, mStatusText as description, the current poster as both album art and
     * art, and the duration.
     */
    private void updateMediaSessionMetadata() {
        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1.0f)
                .build();
        mMediaSession.setPlaybackState(state);
        final Bitmap posterBitmap = mPosterHolder.getPosterBitmap();
        mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mSubText)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, mStatusText)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, posterBitmap)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, posterBitmap)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mDuration)
                .build());
        updateNotification();
    }

    /**
     * Every session change rebuilds the whole notification through the subclass and posts it under
     * the one fixed id.
     */
    private void updateNotification() {
        final Notification notification = createMediaControlNotification();
        mNotificationManager.notify(NOTIFICATION_REMOTE_CONTROL, notification);
    }

    /**
     * Called on every playback or metadata update; subclasses build the notification from the
     * protected fields.
     */
    protected abstract Notification createMediaControlNotification();

    /**
     * Create service intent with specified service class
     *
     * @param context      Context to create intent for
     * @param serviceClass Service class for intent
     * @return Intent for passed serviceClass
     */
    @NonNull
    public static Intent createServiceIntent(Context context, Class<? extends MediaRemoteControlService> serviceClass) {
        // The application context keeps the intent from holding a shorter-lived context.
        return new Intent(context.getApplicationContext(), serviceClass);
    }

    /**
     * Create service pending intent with specified service class
     *
     * @param context      Context to create intent for
     * @param serviceClass Service class for intent
     * @param action       Action for the intent. May be null
     * @return {@link PendingIntent} with specified action for passed serviceClass
     */
    public static PendingIntent createServicePendingIntent(Context context,
            Class<? extends MediaRemoteControlService> serviceClass,
            String action) {
        // With request code 0 and FLAG_UPDATE_CURRENT, intents for one service differ only by
        // action, so each action gets its own PendingIntent and repeated calls for the same action
        // reuse it. A null or empty action leaves the intent without one.
        final Intent intent = createServiceIntent(context, serviceClass);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
