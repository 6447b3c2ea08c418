/*
 * Binds each order on the confirm-order screen to a row showing its bill totals, earnings, abroad
 * marker, leave-message field and a nested list of its SKUs. A single LeaveMessagePop is shared by
 * all rows. Tapping a row's message field loads that row's comment into the popup, records the row
 * in currentPosition and shows the popup. The popup's confirm text view then writes the edited
 * text back into mDatas at currentPosition and refreshes the list. Each bind builds a fresh nested
 * SKU adapter for the row and remembers it by position in adaptersByPosition.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCreateOrderBean;
import cc.mibevan.lizmarket.ui.popupwindows.LeaveMessagePop;
import cc.mibevan.lizmarket.ui.widgets.LMListView;
import cc.mibevan.lizmarket.utils.GlideUtil;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class AffirmOrderAdapter extends CommonAdapter<LMCreateOrderBean.OrderSimpleInfoBean> {

    private int orderType;

    /**
     * Keyed by row position. Each bind replaces the entry for its position with the SKU adapter it
     * just created, so the map holds at most one adapter per position that has been bound.
     */
    private HashMap<Integer, CommonAdapter> adaptersByPosition = new HashMap<>();

    /**
     * When orderType equals this value, each row's state section is made visible. Any other value
     * leaves that section's visibility as the layout or an earlier bind set it.
     */
    public static final int ORDER_DETAILS = 2;


    public AffirmOrderAdapter(Context context, int layoutId, List<LMCreateOrderBean.OrderSimpleInfoBean> datas) {
        super(context, layoutId, datas);
        leaveMessagePop = new LeaveMessagePop(mContext);
    }

    public AffirmOrderAdapter(Context context, int layoutId, List<LMCreateOrderBean.OrderSimpleInfoBean> datas, int orderType) {
        super(context, layoutId, datas);
        this.orderType = orderType;
    }

    /**
     * Row whose comment the shared popup is editing. It is set on each message-field tap before
     * the popup shows, and read by the popup's confirm listener to pick the item in mDatas.
     */
    int currentPosition = 0;

    private LeaveMessagePop leaveMessagePop;

    @Override
    protected void convert(ViewHolder viewHolder, final LMCreateOrderBean.OrderSimpleInfoBean item, final int position) {
        LinearLayout stateView = viewHolder.<LinearLayout>getView(R.id.affirm_order_item_state);

        if (orderType == ORDER_DETAILS) {
            stateView.setVisibility(View.VISIBLE);
        }

        // A null item leaves the recycled row's views exactly as an earlier bind left them.
        if (item != null) {
            if (item.getBillTicketInfo() != null) {
                LMCreateOrderBean.OrderSimpleInfoBean.BillTicketInfoBean infoBean = item.getBillTicketInfo();
                viewHolder.setText(R.id.iao_total_price, infoBean.getTotalPrice());
                // The resource text's ${num} placeholder is replaced by the express price text, so
                // whatever price string the bill carries appears where ${num} stood.
                viewHolder.setText(R.id.iao_expressPrice,
                        mContext.getString(R.string.str_contain_carriage_RMB).replace("${num}",
                                infoBean.getExpressPrice()));

            } else {
                // Empty text clears values a recycled row may still show from a previous order.
                viewHolder.setText(R.id.iao_total_price, "");
                viewHolder.setText(R.id.iao_expressPrice, "");
            }
            viewHolder.setText(R.id.iao_earn_price, mContext.getString(R.string.str_earnings_RMB_colon) + item.getEarnPrice());
            final TextView et = viewHolder.<TextView>getView(R.id.affirm_order_item_et);
            et.setText(item.getComments());
            // The listener captures this bind's item and position, and prefills the popup with the
            // item's current comment.
            et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leaveMessagePop == null) {
                        leaveMessagePop = new LeaveMessagePop(mContext);
                    }
                    leaveMessagePop.initData(item.getComments());

                    // This must be set before the popup shows, so the confirm click writes to this
                    // row rather than to the row edited last.
                    currentPosition = position;
                    leaveMessagePop.show(et);

                }
            });

            // the popup is not created by the constructor taking an order type
            if (leaveMessagePop == null) {
                leaveMessagePop = new LeaveMessagePop(mContext);
            }
            // The listener is reassigned on every bind. It reads currentPosition rather than this
            // bind's position, so it acts the same whichever bind set it last.
            leaveMessagePop.getTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = leaveMessagePop.getEditText().getText().toString();
                    mDatas.get(currentPosition).setComments(content);
                    leaveMessagePop.dismiss();
                    // Refreshing rebinds every row, so the edited row's message field picks up the
                    // new comment through item.getComments().
                    notifyDataSetChanged();
                }
            });
            // Flags 1 and 2 both show the abroad marker; any other value hides it.
            if (item.getAbroadFlag() == 1 || item.getAbroadFlag() == 2) {
                viewHolder.setVisible(R.id.affirm_order_item_abroadFlag, true);
            } else {
                viewHolder.setVisible(R.id.affirm_order_item_abroadFlag, false);
            }

            LMListView listView = viewHolder.<LMListView>getView(R.id.affirm_order_item_lv);

            // A new adapter over this order's SKU list is built on each bind. Its convertProduct
            // skips null SKUs, loads a picture only for a non-empty URL, and prefixes the quantity
            // with x, e.g. 3 shows as "x3".
            CommonAdapter<LMCreateOrderBean.OrderSimpleInfoBean.GoodsSkuInfosBean> adapter =
                    new CommonAdapter<LMCreateOrderBean.OrderSimpleInfoBean.GoodsSkuInfosBean>(mContext,
                            R.layout.item_affirm_order_product_layout, item.getGoodsSkuInfos()) {

                        @Override
                        protected void convert(ViewHolder holder, LMCreateOrderBean.OrderSimpleInfoBean.GoodsSkuInfosBean o, int i) {
                            convertProduct(holder, o, i);
                        }

                        protected void convertProduct(ViewHolder viewHolder, final LMCreateOrderBean.OrderSimpleInfoBean.GoodsSkuInfosBean item, int position) {
                            if (item != null) {
                                ImageView img = viewHolder.<ImageView>getView(R.id.iaop_img);
                                if (!TextUtils.isEmpty(item.getSkuPic())) {
                                    GlideUtil.load(mContext, item.getSkuPic(),
                                            img, null);
                                }

                                viewHolder.setText(R.id.iaop_name, item.getSkuName());
                                viewHolder.setText(R.id.iaop_quantity, "x" + item.getQuantity());
                                viewHolder.setText(R.id.iaop_retailPrice, item.getRetailPrice());
                            }
                        }
                    };

            listView.setAdapter(adapter);
            adaptersByPosition.put(position, adapter);

        }

    }
}
