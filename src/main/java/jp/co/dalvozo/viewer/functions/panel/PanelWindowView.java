/*
 * Shows one navigation panel of a sheet at a time in a square frame, enlarged from a bitmap of the
 * whole sheet. initialize picks the sheet and the start panel, then requests the sheet's source
 * files. onFinished collects their answers and either builds the bitmap directly or, for slices
 * sheets, queues tile files whose answers reach tileRequestCallback. createSheetBitmap then calls
 * showPanel, which crops the current panel rectangle into a zoomable child view. Taps in the left
 * or right strip step through panels and cross into neighbouring sheets, while processing and the
 * indicator block new taps until the panel is shown; a tap in the middle, a failed load or running
 * out of panels asks the listener to close.
 */
package jp.co.dalvozo.viewer.functions.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.components.internal.MrswSlicesComponents;
import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.common.widgets.MrswNavigationImageView;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.MrswDecryptFileLoader;
import jp.co.dalvozo.library.file.mcfile.MCFileSlicesData;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;

public class PanelWindowView extends FrameLayout implements View.OnTouchListener, MrswCallbacks.MrswRequestCallback {

    private static final String TAG = PanelWindowView.class.getSimpleName();

    /**
     * Shared by all instances and reassigned by each constructor from the manager singleton.
     */
    private static MrswLibraryManager libraryManager = null;

    /**
     * Holds the inflated guide; it is added last in the constructor, so it draws above the panel
     * layout.
     */
    private FrameLayout guideLayout = null;

    /**
     * Centres panelFrame inside this view.
     */
    private LinearLayout panelLayout = null;

    /**
     * Square frame, panelSize on each side, that hosts the current panelImageView; it is created
     * in initialize.
     */
    private FrameLayout panelFrame = null;

    /**
     * Busy indicator, inflated on demand and added on top of all other children; null while
     * hidden.
     */
    private LinearLayout indicatorLayout = null;

    // Area touched down: 1 = left area, 9 = right area, 0 = other area, -1 = none
    private int touchDownArea = -1;

    /**
     * Left tap strip in this view's coordinates, set in initialize to the first fifth of the
     * parent's width and its full height.
     */
    private Rect leftAreaRect = new Rect();

    /**
     * Right tap strip, set in initialize to run from the given fraction of the width to the right
     * edge.
     */
    private Rect rightAreaRect = new Rect();

    /**
     * Side of the square panel area: the shorter of the parent's width and height.
     */
    private int panelSize = 0;

    private KomaPanelImageView panelImageView = null;

    /**
     * Index of the sheet whose panels are shown; it moves by one or more when navigation crosses a
     * sheet boundary.
     */
    private int sheetNumber = -1;

    /**
     * Whole-sheet image that panels are cropped from; it is recycled and set to null whenever a
     * new sheet is requested.
     */
    private Bitmap sheetBitmap = null;

    /**
     * Source files of the current sheet; srcPrepared holds one flag per entry, set as each request
     * succeeds.
     */
    private String[] srcPaths = null;

    private boolean[] srcPrepared = null;

    /**
     * True when the current sheet is built from tiles described by slices data rather than from
     * plain images.
     */
    private boolean slicesSheet = false;

    /**
     * Tile layout built by prepareSlicesTiles; null before that and after dispose, which the tile
     * callback checks to ignore late answers.
     */
    private MrswSlicesComponents slicesComponents = null;

    /**
     * Reused across sheets and pointed at each new sheetBitmap before tiles are drawn.
     */
    private Canvas sheetCanvas = null;

    /**
     * Factor from sheet coordinates to sheetBitmap pixels, applied alike to the bitmap size, tile
     * positions and panel rectangle; it keeps its initial value of 1 in this class.
     */
    private float bitmapScale = 1.0f;

    /**
     * Panels of the current sheet in order; navigationIndex selects the one shown.
     */
    private ArrayList<MrswSheets.MrswSheet.MrswRectangle> navigationList = null;

    private int navigationIndex = -1;

    /**
     * Current panel's rectangle in sheet coordinates.
     */
    private Rect panelRect = null;

    /**
     * True from the start of a handled tap until the panel is shown or loading fails; while it is
     * set, further taps are ignored.
     */
    private boolean processing = false;

    private PanelWindowListener listener = null;

