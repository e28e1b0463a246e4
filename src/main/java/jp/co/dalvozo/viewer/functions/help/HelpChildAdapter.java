/*
 * Adapter for a help list whose rows are just indexes 0 to itemCount - 1. Each row's title is
 * found by putting the index into a resource-name format and looking that string up by name, and a
 * click hands the row's index to the listener in a Bundle under the key "index".
 */
package jp.co.dalvozo.viewer.functions.help;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.library.R;

class HelpChildAdapter extends RecyclerView.Adapter<HelpChildAdapter.ViewHolder> {
	private static final String TAG = HelpChildAdapter.class.getSimpleName();

	private final int itemCount;
	private final String titleFormat;
	private final MrswAdapterUtils.OnItemClickListener listener;

	public HelpChildAdapter(int itemCount, String titleFormatString, MrswAdapterUtils.OnItemClickListener listener) {
		super();

		// リスト項目数をセット
		this.itemCount = itemCount;
		// リスト項目に表示する文字列のformatをセット
		this.titleFormat = titleFormatString;
		// リスト項目をクリックしたときの処理を定義したListenerをセット
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return itemCount;
	}

	/**
	 * With the format "mrsw_help_title_basic%1$02d" and index 3 the name is
	 * "mrsw_help_title_basic03"; getIdentifier finds the string resource of that name in the app
	 * package.
	 */
	public String getTitle(Context context, int index) {
		String format = String.format(titleFormat, index);
		return context.getString(context.getResources().getIdentifier(format, "string", context.getPackageName()));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.onBind(position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.mrsw_viewholder_help, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onViewRecycled(ViewHolder holder) {
		super.onViewRecycled(holder);
	}

	/**
	 * RecyclerView.ViewHolderを継承したViewHolderクラス。
	 * リスト項目用のレイアウトを表すViewHolderを扱う。
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		/**
		 * Public so the fragment can recolor the selected row.
		 */
		public TextView textTitle;

		public ViewHolder(View itemView) {
			super(itemView);
			// The listener is set once here; onClick reads the position from the tag that onBind
			// sets, so it follows the row when the holder is reused.
			itemView.setOnClickListener(this);
			textTitle = (TextView) itemView.findViewById(R.id.mrsw_text_title);
		}

		public void onBind(int index) {
			itemView.setTag(index);// クリックした項目を表すindexを保持

			textTitle.setText(getTitle(textTitle.getContext(), index));
		}

		@Override
		public void onClick(View v) {// ViewHolder内のItemViewをクリックしたときの処理
			Bundle bundle = new Bundle();
			int index = (Integer) v.getTag();
			bundle.putInt("index", index);
			listener.onItemClick(bundle);// Fragmentで実装した処理を呼ぶ
		}
	}
}
