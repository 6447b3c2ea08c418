/*
 * Binds each product into a list row, showing its name, price, sales and promotion counts,
 * earnings, label tags, a checkbox for multi-select mode and a cover image. Tapping a row's "more"
 * icon records that row's product in selectedProduct and opens a popup anchored under the icon
 * while dimming the activity. Both popup entries are handled by this adapter's own onClick, which
 * closes the popup and passes an operation type and the recorded product to the registered
 * listener. The popup has to be opened first, because onClick depends on popupWindow and
 * selectedProduct already being set.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMProductBean;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.bumptech.glide.request.RequestOptions;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * Implements View.OnClickListener so that both popup entries share the single onClick handler
 * below.
 */
public class ProductListAdapter extends CommonAdapter<LMProductBean> implements View.OnClickListener{
    private Context context;

    /**
     * moreImg and allLayout are overwritten on every convert call, so they refer to whichever row
     * was bound last rather than to any particular row.
     */
    private ImageView moreImg;
    private LinearLayout allLayout;
    /**
     * Replaced each time showMorePopup runs; onClick dismisses it, so an entry click must come
     * after a popup has been shown.
     */
    PopupWindow popupWindow;
    /**
     * Set by a row's "more" icon click just before the popup opens, then read by onClick when a
     * popup entry is chosen.
     */
    private LMProductBean selectedProduct;

    /**
     * Applies to every row at once; showMultiSelect changes it and redraws the list.
     */
    private boolean multiSelect;

    private OnProductItemOptListener listener;
    public void setOnProductItemOptListener(OnProductItemOptListener mListener) {
        this.listener = mListener;
    }

    public ProductListAdapter(Context context, int layoutId, List<LMProductBean> datas) {
        super(context, layoutId, datas);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder viewHolder, final LMProductBean item, int position) {
        // A null item is skipped entirely, so none of that row's views are rebound.
        if (item != null) {
            moreImg = (ImageView) viewHolder.getView(R.id.product_list_item_more_img);
            allLayout = (LinearLayout) viewHolder.getView(R.id.product_list_item_all_layout);
            ImageView img = (ImageView) viewHolder.getView(R.id.item_product_list_img);
            TextView earnTv = (TextView) viewHolder.getView(R.id.item_product_list_earn_price);
            final TagFlowLayout mFlowLayout = (TagFlowLayout) viewHolder.getView(R.id.product_list_item_flow_layout);
            viewHolder.setText(R.id.item_product_list_name, item.getName());
            viewHolder.setText(R.id.item_product_list_price, "￥" + item.getShowPrice());
            viewHolder.setText(R.id.product_list_item_sale_count, context.getString(R.string.str_sales_quantity) + item.getTotalSaledQuantity());
            viewHolder.setText(R.id.product_list_item_share_count, context.getString(R.string.str_promotion_quantity) + item.getPromotionQuantity());

            // TextUtils.isEmpty treats null and "" alike, so the earnings line is hidden in both
            // cases.
            if (TextUtils.isEmpty(item.getEarnPrice())) {
                earnTv.setVisibility(View.GONE);
            } else {
                earnTv.setVisibility(View.VISIBLE);
                earnTv.setText(context.getString(R.string.str_income_RMB) + item.getEarnPrice());
            }
            // The "more" icon, and with it the popup actions, only appears when the cached user
            // info reports a token.
            if (LMCacheManager.getCache().getUserInfo().isTokenExistent()) {
                moreImg.setVisibility(View.VISIBLE);
            } else {
                moreImg.setVisibility(View.GONE);
            }

            // The tag row is hidden when labels are null or empty; otherwise a fresh TagAdapter is
            // built for this item on every bind.
            if (item.getLables() != null && item.getLables().size() > 0) {
                mFlowLayout.setVisibility(View.VISIBLE);
                mFlowLayout.setAdapter(new TagAdapter<LMProductBean.LablesBean>(item.getLables()) {
                    @Override
                    public View getView(FlowLayout parent, int position, LMProductBean.LablesBean lablesBean) {
                        return getTagView(parent, position, lablesBean);
                    }

                    public View getTagView(FlowLayout parent, int position, LMProductBean.LablesBean lablesBean) {
                        // Inflated with attachToRoot false so that the flow layout adds the tag
                        // view itself.
                        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_product_list_tag, mFlowLayout, false);
                        tv.setText(lablesBean.getName());
                        return tv;
                    }
                });
            } else {
                mFlowLayout.setVisibility(View.GONE);
            }

            // The listener captures this row's item, so selectedProduct becomes the product whose
            // icon was tapped even though the moreImg field is shared.
            moreImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedProduct = item;
                    showMorePopup(v);
                }
            });

            CheckBox checkBox = viewHolder.getView(R.id.product_list_item_ck);
            checkBox.setVisibility(multiSelect? View.VISIBLE : View.GONE);
            // The old listener is cleared before setChecked because a recycled checkbox still
            // holds the previous item's listener, which would otherwise write this item's state
            // into that other item.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(item.isChecked());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setChecked(isChecked);
                }
            });

            GlideUtil.load(context, item.getCoverPhoto(), img, new RequestOptions().placeholder(R.drawable.pic_default_square));

            initListener();
        }
    }

    public void initListener() {
    }

    /**
     * Calls notifyDataSetChanged so that convert runs again and shows or hides every row's
     * checkbox.
     */
    public void showMultiSelect(boolean isShowMultiSelect) {
        this.multiSelect = isShowMultiSelect;
        notifyDataSetChanged();
    }

    public boolean isShowMultiSelect() {
        return multiSelect;
    }

    private void showMorePopup(View view) {
        // Inflated without a parent because the view becomes the popup's content rather than part
        // of the list.
        View rootView = LayoutInflater.from(context).inflate(R.layout.pop_product_list_item_more, null, false);
        popupWindow = PopupWindowUtil.createPop(context, rootView);
        // The cast requires that the adapter was built with an Activity context; any other Context
        // throws ClassCastException here. The window is dimmed to 0.4 alpha while the popup shows.
        ViewUtil.setBackgroundAlpha((Activity)context, 0.4f);
        popupWindow.showAsDropDown(view);

        rootView.findViewById(R.id.pop_more_share_make_money_layout).setOnClickListener(this);
        rootView.findViewById(R.id.pop_more_join_shop_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both entries close the popup and then report selectedProduct to the listener, if one is
        // set, with the matching operation type.
        switch (v.getId()) {
            case R.id.pop_more_join_shop_layout:
                // 加入店铺
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onOptProduct(OnProductItemOptListener.OPT_TYPE_ADD_TO_STORE, selectedProduct);
                }
                break;
            case R.id.pop_more_share_make_money_layout:
                // 分享赚钱
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onOptProduct(OnProductItemOptListener.OPT_TYPE_SHARE, selectedProduct);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callback for popup actions; optType is OPT_TYPE_SHARE (1) or OPT_TYPE_ADD_TO_STORE (2).
     */
    public interface OnProductItemOptListener {
        int OPT_TYPE_SHARE = 1;
        int OPT_TYPE_ADD_TO_STORE = 2;
        void onOptProduct(int optType, LMProductBean product);
    }

}
