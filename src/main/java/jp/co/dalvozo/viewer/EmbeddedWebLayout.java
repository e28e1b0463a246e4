/*
 * Shows an extracted HTML package inside a layout. load shows a spinner and requests the package
 * from the library manager; on a successful reply, startLoad either shows an extraction already
 * cached or reads the package bytes on a background thread and extracts them with
 * LoadHtmlPackageTask. showPage then chooses a web view from the package's mimetype file and loads
 * its main page. dispose cancels pending work, and the disposed flag is checked before a task is
 * created and before the page is shown.
 */
package jp.co.dalvozo.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.tasks.LoadHtmlPackageTask;
import jp.co.dalvozo.common.tasks.MrswTaskSupporter;
import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.MrswFileLoader;
import jp.co.dalvozo.mecl.MrswMeCLSupporter;

@SuppressLint("ViewConstructor")
public class EmbeddedWebLayout extends RelativeLayout implements MrswCallbacks.MrswRequestCallback, EmbeddedViewListener {
	@SuppressWarnings("unused")
	private static final String TAG = EmbeddedWebLayout.class.getSimpleName();

	/**
	 * Static and reassigned by each constructor; the load thread reads the encrypt type from it.
	 */
	private static MrswLibraryManager libraryManager = null;
	/**
	 * Static and never cleared here, so a package extracted by one layout is shown by later
	 * layouts without another decrypt. Keyed by the extraction directory, since packages of
	 * different contents may share a name.
	 */
	private static HashMap<String, Boolean> htmlLoadedCache = new HashMap<String, Boolean>();

	private EmbeddedWebView webView = null;
	private EmbeddedWebViewOld oldWebView = null;
	/**
	 * Running extraction task; onFinished clears it, and while it is non-null startLoad does
	 * nothing.
	 */
	private LoadHtmlPackageTask loadTask = null;

	private LinearLayout indicatorView = null;
	private String basePath = null;
	private String packageName = null;
	private String extractDir = null;
	private EmbeddedWebListener listener = null;
	private volatile boolean disposed = false;

	private final Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
				// Runs on loadThread and reads the package at basePath/packageName through
				// getDecryptFileBytes; a null result ends the load with the spinner removed.
				String path = MrswFileUtils.appendPathStrings(basePath, packageName);
				byte[] fileBytes = MrswMeCLSupporter.getInstance().getDecryptFileBytes(path, libraryManager.getEncryptType());
				if (fileBytes == null) {
					hideIndicator();
					return;
				}

