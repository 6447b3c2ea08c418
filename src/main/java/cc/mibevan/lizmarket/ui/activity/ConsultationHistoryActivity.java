/*
 * Displays consultation records built locally from random data instead of being fetched. Each row
 * shows a formatted time, an order number and a text. initView generates the list, wraps it in a
 * CommonAdapter whose convert step fills three text views, and appends a fixed footer. initWindow
 * styles the status bar and toolbar. initData and doAfterInit do nothing, so the list is generated
 * once per activity instance.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListViewCompat;
import android.view.LayoutInflater;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ConsultationHistoryActivity extends BaseToolbarActivity {

    private ListViewCompat historyListView;
    private CommonAdapter<FakeData> historyAdapter;
    private List<FakeData> historyList = new ArrayList<>();
    /**
     * Formats row times in the device's default locale and time zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected int getContentViewId() {
        return R.layout.activity_consultation_history;
    }

    @Override
    protected void initView() {
        historyListView = (ListViewCompat) findViewById(R.id.consultation_history_listview);
        // The footer is added before setAdapter, as ListView requires on older platform versions.
        historyListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.layout_list_no_more_footer_heigh, null));
        // Replaces the empty list from the field initializer with the generated one before the
        // adapter is built over it.
        historyList = generateFakeData();
        historyAdapter = new CommonAdapter<FakeData>(this, R.layout.item_consultation_history, historyList) {
            @Override
            protected void convert(ViewHolder holder, FakeData data, int position) {
                bindItemViews(holder, data, position);
            }

            protected void bindItemViews(ViewHolder viewHolder, FakeData item, int position) {
                viewHolder.setText(R.id.item_consultation_history_time_txt, timeFormat.format(new Date(item.timestamp)));
                // The order line is the localized prefix string followed directly by the 14-digit
                // id.
                viewHolder.setText(R.id.item_consultation_history_order_id_txt, new StringBuffer(getString(R.string.str_order_no_colon)).append(item.orderId).toString());
                viewHolder.setText(R.id.item_consultation_history_content_txt, item.content);
            }
        };
        historyListView.setAdapter(historyAdapter);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.title_consultation_history);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void doAfterInit() {

    }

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

    /**
     * Builds 5 to 12 items, since nextInt(8) yields 0 to 7, then sorts them by timestamp.
     */
    private List<FakeData> generateFakeData() {
        // Seeding with the current time gives each launch a different list.
        Random random = new Random(System.currentTimeMillis());
        int count = 5 + random.nextInt(8);
        List<FakeData> list = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            FakeData item = new FakeData();
            // The first item is stamped now. Each later one is moved back by a product of values
            // in 0-4, 0-59 and 0-59 seconds, at most 4*59*59*1000 = 13,924,000 ms, about 3.9
            // hours. That fits in an int before it widens to long, and any zero factor also gives
            // the current time.
            item.timestamp = index == 0 ? System.currentTimeMillis() : System.currentTimeMillis() - Math.max(0, random.nextInt(5)) * Math.max(0, random.nextInt(60)) * Math.max(0, random.nextInt(60)) * 1000;
            // A value below 99999999 is zero-padded to 14 digits, so 1234 becomes
            // "00000000001234".
            item.orderId = String.format("%014d", random.nextInt(99999999));
            item.content = "Content [" + index + "]";
            list.add(item);
        }
        // newest first
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFakeData((FakeData) lhs, (FakeData) rhs);
            }

            // Returns -1 when the first item is newer, so larger timestamps sort first; equal
            // times compare as 0 and keep their order, because Collections.sort is stable.
            public int compareFakeData(FakeData data1, FakeData data2) {
                return data1.timestamp > data2.timestamp ? -1 : data1.timestamp == data2.timestamp ? 0 : 1;
            }
        });
        return list;
    }

    /**
     * Plain holder for one row; its package-visible fields are set directly by generateFakeData.
     */
    public static class FakeData {
        long timestamp;
        String orderId;
        String content;
    }
}
