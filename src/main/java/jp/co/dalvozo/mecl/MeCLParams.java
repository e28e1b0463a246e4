package jp.co.dalvozo.mecl;

/**
 * @~japanese
 * MeCLParams クラスは MeCL の各種表示設定情報を格納するクラスです。
 * このクラスではパラメーターの設定のみを行い、内部では値のチェックを行いません。
 *
 * 各パラメータの取り得る範囲を以下に示します<br>
 * <table border='0' cellpadding='0'>
 * <tr><td nowrap>縦横方向</td><td>&nbsp;：&nbsp;</td><td>{@link MrswMeCLConstants#DIRECTION_VERTICAL MrswMeCLConstants.DIRECTION_VERTICAL} / {@link MrswMeCLConstants#DIRECTION_HORIZONTAL MrswMeCLConstants.DIRECTION_HORIZONTAL}</td></tr>
 * <tr><td nowrap>ルビ表示／非表示</td><td>&nbsp;：&nbsp;</td><td>{@link MrswMeCLConstants#RUBY_VISIBLE MrswMeCLConstants.RUBY_VISIBLE} / {@link MrswMeCLConstants#RUBY_INVISIBLE MrswMeCLConstants.RUBY_INVISIBLE}</td></tr>
 * </table>
 * 
 *
 * @~english
 * MeCLParams class stores various display setting information of MeCL.
 * This class only sets parameters and does not check values inside.
 *
 * Each parameter
 * <table border='0' cellpadding='0'>
 * <tr><td nowrap>direction (vertical or horizontal)</td><td>&nbsp;：&nbsp;</td><td>{@link MrswMeCLConstants#DIRECTION_VERTICAL MrswMeCLConstants.DIRECTION_VERTICAL} / {@link MrswMeCLConstants#DIRECTION_HORIZONTAL MrswMeCLConstants.DIRECTION_HORIZONTAL}</td></tr>
 * <tr><td nowrap>ruby (show or not show)</td><td>&nbsp;：&nbsp;</td><td>{@link MrswMeCLConstants#RUBY_VISIBLE MrswMeCLConstants.RUBY_VISIBLE} / {@link MrswMeCLConstants#RUBY_INVISIBLE MrswMeCLConstants.RUBY_INVISIBLE}</td></tr>
 * </table>
*/
public class MeCLParams {
    /**
     * Holds a MrswMeCLConstants.DIRECTION_* value. A new instance starts at 0, which is
     * DIRECTION_HORIZONTAL.
     */
    private int direction;
    /**
     * Holds a MrswMeCLConstants.RUBY_* value. A new instance starts at 0, which is RUBY_INVISIBLE.
     */
    private int ruby;

    public MeCLParams() {
    }

    /**
     * Copies both values through set(), so a null argument throws NullPointerException.
     */
    public MeCLParams(MeCLParams params) {
        set(params) ;
    }

    /**
     * @~japanese
     * 縦書き横書きに関するの記述方向を取得します。
     * 
     * @return 設定された記述方向の値を返します。
     * 
     * @~english
     * Gets the direction of writing in vertical or horizontal mode(vertical writing or horizontal writing).
     * 
     * @return Returns the value of the set description direction.
     */
    public int getDirection() {
        return direction;
    }

    /**
     * @~japanese
     * ルビ表示/非表示を取得します。
     * 
     * @return 設定されたルビ表示/非表示の値を返します。
     * 
     * @~english
     * Gets the Ruby visibility.
     * 
     * @return Returns the value of the set Ruby visibility.
     */
    public int getRuby() {
        return ruby;
    }

    /**
     * @~japanese
     * 指定された MeCLParams と設定値が異なるかを取得します。
     * 
     * @return 設定値が異なる場合は true、 同じ場合または null の場合は false。 
     * 
     * @~english
     * Gets whether the values differ from the specified MeCLParams.
     * 
     * @return true if the values differ, false if they are the same or params is null.
     */
    public boolean isReComposition(MeCLParams params) {
        // Compares only direction and ruby. A null argument gives false, meaning no recomposition
        // is needed.
        return params != null && (direction != params.direction || ruby != params.ruby);
    }

    /**
     * @~japanese
     * 指定された MeCLParams の全てのメンバーをこのインスタンスにコピーします。
     * 
     * @param params コピーする MeCLParams
     * 
     * @~english
     * Copies all members of the specified MeCLParams to this instance.
     * 
     * @param params Target to copy
     */
    public void set(MeCLParams params) {
        // There is no null check here, unlike isReComposition, so params must not be null.
        this.direction = params.direction;
        this.ruby = params.ruby;
    }

    /**
     * @~japanese
     * 縦書き、横書きに関するの記述方向を設定します
     * 
     * @param direction 設定する記述方向の値を指定します。
     * 
     * @~english
     * Sets the direction of writing in vertical or horizontal mode(vertical writing or horizontal writing).
     * 
     * @param direction Specify the value of the description direction to set.
     */
    public void setDirection(@MrswMeCLConstants.direction int direction) {
        // The annotation has source retention and lists no allowed values, so any int is stored as
        // given.
        this.direction = direction;
    }

    /**
     * @~japanese
     * ルビを表示/非表示に設定します
     * 
     * @param ruby 表示・非表示の値を指定します。
     * 
     * @~english
     * Sets the Ruby visibility.
     * 
     * @param ruby Specify the visibility value to set.
     */
    public void setRuby(@MrswMeCLConstants.ruby int ruby) {
        this.ruby = ruby;
    }

    @Override
    public String toString() {
        // For example, vertical text without ruby gives "direction=1;ruby=0".
        return String.format("direction=%d;ruby=%d", direction, ruby);
    }
}
