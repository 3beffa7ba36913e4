package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Summary of a pack's chosen items as label/value lines, and what may be changed.
 */
public class PackSelectedInfo {
    public boolean canChangeKouWei = false;
    public boolean canChangePackChild = false;
    public List<LabelValue> infoAry = new ArrayList<>();
}
