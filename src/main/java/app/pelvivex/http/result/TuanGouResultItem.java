/*
 * Pairs one goods record with its payment check item and an HTML hint; all fields start null.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.CheckTuanGouPayItem;
import app.pelvivex.http.entity.RoomOpenPack;

public class TuanGouResultItem {
    public RoomOpenPack Food; //商品数据
    public CheckTuanGouPayItem Pay;
    public String Hint; //HTML提示
}