    // Counts prepared high quality tiles and builds the sheet bitmap once all are ready
    private MrswCallbacks.MrswRequestCallback tileRequestCallback = new MrswCallbacks.MrswRequestCallback() {
        @Override
        public void onFinished(String strSrc, int nKind, int nResult) {
            // A request already handed out still answers after dispose.
            if( slicesComponents == null ) {
                return;
            }
            // Any failed tile aborts the whole sheet and closes the window.
            if( nResult != 0 ) {
                closeAfterLoadFailure();
                return;
            }

            if( slicesComponents != null ) {
                // Each answer whose path matches a high quality tile adds one to the level's
                // prepared count; an unmatched path leaves the count alone, but completion is
                // still checked.
                MrswSlicesComponents.LevelComponents lc = slicesComponents.getHighQualityLevel();
                MrswSlicesComponents.TileComponents[] tiles = slicesComponents.getHighQualityLevelTiles();
                if( tiles != null ) {
                    int nCount = -1;
                    for( int i = 0; i < tiles.length; i++ ) {
                        if( strSrc.equals(tiles[i].getPath()) ) {
                            nCount = lc.getPreparedTileCount() + 1;
                            lc.setPreparedTileCount(nCount);
                            break;
                        }
                    }
                    // The bitmap is built when the level reports that its tiles are prepared, so
                    // the sheet is drawn with every tile already on disk.
                    if( lc.isPrepareCompleted() ) {
                        createSheetBitmap();
                    }
                }
            }
        }
    };

    public PanelWindowView(Context context) {
        this(context, null);
    }

    public PanelWindowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. Children are stacked in order: a background fill, panelLayout,
     * then guideLayout, so the guide draws over the panel.
     */
    public PanelWindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        libraryManager = MrswLibraryManager.getInstance();

        // Taps outside the panel image view reach onTouch through this listener.
        setOnTouchListener(this);

