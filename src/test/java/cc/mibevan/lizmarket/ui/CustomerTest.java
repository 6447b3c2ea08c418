/*
 * Robolectric tests drive the customer-management screens: a list sorted by pinyin with a letter
 * side bar, adding a customer, showing and editing a customer's info, managing their addresses,
 * and opening their orders. Each test logs in first. It then creates its data through the app's
 * api with fetch and api(), or through AddressTest helpers, before it opens any screen, because
 * the screens load their content when they start. The UI is driven with click and type. Intents
 * returned by nextScreen are fed into start to follow the app from one screen to the next, and
 * values are checked against a fresh detail fetch.
 */
package cc.mibevan.lizmarket.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCreateOrderBean;
import cc.mibevan.lizmarket.bean.LMCustomerBean;
import cc.mibevan.lizmarket.bean.LMCustomerDetailBean;
import cc.mibevan.lizmarket.bean.LMOrderBean;
import cc.mibevan.lizmarket.bean.LMUserAddressBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMComfirmOrderRequest;
import cc.mibevan.lizmarket.ui.activity.AddCustomerActivity;
import cc.mibevan.lizmarket.ui.activity.CustomerAddressActivity;
import cc.mibevan.lizmarket.ui.activity.CustomerInfoActivity;
import cc.mibevan.lizmarket.ui.activity.CustomerManageActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.activity.MyAddressActivity;
import cc.mibevan.lizmarket.ui.activity.SearchOrderResultActivity;
import cc.mibevan.lizmarket.ui.widgets.SideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static cc.mibevan.lizmarket.Login.logIn;
import static cc.mibevan.lizmarket.ui.AddressTest.addCustomer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CustomerTest extends AppTestBase {

    /**
     * Collects the nickname of each data row, stopping before the footer views at the end of the
     * adapter. The index starts at 0, so the list must have no header views, and every other item
     * must be an LMCustomerBean or the cast throws. With 12 customers and one footer, for example,
     * the adapter counts 13 and 12 names come back.
     */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(((LMCustomerBean) list.getAdapter().getItem(i)).getNickName());
        }
        return out;
    }

    /** The customer as the list hands it to CustomerInfoActivity. */
    static LMCustomerBean customer(String id) {
        // Only the id is filled in, so the info screen has to load nickname, phone and counts
        // itself; this is why the tests wait for those texts instead of reading them at once.
        LMCustomerBean customer = new LMCustomerBean();
        customer.setId(id);
        return customer;
    }

    static LMCustomerDetailBean detail(String customerId) {
        // The explicit type argument on fetch is what lets getResultContent return an
        // LMCustomerDetailBean; the lambda alone does not fix fetch's generic type.
        return CustomerTest.<LMContentResponse<LMCustomerDetailBean>>fetch(cb -> api().apiGetCustomerDetail(customerId, cb)).getResultContent();
    }

    /** Orders one face cream to the customer's first address through the app's api. */
    static void orderForCustomer(String customerId) {
        // Reuses the serialized checkout preview from AddressTest and confirms only its first
        // simple order, so each call adds one order for the customer.
        LMCreateOrderBean preview = (LMCreateOrderBean) AddressTest.checkoutIntent().getSerializableExtra("LMCreateOrderBean");
        LMComfirmOrderRequest.SplitOrderInfosBean split = new LMComfirmOrderRequest.SplitOrderInfosBean();
        split.setOrderNo(preview.getOrderSimpleInfo().get(0).getOrderNo());
        LMComfirmOrderRequest request = new LMComfirmOrderRequest();
        request.setSplitOrderInfos(new ArrayList<>(Collections.singletonList(split)));
        request.setSourceType("2");
        request.setSourceSys("1");
        // Takes the first address from a fresh detail fetch, so the customer must already have an
        // address (the tests call addCustomerAddress first), or get(0) throws.
        request.setToAddrId(detail(customerId).getCustomAddrsItem().get(0).getId());
        LMContentResponse<?> reply = fetch(cb -> api().apiConfirmOrder(request, cb));
        // The test fails here unless the reply carries result code "100", so a refused order stops
        // it at this point rather than later at the order count.
        assertEquals("100", reply.getResultCode());
    }

    @Test
    public void customersAreListedByPinyinWithALetterSideBar() {
        logIn(PHONE);
        // The names mix Chinese, a Latin name and a digit-led name, so the sort has to handle each
        // kind.
        for (String name : new String[]{"赵六", "张三", "8号客户", "阿强", "Bob", "陈一", "丁二", "孙七", "李四", "王五", "周八", "吴九"}) {
            addCustomer(name, "13600000003", "");
        }
        MainActivity main = start(MainActivity.class, MainActivity.startAction(RuntimeEnvironment.getApplication(), 2));
        waitUntil(() -> main.findViewById(R.id.item_liz_store_lnktools_customer_manage) != null);
        click(main, R.id.item_liz_store_lnktools_customer_manage);
        Intent next = nextScreen(main);
        assertEquals(CustomerManageActivity.class.getName(), next.getComponent().getClassName());
        CustomerManageActivity manage = start(CustomerManageActivity.class, next);
        ListView list = manage.findViewById(R.id.custom_address_list_sort_lv);
        // The list fills only after the screen starts; waiting for all 12 names ensures every
        // customer added above has arrived before the order is checked.
        waitUntil(() -> names(list).size() == 12);
        // Customers are sorted by the first letter of their pinyin: 阿 A, Bob B, 陈 C, 丁 D, 李 L, 孙
        // S, 王 and 吴 W, 张, 赵 and 周 Z. Within a letter the full pinyin decides, as in wang before
        // wu. The digit-led name comes after every letter. This puts 李四 at index 4 and 张三 at index
        // 8, positions used below.
        assertEquals(Arrays.asList("阿强", "Bob", "陈一", "丁二", "李四", "孙七", "王五", "吴九", "张三", "赵六", "周八", "8号客户"), names(list));
        assertEquals("共12位客户", ((TextView) manage.findViewById(R.id.customer_list_footer_customer_num_txt)).getText().toString());
        View first = list.getChildAt(0);
        assertEquals("A", ((TextView) first.findViewById(R.id.icas_title)).getText().toString());
        // Index 9 (赵六) shares the letter Z with index 8 (张三), so its letter title is hidden; only
        // the first row of each letter shows one.
        assertEquals(View.GONE, list.getAdapter().getView(9, null, list).findViewById(R.id.icas_title).getVisibility());

        // touching "L" on the side bar shows the letter and jumps to the first L customer
        SideBar bar = manage.findViewById(R.id.custom_address_list_sort_sb);
        TextView letter = manage.findViewById(R.id.custom_address_list_sort_tv);
        // Touches the middle of slot 11 (counting from 0) of the bar's letters, 11.5 slot heights
        // down; the assertions expect that slot to be "L".
        float y = bar.getHeight() * (11.5f / SideBar.LETTERS.length);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("L", letter.getText().toString());
        // Index 4 is 李四, the first customer under L.
        waitUntil(() -> list.getFirstVisiblePosition() == 4);
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
        // Releasing the bar hides the letter with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, letter.getVisibility());

        // a row opens the customer's info
        list.performItemClick(list.getChildAt(0), 8, 8);
        Intent info = nextScreen(manage);
        assertEquals(CustomerInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("张三", ((LMCustomerBean) info.getSerializableExtra("customer")).getNickName());
    }

    @Test
    public void addedCustomerShowsInTheListAfterTheChecks() {
        logIn(PHONE);
        // The controller is kept so the manage screen can be paused and stopped while the add
        // screen runs, then restarted to reload.
        ActivityController<CustomerManageActivity> manageController = Robolectric.buildActivity(CustomerManageActivity.class).setup();
        CustomerManageActivity manage = manageController.get();
        // With no customers the empty layout appears; seeing it means the first load has finished.
        waitUntil(() -> manage.findViewById(R.id.customer_address_empty_layout).getVisibility() == View.VISIBLE);
        click(manage, R.id.customer_address_add_btn);
        Intent next = nextScreen(manage);
        manageController.pause().stop();

        AddCustomerActivity add = start(AddCustomerActivity.class, next);
        click(add, R.id.add_customer_save_btn);
        // The save checks run in order: nickname, then phone present, then a valid 11-digit phone.
        // "23912345678" has 11 digits and is still rejected, so length alone is not the rule.
        assertEquals("请输入客户昵称", latestToast());
        type(add, R.id.add_customer_nickname_edit, "钱多多");
        click(add, R.id.add_customer_save_btn);
        assertEquals("请输入手机号码", latestToast());
        type(add, R.id.add_customer_phone_edit, "23912345678");
        click(add, R.id.add_customer_save_btn);
        assertEquals("请输入11位正确的手机号码", latestToast());
        type(add, R.id.add_customer_phone_edit, "13912345678");
        type(add, R.id.add_customer_reference_edit, "朋友介绍");
        type(add, R.id.add_customer_recipient_edit, "钱多多收");
        // The picked indices yield the province, city and county values asserted below.
        AddressTest.pickArea(add, R.id.add_customer_area_edit, 1, 0, 3);
        type(add, R.id.add_customer_address_detail_edit, "中关村大街2号");
        click(add, R.id.add_customer_save_btn);
        waitUntil(add::isFinishing);
        assertEquals("添加客户成功", latestToast());
        // The account starts with no customers, so the first entry of the list is the one just
        // added.
        String id = CustomerTest.<LMListResponse<LMCustomerBean>>fetch(cb -> api().apiGetCustomerList(cb)).getResultContent().get(0).getId();
        LMUserAddressBean address = detail(id).getCustomAddrsItem().get(0);
        assertEquals("钱多多收 13912345678 110000/110100/110108 中关村大街2号", address.getContactor() + " " + address.getContactTel() + " "
                + address.getProvince() + "/" + address.getCity() + "/" + address.getCounty() + " " + address.getDetailAddr());

        // Coming back to the front must reload the list; no refresh is triggered by hand.
        manageController.restart().resume();
        ListView list = manage.findViewById(R.id.custom_address_list_sort_lv);
        waitUntil(() -> names(list).size() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("钱多多", ((TextView) row.findViewById(R.id.icas_name)).getText().toString());
        assertEquals("朋友介绍", ((TextView) row.findViewById(R.id.icas_remark)).getText().toString());
        assertEquals("13912345678", ((TextView) row.findViewById(R.id.icas_phone)).getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void customerInfoIsShownAndEdited() {
        logIn(PHONE);
        // "老客户" is stored as the comment, and the check below shows editing nickname and phone
        // leaves it unchanged.
        String id = addCustomer("张三", "13600000003", "老客户");
        AddressTest.addCustomerAddress(id, "张三收");
        CustomerInfoActivity info = start(CustomerInfoActivity.class, CustomerInfoActivity.startAction(RuntimeEnvironment.getApplication(), customer(id)));
        waitUntil(() -> text(info, R.id.customer_info_nickname_txt).equals("张三"));
        assertEquals("老客户", text(info, R.id.customer_info_reference_txt));
        assertEquals("13600000003", text(info, R.id.customer_info_phone_txt));
        assertEquals("收货地址(1)", text(info, R.id.customer_info_address_list_txt));
        assertEquals("已有订单(0)", text(info, R.id.customer_info_existed_orders_txt));
        // The fields are read-only until the toolbar menu toggles edit mode; the second toggle
        // saves and locks them again.
        assertFalse(info.findViewById(R.id.customer_info_nickname_txt).isEnabled());

        click(info, R.id.base_toolbar_menu);
        assertTrue(info.findViewById(R.id.customer_info_nickname_txt).isEnabled());
        type(info, R.id.customer_info_nickname_txt, "张老三");
        type(info, R.id.customer_info_phone_txt, "13600000009");
        click(info, R.id.base_toolbar_menu);
        assertFalse(info.findViewById(R.id.customer_info_nickname_txt).isEnabled());
        // Saving replies asynchronously, so the toast is awaited before the server copy is read.
        waitUntil(() -> "保存成功".equals(latestToast()));
        LMCustomerDetailBean kept = detail(id);
        assertEquals("张老三", kept.getNickName());
        assertEquals("13600000009", kept.getUserPhone());
        assertEquals("老客户", kept.getComments());
    }

    @Test
    public void customerAddressesAreAddedAndDeleted() {
        logIn(PHONE);
        String id = addCustomer("张三", "13600000003", "");
        AddressTest.addCustomerAddress(id, "张三收");
        CustomerInfoActivity info = start(CustomerInfoActivity.class, CustomerInfoActivity.startAction(RuntimeEnvironment.getApplication(), customer(id)));
        // Waiting for the count means the detail has loaded, which the address entry needs before
        // it can open the list.
        waitUntil(() -> text(info, R.id.customer_info_address_list_txt).equals("收货地址(1)"));
        click(info, R.id.customer_info_address_list_txt);
        Intent next = nextScreen(info);
        CustomerAddressActivity addresses = start(CustomerAddressActivity.class, next);
        ListView list = addresses.findViewById(R.id.customer_address_list_lv);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("张三收", rowText(list, 0, R.id.item_my_address_list_name));

        click(addresses, R.id.customer_address_list_add_btn);
        Intent addIntent = nextScreen(addresses);
        MyAddressActivity add = start(MyAddressActivity.class, addIntent);
        assertEquals("添加客户地址", text(add, R.id.base_toolbar_title));
        type(add, R.id.my_address_recipients_et, "张三公司");
        type(add, R.id.my_address_phone_et, "13600000004");
        AddressTest.pickArea(add, R.id.my_address_area_et, 1, 0, 3);
        type(add, R.id.my_address_detailed_address_et, "中关村大街1号");
        click(add, R.id.base_toolbar_menu);
        waitUntil(add::isFinishing);
        assertEquals("保存成功", latestToast());
        // Hands MyAddressActivity's result back to the address list by hand, because the two
        // screens were started separately; the list reloads to 2 rows on receiving it.
        Shadows.shadowOf(addresses).receiveResult(addIntent, Activity.RESULT_OK, Shadows.shadowOf(add).getResultIntent());
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The address text joins province, city, county and detail with no separator.
        assertEquals("北京市北京市海淀区中关村大街1号", rowText(list, 1, R.id.item_my_address_list_address));

        // Deleting row 0 (张三收) leaves 张三公司 as the only and first row.
        AddressTest.longPressAndDelete(list, 0);
        waitUntil(() -> "删除成功".equals(latestToast()));
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("张三公司", rowText(list, 0, R.id.item_my_address_list_name));

        List<LMUserAddressBean> kept = detail(id).getCustomAddrsItem();
        assertEquals(1, kept.size());
        assertEquals("张三公司", kept.get(0).getContactor());
    }

    @Test
    public void customerOrdersOpenFromTheInfoOnlyWhenThereAreAny() {
        logIn(PHONE);
        String id = addCustomer("张三", "13600000003", "");
        AddressTest.addCustomerAddress(id, "张三收");
        CustomerInfoActivity empty = start(CustomerInfoActivity.class, CustomerInfoActivity.startAction(RuntimeEnvironment.getApplication(), customer(id)));
        waitUntil(() -> text(empty, R.id.customer_info_nickname_txt).equals("张三"));
        click(empty, R.id.customer_info_existed_orders_layout);
        // With no orders, tapping the orders entry opens nothing, so nextScreen returns null.
        assertNull(nextScreen(empty));

        orderForCustomer(id);
        orderForCustomer(id);
        // A new info screen is opened because the first one loaded its counts before the orders
        // existed.
        CustomerInfoActivity info = start(CustomerInfoActivity.class, CustomerInfoActivity.startAction(RuntimeEnvironment.getApplication(), customer(id)));
        waitUntil(() -> text(info, R.id.customer_info_existed_orders_txt).equals("已有订单(2)"));
        BigDecimal total = BigDecimal.ZERO;
        // Sums the server's order totals in BigDecimal. setScale(2) with no rounding mode throws
        // if a total has more than two decimals; a sum of 99 prints as "99.00".
        for (LMOrderBean order : detail(id).getOrderInfo()) total = total.add(new BigDecimal(order.getBillInfo().getTotalPrice()));
        assertEquals("累计消费 ¥" + total.setScale(2), text(info, R.id.customer_info_total_order_amount_txt));
        click(info, R.id.customer_info_existed_orders_layout);
        Intent next = nextScreen(info);
        assertEquals(SearchOrderResultActivity.class.getName(), next.getComponent().getClassName());
        SearchOrderResultActivity orders = start(SearchOrderResultActivity.class, next);
        ListView list = orders.findViewById(R.id.search_order_list_lv);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The orders were confirmed but never paid, so the first row is still awaiting payment.
        assertEquals("待付款", rowText(list, 0, R.id.item_order_status_txt));
    }
}
