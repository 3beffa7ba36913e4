package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of open-pack (开台胚) items. list starts empty, never null.
 */
public class KaiTaiPeiGroup {
    public String title = "";
    public List<CartFoodItem> list = new ArrayList<>();
}
