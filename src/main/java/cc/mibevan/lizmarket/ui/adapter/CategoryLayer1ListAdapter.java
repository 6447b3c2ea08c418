/*
 * Renders the first level of a category menu and highlights one row. The highlighted row gets a
 * gray background and a theme-color marker image, while every other row gets a white background
 * and a transparent marker. The row to highlight is chosen by comparing each row's position with
 * selectedId.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCategoryBean;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class CategoryLayer1ListAdapter extends CommonAdapter<LMCategoryBean> {

    /**
     * Holds a row position, not a category id; the default 0 highlights the first row.
     */
    private int selectedId = 0;

    public CategoryLayer1ListAdapter(Context context, int layoutId, List<LMCategoryBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, LMCategoryBean item, int position) {
        viewHolder.setText(R.id.category_layer_1_title_txt, item.getMenu());
        // Both branches set background and marker, so a recycled row never keeps a stale
        // highlight.
        if (position == selectedId) {
            //相应的title要改变背景颜色
            viewHolder.setBackgroundColor(
                    R.id.category_layer_1_item_layout,
                    ContextCompat.getColor(mContext, R.color.gray_f5f5f5));

            viewHolder.setImageResource(
                    R.id.category_layer_1_selection_img,
                    R.drawable.shape_app_theme_color);

        } else {
            viewHolder.setBackgroundColor(
                    R.id.category_layer_1_item_layout,
                    ContextCompat.getColor(mContext, R.color.white));
            viewHolder.setImageResource(
                    R.id.category_layer_1_selection_img,
                    R.drawable.shape_transparnet);

        }
    }

    /**
     * Only stores the value. The highlight moves when rows are rebound, e.g. after
     * notifyDataSetChanged.
     */
    public void setCurSelectedId(int mCurSelectedId) {
        this.selectedId = mCurSelectedId;
    }

    public int getCurSelectedId() {
        return selectedId;
    }


}
