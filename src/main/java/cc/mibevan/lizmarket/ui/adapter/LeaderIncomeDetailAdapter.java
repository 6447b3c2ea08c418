/*
 * Shows one list that mixes date title rows with per-member income rows, using two view types so a
 * recycled row always comes back with the layout that matches its kind. Callers build Data items,
 * each either a title string or a statistic bean, and pass the whole list to setData, which
 * replaces the contents and redraws. getView picks the layout from the item's type, reuses the
 * holder kept in the row's tag, and fills it from that item. The holders keep the looked-up child
 * views, so rebinding a recycled row needs no new lookups.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLeaderIncomeDetailBean;
import cc.mibevan.lizmarket.ui.widgets.CircleImageView;
import cc.mibevan.lizmarket.utils.GlideUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class LeaderIncomeDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Created once in the constructor and only refilled in place by setData, so the adapter keeps
     * the same list instance for its whole life.
     */
    private List<Data> mData;

    public LeaderIncomeDetailAdapter(Context context) {
        super();
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mData = new ArrayList<Data>();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Data getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index is the id, so ids move whenever setData changes the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's own type field: 0 for title rows, 1 for data rows. The ListView uses
        // it to hand back only a convertView built for the same type.
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return. Types 0 and 1 fit in a count of 2, so
        // a new Data type would need this raised too.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        Data data = null;
        // A non-null convertView was built for this same type, so the tag cast in each branch
        // finds the matching holder kind.
        switch (type) {
            case Data.DATA_TYPE_TITLE:
                TitleHolder titleHolder;
                data = getItem(position);
                if (view == null) {
                    // Inflated with a null parent, so the ListView's layout params are not applied
                    // to the row's root view.
                    view = inflater.inflate(R.layout.item_leader_income_detail_title, null);
                    titleHolder = new TitleHolder(view);
                    view.setTag(titleHolder);
                }else{
                    titleHolder = (TitleHolder) view.getTag();
                }
                // Title rows set only the date text and read only the title field.
                titleHolder.dateText.setText(data.title);
                break;
            case Data.DATA_TYPE_DATA:
                DataHolder dataHolder;
                data = getItem(position);
                if (view == null) {
                    view = inflater.inflate(R.layout.item_leader_income_detail, null);
                    dataHolder = new DataHolder(view);
                    view.setTag(dataHolder);
                }else{
                    dataHolder = (DataHolder) view.getTag();
                }
                // TextUtils.isEmpty treats both null and "" as empty. In either case no load is
                // made and the logo is cleared to the default picture.
                if (!TextUtils.isEmpty(data.statisticData.getPathUrl())){
                    // The placeholder is shown until the remote picture has loaded.
                    GlideUtil.load(mContext,data.statisticData.getPathUrl(),dataHolder.logoImage,new RequestOptions().placeholder(R.drawable.pic_default_square));
                } else {
                    // Clearing cancels any load still pending for an earlier item on this recycled
                    // view, so a late result cannot overwrite the default picture set next.
                    Glide.with(mContext).clear(dataHolder.logoImage);
                    dataHolder.logoImage.setImageResource(R.drawable.pic_me_profile_defult);
                }
                dataHolder.nameText.setText(data.statisticData.getUserName());
                dataHolder.amountText.setText("\uffe5" + data.statisticData.getTotalTeamEarnPrice());
                dataHolder.productText.setText(data.statisticData.getShopName());
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the items are copied into the
     * adapter's own list, so later edits to the caller's list show only after another setData
     * call.
     */
    public void setData(List<Data> data){
        if (data != null){
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * One row of the list. A title row fills only title and a data row fills only statisticData,
     * leaving the other field null. getView reads only the field that matches type.
     */
    public static class Data {
        public final static int DATA_TYPE_TITLE = 0;
        public final static int DATA_TYPE_DATA = 1;
        private int type = DATA_TYPE_TITLE;
        private String title;
        private LMLeaderIncomeDetailBean.StatisticDatasBean statisticData;

        public Data(String title) {
            this.type = DATA_TYPE_TITLE;
            this.title = title;
        }

        public Data(LMLeaderIncomeDetailBean.StatisticDatasBean data) {
            this.type = DATA_TYPE_DATA;
            this.statisticData = data;
        }
    }

    private static class TitleHolder {
        private TextView dateText;

        public TitleHolder (View view){
            dateText = view.findViewById(R.id.item_leader_income_date_txt);
        }
    }

    private static class DataHolder {
        private CircleImageView logoImage;
        private TextView nameText;
        private TextView amountText;
        private TextView productText;
        private ImageView dividerImage;

        public DataHolder(View view) {
            logoImage = view.findViewById(R.id.item_leader_income_logo_img);
            nameText = view.findViewById(R.id.item_leader_income_name_txt);
            amountText = view.findViewById(R.id.item_leader_income_amount_txt);
            productText = view.findViewById(R.id.item_leader_income_product_txt);
            dividerImage = view.findViewById(R.id.item_leader_income_divider_img);
        }
    }
}
