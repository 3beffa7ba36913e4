/*
 * Groups summary-bill records under a name and label; the constructor stores the caller's list
 * reference itself, replacing the default empty list.
 */
package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

//汇总表项，大类
public class SumBillGroup {
    public String name = "";        //[string]//名称
    public String label = "";       //[string]//标签
    public List<SumBillRecord> list = new ArrayList<>();

    public SumBillGroup(String name, String label, List<SumBillRecord> list) {
        this.name = name;
        this.label = label;
        this.list = list;
    }
}
