/*
 * Shows one page image in a ViewerLayer and, above it, an EditorLayer where pen strokes, straight
 * highlighter lines and resizable text notes are drawn and edited. Image files arrive through
 * requestCallback: the thumbnails are decoded together into a preview once all have loaded, and
 * once every fine file is in, the page is either sliced into tiles or decoded whole, and the
 * editor layer is created. The expected lifecycle is onBind, then onAttached to start requests,
 * then onDetached to withdraw them and release state. The outer view handles pinch zoom and
 * two-finger scrolling. The editor layer sends touches to a handler chosen by editorSupporter's
 * mode type, and it shares components, touchComponents, editorSupporter and the current
 * InputDataSet with this view.
 */
package jp.co.dalvozo.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.MrswDecryptFileLoader;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;
import jp.co.dalvozo.viewer.functions.edit.InputData;
import jp.co.dalvozo.viewer.functions.edit.InputDataHighlight;
import jp.co.dalvozo.viewer.functions.edit.InputDataNote;
import jp.co.dalvozo.viewer.functions.edit.InputDataPen;
import jp.co.dalvozo.viewer.functions.edit.InputDataSet;

public class EditorViewerView extends BaseViewerView {

	private static final String TAG = EditorViewerView.class.getSimpleName();

	/**
	 * Created in the constructor and kept at child index 0, so it always sits under the editor
	 * layer.
	 */
	private ViewerLayer viewerLayer = null;
	/**
	 * Null until every fine image file has loaded, and set back to null by onDetached, so each
	 * public editing method checks it first.
	 */
	private EditorLayer editorLayer = null;
	/**
	 * Assigned by onBind; several calls below use it without a null check, so onBind must run
	 * before loading or touches begin.
	 */
	private EditorViewerListener listener;

	/**
	 * Called once per finished file request, with the file path as key. A nonzero code is reported
	 * to the listener and ends the call. The mode is tested from high to low, so 20000 and above
	 * means a fine image, 10000 to 19999 a thumbnail, and anything lower is ignored; for example,
	 * mode 20003 takes the fine branch.
	 */
	private final MrswCallbacks.MrswRequestCallback requestCallback = new MrswCallbacks.MrswRequestCallback() {
		@Override
		public void onFinished(String key, int mode, int code) {
			if (code != 0) {
				listener.onError(code);
				return;
			}
			if (mode >= 20000) {
				// Marks the matching path as loaded, then scans every flag so that only the call
				// that completes the last file goes on. With flags [true, false, true], the scan
				// stops at index 1 and nothing else happens.
				for (int index = 0; index < components.image.fine.srcPaths.length; index++) {
					if (key.equals(components.image.fine.srcPaths[index])) {
						boolean finished = true;
						components.image.fine.loadedFlags[index] = true;
						for (int loadIndex = 0; loadIndex < components.image.fine.loadedFlags.length; loadIndex++) {
							if (!components.image.fine.loadedFlags[loadIndex]) {
								finished = false;
								break;
							}
						}
						if (finished) {
							// thumbnailReady chooses between loading prepared slices and decoding
							// the whole fine image into one bitmap.
							if (components.image.thumbnailReady) {
								// スライス済み画像
								components.image.loadSlices();
								if (viewerLayer != null) {
									viewerLayer.requestTileUpdate();
								}
							} else {
								// スライスしていない画像を読み込む
								components.image.fine.bitmap = MrswDecryptFileLoader.getInstance().getViewImage(libraryManager.getCacheContentDirectoryPath(),
										components.image.fine.srcPaths, 1.0f, libraryManager.getSpine());
								if (components.image.fine.bitmap != null) {
									// fitScaleを計算
									components.image.fine.scale = Math.min(MrswMathUtils.calcScale(components.image.fine.bitmap.getWidth(), components.base.viewRect.width()),
											MrswMathUtils.calcScale(components.image.fine.bitmap.getHeight(), components.base.viewRect.height()));
									viewerLayer.invalidate();
								} else {
									// A failed decode requests the same key again a moment later, and
									// this callback runs once more when it completes.
									requestAgain(key, 20000, requestCallback);
								}
							}
							// 書き込みレイヤーの生成と再配置
							ensureEditorLayer();
						}
						// Only the first path equal to the key is marked, because the loop ends
						// here whether or not loading has finished.
						break;
					}
				}
			} else if (mode >= 10000) {
				for (int index = 0; index < components.image.thumbnail.thumbnailPaths.length; index++) {
					if (key.equals(components.image.thumbnail.thumbnailPaths[index])) {
						boolean finished = true;
						components.image.thumbnail.loadedFlags[index] = true;
						for (int loadIndex = 0; loadIndex < components.image.thumbnail.loadedFlags.length; loadIndex++) {
							// ロード未了のページが存在する場合は終了
							if (!components.image.thumbnail.loadedFlags[loadIndex]) {
								finished = false;
								break;
							}
						}
						if (finished) {
							// All thumbnail paths are passed together, so the preview bitmap is
							// built only once, after the last thumbnail file arrives.
							components.image.thumbnail.bitmap = MrswDecryptFileLoader.getInstance().getViewImage(libraryManager.getCacheContentDirectoryPath(),
									components.image.thumbnail.thumbnailPaths, 1.0f, libraryManager.getSpine());
							if (components.image.thumbnail.bitmap != null) {
								// プレビューのfitScaleを計算
								components.image.thumbnail.scale = Math.min(MrswMathUtils.calcScale(components.image.thumbnail.bitmap.getWidth(), components.base.viewRect.width()),
										MrswMathUtils.calcScale(components.image.thumbnail.bitmap.getHeight(), components.base.viewRect.height()));
								viewerLayer.invalidate();
							} else {
								requestAgain(key, 10000, requestCallback);
							}
						}
						break;
					}
				}
			}
		}
	};

	public EditorViewerView(Context context) {
		super(context);
		// Only the image layer is built now; the editor layer waits for the fine image files.
		initViewerLayer();
	}

