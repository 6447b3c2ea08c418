/*
 * Lists the items of an order for an after-sale request, each with picture, name, quantity, price
 * and a checkbox. The checkbox state lives in each item's isChecked field. A tap copies the box
 * state into the item and reports it, with the row position, to the optional ShoppingCartAdapter
 * listener. getList hands back the backing items so callers can read which ones are ticked.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMOrderDetailBean;
import cc.mibevan.lizmarket.utils.GlideUtil;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class AfterSaleAdapter extends CommonAdapter<LMOrderDetailBean.ItemsBean> {


    /**
     * Public switch read on every bind, so a change only shows once the rows are rebound.
     */
    public boolean isShowCheck = true;
    private ShoppingCartAdapter.OnCheckedChangeListener checkedChangeListener;

    public AfterSaleAdapter(Context context, int layoutId, List<LMOrderDetailBean.ItemsBean> datas) {
        super(context, layoutId, datas);
    }

    public void setOnCheckedChangeListener(ShoppingCartAdapter.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    protected void convert(ViewHolder viewHolder, final LMOrderDetailBean.ItemsBean item, int position) {

        if (item != null) {
            final CheckBox cb = viewHolder.<CheckBox>getView(R.id.iasp_cb);
            ImageView imageView = viewHolder.<ImageView>getView(R.id.iasp_img);
            viewHolder.setText(R.id.iasp_quantity, "x" + item.getQuantity());
            viewHolder.setText(R.id.iasp_product_name, item.getSkuName());
            // The ￥ sign is prefixed to the price, e.g. "12.00" shows as "￥12.00".
            viewHolder.setText(R.id.iasp_price, "￥" + item.getRetailPrice());

            GlideUtil.load(mContext, item.getSkuPic(),
                    imageView, null);
            // Restoring the box from the item keeps recycled checkboxes in step with the item they
            // now show.
            cb.setChecked(item.isChecked);
            final int pos = position;
            // This is a click listener, not a checked-change listener, so the setChecked above
            // reports nothing. When onClick runs the box has already toggled, so cb.isChecked() is
            // the new state.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.isChecked = cb.isChecked();
                    if (checkedChangeListener != null) {
                        checkedChangeListener.OnCheckedChangeListener(item.isChecked, pos);
                    }
                }
            });

            if (isShowCheck) {
                cb.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the hidden box takes no space in the row.
                cb.setVisibility(View.GONE);
            }

        }

    }

    /**
     * 获得数据
     */
    public List<LMOrderDetailBean.ItemsBean> getList() {
        return mDatas;
    }
}
