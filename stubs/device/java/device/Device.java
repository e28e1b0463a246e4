/*
 * Stand-in for the phone (the host that runs the app), under Robolectric. Not part of the app.
 *
 * It launches the manifest's launcher activity, brings up the activities and services that the app
 * starts, hands an activity's result back to its caller when it finishes, and lets a person use the
 * top window through typed commands (see HELP). An intent for an app that is not installed here
 * (a file manager, a browser, ...) is shown and waits for an "answer" command.
 * It makes the surface of each SurfaceView shown, as a window does.
 * Its text-to-speech engine (Robolectric's) binds to the app's TextToSpeech and has no voice data
 * until its installer (INSTALL_TTS_DATA) is answered ok, which installs voices for every language.
 * It only does what a person or the phone does: it calls none of the app's own methods.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

public class Device {
	public static final String HELP = String.join("\n",
			"click ID [N]        click the Nth (from 1) shown view with that id name in the top window",
			"longclick ID [N]    long-click it (a view that takes no click, as a list row's text, is touched)",
			"type ID TEXT        type TEXT into that view (replacing its text)",
			"enter ID            press the keyboard's action key (Enter, Search, ...) in that field",
			"menu ID             choose the options-menu item with that id name",
			"up                  the toolbar's Up button",
			"back                press Back",
			"button positive|negative|neutral   press the dialog's button",
			"tap X Y | doubletap X Y | longtap X Y   touch the top window at a point (px)",
			"swipe X1 Y1 X2 Y2 [MS]   drag from one point to another in MS (default 100: a flick)",
			"pinch X Y FROM TO   two fingers centred on X,Y moving from FROM to TO px apart",
			"link TEXT           tap the link showing TEXT on the shown web page",
			"answer ok|cancel [PATH]   answer the waiting outside intent (PATH: a file it returns)",
			"unplug              unplug the headset (the phone tells apps that audio is becoming noisy)",
			"wait MS [TEXT]      let MS milliseconds pass (or less, once the screen or a toast shows TEXT)",
			"shot FILE.png       save a screenshot",
			"screen              print the top window again");

	/** An activity on the stack, with the request that started it. */
	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;
		final Entry caller;

		Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Entry caller) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
			this.caller = caller;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Entry> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<String> events = new ArrayList<>();
	/** The shown SurfaceViews whose surface the phone has made. */
	private final Set<SurfaceView> surfaces = new HashSet<>();
	private ShadowActivity.IntentForResult outside;
	private Entry outsideCaller;
	private int toastsSeen;
	private Bitmap frame;
	private final Map<WebView, String> loadedPages = new WeakHashMap<>();
	/** The app's TextToSpeech that the phone's engine bound to last. */
	private TextToSpeech speechBound = ShadowTextToSpeech.getLastTextToSpeechInstance();

	/** The phone last launched: a new launch ends the app it left running, as a new process would. */
	private static Device running;

	/** The sample contents, served by the stand-in content server and zipped into the phone's Download folder. */
	public static final File CONTENTS = new File("stubs/content");

	/**
	 * Starts the phone: the stand-in sites up, storage mounted with the sample as .epubxf files in
	 * Download, the app's permissions granted, the launcher activity started; its windows are drawn
	 * each frame, as on a screen, so scrolls and animations run.
	 */
	public static Device launch() {
		if (running != null) {
			running.end();
		}
		ShadowView.setUseRealDrawTraversals(true);
		Device device = new Device();
		running = device;
		Internet.site("samples.example", new FolderSite(CONTENTS, "viewer", "PASSWORD_PLACEHOLDER"));
		Internet.site("dev.ads.example", new AdSite());
		Internet.site("streaming.example", new StreamingSite(StreamingSite.KEY, "sample01/movie01"));
		TweetSite tweets = new TweetSite("sample_reader", "1", "2", "3", "4", "5", "6");
		Internet.site("tweet.callback.example", tweets);
		Internet.site("pbs.twimg.com", tweets);
		Internet.site("dictionary.example", new DictionarySite("YOUR_USER", "YOUR_PASSWORD"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File[] samples = new File(CONTENTS, "MCComic").listFiles(File::isDirectory);
		for (File sample : samples == null ? new File[0] : samples) {
			zip(sample, new File(download(), sample.getName() + ".epubxf"));
		}
		try {
			String[] permissions = device.app.getPackageManager()
					.getPackageInfo(device.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (permissions != null) {
				shadowOf(device.app).grantPermissions(permissions);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Intent launch = device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName());
		device.start(launch, -1, null);
		device.settle();
		return device;
	}

	/** The phone's Download folder. */
	public static File download() {
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		return dir;
	}

	/** Zips the files of a folder, as entries named by their paths inside it. */
	public static void zip(File folder, File to) {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(to))) {
			java.nio.file.Path base = folder.toPath();
			for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) Files.walk(base).filter(Files::isRegularFile).sorted()::iterator) {
				out.putNextEntry(new ZipEntry(base.relativize(path).toString().replace(File.separatorChar, '/')));
				Files.copy(path, out);
				out.closeEntry();
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * What a person does from the app's start to read the sample online: waits out the splash, closes
	 * the one-time tutorial, chooses the sample's "Read online" and skips the viewer's tutorial.
	 * Returns the viewer's screen.
	 */
	public String openSample() {
		command("wait 1500");
		command("click showcase_button");
		command("menu menu_action_main_remote");
		command("button positive");
		command("wait 3000");
		return command("click mrsw_button_skip");
	}

	/**
	 * What a person does in the open viewer to see its bars, or to put them away: looks once the
	 * screen has settled and, if they are not as wanted, taps the page: below its articles (160,386)
	 * to bring them, on its left margin (5,240), where no page has an article, to put them away.
	 * Returns the screen.
	 */
	public String bars(boolean shown) {
		String screen = command("wait 1000");
		return screen.contains("#mrsw_menu_top") == shown ? screen : command(shown ? "tap 160 386" : "tap 5 240");
	}

	/**
	 * What a person does in the open sample to reach a page: reads the page number on the bars and
	 * turns pages until there (the spine is on the right: a swipe to the right turns to the next
	 * page), which hides the bars; on the page already, puts them away. Returns the page's screen.
	 */
	public String turnTo(int page) {
		String screen = bars(true);
		Matcher number = Pattern.compile("\"Page (\\d+)\"").matcher(screen);
		if (!number.find()) {
			throw new IllegalStateException("no page number shown\n" + screen);
		}
		int at = Integer.parseInt(number.group(1));
		if (at == page) {
			screen = bars(false);
		}
		for (; at != page; at += at < page ? 1 : -1) {
			command(at < page ? "swipe 60 240 300 240" : "swipe 300 240 60 240");
			screen = command("wait 600");
		}
		return screen;
	}

	// ======================================================================
	// Commands
	// ======================================================================

	/** Runs one command line and returns what the phone shows after it. */
	public String command(String line) {
		String[] a = line.trim().split("\\s+", 3);
		String verb = a[0];
		try {
			switch (verb) {
				case "click": press(find(a[1], a.length > 2 ? Integer.parseInt(a[2].trim()) : 1), false); break;
				case "longclick": press(find(a[1], a.length > 2 ? Integer.parseInt(a[2].trim()) : 1), true); break;
				case "type": type(a[1], a.length > 2 ? a[2] : ""); break;
				case "enter": enter(a[1]); break;
				case "menu": menu(a[1]); break;
				case "up": up(); break;
				case "back": back(); break;
				case "button": dialogButton(a[1]); break;
				case "tap": case "doubletap": case "longtap": case "swipe": case "pinch": touch(line.trim().split("\\s+")); break;
				case "link": link(line.trim().split("\\s+", 2)[1]); break;
				case "answer": answer(line.trim().split("\\s+", 3)); break;
				case "unplug": app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)); break;
				case "wait": waitFor(Long.parseLong(a[1]), a.length > 2 ? line.trim().split("\\s+", 3)[2] : null); break;
				case "shot": shot(new File(a[1])); events.add("saved " + a[1]); break;
				case "screen": case "": break;
				case "help": return HELP;
				default: return "unknown command: " + verb + "\n" + HELP;
			}
		} catch (RuntimeException e) {
			settle();
			return "error: " + e + "\n" + screen();
		}
		settle();
		return screen();
	}

	private View find(String idName, int nth) {
		List<View> found = new ArrayList<>();
		View root = topRoot();
		if (root != null) {
			collect(root, idName, found);
		}
		if (found.size() < nth) {
			throw new IllegalArgumentException("no shown view " + idName + (nth > 1 ? " #" + nth : ""));
		}
		return found.get(nth - 1);
	}

	/**
	 * Shown, and at least partly on the screen (bars slid away or empty views are not). A WebView
	 * here lays out no page and stays 0x0: it counts as on the screen where its parent is.
	 */
	private static boolean visible(View view) {
		return view.isShown() && (view.getGlobalVisibleRect(new android.graphics.Rect())
				|| view instanceof android.webkit.WebView && visible((View) view.getParent()));
	}

	private void collect(View view, String idName, List<View> found) {
		if (!visible(view)) {
			return;
		}
		if (idName.equals(idName(view))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), idName, found);
			}
		}
	}

	/** A view that takes no click itself (a list row's text) is touched at its centre, as by a finger. */
	private void press(View view, boolean hold) {
		if (hold ? view.isLongClickable() : view.isClickable()) {
			if (hold) {
				view.performLongClick();
			} else {
				view.performClick();
			}
			return;
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		touch(new String[] {hold ? "longtap" : "tap", String.valueOf(at[0] + view.getWidth() / 2), String.valueOf(at[1] + view.getHeight() / 2)});
	}

	private void type(String idName, String text) {
		View view = find(idName, 1);
		view.requestFocus();
		if (!(view instanceof EditText)) {
			throw new IllegalArgumentException(idName + " takes no text");
		}
		((EditText) view).setText(text);
	}

	private void enter(String idName) {
		View view = find(idName, 1);
		if (!(view instanceof EditText)) {
			throw new IllegalArgumentException(idName + " takes no text");
		}
		view.requestFocus();
		((EditText) view).onEditorAction(((EditText) view).getImeOptions() & EditorInfo.IME_MASK_ACTION);
	}

	private void menu(String idName) {
		int id = idOf(idName);
		for (View root : roots()) {
			for (Toolbar toolbar : toolbars(root, new ArrayList<Toolbar>())) {
				if (toolbar.getMenu().findItem(id) != null) {
					toolbar.getMenu().performIdentifierAction(id, 0);
					return;
				}
			}
		}
		throw new IllegalArgumentException("no menu item " + idName);
	}

	private static List<Toolbar> toolbars(View view, List<Toolbar> found) {
		if (view instanceof Toolbar && view.isShown()) {
			found.add((Toolbar) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				toolbars(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	private void up() {
		for (Toolbar toolbar : toolbars(top().activity().getWindow().getDecorView(), new ArrayList<Toolbar>())) {
			for (int i = 0; i < toolbar.getChildCount(); i++) {
				View child = toolbar.getChildAt(i);
				if (child.getContentDescription() != null && child.isShown() && child.isClickable()) {
					child.performClick();
					return;
				}
			}
		}
		throw new IllegalArgumentException("no Up button");
	}

	private void back() {
		View root = topRoot();
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private void dialogButton(String which) {
		int id = "positive".equals(which) ? android.R.id.button1
				: "negative".equals(which) ? android.R.id.button2 : android.R.id.button3;
		View button = topRoot().findViewById(id);
		if (button == null || !button.isShown()) {
			throw new IllegalArgumentException("no " + which + " button");
		}
		button.performClick();
	}

	private void answer(String[] a) {
		if (outside == null) {
			throw new IllegalStateException("no outside intent is waiting");
		}
		int code = "ok".equals(a[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		Intent data = a.length > 2 ? new Intent().setData(Uri.fromFile(new File(a[2]))) : null;
		ShadowActivity.IntentForResult request = outside;
		if (code == Activity.RESULT_OK && TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA.equals(request.intent.getAction())) {
			for (Locale locale : Locale.getAvailableLocales()) {
				ShadowTextToSpeech.addLanguageAvailability(locale);
			}
		}
		Entry caller = outsideCaller;
		outside = null;
		outsideCaller = null;
		if (request.requestCode >= 0 && stack.contains(caller)) {
			shadowOf(caller.activity()).internalCallDispatchActivityResult(null, request.requestCode, code, data);
		}
	}

	// ======================================================================
	// Web pages
	// ======================================================================

	/**
	 * A web view here loads nothing by itself: the phone does a web engine's part. The http(s) page
	 * the app gives a shown web view is fetched once, keeping the cookies it sets, and the view's client
	 * hears of the load and of each resource (the page, then each src= file); then the script that the
	 * app hands the view with a javascript: URL, if any, is run.
	 */
	private boolean loadPage() {
		WebView web = webView(topRoot());
		WebViewClient client = web == null ? null : shadowOf(web).getWebViewClient();
		String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
		if (client == null || url == null || !url.matches("https?://.*") || url.equals(loadedPages.get(web))) {
			return false;
		}
		loadedPages.put(web, url);
		String html = fetch(url);
		client.onPageStarted(web, url, null);
		client.onLoadResource(web, url);
		Matcher src = Pattern.compile(" src=\"([^\"]*)\"").matcher(html);
		while (src.find()) {
			client.onLoadResource(web, URI.create(url).resolve(src.group(1)).toString());
		}
		client.onPageFinished(web, url);
		String script = shadowOf(web).getLastLoadedUrl();
		if (script.startsWith("javascript:")) {
			run(web, url, html, script.substring("javascript:".length()));
		}
		return true;
	}

	/** A tap on the link showing that text on the shown page: the view goes where it leads. */
	private void link(String text) {
		WebView web = webView(topRoot());
		if (web == null) {
			throw new IllegalArgumentException("no web page is shown");
		}
		String page = loadedPages.get(web);
		Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(page == null ? "" : fetch(page));
		if (!link.find()) {
			throw new IllegalArgumentException("no link " + text);
		}
		String url = URI.create(page).resolve(link.group(1).replace("&amp;", "&")).toString();
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
		}
	}

	/**
	 * The phone has no JavaScript engine: it runs only alert(window.NAME()), where the page sets
	 * window.NAME to a function returning a string literal; the alert goes to the view's chrome client.
	 * Any other script does nothing here.
	 */
	private void run(WebView web, String url, String html, String script) {
		Matcher call = Pattern.compile("alert\\(window\\.(\\w+)\\(\\)\\);?").matcher(script);
		if (!call.matches()) {
			return;
		}
		Matcher function = Pattern.compile("window\\." + call.group(1) + " = function \\(\\) \\{ return '([^']*)'; \\};").matcher(html);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		if (function.find() && chrome != null) {
			chrome.onJsAlert(web, url, function.group(1), new JsResult(result -> { }));
		}
	}

	private static WebView webView(View view) {
		if (view instanceof WebView && view.isShown()) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Fetches a page, keeping the cookies it sets; a page that can't be had is empty. */
	private static String fetch(String url) {
		try {
			java.net.URLConnection connection = new java.net.URL(url).openConnection();
			try (java.io.InputStream in = connection.getInputStream()) {
				for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
					for (String cookie : "Set-Cookie".equalsIgnoreCase(header.getKey()) ? header.getValue() : new ArrayList<String>()) {
						CookieManager.getInstance().setCookie(url, cookie);
					}
				}
				return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			}
		} catch (java.io.IOException e) {
			return "";
		}
	}

	// ======================================================================
	// Touch
	// ======================================================================

	private void touch(String[] a) {
		View root = topRoot();
		float[] n = new float[a.length - 1];
		for (int i = 1; i < a.length; i++) {
			n[i - 1] = Float.parseFloat(a[i]);
		}
		long down = SystemClock.uptimeMillis();
		switch (a[0]) {
			case "tap":
				send(root, down, MotionEvent.ACTION_DOWN, n[0], n[1]);
				pass(50);
				send(root, down, MotionEvent.ACTION_UP, n[0], n[1]);
				break;
			case "doubletap":
				send(root, down, MotionEvent.ACTION_DOWN, n[0], n[1]);
				pass(40);
				send(root, down, MotionEvent.ACTION_UP, n[0], n[1]);
				pass(80);
				down = SystemClock.uptimeMillis();
				send(root, down, MotionEvent.ACTION_DOWN, n[0], n[1]);
				pass(40);
				send(root, down, MotionEvent.ACTION_UP, n[0], n[1]);
				break;
			case "longtap":
				send(root, down, MotionEvent.ACTION_DOWN, n[0], n[1]);
				pass(1000);
				send(root, down, MotionEvent.ACTION_UP, n[0], n[1]);
				break;
			case "swipe": {
				long ms = n.length > 4 ? (long) n[4] : 100;
				int steps = 10;
				send(root, down, MotionEvent.ACTION_DOWN, n[0], n[1]);
				for (int i = 1; i <= steps; i++) {
					pass(ms / steps);
					float f = i / (float) steps;
					send(root, down, MotionEvent.ACTION_MOVE, n[0] + (n[2] - n[0]) * f, n[1] + (n[3] - n[1]) * f);
				}
				send(root, down, MotionEvent.ACTION_UP, n[2], n[3]);
				break;
			}
			case "pinch": {
				float x = n[0], y = n[1], from = n[2], to = n[3];
				int steps = 10;
				send(root, down, MotionEvent.ACTION_DOWN, new float[] {x - from / 2, y});
				pass(10);
				send(root, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
						new float[] {x - from / 2, y, x + from / 2, y});
				for (int i = 1; i <= steps; i++) {
					pass(20);
					float d = from + (to - from) * i / steps;
					send(root, down, MotionEvent.ACTION_MOVE, new float[] {x - d / 2, y, x + d / 2, y});
				}
				send(root, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
						new float[] {x - to / 2, y, x + to / 2, y});
				pass(10);
				send(root, down, MotionEvent.ACTION_UP, new float[] {x - to / 2, y});
				break;
			}
			default:
				throw new IllegalArgumentException(a[0]);
		}
	}

	private void send(View root, long downTime, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
		root.dispatchTouchEvent(event);
		event.recycle();
		ShadowLooper.idleMainLooper();
	}

	// ======================================================================
	// The phone's own work
	// ======================================================================

	/** Lets ms pass, or less as a person waits for something to show: until the screen or a new toast shows the text, if any. */
	private void waitFor(long ms, String text) {
		for (long waited = 0; waited < ms && (text == null || !shows(text)); waited += 100) {
			pass(Math.min(100, ms - waited));
		}
	}

	/** Whether the top window or a toast not yet printed shows the text. */
	private boolean shows(String text) {
		StringBuilder shown = new StringBuilder(shadowOf(app).getShownToasts().size() > toastsSeen ? ShadowToast.getTextOfLatestToast() : "");
		if (topRoot() != null) {
			dump(topRoot(), shown, 1);
		}
		return shown.toString().contains(text);
	}

	/** Lets time pass: the main looper's clock advances while background threads run for real. */
	public void pass(long ms) {
		long left = ms;
		do {
			long step = Math.min(left, 20);
			if (step > 0) {
				try {
					Thread.sleep(step);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
			}
			ShadowLooper.idleMainLooper();
			drawFrame();
			left -= step;
			handleStarts();
		} while (left > 0);
	}

	/**
	 * Draws the windows that changed, as the phone's screen does each frame: Robolectric draws nothing,
	 * and scrolls (a pager settling on its page) move on only when drawn. Without NATIVE graphics the
	 * canvas has no pixels.
	 */
	private void drawFrame() {
		for (View root : roots()) {
			if (root.isDirty() && root.getWidth() > 0 && root.getHeight() > 0) {
				if (ShadowView.useRealGraphics() && frame == null) {
					android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
					frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
				}
				root.draw(ShadowView.useRealGraphics() ? new Canvas(frame) : new Canvas());
			}
		}
	}

	/**
	 * Lets the short time pass that a person takes before the next command (dialogs and animations
	 * are posted with a delay), then brings up or takes down activities and services until nothing changes.
	 */
	public void settle() {
		pass(400);
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			boolean changed = handleStarts();
			if (!loadPage() && !changed) {
				break;
			}
		}
	}

	private boolean handleStarts() {
		boolean changed = false;
		TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (speech != null && speech != speechBound) {
			speechBound = speech;
			shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			changed = true;
		}
		ShadowActivity.IntentForResult started;
		while (!stack.isEmpty() && (started = shadowOf(top().activity()).getNextStartedActivityForResult()) != null) {
			start(started.intent, started.requestCode, top());
			changed = true;
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			startService(service);
			changed = true;
		}
		Intent stopped;
		while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = services.remove(stopped.getComponent().getClassName());
			if (controller != null) {
				controller.destroy();
				changed = true;
			}
		}
		for (String name : new ArrayList<>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				services.remove(name).destroy();
				changed = true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			if (entry.activity().isFinishing() || entry.activity().isDestroyed()) {
				finish(entry);
				changed = true;
			}
		}
		for (View root : roots()) {
			changed |= makeSurfaces(root);
		}
		return changed;
	}

	/** Makes the surface of each newly shown SurfaceView, as a window does, and tells its holder's callbacks. */
	private boolean makeSurfaces(View view) {
		boolean made = false;
		if (view instanceof SurfaceView && view.isShown() && surfaces.add((SurfaceView) view)) {
			SurfaceHolder holder = ((SurfaceView) view).getHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
				callback.surfaceCreated(holder);
			}
			made = true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				made |= makeSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
		return made;
	}

	private void start(Intent intent, int requestCode, Entry caller) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
				component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			}
		}
		Class<? extends Activity> cls = null;
		if (component != null && app.getPackageName().equals(component.getPackageName())) {
			try {
				cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				cls = null;
			}
		}
		if (cls == null) {
			outside = new ShadowActivity.IntentForResult(intent, requestCode);
			outsideCaller = caller;
			events.add("outside intent" + (requestCode >= 0 ? " (waits for answer)" : "") + ": " + intent.toUri(0));
			return;
		}
		if (caller != null) {
			caller.controller.pause().stop();
		}
		Entry entry = new Entry(Robolectric.buildActivity(cls, intent), intent, requestCode, caller);
		stack.add(entry);
		entry.controller.setup();
		events.add("started " + cls.getSimpleName());
	}

	private void finish(Entry entry) {
		boolean wasTop = entry == top();
		Activity activity = entry.activity();
		int code = shadowOf(activity).getResultCode();
		Intent data = shadowOf(activity).getResultIntent();
		stack.remove(entry);
		if (!activity.isDestroyed()) {
			entry.controller.pause().stop().destroy();
		}
		events.add("finished " + activity.getClass().getSimpleName());
		if (wasTop && !stack.isEmpty()) {
			Entry under = top();
			if (entry.requestCode >= 0 && entry.caller == under) {
				shadowOf(under.activity()).internalCallDispatchActivityResult(null, entry.requestCode, code, data);
			}
			under.controller.restart().resume();
		}
	}

	/** Takes down the activities still up, top first (their app's process ends). */
	private void end() {
		for (boolean top = true; !stack.isEmpty(); top = false) {
			Entry entry = stack.remove(stack.size() - 1);
			if (!entry.activity().isDestroyed()) {
				(top ? entry.controller.pause().stop() : entry.controller).destroy();
			}
		}
	}

	private void startService(Intent intent) {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (name == null || !name.startsWith("jp.")) {
			events.add("outside service: " + intent.toUri(0));
			return;
		}
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			try {
				controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name, controller);
		}
		controller.withIntent(intent).startCommand(0, services.size());
	}

	// ======================================================================
	// What the phone shows
	// ======================================================================

	public Activity topActivity() {
		return stack.isEmpty() ? null : top().activity();
	}

	/** The running service of that class, or null. */
	public Service service(Class<? extends Service> cls) {
		ServiceController<? extends Service> controller = services.get(cls.getName());
		return controller == null ? null : controller.get();
	}

	/** The outside intent that waits for an answer, or null. */
	public Intent outsideIntent() {
		return outside == null ? null : outside.intent;
	}

	private Entry top() {
		return stack.get(stack.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private static List<View> roots() {
		try {
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Object instance = global.getMethod("getInstance").invoke(null);
			Field views = global.getDeclaredField("mViews");
			views.setAccessible(true);
			List<View> all = new ArrayList<>((List<View>) views.get(instance));
			List<View> shown = new ArrayList<>();
			for (View view : all) {
				if (view.getVisibility() == View.VISIBLE && view.getWindowToken() != null) {
					shown.add(view);
				}
			}
			return shown;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public View topRoot() {
		List<View> roots = roots();
		return roots.isEmpty() ? null : roots.get(roots.size() - 1);
	}

	/** The top window's visible texts and view ids, and what happened since the last command. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		for (String event : events) {
			out.append("[phone] ").append(event).append('\n');
		}
		events.clear();
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		View root = topRoot();
		String owner = "window";
		for (Entry entry : stack) {
			if (entry.activity().getWindow().getDecorView() == root) {
				owner = entry.activity().getClass().getSimpleName();
			}
		}
		out.append("== ").append(root == null ? "(no window)" : owner + (stack.isEmpty() ? "" : "")).append('\n');
		if (root != null) {
			dump(root, out, 1);
		}
		return out.toString();
	}

	private void dump(View view, StringBuilder out, int depth) {
		if (!visible(view)) {
			return;
		}
		String id = idName(view);
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		if (id != null || (text != null && text.length() > 0) || view instanceof android.webkit.WebView) {
			for (int i = 0; i < depth; i++) {
				out.append("  ");
			}
			out.append(id == null ? "-" : "#" + id).append(' ').append(view.getClass().getSimpleName());
			if (text != null && text.length() > 0) {
				out.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
			}
			if (view instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) view).getLastLoadedUrl() != null) {
				out.append(" <").append(shadowOf((android.webkit.WebView) view).getLastLoadedUrl()).append('>');
			}
			if (view instanceof android.widget.Checkable) {
				out.append(((android.widget.Checkable) view).isChecked() ? " [x]" : " [ ]");
			}
			if (view.isSelected()) {
				out.append(" (selected)");
			}
			if (!view.isEnabled()) {
				out.append(" (disabled)");
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), out, depth + 1);
			}
		}
	}

	private String idName(View view) {
		int id = view.getId();
		if (id == View.NO_ID || id == 0) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private int idOf(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no id " + idName);
		}
		return id;
	}

	/** Draws every shown window into a PNG (needs NATIVE graphics). */
	public void shot(File file) {
		android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : roots()) {
			int x = 0, y = 0;
			ViewGroup.LayoutParams params = root.getLayoutParams();
			if (params instanceof WindowManager.LayoutParams && root.getWidth() < metrics.widthPixels) {
				WindowManager.LayoutParams window = (WindowManager.LayoutParams) params;
				boolean placed = (window.gravity & Gravity.LEFT) == Gravity.LEFT || (window.gravity & Gravity.TOP) == Gravity.TOP;
				x = placed ? window.x : (metrics.widthPixels - root.getWidth()) / 2;
				y = placed ? window.y : (metrics.heightPixels - root.getHeight()) / 2;
			}
			canvas.save();
			canvas.translate(x, y);
			root.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
