/*
 * Bottom popup that lets a shopper pick one value per product option, set a quantity and an
 * optional price markup, then add the chosen SKU to the cart or create a normal or group-buy
 * order. The caller passes the full SKU list with setLMProductSkuBean, then the option groups with
 * setAdapter, which greys them against that list, then product data through one of the
 * setGoodsBriefBean methods, and finally calls show. Each tag tap goes through
 * ProductSizeAdapter.onClickTag, which records the choice in selectedSizes and re-greys the other
 * groups. When exactly one SKU has all its options among the selections, onClickTag copies that
 * SKU's ids, price and stock into the popup's fields. The buttons read those shared fields: a
 * submit needs a non-empty skuId and one selection per option group. On a successful server reply
 * the popup opens AffirmOrderActivity or reports the cart add, then dismisses itself.
 */
package cc.mibevan.lizmarket.ui.popupwindows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCreateOrderBean;
import cc.mibevan.lizmarket.bean.LMProductDetailBean;
import cc.mibevan.lizmarket.bean.LMProductSkuBean;
import cc.mibevan.lizmarket.bean.ProductSizeBean;
import cc.mibevan.lizmarket.bean.SelectProductSizeBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.request.LMCartAddRequest;
import cc.mibevan.lizmarket.bean.net.request.LMCreateOrderRequest;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.activity.AffirmOrderActivity;
import cc.mibevan.lizmarket.ui.activity.BaseActivity;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.google.gson.Gson;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 属性选择 PopupWindow
 */

public class ProductDetailSizePop extends PopupWindow implements View.OnClickListener {

    /**
     * Used to inflate views, load resources, show toasts and start the order screen; show also
     * casts it to Activity.
     */
    private Context context;
    /**
     * Null unless the context is a BaseActivity; used to show and dismiss the progress indicator
     * around network calls.
     */
    private BaseActivity activity;
    private Gson gson;

    View contentView;

    private ListView sizeListView;
    private TextView priceMarkupToggle;       //赚多少钱 需要前端手动输入
    private ImageView productImage;           //product image
    private LinearLayout earnLayout;             //赚钱的Layout
    private LinearLayout priceMarkupLayout;      //设置金额的Layout
    private TextView costPriceText;
    private TextView earnText;
    private TextView inventoryText;           //库存Text
    private TextView costPriceSymbol;

    private List<LMProductSkuBean> productSkus;  //商品所有属性
    private List<LMProductSkuBean> matchedSkus;  //基于用户选择的属性匹配后的所有符合条件的属性值
    private List<LMProductSkuBean> selectableSkus;   //所有可选兜底，即：符合用户选择的属性的剩下的结果
    private List<SelectProductSizeBean> selectedSizes = new ArrayList<>();  //记录用户选择的属性

    private OnClickProductDetailSizePopBtn btnListener;
    private OnSelectSkuListener skuListener;

    /**
     * True while the markup option row is visible; each tap on priceMarkupToggle flips it.
     */
    private boolean priceMarkupOpen;

    /**
     * Id of the single SKU resolved by onClickTag, or empty when the selection fits zero or
     * several SKUs; an empty value makes every submit path show the select-options toast.
     */
    private String skuId;
    /**
     * Second id taken from the same resolved SKU; only the cart request sends it, as skuId, while
     * skuId itself goes out as realSkuId.
     */
    private String productSkuId;
    private String productId;
    public String activityId;
    public String teamId;
    /**
     * Starts from the product data and is replaced by the resolved SKU's own value; sent with
     * order and cart requests and passed on to AffirmOrderActivity.
     */
    private int sourceType;

    /**
     * Option name mapped to its values, the same map the adapter changes in place; its size is the
     * number of selections a submit requires.
     */
    ArrayMap<String, ArrayList<ProductSizeBean>> sizeMap;
    /**
     * Created by setAdapter; setSelectSku and each tag tap go through it, so both need setAdapter
     * to have run first.
     */
    ProductSizeAdapter sizeAdapter;

    public static final int TYPE_POP_CAR = 1;
    public static final int TYPE_POP_GROUP_BUY = 4;
    /**
     * 0 for the default two-button layout, otherwise one of the TYPE_POP constants set through
     * setType.
     */
    private int popType = 0;

    /**
     * Preset markup choices worth 5, 10 and 30; markupInput is the free-typed alternative.
     */
    TextView markupOption1;
    TextView markupOption2;
    TextView markupOption3;
    EditText markupInput;
    private LinearLayout markupInputLayout;

