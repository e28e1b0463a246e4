/*
 * A BaseAdapter that shows grouped data as one flat ListView, where each section contributes a
 * header row followed by its item rows. The constructor flattens the sections into positions, a
 * list of (section index, item index) pairs with -1 as the item index for headers. Every other
 * method resolves a list position through that list. Subclasses draw rows through getViewHeader
 * and getViewItem; getView picks between them, and headers are reported as disabled.
 */
package jp.co.dalvozo.common.extend;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * セクションに対応したリストビューを表示するためのアダプタ
 *
 * @param <T1> セクションのデータ型
 * @param <T2> セクションの要素のデータ型
 */
public abstract class MrswSectionListViewAdapter<T1, T2> extends BaseAdapter {

    private List<T1> sections;
    private List<List<T2>> sectionItems;
    /**
     * Built only in the constructor, so rows added to or removed from the lists afterwards are not
     * reflected here.
     */
    private List<Pair<Integer, Integer>> positions;

    public MrswSectionListViewAdapter(Context context, List<T1> sections, List<List<T2>> sectionItems) {
        this.sections = sections;
        this.sectionItems = sectionItems;

        this.positions = new ArrayList<>();
        // Example: sections [A, B] with items [[a1, a2], []] give (0,-1), (0,0), (0,1), (1,-1), so
        // getCount is 4 and an empty section still shows its header. sectionItems needs at least
        // one list per section, or get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < sections.size(); i++) {
            positions.add(new Pair<>(i, -1));
            List<T2> items =  sectionItems.get(i);
            for (int j = 0; j < items.size(); j++) {
                positions.add(new Pair<>(i, j));
            }
        }
    }

    /**
     * 指定位置のアイテムがセクションのヘッダかを調べる
     * @param position  調べる位置
     * @return  セクションのヘッダの場合はtrue、それ以外の場合はfalseを返す
     */
    private boolean isHeaderPosition(int position) {
        Pair<Integer, Integer> pos = positions.get(position);
        return isHeaderEntry(pos);
    }

    /**
     * 指定位置のposition情報のペアがセクションのヘッダかを調べる
     * @param pos   調べるposition情報のペア
     * @return  セクションのヘッダの場合はtrue、それ以外の場合はfalseを返す
     */
    private boolean isHeaderEntry(Pair<Integer, Integer> pos) {
        return (-1 == pos.second);
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int position) {
        Pair<Integer, Integer> pos = positions.get(position);
        Object obj;
        if (isHeaderEntry(pos)) {
            obj = sections.get(pos.first);
        } else {
            // Returns a section object for headers and an item object otherwise, so callers must
            // check the row type before casting.
            obj = sectionItems.get(pos.first).get(pos.second);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? 0 : 1;
    }

    /**
     * この実装は{@link #getViewHeader}と{@link #getViewItem}を呼び出すだけで、基本的には直接オーバーライドする必要のないメソッドです。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pair<Integer, Integer> pos = positions.get(position);
        View view;
        if (isHeaderEntry(pos)) {
            // The flat list position, not the section index, is passed on; subclasses can resolve
            // it with getItem.
            view = getViewHeader(position, convertView, parent);
        } else {
            view = getViewItem(position, convertView, parent);
        }
        return view;
    }

    /**
     * セクションのヘッダ部分を描画するメソッド
     * @param position      描画する位置
     * @param convertView   再利用する{@link View}
     * @param parent        アタッチする親ビュー
     * @return  指定位置で表示する{@link View}を返す
     */
    public abstract View getViewHeader(int position, View convertView, ViewGroup parent);

    /**
     * セクションの項目部分を描画するメソッド
     * @param position      描画する位置
     * @param convertView   再利用する{@link View}
     * @param parent        アタッチする親ビュー
     * @return  指定位置で表示する{@link View}を返す
     */
    public abstract View getViewItem(int position, View convertView, ViewGroup parent);

    /**
     * 指定位置のアイテムが有効かを返す
     * <p>
     * セクションのヘッダは無効になり、それ以外の項目については親クラスの設定となる
     * </p>
     * @param position  取得するデータの位置
     * @return  セクションのヘッダの場合は<code>false</code>、それ以外の場合は親クラスの値を返す
     */
    @Override
    public boolean isEnabled(int position) {
        return isHeaderPosition(position) ? false : super.isEnabled(position);
    }
}
