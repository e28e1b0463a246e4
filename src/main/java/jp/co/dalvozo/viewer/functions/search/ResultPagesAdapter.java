/*
 * Feeds a grid of search hits in which each cell is one sheet, shown as one thumbnail or two
 * side-by-side thumbnails with a page-number label. Sheets arrive one at a time through
 * onProgressUpdate as pairs of a sheet id and its matched page ids, and their pages are looked up
 * through the issue loader at bind time. When spine is 1, positions are mirrored within each row
 * and the count is padded to whole rows. Thumbnails are drawn in onBind, badges in updateSign when
 * a cell attaches, and touching a thumbnail tints it and reports its page id.
 */
package jp.co.dalvozo.viewer.functions.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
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
import jp.co.dalvozo.library.file.MrswIssueXmlLoader;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;

public class ResultPagesAdapter extends RecyclerView.Adapter<ResultPagesAdapter.ViewHolder> {
    private static final String TAG = ResultPagesAdapter.class.getSimpleName();

    private final MrswIssueXmlLoader issueXmlLoader;
    /**
     * Read once from the library manager; the value 1 turns on row mirroring, right-first
     * placement of two-page sheets and right-side single-page badges.
     */
    private final int spine;
    /**
     * Computed from the span count given to the constructor; onSpanCountUpdate changes the column
     * count but does not recompute this size.
     */
    private final MrswImageComponents thumbnailSize;
    private final MrswAdapterUtils.OnItemClickListener itemClickListener;
    /**
     * Each entry pairs a sheet id (first) with the page ids that matched (second), kept in order
     * of arrival.
     */
    private ArrayList<Pair<String, ArrayList<String>>> sheets;
    private int spanCount;

    public ResultPagesAdapter(Context context, int spanCount, MrswAdapterUtils.OnItemClickListener itemClickListener) {
        MrswLibraryManager manager = MrswLibraryManager.getInstance();
        issueXmlLoader = manager.getIssueXmlLoader();
        spine = manager.getSpine();
        thumbnailSize = MrswAdapterUtils.calcThumbnailSize(context, spanCount);
        this.spanCount = spanCount;
        this.itemClickListener = itemClickListener;

        sheets = new ArrayList<>();
    }

    /**
     * Maps an adapter position to an entry, or returns null when the mapped position falls in the
     * padding that getItemCount adds.
     */
    private Pair<String, ArrayList<String>> getEntry(int position) {
        if(spine == 1) {
            // Mirror the position within its row for right-to-left spine
            int page = (position / spanCount) * spanCount;
            // Example with spanCount 3: position 3 (a row start) maps to 3 + (2 - 0) = 5, position
            // 5 maps to 3, and position 4 stays 4.
            position = page + ((spanCount - 1) - (position % spanCount));
        }

        if(position >= getEntryCount()) {
            return null;
        }

        return sheets.get(position);
    }

    private int getEntryCount() {
        return sheets.size();
    }

    private ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> getPagesBySheetId(String sheetId) {
        return issueXmlLoader.getPageListBySheetId(sheetId);
    }

    @Override
    public int getItemCount() {
        int entries = getEntryCount();

        if(spine == 1) {
            if (entries % spanCount != 0) {
                // Example: 7 entries in 3 columns gives 7 + (3 - 1) = 9 cells; positions 6, 7 and
                // 8 map to 8, 7 and 6, so only position 8 shows entry 6 and the other two become
                // invisible placeholders at the left.
                entries = entries + (spanCount - (getEntryCount() % spanCount));
            }
        }

        return entries;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBind(position);
    }

