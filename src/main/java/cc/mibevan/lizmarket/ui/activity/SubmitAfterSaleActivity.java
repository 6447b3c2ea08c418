/*
 * Runs a two-step after-sale request screen for an order, covering refund, return and reissue. It
 * starts from an order and its line items passed in the launching Intent, plus the refund reasons
 * loaded from the server. In the first step the user ticks items; the next button asks the server
 * for the maximum refund for those items. On success the list is narrowed to the ticked items and
 * the form with price, phone, cause, comments and images is shown. Submitting checks the images,
 * amount and cause, sends one refund request and, on success, opens the progress screen and
 * finishes. The activity fields hold the shared state between these steps: the item list, the tick
 * count, the chosen reason and the last amount limit.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMAllRefundReasons;
import cc.mibevan.lizmarket.bean.LMLoadRefundAmoutBean;
import cc.mibevan.lizmarket.bean.LMOrderDetailBean;
import cc.mibevan.lizmarket.bean.LMRefundBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.request.LMLoadRefundAmountReq;
import cc.mibevan.lizmarket.bean.net.request.LMRefundRequest;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.AfterSaleAdapter;
import cc.mibevan.lizmarket.ui.adapter.ShoppingCartAdapter;
import cc.mibevan.lizmarket.ui.popupwindows.SingleSelectionPop;
import cc.mibevan.lizmarket.ui.widgets.UploadImageView;
import cc.mibevan.lizmarket.utils.BaseUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * The form's layout depends on refundType: refund shows the cause row directly, sales return first
 * asks for a logistics state, and reissue hides the price row and sends no amount.
 */
public class SubmitAfterSaleActivity extends BaseToolbarActivity implements View.OnClickListener {

    private ListView itemListView;
    private CheckBox allCheckBox;

    private TextView nextTv;

    public LinearLayout mNextSetpLayout;

    private TextView submitTv;
    private LinearLayout bottomLayout;
    private GridLayout imageGrid;
    private TextView amountTv;
    private TextView freightTv;
    private EditText refundPriceEt;
    private EditText phoneEt;
    private TextView causeTv;
    private EditText commentsEt;
    private LinearLayout logisticsLayout;
    private TextView logisticsStateTv;
    private LinearLayout causeLayout;
    private LinearLayout priceLayout;
    private Switch interveneSwitch;


    /**
     * These values are read from the launch Intent and later sent as the request's refund type
     * string; TYPE_EXCHANGE_GOODS gets no layout branch in initData.
     */
    public static final int TYPE_REFUND = 0;
    public static final int TYPE_SALES_RETURN = 1;
    public static final int TYPE_EXCHANGE_GOODS = 2;
    public static final int TYPE_REISSUE = 3;

    /**
     * True while at least one item is ticked; it mirrors the enabled state of the next button set
     * by setBottomView.
     */
    private boolean selectMode;
    AfterSaleAdapter afterSaleAdapter;
    LMLoadRefundAmoutBean refundAmountInfo;
    LMAllRefundReasons refundReasons;

