/*
 * A full-screen filter popup sliding in from the right, listing option groups built in code:
 * brand, category and a third group. Each ProductScreenBean keeps allList with every option,
 * minList with the first adapter.defCount options, and list with the subset currently handed to
 * the adapter. Groups start collapsed; the adapter's callback toggles one group between its short
 * and full lists and refreshes the view. show dims the host activity before displaying the popup.
 */
package cc.mibevan.lizmarket.ui.popupwindows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.ProductScreenBean;
import cc.mibevan.lizmarket.ui.adapter.ProductScreenAdapter;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品筛选公共的弹框
 */
public class ProductScreenPopupWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    View contentView;
    // 控件
    private ListView listView;

    /**
     * One bean per filter group, shared with the adapter and changed in place by the
     * expand/collapse callback.
     */
    private List<ProductScreenBean> screenList;

    @SuppressLint("WrongConstant")
    public ProductScreenPopupWindow(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.pop_product_screen, null, false);
        listView = (ListView) contentView.findViewById(R.id.product_screen_lv);
        //这里数据直接在页面代码
        loadScreenData();
        initExtras();
        PopupWindowUtil.initPopup(this.context, this,
                contentView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Each setSoftInputMode call replaces the whole mode, so only SOFT_INPUT_ADJUST_RESIZE
        // takes effect.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.AnimPopRightIn);
    }

    private void loadScreenData() {
        screenList = new ArrayList<>();

        ProductScreenBean titleBean = new ProductScreenBean();
        titleBean.name = "品牌";
        titleBean.allList = new ArrayList<>();

        titleBean.allList.add("惠氏");
        titleBean.allList.add("奔腾");
        titleBean.allList.add("AUX/奥克AUX/奥克");
        titleBean.allList.add("安儿乐");
        titleBean.allList.add("AUX/奥克");
        titleBean.allList.add("美素佳儿");
        titleBean.allList.add("美赞臣");
        titleBean.allList.add("花王");

        ProductScreenBean titleBean1 = new ProductScreenBean();
        titleBean1.name = "分类";
        titleBean1.allList = new ArrayList<>();

        titleBean1.allList.add("奶粉");
        titleBean1.allList.add("面膜");
        titleBean1.allList.add("家居");
        titleBean1.allList.add("服饰");
        titleBean1.allList.add("日用百货");
        titleBean1.allList.add("美妆个护");
        titleBean1.allList.add("零食生鲜");

        ProductScreenBean titleBean2 = new ProductScreenBean();
        titleBean2.name = "哈哈";
        titleBean2.allList = new ArrayList<>();

        titleBean2.allList.add("奶粉哈哈");
        titleBean2.allList.add("面膜");

        screenList.add(titleBean);
        screenList.add(titleBean1);
        screenList.add(titleBean2);

        // The adapter is created before the collapsed lists are built because their length comes
        // from its defCount.
        final ProductScreenAdapter adapter = new ProductScreenAdapter(context, R.layout.item_product_screen, screenList);

        if (screenList != null && screenList.size() > 0) {
            for (int i = 0; i < screenList.size(); i++) {
                ProductScreenBean screenBean = screenList.get(i);

                screenBean.minList = new ArrayList<>();
                screenBean.list = new ArrayList<>();

                // Copies at most defCount options. With a defCount of 3, the 8 brands give 3
                // entries and the 2-option group keeps both.
                for (int j = 0; j < screenBean.allList.size(); j++) {
                    if (j >= adapter.defCount) {
                        break;
                    } else {
                        screenBean.minList.add(screenBean.allList.get(j));
                    }
                }
                // Each group starts showing its collapsed subset.
                screenBean.list.clear();
                screenBean.list.addAll(screenBean.minList);
            }
        }

        listView.setAdapter(adapter);

        adapter.setOnClickAllDataImgListener(new ProductScreenAdapter.OnClickAllDataImgListener() {
            @Override
            public void onClickAllDataImgListener(int position) {
                // Example: a brand group showing 3 of 8 options expands to all 8; on the next tap
                // 8 is not below 8, so it collapses back to 3. A 2-option group always takes the
                // collapse branch and keeps both.
                if (screenList.get(position).list.size() < screenList.get(position).allList.size()) {
                    screenList.get(position).list.clear();
                    screenList.get(position).list.addAll(screenList.get(position).allList);
                    adapter.notifyDataSetChanged();
                    // isAllData is a single adapter field for all groups and records only the
                    // direction of the last toggle.
                    adapter.isAllData = true;
                } else {
                    screenList.get(position).list.clear();
                    screenList.get(position).list.addAll(screenList.get(position).minList);
                    adapter.notifyDataSetChanged();
                    adapter.isAllData = false;
                }
            }
        });
    }

    private void initExtras() {

    }

    public void show(View parent) {
        // The context must be an Activity, or this cast throws; the popup is anchored to the right
        // edge.
        ViewUtil.setBackgroundAlpha((Activity) context, 0.4f);
        this.showAtLocation(parent, Gravity.RIGHT, 0, 0);
    }

    public void initData() {

    }

    @Override
    public void onClick(View view) {

    }
}
