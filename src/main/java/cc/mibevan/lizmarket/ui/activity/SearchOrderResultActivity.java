/*
 * Order search result screen that either queries the server with a search string or shows a list
 * of orders passed in through the intent. Both paths fill one list owned by an OrderListAdapter.
 * The adapter is rebuilt in initData so that it uses the order type from the intent.
 * setEmptyLayout switches between the list and the empty view. A failed lookup shows the empty
 * view only when no orders are already on screen.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMOrderBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.OrderListAdapter;
import cc.mibevan.lizmarket.ui.popupwindows.OrderSearchPop;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 查询结果页
 */

public class SearchOrderResultActivity extends BaseToolbarActivity {
    private ListView orderListView;
    private LinearLayout emptyLayout = null;

    private List<LMOrderBean> orderList =null;
    private OrderListAdapter orderAdapter = null;

    private OrderSearchPop orderSearchPop = null;
    /**
     * Default order type given to the adapter when the intent carries no orderType extra.
     */
    private int orderType = 1;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search_order_result;
    }



    @Override
    protected void initView() {

        setTitle(R.string.title_search_order_result);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(SearchOrderResultActivity.this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        orderListView = (ListView) findViewById(R.id.search_order_list_lv);
        emptyLayout = (LinearLayout) findViewById(R.id.search_order_empty_layout);
        // The search popup is created on the first tap and reused afterwards, anchored to the
        // order list.
        setMenuButton(R.drawable.ic_nav_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == orderSearchPop) {
                    orderSearchPop = new OrderSearchPop(mContext);
                }
                orderSearchPop.show(orderListView);
            }
        });


        // Tapping the empty-state text closes the screen.
        findViewById(R.id.search_order_empty_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Gives the list view an adapter here; initData builds a new one once the intent's order
        // type is known.
        setupOrderAdapter();

    }


    @Override
    protected void initWindow() {

    }

    /**
     * true hides the list and shows the empty view; false does the reverse.
     */
    public void setEmptyLayout(boolean isVis) {
        if (isVis) {
            orderListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            orderListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void setupOrderAdapter() {
        // A new list is made on each call, so the new adapter never shares rows with an earlier
        // one.
        orderList = new ArrayList<>();
        orderAdapter = new OrderListAdapter(mContext,R.layout.item_order_list, orderList,orderType);
        orderListView.setAdapter(orderAdapter);
    }


    @Override
    protected void initData() {
        if(null ==mIntent){
            return;
        }

        String searchStr = mIntent.getStringExtra("searchStr");
        List<LMOrderBean> list = (List<LMOrderBean>) mIntent.getSerializableExtra("LMOrderBeanList");
        // orderType must be read before setupOrderAdapter so the rebuilt adapter receives the
        // intent's value.
        orderType = mIntent.getIntExtra("orderType", orderType);
        setupOrderAdapter();

        // A non-empty search string takes priority over a passed list. A passed list is shown as
        // is, and the search menu button is removed by passing -1 and null.
        if (!TextUtils.isEmpty(searchStr)) {
            searchOrders(searchStr);
        } else if(null != list && list.size()>0){
            setMenuButton(-1, null);
            orderList.clear();
            orderList.addAll(list);
            orderAdapter.notifyDataSetChanged();
        }
    }


    private void searchOrders(String searchStr){
        showProgress();
        LMNetApiManager.getManager().apiSearchOrder(searchStr, new CommonHttpCallback() {
            @Override
            public void onResponse(Object o) {
                LMListResponse<LMOrderBean> response = (LMListResponse<LMOrderBean>) o;
                dismissProgress();
                // On a missing or non-"100" reply, any rows already shown stay. The empty view
                // appears only if the list is empty, and a non-null reply is passed to the
                // response error handler.
                if ( response == null || !"100".equals(response.getResultCode())) {
                    if(null ==orderList || orderList.size()<=0){
                        setEmptyLayout(true);
                    }
                    if (null != response) {
                        LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                    }
                    return;
                }

                // Non-null content replaces the rows and shows the list even when it is empty: a
                // reply with zero orders leaves a visible but blank list rather than the empty
                // view.
                if(null != response.getResultContent()){
                    setEmptyLayout(false);
                    orderList.clear();
                    orderList.addAll(response.getResultContent());
                    orderAdapter.notifyDataSetChanged();
                } else {
                    if(null ==orderList || orderList.size()<=0){
                        setEmptyLayout(true);
                    }

                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }

            }

            @Override
            public void onError(Request request, ApiError e, Object o) {
                // Network failures follow the same rule: existing rows stay, and only an empty
                // list switches to the empty view before the error is handled.
                LMErrorResponse lmErrorResponse = (LMErrorResponse) o;
                if(null ==orderList || orderList.size()<=0){
                    setEmptyLayout(true);
                }

                dismissProgress();

                LMNetApiManager.getManager().handleApiError(mContext, e, lmErrorResponse);
            }
        });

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

    @Override
    protected int getCustomMenuLayoutRes() {
        return R.id.base_toolbar_menu;
    }


    /**
     * Builds the intent for the server-search path; the caller starts it.
     */
    public static Intent startAction(Context context, String searchStr){
        Intent intent = new Intent(context, SearchOrderResultActivity.class);
        intent.putExtra("searchStr", searchStr);

        return intent;
    }


    public static Intent startAction(Context context, List<LMOrderBean> list){
        Intent intent = new Intent(context, SearchOrderResultActivity.class);
        // The list is stored as a Serializable extra, so the cast throws ClassCastException unless
        // the List implementation passed in is serializable, as ArrayList is.
        intent.putExtra("LMOrderBeanList", (Serializable) list);

        return intent;
    }

}