				MrswCallbacks.MrswTaskPreparedCallback callbacks = new MrswCallbacks.MrswTaskPreparedCallback() {
					@Override
					public void onFinished(int result) {
						loadTask = null;
					}

					@Override
					public void onPrepared() {
						// Marks the directory as extracted before posting showPage to the UI
						// thread, so the next startLoad for it skips the decrypt.
						htmlLoadedCache.put(extractDir, true);
						post(new Runnable() {
							@Override
							public void run() {
								if (!disposed) {
									showPage();
								}
							}
						});
					}
				};
				// Shares the lock with dispose: either dispose sees loadTask and cancels it, or
				// this sees disposed and creates no task.
				synchronized (EmbeddedWebLayout.this) {
					if (disposed) {
						return;
					}
					loadTask = new LoadHtmlPackageTask(new ByteArrayInputStream(fileBytes), extractDir, callbacks);
					MrswTaskSupporter.executeTask(loadTask, 19);
				}
		}
	};
	/**
	 * Never started; it only gives startLoad a thread to call isAlive on before the first load,
	 * and startLoad replaces it with a new Thread each time.
	 */
	private Thread loadThread = new Thread(loadRunnable);

	public EmbeddedWebLayout(Context context) {
		super(context);
		libraryManager = MrswLibraryManager.getInstance();
		setBackgroundColor(0x00000000);
	}

	@Override
	public void dispose() {
		libraryManager.removeRequest(this);
		synchronized (this) {
			disposed = true;
			if (loadTask != null) {
				loadTask.cancel(true);
			}
		}
	}

	/**
	 * Inflated once and reused, so a second call while it is shown adds nothing.
	 */
	private void showIndicator() {
		if (indicatorView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			indicatorView = (LinearLayout) layoutInflater.inflate(R.layout.mrsw_widget_indicator, null);
			RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(indicatorView, layoutParams);
		}
	}

	private void hideIndicator() {
		if (indicatorView != null) {
			if (indicatorView.getParent() != null) {
				// Removal is posted because hideIndicator also runs on the load thread, and
				// Android views must be changed on the UI thread.
				post(new Runnable() {
					@Override
					public void run() {
						removeView(indicatorView);
						indicatorView = null;
					}
				});
			}
		}
	}

	public void load(String basePath, String packageName) {
		// Clears an earlier dispose, so the layout can be loaded again.
		disposed = false;
		showIndicator();
		this.basePath = basePath;
		this.packageName = packageName;
		// Extraction goes to filesDir/contentId/packageName, which is also the cache key.
		this.extractDir = MrswFileUtils.appendPathStrings(MrswFileUtils.appendPathStrings(getContext().getFilesDir().getPath(), MrswLibraryManager.getInstance().getContentId()), this.packageName);
		libraryManager.addRequest(this.packageName, 30000, this);
	}

	@Override
	public void onFinished(String packageName, int commandResult, int requestResult) {
		// Any nonzero request result leaves the spinner shown and loads nothing.
		if (requestResult == 0) {
			startLoad();
		}
	}

	@Override
	public boolean onStop() {
		return false;
	}

	@Override
	public boolean onTap() {
		return false;
	}
	
	private void startLoad() {
		// One load at a time: nothing happens while the thread runs or a task is pending.
		if (!loadThread.isAlive() && (loadTask == null)) {
			if (htmlLoadedCache.containsKey(extractDir)) {
				showPage();
			} else {
				loadThread = new Thread(loadRunnable);
				loadThread.start();
			}
		}
	}

	private void showPage() {
		hideIndicator();
		// root.txt names the main page relative to extractDir; if it is missing or unreadable, the
		// empty string makes the URL point at extractDir itself.
		String mainHtmlStr = "";
		File root = new File(extractDir, "root.txt");
		if (root.exists()) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(root);
				int length = inputStream.available();
				byte[] readBuf = new byte[length];
				inputStream.read(readBuf, 0, length);
				byte[] buffer = MrswFileUtils.getBytesRemoveBOM(readBuf, length);
				mainHtmlStr = new String(buffer, "UTF-8");
			} catch (Exception e) {
				// an unreadable root.txt falls back to the package root
			} finally {
				MrswFileUtils.closeSilently(inputStream);
			}
		}
		String mainFilePath = MrswFileUtils.appendPathStrings(extractDir, mainHtmlStr);
		String url = MrswFileUtils.exchangeStringToFileUrl(mainFilePath);
		int mimetype =  MrswFileLoader.loadMimeType(MrswFileUtils.appendPathStrings(extractDir, "mimetype"));
		// Mimetype code 12 selects EmbeddedWebView and any other value EmbeddedWebViewOld; each
		// view is created once, transparent and full size, and reused for later URLs.
		if (mimetype == 12) {
			if (webView == null) {
				webView = new EmbeddedWebView(getContext());
				webView.setBackgroundColor(0x00000000);
				webView.setEmbeddedWebListener(listener);
				addView(webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			webView.loadUrl(url);
		} else {
			if (oldWebView == null) {
				oldWebView = new EmbeddedWebViewOld(getContext());
				oldWebView.setBackgroundColor(0x00000000);
				oldWebView.setEmbeddedWebListener(listener);
				addView(oldWebView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			oldWebView.loadUrl(url);
		}
	}

	/**
	 * Only reaches web views created after this call, because showPage hands the listener over
	 * when it creates a view.
	 */
	public void setEmbeddedWebListener(EmbeddedWebListener listener) {
		this.listener = listener;
	}
}
