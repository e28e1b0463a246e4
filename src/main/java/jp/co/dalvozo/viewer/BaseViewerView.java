/*
 * Shows one page or a whole sheet of an issue as a zoomable, scrollable image. load fills
 * ViewComponents from the issue XML loader, and the thumbnail bitmap is drawn first as a backdrop.
 * For slice-type sheets, ViewerLayer requests, decodes and fades in the tiles of the level that
 * matches the current zoom. The scroll position lives in TouchEventComponents.scroller and the
 * zoom in ViewComponents.scale; clampToView, the coordinate helpers and onDraw all read both, so
 * any change to either must be followed by clamping and a redraw. A 40 ms runnable drives fling
 * deceleration (mode 1) and animated zoom toward targetScale (mode 2) through the subclass hooks
 * refreshView, canScroll and onScrollEnd. Tile decoding runs on a worker thread fed by library
 * manager callbacks, and the slices object is the lock shared by the UI tasks and that thread.
 */
package jp.co.dalvozo.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.components.internal.MrswArticleComponents;
import jp.co.dalvozo.common.components.internal.MrswSlicesComponents;
import jp.co.dalvozo.common.components.internal.MrswSlicesComponents.LevelComponents;
import jp.co.dalvozo.common.components.internal.MrswSlicesComponents.TileComponents;
import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.common.utils.MrswTextUtils;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.MrswDecryptFileLoader;
import jp.co.dalvozo.library.file.mcfile.MCFileSlicesData;
import jp.co.dalvozo.library.file.mcfile.MCFileSlicesData.MrswSlicesLayer;
import jp.co.dalvozo.library.file.mcfile.MCFileSlicesData.MrswSlicesLayer.MrswSlicesImg;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswPages.MrswPage;
import jp.co.dalvozo.viewer.functions.edit.InputData;
import jp.co.dalvozo.viewer.functions.edit.InputDataNote;
import jp.co.dalvozo.viewer.functions.edit.InputDataSet;
import jp.co.dalvozo.viewer.functions.edit.MrswEditorSupporter;

/**
 * ビューアの基本Viewクラス
 */
public abstract class BaseViewerView extends RelativeLayout{
    private static final String TAG = BaseViewerView.class.getSimpleName();

    /**
     * Static, so every viewer instance shares one reference. Each constructor reassigns it from
     * MrswLibraryManager.getInstance, and methods in this class use it without a null check, so at
     * least one view must have been constructed first.
     */
    protected static MrswLibraryManager libraryManager = null;

