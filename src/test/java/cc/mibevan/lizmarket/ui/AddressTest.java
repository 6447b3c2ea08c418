/*
 * Drives the address screens under Robolectric: the paged list of my addresses, adding, editing
 * and deleting entries, form checks, the area picker, parsing an area from free text, and choosing
 * a delivery address for an order from the address book. The static helpers put data on the server
 * through the app's own api with fetch and assert each call succeeds. Tests that use the server
 * log in first with logIn(PHONE). Screens opened for a result get their answer by hand through
 * Shadows.shadowOf(...).receiveResult, which passes on the finished screen's result intent in the
 * order the app chain needs.
 */
package cc.mibevan.lizmarket.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCreateOrderBean;
import cc.mibevan.lizmarket.bean.LMCustomerBean;
import cc.mibevan.lizmarket.bean.LMUserAddressBean;
import cc.mibevan.lizmarket.bean.net.LMBaseResponse;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMCreateOrderRequest;
import cc.mibevan.lizmarket.bean.net.request.LMCustomerAddressRequest;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.ui.activity.AddressBookActivity;
import cc.mibevan.lizmarket.ui.activity.AffirmOrderActivity;
import cc.mibevan.lizmarket.ui.activity.CustomerAddressActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.activity.MyAddressActivity;
import cc.mibevan.lizmarket.ui.activity.MyAddressListActivity;
import cc.mibevan.lizmarket.ui.activity.SettingActivity;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static cc.mibevan.lizmarket.Login.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddressTest extends AppTestBase {

    /** Saves one of my addresses through the app's api (Hangzhou, Xihu district). */
    static void addMyAddress(String name, boolean primary) {
        // Contact phone and region codes are fixed for every address. The name goes into both the
        // contact and the detail line, so rows can be told apart.
        LMUserAddressBean bean = new LMUserAddressBean();
        bean.setContactor(name);
        bean.setContactTel("13900000001");
        bean.setProvince("330000");
        bean.setCity("330100");
        bean.setCounty("330106");
        bean.setDetailAddr("文三路" + name);
        bean.setPrimaryFlag(primary);
        bean.setType("2");
        // A reply code other than "100" fails the test at once.
        LMBaseResponse reply = fetch(cb -> api().apiAddUserAddress(bean, cb));
        assertEquals("100", reply.getResultCode());
    }

    /** Adds a customer through the app's api; answers its id. */
    static String addCustomer(String nickname, String phone, String remark) {
        // The add reply is not checked. Instead the customer list is searched by nickname, so a
        // nickname must be unique within a test or the first match is returned.
        fetch(cb -> api().apiAddCustomer(nickname, phone, remark, new ArrayList<>(), cb));
        LMListResponse<LMCustomerBean> customers = fetch(cb -> api().apiGetCustomerList(cb));
        for (LMCustomerBean c : customers.getResultContent()) {
            if (nickname.equals(c.getNickName())) return c.getId();
        }
        throw new AssertionError("customer not kept: " + nickname);
    }

    /** Adds an address (Shenzhen, Futian) to the customer through the app's api. */
    static void addCustomerAddress(String customerId, String name) {
        LMUserAddressBean bean = new LMUserAddressBean();
        bean.setContactor(name);
        bean.setContactTel("13700000002");
        bean.setProvince("440000");
        bean.setCity("440300");
        bean.setCounty("440304");
        bean.setDetailAddr("深南大道" + name);
        bean.setType("2");
        // The request carries the customer id and a one-element address list.
        LMCustomerAddressRequest request = new LMCustomerAddressRequest();
        request.setId(customerId);
        request.setCustomAddrsProfiles(new ArrayList<>(Collections.singletonList(bean)));
        LMBaseResponse reply = fetch(cb -> api().apiAddCustomerAddress(request, cb));
        assertEquals("100", reply.getResultCode());
    }

    /** The order preview the product screen hands to AffirmOrderActivity: one face cream. */
    static Intent checkoutIntent() {
        LMCreateOrderRequest line = new LMCreateOrderRequest();
        line.productId = "p1";
        line.skuId = "p1-s1";
        line.quantity = 1;
        List<LMCreateOrderRequest> lines = new ArrayList<>(Collections.singletonList(line));
        // The server prices one unit of one sku and returns the order preview.
        LMContentResponse<LMCreateOrderBean> reply = fetch(cb -> api().apiRequestCreateOrder(1, lines, cb));
        // The preview, the request lines and sourceType 1 go in under the extra keys shown, which
        // the caller starts AffirmOrderActivity with.
        return new Intent(RuntimeEnvironment.getApplication(), AffirmOrderActivity.class)
                .putExtra("LMCreateOrderBean", reply.getResultContent())
                .putExtra("LMCreateOrderRequestList", (Serializable) lines).putExtra("sourceType", 1);
    }

    @Test
    public void myAddressListFromSettingsLoadsPagesOfTen() {
        logIn(PHONE);
        // Twelve addresses, of which only the twelfth is primary, make a first page of ten plus
        // two more.
        for (int i = 1; i <= 12; i++) addMyAddress("收件人" + i, i == 12);
        MainActivity main = start(MainActivity.class, MainActivity.startAction(RuntimeEnvironment.getApplication(), 4));
        // The settings icon shows up only once the main screen has built its page for this tab, so
        // the test waits for it.
        waitUntil(() -> main.findViewById(R.id.personal_setting_img) != null);
        click(main, R.id.personal_setting_img);
        SettingActivity setting = start(SettingActivity.class, nextScreen(main));
        click(setting, R.id.setting_my_address_layout);
        Intent next = nextScreen(setting);
        assertEquals(MyAddressListActivity.class.getName(), next.getComponent().getClassName());
        MyAddressListActivity list = start(MyAddressListActivity.class, next);
        ListView lv = list.findViewById(R.id.my_address_list_lv);
        // Only the first page of ten is shown.
        waitUntil(() -> lv.getAdapter().getCount() == 10);
        // Row 0 is the twelfth address: the last one added and the only primary one.
        assertEquals("收件人12", rowText(lv, 0, R.id.item_my_address_list_name));
        // List rows join province, city, district and detail with no spaces.
        assertEquals("浙江省杭州市西湖区文三路收件人12", rowText(lv, 0, R.id.item_my_address_list_address));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertFalse(list.isFinishing()); // from the settings rows pick nothing

        SmartRefreshLayout refresh = list.findViewById(R.id.my_address_list_refreshLayout);
        // The list is scrolled to its end so the upward pull reaches load-more.
        lv.setSelection(9);
        waitUntil(() -> !lv.canScrollVertically(1));
        pull(refresh, -300);
        // Worked count: 10 shown plus the remaining 2 makes 12, and with no further page,
        // load-more is turned off.
        waitUntil(() -> lv.getAdapter().getCount() == 12);
        assertFalse(refresh.isEnableLoadmore());
        // The next pull starts only after the earlier pull's offset has settled back to 0.
        waitUntil(() -> lv.getTranslationY() == 0f);

        addMyAddress("新收件人", true);
        lv.setSelection(0);
        waitUntil(() -> !lv.canScrollVertically(-1));
        pull(refresh, 300);
        // A downward pull reloads from the first page: the new primary address is row 0.
        waitUntil(() -> "新收件人".equals(rowText(lv, 0, R.id.item_my_address_list_name)));
        // Thirteen addresses now exist, but the reload shows only the first ten.
        assertEquals(10, lv.getAdapter().getCount());

        // turning the screen keeps the list
        MyAddressListActivity turned = Robolectric.buildActivity(MyAddressListActivity.class, next).setup().recreate().get();
        ListView again = turned.findViewById(R.id.my_address_list_lv);
        // The recreated screen fills its list later, so the adapter may be null at first.
        waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 10);
    }

    @Test
    public void addedAddressIsSavedAndShownInTheListOnReturn() {
        logIn(PHONE);
        // type 1 is the mode the list is started with for this test; with no addresses, the empty
        // layout shows instead of rows.
        MyAddressListActivity list = start(MyAddressListActivity.class, new Intent().putExtra("type", 1));
        ListView lv = list.findViewById(R.id.my_address_list_lv);
        waitUntil(() -> list.findViewById(R.id.my_address_list_empty_layout).getVisibility() == View.VISIBLE);

        click(list, R.id.my_address_list_add_btn);
        Intent addIntent = nextScreen(list);
        MyAddressActivity add = start(MyAddressActivity.class, addIntent);
        type(add, R.id.my_address_recipients_et, "王小明");
        type(add, R.id.my_address_phone_et, "13912345678");
        // Picker positions 2, 1 and 1 yield the names checked below; the field joins them with a
        // space after each, trailing space included.
        pickArea(add, R.id.my_address_area_et, 2, 1, 1);
        assertEquals("浙江省 宁波市 江北区 ", ((TextView) add.findViewById(R.id.my_address_area_et)).getText().toString());
        type(add, R.id.my_address_detailed_address_et, "人民路8号");
        ((Switch) add.findViewById(R.id.my_address_switch)).setChecked(true);
        click(add, R.id.base_toolbar_menu);
        waitUntil(add::isFinishing);
        assertEquals("保存成功", latestToast());

        // The list reloads when it receives the form's result, as it would when the form returns.
        Shadows.shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, Shadows.shadowOf(add).getResultIntent());
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals("王小明", rowText(lv, 0, R.id.item_my_address_list_name));
        assertEquals("13912345678", rowText(lv, 0, R.id.item_my_address_list_phone));
        assertEquals("浙江省宁波市江北区人民路8号", rowText(lv, 0, R.id.item_my_address_list_address));
        // A fresh row view is built because the default marker is inside the row.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_my_address_default).getVisibility());
    }

    @Test
    public void addressFormChecksFieldsInOrder() {
        MyAddressActivity add = start(MyAddressActivity.class);
        click(add, R.id.base_toolbar_menu);
        assertEquals("请输入收货人", latestToast());
        type(add, R.id.my_address_recipients_et, "王小明");
        click(add, R.id.base_toolbar_menu);
        assertEquals("请输入手机号码", latestToast());
        // Ten digits: the phone is present but has the wrong length.
        type(add, R.id.my_address_phone_et, "1391234567");
        click(add, R.id.base_toolbar_menu);
        assertEquals("请输入11位正确的手机号码", latestToast());
        type(add, R.id.my_address_phone_et, "13912345678");
        click(add, R.id.base_toolbar_menu);
        assertEquals("请选择所在地区", latestToast());
        click(add, R.id.my_address_area_et);
        // Confirming the picker before a full province, city and district choice gives its own
        // message.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvSure).performClick();
        assertEquals("地址还没有选完整哦", latestToast());
        pickArea(add, R.id.my_address_area_et, 0, 0, 2);
        click(add, R.id.base_toolbar_menu);
        assertEquals("请输入详细地址", latestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void checkoutTakesMyAddressOrACustomersAddressFromTheAddressBook() {
        logIn(PHONE);
        addMyAddress("我自己", true);
        String customerId = addCustomer("张三", "13600000003", "老客户");
        addCustomerAddress(customerId, "张三收");

        // my address: a row tap hands it back to the order
        AffirmOrderActivity order = start(AffirmOrderActivity.class, checkoutIntent());
        // With no address chosen yet, the empty address layout is the tap target that opens the
        // address book.
        click(order, R.id.affirm_order_address_empty_layout);
        Intent bookIntent = nextScreen(order);
        AddressBookActivity book = start(AddressBookActivity.class, bookIntent);
        ListView mine = book.findViewById(R.id.my_address_list_lv);
        // Only the one address added above is listed.
        waitUntil(() -> mine.getChildCount() == 1);
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        assertTrue(book.isFinishing());
        // The order screen fills its address from the book's result.
        Shadows.shadowOf(order).receiveResult(bookIntent, Activity.RESULT_OK, Shadows.shadowOf(book).getResultIntent());
        assertEquals("我自己", ((TextView) order.findViewById(R.id.affirm_order_address_name)).getText().toString());

        // a customer's address: customer tab, the customer, then the address in pick mode
        click(order, R.id.affirm_order_address_empty_layout);
        bookIntent = nextScreen(order);
        AddressBookActivity book2 = start(AddressBookActivity.class, bookIntent);
        ((TabLayout) book2.findViewById(R.id.address_book_list_TabLayout)).getTabAt(1).select();
        ListView customers = book2.findViewById(R.id.custom_address_list_sort_lv);
        // The test waits until more than one row is laid out, then taps row 0.
        waitUntil(() -> customers.getChildCount() > 1);
        customers.performItemClick(customers.getChildAt(0), 0, 0);
        Intent pickIntent = nextScreen(book2);
        CustomerAddressActivity pick = start(CustomerAddressActivity.class, pickIntent);
        ListView addresses = pick.findViewById(R.id.customer_address_list_lv);
        waitUntil(() -> addresses.getChildCount() == 1);
        // The customer's address shows province, city, district and detail joined, as in my own
        // list.
        assertEquals("广东省深圳市福田区深南大道张三收", rowText(addresses, 0, R.id.item_my_address_list_address));
        addresses.performItemClick(addresses.getChildAt(0), 0, 0);
        assertTrue(pick.isFinishing());
        // Results go back up in order: the pick closes, the book forwards the pick and closes too,
        // then the order screen takes the book's result.
        Shadows.shadowOf(book2).receiveResult(pickIntent, Activity.RESULT_OK, Shadows.shadowOf(pick).getResultIntent());
        assertTrue(book2.isFinishing());
        Shadows.shadowOf(order).receiveResult(bookIntent, Activity.RESULT_OK, Shadows.shadowOf(book2).getResultIntent());
        assertEquals("张三收", ((TextView) order.findViewById(R.id.affirm_order_address_name)).getText().toString());
        assertEquals("广东省深圳市福田区深南大道张三收", ((TextView) order.findViewById(R.id.affirm_order_address_details)).getText().toString());

        // the order goes to the customer's address
        click(order, R.id.affirm_order_submit_order);
        waitUntil(order::isFinishing);
        // The order placed above is now listed under the customer's details.
        assertEquals(1, CustomerTest.detail(customerId).getOrderInfo().size());
    }

    @Test
    public void addressIsEditedThenDeletedByLongPress() {
        logIn(PHONE);
        addMyAddress("收件人1", false);
        addMyAddress("收件人2", false);
        MyAddressListActivity list = start(MyAddressListActivity.class, new Intent().putExtra("type", 1));
        ListView lv = list.findViewById(R.id.my_address_list_lv);
        waitUntil(() -> lv.getChildCount() == 2);

        // The edit icon of row 1 opens the second address in the form.
        lv.getChildAt(1).findViewById(R.id.item_my_address_edit).performClick();
        Intent editIntent = nextScreen(list);
        MyAddressActivity edit = start(MyAddressActivity.class, editIntent);
        assertEquals("收件人2", ((TextView) edit.findViewById(R.id.my_address_recipients_et)).getText().toString());
        // The edit form shows the saved area without the trailing space the picker adds.
        assertEquals("浙江省 杭州市 西湖区", ((TextView) edit.findViewById(R.id.my_address_area_et)).getText().toString());
        type(edit, R.id.my_address_recipients_et, "李四");
        click(edit, R.id.base_toolbar_menu);
        waitUntil(edit::isFinishing);
        Shadows.shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, Shadows.shadowOf(edit).getResultIntent());
        // The edited address keeps its place at row 1.
        waitUntil(() -> "李四".equals(rowText(lv, 1, R.id.item_my_address_list_name)));
        assertEquals(2, lv.getAdapter().getCount());

        // Row 0, the first address, is deleted, leaving the renamed one.
        longPressAndDelete(lv, 0);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals("李四", rowText(lv, 0, R.id.item_my_address_list_name));
        longPressAndDelete(lv, 0);
        waitUntil(() -> list.findViewById(R.id.my_address_list_empty_layout).getVisibility() == View.VISIBLE);

        // the server kept the deletions: a fresh list is empty
        MyAddressListActivity again = start(MyAddressListActivity.class, new Intent().putExtra("type", 1));
        waitUntil(() -> again.findViewById(R.id.my_address_list_empty_layout).getVisibility() == View.VISIBLE);

        // saving an address that is gone fails and keeps the screen
        MyAddressActivity stale = start(MyAddressActivity.class, editIntent);
        click(stale, R.id.base_toolbar_menu);
        waitUntil(() -> "保存失败".equals(latestToast()));
        assertFalse(stale.isFinishing());
    }

    /** Long-presses the row and picks "删除" in the list dialog. */
    static void longPressAndDelete(ListView lv, int position) {
        // The row must be laid out before it can be long-pressed.
        waitUntil(() -> lv.getChildCount() > position);
        lv.getChildAt(position).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView items = dialog.findViewById(R.id.dialog_list_list);
        // The dialog's first item must be the delete action.
        assertEquals("删除", items.getAdapter().getItem(0));
        // A row view comes from the adapter because performItemClick needs one, and picking it
        // closes the dialog.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void areaIsFilledFromFreeText() {
        logIn(PHONE);
        MyAddressActivity add = start(MyAddressActivity.class);
        TextView area = add.findViewById(R.id.my_address_area_et);
        click(add, R.id.address_sparse_txt);
        // An empty text box is rejected before any parse is attempted.
        assertEquals("请输入有效的信息", latestToast());

        type(add, R.id.address_sparse_edit, "浙江省杭州市滨江区江南大道100号");
        click(add, R.id.address_sparse_txt);
        waitUntil(() -> area.getText().length() > 0);
        // The parsed area uses the picker's spaced form, without its trailing space, and the full
        // text goes into the detail field.
        assertEquals("浙江省 杭州市 滨江区", area.getText().toString());
        assertEquals("浙江省杭州市滨江区江南大道100号", ((TextView) add.findViewById(R.id.my_address_detailed_address_et)).getText().toString());

        // text the geocoder cannot place, and a place outside the region data
        for (String text : new String[]{"随便写的一段话", "江苏省南京市玄武区中山路1号"}) {
            // The toast count is taken before each try, so the wait sees a new toast even when its
            // text matches the last one.
            int shown = ShadowToast.shownToastCount();
            type(add, R.id.address_sparse_edit, text);
            click(add, R.id.address_sparse_txt);
            waitUntil(() -> ShadowToast.shownToastCount() > shown);
            assertEquals("地址解析失败", latestToast());
            // A failed parse leaves the earlier area in place.
            assertEquals("浙江省 杭州市 滨江区", area.getText().toString());
        }

        // the parsed area's codes are what gets saved
        type(add, R.id.my_address_recipients_et, "王小明");
        type(add, R.id.my_address_phone_et, "13912345678");
        click(add, R.id.base_toolbar_menu);
        waitUntil(add::isFinishing);
        // The newest of my addresses comes back from the api's first page of up to ten.
        LMUserAddressBean saved = AddressTest.<LMListResponse<LMUserAddressBean>>fetch(cb -> LMNetApiManager.getManager().apiGetUserAddressList(2, 0, 10, cb)).getResultContent().get(0);
        // The county code differs from the 330106 used by addMyAddress, so it comes from the parse
        // and not from stored data.
        assertEquals("330000/330100/330108", saved.getProvince() + "/" + saved.getCity() + "/" + saved.getCounty());
    }

    /** Opens the area picker through the field and taps province, city and district rows, then confirm. */
    static void pickArea(Activity activity, int areaField, int province, int city, int district) {
        click(activity, areaField);
        // Clicking the field opens the picker as a popup.
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        RecyclerView rows = popup.getContentView().findViewById(R.id.rvList);
        for (int position : new int[]{province, city, district}) {
            // The RecyclerView binds rows only after layout, and each tap loads the next level, so
            // the test waits for the row at this position before tapping it.
            waitUntil(() -> !rows.isLayoutRequested() && rows.findViewHolderForAdapterPosition(position) != null);
            rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.itemTvTitle).performClick();
        }
        // Confirm writes the chosen area to the field and closes the popup.
        popup.getContentView().findViewById(R.id.tvSure).performClick();
        assertFalse(popup.isShowing());
    }
}
