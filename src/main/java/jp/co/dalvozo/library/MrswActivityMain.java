/*
 * Runs the main reading screen. It shows a page slider, top and bottom bars, a side drawer, a
 * floating action button menu, float windows for article assets, an embedded movie player, and
 * audio, speech and tweet toolbars. Inner component classes hold these parts, share the activity's
 * fields and add their views to activityLayout. Setup is split across overridden hooks that each
 * build one group and then send a numeric message to messageHandler, and libraryManager must exist
 * before the other groups are built. Slider events reach ViewerComponents and fan out from there;
 * dialog results return through onCallbackDialog by type and action, and child screens return
 * through onActivityResult by request code.
 */
package jp.co.dalvozo.library;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.components.internal.MrswArticleComponents;
import jp.co.dalvozo.common.components.internal.MrswContentComponents;
import jp.co.dalvozo.common.components.internal.MrswMovieComponents;
import jp.co.dalvozo.common.components.internal.MrswViewerComponents;
import jp.co.dalvozo.common.extend.MrswSectionListViewAdapter;
import jp.co.dalvozo.common.listeners.MrswTaskStringResponseListener;
import jp.co.dalvozo.common.parameters.MrswDocumentState;
import jp.co.dalvozo.common.utils.MrswAnimationUtils;
import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.common.utils.MrswHandlerUtils;
import jp.co.dalvozo.common.utils.MrswMediaUtils;
import jp.co.dalvozo.common.utils.MrswNetworkUtils;
import jp.co.dalvozo.common.utils.MrswTextUtils;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.common.utils.MrswVersionUtils;
import jp.co.dalvozo.library.database.DataBaseManager;
import jp.co.dalvozo.library.file.MrswDecryptFileLoader;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;
import jp.co.dalvozo.mecl.AnchorInfo;
import jp.co.dalvozo.mecl.MeCLTables;
import jp.co.dalvozo.mecl.MrswMeCLSupporter;
import jp.co.dalvozo.viewer.EmbeddedMediaPlayerListener;
import jp.co.dalvozo.viewer.EmbeddedMediaPlayerView;
import jp.co.dalvozo.viewer.MenuThumbnailListener;
import jp.co.dalvozo.viewer.MenuThumbnailSlider;
import jp.co.dalvozo.viewer.ViewerListener;
import jp.co.dalvozo.viewer.ViewerSlider;
import jp.co.dalvozo.viewer.dialogs.BaseDialog;
import jp.co.dalvozo.viewer.dialogs.CommonDialogMessage;
import jp.co.dalvozo.viewer.dialogs.CommonDialogProgress;
import jp.co.dalvozo.viewer.dialogs.DialogInputEditorNote;
import jp.co.dalvozo.viewer.dialogs.MrswDialogSupporter;
import jp.co.dalvozo.viewer.floatwindows.BaseFloatWindow;
import jp.co.dalvozo.viewer.floatwindows.FloatWindowImage;
import jp.co.dalvozo.viewer.floatwindows.FloatWindowText;
import jp.co.dalvozo.viewer.floatwindows.FloatWindowWeb;
import jp.co.dalvozo.viewer.functions.edit.MrswEditorSupporter;
import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;
import jp.co.dalvozo.viewer.functions.panel.PanelWindowListener;
import jp.co.dalvozo.viewer.functions.panel.PanelWindowView;
import jp.co.dalvozo.viewer.functions.speech.MrswSpeechSupporter;
import jp.co.dalvozo.viewer.functions.speech.SpeechEngineCallback;
import jp.co.dalvozo.viewer.functions.tap.TapView;
import jp.co.dalvozo.viewer.functions.tap.TapViewListener;
import jp.co.dalvozo.viewer.functions.tweet.MrswTweetSupporter;
import jp.co.dalvozo.viewer.toolbars.BaseToolbar;
import jp.co.dalvozo.viewer.toolbars.MainToolbarAudio;
import jp.co.dalvozo.viewer.toolbars.MainToolbarSpeech;
import jp.co.dalvozo.viewer.toolbars.MainToolbarTweet;

/**
 * Acts as the listener for its own dialogs and toolbars, so the public callback methods below
 * receive button results, cancels and toolbar show and hide events from those components.
 */
public class MrswActivityMain extends BaseActivityMain implements BaseDialog.Listener, BaseToolbar.Listener
{
    private static final String TAG = MrswActivityMain.class.getSimpleName();

    /**
     * Root container found in onViewerPaused. The slider, tap view, panel window, toolbars, float
     * windows, FAB menu and movie player are all added to it, so no code that adds a view may run
     * before onViewerPaused.
     */
    private ViewGroup               activityLayout;

    /**
     * The component groups start null. Setup hooks or the first request that needs a group fill
     * them in. Several call sites use menuComponents, drawerComponents and viewerComponents
     * without a null check, so they rely on setup having finished.
     */
    private ViewerComponents        viewerComponents = null;
    /**
     * Set in onCreateOptionsMenu; until then setBookmarkChecked has nothing to tint and does
     * nothing.
     */
    private MenuItem                bookmarkMenuItem = null;
    private MenuComponents          menuComponents = null;
    private FloatingActionButtonComponents fabComponents = null;
    private FloatWindowComponents   floatWindowComponents = null;
    private DrawerLayoutComponents  drawerComponents = null;
    private TapView                 tapView = null;
    private PanelWindowView         panelWindowView = null;
    /**
     * Set when the dictionary download starts from onCallbackDialog. It is dismissed either by the
     * float window's prepared callback or by onCancelDialog when a message dialog is cancelled.
     */
    private CommonDialogProgress    progressDialog;
    
    /**
     * These four groups are created lazily, on the first request for their toolbar or player, and
     * then reused for the life of the activity.
     */
    private TweetComponents         tweetComponents = null;
    private SpeechComponents        speechComponents = null;
    private AudioComponents         audioComponents = null;
    private MovieComponents         movieComponents = null;
    
    public MrswActivityMain()
    {
        super();

        // The handler is created in the constructor because onCreate sends its first message
        // before any component exists.
        messageHandler = new PrivateHandler(this);
    }
    
    /**
     * Bars are hidden without animation first, so they do not overlap the player. MovieComponents
     * is built on first use, and startMovie stops all other media and replaces any player already
     * shown.
     */
    private void showMovie(int sheetNumber,
            MrswArticleComponents articles, MrswMovieComponents mediaInfo)
    {
        if (menuComponents.barsShown)
        {
            menuComponents.hideMenu(false);
        }
        if (movieComponents == null)
        {
            movieComponents = new MovieComponents();
        }
        movieComponents.startMovie(sheetNumber, articles, mediaInfo);
    }
    
    /**
     * Maps a request code to a child screen: 4098 search, 4100 editor, 4101 tweet authentication,
     * 4099 help, 4097 navigation. Code 8193 starts the TTS data installer and returns at once,
     * with no result and no logging. Unknown codes leave intent null and do nothing. For the other
     * screens the same request code comes back to onActivityResult.
     */
    private void launchScreen(int requestCode, Bundle extras)
    {
        Intent intent = null;
        switch (requestCode)
        {
            case 4098:
                intent = new Intent(getApplicationContext(), MrswActivitySearch.class);
                break;
            case 4100:
                // Only the editor path refits the slider's scale, and only when the slider has
                // been built.
                if (viewerComponents != null)
                {
                    viewerComponents.viewerSlider.fitDisplayScale();
                }
                intent = new Intent(getApplicationContext(), MrswActivityEditor.class);
                break;
            case 4101:
                intent = new Intent(getApplicationContext(), MrswActivityTweetOauth.class);
                break;
            case 4099:
                intent = new Intent(getApplicationContext(), MrswActivityHelp.class);
                break;
            case 4097:
                intent = new Intent(getApplicationContext(), MrswActivityNavigation.class);
                // Navigation gets four pager tabs with the editor enabled and three otherwise,
                // which matches the notes row (tab 3) that the drawer adds only with the editor.
                // This case writes into extras, so its callers must pass a non-null bundle; the
                // other cases accept null.
                int pagerCount = (libraryManager.isEnabledEditor() ? 4 : 3);
                extras.putInt("pagerCount", pagerCount);
                break;
            case 8193:
                // TTSデータのインストール
                Intent installIntent = new Intent();
                // The new-task flag is set because this starts an external installer activity
                // rather than a child screen of this one.
                installIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(installIntent);
                return;
            default:
                break;
        }
        
        if (intent != null)
        {
            // Freezes the drawer in its current open or closed state while the child screen is up.
            // onActivityResult later closes the drawer or unlocks it again.
            drawerComponents.updateDrawerLock();
            // Ends page-view logging with the last flag false before leaving. On a cancelled
            // result onActivityResult starts it again for the same page.
            MrswLogSupporter.postLogPageEnd(getApplicationContext(),
                    viewerComponents.viewerSlider.getCurrentViewNumber(),
                    viewerComponents.viewerSlider.getSpreadMode(),
                    false);

            // Extras travel as one nested bundle under "args", so a null bundle here simply puts a
            // null extra.
            intent.putExtra("args", extras);
            startActivityForResult(intent, requestCode);
        }
    }
    
    /**
     * Fills the web search template from libraryManager by replacing every "@@(query)@@" with the
     * URL-encoded query, then opens the result with ACTION_VIEW. Example: the query "a b" becomes
     * "a+b" inside the template.
     */
    private void searchWeb(String query)
    {
        try
        {
            String service = libraryManager.getServiceUriWebSearch();
            String result = service.replace("@@(query)@@",
                    URLEncoder.encode(query, "UTF-8"));
            
            openIntent(result);
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this branch is a formal
            // catch for the checked exception.
            showToastMessage(getString(R.string.mrsw_message_warning_failed_to_process));
        }
    }
    
    /**
     * Keeps the icon tint and the item's checked flag together, since onOptionsItemSelected reads
     * isChecked to decide the next state.
     */
    private void setBookmarkChecked(boolean checked)
    {
        if (bookmarkMenuItem != null)
        {
            MrswColorUtils.setColorFilter(getApplicationContext(),
                    bookmarkMenuItem.getIcon(), checked);
            
            bookmarkMenuItem.setChecked(checked);
        }
    }
    
    /**
     * Asks the database whether the given view number, in the slider's current spread mode, has an
     * active bookmark, and shows that on the menu icon. It is called on startup, after a mode
     * change and each time the top bar slides in.
     */
    private void updateBookmarkState(int sheetNumber)
    {
        boolean spreadMode = viewerComponents.viewerSlider.getSpreadMode();

        boolean enabled = DataBaseManager.isActiveBookmarkButton(
                getApplicationContext(), sheetNumber, spreadMode);

        setBookmarkChecked(enabled);
    }
    
    /**
     * Same flow as searchWeb, but uses the dictionary service template: every "@@(query)@@" is
     * replaced with the UTF-8 URL-encoded text and the result is opened with ACTION_VIEW.
     */
    private void searchDictionary(String query)
    {
        try
        {
            String service = libraryManager.getServiceUriDictionary();
            String result = service.replace("@@(query)@@",
                    URLEncoder.encode(query, "UTF-8"));

            openIntent(result);
        }
        catch (UnsupportedEncodingException e)
        {
            showToastMessage(getString(R.string.mrsw_message_warning_failed_to_process));
        }
    }
    
    /**
     * Records that other media took over from speech, then stops everything. The flag is written
     * only when speechComponents exists, but stopAllMedia runs either way. removeWindows reads the
     * flag to decide whether the FAB may come back.
     */
    private void setPendingSpeech(boolean pending)
    {
        if (speechComponents != null)
        {
            speechComponents.pendingSpeech = pending;
        }
        
        stopAllMedia();
    }
    
