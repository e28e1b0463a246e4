/*
 * Fills a grid with the bookmarked sheets, each cell showing a one-page thumbnail or a two-page
 * spread with page text and bookmark badges. Positions go through getSheetNumber, which mirrors
 * each row when spine is 1, and getItemCount pads the last row with invisible cells so that
 * mirroring works on full rows. onBind sets the images and the current-sheet background, and
 * onAttach rereads the badges whenever a holder reaches the window. clearImage resets a holder on
 * recycle. Touching a thumbnail tints it while pressed; on release it logs a select_page menu
 * event and hands a bundle to the click listener.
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

public class BookmarksAdapter extends RecyclerView.Adapter<BookmarksAdapter.ViewHolder> {
    private static final String TAG = BookmarksAdapter.class.getSimpleName();

    /**
     * Binding direction from the library manager; value 1 mirrors each row and swaps the two
     * halves of a spread.
     */
    private final int spine;
    private final ArrayList<Integer> sheetNumbers;
    /**
     * Compared with sheet numbers in onBind, not with adapter positions, to highlight the current
     * sheet.
     */
    private final int currentPosition;
    /**
     * Shared by getItemCount and getSheetNumber and changed through onSpanCountUpdate; it must
     * stay above zero because both divide by it.
     */
    private int spanCount;

    /**
     * Computed once from the column count given to the constructor.
     */
    private final MrswImageComponents thumbnailSize;

    private final MrswIssueXmlLoader issueXmlLoader;

    private final MrswAdapterUtils.OnItemClickListener itemClickListener;

    public BookmarksAdapter(Context context, ArrayList<Integer> sheetNumberList, int position, int columnCount,
                            MrswAdapterUtils.OnItemClickListener itemClickListener)
    {
        MrswLibraryManager libraryManager = MrswLibraryManager.getInstance();
        issueXmlLoader = libraryManager.getIssueXmlLoader();

        spine = libraryManager.getSpine();

        thumbnailSize = MrswAdapterUtils.calcThumbnailSize(context, columnCount);

        sheetNumbers = sheetNumberList;
        currentPosition = position;
        spanCount = columnCount;

        this.itemClickListener = itemClickListener;
    }

    private int getBookmarkCount() {
        return sheetNumbers.size();
    }

    /**
     * Returns the bookmarked sheet number for an adapter position, or -1 for a padding cell past
     * the end of the list.
     */
    private int getSheetNumber(int position) {
        // 右綴じの場合は行内の並びを反転する
        if (spine == 1) {
            // Keeps the row start and mirrors the column. Example with 5 bookmarks and spanCount
            // 3: positions 3, 4 and 5 map to list indexes 5, 4 and 3. Index 5 is a padding cell,
            // so the last row shows entries 4 and 3 right-aligned.
            int offset = (position / spanCount) * spanCount;
            int delta = (spanCount - (position % spanCount) - 1);
            position = offset + delta;
        }
        if (position >= getBookmarkCount()) {
            return -1;
        }

        return sheetNumbers.get(position);
    }

    private ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> getPageList(int sheetNumber) {
        return issueXmlLoader.getPageListBySheetNumber(sheetNumber);
    }

    @Override
    public int getItemCount() {
        int count = getBookmarkCount();
        if (spine == 1) {
            // 右綴じの場合はvisibility=INVISIBLEのViewHolderを補充
            if (count % spanCount != 0) {
                // Rounds up to a whole number of rows; for example, 5 bookmarks with spanCount 3
                // give 6 cells, so every mirrored row is full.
                count += spanCount - (count % spanCount);
            }
        }

        return count;
    }

    @Override
    public void onBindViewHolder(BookmarksAdapter.ViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public BookmarksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookmarksAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mrsw_viewholder_navigation_pages, parent, false));
    }

    public void onSpanCountUpdate(int updatedSpanCount) {
        spanCount = updatedSpanCount;
    }

    @Override
    public void onViewAttachedToWindow(BookmarksAdapter.ViewHolder holder) {
        // Badges are recomputed from the database every time a holder comes on screen, not only
        // when it is bound.
        holder.onAttach(holder.getAdapterPosition());

        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewRecycled(BookmarksAdapter.ViewHolder holder) {
        // onBind only ever sets the highlight background, so clearImage must restore the normal
        // background and hide the images before the holder is reused.
        holder.clearImage();

        super.onViewRecycled(holder);
    }

    /**
     * Cell for one sheet: a single-page image or a two-image spread, page text and four bookmark
     * badges. It also handles the pressed tint and the tap on its images.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

        private LinearLayout pagesLayout;
        private ImageView pagesImageLeft;
        private ImageView pagesImageRight;
        private ImageView pageImage;
        private ImageView pageBadgeLeft;
        private ImageView pageBadgeRight;
        private ImageView pagesBadgeLeft;
        private ImageView pagesBadgeRight;
        private TextView pageNumberText;

        /**
         * Untinted bitmap captured at the start of a touch so it can be put back when the touch
         * ends; reset to null afterwards.
         */
        private Bitmap pageBitmap = null;

        public ViewHolder(View itemView) {
            super(itemView);

            pageImage = (ImageView)itemView.findViewById(R.id.mrsw_image_page);
            // All three thumbnail images share this holder as their touch listener.
            pageImage.setOnTouchListener(this);
            pageBadgeLeft = (ImageView)itemView.findViewById(R.id.mrsw_image_page_badge_left);
            pageBadgeRight = (ImageView)itemView.findViewById(R.id.mrsw_image_page_badge_right);
            pagesLayout = (LinearLayout)itemView.findViewById(R.id.mrsw_layout_pages);
            pagesImageLeft = (ImageView)itemView.findViewById(R.id.mrsw_image_pages_left);
            pagesImageLeft.setOnTouchListener(this);
            pagesImageRight = (ImageView)itemView.findViewById(R.id.mrsw_image_pages_right);
            pagesImageRight.setOnTouchListener(this);
            pagesBadgeLeft = (ImageView)itemView.findViewById(R.id.mrsw_image_pages_badge_left);
            pagesBadgeRight = (ImageView)itemView.findViewById(R.id.mrsw_image_pages_badge_right);
            pageNumberText = (TextView)itemView.findViewById(R.id.mrsw_text_page_number);

            // Starts with no images, the normal background and all badges hidden.
            clearImage();
            clearSign();
        }

        /**
         * Resets the background, images and page text and hides both image layouts; badges are
         * left to clearSign.
         */
        public void clearImage() {
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.mrsw_thumbnail_other_sheet_background));
            pageImage.setImageDrawable(null);
            pageImage.setVisibility(View.GONE);
            pagesImageLeft.setImageDrawable(null);
            pagesImageRight.setImageDrawable(null);
            pagesLayout.setVisibility(View.GONE);
            pageNumberText.setText(null);
        }

        public void clearSign() {
            pageBadgeLeft.setVisibility(View.GONE);
            pageBadgeRight.setVisibility(View.GONE);
            pagesBadgeLeft.setVisibility(View.GONE);
            pagesBadgeRight.setVisibility(View.GONE);
        }

        public void onAttach(int position) {
            // Stale badges are hidden first, because the checks below only ever make badges
            // visible.
            clearSign();

            int sheetNumber = getSheetNumber(position);
            if(sheetNumber != -1) {
                ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pageList = getPageList(sheetNumber);
                if (pageList != null) {
                    int pageCount = pageList.size();

                    if(pageCount == 1) {
                        // A single page shows its badge on the right for spine 1 and on the left
                        // otherwise.
                        if(DataBaseManager.isActiveBookmarkButton(itemView.getContext(), pageList.get(0).getPageNumber(), false)) {
                            if (spine == 1) {
                                pageBadgeRight.setVisibility(View.VISIBLE);
                            }
                            else {
                                pageBadgeLeft.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if(pageCount == 2)
                    {
                        // For spine 1 the second page sits on the left, matching the image
                        // placement in onBind.
                        if (spine == 1) {
                            if(DataBaseManager.isActiveBookmarkButton(itemView.getContext(), pageList.get(1).getPageNumber(), false)) {
                                pagesBadgeLeft.setVisibility(View.VISIBLE);
                            }
                            if(DataBaseManager.isActiveBookmarkButton(itemView.getContext(), pageList.get(0).getPageNumber(), false)) {
                                pagesBadgeRight.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if(DataBaseManager.isActiveBookmarkButton(itemView.getContext(), pageList.get(0).getPageNumber(), false)) {
                                pagesBadgeLeft.setVisibility(View.VISIBLE);
                            }
                            if(DataBaseManager.isActiveBookmarkButton(itemView.getContext(), pageList.get(1).getPageNumber(), false)) {
                                pagesBadgeRight.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }

        public void onBind(int position) {
            int sheetNumber = getSheetNumber(position);
            // Padding cells are made INVISIBLE, which keeps their layout space.
            if (sheetNumber == -1) {
                itemView.setVisibility(View.INVISIBLE);
            }
            else {
                itemView.setVisibility(View.VISIBLE);

                // There is no else branch: other sheets keep the normal background set by
                // clearImage.
                if (sheetNumber == currentPosition) {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.mrsw_thumbnail_current_sheet_background));
                }

                ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pageList = getPageList(sheetNumber);
                if (pageList != null) {
                    int pageCount = pageList.size();

                    // Sheets with a page count other than 1 or 2 get no image, only the page text.
                    if (pageCount == 1) {
                        MrswAdapterUtils.setImageView(pageList.get(0).getId(), pageImage, thumbnailSize.getWidth(), thumbnailSize.getHeight());
                    } else if (pageCount == 2) {
                        // For spine 1 the first page goes in the right image and the second in the
                        // left.
                        if (spine == 1) {
                            MrswAdapterUtils.setImageView(pageList.get(0).getId(), pagesImageRight, thumbnailSize.getWidth(), thumbnailSize.getHeight());
                            MrswAdapterUtils.setImageView(pageList.get(1).getId(), pagesImageLeft, thumbnailSize.getWidth(), thumbnailSize.getHeight());
                        } else {
                            MrswAdapterUtils.setImageView(pageList.get(0).getId(), pagesImageLeft, thumbnailSize.getWidth(), thumbnailSize.getHeight());
                            MrswAdapterUtils.setImageView(pageList.get(1).getId(), pagesImageRight, thumbnailSize.getWidth(), thumbnailSize.getHeight());
                        }

                        pagesLayout.setVisibility(View.VISIBLE);
                    }

                    pageNumberText.setText(MrswAdapterUtils.makePageText(spine, pageList));
                }
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The cast relies on the listener being set only on the ImageViews wired in the
            // constructor.
            ImageView imageView = (ImageView)view;
            Bitmap bitmap = null;

            //ViewHolderを塗りつぶしたBitmapを作る
            try {
                // Cached only on the first event of a gesture, so later events copy the original
                // rather than the already tinted image.
                if(pageBitmap == null) {
                    BitmapDrawable drawable = (BitmapDrawable)imageView.getDrawable();
                    if(drawable != null) {
                        pageBitmap = drawable.getBitmap();
                    }
                }

                if(pageBitmap != null) {
                    // A fresh mutable RGB_565 copy is made on every event; the fill covers the
                    // whole copy and is drawn over the page according to the color's alpha.
                    bitmap = pageBitmap.copy(Bitmap.Config.RGB_565, true);
                    Canvas canvas = new Canvas(bitmap);
                    Rect screen = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

                    Paint paint = new Paint();
                    paint.setColor(ContextCompat.getColor(imageView.getContext(), R.color.mrsw_thumbnail_select_page_fill));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(screen, paint);
                }
            }
            catch (OutOfMemoryError ignored) {
            }

            // If copying ran out of memory, bitmap is null: DOWN and MOVE then leave the image
            // untinted, while UP still completes the tap.
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if(bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                    break;
                case MotionEvent.ACTION_UP: {
                    // Restores the original and clears the cache, so the next gesture reads the
                    // drawable afresh.
                    imageView.setImageBitmap(pageBitmap);
                    pageBitmap = null;

                    // The page id comes from the view's tag; String.valueOf turns a null tag into
                    // "null".
                    String pageId = String.valueOf(imageView.getTag());

                    // select_page ログ
                    MrswLogSupporter.postLogMenuEvent(imageView.getContext(), MrswLogSupporter.TYPE_CODE_MENU_SELECT_PAGE, pageId);

                    Bundle bundle = new Bundle();
                    // fragmentId and pageId are the bundle keys the click listener receives.
                    bundle.putInt("fragmentId", 4099);
                    bundle.putString("pageId", pageId);

                    itemClickListener.onItemClick(bundle);
                    break;
                }
                default:
                    // Any other action, such as a cancel, restores the image without logging or
                    // notifying the listener.
                    imageView.setImageBitmap(pageBitmap);
                    pageBitmap = null;
                    break;
            }

            // Consuming every event, including DOWN, keeps the rest of the gesture coming to this
            // view.
            return true;
        }
    }
}