        View view = new View(getContext());
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mrsw_window_navigation_window_background));
        addView(view);

        panelLayout = new LinearLayout(getContext());
        panelLayout.setGravity(Gravity.CENTER);
        addView(panelLayout);

        guideLayout = new FrameLayout(getContext());
        addView(guideLayout);
    }

    /**
     * Adds the guide hidden and attaches a fade: in over 150 ms, then out starting at 1650 ms for
     * 300 ms, ending near 1950 ms.
     */
    private void showGuide() {
        View v = View.inflate(getContext(), R.layout.mrsw_guide_koma_panel, null);
        v.setVisibility(View.INVISIBLE);
        guideLayout.addView(v);

        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation1.setDuration(150);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation2.setStartOffset(1650);
        alphaAnimation2.setDuration(300);
        // The shared flag gives both fades one interpolator; the start offset makes the fade out
        // follow the fade in.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation1);
        animationSet.addAnimation(alphaAnimation2);
        v.setAnimation(animationSet);
    }

    /**
     * Records which strip a press began in, so handleTouchUp acts only when the release lands in
     * the same strip; the event is always consumed.
     */
    private boolean handleTouchDown(float x, float y) {
        if( leftAreaRect.contains((int) x, (int) y) ) {
            touchDownArea = 1;
        } else if( rightAreaRect.contains((int) x, (int) y) ) {
            touchDownArea = 9;
        } else {
            touchDownArea = 0;
        }
        return true;
    }

    /**
     * Acts on a release and returns true only when the view moved to another panel. For example, a
     * press and release both in the left strip with spine 0 moves back one panel, and with spine 1
     * moves forward. A release in a different area from the press only clears the indicator and
     * the busy flag. A press and release in the middle, or running out of panels, closes the
     * window unless bBackOnly is set.
     */
    private boolean handleTouchUp(float x, float y, boolean bBackOnly) {
        boolean bResult = false;
        // Drops taps that arrive while an earlier one is still loading.
        if( processing == false ) {
            processing = true;

            // Shown before deciding, so every branch below either hides it or leaves loading to
            // hide it later.
            showIndicator();

            if( leftAreaRect.contains((int) x, (int) y) ) {
                if( touchDownArea == 1 ) {
                    // A spine value other than 0 or 1 leaves bResult false and so falls through to
                    // closing.
                    switch( libraryManager.getSpine() ) {
                    case 0:
                        bResult = moveToPreviousPanel();
                        break;

                    case 1:
                        bResult = moveToNextPanel();
                        break;
                    }
                } else {
                    hideIndicator();
                    processing = false;
                    return bResult;
                }
            } else if( rightAreaRect.contains((int) x, (int) y) ) {
                if( touchDownArea == 9 ) {
                    switch( libraryManager.getSpine() ) {
                    case 0:
                        bResult = moveToNextPanel();
                        break;

                    case 1:
                        bResult = moveToPreviousPanel();
                        break;
                    }
                } else {
                    hideIndicator();
                    processing = false;
                    return bResult;
                }
            } else {
                // A tap that starts and ends in the middle area is treated as a request to close.
                if( touchDownArea == 0 ) {
                    bResult = false;
                } else {
                    hideIndicator();
                    processing = false;
                    return bResult;
                }
            }

            // Also reached when no panel exists in the chosen direction, after the move has shown
            // its toast.
            if( bResult == false ) {
                hideIndicator();

                if( bBackOnly == false ) {
                    if( listener != null ) {
                        listener.onCloseWindow();
                    }
                }
                processing = false;
            } else {
                if( navigationList == null ) {
                    // A load that failed during the move has already closed and disposed the window.
                    return bResult;
                }
                // The move has already updated navigationIndex, and possibly sheetNumber and
                // navigationList.
                panelRect = navigationList.get(navigationIndex).getRect();
                if( listener != null ) {
                    // Looks up the pages under the panel's top-left and bottom-right corners, each
                    // inset by one unit into the panel, and reports the lower page number.
                    int nStartPageNumber = libraryManager.getIssueXmlLoader().getPageNumberByPointInSheet(sheetNumber, panelRect.left + 1, panelRect.top + 1);
                    int nEndPageNumber = libraryManager.getIssueXmlLoader().getPageNumberByPointInSheet(sheetNumber, panelRect.right - 1, panelRect.bottom - 1);
                    listener.onChangePage(Math.min(nStartPageNumber, nEndPageNumber));
                }

                // After a sheet change the bitmap was just dropped and a load started;
                // createSheetBitmap then shows the panel and clears processing when the files
                // arrive, and the indicator stays up until then.
                if( sheetBitmap != null ) {
                    showPanel();
                }
            }
        }
        return bResult;
    }

    /**
     * Inflates the indicator once and adds it last, so it covers the other children; repeat calls
     * while it is showing do nothing.
     */
    private void showIndicator() {
        if( indicatorLayout == null ) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            indicatorLayout = (LinearLayout)inflater.inflate(R.layout.mrsw_widget_indicator, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(indicatorLayout, params);
        }
    }

    /**
     * Removing and nulling it lets the next showIndicator inflate a fresh one.
     */
    private void hideIndicator() {
        if( indicatorLayout != null ) {
            if( indicatorLayout.getParent() != null ) {
                removeView(indicatorLayout);
            }
            indicatorLayout = null;
        }
    }

    /**
     * Starts loading the files of sheetNumber. The old sheet bitmap is recycled, tile data is
     * cleared and the slices flag is refreshed before each source is queued with this view as
     * callback, so onFinished works on the new arrays.
     */
    private void requestSheetImages() {
        if( sheetBitmap != null ) {
            sheetBitmap.recycle();
            sheetBitmap = null;
        }

        srcPaths = libraryManager.getIssueXmlLoader().getSrcPathArray(sheetNumber, true);
        if( srcPaths != null ) {
            // Fresh flags, all false, one per source.
            srcPrepared = new boolean[srcPaths.length];
        }

        slicesComponents = null;

        slicesSheet = libraryManager.getIssueXmlLoader().isSlicesTypeSheet(sheetNumber);

        if( srcPaths != null ) {
            for( String src : srcPaths ) {
                libraryManager.addRequest(src, 20000, this);
            }
        }
    }

    /**
     * Builds the tile layout for a slices sheet from each page's slices data, then queues every
     * high quality tile. Pages are placed side by side: widths add up and the height is that of
     * the tallest page. Only the first layer of each page's data is used, and it fills a single
     * level.
     */
    private void prepareSlicesTiles() {
        if( slicesComponents == null ) {
            for( MrswSheets.MrswSheet.MrswPages.MrswPage page : libraryManager.getIssueXmlLoader().getPageListBySheetNumber(sheetNumber) ) {
                String strSrc = page.getSrc();
                String path = libraryManager.getCacheContentFilePath(strSrc);
                MCFileSlicesData data = MrswDecryptFileLoader.getInstance().loadSlicesXml(path);
                if( data != null ) {
                    if( slicesComponents == null ) {
                        slicesComponents = new MrswSlicesComponents();
                    }

                    // Tile paths are relative to the page's folder: for "a/b/p" the base becomes
                    // "a/b/"; with no slash it stays empty.
                    int nPos = strSrc.lastIndexOf('/');
                    String strBasePath = "";
                    if( nPos != -1 ) {
                        strBasePath = strSrc.substring(0, nPos + 1);
                    }

                    slicesComponents.setWidth(slicesComponents.getWidth() + data.getWidth());
                    slicesComponents.setHeight(Math.max(slicesComponents.getHeight(), data.getHeight()));

                    // Converts the page's x position from page units into slices pixels: x 500 on
                    // a page 1000 wide, with data 2000 wide, gives an offset of 1000.
                    int offset_x = MrswMathUtils.round(page.getX() * data.getWidth() / page.getWidth());

                    ArrayList<MCFileSlicesData.MrswSlicesLayer> srcLayers = data.getLayerList();
                    MrswSlicesComponents.LevelComponents[] levels = slicesComponents.getLevels();
                    // Created on the first page that has data and shared by the pages after it.
                    if( levels == null ) {
                        levels = new MrswSlicesComponents.LevelComponents[1];
                        for( int i = 0; i < levels.length; i++ ) {
                            levels[i] = new MrswSlicesComponents.LevelComponents();
                        }
                        slicesComponents.setLevels(levels);
                    }

                    for( int i = 0; i < 1; i++ ) {
                        MCFileSlicesData.MrswSlicesLayer srcLayer = srcLayers.get(i);
                        MrswSlicesComponents.LevelComponents level = levels[i];

                        // A layer at level n is divided by 2 to the power n-1: level 1 keeps full
                        // size, level 2 halves each side.
                        int nLevelWidth = data.getWidth() / (int) Math.pow(2, srcLayer.getLevel() - 1);
                        int nLevelHeight = data.getHeight() / (int) Math.pow(2, srcLayer.getLevel() - 1);

                        level.setWidth(level.getWidth() + nLevelWidth);
                        level.setHeight(Math.max(level.getHeight(), nLevelHeight));

                        ArrayList<MCFileSlicesData.MrswSlicesLayer.MrswSlicesImg> srcImages = srcLayer.getImgList();
                        MrswSlicesComponents.TileComponents[] components = new MrswSlicesComponents.TileComponents[srcImages.size()];
                        for( int j = 0; j < components.length; j++ ) {
                            MCFileSlicesData.MrswSlicesLayer.MrswSlicesImg sliceImage = srcImages.get(j);
                            MrswSlicesComponents.TileComponents component = components[j] = new MrswSlicesComponents.TileComponents();

                            component.setPath(MrswFileUtils.appendPathStrings(strBasePath, sliceImage.getSrc()));

                            // Tiles per row, rounded up: a level 2000 wide with 512-wide tiles
                            // gives 1999/512+1 = 4.
                            int nCountX = (nLevelWidth - 1) / data.getTileWidth() + 1;

                            // Tiles are listed row by row: with 4 per row, tile 5 sits at column
                            // 1, row 1, so at 512,512 for 512-square tiles.
                            int x = j % nCountX * data.getTileWidth();
                            int y = j / nCountX * data.getTileHeight();

                            // Shifts the tile right by the page's offset, reduced to the same
                            // level.
                            x += offset_x / (int) Math.pow(2, srcLayer.getLevel() - 1);

                            Rect rect = new Rect(0, 0, data.getTileWidth(), data.getTileHeight());
                            rect.offset(x, y);

                            component.setRect(rect);
                        }

                        // Appends this page's tiles after those of earlier pages by copying both
                        // into a longer array.
                        MrswSlicesComponents.TileComponents[] tiles = level.getTiles();
                        if( tiles == null ) {
                            tiles = components;
                        } else {
                            MrswSlicesComponents.TileComponents[] tmpTiles = new MrswSlicesComponents.TileComponents[tiles.length + components.length];
                            for( int k = 0; k < tiles.length; k++ ) {
                                tmpTiles[k] = tiles[k];
                            }
                            for( int k = 0; k < components.length; k++ ) {
                                tmpTiles[tiles.length + k] = components[k];
                            }
                            tiles = tmpTiles;
                        }
                        level.setTiles(tiles);
                    }
                }
            }
        }

        // Asks the manager to drop requests still held for the tile callback before the new tiles
        // are queued.
        libraryManager.removeRequest(tileRequestCallback);
        // No page had slices data, so there is nothing to draw.
        if( slicesComponents == null ) {
            closeAfterLoadFailure();
            return;
        }
        MrswSlicesComponents.TileComponents[] tiles = slicesComponents.getHighQualityLevelTiles();
        if( tiles != null ) {
            for( MrswSlicesComponents.TileComponents component : tiles ) {
                libraryManager.addRequest(component.getPath(), 20000, tileRequestCallback);
            }
        }
    }

    /**
     * Builds sheetBitmap for the current sheet and shows the panel. Slices sheets draw each high
     * quality tile onto a blank RGB_565 bitmap at its rectangle; other sheets get the whole image
     * from the loader's getViewImage. Running out of memory closes the window.
     */
    private void createSheetBitmap() {
        try {
            if( slicesSheet == true ) {
                if( slicesComponents != null ) {
                    MrswSlicesComponents.LevelComponents level = slicesComponents.getHighQualityLevel();
                    if( level != null ) {
                        // The size follows the level's summed width and tallest height, times
                        // bitmapScale.
                        sheetBitmap = Bitmap.createBitmap((int)(level.getWidth() * bitmapScale), (int)(level.getHeight() * bitmapScale), Bitmap.Config.RGB_565);

                        if( sheetCanvas == null ) {
                            sheetCanvas = new Canvas();
                        }
                        sheetCanvas.setBitmap(sheetBitmap);
                        sheetCanvas.save();
                        MrswSlicesComponents.TileComponents[] tiles = slicesComponents.getHighQualityLevelTiles();
                        for( MrswSlicesComponents.TileComponents tile : tiles ) {
                            Rect rect = tile.getRect();
                            // Each tile is decoded, drawn and recycled straight away, so this loop
                            // holds one tile bitmap at a time beside the sheet.
                            Bitmap bitmap = MrswDecryptFileLoader.getInstance().getDecryptBitmap(libraryManager.getCacheContentFilePath(tile.getPath()), bitmapScale);
                            if( bitmap != null ) {
                                sheetCanvas.drawBitmap(bitmap, rect.left * bitmapScale, rect.top * bitmapScale, null);
                                bitmap.recycle();
                            }
                        }
                        sheetCanvas.restore();
                    }
                }
            } else {
                sheetBitmap = MrswDecryptFileLoader.getInstance().getViewImage(libraryManager.getCacheContentDirectoryPath(), srcPaths, bitmapScale, libraryManager.getSpine());
            }

            // Also reached with a null sheetBitmap, for example when the slices level is missing;
            // showPanel then closes the window.
            showPanel();
        } catch( OutOfMemoryError e ) {
            closeAfterLoadFailure();
        }
    }

    /**
     * Used when loading cannot finish: it clears the indicator and the busy flag so no tap stays
     * blocked, then asks the listener to close.
     */
    private void closeAfterLoadFailure() {
        hideIndicator();
        processing = false;
        if( listener != null ) {
            listener.onCloseWindow();
        }
    }

    /**
     * Crops panelRect out of sheetBitmap into a new KomaPanelImageView that replaces the previous
     * one, then clears the indicator and the busy flag. A null sheet bitmap closes the window
     * instead.
     */
    private void showPanel() {
        if( sheetBitmap == null ) {
            if( listener != null ) {
                listener.onCloseWindow();
            }
        } else {
            // The old view's bitmap is recycled here, before a new crop is made.
            if( panelImageView != null ) {
                panelFrame.removeView(panelImageView);
                panelImageView.dispose();
                panelImageView = null;
            }

            // Panel rectangle in bitmap pixels.
            int x = (int)(panelRect.left * bitmapScale);
            int y = (int)(panelRect.top * bitmapScale);
            int w = (int)(panelRect.width() * bitmapScale);
            int h = (int)(panelRect.height() * bitmapScale);

            // Scale that would make the panel fill half of the square area. With panelSize 1080
            // and a panel 270 by 180, n = min(540/270, 540/180) = 2, so the whole sheet is
            // enlarged twice before cropping; panels at least half the area get an n of 1 or less
            // and are cropped as they are.
            float n = Math.min((float)(panelSize / 2) / w, (float)(panelSize / 2) / h);

            Bitmap bmp = null;
            try {
                if( n > 1 ) {
                    Matrix m2 = new Matrix();
                    m2.postScale(n, n);
                    Bitmap scaledBitmap = Bitmap.createBitmap(sheetBitmap, 0, 0, sheetBitmap.getWidth(), sheetBitmap.getHeight(), m2, true);

                    // The crop origin and size are scaled by the same factor so they stay on the
                    // panel in the enlarged sheet.
                    x *= n;
                    y *= n;
                    w *= n;
                    h *= n;

                    bmp = Bitmap.createBitmap(scaledBitmap, x, y, w, h);
                } else {
                    bmp = Bitmap.createBitmap(sheetBitmap, x, y, w, h);
                }
            } catch( OutOfMemoryError e ) {
                // If the enlarged crop ran out of memory, the window closes; an unscaled crop is
                // retried once from a half-size copy of the sheet, with the rectangle halved to
                // match. A second failure also closes the window.
                try {
                    if( n > 1 ) {
                        hideIndicator();

                        if( listener != null ) {
                            listener.onCloseWindow();
                        }
                        return;
                    } else {
                        Matrix m2 = new Matrix();
                        m2.postScale(0.5f, 0.5f);
                        Bitmap scaledBitmap = Bitmap.createBitmap(sheetBitmap, 0, 0, sheetBitmap.getWidth(), sheetBitmap.getHeight(), m2, true);

                        bmp = Bitmap.createBitmap(scaledBitmap, (int)(x * 0.5f), (int)(y * 0.5f), (int)(w * 0.5f), (int)(h * 0.5f));
                    }
                } catch( OutOfMemoryError e2 ) {
                    hideIndicator();

                    if( listener != null ) {
                        listener.onCloseWindow();
                    }
                    return;
                }
            }

            // The view gets the square's size, two zoom stages between 1x and 2x and no
            // overscroll; setBitmap then starts it at the first stage.
            panelImageView = new KomaPanelImageView(getContext());
            panelImageView.setOverScrollableHorizontal(false);
            panelImageView.setOverScrollableVertical(false);
            LayoutParams params = new LayoutParams(panelSize, panelSize);
            panelImageView.setLayoutParams(params);
            panelImageView.setFitReviseBaseScale(true);
            panelImageView.setViewSize(panelSize, panelSize);
            panelImageView.setScaleStageCount(2);
            panelImageView.setMaxScaleRate(2.0f);
            panelImageView.setMinScaleRate(1.0f);
            panelImageView.setBitmap(bmp);
            panelFrame.addView(panelImageView);

            // Loading counts as finished only here, so taps are accepted again.
            hideIndicator();
            processing = false;
        }
    }

    /**
     * Advances within the sheet, or at the last panel moves to the first panel of the next sheet
     * that has any panels and requests that sheet's images. Sheets whose navigation list is null
     * or empty are skipped. Returns false after a toast when no later sheet has panels.
     */
    private boolean moveToNextPanel() {
        boolean bResult = true;

        if( navigationIndex == navigationList.size() - 1 ) {
            int nSheetCount = libraryManager.getIssueXmlLoader().getSheetMapSize();
            sheetNumber++;
            while( sheetNumber < nSheetCount ) {
                navigationList = libraryManager.getIssueXmlLoader().getNavigationList(sheetNumber);
                if( navigationList == null || navigationList.size() == 0 ) {
                    sheetNumber++;
                    continue;
                }

                navigationIndex = 0;

                requestSheetImages();

                return bResult;
            }
            Toast.makeText(getContext(), R.string.mrsw_frame_last, Toast.LENGTH_SHORT).show();
            bResult = false;
        } else {
            navigationIndex++;
        }

        return bResult;
    }

    /**
     * Mirror of moveToNextPanel: it steps back, or from the first panel moves to the last panel of
     * the nearest earlier sheet with panels; it returns false with a toast when none is left.
     */
    private boolean moveToPreviousPanel() {
        boolean bResult = true;

        if( navigationIndex == 0 ) {
            sheetNumber--;
            while( sheetNumber >= 0 ) {
                navigationList = libraryManager.getIssueXmlLoader().getNavigationList(sheetNumber);
                if( navigationList == null || navigationList.size() == 0 ) {
                    sheetNumber--;
                    continue;
                }

                navigationIndex = navigationList.size() - 1;

                requestSheetImages();

                return bResult;
            }
            Toast.makeText(getContext(), R.string.mrsw_frame_first, Toast.LENGTH_SHORT).show();
            bResult = false;
        } else {
            navigationIndex--;
        }

        return bResult;
    }

    /**
     * Recycles the panel and sheet bitmaps and drops the loaded sheet data and pending requests.
     */
    public void dispose() {
        // Both callbacks are removed, and srcPaths and slicesComponents are nulled below; the
        // callbacks check these to ignore answers that still arrive.
        libraryManager.removeRequest(this);
        libraryManager.removeRequest(tileRequestCallback);

        if( panelImageView != null ) {
            panelImageView.dispose();
            panelImageView = null;
        }

        if( sheetBitmap != null ) {
            sheetBitmap.recycle();
            sheetBitmap = null;
        }

        srcPaths = null;
        srcPrepared = null;
        slicesComponents = null;

        // handleTouchUp checks navigationList for null to detect a window closed during a move.
        navigationList = null;
        panelRect = null;
    }

    /**
     * Sets up the window for a sheet and a starting panel, then starts loading. It must run after
     * the parent has been laid out, since sizes come from the parent's width and height. panelRect
     * is set here, before any load answer can call showPanel. If the id is not found,
     * navigationIndex and panelRect keep their earlier values.
     */
    public void initialize(int nSheetNumber, String strStartPanelId) {
        sheetNumber = nSheetNumber;
        navigationList = libraryManager.getIssueXmlLoader().getNavigationList(sheetNumber);
        // Requires a non-null navigation list for the sheet.
        int nNavigationCount = navigationList.size();
        for( int i = 0; i < nNavigationCount; i++ ) {
            if( strStartPanelId.equals(navigationList.get(i).getId()) == true ) {
                navigationIndex = i;
                panelRect = navigationList.get(navigationIndex).getRect();
                break;
            }
        }

        int nDisplayWidth = ((View)getParent()).getWidth();
        int nDisplayHeight = ((View)getParent()).getHeight();
        // The square side is the shorter side: a 1080 by 1920 parent gives 1080.
        panelSize = Math.min(nDisplayWidth, nDisplayHeight);

        panelFrame = new FrameLayout(getContext());
        LayoutParams params = new LayoutParams(panelSize, panelSize);
        panelFrame.setLayoutParams(params);
        panelFrame.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mrsw_window_navigation_panel_background));
        panelLayout.addView(panelFrame);

        // The left strip is the first fifth of the width, 216 of 1080 pixels; the right strip runs
        // from the given fraction to the right edge.
        leftAreaRect.set(0, 0, (int)(nDisplayWidth * 0.2f), nDisplayHeight);
        rightAreaRect.set((int)(nDisplayWidth * 0.7999999970197678), 0, nDisplayWidth, nDisplayHeight);

        // The indicator stays up until the first panel is shown or loading fails.
        showGuide();
        showIndicator();
        requestSheetImages();
    }

    /**
     * Receives answers for the sheet's source files. Each success marks its path as prepared; when
     * the last one arrives, slices sheets go on to tile preparation and other sheets build the
     * bitmap directly. Any failure asks the listener to close. An answer for a path that is not in
     * srcPaths changes nothing.
     */
    @Override
    public void onFinished(String strSrc, int nKind, int nResult) {
        // A request already handed out still answers after dispose.
        if( srcPaths == null ) {
            return;
        }
        if( nResult == 0 ) {
            boolean bAllReady = false;
            for( int i = 0; i < srcPaths.length; i++ ) {
                if( strSrc.equals(srcPaths[i]) == true ) {
                    srcPrepared[i] = true;
                    bAllReady = true;
                    // Every flag is rechecked after each success, so the sheet proceeds when the
                    // last missing flag is set.
                    for( int j = 0; j < srcPrepared.length; j++ ) {
                        if( srcPrepared[j] == false ) {
                            bAllReady = false;
                            break;
                        }
                    }
                    break;
                }
            }

            if( bAllReady == true ) {
                if( slicesSheet == true ){
                    prepareSlicesTiles();
                } else {
                    createSheetBitmap();
                }
            }
        } else {
            if( listener != null ) {
                listener.onCloseWindow();
            }
        }
    }

    /**
     * Handles touches on this view outside the panel image. A press records its strip; a release
     * acts on it and then resets touchDownArea to -1, so a later release with no new press matches
     * no area and only clears the indicator. Other actions are consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean bResult;
        switch( event.getActionMasked() ) {
        case MotionEvent.ACTION_DOWN:
            bResult = handleTouchDown(event.getX(), event.getY());
            break;

        case MotionEvent.ACTION_UP:
            bResult = handleTouchUp(event.getX(), event.getY(), false);
            touchDownArea = -1;
            break;

        default:
            bResult = true;
            break;
        }
        return bResult;
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setNavigationWindowEventListener(PanelWindowListener x) {
        this.listener = x;
    }

    /**
     * Zoomable view of the cropped panel. It draws its bitmap itself, scaled and scrolled by the
     * base view's state, and feeds every touch to its own gesture detector, which passes presses
     * and taps to the outer view.
     */
    private class KomaPanelImageView extends MrswNavigationImageView {
        private final Paint paint3 = new Paint();

        private final Rect srcRect = new Rect();
        private final RectF dstRect = new RectF();

        private Bitmap bitmap = null;

        /**
         * Created in the constructor; gestureListener2 is a field initializer, so it is already
         * set when the constructor body runs.
         */
        private GestureDetector gestureDetector2 = null;

        public KomaPanelImageView(Context context) {
            super(context);
            gestureDetector2 = new GestureDetector(getContext(), gestureListener2);
        }

        /**
         * Recycles the cropped panel bitmap that this view holds.
         */
        public void dispose() {
            if( bitmap != null ) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        /**
         * Draws the whole bitmap scaled by getScale and shifted by the scroll position, then lets
         * the base view draw on top; a 500-pixel-wide bitmap at scale 2 spans 1000 pixels,
         * starting at minus the scroll x.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if( bitmap != null ) {
                paint3.reset();
                PointF scroll = getScrollPos();
                float scale = getScale();

                int nWidth = bitmap.getWidth();
                int nHeight = bitmap.getHeight();
                srcRect.set(0, 0, nWidth, nHeight);
                dstRect.set(0f, 0f, nWidth * scale, nHeight * scale);
                dstRect.offset(-scroll.x, -scroll.y);
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint3);
            }

            super.onDraw(canvas);
        }

        /**
         * Taps are handled by gestureListener2 rather than here.
         */
        @Override
        public boolean onTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onOverrideTouchEvent(MotionEvent e) {
            // Every event goes to the second detector, and the method always returns false.
            gestureDetector2.onTouchEvent(e);
            return false;
        }

        /**
         * Empty overrides leave long press, scroll and overscroll without any added action.
         */
        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public void onScroll(float distanceX, float distanceY, float velocity) {
        }

        @Override
        public void onOverScroll(float distanceX, float distanceY) {
        }

        /**
         * Sets the content size to the bitmap, centres on it and starts at the first scale stage;
         * a null bitmap is stored without changing the view state.
         */
        public void setBitmap(Bitmap bmp) {
            bitmap = bmp;

            if( bitmap != null ) {
                setContentSize(bitmap.getWidth(), bitmap.getHeight());
                setCenter(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                setScale(getScaleStages(0));
            }
        }

        private final GestureDetector.OnGestureListener gestureListener2 = new GestureDetector.OnGestureListener() {
            // Converts the press to screen coordinates by adding this view's on-screen position,
            // records its strip in the outer view, and returns false.
            @Override
            public boolean onDown(MotionEvent e) {
                int[] location = new int[2];
                getLocationOnScreen(location);
                PanelWindowView.this.handleTouchDown(e.getX() + location[0], e.getY() + location[1]);
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            // Passes a single tap, in screen coordinates, to the outer handleTouchUp as a release.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int[] location = new int[2];
                getLocationOnScreen(location);
                PanelWindowView.this.handleTouchUp(e.getX() + location[0], e.getY() + location[1], false);
                return true;
            }
        };
    }
}