    /**
     * Shows the article layer and hides it again over the configured startup duration. After the
     * platform's long animation time it then hides the bars with animation. Runs once startup ends
     * with no tutorial, or when the tutorial dialog returns type 1.
     */
    private void cancelToast()
    {
        int duration = getResources().getInteger(R.integer.mrsw_animation_duration_hide_asset_with_startup);
        viewerComponents.viewerSlider.showAndHideArticleLayer(duration);

        // Delayed so the bars slide away only after the article layer has begun its show-and-hide.
        messageHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                menuComponents.hideMenu(true);
            }
        }, getResources().getInteger(android.R.integer.config_longAnimTime));
    }
    
    /**
     * Returns true when the major content version, the text before the first dot, is 3 or below.
     */
    private static boolean isLegacyContentVersion()
    {
        boolean legacy = false;
        try
        {
            String contentsVersion = libraryManager.getIssueXmlLoader().getContentsVersion();
            // Example: "3.2" gives 3 and true; "10.1" gives 10 and false. A version with no dot
            // makes indexOf return -1, so substring throws.
            int longVersion = Integer.parseInt(contentsVersion.substring(0, contentsVersion.indexOf(".")));
            legacy = (longVersion <= 3);
        }
        catch (Exception e)
        {
            // Any failure to read or parse the version counts as not legacy: a missing dot, a
            // non-numeric major or a null version all give false.
            legacy = false;
        }
        return legacy;
    }
    
    /**
     * Persists tap-to-turn as on, then adds one full-screen TapView the first time. Later calls
     * reuse it and only refresh whether the tap areas are drawn, following the display preference.
     */
    private void showTapView()
    {
        libraryManager.getPreferences().setEnabledTurningPageOnTap(true);
        
        if (tapView == null)
        {
            tapView = new TapView(getApplicationContext(), new TapViewListener()
            {
                // A left tap goes through onFlickRight and a right tap through onFlickLeft, so the
                // direction of travel follows the spine rules in those two methods.
                public void onTapLeft()
                {
                    viewerComponents.onFlickRight(viewerComponents.viewerSlider.getCurrentViewNumber());
                }
                
                public void onTapRight()
                {
                    viewerComponents.onFlickLeft(viewerComponents.viewerSlider.getCurrentViewNumber());
                }
                
                // A multi-touch tap acts like a tap outside the page: it closes float windows or
                // toggles the bars.
                public void onTapMulti()
                {
                    viewerComponents.onTapPageOutside();
                }
            });
            
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            
            activityLayout.addView(tapView, layoutParams);
        }

        // Read on every call, so turning the display preference on or off takes effect the next
        // time showTapView runs.
        if (libraryManager.getPreferences().isDisplayTapArea())
        {
            tapView.showTapArea();
        }
        else
        {
            tapView.hideTapArea();
        }
    }
    
    /**
     * Persists the preference as off and drops the view. Clearing the field lets showTapView build
     * a new one, with a fresh listener, next time.
     */
    private void hideTapView()
    {
        libraryManager.getPreferences().setEnabledTurningPageOnTap(false);
        
        if (tapView != null)
        {
            activityLayout.removeView(tapView);
            tapView = null;
        }
    }
    
    /**
     * The panel window exists only while it is attached, so a non-null field means it is on
     * screen.
     */
    private boolean isPanelWindowShown()
    {
        return (panelWindowView != null);
    }
    
    /**
     * Removes, disposes and clears the field in that order. The null check lets both the back key
     * and the window's own close call this without double disposal.
     */
    private void removePanelWindow()
    {
        if (panelWindowView != null)
        {
            activityLayout.removeView(panelWindowView);
            panelWindowView.dispose();
            panelWindowView = null;
        }
    }
    
    /**
     * Stops media from other components, pauses speech if it is playing, asks the audio service to
     * pause, and stops the slider's embedded player. Each part is skipped when its component is
     * absent. Speech is paused rather than stopped, so toggleSpeech can later restart it from the
     * paused state.
     */
    private void stopAllMedia()
    {
        MrswMediaUtils.stopOtherMedia(getApplicationContext());
        if (MrswSpeechSupporter.isEnabled() && MrswSpeechSupporter.isPlaying())
        {
            MrswSpeechSupporter.pause();
        }
        if (audioComponents != null)
        {
            audioComponents.pausePlayback();
        }
        if (viewerComponents != null)
        {
            viewerComponents.viewerSlider.stopEmbeddedMediaPlayer();
        }
    }
    
    /**
     * True when any of the three bottom toolbars is currently shown. The speech toolbar needs its
     * own null check because SpeechComponents creates it only inside showToolbar.
     */
    private boolean isAnyToolbarShown()
    {
        return ((audioComponents != null) && (audioComponents.audioToolbar.isShown()))
            || ((speechComponents != null) && (speechComponents.speechToolbar != null) && (speechComponents.speechToolbar.isShown()))
            || ((tweetComponents != null) && (tweetComponents.tweetToolbar.isShown()));
    }
    
    /**
     * Hides all three toolbars without animation. Used when the bars slide in and after a page
     * article tap is handled.
     */
    private void hideToolbars()
    {
        if (audioComponents != null)
        {
            audioComponents.hideToolbar(false);
        }
        if (speechComponents != null)
        {
            speechComponents.hideToolbar(false);
        }
        if (tweetComponents != null)
        {
            tweetComponents.hideToolbar(false);
        }
    }
    
    /**
     * Empty marker methods with no behaviour; they only group the code by area.
     */
    public final void ________Dialog()
    { }

    public final void ________Function_Audio()
    { }

    public final void ________Function_KomaPanel()
    { }

    public final void ________Function_Movie()
    { }

    public final void ________Function_Speech()
    { }

    public final void ________Function_Tap()
    { }

    public final void ________Function_Tweet()
    { }

    public final void ________Intent()
    { }

    public final void ________MenuBar()
    { }

    public final void ________Toolbar()
    { }

    public final void ________Viewer()
    { }
    
    /**
     * Schedules the bars to hide after the platform's short animation time, then builds the panel
     * window once. While a window exists, later navigation taps only hide the menu and keep the
     * current window and region.
     */
    protected void showPanelWindow(int sheetNumber, String regionId)
    {
        messageHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                menuComponents.hideMenu(true);
            }
        }, getResources().getInteger(android.R.integer.config_shortAnimTime));
        
        if (panelWindowView == null)
        {
            panelWindowView = new PanelWindowView(getApplicationContext());
            panelWindowView.setNavigationWindowEventListener(new PanelWindowListener()
            {
                // Pages chosen in the window become view numbers. In spread mode the page is
                // mapped to the sheet that contains it; otherwise the page number is the view
                // number. Returns false to the window.
                public boolean onChangePage(int pageNumber)
                {
                    boolean spreadMode = viewerComponents.viewerSlider.getSpreadMode();
                    int viewNumber = spreadMode ? libraryManager.getIssueXmlLoader().getSheetNumberContainsPage(pageNumber, false) : pageNumber;
                    viewerComponents.moveToPage(viewNumber, spreadMode, true, true);
                    return false;
                }
                
                public void onCloseWindow()
                {
                    removePanelWindow();
                }
            });
            
            activityLayout.addView(panelWindowView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            
            // The starting sheet is the one containing the tapped number under the current spread
            // mode, so the window opens on the same spread the reader is on.
            int sheetNumberContainsPage = libraryManager.getIssueXmlLoader().getSheetNumberContainsPage(sheetNumber, viewerComponents.viewerSlider.getSpreadMode());
            panelWindowView.initialize(sheetNumberContainsPage, regionId);
        }
    }
    
    /**
     * Starts playback of an audio URI. It hides the bars and creates the audio group on first use.
     * The state receiver is registered before the toolbar and playlist, so service broadcasts are
     * caught from the start.
     */
    @Override
    protected void onTextMessage(final String uri)
    {
        if (menuComponents.barsShown)
        {
            menuComponents.hideMenu(false);
        }
        
        if (audioComponents == null)
        {
            audioComponents = new AudioComponents();
            audioComponents.registerStateReceiver();
        }
        audioComponents.showToolbar();
        audioComponents.startPlaylist(uri);
    }
    
    /**
     * Shows the speech toolbar and creates its group on the first call. With isChange true,
     * pendingSpeech is cleared and the toolbar is set to action state 4.
     */
    @Override
    protected void onStableChanged(boolean isChange)
    {
        if (null == speechComponents)
            speechComponents = new SpeechComponents();
        speechComponents.showToolbar(isChange);
    }
    
    /**
     * Closes the screen. It logs the page end with the final flag true, stops all media and
     * cancels the progressive cache task. It then returns whether bookmarks or editor data
     * changed, as boolean extras that the calling screen can read, and finishes.
     */
    @Override
    protected void markClosed()
    {
        super.markClosed();
        
        MrswLogSupporter.postLogPageEnd(getApplicationContext(), viewerComponents.viewerSlider.getCurrentViewNumber(), viewerComponents.viewerSlider.getSpreadMode(), true);
        
        stopAllMedia();
        
        if (libraryManager != null)
        {
            libraryManager.cancelProgressive();
        }
        
        // The result is always RESULT_OK, even when nothing changed; both flags are sent either
        // way.
        Intent intent = new Intent();
        intent.putExtra("jp.co.dalvozo.library.intent.extra.RETURN_UPDATE_BOOKMARK", libraryManager.isUpdateBookmark());
        intent.putExtra("jp.co.dalvozo.library.intent.extra.RETURN_UPDATE_EDITOR", libraryManager.isUpdateEditor());
        
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * First setup step. It reads the two serialized datasets from the launching intent, builds the
     * library manager from them and prepares decryption for the content's encrypt type. Every
     * later step reads libraryManager.
     */
    @Override
    protected void onViewerReady()
    {
        final Intent intent = getIntent();
        MrswViewerComponents viewerComponents = ((MrswViewerComponents)(intent.getSerializableExtra("DATASET_VIEWER")));
        MrswContentComponents contentComponents = ((MrswContentComponents)(intent.getSerializableExtra("DATASET_CONTENT")));
        libraryManager = MrswLibraryManager.createInstance(getApplicationContext(), viewerComponents, contentComponents);
        MrswDecryptFileLoader.initialize(libraryManager.getEncryptType());
        MeCLTables tables = libraryManager.getIssueXmlLoader().getDefaultMeCLTables();
        // MeCL is started only when the default tables carry a viewer setting. Content type 3 is
        // passed to it as type 1, and every other type is passed unchanged.
        if (TextUtils.isEmpty(tables.getViewerSetting()) == false) {
            String contentsPath = libraryManager.getCacheContentDirectoryPath();
            int densityDpi = getResources().getDisplayMetrics().densityDpi;
            int xType = libraryManager.getContentType();
            if (xType == 3) {
                xType = 1;
            }
            int encryptType = libraryManager.getEncryptType();
            MrswMeCLSupporter.getInstance().initializeMeCL(contentsPath, densityDpi, xType, encryptType, tables);
        }
        
        MrswHandlerUtils.sendMessage(messageHandler, 65584);
    }
    
    /**
     * Builds the drawer wrapper, finds activityLayout and paints it with the content's background
     * colour. It also pads the display view below the status bar. Must run after libraryManager
     * exists and before any step that adds views.
     */
    @Override
    protected void onViewerPaused()
    {
        drawerComponents = new DrawerLayoutComponents();

        activityLayout = (ViewGroup)findViewById(R.id.mrsw_layout_activity_view);
        int backgroundColor = libraryManager.getScreenBackgroundColor(getApplicationContext());
        activityLayout.setBackgroundColor(backgroundColor);
        
        ViewGroup layout = (ViewGroup)findViewById(R.id.mrsw_layout_display_view);
        // The display view is optional in the layout; without it no padding is applied and the
        // base class is not told about it.
        if (null != layout)
        {
            applyStatusBarPadding(layout);
            onContentViewAdded(layout);
        }
        
        MrswHandlerUtils.sendMessage(messageHandler, 65539);
    }
    
    /**
     * Starts the progressive cache task and feeds its progress into the top bar. It then sets up
     * speech when enabled, followed by the editor and tweet supporters.
     */
    @Override
    protected void onEditorClosed()
    {
        libraryManager.initializeCacheFileSupporter(getApplicationContext());
        // Max and progress are kept in fields, and one reusable runnable applies both through
        // runOnUiThread. Example: onNotifyMax(200), then onProgressUpdate(50), shows 50 of 200.
        libraryManager.startProgressive(new MrswCallbacks.MrswTaskProgressCallback()
        {
            private int maxValue = 0;
            private int progressValue = 0;

            private final Runnable updateRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // Skipped before the menu is built, and after hideProgressView has cleared
                    // progressBar, so late updates are dropped.
                    if (null != menuComponents && null != menuComponents.topBar.progressBar)
                    {
                        menuComponents.topBar.progressBar.setMax(maxValue);
                        menuComponents.topBar.progressBar.setProgress(progressValue);
                    }
                }
            };

            public void onProgressUpdate(int value)
            {
                progressValue = value;
                runOnUiThread(updateRunnable);
            }

            // Result 0 asks for the strip to fade out; any other result removes it at once. See
            // hideProgressView.
            public void onFinished(int result)
            {
                if (menuComponents != null)
                {
                    menuComponents.hideProgressView(result == 0);
                }
            }
            
            // Only stored, not shown: the new max appears with the next progress update.
            public void onNotifyMax(int max)
            {
                maxValue = max;
            }
        });
        if (libraryManager.isEnabledSpeech())
        {
            // 読み上げ機能のオプション設定
            SpeechEngineCallback callbacks = new SpeechEngineCallback()
            {
                // Decrypts a speech resource file through the MeCL supporter using this content's
                // encrypt type.
                public byte[] getDecryptFileBytes(String filePath)
                {
                    MrswMeCLSupporter mecl = MrswMeCLSupporter.getInstance();
                    byte[] bytes = mecl.getDecryptFileBytes(filePath, libraryManager.getEncryptType());
                    return bytes;
                }

                // Shows confirm dialog 24 with a title and a message about system TTS settings.
                // onCallbackDialog handles action 24, on the positive button, by opening the TTS
                // data installer.
                public void showCannotSystemTTSAlert()
                {
                    Bundle extras = new Bundle();
                    extras.putString("title", getString(R.string.mrsw_speech_system_title));
                    extras.putString("message", getString(R.string.mrsw_speech_system_message_settings));
                    showConfirmDialog(24, extras);
                }
            };

            // 読み上げ機能の初期化
            String language = libraryManager.getWorkingLanguageCode();
            // The metadata's primary language, when present, overrides the working language code
            // for speech.
            if (!TextUtils.isEmpty(libraryManager.getMetadataPrimaryLanguage()))
            {
                language = libraryManager.getMetadataPrimaryLanguage();
            }
            MrswSpeechSupporter.initialize(getApplicationContext(), language, libraryManager.getIssueXmlLoader().getTts(), callbacks);
        }

        // The editor and tweet supporters are set up whether or not speech is enabled.
        libraryManager.initializeEditorSupporter();
        libraryManager.initializeTweetSupporter();
        
        MrswHandlerUtils.sendMessage(messageHandler, 65538);
    }
    
    /**
     * Builds the menu wrapper and its top bar. The toolbar becomes the action bar, so the options
     * menu is built on it. Needs drawerComponents from onViewerPaused, because the drawer layout
     * is switched to full screen here.
     */
    @Override
    protected void onDownloadStarted()
    {
        menuComponents = new MenuComponents();
        menuComponents.topBar.initialize();
        setSupportActionBar(menuComponents.topBar.toolbar);

        // Only with a stable system UI layout does content draw under the status bar, so only then
        // does the toolbar need the extra top padding.
        if (isSystemUiLayoutStable())
        {
            applyStatusBarPadding((View)menuComponents.topBar.toolbar);
        }

        setLayoutFullscreen((Object)drawerComponents.drawerLayout);
        
        MrswHandlerUtils.sendMessage(messageHandler, 65540);
    }
    
    /**
     * Creates the slider at the page saved in the database and adds it to activityLayout. It then
     * creates the float window holder, which the article tap handlers expect to exist.
     */
    @Override
    protected void onDownloadFinished()
    {
        viewerComponents = new ViewerComponents();
        viewerComponents.initialize();

        // Added without layout params, so activityLayout's defaults apply.
        activityLayout.addView(viewerComponents.viewerSlider);
        
        floatWindowComponents = new FloatWindowComponents();
        
        MrswHandlerUtils.sendMessage(messageHandler, 65541);
    }
    
    /**
     * Initializes the bottom bar. It reads the slider's spread mode and the saved page, so it must
     * run after onDownloadFinished has built viewerComponents.
     */
    @Override
    protected void onDownloadFailed()
    {
        menuComponents.bottomBar.initialize();
        MrswHandlerUtils.sendMessage(messageHandler, 65552);
    }
    
    /**
     * Builds the FAB. Its initialize adds the pop-up menu to activityLayout and reads
     * libraryManager's feature flags, so it needs both of them already set up.
     */
    @Override
    protected void onSearchFinished()
    {
        fabComponents = new FloatingActionButtonComponents();
        fabComponents.initialize();
        
        MrswHandlerUtils.sendMessage(messageHandler, 65568);
    }
    
    /**
     * Fills the drawer list. The editor, tweet and search sections appear only when libraryManager
     * enables them.
     */
    @Override
    protected void onTweetPosted()
    {
        drawerComponents.initialize();
        
        MrswHandlerUtils.sendMessage(messageHandler, 65689);
    }
    
    /**
     * Last setup step. It sets the bookmark icon for the current view, warns when the content
     * version is above 3 or cannot be read, and either marks completion when the database requests
     * it or warns when network content is offline and only cached pages can be viewed.
     */
    @Override
    protected void onWatermarkChanged()
    {
        int sheetNumber = viewerComponents.viewerSlider.getCurrentViewNumber();
        
        updateBookmarkState(sheetNumber);
        
        // Example: "4.0" is not legacy, so the unsupported-version dialog appears; "3.0" shows
        // nothing.
        if (!isLegacyContentVersion())
        {
            Bundle extras = new Bundle();
            extras.putString("message", getString(R.string.mrsw_message_warning_unsupported_version));
            
            showConfirmDialog(3, extras);
        }
        
        boolean request = DataBaseManager.isCompletionRequest(getApplicationContext(), libraryManager.getContentId(), libraryManager.getWorkingLanguageCode());
        if (request)
        {
            libraryManager.setCompletion();
        }
        else
        {
            // The cached-only warning is checked only when no completion request is pending.
            if ((libraryManager.isNetworkContentUrl()) && (!MrswNetworkUtils.isConnected(getApplicationContext())))
            {
                Bundle extras = new Bundle();
                extras.putString("message", getString(R.string.mrsw_message_warning_view_only_cached));
                
                showConfirmDialog(3, extras);
            }
        }
        
        // When the tutorial is not shown, the start-up hide runs now. Otherwise onCallbackDialog
        // runs it when a dialog of type 1 returns.
        boolean showTutorial = MrswDialogSupporter.showTutorialDialog(getSupportFragmentManager(), 1);
        if (!showTutorial)
        {
            cancelToast();
        }
        
        // Restores the tap view when the saved preference had tap-to-turn on.
        if (libraryManager.getPreferences().enabledTurningPageOnTap())
        {
            showTapView();
        }
    }
    
    /**
     * Shows the tweet toolbar and creates its group on the first call.
     */
    @Override
    protected void onTimelineRefreshed()
    {
        if (null == tweetComponents)
            tweetComponents = new TweetComponents();
        tweetComponents.showToolbar();
    }
    
    /**
     * Handles child screens by the request code given to launchScreen. The current view and spread
     * mode are read first, so viewerComponents must exist. RESULT_OK and RESULT_CANCELED have
     * separate handling; any other result code only reaches the drawer step at the end, with
     * closeDrawer false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        int sheetNumber = viewerComponents.viewerSlider.getCurrentViewNumber();
        boolean spreadMode = viewerComponents.viewerSlider.getSpreadMode();
        
        boolean closeDrawer = false;
        
        if (resultCode == RESULT_OK)
        {
            final Bundle extras = data.getExtras();

            switch (requestCode)
            {
                case 4098:
                    if (extras != null)
                    {
                        // fragmentId picks the payload. 4353 carries a document state with page,
                        // asset and range ids; 4354 carries only a page id. Other values move
                        // nowhere, but the drawer still closes.
                        int fragmentId = extras.getInt("fragmentId", 0);
                        if (fragmentId == 4353)
                        {
                            MrswDocumentState documentState = (MrswDocumentState)extras.getSerializable("documentState");
                            if (documentState != null)
                            {
                                final int viewNumber = libraryManager.getIssueXmlLoader().getViewNumberByPageId(documentState.getPageId(), spreadMode);
                                final String assetId = documentState.getAssetId();
                                final String rangeId = documentState.getRangeId();
                                // With both an asset and a range id, the move happens first. The
                                // highlight runs from moveToPageThen's TIME_MEDIUM delay, once the
                                // target view is current. Otherwise only the page changes.
                                if (!assetId.isEmpty() && !rangeId.isEmpty())
                                {
                                    Runnable rangeRunnable = new Runnable()
                                    {
                                        public void run()
                                        {
                                            ArrayList<String> ranges = new ArrayList<String>();
                                            ranges.add(rangeId);
                                            viewerComponents.viewerSlider.setHighlight(viewNumber, assetId, ranges);
                                        }
                                    };
                                    // toast false skips the delayed drawer close inside the move,
                                    // since closeDrawer below already schedules one.
                                    viewerComponents.moveToPageThen(viewNumber, spreadMode, false, false, rangeRunnable);
                                }
                                else
                                {
                                    viewerComponents.moveToPage(viewNumber, spreadMode, false, false);
                                }
                            }
                        }
                        if (fragmentId == 4354)
                        {
                            String pageId = extras.getString("pageId");
                            int viewNumber = libraryManager.getIssueXmlLoader().getViewNumberByPageId(pageId, spreadMode);
                            viewerComponents.moveToPage(viewNumber, spreadMode, false, false);
                        }
                    }
                    closeDrawer = true;
                    break;
                case 4100:
                    viewerComponents.viewerSlider.updateEditorLayer();
                    // After TIME_MEDIUM the navigation icon is reset to the back arrow tinted with
                    // the primary colour. The same reset runs on a cancelled editor result.
                    messageHandler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            menuComponents.topBar.toolbar.setNavigationIcon(MrswColorUtils.getColorFilter(getApplicationContext(), R.drawable.mrsw_menu_back, R.color.mrsw_colorPrimary));
                        }
                    }, libraryManager.TIME_MEDIUM);
                    closeDrawer = true;
                    break;
                case 4101:
                    // Only a completed login leads to tutorial dialog 3, delayed by TIME_MEDIUM.
                    // This case leaves closeDrawer false.
                    if (libraryManager.getPreferences().isLoginTweet())
                    {
                        messageHandler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                MrswDialogSupporter.showTutorialDialog(getSupportFragmentManager(), 3);
                            }
                        }, libraryManager.TIME_MEDIUM);
                    }
                    break;
                case 4097:
                    // Navigation returns a page id, which is mapped into the current mode's view
                    // number before moving.
                    if (extras != null) {
                        String pageId = extras.getString("pageId");
                        int isNavi = libraryManager.getIssueXmlLoader().getViewNumberByPageId(pageId, spreadMode);
                        viewerComponents.moveToPage(isNavi, spreadMode, false, false);
                    }
                    closeDrawer = true;
                    break;
                default:
                    break;
            }
        }
        else if (resultCode == RESULT_CANCELED)
        {
            // A cancelled editor also refreshes its layer, because edits may have been saved
            // before the cancel.
            switch (requestCode)
            {
                case 4100:
                    viewerComponents.viewerSlider.updateEditorLayer();
                    messageHandler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            menuComponents.topBar.toolbar.setNavigationIcon(MrswColorUtils.getColorFilter(getApplicationContext(), R.drawable.mrsw_menu_back, R.color.mrsw_colorPrimary));
                        }
                    }, libraryManager.TIME_MEDIUM);
                    closeDrawer = true;
                    break;
                case 4098:
                    closeDrawer = true;
                    break;
                case 4099:
                // Help and navigation cancels leave the drawer where it was; below it is only
                // unlocked while the bars are shown.
                case 4097:
                    closeDrawer = false;
                    break;
                default:
                    closeDrawer = false;
                    break;
            }
            // Restarts the page log that launchScreen ended. Only the cancel path restarts it
            // here; page moves on the OK path log through moveToPageThen.
            MrswLogSupporter.postLogPageStart(getApplicationContext(), sheetNumber, spreadMode);
        }
        
        // The delayed close also hides the bars with animation when it fires. Otherwise the lock
        // set in launchScreen is lifted only while the bars are shown, because hidden bars keep
        // the drawer locked closed.
        if (closeDrawer)
        {
            drawerComponents.closeDrawerDelayed(libraryManager.TIME_SHORT);
        }
        else
        {
            if (menuComponents.barsShown)
            {
                drawerComponents.unlockDrawer();
            }
        }
    }
    
    /**
     * Back closes the topmost layer first, in a fixed order: open drawer, open FAB pop-up, movie
     * player, float windows, panel window, then anything the slider handles itself. Only when none
     * of them takes the key does markClosed finish the screen.
     */
    @Override
    public void onBackPressed()
    {
        boolean force = false;
        
        if ((drawerComponents != null) && (drawerComponents.isDrawerOpen()))
        {
            drawerComponents.closeDrawers();
        }
        else if ((fabComponents != null) && (fabComponents.isMenuShown()))
        {
            fabComponents.closeMenu();
        }
        else if ((movieComponents != null) && (movieComponents.isPlayerShown()))
        {
            movieComponents.hidePlayer();
        }
        else if ((floatWindowComponents != null) && (floatWindowComponents.hasWindow()))
        {
            floatWindowComponents.fadeOutWindows();
        }
        else if (isPanelWindowShown())
        {
            removePanelWindow();
        }
        else if (viewerComponents.viewerSlider.onBackPressed())
        {
            // 無処理
        }
        else
        {
            // Reached only when no layer took the back key, so the screen closes with its result
            // extras.
            force = true;
        }

        if (force)
        {
            markClosed();
        }
    }
    
    /**
     * Routes dialog results by the "type" and "action" ints in the dialog's args. Where the choice
     * matters, button is compared with Dialog.BUTTON_POSITIVE. Every path except type 1 ends by
     * scheduling the delayed drawer close, which also hides the bars.
     */
    public void onCallbackDialog(Bundle args, int button)
    {
        // A missing action defaults to 0, which matches no inner case, so such a dialog only
        // triggers the drawer close.
        final int action = args.getInt("action", 0);
        
        switch (args.getInt("type", 0))
        {
            // Type 1 returns before the drawer close, so the start-up hide in cancelToast is the
            // only effect.
            case 1:
                cancelToast();
                return;
                
            case 100:
                switch (action)
                {
                    case 1:
                        libraryManager.refreshStorageFlag();
                        break;
                    case 6:
                        // A positive answer opens tweet authentication and slides the tweet
                        // toolbar away with animation.
                        if (button == Dialog.BUTTON_POSITIVE)
                        {
                            launchScreen(4101, null);
                            if (tweetComponents != null)
                            {
                                tweetComponents.hideToolbar(true);
                            }
                        }
                        break;
                    case 22:
                        // Positive: a progress dialog is shown on the UI thread, and the download
                        // starts with the callback that showFloatWindow stored before asking. On
                        // success that callback reopens the same float window, and when finished
                        // it dismisses the progress dialog. Negative: the tapped article is
                        // deselected.
                        if (button == Dialog.BUTTON_POSITIVE) {
                            // 辞書のダウンロード
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    Bundle extras = new Bundle();
                                    extras.putString("message", getString(R.string.mrsw_message_progress_processing));

                                    progressDialog = CommonDialogProgress.createInstance(extras);
                                    progressDialog.show(getSupportFragmentManager(), CommonDialogProgress.TAG);
                                }
                            });
                            
                            // Needs floatWindowComponents and its preparedCallback from the
                            // showFloatWindow call that raised this dialog.
                            MrswSpeechSupporter.downloadDictionary(getApplicationContext(), floatWindowComponents.preparedCallback);
                        }
                        else {
                            viewerComponents.viewerSlider.clearArticleSelection();
                        }
                        break;
                    case 24:
                        if (button == Dialog.BUTTON_POSITIVE)
                        {
                            // TTSデータのインストール
                            launchScreen(8193, null);
                        }
                        break;
                    default:
                        break;
                }
                break;
                
            case 200:
                switch (action)
                {
                    case 200:
                        launchScreen(4101, null);
                        break;
                    case 213:
                    {
                        // Stores the tweet preference and shows or hides FAB row 2 with mainHide
                        // true, so the main button follows when it is the first or last visible
                        // row. Then the slider's tweet layer is toggled.
                        boolean enabled = args.getBoolean("enabled", false);
                        libraryManager.getPreferences().setEnabledTweet(enabled);
                        if (enabled)
                        {
                            fabComponents.showItem(2, true);
                        }
                        else
                        {
                            fabComponents.hideItem(2, true);
                        }
                        viewerComponents.viewerSlider.toggleTweetLayer();
                        break;
                    }
                    default:
                        break;
                }
                break;
                
            case 300:
                switch (action)
                {
                    case 201:
                    {
                        // Closes any open balloon, moves to the tweet's page, and after
                        // moveToPageThen's TIME_MEDIUM delay opens the balloon for that tweet id.
                        // Missing ids default to empty strings.
                        viewerComponents.viewerSlider.hideTweetBalloon();
                        
                        final String tweetId = args.getString("tweetId", "");
                        final Runnable tapTweetRunnable = new Runnable()
                        {
                            public void run()
                            {
                                viewerComponents.viewerSlider.showTweetBalloon(tweetId);
                            }
                        };
                        
                        String pageId = args.getString("pageId", "");
                        boolean spreadMode = viewerComponents.viewerSlider.getSpreadMode();
                        
                        int viewNumber = libraryManager.getIssueXmlLoader().getViewNumberByPageId(pageId, spreadMode);
                        viewerComponents.moveToPageThen(viewNumber, spreadMode, false, false, tapTweetRunnable);
                        break;
                    }
                    case 202:
                    {
                        // Opens the account's profile page in a browser through openIntent when
                        // the screen name is not empty; an empty name does nothing.
                        String screenName = args.getString("screenName", "");
                        if (!TextUtils.isEmpty(screenName))
                        {
                            openIntent(String.format("https://twitter.com/%s", screenName));
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
                
            case 400:
            {
                // enabled is read once for the whole type. Action 203 shows or hides FAB row 1,
                // and action 1001 adds or removes the tap view. Action 212 ignores it and opens
                // the TTS data installer.
                boolean enabled = args.getBoolean("enabled", false);
                switch (action)
                {
                    case 203:
                        if (enabled)
                        {
                            fabComponents.showItem(1, true);
                        }
                        else
                        {
                            fabComponents.hideItem(1, true);
                        }
                        break;
                    case 212:
                        // TTSデータのインストール
                        launchScreen(8193, null);
                        break;
                    case 1001:
                        if (enabled)
                        {
                            showTapView();
                        }
                        else
                        {
                            hideTapView();
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
                
            case 501:
                switch (action)
                {
                    case 100:
                    {
                        // A missing input id defaults to -1 and a missing text to empty. Both are
                        // passed to the slider's note update.
                        int noteInputId = args.getInt("inputId", -1);
                        String noteText = args.getString("inputText", "");
                        viewerComponents.viewerSlider.updateInputNote(noteInputId, noteText);
                        break;
                    }
                    default:
                        break;
                }
                break;
                
            case 502:
                switch (action)
                {
                    // Only action 255 refreshes the tweet layer; others only close the drawer.
                    case 255:
                        viewerComponents.viewerSlider.updateTweetLayer();
                        break;
                    default:
                        break;
                }
                break;
                
            case 601:
                switch (action)
                {
                    // Action 222 stops speech through the same path as the speech toolbar's stop
                    // button.
                    case 222:
                        speechComponents.onClickStop();
                        break;
                    default:
                        break;
                }
                break;
                
            default:
                break;
        }
        
        // Reached by every type but 1, including unknown types and actions.
        drawerComponents.closeDrawerDelayed(libraryManager.TIME_SHORT);
    }
    
    /**
     * Handles dialogs closed without a button, by tag. Cancelling the progress dialog stops the
     * dictionary download. Cancelling a message dialog also dismisses the progress dialog if one
     * was created. Cancelling note input clears the slider's pending intercept action. Every tag
     * then schedules the delayed drawer close.
     */
    public void onCancelDialog(String tag)
    {
        if (tag.equals(CommonDialogProgress.TAG))
        {
            MrswSpeechSupporter.cancelDownloadDictionary(getApplicationContext());
        }
        if (tag.equals(CommonDialogMessage.TAG) && progressDialog != null)
        {
            progressDialog.dismiss();
        }
        if (tag.equals(DialogInputEditorNote.TAG))
        {
            viewerComponents.viewerSlider.clearInterceptAction();
        }

        drawerComponents.closeDrawerDelayed(libraryManager.TIME_SHORT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        // Re-applies the new configuration to the resources with the system display metrics, so
        // later resource lookups match the new orientation and size.
        getResources().updateConfiguration(newConfig, Resources.getSystem().getDisplayMetrics());
        
        if (viewerComponents != null)
        {
            boolean spreadMode = MrswUtils.getSpreadMode(newConfig);

            // Only a change of spread mode rebuilds the slider. In spread mode view numbers count
            // sheets, otherwise pages, so the page saved in the database is mapped again rather
            // than reusing the old number.
            if (viewerComponents.viewerSlider.isChangedSpreadMode(spreadMode))
            {
                String pageId = DataBaseManager.getCurrentPageId(getApplicationContext());
                int viewNumber = libraryManager.getIssueXmlLoader().getViewNumberByPageId(pageId, spreadMode);
                Rect screenRect = MrswUtils.getDefaultDisplayRect(this);
                viewerComponents.viewerSlider.changeConfiguration(viewNumber, spreadMode, screenRect);

                // The seek bar's max changes with the mode, because the number of views differs.
                // The range, position, page label and bookmark icon are all reset for the new view
                // number.
                menuComponents.setPageRange(viewNumber, spreadMode);

                updateBookmarkState(viewNumber);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before any setup hook looks up views by id.
        setContentView(R.layout.mrsw_activity_main);

        // ステータスバーやナビゲーションバーがレイアウトに影響を及ぼさないようにする設定
        setSystemUiLayoutStable();

        // No component exists yet. The groups are built later by the hook methods, after this
        // message reaches messageHandler.
        MrswHandlerUtils.sendMessage(messageHandler, 65537);
    }
    
    /**
     * Ends page-view logging while a dialog covers the page and passes the dialog's view to
     * onContentViewAdded, as onViewerPaused does for the display layout. onDestroyDialog starts
     * the log again.
     */
    public void onCreateDialog(View view)
    {
        MrswLogSupporter.postLogPageEnd(getApplicationContext(), viewerComponents.viewerSlider.getCurrentViewNumber(), viewerComponents.viewerSlider.getSpreadMode());

        if (null != view)
            onContentViewAdded(view);
    }
    
    /**
     * Inflates the menu and tints the bookmark and drawer icons with the primary colour. The
     * bookmark item is kept so later state changes can retint it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (libraryManager.getIssueXmlLoader().hasMeCLText())
        {
        }

        getMenuInflater().inflate(R.menu.mrsw_activity_main, menu);

        bookmarkMenuItem = menu.findItem(R.id.mrsw_action_bookmark);
        MrswColorUtils.setPrimaryColorFilter(getApplicationContext(), bookmarkMenuItem.getIcon());

        MenuItem menuItem = menu.findItem(R.id.mrsw_action_menu);
        MrswColorUtils.setPrimaryColorFilter(getApplicationContext(), menuItem.getIcon());
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // The audio service and receiver are torn down only when audio control is enabled and
        // audio has actually been used.
        if ((libraryManager != null) && (libraryManager.isEnabledAudioController()) && (audioComponents != null))
        {
            audioComponents.unregisterStateReceiver();
        }
        
        if (viewerComponents != null)
            viewerComponents.viewerSlider.dispose();
        
        // Releases speech and MeCL globals before the process is ended.
        MrswSpeechSupporter.dispose();
        MrswMeCLSupporter.getInstance().finalizeMeCL();
        { // force stop
            // Kills this app's own process after the releases above.
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        }
        super.onDestroy();
    }
    
    /**
     * Restores full-screen flags on the given view and starts page-view logging again for the
     * current view, reversing onCreateDialog.
     */
    public void onDestroyDialog(View view)
    {
        if (null != view)
            setLayoutFullscreen((Object)view);
        MrswLogSupporter.postLogPageStart(getApplicationContext(), viewerComponents.viewerSlider.getCurrentViewNumber(), viewerComponents.viewerSlider.getSpreadMode());
    }
    
    /**
     * Only an animated hide brings the FAB main button back; a hide without animation leaves it as
     * it is.
     */
    public void onHideToolbar(boolean useAnimation)
    {
        if ((useAnimation) && (fabComponents != null))
        {
            fabComponents.showMainButton();
        }
    }
    
    /**
     * Text opens dialog 400, the same one the drawer's viewer settings row opens. Bookmark flips
     * the icon from the item's checked state and then toggles the database. Menu opens the drawer,
     * and home closes the screen. Every selection is still passed on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.mrsw_action_text)
        {
            openDialog(400);
        }
        else if (id == R.id.mrsw_action_bookmark)
        {
            // The icon is flipped before the database write. The two stay in step because
            // updateBookmarkState resets the icon from the database on every page show.
            setBookmarkChecked(!item.isChecked());
            menuComponents.toggleBookmark();
        }
        else if (id == R.id.mrsw_action_menu)
        {
            drawerComponents.openDrawer();
        }
        else if (id == android.R.id.home)
        {
            markClosed();
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Called when a toolbar is about to appear. type selects which toolbar stays: 0 audio, 1
     * speech, 2 tweet. The other two are hidden without animation, and the FAB main button is
     * hidden while a toolbar is up. Example: type 1 hides audio and tweet and keeps speech.
     */
    public void onShowToolbar(int type)
    {
        if (fabComponents != null)
        {
            fabComponents.hideMainButton();
        }
        
        // Showing the audio toolbar also makes FAB row 0 available, so audio can be reopened from
        // the menu later.
        if (type != 0)
        {
            if (audioComponents != null)
            {
                audioComponents.hideToolbar(false);
            }
        }
        else
        {
            if (fabComponents != null)
            {
                fabComponents.showItem(0, false);
            }
        }
        
        if ((type != 1) && (speechComponents != null))
        {
            speechComponents.hideToolbar(false);
        }
        
        if ((type != 2) && (tweetComponents != null))
        {
            tweetComponents.hideToolbar(false);
        }
    }
    
    /**
     * Gaining focus starts the page log for the current view; losing it ends it with the final
     * flag true. Nothing is logged before the slider exists.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        
        if (viewerComponents != null)
        {
            if (hasFocus)
            {
                MrswLogSupporter.postLogPageStart(getApplicationContext(), viewerComponents.viewerSlider.getCurrentViewNumber(), viewerComponents.viewerSlider.getSpreadMode());
            }
            else
            {
                MrswLogSupporter.postLogPageEnd(getApplicationContext(), viewerComponents.viewerSlider.getCurrentViewNumber(), viewerComponents.viewerSlider.getSpreadMode(), true);
            }
        }
    }
    
    
    
    /// UI
    
    public void openIntent(String uriText)
    {
        // Default action for links and services is ACTION_VIEW.
        openIntent(Intent.ACTION_VIEW, uriText);
    }

    /**
     * Logs tap event 86 with the current view and the URI before launching, so the attempt is
     * recorded even when no app can open it.
     */
    public void openIntent(String action, String uriText)
    {
        int viewNumber = viewerComponents.viewerSlider.getCurrentViewNumber();
        boolean spreadMode = viewerComponents.viewerSlider.getSpreadMode();
        MrswLogSupporter.postLogTapEvent(getApplicationContext(), 86, viewNumber, spreadMode, uriText);
        // Any failure to parse or start, including no matching activity, is reported with the same
        // warning toast.
        try
        {
            Intent intent = new Intent(action, Uri.parse(uriText));
            startActivity(intent);
        }
        catch (Exception e)
        {
            showToastMessage(getString(R.string.mrsw_message_warning_failed_to_process));
        }
    }
    
    
    
    /**
     * Drives audio playback through MrswServiceAudioController. Toolbar buttons become intents
     * with action strings sent by startService. The service's state broadcasts come back through a
     * receiver, posted onto messageHandler, and update the toolbar. The toolbar view is created
     * once and then only shown or hidden.
     */
    protected class AudioComponents
    {
        private MainToolbarAudio    audioToolbar;
        private BroadcastReceiver   stateReceiver;
        private IntentFilter        intentFilter;
        /**
         * Background worker that writes a decrypted copy of an encrypted audio file. At most one
         * runs at a time, as startPlaylist checks isAlive before starting another.
         */
        private Thread prepareThread = null;
        
        /**
         * Every button maps to one controller action; values such as repeat, position and rate
         * travel as extras on the same intent.
         */
        private final MainToolbarAudio.EventListener eventListener = new MainToolbarAudio.EventListener()
        {
            public void onClickBackSkip()
            {
                Intent intent = new Intent(getApplicationContext(), MrswServiceAudioController.class);
                intent.setAction("action.CONTROLLER_BACKSKIP");
                sendToService(intent);
            }
            
            public void onClickRepeat(boolean checked)
            {
                Intent intent = new Intent(getApplicationContext(), MrswServiceAudioController.class);
                intent.setAction("action.CONTROLLER_REPEAT");
                intent.putExtra("extra.REPEAT", checked);
                sendToService(intent);
            }
            
            public void onPause()
            {
                Intent intent = new Intent(getApplicationContext(), MrswServiceAudioController.class);
                intent.setAction("action.CONTROLLER_PAUSE");
                sendToService(intent);
            }
            
            // Marks speech pending and stops other media before asking the service to play from
            // trackCount, so speech and audio never play together.
            public void onPlay(int trackCount)
            {
                setPendingSpeech(true);

                Intent intent = new Intent(getApplicationContext(), MrswServiceAudioController.class);
                intent.setAction("action.CONTROLLER_PLAY");
                intent.putExtra("extra.POSITION", trackCount);
                sendToService(intent);
            }
            
            // The rate goes only to the service here; startPlaylist reads the stored preference
            // for the initial rate.
            public void onPlaybackRateChanged(float playbackRate)
            {
                Intent intent = new Intent(getApplicationContext(), MrswServiceAudioController.class);
                intent.setAction("action.PLAYBACK_SPEED_CHANGED");
                intent.putExtra("extra.PLAYBACK_RATE", playbackRate);
                sendToService(intent);
            }
            
            // Position and state are sent together so the service can rebuild its notification.
            public void onPositionChanged(int position, MrswServiceAudioController.SoundControllerState state)
            {
                Intent intent = new Intent(getApplicationContext(), MrswServiceAudioController.class);
                intent.setAction("action.UPDATE_NOTIFICATION");
                intent.putExtra("extra.POSITION", position);
                intent.putExtra("extra.STATE", state);
                sendToService(intent);
            }
            
            public void onStop()
            {
                Intent intent = new Intent(getApplicationContext(), MrswServiceAudioController.class);
                intent.setAction("action.CONTROLLER_STOP");
                sendToService(intent);
            }
        };
        
        public AudioComponents()
        {
            // 処理なし
        }
        
        /**
         * All commands go through startService, which starts the service if it is not running and
         * delivers the intent to it.
         */
        private void sendToService(Intent intent)
        {
            intent.getAction();

            startService(intent);
        }
        
        /**
         * PREPARE_PLAYLIST enables the toolbar controls, and SEND_STATE hands the whole intent to
         * the toolbar to read; other actions are ignored. The registered filter lists only
         * SEND_STATE.
         */
        private void handleStateIntent(Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("action.PREPARE_PLAYLIST"))
            {
                audioToolbar.setEnabledSoundController(true);
            }
            else if (action.equals("action.SEND_STATE"))
            {
                audioToolbar.setStateSoundController(intent);
            }
        }
        
        /**
         * The first call creates the toolbar and adds it to activityLayout; later calls only show
         * it again.
         */
        protected void showToolbar()
        {
            if (audioToolbar == null)
            {
                audioToolbar = new MainToolbarAudio(MrswActivityMain.this);
                audioToolbar.initialize(true, eventListener);
                
                activityLayout.addView(audioToolbar);
            }
            else
            {
                audioToolbar.show();
            }
        }
        
        /**
         * Builds a PREPARE_PLAYLIST intent with the repeat setting, playback rate, title, cover
         * art path and encrypt type, then adds the audio file path and sends it. Any exception
         * while building or sending is swallowed, so a failure leaves the toolbar waiting with no
         * message.
         */
        protected void startPlaylist(final String uri)
        {
            // Speech is marked pending and all media stopped before audio prepares.
            setPendingSpeech(true);

            try
            {
                Intent intent = new Intent(getApplicationContext(), MrswServiceAudioController.class);
                intent.setAction("action.PREPARE_PLAYLIST");
                intent.putExtra("extra.REPEAT", libraryManager.getPreferences().isLoopingAudio());
                intent.putExtra("extra.PLAYBACK_RATE", libraryManager.getPreferences().getAudioPlaybackRate());
                intent.putExtra("extra.TITLE", libraryManager.getMetadataTitle());
                intent.putExtra("extra.COVER_ART", libraryManager.getCacheContentFilePath(libraryManager.getMetadataCoverPath()));
                intent.putExtra("extra.ENCRYPT_TYPE", libraryManager.getEncryptType());
                
                final String cachedPath = libraryManager.getCacheContentFilePath(uri);
                // Unencrypted content plays straight from the cache path. Encrypted content needs
                // a decrypted copy in the local file directory, and an existing copy is reused
                // without rewriting.
                if (!libraryManager.isNonEncryptType())
                {
                    final String filePath = MrswFileUtils.getLocalFileDirectoryPath(MrswActivityMain.this.getApplicationContext(), uri);
                    MrswFileUtils.makeParentDirectory(filePath);
                    if (!MrswFileUtils.existFile(filePath))
                    {
                        // While a copy is still being written, the new request is dropped; the
                        // running thread starts playback only for the URI it was started with.
                        if (prepareThread != null && prepareThread.isAlive()) return;
                        prepareThread = new Thread(new Runnable()
                        {
                            public void run()
                            {
                                try
                                {
                                    // Result 0 means the copy was written. startPlaylist then runs
                                    // again on the UI thread, now finds the file, and sends the
                                    // intent. Any other result, or running out of memory, leaves
                                    // nothing playing and nothing shown.
                                    if (MrswMeCLSupporter.writeEncryptFile(cachedPath, filePath, libraryManager.getEncryptType()) == 0)
                                    {
                                        runOnUiThread(new Runnable()
                                        {
                                            public void run()
                                            {
                                                startPlaylist(uri);
                                            }
                                        });
                                    }
                                }
                                catch (OutOfMemoryError e)
                                {
                                }
                            }
                        });
                        // Low priority keeps the copy from competing with UI work; the method
                        // returns right away, before any intent is sent.
                        prepareThread.setPriority(Thread.MIN_PRIORITY);
                        prepareThread.start();
                        return;
                    }
                    else
                    {
                        intent.putExtra("extra.FILE_PATH", filePath);
                    }
                }
                else
                {
                    intent.putExtra("extra.FILE_PATH", cachedPath);
                }

                sendToService(intent);
            }
            catch (Exception e)
            {
                // 処理なし
            }
        }
        
        /**
         * Does nothing until the toolbar has been created.
         */
        protected void hideToolbar(boolean animate)
        {
            if (audioToolbar != null)
            {
                audioToolbar.hide(animate);
            }
        }
        
        /**
         * Registers once per registration cycle. The receiver only posts work to messageHandler,
         * so handleStateIntent runs on the handler's thread rather than inside onReceive.
         */
        protected void registerStateReceiver()
        {
            if (stateReceiver == null)
            {
                intentFilter = new IntentFilter();
                intentFilter.addAction("action.SEND_STATE");

                stateReceiver = new BroadcastReceiver()
                {
                    public void onReceive(Context context, final Intent intent)
                    {
                        if (getPackageName().equals(context.getPackageName()))
                        {
                            messageHandler.post(new Runnable()
                            {
                                public void run()
                                {
                                    intent.getAction();
                                    handleStateIntent(intent);
                                }
                            });
                        }
                    }
                };

                registerReceiver(stateReceiver, intentFilter);
            }
        }
        
        /**
         * Stops the controller service as well as unregistering. Clearing both fields lets
         * registerStateReceiver register again later.
         */
        protected void unregisterStateReceiver()
        {
            if (stateReceiver != null)
            {
                Intent intent = new Intent(getApplicationContext(), MrswServiceAudioController.class);
                stopService(intent);

                unregisterReceiver(stateReceiver);

                stateReceiver = null;
                intentFilter = null;
            }
        }
        
        /**
         * Sends the same pause command as the toolbar's pause button.
         */
        protected void pausePlayback()
        {
            eventListener.onPause();
        }
    }
    
    /**
     * Owns the speech toolbar and forwards its play, pause and stop to the float text window,
     * where speech runs. pendingSpeech marks that other media took over; removeWindows reads it.
     */
    protected class SpeechComponents implements MainToolbarSpeech.EventListener
    {
        private MainToolbarSpeech speechToolbar;
        private boolean pendingSpeech = false;
        
        public SpeechComponents()
        { }
        
        /**
         * The toolbar is created and added on the first call and shown again later. isReSetting
         * clears pendingSpeech and sets action state 4.
         */
        protected void showToolbar(boolean isReSetting)
        {
            if (null == speechToolbar)
            {
                speechToolbar = new MainToolbarSpeech(MrswActivityMain.this);
                speechToolbar.initialize(true, this);

                activityLayout.addView(speechToolbar);
            }
            else
            {
                speechToolbar.show();
            }
            if (isReSetting)
            {
                pendingSpeech = false;
                if (speechToolbar != null)
                {
                    speechToolbar.onChangedAction(4);
                }
            }
            
            // Raised to the top of activityLayout so views added after it, such as float windows,
            // do not cover it.
            if (null != speechToolbar)
                speechToolbar.bringToFront();
        }
        
        protected void hideToolbar(boolean isAnimation)
        {
            if (null != speechToolbar)
                speechToolbar.hide(isAnimation);
        }
        
        /**
         * Does nothing without float windows; toggleSpeech further requires a text window.
         */
        public void onClickPlayPause()
        {
            if (floatWindowComponents != null)
            {
                floatWindowComponents.toggleSpeech();
            }
        }

        public void onClickStop()
        {
            if (floatWindowComponents != null)
            {
                floatWindowComponents.stopSpeech();
            }
        }

        /**
         * Opens dialog 601 with a voice selection title. onCallbackDialog handles type 601 action
         * 222 by stopping speech.
         */
        public void showDialogSelectSpeaker()
        {
            Bundle extras = new Bundle();
            extras.putString("title", getString(R.string.mrsw_speech_dialog_title_voice));
            openDialog(601, extras);
        }
    }
    
    /**
     * Owns the tweet toolbar. Its listener restores the FAB when the toolbar closes, asks for
     * authentication through confirm dialog 6, and loads tweets for the current sheet into dialog
     * 300.
     */
    protected class TweetComponents
    {
        private MainToolbarTweet tweetToolbar;
        
        public TweetComponents() {
        }
        
        private final MainToolbarTweet.EventListener eventListener = new MainToolbarTweet.EventListener()
        {
            public void onClose()
            {
                if ((fabComponents != null))
                {
                    fabComponents.showMainButton();
                }
            }

            public void showOauth()
            {
                Bundle extras = new Bundle();
                extras.putString("message", getString(R.string.mrsw_tweet_settings_description_authentication));
                
                showConfirmDialog(6, extras);
            }
            
            public void showTimeline()
            {
                // Asks for tweets for every page number on the current sheet, joined with commas.
                // The raw response and the sheet number go to dialog 300.
                MrswTweetSupporter.getTweetListResponse(libraryManager.getIssueXmlLoader().getPageNumberString(viewerComponents.getSheetNumber(), true, ","), new MrswTaskStringResponseListener()
                {
                    public void onFinish(String result)
                    {
                        Bundle extras = new Bundle();
                        extras.putString("responseData", result);
                        extras.putInt("sheetNumber", viewerComponents.getSheetNumber());

                        openDialog(300, extras);
                    }
                });
            }
        };

        /**
         * The first call creates the toolbar and adds it to activityLayout; later calls only show
         * it again.
         */
        protected void showToolbar()
        {
            if (tweetToolbar == null)
            {
                tweetToolbar = new MainToolbarTweet(MrswActivityMain.this);
                tweetToolbar.initialize(true, eventListener);

                activityLayout.addView(tweetToolbar);
            }
            else
            {
                tweetToolbar.show();
            }
        }

        protected void hideToolbar(boolean animate)
        {
            if (tweetToolbar != null)
            {
                tweetToolbar.hide(animate);
            }
        }
    }
    
    /**
     * Wraps the navigation drawer. It builds a sectioned item list from the feature flags, sends
     * row taps to screens and dialogs, and provides open, close, lock and delayed close helpers.
     * Gravity 5 is Gravity.RIGHT, so the drawer is the right-hand one.
     */
    protected class DrawerLayoutComponents
    {
        /**
         * One drawer row. id becomes the row view's id in getViewItem, which is how onItemClick
         * tells rows apart.
         */
        private class NavigationDrawerItem
        {
            private int id;
            private int iconRes;
            private String title;
            
            public NavigationDrawerItem(int id, int iconRes, String title)
            {
                this.id = id;
                this.iconRes = iconRes;
                this.title = title;
            }
        }
        
        private DrawerLayout drawerLayout;
        
        public DrawerLayoutComponents()
        {
            drawerLayout = (DrawerLayout)findViewById(R.id.mrsw_widget_drawerlayout);
            // Any drawer state change, whether dragging, settling or idle, hides the slider's
            // article layer. The slider must therefore exist before the drawer can be moved.
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
            {
                public void onDrawerClosed(View drawerView)
                {
                    // 無処理
                }
                
                public void onDrawerOpened(View drawerView)
                {
                    // 無処理
                }
                
                public void onDrawerSlide(View drawerView, float slideOffset)
                {
                    // 無処理
                }
                
                public void onDrawerStateChanged(int newState)
                {
                    viewerComponents.viewerSlider.hideArticleLayer();
                }
            });
        }
        
        /**
         * Builds the sections in the order of the title array: 0 editor (pen, note, highlight), 1
         * tweet settings, 2 search, 3 navigation (thumbnails, chapters, bookmarks, plus notes with
         * the editor), 4 viewer settings, 5 help and about.
         */
        protected void initialize()
        {
            ListView listView = (ListView)findViewById(R.id.mrsw_menu_drawer);
            if (listView != null)
            {
                if (isSystemUiLayoutStable())
                {
                    // With a stable layout the list draws under the status bar, so it is padded by
                    // that height.
                    listView.setPadding(0, getStatusBarHeight(), 0, 0);
                }
                
                List<String> sections = new ArrayList<String>();
                List<List<NavigationDrawerItem>> items = new ArrayList<List<NavigationDrawerItem>>();
                
                String[] sectionTitles = getResources().getStringArray(R.array.mrsw_drawer_sections);
                for (int i = 0; i < sectionTitles.length; i++)
                {
                    List<NavigationDrawerItem> sectionItemList = new ArrayList<NavigationDrawerItem>();
                    switch (i)
                    {
                        case 0:
                        {// Editor
                            if (libraryManager.isEnabledEditor()) {
                                sections.add(sectionTitles[i]);

                                sectionItemList.add(new NavigationDrawerItem(301, R.drawable.mrsw_drawer_pen, getString(R.string.mrsw_drawer_item_pen)));
                                sectionItemList.add(new NavigationDrawerItem(302, R.drawable.mrsw_drawer_note, getString(R.string.mrsw_drawer_item_note)));
                                sectionItemList.add(new NavigationDrawerItem(303, R.drawable.mrsw_drawer_highlight, getString(R.string.mrsw_drawer_item_highlight)));
                            } else {
                                // continue skips both the section title and the empty item list,
                                // so titles and item lists stay paired index for index.
                                continue;
                            }
                        }
                        break;
                        
                        case 1:
                        {// Twitter
                            if (libraryManager.isEnabledTweet()) {
                                sections.add(sectionTitles[i]);

                                sectionItemList.add(new NavigationDrawerItem(401, R.drawable.mrsw_drawer_tweet, getString(R.string.mrsw_drawer_item_tweet_settings)));
                            } else {
                                continue;
                            }
                        }
                        break;

                        case 2:
                        {// Search
                            if (libraryManager.hasString()) {
                                sections.add(sectionTitles[i]);

                                sectionItemList.add(new NavigationDrawerItem(101, R.drawable.mrsw_drawer_search, getString(R.string.mrsw_drawer_item_search)));
                            } else {
                                continue;
                            }
                        }
                        break;
                        
                        case 3:
                        {// Navigation
                            sections.add(sectionTitles[i]);
                            
                            sectionItemList.add(new NavigationDrawerItem(501, R.drawable.mrsw_drawer_thumbnails, getString(R.string.mrsw_drawer_item_thumbnails)));
                            sectionItemList.add(new NavigationDrawerItem(502, R.drawable.mrsw_drawer_chapters, getString(R.string.mrsw_drawer_item_chapters)));
                            sectionItemList.add(new NavigationDrawerItem(503, R.drawable.mrsw_drawer_bookmarks, getString(R.string.mrsw_drawer_item_bookmarks)));
                            // Editor
                            if (libraryManager.isEnabledEditor()) {
                                sectionItemList.add(new NavigationDrawerItem(504, R.drawable.mrsw_drawer_notes, getString(R.string.mrsw_drawer_item_notes)));
                            }
                        }
                        break;
                        
                        case 4:
                        {// ViewSetting
                            sections.add(sectionTitles[i]);
                            
                            sectionItemList.add(new NavigationDrawerItem(601, R.drawable.mrsw_drawer_settings, getString(R.string.mrsw_drawer_item_viewer_settings)));
                        }
                        break;
                        
                        case 5:
                        {// About / Help
                            sections.add(sectionTitles[i]);
                            
                            sectionItemList.add(new NavigationDrawerItem(701, R.drawable.mrsw_drawer_help, getString(R.string.mrsw_drawer_item_help)));
                            sectionItemList.add(new NavigationDrawerItem(702, R.drawable.mrsw_drawer_about, getString(R.string.mrsw_drawer_item_about)));
                        }
                        break;
                        
                        default:
                            break;
                    }
                    
                    items.add(sectionItemList);
                }
                
                NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(getBaseContext(), sections, items);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    // Switches on the row view id set by the adapter. Rows 301 to 303 set editor
                    // mode 1 to 3 and open the editor at the current view. Rows 501 to 504 open
                    // navigation at tab 0 to 3 with the current sheet. Rows 401 and 601 open
                    // dialogs 200 and 400, 101 opens search, 701 help, and 702 shows dialog 10
                    // with the title.
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        int viewNumber = 0;
                        Bundle extras = null;
                        
                        switch (view.getId())
                        {
                            case 301:
                                MrswEditorSupporter.getSharedInstance().setModeType(1);
                                
                                viewNumber = viewerComponents.viewerSlider.getCurrentViewNumber();
                                
                                extras = new Bundle();
                                extras.putInt("viewNumber", viewNumber);

                                launchScreen(4100, extras);
                                break;
                                
                            case 302:
                                MrswEditorSupporter.getSharedInstance().setModeType(2);
                                
                                viewNumber = viewerComponents.viewerSlider.getCurrentViewNumber();
                                
                                extras = new Bundle();
                                extras.putInt("viewNumber", viewNumber);

                                launchScreen(4100, extras);
                                break;
                                
                            case 303:
                                MrswEditorSupporter.getSharedInstance().setModeType(3);
                                
                                viewNumber = viewerComponents.viewerSlider.getCurrentViewNumber();
                                
                                extras = new Bundle();
                                extras.putInt("viewNumber", viewNumber);

                                launchScreen(4100, extras);
                                break;
                                
                            case 401:
                                openDialog(200, new Bundle());
                                break;
                                
                            case 501:
                                extras = new Bundle();
                                extras.putInt("position", 0);
                                extras.putInt("sheetNumber", viewerComponents.getSheetNumber());
                                launchScreen(4097, extras);
                                break;
                                
                            case 502:
                                extras = new Bundle();
                                extras.putInt("position", 1);
                                extras.putInt("sheetNumber", viewerComponents.getSheetNumber());
                                launchScreen(4097, extras);
                                break;
                                
                            case 503:
                                extras = new Bundle();
                                extras.putInt("position", 2);
                                extras.putInt("sheetNumber", viewerComponents.getSheetNumber());
                                launchScreen(4097, extras);
                                break;
                                
                            case 504:
                                extras = new Bundle();
                                extras.putInt("position", 3); // 0:Thumb 1:Chapter 2:Bookmark 3:Notes
                                extras.putInt("sheetNumber", viewerComponents.getSheetNumber());
                                launchScreen(4097, extras);
                                break;

                            case 601:
                                openDialog(400);
                                break;
                                
                            case 101:
                                launchScreen(4098, null);
                                break;
                                
                            case 701:
                                launchScreen(4099, null);
                                break;
                                
                            case 702:
                                extras = new Bundle();
                                extras.putString("title", libraryManager.getMetadataTitle());
                                
                                openDialog(10, extras);
                                break;
                                
                            default:
                                break;
                        }
                        
                        // Every row tap, matched or not, ends by scheduling the drawer close,
                        // which also hides the bars.
                        drawerComponents.closeDrawerDelayed(libraryManager.TIME_SHORT);
                    }
                });
            }
        }
        
        /**
         * One shared runnable. Closing the drawer also hides the bars with animation, and that
         * hide locks the drawer closed.
         */
        private final Runnable closeDrawerRunnable = new Runnable()
        {
            public void run()
            {
                closeDrawers();
                if (menuComponents != null)
                {
                    menuComponents.hideMenu(true);
                }
            }
        };
        
        protected void closeDrawerDelayed(long delayMillis)
        {
            messageHandler.postDelayed(closeDrawerRunnable, delayMillis);
        }
        
        protected boolean isDrawerOpen()
        {
            return drawerLayout.isDrawerOpen(5);
        }
        
        protected void openDrawer()
        {
            drawerLayout.openDrawer(5);
        }
        
        protected void closeDrawers()
        {
            drawerLayout.closeDrawers();
        }

        /**
         * Freezes the drawer in its current state so a swipe cannot change it while a child screen
         * is open; unlockDrawer releases it.
         */
        protected void updateDrawerLock()
        {
            if (isDrawerOpen())
            {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            }
            else
            {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
        
        protected void unlockDrawer()
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        
        /**
         * Headers and rows share view recycling. The tag's holder type decides reuse, so a header
         * view is never bound as an item row, or the other way round; a mismatched view is
         * inflated fresh.
         */
        private class NavigationDrawerAdapter extends MrswSectionListViewAdapter<String, NavigationDrawerItem>
        {
            private LayoutInflater inflater;
            
            public NavigationDrawerAdapter(Context context, List<String> sections, List<List<NavigationDrawerItem>> items)
            {
                super(context, sections, items);
                inflater = LayoutInflater.from(context);
            }
            
            private class ListHeaderViewHolder
            {
                private TextView title;
            }
            
            private class ListRowViewHolder
            {
                private ImageView icon;
                private TextView title;
            }
            
            public View getViewHeader(int sectionIndex, View convertView, ViewGroup parent)
            {
                ListHeaderViewHolder holder;
                if ((convertView == null) ||
                        (!(convertView.getTag() instanceof ListHeaderViewHolder)))
                {
                    convertView = inflater.inflate(R.layout.mrsw_drawerlayout_section_header, parent, false);
                    holder = new ListHeaderViewHolder();
                    holder.title = (TextView)convertView.findViewById(R.id.mrsw_text_section_header);
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ListHeaderViewHolder)convertView.getTag();
                }

                String title = (String)getItem(sectionIndex);
                holder.title.setText(title);

                return convertView;
            }

            public View getViewItem(int position, View convertView, ViewGroup parent)
            {
                ListRowViewHolder holder;
                if ((convertView == null) ||
                        (!(convertView.getTag() instanceof ListRowViewHolder)))
                {
                    convertView = inflater.inflate(R.layout.mrsw_drawerlayout_section_item, parent, false);
                    holder = new ListRowViewHolder();
                    holder.icon = (ImageView)convertView.findViewById(R.id.mrsw_menu_drawer_section_item_icon);
                    holder.title = (TextView)convertView.findViewById(R.id.mrsw_menu_drawer_section_item_title);
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ListRowViewHolder)convertView.getTag();
                }

                NavigationDrawerItem item = (NavigationDrawerItem)getItem(position);
                holder.icon.setImageResource(item.iconRes);
                holder.title.setText(item.title);
                
                // The row's view id is overwritten with the item id, and onItemClick switches on
                // exactly this value.
                convertView.setId(item.id);
                
                return convertView;
            }
        }
    }
    
    /**
     * Holds at most one window of each kind, text, image and web, over the page, and listens for
     * their speech range changes, text actions, anchor taps, errors and close requests.
     */
    protected class FloatWindowComponents implements BaseFloatWindow.Listener
    {
        protected class WindowComponents
        {
            private FloatWindowText textWindow = null;
            private FloatWindowImage imageWindow = null;
            private FloatWindowWeb webWindow = null;
        }
        
        /**
         * Set when a window opens. A page move with updateBack true while speech is enabled clears
         * it, which stops onChangeRange from moving the page after spoken ranges.
         */
        private boolean windowActive = false;
        /**
         * Set only when the speech dictionary is missing. The download started from
         * onCallbackDialog uses it to reopen the same window and to dismiss the progress dialog.
         */
        private MrswCallbacks.MrswTaskPreparedCallback preparedCallback;
        
        public WindowComponents window = new WindowComponents();
        
        public FloatWindowComponents()
        { }
        
        /**
         * Opens a window only for an article with a non-empty asset id. The float position
         * preference for the article's target picks the placement: 1 keeps the tapped rect with
         * singleSample true, 2 keeps the tapped rect, and 3 to 7 replace it with a fixed part of
         * the display.
         */
        private void showFloatWindow(final int sheetNumber,
                final MrswArticleComponents articles, final Rect touchedRect)
        {
            if (!TextUtils.isEmpty(articles.getAssetId()))
            {
                windowActive = true;
                
                boolean singleSample;
                Rect displayRect = MrswUtils.getDefaultDisplayRect(MrswActivityMain.this);
                Rect rect = touchedRect;
                
                switch (libraryManager.getPreferences().getFloatPosition(articles.getTarget()))
                {
                    case 1:
                        singleSample = true;
                        break;
                    case 2:
                        singleSample = false;
                        break;
                    // Positions 3 to 7 are fractions of the display. Example on 1000 by 2000:
                    // position 3 gives 100, 200, 900, 1800; position 4, the upper band, gives 50,
                    // 100, 950, 900; position 6, the left column, gives 50, 100, 450, 1900.
                    case 3:
                        rect.set((int)(displayRect.width() * 0.1f),
                                (int)(displayRect.height() * 0.1f),
                                (int)(displayRect.width() * 0.9f),
                                (int)(displayRect.height() * 0.9f));
                        singleSample = false;
                        break;
                    case 4:
                        rect.set((int)(displayRect.width() * 0.05f),
                                (int)((displayRect.height() * 0.05f) + 0),
                                (int)(displayRect.width() * 0.95f),
                                (int)(displayRect.height() * 0.45f));
                        singleSample = false;
                        break;
                    case 5:
                        rect.set((int)(displayRect.width() * 0.05f),
                                (int)(displayRect.height() * 0.55f),
                                (int)(displayRect.width() * 0.95f),
                                (int)(displayRect.height() * 0.95f));
                        singleSample = false;
                        break;
                    case 6:
                        rect.set((int)(displayRect.width() * 0.05f),
                                (int)((displayRect.height() * 0.05f) + 0),
                                (int)(displayRect.width() * 0.45f),
                                (int)(displayRect.height() * 0.95f) - 0);
                        singleSample = false;
                        break;
                    case 7:
                        rect.set((int)(displayRect.width() * 0.55f),
                                (int)((displayRect.height() * 0.05f) + 0),
                                (int)(displayRect.width() * 0.95f),
                                (int)(displayRect.height() * 0.95f) - 0);
                    default:
                        singleSample = false;
                        break;
                }

                // Fades in from clear to half opacity over the configured duration. fadeOutWindows
                // starts its fade from 0.5 to match.
                AlphaAnimation animation = new AlphaAnimation(0.0f, 0.5f);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(getResources().getInteger(R.integer.mrsw_floatwindow_duration_animation));

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                
                // MeCL text depends on speech. With speech enabled, all media stops first; the
                // text window is built in mode 2 for system TTS languages or when the dictionary
                // exists, and a missing dictionary instead leads to a download prompt. Without
                // speech, the text window opens in mode 1 with the fade and is added to the
                // layout.
                if (articles.isMeCLSourceType())
                {
                    if (MrswSpeechSupporter.isEnabled())
                    {
                        stopAllMedia();
                        if (MrswSpeechSupporter.isSystemTTSLanguage())
                        {
                            window.textWindow = new FloatWindowText(MrswActivityMain.this);
                            window.textWindow.initialize(articles, 2, rect, displayRect, singleSample, this);
                        }
                        else
                        {
                            boolean exists = MrswSpeechSupporter.existsDictionary(getApplicationContext());

                            if (exists)
                            {
                                window.textWindow = new FloatWindowText(MrswActivityMain.this);

                                // Highlighting needs both the TTS data's support and the user's
                                // speech highlight preference.
                                boolean enabledHighlight = (libraryManager.getIssueXmlLoader().getTts().isSupportHighlight() && libraryManager.getPreferences().enabledSpeechHighlight());
                                if (enabledHighlight)
                                {
                                    window.textWindow.initialize(articles, 2, rect, displayRect, singleSample, this);
                                    window.textWindow.startAnimation(animation);
                                    activityLayout.addView(window.textWindow, layoutParams);
                                }
                                else
                                {
                                    window.textWindow.initialize(articles, 2, rect, displayRect, singleSample, this);
                                }
                            }
                            else
                            {
                                // The callback captures the same sheet, articles and rect, so
                                // after the download onPrepared simply calls this method again and
                                // now finds the dictionary.
                                preparedCallback = new MrswCallbacks.MrswTaskPreparedCallback()
                                {
                                    public void onPrepared()
                                    {
                                        showFloatWindow(sheetNumber, articles, touchedRect);
                                    }
                                    
                                    public void onFinished(int result)
                                    {
                                        if (progressDialog != null)
                                        {
                                            progressDialog.dismissAllowingStateLoss();
                                        }
                                    }
                                };
                                
                                // An empty list of old dictionaries gives the download wording, a
                                // non-empty one the update wording. The dialog carries type 100
                                // and action 22, which onCallbackDialog handles by starting the
                                // download.
                                ArrayList<String> oldExists = MrswSpeechSupporter.getExistsOldDictionary(getApplicationContext());

                                Bundle extras = new Bundle();
                                extras.putInt("type", 100);
                                extras.putInt("action", 22);
                                extras.putString("title", getString(R.string.mrsw_speech_hoya_title_format_dictionary, MrswSpeechSupporter.getCurrentLanguage(getApplicationContext())));
                                extras.putString("message", oldExists.isEmpty() ? getString(R.string.mrsw_speech_hoya_message_dictionary_download) : getString(R.string.mrsw_speech_hoya_message_dictionary_update));
                                extras.putInt("positiveResourceId", R.string.mrsw_button_yes);
                                extras.putInt("negativeResourceId", R.string.mrsw_button_no);
                                extras.putBoolean("canceledOnTouchOutside", true);
                                
                                MrswDialogSupporter.showMessageDialog(getSupportFragmentManager(), extras);
                            }
                        }
                    }
                    else
                    {
                        window.textWindow = new FloatWindowText(MrswActivityMain.this);
                        window.textWindow.initialize(articles, 1, rect, displayRect, singleSample, this);
                        window.textWindow.startAnimation(animation);

                        activityLayout.addView(window.textWindow, layoutParams);
                    }
                }
                else if (articles.isSlideshowSourceType())
                {
                    // Slideshow sources open the image window in mode 3, and HTML packages open
                    // the web window in mode 4, both with the fade-in. Other source types add no
                    // window.
                    window.imageWindow = new FloatWindowImage(MrswActivityMain.this);
                    window.imageWindow.initialize(articles, 3, rect, displayRect, singleSample, this);
                    window.imageWindow.startAnimation(animation);

                    activityLayout.addView(window.imageWindow, layoutParams);
                }
                else if (articles.isHtmlPackageSourceType())
                {
                    window.webWindow = new FloatWindowWeb(MrswActivityMain.this);
                    window.webWindow.initialize(articles, 4, rect, displayRect, singleSample, this);
                    window.webWindow.startAnimation(animation);

                    activityLayout.addView(window.webWindow, layoutParams);
                }
            }
        }
        
        private boolean hasWindow()
        {
            return (window.textWindow != null) || (window.imageWindow != null) || (window.webWindow != null);
        }
        
        /**
         * With speech enabled, a text window closes at once, stopping speech if it is playing or
         * paused, and the method returns before any image or web window is handled. Otherwise each
         * window present is hidden and faded from 0.5 to clear, and removeWindows runs on the UI
         * thread when the fade ends.
         */
        private void fadeOutWindows()
        {
            if (hasWindow())
            {
                if (window.textWindow != null)
                {
                    if (MrswSpeechSupporter.isEnabled())
                    {
                        if ((MrswSpeechSupporter.isPlaying()) || (MrswSpeechSupporter.isPaused()))
                        {
                            MrswSpeechSupporter.stop();
                        }
                        
                        removeWindows();
                        return;
                    }
                    else
                    {
                        window.textWindow.setVisibility(View.INVISIBLE);

                        AlphaAnimation animation = new AlphaAnimation(0.5f, 0.0f);
                        animation.setDuration(getResources().getInteger(R.integer.mrsw_floatwindow_duration_animation));
                        animation.setInterpolator(new DecelerateInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener()
                        {
                            public void onAnimationStart(Animation animation)
                            {
                                // 無処理
                            }
                            
                            public void onAnimationEnd(Animation animation)
                            {
                                runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        removeWindows();
                                    }
                                });
                            }
                            
                            public void onAnimationRepeat(Animation animation)
                            {
                                // 無処理
                            }
                        });

                        window.textWindow.startAnimation(animation);
                    }
                }
                
                // Each fade calls removeWindows, which clears every window on its first call, so
                // later calls find nothing left to remove.
                if (window.imageWindow != null)
                {
                    window.imageWindow.setVisibility(View.INVISIBLE);

                    AlphaAnimation animation = new AlphaAnimation(0.5f, 0.0f);
                    animation.setDuration(getResources().getInteger(R.integer.mrsw_floatwindow_duration_animation));
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener()
                    {
                        public void onAnimationStart(Animation animation)
                        {
                            // 無処理
                        }
                        
                        public void onAnimationEnd(Animation animation)
                        {
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    removeWindows();
                                }
                            });
                        }
                        
                        public void onAnimationRepeat(Animation animation)
                        {
                            // 無処理
                        }
                    });

                    window.imageWindow.startAnimation(animation);
                }
                
                if (window.webWindow != null)
                {
                    window.webWindow.setVisibility(View.INVISIBLE);

                    AlphaAnimation animation = new AlphaAnimation(0.5f, 0.0f);
                    animation.setDuration(getResources().getInteger(R.integer.mrsw_floatwindow_duration_animation));
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener()
                    {
                        public void onAnimationStart(Animation animation)
                        {
                            // 無処理
                        }
                        
                        public void onAnimationEnd(Animation animation)
                        {
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    removeWindows();
                                }
                            });
                        }
                        
                        public void onAnimationRepeat(Animation animation)
                        {
                            // 無処理
                        }
                    });

                    window.webWindow.startAnimation(animation);
                }
            }
        }
        
        /**
         * Removes, disposes and clears each window present. A text window with speech enabled also
         * cancels speech and hides the speech toolbar; the FAB then returns only if pendingSpeech
         * is false. Finally the slider's article selection and layer are cleared.
         */
        private void removeWindows()
        {
            boolean showFab = true;
            
            if (window.textWindow != null)
            {
                activityLayout.removeView(window.textWindow);

                window.textWindow.dispose();
                window.textWindow = null;

                if (MrswSpeechSupporter.isEnabled())
                {
                    MrswSpeechSupporter.setCancel(true);

                    if (speechComponents != null)
                    {
                        speechComponents.hideToolbar(false);
                        showFab = !speechComponents.pendingSpeech;
                    }
                }
            }
            
            if (window.imageWindow != null)
            {
                activityLayout.removeView(window.imageWindow);

                window.imageWindow.dispose();
                window.imageWindow = null;
            }
            
            if (window.webWindow != null)
            {
                activityLayout.removeView(window.webWindow);

                window.webWindow.dispose();
                window.webWindow = null;
            }
            
            if (showFab && fabComponents != null)
            {
                fabComponents.showMainButton();
            }
            
            if (viewerComponents != null)
            {
                viewerComponents.viewerSlider.clearArticleSelection();
                viewerComponents.viewerSlider.hideArticleLayer();
            }
        }
        
        /**
         * Play and pause for the text window. Playing speech pauses; paused speech stops other
         * media and restarts; otherwise speech starts fresh. Nothing happens without a text window
         * or with speech disabled.
         */
        protected void toggleSpeech()
        {
            if (window.textWindow != null)
            {
                if (MrswSpeechSupporter.isEnabled())
                {
                    if (MrswSpeechSupporter.isPlaying())
                    {
                        MrswSpeechSupporter.pause();
                    }
                    else
                    {
                        if (MrswSpeechSupporter.isPaused())
                        {
                            stopAllMedia();

                            window.textWindow.restartSpeech();
                        }
                        else
                        {
                            window.textWindow.playSpeech();
                        }
                    }
                }
            }
        }
        
        protected void stopSpeech()
        {
            if (window.textWindow != null)
            {
                window.textWindow.stopSpeech();
            }
        }
        
        /**
         * Follows the ranges being spoken. Each page holding one of the range ids becomes a view
         * number: the sheet in spread mode, the page otherwise. Returns true in every case,
         * including a null or empty list.
         */
        public boolean onChangeRange(String assetId, ArrayList<String> rangeIds)
        {
            if ((window.textWindow != null) && (rangeIds != null) && (rangeIds.size() > 0))
            {
                int baseViewNumber = viewerComponents.viewerSlider.getCurrentViewNumber();
                int focusViewNumber = viewerComponents.viewerSlider.getCurrentViewNumber();
                boolean spreadMode = viewerComponents.viewerSlider.getSpreadMode();
                
                int contains = Integer.MAX_VALUE;
                
                int size = rangeIds.size();
                for (int i = 0; i < size; i++)
                {
                    ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pages = libraryManager.getIssueXmlLoader().getPageList(assetId, rangeIds.get(i));
                    if (pages != null)
                    {
                        for (int j = 0, pagesSize = pages.size(); j < pagesSize; j++)
                        {
                            MrswSheets.MrswSheet.MrswPages.MrswPage page = pages.get(j);
                            if (libraryManager.getIssueXmlLoader().existPageId(page.getId()))
                            {
                                int offsetViewNumber = spreadMode ? page.getSheetNumber() : page.getPageNumber();
                                
                                // In single-page mode, a range on the current sheet whose region
                                // overlaps the current page rect is selected in place, and the
                                // method returns without moving.
                                if (!spreadMode)
                                {
                                    int sheetNumber = libraryManager.getIssueXmlLoader().getSheetNumberContainsPage(baseViewNumber, spreadMode);
                                    if (page.getSheetNumber() == sheetNumber)
                                    {
                                        MrswSheets.MrswSheet.MrswRectangle region = libraryManager.getIssueXmlLoader().getRegion(page.getSheetNumber(), assetId, rangeIds.get(i));
                                        if (region != null)
                                        {
                                            Rect viewRect = region.getRect();
                                            
                                            Rect displayRect = libraryManager.getIssueXmlLoader().getPageRect(baseViewNumber);
                                            if (MrswUtils.isRectContainsPart(displayRect, viewRect))
                                            {
                                                viewerComponents.viewerSlider.setSelection(baseViewNumber, assetId, rangeIds);
                                                
                                                return true;
                                            }
                                        }
                                    }
                                }

                                // Otherwise the closest view wins, and ties keep the first found.
                                // Example: at view 10, candidates 7 and 12 give distances 3 and 2,
                                // so 12 is chosen.
                                int diff = Math.abs(offsetViewNumber - baseViewNumber);
                                if (contains > diff)
                                {
                                    focusViewNumber = offsetViewNumber;
                                    contains = diff;
                                }
                            }
                        }
                    }
                }
                
                // The page moves only while windowActive is set and some page matched. The
                // selection is applied either way, on the current view when nothing matched.
                if (windowActive && contains != Integer.MAX_VALUE)
                {
                    viewerComponents.moveToPage(focusViewNumber, spreadMode, true, true);
                }
                viewerComponents.viewerSlider.setSelection(focusViewNumber, assetId, rangeIds);
            }
            
            return true;
        }

        /**
         * Actions 1 and 2 are mirrored on the speech toolbar if it exists, and 4 sends message
         * 66818 with argument 1. Other actions are ignored.
         */
        public void onChangedActionSpeech(int speechAction)
        {
            switch (speechAction)
            {
                case 1:
                case 2:
                    if (null != speechComponents && null != speechComponents.speechToolbar)
                    {
                        speechComponents.speechToolbar.onChangedAction(speechAction);
                    }
                    break;
                case 4:
                    MrswHandlerUtils.sendMessage(messageHandler, 66818, 1);
                    break;
                default:
                    break;
            }
        }
        
        public void onCloseWindow()
        {
            fadeOutWindows();
        }
        
        public void onError(int code)
        {
            MrswDialogSupporter.showErrorDialog(getApplicationContext(), getSupportFragmentManager(), code);
        }

        /**
         * Action 1 opens in-content search prefilled with the text and closes the windows. Actions
         * 2 and 3 run the web and dictionary searches and leave the window open.
         */
        public void onSelectedText(int action, String text)
        {
            switch (action)
            {
                case 1:
                    Bundle extras = new Bundle();
                    extras.putString("queryText", text);
                    
                    launchScreen(4098, extras);
                    
                    removeWindows();
                    break;
                case 2:
                    searchWeb(text);
                    break;
                case 3:
                    searchDictionary(text);
                    break;
                default:
                    break;
            }
        }

        /**
         * An msvar: link has its scheme swapped for http: because java.net.URL rejects unknown
         * protocols. The issue loader then converts the parsed URL, and a malformed one is
         * dropped. Other anchors use their text as is. Type 2 opens with ACTION_VIEW, type 3 adds
         * a mailto: prefix, and type 4 adds a tel: prefix and opens the dialer. Empty URIs and
         * other types do nothing.
         */
        public void onTapAnchor(AnchorInfo anchorInfo)
        {
            String uriText = null;
            if (anchorInfo.getAttrText().startsWith("msvar:"))
            {
                URL url = null;
                String urlText = anchorInfo.getAttrText().replace("msvar:", "http:");
                try
                {
                    url = new URL(urlText);
                }
                catch (MalformedURLException e)
                {
                    return;
                }
                uriText = libraryManager.getIssueXmlLoader().getVarConvertUrl(url);
            }
            else
            {
                uriText = anchorInfo.getAttrText();
            }

            if (!TextUtils.isEmpty(uriText))
            {
                switch (anchorInfo.getAttrType())
                {
                    case 2:
                        openIntent(uriText);
                        break;
                    case 3:
                        uriText = MrswTextUtils.addPrefix("mailto:", uriText);
                        openIntent(uriText);
                        break;
                    case 4:
                        uriText = MrswTextUtils.addPrefix("tel:", uriText);
                        openIntent(Intent.ACTION_DIAL, uriText);
                        break;
                    default:
                        break;
                }
            }
        }


		/**
		 * Shows a single-button message with type 100 and action 3. onCallbackDialog has no case
		 * for action 3, so closing it only schedules the drawer close.
		 */
		public void onShowMessageDialog(String message) {
			Bundle extras = new Bundle();
            extras.putInt("type", 100);
            extras.putInt("action", 3);
            extras.putString("message", message);
            extras.putInt("positiveResourceId", R.string.mrsw_button_yes);
            extras.putBoolean("canceledOnTouchOutside", true);
            
            MrswDialogSupporter.showMessageDialog(getSupportFragmentManager(), extras);
		}
    }
    
    /**
     * Manages the main FAB and its pop-up menu, whose rows are 0 audio, 1 speech and 2 tweet.
     * menuOpen means at least one row has been made available, not that the pop-up is visible; the
     * pop-up's own visibility is read from menuView.
     */
    protected class FloatingActionButtonComponents
    {
        private View menuView;
        private LinearLayout itemLayout;
        private FloatingActionButton mainButton;
        private boolean menuOpen = false;
        /**
         * Keyed by row id. Row 0 is always present, but rows 1 and 2 exist only when speech or
         * tweet is enabled, so showItem and hideItem must only be given ids that were registered.
         */
        private HashMap<Integer, LinearLayout> itemLayouts = new HashMap<Integer, LinearLayout>();
        private final ValueAnimator showAnimator;
        private final ValueAnimator hideAnimator;
        
        /**
         * Two colour animators fade the pop-up background between transparent and the menu colour
         * over TIME_SHORT. Their update listeners use menuView, so initialize must run before
         * either starts.
         */
        public FloatingActionButtonComponents()
        {
            int colorFrom = ContextCompat.getColor(getApplicationContext(), R.color.mrsw_background_fab_menu);
            int colorTo = ContextCompat.getColor(getApplicationContext(), android.R.color.transparent);
            
            showAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorTo, colorFrom);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                public void onAnimationUpdate(ValueAnimator animator)
                {
                    menuView.setBackgroundColor((Integer)animator.getAnimatedValue());
                }
            });
            showAnimator.setDuration(libraryManager.TIME_SHORT);
            showAnimator.setInterpolator(new LinearInterpolator());
            
            hideAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                public void onAnimationUpdate(ValueAnimator animator)
                {
                    menuView.setBackgroundColor((Integer)animator.getAnimatedValue());
                }
            });
            hideAnimator.setDuration(libraryManager.TIME_SHORT);
            hideAnimator.setInterpolator(new LinearInterpolator());
        }
        
        /**
         * Makes the row visible and sets menuOpen. mainHide asks for the main button too, but only
         * when no row was visible yet. Example: with the speech row already visible, showing tweet
         * keeps the button as it is.
         */
        private void showItem(int id, boolean mainHide)
        {
            Iterator<LinearLayout> iterator = itemLayouts.values().iterator();
            while (iterator.hasNext())
            {
                LinearLayout visible = iterator.next();
                if (visible.getVisibility() == View.VISIBLE)
                {
                    mainHide = false;
                }
            }
            
            itemLayouts.get(id).setVisibility(View.VISIBLE);

            menuOpen = true;
            if (mainHide)
            {
                showMainButton();
            }
        }
        
        /**
         * Raises the button and fades it in only if it was GONE, and only while some row is
         * available.
         */
        private void showMainButton()
        {
            if (menuOpen)
            {
                mainButton.bringToFront();

                if (mainButton.getVisibility() == View.GONE)
                {
                    mainButton.startAnimation(fadeInAnimation);
                    mainButton.setVisibility(View.VISIBLE);
                }
            }
        }
        
        /**
         * Hides the row. If no row is left visible and mainHide is set, the main button fades out
         * and menuOpen is cleared. Example: hiding tweet while speech stays visible keeps the
         * button.
         */
        private void hideItem(int id, boolean mainHide)
        {
            itemLayouts.get(id).setVisibility(View.GONE);
            
            Iterator<LinearLayout> iterator = itemLayouts.values().iterator();
            while (iterator.hasNext())
            {
                LinearLayout visible = iterator.next();
                if (visible.getVisibility() == View.VISIBLE)
                {
                    mainHide = false;
                }
            }
            
            if (mainHide)
            {
                hideMainButton();

                menuOpen = false;
            }
        }
        
        /**
         * Fades out only while some row is available and the button is not already GONE.
         */
        private void hideMainButton()
        {
            if ((menuOpen) && (mainButton.getVisibility() != View.GONE))
            {
                mainButton.startAnimation(fadeOutAnimation);
                mainButton.setVisibility(View.GONE);
            }
        }
        
        /**
         * View.isShown is also false when an ancestor is hidden, so this reflects what is really
         * on screen.
         */
        private boolean isMenuShown()
        {
            return menuView.isShown();
        }
        
        /**
         * Raises the pop-up above other views and fades its background in. On Lollipop and later
         * the main button rotates forward and keeps the end pose; before that it swaps to the down
         * arrow. The item column fades in if it was GONE.
         */
        private void openMenu()
        {
            menuView.setVisibility(View.VISIBLE);
            menuView.bringToFront();
            showAnimator.start();

            if (MrswVersionUtils.hasLollipop())
            {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mrsw_rotate_forward);
                animation.setFillAfter(true);
                
                mainButton.startAnimation(animation);
            }
            else
            {
                mainButton.setImageResource(R.drawable.mrsw_fab_arrow_down);
            }

            if (itemLayout.getVisibility() == View.GONE)
            {
                itemLayout.startAnimation(fadeInAnimation);
                itemLayout.setVisibility(View.VISIBLE);
            }
        }
        
        /**
         * Reverse of openMenu. The pop-up goes INVISIBLE only after TIME_SHORT, the same length as
         * the background fade, so the fade can finish first.
         */
        private void closeMenu()
        {
            hideAnimator.start();

            if (MrswVersionUtils.hasLollipop())
            {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mrsw_rotate_backward);
                animation.setFillAfter(true);
                
                mainButton.startAnimation(animation);
            }
            else
            {
                mainButton.setImageResource(R.drawable.mrsw_fab_arrow_up);
            }

            if (itemLayout.getVisibility() != View.GONE)
            {
                itemLayout.startAnimation(fadeOutAnimation);
                itemLayout.setVisibility(View.GONE);
            }

            menuView.postDelayed(new Runnable()
            {
                public void run()
                {
                    menuView.setVisibility(View.INVISIBLE);
                }
            }, libraryManager.TIME_SHORT);
        }
        
        /**
         * Wires the main button to toggle the pop-up and inflates the pop-up, hidden, into
         * activityLayout. It then registers the rows: audio always as 0, speech as 1 and tweet as
         * 2 only when enabled, with their starting visibility taken from the speech state and the
         * tweet preference.
         */
        protected void initialize()
        {
            mainButton = (FloatingActionButton)findViewById(R.id.mrsw_fab_main);
            mainButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    if (isMenuShown())
                    {
                        closeMenu();
                    }
                    else
                    {
                        openMenu();
                    }
                }
            });

            menuView = View.inflate(getBaseContext(), R.layout.mrsw_fab_menu_main, null);
            menuView.setVisibility(View.INVISIBLE);
            // A tap on the pop-up's background closes it.
            menuView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    closeMenu();
                }
            });
            activityLayout.addView(menuView);

            itemLayout = (LinearLayout)menuView.findViewById(R.id.mrsw_floating_action_menu_layout_item);
            itemLayout.setVisibility(View.GONE);

            LinearLayout audioLayout = (LinearLayout)menuView.findViewById(R.id.mrsw_floating_action_menu_layout_audio);
            FloatingActionButton audioButton = (FloatingActionButton)audioLayout.findViewById(R.id.mrsw_floating_action_menu_button_audio);
            audioButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // Each row tap closes the menu first. Audio then reshows the audio toolbar,
                    // only if audio has already been used. Speech sends message 66818 with 0, and
                    // tweet sends 66819.
                    closeMenu();

                    if (audioComponents != null)
                    {
                        audioComponents.showToolbar();
                    }
                }
            });
            itemLayouts.put(0, audioLayout);

            if (libraryManager.isEnabledSpeech())
            {
                LinearLayout speechLayout = (LinearLayout)menuView.findViewById(R.id.mrsw_floating_action_menu_layout_speech);
                FloatingActionButton speechButton = (FloatingActionButton)speechLayout.findViewById(R.id.mrsw_floating_action_menu_button_speech);
                speechButton.setOnClickListener(new View.OnClickListener()
                 {
                    public void onClick(View view)
                    {
                        closeMenu();

                        MrswHandlerUtils.sendMessage(messageHandler, 66818, 0);
                    }
                });
                itemLayouts.put(1, speechLayout);

                 if (MrswSpeechSupporter.isEnabled())
                 {
                     showItem(1, false);
                 }
                 else
                 {
                     hideItem(1, false);
                 }
            }

            if (libraryManager.isEnabledTweet())
            {
                LinearLayout tweetLayout = (LinearLayout)menuView.findViewById(R.id.mrsw_floating_action_menu_layout_tweet);
                FloatingActionButton tweetButton = (FloatingActionButton)tweetLayout.findViewById(R.id.mrsw_floating_action_menu_button_tweet);
                tweetButton.setOnClickListener(new View.OnClickListener()
                 {
                    public void onClick(View view)
                    {
                        closeMenu();

                        MrswHandlerUtils.sendMessage(messageHandler, 66819);
                    }
                });
                itemLayouts.put(2, tweetLayout);

                 if (libraryManager.getPreferences().enabledTweet())
                 {
                     showItem(2, false);
                 }
                 else
                 {
                     hideItem(2, false);
                 }
            }
        }
    }
    
    /**
     * Owns the top bar, a toolbar with an optional cache progress strip, and the bottom bar, with
     * the thumbnail strip, page seek bar, page label and back-to-page link. It slides both bars in
     * and out together and keeps the bottom bar in step with the current view.
     */
    protected class MenuComponents
    {
        protected class TopBarComponents
        {
            private Toolbar toolbar;
            private View progressLayout;
            private ProgressBar progressBar;
            
            /**
             * The title comes from the metadata, and the back icon closes the screen through
             * markClosed. progressBar is looked up only when the progress layout is in the view
             * tree.
             */
            protected void initialize()
            {
                toolbar = (Toolbar)findViewById(R.id.mrsw_menu_top);
                toolbar.setTitle(libraryManager.getMetadataTitle());
                toolbar.setNavigationIcon(MrswColorUtils.getPrimaryColorFilter(getApplicationContext(), R.drawable.mrsw_menu_back));
                toolbar.setNavigationOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        markClosed();
                    }
                });

                progressLayout = findViewById(R.id.mrsw_menu_cache_progress);
                if (progressLayout != null)
                {
                    progressBar = (ProgressBar)progressLayout.findViewById(R.id.mrsw_widget_progressbar);
                }
            }
            
            /**
             * Refreshes the bookmark icon for the current view and slides the toolbar down by its
             * height. The progress strip moves by both heights so it stays below the toolbar.
             * translationYBy adds to the current offset, so shows and hides must alternate;
             * barsShown keeps them paired.
             */
            protected void showTopBar()
            {
                if (isSystemUiLayoutStable())
                {
                    applyStatusBarPadding((View)toolbar);
                }

                updateBookmarkState(viewerComponents.viewerSlider.getCurrentViewNumber());

                toolbar.animate().translationYBy(toolbar.getHeight());
                if (progressLayout != null)
                {
                    progressLayout.animate().translationYBy(toolbar.getHeight() + progressLayout.getHeight());
                }
            }
            
            /**
             * Exact inverse of the offsets in showTopBar.
             */
            protected void hideTopBar()
            {
                toolbar.animate().translationYBy(-toolbar.getHeight());
                if (progressLayout != null)
                {
                    progressLayout.animate().translationYBy(-(toolbar.getHeight() + progressLayout.getHeight()));
                }
            }
        }
        
        /**
         * Bottom bar contents; initialize needs viewerComponents and libraryManager, as it reads
         * the saved page and current spread mode.
         */
        protected class BottomBarComponents
        {
            private View        bottomView;
            private ImageButton navButton = null;
            private ImageButton expandButton = null;
            private ViewGroup   thumbnailLayout;
            private MenuThumbnailSlider thumbnailSlider = null;
            private SeekBar     pageSeekBar = null;
            private TextView    pageNumberText = null;
            private TextView    undoText = null;
            
            private boolean expanded = true;
            
            protected void initialize()
            {
                bottomView = findViewById(R.id.mrsw_menu_bottom);
                // An empty click listener makes the bar clickable, so taps on it are consumed
                // instead of reaching the slider below.
                bottomView.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                    }
                });

                thumbnailLayout = (ViewGroup)bottomView.findViewById(R.id.mrsw_menu_bottom_thumbnail_layout);

                navButton = (ImageButton)bottomView.findViewById(R.id.mrsw_menu_bottom_button_navigation);
                MrswColorUtils.setPrimaryColorFilter(getApplicationContext(), navButton);
                // Opens navigation at tab 0, thumbnails, with the current sheet.
                navButton.setOnClickListener(new View.OnClickListener()
                 {
                    public void onClick(View view)
                    {
                        int viewNumber = 0;

                        Bundle extras = new Bundle();
                        extras.putInt("position", 0);
                        viewNumber = viewerComponents.getSheetNumber();
                        extras.putInt("sheetNumber", viewNumber);

                        launchScreen(4097, extras);
                    }
                });

                expandButton = (ImageButton)bottomView.findViewById(R.id.mrsw_menu_bottom_button_pager_expand);
                // Toggles the thumbnail strip by sliding it, then tints the button from the new
                // state. The bar starts expanded.
                expandButton.setOnClickListener(new View.OnClickListener()
                 {
                    public void onClick(View view)
                    {
                        if (expanded)
                        {
                            MrswAnimationUtils.animateSlideDown(thumbnailLayout);
                            expanded = false;
                        }
                        else
                        {
                            MrswAnimationUtils.animateSlideUp(thumbnailLayout);
                            expanded = true;
                        }
                        
                        MrswColorUtils.setColorFilter(getApplicationContext(), expandButton, expanded);
                    }
                });
                MrswColorUtils.setColorFilter(getApplicationContext(), expandButton, expanded);

                pageSeekBar = (SeekBar)bottomView.findViewById(R.id.mrsw_menu_bottom_seekbar_pager);
                pageSeekBar.setProgressDrawable(ContextCompat.getDrawable(
                        getApplicationContext(), R.drawable.mrsw_thumbnail_slider_bar));
                // The seek bar counts views, mirrored for spine 1 by toSpineIndex. While dragging,
                // only the thumbnail strip follows, showing the sheet that contains the view and
                // the view's rect; the page itself moves on release. Touching the bar while the
                // strip is collapsed expands it first.
                pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    private int startProgress = 0;
                    
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        // Example: max 9 with spine 1 turns progress 2 into view 7; other spines
                        // keep 2.
                        progress = toSpineIndex(seekBar.getMax(), progress);
                        boolean spreadMode = viewerComponents.viewerSlider.getSpreadMode();
                        Rect rect;
                        if (spreadMode)
                        {
                            rect = libraryManager.getIssueXmlLoader().getSheetRect(progress);
                        }
                        else
                        {
                            rect = libraryManager.getIssueXmlLoader().getPageRect(progress);
                        }

                        int sheetNumber = libraryManager.getIssueXmlLoader().getSheetNumberContainsPage(progress, spreadMode);
                        thumbnailSlider.setCurrentViewNumber(sheetNumber);
                        thumbnailSlider.setSelection(sheetNumber, rect);
                    }
                    
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                        startProgress = toSpineIndex(seekBar.getMax(), seekBar.getProgress());
                        
                        if (!expanded)
                        {
                            expandButton.performClick();
                        }
                    }
                    
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        int progress = toSpineIndex(seekBar.getMax(), seekBar.getProgress());

                        // Moves with toast true, which schedules the drawer close, and updateBack
                        // false, so the back link points to the view just left.
                        viewerComponents.moveToPage(progress, viewerComponents.viewerSlider.getSpreadMode(), true, false);
                    }
                });

                // The strip starts at the page saved in the database, mapped to the current mode's
                // view number.
                String pageId = DataBaseManager.getCurrentPageId(getApplicationContext());
                boolean spreadMode = viewerComponents.viewerSlider.getSpreadMode();
                int viewNumber = libraryManager.getIssueXmlLoader().getViewNumberByPageId(pageId, spreadMode);

                thumbnailSlider = new MenuThumbnailSlider(getBaseContext());
                thumbnailSlider.initialize(viewNumber, new MenuThumbnailListener.SliderEventListener()
                {
                    public void onError(int errorCode)
                    {
                        MrswDialogSupporter.showErrorDialog(getApplicationContext(), getSupportFragmentManager(), errorCode);
                    }
                    
                    // In spread mode the tapped sheet is the view number. Otherwise the tap point
                    // inside the sheet picks the page, and a point outside every page gives -1 and
                    // no move. Always reports the tap as handled.
                    public boolean onTapPage(int sheetNumber, int x, int y)
                    {
                        boolean spreadMode = viewerComponents.viewerSlider.getSpreadMode();
                        int pageNumber = -1;
                        
                        if (spreadMode)
                        {
                            pageNumber = sheetNumber;
                            
                            viewerComponents.moveToPage(pageNumber, spreadMode, true, false);
                        }
                        else
                        {
                            pageNumber = libraryManager.getIssueXmlLoader().getPageNumberByPointInSheet(sheetNumber, x, y);
                            
                            if (pageNumber > -1)
                            {
                                viewerComponents.moveToPage(pageNumber, spreadMode, true, false);
                            }
                        }
                        
                        return true;
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                thumbnailLayout.addView(thumbnailSlider, layoutParams);

                pageNumberText = (TextView)bottomView.findViewById(R.id.mrsw_menu_bottom_page_number);

                undoText = (TextView)bottomView.findViewById(R.id.mrsw_menu_bottom_undo);
                // The back link keeps its page id in the tag, set by updateBackLabel, so it still
                // targets the same page after a mode change. Moving with updateBack true hides the
                // link again.
                undoText.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        String pageId = (String) view.getTag();
                        boolean spreadMode = viewerComponents.viewerSlider.getSpreadMode();
                        int viewNumber = libraryManager.getIssueXmlLoader().getViewNumberByPageId(pageId, spreadMode);
                        viewerComponents.moveToPage(viewNumber, spreadMode, false, true);
                    }
                });
                // The back link starts hidden.
                updateBackLabel(viewNumber, spreadMode, false);

                setPageRange(viewNumber, spreadMode);
            }
            
            protected void showBottomBar()
            {
                // A negative offset slides the bar up into view. The listener sets animating for
                // the length of the slide, and onToggleMenu checks it.
                bottomView.animate().translationYBy(-bottomView.getHeight()).setListener(animationListener);
            }
            
            protected void hideBottomBar()
            {
                bottomView.animate().translationYBy(bottomView.getHeight()).setListener(animationListener);
            }
        }
        
        /**
         * Bars start shown; showMenu and hideMenu keep this in step with the offsets applied to
         * both bars.
         */
        private boolean barsShown = true;
        private boolean animating = false;
        
        /**
         * Attached only to the bottom bar's slides, which run alongside the top bar's, so one flag
         * covers both.
         */
        private final Animator.AnimatorListener animationListener = new Animator.AnimatorListener()
        {
            public void onAnimationCancel(Animator animator)
            {
                animating = false;
            }

            public void onAnimationEnd(Animator animator)
            {
                animating = false;
            }

            public void onAnimationRepeat(Animator animator)
            {
                // Nothing
            }

            public void onAnimationStart(Animator animator)
            {
                animating = true;
            }
        };
        
        /**
         * Mirrors an index for spine 1 and leaves other spines unchanged. Example: with max 9,
         * progress 2 maps to 7 and 7 back to 2. The same call converts in both directions.
         */
        private int toSpineIndex(int max, int progress)
        {
            boolean spine = (libraryManager.getSpine() == 1);
            return (spine) ? (max - progress) : progress;
        }
        
        /**
         * Restores the normal full-screen flags and unlocks the drawer. It then hides the FAB
         * button and all toolbars, and slides both bars in.
         */
        private void showMenu()
        {
            setLayoutFullscreen((Object)drawerComponents.drawerLayout);

            drawerComponents.unlockDrawer();
            
            if (fabComponents != null)
            {
                fabComponents.hideMainButton();
            }

            hideToolbars();

            topBar.showTopBar();
            bottomBar.showBottomBar();

            barsShown = true;
        }
        
        /**
         * Skipped before the bottom bar exists.
         */
        private void updateSeekProgress(int sheetNumber)
        {
            if (bottomBar.pageSeekBar != null)
            {
                bottomBar.pageSeekBar.setProgress(toSpineIndex(bottomBar.pageSeekBar.getMax(), sheetNumber));
            }
        }
        
        /**
         * Max is the view count minus one, so the last position is the last view. Example: 12
         * views in the current mode give max 11. The bottom bar must be initialized, because the
         * seek bar is used without a check.
         */
        private void setPageRange(int sheetNumber, boolean spreadMode)
        {
            int viewSize = libraryManager.getIssueXmlLoader().getViewMapSize(spreadMode);
            
            bottomBar.pageSeekBar.setMax(viewSize - 1);
            
            updateSeekProgress(sheetNumber);
            updatePageNumber(sheetNumber, spreadMode);
        }
        
        /**
         * With add, the link shows the 1-based number of the low-side page of the view just left
         * and stores that page id in the tag. Example: a zero-based page 4 is shown as 5. Without
         * add, the link is hidden.
         */
        private void updateBackLabel(int viewNumber, boolean spreadMode, boolean add)
        {
            if (bottomBar.undoText != null)
            {
                if (add)
                {
                    bottomBar.undoText.setVisibility(View.VISIBLE);

                    String pageId = libraryManager.getIssueXmlLoader().getPageIdByLowSideInView(viewNumber, spreadMode);
                    String format = getString(R.string.mrsw_menu_page_format_back,
                            libraryManager.getIssueXmlLoader().getPageNumberByPageId(pageId) + 1);

                    bottomBar.undoText.setText(format);
                    bottomBar.undoText.setTag(pageId);
                }
                else
                {
                    bottomBar.undoText.setVisibility(View.GONE);
                }
            }
        }
        
        /**
         * Flips the database bookmark for the current view, then updates the thumbnail strip's
         * mark on the sheet that contains it.
         */
        private void toggleBookmark()
        {
            int sheetNumber = viewerComponents.viewerSlider.getCurrentViewNumber();
            boolean spreadMode = viewerComponents.viewerSlider.getSpreadMode();
            DataBaseManager.toggleBookmarkForSelectPage(getApplicationContext(), libraryManager.getContentId(), sheetNumber, spreadMode);

            if (bottomBar.thumbnailSlider != null)
            {
                int viewNumber = libraryManager.getIssueXmlLoader().getSheetNumberContainsPage(sheetNumber, spreadMode);
                bottomBar.thumbnailSlider.updateSign(viewNumber);
            }
        }
        
        private void updatePageNumber(int viewNumber, boolean spreadMode)
        {
            if (bottomBar.pageNumberText != null)
            {
                String format = libraryManager.getIssueXmlLoader().getPageNumberFormatString(getApplicationContext(), viewNumber, spreadMode, " - ");
                bottomBar.pageNumberText.setText(format);
            }
        }
        
        /**
         * With animate, and no bar slide running, the progress strip fades out and is removed when
         * the fade ends; otherwise it is removed at once. Clearing progressLayout and progressBar
         * makes later progress updates and bar slides skip the strip.
         */
        private void hideProgressView(boolean animate)
        {
            if (!animating && animate)
            {
                if (topBar.progressLayout != null)
                {
                    topBar.progressLayout.animate().alpha(0.0f).setListener(new Animator.AnimatorListener()
                    {
                        public void onAnimationStart(Animator animator)
                        {
                            // Nothing
                        }

                        public void onAnimationEnd(Animator animator)
                        {
                            if (topBar.progressLayout != null)
                            {
                                topBar.progressLayout.setVisibility(View.GONE);
                                topBar.progressLayout = null;
                            }
                            topBar.progressBar = null;
                        }

                        public void onAnimationCancel(Animator animator)
                        {
                            // Nothing
                        }

                        public void onAnimationRepeat(Animator animator)
                        {
                        }
                    });
                }
            }
            else
            {
                if (topBar.progressLayout != null)
                {
                    topBar.progressLayout.setVisibility(View.GONE);
                    topBar.progressLayout = null;
                    topBar.progressBar = null;
                }
            }
        }
        
        /**
         * Switches to low-profile full screen and locks the drawer closed even when the bars are
         * already hidden. The bars slide out only if they were shown.
         */
        protected void hideMenu(boolean animate)
        {
            setLayoutFullscreenLowProfile((Object)drawerComponents.drawerLayout);
            
            drawerComponents.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            
            if (menuComponents.barsShown)
            {
                topBar.hideTopBar();
                bottomBar.hideBottomBar();
                
                barsShown = false;
            }
            
            // With animate, the FAB returns only when no toolbar and no float window would cover
            // it. floatWindowComponents must exist by then.
            if (animate && !isAnyToolbarShown() && !floatWindowComponents.hasWindow())
            {
                if (fabComponents != null)
                {
                    fabComponents.showMainButton();
                }
            }
        }

        public TopBarComponents topBar = new TopBarComponents();
        public BottomBarComponents bottomBar = new BottomBarComponents();
        
        public MenuComponents()
        {
        }
        
        /**
         * Ignored while the bottom bar is still sliding, so quick taps cannot stack extra offsets
         * onto the bars.
         */
        public void onToggleMenu()
        {
            if (!animating)
            {
                if (barsShown)
                {
                    hideMenu(true);
                }
                else
                {
                    showMenu();
                }
            }
        }
    }
    
    /**
     * Owns the page slider and receives its events: taps, flicks, swipes, long taps, dialogs and
     * errors. Page jumps in this class go through moveToPageThen, which keeps the saved state,
     * page log, seek bar, back link and page label in step.
     */
    protected class ViewerComponents implements ViewerListener
    {
        private ViewerSlider viewerSlider = null;
        
        /**
         * Records in the database the low-side page id of the view, with its page number plus one.
         */
        private void saveBookmark(int sheetNumber, boolean spreadMode)
        {
            String pageId = libraryManager.getIssueXmlLoader().getPageIdByLowSideInView(sheetNumber, spreadMode);
            int pageNumber = libraryManager.getIssueXmlLoader().getPageNumberByPageId(pageId);

            DataBaseManager.setEnableBookmarkForState(getApplicationContext(), libraryManager.getContentId(), pageId, pageNumber + 1);
        }
        
        /**
         * Creates the slider at the page saved in the database, mapped into the spread mode of the
         * current configuration, sized to the display and offset by the status bar height.
         */
        protected void initialize()
        {
            viewerSlider = new ViewerSlider(MrswActivityMain.this);

            boolean spreadMode = MrswUtils.getSpreadMode(getResources().getConfiguration());
            String pageId = DataBaseManager.getCurrentPageId(getApplicationContext());
            int viewNumber = libraryManager.getIssueXmlLoader().getViewNumberByPageId(pageId, spreadMode);
			Rect rect = MrswUtils.getDefaultDisplayRect(MrswActivityMain.this);
			int statusBarHeight = getStatusBarHeight();
            viewerSlider.initialize(viewNumber, spreadMode, rect, statusBarHeight, this);
        }
        
        protected void moveToPage(int sheetNumber, boolean spreadMode, boolean toast, boolean updateBack)
        {
            moveToPageThen(sheetNumber, spreadMode, toast, updateBack, null);
        }

        /**
         * When the target differs from the current view, the state is saved, the page log started,
         * the seek bar moved and the slider set. toast true also schedules the drawer close. When
         * the target is the current view, the slider is only refreshed with both flags true. The
         * page label is always updated, and finishedTask runs after TIME_MEDIUM.
         */
        protected void moveToPageThen(int sheetNumber, boolean spreadMode, boolean toast, boolean updateBack, final Runnable finishedTask)
        {
            int baseNumber = viewerComponents.viewerSlider.getCurrentViewNumber();
            if (baseNumber != sheetNumber)
            {
                if (toast)
                {
                    drawerComponents.closeDrawerDelayed(libraryManager.TIME_SHORT);
                }
                
                saveBookmark(sheetNumber, spreadMode);
                MrswLogSupporter.postLogPageStart(getApplicationContext(), sheetNumber, spreadMode);
                
                menuComponents.updateSeekProgress(sheetNumber);
                viewerComponents.viewerSlider.setCurrentViewNumber(sheetNumber, false, updateBack);
                
                // A move that updates the back link while speech is enabled clears windowActive,
                // so onChangeRange no longer pulls the page along.
                if (updateBack && (floatWindowComponents != null) && MrswSpeechSupporter.isEnabled())
                {
                    floatWindowComponents.windowActive = false;
                }
                
                // The back link is shown for the view just left unless updateBack is true.
                // Example: moving from 3 to 8 with updateBack false links back to view 3.
                menuComponents.updateBackLabel(baseNumber, spreadMode, !updateBack);
            }
            else
            {
                viewerComponents.viewerSlider.setCurrentViewNumber(sheetNumber, true, true);
            }
            
            menuComponents.updatePageNumber(sheetNumber, spreadMode);
            
            if (finishedTask != null)
            {
                messageHandler.postDelayed(finishedTask, libraryManager.TIME_MEDIUM);
            }
        }
        
        /**
         * The sheet that contains the current view under the current mode; tweet and navigation
         * requests use it.
         */
        protected int getSheetNumber()
        {
            return libraryManager.getIssueXmlLoader().getSheetNumberContainsPage(viewerSlider.getCurrentViewNumber(), viewerSlider.getSpreadMode());
        }

        
        
        /// ViewerListener
        
        public void onCloseMenu()
        {
            drawerComponents.closeDrawerDelayed(libraryManager.TIME_SHORT);
        }
        
        public void onError(int errorCode)
        {
            MrswDialogSupporter.showErrorDialog(getApplicationContext(), getSupportFragmentManager(), errorCode);
        }

        /**
         * With spine 0 a left flick goes to the next view, clamped at the last; with any other
         * spine it goes to the previous view, clamped at 0. Example: spine 0 with 10 views moves 4
         * to 5 and keeps 9 at 9. Returns false.
         */
        public boolean onFlickLeft(int sheetNumber)
        {
            int vectorNumber = 0;

            if (libraryManager.getSpine() == 0)
            {
                vectorNumber = viewerSlider.getItemCount() - 1;
                if (vectorNumber > sheetNumber)
                {
                    vectorNumber = sheetNumber + 1;
                }
            }
            else
            {
                if (sheetNumber > 0)
                {
                    vectorNumber = sheetNumber - 1;
                }
            }
            
            moveToPage(vectorNumber, viewerSlider.getSpreadMode(), true, true);
            
            return false;
        }

        /**
         * Mirror of onFlickLeft. With spine 0 it goes back, clamped at 0; otherwise forward,
         * clamped at the last view. Example: spine 1 with 10 views moves 4 to 5 and keeps 9 at 9.
         */
        public boolean onFlickRight(int sheetNumber)
        {
            int vectorNumber = 0;
            
            if (libraryManager.getSpine() == 0)
            {
                if (sheetNumber > 0)
                {
                    vectorNumber = sheetNumber - 1;
                }
            }
            else
            {
                vectorNumber = viewerSlider.getItemCount() - 1;
                if (vectorNumber > sheetNumber)
                {
                    vectorNumber = sheetNumber + 1;
                }
            }
            
            moveToPage(vectorNumber, viewerSlider.getSpreadMode(), true, true);
            
            return false;
        }

        /**
         * Schedules the drawer close. When tweeting is enabled and switched on but not logged in,
         * it asks for authentication with confirm dialog 6. Always consumes the long tap.
         */
        public boolean onLongTapPage(float x, float y)
        {
            drawerComponents.closeDrawerDelayed(libraryManager.TIME_SHORT);

            if ((libraryManager.isEnabledTweet() && libraryManager.getPreferences().enabledTweet()) && (!libraryManager.getPreferences().isLoginTweet()))
            {
                Bundle extras = new Bundle();
                extras.putString("message", getString(R.string.mrsw_tweet_settings_description_authentication));
                
                showConfirmDialog(6, extras);
            }
            
            return true;
        }

        /**
         * Slider dialog requests: 100 becomes confirm dialog 3 with the same args, and 501 and 502
         * open as given. Other types are ignored.
         */
        public void onShowDialog(int type, Bundle args)
        {
            switch (type)
            {
                case 100:
                    showConfirmDialog(3, args);
                    break;
                case 501:
                    openDialog(type, args);
                    break;
                case 502:
                    openDialog(type, args);
                    break;
                default:
                    break;
            }
        }

        public void onSwipe(int type, float x, float y)
        {
            viewerSlider.onSwipe(type, x, y);
        }

        public boolean onSwipeUp()
        {
            return viewerSlider.onSwipeUp();
        }

        /**
         * With a float window open, any article tap only fades it out. Otherwise the article type
         * decides: 1 opens text sources by URI, plays video or opens a float window; 2 fetches
         * audio through the request queue or plays video when media info exists; 3 jumps to an
         * existing page. Unmatched cases return false.
         */
        public boolean onTapPageArticle(int sheetNumber, MrswArticleComponents articles, Rect rect, MrswMovieComponents mediaInfo)
        {
            boolean handled = true;
            boolean hideMenu = true;

            if ((floatWindowComponents != null) && (floatWindowComponents.hasWindow()))
            {
                floatWindowComponents.fadeOutWindows();
            }
            else
            {
                switch (articles.getType())
                {
                    case 1:
                        if (articles.isTextSourceType())
                        {
                            String uri = libraryManager.getIssueXmlLoader().getAssetSourceSrc(articles.getAssetId());
                            if (uri != null)
                            {
                                openIntent(uri);
                            }
                        }
                        else if (articles.isVideoSourceType())
                        {
                            MrswMovieComponents movieComponents = mediaInfo;

                            if (articles.getTarget().equals("fullscreen"))
                            {
                                // A fullscreen target ignores the slider's media info and plays
                                // with new settings, and the bars are hidden without animation
                                // below.
                                movieComponents = new MrswMovieComponents(0, true, true);
                                hideMenu = false;
                            }
                            showMovie(sheetNumber, articles, movieComponents);
                        }
                        else
                        {
                            floatWindowComponents.showFloatWindow(sheetNumber, articles, rect);
                            
                            hideMenu = false;
                        }
                        break;
                    case 2:
                        if (articles.isAudioSourceType())
                        {
                            if (libraryManager.isEnabledAudioController())
                            {
                                String uri = libraryManager.getIssueXmlLoader().getAssetSourceSrc(articles.getAssetId());
                                if (uri != null)
                                {
                                    MrswCallbacks.MrswRequestCallback requestCallback = new MrswCallbacks.MrswRequestCallback()
                                    {
                                        public void onFinished(String uri, int response, int processing)
                                        {
                                            // processing 0 hands the fetched URI to messageHandler
                                            // with message 66817. Any other value shows the error
                                            // dialog with that code.
                                            if (processing == 0)
                                            {
                                                MrswHandlerUtils.sendMessage(messageHandler, 66817, uri);
                                            }
                                            else
                                            {
                                                MrswDialogSupporter.showErrorDialog(getApplicationContext(), getSupportFragmentManager(), processing);
                                            }
                                        }
                                    };
                                    libraryManager.addRequest(uri, 30000, requestCallback);
                                }
                                else
                                {
                                    // Audio with no source URI, or with audio control disabled, is
                                    // reported as not handled.
                                    handled = false;
                                }
                            }
                            else
                            {
                                handled = false;
                            }
                        }
                        else if (articles.isVideoSourceType())
                        {
                            if (mediaInfo != null)
                            {
                                showMovie(sheetNumber, articles, mediaInfo);
                            }
                            else
                            {
                                handled = false;
                            }
                        }
                        else
                        {
                            handled = false;
                        }
                        break;
                    case 3:
                        boolean exists = libraryManager.getIssueXmlLoader().existPageId(articles.getPageId());
                        if (exists)
                        {
                            boolean spreadMode = viewerSlider.getSpreadMode();
                            int destNumber = libraryManager.getIssueXmlLoader().getViewNumberByPageId(articles.getPageId(), spreadMode);

                            moveToPage(destNumber, spreadMode, true, false);
                        }
                        break;
                    default:
                        handled = false;
                        break;
                }
            }
            
            // For handled taps every toolbar is hidden. When hideMenu is false, the bars hide
            // without animation, or, if they are already hidden, the FAB button is hidden.
            if (handled)
            {
                if (!hideMenu)
                {
                    if (menuComponents.barsShown)
                    {
                        menuComponents.hideMenu(false);
                    }
                    else
                    {
                        if (fabComponents != null)
                        {
                            fabComponents.hideMainButton();
                        }
                    }
                }
                
                hideToolbars();
            }
            
            return handled;
        }

        /**
         * Closes float windows first; otherwise it toggles the bars. Always consumed.
         */
        public boolean onTapPageInside(int sheetNumber, float x, float y)
        {
            if ((floatWindowComponents != null) && (floatWindowComponents.hasWindow()))
            {
                floatWindowComponents.fadeOutWindows();
            }
            else
            {
                menuComponents.onToggleMenu();
            }
            
            return true;
        }

        /**
         * Opens the panel window for the region, or keeps the open one; always consumed.
         */
        public boolean onTapPageNavigation(int sheetNumber, String regionId)
        {
            showPanelWindow(sheetNumber, regionId);
            return true;
        }

        /**
         * Same rule as onTapPageInside: float windows close first, otherwise the bars toggle.
         */
        public boolean onTapPageOutside()
        {
            if ((floatWindowComponents != null) && (floatWindowComponents.hasWindow()))
            {
                floatWindowComponents.fadeOutWindows();
            }
            else
            {
                menuComponents.onToggleMenu();
            }
            
            return true;
        }

        public void onUpdateEditorLayer()
        {
            viewerSlider.updateEditorLayer();
        }
    }
    
    /**
     * Shows one embedded player over the whole layout. It grows from a centred half-size rect with
     * a fade-in when opening, and shrinks back with a fade-out when closing; the view is removed
     * when the close animation ends.
     */
    protected class MovieComponents
    {
        private EmbeddedMediaPlayerView playerView = null;
        private Rect displayRect;
        
        /**
         * Removes and disposes the player and returns the FAB button. With no player, only the FAB
         * part runs.
         */
        private void removePlayerView()
        {
            if (playerView != null)
            {
                activityLayout.removeView(playerView);
                playerView.dispose();
                playerView = null;
            }
            
            if (fabComponents != null)
            {
                fabComponents.showMainButton();
            }
        }
        
        /**
         * Stops all other media and removes any earlier player, then adds a black full-size player
         * on top and sets its media. Playback starts only when the opening animation ends, with
         * the given settings. A fullscreen setting hides the FAB as the animation starts.
         */
        protected void startMovie(int sheetNumber, MrswArticleComponents articles, final MrswMovieComponents movieComponents)
        {
            stopAllMedia();
            removePlayerView();
            
            playerView = new EmbeddedMediaPlayerView(MrswActivityMain.this);
            playerView.setBackgroundColor(Color.BLACK);
            activityLayout.addView(playerView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            playerView.bringToFront();
            
            String uri = libraryManager.getIssueXmlLoader().getAssetSourceSrc(articles.getAssetId());
            int sourceType = articles.getSourceType();
            EmbeddedMediaPlayerListener listener = new EmbeddedMediaPlayerListener()
            {
                public void onChangedFullscreen(MrswMovieComponents movieComponents)
                {
                    // 無処理
                }

                // Shows the message in a single-button dialog of type 100 and action 3 and stops
                // the slider's embedded player.
                public void onError(String message)
                {
                    Bundle extras = new Bundle();
                    extras.putInt("type", 100);
                    extras.putInt("action", 3);
                    extras.putString("message", message);
                    extras.putInt("positiveResourceId", R.string.mrsw_button_yes);
                    extras.putBoolean("canceledOnTouchOutside", true);

                    MrswDialogSupporter.showMessageDialog(getSupportFragmentManager(), extras);
                    
                    viewerComponents.viewerSlider.stopEmbeddedMediaPlayer();
                }
                
                public void onStop()
                {
                    hidePlayer();
                }
            };
            playerView.setMedia(uri, sourceType, listener);
            
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(getResources().getInteger(R.integer.mrsw_mediaplayer_duration_animation));

            displayRect = MrswUtils.getDefaultDisplayRect(MrswActivityMain.this);
            // A half-size rect centred on the display. Example: 1080 by 1920 gives 540 by 960 at
            // offset 270, 480. Each pivot is left over display minus rect width, 270 over 540,
            // which is 0.5, so the scale starts at 0.5 and grows from the centre.
            Rect rect = new Rect(0, 0, displayRect.centerX(), displayRect.centerY());
            rect.offset(displayRect.centerX() / 2, displayRect.centerY() / 2);
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    (float)rect.width() / displayRect.width(), 1.0f,
                    (float)rect.height() / displayRect.height(), 1.0f,
                    Animation.RELATIVE_TO_SELF, ((float)rect.left) / (displayRect.width() - rect.width()),
                    Animation.RELATIVE_TO_SELF, ((float)rect.top) / (displayRect.height() - rect.height()));
            scaleAnimation.setDuration(getResources().getInteger(R.integer.mrsw_mediaplayer_duration_animation));

            AnimationSet animationSet = new AnimationSet(getApplicationContext(), null);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationStart(Animation animation)
                {
                    if ((movieComponents != null) && (movieComponents.isFullscreen()))
                    {
                        if (fabComponents != null)
                        {
                            fabComponents.hideMainButton();
                        }
                    }
                }

                public void onAnimationEnd(Animation animation)
                {
                    // Media starts after the grow animation, so playback does not begin while the
                    // player is still scaling.
                    playerView.startMedia(movieComponents);
                }

                public void onAnimationRepeat(Animation animation)
                {
                }
            });

            playerView.startAnimation(animationSet);
        }
        
        /**
         * True until removePlayerView runs, which includes the closing animation.
         */
        protected boolean isPlayerShown()
        {
            return playerView != null;
        }
        
        /**
         * Only a visible player is animated away. It turns invisible first, so a second call
         * during the animation does nothing. When the shrink and fade end, removePlayerView runs
         * on the UI thread and brings the FAB back.
         */
        protected void hidePlayer()
        {
            if ((playerView != null) && (playerView.getVisibility() == View.VISIBLE))
            {
                playerView.setVisibility(View.INVISIBLE);
                
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(getResources().getInteger(R.integer.mrsw_mediaplayer_duration_animation));

                // Uses the same half-size centred rect and pivot as startMovie, with start and end
                // swapped, so the player shrinks back to where it grew from.
                displayRect = MrswUtils.getDefaultDisplayRect(MrswActivityMain.this);
                Rect rect = new Rect(0, 0, displayRect.centerX(), displayRect.centerY());
                rect.offset(displayRect.centerX() / 2, displayRect.centerY() / 2);
                ScaleAnimation scaleAnimation = new ScaleAnimation(
                        1.0f, (float)rect.width() / displayRect.width(),
                        1.0f, (float)rect.height() / displayRect.height(),
                        Animation.RELATIVE_TO_SELF, ((float)rect.left) / (displayRect.width() - rect.width()),
                        Animation.RELATIVE_TO_SELF, ((float)rect.top) / (displayRect.height() - rect.height()));
                scaleAnimation.setDuration(getResources().getInteger(R.integer.mrsw_mediaplayer_duration_animation));

                AnimationSet animationSet = new AnimationSet(getApplicationContext(), null);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setAnimationListener(new Animation.AnimationListener()
                {
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    public void onAnimationEnd(Animation animation)
                    {
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                removePlayerView();
                            }
                        });
                    }

                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                });

                playerView.startAnimation(animationSet);
            }
        }
    }
}