    /**
     * Empties the list without notifying the RecyclerView, so the owner must call
     * notifyDataSetChanged afterwards.
     */
    public void onClear() {
        sheets.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mrsw_viewholder_search_pages, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Appends one sheet without notifying observers; new cells appear only after the owner
     * triggers notifyDataSetChanged.
     */
    public void onProgressUpdate(Pair<String, ArrayList<String>> sheet) {
        sheets.add(sheet);
    }

    /**
     * Only changes the width used for mirroring and padding; the layout manager's column count is
     * set separately by the fragment.
     */
    public void onSpanCountUpdate(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        // Badges are refreshed on every attach rather than in onBind, and updateSign resets them
        // first so a reused holder never keeps stale badges.
        holder.updateSign();

        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        holder.clearImage();

        super.onViewRecycled(holder);
    }

    /*** ViewHolder ***/
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        private ImageView pageImage;
        private ImageView badgeLeft;
        private ImageView badgeRight;
        private LinearLayout pagesLayout;
        private ImageView pagesLeft;
        private ImageView pagesRight;
        private ImageView pagesBadgeLeft;
        private ImageView pagesBadgeRight;
        private TextView pageNumberText;
        /**
         * Bitmap captured from the touched view when a gesture starts, restored when the gesture
         * ends and then reset to null; the three touchable image views of this holder share it.
         */
        private Bitmap originalBitmap = null;

        public ViewHolder(View itemView) {
            super(itemView);

            pageImage = (ImageView)itemView.findViewById(R.id.mrsw_image_page);
            pageImage.setOnTouchListener(this);
            badgeLeft = (ImageView)itemView.findViewById(R.id.mrsw_image_page_badge_left);
            badgeRight = (ImageView)itemView.findViewById(R.id.mrsw_image_page_badge_right);
            pagesLayout = (LinearLayout)itemView.findViewById(R.id.mrsw_layout_pages);
            pagesLeft = (ImageView)itemView.findViewById(R.id.mrsw_image_pages_left);
            pagesLeft.setOnTouchListener(this);
            pagesRight = (ImageView)itemView.findViewById(R.id.mrsw_image_pages_right);
            pagesRight.setOnTouchListener(this);
            pagesBadgeLeft = (ImageView)itemView.findViewById(R.id.mrsw_image_pages_badge_left);
            pagesBadgeRight = (ImageView)itemView.findViewById(R.id.mrsw_image_pages_badge_right);
            pageNumberText = (TextView)itemView.findViewById(R.id.mrsw_text_page_number);

            // Every new holder starts with hidden images and badges; onBind and updateSign reveal
            // only what the bound sheet needs.
            clearImage();
            clearSign();
        }

        public void clearImage() {
            pageImage.setImageDrawable(null);
            pageImage.setVisibility(View.GONE);
            pagesLeft.setImageDrawable(null);
            pagesRight.setImageDrawable(null);
            pagesLayout.setVisibility(View.GONE);
            pageNumberText.setText(null);
        }

        public void clearSign() {
            badgeLeft.setVisibility(View.GONE);
            badgeRight.setVisibility(View.GONE);
            pagesBadgeLeft.setVisibility(View.GONE);
            pagesBadgeRight.setVisibility(View.GONE);
        }

        /**
         * A padding position hides the cell but keeps its space in the grid; otherwise a
         * single-page sheet gets one thumbnail and a two-page sheet gets the pair, with the first
         * page on the right when spine is 1. Any other page count gets only the page-number text.
         */
        public void onBind(int position) {
            Pair<String, ArrayList<String>> sheet = getEntry(position);

            if(sheet == null) {
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);

                ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pages = getPagesBySheetId(sheet.first);
                // When the loader returns no pages the cell stays visible but empty.
                if(pages != null) {
                    int pageCount = pages.size();

                    if(pageCount == 1) {
                        MrswAdapterUtils.setImageView(
                                pages.get(0).getId(),
                                pageImage,
                                thumbnailSize.getWidth(),
                                thumbnailSize.getHeight());
                    } else if(pageCount == 2) {
                        if(spine == 1) {
                            MrswAdapterUtils.setImageView(pages.get(0).getId(), pagesRight, thumbnailSize.getWidth(), thumbnailSize.getHeight());
                            MrswAdapterUtils.setImageView(pages.get(1).getId(), pagesLeft, thumbnailSize.getWidth(), thumbnailSize.getHeight());
                        } else {
                            MrswAdapterUtils.setImageView(pages.get(0).getId(), pagesLeft, thumbnailSize.getWidth(), thumbnailSize.getHeight());
                            MrswAdapterUtils.setImageView(pages.get(1).getId(), pagesRight, thumbnailSize.getWidth(), thumbnailSize.getHeight());
                        }

                        pagesLayout.setVisibility(View.VISIBLE);
                    }

                    pageNumberText.setText(MrswAdapterUtils.makePageText(spine, pages));
                }
            }
        }

