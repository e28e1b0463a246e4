package jp.co.dalvozo.viewer;

import android.graphics.Rect;
import android.os.Bundle;

import jp.co.dalvozo.common.components.internal.MrswArticleComponents;
import jp.co.dalvozo.common.components.internal.MrswMovieComponents;

/**
 * Callbacks from the viewer to the host. The boolean events return whether the host handled them,
 * true meaning it did.
 */
public interface ViewerListener {
	/**
	 * エラーが発生した際に呼び出されます。パスワードエラーも含まれます。
	 *
	 * @param error		エラー<br>
	 *					{@link MrswErrors}内の定数のいずれかを値を取る。
	 *
	 * @see MrswErrors
	 */
	public void onError(int error);
	/**
	 * 初期化処理（メニュー閉じる）を完了した際に呼び出されます。
	 */
	public void onCloseMenu();
	public void onShowDialog(int id, Bundle bundle);
	public void onUpdateEditorLayer();
	/**
	 * ページをタップした時に発生するイベントです。
	 *
	 * @param pageNumber	ページの本来の連番
	 * @param link			リンク先のアドレス
	 * @return				リンクに対する処理を行った場合は{@code true}を，何も処理が行われなかった場合は{@code false}を返して下さい。
	 */
	public boolean onTapPageNavigation(int pageNumber, String link);
	/**
	 * 記事リンクをタップした場合に発生するイベントです。
	 * @param pageNumber	ページの本来の連番
	 * @param components	記事リンクに関する情報
	 * @param rect			タップされた座標（ページ画像に対する相対座標）
	 * @param component		動画リンクに関する情報
	 * @return				リンクに対する処理を行った場合は{@code true}を，何も処理が行われなかった場合は{@code false}を返して下さい。
	 */
	public boolean onTapPageArticle(int pageNumber, MrswArticleComponents components, Rect rect, MrswMovieComponents component);
	/**
	 * ページ内（リンク外）をタップした場合に発生するイベントです。
	 * @param pageNumber	ページの本来の連番
	 * @return				リンクに対する処理を行った場合は{@code true}を，何も処理が行われなかった場合は{@code false}を返して下さい。
	 */
	public boolean onTapPageInside(int pageNumber, float x, float y);
	/**
	 * ページ外をタップした場合に発生するイベントです。
	 * @return				リンクに対する処理を行った場合は{@code true}を，何も処理が行われなかった場合は{@code false}を返して下さい。
	 */
	public boolean onTapPageOutside();
	/**
	 * The long-tap counterpart of the tap events. It carries only coordinates, with no page
	 * number.
	 */
	public boolean onLongTapPage(float x, float y);	
	/**
	 * ページを左にフリックした場合に発生するイベントです。
	 * @param page		ページの本来の連番
	 * @return			リンクに対する処理を行った場合は{@code true}を，何も処理が行われなかった場合は{@code false}を返して下さい。
	 */
	public boolean onFlickLeft(int page);
	/**
	 * ページを右にフリックした場合に発生するイベントです。
	 * @param page		ページの本来の連番
	 * @return			リンクに対する処理を行った場合は{@code true}を，何も処理が行われなかった場合は{@code false}を返して下さい。
	 */
	public boolean onFlickRight(int page);
	/**
	 * Unlike onSwipe, it carries no distance, and it returns whether the host handled it.
	 */
	public boolean onSwipeUp();
	/**
	 * スワイプのイベントです。<br>
	 * ページ一覧を開くなどの処理に利用します。
	 */
	public void onSwipe(int distanceX, float distanceY, float amount);
}
