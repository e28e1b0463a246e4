/*
 * Searches every string in the string data for a keyword, ignoring case, and streams matches to
 * the listener grouped by sheet. Each string has its line feeds removed and every occurrence is
 * located, overlapping ones included. Each match is resolved to its page through the loader and
 * recorded with a document state. Matches accumulate until the sheet number changes; the group is
 * then reported with its sheet id and page ids, and a final group is reported after the loop. The
 * end code goes to onCallback, and cancellation reports -10000.
 */
package jp.co.dalvozo.common.tasks;

import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.dalvozo.common.listeners.MrswSearchListener;
import jp.co.dalvozo.common.parameters.MrswDocumentState;
import jp.co.dalvozo.common.parameters.MrswSearchResult;
import jp.co.dalvozo.common.utils.MrswTextUtils;
import jp.co.dalvozo.library.file.MrswIssueXmlLoader;
import jp.co.dalvozo.library.file.mcfile.MCFileStringsData;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;

public class SearchTask extends AsyncTask<Object, Object, Integer> {

	private static final String tag = SearchTask.class.getSimpleName();
	
	/* External object */
	private final String keyword;
	private final MCFileStringsData strings;
	private final MrswIssueXmlLoader loader;
	private final MrswSearchListener listener;

	public SearchTask(String keyword, MCFileStringsData strings, MrswIssueXmlLoader loader, MrswSearchListener listener) {
		super();
		this.keyword = keyword;
		this.strings = strings;
		this.loader = loader;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Object... params) {
		return searchStrings(params);
	}

	@Override
	protected void onCancelled() {
		notifyCallback(-10000);
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Integer result) {
		deliverResult(result);
	}

	/**
	 * テキストデータを検索
	 * 
	 * @param params the input parameters
	 * @return one of the following values.
	 * <ul>
	 * <li>{@link MrswTaskConstants#RESULT_CODE_NONE_ERROR}: 成功</li>
	 * <li>-10000: キャンセルされた</li>
	 * </ul>
	 */
	protected Integer searchStrings(Object... params) {
		if (params.length > 0) {
			// The keyword searched comes from the execute arguments; the constructor's keyword is
			// used only as the state id.
			String keyword = (String)params[0];
			ArrayList<String> pageIds = new ArrayList<String>();
			ArrayList<MrswSearchResult> searchResultList = new ArrayList<MrswSearchResult>();

			// ステータスを初期化
			Pair status = null;
			// -1 means no match has been recorded yet, so the first match does not trigger a
			// flush.
			int lastSheetNumber = -1;
			// A flush happens whenever the sheet changes between consecutive matches, so if the
			// map's order gives sheets 1, 2, 1, sheet 1 is reported twice.
			for (MCFileStringsData.MrswString string : strings.getStringMap().values()) {
				if (isCancelled()) {
					// キャンセルされたかチェック
					return -10000;
				}
				
				String text = string.getText();
				// 改行コード削除
				text = MrswTextUtils.removeLinefeed(text);

				if (!TextUtils.isEmpty(text)) {
					// テキストが入っている場合のみ処理する
					int max = text.length();
					int index = 0;
					while (index < max) {
						if (isCancelled()) {
							// キャンセルされたかチェック
							return -10000;
						}

						// インデックスの検索
						index = text.toLowerCase().indexOf(keyword.toLowerCase(), index);
						if (index >= 0) {
							// The end position is exclusive: in "abcab" with "ab", the matches are
							// 0 to 2 and 3 to 5, measured in the text without line feeds.
							int includeIndex = index + keyword.length();

							// キーワード発見
							String pageId = string.getPage();
							String regionId = string.getRegion();
							
							// シート番号を取得
							int sheetNumber = loader.getSheetNumberByPageId(pageId);
							
							// ページ情報を取得
							MrswSheets.MrswSheet.MrswPages.MrswPage page = loader.getPage(pageId);
							if (page == null) {
								// A match whose page cannot be found is dropped, and the search
								// resumes one character later.
								index++;
								continue;
							}

							if (lastSheetNumber != -1 && lastSheetNumber != sheetNumber) {
								// シートが変わった場合、結果をコールバックして次シートの結果を取得
								String sheetId = loader.getSheetId(lastSheetNumber);
								// The page ids are copied, so clearing the working list does not
								// alter the reported status.
								status = new Pair<>(sheetId, new ArrayList<String>(pageIds));
								// This is called directly on the worker thread, not through
								// publishProgress.
								listener.onProgressUpdate(status, searchResultList);
								
								// リストをクリアして次のシート結果を取得
								searchResultList.clear();
								pageIds.clear();
							}
							if (!pageIds.contains(pageId)) {
								// ページIDを追加
								pageIds.add(pageId);
							}
							
							// 現在のステータス情報
							MrswDocumentState state = new MrswDocumentState();
							state.setId(this.keyword);
							state.setSpine(loader.getSpine());
							state.setPageId(pageId);
							state.setAssetId(loader.getAssetIdByPageAndRegion(pageId, regionId));
							state.setRangeId(loader.getRangeIdByPageAndRegion(pageId, regionId));
							state.setPageNumber(page.getPageNumber());
							state.setSheetNumber(page.getSheetNumber());
							state.setStartPosition(index);
							state.setEndPosition(includeIndex);

							searchResultList.add(new MrswSearchResult(keyword, text, index, includeIndex, state));
							
							lastSheetNumber = sheetNumber;
							// Advancing by one rather than to the end of the match finds overlaps:
							// "aaa" with "aa" matches at 0 and 1.
							index++;
						} else {
							// No further occurrences in this string, so the loop ends.
							index = max;
						}
					}
				}
			}

			// A non-empty list guarantees lastSheetNumber was set, so it names a real sheet.
			if (!searchResultList.isEmpty()) {
				// 最後の結果をコールバック
				String sheetId = loader.getSheetId(lastSheetNumber);
				status = new Pair<>(sheetId, new ArrayList<String>(pageIds));
				listener.onProgressUpdate(status, searchResultList);

				// リストをクリア
				searchResultList.clear();
				pageIds.clear();
			}
		}

		// Success is also returned when no arguments are given, even though nothing is searched.
		return MrswTaskConstants.RESULT_CODE_NONE_ERROR;
	}

	private void notifyCallback(Integer result) {
		if (listener != null) {
			listener.onCallback(result);
		}
	}

	protected void deliverResult(Integer result) {
		notifyCallback(result);
	}

}
