/*
 * Shows one refund's detail and lets the user act on it. initData reads the "id" extra and asks
 * LMNetApiManager for the refund detail. On success, setData fills the header, the refunded
 * product list, the task timeline and the bottom buttons. The views and both adapters are created
 * in initView, and the response handler writes into them. The loaded refundDetail is the state
 * shared with the click handlers: it stays null until a load succeeds, and the logistics, sign-for
 * and history actions do nothing while it, or its apply detail, is missing.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMRefundDetailBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.DateUtil;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Implements View.OnClickListener only for the history text. The bottom buttons get their own
 * anonymous listeners in bindClickListeners.
 */
public class MerchantRefundActivity extends BaseToolbarActivity implements View.OnClickListener {



    /**
     * Replaced in initData by the "id" extra, which startAction puts there. getStringExtra returns
     * null when the extra is absent, and that value is passed on to apiRefundDetail as it is.
     */
    String orderId = "";

    private ListView stateListView;
    /**
     * The adapter holds this exact list object. setData clears and refills it in place; assigning
     * a new list would leave the adapter showing the old rows.
     */
    private List<LMRefundDetailBean.TaskListBean> taskList;
    private CommonAdapter<LMRefundDetailBean.TaskListBean> stateAdapter;

    private ListView productListView;
    /**
     * Shared with productAdapter in the same way as taskList, so it is only changed with clear and
     * addAll.
     */
    private List<LMRefundDetailBean.ApplyDetailBean.RefundOrderItemBean> refundItems;
    private CommonAdapter<LMRefundDetailBean.ApplyDetailBean.RefundOrderItemBean> productAdapter;


    private TextView refundStatusText;
    private TextView timeText;
    private TextView amountText;

    private TextView refundCauseText;
    private TextView refundPriceText;
    private TextView refundCountText;
    private TextView refundTimeText;
    private TextView refundNoText;


    /**
     * Shown by setData when the task list contains one of the two buyer task keys it checks for.
     * setData never hides it again.
     */
    private RelativeLayout bottomLayout;
    private TextView logisticsButton;
    private TextView signForButton;




    private ScrollView scrollView;

    /**
     * Null until a detail response with code "100" and non-null content arrives. openLogistics,
     * signFor and onClick check it before use.
     */
    LMRefundDetailBean refundDetail;
    private TextView title3Text;

    @Override
    protected int getContentViewId() {
        return R.layout.merchant_refund_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.str_merchant_refund);
        setTitleColor(ContextCompat.getColor(mContext,R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext,R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext,R.color.white));
        setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        stateListView = (ListView) findViewById(R.id.merchant_refund_state_lv);
        productListView = (ListView) findViewById(R.id.merchant_refund_product_lv);
        scrollView = (ScrollView) findViewById(R.id.merchant_refund_scroll_view);
        refundStatusText = (TextView) findViewById(R.id.merchant_refund_refundStatusStr);
        timeText = (TextView) findViewById(R.id.merchant_refund_time);
        amountText = (TextView) findViewById(R.id.merchant_refund_amount_price);
        // Kept hidden until handleDetailResponse receives usable content, so empty fields are
        // never shown on a failed load.
        scrollView.setVisibility(View.GONE);

        refundCauseText = (TextView) findViewById(R.id.merchant_refund_refund_cause);
        refundPriceText = (TextView) findViewById(R.id.merchant_refund_refund_price);
        refundCountText = (TextView) findViewById(R.id.merchant_refund_refund_count);
        refundTimeText = (TextView) findViewById(R.id.merchant_refund_refund_time);
        refundNoText = (TextView) findViewById(R.id.merchant_refund_refund_no);


