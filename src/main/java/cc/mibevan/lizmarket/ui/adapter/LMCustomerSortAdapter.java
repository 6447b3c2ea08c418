/*
 * Lists customers with a letter header on the first row of each sort-letter group. This relies on
 * the list being sorted so that equal first letters are adjacent. For each row, getView asks
 * getSectionForPosition for the row's section, then getPositionForSection for the first row with
 * that section, and the header shows only when the two positions match. The logo is loaded through
 * GlideUtil, or cleared and reset to a default picture, and the name, remark and phone are bound
 * from the customer.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCustomerBean;
import cc.mibevan.lizmarket.ui.widgets.CircleImageView;
import cc.mibevan.lizmarket.utils.GlideUtil;

import com.bumptech.glide.Glide;

import java.util.List;

public class LMCustomerSortAdapter extends BaseAdapter implements SectionIndexer {

    private List<LMCustomerBean> customers = null;
    private Context context;

    public LMCustomerSortAdapter(Context mContext, List<LMCustomerBean> list) {
        context = mContext;
        customers = list;
    }

    /**
     * Replaces the list and redraws; the new list must be sorted the same way for the headers to
     * fall on group starts.
     */
    public void updateListView(List<LMCustomerBean> list) {
        customers = list;
        notifyDataSetChanged();
    }

    /**
     * The list must not be null, as it is used without a check.
     */
    public int getCount() {
        return this.customers.size();
    }

    public LMCustomerBean getItem(int position) {
        return customers.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        LMCustomerBean mContent = customers.get(position);
        final CustomerViewHolder viewHolder;
        // A new row looks up its views once and keeps them in the holder set as its tag.
        if (view == null) {
            viewHolder = new CustomerViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_custom_address_sort, null);
            viewHolder.nameText = (TextView) view.findViewById(R.id.icas_name);
            viewHolder.letterTitle = (TextView) view.findViewById(R.id.icas_title);
            viewHolder.phoneText = (TextView) view.findViewById(R.id.icas_phone);
            viewHolder.remarkText = (TextView) view.findViewById(R.id.icas_remark);
            viewHolder.addressCountText = (TextView) view.findViewById(R.id.icas_address_count);
            viewHolder.logoImage = (CircleImageView) view.findViewById(R.id.icas_customer_logo_img);

            view.setTag(viewHolder);
        } else {
            viewHolder = (CustomerViewHolder) view.getTag();
        }

        // For sort letters A, a and B: position 1 has section 65, whose first row is 0, so its
        // header hides. Position 2 has section 66, found first at 2, so its header shows.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.letterTitle.setVisibility(View.VISIBLE);
            // The header shows the sort letter as stored, not upper-cased.
            viewHolder.letterTitle.setText(mContent.getSortLetter());
        } else {
            viewHolder.letterTitle.setVisibility(View.GONE);
        }

        LMCustomerBean customer = getItem(position);
        if (customer != null) {
            // An empty logo path skips the image load and puts the default picture back.
            if(!TextUtils.isEmpty(customer.getLogoPath())) {
                GlideUtil.load(context, customer.getLogoPath(), viewHolder.logoImage, null);
            } else {
                Glide.with(context).clear(viewHolder.logoImage);
                viewHolder.logoImage.setImageResource(R.drawable.pic_me_profile_defult);
            }
            viewHolder.nameText.setText(customer.getNickName());
            viewHolder.remarkText.setText(customer.getComments());
            viewHolder.phoneText.setText(customer.getUserPhone());
        }

        return view;

    }

    /**
     * Returns the char code of the upper-cased first character; for example, "a" gives 65, as
     * getPositionForSection compares the upper-cased character. Sort letters must be non-empty.
     */
    public int getSectionForPosition(int position) {
        return customers.get(position).getSortLetter().toUpperCase().charAt(0);
    }

    /**
     * Scans from the top on each call, so each bound row costs a pass over the list; -1 means no
     * row has that section.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = customers.get(i).getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    public Object[] getSections() {
        return null;
    }

    final static class CustomerViewHolder {
        TextView nameText;
        TextView letterTitle;
        TextView phoneText;
        TextView remarkText;
        TextView addressCountText;
        CircleImageView logoImage;
    }
}
