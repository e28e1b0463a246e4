package jp.co.dalvozo.mecl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"WeakerAccess", "unused"})
public class MrswMeCLConstants {
    public static final String MECL_VERSION = "mecl_20161202";

    // Both marker annotations have source retention and list no allowed values, so nothing checks
    // them at compile time or run time. Horizontal direction is 0, but visible ruby is 1.
    @Retention(RetentionPolicy.SOURCE)
    public @interface direction { }
    /**
     * @~japanese
     * 横方向の表示
     * @~english
     * Horizontal display
     */
    public static final int DIRECTION_HORIZONTAL = 0;
    /**
     * @~japanese
     * 縦方向の表示
     * @~english
     * Vertical display
     */
    public static final int DIRECTION_VERTICAL = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ruby { }
    /**
     * @~japanese
     * ルビ表示
     * @~english
     * ruby display
     */
    public static final int RUBY_VISIBLE = 1;
    /**
     * @~japanese
     * ルビ非表示
     * @~english
     * ruby invisible
     */
    public static final int RUBY_INVISIBLE = 0;
}