        bottomLayout = (RelativeLayout) findViewById(R.id.merchant_refund_bottom_layout);
        logisticsButton = (TextView) findViewById(R.id.merchant_refund_bottom_logistics_tv);
        signForButton = (TextView) findViewById(R.id.merchant_refund_bottom_sign_for_tv);
        title3Text = (TextView) findViewById(R.id.merchant_refund_title_3);
        // Routed to this activity's onClick, which switches on the view id.
        findViewById(R.id.merchant_refund_history_txt).setOnClickListener(this);
        // Must come after the findViewById calls, because initAdapters attaches the adapters to
        // the two list views found above.
        initAdapters();
        bindClickListeners();
    }



    /**
     * 绑定底部按钮点击监听器。
     */
    private void bindClickListeners() {
        // 物流信息图标点击。
        logisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogistics();

            }
        });

        // "签收"点击。
        signForButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               signFor();

            }
        });
    }

    /**
     * Opens the logistics page only when the apply detail carries a non-empty refund order id.
     * That id is passed with the fixed second argument "0".
     */
    private void openLogistics() {
        if (refundDetail != null && refundDetail.getApplyDetail() != null
                && !TextUtils.isEmpty(refundDetail.getApplyDetail().getRefundOrderId())) {
            startActivity(RefundLogisticsInfoActivity.startAction(mContext, refundDetail.getApplyDetail().getRefundOrderId(),"0"));
        }
    }
    /**
     * Shows progress before the request. Both callback paths call dismissProgress, so the dialog
     * closes on success and on failure alike.
     */
    private void signFor() {
        if (refundDetail != null && refundDetail.getApplyDetail() != null) {
            showProgress();

            LMNetApiManager.getManager().apiRefundSignIn(refundDetail.getApplyDetail().getRefundOrderId(), new CommonHttpCallback() {
                @Override
                public void onError(Request request, ApiError error, Object oError) {
                    // Casts the error payload to LMErrorResponse, so the manager must deliver that
                    // type or null here.
                    LMErrorResponse errorResponse = (LMErrorResponse) oError;
                    handleSignInError(request, error, errorResponse);
                }

                @Override
                public void onResponse(Object oResult) {
                    LMContentResponse response = (LMContentResponse) oResult;
                    handleSignInResponse(response);
                }

                // On code "100" the button is put into the same grey, disabled "已签收" state that
                // setData uses for a completed sign-in task, with no reload. Any other code, or a
                // null response, goes to the shared error handler.
                public void handleSignInResponse(LMContentResponse response) {
                    dismissProgress();
                    if (null != response && "100".equals(response.getResultCode())) {
                        // success
                        signForButton.setVisibility(View.VISIBLE);
                        signForButton.setText("已签收");
                        signForButton.setTextColor(ContextCompat.getColor(mContext,R.color.gray_A1A1A1));
                        signForButton.setEnabled(false);
                    } else {
                        LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                    }
                }

                public void handleSignInError(Request request, ApiError error, LMErrorResponse errorResponse) {
                    dismissProgress();
                    LMNetApiManager.getManager().handleApiError(mContext, error, errorResponse);
                }
            });
        }
    }
    private void initAdapters() {
        taskList = new ArrayList<>();
        // Binds one timeline row per task. Icon and text colour follow the task type, and the time
        // text follows the task definition key.
        stateAdapter = new CommonAdapter<LMRefundDetailBean.TaskListBean>(mContext, R.layout.item_refund_state, taskList) {
            @Override
            protected void convert(ViewHolder holder, LMRefundDetailBean.TaskListBean item, int position) {
                bindTaskItem(holder, item, position);
            }

            protected void bindTaskItem(ViewHolder viewHolder, LMRefundDetailBean.TaskListBean item, final int position) {
                View line = viewHolder.getView(R.id.item_refund_line);
                ImageView view = (ImageView) viewHolder.getView(R.id.item_refund_img);

                // Type 2 gets the unfinished icon in grey and type 0 the completed icon in grey.
                // Type 1 gets the finished icon with dark text. No other value changes the colours
                // or icon.
                if (item.getTaskType() == 2) {//未完成
                    viewHolder.setTextColor(R.id.item_refund_state_taskStr, ContextCompat.getColor(mContext, R.color.gray_A1A1A1));
                    viewHolder.setTextColor(R.id.item_refund_state_taskTime, ContextCompat.getColor(mContext, R.color.gray_A1A1A1));
                    view.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_drawback_unfinished));
                } else if (item.getTaskType() == 0) {//完成
                    viewHolder.setTextColor(R.id.item_refund_state_taskStr, ContextCompat.getColor(mContext, R.color.gray_A1A1A1));
                    viewHolder.setTextColor(R.id.item_refund_state_taskTime, ContextCompat.getColor(mContext, R.color.gray_A1A1A1));
                    view.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_drawback_completd));
                } else if (item.getTaskType() == 1) {
                    viewHolder.setTextColor(R.id.item_refund_state_taskStr, ContextCompat.getColor(mContext, R.color.black_444444));
                    viewHolder.setTextColor(R.id.item_refund_state_taskTime, ContextCompat.getColor(mContext, R.color.black_444444));
                    view.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_drawback_finished));
                }
                viewHolder.setText(R.id.item_refund_state_taskStr,item.getTaskStr());
                // Only the "USER_UI_010811206" branch can leave the time text unset: for task
                // types other than 1 or 2 it writes nothing. Every other key writes a time.
                if(item.getTaskDefinitionKey().equals("USER_UI_010811205")){
                    viewHolder.setText(R.id.item_refund_state_taskTime, DateUtil.stampToDate(item.getCreateDate()));
                }else if(item.getTaskDefinitionKey().equals("USER_UI_010811206")){
                    if (item.getTaskType() == 1) {
                        viewHolder.setText(R.id.item_refund_state_taskTime, DateUtil.stampToDate(item.getCreateDate()));
                    }else if (item.getTaskType() == 2) {
                        viewHolder.setText(R.id.item_refund_state_taskTime, DateUtil.stampToDate(item.getCreateDate()));
                    }
                }else if (item.getTaskDefinitionKey().equals("success_refund_amount")){
                    // For "success_refund_amount", a task of type 2 shows the fixed waiting text
                    // instead of a date. Any other type shows its creation date.
                    if (item.getTaskType() == 2) {
                        viewHolder.setText(R.id.item_refund_state_taskTime, "一般1-3个工作日");
                    }else{
                        viewHolder.setText(R.id.item_refund_state_taskTime, DateUtil.stampToDate(item.getCreateDate()));
                    }
                }else{
                    viewHolder.setText(R.id.item_refund_state_taskTime, DateUtil.stampToDate(item.getCreateDate()));
                }
                // Hides the connector line on the last row only. With three tasks, position 2
                // hides it and positions 0 and 1 show it.
                if (position == taskList.size() - 1) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }

            }


        };
        stateListView.setAdapter(stateAdapter);

        refundItems = new ArrayList<>();
        productAdapter = new CommonAdapter<LMRefundDetailBean.ApplyDetailBean.RefundOrderItemBean>(mContext, R.layout.item_after_sale_ing_product, refundItems) {
            @Override
            protected void convert(ViewHolder holder, LMRefundDetailBean.ApplyDetailBean.RefundOrderItemBean item, int position) {
                bindProductItem(holder, item, position);
            }

            protected void bindProductItem(ViewHolder viewHolder, LMRefundDetailBean.ApplyDetailBean.RefundOrderItemBean item, final int position) {
                // A null item leaves the row's views as they were, without binding.
                if (item != null) {
                    ImageView img = (ImageView) viewHolder.getView(R.id.iasi_product_img);//售后进行中-Item-预览图片ImageView
                    GlideUtil.load(mContext, item.getSkuPic(), img, null);
                    viewHolder.setText(R.id.iasi_product_product_name, item.getSkuName());//售后进行中-Item-商品名称TextView
                    // Joins every attribute as name:value followed by a space. Attributes
                    // colour/red and size/L give "colour:red size:L " with a trailing space. Null
                    // attrs give an empty string.
                    String skuValue = "";
                    if (item.getAttrs() != null) {
                        for (int i = 0; i < item.getAttrs().size(); i++) {
                            skuValue = skuValue + item.getAttrs().get(i).getName() + ":" + item.getAttrs().get(i).getValue() + " ";
                        }
                    }
                    viewHolder.setText(R.id.iasi_product_product_sku,skuValue);
                }

            }


        };
        productListView.setAdapter(productAdapter);

    }
    @Override
    protected void initWindow() {

    }

    @Override
    protected void initData() {
        // Without an intent nothing is requested, and the scroll view stays hidden.
        if (mIntent != null) {
            orderId = mIntent.getStringExtra("id");
            loadRefundDetail();
        }
    }

    /**
     * 加载退货信息。
     */
    private void loadRefundDetail() {
        showProgress();
        LMNetApiManager.getManager().apiRefundDetail(orderId, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object oError) {
                LMErrorResponse errorResponse = (LMErrorResponse) oError;
                handleDetailError(request, error, errorResponse);
            }

            @Override
            public void onResponse(Object oResult) {
                // The cast is unchecked; it relies on the manager returning LMContentResponse of
                // LMRefundDetailBean for this call.
                LMContentResponse<LMRefundDetailBean> response = (LMContentResponse<LMRefundDetailBean>) oResult;
                handleDetailResponse(response);
            }

            public void handleDetailResponse(LMContentResponse<LMRefundDetailBean> response) {
                dismissProgress();
                // A "100" response with null content is passed to the error handler, and the
                // scroll view stays hidden. Responses with other codes, or a null response, also
                // go to the error handler.
                if (null != response && "100".equals(response.getResultCode())) {
                    // success
                    if (null != response.getResultContent() ) {
                        scrollView.setVisibility(View.VISIBLE);
                        refundDetail = response.getResultContent();
                        setData(refundDetail);
                    }else{
                        LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                    }
                } else {
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            public void handleDetailError(Request request, ApiError error, LMErrorResponse errorResponse) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, error, errorResponse);
            }
        });
    }

    /**
     * Reads the header fields from the argument, but the apply detail section and the task list
     * from the refundDetail field. It must therefore be called after that field holds the same
     * bean, as handleDetailResponse does.
     */
    public void setData(LMRefundDetailBean data) {

        if(data.getRefundBuyerTaskResp()!=null) {
            refundStatusText.setText(data.getRefundBuyerTaskResp().getRefundStatusStr());
            timeText.setText(DateUtil.stampToDate(data.getRefundBuyerTaskResp().getTaskDate()));

            // When the buyer task key equals either of the two sign-in keys, the toolbar title and
            // the third section title both switch to the buyer sign-for string.
            if(data.getRefundBuyerTaskResp().getTaskDefinitionKey().equals("USER_UI_010811205")||
                    data.getRefundBuyerTaskResp().getTaskDefinitionKey().equals("USER_UI_010811206")){
                setTitle(getString(R.string.str_buyer_sign_for));
                title3Text.setText(getString(R.string.str_buyer_sign_for));

            }
        }
        if(data.getApplyDetail()!=null){
            // Builds the text by concatenating the currency symbol resource with the amount's
            // string form. An amount of 12.5 shows as the symbol followed by "12.5".
            amountText.setText(getString(R.string.str_rmb_symbol) + data.getApplyDetail().getOrgRefundAmount());

        }

        if(refundDetail.getApplyDetail()!=null){


        if(refundDetail.getApplyDetail().getRefundOrderItem()!=null){
            // Refills the list in place and notifies the adapter. A null item list leaves the
            // previous rows as they were.
            refundItems.clear();
            refundItems.addAll(refundDetail.getApplyDetail().getRefundOrderItem());
            productAdapter.notifyDataSetChanged();
        }
        refundCauseText.setText(refundDetail.getApplyDetail().getRefundReasonDesc());
        refundPriceText.setText("￥" + refundDetail.getApplyDetail().getOrgRefundAmount());
        // Prefixing "" makes the argument a String. An int passed straight to setText would be
        // read as a string resource id.
        refundCountText.setText("" + refundDetail.getApplyDetail().getQuantity());
        refundTimeText.setText(DateUtil.stampToDate(refundDetail.getApplyDetail().getCreateDate()));
        refundNoText.setText(refundDetail.getApplyDetail().getRefundOrderNo());
        }
        // Replaces the whole timeline with the task list from the loaded detail, then notifies the
        // adapter.
        taskList.clear();
        taskList.addAll(refundDetail.getTaskList());
        stateAdapter.notifyDataSetChanged();
        // Walks every task in order. Buttons are only switched on here, so a "USER_UI_010811205"
        // task shows the logistics button and a "USER_UI_010811206" task sets the sign-for button.
        // Both can be visible together.
        for (int i = 0;i < taskList.size(); i++) {
            LMRefundDetailBean.TaskListBean item = taskList.get(i);
            if (item.getTaskDefinitionKey().equals("USER_UI_010811205")) {
                bottomLayout.setVisibility(View.VISIBLE);
                logisticsButton.setVisibility(View.VISIBLE);


            }else if(item.getTaskDefinitionKey().equals("USER_UI_010811206")){
                    // Type 1 shows the disabled grey "已签收" state, the same one a successful
                    // sign-in produces. Type 2 shows the "签收" label without changing the enabled
                    // state or colour. Any other type leaves the button untouched.
                    if (item.getTaskType() == 1) {
                        bottomLayout.setVisibility(View.VISIBLE);
                        signForButton.setVisibility(View.VISIBLE);
                        signForButton.setText("已签收");
                        signForButton.setTextColor(ContextCompat.getColor(mContext,R.color.gray_A1A1A1));
                        signForButton.setEnabled(false);
                    } else if(item.getTaskType() == 2){
                        bottomLayout.setVisibility(View.VISIBLE);
                        signForButton.setVisibility(View.VISIBLE);
                        signForButton.setText("签收");
            }
            }
        }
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
     * Builds the launch intent; the "id" extra set here is what initData reads as orderId.
     */
    public static Intent startAction(Context mContext,String id) {
        Intent it = new Intent(mContext, MerchantRefundActivity.class);
        it.putExtra("id", id);
        return it;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.merchant_refund_history_txt:
                // Does nothing until the detail and its apply detail have loaded. The ticket id is
                // appended as the refundTicketId query parameter of the SaleHistory page.
                if (refundDetail == null || refundDetail.getApplyDetail() == null) {
                    break;
                }
                // Appends the ticket id to the web base URL. For ticket 88 the page is the base
                // URL followed by "SaleHistory?refundTicketId=88".
                String url = AppEnvironmentControler.getControler().getBaseWebViewUrl() + "SaleHistory?refundTicketId=" + refundDetail.getApplyDetail().getRefundTicketId();

                startActivity(H5Activity.startAction(mContext,url ));
                break;
        }
    }
}
