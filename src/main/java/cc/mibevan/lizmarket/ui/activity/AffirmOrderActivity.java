/*
 * Confirms an order before payment. The created order (LMCreateOrderBean) arrives through Intent
 * extras; its sub-orders are listed through AffirmOrderAdapter and its bill totals are shown, and
 * an ID-card field appears when any sub-order has abroadFlag 1 or 2. The user picks a delivery
 * address in AddressBookActivity, which comes back through onActivityResult into the address
 * field, and submitOrder refuses to run until that address is set. Submitting copies each
 * sub-order's comments, order number and SKU lines into an LMComfirmOrderRequest and sends it with
 * apiConfirmOrder. On result code "100" carrying payment and group info, the screen opens
 * PayListActivity and closes itself.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCreateOrderBean;
import cc.mibevan.lizmarket.bean.LMOrderConfirmBean;
import cc.mibevan.lizmarket.bean.LMPCCBean;
import cc.mibevan.lizmarket.bean.LMUserAddressBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.request.LMComfirmOrderRequest;
import cc.mibevan.lizmarket.bean.net.request.LMCreateOrderRequest;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.AffirmOrderAdapter;
import cc.mibevan.lizmarket.ui.widgets.LMListView;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class AffirmOrderActivity extends BaseToolbarActivity implements View.OnClickListener {
    private LMListView listView;
    AffirmOrderAdapter adapter;
    private TextView submitButton;
    /**
     * Backing list shared with the adapter. showOrderInfo refills it in place, so the adapter
     * keeps the same list object.
     */
    private List<LMCreateOrderBean.OrderSimpleInfoBean> orderInfos;
    private LMCreateOrderBean orderBean;
    private List<LMCreateOrderRequest> requestList;
    private View addressEmptyLayout;
    private View addressLayout;
    private TextView productPriceText; //商品总价
    private TextView expressPriceText; // 总运费
    private TextView totalPriceText; //应付总价
    private TextView servicePriceText; //服务费
    private TextView earnPriceText; //总购物乐豆
    private TextView allTotalPriceText; //总计

    private LinearLayout totalBillInfoLayout; //订单总相关信息

    /**
     * Request code for AddressBookActivity. onActivityResult reads an address only for this code
     * together with RESULT_OK.
     */
    public static final int JUMP_ADDRESS = 10021;

    private TextView addressNameText;
    private TextView addressPhoneText;
    private TextView addressDefaultText;
    private TextView addressDetailsText;
    private LinearLayout servicePriceLayout;
    /**
     * Chosen delivery address. It stays null until AddressBookActivity returns one, and while null
     * it blocks submitOrder.
     */
    LMUserAddressBean address;
    private LinearLayout idCardLayout;
    private EditText idCardEt;
    private int sourceType;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_affirm_order;
    }

    @Override
    protected void initWindow() {
    }

    @Override
    protected void initView() {
        // Title, status bar and toolbar colours are set here, since initWindow is left empty.
        setTitle(R.string.title_affirm_order);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));

        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));

        setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (LMListView) findViewById(R.id.affirm_order_lv);
        submitButton = (TextView) findViewById(R.id.affirm_order_submit_order);
        addressEmptyLayout = findViewById(R.id.affirm_order_address_empty_layout);
        addressLayout = findViewById(R.id.affirm_order_address_layout);
        productPriceText = (TextView) findViewById(R.id.affirm_order_productPrice);
        allTotalPriceText = (TextView) findViewById(R.id.affirm_order_all_total_price);

        expressPriceText = (TextView) findViewById(R.id.affirm_order_expressPrice);
        totalPriceText = (TextView) findViewById(R.id.affirm_order_totalPrice);
        servicePriceText = (TextView) findViewById(R.id.affirm_order_servicePrice);
        earnPriceText = (TextView) findViewById(R.id.affirm_order_earnPrice);
        servicePriceLayout = (LinearLayout) findViewById(R.id.affirm_order_servicePrice_layout);

        totalBillInfoLayout = (LinearLayout) findViewById(R.id.affirm_order_total_bill_info_layout);
        addressNameText = (TextView) findViewById(R.id.affirm_order_address_name);
        addressPhoneText = (TextView) findViewById(R.id.affirm_order_address_phone);
        addressDefaultText = (TextView) findViewById(R.id.affirm_order_address_default);
        addressDetailsText = (TextView) findViewById(R.id.affirm_order_address_details);
        idCardLayout = (LinearLayout) findViewById(R.id.affirm_order_id_card_layout);
        idCardEt = (EditText) findViewById(R.id.affirm_order_id_card_et);
        // Must run after listView is found. It binds the empty list that showOrderInfo fills
        // later.
        initAdapter();
        bindListeners();
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        addressEmptyLayout.setOnClickListener(this);
    }

    private void initAdapter() {
        orderInfos = new ArrayList<>();
        adapter = new AffirmOrderAdapter(mContext, R.layout.item_affirm_order_layout, orderInfos);
        listView.setAdapter(adapter);
    }

    //动态计算ListView的高度
    public void setListViewHeightBasedOnChildren(ListView listView)
    {
        // Measures each row the adapter builds with an unspecified size (measure(0,0)) and sets
        // the list height to their sum plus the dividers between rows. For example, 3 rows of 100
        // px with a 2 px divider give 300 + 2 × 2 = 304 px. Rows come from the adapter field,
        // while the height is applied to the listView parameter.
        if (adapter == null)
        {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++)
        {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        params.height = height;
        listView.setLayoutParams(params);
    }

    @Override
    protected void initData() {
        Intent it = getIntent();
        if (it != null) {
            // The casts assume the caller stored these exact types under these keys. A missing
            // order bean closes the screen, while a null intent leaves every field unset.
            orderBean = (LMCreateOrderBean) it.getSerializableExtra("LMCreateOrderBean");
            requestList = (List<LMCreateOrderRequest>) it.getSerializableExtra("LMCreateOrderRequestList");
            sourceType = it.getIntExtra("sourceType", 0);
            if (orderBean == null) {
                finish();
            } else {
                showIdCardIfAbroad();
                showOrderInfo(orderBean);
            }
        }
    }

    /**
     * 是否要显示填写身份证的布局
     */
    private void showIdCardIfAbroad() {
        // The loop stops at the first matching sub-order. This method only ever makes the field
        // visible, so with no match the field keeps the visibility from the layout file.
        // getOrderSimpleInfo() must not be null here.
        for(int i = 0; i < orderBean.getOrderSimpleInfo().size(); i++) {
            int abroadFlag = orderBean.getOrderSimpleInfo().get(i).getAbroadFlag();
            // abroadFlag 为 1 或 2 时显示身份证填写布局
            if (abroadFlag == 1 || abroadFlag == 2) {
                idCardLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private void showOrderInfo(LMCreateOrderBean bean) {
        orderInfos.clear();
        // Clear followed by addAll replaces the adapter's rows with this order's sub-orders.
        orderInfos.addAll(bean.getOrderSimpleInfo());
        if (bean.getTotalBillInfo() != null) {
            totalBillInfoLayout.setVisibility(View.VISIBLE);
            LMCreateOrderBean.TotalBillInfoBean billInfoBean = bean.getTotalBillInfo();
            productPriceText.setText("￥" + billInfoBean.getProductPrice());
            expressPriceText.setText("￥" + billInfoBean.getExpressPrice());
            totalPriceText.setText("￥" + billInfoBean.getRealChargePrice());
            // 隐藏服务费
            servicePriceLayout.setVisibility(View.GONE);
            earnPriceText.setText("￥" + bean.getTotalBillInfo().getTotalEarnPrice());
            // The grand total repeats the real charge price shown in totalPriceText, but without
            // the "￥" prefix. Without a bill summary, the whole totals block is hidden instead.
            allTotalPriceText.setText(billInfoBean.getRealChargePrice());
        } else {
            totalBillInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void doAfterInit() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.affirm_order_address_empty_layout:
                Intent it = new Intent(mContext, AddressBookActivity.class);
                startActivityForResult(it, JUMP_ADDRESS);
                break;
            case R.id.affirm_order_submit_order:
                submitOrder();
                break;
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // This check runs before showProgress, so a missing address only shows a toast and leaves
        // no progress dialog open.
        if (address == null || TextUtils.isEmpty(address.getId())) {
            ToastUtil.showCenter(mContext, "请选择收货地址");
            return;
        }
        showProgress();
        LMComfirmOrderRequest request = new LMComfirmOrderRequest();
        if (idCardEt != null) {
            // The ID text is always sent. It is an empty string when nothing was typed or the
            // field stayed hidden.
            request.setPersionalId(idCardEt.getText().toString());
        }
        List<LMComfirmOrderRequest.SplitOrderInfosBean> splitOrderInfosBeanList = new ArrayList<>();
        if (orderBean != null) {
            // Builds one SplitOrderInfosBean per non-null sub-order, each with one
            // GoodsSimpleInfosBean per SKU. For example, sub-orders with 2 and 1 SKUs give two
            // split orders carrying 2 and 1 goods entries. A null sub-order is dropped, and a null
            // SKU list leaves that split order without goods.
            for (int i = 0; i < orderBean.getOrderSimpleInfo().size(); i++) {
                LMCreateOrderBean.OrderSimpleInfoBean orderSimpleInfoBean = orderBean
                        .getOrderSimpleInfo().get(i);
                if (orderSimpleInfoBean != null) {
                    LMComfirmOrderRequest.SplitOrderInfosBean splitOrderInfosBean =
                            new LMComfirmOrderRequest.SplitOrderInfosBean();
                    splitOrderInfosBean.setComments(orderSimpleInfoBean.getComments());
                    List<LMCreateOrderBean.OrderSimpleInfoBean.GoodsSkuInfosBean> goodsSkuInfosBeans =
                            orderSimpleInfoBean.getGoodsSkuInfos();
                    if (goodsSkuInfosBeans != null) {
                        List<LMComfirmOrderRequest.SplitOrderInfosBean.GoodsSimpleInfosBean>
                                goodsSimpleInfos = new ArrayList<>();
                        for (int j = 0; j < goodsSkuInfosBeans.size(); j++) {
                            LMComfirmOrderRequest.SplitOrderInfosBean.GoodsSimpleInfosBean
                                    goodsSimpleInfosBean = new LMComfirmOrderRequest
                                    .SplitOrderInfosBean.GoodsSimpleInfosBean();
                            goodsSimpleInfosBean.setProductId(goodsSkuInfosBeans
                                    .get(j).getProductId());
                            goodsSimpleInfosBean.setQuantity(goodsSkuInfosBeans
                                    .get(j).getQuantity());
                            goodsSimpleInfosBean.setSkuId(goodsSkuInfosBeans
                                    .get(j).getSkuId());
                            goodsSimpleInfos.add(goodsSimpleInfosBean);
                        }
                        splitOrderInfosBean.setGoodsSimpleInfos(goodsSimpleInfos);
                    }
                    splitOrderInfosBean.setOrderNo(orderSimpleInfoBean.getOrderNo());
                    splitOrderInfosBeanList.add(splitOrderInfosBean);
                }
            }
        }
        request.setSplitOrderInfos(splitOrderInfosBeanList);
        request.setSourceType("2");
        request.setSourceSys("1");
        // address is known to be non-null here because of the check at the top of submitOrder.
        request.setToAddrId(address.getId());
        request.setTeamBuyingId(orderBean.getTeamBuyingId());

        // Each callback path casts obj to its own response type, and both paths dismiss the
        // progress shown above.
        LMNetApiManager.getManager().apiConfirmOrder(request, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object obj) {
                handleConfirmError(request, e, (LMErrorResponse)obj);
            }

            @Override
            public void onResponse(Object obj) {
                handleConfirmResponse((LMContentResponse<LMOrderConfirmBean>)obj);
            }

            public void handleConfirmResponse(LMContentResponse<LMOrderConfirmBean> response) {
                dismissProgress();
                // Only result code "100" counts as success. A null response or any other code goes
                // to the shared response-error handler.
                if (response != null && "100".equals(response.getResultCode())) {

                    LMOrderConfirmBean lmOrderConfirmBean = response.getResultContent();
                    // If the confirmation succeeds but lacks payment or group info, the progress
                    // is dismissed and the screen stays open with no message.
                    if (lmOrderConfirmBean != null && lmOrderConfirmBean.getPaymentInfo() != null
                            && lmOrderConfirmBean.getCommercialGroupInfo() != null) {
                        // PayListActivity receives the payment id, the group's real charge price,
                        // the team-buying id and the first order id. Finishing removes this
                        // screen, so going back from payment does not return here.
                        Intent it = PayListActivity.startAction(mContext, lmOrderConfirmBean.getPaymentInfo().getId(),
                                lmOrderConfirmBean.getCommercialGroupInfo().getRealChargePrice(), orderBean.getTeamBuyingId(), lmOrderConfirmBean.getFirstOrderId());
                        startActivity(it);
                        finish();
                    }
                } else {
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            public void handleConfirmError(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
                // Network or server failures go to handleApiError together with any error body
                // that was received.
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous address in place, and a returned address replaces
        // it. data is read without a null check, so a RESULT_OK reply for this code must carry the
        // "LMUserAddressBean" extra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == JUMP_ADDRESS) {
                address = (LMUserAddressBean) data.getSerializableExtra("LMUserAddressBean");
                if (address != null) {
                    addressLayout.setVisibility(View.VISIBLE);
                    showAddress();
                }
            }
        }
    }

    private void showAddress() {
        addressNameText.setText(address.getContactor());
        addressPhoneText.setText(address.getContactTel());
        if (address.isPrimaryFlag()) {
            addressDefaultText.setVisibility(View.VISIBLE);
        } else {
            addressDefaultText.setVisibility(View.GONE);
        }
        // Province, city and county codes are resolved to names through LMCacheManager. The three
        // names are joined with no separator in front of the detail address, and when no match is
        // found only the detail address is shown.
        LMPCCBean lmpccBean = LMCacheManager.getPCCById(mContext, address.getProvince(), address.getCity(), address.getCounty());
        String pcm = "";
        if (lmpccBean != null) {
            pcm = lmpccBean.getProvinceBean().getValue() + lmpccBean.getCityBean().getValue() +
                    lmpccBean.getCountyBean().getValue();
        }
        addressDetailsText.setText(pcm + address.getDetailAddr());
    }


    /**
     * This and the next three methods return the ids of the base toolbar and its title, navigation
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
}
