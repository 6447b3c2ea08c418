/*
 * Lists delivery records built from random placeholder data: each order header row is followed by
 * its package rows, which copy the header's creator and order id. initView builds the list and its
 * adapter and registers this activity as the adapter's query-click listener. doAfterInit then
 * fills that adapter, so it relies on initView having run first. The toolbar's search button opens
 * a history pop-up anchored to the list. The pop-up is created once and refilled with a fresh
 * random history on every open.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListViewCompat;
import android.view.View;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.adapter.DeliveryInfoAdapter;
import cc.mibevan.lizmarket.ui.popupwindows.SearchWithHistoryPopWindow;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QueryDeliveryActivity extends BaseToolbarActivity implements DeliveryInfoAdapter.OnDeliveryInfoItemClickQueryListener {

    private ListViewCompat listView;
    private DeliveryInfoAdapter adapter;

    private SearchWithHistoryPopWindow popWindow;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_query_delivery;
    }

    @Override
    protected void initView() {
        listView = (ListViewCompat) findViewById(R.id.query_delivery_listview);
        adapter = new DeliveryInfoAdapter(this);
        adapter.setOnDeliveryInfoItemClickQueryListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.str_query_deliveries);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);

        setMenuButton(R.drawable.ic_nav_search, menuClickListener);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void doAfterInit() {
        adapter.setData(buildDeliveryData());
    }


    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showHistoryPopWindow();
        }
    };

    @Override
    protected int getCustomToolbarId() {
        return R.id.base_toolbar;
    }

    @Override
    protected int getCustomTitleRes() {
        return R.id.base_toolbar_title;
    }

    @Override
    protected int getCustomNavigationLayoutRes() {
        return R.id.base_toolbar_navigation;
    }

    @Override
    protected int getCustomMenuLayoutRes() {
        return R.id.base_toolbar_menu;
    }

    private void showHistoryPopWindow() {
        // Created on the first search tap with an empty list and reused on later taps.
        if (null == popWindow) {
            popWindow = new SearchWithHistoryPopWindow(this, new ArrayList<String>());
        }
        popWindow.show(listView);

        // Refilled after show on every open, so each opening displays a newly generated list
        // rather than the one the window was built with.
        popWindow.refreshData(buildHistoryList());
    }

    private List<String> buildHistoryList() {
        // Seeded with the current time; returns 0 to 23 labelled entries, so the pop-up can
        // receive an empty list.
        Random random = new Random(System.currentTimeMillis());
        List<String> result = new ArrayList<>();
        int count = random.nextInt(24);
        for (int i = 0; i < count; i++) {
            result.add("History [" + i + "]");
        }
        return result;
    }

    /**
     * Builds 8 to 31 rows. Row 0 is always an order, because nextOrder starts at 0 and count - 1
     * is at least 7. Every later row is a package of the latest order unless its index is the one
     * chosen as the next order.
     */
    private List<FakeData> buildDeliveryData() {
        Random random = new Random(System.currentTimeMillis());
        List<FakeData> result = new ArrayList<>();
        int count = random.nextInt(24) + 8;
        int nextOrder = 0;
        int lastCreatorIdx = 0;
        FakeData lastFake = null;
        for (int i = 0; i < count; i++) {
            if (nextOrder == i && nextOrder != count - 1) {
                FakeData newOrder = new FakeData();
                newOrder.creator = "王小明 [" + (lastCreatorIdx++) + "]";
                // A random value below 999999999 is added to a 15-digit base, so the id string
                // always has 15 digits.
                newOrder.orderId = String.valueOf(100000000000000L + random.nextInt(999999999));
                lastFake =  newOrder;
                result.add(newOrder);
                // nextInt(count - 1 - i) yields 0 to count - 2 - i, so the next order falls
                // between i + 2 and count and at least one package follows each order. Example:
                // count 10, i 0 gives 2 to 10; a pick of 4 makes rows 1 to 3 packages and row 4 an
                // order.
                nextOrder = random.nextInt(count - 1 - i) + 2 + i;
                // A pick of count - 1 or more resets nextOrder to the current i, which no later
                // index equals, so every remaining row becomes a package of this order. For
                // example, with count 10 and i 0, picks of 9 or 10 do this. Order rows therefore
                // only occur below count - 1, which keeps nextInt's bound at least 1.
                if (nextOrder <= i + 1 || nextOrder >= count - 1) {
                    nextOrder = i;
                }
            }
            else {
                FakeDataPackage fakePkg = new FakeDataPackage();
                // lastFake is never null here, because row 0 is always an order.
                fakePkg.creator = lastFake.creator;
                fakePkg.orderId = lastFake.orderId;
                // Java's % keeps the sign: negative odd values give -1 and also choose delivered,
                // while even values of either sign choose undelivered.
                fakePkg.status = random.nextInt() % 2 == 0 ? FakeDataPackage.ORDER_STATUS_UNDELIVERIED : FakeDataPackage.ORDER_STATUS_DELIVERIED;
                fakePkg.name = "[" + i + "] Product Product Product Product Product Product Product Product Product";
                result.add(fakePkg);
            }
        }
        return result;
    }

    @Override
    public void onClickQueryDelivery(FakeData data) {
        // For an order row this prints Object's default toString, since only FakeDataPackage
        // overrides it.
        JLog.T(TAG, "onClickQueryDelivery--->[data]:" + data.toString());
    }



    /**
     * Row model for an order header. type separates it from FakeDataPackage rows, which reuse
     * creator and orderId.
     */
    public static class FakeData {
        public static final int DATA_TYPE_ORDER_INFO = 1;
        public static final int DATA_TYPE_PACKAGE_INFO = 2;

        public FakeData() {
            this.type = DATA_TYPE_ORDER_INFO;
        }

        protected int type = DATA_TYPE_ORDER_INFO;
        protected String creator;
        protected String orderId;

        public int getType() {
            return type;
        }

        public String getCreator() {
            return creator;
        }

        public String getOrderId() {
            return orderId;
        }
    }

    /**
     * Package row: adds a picture resource, a delivery status and a product name to an order row.
     * Its constructor switches type to the package value, and its setters return this so calls can
     * chain.
     */
    public static class FakeDataPackage extends FakeData {

        public static final int ORDER_STATUS_UNDELIVERIED = 1;
        public static final int ORDER_STATUS_DELIVERIED = 2;
        int imgRes = R.drawable.icon_test_square;
        int status = ORDER_STATUS_UNDELIVERIED;
        String name;

        public FakeDataPackage() {
            this.type = DATA_TYPE_PACKAGE_INFO;
        }

        @Override
        public String toString() {
            StringBuffer stringBuffer =  new StringBuffer();
            stringBuffer.append(" [creator]:" + creator);
            stringBuffer.append(" [orderId]:" + orderId);
            stringBuffer.append(" [name]:" + name);
            stringBuffer.append(" [status]:" + status);
            return stringBuffer.toString();
        }

        public int getImgRes() {
            return imgRes;
        }

        public FakeDataPackage setImgRes(int imgRes) {
            this.imgRes = imgRes;
            return this;
        }

        public int getStatus() {
            return status;
        }

        public FakeDataPackage setStatus(int status) {
            this.status = status;
            return this;
        }

        public String getName() {
            return name;
        }

        public FakeDataPackage setName(String name) {
            this.name = name;
            return this;
        }
    }

}
