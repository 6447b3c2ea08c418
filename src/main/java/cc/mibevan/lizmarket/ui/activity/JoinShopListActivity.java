/*
 * Shows a list of products handed in through the launching Intent, lets the user set an extra
 * price on each one, and submits the whole list to be added to the store. startAction packs the
 * list as a Serializable extra, and initData reads it back into products, binds it to a
 * ProductManageListAdapter and fills the count text from its size. An item operation from the
 * adapter records the product and its position in operatingPosition and operatingProduct, then
 * showPricePopup lets the user enter a price that is written back onto that product. The add
 * button turns every product into a request, sends them in one call, and reports the success and
 * failure counts in a dialog that closes the screen.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMAddToStoreResultBean;
import cc.mibevan.lizmarket.bean.LMProductBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.request.LMAddToStoreRequest;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.ProductManageListAdapter;
import cc.mibevan.lizmarket.ui.popupwindows.ProductTraisePricePopupWindow;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class JoinShopListActivity extends BaseToolbarActivity implements View.OnClickListener, ProductManageListAdapter.OnProductManageItemOperateListener {
    private TextView totalNumText;
    private ListViewCompat listView;

    /**
     * Passed to the adapter in initData and read again by onClick, so a price written onto one of
     * its elements shows in the list after a refresh and goes out with the add request.
     */
    private List<LMProductBean> products;
    private ProductManageListAdapter adapter;

    private ProductTraisePricePopupWindow pricePopup;
    private LMNetApiManager netApiManager;

    /**
     * Position and product of the last item operation, set together in onOperate; -1 means no item
     * has been operated on yet. The popup's raise-price callback writes to operatingProduct, so
     * this pair must be set before showPricePopup runs.
     */
    private int operatingPosition = -1;
    private LMProductBean operatingProduct;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_join_shop_list;
    }

    @Override
    protected void initView() {
        totalNumText = (TextView) findViewById(R.id.join_shop_list_total_goods_number_txt);
        findViewById(R.id.join_shop_list_add_btn).setOnClickListener(this);
        listView = (ListViewCompat) findViewById(R.id.join_shop_list_goods_listview);
    }

    @Override
    protected void initWindow() {
        setTitle(R.string.title_join_shop_list);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        setNavigationButton(R.drawable.icon_back);
    }

    @Override
    protected void initData() {
        netApiManager = LMNetApiManager.getManager();
        if (mIntent != null) {
            // The extra is stored by startAction under the same "products" key. A missing extra
            // leaves products null, and the next check turns that into an empty list so the
            // adapter and the loop in onClick get a list.
            products = (List<LMProductBean>) mIntent.getSerializableExtra("products");
        }
        if (products == null) {
            products = new ArrayList<>();
        }
        // Replaces the ${num} placeholder in the string resource with the list size, so a missing
        // extra shows 0.
        String totalStr = getString(R.string.str_total_num_goods).replace("${num}", products == null ? "0" : String.valueOf(products.size()));
        totalNumText.setText(totalStr);

        // The adapter reports item operations back through this activity's onOperate, which is how
        // the price popup is reached.
        adapter = new ProductManageListAdapter(this, products, 17);
        adapter.setOnProductManageItemOperateListener(this);
        listView.setAdapter(adapter);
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
     * Creates the popup once and reuses it. Each call copies the product's picture, name, prices,
     * source type and inventory into a fresh Data object and replaces the listener, so the popup
     * shows the product just chosen and is anchored to the list view.
     */
    private void showPricePopup(int type, LMProductBean product) {
        if (pricePopup == null) {
            pricePopup = new ProductTraisePricePopupWindow(mContext);
        }
        ProductTraisePricePopupWindow.Data data = new ProductTraisePricePopupWindow.Data();
        data.imgUrl = product.getCoverPhoto();
        data.productName = product.getName();
        data.showPrice = product.getShowPrice();
        data.costPrice = product.getCostPrice();
        data.earnPrice = product.getEarnPrice();
        data.markPrice = product.getMarketPrice();
        data.extraPrice = product.getExtraPrice();
        data.sourceType = product.getSourceType();
        data.inventory = product.getInventory();

        pricePopup.initData(type, data);
        pricePopup.setOnProductPopupWindowListener(new ProductTraisePricePopupWindow.OnProductPopupWindowListener() {
            @Override
            public void onShare(int shareType, String extraPrice) {

            }

            @Override
            public void onRaisePrice(String myPrice) {
                JLog.E(TAG, "onRaisePrice--->" + myPrice);
                // operatingProduct is the element taken from products at operatingPosition, so the
                // refresh below shows the new price and the next add request sends it; the two log
                // lines print that same object.
                operatingProduct.setExtraPrice(myPrice);
                JLog.E(TAG, "operatingGoods--->" + operatingProduct.toString());
                JLog.E(TAG, "mProducts[" + operatingPosition + "]--->" + products.get(operatingPosition).toString());
                adapter.notifyDataSetChanged();
            }
        });
        pricePopup.show(listView);
    }

    /**
     * The runtime class of the list must implement Serializable, for example ArrayList, or the
     * cast below throws ClassCastException; the extra key must match the one read in initData.
     */
    public static Intent startAction(Context context, List<LMProductBean> products) {
        Intent intent = new Intent(context, JoinShopListActivity.class);
        intent.putExtra("products", (Serializable) products);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_shop_list_add_btn:
                List<LMAddToStoreRequest> requests = new ArrayList<>();
                // One request per product, in list order; an empty list still makes the call with
                // no entries.
                for (LMProductBean product : products) {
                    LMAddToStoreRequest request = new LMAddToStoreRequest();
                    request.setProductId(product.getId());
                    String extraPrice = product.getExtraPrice();
                    // A product whose extra price is null or an empty string is sent with "0.00"
                    // instead of a blank value.
                    if (TextUtils.isEmpty(extraPrice)) {
                        extraPrice = "0.00";
                    }
                    request.setExtraPrice(extraPrice);
                    requests.add(request);
                }

                // Both handleAddResponse and handleAddError dismiss the progress indicator, so
                // each outcome of the call clears it.
                showProgress();
                netApiManager.apiAddProductToStore(requests, new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError error, Object errResponse) {
                        handleAddError(request, error, (LMErrorResponse) errResponse);
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleAddResponse((LMContentResponse<LMAddToStoreResultBean>) response);
                    }

                    public void handleAddResponse(LMContentResponse<LMAddToStoreResultBean> response) {
                        dismissProgress();
                        // Only a response with result code "100" is read for the success and
                        // failure id lists. Any other code, or a null response, goes to
                        // handleApiResponseError and the screen stays open.
                        if (response != null && TextUtils.equals("100", response.getResultCode())) {
                            List<String> successIds = response.getResultContent().getSuccessIds();
                            List<String> failIds = response.getResultContent().getFailIds();
                            // A null id list counts as zero entries.
                            int successSize = successIds == null ? 0 : successIds.size();
                            int failSize = failIds == null ? 0 : failIds.size();

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            StringBuffer message = new StringBuffer();

                            // The separator ",\n" is added only when both counts are present. For
                            // example, 3 successes and 1 failure give the success text with 3,
                            // then ",\n", then the failure text with 1, while 2 successes and no
                            // failures give only the success text.
                            if (successSize > 0) {
                                String successText = getString(R.string.message_add_to_store_success_count)
                                        .replace("${num}", String.valueOf(successSize));
                                message.append(successText);
                                if (failSize > 0) {
                                    message.append(",\n");
                                }
                            }
                            if (failSize > 0) {
                                String failText = getString(R.string.message_add_to_store_failed_count)
                                        .replace("${num}", String.valueOf(failSize));
                                message.append(failText);
                            }

                            builder.setMessage(message.toString())
                                    .setPositiveButton(R.string.str_sure, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }).create().show();
                        } else {
                            netApiManager.handleApiResponseError(mContext, response);
                        }
                    }

                    public void handleAddError(Request request, ApiError error, LMErrorResponse errResponse) {
                        dismissProgress();
                        netApiManager.handleApiError(mContext, error, errResponse);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onItemCheckChanged(int position, boolean isChecked) {

    }

    @Override
    public void onOperate(int position, int operatingId) {
        // The position and element are stored before the popup opens because the raise-price
        // callback reads operatingProduct when a price is confirmed. A null element opens nothing.
        operatingPosition = position;
        operatingProduct = products.get(position);
        if (operatingProduct != null) {
            showPricePopup(2, operatingProduct);
        }
    }
}