	private void initViewerLayer() {
		viewerLayer = new ViewerLayer(getContext());
		viewerLayer.setBackgroundColor(libraryManager.getScreenBackgroundColor(getContext()));
		viewerLayer.setLayoutParams(layoutParams);
		// Index 0 keeps this layer under the editor layer, which ensureEditorLayer later adds and
		// brings to the front.
		addView(viewerLayer, 0);
	}

	/**
	 * Clears the layer's edit state before dropping it, and nulls the field so the next completed
	 * load builds a fresh layer.
	 */
	private void removeEditorLayer() {
		if (editorLayer != null) {
			removeView(editorLayer);
			editorLayer.clearEditState();
			editorLayer = null;
		}
	}

	@Override
	public void showArticleLayer() {
		// Do nothing
	}

	@Override
	public void hideArticleLayer(int mode) {
		// Do nothing
	}

	@Override
	protected void refreshView() {
		viewerLayer.showScrollBars();
	}

	/**
	 * Redraws both layers after a scroll or zoom step; only when update is true does the image
	 * layer also schedule a tile update.
	 */
	@Override
	protected void setScrolling(boolean update) {
		if (viewerLayer != null) {
			viewerLayer.invalidate();
			if (update) {
				viewerLayer.scheduleTileUpdate();
			}
		}
		if (editorLayer != null) {
			editorLayer.invalidate();
		}
	}

	@Override
	protected boolean canScroll() {
		// The scroll decision is whatever the image layer's scroll bar fade update returns.
		return viewerLayer.updateScrollBarFade();
	}

	@Override
	protected void onScrollEnd() {
	}

	@Override
	protected void onPageChanged() {
	}