        /**
         * Tints the touched thumbnail while the finger is down or moving, and on release restores
         * the picture and reports the page. Returning true consumes every event, so the view keeps
         * receiving the rest of the gesture.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView imageView = (ImageView)v;
            Bitmap newBitmap = null;

            try {
                // 画像の参照
                if(originalBitmap == null) {
                    // The drawable is cast to BitmapDrawable, so the thumbnail must hold a bitmap;
                    // the first event of a gesture captures it and later events reuse it.
                    BitmapDrawable d = (BitmapDrawable)imageView.getDrawable();

                    if(d != null) {
                        originalBitmap = d.getBitmap();
                    }
                }

                // 変更用
                if(originalBitmap != null) {
                    // A new mutable RGB_565 copy is made on each event and painted over its whole
                    // area with the selection fill color, leaving the captured original untouched.
                    newBitmap = originalBitmap.copy(Bitmap.Config.RGB_565, true);
                    Canvas canvas = new Canvas(newBitmap);
                    Rect rect = new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
                    Paint paint = new Paint();
                    paint.setColor(ContextCompat.getColor(v.getContext(), R.color.mrsw_thumbnail_select_page_fill));
                    paint.setStyle(Paint.Style.FILL);

                    canvas.drawRect(rect, paint);
                }
            } catch (OutOfMemoryError e) {}

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if(newBitmap != null) {
                        imageView.setImageBitmap(newBitmap);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Restoring and then clearing the capture makes the next gesture capture the
                    // current picture afresh.
                    imageView.setImageBitmap(originalBitmap);
                    originalBitmap = null;

                    if(itemClickListener != null) {
                        Bundle args = new Bundle();
                        args.putInt("fragmentId", 4354);
                        // The page id is the view's tag passed through String.valueOf, so an
                        // untagged view sends the text "null".
                        args.putString("pageId", String.valueOf(imageView.getTag()));
                        itemClickListener.onItemClick(args);
                    }
                    break;
                default:
                    // Any other action, such as a cancel, restores the picture without reporting a
                    // click.
                    imageView.setImageBitmap(originalBitmap);
                    originalBitmap = null;
                    break;
            }

            return true;
        }

        /**
         * A single-page sheet always gets its badge, while each page of a two-page sheet gets one
         * only if its id is in the sheet's matched-page list.
         */
        public void updateSign() {
            clearSign();

            Pair<String, ArrayList<String>> sheet = getEntry(getPosition());

            if(sheet != null) {
                ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pages = getPagesBySheetId(sheet.first);

                if (pages != null) {
                    int pageCount = pages.size();

                    if (pageCount == 1) {
                        if (spine == 1) {
                            badgeRight.setVisibility(View.VISIBLE);
                        } else {
                            badgeLeft.setVisibility(View.VISIBLE);
                        }
                    } else if (pageCount == 2) {
                        if (spine == 1) {
                            // With spine 1 the first page is drawn on the right, so its badge goes
                            // right and the second page's badge goes left, matching onBind.
                            if (sheet.second.contains(pages.get(1).getId())) {
                                pagesBadgeLeft.setVisibility(View.VISIBLE);
                            }
                            if (sheet.second.contains(pages.get(0).getId())) {
                                pagesBadgeRight.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (sheet.second.contains(pages.get(0).getId())) {
                                pagesBadgeLeft.setVisibility(View.VISIBLE);
                            }
                            if (sheet.second.contains(pages.get(1).getId())) {
                                pagesBadgeRight.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }
}
