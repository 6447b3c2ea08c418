/*
 * Lists logistics companies grouped by the first character of each company's sort letter, and
 * shows a letter header only on the first row of each group. A section is the character code of
 * that upper-cased first character. getView compares a row's position with the first position that
 * has the same section to decide whether to show the header. Only the earliest row of each letter
 * gets a header, so rows sharing a letter must be next to each other for the grouping to read
 * correctly.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLogisticsCompanyBean;

import java.util.List;

public class LogisticsCompanySortAdapter extends BaseAdapter implements SectionIndexer {
    private Context context = null;

    /**
     * Kept by reference, not copied. The caller's list is the adapter's data, and edits to it show
     * only after notifyDataSetChanged.
     */
    private List<LMLogisticsCompanyBean> data = null;

    public LogisticsCompanySortAdapter(Context mContext) {
        this.context = mContext;
    }

    public void setData(List<LMLogisticsCompanyBean> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public LMLogisticsCompanyBean getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        // Reads the list without a null check. While data is null, getCount returns 0, so no row
        // is bound.
        LMLogisticsCompanyBean mContent = data.get(position);
        SortViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_logistics_company_sort, null);
            viewHolder = new SortViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SortViewHolder) view.getTag();
        }

        int section = getSectionForPosition(position);
        // Example: sort letters "a", "A", "B" give sections 65, 65 and 66.
        // getPositionForSection(65) returns 0, so row 0 shows the header "a" (the raw letter, not
        // upper-cased), row 1 hides it, and row 2 shows "B".
        if (position == getPositionForSection(section)) {
            viewHolder.titleText.setVisibility(View.VISIBLE);
            viewHolder.titleText.setText(mContent.getSortLetter());
        } else {
            // Hiding it again is needed because a recycled view may still show a header from its
            // previous row.
            viewHolder.titleText.setVisibility(View.GONE);
        }
        viewHolder.nameText.setText(this.data.get(position).getName());

        return view;
    }
    @Override
    public int getSectionForPosition(int position) {
            // The section is the char code of the upper-cased first char, so "B" gives 66. An
            // empty sort letter throws.
            return data.get(position).getSortLetter().toUpperCase().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans from the top, so the first matching row wins. It runs once per bound row, so
        // binding costs time in proportion to the list size.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = data.get(i).getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // -1 when no row starts with that character, for example a section code for a letter that
        // no company has.
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    static final class SortViewHolder{
        TextView titleText;
        TextView nameText;
        public SortViewHolder(View view){
            titleText = view.findViewById(R.id.item_logistics_company_sort_title);
            nameText = view.findViewById(R.id.item_logistics_company_name);
        }
    }
}
