/*
 * Shows the lines of a shopping cart in a list and lets the user check lines, change quantities,
 * switch a line's SKU options and drop deleted lines. convert binds one row and wires its buttons.
 * The plus and minus buttons go through updateQuantity. The size text goes through loadSkuOptions,
 * then showSizePopup, then the popup's confirm button, then updateCartSku. Both update paths copy
 * the server's returned line into the same LMShoppingCartBean and call notifyDataSetChanged, so
 * rows are redrawn from item state. The isEdit flag decides which layout each row shows, and a
 * single size popup is shared by all rows.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMProductSkuBean;
import cc.mibevan.lizmarket.bean.LMShoppingCartBean;
import cc.mibevan.lizmarket.bean.ProductSizeBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMUpdateCartRequest;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.activity.BaseActivity;
import cc.mibevan.lizmarket.ui.activity.ProductDetailActivity;
import cc.mibevan.lizmarket.ui.popupwindows.ProductDetailSizePop;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;

public class ShoppingCartAdapter extends CommonAdapter<LMShoppingCartBean> {

    /**
     * Read when a row is bound and again when the row is tapped. After changing it, the caller
     * must refresh the list, or already bound rows keep their old layout.
     */
    public boolean isEdit = false;
    private Context context;
    private OnCheckedChangeListener checkedChangeListener;
    /**
     * Set only when the context is a BaseActivity. The quantity and SKU actions call showProgress
     * and dismissProgress on it, so those actions rely on the adapter being built with such a
     * context.
     */
    private BaseActivity activity;
    /**
     * Created on the first SKU edit and reused for every later row. Its confirm listener is
     * replaced on each opening, so it always acts on the row that opened it.
     */
    private ProductDetailSizePop sizePop;

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    /**
     * Gets the checked state that was already written into the item, along with the position
     * captured when the row was last bound.
     */
    public interface OnCheckedChangeListener {
        void OnCheckedChangeListener(boolean isChecked, int position);
    }

    public ShoppingCartAdapter(Context context, int layoutId, List<LMShoppingCartBean> datas) {
        super(context, layoutId, datas);
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        }
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder holder, final LMShoppingCartBean item, final int position) {
        if (item != null) {
            LinearLayout qLl = (LinearLayout) holder.getView(R.id.sc_item_count_layout);
            final CheckBox cb = (CheckBox) holder.getView(R.id.sc_cb);
            TextView titleText = (TextView) holder.getView(R.id.sc_item_title);
            LinearLayout sLl = (LinearLayout) holder.getView(R.id.sc_item_size_layout);
            TextView sTv = (TextView) holder.getView(R.id.sc_item_edit_size);
            ImageView add = (ImageView) holder.getView(R.id.sc_add);
            ImageView sub = (ImageView) holder.getView(R.id.sc_sub);
            TextView count = (TextView) holder.getView(R.id.sc_count);
            ImageView img = (ImageView) holder.getView(R.id.sc_item_pic);
            TextView q2Tv = (TextView) holder.getView(R.id.sc_item_size_quantity_tv);
            TextView s1Tv = (TextView) holder.getView(R.id.sc_item_size_sku_name);
            LinearLayout topLl = holder.getView(R.id.sc_disabled_title_layout);
            holder.setText(R.id.sc_item_title, item.getSkuName());
            GlideUtil.load(context, item.getSkuPic(), img, null);
            holder.setText(R.id.sc_item_totalPrice, item.getTotalPrice());
            holder.setText(R.id.sc_item_earnPrice, context.getString(R.string.str_income_RMB) + item.getEarnPrice());
            // Joins the option values with ";" and puts no separator after the last one. For
            // example, values Red and M give "Red;M". A null option map gives an empty label.
            String sizeName = "";
            if (item.getProductSkuOvMap() != null) {
                for (int i = 0; i < item.getProductSkuOvMap().size(); i++) {
                    if (i == (item.getProductSkuOvMap().size() - 1)) {
                        sizeName += (item.getProductSkuOvMap().get(i).getOptionValue());
                    } else {
                        sizeName += (item.getProductSkuOvMap().get(i).getOptionValue() + ";");
                    }
                }
            }

            // The picture opens the product page in both modes. A tap on the rest of the row does
            // so only outside edit mode.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(ProductDetailActivity.startAction(context, item.getProductId()));
                }
            });

            holder.setOnClickListener(R.id.sc_item_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isEdit)
                        context.startActivity(ProductDetailActivity.startAction(context, item.getProductId()));
                }
            });

            s1Tv.setText(sizeName);
            sTv.setText(sizeName);
            q2Tv.setText("x" + item.getQuantity());

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Caps the quantity at 99. From 98 a tap requests 99, and at 99 no request is
                    // sent. The count on screen changes only after the server replies.
                    if (item.getQuantity() != 99) {

                        updateQuantity(item, item.getQuantity() + 1);
                    }
                }
            });

            sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Keeps the quantity at 1 or more. At 1 the minus button does nothing, so
                    // lines are removed only through delCart.
                    if (item.getQuantity() > 1) {

                        updateQuantity(item, item.getQuantity() - 1);
                    }
                }
            });

            sTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    loadSkuOptions(item, view);
                }
            });

            count.setText(item.getQuantity() + "");

            // A click listener is used rather than a checked-change listener, so this programmatic
            // setChecked during binding does not report a change to the listener.
            cb.setChecked(item.isChecked);

            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the new state on the item itself. Redrawing the row then restores it
                    // from the item instead of from the recycled CheckBox.
                    item.isChecked = cb.isChecked();
                    if (checkedChangeListener != null) {
                        checkedChangeListener.OnCheckedChangeListener(item.isChecked, position);
                    }
                }
            });

            // Edit mode shows the quantity stepper and the editable option label. Normal mode
            // shows the read-only options with the "x" quantity and the title.
            if (isEdit) {
                qLl.setVisibility(View.VISIBLE);
                sTv.setVisibility(View.VISIBLE);

                sLl.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
            } else {
                qLl.setVisibility(View.GONE);
                sTv.setVisibility(View.GONE);

                sLl.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
            }

            if (item.isShowHead) {
                topLl.setVisibility(View.VISIBLE);
            } else {
                topLl.setVisibility(View.GONE);
            }

            // A line with an invalid price or too little stock gets the disabled overlay and text,
            // and its checkbox is hidden, so it cannot be checked from this row.
            if (item.isIsPriceValid() && item.isIsEnough()) {
                holder.setVisible(R.id.sc_item_disabled_layout, false);
                cb.setVisibility(View.VISIBLE);
                holder.setVisible(R.id.sc_disabled_tv, false);
            } else {
                holder.setVisible(R.id.sc_item_disabled_layout, true);
                cb.setVisibility(View.GONE);
                holder.setVisible(R.id.sc_disabled_tv, true);
            }

        }
    }

    /**
     * Sends the whole cart line with only the quantity changed. The local item is updated from the
     * response, not from quantity, so a failed call leaves the row unchanged.
     */
    private void updateQuantity(final LMShoppingCartBean item, int quantity) {
        LMUpdateCartRequest request = new LMUpdateCartRequest();
        request.setCartId(item.getId());
        request.setProductId(item.getProductId());
        request.setExtraPrice("0");
        request.setRealSkuId(item.getRealSkuId());
        request.setSkuId(item.getSkuId());
        request.setQuantity(quantity);

        // Every reply path, success, failure result or error, dismisses the progress indicator
        // before doing anything else.
        activity.showProgress();
        LMNetApiManager.getManager().apiUpdateCart(request, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object statusResponse) {
                handleError(request, error, (LMErrorResponse) statusResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleContentResponse((LMContentResponse) response);
            }

            public void handleContentResponse(LMContentResponse<LMShoppingCartBean> responseData) {
                activity.dismissProgress();
                // Only a result code equal to the string "100" counts as success. Any other code,
                // and a null response, go to the manager's shared error handling and leave the
                // item unchanged.
                if (responseData != null && "100".equals(responseData.getResultCode())) {
                    if (responseData.getResultContent() != null) {
                        item.setProductSkuOvMap(responseData.getResultContent().getProductSkuOvMap());
                        item.setRealSkuId(responseData.getResultContent().getRealSkuId());
                        item.setSkuId(responseData.getResultContent().getSkuId());

                        item.setQuantity(responseData.getResultContent().getQuantity());
                        item.setSkuName(responseData.getResultContent().getSkuName());
                        item.setSkuPic(responseData.getResultContent().getSkuPic());
                        item.setTotalPrice(responseData.getResultContent().getTotalPrice());
                        item.setEarnPrice(responseData.getResultContent().getEarnPrice());

                        // Redraws all rows, because the item was changed in place and the list has
                        // no per-row refresh.
                        notifyDataSetChanged();
                    }
                } else {
                    LMNetApiManager.getManager().handleApiResponseError(context, responseData);
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {
                activity.dismissProgress();
                LMNetApiManager.getManager().handleApiError(context, error, errorResponse);
            }
        });
    }

    /**
     * Returns the adapter's own backing list, not a copy. Edits made through it appear after
     * notifyDataSetChanged.
     */
    public List<LMShoppingCartBean> getList() {
        return mDatas;
    }

    private void loadSkuOptions(final LMShoppingCartBean item, final View v) {
        activity.showProgress();
        // Fetches every SKU of the line's product. The popup is built only after this reply
        // arrives.
        LMNetApiManager.getManager().apiGetGoodsSku(item.getProductId(),0, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object statusResponse) {
                handleError(request, error, (LMErrorResponse) statusResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleListResponse((LMListResponse) response);
            }

            public void handleListResponse(LMListResponse<LMProductSkuBean> responseData) {
                activity.dismissProgress();
                if (responseData != null && "100".equals(responseData.getResultCode())) {
                    if (responseData.getResultContent() != null) {
                        // A successful reply with null content shows nothing and reports no error.
                        showSizePopup(responseData.getResultContent(), item, v);

                    }
                } else {
                    LMNetApiManager.getManager().handleApiResponseError(context, responseData);
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {
                activity.dismissProgress();
                LMNetApiManager.getManager().handleApiError(context, error, errorResponse);
            }
        });
    }

    /**
     * Maps each option name to its distinct values across all SKUs. It is rebuilt on every popup
     * opening and handed to the popup as its adapter data.
     */
    ArrayMap<String, ArrayList<ProductSizeBean>> sizeBeanMap;

    /**
     * Builds the option groups from the product's SKUs and finds the line's current SKU. It then
     * fills the shared popup, preselects the line's current options and shows it beside the tapped
     * view. An empty or null list shows nothing.
     */
    private void showSizePopup(List<LMProductSkuBean> list, final LMShoppingCartBean item, View v) {
        if (list != null && list.size() > 0) {
            LMProductSkuBean currentBean = null;
            sizeBeanMap = new ArrayMap<>();
            for (int i = 0; i < list.size(); i++) {
                LMProductSkuBean productSkuBean = list.get(i);
                // Matches on SKU id. If several entries matched, the last one would win.
                if (productSkuBean.getId().equals(item.getSkuId())) {
                    currentBean = productSkuBean;
                }
                if (productSkuBean.getProductSkuOvMap() != null) {
                    if (productSkuBean.getProductSkuOvMap().size() > 0) {
                        for (int j = 0; j < productSkuBean.getProductSkuOvMap().size(); j++) {
                            LMProductSkuBean.ProductSkuOvMapBean productSkuOvMapBean = productSkuBean.getProductSkuOvMap().get(j);
                            ProductSizeBean productSizeBean = new ProductSizeBean();
                            productSizeBean.isGray = false;
                            productSizeBean.optionValue = productSkuOvMapBean.getOptionValue();
                            productSizeBean.optionValueId = productSkuOvMapBean.getOptionValueId();
                            productSizeBean.optionName = productSkuOvMapBean.getOptionName();
                            productSizeBean.optionNameId = productSkuOvMapBean.getOptionId();

                            // Groups values by option name and skips repeated values. For example,
                            // SKUs {Color Red, Size M} and {Color Red, Size L} give Color→[Red]
                            // and Size→[M, L]. Every entry starts with isGray false.
                            if (!sizeBeanMap.containsKey(productSkuOvMapBean.getOptionName())) {
                                ArrayList<ProductSizeBean> sizeBeans = new ArrayList<>();
                                sizeBeans.add(productSizeBean);
                                sizeBeanMap.put(productSkuOvMapBean.getOptionName(), sizeBeans);
                            } else {

                                ArrayList<ProductSizeBean> sizeBeans = sizeBeanMap.get(productSkuOvMapBean.getOptionName());
                                boolean isContain = false;
                                for (int k = 0; k < sizeBeans.size(); k++) {
                                    ProductSizeBean productSizeBean2 = sizeBeanMap.get(productSkuOvMapBean.getOptionName()).get(k);
                                    if (productSizeBean2.optionValue.equals(productSizeBean.optionValue)) {
                                        isContain = true;
                                    }
                                }
                                if (!isContain) {
                                    sizeBeans.add(productSizeBean);
                                }
                            }

                        }
                    } else {
                        // Any SKU with a null or empty option map ends the method, so no popup is
                        // shown at all, even if the other SKUs have options.
                        return;
                    }
                } else {
                    return;
                }
            }

            String price = "";
            String quantity = "";
            // With no matching SKU, price and stock stay empty strings and the source type is 0.
            if (currentBean != null) {
                if (!TextUtils.isEmpty(currentBean.getShowPrice()))
                    price = currentBean.getShowPrice();

                quantity = currentBean.getRemainingQuantity() + "";
            }

            if (sizePop == null) {
                sizePop = new ProductDetailSizePop(context);
                sizePop.setType(ProductDetailSizePop.TYPE_POP_CAR);
            }

            sizePop.setOnClickProductDetailSizePopBtn(new ProductDetailSizePop.OnClickProductDetailSizePopBtn() {
                @Override
                public void onClickBtn2(int qty) {
                    String skuId = sizePop.getSkuId();
                    // Confirms only when a SKU id has been resolved and one value is selected in
                    // each option group. For example, with two groups and one selection, the toast
                    // is shown and no request is sent.
                    if (!TextUtils.isEmpty(skuId) && sizePop.getSizeMap().size() == sizePop.getSelectProductSizeBeans().size()) {
                        // The popup's getSkuId is passed as the real SKU id and its
                        // getProductSkuId as the SKU id, matching the order of updateCartSku's
                        // parameters.
                        updateCartSku(item, skuId, sizePop.getProductSkuId(), sizePop.getSourceType(), qty);
                    } else {
                        ToastUtil.showCenter(context, "请选择商品属性");
                    }
                }
            });

            // The stock passed in is the current SKU's remaining quantity as text. The line's own
            // quantity is passed separately as the starting amount.
            sizePop.setGoodsBriefBeanData(item.getProductId(), price, item.getEarnPrice(), quantity, item.getQuantity(),
                    currentBean != null ? currentBean.getSourceType() : 0);
            sizePop.setProductImg(item.getSkuPic());
            sizePop.setLMProductSkuBean(list);
            sizePop.setAdapter(sizeBeanMap);
            // Clears the previous row's selections before marking this line's current option
            // values, so a reused popup does not keep choices from another line.
            sizePop.clearData();
            if (item.getProductSkuOvMap() != null) {
                for (int i = 0; i < item.getProductSkuOvMap().size(); i++) {

                    LMShoppingCartBean.ProductSkuOvMapBean productSkuOvMapBean = item.getProductSkuOvMap().get(i);
                    sizePop.setSelectSku(productSkuOvMapBean.getOptionName(), productSkuOvMapBean.getOptionValue());
                }
            }

            showSizePop(v);
        }
    }

    /**
     * Sends the chosen SKU ids, the source type and the popup's quantity for this cart line, then
     * rewrites the item from the server's returned line.
     */
    private void updateCartSku(final LMShoppingCartBean item, final String realSkuId, final String skuId, final int sourceType, final int qty) {
        LMUpdateCartRequest request = new LMUpdateCartRequest();
        request.setCartId(item.getId());
        request.setProductId(item.getProductId());
        request.setExtraPrice("0");
        request.setRealSkuId(realSkuId);
        request.setSkuId(skuId);
        request.setSourceType(sourceType);
        request.setQuantity(qty);

        activity.showProgress();
        LMNetApiManager.getManager().apiUpdateCart(request, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object statusResponse) {
                handleError(request, error, (LMErrorResponse) statusResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleContentResponse((LMContentResponse) response);
            }

            public void handleContentResponse(LMContentResponse<LMShoppingCartBean> responseData) {
                activity.dismissProgress();
                if (responseData != null && "100".equals(responseData.getResultCode())) {
                    // The popup closes only on a success code. On failure it stays open so the
                    // user can choose again.
                    sizePop.dismiss();
                    if (responseData.getResultContent() != null) {
                        item.setProductSkuOvMap(responseData.getResultContent().getProductSkuOvMap());
                        item.setRealSkuId(responseData.getResultContent().getRealSkuId());
                        item.setSkuId(responseData.getResultContent().getSkuId());

                        item.setQuantity(responseData.getResultContent().getQuantity());
                        item.setSkuName(responseData.getResultContent().getSkuName());
                        item.setSkuPic(responseData.getResultContent().getSkuPic());
                        item.setTotalPrice(responseData.getResultContent().getTotalPrice());
                        item.setEarnPrice(responseData.getResultContent().getEarnPrice());

                        notifyDataSetChanged();
                    }
                } else {
                    LMNetApiManager.getManager().handleApiResponseError(context, responseData);
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {
                activity.dismissProgress();
                LMNetApiManager.getManager().handleApiError(context, error, errorResponse);
            }
        });
    }

    /**
     * Does nothing if the popup has never been created.
     */
    private void showSizePop(View v) {
        if (sizePop != null) {
            sizePop.show(v);
        }
    }

    /**
     * Removes every line whose id is in ids, through the iterator so removal is safe while
     * looping. Ids with no matching line are ignored. With an empty cart it returns without a
     * redraw.
     */
    public void delCart(List<String> ids) {
        if (mDatas != null && mDatas.size() > 0) {
            Iterator<LMShoppingCartBean> it = getList().iterator();
            while (it.hasNext()) {
                // each cart entry is checked once against all ids to delete
                LMShoppingCartBean next = it.next();
                for (int i = 0; i < ids.size(); i++) {
                    String id = ids.get(i);
                    // Null entries never match, so they stay in the list.
                    if (next != null && id.equals(next.getId())) {
                        it.remove();
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
}
