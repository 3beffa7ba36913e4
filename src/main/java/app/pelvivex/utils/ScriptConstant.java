/*
 * Short string codes that PrintElement uses for text size and alignment. LARGE and LEFT share the
 * value "l", so the same string means large or left depending on which switch reads it.
 */
package app.pelvivex.utils;

public class ScriptConstant {

    /** 小号 */
    public static final String SMALL = "s";
    /** 普通号 */
    public static final String NORMAL = "n";
    /** 大号 */
    public static final String LARGE = "l";
    /** 小号+普通号*/
    public static final String SMALL_NORMAL = "sn";
    /** 小号+大号*/
    public static final String SMALL_LARGE = "sl";
    /** 普通号+大号 */
    public static final String NORMAL_LARGE = "nl";
    /** 左对齐 */
    public static final String LEFT = "l";
    /** 居中对齐 */
    public static final String CENTER = "c";
    /** 右对齐 */
    public static final String RIGHT = "r";
}
