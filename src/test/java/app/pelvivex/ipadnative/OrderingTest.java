/*
 * Robolectric tests of ordering from a room: the menu of food types and foods, the cart and its
 * dialogs (keypad, flavours, package children, alternatives, open-room package, price, clerk
 * selection), and the ways an order is placed or paid. Helpers find rows by their shown text and
 * tap them the way a clerk would, then the tests check the screens and, through bill, the room's
 * bill amounts on the test server. Rows of RecyclerViews and ListViews are built fresh from their
 * adapters, so a test always reads what the adapter currently binds. The tests share static state
 * in PubVariable, such as the picture or text mode, the cart list and the selected room.
 */
package app.pelvivex.ipadnative;

import static app.pelvivex.ipadnative.TestApp.alert;
import static app.pelvivex.ipadnative.TestApp.done;
import static app.pelvivex.ipadnative.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pelvivex.dialog.ConfirmActivity;
import app.pelvivex.dialog.NumKeyBoardActivity;
import app.pelvivex.dialog.PayQrCodeActivity;
import app.pelvivex.dialog.ReadCardActivity;
import app.pelvivex.dialog.SelectBeiXuanActivity;
import app.pelvivex.dialog.SelectKaiTaiPeiActivity;
import app.pelvivex.dialog.SelectPackChildActivity;
import app.pelvivex.dialog.SelectPriceActivity;
import app.pelvivex.dialog.SelectPrintRequireActivity;
import app.pelvivex.dialog.TuanGouPayActivity;
import app.pelvivex.http.entity.PayWay;
import app.pelvivex.utils.PubVariable;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Ordering from a room's popup (点单): the menu, the cart, its dialogs and the ways to place or pay the order. */
public class OrderingTest extends RoomScreenBase {

    @Before
    public void pictureMode() {
        // Each test starts in picture mode, because the mode is static and the first test switches
        // it.
        PubVariable.foodIsTextMode = false;
    }

    // ---- 点单界面 ----

    /** Opens the room's menu from its popup and waits for the first food type's foods. */
    private static InputFoodActivity menu(Activity roomStatus, String room) {
        // The room tap opens its popup, whose 点单 button starts the menu.
        tapRoom(roomStatus, room);
        tapButton("点单");
        InputFoodActivity menu = next(roomStatus, InputFoodActivity.class);
        // Waits for more than one row, since row 0 is the first type's header and the foods load
        // after it.
        TestApp.waitFor(() -> foods(menu).getAdapter().getItemCount() > 1);
        return menu;
    }

    private static RecyclerView foods(Activity menu) {
        return menu.findViewById(R.id.foodView);
    }

