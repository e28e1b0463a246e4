/*
 * Fills a RecyclerView grid with one cell per sheet, showing either a single page thumbnail or two
 * thumbnails side by side, with bookmark badges and a page label. toSheetIndex maps each adapter
 * position to a sheet index. When spine is 1 it mirrors each row, and getItemCount pads the last
 * row; the padding positions map to -1 and are drawn invisible. onBindViewHolder loads the images,
 * onViewAttachedToWindow recomputes the badges from DataBaseManager, and onViewRecycled resets the
 * cell. A touch tints the thumbnail while pressed; on release it restores the image and passes the
 * page id to the click listener.
 */
package jp.co.dalvozo.viewer.functions.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dalvozo.common.components.MrswImageComponents;
import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.database.DataBaseManager;
import jp.co.dalvozo.library.file.MrswIssueXmlLoader;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;
import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;

public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ViewHolder> {

    private static final String TAG = ThumbnailsAdapter.class.getSimpleName();

    /**
     * ViewHolder
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

        /**
         * pageImage and its badges are used for one-page sheets; the pages* views inside
         * pagesLayout are used for two-page sheets.
         */
        private ImageView pageImage;
        private ImageView pageBadgeLeft;
        private ImageView pageBadgeRight;
        private LinearLayout pagesLayout;
        private ImageView pagesLeftImage;
        private ImageView pagesRightImage;
        private ImageView pagesBadgeLeft;
        private ImageView pagesBadgeRight;
        private TextView pageNumberText;

        /**
         * Untinted bitmap captured at the first event of a touch gesture and cleared on release or
         * cancel. It is shared by the three touchable images of this holder.
         */
        private Bitmap originalBitmap = null;

        /**
         * All three thumbnail views share this holder as touch listener; the two clear calls start
         * the cell hidden, unbadged and with the non-current background.
         */
        public ViewHolder(View view) {
            super(view);

            pageImage = (ImageView) view.findViewById(R.id.mrsw_image_page);
            pageImage.setOnTouchListener(this);
            pageBadgeLeft = (ImageView) view.findViewById(R.id.mrsw_image_page_badge_left);
            pageBadgeRight = (ImageView) view.findViewById(R.id.mrsw_image_page_badge_right);

            pagesLayout = (LinearLayout) view.findViewById(R.id.mrsw_layout_pages);
            pagesLeftImage = (ImageView) view.findViewById(R.id.mrsw_image_pages_left);
            pagesLeftImage.setOnTouchListener(this);

            pagesRightImage = (ImageView) view.findViewById(R.id.mrsw_image_pages_right);
            pagesRightImage.setOnTouchListener(this);

            pagesBadgeLeft = (ImageView) view.findViewById(R.id.mrsw_image_pages_badge_left);
            pagesBadgeRight = (ImageView) view.findViewById(R.id.mrsw_image_pages_badge_right);
            pageNumberText = (TextView) view.findViewById(R.id.mrsw_text_page_number);

            clearImage();
            clearSign();
        }

        /**
         * Restores the non-current background because onBind only ever sets the current-sheet
         * colour; without this a recycled holder would keep that highlight on another sheet.
         */
        public void clearImage() {

            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.mrsw_thumbnail_other_sheet_background));

            pageImage.setImageDrawable(null);
            pageImage.setVisibility(View.GONE);

            pagesLeftImage.setImageDrawable(null);
            pagesRightImage.setImageDrawable(null);
            pagesLayout.setVisibility(View.GONE);

            pageNumberText.setText(null);
        }

        public void clearSign() {
            pageBadgeLeft.setVisibility(View.GONE);
            pageBadgeRight.setVisibility(View.GONE);
            pagesBadgeLeft.setVisibility(View.GONE);
            pagesBadgeRight.setVisibility(View.GONE);
        }

        /**
         * Badges are recomputed from the database each time the cell is attached rather than at
         * bind time. Their sides follow onBind's image placement: with spine 1 a single page
         * badges on the right, and of two pages page 0 is the right one.
         */
        public void onAttach(int position) {

            // Clearing first stops a reused holder from keeping badges of its previous sheet;
            // padding cells return right after with all badges hidden.
            clearSign();

            int sheetIndex = toSheetIndex(position);
            if(sheetIndex == -1) {
                return;
            }

            ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pageList = getPageList(sheetIndex);
            if(pageList == null) {
                return;
            }

            int pageListSize = pageList.size();
            if(pageListSize == 1) {
                if(DataBaseManager.isActiveBookmarkButton(itemView.getContext(), pageList.get(0).getPageNumber(), false)) {
                    if(spine == 1) {
                        pageBadgeRight.setVisibility(View.VISIBLE);
                    } else {
                        pageBadgeLeft.setVisibility(View.VISIBLE);
                    }
                }
            } else if(pageListSize == 2) {
                if(spine == 1) {
                    if(DataBaseManager.isActiveBookmarkButton(itemView.getContext(), pageList.get(1).getPageNumber(), false)) {
                        pagesBadgeLeft.setVisibility(View.VISIBLE);
                    }
                    if(DataBaseManager.isActiveBookmarkButton(itemView.getContext(), pageList.get(0).getPageNumber(), false)) {
                        pagesBadgeRight.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(DataBaseManager.isActiveBookmarkButton(itemView.getContext(), pageList.get(0).getPageNumber(), false)) {
                        pagesBadgeLeft.setVisibility(View.VISIBLE);
                    }
                    if(DataBaseManager.isActiveBookmarkButton(itemView.getContext(), pageList.get(1).getPageNumber(), false)) {
                        pagesBadgeRight.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        public void onBind(int position) {

            int sheetIndex = toSheetIndex(position);
            if(sheetIndex == -1) {

                // INVISIBLE rather than GONE keeps the cell's layout space while showing nothing;
                // the images stay as clearImage left them.
                itemView.setVisibility(View.INVISIBLE);

                return;
            } else {

                itemView.setVisibility(View.VISIBLE);

                // Only the current sheet is recoloured; every other sheet relies on the colour set
                // by clearImage.
                if(sheetIndex == currentSheet) {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.mrsw_thumbnail_current_sheet_background));
                }
            }

            ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pageList = getPageList(sheetIndex);
            if(pageList == null) {
                return;
            }

            int pageListSize = pageList.size();
            // A list with any size other than 1 or 2 gets no image, but the page text below is
            // still set.
            if(pageListSize == 1) {
                MrswAdapterUtils.setImageView(pageList.get(0).getId(), pageImage, thumbnailSize.getWidth(), thumbnailSize.getHeight());
            } else if(pageListSize == 2) {
                // With spine 1 the first page goes on the right, so reading order runs right to
                // left.
                if(spine == 1) {
                    MrswAdapterUtils.setImageView(pageList.get(0).getId(), pagesRightImage, thumbnailSize.getWidth(), thumbnailSize.getHeight());
                    MrswAdapterUtils.setImageView(pageList.get(1).getId(), pagesLeftImage, thumbnailSize.getWidth(), thumbnailSize.getHeight());
                } else {
                    MrswAdapterUtils.setImageView(pageList.get(0).getId(), pagesLeftImage, thumbnailSize.getWidth(), thumbnailSize.getHeight());
                    MrswAdapterUtils.setImageView(pageList.get(1).getId(), pagesRightImage, thumbnailSize.getWidth(), thumbnailSize.getHeight());
                }

                pagesLayout.setVisibility(View.VISIBLE);
            }
            pageNumberText.setText(MrswAdapterUtils.makePageText(spine, pageList));
        }

        /**
         * Handles press feedback and navigation for every thumbnail view of this holder.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            ImageView imageView = (ImageView) view;
            // Copy of the thumbnail with the selection fill drawn over it
            Bitmap editedBitmap = null;

            try {

                // Captured once per gesture, so MOVE events copy the untinted original, not the
                // tinted bitmap already on screen.
                if(originalBitmap == null) {

                    BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                    if(drawable != null) {
                        originalBitmap = drawable.getBitmap();
                    }
                }

                if(originalBitmap != null) {
                    // A mutable copy is needed for Canvas to draw on. A new copy is made for each
                    // DOWN or MOVE event, and the fill covers the whole bitmap.
                    editedBitmap = originalBitmap.copy(Bitmap.Config.RGB_565, true);

                    Canvas canvas = new Canvas(editedBitmap);
                    Rect rect = new Rect(0, 0, editedBitmap.getWidth(), editedBitmap.getHeight());

                    Paint paint = new Paint();
                    paint.setColor(ContextCompat.getColor(imageView.getContext(), R.color.mrsw_thumbnail_select_page_fill));
                    paint.setStyle(Paint.Style.FILL);

                    canvas.drawRect(rect, paint);
                }

            } catch (OutOfMemoryError e) {
            }

            // If the copy ran out of memory, editedBitmap is null: the press shows no tint but
            // release still navigates.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if(editedBitmap != null) {
                        imageView.setImageBitmap(editedBitmap);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Puts back the untinted image; if no drawable existed, originalBitmap is null
                    // and the image is cleared.
                    imageView.setImageBitmap(originalBitmap);
                    originalBitmap = null;

                    // The page id comes from the view's tag; String.valueOf yields "null" when no
                    // tag is set.
                    String pageId = String.valueOf(imageView.getTag());

                    // ログ
                    MrswLogSupporter.postLogMenuEvent(imageView.getContext(), 49, pageId);

                    Bundle arguments = new Bundle();
                    arguments.putInt("fragmentId", 4097);
                    arguments.putString("pageId", pageId);
                    itemClickListener.onItemClick(arguments);
                    break;
                default:
                    // Other actions such as ACTION_CANCEL restore the image and end the gesture
                    // without navigating.
                    imageView.setImageBitmap(originalBitmap);
                    originalBitmap = null;

                    break;
            }

            // Consuming every event keeps MOVE and UP coming to this view for the rest of the
            // gesture.
            return true;
        }
    }

    private final MrswAdapterUtils.OnItemClickListener itemClickListener;
    private final MrswImageComponents thumbnailSize;
    /**
     * Not final because onSpanCountUpdate changes it. It must equal the grid's span count for the
     * row mirroring to line up with the layout.
     */
    private int spanCount;
    private final int spine;
    private final int sheetCount;
    /**
     * A sheet index, compared with toSheetIndex results in onBind.
     */
    private final int currentSheet;

    private final MrswIssueXmlLoader issueXmlLoader;

    /**
     * Constructor.
     */
    public ThumbnailsAdapter(Context context, int sheetCount, int currentSheet, final int spanCount, MrswAdapterUtils.OnItemClickListener listener) {

        // spine and the thumbnail size are fixed here; onSpanCountUpdate does not recompute the
        // size.
        MrswLibraryManager libraryManager = MrswLibraryManager.getInstance();
        issueXmlLoader = libraryManager.getIssueXmlLoader();
        this.spine = libraryManager.getSpine();
        this.thumbnailSize = MrswAdapterUtils.calcThumbnailSize(context, spanCount);

        this.sheetCount = sheetCount;

        this.currentSheet = currentSheet;

        this.spanCount = spanCount;

        itemClickListener = listener;
    }

    /**
     * Sheet Count
     */
    private int getSheetCount() {
        return sheetCount;
    }

    /**
     * SheetIndex
     * @return the sheet index, or -1 for a padding cell
     */
    private int toSheetIndex(int position) {

        // Without mirroring, position and sheet index are the same.
        int sheetIndex = position;

        // Right-bound books show each grid row in reverse order
        if(spine == 1) {
            // Mirrors the column within its row. With spanCount 3, positions 3, 4 and 5 map to
            // sheets 5, 4 and 3.
            sheetIndex = (position / spanCount * spanCount) + (spanCount - (position % spanCount) - 1);
        }

        // With 5 sheets, position 3 maps to sheet 5, which is out of range, so it becomes a
        // padding cell.
        if(sheetIndex >= getSheetCount()) {
            return -1;
        }

        return sheetIndex;
    }

    /**
     * 同じシートの全てのページ情報を取得
     */
    private ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> getPageList(int position) {

        // Callers pass a sheet index from toSheetIndex, not an adapter position, and treat null as
        // nothing to show.
        return issueXmlLoader.getPageListBySheetNumber(position);
    }

    @Override
    public int getItemCount() {
        int sheetCount = getSheetCount();
        // Right-bound books pad the last row so it stays right-aligned
        if((spine == 1) && ((sheetCount % spanCount) != 0)) {

            // With 5 sheets and spanCount 3, span is 2, so one padding cell brings the count to 6
            // and sheet 3 ends up at the right edge.
            int span = sheetCount % spanCount;
            sheetCount += (spanCount - span);
        }

        return sheetCount;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.onBind(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mrsw_viewholder_navigation_pages, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
        }

    /**
     * SpanCountの更新
     */
    public void onSpanCountUpdate(int count) {
        // Affects later toSheetIndex and getItemCount calls only; cells already bound keep their
        // images until bound again.
        spanCount = count;
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {

        // Badges are refreshed here on every attach, so they can change without the cell being
        // rebound.
        holder.onAttach(holder.getAdapterPosition());

        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {

        // Only images and background are reset here; the badges are cleared at the next attach.
        holder.clearImage();

        super.onViewRecycled(holder);
    }
}