    private ImageView addButton;
    private ImageView subButton;
    private TextView countText;
    private TextView button1;
    private TextView button2;
    /**
     * Quantity shown in countText; the minus button keeps it at 1 or more, and the plus button and
     * SKU resolution cap it at inventoryCount.
     */
    private int count;
    /**
     * Base earning parsed from the product data; the displayed earning is this value plus
     * extraPrice.
     */
    private float earnPrice;
    /**
     * Whole-unit markup from a preset or the typed field; sent as text with cart adds.
     */
    int extraPrice = 0;

    /**
     * Stock limit for the plus button, set by setGoodsBriefBeanData and by SKU resolution;
     * setGoodsBriefBean leaves it unchanged, so it stays 0 until one of those runs.
     */
    private int inventoryCount;

    public void setOnClickProductDetailSizePopBtn(OnClickProductDetailSizePopBtn onClickBtn) {
        btnListener = onClickBtn;
    }

    public void setOnSelectSkuListener(OnSelectSkuListener onSelectSkuListener){
        skuListener = onSelectSkuListener;
    }

    /**
     * Inflates the layout, binds views and listeners and configures the popup, with the quantity
     * starting at 1. Selecting options needs setLMProductSkuBean and setAdapter to run afterwards.
     */
    @SuppressLint("WrongConstant")
    public ProductDetailSizePop(Context context) {
        this.context = context;
        if (this.context instanceof BaseActivity) {
            activity = (BaseActivity) this.context;
        }
        gson = new Gson();
        count = 1;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.pop_product_size, null, false);
        sizeListView = (ListView) contentView.findViewById(R.id.product_size_lv);
        priceMarkupToggle = (TextView) contentView.findViewById(R.id.ppz_price_markup_tv);
        productImage = (ImageView) contentView.findViewById(R.id.ppz_img);
        earnLayout = (LinearLayout) contentView.findViewById(R.id.ppz_earn_layout);
        priceMarkupLayout = (LinearLayout) contentView.findViewById(R.id.ppz_price_markup_layout);
        markupOption1 = (TextView) contentView.findViewById(R.id.ppz_price_markup1);
        markupOption2 = (TextView) contentView.findViewById(R.id.ppz_price_markup2);
        markupOption3 = (TextView) contentView.findViewById(R.id.ppz_price_markup3);
        markupInput = (EditText) contentView.findViewById(R.id.ppz_price_markup4);
        markupInputLayout = (LinearLayout) contentView.findViewById(R.id.ppz_price_markup4_layout);
        costPriceText = (TextView) contentView.findViewById(R.id.ppz_cost_price);
        earnText = (TextView) contentView.findViewById(R.id.ppz_earn_tv);
        inventoryText = (TextView) contentView.findViewById(R.id.ppz_inventory_tv);
        costPriceSymbol = (TextView) contentView.findViewById(R.id.ppz_cost_price_symbol);
        addButton = (ImageView) contentView.findViewById(R.id.ppz_add);
        subButton = (ImageView) contentView.findViewById(R.id.ppz_sub);
        countText = (TextView) contentView.findViewById(R.id.ppz_count);
        button1 = (TextView) contentView.findViewById(R.id.ppz_btn1);
        button2 = (TextView) contentView.findViewById(R.id.ppz_btn2);
        bindListeners();
        // Full width, with the height wrapping the content, so the popup sits as a bottom sheet.
        PopupWindowUtil.initPopup(this.context, this, contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);  //软键盘不会挡着popupwindow
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setAnimationStyle(R.style.AnimPopBottomIn);
    }

    /**
     * The cart and group-buy modes hide the add-to-cart button and relabel the main button; any
     * other value leaves the default layout. Group-buy mode also makes the plus button do nothing
     * in onClick.
     */
    public void setType(int type) {
        popType = type;
        if (type == TYPE_POP_CAR) {
            button1.setVisibility(View.GONE);
            button2.setText(context.getString(R.string.str_sure));
        } else if (type == TYPE_POP_GROUP_BUY) {
            costPriceSymbol.setText("拼团价￥");
            button1.setVisibility(View.GONE);
            button2.setText(context.getString(R.string.str_open_group_buy));
        }
    }

    /**
     * Overrides the label chosen by setType, so call it after setType or that label replaces this
     * one.
     */
    public void setBtn2Text(String text) {
        if (button2 != null) {
            button2.setText(text);
        }
    }

    public void setProductImg(String url) {
        GlideUtil.load(context, url, productImage, null);
    }

    /**
     * Greys every value unless some SKU with remaining stock above 0 carries that option value,
     * then installs a new adapter. The check compares values only, not option names. Example: SKUs
     * Red/S with stock 2 and Blue/S with stock 0 leave Red and S enabled and Blue grey.
     * productSkus must already be set by setLMProductSkuBean.
     */
    public void setAdapter(ArrayMap<String, ArrayList<ProductSizeBean>> map) {
        for (int i = 0; i < map.size(); i++) {
            List<ProductSizeBean> list = map.get(map.keyAt(i));
            for (int j = 0; j < list.size(); j++) {
                ProductSizeBean bean = list.get(j);
                bean.isGray = true;
                for (int k = 0; k < productSkus.size(); k++) {
                    LMProductSkuBean lmProductSkuBean = productSkus.get(k);
                    for (int z = 0; z < lmProductSkuBean.getProductSkuOvMap().size(); z++) {
                        LMProductSkuBean.ProductSkuOvMapBean productSkuOvMapBean = lmProductSkuBean.getProductSkuOvMap().get(z);
                        if (productSkuOvMapBean.getOptionValue().equals(bean.optionValue) && lmProductSkuBean.getRemainingQuantity() > 0) {
                            bean.isGray = false;
                        }
                    }
                }
            }
        }
        // The adapter holds this same map object, so flag changes made by the adapter show up here
        // too.
        sizeMap = map;
        sizeAdapter = new ProductSizeAdapter(context, map);
        sizeListView.setAdapter(sizeAdapter);
    }

    /**
     * Dims the host window to 40% alpha before anchoring the popup at the bottom; the context must
     * be an Activity for the cast.
     */
    public void show(View view) {
        ViewUtil.setBackgroundAlpha((Activity) context, 0.4f);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * One shared onClick handles every button; the typed markup field gets its own focus and text
     * listeners.
     */
    private void bindListeners() {
        // Registered so taps on the sheet's background go to onClick; no case there matches this
        // id, so such taps do nothing.
        contentView.findViewById(R.id.pop_ppz_root_view).setOnClickListener(this);
        markupOption1.setOnClickListener(this);
        markupOption2.setOnClickListener(this);
        markupOption3.setOnClickListener(this);
        addButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        priceMarkupToggle.setOnClickListener(this);

        markupInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the typed field highlights it and clears the preset highlights;
                // extraPrice changes only once text is edited.
                if (hasFocus) {
                    resetMarkupStyles();
                    markupInput.setBackground(context.getDrawable(R.drawable.bg_ffebee_50));
                    markupInput.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }
            }
        });

        markupInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Keeps a single leading plus and drops a zero right after it, then parses the text as
            // it was before those edits. Each edit to s runs this method again with the new text,
            // so that inner call parses the edited version. Example: typing 5 into an empty field
            // inserts a plus, the inner call sees "+5", sets extraPrice to 5 and shows earnPrice
            // plus 5.
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // A plus anywhere but the front is removed, so "+5+" loses its last plus.
                if (str.contains("+")) {
                    int lastIndex = str.lastIndexOf("+");
                    if (lastIndex != 0) {
                        s.delete(lastIndex, lastIndex + 1);
                    }
                } else {
                    // Text without any plus gets one at the front.
                    s.insert(0, "+");
                }
                // Index 1 is the first character after the leading plus, so "+05" becomes "+5"; a
                // zero further along is kept.
                int indexZero = str.indexOf("0");
                if (indexZero == 1) {
                    s.delete(indexZero, indexZero + 1);
                }
                // Text that is not a whole number, or is too big for an int, sets the markup to 0.
                try {
                    extraPrice = parsePrice(str);
                } catch (NumberFormatException e) {
                    extraPrice = 0;
                    e.printStackTrace();
                }
                // earnText always shows the base earning plus the markup, never the markup alone.
                showEarnPrice(earnPrice + extraPrice);
            }
        });
    }

    /**
     * Forgets the recorded selections only; the isSelect and isGray flags on the option values
     * stay until the next tag tap or setAdapter call.
     */
    public void clearData() {
        selectedSizes.clear();
    }

    //将 +5元 转为 5
    private int parsePrice(String str) {
        // Returns 0 for null or empty text and for text that is empty once the plus signs, the 元
        // unit and spaces are removed; any other non-digit text throws NumberFormatException to
        // the caller.
        int i = 0;
        if (!TextUtils.isEmpty(str)) {
            String res = str.replace("+", "").replace("元", "").replace(" ", "");
            if (!TextUtils.isEmpty(res)) {
                i = Integer.parseInt(res);
            }
        }
        return i;
    }

    /**
     * Requests focus for the layout that wraps the typed field, so focus leaves the field after a
     * preset is tapped.
     */
    private void focusMarkupInput() {
        markupInputLayout.setFocusable(true);
        markupInputLayout.setFocusableInTouchMode(true);
        markupInputLayout.requestFocus();
        markupInputLayout.findFocus();
    }

    /**
     * Puts all three presets and the typed field back in the neutral style; callers then highlight
     * the chosen one.
     */
    private void resetMarkupStyles() {
        markupOption1.setBackground(context.getDrawable(R.drawable.bg_f1f1f1_50));
        markupOption2.setBackground(context.getDrawable(R.drawable.bg_f1f1f1_50));
        markupOption3.setBackground(context.getDrawable(R.drawable.bg_f1f1f1_50));
        markupInput.setBackground(context.getDrawable(R.drawable.bg_f1f1f1_50));

        markupOption1.setTextColor(ContextCompat.getColor(context, R.color.black_444444));
        markupOption2.setTextColor(ContextCompat.getColor(context, R.color.black_444444));
        markupOption3.setTextColor(ContextCompat.getColor(context, R.color.black_444444));
        markupInput.setTextColor(ContextCompat.getColor(context, R.color.black_444444));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ppz_add:
                if (popType != TYPE_POP_GROUP_BUY) {       //如果是拼团的这个没有加减效果
                    // inventoryCount is 0 until stock data arrives, so plus is refused until then;
                    // with stock 3 and count 3 the toast shows instead of going to 4.
                    if (count >= inventoryCount) {
                        ToastUtil.showCenter(context, "数量超出商品库存~");
                    } else {
                        count++;
                        countText.setText(count + "");
                        // Once the quantity rises above 1, the minus icon is shown enabled again.
                        subButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_detail_buy_count_sub_nor));
                    }
                }
                break;

            case R.id.ppz_sub:
                // The quantity never drops below 1; reaching 1 switches to the disabled minus
                // icon.
                if (count > 1) {
                    count--;
                    if (count == 1) {
                        subButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_detail_buy_count_sub_disable));
                    }
                    countText.setText(count + "");
                }
                break;

            case R.id.ppz_price_markup_tv:
                // Shows or hides the markup row and swaps the icon and label. setBounds is needed
                // because setCompoundDrawables draws with the bounds already set on the drawable.
                if (!priceMarkupOpen) {
                    priceMarkupOpen = true;
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_carryout);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    priceMarkupToggle.setCompoundDrawables(drawable, null, null, null);
                    priceMarkupToggle.setText(context.getString(R.string.str_done));
                    priceMarkupLayout.setVisibility(View.VISIBLE);
                } else {
                    priceMarkupOpen = false;
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_addmoney);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    priceMarkupToggle.setCompoundDrawables(drawable, null, null, null);
                    priceMarkupToggle.setText(context.getString(R.string.str_i_want_price_markup));
                    priceMarkupLayout.setVisibility(View.GONE);
                }
                break;

            // A preset sets extraPrice directly, moves focus off the typed field, then highlights
            // only itself. Text left in the field no longer drives extraPrice until it is edited
            // again.
            case R.id.ppz_price_markup1:
                extraPrice = 5;
                showEarnPrice(earnPrice + extraPrice);
                focusMarkupInput();
                resetMarkupStyles();
                markupOption1.setBackground(context.getDrawable(R.drawable.bg_ffebee_50));
                markupOption1.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                break;

            case R.id.ppz_price_markup2:
                extraPrice = 10;
                showEarnPrice(earnPrice + extraPrice);
                focusMarkupInput();
                resetMarkupStyles();
                markupOption2.setBackground(context.getDrawable(R.drawable.bg_ffebee_50));
                markupOption2.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                break;

            case R.id.ppz_price_markup3:
                extraPrice = 30;
                showEarnPrice(earnPrice + extraPrice);
                focusMarkupInput();
                resetMarkupStyles();
                markupOption3.setBackground(context.getDrawable(R.drawable.bg_ffebee_50));
                markupOption3.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                break;

            case R.id.ppz_btn1:
                addToCart();
                break;

            case R.id.ppz_btn2:
                // A listener set through setOnClickProductDetailSizePopBtn takes over the main
                // button completely and gets only the quantity; without one, the popup submits by
                // itself according to popType.
                if (btnListener != null) {
                    btnListener.onClickBtn2(count);
                } else {
                    if (popType == TYPE_POP_GROUP_BUY) {
                        submitGroupBuyOrder();
                    } else {
                        submitOrder();
                    }
                }
                break;
        }
    }


    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }


    /**
     * Same check as submitOrder plus a required activityId; sends a single request with the chosen
     * SKU and quantity, with activityId and teamId as set by their setters.
     */
    private void submitGroupBuyOrder() {
        // A submit needs a resolved SKU and one selection for each option group; if either is
        // missing the select-options toast shows.
        if (!TextUtils.isEmpty(skuId) && sizeMap.size() == selectedSizes.size() ) {

            if (TextUtils.isEmpty(activityId)) {
                ToastUtil.showCenter(context, "缺少活动ID");
                return;
            }
            // The one-item list is final so the callback can pass it to AffirmOrderActivity; the
            // group-buy call itself gets only the single request.
            final List<LMCreateOrderRequest> requests = new ArrayList<>();
            LMCreateOrderRequest request = new LMCreateOrderRequest();
            request.productId = productId;
            request.skuId = skuId;
            request.quantity = count;
            requests.add(request);
            if (requests.size() > 0) {
                if (activity != null) {
                    activity.showProgress();
                }
                LMNetApiManager.getManager().apiRequestCreateGroupBuyOrder(activityId, teamId, request, new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError e, Object o) {
                        handleFailure(request, e, (LMErrorResponse) o);
                    }

                    @Override
                    public void onResponse(Object o) {
                        handleSuccess((LMContentResponse) o);
                    }

                    // Progress is dismissed on both outcomes before the result is handled.
                    public void handleFailure(final Request request, final ApiError error, final LMErrorResponse response) {
                        if (activity != null) {
                            activity.dismissProgress();
                        }
                        LMNetApiManager.getManager().handleApiError(context, error, response);
                    }

                    public void handleSuccess(final LMContentResponse<LMCreateOrderBean> response) {
                        if (activity != null) {
                            activity.dismissProgress();
                        }
                        // Only result code "100" counts as success: the created-order bean, the
                        // request list and sourceType go to the confirmation screen as extras and
                        // the popup closes. Any other code, or a null response, goes to the shared
                        // response error handler.
                        if (response != null && "100".equals(response.getResultCode())) {
                            LMCreateOrderBean bean = response.getResultContent();
                            Intent it = new Intent(context, AffirmOrderActivity.class);
                            it.putExtra("LMCreateOrderBean", bean);
                            // ArrayList implements Serializable, so the cast holds for this list.
                            it.putExtra("LMCreateOrderRequestList", (Serializable) requests);
                            it.putExtra("sourceType", sourceType);
                            context.startActivity(it);
                            ProductDetailSizePop.this.dismiss();
                        } else {
                            LMNetApiManager.getManager().handleApiResponseError(context, response);
                        }
                    }
                });
            }
        } else {
            ToastUtil.showCenter(context, "请选择商品属性");
        }
    }

    /**
     * Normal purchase: the same steps as the group-buy path without the activity check, sending
     * sourceType and the request list to the order-creation call.
     */
    private void submitOrder() {
        if (!TextUtils.isEmpty(skuId) && sizeMap.size() == selectedSizes.size()) {
            final List<LMCreateOrderRequest> requests = new ArrayList<>();
            LMCreateOrderRequest request = new LMCreateOrderRequest();
            request.productId = productId;
            request.skuId = skuId;
            request.quantity = count;
            requests.add(request);
            if (requests.size() > 0) {
                if (activity != null) {
                    activity.showProgress();
                }
                LMNetApiManager.getManager().apiRequestCreateOrder(sourceType, requests, new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError e, Object o) {
                        handleFailure(request, e, (LMErrorResponse) o);
                    }

                    @Override
                    public void onResponse(Object o) {
                        handleSuccess((LMContentResponse) o);
                    }

                    public void handleFailure(final Request request, final ApiError error, final LMErrorResponse response) {
                        if (activity != null) {
                            activity.dismissProgress();
                        }
                        LMNetApiManager.getManager().handleApiError(context, error, response);
                    }

                    public void handleSuccess(final LMContentResponse<LMCreateOrderBean> response) {
                        if (activity != null) {
                            activity.dismissProgress();
                        }
                        if (response != null && "100".equals(response.getResultCode())) {
                            LMCreateOrderBean bean = response.getResultContent();
                            Intent it = new Intent(context, AffirmOrderActivity.class);
                            it.putExtra("LMCreateOrderBean", bean);
                            it.putExtra("LMCreateOrderRequestList", (Serializable) requests);
                            it.putExtra("sourceType", sourceType);
                            context.startActivity(it);
                            ProductDetailSizePop.this.dismiss();
                        } else {
                            LMNetApiManager.getManager().handleApiResponseError(context, response);
                        }
                    }
                });
            }
        } else {
            ToastUtil.showCenter(context, "请选择商品属性");
        }
    }

    /**
     * Sends the resolved SKU with quantity, markup and sourceType. Progress is shown through
     * activity without a null check, so this path needs the context to be a BaseActivity.
     */
    private void addToCart() {
        if (!TextUtils.isEmpty(skuId) && sizeMap.size() == selectedSizes.size()) {
            LMCartAddRequest request = new LMCartAddRequest();
            request.setRealSkuId(skuId);
            request.setSkuId(productSkuId);
            request.setProductId(productId);
            request.setExtraPrice(extraPrice + "");
            request.setQuantity(count);
            request.setSourceType(sourceType);
            request.setComments("String");

            activity.showProgress();
            LMNetApiManager.getManager().apiAddCartFromPlatform(request, new CommonHttpCallback() {
                @Override
                public void onError(Request request, ApiError e, Object o) {
                    handleFailure(request, e, (LMErrorResponse) o);
                }

                @Override
                public void onResponse(Object o) {
                    handleSuccess((LMContentResponse) o);
                }

                public void handleFailure(final Request request, final ApiError error, final LMErrorResponse response) {
                    activity.dismissProgress();
                    LMNetApiManager.getManager().handleApiError(context, error, response);
                }

                public void handleSuccess(final LMContentResponse response) {
                    activity.dismissProgress();
                    // On success the popup only shows a toast and closes; the cart contents are
                    // not refreshed here.
                    if (response != null && "100".equals(response.getResultCode())) {
                        ToastUtil.showCenter(context, "加入购物车成功");
                        ProductDetailSizePop.this.dismiss();
                    } else {
                        LMNetApiManager.getManager().handleApiResponseError(context, response);
                    }
                }
            });
        } else {
            ToastUtil.showCenter(context, "请选择商品属性");
        }
    }

    /**
     * Must run before setAdapter and before any tag tap, because both loop over this list.
     */
    public void setLMProductSkuBean(List<LMProductSkuBean> lmProductSkuBean) {
        this.productSkus = lmProductSkuBean;
    }

    /**
     * Fills the product-level price, earning, stock label and sourceType, and resets the quantity
     * to 1. earnPrice keeps its earlier value when the text is empty and becomes 0 when it cannot
     * be parsed.
     */
    public void setGoodsBriefBean(LMProductDetailBean goodsBriefBean){
        productId = goodsBriefBean.getId();
        costPriceText.setText(goodsBriefBean.getShowPrice());
        try {
            if (!TextUtils.isEmpty(goodsBriefBean.getEarnPrice())) {
                earnPrice = Float.parseFloat(goodsBriefBean.getEarnPrice());
            }
        } catch (NumberFormatException e) {
            earnPrice = 0;
            e.printStackTrace();
        }
        // The {num} placeholder in the string resource is replaced with the stock number.
        inventoryText.setText(context.getString(R.string.str_residue_count).replace("{num}", goodsBriefBean.getInventory() + ""));
        showEarnPrice(earnPrice);
        count = 1;
        countText.setText("1");
        sourceType = goodsBriefBean.getSourceType();
    }

    /**
     * Variant that takes raw fields and also sets inventoryCount and a starting quantity. Stock
     * text that is not a number sets inventoryCount to 0, which blocks the plus button. The
     * quantity is used as given, without checking it against stock.
     */
    public void setGoodsBriefBeanData(String productId, String showPrice,String earnPrice, String inventoryCount,int quantity,int sourceType){
        this.productId = productId;
        costPriceText.setText(showPrice);
        try {
            if (!TextUtils.isEmpty(earnPrice)) {
                this.earnPrice = Float.parseFloat(earnPrice);
            }
        } catch (NumberFormatException e) {
            this.earnPrice = 0;
            e.printStackTrace();
        }
        inventoryText.setText(context.getString(R.string.str_residue_count).replace("{num}", inventoryCount + ""));
        try{
            this.inventoryCount = Integer.parseInt(inventoryCount);
        }catch (Exception e){
            this.inventoryCount = 0;
            e.printStackTrace();
        }
        showEarnPrice(this.earnPrice);
        count = quantity;
        countText.setText(quantity+"");
        this.sourceType = sourceType;
    }

    public int getCount(){
        return count;
    }

    /**
     * Caches a row's title and tag layout on the recycled row view through setTag.
     */
    public class ViewHolder {
        public TextView title;
        public TagFlowLayout flowLayout;
    }

    /**
     * Shows one row per option name, each with a TagFlowLayout of that option's values. Rows read
     * isGray and isSelect from the shared ProductSizeBean objects, so onClickTag changes those
     * flags and then refreshes the whole list.
     */
    public class ProductSizeAdapter extends BaseAdapter {
        TagAdapter<ProductSizeBean> tagAdapter;
        private ViewHolder holder;

        private ArrayMap<String, ArrayList<ProductSizeBean>> sizes;
        private Context context;


        public ProductSizeAdapter(Context context, ArrayMap<String, ArrayList<ProductSizeBean>> map) {
            sizes = map;
            this.context = context;
        }

        @Override
        public int getCount() {
            return sizes.size();
        }

        @Override
        public Object getItem(int position) {
            return sizes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new TagAdapter on every call so the tags reflect the current flags; the holder
         * is reused through the row's tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_product_size, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.product_size_item_tv);
                holder.flowLayout = (TagFlowLayout) convertView.findViewById(R.id.product_size_item_fl);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (sizes != null) {
                // Rows map position to name through keyAt, so they follow the map's index order.
                final String name = sizes.keyAt(position);
                holder.title.setText(name);
                final List<ProductSizeBean> skuInfo = sizes.get(name);
                tagAdapter = new TagAdapter<ProductSizeBean>(skuInfo) {
                    @Override
                    public View getView(FlowLayout parent, int position, ProductSizeBean o) {
                        return createTagView(parent, position, o);
                    }

                    public View createTagView(FlowLayout parent, final int position, ProductSizeBean productSizeBean) {
                        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_product_size_tag, parent, false);
                        tv.setText(productSizeBean.optionValue);
                        // Each tag view is inflated new, so enabled state and color are set first;
                        // grey disables the tag, and selected overrides its color and background.
                        tv.setEnabled(true);
                        tv.setTextColor(ContextCompat.getColor(context, R.color.color_selector_primary_444444_text_checked));
                        if (productSizeBean.isGray) {
                            tv.setTextColor(ContextCompat.getColor(context, R.color.gray_C7C7C7));
                            tv.setEnabled(false);
                        }
                        if (productSizeBean.isSelect) {
                            tv.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                            tv.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_ffebee_50));
                        }
                        return tv;
                    }
                };
                holder.flowLayout.setAdapter(tagAdapter);
                holder.flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, final int position, final FlowLayout parent) {
                        // Taps on grey values are ignored.
                        if (!sizes.get(name).get(position).isGray) {
                            List<ProductSizeBean> skuInfo = sizes.get(name);
                            String value = skuInfo.get(position).optionValue;
                            onClickTag(name, value);
                        }
                        return false;
                    }
                });

            }
            return convertView;
        }

        /**
         * Records name=value, replacing any earlier value for the same name, then rebuilds two
         * lists from productSkus. matchedSkus gets each SKU once for every one of its options that
         * matches a selection, so a SKU can appear more than once. selectableSkus gets the SKUs
         * whose options all match some selection.
         */
        public void onClickTag(String name, String value) {
            boolean alreadySelected = false;
            for (int i = 0; i < selectedSizes.size(); i++) {
                SelectProductSizeBean selectProductSizeBean = selectedSizes.get(i);
                if (selectProductSizeBean.optionName.equals(name)) {
                    selectProductSizeBean.optionValue = value;
                    alreadySelected = true;
                    break;
                }
            }
            if (!alreadySelected) {
                SelectProductSizeBean selectProductSizeBean = new SelectProductSizeBean();
                selectProductSizeBean.optionName = name;
                selectProductSizeBean.optionValue = value;
                selectedSizes.add(selectProductSizeBean);
            }
            // New lists on each tap; the lists from the previous tap are dropped.
            selectableSkus = new ArrayList<>();
            matchedSkus = new ArrayList<>();
            for (LMProductSkuBean bean : productSkus) {
                for (LMProductSkuBean.ProductSkuOvMapBean skuOvMapBean : bean.getProductSkuOvMap()) {
                    for (int i = 0; i < selectedSizes.size(); i++) {
                        SelectProductSizeBean selectProductSizeBean = selectedSizes.get(i);
                        // isExist on each SKU option records whether it matched a selection; break
                        // stops at the first selection that matches.
                        if (skuOvMapBean.getOptionName().equals(selectProductSizeBean.optionName) && skuOvMapBean.getOptionValue().equals(selectProductSizeBean.optionValue)) {
                            skuOvMapBean.isExist = true;
                            matchedSkus.add(bean);
                            break;
                        } else {
                            skuOvMapBean.isExist = false;
                        }
                    }
                }
                // Example: with Color=Red and Size=S chosen, Red/S has both options matched and
                // becomes selectable, while Red/M is matched but not selectable because M is not
                // chosen.
                boolean hasUnmatchedOption = false;
                for (LMProductSkuBean.ProductSkuOvMapBean skuOvMapBean : bean.getProductSkuOvMap()) {
                    if (!skuOvMapBean.isExist) {
                        hasUnmatchedOption = true;
                    }
                }
                if (!hasUnmatchedOption) {
                    selectableSkus.add(bean);
                }
            }

            for (int i = 0; i < sizes.size(); i++) {
                // The tapped group only moves its selection mark; its grey flags stay as they
                // were.
                if (sizes.keyAt(i).equals(name)) {
                    List<ProductSizeBean> list2 = sizes.get(sizes.keyAt(i));
                    for (int j = 0; j < list2.size(); j++) {
                        ProductSizeBean bean = list2.get(j);
                        bean.isSelect = false;
                        if (bean.optionValue.equals(value)) {
                            bean.isSelect = true;
                        }
                    }
                } else {
                    // Every other group is greyed again against matchedSkus with stock above 0,
                    // comparing values only. Example: after Red is chosen, with SKUs Red/S at
                    // stock 0 and Red/M at stock 4, S turns grey and M stays enabled.
                    List<ProductSizeBean> list2 = sizes.get(sizes.keyAt(i));
                    for (int j = 0; j < list2.size(); j++) {
                        ProductSizeBean bean = list2.get(j);
                        bean.isGray = true;
                        for (int k = 0; k < matchedSkus.size(); k++) {
                            LMProductSkuBean lmProductSkuBean = matchedSkus.get(k);
                            for (int z = 0; z < lmProductSkuBean.getProductSkuOvMap().size(); z++) {
                                LMProductSkuBean.ProductSkuOvMapBean productSkuOvMapBean = lmProductSkuBean.getProductSkuOvMap().get(z);
                                if (productSkuOvMapBean.getOptionValue().equals(bean.optionValue) && lmProductSkuBean.getRemainingQuantity() > 0) {
                                    bean.isGray = false;
                                }
                            }
                        }
                    }
                }
            }

            // Exactly one fitting SKU resolves the choice, and its ids, sourceType, stock, image,
            // price and earning are taken over. With zero or several, skuId becomes empty, which
            // stops every submit.
            if (selectableSkus != null && selectableSkus.size() == 1) {
                LMProductSkuBean lmProductSkuBean = selectableSkus.get(0);
                skuId = lmProductSkuBean.getId();
                productSkuId = lmProductSkuBean.getProductSkuId();
                sourceType = lmProductSkuBean.getSourceType();
                inventoryCount = lmProductSkuBean.getRemainingQuantity();
               // The quantity is lowered to the SKU's stock: count 5 with 3 remaining becomes 3,
               // and with 0 remaining it becomes 0.
               if(count>inventoryCount){
                   count = inventoryCount;
                   countText.setText(""+count);
               }
                if (lmProductSkuBean.getProductSkuMedias() != null && lmProductSkuBean.getProductSkuMedias().size() > 0) {
                    setProductImg(lmProductSkuBean.getProductSkuMedias().get(0).getPath());
                }
                costPriceText.setText(lmProductSkuBean.getShowPrice());
                // The SKU's earning text is shown as it is, without the 0.00 format; earnPrice
                // itself is not updated, so a later markup change shows the product-level base
                // plus the markup again.
                if (!TextUtils.isEmpty(lmProductSkuBean.getEarnPrice())) {
                    earnText.setText(lmProductSkuBean.getEarnPrice());
                }
                inventoryText.setText(context.getString(R.string.str_residue_count).replace("{num}", lmProductSkuBean.getRemainingQuantity() + ""));
                inventoryCount  = lmProductSkuBean.getRemainingQuantity();

                //存在一套sku的时候，同时将选中商品回传给外部接口
                if(skuListener!=null){
                    skuListener.onSelectSkuListener(lmProductSkuBean,count);
                }
            } else {
                skuId = "";
            }

            // Redraws every row so the new flags show.
            sizeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Formats with two decimals: a base of 12.5 plus a markup of 10 shows 22.50.
     */
    private void showEarnPrice(float enarPrice) {
        DecimalFormat df = new DecimalFormat("0.00");
        String result = df.format(enarPrice);
        earnText.setText(result);
    }
    public String getSkuId() {
        return skuId;
    }

    public String getProductSkuId() {
        return productSkuId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public ArrayMap<String, ArrayList<ProductSizeBean>> getSizeMap() {
        return sizeMap;
    }

    /**
     * Returns the live list, so later taps and clearData change what the caller holds.
     */
    public List<SelectProductSizeBean> getSelectProductSizeBeans() {
        return selectedSizes;
    }

    /**
     * onClickBtn2 gets the current quantity; setting this listener turns off the popup's own order
     * submission.
     */
    public interface OnClickProductDetailSizePopBtn {
        void onClickBtn2(int qty);
    }

    /**
     * Called only when a tap resolves exactly one SKU, with the quantity after it has been lowered
     * to the SKU's stock.
     */
    public interface OnSelectSkuListener {
        void onSelectSkuListener(LMProductSkuBean skuBean, int productCount);
    }

    /**
     * Applies a selection as if its tag had been tapped, including the grey recalculation and SKU
     * resolution; it does not check whether the value is grey, and it needs setAdapter to have
     * run.
     */
    public void setSelectSku(String name,String value){
        sizeAdapter.onClickTag(name,value);
    }
}
