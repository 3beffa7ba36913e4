package app.pelvivex.http.result;

import app.pelvivex.http.entity.ServiceItem;

import java.util.ArrayList;
import java.util.List;

public class GetServiceListResult {
    public String err = "";
    public String msg = "";
    /**
     * data starts as an empty list, never null on a new instance.
     */
    public List<ServiceItem> data = new ArrayList<>();
}
