/*
 * Drives the cart, checkout and payment screens end to end under Robolectric. Each test logs in,
 * seeds cart lines and addresses directly through the network API, and then taps real views and
 * checks what they show against the server's data. A test never really navigates between screens.
 * It reads the intent an activity tried to launch, checks the target class, and starts that
 * activity itself when the flow must continue. Activity results are handed back by hand with
 * receiveResult. The Alipay outcome is queued on PayTask before a pay tap and cleared after every
 * test.
 */
package cc.mibevan.lizmarket.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMOrderBean;
import cc.mibevan.lizmarket.bean.LMOrderDetailBean;
import cc.mibevan.lizmarket.bean.LMShoppingCartBean;
import cc.mibevan.lizmarket.bean.LMUserAddressBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMCartAddRequest;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.ui.activity.AddressBookActivity;
import cc.mibevan.lizmarket.ui.activity.AffirmOrderActivity;
import cc.mibevan.lizmarket.ui.activity.CategoryActivity;
import cc.mibevan.lizmarket.ui.activity.GroupBuyOrderListActivity;
import cc.mibevan.lizmarket.ui.activity.GroupBuyOrderSuccessActivity;
import cc.mibevan.lizmarket.ui.activity.LoginActivity;
import cc.mibevan.lizmarket.ui.activity.MyAddressActivity;
import cc.mibevan.lizmarket.ui.activity.OrderListActivity;
import cc.mibevan.lizmarket.ui.activity.PayListActivity;
import cc.mibevan.lizmarket.ui.activity.PaySuccessActivity;
import cc.mibevan.lizmarket.ui.activity.ProductDetailActivity;
import cc.mibevan.lizmarket.ui.activity.ShoppingCartActivity;
import cc.mibevan.lizijishi.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static cc.mibevan.lizmarket.Login.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Cart, checkout and payment (jobs.md §5). */
public class CartOrderPayTest extends AppTestBase {

    @After
    public void clearPayTask() {
        // Clears any result queued with setNextResult, so a status set in one test can never
        // answer the first payment of the next.
        PayTask.setNextResult(null);
    }

    // ------------------------------------------------------------------ 5.1 add to the cart

