/*
 * Lists word-search hits, one row per MrswSearchResult, each showing the thumbnails of the sheet
 * that holds the hit and a text snippet whose matched part is styled apart from its prefix and
 * suffix. Results are appended in batches through onProgressUpdate, and at bind time each result's
 * page id is resolved to a sheet number and then to that sheet's pages through the issue loader.
 * The row's tag carries the result's document state, which a tap forwards to the click listener.
 */
package jp.co.dalvozo.viewer.functions.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dalvozo.common.parameters.MrswDocumentState;
import jp.co.dalvozo.common.parameters.MrswSearchResult;
import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.MrswIssueXmlLoader;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;

public class ResultWordsAdapter extends RecyclerView.Adapter<ResultWordsAdapter.ViewHolder> {
    private static final String TAG = ResultWordsAdapter.class.getSimpleName();

    private final MrswIssueXmlLoader issueXmlLoader;
    private final int spine;
    private final int thumbnailHeight;
    private final MrswAdapterUtils.OnItemClickListener itemClickListener;
    /**
     * Prefix and suffix use separate span objects with the same style because a span object can be
     * attached only once per Spannable; setting it again moves it instead.
     */
    private final TextAppearanceSpan matchSpan;
    private final TextAppearanceSpan prefixSpan;
    private final TextAppearanceSpan suffixSpan;
    /**
     * Filled only by onProgressUpdate and emptied by onClear; neither notifies observers, so the
     * owner must call notifyDataSetChanged.
     */
    private ArrayList<MrswSearchResult> results = null;

    public ResultWordsAdapter(Context context, MrswAdapterUtils.OnItemClickListener itemClickListener) {
        MrswLibraryManager manager = MrswLibraryManager.getInstance();
        issueXmlLoader = manager.getIssueXmlLoader();
        spine = manager.getSpine();
        thumbnailHeight = context.getResources().getDimensionPixelSize(R.dimen.mrsw_menu_thumbnail_height);
        matchSpan = new TextAppearanceSpan(context, R.style.Mrsw_TextAppearance_SearchResult_Match);
        prefixSpan = new TextAppearanceSpan(context, R.style.Mrsw_TextAppearance_SearchResult_Other_Light);
        suffixSpan = new TextAppearanceSpan(context, R.style.Mrsw_TextAppearance_SearchResult_Other_Light);
        this.itemClickListener = itemClickListener;

        results = new ArrayList<MrswSearchResult>();
    }

    private MrswSearchResult getResult(int position) {
        return results.get(position);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBind(position);
    }

    public void onClear() {
        results.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mrsw_viewholder_search_words, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Appends the whole batch in order without notifying the RecyclerView.
     */
    public void onProgressUpdate(ArrayList<MrswSearchResult> result) {
        results.addAll(result);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        holder.clearImage();

        super.onViewRecycled(holder);
    }

    /*** ViewHolder ***/
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView pageImage;
        private LinearLayout pagesLayout;
        private ImageView pagesLeft;
        private ImageView pagesRight;
        private TextView textResult;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            pageImage = (ImageView)itemView.findViewById(R.id.mrsw_image_page);
            pagesLayout = (LinearLayout)itemView.findViewById(R.id.mrsw_layout_pages);
            pagesLeft = (ImageView)itemView.findViewById(R.id.mrsw_image_pages_left);
            pagesRight = (ImageView)itemView.findViewById(R.id.mrsw_image_pages_right);
            textResult = (TextView)itemView.findViewById(R.id.mrsw_text_result);

            clearImage();
        }

        public void clearImage() {
            // The background is reset here and not in onBind, so every holder shows this color
            // whether it is new or recycled.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.mrsw_thumbnail_other_sheet_background));
            pageImage.setImageDrawable(null);
            pageImage.setVisibility(View.GONE);
            pagesLeft.setImageDrawable(null);
            pagesRight.setImageDrawable(null);
            pagesLayout.setVisibility(View.GONE);
            textResult.setText(null);
        }

        /**
         * A single-page sheet fills pageImage and a two-page sheet fills the pair, the first page
         * on the right when spine is 1; other page counts or a null page list leave the thumbnails
         * cleared.
         */
        public void onBind(int position) {
            MrswSearchResult result = getResult(position);

            int sheetNumber = issueXmlLoader.getSheetNumberByPageId(result.getDocumentState().getPageId());
            ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pages = issueXmlLoader.getPageListBySheetNumber(sheetNumber);

            if(pages != null) {
                int pageCount = pages.size();

                if(pageCount == 1) {
                    MrswAdapterUtils.setImageView(pages.get(0).getId(), pageImage, thumbnailHeight);
                } else if(pageCount == 2) {
                    pagesLayout.setVisibility(View.VISIBLE);

                    if(spine == 1) {
                        MrswAdapterUtils.setImageView(pages.get(0).getId(), pagesRight, thumbnailHeight);
                        MrswAdapterUtils.setImageView(pages.get(1).getId(), pagesLeft, thumbnailHeight);
                    } else {
                        MrswAdapterUtils.setImageView(pages.get(0).getId(), pagesLeft, thumbnailHeight);
                        MrswAdapterUtils.setImageView(pages.get(1).getId(), pagesRight, thumbnailHeight);
                    }
                }
            }

            SpannableStringBuilder sb = new SpannableStringBuilder();
            int start;

            // Prefix and suffix are added only when non-empty, while the main text and its match
            // span are always added; with prefix "ab" and main "cd", the match span covers indices
            // 2 to 4.
            if(!TextUtils.isEmpty(result.getResultTextPrefix())) {
                start = sb.length();
                sb.append(result.getResultTextPrefix());
                sb.setSpan(prefixSpan, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = sb.length();
            sb.append(result.getResultTextMain());
            sb.setSpan(matchSpan, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if(!TextUtils.isEmpty(result.getResultTextSuffix())) {
                start = sb.length();
                sb.append(result.getResultTextSuffix());
                sb.setSpan(suffixSpan, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textResult.setText(sb);
            // Storing the document state on the row lets onClick build the request without knowing
            // the position.
            itemView.setTag(result.getDocumentState());
        }

        @Override
        public void onClick(View v) {
            if(itemClickListener != null) {
                Bundle args = new Bundle();
                args.putInt("fragmentId", 4353);
                // Sends the stored document state as a Serializable extra together with the fixed
                // fragmentId value.
                args.putSerializable("documentState", (MrswDocumentState) v.getTag());
                itemClickListener.onItemClick(args);
            }
        }
    }
}
