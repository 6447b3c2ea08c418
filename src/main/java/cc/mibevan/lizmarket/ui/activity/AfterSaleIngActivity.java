/*
 * Shows one after-sale refund request and lets the buyer act on it: revoke it, send return
 * shipping details, reapply after a refusal, copy the return address, or open negotiation history,
 * logistics and images. startAction puts the request id in the intent, initData reads it and calls
 * loadRefundDetail, and a successful response is stored in refundDetail and passed to
 * bindRefundDetail. bindRefundDetail picks which sections to show from the task definition key.
 * The click handlers and submitReturnExpress read the shared refundDetail, so they depend on a
 * load having finished first. courierId and the express number field are filled by results from
 * picker and scanner screens before submitting.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLogisticsCompanyBean;
import cc.mibevan.lizmarket.bean.LMRefundDetailBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.request.LMReturnCreateExpressRequest;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.dialog.DialogBuilder;
import cc.mibevan.lizmarket.utils.DateUtil;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Fills in the BaseToolbarActivity hooks and is its own click listener for the fixed buttons
 * registered in bindClickListeners.
 */
public class AfterSaleIngActivity extends BaseToolbarActivity implements View.OnClickListener {

    private ListView productListView;
    private ListView returnProductListView;
    private TextView submitButton;
    private TextView logisticsCompanyLabel;
    private TextView logisticsCompanyValue;
    private RelativeLayout contentLayout;

    /**
     * One adapter serves both product list views over refundItems, so both lists always show the
     * same rows.
     */
    CommonAdapter<LMRefundDetailBean.ApplyDetailBean.RefundOrderItemBean> productAdapter;
    /**
     * Cleared and refilled in place, never replaced, because the adapter keeps this exact list
     * instance; replacing it would leave the adapter on the old list.
     */
    private List<LMRefundDetailBean.ApplyDetailBean.RefundOrderItemBean> refundItems;

