/*
 * Runs the comic viewer's home screen. It shows a list of stored contents that the user can open,
 * download, inspect or clear from cache, and its menu offers a local file picker, remote access,
 * settings and info. Work moves as integer messages posted to uiHandler and through overridden
 * BaseActivity hooks. Dialog buttons return through onCallbackDialog, keyed by an eventId, and the
 * viewer and file picker return through onActivityResult. The static fields currentContentId,
 * contentTitle and documentRoot hold the selected content; they must be set before openContent or
 * startDownload, because the later hooks read them.
 */
package jp.co.dalvozo.mccomic.viewer;

import com.github.amlcurran.showcaseview.ShowcaseView;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.mccomic.MCComicLibrary;
import jp.co.dalvozo.mccomic.common.MrswPermissionUtils;
import jp.co.dalvozo.mccomic.common.ToolbarActionItemTarget;
import jp.co.dalvozo.mccomic.interfaces.OnDownloadListener;
import jp.co.dalvozo.mccomic.interfaces.OnShowViewerListener;
import jp.co.dalvozo.mccomic.parameters.MCOContentData;
import jp.co.dalvozo.mccomic.parameters.MCODocumentRoot;
import jp.co.dalvozo.mccomic.viewer.database.DataBaseManager;
import jp.co.dalvozo.mccomic.viewer.database.tables.Contents;
import jp.co.dalvozo.mccomic.viewer.dialogs.BaseDialogFragment;
import jp.co.dalvozo.mccomic.viewer.dialogs.PopupMenuDialogFragment;
import jp.co.dalvozo.mecl.MrswMeCLSupporter;

public class MainActivity extends BaseActivity implements BaseDialogFragment.DialogListener
{
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Set only in onDownloadFinished, so the other methods that use it depend on that hook having
     * run first.
     */
    private MCComicLibrary comicLibrary = null;
    /**
     * Read by onCacheCleared and the user-ID checks, so it too must be set in onDownloadFinished
     * first.
     */
    private AppPreferences appPreferences = null;
    private RecyclerView recyclerView = null;
    /**
     * The serializable data of the item last long-pressed; it stays null until a long press, and
     * showContentData reports an error in that case.
     */
    private MCOContentData contentData = null;

    /**
     * These are static, so they outlive an Activity instance within the same process, and every
     * path that opens or downloads content reads the one shared documentRoot object.
     */
    private static String currentContentId = null;
    private static String contentTitle = null;
    private static MCODocumentRoot documentRoot = new MCODocumentRoot();
    private static String cachePath = null;

