package app.pelvivex.http.entity;

/**
 * 团购项基本信息实体类
 */
public class TuanGouItem {
    /**
     * 团购项明细ID
     */
    public String TGMX_ID;

}