    private LinearLayout itemLayout;
    private LinearLayout refundItemLayout;
    private TextView serviceButton;
    private TextView revocationButton;
    private LinearLayout logisticsLayout;
    private LinearLayout negotiateLayout;
    private LinearLayout buttonLayout;
    private TextView refundCause;
    private TextView refundPrice;
    private TextView refundCount;
    private TextView refundTime;
    private TextView refundNo;
    private LinearLayout refundStatusLayout;
    private TextView refundStatusText;
    private LinearLayout refuseRefundLayout;
    private LinearLayout refuseRefundImageLayout;
    private TextView refuseRefundButton;
    private TextView refuseRefundText;
    private TextView taskDateText;
    private LinearLayout salesReturnInfoLayout;
    private LinearLayout addressLayout;
    private TextView addressDetailsCopyButton;
    private TextView addressName;
    private TextView addressPhone;
    private TextView addressDetails;
    private LinearLayout linearLayout;
    private LinearLayout stateLayout;
    private TextView logisticsNoValue;
    private ImageView scanCodeImage;
    /**
     * Built on first use by showReturnNoticeDialog and then reused for every later tap.
     */
    Dialog refundNoticeDialog;
    /**
     * Request code for the logistics company picker; onActivityResult switches on it alongside the
     * scanner's code, so the two must stay different.
     */
    public final static int JUMP_LOGISTICS_COMPANY_ACTIVITY = 1002;
    /**
     * Last successfully loaded detail; null until the first response arrives, and read later by
     * the revoke, negotiate, reapply and submit paths.
     */
    LMRefundDetailBean refundDetail;
    /**
     * Set only from the logistics company picker result; while it is null or empty,
     * submitReturnExpress refuses to send.
     */
    String courierId;
    /**
     * Refusal image paths in the order their thumbnails were added, so a thumbnail's index tag
     * points at its own entry here.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Filled from the "id" extra in initData and reused by every reload, including the one after a
     * successful express submission.
     */
    String refundId = "";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_after_sale_ing;
    }

    @Override
    protected void initView() {
        // Sets up the toolbar title, colours, back button and the tips button that opens the
        // return notice dialog.
        setTitle(R.string.title_after_sale_ing);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setMenuButton(R.drawable.ic_nav_tips, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReturnNoticeDialog();
            }
        });
        returnProductListView = (ListView) this.findViewById(R.id.after_sales_ing_return_product_lv);
        productListView = (ListView) this.findViewById(R.id.after_sales_ing_lv2);
        submitButton = (TextView) this.findViewById(R.id.after_sale_ing_submit_tv);
        logisticsCompanyLabel = (TextView) this.findViewById(R.id.after_sales_ing_logistics_company);
        logisticsCompanyValue = (TextView) this.findViewById(R.id.after_sales_ing_lc_value);
        refundStatusText = (TextView) this.findViewById(R.id.after_sale_ing_refundStatusStr);
        contentLayout = (RelativeLayout) this.findViewById(R.id.after_sale_ing_content_layout);
        refundStatusLayout = (LinearLayout) this.findViewById(R.id.after_sale_ing_refundStatus_layout);
        taskDateText = (TextView) this.findViewById(R.id.after_sale_ing_taskDateStr);
        stateLayout = (LinearLayout) this.findViewById(R.id.after_sale_ing_state_layout);
        itemLayout = (LinearLayout) this.findViewById(R.id.after_sale_ing_item_layout);
        refundItemLayout = (LinearLayout) this.findViewById(R.id.after_sale_ing_refund_item_layout);
        serviceButton = (TextView) this.findViewById(R.id.item_after_sales_service_btn);
        revocationButton = (TextView) this.findViewById(R.id.item_after_sales_revocation_btn);
        logisticsLayout = (LinearLayout) this.findViewById(R.id.after_sale_ing_logistics_layout);
        negotiateLayout = (LinearLayout) this.findViewById(R.id.after_sale_ing_negotiate_layout);
        buttonLayout = (LinearLayout) this.findViewById(R.id.item_after_sales_ing_btn_layout);
        refundCause = (TextView) this.findViewById(R.id.after_sales_ing_refund_cause);
        refundPrice = (TextView) this.findViewById(R.id.after_sales_ing_refund_price);
        refundCount = (TextView) this.findViewById(R.id.after_sales_ing_refund_count);
        refundTime = (TextView) this.findViewById(R.id.after_sales_ing_refund_time);
        refundNo = (TextView) this.findViewById(R.id.after_sales_ing_refund_no);
        refuseRefundLayout = (LinearLayout) this.findViewById(R.id.after_sale_ing_refuse_refund_layout);
        refuseRefundImageLayout = (LinearLayout) this.findViewById(R.id.after_sale_ing_refuse_refund_img_layout);
        refuseRefundButton = (TextView) this.findViewById(R.id.after_sale_ing_refuse_refund_btn);
        refuseRefundText = (TextView) this.findViewById(R.id.after_sale_ing_refuse_refund_text);
        addressLayout = (LinearLayout) this.findViewById(R.id.after_sale_ing_address_layout);
        addressDetailsCopyButton = (TextView) this.findViewById(R.id.after_sale_ing_address_details_copy);
        addressName = (TextView) this.findViewById(R.id.after_sale_ing_address_name);
        addressPhone = (TextView) this.findViewById(R.id.after_sale_ing_address_phone);
        addressDetails = (TextView) this.findViewById(R.id.after_sale_ing_address_details);
        salesReturnInfoLayout = (LinearLayout) this.findViewById(R.id.after_sale_ing_sales_return_info_layout);
        logisticsNoValue = (TextView) this.findViewById(R.id.after_sales_ing_lc_no_value);
        scanCodeImage = (ImageView) this.findViewById(R.id.after_sales_ing_scan_code_img);
        linearLayout = (LinearLayout) this.findViewById(R.id.after_sale_ing_linear_layout);
        // Order matters: the views must be looked up before they are hidden, the list views must
        // exist before adapters are set, and the listeners need the same views.
        hideAllLayouts();
        initAdapters();
        bindClickListeners();
    }
    /**
     * Resets the sections bindRefundDetail may turn on, so a reload starts from a blank page. It
     * does not touch refundStatusLayout, buttonLayout, negotiateLayout, logisticsLayout,
     * refuseRefundLayout or revocationButton, which keep whatever visibility an earlier bind gave
     * them.
     */
    private void hideAllLayouts(){
        stateLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        itemLayout.setVisibility(View.GONE);
        refundItemLayout.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        salesReturnInfoLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
    }
    /**
     * Only these six views go through onClick; refusal thumbnails, the scan icon and the logistics
     * layout get their own listeners inside bindRefundDetail.
     */
    private void bindClickListeners(){
        submitButton.setOnClickListener(this);
        logisticsCompanyValue.setOnClickListener(this);
        revocationButton.setOnClickListener(this);
        negotiateLayout.setOnClickListener(this);
        addressDetailsCopyButton.setOnClickListener(this);
        refuseRefundButton.setOnClickListener(this);
    }
    private void showReturnNoticeDialog(){
        if(refundNoticeDialog == null){
            // A single-button dialog with a null click listener, so the button has no action of
            // its own beyond what the dialog builder does.
            refundNoticeDialog = DialogBuilder.createSingleMessageDialog(mContext, "退货退款说明", "1、商家同意后，请按照给出的退货地址退货，并请记录退货运单号\n2、如商家拒绝，您可再次发起，商家会重新处理\n3、如商家超时未处理，退款申请将达成。", getString(R.string.str_i_know), null);
        }
        refundNoticeDialog.show();
    }

    /**
     * Creates the shared backing list and the adapter that binds each refund item's picture, name
     * and attribute line.
     */
    private void initAdapters() {
        refundItems = new ArrayList<>();
        productAdapter = new CommonAdapter<LMRefundDetailBean.ApplyDetailBean.RefundOrderItemBean>(mContext, R.layout.item_after_sale_ing_product, refundItems) {
            @Override
            protected void convert(ViewHolder viewHolder, LMRefundDetailBean.ApplyDetailBean.RefundOrderItemBean item, int position) {
                // A null item skips binding entirely.
                if(item != null){
                    ImageView imageView = viewHolder.getView(R.id.iasi_product_img);
                    GlideUtil.load(mContext, item.getSkuPic(), imageView, null);
                    viewHolder.setText(R.id.iasi_product_product_name, item.getSkuName());
                    // Builds "name:value " for each attribute. For example, attributes color=red
                    // and size=M give "color:red size:M " with a trailing space. Null attributes
                    // leave the line empty.
                    String sku = "";
                    if(item.getAttrs() != null){
                        for(int i = 0; i < item.getAttrs().size(); i++){
                            sku = sku + item.getAttrs().get(i).getName() + ":" + item.getAttrs().get(i).getValue() + " ";
                        }
                    }
                    viewHolder.setText(R.id.iasi_product_product_sku, sku);
                }
            }
        };
        // The same adapter is set on both list views.
        returnProductListView.setAdapter(productAdapter);
        productListView.setAdapter(productAdapter);
    }
    /**
     * Chooses the visible sections from the task definition key and fills them, then binds the
     * application details whether or not a task is present. A key matching no branch changes only
     * the status text.
     */
    private void bindRefundDetail(final LMRefundDetailBean data){

        // With no task response, no section is made visible here and only the application details
        // below are bound.
        if(data.getRefundBuyerTaskResp() != null){
            String taskDefinitionKey = data.getRefundBuyerTaskResp().getTaskDefinitionKey();
            // First group of three keys: the full item and status view plus the revoke button and
            // the negotiate entry, using the server's preformatted date string.
            if(taskDefinitionKey.equals("USER_UI_010811102") || taskDefinitionKey.equals("USER_UI_010811202") || taskDefinitionKey.equals("USER_UI_010811302")){
                refundItemLayout.setVisibility(View.VISIBLE);
                refundStatusLayout.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                itemLayout.setVisibility(View.VISIBLE);
                revocationButton.setVisibility(View.VISIBLE);
                negotiateLayout.setVisibility(View.VISIBLE);
                taskDateText.setText(data.getRefundBuyerTaskResp().getTaskDateStr());
            }else if(taskDefinitionKey.equals("USER_UI_010811104") || taskDefinitionKey.equals("USER_UI_010811207") || taskDefinitionKey.equals("USER_UI_010811308") || taskDefinitionKey.equals("USER_UI_010811309")){
                refundItemLayout.setVisibility(View.VISIBLE);
                refundStatusLayout.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                itemLayout.setVisibility(View.VISIBLE);
                negotiateLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                refuseRefundLayout.setVisibility(View.VISIBLE);
                if(data.getRefuseDetail() != null){
                    refuseRefundText.setText(data.getRefuseDetail().getRefuseDesc());
                    if(data.getRefuseDetail().getMedias() != null){
                        for(int i = 0; i < data.getRefuseDetail().getMedias().size(); i++){
                            LMRefundDetailBean.MediaBean mediaBean = data.getRefuseDetail().getMedias().get(i);
                            // Each thumbnail is a new 80dp square with a 10dp right margin,
                            // appended to the refusal image row, and its path is added to
                            // imageUrls at the same position.
                            final ImageView img = new ImageView(mContext);
                            img.setTag(R.id.indexTag, i);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewUtil.dp2px(mContext, 80), ViewUtil.dp2px(mContext, 80));
                            lp.setMargins(0, 0, ViewUtil.dp2px(mContext, 10), 0);
                            img.setLayoutParams(lp);
                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The index comes from the tag rather than from i, because an
                                    // anonymous listener cannot capture the loop variable i, which
                                    // changes on each pass and so is not effectively final.
                                    int index = (int)img.getTag(R.id.indexTag);
                                    imageBrower(index, imageUrls);
                                }
                            });
                            GlideUtil.load(mContext, mediaBean.getMediaPath(), img, null);
                            imageUrls.add(mediaBean.getMediaPath());
                            refuseRefundImageLayout.addView(img);
                        }
                    }
                }
                // This branch formats a raw timestamp through DateUtil, while the first group uses
                // the server's preformatted string.
                taskDateText.setText(DateUtil.stampToDate(data.getRefundBuyerTaskResp().getTaskDate()));

            }else if(taskDefinitionKey.equals("USER_UI_010811105") || taskDefinitionKey.equals("USER_UI_010811204") || taskDefinitionKey.equals("USER_UI_010811304")){
                refundItemLayout.setVisibility(View.VISIBLE);
                refundStatusLayout.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                itemLayout.setVisibility(View.VISIBLE);
                negotiateLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                refuseRefundLayout.setVisibility(View.VISIBLE);
                taskDateText.setText(DateUtil.stampToDate(data.getRefundBuyerTaskResp().getTaskDate()));
            }else if(taskDefinitionKey.equals("USER_UI_010811305")){
                refundStatusLayout.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                taskDateText.setText(data.getRefundBuyerTaskResp().getTaskDateStr());
                // The address fields are filled only when an address is present; otherwise they
                // keep their layout text.
                if(data.getRefundReceiveAddr() != null){
                    addressDetails.setText(data.getRefundReceiveAddr().getRecieverAddr());
                    addressName.setText(data.getRefundReceiveAddr().getRecieverName());
                    addressPhone.setText(data.getRefundReceiveAddr().getRecieverPhone());
                }
                salesReturnInfoLayout.setVisibility(View.VISIBLE);
                // Adds a 50dp bottom margin, likely to leave room for the submit button. The cast
                // requires linearLayout's parent to give it FrameLayout params, or it throws
                // ClassCastException.
                FrameLayout.LayoutParams linearLayoutLayoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
                linearLayoutLayoutParams.setMargins(0, 0, 0, ViewUtil.dp2px(mContext, 50));
                linearLayout.setLayoutParams(linearLayoutLayoutParams);
                scanCodeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The scan case in onActivityResult puts the result into the express
                        // number field.
                        startActivityForResult(ScanCodeActivity.startAction(mContext, getString(R.string.title_qrcode_barcode)), ScanCodeActivity.REQUEST_CODE_LOGISTIC_ORDER_NUM_QRCODE);
                    }
                });
            }else if(taskDefinitionKey.equals("USER_UI_010811306")){
                // Shipped step: the item view plus a logistics row that opens the return tracking
                // screen for this refund order.
                stateLayout.setVisibility(View.VISIBLE);
                refundItemLayout.setVisibility(View.VISIBLE);
                refundStatusLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                itemLayout.setVisibility(View.VISIBLE);
                negotiateLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                logisticsLayout.setVisibility(View.VISIBLE);
                logisticsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads data.getApplyDetail() only when tapped, passing the refund order
                        // id and the fixed value "1".
                        startActivity(SalesReturnLogisticsActivity.startAction(mContext, data.getApplyDetail().getRefundOrderId(), "1"));
                    }
                });
                taskDateText.setText(data.getRefundBuyerTaskResp().getTaskDateStr());
            }
            // Set for every task key, including keys that match no branch above.
            refundStatusText.setText(data.getRefundBuyerTaskResp().getRefundStatusStr());
        }
        // Application details are bound whatever the task key was, as long as they are present.
        if(data.getApplyDetail() != null){
            if(data.getApplyDetail().getRefundOrderItem() != null){
                // Clear and addAll keep the adapter's list instance; notifyDataSetChanged then
                // redraws both list views.
                refundItems.clear();
                refundItems.addAll(data.getApplyDetail().getRefundOrderItem());
                productAdapter.notifyDataSetChanged();
            }
            refundCause.setText(data.getApplyDetail().getRefundReasonDesc());
            // The amount is appended after a currency sign; for example, 12.5 is shown as "￥12.5".
            refundPrice.setText("￥" + data.getApplyDetail().getOrgRefundAmount());
            // Appending "" turns the quantity into a String, so TextView.setText does not treat a
            // number as a resource id.
            refundCount.setText(data.getApplyDetail().getQuantity() + "");
            refundTime.setText(DateUtil.stampToDate(data.getApplyDetail().getCreateDate()));
            refundNo.setText(data.getApplyDetail().getRefundOrderNo());
        }

    }

    /**
     * Opens the image pager with the full URL list and the tapped index, both passed as intent
     * extras.
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {

        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void doAfterInit() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches the six views registered in bindClickListeners by view id.
        switch (v.getId()){
            case R.id.after_sale_ing_submit_tv:
                //提交快递信息
                submitReturnExpress();
                break;
            case R.id.after_sales_ing_lc_value:
                //快递公司

                Intent it = new Intent(mContext, LogisticsCompanyActivity.class);
                // The chosen company comes back through onActivityResult under
                // JUMP_LOGISTICS_COMPANY_ACTIVITY.
                startActivityForResult(it, JUMP_LOGISTICS_COMPANY_ACTIVITY);
                break;
            case R.id.item_after_sales_revocation_btn:
                //撤销申请
                DialogBuilder.createConfirmDialog(mContext, "", getString(R.string.str_confirmation_of_revocation_application), getString(R.string.str_sure), getString(R.string.str_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        revokeApply();
                    }
                },null).show();
                break;
            case R.id.after_sale_ing_negotiate_layout:
                // Nothing happens before a detail with an application part has loaded.
                if (refundDetail == null || refundDetail.getApplyDetail() == null) {
                    break;
                }
                // Builds the web page address from the configured base URL; for example, a ticket
                // id of 42 appends "SaleHistory?refundTicketId=42".
                String url = AppEnvironmentControler.getControler().getBaseWebViewUrl() + "SaleHistory?refundTicketId=" + refundDetail.getApplyDetail().getRefundTicketId();
                startActivity(H5Activity.startAction(mContext, url));
                break;
            case R.id.after_sale_ing_refuse_refund_btn:
                // finish() only marks the activity to close and does not return, so the next line
                // still starts the reapply screen with the purchase order and instance ids.
                this.finish();
                startActivity(ApplyAfterSalesActivity.startAction(mContext, refundDetail.getPurchaseOrderId(), refundDetail.getPurchaseInsId()));
                break;
            case R.id.after_sale_ing_address_details_copy:
                // Copies whatever text the address details view shows at the moment of the tap,
                // then shows a confirmation toast.
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", addressDetails.getText().toString());
                cm.setPrimaryClip(mClipData);
                ToastUtil.showCenter(mContext,"地址已复制到剪贴板");
                break;
            default:
                break;
        }
    }

    /**
     * Checks that a courier and an express number are present, builds the request from
     * refundDetail, and sends it. On success it reloads the detail so the page moves on to the
     * next task.
     */
    private void submitReturnExpress(){
        // The progress indicator is shown before validation, so each early return below has to
        // dismiss it itself.
        showProgress();
        LMReturnCreateExpressRequest request = new LMReturnCreateExpressRequest();
        // Every submission uses the fixed source type "1".
        request.setSourceType("1");
        if(TextUtils.isEmpty(courierId)){
            dismissProgress();
            ToastUtil.showCenter(mContext, getString(R.string.please_choose_delivery_company));
            return;
        }
        request.setExpressCourierId(courierId);
        String expressNo = logisticsNoValue.getText().toString();
        if(TextUtils.isEmpty(expressNo)){
            dismissProgress();
            ToastUtil.showCenter(mContext, getString(R.string.hint_input_logistic_order_number));
            return;
        }
        request.setExpressNo(expressNo);
        // Missing parts of refundDetail leave the order, process and task ids unset instead of
        // stopping the request.
        if(refundDetail != null){
            if(refundDetail.getApplyDetail() != null){
                request.setOrderId(refundDetail.getApplyDetail().getRefundOrderId());
            }
            if(refundDetail.getRefundBuyerTaskResp() != null){
                request.setProcessInsId(refundDetail.getRefundBuyerTaskResp().getProcessInsId());
                request.setTaskId(refundDetail.getRefundBuyerTaskResp().getTaskId());
            }
        }
        LMNetApiManager.getManager().apiRefundCreateExpress(request, new CommonHttpCallback() {
            @Override
            public void onResponse(Object o) {
                LMContentResponse response = (LMContentResponse) o;
                dismissProgress();
                // Only result code "100" counts as success. The main sections are hidden, and
                // loadRefundDetail then rebinds the page from the new server state.
                if (response!= null &&"100".equals(response.getResultCode())) {
                    stateLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    itemLayout.setVisibility(View.GONE);
                    refundItemLayout.setVisibility(View.GONE);
                    loadRefundDetail();
                }else{
                    // Any other result, including a null response, goes to the shared response
                    // error handler.
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            @Override
            public void onError(Request request, ApiError apiError, Object o) {
                LMErrorResponse errorResponse = (LMErrorResponse) o;
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, apiError, errorResponse);
            }
        });
    }
    /**
     * Sends the revocation with the current task's process and task ids. With no task loaded, it
     * returns before showing progress.
     */
    private void revokeApply(){
        if(refundDetail == null || refundDetail.getRefundBuyerTaskResp() == null){
            return;
        }
        String taskId = refundDetail.getRefundBuyerTaskResp().getTaskId();
        String processInsId = refundDetail.getRefundBuyerTaskResp().getProcessInsId();
        showProgress();
        LMNetApiManager.getManager().apiRevocationApply(processInsId, taskId, new CommonHttpCallback() {
            @Override
            public void onResponse(Object o) {
                LMContentResponse response = (LMContentResponse) o;
                dismissProgress();
                // On success it shows a toast and closes the screen instead of reloading.
                if (response!= null && "100".equals(response.getResultCode())) {
                    ToastUtil.showCenter(mContext, "撤销申请成功！");
                    finish();
                }else{
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            @Override
            public void onError(Request request, ApiError apiError, Object o) {
                LMErrorResponse errorResponse = (LMErrorResponse) o;
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, apiError, errorResponse);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code, and super is not called
        // for them.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case ScanCodeActivity.REQUEST_CODE_LOGISTIC_ORDER_NUM_QRCODE:
                    // The scanner's decoded text fills the express number field, and the user can
                    // still edit it.
                    String content = data.getStringExtra(ScanCodeActivity.RESULT_KEY_CODE_CONTENT);
                    // The scanned text fills the express number field, where the user can still
                    // edit it before submitting.
                    logisticsNoValue.setText(content);
                    break;
                case JUMP_LOGISTICS_COMPANY_ACTIVITY:
                    // The picker returns the company as a serializable extra; when either the
                    // intent or the bean is missing, the label and courierId stay unchanged.
                    if (data != null){
                        LMLogisticsCompanyBean logisticsCompanyBean = (LMLogisticsCompanyBean) data.getSerializableExtra("LMLogisticsCompanyBean");
                        if (logisticsCompanyBean !=null){
                            logisticsCompanyValue.setText(logisticsCompanyBean.getName());
                            // Only the id is sent with the request; the name is for display.
                            courierId = logisticsCompanyBean.getId();
                        }
                    }
                    break;
                default:
                    // Other request codes with an OK result are passed to the base class.
                    super.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    @Override
    protected void initData() {
        // mIntent comes from the base class; when it is null, nothing is loaded and the sections
        // stay hidden.
        if(mIntent != null){
            refundId = mIntent.getStringExtra("id");
            loadRefundDetail();
        }
    }

    /**
     * Fetches the detail for refundId, with progress shown until the callback. It is the single
     * entry point for both the first load and the reload after submitting.
     */
    private void loadRefundDetail(){
        showProgress();
        LMNetApiManager.getManager().apiRefundDetail(refundId, new CommonHttpCallback() {
            @Override
            public void onResponse(Object o) {
                LMContentResponse<LMRefundDetailBean> response = (LMContentResponse<LMRefundDetailBean>) o;
                dismissProgress();
                if (response!= null && "100".equals(response.getResultCode())) {
                    // Assigned before the null check, so a success response with no content also
                    // clears the earlier detail.
                    refundDetail = response.getResultContent();
                    if(refundDetail != null){
                        // Hiding the sections before binding lets a reload that lands on a
                        // different task key drop the previous task's sections.
                        hideAllLayouts();
                        refundDetail = response.getResultContent();
                        bindRefundDetail(refundDetail);
                    }else{
                        LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                    }
                }else{
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            @Override
            public void onError(Request request, ApiError apiError, Object o) {
                LMErrorResponse errorResponse = (LMErrorResponse) o;
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, apiError, errorResponse);
            }
        });
    }

    /**
     * These four overrides give the base class the ids of the shared toolbar, title, navigation
     * and menu views.
     */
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
     * Builds the launch intent; the id travels under the "id" key, which initData reads back.
     */
    public static Intent startAction (Context mContext, String id){
        Intent it = new Intent(mContext, AfterSaleIngActivity.class);
        it.putExtra("id", id);
        return it;
    }
}
