/*
 * Plain BaseAdapter over a list of orders. For each row it shows the bill totals and earnings,
 * then builds the order's SKU rows by inflating one product view per non-null SKU into a
 * LinearLayout instead of nesting a list view. Views are looked up once per inflated row and
 * cached in a ViewHolder stored as the row's tag. The adapter's viewHolder field holds whichever
 * holder the latest getView call used.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCreateOrderBean;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import java.util.List;

public class AffirmOrderAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference as given; getCount and getItem read it directly, so it must not be null.
     */
    private List<LMCreateOrderBean.OrderSimpleInfoBean> orderList;
    private ViewHolder viewHolder;


    public AffirmOrderAdapter2(Context context, List<LMCreateOrderBean.OrderSimpleInfoBean> list) {
        this.context = context;
        orderList = list;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public LMCreateOrderBean.OrderSimpleInfoBean getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the XML root's layout params are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_affirm_order_layout2, null);
            viewHolder = new ViewHolder();
            viewHolder.expressPrice = ((TextView) convertView.findViewById(R.id.iao_expressPrice));
            viewHolder.total_price = ((TextView) convertView.findViewById(R.id.iao_total_price));
            viewHolder.earn_price = ((TextView) convertView.findViewById(R.id.iao_earn_price));
            viewHolder.product_layout = (LinearLayout) convertView.findViewById(R.id.affirm_order_item_product_layout);
            viewHolder.allLayout = (LinearLayout) convertView.findViewById(R.id.affirm_order_item_root_layout);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LMCreateOrderBean.OrderSimpleInfoBean item = orderList.get(position);

        // A null order leaves the recycled row showing whatever it was last bound to.
        if (item != null) {
            if (item.getBillTicketInfo() != null) {
                LMCreateOrderBean.OrderSimpleInfoBean.BillTicketInfoBean infoBean = item.getBillTicketInfo();
                viewHolder.total_price.setText(infoBean.getTotalPrice());
                // ${num} in the resource text is replaced by the bill's express price string.
                viewHolder.expressPrice.setText(context.getString(R.string.str_contain_carriage_RMB).replace("${num}", infoBean.getExpressPrice()));
            } else {
                // Empty text clears prices a recycled row may still show from another order.
                viewHolder.total_price.setText("");
                viewHolder.expressPrice.setText("");
            }
            viewHolder.earn_price.setText(context.getString(R.string.str_earnings_RMB_colon) + item.getEarnPrice());

            int height = ViewUtil.dp2px(context, 96);
            // The layout is cleared first, so SKU views are rebuilt for the order bound to this
            // row.
            viewHolder.product_layout.removeAllViews();
            if (viewHolder.product_layout.getChildCount() == 0) {
                if (item.getGoodsSkuInfos() != null) {
                    // Each non-null SKU adds one inflated product view and null entries are
                    // skipped, so three SKUs with one null give two child views.
                    for (int i = 0; i < item.getGoodsSkuInfos().size(); i++) {
                        LMCreateOrderBean.OrderSimpleInfoBean.GoodsSkuInfosBean item2 = item.getGoodsSkuInfos().get(i);
                        if (item2 != null) {
                            View view = LayoutInflater.from(context).inflate(R.layout.item_affirm_order_product_layout, null);
                            ImageView img = (ImageView) view.findViewById(R.id.iaop_img);
                            TextView name = (TextView) view.findViewById(R.id.iaop_name);
                            TextView quantity = (TextView) view.findViewById(R.id.iaop_quantity);
                            TextView price = (TextView) view.findViewById(R.id.iaop_retailPrice);

                            if (!TextUtils.isEmpty(item2.getSkuPic())) {
                                GlideUtil.load(context, item2.getSkuPic(), img, null);
                            }
                            name.setText(item2.getSkuName());
                            // The quantity gets an x prefix, e.g. 2 becomes "x2".
                            quantity.setText("x" + item2.getQuantity());
                            price.setText(item2.getRetailPrice());

                            viewHolder.product_layout.addView(view);
                            height += ViewUtil.dp2px(context, 100);
                            int itemHeight = ViewUtil.dp2px(context, 100);

                        }
                    }
                }
            }
        }

        return convertView;

    }

    /**
     * Inner class holding the views looked up once per inflated row; fields are public so getView
     * can fill them directly.
     */
    public class ViewHolder {
        public TextView expressPrice;
        public TextView total_price;
        public TextView earn_price;
        public LinearLayout product_layout;
        public LinearLayout allLayout;

    }

}
