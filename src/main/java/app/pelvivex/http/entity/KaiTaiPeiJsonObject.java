package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper used to snapshot the open-pack cart items as JSON.
 */
public class KaiTaiPeiJsonObject {
    public List<CartFoodItem> data = new ArrayList<>();
}