    /**
     * Backs the adapter built in initAdapter; it holds every passed-in item at first and only the
     * ticked ones after the amount limit loads.
     */
    private List<LMOrderDetailBean.ItemsBean> items = new ArrayList<>();
    /**
     * Updated on each tick, untick and check-all click, and shown in the check-all label; reaching
     * 0 on untick disables the next button.
     */
    private int checkedCount = 0;
    private int refundType;
    private SingleSelectionPop causePop;
    /**
     * Kept in the same order as reasonNames, so an index picked in causePop maps straight to the
     * reason entry here.
     */
    private List<LMAllRefundReasons.TypeBean> reasonTypes = new ArrayList<>();
    private List<String> reasonNames;
    private SingleSelectionPop logisticsPop;
    /**
     * Set only when a cause is picked; submitRefund refuses to send while either this or
     * reasonDesc is empty.
     */
    private String reasonId;
    private String reasonDesc;
    LMOrderDetailBean orderDetail;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_sumbit_after_sale;
    }

    @Override
    protected void initWindow() {

    }

    /**
     * Reads views found in initView and the adapter made there, so it relies on initView having
     * run first.
     */
    @Override
    protected void initData() {
        // The reasons callback reads refundType when its response arrives, not when this call is
        // made.
        loadRefundReasons();
        if(mIntent!=null){
            orderDetail = (LMOrderDetailBean) mIntent.getSerializableExtra("PUTEXTRA_LMORDERDETAILBEAN");
            refundType = mIntent.getIntExtra("PUTEXTRA_TYPE",TYPE_REFUND);
            // Shows the cause row at once for plain refunds; sales returns show it only after a
            // logistics state is chosen in showLogisticsPop.
            if(refundType == TYPE_REFUND){
                causeLayout.setVisibility(View.VISIBLE);
                logisticsLayout.setVisibility(View.GONE);
            }else if(refundType == TYPE_SALES_RETURN){
                causeLayout.setVisibility(View.GONE);
                logisticsLayout.setVisibility(View.VISIBLE);
            }else if(refundType == TYPE_REISSUE){
                priceLayout.setVisibility(View.GONE);
            }
            // The list is replaced only when it is non-empty, so a missing or empty extra leaves
            // items as it was.
            List<LMOrderDetailBean.ItemsBean> list = (List<LMOrderDetailBean.ItemsBean>) mIntent.getSerializableExtra("PUTEXTRA_LIST");
            if(list!=null && list.size()>0){
                items.clear();
                items.addAll(list);
            }
            // The adapter already wraps items, so a notify is enough to show the copied entries.
            if(afterSaleAdapter!=null){
                afterSaleAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Fetches every reason group in one call and keeps the whole result in refundReasons, so
     * showLogisticsPop can switch groups later without another request.
     */
    private void loadRefundReasons(){
        LMNetApiManager.getManager().apiLoadAllRefundReasons(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object responseObj) {
                handleError(request, error, (LMErrorResponse) responseObj);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Object responseObj) {
                handleResponse((LMContentResponse<LMAllRefundReasons>)responseObj);
            }

            public void handleResponse(LMContentResponse<LMAllRefundReasons> response){
                dismissProgress();
                // A result code of "100" is treated as success; any other code or a null response
                // is silently ignored in this callback.
                if (response != null && "100".equals(response.getResultCode())){
                    if(response.getResultContent()!=null){
                        refundReasons = response.getResultContent();
                        // A plain refund and an exchange (sent as TYPE_REISSUE) fill the cause
                        // picker here, from type3. Sales returns fill it later from type1 or
                        // type0, once a logistics state is picked.
                        if((refundType == TYPE_REFUND || refundType == TYPE_REISSUE) && refundReasons.getType3()!=null){
                            reasonNames = new ArrayList<>();
                            for(int i = 0; i<refundReasons.getType3().size();i++){
                                reasonNames.add(refundReasons.getType3().get(i).getName());
                            }
                            // Names and entries are refilled from the same list in the same order,
                            // which keeps the causePop index valid for reasonTypes.
                            causePop.initData(reasonNames);
                            reasonTypes.clear();
                            reasonTypes.addAll(refundReasons.getType3());
                        }
                    }else{
                        LMNetApiManager.getManager().handleApiResponseError(mContext,response);
                    }
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }


    /**
     * Finds every view, sets up the cause picker and adapter, then binds listeners; bindListeners
     * uses afterSaleAdapter, so initAdapter must come before it.
     */
    @Override
    protected void initView() {
        setTitle(R.string.title_submit_apply);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubmitAfterSaleActivity.this.finish();
            }
        });

        itemListView = (ListView) findViewById(R.id.submit_after_lv);
        allCheckBox = (CheckBox) findViewById(R.id.submit_after_sale_all_cb);
        nextTv = (TextView) findViewById(R.id.submit_after_sale_next_tv);
        // Next stays disabled until an item is ticked, as enforced by setBottomView.
        nextTv.setEnabled(false);
        mNextSetpLayout = (LinearLayout) findViewById(R.id.submit_after_next_step_layout);
        submitTv = (TextView) findViewById(R.id.submit_after_sale_submit_tv);
        bottomLayout = (LinearLayout) findViewById(R.id.submit_after_sale_bottom_layout);
        imageGrid = (GridLayout) findViewById(R.id.submit_after_gl);
        refundPriceEt = (EditText) findViewById(R.id.submit_after_sale_refund_price_et);
        amountTv = (TextView) findViewById(R.id.submit_after_amount);
        freightTv = (TextView) findViewById(R.id.submit_after_freight);
        phoneEt = (EditText) findViewById(R.id.submit_after_sale_refund_phone_et);
        causeTv = (TextView) findViewById(R.id.submit_after_sale_refund_cause_tv);
        commentsEt = (EditText) findViewById(R.id.submit_after_sale_refund_comments_et);
        logisticsLayout = (LinearLayout) findViewById(R.id.submit_after_sale_logistics_state_layout);
        logisticsStateTv = (TextView) findViewById(R.id.submit_after_sale_logistics_state_tv);
        causeLayout = (LinearLayout) findViewById(R.id.submit_after_sale_refund_cause_layout);
        priceLayout = (LinearLayout) findViewById(R.id.submit_after_sale_refund_price_layout);
        interveneSwitch = (Switch) findViewById(R.id.submit_after_sale_switch);


        // The label starts at 0 ticked items and is rewritten with checkedCount after every
        // change.
        allCheckBox.setText(String.format(getString(R.string.str_check_all), 0));

        initCausePop();

        initAdapter();

        bindListeners();
    }

    /**
     * Binds items to the list and seeds the image grid with its add-image placeholder, which must
     * stay the first grid child.
     */
    public void initAdapter() {
        afterSaleAdapter = new AfterSaleAdapter(mContext, R.layout.item_after_sale_product_layout, items);
        itemListView.setAdapter(afterSaleAdapter);

        UploadImageView imageView = new UploadImageView(mContext);
        // This first grid child is the "add image" placeholder, recognised by this file URL and
        // state.
        imageView.fileUrl = UploadImageView.defualtimg;
        imageView.setState(UploadImageView.defult);
        // The placeholder is told the limit of 9 images.
        imageView.setMaxCountTv(9);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count includes the placeholder itself, so with the placeholder and 8 images
                // (9 children) the picker still opens, while at 10 children the toast is shown
                // instead.
                if (imageGrid.getChildCount() <= 9)
                    openImagePicker();
                else {
                    ToastUtil.showCenter(mContext, "商品评价最多上传9张");
                }
            }
        });
        imageGrid.addView(imageView);
    }

    //设置底部view(是否选中)
    public void setBottomView(boolean isSelectView){
        // Both the enabled flag and the background are switched together, so the button never
        // looks active while it ignores clicks.
        if(isSelectView){
            nextTv.setEnabled(true);
            nextTv.setBackground(ContextCompat.getDrawable(mContext,R.drawable.shape_bg_primary_gradient));
        }else{
            nextTv.setEnabled(false);
            nextTv.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_disable_btn));
        }
    }

    /**
     * The four clickable text views all route to onClick, which dispatches on view id.
     */
    private void bindListeners() {
        causeTv.setOnClickListener(this);
        nextTv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        logisticsStateTv.setOnClickListener(this);
        afterSaleAdapter.setOnCheckedChangeListener(new ShoppingCartAdapter.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChangeListener(boolean isChecked, int position) {
                // A tick adds one to the counter, and check-all is set only when the number of
                // ticked rows equals the number of rows, for example 3 of 3.
                if (isChecked) {
                    checkedCount++;
                    if(getCheckedItems().size()==afterSaleAdapter.getList().size()){
                        allCheckBox.setChecked(true);
                    }
                    // Only the first tick, when selectMode goes from false to true, enables next;
                    // later ticks skip the redraw.
                    if (!selectMode) {
                        selectMode = true;
                        setBottomView(selectMode);
                    }
                } else {
                    // Any untick clears check-all, and the button is disabled only when the count
                    // drops to 0, for example from 1 to 0.
                    checkedCount--;
                    allCheckBox.setChecked(false);
                    if (checkedCount == 0) {
                        selectMode = false;
                        setBottomView(selectMode);
                    }
                }
                allCheckBox.setText(String.format(getString(R.string.str_check_all), checkedCount));
            }
        });

        allCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick fires, so isChecked gives the new
                // state that is pushed to every row.
                if(allCheckBox.isChecked()){
                    setAllChecked(true);
                    // The count is set to the row count rather than incremented, because
                    // setAllChecked changes the rows without going through the per-row listener.
                    checkedCount = afterSaleAdapter.getCount();
                    if (!selectMode) {
                        selectMode = true;
                        setBottomView(selectMode);
                    }
                }else{
                    checkedCount = 0;
                    setAllChecked(false);
                    selectMode = false;
                    setBottomView(selectMode);
                }
                allCheckBox.setText(String.format(getString(R.string.str_check_all), checkedCount));
            }
        });
    }


    /**
     * Opens the system gallery picker for a single image.
     */
    private void openImagePicker(){
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result comes back through onActivityResult.
        startActivityForResult(intent, UploadImageView.REQUEST_CODE_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to UploadImageView together with the grid, so picked images are
        // handled there using the request code.
        UploadImageView.onActivityResult(mContext, imageGrid, requestCode, resultCode, data);
    }

    /**
     * Writes the flag straight onto each row bean and redraws once at the end; it does nothing
     * when the adapter or its list is missing or empty.
     */
    private void setAllChecked(boolean isChecked){
        if (afterSaleAdapter != null && afterSaleAdapter.getList() != null && afterSaleAdapter.getList().size() > 0) {
            for (int i = 0; i < afterSaleAdapter.getList().size(); i++) {
                LMOrderDetailBean.ItemsBean bean = afterSaleAdapter.getList().get(i);
                bean.isChecked = isChecked;
            }
            afterSaleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new list on each call from the beans' isChecked flags; it returns an empty list,
     * never null, when nothing is ticked or the adapter is not ready.
     */
    private List<LMOrderDetailBean.ItemsBean> getCheckedItems(){
        List<LMOrderDetailBean.ItemsBean> list = new ArrayList<>();
        if (afterSaleAdapter != null && afterSaleAdapter.getList() != null && afterSaleAdapter.getList().size() > 0) {
            for (int i = 0; i < afterSaleAdapter.getList().size(); i++) {
                LMOrderDetailBean.ItemsBean bean = afterSaleAdapter.getList().get(i);
                if(bean.isChecked){
                    list.add(bean);
                }
            }
        }
        return list;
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
     * Each id maps to one step of the flow: logistics state, next (load amount), cause and submit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit_after_sale_logistics_state_tv:
                showLogisticsPop();
                break;
            case R.id.submit_after_sale_next_tv:
                loadRefundAmount();
                break;
            case R.id.submit_after_sale_refund_cause_tv:
                showCausePop();
                break;
            case R.id.submit_after_sale_submit_tv:
                submitRefund();
                break;
        }
    }

    /**
     * The logistics picker is built once and reused; its listener picks which reason group feeds
     * the cause picker.
     */
    private void showLogisticsPop(){
        if(logisticsPop==null){
            // The item positions matter: 0 ("not received") selects reason group type1, and 1
            // ("received") selects type0.
            final ArrayList<String> list = new ArrayList<>();
            list.add("未收到货");
            list.add("已收到货");
            logisticsPop = new SingleSelectionPop(mContext,"物流状态");
            logisticsPop.setOnSelectionPopItemSelectedListener(new SingleSelectionPop.OnSelectionPopItemSelectedListener() {
                @Override
                public void onSelected(int position) {
                    // The chosen group is copied into both reasonNames and reasonTypes in the same
                    // order, and the cause row is revealed only if that group exists.
                    if(position == 0){
                        if(refundReasons!=null && refundReasons.getType1()!=null){
                            reasonNames = new ArrayList<>();
                            for(int i = 0; i<refundReasons.getType1().size();i++){
                                reasonNames.add(refundReasons.getType1().get(i).getName());
                            }
                            causePop.initData(reasonNames);
                            causeLayout.setVisibility(View.VISIBLE);
                            reasonTypes.clear();
                            reasonTypes.addAll(refundReasons.getType1());
                        }
                    }else if(position == 1){
                        if(refundReasons!=null && refundReasons.getType0()!=null){
                            reasonNames = new ArrayList<>();
                            for(int i = 0; i<refundReasons.getType0().size();i++){
                                reasonNames.add(refundReasons.getType0().get(i).getName());
                            }
                            causePop.initData(reasonNames);
                            causeLayout.setVisibility(View.VISIBLE);
                            reasonTypes.clear();
                            reasonTypes.addAll(refundReasons.getType0());
                        }
                    }
                    // The label is taken from the same local list, so position always indexes a
                    // valid entry here.
                    logisticsStateTv.setText(list.get(position));
                    logisticsPop.dismiss();
                }
            });
            logisticsPop.initData(list);
        }
        logisticsPop.show(nextTv);
    }

    /**
     * Validates the form in this order: images, amount (unless reissue) and then cause. Each
     * failure shows a toast and returns before any network call.
     */
    private void submitRefund(){
        LMRefundRequest request = new LMRefundRequest();
        request.setComments(commentsEt.getText().toString());
        request.setCustomerInterveneFlag(interveneSwitch.isChecked());
        List<LMRefundRequest.MediasBean> medias = new ArrayList<>();
        // Images are checked before any other field. One failed or still-uploading image blocks
        // submission. Only finished images with a non-empty id are sent. The placeholder is
        // skipped.
        if(imageGrid!=null && imageGrid.getChildCount()>0){
            for(int i = 0;i<imageGrid.getChildCount();i++){
                UploadImageView uploadImageView = (UploadImageView) imageGrid.getChildAt(i);
                if (uploadImageView.state == UploadImageView.fail) {
                    ToastUtil.showCenter(mContext, "图片上传失败，请重新上传");
                    return;
                }
                if (uploadImageView.state == UploadImageView.uploading) {
                    ToastUtil.showCenter(mContext, "图片上传中，请稍后");
                    return;
                }
                if (uploadImageView.state == UploadImageView.succeed) {
                    if (!TextUtils.isEmpty(uploadImageView.imgId)) {
                        LMRefundRequest.MediasBean mediasBean = new LMRefundRequest.MediasBean();
                        mediasBean.setType("0");
                        // The sequence number is the view's index in the grid, and that count
                        // includes the placeholder's slot.
                        mediasBean.setSeqNo(i);
                        mediasBean.setMediaId(uploadImageView.imgId);
                        mediasBean.setMediaPath(uploadImageView.imgUrl);
                        medias.add(mediasBean);
                    }
                }
            }
        }
        request.setMedias(medias);
        //补发不用保存退款金额
        if(refundType != TYPE_REISSUE){
            // The currency sign is stripped first, so "￥12.50" is sent as "12.50".
            String amountStr = refundPriceEt.getText().toString().replace("￥","");
            if (TextUtils.isEmpty(amountStr)){
                ToastUtil.showCenter(mContext,"请填写退款金额");
                return;
            }else{
                // Both the entered value and the server's limit go through the same helper, so
                // they are compared as whole numbers in the same unit.
                int amount = BaseUtil.parseAmountYuanString2Int(amountStr);
                int maxAmount = BaseUtil.parseAmountYuanString2Int(refundAmountInfo.getRefundAmount());
                if(amount > maxAmount){
                    ToastUtil.showCenter(mContext,"退款金额不能大于最大退款金额");
                    return;
                }
            }
            request.setOrgRefundAmount(amountStr);
        }
        request.setOrgContactPhone(phoneEt.getText().toString());
        // orderDetail comes from the launch Intent and is used without a null check.
        request.setPurchaseId(orderDetail.getPurchaseInsId());
        request.setPurchaseOrderId(orderDetail.getOrderId());
        //仅退款时标记为未收到货
        if(refundType == TYPE_REFUND){
            request.setReceivedFlag(false);
        }
        List<LMRefundRequest.RefundItemsBean> refundItems = new ArrayList<>();
        // Every row left in the adapter is sent; applyCheckedItems has already reduced the
        // adapter's list to the ticked rows by the time submit is shown.
        for(int i = 0;i<afterSaleAdapter.getCount();i++){
            LMRefundRequest.RefundItemsBean itemsBean = new LMRefundRequest.RefundItemsBean();
            itemsBean.setCommenrcialItemId(afterSaleAdapter.getItem(i).getCommercialItemId());
            itemsBean.setQuantity(afterSaleAdapter.getItem(i).getQuantity());
            itemsBean.setSkuId(afterSaleAdapter.getItem(i).getSkuId());
            refundItems.add(itemsBean);
        }
        request.setRefundItems(refundItems);
        // The reason is checked after the request is filled in, but nothing is sent when it is
        // missing.
        if(!TextUtils.isEmpty(reasonDesc) && !TextUtils.isEmpty(reasonId)){
            request.setRefundReasonDesc(reasonDesc);
            request.setRefundReasonId(reasonId);
        }else{
            ToastUtil.showCenter(mContext,"请选择售后原因");
            return;
        }
        // The int constant is sent as a string, for example TYPE_SALES_RETURN becomes "1".
        request.setRefundType(""+refundType);
        showProgress();
        LMNetApiManager.getManager().apiRefund(request, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object responseObj) {
                handleError(request, error, (LMErrorResponse) responseObj);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Object responseObj) {
                handleResponse((LMContentResponse<LMRefundBean>)responseObj);
            }

            public void handleResponse(LMContentResponse<LMRefundBean> response){
                dismissProgress();
                if (response != null && "100".equals(response.getResultCode())){
                    if(response.getResultContent()!=null){
                        // The returned ticket id is passed to the progress screen, and this screen
                        // finishes so it cannot be re-submitted with Back.
                        String id = response.getResultContent().getRefundTicketId();
                        startActivity(AfterSaleIngActivity.startAction(mContext,id));
                        finish();
                    }
                }else{
                    LMNetApiManager.getManager().handleApiResponseError(mContext,response);
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }


    /**
     * Sends the order ids and each ticked row's sku id and quantity to get the refund limit, and
     * on success moves the screen to its second step.
     */
    private void loadRefundAmount(){
        LMLoadRefundAmountReq req = new LMLoadRefundAmountReq();
        req.setOrderId(orderDetail.getOrderId());
        req.setPurchaseInsId(orderDetail.getPurchaseInsId());
        List<LMLoadRefundAmountReq.GoodsItemsBean> goodsItems = new ArrayList<>();
        if (afterSaleAdapter != null && afterSaleAdapter.getList() != null && afterSaleAdapter.getList().size() > 0) {
            for (int i = 0; i < afterSaleAdapter.getList().size(); i++) {
                LMOrderDetailBean.ItemsBean bean = afterSaleAdapter.getList().get(i);
                if(bean.isChecked){
                    LMLoadRefundAmountReq.GoodsItemsBean goodsItemsBean = new LMLoadRefundAmountReq.GoodsItemsBean();
                    // The sku id is sent as the item id here, while submitRefund sends both
                    // commercial item id and sku id.
                    goodsItemsBean.setItemId(bean.getSkuId());
                    goodsItemsBean.setQuantity(bean.getQuantity());
                    goodsItems.add(goodsItemsBean);
                }
            }
        }
        req.setGoodsItems(goodsItems);
        showProgress();
        LMNetApiManager.getManager().apiLoadAmountUpperLimit(req, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object responseObj) {
                handleError(request, error, (LMErrorResponse) responseObj);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Object responseObj) {
                handleResponse((LMContentResponse<LMLoadRefundAmoutBean>)responseObj);
            }

            public void handleResponse(LMContentResponse<LMLoadRefundAmoutBean> response){
                dismissProgress();
                if (response != null && "100".equals(response.getResultCode())){
                    if(response.getResultContent()!=null){
                        // The limit is stored because submitRefund later compares the typed amount
                        // against getRefundAmount.
                        refundAmountInfo = response.getResultContent();
                        amountTv.setText(refundAmountInfo.getRefundAmount());
                        // Fills the "${num}" placeholder with the fulfill amount; the hint below
                        // joins the maximum, with "{num}" filled, and the same freight text.
                        freightTv.setText(getString(R.string.str_contain_carriage_RMB).replace("${num}",""+refundAmountInfo.getFulfillAmount()));
                        refundPriceEt.setHint(getString(R.string.str_max_RMB).replace("{num}",refundAmountInfo.getRefundAmount())+getString(R.string.str_contain_carriage_RMB).replace("${num}",""+refundAmountInfo.getFulfillAmount()));
                        // Narrows the list to the ticked items before the second step is shown,
                        // then swaps the bottom bar for the submit button and hides the row
                        // checkboxes.
                        applyCheckedItems();
                        submitTv.setVisibility(View.VISIBLE);
                        mNextSetpLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        afterSaleAdapter.isShowCheck = false;
                    }else{
                        LMNetApiManager.getManager().handleApiResponseError(mContext,response);
                    }
                }else{
                    LMNetApiManager.getManager().handleApiResponseError(mContext,response);
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }

    /**
     * Refills the shared items list with the ticked rows and redraws; the divider is removed for
     * the read-only second step.
     */
    private void applyCheckedItems(){
        List<LMOrderDetailBean.ItemsBean> list = getCheckedItems();
        items.clear();
        items.addAll(list);
        afterSaleAdapter.notifyDataSetChanged();
        itemListView.setDividerHeight(0);
    }

    /**
     * Built once with an empty list; its entries are supplied later from loadRefundReasons or
     * showLogisticsPop.
     */
    private void initCausePop(){
        causePop = new SingleSelectionPop(mContext,"售后原因");
        causePop.setOnSelectionPopItemSelectedListener(new SingleSelectionPop.OnSelectionPopItemSelectedListener() {
            @Override
            public void onSelected(int position) {
                // The position indexes reasonTypes, which is filled in the same order as the names
                // shown in the popup.
                if(reasonTypes!=null){
                    LMAllRefundReasons.TypeBean typeBean = reasonTypes.get(position);
                    reasonDesc = typeBean.getName();
                    reasonId = typeBean.getId();
                    causeTv.setText(typeBean.getName());
                }
                causePop.dismiss();
            }
        });
    }

    /**
     * Anchored to the next button, the same anchor the logistics picker uses.
     */
    private void showCausePop(){
        causePop.show(nextTv);
    }


    /**
     * The extra keys here must match the ones read in initData; the item list is cast to
     * Serializable so it can travel in the Intent.
     */
    public static Intent startAction(Context mContext, LMOrderDetailBean bean, List<LMOrderDetailBean.ItemsBean> list, int type){
        Intent it = new Intent(mContext,SubmitAfterSaleActivity.class);
        it.putExtra("PUTEXTRA_TYPE",type);
        it.putExtra("PUTEXTRA_LMORDERDETAILBEAN",bean);
        it.putExtra("PUTEXTRA_LIST", (Serializable) list);
        return it;
    }
}
