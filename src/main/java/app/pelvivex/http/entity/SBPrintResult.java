/*
 * Holds a print return code and message, both empty by default.
 */
package app.pelvivex.http.entity;

/**
 * 打印结果
 */
public class SBPrintResult {
    public String return_code = "";     //打印返回码
    public String return_msg = "";      //打印返回信息
}
