/*
 * Plays audio as an Android service controlled by intents: onStartCommand maps each action string
 * to a handler that changes the shared state, position, track index and flags. A playlist is
 * loaded in the background by LoadAudioTask. Then prepareRunnable, posted on the handler, opens
 * the current track in an OpenSLESPlayer, and onPrepared either starts it at the saved position or
 * leaves it paused. While playing, positionUpdater broadcasts the state to the app's own package
 * about every 100 ms, and onReady mirrors the state into a media session and a notification.
 * Completion, skips and resume all go back through prepareRunnable, so each resume re-prepares the
 * track and seeks to the stored position.
 */
package jp.co.dalvozo.library;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import jp.co.dalvozo.common.components.internal.MrswAudioComponents;
import jp.co.dalvozo.common.tasks.LoadAudioTask;
import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.library.file.MrswFileLoader;
import jp.co.dalvozo.opensles.IMediaPlayer;
import jp.co.dalvozo.opensles.OpenSLESPlayer;

public class MrswServiceAudioController
        extends Service
        implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {
    /**
     * Player state of the service; the is* checks test the stored code rather than comparing
     * constants, so Playing is recognised by the code 3.
     */
    public enum SoundControllerState {

        /** 0x00000001: 停止 */
        Stopped(0x01),
        /** 0x00000006: 準備中 */
        Preparing(0x06),
        /** 0x00000008: 準備完了 */
        Prepared(0x08),
        /** 0x00000003: 再生中 */
        Playing(0x03),
        /** 0x00000002: 一時停止 */
        Paused(0x02);

        private int value = 0;

        SoundControllerState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * With true, Prepared, Playing and Paused count as operating; with false, only Playing and
         * Paused do. Preparing and Stopped never count, so skips and notification refreshes wait
         * until a player has been set up.
         */
        public boolean isOperating(boolean includesPreparing) {
            boolean result = false;

            if (includesPreparing) {
                result = isPrepared() || isPlaying() || isPaused();
            } else {
                result = isPlaying() || isPaused();
            }

            return result;
        }

        public boolean isPaused() {
            return value == 0x02;
        }

        public boolean isPlaying() {
            return value == 0x03;
        }

        public boolean isPrepared() {
            return value == 0x08;
        }

        public boolean isPreparing() {
            return value == 0x06;
        }

        public boolean isStopped() {
            return value == 0x01;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }

    // ======================================================================
    // Constants.
    // ======================================================================

    /** Tag; its hash code is used as the notification ID. */
    private static final String TAG = MrswServiceAudioController.class.getSimpleName();

    /** ACTION: プレイリストの準備 */
    public static final String ACTION_PREPARE_PLAYLIST = "action.PREPARE_PLAYLIST";
    /** ACTION: 再生リストをめくる */
    public static final String ACTION_CONTROLLER_BACKSKIP = "action.CONTROLLER_BACKSKIP";
    /** ACTION: プレイリストをめくる */
    public static final String ACTION_CONTROLLER_SKIP = "action.CONTROLLER_SKIP";
    /** ACTION: 再生を開始する */
    public static final String ACTION_CONTROLLER_PLAY = "action.CONTROLLER_PLAY";
    /** ACTION: 再生と一時停止を行う */
    public static final String ACTION_CONTROLLER_PLAYPAUSE = "action.CONTROLLER_PLAYPAUSE";
    /** ACTION: 一時停止を行う */
    public static final String ACTION_CONTROLLER_PAUSE = "action.CONTROLLER_PAUSE";
    /** ACTION: 停止を行う */
    public static final String ACTION_CONTROLLER_STOP = "action.CONTROLLER_STOP";
    /** ACTION: リピート再生を行う */
    public static final String ACTION_CONTROLLER_REPEAT = "action.CONTROLLER_REPEAT";
    /** ACTION: 再生位置を設定する */
    public static final String ACTION_POSITION_CHANGED = "action.POSITION_CHANGED";
    /** ACTION: 再生速度を設定する */
    public static final String ACTION_PLAYBACK_SPEED_CHANGED = "action.PLAYBACK_SPEED_CHANGED";
    /** ACTION: 再生状態の通知をリクエストする */
    public static final String ACTION_REQUEST_STATE = "action.REQUEST_STATE";
    /** ACTION: 再生状態を送信する */
    public static final String ACTION_SEND_STATE = "action.SEND_STATE";
    /** ACTION: 通知情報を更新する */
    public static final String ACTION_UPDATE_NOTIFICATION = "action.UPDATE_NOTIFICATION";

    /** 現在の再生状態 */
    public static final String EXTRA_NAME_STATE = "extra.STATE";
    /** 再生位置 */
    public static final String EXTRA_NAME_POSITION = "extra.POSITION";
    /** 長さ */
    public static final String EXTRA_NAME_DURATION = "extra.DURATION";
    /**
     * Playback rate bounds reported by the player, added to state broadcasts only while a player
     * exists.
     */
    public static final String EXTRA_NAME_MAX_PLAYBACK_RATE = "extra.MAX_PLAYBACK_RATE";
    public static final String EXTRA_NAME_MIN_PLAYBACK_RATE = "extra.MIN_PLAYBACK_RATE";
    /** 音声ファイルのパス */
    public static final String EXTRA_NAME_FILE_PATH = "extra.FILE_PATH";
    /** コンテンツのタイトル */
    public static final String EXTRA_NAME_TITLE = "extra.TITLE";
    /**
     * Decryption type used with the cover art path when the notification's large icon is decoded;
     * defaults to 0.
     */
    public static final String EXTRA_NAME_ENCRYPT_TYPE = "extra.ENCRYPT_TYPE";
    public static final String EXTRA_NAME_COVER_ART = "extra.COVER_ART";

    /**
     * Float playback rate; defaults to 1.0 when absent.
     */
    public static final String EXTRA_NAME_PLAYBACK_RATE = "extra.PLAYBACK_RATE";
    /**
     * Whether a finished track is replayed instead of advancing to the next one.
     */
    public static final String EXTRA_NAME_REPEAT = "extra.REPEAT";

    // ======================================================================
    // Constructor.
    // ======================================================================

    public MrswServiceAudioController() {
        callback = null;
        mediaPlayer = null;
        state = SoundControllerState.Stopped;
        autoPlay = false;
        position = 0;
        repeat = false;
        playbackRate = 0;
        trackIndex = 0;
        encryptType = 0;
        coverArtPath = null;
        title = null;
        lastActivityTime = System.currentTimeMillis();
        idleStopThread = new Thread() {
            @Override
            public void run() {
                do {
                    boolean idle = state.isPrepared() && ((lastActivityTime
                            + MrswMathUtils.convertMinuteToMilliSecond(10)) > System.currentTimeMillis());

                    if (!idle) {
                        stopSelf();
                        break;
                    }

                    try {
                        Thread.sleep(MrswMathUtils.convertMinuteToMilliSecond(1));
                    } catch (InterruptedException e) {
                    }
                } while (true);
            }
        };
        filePath = null;
        // Opens the track at trackIndex on the handler's thread. It reuses or creates the player,
        // prepares it synchronously, lets onPrepared start it or pause it at position, then
        // refreshes the notification. Play, resume, skip and completion all end up here.
        prepareRunnable = new Runnable() {
            @Override
            public void run() {
                // false keeps the player object so initPlayer can reset and reuse it; only the
                // foreground state is dropped.
                releasePlayer(false);

                try {
                    MrswAudioComponents component = playlist.get(trackIndex);

                    if (component == null) {
                        stop();
                    } else {
                        initPlayer();
                        mediaPlayer.setDataSource(component.getFilePath());
                        mediaPlayer.prepare();

                        onPrepared(mediaPlayer);
                        onReady();
                    }
                } catch (IOException e) {
                    // The entry could not be opened; stop and report the state.
                    stop();
                    // Sent after stop so listeners see Stopped; the player is already released, so
                    // no position or duration extras are added.
                    sendState();
                }
            }
        };
        positionUpdating = false;
        // Reposts itself 100 ms after each run while positionUpdating is set. sendState broadcasts
        // without rebuilding the notification, so the notification is not rebuilt ten times a
        // second.
        positionUpdater = new Runnable() {
            @Override
            public void run() {
                int currentPosition = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();

                // この状態判定は不要？
                if (duration >= 0 && currentPosition > duration) {
                    stop();
                } else {
                    sendState();
                }

                // Checked after the work, so stopPositionUpdates(false) ends the loop at the next
                // run even if a callback is still queued.
                if (positionUpdating) {
                    handler.postDelayed(positionUpdater, 100);
                }
            }
        };
        // A no-argument Handler binds to the looper of the constructing thread, so every posted
        // runnable runs there, one at a time.
        handler = new Handler();
    }

    // ======================================================================
    // Override methods.
    // ======================================================================

    // ----------------------------------------------------------------------
    // Android.App.Service
    // ----------------------------------------------------------------------

    @SuppressWarnings("unused")
    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface; control goes through intents to onStartCommand.
        return null;
    }

    // ----------------------------------------------------------------------
    // jp.co.dalvozo.opensles.IMediaPlayer.OnCompletionListener
    // ----------------------------------------------------------------------

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // The player hands this on 100 ms late, when the service may already have released it.
        if (mediaPlayer == null) {
            return;
        }
        // Rewinds, so the next prepare, which seeks to position, starts the track from the
        // beginning.
        position = 0;
        mediaPlayer.seekTo(position);

        if (repeat) {
            autoPlay = true;
        } else {
            // Advances unless this was the last track. With 3 tracks, finishing index 1 moves to 2
            // and plays on. Finishing index 2 keeps index 2 with autoPlay false, so that track is
            // re-prepared paused at 0.
            autoPlay = ((trackIndex + 1) != playlist.size());
            if (autoPlay) {
                trackIndex++;
            }
        }

        // The next track is opened after 500 ms through the same path as a manual skip.
        handler.postDelayed(prepareRunnable, 500);
    }

    // ======================================================================
    // Public methods.
    // ======================================================================

    @SuppressWarnings("unused")
    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        stopPositionUpdates(true);
        // Drops queued prepare and position runs before the release, so none of them reaches the
        // nulled player.
        handler.removeCallbacksAndMessages(null);
        setState(SoundControllerState.Stopped);
        releasePlayer(true);
        if (playbackListener != null) {
            // The session exists only after the first onReady, hence the null check.
            playbackListener.release();
        }
    }

    // ----------------------------------------------------------------------
    // jp.co.dalvozo.opensles.IMediaPlayer.OnErrorListener
    // ----------------------------------------------------------------------

    @SuppressWarnings("unused")
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        stopPositionUpdates(true);
        setState(SoundControllerState.Stopped);
        releasePlayer(true);
        sendState();

        return true;
    }

    /**
     * Called from prepareRunnable right after a synchronous prepare. With autoPlay it seeks to the
     * stored position and starts, broadcasting only if the player was not already running.
     * Otherwise it leaves the track paused and broadcasts. Each broadcast made here also rebuilds
     * the notification.
     */
    public void onPrepared(@SuppressWarnings("unused") IMediaPlayer mp) {
        if (autoPlay) {
            setState(SoundControllerState.Playing);

            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(position);
                mediaPlayer.start();
                broadcastState(true);
            }
            startPositionUpdates();
        } else {
            setState(SoundControllerState.Paused);
            broadcastState(true);

            stopPositionUpdates(false);
        }
    }

    /**
     * Dispatches on the action string, and an unknown action does nothing. START_NOT_STICKY keeps
     * the system from recreating the service with a null intent after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, @SuppressWarnings("unused") int flags, @SuppressWarnings("unused") int startId) {
        String action = intent.getAction();

        if (action.equals(ACTION_PREPARE_PLAYLIST)) {
            repeat = intent.getBooleanExtra(EXTRA_NAME_REPEAT, false);
            playbackRate = intent.getFloatExtra(EXTRA_NAME_PLAYBACK_RATE, 1.0f);
            title = intent.getStringExtra(EXTRA_NAME_TITLE);
            encryptType = intent.getIntExtra(EXTRA_NAME_ENCRYPT_TYPE, 0);
            coverArtPath = intent.getStringExtra(EXTRA_NAME_COVER_ART);
            // A newly loaded playlist starts playing unless a pause arrives while it is still
            // Preparing.
            autoPlay = true;
            String path = intent.getStringExtra(EXTRA_NAME_FILE_PATH);

            // Position and track are reset only for a new path, or when none was remembered.
            // Sending the same path again keeps the saved position.
            if (TextUtils.isEmpty(filePath) || !path.equals(filePath)) {
                filePath = path;
                position = 0;
                trackIndex = 0;
            }

            loadPlaylist(path);
        } else if (action.equals(ACTION_CONTROLLER_PLAYPAUSE)) {
            togglePlayPause();
        } else if (action.equals(ACTION_CONTROLLER_PLAY)) {
            // -1 means no position was sent, so the stored position is kept; either way, the next
            // prepare seeks to it.
            int pos = intent.getIntExtra(EXTRA_NAME_POSITION, -1);

            if (pos != -1) {
                position = pos;
            }

            play();
        } else if (action.equals(ACTION_CONTROLLER_PAUSE)) {
            pause();
        } else if (action.equals(ACTION_CONTROLLER_BACKSKIP)) {
            skipPrevious();
        } else if (action.equals(ACTION_CONTROLLER_SKIP)) {
            skipNext();
        } else if (action.equals(ACTION_CONTROLLER_STOP)) {
            stop();
        } else if (action.equals(ACTION_CONTROLLER_REPEAT)) {
            // Read at the next completion.
            repeat = intent.getBooleanExtra(EXTRA_NAME_REPEAT, false);
        } else if (action.equals(ACTION_REQUEST_STATE)) {
            sendState();
        } else if (action.equals(ACTION_PLAYBACK_SPEED_CHANGED)) {
            // Stored for players created later and applied at once to an existing one.
            playbackRate = intent.getFloatExtra(EXTRA_NAME_PLAYBACK_RATE, 1.0f);
            if (mediaPlayer != null) {
                mediaPlayer.setPlaybackRate(playbackRate);
            }
        } else if (action.equals(ACTION_POSITION_CHANGED)) {
            // Only stored, with no seek on the running player, so it takes effect at the next
            // prepare, for example after pause and play.
            position = intent.getIntExtra(EXTRA_NAME_POSITION, 0);
        } else if (action.equals(ACTION_UPDATE_NOTIFICATION)) {
            position = intent.getIntExtra(EXTRA_NAME_POSITION, 0);
            // Rebuilt only while Playing or Paused.
            if (state.isOperating(false)) {
                onReady();
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * State broadcasts go through this override, which limits delivery to the app's own package.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        intent.setPackage(getPackageName());
        super.sendBroadcast(intent);
    }

    // ======================================================================
    // Private methods.
    // ======================================================================

    private NotificationManagerCompat notificationManager = null;
    /**
     * Set by the LoadAudioTask callback; the skip actions index into it modulo its size, so they
     * need it non-empty.
     */
    private List<MrswAudioComponents> playlist;
    /**
     * Media session, created on the first onReady and released in onDestroy; null before that.
     */
    private MediaSessionCompat playbackListener;

    private SoundControllerState state;
    /**
     * Where the next prepare seeks to; saved on pause, set by position intents, and reset to 0 by
     * stop, skips and completion.
     */
    private int position;
    /**
     * Decides whether onPrepared starts playback or leaves the track paused; also read when a
     * playlist finishes loading.
     */
    private boolean autoPlay;
    private boolean repeat;
    private float playbackRate;
    private int trackIndex;
    private int encryptType;
    private String coverArtPath;
    private String title;
    /**
     * Last requested playlist path, compared with new requests to decide whether position and
     * track are kept.
     */
    private String filePath;
    private long lastActivityTime;
    private Thread idleStopThread;

    private boolean positionUpdating;

    /**
     * Notification style bound to the session token, made together with the session.
     */
    private MediaStyle callback;
    private IMediaPlayer mediaPlayer;
    private Runnable prepareRunnable, positionUpdater;
    private Handler handler;

    /**
     * Sets Preparing directly and loads the list in the background. When it arrives, autoPlay
     * decides between opening the current track at once and waiting in Prepared for play, so a
     * pause during loading lands in Prepared.
     */
    private void loadPlaylist(String path) {
        state = SoundControllerState.Preparing;
        LoadAudioTask.EventListener listener = new LoadAudioTask.EventListener() {
            @Override
            public void onPrepared(List<MrswAudioComponents> playlist) {
                MrswServiceAudioController.this.playlist = playlist;
                if (autoPlay) {
                    handler.post(prepareRunnable);
                } else {
                    setState(SoundControllerState.Prepared);
                }
            }
        };
        new LoadAudioTask(listener, path).execute();
    }

    /**
     * Shows the playing state outside the app: the media session's playback state, and a media
     * notification with the title, the cover art and a play/pause action. The session, the
     * notification channel and the style are made on the first call. While playing the service
     * runs in the foreground with the notification; otherwise the notification only stays posted.
     */
    private void onReady() {
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(this);
            playbackListener = new MediaSessionCompat(this, TAG);
            playbackListener.setActive(true);
            callback = new MediaStyle().setMediaSession(playbackListener.getSessionToken()).setShowActionsInCompactView(0);
            // The channel ID and the notification ID both come from TAG. Channels exist only from
            // Android O, where a notification needs one to be shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(TAG,
                        getString(R.string.settings_label_enabled_audio), NotificationManager.IMPORTANCE_LOW));
            }
        }

        PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
        // 3: playing, 2: paused
        playbackStateBuilder.setState(state.isPlaying() ? 3 : 2, position, playbackRate);
        playbackListener.setPlaybackState(playbackStateBuilder.build());

        // Tapping the action sends ACTION_CONTROLLER_PLAYPAUSE back to this service; request code
        // 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across refreshes.
        Intent playPause = new Intent(this, MrswServiceAudioController.class).setAction(ACTION_CONTROLLER_PLAYPAUSE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TAG)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(title)
                .setLargeIcon(MrswFileLoader.getDecryptBitmap(coverArtPath, encryptType))
                .addAction(state.isPlaying() ? R.drawable.mrsw_tool_media_pause : R.drawable.mrsw_tool_media_play,
                        getString(state.isPlaying() ? R.string.mrsw_content_description_pause : R.string.mrsw_content_description_play),
                        PendingIntent.getService(this, 0, playPause, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setStyle(callback);

        // Both branches use the same ID, so switching between foreground and plain posting
        // replaces one notification instead of adding another.
        if (state.isPlaying()) {
            startForeground(TAG.hashCode(), builder.build());
        } else {
            notificationManager.notify(TAG.hashCode(), builder.build());
        }
    }

    private void setState(SoundControllerState state) {
        this.state = state;
    }

    /**
     * Always leaves the foreground and stamps lastActivityTime. With releaseAll it also frees the
     * player and nulls it, so later null checks know none exists, and it removes the notification.
     */
    private void releasePlayer(boolean releaseAll) {
        stopForeground(true);
        if (releaseAll) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (notificationManager != null) {
                notificationManager.cancel(TAG.hashCode());
            }
        }

        lastActivityTime = System.currentTimeMillis();
    }

    private void togglePlayPause() {
        // Paused or Stopped lead to play. Preparing, Prepared and Playing lead to pause, which
        // during Preparing cancels the pending auto-start.
        if (state == SoundControllerState.Paused || state == SoundControllerState.Stopped) {
            play();
        } else {
            pause();
        }
    }

    /**
     * While loading, only sets autoPlay so the track starts when ready. From Prepared or Paused
     * the track is re-opened through prepareRunnable and started at position. From Stopped or
     * Playing nothing is prepared, and only the session is told it is playing.
     */
    private void play() {
        if (state.isPreparing()) {
            autoPlay = true;
        } else {
            lastActivityTime = System.currentTimeMillis();

            if (state.isPrepared()) {
                autoPlay = true;
                handler.post(prepareRunnable);
            } else if (state.isPaused()) {
                autoPlay = true;
                handler.post(prepareRunnable);
            }
            if (playbackListener != null){
                PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
                // 3: playing
                playbackStateBuilder.setState(3, position, playbackRate);
                playbackListener.setPlaybackState(playbackStateBuilder.build());
            }
        }
    }

    private void stopPositionUpdates(boolean remove) {
        positionUpdating = false;
        if (remove) {
            handler.removeCallbacks(positionUpdater);
        }
    }

    private void pause() {
        if (state.isPreparing()) {
            autoPlay = false;
        } else {
            if (state == SoundControllerState.Playing) {
                setState(SoundControllerState.Paused);
                // Saves the position before pausing so the next play, which re-prepares the track,
                // resumes from it.
                position = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                // Leaves the foreground first; broadcastState then reposts the notification as an
                // ordinary one with a play action.
                releasePlayer(false);
                broadcastState(true);
            }
            if (playbackListener != null){
                PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
                // 2: paused
                playbackStateBuilder.setState(2, position, playbackRate);
                playbackListener.setPlaybackState(playbackStateBuilder.build());
            }
            // false lets one queued positionUpdater run finish, and that run does not repost
            // itself.
            stopPositionUpdates(false);
        }
    }

    private void skipPrevious() {
        position = 0;

        if (state.isOperating(false) && (mediaPlayer != null)) {
            // At position 0 this steps back one track, wrapping from first to last: with 3 tracks,
            // (0-1+3)%3 = 2. Any other position restarts the current track, since position is
            // already 0. A paused track stays paused.
            if (mediaPlayer.getCurrentPosition() == 0) {
                // Wrap around to the last track from the first one.
                trackIndex = (trackIndex - 1 + playlist.size()) % playlist.size();
                autoPlay = state.isPlaying();
                handler.post(prepareRunnable);
            } else {
                handler.post(prepareRunnable);
            }
        }
    }

    private void skipNext() {
        position = 0;
        if (state.isOperating(false)) {
            // Wraps from last to first: with 3 tracks, index 2 becomes 0. Playing keeps playing
            // and Paused stays paused on the new track.
            trackIndex = (trackIndex + 1) % playlist.size();
            autoPlay = state.isPlaying();
            handler.post(prepareRunnable);
        }
    }

    /**
     * Resets position, releases the player and notification, marks the session stopped and cancels
     * the position loop; the playlist and trackIndex are kept.
     */
    private void stop() {
        position = 0;
        setState(SoundControllerState.Stopped);
        releasePlayer(true);
        if (playbackListener != null){
            PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
            // 1: stopped
            playbackStateBuilder.setState(1, position, playbackRate);
            playbackListener.setPlaybackState(playbackStateBuilder.build());
        }

        stopPositionUpdates(true);
    }

    /**
     * Rate and listeners are set only when the player is created; an existing player is reset so a
     * new data source can be set.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new OpenSLESPlayer();
            mediaPlayer.setPlaybackRate(playbackRate);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }
    }

    private void startPositionUpdates() {
        positionUpdating = true;
        // Removing first keeps two loops from running when playback restarts while a run is still
        // queued.
        handler.removeCallbacks(positionUpdater);
        handler.post(positionUpdater);
    }

    /**
     * Sends ACTION_SEND_STATE with the state enum as a Serializable extra, plus position, duration
     * and rate bounds when a player exists. fromController also rebuilds the notification, which
     * the position loop skips by calling sendState.
     */
    private void broadcastState(boolean fromController) {
        Intent intent = new Intent(ACTION_SEND_STATE);

        intent.putExtra(EXTRA_NAME_STATE, state);

        if (mediaPlayer != null) {
            intent.putExtra(EXTRA_NAME_POSITION, mediaPlayer.getCurrentPosition());
            intent.putExtra(EXTRA_NAME_DURATION, mediaPlayer.getDuration());
            intent.putExtra(EXTRA_NAME_MIN_PLAYBACK_RATE, mediaPlayer.getMinPlaybackRate());
            intent.putExtra(EXTRA_NAME_MAX_PLAYBACK_RATE, mediaPlayer.getMaxPlaybackRate());
        }

        sendBroadcast(intent);

        if (fromController) {
            onReady();
        }
    }

    private void sendState() {
        broadcastState(false);
    }
}
