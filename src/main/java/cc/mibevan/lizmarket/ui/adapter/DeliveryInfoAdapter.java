/*
 * Shows order delivery information as a list with two row types. Entries of type
 * DATA_TYPE_PACKAGE_INFO become product rows with a query button, and every other entry becomes a
 * header row with the creator and order number. getItemViewType picks the type, and getView
 * inflates or reuses the matching layout with a holder stored under a tag key specific to that
 * type. The query button reports its entry to the registered listener, and setData replaces the
 * whole list and refreshes it.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.activity.QueryDeliveryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单物流信息列表适配器
 */
public class DeliveryInfoAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<QueryDeliveryActivity.FakeData> dataList;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private OnDeliveryInfoItemClickQueryListener itemClickListener;

    //订单列表 item 1 按照特定格式展示的第一项 订单抬头 只展示订单的创建人与订单号
    public static final int VIEW_TYPE_TITLE = 0;
    //订单列表 item 2 单个的物流信息
    public static final int VIEW_TYPE_CONTENT = 1;


    /**
     * Called with the entry whose query button was tapped; only a delivered package's row enables
     * its button and attaches this call.
     */
    public interface OnDeliveryInfoItemClickQueryListener {
        void onClickQueryDelivery(QueryDeliveryActivity.FakeData data);
    }

    public DeliveryInfoAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Starts with an empty list, so the count is 0 until setData is called.
        dataList = new ArrayList<>();
    }

    public void setOnDeliveryInfoItemClickQueryListener(OnDeliveryInfoItemClickQueryListener mListener) {
        this.itemClickListener = mListener;
    }


    /**
     * Keeps the given list by reference. Null is accepted and counts as an empty list in getCount.
     */
    public void setData(List<QueryDeliveryActivity.FakeData> datas) {
        this.dataList = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public QueryDeliveryActivity.FakeData getItem(int position) {
        // Returns null when no list is set; a position outside the list throws from List.get.
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both VIEW_TYPE constants (0 and 1), since the list recycles views per type
        // and expects each type index to be below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries and every type other than package info fall back to the header type.
        int type = VIEW_TYPE_TITLE;
        QueryDeliveryActivity.FakeData data = getItem(position);
        if (data != null) {
            switch (data.getType()) {
                case QueryDeliveryActivity.FakeData.DATA_TYPE_PACKAGE_INFO:
                    //  当前类型为产品物流信息包
                    type = VIEW_TYPE_CONTENT;
                    break;
                default:
                    //  其余类型按订单抬头展示
                    break;
            }

        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final QueryDeliveryActivity.FakeData data = getItem(position);
        // A null entry returns the passed-in view without binding anything.
        if (data == null) {
            return convertView;
        }

        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_TITLE:
                HeaderHolder header;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_query_delivery_order_header, null);
                    header = new HeaderHolder(convertView);
                    // Each holder type uses its own resource-id tag key. The list only recycles a
                    // view into rows of the same type, so the lookup in the else branch finds the
                    // matching holder.
                    convertView.setTag(R.id.multilist_type_header, header);
                } else {
                    header = (HeaderHolder) convertView.getTag(R.id.multilist_type_header);
                }

                //  绑定有效数据
                header.creatorName.setText(data.getCreator());
                header.orderNo.setText(data.getOrderId());
                break;
            case VIEW_TYPE_CONTENT:
                DataHolder dataHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_query_delivery_order_data, null);
                    dataHolder = new DataHolder(convertView);
                    convertView.setTag(R.id.multilist_type_data, dataHolder);
                } else {
                    dataHolder = (DataHolder) convertView.getTag(R.id.multilist_type_data);
                }

                // The cast relies on package-info entries being FakeDataPackage instances, since
                // getItemViewType chose this branch from the type code alone.
                QueryDeliveryActivity.FakeDataPackage dataPackage = (QueryDeliveryActivity.FakeDataPackage) data;
                //  绑定有效数据
                dataHolder.productIcon.setImageResource(dataPackage.getImgRes());
                dataHolder.productName.setText(dataPackage.getName());
                //绑定物流查询按钮
                if (dataPackage.getStatus() == QueryDeliveryActivity.FakeDataPackage.ORDER_STATUS_UNDELIVERIED) {
                    //  未发货
                    dataHolder.queryButton.setEnabled(false);
                    dataHolder.queryButton.setText(R.string.str_undelivered);
                } else if (dataPackage.getStatus() == QueryDeliveryActivity.FakeDataPackage.ORDER_STATUS_DELIVERIED) {
                    //  已发货
                    dataHolder.queryButton.setEnabled(true);
                    dataHolder.queryButton.setText(R.string.str_query_logistics);
                    // The listener captures this bind's entry, so a recycled row reports the
                    // package it currently shows.
                    dataHolder.queryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onClickQueryDelivery(data);
                            }
                        }
                    });
                }


                break;
        }

        return convertView;
    }


    /**
     * Caches the creator and order-number text views, found once per inflated header row.
     */
    private class HeaderHolder {
        TextView creatorName;
        TextView orderNo;


        public HeaderHolder(View view) {
            creatorName = (TextView) view.findViewById(R.id.item_query_delivery_creator_name_txt);
            orderNo = (TextView) view.findViewById(R.id.item_query_delivery_order_no_txt);

        }

    }

    /**
     * Caches the product icon, the name and the query button, which is a TextView, found once per
     * inflated product row.
     */
    private class DataHolder {
        ImageView productIcon;
        TextView productName;
        TextView queryButton;

        public DataHolder(View view) {
            productIcon = (ImageView) view.findViewById(R.id.item_query_delivery_product_icon_img);
            productName = (TextView) view.findViewById(R.id.item_query_delivery_product_name_txt);
            queryButton = (TextView) view.findViewById(R.id.item_query_delivery_query_txt);
        }
    }
}
