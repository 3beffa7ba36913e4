/*
 * Holds one print row as eight strings, serialized by fastjson inside SposData. PrintElement fills
 * position with left, center or right and contenttype with txt or two-dimension, and sets the
 * flags and sizes as numeric strings such as "0", "1" or "2".
 */
package app.pelvivex.utils;

public class SposBean {
    public String position;    //对齐方式
    public String content;    //内容
    public String contenttype;    //类型 文本(txt)/二维码(two-dimension)
    public String bold;    //加粗（1）/默认（0）
    public String height;    //倍高
    public String italic;    //斜体 （1）/默认（0）
    public String offset;    //偏移量
    public String size;   //文字大小

    public SposBean(String position, String content, String contenttype, String bold, String height, String italic, String offset, String size) {
        this.position = position;
        this.content = content;
        this.contenttype = contenttype;
        this.bold = bold;
        this.height = height;
        this.italic = italic;
        this.offset = offset;
        this.size = size;
    }
}
