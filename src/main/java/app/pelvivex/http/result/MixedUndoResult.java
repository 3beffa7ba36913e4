package app.pelvivex.http.result;

public class MixedUndoResult {
    /**
     * Both fields start as empty strings rather than null.
     */
    public MixedUndoResult(){
        this.err = "";
        this.msg = "";
    }
    public String err; //信息代码  0 成功 <0 失败
    public String msg;  //信息
}