	/**
	 * Does nothing if the layer already exists. The drawing cache is built after a TIME_SHORT
	 * delay, and the runnable checks editorLayer again because onDetached may have removed the
	 * layer in the meantime.
	 */
	protected void ensureEditorLayer() {
		if (editorLayer == null) {
			editorLayer = new EditorLayer(getContext());
			editorLayer.setLayoutParams(layoutParams);
			addView(editorLayer);
			editorLayer.bringToFront();
			editorLayer.invalidate();

			// 少し遅らせて編集レイヤーの描画キャッシュを作成
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (editorLayer != null) {
						editorLayer.updateDrawingCache();
					}
				}
			}, libraryManager.TIME_SHORT);
		}
	}

	/**
	 * Forwards text from the note dialog; the layer applies it to the note it recorded when the
	 * note's edit area was tapped.
	 */
	public void updateInputNote(int inputId, String text) {
		if (editorLayer != null) {
			editorLayer.finishNoteEdit(inputId, text);
		}
	}

	/**
	 * Adds a new note to the layer's current data set at the given page point; does nothing before
	 * the editor layer exists.
	 */
	public void createInputNote(String text, Point point) {
		if (editorLayer != null) {
			editorLayer.addNote(text, point);
		}
	}
	
	/**
	 * Cancels any note move, resize or edit in progress on the editor layer.
	 */
	public void clearInterceptAction() {
		if (editorLayer != null) {
			editorLayer.cancelEdit();
		}
	}

	/**
	 * Deletes the note with this id; the layer's deleteNote override then tells the listener to
	 * refresh.
	 */
	public void clearInterceptAction(int inputId) {
		if (editorLayer != null) {
			editorLayer.deleteNote(inputId);
		}
	}
	
	/**
	 * A null dataSet keeps the current data. Either way the pen cache is rebuilt and the layer
	 * redrawn.
	 */
	public void updateEditorLayer(InputDataSet dataSet) {
		if (editorLayer != null) {
			if (dataSet != null) {
				editorLayer.dataSet = dataSet;
			}
			editorLayer.updateDrawingCache();
			editorLayer.invalidate();
		}
	}

	/**
	 * The switch uses editorSupporter's mode type, not the argument. The argument is compared with
	 * the page index, and only when force is set and they match is the page's data removed and a
	 * new undo entry pushed. Every mode except pen ends with dataSet null, so the next onDraw
	 * reloads it from editorSupporter. The cache rebuild and redraw after the switch run in every
	 * case.
	 */
	public void updateEditorLayer(int modeType, boolean force) {
		if (editorLayer != null) {
			switch (editorSupporter.getModeType()) {
			// ペンモード
			case 1:
				if (force && components.base.index == modeType) {
					InputDataSet dataSet = editorSupporter.putStack(getContext(), components.sheet.sheetId);
					if (listener != null) {
						listener.onUpdateStack(editorSupporter.isEnabledUndo(), editorSupporter.isEnabledRedo());
					}

					// 該当ページのデータを削除
					MrswSheets.MrswSheet.MrswPages.MrswPage page = libraryManager.getIssueXmlLoader().getPage(components.base.index);
					if (page != null) {
						// Pen data is removed from the pushed set itself, using the page's x
						// offset and size, before that set is stored back through putInputDataSet.
						dataSet.removePenDataWithPage(components.base.singlePage, page.getX(), page.getWidth(), page.getHeight());
					}

					editorLayer.dataSet = dataSet;
					editorSupporter.putInputDataSet(dataSet);
				}

				break;

			// ノートモード
			case 2:
				if (force && components.base.index == modeType) {
					// 該当ページのデータを削除
					MrswSheets.MrswSheet.MrswPages.MrswPage page = libraryManager.getIssueXmlLoader().getPage(components.base.index);
					if (page != null) {
						// For notes, the removal goes through editorSupporter, and the data is
						// then read again so the commit uses the updated set.
						editorSupporter.removeInputData(components.sheet.sheetId, 2, components.base.singlePage, page.getX(), page.getWidth());

					}
					InputDataSet dataSet = editorSupporter.getCurrentInputData(getContext(), components.sheet.sheetId, true);
					editorLayer.commitEdit(dataSet);
				}
				// 書き込み情報をクリア
				editorLayer.dataSet = null;

				break;

			// 蛍光ペンモード
			case 3:
				if (force && components.base.index == modeType) {
					InputDataSet dataSet = editorSupporter.putStack(getContext(), components.sheet.sheetId);
					if (listener != null) {
						listener.onUpdateStack(editorSupporter.isEnabledUndo(), editorSupporter.isEnabledRedo());
					}

					// 該当ページのデータを削除
					MrswSheets.MrswSheet.MrswPages.MrswPage page = libraryManager.getIssueXmlLoader().getPage(components.base.index);
					if (page != null) {
						editorSupporter.removeInputData(components.sheet.sheetId, 3, components.base.singlePage, page.getX(), page.getWidth());
					}

					editorLayer.dataSet = dataSet;
					editorSupporter.putInputDataSet(dataSet);
				}
				// 書き込み情報をクリア
				editorLayer.dataSet = null;

				break;

			default:
				// 書き込み情報をクリア
				editorLayer.dataSet = null;

				break;
			}

			editorLayer.updateDrawingCache();
			editorLayer.invalidate();
		}
	}

	/**
	 * The mode is always stored and the outer view always invalidated. The editor layer is only
	 * touched when isClear is set, and its cache is rebuilt only if reqPage is the page shown
	 * here.
	 */
	public void setModeType(int modeType, int reqPage, boolean isClear) {
		editorSupporter.setModeType(modeType);
		if (editorLayer != null && isClear) {
			if (components.base.index == reqPage) {
				editorLayer.updateDrawingCache();
			}
			editorLayer.invalidate();
			// シークモード
			if (modeType == 0) {
				editorLayer.clearEditState();
			}
		}
		invalidate();
	}

	/**
	 * Stores the listener and loads page state; it must come before onAttached, which starts the
	 * requests answered by requestCallback.
	 */
	public void onBind(int pageIndex, boolean mode, Rect rect, EditorViewerListener l) {
		listener = l;
		components.load(pageIndex, mode, rect);
		components.base.scaleType = ImageView.ScaleType.FIT_CENTER;
	}

	/**
	 * Resets zoom before requesting files, so a reattached page starts at its fit scale.
	 */
	public void onAttached() {
		attached = true;
		components.scale.reset();
		components.addRequests(requestCallback);
	}

	/**
	 * Reverses onAttached: touch state is reset, requests are withdrawn, the editor layer is
	 * dropped, and page state is released last.
	 */
	public void onDetached() {
		attached = false;
		touchComponents.resetState();
		components.removeRequests(requestCallback);
		removeEditorLayer();
		// コア初期化
		components.release();
	}

	/**
	 * Handles pinch zoom and two-finger scrolling for the page. Move events are only acted on
	 * while touchComponents.mode is 2, which the second finger going down sets here. Every event
	 * is consumed, including ones that do nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {

		case MotionEvent.ACTION_DOWN:
			handleTouchDown(event);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// ピンチイン／ピンチアウト
			touchComponents.mode = 2;
			touchComponents.velocity.set(0, 0);
			// Zero velocity stops any ongoing fling, and the distance between the first two
			// pointers becomes the baseline for the zoom factor.
			touchComponents.scaleStart = MrswMathUtils.calcPointerDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
			break;

		case MotionEvent.ACTION_MOVE:
			switch (touchComponents.mode) {

			// ピンチ中
			case 2:
				if (event.getPointerCount() >= 2) {
					touchComponents.moved = true;
					// ズーム量を計算
					final float scale = 0.5f;
					float newDistance = MrswMathUtils.calcPointerDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					// Halves each change in finger distance to slow zooming. With a baseline of
					// 200 and a new distance of 260, the damped distance is 230 and the factor is
					// 1.15.
					newDistance = touchComponents.scaleStart + (newDistance - touchComponents.scaleStart) * scale;
					// state is sticky within one gesture. Once it is 1 it keeps zooming, and
					// once it is 2 it keeps scrolling. Value 3 never switches to zoom. Zoom starts
					// after an 8 dp change in distance, scrolling after an 8 dp move.
					float scaleFactor = newDistance / touchComponents.scaleStart;
					// state: 1 = 拡縮, 2 = スクロール
					if (touchComponents.state == 1
							|| (touchComponents.state != 3 && Math.abs(newDistance - touchComponents.scaleStart) > MrswMathUtils.convertDpToPixel(getContext(), 8))) {
						// ピンチイン／ピンチアウト
						touchComponents.state = 1;
						// The factor is multiplied in on every move, because scaleStart is
						// replaced at the end of each event, so currentScale builds up as a
						// product of small per-event steps.
						components.scale.currentScale *= scaleFactor;
						// currentScale itself is left unbounded. targetScale holds the same value
						// bounded to [minScale, maxScale].
						components.scale.targetScale = Math.min(Math.max(components.scale.currentScale, components.scale.minScale), components.scale.maxScale);

						// 2本の指の中点からzoom矩形のスケーリングアンカーを計算
						touchComponents.focusPoint.x = ((event.getX(0) + event.getX(1)) / 2.0f) + touchComponents.scroller.position.x;
						touchComponents.focusPoint.y = ((event.getY(0) + event.getY(1)) / 2.0f) + touchComponents.scroller.position.y;
						// Shifting the position by focusPoint × (factor − 1) keeps the content
						// under the finger midpoint fixed. For example, a focusPoint at 300 with factor
						// 1.1 shifts it by 30.
						touchComponents.scroller.position.offset(touchComponents.focusPoint.x * (scaleFactor - 1.0f), touchComponents.focusPoint.y * (scaleFactor - 1.0f));
						// Clamped right after the anchor shift so the zoomed content never scrolls
						// past its edges.
						clampToView(touchComponents.scroller.position);
						// アンカーをスケーリング
						touchComponents.focusPoint.set(touchComponents.focusPoint.x * scaleFactor, touchComponents.focusPoint.y * scaleFactor);

						viewerLayer.showScrollBarsLong();
						viewerLayer.updateScrollBarFade();

						// Passes true so the image layer also schedules a tile update at the new
						// zoom.
						setScrolling(true);
					} else {
						// This break leaves the pointer-mode switch, so scaleStart is not
						// updated while the page is at its original scale.
						if (components.isOriginalScale()) {
							// Zooming
							break;
						}
						// スクロール
						float dx = touchComponents.downPoint.x - event.getX();
						// downPoint is only moved once scrolling has started, so dx and dy build
						// up from the touch point until they pass the 8 dp threshold.
						float dy = touchComponents.downPoint.y - event.getY();
						// Compares against downPoint, which is reset on each scroll step, so each
						// later event scrolls by the distance since the last one.
						if (touchComponents.state == 2 || Math.abs(dx) >= MrswMathUtils.convertDpToPixel(getContext(), 8) || Math.abs(dy) >= MrswMathUtils.convertDpToPixel(getContext(), 8)) {
							touchComponents.state = 2;
							touchComponents.moved = true;
							touchComponents.scroller.position.offset(dx, dy);
							// スクロール位置のクランプ
							clampToView(touchComponents.scroller.position);

							viewerLayer.showScrollBarsLong();
							viewerLayer.updateScrollBarFade();

							setScrolling(true);

							touchComponents.downPoint.set(event.getX(), event.getY());
						}
					}
					// Makes the next move's factor relative to this event's damped distance rather
					// than to the first touch.
					touchComponents.scaleStart = newDistance;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// すべてのイベントを消費する
		return true;
	}

	/**
	 * The layer that draws and edits the sheet's input data. Fields such as dataSet, inputData,
	 * pointList, bitmap, enabled, note and noteIndex come from BaseEditorLayer and carry state
	 * between draws and touch events. Page coordinates are moved by the page offset and mapped to
	 * the screen with components.convertRect before drawing.
	 */
	private final class EditorLayer extends BaseEditorLayer {

		@SuppressWarnings("unused")
		private final String tag = TAG + "." + EditorLayer.class.getSimpleName();

		public EditorLayer(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int left = touchComponents.scroller.getX();
			int top = touchComponents.scroller.getY();

			float fitScale = components.getFineScale();
			// Clips to the page scaled by the fit scale and shifted by the scroll position. A
			// 1000×1500 page at fit scale 0.5, scrolled to (100, 50), gives the clip (−100, −50,
			// 400, 700).
			boundsRect.set(0, 0, MrswMathUtils.round(components.base.pageRect.width() * fitScale), MrswMathUtils.round(components.base.pageRect.height() * fitScale));
			boundsRect.offset(-left, -top);

			canvas.save();
			canvas.clipRect(boundsRect);

			// Loaded lazily because several paths set dataSet to null to force a reload on the
			// next draw.
			if (dataSet == null) {
				dataSet = editorSupporter.getCurrentInputData(getContext(), components.sheet.sheetId);
			}

			if (inputDataList == null) {
				inputDataList = new ArrayList<InputData>();
			} else {
				inputDataList.clear();
			}

			// A working copy is reordered below, so the data set's own order is not changed.
			inputDataList.addAll(dataSet.getInputDataList());
			// The cached pen branch below ends the whole loop, so a pen item has to come first. A
			// stroke being drawn is moved to the front, and when nothing is being drawn and the
			// first item is not a pen, an empty pen is put first. An empty list gets no
			// placeholder and draws nothing.
			if (inputData != null) {
				// 描き込み中の場合はリスト最上位に移動
				if (inputData.getModeType() == 1 && inputDataList.contains(inputData)) {
					inputDataList.remove(inputData);
					inputDataList.add(0, inputData);
				}
			} else if (inputDataList.size() > 0 && inputDataList.get(0).getModeType() != 1) {
				// 見えないペン情報をリスト最上位に入れる
				InputData data = new InputDataPen(getContext());
				inputDataList.add(0, data);
			}

			// These bitmaps are decoded at most once per draw, on the first expanded note, and
			// recycled after the loop.
			Bitmap noteMinimizeImageBitmap = null;
			Bitmap noteFrameEdgeBitmap = null;
			Paint framePaint = null;
			drawLoop:
			for (InputData data : inputDataList) {
				switch (data.getModeType()) {

				// 注釈モード
				case 2:
					// A minimized note is drawn as its image at the note's top-left corner, scaled
					// by the fit scale; its size is not derived from the note rectangle.
					if (editorSupporter.isMinimizedNote(data.getInputId())) {

						Bitmap bitmap = data.getNoteMinimizedImage(getContext());
						if (bitmap == null) {
							break;
						}
						clipRect.set(data.getDrawRect().left, data.getDrawRect().top, data.getDrawRect().left + bitmap.getWidth(), data.getDrawRect().top + bitmap.getHeight());
						clipRect.offset(-components.base.offsetX, -components.base.offsetY);
						clipRect.set(components.convertRect(clipRect));
						tempRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
						dirtyRect.set(clipRect.left, clipRect.top, clipRect.left + (int) (bitmap.getWidth() * fitScale), clipRect.top + (int) (bitmap.getHeight() * fitScale));
						canvas.drawBitmap(bitmap, tempRect, dirtyRect, null);
						bitmap.recycle();
					} else {
						clipRect.set(data.getDrawRect().left, data.getDrawRect().top, data.getDrawRect().right, data.getDrawRect().bottom);
						clipRect.offset(-components.base.offsetX, -components.base.offsetY);
						clipRect.set(components.convertRect(clipRect));

						Drawable drawable = ContextCompat.getDrawable(getContext(), data.getNoteFrameResourceId());
						drawable.setBounds(clipRect);
						drawable.draw(canvas);

						// The header height is 20 page units scaled by the ratio of screen width
						// to page width. A 400-unit wide note shown 200 pixels wide gives a 10
						// pixel header.
						int headerHeight = (int) (((float) clipRect.right - clipRect.left) / ((float) data.getDrawRect().right - data.getDrawRect().left) * 20.0);
						String headerText = data.getTitle(getContext());
						textPaint.setTextSize(headerHeight);
						textPaint.setColor(Color.WHITE);
						int textLayoutWidth = (clipRect.right - clipRect.left) - (headerHeight + 4);
						drawable = ContextCompat.getDrawable(getContext(), R.drawable.mrsw_edit_frame_title);
						drawable.setBounds(clipRect.left, clipRect.top, clipRect.right, clipRect.top + headerHeight + 25);
						drawable.draw(canvas);
						// The title is cut to fit the header width less 100 more pixels, which
						// leaves room for the minimize button drawn at the right.
						canvas.drawText(headerText.substring(0, textPaint.breakText(headerText, true, textLayoutWidth - 100, null)), clipRect.left + 5, clipRect.top + headerHeight + 5, textPaint);

						// 最小化ボタン
						if (noteMinimizeImageBitmap == null) {
							noteMinimizeImageBitmap = BaseViewerView.decodeResource(getResources(), R.drawable.mrsw_edit_note_minimize);
						}

						tempRect.set(0, 0, noteMinimizeImageBitmap.getWidth(), noteMinimizeImageBitmap.getHeight());
						dirtyRect.set(clipRect.right - (headerHeight + 40), clipRect.top, clipRect.right - 20, clipRect.top + headerHeight + 20);
						canvas.drawBitmap(noteMinimizeImageBitmap, tempRect, dirtyRect, null);

						// ドラッグリサイズ用画像
						int resizeImageInset = MrswMathUtils.convertDpToPixel(getContext(), 4);
						if (noteFrameEdgeBitmap == null) {
							noteFrameEdgeBitmap = BaseViewerView.decodeResource(getResources(), R.drawable.mrsw_edit_frame_edge);
							framePaint = new Paint();
							framePaint.setColorFilter(MrswColorUtils.getDisabledColorFilter(getContext()));
						}
						tempRect.set(0, 0, noteFrameEdgeBitmap.getWidth(), noteFrameEdgeBitmap.getHeight());
						// The resize handle uses the bitmap's width for both sides, so it is drawn
						// square, inset 4 dp from the bottom-right corner.
						dirtyRect.set(clipRect.right - ((int) (noteFrameEdgeBitmap.getWidth() * fitScale) + resizeImageInset), clipRect.bottom - ((int) (noteFrameEdgeBitmap.getWidth() * fitScale) + resizeImageInset),
								clipRect.right - resizeImageInset, clipRect.bottom - resizeImageInset);
						canvas.drawBitmap(noteFrameEdgeBitmap, tempRect, dirtyRect, framePaint);

						// 本文
						int textHeight = (int) (((float) clipRect.right - clipRect.left) / ((float) data.getDrawRect().right - data.getDrawRect().left) * 40.0);
						int drawTextHeight = textHeight;
						String drawText = data.getText();
						textPaint.setTextSize(textHeight);
						textPaint.setColor(Color.BLACK);
						int processLen = 0;
						int textLen = Integer.MAX_VALUE;
						int textEnterLen = 0;
						boolean firstCrLf = false;
						// Draws one line per pass until the next line would reach 40 pixels above
						// the note bottom or no text is left. textLen starts at Integer.MAX_VALUE
						// only so the first pass runs. For "a\n\nb", the first pass draws "a", the
						// first newline only ends that line, the second adds one blank line, and
						// "b" is drawn below it.
						while (textLen != 0 && clipRect.top + drawTextHeight + textHeight <= clipRect.bottom - 40) {
							String tempText = drawText.substring(processLen);
							textLen = textPaint.breakText(tempText, true, textLayoutWidth, null);

							// 改行位置を取得
							textEnterLen = tempText.indexOf("\n");
							// A leading newline is skipped; only a second newline in a row adds
							// height, which firstCrLf tracks.
							if (textEnterLen == 0) {
								// 空行
								processLen += 1;
								if (firstCrLf == true) {
									drawTextHeight += textHeight;
								}
								firstCrLf = true;
								continue;
							}
							// Shortens the measured line so it ends at the first newline when that
							// newline falls within the width that fits.
							if (textEnterLen > 0 && textLen > textEnterLen) {
								// 文字数以内に改行が存在する
								textLen = textEnterLen;
							}

							// 指定幅以内に収まった文字列
							if (textLen != 0) {
								String firstText = drawText.substring(processLen, processLen + textLen);

								// 1行以上の文字列を分解
								int posText = 0;
								while (posText <= firstText.length()) {
									tempText = firstText.substring(posText, firstText.length());
									int firstTextEnterLen = tempText.indexOf("\n");
									if (firstTextEnterLen == 0) {
										if (clipRect.top + drawTextHeight + textHeight <= clipRect.bottom - 40) {
											posText += 1;
											continue;
										}
									} else {
										if (firstTextEnterLen >= 0) {
											tempText = tempText.substring(0, firstTextEnterLen);
										}
										if (tempText == null || tempText.length() == 0) {
											break;
										}
										canvas.drawText(tempText, clipRect.left + 10, clipRect.top + drawTextHeight + 40, textPaint);
										drawTextHeight += textHeight;
										if (clipRect.top + drawTextHeight + textHeight > clipRect.bottom - 40) {
											break;
										}
										if (firstTextEnterLen >= 0) {
											posText += firstTextEnterLen;
											continue;
										}
									}
									break;
								}
								processLen += textLen;
							}
							firstCrLf = false;
						}
					}
					break;

				// ブラシモード
				case 1:
					strokePath.reset();

					// While the pen tool is active, not erasing and not in a full redraw, the
					// committed strokes come from the cached bitmap and only the live pointList
					// stroke is drawn. Then the loop stops, so no later item is drawn on its own.
					if (!enabled && editorSupporter.getModeType() == 1 && editorSupporter.isEraseMode(1) == false) {
						// キャッシュ済みの描画と書き込み中の線のみ描画する
						if (bitmap != null) {
							canvas.drawBitmap(bitmap, 0, 0, null);
						}

						if (pointList != null && pointList.size() > 1) {
							if (strokePaint == null) {
								strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
								strokePaint.setAntiAlias(true);
								strokePaint.setFilterBitmap(true);
								strokePaint.setPathEffect(pathEffect);
								strokePaint.setStyle(Paint.Style.STROKE);
								strokePaint.setStrokeJoin(Paint.Join.ROUND);
								strokePaint.setStrokeCap(Paint.Cap.ROUND);
							}
							strokePaint.setColor(editorSupporter.getColor(getContext(), 1));
							strokePaint.setStrokeWidth(editorSupporter.getStrokeWidth(getContext(), 1) * fitScale);
							int size = pointList.size();
							for (int cnt = 0; cnt < size - 1; cnt++) {
								Point point1 = pointList.get(cnt);
								Point point2 = pointList.get(cnt + 1);
								// The rectangle only carries the two ends of a segment, so
								// convertRect maps both points at once: left/top is the start and
								// right/bottom is the end.
								clipRect.set(point1.x, point1.y, point2.x, point2.y);
								clipRect.offset(-components.base.offsetX, -components.base.offsetY);
								clipRect.set(components.convertRect(clipRect));
								if (cnt == 0) {
									strokePath.moveTo(clipRect.left, clipRect.top);
								}
								strokePath.lineTo(clipRect.right, clipRect.bottom);
							}
							canvas.drawPath(strokePath, strokePaint);
						}
						break drawLoop;
					}

					if (strokePaint == null) {
						strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
						strokePaint.setAntiAlias(true);
						strokePaint.setFilterBitmap(true);
						strokePaint.setPathEffect(pathEffect);
						strokePaint.setStyle(Paint.Style.STROKE);
						strokePaint.setStrokeJoin(Paint.Join.ROUND);
						strokePaint.setStrokeCap(Paint.Cap.ROUND);
					}
					strokePaint.setColor(data.getColor());
					strokePaint.setStrokeWidth(data.getStroke() * fitScale);
					ArrayList<Point> penPointList = data.getDrawPointList();
					ArrayList<Boolean> penHashList = data.getEraseList();
					// With fewer than two points there is no segment, and this break only leaves
					// the switch, so the next item is still drawn.
					if (penPointList.size() <= 1) {
						break;
					}
					boolean isFirst = true;
					for (int cnt = 0; cnt < penPointList.size() - 1; cnt++) {
						final Boolean index = penHashList.get(cnt);
						// A true flag at a segment index breaks the line there. The path so far is
						// drawn and restarted, so the next segment begins with moveTo.
						if (index) {
							// 線が途切れる
							canvas.drawPath(strokePath, strokePaint);
							strokePath.reset();
							isFirst = true;
							continue;
						}
						Point point1 = penPointList.get(cnt);
						Point point2 = penPointList.get(cnt + 1);
						clipRect.set(point1.x, point1.y, point2.x, point2.y);
						clipRect.offset(-components.base.offsetX, -components.base.offsetY);
						clipRect.set(components.convertRect(clipRect));
						if (isFirst) {
							strokePath.moveTo(clipRect.left, clipRect.top);
							isFirst = false;
						}
						strokePath.lineTo(clipRect.right, clipRect.bottom);
					}
					canvas.drawPath(strokePath, strokePaint);
					break;

				// 蛍光ペンモード
				case 3:
					if (fillPaint == null) {
						fillPaint = new Paint();
						fillPaint.setStyle(Paint.Style.STROKE);
					}
					fillPaint.setColor(data.getColor());
					fillPaint.setStrokeWidth(data.getStroke() * fitScale);
					Point point1 = data.getPointStart();
					Point point2 = data.getPointEnd();
					clipRect.set(point1.x, point1.y, point2.x, point2.y);
					// Highlights are shifted by the page's x and y only in two-page layout, unlike
					// pens and notes, which use the base offsets.
					if (!components.base.singlePage) {
						final MrswSheets.MrswSheet.MrswPages.MrswPage page = libraryManager.getIssueXmlLoader().getPage(components.base.index);
						if (page != null) {
							clipRect.offset(-page.getX(), -page.getY());
						}
					}
					clipRect.set(components.convertRect(clipRect));
					if (valueArray == null) {
						valueArray = new float[4];
					}
					valueArray[0] = clipRect.left;
					valueArray[1] = clipRect.top;
					valueArray[2] = clipRect.right;
					valueArray[3] = clipRect.bottom;
					// The reused four-value array holds exactly one line, from start point to end
					// point.
					canvas.drawLines(valueArray, fillPaint);
					break;
				default:
					break;
				}
			}
			// Only bitmaps decoded in this draw are recycled, and the fields are local, so the
			// next draw decodes again.
			if (noteMinimizeImageBitmap != null) {
				noteMinimizeImageBitmap.recycle();
			}
			if (noteFrameEdgeBitmap != null) {
				noteFrameEdgeBitmap.recycle();
			}

			canvas.restore();
		}

		/**
		 * Only pen mode keeps a bitmap cache, and only when the view has not been moved by touch.
		 * Setting enabled first makes onDraw take the full draw path, so the old cached bitmap is
		 * not copied into the new cache and the loop does not stop early. The result is copied
		 * into bitmap before the system cache is released.
		 */
		private synchronized void updateDrawingCache() {
			int modeType = editorSupporter.getModeType();
			if (modeType == 1) {
				if (touchComponents.moved) {
					recycleBitmap();
				} else {
					enabled = true;
					setDrawingCacheEnabled(true);
					Bitmap cache = getDrawingCache();
					if (cache != null) {
						recycleBitmap();
						bitmap = Bitmap.createBitmap(cache);
						// 元を開放
						cache.recycle();
					}
					enabled = false;
					setDrawingCacheEnabled(false);
				}
			} else {
				recycleBitmap();
			}
		}

		/**
		 * One finger goes to note, pen, note-creation or highlight handling, depending on mode and
		 * on any note action in progress. Once a second finger has gone down, dragging stays set
		 * and every event goes to the shared gesture handler until an ACTION_UP clears it.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int eventAction = event.getActionMasked();
			if (MotionEvent.ACTION_DOWN == eventAction) {
				handleTouchDown(event);
				touchComponents.downPoint.set(event.getX(), event.getY());
			}
			if (MotionEvent.ACTION_UP == eventAction) {
				// 編集レイヤー描画開始
				enabled = true;
				handleTouchUp(event);
			}

			if (MotionEvent.ACTION_POINTER_DOWN == eventAction && event.getPointerCount() == 2) {
				dragging = true;
			}

			if (event.getPointerCount() == 1 && !dragging) {
				if (dataSet == null) {
					dataSet = editorSupporter.getCurrentInputData(getContext(), components.sheet.sheetId);
				}
				ArrayList<InputDataNote> noteList = dataSet.getNoteDataList();
				int index = noteList.size();
				// The hit test runs on touch-down in seek or note mode. It walks the notes from
				// last to first, so the note drawn on top wins, and a tap result of −1 means the
				// note was missed.
				if ((editorSupporter.getModeType() == 0 || editorSupporter.getModeType() == 2) && eventAction == MotionEvent.ACTION_DOWN) {
					// ノートリストを後ろからループする。
					Point pagePoint = components.toPoint(event.getX(), event.getY(), true);
					for (index = index - 1; index >= 0; index--) {
						InputDataNote data = noteList.get(index);
						final int tap = data.getTappedComponent(pagePoint.x, pagePoint.y, components.scale.currentScale);
						if (tap != -1) {
							// どれかのコンポーネントに有効な操作があったら{}を抜ける。
							note = data;
							// consume this event.
							if (editorSupporter.isEraseMode(2)) {
								// 削除確認
								noteIndex = 14;
								// Erase mode asks for confirmation through dialog 100 instead of
								// acting on which part was tapped.
								Bundle args = new Bundle();
								args.putInt("inputId", note.getInputId());
								args.putString("message", getResources().getString(R.string.mrsw_editor_message_erase_note));
								listener.onShowDialog(100, args);
								break;
							}
							// Tap parts: 1 moves the note, 2 edits it, 3 resizes it, 5 minimizes
							// it and 10 restores it. noteIndex 11 to 14 records which action is in
							// progress for the following events.
							switch (tap) {
							case 2:
								// 編集
								noteIndex = 13;
								final Bundle args = new Bundle();
								args.putInt("inputId", note.getInputId());
								args.putString("inputText", note.getText());
								listener.onShowDialog(501, args);
								break;
							case 1:
								// 移動
								noteIndex = 11;
								startPoint = new Point(pagePoint.x, pagePoint.y);
								startRect = new Rect(note.getDrawRect());
								dataSet.bringNoteToFront(note.getInputId());
								// 更新
								commitEdit(dataSet);
								break;
							case 3:
								// リサイズ
								noteIndex = 12;
								startPoint = new Point(pagePoint.x, pagePoint.y);
								startRect = new Rect(note.getDrawRect());
								dataSet.bringNoteToFront(note.getInputId());
								// 更新
								commitEdit(dataSet);
								break;
							case 5:
								// 最小化
								editorSupporter.setMinimizedNote(note.getInputId(), true);
								dataSet.bringNoteToFront(note.getInputId());
								// 更新
								commitEdit(dataSet);
								break;
							case 10:
								// 最小化解除
								editorSupporter.setMinimizedNote(note.getInputId(), false);
								dataSet.bringNoteToFront(note.getInputId());
								// 更新
								commitEdit(dataSet);
								break;
							default:
								break;
							}
							invalidate();
							break;
						}
					}
				}
				// A note move or resize in progress takes the later events before any mode
				// handling. New notes are only started when no existing note was hit. On touch-up
				// in other modes, a hit note's action is cancelled unless an edit or delete dialog
				// is pending (13 or 14).
				if (noteIndex == 11) {
					handleMoveTouch(event);
				} else if (noteIndex == 12) {
					handleResizeTouch(event);
				} else if (editorSupporter.getModeType() == 1) {
					handlePenTouch(event);
				} else if (note == null && editorSupporter.getModeType() == 2) {
					handleNoteTouch(event);
				} else if (editorSupporter.getModeType() == 3) {
					handleHighlightTouch(event);
				} else {
					if (note == null) {
						handleTouchEvent(event);
					} else if (eventAction == MotionEvent.ACTION_UP) {
						switch (noteIndex) {
						case 13:
						case 14:
							break;

						default:
							// 削除と編集以外でnoteDataがnullでない場合
							cancelEdit();
							break;
						}
					}
				}
			} else {
				handleTouchEvent(event);
				// 編集レイヤー描画開始
				enabled = true;
				// Clears the stroke state and rebuilds the cache only when the last finger lifts.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dragging = false;
					inputData = null;
					if (pointList != null) {
						pointList.clear();
					}
					// static描画
					updateDrawingCache();
				}
				invalidate();
			}
			return true;
		}

		/**
		 * The new size is the starting size plus the drag, at least 400 units each way, then cut
		 * to reach no further than the sheet edge. A 400-wide note dragged 200 to the left stays
		 * at 400; the sheet limit is applied last, so it wins over the minimum.
		 */
		private void handleResizeTouch(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				if (note != null && dataSet != null) {
					commitEdit(dataSet);
					invalidate();
				}
				// 編集用変数リセット
				cancelEdit();
				break;

			case MotionEvent.ACTION_MOVE:
				if (note != null) {
					Point point = components.toPoint(event.getX(), event.getY(), true);
					int width = startRect.width() + (point.x - startPoint.x);
					int height = startRect.height() + (point.y - startPoint.y);
					final int minWidth = 400;
					final int minHeight = 400;
					width = Math.max(width, minWidth);
					height = Math.max(height, minHeight);
					width = Math.min(width, components.sheet.sheetRect.width() - startRect.left);
					height = Math.min(height, components.sheet.sheetRect.height() - startRect.top);
					note.setDrawRect(startRect.left, startRect.top, startRect.left + width, startRect.top + height);
					invalidate();
				}
				break;

			default:
				break;
			}
		}

		/**
		 * Keeps the note's size and holds it inside the sheet. On a 1000-wide sheet, a 400-wide
		 * note dragged to left 700 is placed at 600.
		 */
		private void handleMoveTouch(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				if (note != null && dataSet != null) {
					commitEdit(dataSet);
					invalidate();
				}
				// 編集用変数リセット
				cancelEdit();
				break;

			case MotionEvent.ACTION_MOVE:
				if (note != null) {
					// ドラッグ移動して画像の範囲外に出ないように制限
					Point point = components.toPoint(event.getX(), event.getY(), true);
					int width = startRect.width();
					int height = startRect.height();
					int left = startRect.left + (point.x - startPoint.x);
					int top = startRect.top + (point.y - startPoint.y);
					left = Math.max(left, 0);
					top = Math.max(top, 0);
					left = Math.min(left, components.sheet.sheetRect.width() - width);
					top = Math.min(top, components.sheet.sheetRect.height() - height);
					note.setDrawRect(left, top, left + width, top + height);
					invalidate();
				}
				break;

			default:
				break;
			}
		}

		/**
		 * A new pen entry and undo stack step are created on the first move, not on touch-down, so
		 * a tap without movement adds nothing. Points go both to the pen data and to pointList,
		 * which onDraw uses for the live stroke.
		 */
		private void handlePenTouch(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// 消しゴムモードの場合はスタックを積む
				if (editorSupporter.isEraseMode(1)) {
					dataSet = editorSupporter.putStack(getContext(), components.sheet.sheetId);
				}
				break;

			case MotionEvent.ACTION_UP:
				inputData = null;
				if (pointList != null) {
					pointList.clear();
				}
				// Cleared before the cache rebuild so the new cache is taken in the cached-draw
				// state and onDraw then uses it.
				enabled = false;
				// static描画
				updateDrawingCache();
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE:
				Point point = components.toPoint(event.getX(), event.getY(), true);
				if (editorSupporter.isEraseMode(1)) {
					// 消去処理
					if (dataSet.removePenDataWithPoint(point.x, point.y, components.scale.currentScale)) {
						invalidate();
					}
					break;
				}
				if (inputData == null) {
					// 書き込み処理
					inputData = new InputDataPen(getContext());
					dataSet = editorSupporter.putStack(getContext(), components.sheet.sheetId);
					if (listener != null) {
						listener.onUpdateStack(editorSupporter.isEnabledUndo(), editorSupporter.isEnabledRedo());
					}
					dataSet.addInputData(inputData);
					if (pointList == null) {
						pointList = new ArrayList<Point>();
					} else {
						pointList.clear();
					}
				}
				if (inputData instanceof InputDataPen) {
					((InputDataPen) inputData).addPoint(point);
					pointList.add(point);
				}
				invalidate();
				break;

			default:
				break;
			}
		}

		/**
		 * Acts only on touch-up. A note hit on touch-down is cleared here; otherwise, outside
		 * erase mode, an undo step is pushed and the note dialog opens at the page point, unless
		 * the set already holds 10 or more notes.
		 */
		private void handleNoteTouch(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				if (note != null) {
					note = null;
				} else if (editorSupporter.isEraseMode(2) == false) {
					// 新規のノートを作成
					dataSet = editorSupporter.putStack(getContext(), components.sheet.sheetId);
					if (dataSet.getNoteCount() >= 10) {
						Toast.makeText(getContext(), R.string.mrsw_editor_message_cannot_create_note, Toast.LENGTH_LONG).show();
					} else {
						Point point = components.toPoint(event.getX(), event.getY(), true);
						// ダイアログ起動
						Bundle args = new Bundle();
						args.putInt("positionX", point.x);
						args.putInt("positionY", point.y);
						listener.onShowDialog(501, args);
					}
				}
				break;

			default:
				break;
			}
		}

		/**
		 * Each touch-down pushes an undo step and starts a new highlight at the touch point. In
		 * erase mode, the highlight under the point is removed instead and the listener told to
		 * refresh. Otherwise a zero-length line is added and stretched by later moves.
		 */
		private void handleHighlightTouch(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dataSet = editorSupporter.putStack(getContext(), components.sheet.sheetId);
				inputData = new InputDataHighlight(getContext());
				touchPoint = components.toPoint(event.getX(), event.getY(), true);
				if (editorSupporter.isEraseMode(3)) {
					// 消去処理
					boolean rm = dataSet.removeHighlightDataWithPoint(touchPoint.x, touchPoint.y);
					if (rm) {
						invalidate();
					}
					if (listener != null) {
						listener.onUpdateLayer(false);
					}
				} else if (inputData instanceof InputDataHighlight) {
					InputDataHighlight data = (InputDataHighlight) inputData;
					data.setPointStart(touchPoint.x, touchPoint.y);
					data.setPointEnd(touchPoint.x, touchPoint.y);
					if (listener != null) {
						listener.onUpdateStack(editorSupporter.isEnabledUndo(), editorSupporter.isEnabledRedo());
					}
					dataSet.addInputData(data);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (inputData instanceof InputDataHighlight) {
					InputDataHighlight data = (InputDataHighlight) inputData;
					Point point = components.toPoint(event.getX(), event.getY(), true);
					// 移動距離の大きい軸上を動く
					if (Math.abs(touchPoint.x - point.x) > Math.abs(touchPoint.y - point.y)) {
						data.setPointEnd(point.x, touchPoint.y);
					} else {
						data.setPointEnd(touchPoint.x, point.y);
					}
					invalidate();
				}
				break;

			case MotionEvent.ACTION_UP:
				inputData = null;
				// The cache is kept only in pen mode, so in highlighter mode this call drops any
				// cached bitmap.
				updateDrawingCache();
				invalidate();
				break;

			default:
				break;
			}
		}

		@Override
		protected void deleteNote(int inputId) {
			super.deleteNote(inputId);
			if (listener != null) {
				listener.onUpdateLayer(false);
			}
		}

		/**
		 * Uses the note recorded when its edit area was tapped. The date and stacking order change
		 * only when the text differs, but the set is committed either way, and dataSet is cleared
		 * so the next draw reloads it.
		 */
		protected void finishNoteEdit(int inputId, String text) {
			if (!text.equals(note.getText())) {
				note.setText(text);
				note.setDate(new Date());
				dataSet.bringNoteToFront(note.getInputId());
			}
			commitEdit(dataSet);
			// 編集を終了
			dataSet = null;
			cancelEdit();
		}

		/**
		 * Places a 400×400 note centered on the point, then clamps it inside the sheet. On a
		 * 1000×1000 sheet, a point at (50, 900) gives left 0 and top 600. The local note is not
		 * the edited-note field, so this does not change which note is being edited.
		 */
		protected void addNote(String text, Point point) {
			final int width = 400;
			final int height = 400;
			int left = point.x - (width / 2);
			int top = point.y - (height / 2);
			left = Math.max(left, 0);
			top = Math.max(top, 0);
			left = Math.min(left, components.sheet.sheetRect.width() - width);
			top = Math.min(top, components.sheet.sheetRect.height() - height);
			InputDataNote note = new InputDataNote();
			note.setDrawRect(left, top, left + width, top + height);
			note.setText(text);
			note.setDate(new Date());
			dataSet.addInputData(note);
			invalidate();
		}
	}
}
