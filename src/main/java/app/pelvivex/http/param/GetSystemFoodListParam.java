/*
 * FD_StopFlag is a list of integers that starts empty; the other two fields are strings.
 */
package app.pelvivex.http.param;

import java.util.ArrayList;
import java.util.List;

public class GetSystemFoodListParam {
    public String FT_Flag = "";
    public List<Integer> FD_StopFlag = new ArrayList<>();
    public String size = "";
}
