/*
 * Shows one row per LMFunDetailBean in a plain BaseAdapter. It inflates item_fund_detail only when
 * the list hands over no recycled row, and otherwise reuses the ItemHolder saved on that row. Each
 * bind writes the settlement type and user name, the balance type, the description and the
 * formatted creation time into the holder's four text views.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.net.LMFunDetailBean;
import cc.mibevan.lizmarket.utils.DateUtil;

import java.util.List;

/**
 * 收支明细
 */
public class FundDetailAdapter extends BaseAdapter {

    public final static int VIEW_TYPE_TITLE = 0;
    public final static int VIEW_TYPE_CONTENT = 1;

    private Context context;
    private List<LMFunDetailBean> details;
    private LayoutInflater inflater;

    public FundDetailAdapter(Context context, List<LMFunDetailBean> mDatas) {

        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.details = mDatas;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, and getItem then returns null.
        return details == null ? 0 : details.size();
    }

    @Override
    public LMFunDetailBean getItem(int position) {
        return details == null ? null : details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemHolder itemHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_fund_detail, null);
            itemHolder = new ItemHolder(convertView);

            // The holder is kept under this id key, and the read in the else branch must use the
            // same key to get it back.
            convertView.setTag(R.id.multilist_type_data, itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag(R.id.multilist_type_data);
        }
        LMFunDetailBean data = getItem(position);
        if (data != null) {
            // The settlement type name and the user name are joined by a single space into one
            // line.
            itemHolder.accountInfoText.setText(data.getSettlementTypeName() + " " + data.getUserName());
            itemHolder.amountText.setText(data.getBalanceTypeName());
            itemHolder.productNameText.setText(data.getDescription());
            itemHolder.timeText.setText(DateUtil.stampToDate(data.getCreateDate()));
        }
        return convertView;
    }

    /**
     * Looks up the four text views once per inflated row, so rebinding a recycled row needs no
     * findViewById calls.
     */
    private class ItemHolder {
        TextView accountInfoText;
        TextView amountText;
        TextView productNameText;
        TextView timeText;

        public ItemHolder(View view) {
            accountInfoText = (TextView) view.findViewById(R.id.item_fund_detail_account_info_txt);
            amountText = (TextView) view.findViewById(R.id.item_fund_detail_amount_txt);
            productNameText = (TextView) view.findViewById(R.id.item_fund_detail_product_name_txt);
            timeText = (TextView) view.findViewById(R.id.item_fund_detail_time_txt);
        }
    }
}
