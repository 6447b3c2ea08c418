/*
 * Binds option strings into tag cells and highlights at most one of them, the cell at
 * selectorPosition, using the primary colour on a pink background. All other cells get a grey
 * background with dark text. changeState records a tapped position and redraws the grid.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class ProductScreenItemAdapter extends CommonAdapter<String>{
    public ProductScreenItemAdapter(Context context, int layoutId, List<String> datas) {
        super(context, layoutId, datas);
    }
    /**
     * -1 matches no position, so no cell is highlighted until changeState is called.
     */
    public int selectorPosition = -1;
    public boolean isAll = false;
    private int defaultCount = 3;
    @Override
    protected void convert(ViewHolder viewHolder, String item, int position) {
        TextView view = viewHolder.getView(R.id.item_product_screen_gv_tv);
        view.setText(item);
        if (selectorPosition == position) {
            view.setBackgroundResource(R.drawable.bg_ffebee_50);
            view.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            view.setBackgroundResource(R.drawable.bg_f1f1f1_50);
            view.setTextColor(mContext.getResources().getColor(R.color.black_444444));
        }
    }
    /**
     * Selection is single: a new position replaces the old one, and tapping the same tag again
     * keeps it selected.
     */
    public void changeState(int pos) {
        selectorPosition = pos;
        this.notifyDataSetChanged();
    }

    /**
     * Returns mDatas, the list of option strings held by the base adapter.
     */
    public List<String> getList() {
        return mDatas;
    }
}
