/*
 * Embeds a tappable media player in a RelativeLayout that plays video or audio fetched through the
 * library manager, or HTTP Live Streaming content. setMedia records the URL and type and asks the
 * shared MrswLibraryManager to fetch the file, and its onFinished callback marks the media ready.
 * startMedia then re-enters itself until the fetched data, the video surface and, outside
 * non-encrypt mode, a decrypted local copy are all available, and only then calls
 * MediaPlayer.prepare. For streaming, startMedia instead posts an encrypted token and feeds the
 * returned playlist URL to the player. The onPrepared callback starts playback, and the inner
 * ControllerComponents class drives the seek bar, chronometers and auto-hiding controls from the
 * same MediaPlayer.
 */
package jp.co.dalvozo.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.components.internal.MrswArticleComponents;
import jp.co.dalvozo.common.components.internal.MrswMovieComponents;
import jp.co.dalvozo.common.listeners.MrswTaskStringResponseListener;
import jp.co.dalvozo.common.tasks.GetStringResponseTask;
import jp.co.dalvozo.common.tasks.MrswTaskSupporter;
import jp.co.dalvozo.common.utils.MrswAnimationUtils;
import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.common.utils.MrswMediaUtils;
import jp.co.dalvozo.common.utils.MrswTextUtils;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.mecl.MrswMeCLSupporter;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class EmbeddedMediaPlayerView extends RelativeLayout implements MrswCallbacks.MrswRequestCallback, EmbeddedViewListener {

	private static final String TAG = EmbeddedMediaPlayerView.class.getSimpleName();

	/**
	 * Static, so all instances share the field; each constructor assigns it again from
	 * MrswLibraryManager.getInstance().
	 */
	private static MrswLibraryManager libraryManager = null;

	// 再生に必要なデータ
	private String mediaUrl = null;
	/**
	 * Content type code set in setMedia. 770 is requested through the library manager as video,
	 * 771 is streamed, and 1025 to 1028 are audio; the switch statements and MrswArticleComponents
	 * choose behavior from it.
	 */
	private int mediaType = 0;

	private ImageView centerImageView = null;
	private MediaPlayer mediaPlayer = null;
	private LinearLayout indicatorView = null;
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	private ControllerComponents controller = null;

	// 再生状態に伴うフラグ
	private boolean started = false;
	/**
	 * Set only by an onFinished call with code 0 for the current URL, and cleared again by
	 * setMedia.
	 */
	private boolean mediaReady = false;
	/**
	 * Records a startMedia call made before the data was ready, so that onFinished can resume it.
	 */
	private boolean pendingStart = false;
	/**
	 * Set by surfaceCreated, or set directly in setMedia for audio, which needs no surface.
	 */
	private boolean surfaceReady = false;
	/**
	 * Records a start that is waiting on surface creation; surfaceCreated retries it.
	 */
	private boolean pendingSurfaceStart = false;
	/**
	 * Taken from the MrswMovieComponents passed to startMedia; onTouchEvent handles touches only
	 * when it is true.
	 */
	private boolean fullscreen = false;

	// 映像の画面サイズ
	private int videoWidth = 0;
	/**
	 * Filled in by onVideoSizeChanged. Both stay 0 until then, and updateVideoLayout treats 0 as
	 * an unknown size.
	 */
	private int videoHeight = 0;

	// 再生に関するパラメータ
	private MrswMovieComponents movieComponents = null;

	// HTTP Live Streaming用パラメータ
	private HttpLiveStreamingComponents streamingComponents = null;

	// メディアファイル書き出しスレッド
	private Thread downloadThread = null;

	/**
	 * SurfaceHolderのコールバックインターフェース
	 */
	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		// Once the surface exists, a start deferred for lack of a surface is retried on a later UI
		// loop turn with the saved movieComponents. Audio never waits here because setMedia marks
		// the surface ready.
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceReady = true;
			if (pendingSurfaceStart) {
				post(new Runnable() {

					@Override
					public void run() {
						startMedia(movieComponents);
					}
				});
				pendingSurfaceStart = false;
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	/**
	 * Set by setMedia. The storage-full branch of onFinished and notifyError call it directly,
	 * while the other callers test it for null first.
	 */
	private EmbeddedMediaPlayerListener listener = null;

	/**
	 * Only the controller is created here. The MediaPlayer, surface, indicator and center icon are
	 * each created when playback or layout first needs them.
	 */
	public EmbeddedMediaPlayerView(Context context) {
		super(context);

		libraryManager = MrswLibraryManager.getInstance();
		controller = new ControllerComponents();
	}

	/**
	 * Creates the player once and wires its callbacks. Later calls reset the same instance to idle
	 * so that a new data source can be set, which lets startMedia call this on every re-entry.
	 */
	private void prepareMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// A prepare that completes after onStop has cleared started is ignored, so a
					// stopped view does not begin playing.
					if (started) {
						controller.setControlsEnabled(true);

						hideIndicator();

						if (MrswArticleComponents.isVideoSourceType(mediaType)) {
							setBackgroundColor(Color.BLACK);
						}

						startPlayback();
					}
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					onStop();
				}
			});
			mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					if (started) {
						EmbeddedMediaPlayerView.this.videoWidth = width;
						EmbeddedMediaPlayerView.this.videoHeight = height;

						updateVideoLayout();
					}
				}
			});
		} else {
			mediaPlayer.reset();
		}
	}

	private void prepareSurfaceView() {
		if (surfaceView == null) {
			surfaceView = new SurfaceView(getContext());
			// A 1x1 placeholder; updateVideoLayout replaces these params with margins sized to the
			// video.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, 1);
			this.addView(surfaceView, lp);
			surfaceHolder = this.surfaceView.getHolder();
			surfaceHolder.addCallback(surfaceCallback);
		}

		showSurface();
	}

	/**
	 * Acts as a toggle: a player that is already playing is paused instead. On a fresh start it
	 * seeks to the position saved in movieComponents and then clears movieComponents, so later
	 * resumes continue from the player's own position.
	 */
	private void startPlayback() {
		if (mediaPlayer != null) {
			if (surfaceHolder != null) {
				surfaceHolder.setFixedSize(videoWidth, videoHeight);
			}

			if (!mediaPlayer.isPlaying()) {
				if (movieComponents != null && movieComponents.getPlayPosition() > 0) {
					mediaPlayer.seekTo(movieComponents.getPlayPosition());
					controller.updateProgress();
				}

				mediaPlayer.start();
				// When the saved state was paused, the player is still started so that it renders
				// at the restored position, and the pause is posted to run on a later loop turn.
				if (movieComponents == null || movieComponents.isPlaying()) {
					if (controller.playPauseButton != null) {
						controller.playPauseButton.setImageResource(R.drawable.mrsw_tool_media_pause);
					}
					if (centerImageView != null) {
						centerImageView.setImageResource(R.drawable.mrsw_asset_media_pause);
					}
				} else {
					post(new Runnable() {

						@Override
						public void run() {
							mediaPlayer.pause();
						}
					});
				}

				movieComponents = null;

				// Starts the progress loop. updateRunnable reposts itself only while the player is
				// playing, so each resume must post it again.
				post(controller.updateRunnable);
			} else {
				pausePlayback();
			}

			// Every start reveals the controls, and showing them schedules their own fade-out.
			if (!controller.controlsVisible) {
				controller.toggleControls(true);
			}
		}
	}

	/**
	 * Besides pausing, refreshes the progress display and restores the type-specific center icon:
	 * streaming, video or audio.
	 */
	private void pausePlayback() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}

			controller.updateProgress();

			if (controller.playPauseButton != null) {
				controller.playPauseButton.setImageResource(R.drawable.mrsw_tool_media_play);
			}

			if (centerImageView != null) {
				if (MrswArticleComponents.isVideoSourceType(mediaType)) {
					if (MrswArticleComponents.isHttpLiveStreamingSourceType(mediaType)) {
						centerImageView.setImageResource(R.drawable.mrsw_asset_media_streaming);
					} else {
						centerImageView.setImageResource(R.drawable.mrsw_asset_media_video);
					}
				} else {
					centerImageView.setImageResource(R.drawable.mrsw_asset_media_audio);
				}
			}
		}
	}

	/**
	 * Letterboxes the surface by shrinking it with margins. The scale is the smaller of the width
	 * and height ratios, with each view side floored at 160 px for a view not yet measured.
	 * Example: a 320x240 view and 640x360 video give min(0.5, 0.667) = 0.5, a 320x180 rect,
	 * horizontal margin 0 and vertical margin 60, split 30 top and 30 bottom; an odd margin such
	 * as 61 puts 31 on top and 30 below.
	 */
	private void updateVideoLayout() {
		if (surfaceView != null) {
			float videoProportion = 1.0f;
			// A zero width or height keeps the scale at 1, so a 0x0 video yields a 0x0 rect and
			// the margins fill the whole view.
			if (videoWidth * videoHeight > 0) {
				int viewWidth = Math.max(getWidth(), 160);
				int viewHeight = Math.max(getHeight(), 160);

				videoProportion = Math.min((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
			}

			int videoRectWidth = MrswMathUtils.round(videoWidth * videoProportion);
			int videoRectHeight = MrswMathUtils.round(videoHeight * videoProportion);

			int videoRectMarginHorizontal = getWidth() - videoRectWidth;
			int videoRectMarginVertical = getHeight() - videoRectHeight;

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			lp.setMargins(
					(videoRectMarginHorizontal - (videoRectMarginHorizontal / 2)),
					(videoRectMarginVertical - (videoRectMarginVertical / 2)),
					videoRectMarginHorizontal / 2,
					videoRectMarginVertical / 2);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);

			surfaceView.setLayoutParams(lp);
		}
	}

	private void showSurface() {
		if (centerImageView != null) {
			centerImageView.setVisibility(View.INVISIBLE);
		}
		if (surfaceView != null) {
			surfaceView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the view to its idle look: center icon shown, surface hidden, background cleared and
	 * controls hidden without animation. Clearing started makes any later onPrepared do nothing.
	 */
	private void resetView() {
		if (centerImageView != null) {
			centerImageView.setVisibility(View.VISIBLE);
		}
		if (surfaceView != null) {
			surfaceView.setVisibility(View.INVISIBLE);
		}
		setBackgroundColor(Color.TRANSPARENT);

		started = false;
		controller.hideControls(false);
	}

	/**
	 * Adds the spinner only if none exists. A non-null indicatorView is also what onTap and
	 * onTouchEvent test to ignore taps while loading.
	 */
	private void showIndicator() {
		if (indicatorView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			indicatorView = (LinearLayout) inflater.inflate(R.layout.mrsw_widget_indicator, null);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(indicatorView, lp);
		}
	}

	private void hideIndicator() {
		if (indicatorView != null) {
			if (indicatorView.getParent() != null) {
				removeView(indicatorView);
			}
			// Nulling the field lets showIndicator inflate a fresh one next time.
			indicatorView = null;
		}
	}

	/**
	 * Unlike onStop, this cancels the library request, stops and releases the player, and drops
	 * the surface and controller references.
	 */
	@Override
	public void dispose() {
		libraryManager.removeRequest(this);

		started = false;
		pendingStart = false;
		pendingSurfaceStart = false;

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		surfaceHolder = null;
		surfaceView = null;
		controller = null;

		streamingComponents = null;
	}

	public boolean isPlaying() {
		return (mediaPlayer != null) ? mediaPlayer.isPlaying() : false;
	}

	/**
	 * Callback for the request made in setMedia; results for any other URL are ignored. Code 0
	 * marks the media ready and resumes a start that was waiting on it.
	 */
	@Override
	public void onFinished(String url, int state, int errorCode) {
		if (url.equals(this.mediaUrl)) {
			switch (errorCode) {
				case 0:
					mediaReady = true;
					if (pendingStart) {
						pendingStart = false;
						startMedia(movieComponents);
					}
					break;
				case -20222:
					// ストレージの空き容量不足
					String message = getContext().getString(R.string.mrsw_message_warning_storage_is_full);
					// After the storage-full message, execution falls through into default, which
					// also cancels a waiting start and hides the spinner.
					this.listener.onError(message);
				// Any nonzero code leaves mediaReady false. Only a waiting start is cancelled, and
				// no new request is issued here.
				default:
					if (pendingStart) {
						pendingStart = false;
						hideIndicator();
					}
					break;
			}
		}
	}

	/**
	 * Acts only on a size change: it recomputes the letterbox and switches the controller between
	 * its full and compact layouts for the new width.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			updateVideoLayout();
			controller.adjustLayoutForWidth(right - left);
		}
	}

	/**
	 * Returns true only when playback had been started, so callers can tell a real stop from a
	 * no-op. The player's completion callback also calls this, so a finished track resets the view
	 * the same way as an external stop.
	 */
	@Override
	public boolean onStop() {
		boolean stopped = false;

		if (started) {
			started = false;
			stopped = true;
		}

		pendingStart = false;
		pendingSurfaceStart = false;

		if (mediaPlayer != null) {
			pausePlayback();
			// A stopped player needs a reset before reuse, and prepareMediaPlayer does that on the
			// next startMedia.
			mediaPlayer.stop();
		}
		resetView();

		if (streamingComponents != null) {
			streamingComponents.clearToken();
		}

		if (this.listener != null) {
			this.listener.onStop();
		}
		this.removeView(controller.controlsLayout);

		// NOTE:コントローラの再度の配置時にViewの重複を避けるため
		controller.controlsLayout = null;

		// インジケータの除去
		hideIndicator();

		return stopped;
	}

	/**
	 * Always consumes the tap, and first asks other media to stop. Before the start, a tap begins
	 * playback; after it, taps are ignored while the spinner is shown.
	 */
	@Override
	public boolean onTap() {
		MrswMediaUtils.stopOtherMedia(getContext());

		if (!started) {
			startMedia(movieComponents);
		} else if (indicatorView == null) {
			// インジケータ表示中は "タップ" による操作を受け付けない.
			if (MrswArticleComponents.isVideoSourceType(mediaType)) {
				// 動画の場合はコントローラの表示状態を切り替える.
				controller.toggleControls(true);
			} else {
				// オーディオの場合は再生・一時停止の切り替えのみを行う.
				if (mediaPlayer.isPlaying()) {
					pausePlayback();
				} else {
					startPlayback();
				}
			}
		}

		return true;
	}

	/**
	 * Handles touches only in fullscreen, where lifting a finger acts like a tap on a started
	 * player. Otherwise it returns false so the event is not consumed here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;

		if (fullscreen) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_UP:
					if (indicatorView == null) {
						// インジケータ表示中は "タップ" による操作を受け付けない.
						if (MrswArticleComponents.isVideoSourceType(mediaType)) {
							// 動画の場合はコントローラの表示状態を切り替える.
							controller.toggleControls(true);
						} else {
							// オーディオの場合は再生・一時停止の切り替えのみを行う.
							if (mediaPlayer.isPlaying()) {
								pausePlayback();
							} else {
								startPlayback();
							}
						}
					}
					break;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * 再生コンテンツの設定を行う.
	 * 
	 * @param url コンテンツのURL
	 * @param type コンテンツのタイプ
	 * @param listener コンテンツの状態に伴い発生するイベント
	 */
	public void setMedia(String url, int type, EmbeddedMediaPlayerListener listener) {
		// New media clears readiness, so startMedia waits for this fetch's onFinished. Types not
		// listed in the switch, such as 769, issue no request here.
		mediaUrl = url;
		mediaType = type;
		this.listener = listener;

		mediaReady = false;
		pendingStart = false;

		switch (mediaType) {
			case 770:
				// 動画をWebから取得する場合
				libraryManager.addRequest(mediaUrl, 30000, this);
				break;
			case 771:
				// HTTP Live Streamingを利用する場合
				try {
					URI mediaUri = new URI(url);
					// Only a URI with this particular scheme creates streaming state, and its path
					// is parsed into service and link IDs. A malformed URL is swallowed and
					// streamingComponents keeps its previous value; if that is null, startMedia
					// shows the spinner without requesting a token.
					if (!TextUtils.isEmpty(mediaUri.getScheme()) && mediaUri.getScheme().equals("primestage")) {
						streamingComponents = new HttpLiveStreamingComponents(mediaUri.getPath());
					}
				} catch (Exception e) {
				}
				break;
			case 1025:
			case 1026:
			case 1027:
			case 1028:
				// オーディオはSurfaceを必要としない
				surfaceReady = true;
				// オーディオをWebから取得する場合
				libraryManager.addRequest(url, 30000, this);

				break;
		}
	}

	/**
	 * Re-entrant start routine. Each call resets the player, then stops at the first missing
	 * prerequisite and records it, so the matching callback calls this again. The order is fetched
	 * data (onFinished), surface (surfaceCreated), decrypted local copy (writer thread), then a
	 * blocking prepare, after which onPrepared starts playback.
	 */
	public void startMedia(MrswMovieComponents movieComponents) {
		this.movieComponents = movieComponents;
		fullscreen = (this.movieComponents != null && this.movieComponents.isFullscreen());

		started = true;

		prepareMediaPlayer();

		if (MrswArticleComponents.isVideoSourceType(mediaType)) {
			// 動画の場合はコントローラが必要なのでViewを用意する.
			prepareSurfaceView();
			controller.initViews();
			// Streaming skips the fetch checks; the token reply callback sets the data source and
			// prepares.
			if (MrswArticleComponents.isHttpLiveStreamingSourceType(mediaType)) {
				showIndicator();
				if (streamingComponents != null) {
					streamingComponents.requestToken();
				}
				return;
			}
		}

		if (!mediaReady) {
			pendingStart = true;
			showIndicator();
		} else {
			// The controls stay disabled until onPrepared, when the duration is known for the seek
			// bar.
			controller.setControlsEnabled(false);

			if (!surfaceReady) {
				pendingSurfaceStart = true;
				showIndicator();
			} else {
				if (surfaceHolder != null) {
					mediaPlayer.setDisplay(surfaceHolder);
				}

				try {
					final String cachePath = libraryManager.getCacheContentFilePath(mediaUrl);
					// In encrypted mode MrswMeCLSupporter first writes the cached file to a
					// per-content local path, and the player reads that copy. Otherwise the cache
					// file is played directly.
					if (!libraryManager.isNonEncryptType()) {
						final String localPath = MrswFileUtils.getLocalFileDirectoryPath(getContext(),
								MrswFileUtils.appendPathStrings(libraryManager.getContentId(), mediaUrl));
						MrswFileUtils.makeParentDirectory(localPath);
						if (!MrswFileUtils.existFile(localPath)) {
							// Only one writer thread runs at a time; a tap during writing returns
							// without starting another.
							if (downloadThread == null || !downloadThread.isAlive()) {
								// 書き出し中のインディケータ表示を行う.
								showIndicator();

								// ローカルファイルの書き出しを開始する.
								downloadThread = new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											// キャッシュファイルからローカル領域にファイルを出力する.
											if (MrswMeCLSupporter.writeEncryptFile(cachePath, localPath, libraryManager.getEncryptType()) != 0) {
												post(new Runnable() {

													@Override
													public void run() {
														if (started) {
															notifyPlaybackError();
														} else {
															hideIndicator();
														}
													}
												});
												return;
											}
										}
										catch (OutOfMemoryError er) {
											post(new Runnable() {

												@Override
												public void run() {
													hideIndicator();
												}
											});
											return;
										}
										// On success the start is retried on the UI thread and now
										// finds the local file; if the view was stopped in the
										// meantime, nothing happens.
										post(new Runnable() {

											@Override
											public void run() {
												if (started) {
													startMedia(EmbeddedMediaPlayerView.this.movieComponents);
												}
											}
										});
									}
								});
								// Runs the copy at the lowest thread priority.
								downloadThread.setPriority(Thread.MIN_PRIORITY);
								downloadThread.start();
								return;
							} else {
								// 既に書き出し中の場合は何もしない.
								return;
							}
						} else {
							setFileDataSource(localPath);
						}
					} else {
						setFileDataSource(cachePath);
					}

					// prepare blocks until the player is ready, and onPrepared then starts
					// playback. A bad file or player state leads to notifyPlaybackError instead.
					hideIndicator();
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {
					notifyPlaybackError();
				} catch (IOException e) {
					notifyPlaybackError();
				}
			}
		}
	}

	/**
	 * The player keeps its own copy of the descriptor, so the file is closed once it is handed on.
	 */
	private void setFileDataSource(String path) throws IOException {
		FileInputStream fis = new FileInputStream(path);
		try {
			FileDescriptor fd = fis.getFD();
			mediaPlayer.setDataSource(fd);
		} finally {
			fis.close();
		}
	}

	/**
	 * Shared failure path: it clears the spinner, resets the view (which also clears started) and
	 * reports the generic playback-failed message.
	 */
	private void notifyPlaybackError() {
		hideIndicator();
		resetView();
		if (listener != null) {
			listener.onError(getResources().getString(R.string.mrsw_media_message_error_streaming_playback_failed));
		}
	}

	/**
	 * Keeps a square center icon sized to the controller height. The tag stores that height as
	 * text, so a repeat call with the same height, such as 120 against tag "120", changes nothing,
	 * and a new height only updates the layout params. The icon image is chosen from mediaType
	 * once, at creation.
	 */
	public void updateCenterImageView(int controllerHeight) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(controllerHeight, controllerHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		if (centerImageView == null) {
			int padding = MrswMathUtils.convertDpToPixel(getContext(), 6);

			centerImageView = new ImageView(getContext());
			centerImageView.setTag(controllerHeight + "");
			centerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			centerImageView.setPadding(padding, padding, padding, padding);
			switch (mediaType) {
				case 770:
				case 769:
					centerImageView.setImageResource(R.drawable.mrsw_asset_media_video);
					break;
				case 771:
					centerImageView.setImageResource(R.drawable.mrsw_asset_media_streaming);
					break;
				case 1025:
				case 1026:
				case 1027:
				case 1028:
					centerImageView.setImageResource(R.drawable.mrsw_asset_media_audio);
					break;
			}

			addView(centerImageView, lp);
		} else if (!centerImageView.getTag().equals(controllerHeight + "")) {
			centerImageView.setTag(controllerHeight + "");
			centerImageView.setLayoutParams(lp);
		}
	}

	/**
	 * Owns the bottom controller overlay: buttons, chronometers, seek bar and a compact time text,
	 * plus two runnables posted on the outer view, one that auto-hides the overlay and one that
	 * refreshes progress. A chronometer shows a position by having its base set to elapsedRealtime
	 * minus that position.
	 */
	protected class ControllerComponents {

		private RelativeLayout controlsLayout = null;
		private ImageButton skipButton = null;
		private ImageButton playPauseButton = null;
		private ImageButton fullscreenButton = null;
		private Chronometer currentTimeView = null;
		private SeekBar seekBar = null;
		private Chronometer totalTimeView = null;
		private TextView timeText = null;

		/**
		 * Holds the requested state, set before any fade animation finishes, so a toggle acts on
		 * the latest request.
		 */
		private boolean controlsVisible = false;

		/**
		 * These values are used as millisecond delays for postDelayed and as the length of the
		 * fade animations.
		 */
		private int fadeOutDelay = getResources().getInteger(R.integer.mrsw_mediaplayer_controller_delaytime_fadeout);
		private int updateDelay = getResources().getInteger(R.integer.mrsw_mediaplayer_controller_delaytime_update);
		private int animationDuration = getResources().getInteger(R.integer.mrsw_mediaplayer_controller_duration_animation);

		private final Runnable hideControlsRunnable = new Runnable() {

			@Override
			public void run() {
				hideControls(true);
			}
		};

		/**
		 * Stops rescheduling as soon as the player is not playing; startPlayback posts it again on
		 * resume.
		 */
		private final Runnable updateRunnable = new Runnable() {
			@Override
			public void run() {
				if (mediaPlayer != null) {
					updateProgress();
					if (mediaPlayer.isPlaying()) {
						EmbeddedMediaPlayerView.this.postDelayed(this, updateDelay);
					}
				}
			}
		};

		@SuppressLint("InflateParams")
		protected void initViews() {
			if (controlsLayout == null) {
				controlsLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.mrsw_widget_controller_movie, null,
						false);
				controlsLayout.setVisibility(View.INVISIBLE);
				controlsLayout.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Touching the overlay cancels the pending auto-hide and consumes the
						// touch, so it does not reach the player view.
						EmbeddedMediaPlayerView.this.removeCallbacks(hideControlsRunnable);
						return true;
					}
				});

				/**
				 * SKIPボタンが押下された時のリスナ
				 */
				skipButton = (ImageButton) controlsLayout.findViewById(R.id.mrsw_button_back_skip);
				skipButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						removeCallbacks(hideControlsRunnable);
						if (started && mediaPlayer != null) {
							// Rewinds to 0 and sets the chronometer base to now, so it shows zero
							// elapsed time.
							mediaPlayer.seekTo(0);
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							if (currentTimeView != null) {
								currentTimeView.setBase(SystemClock.elapsedRealtime());
							}
						}
					}
				});

				/**
				 * PLAY/PAUSEボタンが押下された時のリスナ
				 */
				playPauseButton = (ImageButton) controlsLayout.findViewById(R.id.mrsw_button_play_pause);
				playPauseButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						removeCallbacks(hideControlsRunnable);
						if (started) {
							if (mediaPlayer != null) {
								if (mediaPlayer.isPlaying()) {
									pausePlayback();
								} else {
									startPlayback();
								}
							}
						}
					}
				});

				currentTimeView = (Chronometer) controlsLayout.findViewById(R.id.mrsw_chronometer_current);
				currentTimeView.setBase(SystemClock.elapsedRealtime());

				/**
				 * シークバーの各状態に対応したリスナ
				 */
				seekBar = (SeekBar) controlsLayout.findViewById(R.id.mrsw_seekbar_play_position);
				// Stays disabled until setControlsEnabled(true) runs after prepare and sets the
				// maximum.
				seekBar.setEnabled(false);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					private boolean wasPlaying = false;

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (mediaPlayer != null) {
							if (fromUser) {
								// The seek bar works in whole seconds. A user position of 42 is
								// converted to milliseconds for seekTo and the chronometer.
								int position = MrswMathUtils.convertSecondToMilliSecond(progress);
								mediaPlayer.seekTo(position);
								if (currentTimeView != null) {
									currentTimeView.setBase(SystemClock.elapsedRealtime() - position);
								}
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						removeCallbacks(hideControlsRunnable);
						// Playback pauses while the thumb is dragged, and wasPlaying records
						// whether to resume on release.
						if (mediaPlayer.isPlaying()) {
							wasPlaying = true;
							pausePlayback();
						}
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (wasPlaying) {
							wasPlaying = false;
							startPlayback();
						}
					}
				});

				totalTimeView = (Chronometer) controlsLayout.findViewById(R.id.mrsw_chronometer_total);
				totalTimeView.setBase(SystemClock.elapsedRealtime());

				timeText = (TextView) controlsLayout.findViewById(R.id.mrsw_text_time);
				// The compact text shown at narrow widths joins both chronometer readings through
				// MrswFileUtils.appendPathStrings.
				timeText.setText(MrswFileUtils
						.appendPathStrings(currentTimeView.getText().toString(), totalTimeView.getText().toString()));

				/**
				 * FULLSCREENボタンが押下された時のリスナ
				 */
				fullscreenButton = (ImageButton) controlsLayout.findViewById(R.id.mrsw_button_fullscreen);
				fullscreenButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null && mediaPlayer != null) {
							// Truncates to whole seconds, so 12345 ms becomes 12000. The listener
							// receives the position, the play state and true for fullscreen in a
							// new MrswMovieComponents.
							int currentTime = (int) Math.floor(mediaPlayer.getCurrentPosition() / 1000f) * 1000;
							MrswMovieComponents movieComponents = new MrswMovieComponents(currentTime, mediaPlayer.isPlaying(), true);
							listener.onChangedFullscreen(movieComponents);
						}
					}
				});

				LayoutParams lp =
						new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				addView(controlsLayout, lp);

				adjustLayoutForWidth(getWidth());
			}
			controlsLayout.bringToFront();

			// フルスクリーンの表示の場合はフルスクリーン遷移ボタンは表示しない.
			final boolean hideFullscreen = (movieComponents != null && movieComponents.isFullscreen());
			// In fullscreen the button is removed, and the toolbar margins pad the overlay.
			fullscreenButton.setVisibility(hideFullscreen ? View.GONE : View.VISIBLE);
			if (hideFullscreen) {
				final int padding_h = getResources().getDimensionPixelSize(R.dimen.mrsw_toolbar_horizontal_margin);
				final int padding_v = getResources().getDimensionPixelSize(R.dimen.mrsw_toolbar_vertical_margin);
				controlsLayout.setPadding(padding_h, padding_v, padding_h, padding_v);
			}
		}

		/**
		 * Chooses one of three layouts by width in dp. At 280 or more it shows skip, both
		 * chronometers and the seek bar; above 180 and under 280 it shows only the compact time
		 * text; at 180 or less it shows neither. A width of 200 dp, for example, gets the compact
		 * text.
		 */
		private void adjustLayoutForWidth(int width) {
			if (controlsLayout != null) {
				if (width >= MrswMathUtils.convertDpToPixel(getContext(), 280)) {
					skipButton.setVisibility(View.VISIBLE);
					currentTimeView.setVisibility(View.VISIBLE);
					seekBar.setVisibility(View.VISIBLE);
					totalTimeView.setVisibility(View.VISIBLE);
					timeText.setVisibility(View.GONE);
				} else {
					if (width > MrswMathUtils.convertDpToPixel(getContext(), 180)) {
						timeText.setVisibility(View.VISIBLE);
					} else {
						timeText.setVisibility(View.GONE);
					}

					skipButton.setVisibility(View.GONE);
					currentTimeView.setVisibility(View.GONE);
					seekBar.setVisibility(View.GONE);
					totalTimeView.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Enabling needs a prepared player, because it reads the duration to size the seek bar in
		 * seconds and to set the total chronometer. Disabling touches only the two buttons.
		 */
		protected void setControlsEnabled(boolean enabled) {
			if (playPauseButton != null) {
				playPauseButton.setEnabled(enabled);
			}

			if (fullscreenButton != null) {
				fullscreenButton.setEnabled(enabled);
			}

			if (enabled) {
				if (seekBar != null) {
					seekBar.setEnabled(true);
					seekBar.setMax(MrswMathUtils.convertMilliSecondToSecond(mediaPlayer.getDuration()));
				}

				if (totalTimeView != null) {
					totalTimeView.setBase(SystemClock.elapsedRealtime() - mediaPlayer.getDuration());
				}
			}
		}

		/**
		 * Floors the position to whole seconds and caps it at the duration; for example, 65432 ms
		 * in a 60000 ms track becomes 65000 and is then capped to 60000. It then updates the
		 * chronometer, the compact text and the seek bar in seconds.
		 */
		void updateProgress() {
			if (mediaPlayer != null) {
				final int duration = mediaPlayer.getDuration();
				int position = (int) (Math.floor(mediaPlayer.getCurrentPosition() / 1000f) * 1000);
				position = (position <= duration) ? position : duration;

				if (currentTimeView != null) {
					currentTimeView.setBase(SystemClock.elapsedRealtime() - position);
				}

				if (timeText != null) {
					timeText.setText(MrswFileUtils.appendPathStrings(
							currentTimeView.getText().toString(), totalTimeView.getText().toString()));
				}

				if (seekBar != null) {
					seekBar.setProgress(MrswMathUtils.convertMilliSecondToSecond(position));
				}
			}
		}

		void toggleControls(boolean animate) {
			if (controlsLayout != null) {
				if (!controlsVisible) {
					showControls(animate);
				} else {
					hideControls(animate);
				}
			}
		}

		/**
		 * Each call schedules the fade-out after fadeOutDelay, and the fade-in runs only when the
		 * overlay is not already visible.
		 */
		protected void showControls(boolean animate) {
			// 一定時間後にコントローラをフェードアウトする.
			EmbeddedMediaPlayerView.this.postDelayed(hideControlsRunnable, fadeOutDelay);

			controlsVisible = true;
			if (controlsLayout.getVisibility() != View.VISIBLE) {
				controlsLayout.clearAnimation();
				if (animate) {
					controlsLayout.startAnimation(MrswAnimationUtils.createFadeinAnimation(controlsLayout, animationDuration));
				} else {
					controlsLayout.setVisibility(View.VISIBLE);
				}
			}

			controlsLayout.bringToFront();
		}

		/**
		 * Cancels any pending auto-hide first, so an explicit hide and a scheduled one do not both
		 * run.
		 */
		protected void hideControls(boolean animate) {
			EmbeddedMediaPlayerView.this.removeCallbacks(hideControlsRunnable);

			controlsVisible = false;
			if (controlsLayout != null && controlsLayout.getVisibility() != View.INVISIBLE) {
				controlsLayout.clearAnimation();
				if (animate) {
					controlsLayout.startAnimation(MrswAnimationUtils.createFadeoutAnimation(controlsLayout, animationDuration));
				} else {
					controlsLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Streaming session state: the IDs parsed from the URI path and the last server reply.
	 * requestToken posts an encrypted, checksummed token and, on a success result, gives the
	 * returned playlist URL to the player.
	 */
	private class HttpLiveStreamingComponents {

		private ParamsComponents params = null;
		private ResponseToken responseToken = null;

		private HttpLiveStreamingComponents(String uriPath) {
			this.params = new ParamsComponents(uriPath);
		}

		private void clearToken() {
			responseToken = null;
		}

		/**
		 * Maps a result code to a message, most of which embed the code: -100 is no connection,
		 * -99 maintenance, -1 and -10 to -16 bad parameters, -32 not configured, -31 not found,
		 * and 10 and 11 expired. Any other code, including -101, gives the generic playback
		 * failure.
		 */
		private void notifyError(int errorCode) {
			String message = null;
			switch (errorCode) {
				case -100:
					message = getResources().getString(R.string.mrsw_media_message_error_streaming_network_non_connection);
					break;
				case -99:
					message = String.format(getResources().getString(R.string.mrsw_media_message_error_streaming_server_maintenance), errorCode + "");
					break;

				case -16:
				case -15:
				case -14:
				case -13:
				case -12:
				case -11:
				case -10:
				case -1:
					message = String.format(getResources().getString(R.string.mrsw_media_message_error_streaming_not_played_params), errorCode + "");
					break;

				case -32:
					message = String.format(getResources().getString(R.string.mrsw_media_message_error_streaming_not_configured), errorCode + "");
					break;

				case -31:
					message = String.format(getResources().getString(R.string.mrsw_media_message_error_streaming_not_found), errorCode + "");
					break;

				case 11:
				case 10:
					message = String.format(getResources().getString(R.string.mrsw_media_message_error_streaming_expired), errorCode + "");
					break;

				case -101:
				default:
					message = getResources().getString(R.string.mrsw_media_message_error_streaming_playback_failed);

			}
			listener.onError(message);
		}

		/**
		 * Sends the token as a POST form field in a background task. An empty reply maps to -100,
		 * and a reply whose result is not "0" maps to its numeric code, or to -101 if it is not
		 * numeric. A failure in setDataSource or prepare also maps to -101.
		 */
		private void requestToken() {
			String url = MrswFileUtils.appendPathStrings("https://streaming.example/service", "tkcheck_and.cgi");
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("token", buildToken());

			MrswTaskStringResponseListener listener = new MrswTaskStringResponseListener() {

				@Override
				public void onFinish(String result) {
					if (!TextUtils.isEmpty(result)) {
						responseToken = new ResponseToken(result);
						if (responseToken.isSuccess()) {
							try {
								if (surfaceHolder != null) {
									mediaPlayer.setDisplay(surfaceHolder);
								}

								// Uses the playlist URL from the reply; prepare then leads to
								// onPrepared, which starts playback as it does for fetched media.
								mediaPlayer.setDataSource(responseToken.playlist);
								mediaPlayer.prepare();
							} catch (Exception e) {
								notifyError(-101);
								return;
							}
						} else {
							int errorCode;
							try {
								errorCode = Integer.parseInt(responseToken.getResultCode());
							} catch (NumberFormatException e) {
								errorCode = -101;
							}
							notifyError(errorCode);
						}
					} else {
						notifyError(-100);
					}
				}
			};
			MrswTaskSupporter.executeTask(new GetStringResponseTask("POST", url, params, listener));
		}

		/**
		 * Builds the request token: serviceId, linkId and a 14-digit timestamp joined by commas
		 * and ending in a NUL character. This is encrypted with AES/CBC/PKCS5Padding under a fixed
		 * key and an IV from MrswUtils.convertIntToBytes, then two checksum bytes are appended and
		 * the result is Base64-encoded.
		 */
		@SuppressLint("SimpleDateFormat")
		private String buildToken() {
			String token = null;

			// 日時文字列の作成
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			// SimpleDateFormat formats in the device's default time zone.
			String currentTimeAsText = format.format(new Date());

			// サービスID, リンクID, 日時文字列から「,」区切り文字列の作成
			String rawToken = String.format("%s,%s,%s", params.serviceId, params.linkId, currentTimeAsText);
			// 末尾に0x00を付加
			rawToken += "\0";

			try {
				// 「,」区切り文字列をAES/CBCで暗号化
				byte[] rawTokenBytes = rawToken.getBytes("UTF-8");
				String keyStr = "REPLACE_WITH_KEY";
				byte[] keyBytes = keyStr.getBytes("UTF-8");
				SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
				byte[] ivBytes = MrswUtils.convertIntToBytes(0x12345678, 16);
				IvParameterSpec iv = new IvParameterSpec(ivBytes);
				Cipher cipher = null;
				byte[] encryptedText = null;

				// PKCS5 padding rounds the ciphertext up to a multiple of 16 bytes; a 30-byte
				// token, for example, becomes 32 bytes.
				cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
				encryptedText = cipher.doFinal(rawTokenBytes);

				// 奇数位置・偶数位置のデータごとに減算とXORでCheckSumを作成
				// 暗号文の末尾にCheckSumを追加してToken値を作成
				// Token値をBase64でエンコードし、改行文字を取り除く

				// CheckSumの計算
				char sum1 = (char) 0x66;
				char xor1 = (char) 0x66;
				char sum2 = (char) 0x99;
				char xor2 = (char) 0x99;

				// Even indexes feed sum2 and xor2, odd indexes feed sum1 and xor1, and each result
				// is masked to 0..255. Bytes are signed, so 0xF0 counts as -16 and subtracting it
				// adds 16. Example with bytes 0x05, 0x03: sum2 0x94, xor2 0x9C, sum1 0x63, xor1
				// 0x65.
				for (int i = 0; i < encryptedText.length; i++) {
					if ((i & 1) != 0) {
						sum1 = (char) ((sum1 - encryptedText[i]) & 0xFF);
						xor1 = (char) ((xor1 ^ encryptedText[i]) & 0xFF);
					} else {
						sum2 = (char) ((sum2 - encryptedText[i]) & 0xFF);
						xor2 = (char) ((xor2 ^ encryptedText[i]) & 0xFF);
					}
				}

				byte[] checkSumBytes = new byte[encryptedText.length + 2];
				int j = 0;
				for (j = 0; j < encryptedText.length; j++) {
					checkSumBytes[j] = encryptedText[j];
				}

				// The even-index byte goes first, then the odd-index byte; the example gives
				// 0x94^0x9C = 0x08 and 0x63^0x65 = 0x06.
				checkSumBytes[j] = (byte) (sum2 ^ xor2);
				checkSumBytes[j + 1] = (byte) (sum1 ^ xor1);

				// Base64.DEFAULT ends its output with a newline, which the trim in the return
				// removes.
				token = Base64.encodeToString(checkSumBytes, Base64.DEFAULT);
			} catch (Exception e) {
			}

			return token.trim();
		}

		/**
		 * Splits a path at its first and last separators: "/svc/link" gives serviceId "svc" and
		 * linkId "link", and "/a/b/c" gives "a/b" and "c". An empty path leaves both fields null.
		 */
		private class ParamsComponents {

			private String serviceId;
			private String linkId;

			ParamsComponents(String url) {
				if (!TextUtils.isEmpty(url)) {
					serviceId = url.substring(url.indexOf(File.separator) + 1, url.lastIndexOf(File.separator));
					linkId = url.substring(url.lastIndexOf(File.separator) + 1);
				}
			}

			String getServiceId() {
				return MrswTextUtils.getBlankIfEmpty(this.serviceId);
			}

			String getLinkId() {
				return MrswTextUtils.getBlankIfEmpty(this.linkId);
			}

			@Override
			public String toString() {
				return "{ serviceId=" + getServiceId() + ", linkId=" + getLinkId() + " }";
			}
		}

		/**
		 * Parses the server reply as JSON. Success requires a "result" string equal to "0", and
		 * only then are title, file and playlist read, each defaulting to empty. Unparseable JSON
		 * leaves success false and resultCode null.
		 */
		private class ResponseToken {

			private boolean success = false;

			private String resultCode = null;
			private String title;
			private String file;
			private String playlist;

			ResponseToken(String jsonStr) {
				try {
					JSONObject resJson = new JSONObject(jsonStr);

					setResultCode(resJson.getString("result"));

					if (getResultCode().equals("0")) {
						setResult(true);

						title = resJson.optString("title", "");
						file = resJson.optString("file", "");
						playlist = resJson.optString("playlist", "");
					}
				} catch (JSONException e) {
				}
			}

			boolean isSuccess() {
				return success;
			}

			String getPlaylist() {
				return MrswTextUtils.getBlankIfEmpty(playlist);
			}

			/**
			 * @return file
			 */
			public String getFile() {
				return MrswTextUtils.getBlankIfEmpty(file);
			}

			/**
			 * @return result
			 */
			public String getResultCode() {
				return MrswTextUtils.getBlankIfEmpty(resultCode);
			}

			/**
			 * @return title
			 */
			public String getTitle() {
				return MrswTextUtils.getBlankIfEmpty(title);
			}

			/**
			 * @param result セットする result
			 */
			public void setResult(boolean result) {
				this.success = result;
			}

			/**
			 * @param result セットする result
			 */
			public void setResultCode(String result) {
				this.resultCode = result;
			}

			@Override
			public String toString() {
				return "{ title=" + getTitle() + ", file=" + getFile() + ", playlist=" + getPlaylist() + " }";
			}
		}
	}

}