    /**
     * Wraps the launch so a missing target app does not crash. The error dialog uses event 4097,
     * and onCallbackDialog answers that event's positive button by searching the market for the
     * file manager.
     */
    private void startActivityForResultSafely(Intent intent, int requestCode)
    {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            showErrorCode(R.string.message_not_found_filemanager, 4097);
        }
    }

    /**
     * Deletes on a worker thread so the UI stays responsive. The result goes back to uiHandler as
     * message 19: the result code travels in arg1 and the deleteAll flag as a Boolean in obj, so
     * the UI side can tell a full wipe from a single-content delete.
     */
    private void deleteCacheInBackground(final boolean deleteAll)
    {
        showProgressDialog(2, getString(R.string.progress_delete_cache));

        (new Thread()
        {
            @Override
            public void run()
            {
                int resultCode = 0;
                // A single delete targets currentContentId, so that field must already name the
                // content chosen from the popup menu.
                if (deleteAll) resultCode = comicLibrary.deleteAllContentCache();
                else resultCode = comicLibrary.deleteContentCache(currentContentId);

                Message msg = uiHandler.obtainMessage(19, resultCode, 0, Boolean.valueOf(deleteAll));
                uiHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Accepts two key shapes. An eight-character key must be all digits and pass a check digit. A
     * key of any other non-empty length is treated as a timed product key that expires on a given
     * day. Empty or null input returns false.
     */
    private boolean isValidInputKey(final String inputKey)
    {
        // These two fixed values are rejected outright. The second one would otherwise pass the
        // check digit: 1+2+3+4+5+6+7 = 28, 28 % 10 = 8, which matches its last digit.
        final String[] SAMPLE_INPUT_KEY =
          {
            "00000000",
            "12345678"
          };
        boolean result = false;

        if (!TextUtils.isEmpty(inputKey)) {
            if (inputKey.length() == 8) {
                // An eight-character key with any non-digit falls through with result still false;
                // it is never tried as a timed key.
                if (TextUtils.isDigitsOnly(inputKey)) {
                    for (int i = 0; i < SAMPLE_INPUT_KEY.length; i++) {
                        if (inputKey.equals(SAMPLE_INPUT_KEY[i])) {
                            return false;
                        }
                    }

                    // The last digit is a check digit: the sum of the other digits modulo 10
                    int digitSum = 0;
                    int i_max = inputKey.length() - 1;
                    // Worked example: "11111117" sums seven 1s to 7, and 7 % 10 = 7 equals the
                    // last digit, so it is valid. "11111118" fails the same test.
                    for (int i = 0; i <= i_max; i++) {
                        if (i == i_max) {
                            result = ((Integer.parseInt("" + inputKey.charAt(i)) == digitSum % 10));
                        } else {
                            digitSum += Integer.parseInt("" + inputKey.charAt(i));
                        }
                    }
                }
            } else {
                // The decoded text is split at its first comma only, and the part after that comma
                // is treated as an end day in yyyyMMdd form.
                final String organizationInfo = MrswMeCLSupporter.decodeTimedProductKey(inputKey);

                if (!TextUtils.isEmpty(organizationInfo)) {
                    String[] listOrganizationInfo = organizationInfo.split(",", 2);
                    Calendar c = Calendar.getInstance();

                    int year = c.get(Calendar.YEAR);
                    // Calendar.MONTH counts from zero, so one is added to get the calendar month
                    // number.
                    int mouth = c.get(Calendar.MONTH) + 1;
                    int day = c.get(Calendar.DATE);

                    // Zero-padded yyyyMMdd strings sort in date order, so a string comparison
                    // works as a date comparison. The key is valid up to the day before the stored
                    // end day; on that day compareTo returns 0, and the key fails.
                    if ((String.format("%04d%02d%02d", year, mouth, day)).compareTo(listOrganizationInfo[1]) < 0) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    private void showTutorial()
    {
        // singleShot with a fixed id lets ShowcaseView record that the tutorial was shown, so it
        // appears only once. The highlight points at the toolbar's file-select action.
        new ShowcaseView.Builder(this)
          .singleShot(1L)
          .withMaterialShowcase()
          .setTarget(new ToolbarActionItemTarget(
             (Toolbar) findViewById(R.id.toolbar),
             R.id.menu_action_main_select_file))
          .setStyle(R.style.ShowcaseTheme)
          .setContentTitle(R.string.showcase_title)
          .setContentText(R.string.showcase_message)
          .hideOnTouchOutside()
          .build();
    }

    /**
     * Opens currentContentId, so that field must be non-null; its equals call would throw
     * otherwise. Each caller sets it first.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void openContent()
    {
        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT)
        {
            // Without read permission, the request goes out with code 101 and this call stops.
            // onRequestPermissionsResult calls openContent again once permission is granted.
            if (!MrswPermissionUtils.isGrantedPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                MrswPermissionUtils.requestPermission(
                        MainActivity.this,
                        101,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE);
                return;
            }
        }

        int resultCode = getStorageErrorCode();
        if (resultCode != 0) {
            showError(resultCode);
        } else {
            // Sample content skips the key check. Both literals in the next test are equal, so all
            // other content goes through the stored user ID.
            if (currentContentId.equals(getString(R.string.sample_content_id))) {
                uiHandler.sendEmptyMessage(17);
            } else if ("production".equals("production")) {
                if (TextUtils.isEmpty(appPreferences.getUserID())) {
                    // Without a stored user ID, dialog 65 is shown to collect one; the entered key
                    // comes back to onCallbackDialog as event 12290.
                    showCustomDialog(65, (Bundle) null);
                } else {
                    if (!isValidInputKey(appPreferences.getUserID())) {
                        // An invalid stored key raises event 12289, and onCallbackDialog handles
                        // that by clearing the ID and asking for a new one.
                        showErrorCode(R.string.message_input_key_expired, 12289);
                    } else {
                        uiHandler.sendEmptyMessage(17);
                    }
                }
            } else {
                uiHandler.sendEmptyMessage(17);
            }
        }
    }

    /**
     * Follows the same permission-then-storage gate as openContent, but uses request code 102, and
     * on success posts message 18 instead of 17.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startDownload()
    {
        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT)
        {
            if (!MrswPermissionUtils.isGrantedPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                MrswPermissionUtils.requestPermission(
                        MainActivity.this,
                        102,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE);
                return;
            }
        }

        int resultCode = getStorageErrorCode();
        if (resultCode != 0) {
            showError(resultCode);
        } else {
            uiHandler.sendEmptyMessage(18);
        }
    }

    /**
     * Keeps the first ten entries in the order getContentsList returns them. For a list of 13,
     * indices 10, 11 and 12 are removed from both the database and the library cache.
     */
    private void trimOldContents()
    {
        ArrayList<Contents> contentsList = DataBaseManager.getContentsList(getApplicationContext());

        for (int i = 0; i < contentsList.size(); i++) {
            if (i >= 10) {
                DataBaseManager.deleteContents(getApplicationContext(), contentsList.get(i).getContentId());
                comicLibrary.deleteContentCache(contentsList.get(i).getContentId());
            }
        }
    }

    /**
     * Passes the stored user ID to dialog 34 under the "uid" key.
     */
    private void showUserId()
    {
        Bundle args = new Bundle();
        args.putString("uid", appPreferences.getUserID());

        showCustomDialog(34, args);
    }

    /**
     * Type 1 and the content title go to the popup; its choices come back through
     * onCallbackDialog, for example 8449 for cache delete and 8705 for content data.
     */
    private void showContentPopupMenu()
    {
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putString("title", contentTitle);

        PopupMenuDialogFragment fragment = PopupMenuDialogFragment.createInstance(args);
        fragment.show(getSupportFragmentManager(), PopupMenuDialogFragment.TAG);
    }

    private void showContentData()
    {
        if (contentData != null) {
            Bundle args = new Bundle();
            args.putSerializable("contentData", contentData);

            showCustomDialog(49, args);
        } else {
            String errorMessage = getString(R.string.message_format_error, getString(R.string.message_function_show_contentdata));
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the cache-delete result. reload is the deleteAll flag: true clears the whole list
     * and every database row, while false removes only currentContentId. On a non-zero result the
     * list and database are left as they were.
     */
    @Override
    protected void onEventResult(int resultCode, boolean reload)
    {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        String resultMessage;

        if (resultCode != 0) {
            resultMessage = getString(R.string.message_format_error, getString(R.string.message_function_delete_cache));
        } else {
            resultMessage = getString(R.string.message_format_success, getString(R.string.message_function_delete_cache));

            if (reload) {
                if (recyclerView != null) {
                    ((ContentsListAdapter) recyclerView.getAdapter()).clearData();
                }
                DataBaseManager.deleteContents(getApplicationContext());
            } else {
                if (recyclerView != null) {
                    // The row is read from the database before it is deleted, because the adapter
                    // removes items matching this record and the row would be gone after the
                    // delete.
                    ArrayList<Contents> contentslist = new ArrayList<>();
                    contentslist.add(DataBaseManager.getContent(getApplicationContext(), currentContentId));
                    ((ContentsListAdapter) recyclerView.getAdapter()).removeDataOf(contentslist);
                }
                DataBaseManager.deleteContents(getApplicationContext(), currentContentId);
            }
        }

        Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the splash logo, then after 800 ms fades it out over 400 ms and runs the tutorial when
     * the fade ends. The storage check starts right away: on an error, the dialog's event 4096
     * makes onCallbackDialog finish the activity; otherwise message 2 is posted.
     */
    @Override
    protected void onDownloadStarted()
    {
        final ImageView splash = (ImageView) findViewById(R.id.image_splash);
        splash.setVisibility(View.VISIBLE);
        splash.setImageResource(R.drawable.splash_logo);

        uiHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(400);

                alphaAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        splash.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                        // do nothing
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        showTutorial();
                    }
                });

                splash.startAnimation(alphaAnimation);
            }
        }, 800);

        int resultCode = getStorageErrorCode();
        if (resultCode != 0) {
            showErrorCode(resultCode, 4096);
        } else {
            uiHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Sets up the library with a cache folder under the app's external cache directory. A non-zero
     * init result goes to the 4096 error path, and the list and preferences are left unset. On
     * success, the list is filled from the database through an adapter whose click and long-press
     * both update the shared selection fields.
     */
    @Override
    protected void onDownloadFinished()
    {
        cachePath = MCComicLibrary.appendPathStrings(getExternalCacheDir().getAbsolutePath(), "mrsw_cache");

        comicLibrary = MCComicLibrary.getInstance();
        int result = comicLibrary.initialize(getApplicationContext(), cachePath);

        if (result != 0) {
            showErrorCode(result, 4096);
        } else {
            appPreferences = AppPreferences.getInstance(getApplicationContext());

            recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            ContentsListAdapter adapter = new ContentsListAdapter(getBaseContext(), new ContentsListAdapter.Listener()
            {
                @Override
                public void onItemClick(Bundle args)
                {
                    // A missing or empty contentId ignores the click, so the shared selection
                    // fields keep their old values.
                    currentContentId = args.getString("contentId", "");

                    if (!TextUtils.isEmpty(currentContentId)) {
                        contentTitle = args.getString("title", "");

                        // The stored document root replaces the shared object, so later code reads
                        // the connection details saved for that content.
                        documentRoot = DataBaseManager.getDocumentRoot(getApplicationContext(), currentContentId);

                        openContent();
                    }
                }

                @Override
                public void onItemLongClick(Bundle args)
                {
                    currentContentId = args.getString("contentId", "");

                    if (!TextUtils.isEmpty(currentContentId)) {
                        contentTitle = args.getString("title", "");

                        documentRoot = DataBaseManager.getDocumentRoot(getApplicationContext(), currentContentId);

                        // Only the long-press path sets contentData, and the popup's "show data"
                        // choice reads it.
                        contentData = (MCOContentData) args.getSerializable("contentData");

                        showContentPopupMenu();
                    }
                }
            });
            // The list is cleared before the database entries are added, so nothing from an
            // earlier setup is shown twice.
            recyclerView.setAdapter(adapter);
            ((ContentsListAdapter) recyclerView.getAdapter()).clearData();
            ((ContentsListAdapter) recyclerView.getAdapter()).addDataOf(DataBaseManager.getContentsList(getApplicationContext()));

            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager.setReverseLayout(false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Applies the user's preferences to the library, then opens the viewer for currentContentId
     * with request code 4097, which returns to onActivityResult.
     */
    @Override
    protected void onCacheCleared()
    {
        comicLibrary.setEnabledLogging(true);
        // The stored web-search preference is used as an index into the URL array resource, so it
        // must lie within that array's bounds.
        comicLibrary.setServiceUriWebSearch(getResources().getStringArray(R.array.settings_service_web_search_urls)[appPreferences.getServiceWebSearch()]);

        // Index 0 leaves the library's dictionary setting as it was; any other index picks its URL
        // from the array resource.
        if (appPreferences.getServiceDictionary() != 0) {
            comicLibrary.setServiceUriDictionary(getResources().getStringArray(R.array.settings_service_dictionary_urls)[appPreferences.getServiceDictionary()]);
        }

        comicLibrary.setEnabledAudioController(appPreferences.enabledAudioController());
        comicLibrary.setEnabledSpeech(appPreferences.enabledSpeech());
        comicLibrary.setEnabledEditor(appPreferences.enabledEditor());

        if (appPreferences.enabledTweet()) {
            comicLibrary.setTweetComponents("YOUR_CONSUMER_KEY", "https", "tweet.callback.example");
        }

        if ("production".equals("evaluation") && appPreferences.isLoadingTrial()) {
            if (MrswUtils.isLargeScreenSize(getApplicationContext())) {
                comicLibrary.setAdvertisementComponents(
                        5,
                        728,
                        90,
                        "http://dev.ads.example/files/ad/10001/adcom728x90.html");
            } else {
                comicLibrary.setAdvertisementComponents(
                        5,
                        320,
                        50,
                        "http://dev.ads.example/files/ad/10001/adcom320x50.html");
            }
        }

        // Show viewer
        OnShowViewerListener onShowViewerListener = new OnShowViewerListener()
        {
            // Codes 0, 1 and -10000 are passed over quietly; any other code shows an error.
            public void onCallback(int resultCode)
            {
                switch (resultCode) {
                    case 0:
                    case 1:
                    case -10000:
                        break;

                    default:
                        showError(resultCode);
                        break;
                }
            }
        };

        int resultCode = comicLibrary.showViewer(this, 4097, currentContentId, documentRoot, appPreferences.isLoadingTrial(), onShowViewerListener);
        if (resultCode != 0) {
            showError(resultCode);
        }
    }

    /**
     * Downloads the selected content's files while a progress dialog runs. It reads
     * currentContentId and documentRoot, so a caller must set them first.
     */
    @Override
    protected void onCacheUpdated()
    {
        showProgressDialog(1, getString(R.string.progress_download));

        // Download contents files
        OnDownloadListener onDownloadListener = new OnDownloadListener()
        {
            // The library reports both the maximum and current progress on each update, so the
            // dialog's range follows the library's count.
            public void onProgressUpdate(int maxProgress, int currentProgress, String fileName)
            {
                if (progressDialog != null) {
                    progressDialog.setMax(maxProgress);
                    progressDialog.setProgress(currentProgress);
                }
            }

            public void onCallback(int resultCode)
            {
                progressDialog.dismiss();

                switch (resultCode) {
                    case 0: {
                        String message = getString(R.string.message_format_success, getString(R.string.message_function_download));
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // -10000 is treated as a cancel; event 10243 in onCallbackDialog calls
                    // cancelDownloadContentFiles.
                    case -10000: {
                        String message = getString(R.string.message_format_cancel, getString(R.string.message_function_download));
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // These two codes show an error and return before the content is recorded.
                    // Every other code, including other errors, still records the content and
                    // refreshes the list below.
                    case -10004:
                    case -10003:
                        showError(resultCode);
                        return;

                    default:
                        showError(resultCode);
                        break;
                }

                // Recording and trimming happen before the refresh, so the list shows at most the
                // ten entries kept by trimOldContents.
                DataBaseManager.insertContents(getApplicationContext(), currentContentId, documentRoot);
                trimOldContents();

                if (recyclerView != null) {
                    ((ContentsListAdapter) recyclerView.getAdapter()).addDataOf(DataBaseManager.getContentsList(getApplicationContext()));
                    recyclerView.scrollToPosition(0);
                }
            }
        };
        int resultCode = comicLibrary.downloadContentFiles(currentContentId, documentRoot, false, onDownloadListener);
        if (resultCode != 0) {
            showError(resultCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the low 16 bits are compared. The support FragmentActivity uses higher bits to
        // route results for requests started from fragments, and the low bits hold the code this
        // activity passed.
        switch (0xFFFF & requestCode) {
            // Return from the viewer. RESULT_OK and RESULT_CANCELED record the content in the
            // database; RESULT_FIRST_USER shows the library's return code without recording. In
            // every case the list is then trimmed and reloaded.
            case 4097: // show library
                if (resultCode == RESULT_OK) {
                    // Bookmark, editor
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        extras.getBoolean("jp.co.dalvozo.library.intent.extra.RETURN_UPDATE_BOOKMARK");
                        extras.getBoolean("jp.co.dalvozo.library.intent.extra.RETURN_UPDATE_EDITOR");
                    }
                    DataBaseManager.insertContents(getApplicationContext(), currentContentId, documentRoot);
                } else if (resultCode == RESULT_FIRST_USER) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        showError(extras.getInt("jp.co.dalvozo.library.intent.extra.RETURN_CODE"));
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    showError(R.string.message_application_error_abnormal_end);
                    DataBaseManager.insertContents(getApplicationContext(), currentContentId, documentRoot);
                }
                trimOldContents();

                if (recyclerView != null) {
                    ((ContentsListAdapter) recyclerView.getAdapter()).addDataOf(DataBaseManager.getContentsList(getApplicationContext()));
                    recyclerView.scrollToPosition(0);
                }

                break;

            // Return from the file picker. The chosen path is saved even if it fails validation,
            // so the next picker opens in the same folder.
            case 4098: // file picker
                if (resultCode == RESULT_OK) {
                    String filePath = data.getData().getPath();
                    appPreferences.setSelectFilePath(filePath);

                    File tempPath = new File(filePath);
                    if (!tempPath.exists() || !MCComicLibrary.validateImportFileExtension(filePath)) {
                        showError(R.string.message_need_select_file);
                    } else {
                        documentRoot.setUrl(String.format("%s%s", "file://", filePath));
                        // The content ID is the hex form of the file name's hashCode; a hash of
                        // 255 gives "ff", and a negative hash gives eight hex digits. Files with
                        // the same name in different folders therefore get the same ID.
                        currentContentId = Integer.toHexString((new File(documentRoot.getUrl())).getName().hashCode());

                        openContent();
                    }
                }

                break;
        }
    }

    /**
     * eventId in args selects the event, and id is the button pressed. Events that do not check id
     * act on any button.
     */
    @Override
    public void onCallbackDialog(Bundle args, int id)
    {
        switch (args.getInt("eventId", 0)) {
            case 4097:
            if (id == DialogInterface.BUTTON_POSITIVE)
            {
                Uri uri = Uri.parse(String.format("market://search?q=pname:%s", "org.openintents.filemanager"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            break;

            // Event 8193 retries opening the current content.
            case 8193:
                openContent();
                break;

            // Both sample events fill the shared documentRoot with the sample server's details
            // before opening or downloading; 10242 downloads only while a network is connected.
            case 10241:
                currentContentId = getString(R.string.sample_content_id);

                documentRoot.setUrl(MrswFileUtils.appendPathStrings("http://samples.example/", "MCComic/Give_My_Regards_to_Black_Jack/"));
                documentRoot.setPortNo(80);
                documentRoot.setAccount("viewer");
                documentRoot.setPassword("PASSWORD_PLACEHOLDER");

                openContent();
                break;

            case 10242:
                currentContentId = getString(R.string.sample_content_id);

                documentRoot.setUrl(MrswFileUtils.appendPathStrings("http://samples.example/", "MCComic/Give_My_Regards_to_Black_Jack/"));
                documentRoot.setPortNo(80);
                documentRoot.setAccount("viewer");
                documentRoot.setPassword("PASSWORD_PLACEHOLDER");

                if (MCComicLibrary.isConnected(getApplicationContext())) {
                    startDownload();
                } else {
                    showError(R.string.message_application_cancel_not_connect_network);
                }

                break;

            case 10243:
                comicLibrary.cancelDownloadContentFiles();
                break;

            case 10497:
                showUserId();
                break;

            // Event 8449 from the popup only asks for confirmation; the delete runs on the
            // positive button of 8450.
            case 8449:
                showMessage(8450, getString(R.string.message_cancelable_delete_cache));
                break;

            case 8450:
                if (id == DialogInterface.BUTTON_POSITIVE) {
                    deleteCacheInBackground(false);
                }
                break;

            case 9985:
                if (id == DialogInterface.BUTTON_POSITIVE) {
                    deleteCacheInBackground(true);
                }
                break;

            // Event 12289 follows an expired key: it clears the stored ID and asks for a new one.
            case 12289:
                appPreferences.setUserID("");
                showCustomDialog(65, (Bundle) null);
                break;

            case 12290:
            {
                final String userId = args.getString("inputKey", "");
                // The key is saved only if it passes isValidInputKey, and then message 17 is
                // posted, as openContent does after a passing check.
                if (isValidInputKey(userId)) {
                    appPreferences.setUserID(userId);

                    uiHandler.sendEmptyMessage(17);
                } else {
                    showError(R.string.message_input_key_error);
                }

                break;
            }

            case 8705:
                showContentData();
                break;

            // Event 4096 goes with fatal setup errors and closes the activity.
            case 4096:
                finish();
                break;
        }
    }

    /**
     * The database is opened before anything reads it. uiHandler must be created before any method
     * posts to it, and message 1 starts the setup sequence.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        DataBaseManager.databaseOpen(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_material_light));
            toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_ActionBar);

            setSupportActionBar(toolbar);
        }

        uiHandler = new EventHandler(this);
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // Closes the database opened in onCreate.
        DataBaseManager.databaseClose();

        android.os.Process.killProcess(android.os.Process.myPid());

        super.onDestroy();
    }

    /**
     * Handles toolbar actions; every branch returns true, so every item counts as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_action_main_select_file) {
            // Invoke the OI File Manager
            Intent intent = new Intent("org.openintents.action.PICK_FILE");
            intent.putExtra("org.openintents.extra.TITLE", "Select file (*.mcm)");
            intent.putExtra("org.openintents.extra.BUTTON_TEXT", "Open");

            String selectFilePath = appPreferences.getSelectFilePath();

            if (!TextUtils.isEmpty(selectFilePath) && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                intent.setData(
                        Uri.parse(String.format("%s%s", "file://",
                                selectFilePath.substring(0, selectFilePath.lastIndexOf("/")))));
            }

            // The package is fixed, so the intent goes only to that file manager; if it is
            // missing, the safe launcher shows the 4097 error.
            intent.setPackage("org.openintents.filemanager");
            startActivityForResultSafely(intent, 4098);
        } else if (itemId == R.id.menu_action_main_remote) {
            showCustomDialog(17, (Bundle) null);
        } else if (itemId == R.id.menu_action_main_delete_all) {
            // Delete All Cache
            showMessage(9985, getString(R.string.message_cancelable_delete_all_cache));
        } else if (itemId == R.id.menu_action_main_settings) {
            showSettingsDialog();
        } else if (itemId == R.id.menu_action_main_info) {
            showCustomDialog(33, (Bundle) null);
        }

        return true;
    }

    /**
     * Codes 101 and 102 match the requests in openContent and startDownload. A grant repeats that
     * same action, and a denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults)
    {
        switch (requestCode) {
            case 101:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted.
                    openContent();
                }
            }
            break;

            case 102:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted.
                    startDownload();
                }
            }
            break;
        }
    }

    /**
     * Restores the selection saved by onSaveInstanceState; a null ID saved earlier comes back as
     * "". The null check covers documentRoot having been reassigned from the database lookup.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        currentContentId = savedInstanceState.getString("ContentID");

        if (documentRoot != null) {
            documentRoot.setUrl(savedInstanceState.getString("DocumentRootURL"));
            documentRoot.setPortNo(savedInstanceState.getInt("DocumentRootPortNo"));
            documentRoot.setAccount(savedInstanceState.getString("DocumentRootAccount"));
            documentRoot.setPassword(savedInstanceState.getString("DocumentRootPassword"));
        }
    }

    /**
     * Null strings are stored as "" so each key is always written.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString("ContentID", currentContentId != null ? currentContentId : "");

        if (documentRoot != null) {
            outState.putString("DocumentRootURL", documentRoot.getUrl() != null ? documentRoot.getUrl() : "");
            outState.putInt("DocumentRootPortNo", documentRoot.getPortNo() != 0 ? documentRoot.getPortNo() : 0);
            outState.putString("DocumentRootAccount", documentRoot.getAccount() != null ? documentRoot.getAccount() : "");
            outState.putString("DocumentRootPassword", documentRoot.getPassword() != null ? documentRoot.getPassword() : "");
        }
    }
}
