package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of the chosen open-pack items: money, label/value lines, and what may be changed.
 */
public class KaiTaiPeiSelectedInfo {
    public boolean canChangeKaiTaiPei = false;
    public boolean canChangeKouWei = false;
    public float foodMoney = 0;
    public float foodVipMoney = 0;
    public List<LabelValue> infoAry = new ArrayList<>();
}