    /** The row a list shows at this position, bound as the list binds it. */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a new holder each call, so the returned view is detached from the list
        // but carries the listeners the adapter sets while binding; it must be fetched again after
        // any change to see new data.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The names in the menu's food list, in order; a type header as "#name". */
    private static List<String> foodNames(Activity menu) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < foods(menu).getAdapter().getItemCount(); i++) {
            View row = row(foods(menu), i);
            // A row without a food name is a type header and is recorded as "#" plus the type
            // name.
            names.add(row.findViewById(R.id.txtFoodName) != null ? text(row, R.id.txtFoodName) : "#" + text(row, R.id.txtTypeName));
        }
        return names;
    }

    private static View food(Activity menu, String name) {
        for (int i = 0; i < foods(menu).getAdapter().getItemCount(); i++) {
            View row = row(foods(menu), i);
            // Matches on the end of the name, so a text-mode name with a sold-out prefix still
            // matches its plain name.
            if (row.findViewById(R.id.txtFoodName) != null && text(row, R.id.txtFoodName).endsWith(name)) {
                return row;
            }
        }
        // Reached when no food row's name ends with this name.
        throw new AssertionError("no food " + name);
    }

    private static void tapType(Activity menu, String name) {
        RecyclerView types = menu.findViewById(R.id.typeView);
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
            View row = row(types, i);
            if (text(row, R.id.txtName).equals(name)) {
                // A type row is tapped on itself, the 0 case of tap.
                tap(row, 0);
                // Waits until the food list starts with this type's header and holds at least one
                // food after it.
                TestApp.waitFor(() -> foodNames(menu).get(0).equals("#" + name) && foodNames(menu).size() > 1);
                return;
            }
        }
        throw new AssertionError("no type " + name);
    }

    /** A clerk's tap on a view of a list row (0: the row itself). */
    private static void tap(View row, int id) {
        // Runs 600 ms of queued main-looper work before the click and drains the looper after it,
        // so the click's effects are visible when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        (id == 0 ? row : row.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void add(Activity menu, String food, int times) {
        for (int i = 0; i < times; i++) {
            // Fetches the row again for each tap, because each tap can change what the row binds.
            tap(food(menu, food), R.id.imgAdd);
        }
    }

    // ---- 购物车 ----

    private static CartActivity cart(Activity menu) {
        click(menu, R.id.btnCart);
        CartActivity cart = next(menu, CartActivity.class);
        // Drains the main looper so the cart's rows and totals are bound before the test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return cart;
    }

    private static ListView cartRows(Activity cart) {
        return cart.findViewById(R.id.gridView);
    }

    private static View cartRow(Activity cart, String name) {
        for (int i = 0; i < cartRows(cart).getAdapter().getCount(); i++) {
            View row = row(cartRows(cart), i);
            // Needs the exact name, unlike food, which matches on the end of a name.
            if (text(row, R.id.txtFoodName).equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no cart row " + name);
    }

    /** The cart's pay ways come from the server; the pay buttons need them. */
    private static void payWaysLoaded(CartActivity cart) throws ReflectiveOperationException {
        // The loaded pay way is held in a private field of CartActivity, so it is read through
        // reflection and polled until its ID is filled.
        java.lang.reflect.Field wf = CartActivity.class.getDeclaredField("PAY_WF");
        wf.setAccessible(true);
        TestApp.waitFor(() -> {
            try {
                return !((PayWay) wf.get(cart)).ID.isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    // ---- 对话框 ----

    private static void keys(Activity keypad, String digits) {
        click(keypad, R.id.btnClear);
        for (char c : digits.toCharArray()) {
            // A '.' maps to the dot key; every other character is looked up as a button named
            // "btn" plus that character.
            click(keypad, c == '.' ? R.id.btnDot : keypad.getResources().getIdentifier("btn" + c, "id", keypad.getPackageName()));
        }
    }

    /** Picks these flavours in the flavour dialog and confirms. */
    private static void flavours(SelectPrintRequireActivity dialog, String... names) {
        GridView grid = dialog.findViewById(R.id.gridViewPrintRequire);
        for (String name : names) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Every row whose text equals a name is clicked, so duplicate names would all be
                // toggled.
                if (text(grid.getAdapter().getView(i, null, grid), R.id.txtPrintRequire).equals(name)) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        // Confirms after all the names have been clicked.
        click(dialog, R.id.btnSelfPrintRequireOk);
    }

    // ---- 服务器上的账单 ----

    private static void assertMoney(String expected, JSONObject json, String key) {
        // Compares with compareTo, so "2010" and "2010.00" are equal; the failure message names
        // the key and the actual value.
        assertEquals(key + " " + json.getString(key), 0, new BigDecimal(expected).compareTo(json.getBigDecimal(key)));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // ---- C1 ----

    @Test
    public void theMenuShowsTypesAndFoodsInPicturesOrTextWithHotMarks() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        InputFoodActivity menu = menu(roomStatus, "B01");
        RecyclerView types = menu.findViewById(R.id.typeView);
        List<String> typeNames = new ArrayList<>();
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
            typeNames.add(text(row(types, i), R.id.txtName));
        }
        // The types in the adapter's order; the first is selected when the menu opens.
        assertEquals(List.of("店家推荐", "啤酒", "洋酒", "小吃果盘", "套餐", "鲜花"), typeNames);
        assertEquals(View.VISIBLE, row(types, 0).findViewById(R.id.imgSelected).getVisibility());
        assertEquals(View.VISIBLE, row(types, 0).findViewById(R.id.txtZan).getVisibility());

        // 店家推荐：热销菜品，带热销标记
        assertEquals(List.of("#店家推荐", "青岛啤酒", "百威啤酒(打)", "香辣鸡翅", "轩尼诗VSOP", "欢唱啤酒套餐"), foodNames(menu));
        ImageView hot = food(menu, "香辣鸡翅").findViewById(R.id.imgTuiJian);
        assertEquals(View.VISIBLE, hot.getVisibility());
        // Checks the hot mark's drawable by the resource it was created from.
        assertEquals(R.mipmap.icon_hot4, shadowOf(hot.getDrawable()).getCreatedFromResId());
        assertEquals("¥48/份", text(food(menu, "香辣鸡翅"), R.id.txtPrice));
        assertEquals("会员:42", text(food(menu, "香辣鸡翅"), R.id.txtVipPrice));

        tapType(menu, "小吃果盘");
        // The tapped type at index 3 becomes selected and the first type loses its mark.
        assertEquals(View.VISIBLE, row(types, 3).findViewById(R.id.imgSelected).getVisibility());
        assertEquals(View.GONE, row(types, 0).findViewById(R.id.imgSelected).getVisibility());
        assertEquals(List.of("#小吃果盘", "果盘(大)", "爆米花", "炸薯条", "香辣鸡翅"), foodNames(menu));
        assertEquals(View.GONE, food(menu, "爆米花").findViewById(R.id.imgTuiJian).getVisibility());
        View soldOut = food(menu, "果盘(大)");
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.imgYiShouQin).getVisibility());
        // A sold-out food keeps its row but hides the add button.
        assertEquals(View.INVISIBLE, soldOut.findViewById(R.id.imgAdd).getVisibility());

        // 文本模式：一行一菜，售罄的标在名前
        click(menu, R.id.btnMode);
        // The mode button shows the mode it switches to, so in text mode it reads 图片模式.
        assertEquals("图片模式", text(menu, R.id.btnMode));
        assertEquals(List.of("#小吃果盘", "[已售罄]果盘(大)", "爆米花", "炸薯条", "香辣鸡翅"), foodNames(menu));
        assertEquals("28元/份", text(food(menu, "爆米花"), R.id.txtPrice));
        click(menu, R.id.btnMode);
        assertEquals("文本模式", text(menu, R.id.btnMode));
    }

    // ---- C2 ----

    @Test
    public void foodsAreAddedAndRemovedWithMinimumCountsAndARequiredFlavour() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        InputFoodActivity menu = menu(roomStatus, "B01");
        add(menu, "青岛啤酒", 2);
        assertEquals("2", text(food(menu, "青岛啤酒"), R.id.badgeCount));
        tap(food(menu, "青岛啤酒"), R.id.imgMinis);
        // Two adds and one minus leave 1.
        assertEquals("1", text(food(menu, "青岛啤酒"), R.id.txtCount));

        // 科罗娜最少点 6 瓶：加一下就是 6，减一下就没了；键盘输入少于 6 的不行
        tapType(menu, "啤酒");
        add(menu, "科罗娜", 1);
        // A single add jumps straight to the minimum count of 6.
        assertEquals("6", text(food(menu, "科罗娜"), R.id.txtCount));
        tap(food(menu, "科罗娜"), R.id.imgMinis);
        // A minus below the minimum clears the count, shown as empty text.
        assertEquals("", text(food(menu, "科罗娜"), R.id.txtCount));
        tap(food(menu, "科罗娜"), R.id.txtCount);
        NumKeyBoardActivity keypad = next(menu, NumKeyBoardActivity.class);
        assertEquals("科罗娜", text(keypad, R.id.txtTitle));
        keys(keypad, "3");
        click(keypad, R.id.btnOk);
        // The keypad stays open on the minimum-count alert, so the same keypad takes the next
        // value.
        assertEquals("该菜品最少点6份！", alert(keypad));
        keys(keypad, "8");
        click(keypad, R.id.btnOk);
        done(menu, keypad);
        assertEquals("8", text(food(menu, "科罗娜"), R.id.txtCount));

        // 香辣鸡翅的口味必选：没选不能落单
        tapType(menu, "小吃果盘");
        add(menu, "香辣鸡翅", 1);
        assertEquals("选择口味", text(food(menu, "香辣鸡翅"), R.id.txtKouWei));
        // The cart button counts items: 1 beer, 8 of the minimum-count beer and 1 snack make 10.
        assertEquals("购物车(10)", text(menu, R.id.btnCart));
        CartActivity cart = cart(menu);
        assertEquals(3, cartRows(cart).getAdapter().getCount());
        assertEquals("会员价:12", text(cartRow(cart, "青岛啤酒"), R.id.txtVipPrice));
        tap(cartRow(cart, "青岛啤酒"), R.id.imgAdd);
        assertEquals("2", text(cartRow(cart, "青岛啤酒"), R.id.txtCount));
        click(cart, R.id.btnOk);
        // Placing the order is refused while a food with a required flavour has none chosen.
        assertEquals("[香辣鸡翅]还没选择口味，请先选择口味！", alert(cart));

        tap(cartRow(cart, "香辣鸡翅"), R.id.txtKouWeiBtn);
        SelectPrintRequireActivity kouWei = next(cart, SelectPrintRequireActivity.class);
        assertEquals("选择口味(香辣鸡翅)", text(kouWei, R.id.txtTitle));
        click(kouWei, R.id.btnSelfPrintRequireOk);
        // Confirming with no flavour chosen is refused.
        assertEquals("请选择口味！", alert(kouWei));
        flavours(kouWei, "微辣", "不要葱");
        // Two chosen flavours and a confirm close the dialog.
        assertTrue(kouWei.isFinishing());
        onlyFirstIsChosen(kouWei.findViewById(R.id.gridViewPrintRequire), 0, 1, R.id.layoutPrintRequire);
        // The chosen flavours are joined with semicolons in the order they were clicked.
        assertEquals("微辣;不要葱", text(cartRow(cart, "香辣鸡翅"), R.id.txtKouWeiValue));

        click(cart, R.id.btnOk);
        TestApp.waitFor(cart::isFinishing);
        // After the order the menu's cart is empty.
        assertEquals("落单成功！", alert(menu));
        assertEquals("购物车(0)", text(menu, R.id.btnCart));
    }

    // ---- C3 ----

    @Test
    public void aPackagesChildrenAndOptionalItemsAreChosenWithinTheirCounts() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        InputFoodActivity menu = menu(roomStatus, "B01");
        add(menu, "欢唱啤酒套餐", 1);
        // The package row's count updates asynchronously, so the test waits for it before opening
        // the cart.
        TestApp.waitFor(() -> text(food(menu, "欢唱啤酒套餐"), R.id.txtCount).equals("1"));
        CartActivity cart = cart(menu);
        View pack = cartRow(cart, "欢唱啤酒套餐");
        assertEquals("套餐", text(pack, R.id.txtCartFoodTag));
        // The package info lists each group with its chosen children and counts.
        assertEquals("必选：爆米花×1；啤酒任选：青岛啤酒×12；小吃任选：炸薯条×1、爆米花×1", text(pack, R.id.txtPackInfo));

        tap(pack, R.id.txtChangePack);
        SelectPackChildActivity children = next(cart, SelectPackChildActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("更改套餐", text(children, R.id.txtTitle));
        ListView groups = children.findViewById(R.id.listView);
        // Group 2 allows 2 snacks and already holds 2.
        assertEquals("小吃任选(数量:2)", text(row(groups, 2), R.id.txtGroupName));

        // 小吃任选 2 份已选满：先减炸薯条，再用键盘给香辣鸡翅剩下的 1 份
        ListView snacks = row(groups, 2).findViewById(R.id.gridView);
        tap(row(snacks, 1), R.id.imgAdd);
        // Adding to a full group is refused with an alert, and counts stay unchanged.
        assertEquals("已超出集合数量，请先减少其他子项！", alert(menu));
        tap(row(snacks, 0), R.id.imgMinis);
        tap(row(snacks, 1), R.id.txtCount);
        NumKeyBoardActivity keypad = next(children, NumKeyBoardActivity.class);
        // After the fries are reduced, the keypad for the chicken wings opens with the 1 portion
        // left in the group.
        assertEquals("1", text(keypad, R.id.txtCount));
        click(keypad, R.id.btnOk);
        done(children, keypad);
        assertEquals("1", text(row(snacks, 1), R.id.txtCount));
        // 必选的菜不能改数量，即使它的行是复用改过数量的那行
        ListView fixed = row(groups, 0).findViewById(R.id.gridView);
        // Row 0 of the fixed group is bound into the view of the snack row whose count was
        // changed, to check that reuse does not make the fixed count editable.
        tap(fixed.getAdapter().getView(0, row(snacks, 1), fixed), R.id.txtCount);
        assertNull(shadowOf(children).peekNextStartedActivity());
        click(children, R.id.btnOk);
        // A package child with a required flavour also blocks confirming until it has one.
        assertEquals("[香辣鸡翅]还没选择口味，请先选择口味！", alert(children));
        tap(row(snacks, 1), R.id.txtKouWeiBtn);
        flavours(next(children, SelectPrintRequireActivity.class), "中辣");
        // 啤酒任选换成备选的洋酒，已选的小吃不变
        tap(row(groups, 1), R.id.btnBeiXuan);
        SelectBeiXuanActivity beiXuan = next(menu, SelectBeiXuanActivity.class);
        ListView alternatives = beiXuan.findViewById(R.id.listView);
        assertEquals("青岛啤酒,科罗娜", text(row(alternatives, 0), R.id.txtFoodName));
        // The alternatives dialog shows the current group with its names joined by commas and its
        // count.
        assertEquals("12", text(row(alternatives, 0), R.id.txtCount));
        tap(row(alternatives, 1), R.id.btnSelect);
        done(menu, beiXuan);
        // The replaced group is named as the alternative with its own count.
        assertEquals("洋酒(备选)(数量:1)", text(row(groups, 1), R.id.txtGroupName));

        click(children, R.id.btnOk);
        assertTrue(children.isFinishing());
        // The result keeps the snack choices made before the group was replaced.
        assertEquals("必选：爆米花×1；洋酒(备选)：杰克丹尼×1；小吃任选：香辣鸡翅×1(中辣)、爆米花×1",
                text(cartRow(cart, "欢唱啤酒套餐"), R.id.txtPackInfo));
    }

    // ---- C4 ----

    @Test
    public void theOpenRoomPackageIsChangedOrDeletedInTheCart() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        InputFoodActivity menu = menu(roomStatus, "A02");
        // Room A02's open-room package fills the static cart list with 3 items, while the cart
        // button still counts 0.
        TestApp.waitFor(() -> PubVariable.cartFoodItemList.size() == 3);
        assertEquals("购物车(0)", text(menu, R.id.btnCart));
        CartActivity cart = cart(menu);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.layoutKaiTaiPei).getVisibility());
        assertEquals("¥298", text(cart, R.id.txtPrice));
        assertEquals("会员价:268", text(cart, R.id.txtVipPrice));
        assertEquals("开台套餐：小包欢唱套餐×1", text(cart, R.id.txtPackInfo));
        assertEquals("赠送：炸薯条×1", text(cart, R.id.txtPackInfoFree));

        // 可选菜品改选香辣鸡翅：它的口味必选
        click(cart, R.id.txtChangePack);
        SelectKaiTaiPeiActivity change = next(cart, SelectKaiTaiPeiActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView groups = change.findViewById(R.id.listView);
        assertEquals("可选菜品(2选1)", text(row(groups, 1), R.id.txtGroupName));
        ListView keXuan = row(groups, 1).findViewById(R.id.gridView);
        // In a choose-one group only one row shows the selected mark; tapping another moves the
        // mark.
        assertEquals(View.VISIBLE, row(keXuan, 0).findViewById(R.id.txtSelected).getVisibility());
        tap(row(keXuan, 1), R.id.layoutFoodName);
        assertEquals(View.VISIBLE, row(keXuan, 1).findViewById(R.id.txtSelected).getVisibility());
        assertEquals(View.INVISIBLE, row(keXuan, 0).findViewById(R.id.txtSelected).getVisibility());
        click(change, R.id.btnOk);
        // Confirming is refused until the newly chosen wings get a flavour.
        assertEquals("[香辣鸡翅]还没选择口味，请先选择口味！", alert(change));
        tap(row(keXuan, 1), R.id.txtKouWeiBtn);
        flavours(next(change, SelectPrintRequireActivity.class), "特辣");
        click(change, R.id.btnOk);
        assertTrue(change.isFinishing());
        // The free item follows the changed choice and its flavour.
        assertEquals("赠送：香辣鸡翅×1(特辣)", text(cart, R.id.txtPackInfoFree));

        // 删除开台套餐：购物车里就没有可落单的了
        click(cart, R.id.txtDeleteKaiTaiPei);
        assertEquals(View.GONE, cart.findViewById(R.id.layoutKaiTaiPei).getVisibility());
        click(cart, R.id.btnOk);
        // With the package deleted the cart is empty, and placing the order is refused.
        assertEquals("请先点选菜品！", alert(cart));
    }

    // ---- C5 ----

    @Test
    public void theCartTotalsTheRowsWithDepositPriceChangeAndServiceFee() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        InputFoodActivity menu = menu(roomStatus, "B01");
        add(menu, "青岛啤酒", 2);
        tapType(menu, "洋酒");
        add(menu, "杰克丹尼", 1);
        CartActivity cart = cart(menu);
        // Worked totals: two beers at 15 (member 12) and one bottle at 580 (member 520) give 610
        // and a member total of 544; the deposit pay button is hidden.
        assertEquals("100", text(cart, R.id.txtYaJinValue));
        assertEquals("610", text(cart, R.id.txtHeJiValue));
        assertEquals("544", text(cart, R.id.txtHuiYuanValue));
        assertEquals(View.GONE, cart.findViewById(R.id.btnYaJinPay).getVisibility());

        // 杰克丹尼可改单价
        assertEquals(View.GONE, cartRow(cart, "青岛啤酒").findViewById(R.id.txtPriceBtn).getVisibility());
        tap(cartRow(cart, "杰克丹尼"), R.id.txtPriceBtn);
        SelectPriceActivity price = next(cart, SelectPriceActivity.class);
        assertEquals("杰克丹尼", text(price, R.id.txtTitle));
        keys(price, "566.5");
        click(price, R.id.btnOk);
        done(cart, price);
        assertEquals("¥566.5", text(cartRow(cart, "杰克丹尼"), R.id.txtPrice));
        // 场所的酒水金额保留一位小数
        assertEquals("596.5", text(cart, R.id.txtHeJiValue));
        tap(cartRow(cart, "杰克丹尼"), R.id.imgAdd);
        // A second bottle: 30 + 2 × 566.5 = 1163.
        assertEquals("1163", text(cart, R.id.txtHeJiValue));

        // 推销人在网页上选，选好交回购物车
        tap(cartRow(cart, "青岛啤酒"), R.id.txtTuiXiaoRenBtn);
        // The clerk tap asks the web page, through injected JavaScript, to show the clerk
        // selection, and brings MainActivity forward.
        assertTrue(shadowOf(webView()).getLastEvaluatedJavascript().contains("\"page\":\"/selectclerk\""));
        assertEquals(MainActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        ((MainActivity.JsInterface) shadowOf(webView()).getJavascriptInterface("android")).selectClerk("{\"M_ID\":\"2001\",\"C_YiMing\":\"小刘\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The page's selectClerk callback brings the cart back with the chosen clerk on the row.
        assertEquals(CartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("小刘", text(cartRow(cart, "青岛啤酒"), R.id.txtTuiXiaoRenValue));
        click(cart, R.id.btnCancel);
        click(menu, R.id.btnBack);

        // V01 收 10% 服务费，账单有会员卡按会员价计
        InputFoodActivity v01 = menu(roomStatus, "V01");
        add(v01, "青岛啤酒", 2);
        CartActivity withFee = cart(v01);
        // The service fee row arrives asynchronously, so the test waits for the service record.
        TestApp.waitFor(() -> PubVariable.serviceRecord.ServiceID.length() > 0);
        assertEquals(2, cartRows(withFee).getAdapter().getCount());
        View fee = cartRow(withFee, "包厢服务");
        assertEquals("¥3", text(fee, R.id.txtPrice));
        assertEquals("会员价:2.4", text(fee, R.id.txtVipPrice));
        assertEquals(View.GONE, fee.findViewById(R.id.txtDelete).getVisibility());
        // The fee is 10% of the food: 3 of 30, member 2.4 of 24; the total 24 + 2.4 = 26.4 uses
        // member prices.
        assertEquals("26.4", text(withFee, R.id.txtHeJiValue));
        tap(cartRow(withFee, "青岛啤酒"), R.id.imgAdd);
        // A third beer raises the member fee to 3.6, and the total to 36 + 3.6 = 39.6.
        TestApp.waitFor(() -> text(cartRow(withFee, "包厢服务"), R.id.txtVipPrice).equals("会员价:3.6"));
        assertEquals("39.6", text(withFee, R.id.txtHeJiValue));
    }

    // ---- C6 ----

    @Test
    public void anOrderForASettlingRoomIsPlacedAfterThePromptAndBilled() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        InputFoodActivity menu = menu(roomStatus, "B02");
        add(menu, "青岛啤酒", 2);
        CartActivity cart = cart(menu);
        click(cart, R.id.btnOk);
        // Ordering for a room that is being settled asks for confirmation before placing.
        ConfirmActivity prompt = next(cart, ConfirmActivity.class);
        assertEquals("房台B02正在结账中，是否继续落单?", text(prompt, R.id.txtTitle));
        click(prompt, R.id.btnOk);
        done(cart, prompt);
        TestApp.waitFor(cart::isFinishing);
        assertEquals("落单成功！", alert(menu));
        // After the order the bill's consumption and unpaid amount both read 2010.
        assertMoney("2010", bill("B02"), "XiaoFeiJinE");
        assertMoney("2010", bill("B02"), "WeiJieJinE");
    }

    // ---- C7 ----

    @Test
    public void anOrderTheDepositCoversIsPaidFromIt() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        InputFoodActivity menu = menu(roomStatus, "B01");
        add(menu, "青岛啤酒", 2);
        CartActivity cart = cart(menu);
        // Here the deposit covers the order, so the deposit label and pay button are shown.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.txtYaJinLabel).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.btnYaJinPay).getVisibility());
        click(cart, R.id.btnYaJinPay);
        TestApp.waitFor(cart::isFinishing);
        assertEquals("落单成功！", alert(menu));
        JSONObject bill = bill("B01");
        assertMoney("70", bill, "YuShouJinE");
        assertMoney("756", bill, "XiaoFeiJinE");
        // The order is paid from the deposit, so the unpaid amount stays at 128.
        assertMoney("128", bill, "WeiJieJinE");
    }

    // ---- C8 ----

    @Test
    public void anOrderIsPaidByTheGuestScanningItsQr() throws Exception {
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        // Waits until the server has a subscription for this device's topic before the order, so
        // the payment notice can reach the app.
        TestApp.waitFor(() -> server.subscribed("/device/" + PubVariable.deviceMac));
        InputFoodActivity menu = menu(roomStatus, "B01");
        add(menu, "青岛啤酒", 1);
        CartActivity cart = cart(menu);
        click(cart, R.id.btnPayQrCode);
        TestApp.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        // 收款码界面关闭时要销毁（推送按它是否在显示来转交），所以留着它的控制器
        ActivityController<PayQrCodeActivity> qr =
                Robolectric.buildActivity(PayQrCodeActivity.class, shadowOf(cart).getNextStartedActivity()).setup();
        String url = qr.get().getIntent().getStringExtra("scanPayQrUrl");
        // While the QR is shown the bill still reads 726, so the order is not billed yet.
        assertMoney("726", bill("B01"), "XiaoFeiJinE");
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        done(cart, qr.get());
        qr.destroy();
        // After payment the cart alerts the paid amount, is empty, and the bill grows by 15 to 741
        // with the unpaid amount still 128.
        assertEquals("B01 点单 已付款 15元", alert(cart));
        assertEquals(0, cartRows(cart).getAdapter().getCount());
        assertMoney("741", bill("B01"), "XiaoFeiJinE");
        assertMoney("128", bill("B01"), "WeiJieJinE");
    }

    // ---- C9 ----

    @Test
    public void anOrderIsPaidInPartByAScannedCoupon() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        InputFoodActivity menu = menu(roomStatus, "B01");
        add(menu, "青岛啤酒", 4);
        CartActivity cart = cart(menu);
        // The coupon pay button needs the cart's loaded pay way.
        payWaysLoaded(cart);
        click(cart, R.id.btnPayWF);
        TestApp.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        TestApp.scan(cart, "WF100001");
        TestApp.waitFor(cart::isFinishing);
        assertEquals("落单成功！", alert(menu));
        assertMoney("786", bill("B01"), "XiaoFeiJinE");
        // Four beers (60) are billed, taking the consumption to 786, and the unpaid amount is 138.
        assertMoney("138", bill("B01"), "WeiJieJinE");
    }

    // ---- C10 ----

    @Test
    public void anOrderIsPaidAtMemberPricesFromAMembersBalance() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        InputFoodActivity menu = menu(roomStatus, "B01");
        add(menu, "青岛啤酒", 2);
        CartActivity cart = cart(menu);
        payWaysLoaded(cart);
        click(cart, R.id.btnPayVIP);
        ReadCardActivity read = next(cart, ReadCardActivity.class);
        // Two beers: 30 due, 24 at member price.
        assertEquals("应收金额：30　　会员价：24", text(read, R.id.txtDescript));
        click(read, R.id.btnScan);
        TestApp.scan(read, "http://127.0.0.1:18090/vipqr?ID=VCM0004");
        TestApp.waitFor(() -> ReadCardActivity.selectVip.ID.equals("VCM0004"));
        click(read, R.id.btnOk);
        done(cart, read);
        TestApp.waitFor(cart::isFinishing);
        assertEquals("落单成功！", alert(menu));
        JSONObject member = TestApp.page("findUser", "{\"VCM_ID\":\"VCM0004\"}").getJSONArray("VIP").getJSONObject(0);
        // The member's balance is read back from the server after paying at the member price.
        assertMoney("276", member, "BalanceOfPayed");
        // The bill grows by the member price 24 to 750 while the unpaid amount stays 128.
        assertMoney("750", bill("B01"), "XiaoFeiJinE");
        assertMoney("128", bill("B01"), "WeiJieJinE");
    }

    // ---- C11 ----

    @Test
    public void aGroupBuyFoodCouponOrdersItsFoodPaidByTheCoupon() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity roomStatus = clerkLogin("5", "1001", "888888");
        InputFoodActivity menu = menu(roomStatus, "B01");
        JSONObject before = bill("B01");
        click(menu, R.id.btnTuanGou);
        TuanGouPayActivity source = next(menu, TuanGouPayActivity.class);
        GridView sources = source.findViewById(R.id.gridViewService);
        TestApp.waitFor(() -> sources.getAdapter() != null && sources.getAdapter().getCount() == 3);
        // Picks the second of the three coupon sources.
        sources.getAdapter().getView(1, null, sources).performClick();
        done(menu, source);
        TestApp.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        TestApp.scan(menu, "DY10001");

        CartActivity cart = next(menu, CartActivity.class);
        // The scanned coupon fills the cart with its package alone and hides the sum area.
        assertEquals(1, cartRows(cart).getAdapter().getCount());
        assertEquals("欢唱啤酒套餐", text(row(cartRows(cart), 0), R.id.txtFoodName));
        assertEquals(View.GONE, cart.findViewById(R.id.layoutSumInfo).getVisibility());
        click(cart, R.id.btnOk);
        TestApp.waitFor(cart::isFinishing);
        JSONObject after = bill("B01");
        // The coupon's package adds 398 to the consumption but leaves the unpaid amount as before,
        // so the coupon pays for it.
        assertMoney(before.getBigDecimal("XiaoFeiJinE").add(new BigDecimal("398")).toPlainString(), after, "XiaoFeiJinE");
        assertMoney(before.getString("WeiJieJinE"), after, "WeiJieJinE");
    }
}