    /**
     * Asks the cache again, a moment later, for a file that did not decode: the cache answers a
     * request for a file it holds at once, so asking again inside its callback recursed without end.
     */
    protected void requestAgain(final String key, final int mode, final MrswCallbacks.MrswRequestCallback callback) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                libraryManager.addRequest(key, mode, callback);
            }
        }, libraryManager.TIME_SHORT);
    }

    /**
     * Created once per view and reused across load and release cycles; only the component objects
     * inside it are replaced.
     */
    protected final ViewComponents components;
    protected final TouchEventComponents touchComponents;

    protected final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    protected boolean attached = false;

    /**
     * Shared by all editor layers of this view: each BaseEditorLayer constructor overwrites it
     * with the supporter's shared instance.
     */
    protected MrswEditorSupporter editorSupporter = null;

    /**
     * The library manager is resolved before the components are built because their methods read
     * it; ViewComponents stays empty until load is called.
     */
    public BaseViewerView(Context context) {
        super(context);
        libraryManager = MrswLibraryManager.getInstance();
        components = new ViewComponents();
        touchComponents = new TouchEventComponents();
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }

    /**
     * スクロール位置を表示可能な範囲に収める
     * @param position スクロール位置
     * @return 補正後のスクロール位置
     */
    protected PointF clampToView(PointF position) {
        // The given point is written in place and the same object is returned, so callers that
        // must keep the unclamped value pass a copy. Each axis is held to 0 through image minus
        // view. When the image is no wider than the view, x becomes zero or negative: image 600
        // and view 1000 with FIT_CENTER give x = -200, and onDraw turns that into a 200 px shift
        // that centres the image.
        int viewWidth = components.base.viewRect.width();
        int viewHeight = components.base.viewRect.height();
        float scale = components.getFineScale();
        int imageWidth = Math.round(components.base.pageRect.width() * scale);
        int imageHeight = Math.round(scale * components.base.pageRect.height());
        // FIT_START pins the image to the left and FIT_END to the right; any other scale type
        // leaves x unchanged in this branch.
        if (imageWidth <= viewWidth) {
            if (components.base.scaleType == ImageView.ScaleType.FIT_CENTER) {
                position.x = (imageWidth - viewWidth) / 2;
            } else if (components.base.scaleType == ImageView.ScaleType.FIT_START) {
                position.x = 0.0f;
            } else if (components.base.scaleType == ImageView.ScaleType.FIT_END) {
                position.x = imageWidth - viewWidth;
            }
        } else if (position.x <= 0.0f) {
            position.x = 0.0f;
        } else if (position.x > imageWidth - viewWidth) {
            position.x = imageWidth - viewWidth;
        }
        // The vertical axis ignores scaleType and always centres a short image: image 500 and view
        // 800 give y = -150.
        if (imageHeight <= viewHeight) {
            position.y = (imageHeight - viewHeight) / 2;
        } else if (position.y <= 0.0f) {
            position.y = 0.0f;
        } else if (position.y > imageHeight - viewHeight) {
            position.y = imageHeight - viewHeight;
        }
        return position;
    }

    /** 表示を更新する */
    protected abstract void refreshView();

    protected abstract void setScrolling(boolean scrolling);

    protected boolean handleTouchEvent(MotionEvent event) {
        return onTouchEvent(event);
    }

    /**
     * Every new touch clears the motion flags, returns to mode 1 and halts any running fling or
     * zoom animation before the gesture is interpreted.
     */
    protected void handleTouchDown(MotionEvent event) {
        touchComponents.resetState();
    }

    /** スクロールアニメーションを継続するかどうか */
    protected abstract boolean canScroll();

    protected abstract void onPageChanged();

    protected boolean handleTouchUp(MotionEvent event) {
        return touchComponents.onTouchUp();
    }

    protected abstract void onScrollEnd();

    public int getIndex() {
        return components.base.index;
    }

    public ImageView.ScaleType getScaleType() {
        return components.base.scaleType;
    }

    public abstract void hideArticleLayer(int duration);

    public boolean isAttached() {
        return attached;
    }

    public abstract void showArticleLayer();

    /**
     * 表示する画像等の情報
     */
    protected class ViewComponents {

        /** 基本的な情報 */
        public BaseComponent base = null;
        /** 拡大縮小を実現する情報 */
        public ScaleComponent scale = null;
        /** シートの情報 */
        public SheetComponent sheet = null;
        /** 画像の情報 */
        public ImageComponent image = null;
        /** オーバーレイされる情報 */
        public OverlayComponent overlay = null;

        /**
         * 指定レベルでの画像の拡大率を返す
         * @param level スライス画像のレベル
         * @return 指定レベルの画像の拡大率
         */
        float getScaleForLevel(int level) {
            // Each level doubles the fine scale: currentScale 1.5 with fine scale 0.5 gives 0.75
            // at level 0 and 3.0 at level 2. drawTilesTask and onDraw use this value to size tile
            // rectangles.
            return MrswMathUtils.round(scale.currentScale * image.fine.scale * (int)Math.pow(2.0, level), 4);
        }

        /**
         * 引数で与えられたx,yを現在表示しているviewRectに対する位置座標に変換する
         * @param x x座標（Bitmap）
         * @param y y座標（Bitmap）
         * @param local Viewから見たローカル座標か、ページ上の絶対座標かを指定する
         * @return 座標（View）
         */
        Point toPoint(float x, float y, boolean local) {
            // Bitmap coordinates become view pixels through the fine scale and the integer scroll
            // position. Page offsets are added only when local is requested and the component
            // covers a single page rather than a sheet.
            Point point = new Point();
            float globalScale = getFineScale();
            point.x = MrswMathUtils.calcPoint(x, touchComponents.scroller.getX(), globalScale);
            point.y = MrswMathUtils.calcPoint(y, touchComponents.scroller.getY(), globalScale);
            if (local && !base.singlePage) {
                point.offset(base.offsetX, base.offsetY);
            }
            return point;
        }

        /**
         * 引数で与えられたrectを現在表示しているviewRectに応じた矩形座標に変換する
         * @param rect Bitmap上の矩形
         * @return View上の矩形に変換されたもの
         */
        Rect convertRect(Rect rect) {
            // A new Rect is returned, so the caller can change it freely.
            return new Rect(MrswUtils.positioningRect(rect, getFineScale(), touchComponents.scroller.getX(), touchComponents.scroller.getY()));
        }

        /**
         * 渡されたタッチ座標が画像の範囲内かどうかを返す
         * @param x x座標
         * @param y y座標
         * @return タッチ座標が対象画像の範囲内ならtrue
         */
        boolean contains2(int x, int y) {
            // Tests against a rectangle anchored at 0,0 with the page's size, so x and y must
            // already be page-local and not shifted by pageRect's origin.
            return new Rect(0, 0, base.pageRect.width(), base.pageRect.height()).contains(x, y);
        }

        /**
         * ThumbnailComponent・FineComponentのリクエストを追加する
         * @param callback コールバック
         */
        void addRequests(MrswCallbacks.MrswRequestCallback callback) {
            // Thumbnail paths are registered before fine source paths, each path separately with
            // the same callback. The fine block reads through the outer components field, which is
            // the only ViewComponents instance this view creates.
            if (image.thumbnail != null) {
                for (String path : image.thumbnail.thumbnailPaths) {
                    libraryManager.addRequest(path, 10000, callback);
                }
            }
            if (image.fine != null) {
                for (String path : components.image.fine.srcPaths) {
                    libraryManager.addRequest(path, 20000, callback);
                }
            }
        }

        /**
         * ThumbnailComponent・FineComponentのリクエストを削除する
         * @param callback コールバック
         */
        void removeRequests(MrswCallbacks.MrswRequestCallback callback) {
            libraryManager.removeRequest(callback);

        }

        /**
         * 画像本来のサイズかを確認する
         * @return 画像本来のサイズならtrue
         */
        boolean isOriginalScale() {
            // This is an exact float comparison. It is true right after ScaleComponent.reset, and
            // false as soon as a zoom step moves currentScale off 1.0.
            return scale.currentScale == 1;
        }

        /**
         * 画像の現在の縮小率を取得する
         * @return 現在の縮小率
         */
        float getCurrentScale() {
            return MrswMathUtils.round(this.scale.currentScale, 4);
        }

        /**
         * サムネイル画像の縮小率を取得する
         * @return サムネイル画像の縮小率
         */
        float getThumbnailScale() {
            // Requires image.thumbnail, which exists between load and release.
            return MrswMathUtils.round(this.scale.currentScale * this.image.thumbnail.scale, 4);
        }

        /**
         * 細かい画像の縮小率を取得する
         * @return 細かい画像の縮小率
         */
        float getFineScale() {
            // Product of the zoom and the fit scale. clampToView, toPoint, convertRect and the
            // scroll bars all measure the page in view pixels with this value.
            return MrswMathUtils.round(this.scale.currentScale * this.image.fine.scale, 4);
        }

        /**
         * Replaces every component with a fresh object, so references kept from an earlier load no
         * longer receive updates. isSlice selects one of two layouts. When true, the component
         * takes the sheet's rectangle and all of its pages, and the offsets stay 0. When false, it
         * takes a single page's rectangle, and that page's x and y become the offsets used by
         * toPoint.
         */
        protected void load(int index, boolean isSlice, Rect viewRect) {
            base = new BaseComponent();
            sheet = new SheetComponent();
            image = new ImageComponent();
            scale = new ScaleComponent();
            overlay = new OverlayComponent();

            base.index = index;
            base.singlePage = isSlice;
            base.viewRect = viewRect;

            if (isSlice) {
                base.pageRect = libraryManager.getIssueXmlLoader().getSheetRect(index);
                base.pages = libraryManager.getIssueXmlLoader().getPageListBySheetNumber(index);
            } else {
                base.pageRect = libraryManager.getIssueXmlLoader().getPageRect(index);

                base.pages = new ArrayList<MrswSheet.MrswPages.MrswPage>();
                MrswPage page = libraryManager.getIssueXmlLoader().getPage(index);
                if (page != null) {
                    base.pages.add(page);
                    base.offsetX = page.getX();
                    base.offsetY = page.getY();
                }
            }

            // The sheet is looked up by the number of the sheet that contains index. If no sheet
            // is found, sheetId and sheetRect stay null, yet ScaleComponent.reset and
            // EmbeddedComponents.layoutView read sheetRect, so both need a sheet that was found.
            sheet.sheetNumber = libraryManager.getIssueXmlLoader().getSheetNumberContainsPage(index, isSlice);
            MrswSheet sheetData = libraryManager.getIssueXmlLoader().getSheet(sheet.sheetNumber);
            if (sheetData != null) {
                sheet.sheetId = sheetData.getId();
                sheet.sheetRect = sheetData.getRect();
            }

            // onDraw draws tiles when thumbnailReady is true and the unsliced fine bitmap
            // otherwise.
            image.thumbnailReady = libraryManager.getIssueXmlLoader().isSlicesTypeSheet(sheet.sheetNumber);
            image.fineReady = libraryManager.getIssueXmlLoader().isViewportSizeSheet(sheet.sheetNumber);

            image.thumbnail.thumbnailPaths = libraryManager.getIssueXmlLoader().getThumbnailPathArray(base.pages);
            image.thumbnail.loadedFlags = new boolean[image.thumbnail.thumbnailPaths.length];

            // srcPaths may be null, in which case fine.loadedFlags stays null as well.
            image.fine.srcPaths = libraryManager.getIssueXmlLoader().getSrcPathArray(base.pages);
            if (image.fine.srcPaths != null) {
                image.fine.loadedFlags = new boolean[image.fine.srcPaths.length];
            }

            // The fit scale is computed last because it needs both viewRect and pageRect, which
            // are set above.
            image.fine.scale = base.getFitScale();
        }

        /**
         * Disposes the slices and recycles both bitmaps before dropping the components. Afterwards
         * image is null, and the tile tasks and requestTile check for that and return. The scale
         * getters and clampToView need a new load before they can be used again.
         */
        protected void release() {
            sheet = null;

            if (image.fine.slices != null) {
                image.fine.slices.dispose();
            }
            if (image.fine.bitmap != null) {
                image.fine.bitmap.recycle();
                image.fine.bitmap = null;
            }
            if (image.thumbnail.bitmap != null) {
                image.thumbnail.bitmap.recycle();
                image.thumbnail.bitmap = null;
            }

            image = null;
            scale = null;
            overlay = null;
            base = null;
        }

        class BaseComponent {
            /** 表示画像のインデックスを格納 */
            protected int index = -1;

            /** シングルか見開きか */
            protected boolean singlePage = false;

            /** Viewの画面サイズを保持 */
            Rect viewRect = new Rect();

            /** Pageの画面サイズを保持 */
            Rect pageRect = new Rect();

            /** Sheetの持つPageのリスト */
            ArrayList<MrswPage> pages = null;

            /** オフセットX */
            int offsetX = 0;

            /** オフセットY */
            int offsetY = 0;

            /** スケールの設定(ScaleType.FIT_CENTERを利用する) */
            protected ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

            /**
             * 基準の拡大率を返す
             * @return 基準の拡大率
             */
            float getFitScale() {
                // The tighter axis decides: the smaller of the two calcScale results is used, so
                // the page is sized by whichever dimension limits it.
                return Math.min(
                        MrswMathUtils.calcScale(pageRect.width(), viewRect.width()),
                        MrswMathUtils.calcScale(pageRect.height(), viewRect.height())
                );
            }

            /**
             * ダブルタップで切り替える画像の拡大率を返す
             * @return ダブルタップで切り替えた場合の画像の拡大率
             */
            float getFillScale() {
                // Averages the two per-axis values instead of taking either one.
                // ScaleComponent.reset combines it with 3.0 to form the cap on maxScale.
                float fillScaleX = MrswMathUtils.calcScale(viewRect.width(), pageRect.width());
                float fillScaleY = MrswMathUtils.calcScale(viewRect.height(), pageRect.height());
                return (fillScaleX + fillScaleY) / 2;
            }
        }

        class SheetComponent {
            /** Sheetのナンバー */
            protected int sheetNumber = -1;

            /** Sheetのid */
            protected String sheetId = null;

            /** Sheetのrect */
            protected Rect sheetRect = null;
        }

        /**
         * 拡大縮小アニメーション時に使用
         */
        class ScaleComponent {
            /** 拡大縮小を行う度にその倍率が掛けられるcurrentScaleの最大値 */
            protected float maxScale = 3.0f;

            /** 拡大縮小を行う度にその倍率が掛けられる */
            protected float currentScale = 1.0f;

            /** 終点の拡大縮小率currentScaleを越えた先の倍率 */
            protected float targetScale = 1.0f;

            /** 拡大縮小を行う度にcurrentScaleが1.0f未満の場合に掛けられるcurrentScaleの最小値 */
            protected float minScale = 1.0f;

            /** 拡大縮小レベルごとの拡大縮小率を保持する */
            protected float[] levelScales = { 1.0f, 2.0f, 3.0f };

            /**
             * 拡大率を初期化し、拡大縮小レベルごとの拡大縮小率を算出する
             */
            protected void reset() {
                // Puts the zoom back to 1 and the tile level to 0, then clamps the current scroll
                // position in place so that it is valid for the unzoomed page.
                currentScale = 1.0f;
                image.fine.sampleLevel = 0;

                clampToView(touchComponents.scroller.position);

                // This local target defaults to 3.0. When the sheet has paper size info, it
                // becomes the average of the two axis ratios between the view size and the paper
                // size. The paper size is first converted from points to pixels and then adjusted
                // by the sheet-to-page ratio.
                float targetScale = 3.0f;
                Pair<Boolean, PointF> sheetInfo = libraryManager.getIssueXmlLoader().getSheetPaperSizeInfo(sheet.sheetNumber);
                if (sheetInfo.first.booleanValue()) {
                    int width = base.viewRect.width();
                    int height = base.viewRect.height();
                    int paperWidth = MrswMathUtils.convertPtToPixel(getContext(), sheetInfo.second.x);
                    int paperHeight = MrswMathUtils.convertPtToPixel(getContext(), sheetInfo.second.y);
                    int actualWidth = MrswMathUtils.round(paperWidth * MrswMathUtils.calcScale(sheet.sheetRect.width(), base.pageRect.width()));
                    int actualHeight = MrswMathUtils.round(paperHeight * MrswMathUtils.calcScale(sheet.sheetRect.height(), base.pageRect.height()));
                    float scaleX = MrswMathUtils.calcScale(width, actualWidth);
                    float scaleY = MrswMathUtils.calcScale(height, actualHeight);
                    targetScale = (scaleX + scaleY) / 2;
                }
                // maxScale is the paper-based target capped by the larger of the fill scale and
                // 3.0. A target of 4.2 with fill 1.8 gives min(4.2, 3.0) = 3.0, while a target of
                // 2.5 is kept as it is.
                maxScale = Math.min(targetScale, Math.max(base.getFillScale(), 3.0f));

                // Levels are spaced geometrically: level i is minScale times the multiplier to the
                // power i/2. With minScale 1 and maxScale 3 the values are 1, about 1.732 and 3.
                // The loop writes exactly three entries, matching the array's length.
                float scaleMultiplier = maxScale / minScale;
                for (int i = 0; i < 3; i++) {
                    levelScales[i] = minScale * (float)Math.pow(scaleMultiplier, i / 2.0f);
                }
            }

        }

        class ImageComponent {
            /** サムネイルの情報 */
            protected ThumbnailComponent thumbnail = null;

            /** 細かい画像の情報 */
            protected FineComponent fine = null;

            boolean thumbnailReady = true;
            boolean fineReady = false;

            /**
             * Both sub-components are created here so that load can fill their fields directly.
             */
            ImageComponent() {
                thumbnail = new ThumbnailComponent();
                fine = new FineComponent();
            }

            /**
             * Builds the tile tree for every page of base.pages into one MrswSlicesComponents.
             * Widths add up page by page and heights take the maximum, so pages sit side by side.
             * A page whose slices XML does not load is skipped.
             */
            void loadSlices() {
                fine.slices = new MrswSlicesComponents();

                int x = 0;
                for (MrswPage page : base.pages) {
                    String path = page.getSrc();
                    MCFileSlicesData slicesData = MrswDecryptFileLoader.getInstance().loadSlicesXml(libraryManager.getCacheContentFilePath(path));
                    if (slicesData != null) {
                        String dirPath = MrswTextUtils.getBlankIfEmpty(MrswFileUtils.getDirectoryPath(path));

                        fine.slices.setWidth(fine.slices.getWidth() + slicesData.getWidth());
                        fine.slices.setHeight(Math.max(fine.slices.getHeight(), slicesData.getHeight()));

                        // For a sheet, x is the page's horizontal position converted into slice
                        // pixels: page x 500 on a page 1000 wide, with slices 2000 wide, gives x =
                        // 1000. For a single page, x stays 0.
                        if (base.singlePage) {
                            x = MrswMathUtils.round(page.getX() * slicesData.getWidth() / page.getWidth());
                        }

                        ArrayList<MrswSlicesLayer> layerList = slicesData.getLayerList();
                        int layerListCount = layerList.size();
                        LevelComponents[] levels = fine.slices.getLevels();
                        // The level array is created from the first page that loads and reused for
                        // later pages, so later pages must not have more layers than the first.
                        // Each level's width and tile list then grow page by page.
                        if (levels == null) {
                            levels = new LevelComponents[layerListCount];
                            for (int i = 0; i < layerListCount; i++) {
                                levels[i] = new LevelComponents();
                            }
                            fine.slices.setLevels(levels);
                        }

                        for (int i = 0; i < layerListCount; i++) {
                            MrswSlicesLayer layer = layerList.get(i);
                            LevelComponents level = levels[i];

                            // Layer level 1 is full size, and each further level halves both
                            // dimensions by integer division: width 3000 at layer level 3 gives
                            // 750.
                            int levelWidth = slicesData.getWidth() / (int)Math.pow(2, layer.getLevel() - 1);
                            int levelHeight = slicesData.getHeight() / (int)Math.pow(2, layer.getLevel() - 1);

                            level.setWidth(level.getWidth() + levelWidth);
                            level.setHeight(Math.max(level.getHeight(), levelHeight));

                            ArrayList<MrswSlicesImg> imgList = layer.getImgList();
                            int imgListCount = imgList.size();
                            TileComponents[] tiles = new TileComponents[imgListCount];
                            for (int j = 0; j < imgListCount; j++) {
                                MrswSlicesImg img = imgList.get(j);

                                TileComponents tile = new TileComponents();
                                tiles[j] = tile;

                                tile.setPath(MrswFileUtils.appendPathStrings(dirPath, img.getSrc()));

                                // Tiles are laid out row by row, and w is the column count rounded
                                // up. levelWidth 1000 with tile width 256 gives 4 columns, so tile
                                // j = 5 sits at column 1, row 1, shifted by the page's x reduced
                                // to this level.
                                int w = (levelWidth - 1) / slicesData.getTileWidth() + 1;
                                int offsetX = j % w * slicesData.getTileWidth() + x / (int)Math.pow(2, layer.getLevel() - 1);
                                int offsetY = j / w * slicesData.getTileHeight();
                                // The last column and row are trimmed so that a tile does not run
                                // past the page's width (shifted by x) or its height. A 256 px
                                // tile at offsetX 768, with page width 1000 and x 0, gets width
                                // 232.
                                int width = slicesData.getTileWidth() + offsetX > page.getWidth() + x ? page.getWidth() + x - offsetX : slicesData.getTileWidth();
                                int height = slicesData.getTileHeight() + offsetY > page.getHeight() ? page.getHeight() - offsetY : slicesData.getTileHeight();
                                tile.setRect(new Rect(offsetX, offsetY, offsetX + width, offsetY + height));
                            }

                            // This page's tiles are appended after those of earlier pages, so a
                            // tile's index is its position across all pages of the level.
                            TileComponents[] currentTiles = level.getTiles();
                            if (currentTiles != null) {
                                TileComponents[] tempTiles = new TileComponents[currentTiles.length + tiles.length];
                                System.arraycopy(currentTiles, 0, tempTiles, 0, currentTiles.length);
                                System.arraycopy(tiles, 0, tempTiles, currentTiles.length, tiles.length);
                                currentTiles = tempTiles;
                            } else {
                                currentTiles = tiles;
                            }
                            level.setTiles(currentTiles);
                        }
                    }
                }
            }

            class FineComponent {
                /** Pagesに属するコンテンツのパス */
                String[] srcPaths = null;

                /** Pagesに属するコンテンツのパスが読み込まれているか */
                boolean[] loadedFlags = null;

                /** 画像の縮小率 */
                float scale = 1;

                /** 分割画像のレベル */
                int sampleLevel = 0;

                /** スライス情報の保持 */
                MrswSlicesComponents slices = null;

                /** Bitmap情報の保持 */
                protected Bitmap bitmap = null;
            }

            class ThumbnailComponent {
                /** Pagesに属するコンテンツのthumbnailパス */
                String[] thumbnailPaths = null;

                /** Pagesに属するコンテンツのthumbnailパスが読み込まれているか */
                boolean[] loadedFlags = null;

                /** 画像の縮小率 */
                float scale = 1;

                /** Bitmap情報の保持 */
                protected Bitmap bitmap = null;
            }
        }

        class OverlayComponent {
            ArrayList<MrswArticleComponents> articles = null;

            ArrayList<EmbeddedComponents> embeddedViews = null;
        }
    }

    /**
     * 埋め込みビュー情報
     */
    protected class EmbeddedComponents {
        /** 別View情報 */
        protected View view = null;

        /** アセット情報 */
        MrswArticleComponents articleComponents = null;

        /** 処理委譲リスナー */
        protected EmbeddedViewListener listener = null;


        protected int type = 0;

        EmbeddedComponents(int type, View view, MrswArticleComponents articleComponents, EmbeddedViewListener listener) {
            this.type = type;
            this.view = view;
            this.articleComponents = articleComponents;
            this.listener = listener;
        }

        private void bringViewToFront() {
            if (view != null) {
                view.bringToFront();
            }
        }

        /**
         * Maps the article region from page coordinates to view pixels by scaling and then
         * subtracting the scroll offset: left 100 at scale 1.5 with offsetX 50 gives 100.
         */
        void layoutView(int offsetX, int offsetY, float scale) {
            if (view != null) {
                Rect actualRect = articleComponents.getRegionRect();

                Rect layoutRect = new Rect(
                        (int) (actualRect.left * scale - offsetX),
                        (int) (actualRect.top * scale - offsetY),
                        (int) (actualRect.right * scale - offsetX),
                        (int) (actualRect.bottom * scale - offsetY)
                );

                // A fresh MATCH_PARENT params object gets margins equal to the distance to each
                // view edge. The parent's layout therefore places the view on the same rectangle
                // that layout() sets right away.
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(
                        layoutRect.left,
                        layoutRect.top,
                        components.base.viewRect.width() - layoutRect.right,
                        components.base.viewRect.height() - layoutRect.bottom
                );
                view.setLayoutParams(layoutParams);
                view.layout(layoutRect.left, layoutRect.top, layoutRect.right, layoutRect.bottom);
                
                // Every type except 3 is cast to EmbeddedMediaPlayerView, so those types must
                // carry that view. The centre image size is the sheet height at this scale divided
                // by 18: sheet height 1800 at scale 0.5 gives 50. With the audio controller
                // enabled, only type 2 is resized.
                if (type != 3) {
                    int size = (int) (components.sheet.sheetRect.height() * scale / 18.0f);
                    if (libraryManager.isEnabledAudioController()) {
                        if (type == 2) {
                            ((EmbeddedMediaPlayerView)view).updateCenterImageView(size);
                        }
                    } else {
                        ((EmbeddedMediaPlayerView)view).updateCenterImageView(size);
                    }
                }

                // requestLayout is posted so it runs after the current pass, and view is checked
                // again at that point.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.requestLayout();
                        }
                    }
                });
            }
        }

        /**
         * View内をタップした際に動作を定義する
         * @return タッチイベントを消費した場合はtrue
         */
        boolean handleTap() {
            // Without a listener the tap is not consumed. Type 2 views are raised after the
            // listener runs, whatever it returned.
            boolean isConsumed = false;
            if (listener != null) {
                isConsumed = listener.onTap();
                if (type == 2) {
                    bringViewToFront(); //AudioControllerを前面に持ってくる
                }
            }
            return isConsumed;
        }

        /**
         * Viewが停止された際に動作を定義する
         * @return タッチイベントを消費した場合はtrue
         */
        protected boolean handleStop() {
            return listener != null ? listener.onStop() : false;
        }

        /**
         * リーソースの解放
         */
        protected void dispose() {
            if (listener != null) {
                listener.dispose();
            }
        }
    }

    /**
     * タッチイベントに関する情報
     */
    protected class TouchEventComponents {

        /** スクロール情報を保持 */
        protected ScrollComponent scroller = null;

        /** 画像のタッチ要素の有無を判定 */
        boolean moved = false;

        /** modeを設定 */
        protected int mode = 0;

        /** 処理の状態(Down・Up)を保持 */
        protected int state = 0;

        /** ダウンの位置を保持 */
        PointF downPoint = new PointF();

        /** 拡縮開始距離を保持 */
        float scaleStart = 0.0f;

        /** スクロール量を保持 */
        PointF velocity = new PointF();

        /**
         * 縮小・拡大時の位置
         */
        PointF focusPoint = new PointF();

        /**
         * Holds milliseconds carried between runs that did not add up to a whole 40 ms frame.
         * lastFrameTime 0 marks that no animation is running, and stopScroll relies on that to
         * decide whether to call onScrollEnd.
         */
        private int frameRemainder = 0;
        private long lastFrameTime = 0;

        private final Runnable scrollRunnable = new Runnable() {

            @Override
            public void run() {
                boolean isScrolled = false;
                boolean isBreaked = false;

                // Every tick shows the article layer; it is hidden again, with an animation
                // duration, when the animation stops.
                showArticleLayer();

                // Frames are counted in 40 ms steps, so the motion speed does not depend on how
                // late the runnable fires. The first tick counts as one frame, and a later gap of
                // 95 ms gives 2 frames with 15 ms carried over.
                long now = System.currentTimeMillis();
                if (lastFrameTime == 0) {
                    frameRemainder = 40;
                } else {
                    frameRemainder += now - lastFrameTime;
                }
                int frames = frameRemainder / 40;
                frameRemainder = frameRemainder % 40;
                lastFrameTime = now;

                // 経過フレームが無い場合は次のフレームを待つ
                boolean isContinued = frames == 0;

                // Mode 1 decelerates a fling and springs back from the edges, and mode 2 animates
                // currentScale toward targetScale. Any other mode moves nothing but still asks
                // canScroll.
                for (int i = 0; i < frames; i++) {
                    switch (touchComponents.mode) {
                    case 1:
                        // Velocity decays by 15% per frame and stops moving the position once both
                        // axes fall below 0.05. A speed of 10 px per frame drops under 1 after 15
                        // frames.
                        velocity.x *= 0.85f;
                        velocity.y *= 0.85f;
                        if (Math.abs(velocity.x) >= 0.05f || Math.abs(velocity.y) >= 0.05f) {
                            scroller.position.offset(velocity.x, velocity.y);
                            isScrolled = true;
                        }

                        // clampToView writes into the point it is given and returns that same
                        // object, so it is given a copy.
                        PointF positon = clampToView(new PointF(scroller.position.x, scroller.position.y));
                        float positionX = positon.x;
                        float positionY = positon.y;
                        // If the clamped position differs by at least half a pixel, the axis is
                        // pulled toward it through calcFactorValue with 0.35 and its velocity is
                        // cleared, which gives the bounce at the edges. isBreaked, which only the
                        // zoom branch sets, makes the axis jump there instead.
                        if (Math.round(positionX - scroller.position.x) != 0) {
                            if (isBreaked) {
                                scroller.position.x = positionX;
                            } else {
                                scroller.position.x = MrswMathUtils.calcFactorValue(scroller.position.x, positionX, 0.35f);
                            }
                            velocity.x = 0;
                            isScrolled = true;
                        }
                        if (Math.round(positionY - scroller.position.y) != 0) {
                            if (isBreaked) {
                                scroller.position.y = positionY;
                            } else {
                                scroller.position.y = MrswMathUtils.calcFactorValue(scroller.position.y, positionY, 0.35f);
                            }
                            velocity.y = 0;
                            isScrolled = true;
                        }
                        break;
                    case 2:
                        if (components.scale != null) {
                            // Each frame moves currentScale toward targetScale with factor 0.35.
                            // The scroll shifts by focusPoint times the relative change, so the
                            // point under focusPoint stays put: focus x 100 and a step ratio of
                            // 1.1 scroll by 10 and move the focus to 110.
                            if (Math.abs(components.scale.currentScale - components.scale.targetScale) > 0.0005f) {
                                float scale = MrswMathUtils.calcFactorValue(components.scale.currentScale, components.scale.targetScale, 0.35f);
                                float scaleOffset = scale / components.scale.currentScale;
                                float scrollOffsetX = focusPoint.x * (scaleOffset - 1);
                                float scrollOffsetY = focusPoint.y * (scaleOffset - 1);
                                scroller.position.offset(scrollOffsetX, scrollOffsetY);
                                focusPoint.set(focusPoint.x * scaleOffset, focusPoint.y * scaleOffset);
                                components.scale.currentScale = MrswMathUtils.round(components.scale.currentScale * scaleOffset, 4);
                                isScrolled = true;
                            } else {
                                // Within 0.0005 of the target, the scale snaps to it. When it
                                // already equals the target, the break leaves the switch and skips
                                // the clamp and isBreaked for this frame.
                                if (Math.abs(components.scale.currentScale - components.scale.targetScale) == 0) {
                                    break;
                                }
                                components.scale.currentScale = components.scale.targetScale;
                                isScrolled = true;
                            }
                            // Zooming changes the page size in view pixels, so the position is
                            // clamped in place after every step.
                            clampToView(scroller.position);
                            isBreaked = true;
                        }
                        break;
                    default:
                        break;
                    }

                    if (isScrolled) {
                        refreshView();
                    }

                    // Only the last frame's answer counts; the subclass decides through canScroll
                    // whether ticking goes on.
                    isContinued = canScroll();
                }

                // On stopping, the timing fields are zeroed so the next start again counts one
                // frame. The article layer then hides with the configured duration, and
                // onScrollEnd runs.
                if (isContinued) {
                    postDelayed(scrollRunnable, 40);
                } else {
                    frameRemainder = 0;
                    lastFrameTime = 0;

                    hideArticleLayer(getResources().getInteger(R.integer.mrsw_animation_duration_hide_asset_with_scroll));
                    onScrollEnd();
                }

                // Only true is reported from here, on each continuing tick; this runnable never
                // passes false to setScrolling.
                if (isContinued) {
                    setScrolling(true);
                }
            }
        };

        /**
         * onScrollEnd runs only if an animation was in progress, so stopping an idle view reports
         * no end. Pending ticks are removed before the timing fields reset.
         */
        void stopScroll() {
            if (lastFrameTime != 0) {
                onScrollEnd();
            }
            removeCallbacks(scrollRunnable);
            frameRemainder = 0;
            lastFrameTime = 0;
        }

        /**
         * Selects the zoom branch. targetScale and focusPoint must be set before this call because
         * the runnable reads them on its first tick.
         */
        void startScroll() {
            touchComponents.mode = 2;
            postScroll();
        }

        void postScroll() {
            // Removing first keeps a single pending tick chain, so repeated calls do not start a
            // second one.
            removeCallbacks(scrollRunnable);
            post(scrollRunnable);
        }

        void resetState() {
            moved = false;
            mode = 1;
            state = 0;

            // Velocity is zeroed so that a new fling starts from rest.
            velocity.set(0, 0);

            stopScroll();
        }

        TouchEventComponents() {
            scroller = new ScrollComponent();
        }

        /**
         * When state is non-zero, the scroll runnable is posted to settle the position; states 2
         * and 3 return false, and any other non-zero state returns true. With state 0, mode 2
         * reports a page change and returns true, and other modes return false. state is cleared
         * in every case.
         */
        protected boolean onTouchUp() {
            boolean result = true;

            if (state != 0) {
                switch (state) {
                case 2:
                    result = false;
                    break;
                case 3:
                    result = false;
                    break;
                default:
                    break;
                }
                postScroll();
            } else if (mode == 2) {
                onPageChanged();
            } else {
                result = false;
            }

            state = 0;
            return result;
        }

        class ScrollComponent {
            /** スクロール量の保持 */
            protected PointF position = new PointF();

            float scrollValue = 0;

            /**
             * The cast truncates toward zero, so -0.6 gives 0 and -1.4 gives -1. onDraw and the
             * coordinate helpers all work with these integer values.
             */
            int getX() {
                int x = (int)position.x;
                return x;
            }

            int getY() {
                int y = (int)position.y;
                return y;
            }
        }
    }

    /**
     * レイヤー表示要素の親クラス
     */
    protected abstract class BaseEditorLayer extends RelativeLayout {
        protected final CornerPathEffect pathEffect = new CornerPathEffect(20.0f);

        /** 描画ライン用 */
        protected Bitmap bitmap = null;
        protected InputDataSet dataSet = null;
        protected List<InputData> inputDataList = null;
        protected InputData inputData = null;

        /** 付箋用ノードデータ */
        protected InputDataNote note = null;

        /** 付箋の位置 */
        protected int noteIndex = 0;

        protected Point startPoint = null;
        protected Rect startRect = null;

        protected boolean dragging = false;
        protected boolean enabled = true;

        protected Paint strokePaint = null;
        protected Paint fillPaint = new Paint();
        protected Rect boundsRect = new Rect();
        protected Rect clipRect = new Rect();

        protected ArrayList<Point> pointList = null;
        protected Path strokePath = new Path();

        protected Rect tempRect = new Rect();
        protected Rect dirtyRect = new Rect();

        protected Paint textPaint = new Paint();
        protected Point touchPoint = new Point();
        
        protected float[] valueArray = null;

        /**
         * The background is transparent so the page below shows through. The constructor also
         * replaces the outer view's editorSupporter with the shared instance.
         */
        public BaseEditorLayer(Context context) {
            super(context);
            setBackgroundColor(Color.TRANSPARENT);
            
            editorSupporter = MrswEditorSupporter.getSharedInstance();
        }

        /** 編集情報をクリア */
        protected void clearEditState() {
            // Drops every reference to the current edit and recycles the line bitmap, so the old
            // bitmap must not be drawn afterwards.
            dataSet = null;
            inputDataList = null;
            inputData = null;
            note = null;
            startPoint = null;
            startRect = null;
            recycleBitmap();
        }
        /** 付箋の削除 */
        protected void deleteNote(int number) {
            // -1 skips the deletion, which lets cancelEdit reset only the note fields. Any other
            // number needs dataSet to be set; it removes that note, commits the whole set and
            // redraws.
            if (number != -1) {
                note = dataSet.getNoteData(number);
                dataSet.removeNoteData(note);
                commitEdit(dataSet);
                invalidate();
            }
            
            noteIndex = 0;
            note = null;
            startPoint = null;
            startRect = null;
        }

        /** 編集情報を反映させる */
        protected void commitEdit(InputDataSet set) {
            // Flags the library manager that editor data changed, then stores and commits the set
            // through the shared supporter with this layer's context.
            libraryManager.setUpdateEditor(true);
            editorSupporter.putInputDataSet(set);
            editorSupporter.commitInputDataSet(getContext());
        }

        /** ビットマップのリサイクル */
        protected void recycleBitmap() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        protected void cancelEdit() {
            deleteNote(-1);
        }
    }

	/**
	 * This is the custom-drawn page surface. onDraw paints the thumbnail, then either the tiles or
	 * the fine bitmap, then the scroll bars, all shifted by the integer scroll position.
	 */
	protected final class ViewerLayer extends View {

		/**
		 * ビットマップ描画用 描画に使う paint のキャッシュ
		 */
		private final Paint paint = new Paint();
		/**
		 * bitmap 描画用 bitmap の描画範囲 キャッシュ
		 */
		private final Rect srcRect = new Rect();
		/**
		 * bitmap 描画用 bitmap の描画先 キャッシュ
		 */
		private final RectF destRect = new RectF();
		/**
		 * スクロールバー枠の RectF
		 */
		private final RectF scrollBarRect = new RectF();
		/**
		 * スクロールバーの残りフレーム数
		 */
		private int fadeFrames = 0;
		/**
		 * スクロールバーのアルファ値
		 */
		private int scrollBarAlpha = 0;
		/**
		 * Tile image request structure
		 */
		private final class TiledImageRequestItem {
			private final int level;
			private final int index;
			private final int serial;
			TiledImageRequestItem(int level, int index, int serial) {
				this.level = level;
				this.index = index;
				this.serial = serial;
			}
		}
		/**
		 * Request callbacks fill this queue and the loader thread drains it. Every access is
		 * synchronized on the list, and an item stays in it while it is being processed.
		 */
		private LinkedList<TiledImageRequestItem> pendingTiles = new LinkedList<TiledImageRequestItem>();
		/**
		 * Runnable: 表示領域に応じてタイルをロード
		 * タイルの状態: 0 = IDLE, 1 = LOADING, 2 = DESTROYED
		 */
		private final Runnable drawTilesTask = new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread. It returns early unless slices exist, which holds only
				// after loadSlices and before release.
				if (components.image == null || components.image.fine == null || components.image.fine.slices == null) {
					return;
				}

				synchronized (components.image.fine.slices) {
					// Removing itself cancels any delayed copy posted by scheduleTileUpdate, so
					// one pass serves both.
					removeCallbacks(drawTilesTask);
					float levelScale = components.scale.currentScale;
					int level;
					// Picks the first level at which the doubled scale reaches 0.8, then caps it
					// at the last level. currentScale 0.3 goes to 0.6 and then 1.2, giving level
					// 2. sampleLevel records the result for the loader and for setTileBitmap.
					for (level = 0; levelScale < 0.8f; level++) {
						levelScale *= 2.0f;
					}
					if (level > components.image.fine.slices.getLevels().length - 1) {
						level = components.image.fine.slices.getLevels().length - 1;
					}
					components.image.fine.sampleLevel = level;
					levelScale = components.getScaleForLevel(level);
					// A copy is clamped, so the visible rectangle is computed for a valid position
					// without moving the real scroll position.
					PointF location = clampToView(new PointF(touchComponents.scroller.position.x, touchComponents.scroller.position.y));
					int dx = Math.round(location.x);
					int dy = Math.round(location.y);
					Rect tileRect = new Rect();
					Rect viewRect = new Rect(components.base.viewRect);
					viewRect.offset(dx, dy);
					MrswSlicesComponents.LevelComponents levelComponents = components.image.fine.slices.getLevel(level);
					for (int index = 0; index < levelComponents.getTiles().length; index++) {
						MrswSlicesComponents.TileComponents tile = levelComponents.getTiles()[index];
						tileRect.set(Math.round(tile.getRect().left * levelScale), Math.round(tile.getRect().top * levelScale), Math.round(tile.getRect().right * levelScale),
								Math.round(tile.getRect().bottom * levelScale));
						// Visible tiles in state 2 go back to idle, and off-screen tiles get state
						// 2, so fadeTilesTask drops them at once. Any idle tile is then requested;
						// tiles of other levels are not touched here.
						if (Rect.intersects(viewRect, tileRect)) {
							if (tile.getState() == 2) {
								tile.setState(0);
							}
						} else {
							tile.setState(2);
						}
						if (tile.getState() == 0) {
							requestTile(level, index);
						}
					}
					// Fading restarts on every pass so that tiles newly set to state 2 are
					// released.
					startTileFade();
				}
			}
		};
		/**
		 * Runnable: 表示済みタイルのフェードを処理
		 */
		private final Runnable fadeTilesTask = new Runnable() {
			@Override
			public void run() {
				if (components.image == null || components.image.fine == null || components.image.fine.slices == null || components.image.fine.slices.getLevels() == null) {
					return;
				}

				synchronized (components.image.fine.slices) {
					boolean continueFade = false;
					// Walks every level and skips tiles without a bitmap. Loaded tiles in state 1
					// fade in by 141 per 50 ms step (0, 141, 255) and are never recycled here.
					for (int level = 0; level <= components.image.fine.slices.getLevels().length - 1; level++) {
						MrswSlicesComponents.LevelComponents levelComponents = components.image.fine.slices.getLevel(level);
						for (int index = 0; index < levelComponents.getTiles().length; index++) {
							MrswSlicesComponents.TileComponents tile = levelComponents.getTiles()[index];
							if (tile.getBitmap() == null) {
								continue;
							}
							if (tile.getState() == 1) {
								if (tile.getAlpha() < 255) {
									tile.addAlpha(141);
									continueFade = true;
									if (tile.getAlpha() >= 255) {
										tile.setAlpha(255);
									}
								}
								continue;
							} else if (tile.getAlpha() > 0) {
								if (tile.getState() == 2) {
									// 非表示は即時
									tile.setAlpha(0);
								} else {
									tile.addAlpha(-70);
								}
								continueFade = true;
							}
							if (tile.getAlpha() <= 0) {
								tile.setAlpha(0);
								// キャッシュ開放
								tile.getBitmap().recycle();
								tile.setBitmap(null);
							}
						}
					}
					// The task reschedules itself while anything changed and stops once all tiles
					// have settled; it holds the slices lock throughout.
					if (continueFade) {
						invalidate();
						postDelayed(this, 50);
					}
				}
			}
		};

		/**
		 * タイル読み込みスレッド
		 */
		private Thread loaderThread = null;

		/**
		 * Runs on loaderThread. The head item is only peeked and is removed after it is handled.
		 * When the queue is found empty, loaderThread is cleared inside the same lock, so the next
		 * callback creates a new thread, since a Thread can be started only once.
		 */
		private final Runnable tileLoaderTask = new Runnable() {
			@Override
			public synchronized void run() {
				TiledImageRequestItem item;
				for (;;) {
					synchronized (pendingTiles) {
						if (pendingTiles.size() > 0) {
							// 1つ取り出し
							item = pendingTiles.getFirst();
						} else {
							loaderThread = null;
							item = null;
						}
					}
					if (item == null) {
						// すべて読み込み済み
						break;
					}

					// If the components were released or the level is gone, the item is dropped
					// and this thread ends. Any remaining queued items wait for the thread the
					// next callback creates.
					if (components.image == null || components.image.fine == null || components.image.fine.slices == null || components.image.fine.slices.getLevel(item.level) == null) {
						synchronized (pendingTiles) {
							pendingTiles.remove(item);
							loaderThread = null;
						}
						break;
					}
					MrswSlicesComponents.TileComponents tile = components.image.fine.slices.getLevel(item.level).getTiles()[item.index];
					if (tile == null) {
						synchronized (pendingTiles) {
							pendingTiles.remove(item);
							loaderThread = null;
						}
						break;
					}

					// Only a tile of the current sample level that is still in state 1 and has no
					// bitmap is decoded from its cache file. setTileBitmap then runs on this
					// worker thread and posts the fade.
					if (item.level == components.image.fine.sampleLevel && tile.getState() == 1) {
						// 先にビットマップをチェック
						if (tile.getBitmap() == null) {
							final Bitmap bitmap = MrswDecryptFileLoader.getInstance().getDecryptBitmap(libraryManager.getCacheContentFilePath(tile.getPath()));
							if (bitmap != null) {
								setTileBitmap(item.level, item.index, bitmap);
							} else {
								// ビットマップがなかった場合は、ステータスをIDLEにして再要求
								tile.setState(0);
								// A missing cache file puts the tile back to IDLE and issues a new
								// request a moment later.
								final TiledImageRequestItem retry = item;
								postDelayed(new Runnable() {
									@Override
									public void run() {
										requestTile(retry.level, retry.index);
									}
								}, libraryManager.TIME_SHORT);
							}
						}
					} else if (components.image != null && components.image.fine != null && components.image.fine.slices != null) {
						// レベルが適用外か、状態が強制的にかえられた場合は、ロードキューからはじく
						synchronized (components.image.fine.slices) {
							// A tile of another level, or one whose state changed, is put back to
							// idle if it is still in state 1, so a later drawTilesTask can request
							// it again.
							if (tile.getState() == 1) {
								tile.setState(0);
							}
						}
					}

					// 処理が終わったのでキューから外す
					synchronized (pendingTiles) {
						pendingTiles.remove(item);
					}
				}
			}
		};

		/**
		 * The scroll bar metrics are converted from dp to pixels once per layer.
		 */
		private final int minThumbSize = MrswMathUtils.convertDpToPixel(getContext(), 24);
		private final int scrollBarMargin = MrswMathUtils.convertDpToPixel(getContext(), 4);
		private final int scrollBarPadding = MrswMathUtils.convertDpToPixel(getContext(), 2);
		private final int scrollBarInset = MrswMathUtils.convertDpToPixel(getContext(), 1);
		private final int scrollBarRadius = MrswMathUtils.convertDpToPixel(getContext(), 2);
		private final int scrollBarStroke = MrswMathUtils.convertDpToPixel(getContext(), 1);
		/**
		 * Both colours have zero alpha so that onDraw can OR in the current fade alpha: alpha 102
		 * becomes the top byte 0x66.
		 */
		private final int scrollBarStrokeColor = Color.argb(0, 192, 192, 192);
		private final int scrollBarFillColor = Color.argb(0, 64, 64, 64);

		public ViewerLayer(Context context) {
			super(context);
		}

		/**
		 * The tile is set to state 1 under the slices lock before the library manager is asked, so
		 * a tile already in state 1 is not requested twice. Only a callback code of 0 queues the
		 * tile for the loader.
		 */
		private void requestTile(final int level, final int index) {
			if (components.image == null || components.image.fine == null || components.image.fine.slices == null) {
				return;
			}

			synchronized (components.image.fine.slices) {
				MrswSlicesComponents.TileComponents tile = components.image.fine.slices.getLevel(level).getTiles()[index];
				if (tile.getState() != 1) {
					tile.setState(1);
					libraryManager.addRequest(tile.getPath(), 20000, new MrswCallbacks.MrswRequestCallback() {

						@Override
						public void onFinished(String key, int serial, int code) {
							if (code == 0) {
								synchronized (pendingTiles) {
									// 読み込み要求を追加
									pendingTiles.add(new TiledImageRequestItem(level, index, serial));
									// A new thread is created when none exists, and the NEW check
									// under its lock keeps start from being called twice on the
									// same thread.
									if (loaderThread == null) {
										loaderThread = new Thread(tileLoaderTask);
									}
									synchronized (loaderThread) {
										if (loaderThread.getState() == Thread.State.NEW) {
											loaderThread.start();
										}
									}
								}
							}
						}
					});
				}
			}
		}

		/**
		 * Posts a pass for the next UI loop, whereas scheduleTileUpdate waits 20 ms.
		 */
		void requestTileUpdate() {
			post(drawTilesTask);
		}

		private void setTileBitmap(int level, int index, Bitmap bitmap) {
			// The fade task is removed and later posted again so that only one fade chain runs.
			removeCallbacks(fadeTilesTask);
			// キャッシュを設定し、アルファ値を初期化
			if (components.image == null || components.image.fine == null || components.image.fine.slices == null || components.image.fine.slices.getLevel(level) == null) {
				return;
			}

			MrswSlicesComponents.TileComponents tile = components.image.fine.slices.getLevel(level).getTiles()[index];
			if (tile != null) {
				tile.setBitmap(bitmap);
				// The decoded bitmap is stored at alpha 0 so that fadeTilesTask fades it in.
				tile.setAlpha(0);
				// When the tile is current, overlapping tiles of every other level go to idle.
				// fadeTilesTask then fades them out and recycles their bitmaps, since this tile
				// now covers that area.
				if (level == components.image.fine.sampleLevel && tile.getState() == 1) {
					// 表示対象なら他レベルの重なるタイルを戻す
					invalidateNeighbourTiles(level, index);
				}
			}
			// フェードタイマーを開始
			post(fadeTilesTask);
		}

		void scheduleTileUpdate() {
			postDelayed(drawTilesTask, 20);
		}

		/**
		 * Both rectangles are converted to level 0 coordinates with scaledRect before comparing,
		 * higher levels first and then lower ones. Null levels and null tiles are skipped.
		 */
		private void invalidateNeighbourTiles(int level, int index) {
			if (components.image == null || components.image.fine == null || components.image.fine.slices == null) {
				return;
			}
			synchronized (components.image.fine.slices) {
				MrswSlicesComponents.TileComponents tile = components.image.fine.slices.getLevel(level).getTiles()[index];
				// 上位レベルの重なるタイルをIDLEに戻す
				for (int lv = level + 1; lv < components.image.fine.slices.getLevels().length; lv++) {
					MrswSlicesComponents.LevelComponents levelComponents = components.image.fine.slices.getLevel(lv);
					if (levelComponents == null) {
						continue;
					}
					MrswSlicesComponents.TileComponents[] levelTiles = levelComponents.getTiles();
					if (levelTiles == null) {
						continue;
					}
					for (int idx = 0; idx < levelTiles.length; idx++) {
						MrswSlicesComponents.TileComponents nb = levelTiles[idx];
						if (nb == null) {
							continue;
						}
						if (Rect.intersects(scaledRect(tile.getRect(), level), scaledRect(nb.getRect(), lv))) {
							nb.setState(0);
						}
					}
				}
				// 下位レベルの重なるタイルをIDLEに戻す
				for (int lv = level - 1; lv >= 0; lv--) {
					MrswSlicesComponents.LevelComponents levelComponents = components.image.fine.slices.getLevel(lv);
					if (levelComponents == null) {
						continue;
					}
					MrswSlicesComponents.TileComponents[] levelTiles = levelComponents.getTiles();
					if (levelTiles == null) {
						continue;
					}
					for (int idx = 0; idx < levelTiles.length; idx++) {
						MrswSlicesComponents.TileComponents nb = levelTiles[idx];
						if (nb == null) {
							continue;
						}
						if (Rect.intersects(scaledRect(tile.getRect(), level), scaledRect(nb.getRect(), lv))) {
							nb.setState(0);
						}
					}
				}
			}
		}

		/**
		 * Converts a tile rectangle of the given level into level 0 coordinates.
		 */
		private Rect scaledRect(Rect rect, int level) {
			// Multiplies every edge by 2 to the power level: level 2 turns (10, 20, 30, 40) into
			// (40, 80, 120, 160).
			int factor = 1 << level;
			return new Rect(rect.left * factor, rect.top * factor, rect.right * factor, rect.bottom * factor);
		}

		private void startTileFade() {
			removeCallbacks(fadeTilesTask);
			post(fadeTilesTask);
		}

		void showScrollBars() {
			// スクロールバーを表示する残りフレーム数
			fadeFrames = 50;
		}

		void showScrollBarsLong() {
			// スクロールバーを表示する残りフレーム数
			fadeFrames = 200;
		}

		/**
		 * スクロールバーのフェード状態を処理します
		 * 
		 * @return 表示中ならばtrue
		 */
		boolean updateScrollBarFade() {
			// While fadeFrames is positive, alpha rises by 51 per call up to 255 and fadeFrames
			// falls by 40; after that, alpha drops by 51 per call. showScrollBars (50) gives two
			// rising calls, reaching 102, and showScrollBarsLong (200) gives five, reaching 255.
			// The result is false only once fadeFrames is spent and alpha is 0.
			boolean continueFade = true;
			if (fadeFrames > 0) {
				// 出現中
				fadeFrames -= 40;
				if (scrollBarAlpha < 255) {
					scrollBarAlpha += 51;
					if (scrollBarAlpha > 255) {
						scrollBarAlpha = 255;
					}
				}
			} else if (scrollBarAlpha > 0) {
				// 消去中
				scrollBarAlpha -= 51;
				if (scrollBarAlpha < 0) {
					scrollBarAlpha = 0;
				}
			} else {
				continueFade = false;
			}
			return continueFade;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The component tree is read under the components lock, and the tiles under the slices
			// lock that drawTilesTask and fadeTilesTask also take.
			synchronized (components) {
				int left = touchComponents.scroller.getX();
				int top = touchComponents.scroller.getY();

				paint.reset();
				paint.setFilterBitmap(true);

				if (components.image != null) {
					// The thumbnail is drawn first at full alpha as a backdrop; the colour only
					// sets the alpha applied to the bitmap.
					if (components.image.thumbnail != null && components.image.thumbnail.bitmap != null) {
						float previewScale = components.getThumbnailScale();
						paint.setColor(Color.argb(255, 0, 0, 0));
						srcRect.set(0, 0, components.image.thumbnail.bitmap.getWidth(), components.image.thumbnail.bitmap.getHeight());
						int width = Math.round(srcRect.width() * previewScale);
						int height = Math.round(srcRect.height() * previewScale);
						destRect.set(0, 0, width, height);
						destRect.offset(-left, -top);
						canvas.drawBitmap(components.image.thumbnail.bitmap, srcRect, destRect, paint);
					}

					if (components.image.thumbnailReady) {
						// タイル画像を描画
						if (components.image.fine != null && components.image.fine.slices != null) {
							synchronized (components.image.fine.slices) {
								// Levels are drawn from 0 upward, so where both have bitmaps,
								// tiles of higher levels paint over lower ones.
								for (int level = 0; level < components.image.fine.slices.getLevels().length; level++) {
									MrswSlicesComponents.LevelComponents levelComponents = components.image.fine.slices.getLevel(level);
									float levelScale = components.getScaleForLevel(level);
									for (int index = 0; index < levelComponents.getTiles().length; index++) {
										MrswSlicesComponents.TileComponents tile = levelComponents.getTiles()[index];
										Bitmap bitmap = tile.getBitmap();
										if (bitmap != null) {
											int tileAlpha;
											// Tiles in state 0 are drawn at twice their alpha,
											// capped at 255, so a fading tile stays opaque until
											// its alpha falls below 128: 185 draws at 255 and 45
											// at 90.
											if (tile.getState() != 0) {
												tileAlpha = tile.getAlpha();
											} else {
												tileAlpha = tile.getAlpha() * 2 > 255 ? 255 : tile.getAlpha() * 2;
											}
											paint.setColor(Color.argb(tileAlpha, 0, 0, 0));
											srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

											int tileLeft = Math.round(tile.getRect().left * levelScale);
											int tileTop = Math.round(tile.getRect().top * levelScale);
											// The right and bottom edges come from the bitmap's
											// size rather than the tile rectangle's, so the
											// decoded image is drawn at its own proportions.
											int tileRight = Math.round((tile.getRect().left + bitmap.getWidth()) * levelScale);
											int tileBottom = Math.round((tile.getRect().top + bitmap.getHeight()) * levelScale);
											destRect.set(tileLeft, tileTop, tileRight, tileBottom);
											destRect.offset(-left, -top);

											canvas.drawBitmap(bitmap, srcRect, destRect, paint);
										}
									}
								}
							}
						}

					} else {
						// スライスしていない画像を描画
						if (components.image.fine.bitmap != null) {
							float imageScale = components.getFineScale();
							paint.setColor(Color.argb(255, 0, 0, 0));
							srcRect.set(0, 0, components.image.fine.bitmap.getWidth(), components.image.fine.bitmap.getHeight());
							int width = Math.round(srcRect.width() * imageScale);
							int height = Math.round(srcRect.height() * imageScale);
							destRect.set(0, 0, width, height);
							destRect.offset(-left, -top);

							canvas.drawBitmap(components.image.fine.bitmap, srcRect, destRect, paint);
						}
					}
				}
			} // .end synchronized

			// スクローラの描画
			if (scrollBarAlpha > 0) {
				paint.reset();
				paint.setAntiAlias(true);
				paint.setStrokeWidth(scrollBarStroke);

				// 画像表示のスケール値
				float imageScale = components.getFineScale();
				int viewWidth = components.base.viewRect.width();
				int viewHeight = components.base.viewRect.height();
				int pageWidth = Math.round(components.base.pageRect.width() * imageScale);
				int pageHeight = Math.round(components.base.pageRect.height() * imageScale);

				// 画像が一画面に収まっていない横幅の場合のスクロールバー
				if (Math.round(pageWidth * 0.95f) > viewWidth) {
					// 0.0～1.0の範囲
					float scrollX = (float) touchComponents.scroller.getX() / (pageWidth - viewWidth);
					// The fraction is clamped because a fling can carry the scroll position
					// outside 0 through the range before it eases back.
					if (scrollX > 1) {
						scrollX = 1;
					} else if (scrollX < 0) {
						scrollX = 0;
					}

					// スクロールバーの表示幅は画面の相対サイズと同じ
					int barWidth = Math.round(viewWidth * viewWidth / pageWidth);
					if (barWidth < minThumbSize) {
						barWidth = minThumbSize;
					}
					// スクロールバーの表示位置
					int displayX = Math.round(scrollX * (viewWidth - (scrollBarPadding * 2) - barWidth));
					// The horizontal bar sits along the bottom edge and the vertical one along the
					// right edge; each is drawn as a filled and then a stroked rounded rectangle.
					scrollBarRect.set(scrollBarPadding + displayX, viewHeight - (scrollBarMargin + scrollBarInset * 2), displayX + scrollBarPadding + barWidth, viewHeight - scrollBarInset);

					paint.setStyle(Paint.Style.FILL);
					paint.setColor((scrollBarAlpha << 24) | scrollBarFillColor);
					canvas.drawRoundRect(scrollBarRect, scrollBarRadius, scrollBarRadius, paint);

					paint.setStyle(Paint.Style.STROKE);
					paint.setColor((scrollBarAlpha << 24) | scrollBarStrokeColor);
					canvas.drawRoundRect(scrollBarRect, scrollBarRadius, scrollBarRadius, paint);
				}

				// 画像が一画面に収まっていない縦幅の場合のスクロールバー
				if (Math.round(pageHeight * 0.95f) > viewHeight) {
					// 0.0～1.0の範囲
					float scrollY = (float) touchComponents.scroller.getY() / (pageHeight - viewHeight);
					if (scrollY > 1) {
						scrollY = 1;
					} else if (scrollY < 0) {
						scrollY = 0;
					}

					// スクロールバーの表示高さは画面の相対サイズと同じ
					int barHeight = Math.round(viewHeight * viewHeight / pageHeight);
					if (barHeight < minThumbSize) {
						barHeight = minThumbSize;
					}
					// スクロールバーの表示位置
					int displayY = Math.round(scrollY * (viewHeight - (scrollBarPadding * 2) - barHeight));
					scrollBarRect.set(viewWidth - (scrollBarMargin + scrollBarInset * 2), scrollBarPadding + displayY, viewWidth - scrollBarInset, displayY + scrollBarPadding + barHeight);

					paint.setStyle(Paint.Style.FILL);
					paint.setColor((scrollBarAlpha << 24) | scrollBarFillColor);
					canvas.drawRoundRect(scrollBarRect, scrollBarRadius, scrollBarRadius, paint);

					paint.setStyle(Paint.Style.STROKE);
					paint.setColor((scrollBarAlpha << 24) | scrollBarStrokeColor);
					canvas.drawRoundRect(scrollBarRect, scrollBarRadius, scrollBarRadius, paint);
				}
			}
		}
	}
}
