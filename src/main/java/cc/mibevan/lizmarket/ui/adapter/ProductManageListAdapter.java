/*
 * Fills product management rows by hand using a ViewHolder kept in each row view's tag. An int
 * bitmask given at construction turns on features: section titles, checkboxes, a toolbar with
 * raise-price and stick-top/sold-out buttons, and extra space under the last row. An edit mode,
 * toggled by changeMode, decides whether checkboxes and stock-out labels appear or the toolbar
 * action buttons appear. Rows are split by dataType, where 1 marks on-sale goods and other values
 * mark stock-out goods, and that value picks the title, mask and buttons. Clicks on the checkbox,
 * the info area and each toolbar button report the row position to mListener.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMProductBean;
import cc.mibevan.lizmarket.utils.BaseUtil;
import cc.mibevan.lizmarket.utils.GlideUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class ProductManageListAdapter extends BaseAdapter {
    /**
     * Single-bit flags that callers OR together for the constructor's flag argument; 0x010 is 16,
     * the fifth bit.
     */
    public final static int FLAG_SUPPOUT_RAISE_PRICE = 0x01;
    public final static int FLAG_SUPPOUT_OPERATE = 0x02;
    public final static int FLAG_SUPPOUT_CHECK = 0x04;
    public final static int FLAG_SUPPOUT_TITLE = 0x08;
    public final static int FLAG_SUPPOUT_BOTTOM_SPACE = 0x010;

    private Context context;
    private LayoutInflater inflater;
    private List<LMProductBean> items;

    /**
     * Set once in the constructor; there is no setter, so features are fixed for the adapter's
     * lifetime.
     */
    private int flags = 0;
    /**
     * Changed through changeMode, which redraws all rows.
     */
    private boolean editMode = false;
    public ProductManageListAdapter(Context context, List<LMProductBean> datas) {
        this(context, datas, 0);
    }

    public ProductManageListAdapter(Context context, List<LMProductBean> datas, int flag) {
        this.context = context;
        this.items = datas;
        flags = flag;
        inflater = LayoutInflater.from(this.context);
    }

    private boolean hasFlag(int targetFlag) {
        // In Java, ^ binds tighter than |, so the right side equals flags | targetFlag, and the
        // test is true only when every bit of targetFlag is already set. For example, with flags
        // 0x05 and target 0x04: 5^4=1, then 1|4=5, which equals flags, so true. With target 0x02:
        // 5^2=7, then 7|2=7, which is not 5, so false.
        return flags == (flags ^ targetFlag | targetFlag);
    }

    /**
     * May stay null; every callback call below checks for null first.
     */
    public OnProductManageItemOperateListener mListener;
    public void setOnProductManageItemOperateListener(OnProductManageItemOperateListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, giving a count of 0.
        return items == null ? 0 : items.size();
    }

    @Override
    public LMProductBean getItem(int position) {
        // Returns null only when the list itself is null.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_product_manage_list, null);
            holder = new ItemViewHolder(convertView);
            // The holder is stored in the tag so that recycled views skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final LMProductBean data = getItem(position);
        if (data != null) {
            final ItemViewHolder viewHolder = holder;
            // The divider line is shown on every row except the last.
            holder.bottomLineImg.setVisibility(position < getCount()-1? View.VISIBLE : View.GONE);
            // A section title only appears when FLAG_SUPPOUT_TITLE is set and the item is marked
            // as the first of its type. dataType 1 shows the on-sale title. dataType 2 shows the
            // stock-out title together with the all-sold-out text. Any other type hides the title.
            if (hasFlag(FLAG_SUPPOUT_TITLE)) {
                if (data.isTypeFirst()) {
                    holder.manageTitleLayout.setVisibility(View.VISIBLE);
                    if(data.dataType() == 1) {
                        holder.manageTitleTxt.setText(R.string.str_on_sale_goods);
                        holder.allSoldOutProductTxt.setVisibility(View.GONE);
                    } else if (data.dataType() == 2) {
                        holder.manageTitleTxt.setText(R.string.str_stock_out_goods);
                        holder.allSoldOutProductTxt.setVisibility(View.VISIBLE);
                    } else {
                        holder.manageTitleTxt.setText(R.string.str_stock_out_goods);
                        holder.manageTitleLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.manageTitleLayout.setVisibility(View.GONE);
                }
            } else {
                holder.manageTitleLayout.setVisibility(View.GONE);
            }

            // In edit mode, checkboxes appear only on on-sale rows (dataType 1) and only when
            // FLAG_SUPPOUT_CHECK is set. Non-on-sale rows instead show the stock-out label.
            if (editMode) {
                if (hasFlag(FLAG_SUPPOUT_CHECK)) {
                    holder.checkBox.setVisibility(data.dataType() == 1 ? View.VISIBLE : View.GONE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }

                holder.stockOutTxt.setVisibility(data.dataType() == 1 ? View.GONE : View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.stockOutTxt.setVisibility(View.GONE);
            }

            // The adapter never writes the checked state back to the bean, so the listener must
            // update it or the box reverts on the next bind. An OnClickListener is used instead of
            // a checked-change listener, so this programmatic setChecked reports nothing.
            holder.checkBox.setChecked(data.isChecked());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // CompoundButton toggles before running its click listener, so isChecked
                        // here is the state after the click.
                        mListener.onItemCheckChanged(position, viewHolder.checkBox.isChecked());
                    }
                }
            });

            String picUrl = data.getCoverPhoto();
            // An empty cover URL skips the image load and shows the default picture.
            if (!TextUtils.isEmpty(picUrl)) {
                GlideUtil.load(context, picUrl, holder.picImg, new RequestOptions().placeholder(R.drawable.pic_default_square));
            } else {
                // Clearing the Glide request stops an earlier load on this recycled view from
                // replacing the default picture later.
                Glide.with(context).clear(holder.picImg);
                holder.picImg.setImageResource(R.drawable.pic_default_square);
            }
            holder.nameTxt.setText(data.getName());
            holder.priceTxt.setText(data.getShowPrice());
            holder.commissionTxt.setText(data.getEarnPrice());
            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            });

            holder.flowLayout.setAdapter(new TagAdapter<LMProductBean.LablesBean>(data.getLables()) {
                @Override
                public View getView(FlowLayout parent, int position, LMProductBean.LablesBean lablesBean) {
                    return getTagView(parent, position, lablesBean);
                }

                public View getTagView(FlowLayout parent, int position, LMProductBean.LablesBean lablesBean) {
                    TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_product_list_tag, parent, false);
                    tv.setText(lablesBean.getName());
                    return tv;
                }
            });

            // The raise-price block is shown only when getExtraPrice parses to an amount above
            // zero.
            holder.hasRaisePriceLayout.setVisibility(BaseUtil.parseAmountYuanString2Int(data.getExtraPrice()) > 0? View.VISIBLE : View.GONE);
            holder.hasRaisePriceTxt.setText(data.getExtraPrice());

            // The toolbar is shown when at least one of FLAG_SUPPOUT_RAISE_PRICE or
            // FLAG_SUPPOUT_OPERATE is set.
            if (!hasFlag(FLAG_SUPPOUT_RAISE_PRICE) && !hasFlag(FLAG_SUPPOUT_OPERATE)) {
                holder.toolBarLayout.setVisibility(View.GONE);
            } else {
                holder.toolBarLayout.setVisibility(View.VISIBLE);

                // Rows that are not on sale get the sold-out mask and never show the raise-price
                // or stick-top buttons. Their sold-out button appears only with
                // FLAG_SUPPOUT_OPERATE and only outside edit mode.
                if (data.dataType() != 1) {
                    holder.raisePriceTxt.setVisibility(View.GONE);
                    holder.stickTopTxt.setVisibility(View.GONE);
                    holder.saleOutMaskImg.setVisibility(View.VISIBLE);
                    if (hasFlag(FLAG_SUPPOUT_OPERATE)) {
                        holder.soldOutTxt.setVisibility(editMode ? View.GONE : View.VISIBLE);
                    } else {
                        holder.soldOutTxt.setVisibility(View.GONE);
                    }
                } else {
                    // On-sale rows: raise-price follows its own flag, while stick-top and sold-out
                    // need FLAG_SUPPOUT_OPERATE and are hidden in edit mode.
                    holder.saleOutMaskImg.setVisibility(View.GONE);
                    holder.raisePriceTxt.setVisibility(hasFlag(FLAG_SUPPOUT_RAISE_PRICE) ? View.VISIBLE : View.GONE);
                    if (hasFlag(FLAG_SUPPOUT_OPERATE)) {
                        holder.stickTopTxt.setVisibility(editMode ? View.GONE : View.VISIBLE);
                        holder.soldOutTxt.setVisibility(editMode ? View.GONE : View.VISIBLE);
                    } else {
                        holder.stickTopTxt.setVisibility(View.GONE);
                        holder.soldOutTxt.setVisibility(View.GONE);
                    }
                }
            }

            // Listeners are attached even to hidden buttons; each one reports the captured
            // position together with its OP_FLAG constant.
            holder.raisePriceTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onOperate(position, OnProductManageItemOperateListener.OP_FLAG_RAISE_PRICE);
                    }
                }
            });
            holder.stickTopTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onOperate(position, OnProductManageItemOperateListener.OP_FLAG_STICK_TOP);
                    }
                }
            });
            holder.soldOutTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onOperate(position, OnProductManageItemOperateListener.OP_FLAG_SOLD_OUT);
                    }
                }
            });

            // With FLAG_SUPPOUT_BOTTOM_SPACE set, the spacer appears only under the final row.
            if (hasFlag(FLAG_SUPPOUT_BOTTOM_SPACE)) {
                holder.bottomImg.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
            } else {
                holder.bottomImg.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * The given list reference replaces the current one and every row is redrawn; passing null
     * makes the list empty.
     */
    public void setData(List<LMProductBean> data) {
        items = data;
        notifyDataSetChanged();
    }

    public void changeMode(boolean isEditMode) {
        editMode = isEditMode;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views, looked up once when the row view is first inflated.
     */
    private class ItemViewHolder {
        private CheckBox checkBox;
        private ImageView picImg;
        private TextView stockOutTxt;
        private ViewGroup manageTitleLayout;
        private TextView manageTitleTxt;
        private ViewGroup infoLayout;
        private TextView nameTxt;
        private TextView priceTxt;
        private TextView commissionTxt;
        private ViewGroup hasRaisePriceLayout;
        private TextView hasRaisePriceTxt;
        private ViewGroup toolBarLayout;
        private TextView raisePriceTxt;
        private TextView stickTopTxt;
        private TextView soldOutTxt;
        private TagFlowLayout flowLayout;
        private ImageView bottomImg;
        private ImageView saleOutMaskImg;
        private TextView allSoldOutProductTxt;
        private ImageView bottomLineImg;

        private ItemViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.item_product_checkbox);
            stockOutTxt = (TextView) view.findViewById(R.id.item_product_stock_out_txt);
            manageTitleLayout = (ViewGroup) view.findViewById(R.id.item_product_manage_title_layout);
            infoLayout = (ViewGroup) view.findViewById(R.id.item_product_info_layout);
            picImg = (ImageView) view.findViewById(R.id.item_product_pic_img);
            manageTitleTxt = (TextView) view.findViewById(R.id.item_product_manage_title_txt);
            nameTxt = (TextView) view.findViewById(R.id.item_product_name_txt);
            priceTxt = (TextView) view.findViewById(R.id.item_product_price_txt);
            commissionTxt = (TextView) view.findViewById(R.id.item_product_commission_txt);
            hasRaisePriceLayout = (ViewGroup) view.findViewById(R.id.item_product_has_raise_price_layout);
            hasRaisePriceTxt = (TextView) view.findViewById(R.id.item_product_has_raise_price_txt);
            toolBarLayout = (ViewGroup) view.findViewById(R.id.product_tool_bar_layout);
            raisePriceTxt = (TextView) view.findViewById(R.id.product_tool_raise_price_txt);
            stickTopTxt = (TextView) view.findViewById(R.id.product_tool_stick_top_txt);
            soldOutTxt = (TextView) view.findViewById(R.id.product_tool_sold_out_txt);
            flowLayout = (TagFlowLayout) view.findViewById(R.id.product_list_item_flow_layout);
            bottomImg = (ImageView) view.findViewById(R.id.item_product_bottom_img);
            saleOutMaskImg = (ImageView) view.findViewById(R.id.item_product_sale_out_mask_img);
            allSoldOutProductTxt = (TextView) view.findViewById(R.id.item_product_manage_strick_all_sold_out_product_txt);
            bottomLineImg = (ImageView) view.findViewById(R.id.item_product_bottom_line_img);
        }
    }

    /**
     * Row callbacks; pos is the adapter position captured when the row was bound.
     */
    public interface OnProductManageItemOperateListener {
        int OP_FLAG_RAISE_PRICE = 1;
        int OP_FLAG_STICK_TOP = 2;
        int OP_FLAG_SOLD_OUT = 3;
        void onOperate(int pos, int opFlag);
        void onItemClick(int pos);
        void onItemCheckChanged(int pos, boolean isChecked);
    }
}
