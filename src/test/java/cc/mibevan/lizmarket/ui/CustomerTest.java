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
import cc.mibevan.lizmarket.bean.LMCustomerBean;
import cc.mibevan.lizmarket.ui.activity.AddCustomerActivity;
import cc.mibevan.lizmarket.ui.activity.CustomerInfoActivity;
import cc.mibevan.lizmarket.ui.activity.CustomerManageActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.widgets.SideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static cc.mibevan.lizmarket.ui.AddressTest.PHONE;
import static cc.mibevan.lizmarket.ui.AddressTest.addCustomer;
import static cc.mibevan.lizmarket.ui.AddressTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CustomerTest extends AppTestBase {

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(((LMCustomerBean) list.getAdapter().getItem(i)).getNickName());
        }
        return out;
    }

    @Test
    public void customersAreListedByPinyinWithALetterSideBar() {
        logIn(PHONE);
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
        waitUntil(() -> names(list).size() == 12);
        assertEquals(Arrays.asList("阿强", "Bob", "陈一", "丁二", "李四", "孙七", "王五", "吴九", "张三", "赵六", "周八", "8号客户"), names(list));
        assertEquals("共12位客户", ((TextView) manage.findViewById(R.id.customer_list_footer_customer_num_txt)).getText().toString());
        View first = list.getChildAt(0);
        assertEquals("A", ((TextView) first.findViewById(R.id.icas_title)).getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(9, null, list).findViewById(R.id.icas_title).getVisibility());

        // touching "L" on the side bar shows the letter and jumps to the first L customer
        SideBar bar = manage.findViewById(R.id.custom_address_list_sort_sb);
        TextView letter = manage.findViewById(R.id.custom_address_list_sort_tv);
        float y = bar.getHeight() * (11.5f / SideBar.LETTERS.length);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("L", letter.getText().toString());
        waitUntil(() -> list.getFirstVisiblePosition() == 4);
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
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
        ActivityController<CustomerManageActivity> manageController = Robolectric.buildActivity(CustomerManageActivity.class).setup();
        CustomerManageActivity manage = manageController.get();
        waitUntil(() -> manage.findViewById(R.id.customer_address_empty_layout).getVisibility() == View.VISIBLE);
        click(manage, R.id.customer_address_add_btn);
        Intent next = nextScreen(manage);
        manageController.pause().stop();

        AddCustomerActivity add = start(AddCustomerActivity.class, next);
        click(add, R.id.add_customer_save_btn);
        assertEquals("请输入客户昵称", AppTestBase.latestToast());
        type(add, R.id.add_customer_nickname_edit, "钱多多");
        click(add, R.id.add_customer_save_btn);
        assertEquals("请输入手机号码", latestToast());
        type(add, R.id.add_customer_phone_edit, "23912345678");
        click(add, R.id.add_customer_save_btn);
        assertEquals("请输入11位正确的手机号码", latestToast());
        type(add, R.id.add_customer_phone_edit, "13912345678");
        type(add, R.id.add_customer_reference_edit, "朋友介绍");
        click(add, R.id.add_customer_save_btn);
        waitUntil(add::isFinishing);
        assertEquals("添加客户成功", latestToast());

        manageController.restart().resume();
        ListView list = manage.findViewById(R.id.custom_address_list_sort_lv);
        waitUntil(() -> names(list).size() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("钱多多", ((TextView) row.findViewById(R.id.icas_name)).getText().toString());
        assertEquals("朋友介绍", ((TextView) row.findViewById(R.id.icas_remark)).getText().toString());
        assertEquals("13912345678", ((TextView) row.findViewById(R.id.icas_phone)).getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