    @Test
    public void addToCartFromTheSkuPopupAfterLogIn() {
        // A guest gets the login bar in place of the buy buttons. Both that bar and the cart icon
        // must lead to LoginActivity before anything can reach the cart.
        ProductDetailActivity guest = start(ProductDetailActivity.class, ProductDetailActivity.startAction(context(), "p1"));
        click(guest, R.id.ll_good_detail_no_login_bottom);
        assertEquals(LoginActivity.class.getName(), nextScreen(guest).getComponent().getClassName());
        click(guest, R.id.product_detail_cart);
        assertEquals(LoginActivity.class.getName(), nextScreen(guest).getComponent().getClassName());

        logIn();
        // A fresh detail screen is started after logIn, and the name check waits until the product
        // data has arrived before any tap.
        final ProductDetailActivity detail = start(ProductDetailActivity.class, ProductDetailActivity.startAction(context(), "p1"));
        waitUntil(() -> "水润保湿面霜 50g".equals(text(detail, R.id.product_detail_name)));
        click(detail, R.id.product_detail_size_tv);
        View pop = popup();
        // Pressing add-to-cart before an option is chosen only raises the choose-attributes toast
        // and sends nothing to the cart.
        click(pop, R.id.ppz_btn1);
        assertEquals("请选择商品属性", latestToast());

        // The quantity starts at 1, so one tap on ppz_add makes it 2. The 100g tag selects SKU
        // p1-s2, and the server line read back afterwards must hold exactly that SKU and quantity.
        tapTag(pop, "100g");
        click(pop, R.id.ppz_add);
        click(pop, R.id.ppz_btn1);
        waitUntil(() -> "加入购物车成功".equals(latestToast()));
        LMShoppingCartBean line = cartLines().get(0);
        assertEquals("p1-s2", line.getRealSkuId());
        assertEquals(2, line.getQuantity());

        // Once the user is logged in, the same cart icon opens ShoppingCartActivity instead of the
        // login screen.
        click(detail, R.id.product_detail_cart);
        assertEquals(ShoppingCartActivity.class.getName(), nextScreen(detail).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ 5.2 view the cart

    @Test
    public void cartListsValidLinesFirstAndTotalsTheCheckedOnes() {
        logIn();
        // p5-s2 is added first, yet it must be listed last, after the two valid lines. The three
        // lines plus the invalid-lines footer make the adapter count 4.
        addToCart("p5", "p5-s2", 1);   // out of stock
        addToCart("p1", "p1-s1", 2);
        addToCart("p2", "p2-s1", 1);
        final ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        final ListView list = cart.findViewById(R.id.shopping_cart_list_lv);
        waitUntil(() -> list.getAdapter().getCount() == 4);   // three lines and the footer
        settle(100);

        // Row 0 is p1-s1 with quantity 2, so its line total is 2 × 59.00 = 118.00.
        assertEquals("水润保湿面霜 50g", shownRowText(list, 0, R.id.sc_item_title));
        assertEquals("x2", shownRowText(list, 0, R.id.sc_item_size_quantity_tv));
        assertEquals("118.00", shownRowText(list, 0, R.id.sc_item_totalPrice));
        assertEquals("氨基酸洗面奶 120ml", shownRowText(list, 1, R.id.sc_item_title));
        assertEquals("轻薄纸尿裤", shownRowText(list, 2, R.id.sc_item_title));
        // The out-of-stock row shows its disabled title and hides its checkbox, so it can never be
        // checked or counted in the total.
        assertEquals(View.VISIBLE, shownRow(list, 2).findViewById(R.id.sc_disabled_title_layout).getVisibility());
        assertEquals(View.GONE, shownRow(list, 2).findViewById(R.id.sc_cb).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.shopping_disable_foot_tv).getVisibility());

        // Select-all checks only the two valid lines, so the label counts 2. The total is 118.00 +
        // 39.00 = 157.00, which puts p2-s1 at 39.00 each.
        click(cart, R.id.shopping_cart_all_cb);
        assertEquals("全选(2)", text(cart, R.id.shopping_cart_all_cb_tv));
        assertEquals("合计：¥157.00", text(cart, R.id.shopping_cart_total_price_tv));
        // Unchecking the second row leaves only p1 checked, giving a count of 1 and a total of
        // 118.00. Select-all clears because not every valid line is checked any more.
        click(shownRow(list, 1), R.id.sc_cb);
        assertEquals("全选(1)", text(cart, R.id.shopping_cart_all_cb_tv));
        assertEquals("合计：¥118.00", text(cart, R.id.shopping_cart_total_price_tv));
        assertFalse(((android.widget.CheckBox) cart.findViewById(R.id.shopping_cart_all_cb)).isChecked());

        // Tapping a row body, rather than its checkbox, opens that line's product and passes the
        // product id in the "id" extra.
        click(shownRow(list, 1), R.id.sc_item_layout);
        Intent product = nextScreen(cart);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("p2", product.getStringExtra("id"));
        // a finger on the back arrow closes the cart
        View bar = cart.findViewById(R.id.base_toolbar);
        long t = SystemClock.uptimeMillis();
        // The two events share the downTime t and are 50 ms apart at the same point (10, 10), so
        // the toolbar receives them as one tap rather than two separate touches.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertTrue(cart.isFinishing());
    }

    @Test
    public void emptyCartOffersToGoShopping() {
        logIn();
        final ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        // With no lines, the empty layout appears and the bottom bar is hidden. The go-shopping
        // text opens CategoryActivity.
        waitUntil(() -> cart.findViewById(R.id.shopping_cart_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cart.findViewById(R.id.shopping_cart_bottom_layout).getVisibility());
        click(cart, R.id.shopping_cart_empty_text);
        assertEquals(CategoryActivity.class.getName(), nextScreen(cart).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ 5.3 / 5.4 change a line

    @Test
    public void changeQuantityWithinOneTo99AndChangeSku() {
        logIn();
        // p1 starts at the lower bound 1 and p2 at the upper bound 99, so each limit can be pushed
        // against. With no invalid line there is no footer, which makes the count 2.
        addToCart("p1", "p1-s1", 1);
        addToCart("p2", "p2-s1", 99);
        final ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        final ListView list = cart.findViewById(R.id.shopping_cart_list_lv);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The toolbar menu switches the cart into edit mode. The buy button shows this by changing
        // to the delete label.
        click(cart, R.id.base_toolbar_menu);
        settle(100);
        assertEquals("删除", text(cart, R.id.shopping_cart_buy_tv));

        click(shownRow(list, 0), R.id.sc_sub);   // already 1: nothing is sent
        click(shownRow(list, 1), R.id.sc_add);   // already 99: nothing is sent
        settle(300);
        // After the presses at the limits, the server still holds 1 and 99, which proves neither
        // press sent a change.
        assertEquals(1, cartLine("p1").getQuantity());
        assertEquals(99, cartLine("p2").getQuantity());

        // Raising p1 from 1 to 2 updates both the row and the server line, and the row total
        // becomes 2 × 59.00 = 118.00.
        click(shownRow(list, 0), R.id.sc_add);
        waitUntil(() -> "2".equals(shownRowText(list, 0, R.id.sc_count)));
        assertEquals("118.00", shownRowText(list, 0, R.id.sc_item_totalPrice));
        assertEquals(2, cartLine("p1").getQuantity());

        // The SKU popup opens with the line's own option chosen, so it can be confirmed as it is.
        click(shownRow(list, 0), R.id.sc_item_edit_size);
        waitUntil(() -> latestPopup() != null && latestPopup().isShowing());
        final View pop = popup();
        // Opened from a cart line, the popup hides its add-to-cart button. ppz_add raises the
        // preselected quantity from 2 to 3, and ppz_btn2 saves the change and closes the popup.
        assertEquals(View.GONE, pop.findViewById(R.id.ppz_btn1).getVisibility());
        click(pop, R.id.ppz_add);
        click(pop, R.id.ppz_btn2);
        waitUntil(() -> "3".equals(shownRowText(list, 0, R.id.sc_count)));
        assertFalse(latestPopup().isShowing());

        click(shownRow(list, 0), R.id.sc_item_edit_size);
        waitUntil(() -> latestPopup().isShowing());
        // The pop view from the first opening is tapped again, so the popup is reused. Choosing
        // 100g moves the line to SKU p1-s2 at 99.00 each, giving 3 × 99.00 = 297.00, and the
        // quantity of 3 carries over.
        tapTag(pop, "100g");
        click(pop, R.id.ppz_btn2);
        waitUntil(() -> "100g".equals(shownRowText(list, 0, R.id.sc_item_edit_size)));
        assertEquals("297.00", shownRowText(list, 0, R.id.sc_item_totalPrice));
        assertEquals("p1-s2", cartLine("p1").getRealSkuId());
        assertEquals("p1-s2", ((LMShoppingCartBean) list.getAdapter().getItem(0)).getSkuId());   // what checkout sends
        assertEquals(3, cartLine("p1").getQuantity());
    }

    // ------------------------------------------------------------------ 5.5 delete lines

    @Test
    public void deleteCheckedLinesAndInvalidLinesAfterConfirming() {
        logIn();
        addToCart("p1", "p1-s1", 1);
        addToCart("p2", "p2-s1", 1);
        // The rows come out as p1, p2, p5 and then the footer, so the count is 4.
        addToCart("p5", "p5-s2", 1);   // out of stock
        final ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        final ListView list = cart.findViewById(R.id.shopping_cart_list_lv);
        waitUntil(() -> list.getAdapter().getCount() == 4);
        click(cart, R.id.base_toolbar_menu);
        settle(100);
        // In edit mode only the second row, p2, is checked, so the buy button deletes that one
        // line, and only after a confirm dialog.
        click(shownRow(list, 1), R.id.sc_cb);
        click(cart, R.id.shopping_cart_buy_tv);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除选中的商品吗？", ((TextView) confirm.findViewById(R.id.dialog_msg_tv)).getText().toString());
        // Cancelling the dialog leaves all three server lines in place.
        click(confirm, R.id.dialog_msg_negative_btn);
        settle(200);
        assertEquals(3, cartLines().size());

        click(cart, R.id.shopping_cart_buy_tv);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_msg_positive_btn);
        waitUntil(() -> list.getAdapter().getCount() == 3);   // p1, p5 and the footer that clears p5
        assertEquals(2, cartLines().size());
        assertNull(cartLine("p2"));
        // The total reads 0.00 because the deleted line was the only checked one. Checking p1
        // afterwards makes the select-all count 1.
        assertEquals("合计：¥0.00", text(cart, R.id.shopping_cart_total_price_tv));
        settle(100);
        click(shownRow(list, 0), R.id.sc_cb);
        assertEquals("全选(1)", text(cart, R.id.shopping_cart_all_cb_tv));

        // The footer also asks before it acts. Confirming removes p5 and the footer with it, which
        // leaves a single row.
        click(cart, R.id.shopping_disable_foot_tv);
        Dialog clear = ShadowDialog.getLatestDialog();
        assertEquals("确认删除所有失效商品吗？", ((TextView) clear.findViewById(R.id.dialog_msg_tv)).getText().toString());
        click(clear, R.id.dialog_msg_positive_btn);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, cartLines().size());
        assertNull(cartLine("p5"));
    }

    // ------------------------------------------------------------------ 5.6 / 5.7 to the order confirmation

    @Test
    public void checkOutTheCheckedCartLines() {
        logIn();
        addToCart("p1", "p1-s1", 2);
        addToCart("p2", "p2-s1", 1);
        final ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        final ListView list = cart.findViewById(R.id.shopping_cart_list_lv);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        settle(100);
        // With no line checked, the buy button launches nothing, which nextScreen confirms as
        // null.
        click(cart, R.id.shopping_cart_buy_tv);   // nothing checked: nothing happens
        settle(300);
        assertNull(nextScreen(cart));

        click(shownRow(list, 0), R.id.sc_cb);
        click(cart, R.id.shopping_cart_buy_tv);
        Intent next = waitForNextScreen(cart);
        assertEquals(AffirmOrderActivity.class.getName(), next.getComponent().getClassName());
        // A checkout from the cart passes sourceType 2, while the addToCart helper sends 1 when it
        // creates lines.
        assertEquals(2, next.getIntExtra("sourceType", 0));
        AffirmOrderActivity affirm = start(AffirmOrderActivity.class, next);
        // Only the checked p1 line, 2 × 59.00, reaches the confirmation, so both price fields read
        // 118.00 and p2 stays behind.
        assertEquals("118.00", text(affirm, R.id.affirm_order_all_total_price));
        assertEquals("￥118.00", text(affirm, R.id.affirm_order_productPrice));
    }

    @Test
    public void buyNowFromTheSkuPopup() {
        logIn();
        final ProductDetailActivity detail = start(ProductDetailActivity.class, ProductDetailActivity.startAction(context(), "p3"));
        waitUntil(() -> "每日坚果礼盒 30袋".equals(text(detail, R.id.product_detail_name)));
        click(detail, R.id.product_detail_buy);
        View pop = popup();
        // Buy-now gives the same missing-option toast as add-to-cart.
        click(pop, R.id.ppz_btn2);
        assertEquals("请选择商品属性", latestToast());
        // After the 盐焗味 tag, two ppz_add taps take the quantity from 1 to 3, so 267.00 / 3 = 89.00
        // each. The cart stays empty, which shows that buy-now never creates a cart line.
        tapTag(pop, "盐焗味");
        click(pop, R.id.ppz_add);
        click(pop, R.id.ppz_add);
        click(pop, R.id.ppz_btn2);
        Intent next = waitForNextScreen(detail);
        assertEquals(AffirmOrderActivity.class.getName(), next.getComponent().getClassName());
        AffirmOrderActivity affirm = start(AffirmOrderActivity.class, next);
        assertEquals("267.00", text(affirm, R.id.affirm_order_all_total_price));
        assertTrue(cartLines().isEmpty());
    }

    // ------------------------------------------------------------------ 5.8 confirm the order

    @Test
    public void confirmTheOrderWithAnAddressAndAMessage() {
        logIn();
        addToCart("p1", "p1-s1", 2);
        AffirmOrderActivity affirm = start(AffirmOrderActivity.class, cartCheckout());
        // Ordinary goods keep the ID-card field hidden. Submitting without an address stops at the
        // choose-address toast.
        assertEquals(View.GONE, affirm.findViewById(R.id.affirm_order_id_card_layout).getVisibility());
        click(affirm, R.id.affirm_order_submit_order);
        assertEquals("请选择收货地址", latestToast());

        // No address yet: the address book offers to add one (MyAddressActivity's form is the
        // address jobs'); once it reports the save, the book reloads and the new one is picked.
        click(affirm, R.id.affirm_order_address_empty_layout);
        Intent bookIntent = nextScreen(affirm);
        final AddressBookActivity book = start(AddressBookActivity.class, bookIntent);
        waitUntil(() -> book.findViewById(R.id.my_address_list_empty_layout).getVisibility() == View.VISIBLE);
        click(book, R.id.my_address_list_add_btn);
        Intent add = nextScreen(book);
        assertEquals(MyAddressActivity.class.getName(), add.getComponent().getClassName());
        addAddress("张三", "13900000000");
        // receiveResult is given the very intent the book launched, so the book matches the result
        // to its own add request.
        Shadows.shadowOf(book).receiveResult(add, Activity.RESULT_OK, new Intent());
        // This overload taps the first row of the reloaded list and passes the book's result to
        // the confirmation, which then shows the name and the full address.
        pickAddress(affirm, bookIntent, book);
        assertEquals("张三", text(affirm, R.id.affirm_order_address_name));
        assertEquals("浙江省杭州市西湖区文三路 1 号", text(affirm, R.id.affirm_order_address_details));

        ListView packages = affirm.findViewById(R.id.affirm_order_lv);
        settle(100);
        // The leave-message field on the first package row opens a popup. Its text is written back
        // into the row only when the popup's button is pressed.
        click(shownRow(packages, 0), R.id.affirm_order_item_et);
        View message = popup();
        ((TextView) message.findViewById(R.id.pop_leave_message_et)).setText("请周末送货");
        click(message, R.id.pop_leave_message_btn);
        settle(100);
        assertEquals("请周末送货", shownRowText(packages, 0, R.id.affirm_order_item_et));

        click(affirm, R.id.affirm_order_submit_order);
        // Submitting opens the cashier with real_charge_price 118.00 and finishes the
        // confirmation. The cart ends up empty, and the message is stored on the server as the
        // order's comments.
        Intent pay = waitForNextScreen(affirm);
        assertEquals(PayListActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("118.00", pay.getStringExtra("real_charge_price"));
        assertTrue(affirm.isFinishing());
        LMOrderBean order = unpaidOrders().get(0);
        // The detail lookup needs both the purchase instance id and the order id of the first
        // order in the list.
        LMContentResponse<LMOrderDetailBean> detail = fetch(cb -> LMNetApiManager.getManager().apiGetOrderDetail(order.getPurchaseInsId(), order.getOrderId(), cb));
        assertEquals("请周末送货", detail.getResultContent().getComments());
        assertTrue(cartLines().isEmpty());
    }

    @Test
    public void idCardFieldShowsForCrossBorderGoodsWhichGoInTheirOwnOrder() {
        logIn();
        // p4 alone is enough to make the ID-card field visible. The address is saved before the
        // confirmation starts, so pickAddress finds it straight away.
        addToCart("p4", "p4-s1", 1);
        addToCart("p2", "p2-s1", 1);
        addAddress("张三", "13900000000");
        AffirmOrderActivity affirm = start(AffirmOrderActivity.class, cartCheckout());
        assertEquals(View.VISIBLE, affirm.findViewById(R.id.affirm_order_id_card_layout).getVisibility());
        type(affirm, R.id.affirm_order_id_card_et, "330106199001011234");
        pickAddress(affirm);
        click(affirm, R.id.affirm_order_submit_order);
        Intent pay = waitForNextScreen(affirm);
        // One payment covers both orders: 288.00 = 249.00 for p4 + 39.00 for p2. The server holds
        // two unpaid orders because p4 goes into an order of its own.
        assertEquals("288.00", pay.getStringExtra("real_charge_price"));
        assertEquals(2, unpaidOrders().size());
    }

    // ------------------------------------------------------------------ 5.9 pay

    @Test
    public void payWithAlipayThatAnswersUnpaidKeepsTheOrderUnpaid() {
        logIn();
        // placeOrder buys one p1-s1, so the cashier shows 59.00, and the WeChat row is hidden
        // here.
        Intent payIntent = placeOrder();
        final PayListActivity pay = start(PayListActivity.class, payIntent);
        assertEquals("59.00", text(pay, R.id.payment_method_price));
        assertEquals(View.GONE, pay.findViewById(R.id.pay_list_wechat_layout).getVisibility());

        // The pay button is disabled until a method is checked. Tapping the Alipay row checks its
        // box and enables the button.
        assertFalse(pay.findViewById(R.id.pay_list_pay_tv).isEnabled());
        click(pay, R.id.pay_list_alipay_layout);
        assertTrue(((android.widget.CheckBox) pay.findViewById(R.id.pay_list_alipay_cb)).isChecked());
        assertTrue(pay.findViewById(R.id.pay_list_pay_tv).isEnabled());
        click(pay, R.id.pay_list_pay_tv);
        // Paying first requests READ_PHONE_STATE with request code 4097. The test grants the
        // permission and calls onRequestPermissionsResult itself with that same code, because
        // Robolectric only records the request.
        waitUntil(() -> Shadows.shadowOf(pay).getLastRequestedPermission() != null);
        assertEquals(4097, Shadows.shadowOf(pay).getLastRequestedPermission().requestCode);
        Shadows.shadowOf(context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        pay.onRequestPermissionsResult(4097, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        // With nothing queued on PayTask, the payment ends as cancelled. The toast shows, the
        // cashier stays open, no screen is launched and the order remains unpaid.
        waitUntil(() -> "支付已取消".equals(latestToast()));
        assertFalse(pay.isFinishing());
        assertNull(nextScreen(pay));
        assertEquals(1, unpaidOrders().size());
    }

    @Test
    public void alipayResultCodesLeadToSuccessOrToTheirMessage() {
        logIn();
        Intent payIntent = placeOrder();
        // The permission is granted before any tap here, so no step of this test has to answer a
        // permission request.
        Shadows.shadowOf(context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        final PayListActivity failed = start(PayListActivity.class, payIntent);
        // Status "4000" must produce an AlertDialog with the failure message, and its positive
        // button closes the cashier.
        PayTask.setNextResult(Collections.singletonMap("resultStatus", "4000"));
        click(failed, R.id.pay_list_alipay_layout);
        click(failed, R.id.pay_list_pay_tv);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("支付失败", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed.isFinishing());

        // The batch is marked paid on the server before status "9000" is queued. The cashier then
        // finishes and opens PaySuccessActivity, whose go-to-order button opens OrderListActivity.
        server.markPaid(payIntent.getStringExtra("batch_id"));
        final PayListActivity paid = start(PayListActivity.class, payIntent);
        PayTask.setNextResult(Collections.singletonMap("resultStatus", "9000"));
        click(paid, R.id.pay_list_alipay_layout);
        click(paid, R.id.pay_list_pay_tv);
        Intent next = waitForNextScreen(paid);
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(paid.isFinishing());
        PaySuccessActivity success = start(PaySuccessActivity.class, next);
        click(success, R.id.pay_success_go_to_order);
        assertEquals(OrderListActivity.class.getName(), nextScreen(success).getComponent().getClassName());

        // A cashier started with the tb1 and o1 values meets the same "9000" status but opens
        // GroupBuyOrderSuccessActivity instead.
        Intent group = PayListActivity.startAction(context(), payIntent.getStringExtra("batch_id"), "59.00", "tb1", "o1");
        final PayListActivity groupPay = start(PayListActivity.class, group);
        PayTask.setNextResult(Collections.singletonMap("resultStatus", "9000"));
        click(groupPay, R.id.pay_list_alipay_layout);
        click(groupPay, R.id.pay_list_pay_tv);
        next = waitForNextScreen(groupPay);
        assertEquals(GroupBuyOrderSuccessActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void weChatPayResultOpensTheSuccessScreenAndClosesTheCashier() {
        logIn();
        Intent payIntent = placeOrder();
        // The cashier is opened first so the test can tell whether a WeChat result closes it. Each
        // WXPayEntryActivity is fed a PayResp directly.
        PayListActivity pay = start(PayListActivity.class, payIntent);

        WXPayEntryActivity cancelled = start(WXPayEntryActivity.class);
        // A user cancel shows a toast and finishes only the entry activity. The cashier stays
        // open.
        cancelled.onResp(payResp(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertEquals("已取消微信支付", latestToast());
        assertTrue(cancelled.isFinishing());
        assertFalse(pay.isFinishing());

        WXPayEntryActivity ok = start(WXPayEntryActivity.class);
        // ERR_OK with an empty extData opens PaySuccessActivity and finishes the open cashier. The
        // main looper is idled before the checks so that posted work has run.
        ok.onResp(payResp(BaseResp.ErrCode.ERR_OK, ""));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PaySuccessActivity.class.getName(), nextScreen(ok).getComponent().getClassName());
        assertTrue(pay.isFinishing());

        WXPayEntryActivity group = start(WXPayEntryActivity.class);
        // An extData JSON carrying orderId and teamBuyingId sends the success to the group-buy
        // screen instead.
        group.onResp(payResp(BaseResp.ErrCode.ERR_OK, "{\"orderId\":\"o1\",\"teamBuyingId\":\"tb1\"}"));
        Intent next = nextScreen(group);
        assertEquals(GroupBuyOrderSuccessActivity.class.getName(), next.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ 5.10 leave the cashier

    @Test
    public void leavingTheCashierAsksFirstThenOpensTheOrderList() {
        logIn();
        Intent payIntent = placeOrder();
        PayListActivity pay = start(PayListActivity.class, payIntent);
        // Both the toolbar arrow and the back key ask before leaving. Pressing negative keeps the
        // cashier open.
        click(pay, R.id.base_toolbar_navigation);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("订单尚未支付，确定要离开收银台吗？", ((TextView) ask.findViewById(R.id.dialog_msg_tv)).getText().toString());
        click(ask, R.id.dialog_msg_negative_btn);
        assertFalse(pay.isFinishing());

        // onKeyDown is called directly with a back-key down event, rather than through a
        // dispatched key press.
        pay.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        click(ShadowDialog.getLatestDialog(), R.id.dialog_msg_positive_btn);
        assertTrue(pay.isFinishing());
        Intent next = nextScreen(pay);
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());

        // A cashier started with the group values leaves to GroupBuyOrderListActivity instead of
        // the order list.
        PayListActivity groupPay = start(PayListActivity.class,
                PayListActivity.startAction(context(), payIntent.getStringExtra("batch_id"), "59.00", "tb1", "o1"));
        click(groupPay, R.id.base_toolbar_navigation);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_msg_positive_btn);
        assertEquals(GroupBuyOrderListActivity.class.getName(), nextScreen(groupPay).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    private static void addToCart(String productId, String skuId, int quantity) {
        // The request uses the same value for realSkuId and skuId, an extra price of "0" and
        // sourceType 1. The reply from fetch is ignored.
        LMCartAddRequest request = new LMCartAddRequest();
        request.setProductId(productId);
        request.setRealSkuId(skuId);
        request.setSkuId(skuId);
        request.setQuantity(quantity);
        request.setExtraPrice("0");
        request.setSourceType(1);
        fetch(cb -> api().apiAddCartFromPlatform(request, cb));
    }

    private static List<LMShoppingCartBean> cartLines() {
        // The list includes out-of-stock lines, which is why the delete test counts p5 among them.
        LMListResponse<LMShoppingCartBean> reply = fetch(cb -> api().apiGetCartList(cb));
        return reply.getResultContent();
    }

    private static LMShoppingCartBean cartLine(String productId) {
        // This is a linear scan that returns the first line whose product id matches, or null when
        // none does. assertNull on its result is how the tests prove a deletion. productId must be
        // non-null.
        for (LMShoppingCartBean line : cartLines()) {
            if (productId.equals(line.getProductId())) {
                return line;
            }
        }
        return null;
    }

    private static List<LMOrderBean> unpaidOrders() {
        // Requests the buyer order list with the arguments (1, 0, 10). The tests read its size as
        // the number of orders awaiting payment.
        LMListResponse<LMOrderBean> reply = fetch(cb -> api().apiGetOrderListForBuyer(1, 0, 10, cb));
        return reply.getResultContent();
    }

    private static void addAddress(String name, String phone) {
        // Saves a primary address of type "2". Every test address shares the same region codes and
        // street line, so only the name and phone vary.
        LMUserAddressBean address = new LMUserAddressBean();
        address.setContactor(name);
        address.setContactTel(phone);
        address.setProvince("330000");
        address.setCity("330100");
        address.setCounty("330106");
        address.setDetailAddr("文三路 1 号");
        address.setPrimaryFlag(true);
        address.setType("2");
        fetch(cb -> api().apiAddUserAddress(address, cb));
    }

    /** Checks every line of the cart out and returns the intent of the order confirmation. */
    private static Intent cartCheckout() {
        // Starts a new cart screen, waits for at least one row, selects all valid lines and
        // presses buy. The confirmation intent that comes back is then started by the caller.
        final ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        final ListView list = cart.findViewById(R.id.shopping_cart_list_lv);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        click(cart, R.id.shopping_cart_all_cb);
        click(cart, R.id.shopping_cart_buy_tv);
        return waitForNextScreen(cart);
    }

    /** Picks the first of my addresses from the address book, as the order confirmation asks. */
    private static void pickAddress(AffirmOrderActivity affirm) {
        // Opens the address book from the empty-address area. The assertion makes sure the tap
        // really launched the book before its rows are read.
        click(affirm, R.id.affirm_order_address_empty_layout);
        Intent bookIntent = nextScreen(affirm);
        assertEquals(AddressBookActivity.class.getName(), bookIntent.getComponent().getClassName());
        pickAddress(affirm, bookIntent, start(AddressBookActivity.class, bookIntent));
    }

    private static void pickAddress(AffirmOrderActivity affirm, Intent bookIntent, AddressBookActivity book) {
        final ListView addresses = book.findViewById(R.id.my_address_list_lv);
        // Waits until the adapter exists and holds at least one address, then taps the first child
        // at position 0. The book must finish with a result, and that result is delivered to the
        // confirmation together with the intent the confirmation itself launched.
        waitUntil(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() > 0);
        settle(100);
        addresses.performItemClick(addresses.getChildAt(0), 0, 0);
        assertTrue(book.isFinishing());
        Shadows.shadowOf(affirm).receiveResult(bookIntent, Activity.RESULT_OK, Shadows.shadowOf(book).getResultIntent());
    }

    /** Buys one 50g cream through the cart and the order confirmation; returns the cashier's intent. */
    private static Intent placeOrder() {
        // Chains the cart line, the address, the checkout, the address pick and the submit. Each
        // call creates one new 59.00 order and returns the cashier intent.
        addToCart("p1", "p1-s1", 1);
        addAddress("张三", "13900000000");
        AffirmOrderActivity affirm = start(AffirmOrderActivity.class, cartCheckout());
        pickAddress(affirm);
        click(affirm, R.id.affirm_order_submit_order);
        return waitForNextScreen(affirm);
    }

    private static PayResp payResp(int errCode, String extData) {
        // Only errCode and extData are set, since those are the two fields the WeChat tests vary.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = extData;
        return resp;
    }

    /** Taps the option tag with this text in the SKU popup. */
    private static void tapTag(View popup, String value) {
        ArrayList<View> found = new ArrayList<>();
        // The first view matching the text is used, and the click goes to its parent. If no option
        // matches, get(0) throws IndexOutOfBoundsException.
        popup.findViewsWithText(found, value, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        idle();
    }
}
