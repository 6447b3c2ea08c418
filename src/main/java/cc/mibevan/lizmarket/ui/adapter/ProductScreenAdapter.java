/*
 * Binds each filter group into a row with a title, a grid of option tags and an expand arrow.
 * Every row gets a new ProductScreenItemAdapter for its grid, and tapping a tag marks it as
 * selected in that adapter. The arrow is rotated 180° when the group's list holds more entries
 * than its minList. Tapping the arrow rotates it according to the public isAllData field and
 * passes the row position to allDataListener.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.ProductScreenBean;
import cc.mibevan.lizmarket.ui.widgets.LMGridView;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class ProductScreenAdapter extends CommonAdapter<ProductScreenBean> {
    public boolean isAllData;               //是否全部展示数据
    public int defCount = 3;                //默认展示三行
    public ProductScreenAdapter(Context context, int layoutId, List<ProductScreenBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, ProductScreenBean item, final int position) {
        viewHolder.setText(R.id.item_product_screen_name, item.name);
        LMGridView gv = viewHolder.getView(R.id.item_product_screen_gv);
        // A new grid adapter is created on every bind, so any tag selection stored in the old one
        // is lost when the row is redrawn.
        final ProductScreenItemAdapter gvAdapter = new ProductScreenItemAdapter(mContext, R.layout.item_product_screen_tag, item.list);
        gv.setAdapter(gvAdapter);
        //点击后改变背景颜色
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gvAdapter.changeState(position);
            }
        });
        //改变全部展开与默认展开的状态
        final ImageView img = viewHolder.getView(R.id.item_product_screen_img);
        // The arrow faces up (180°) when the full list is longer than minList. For example, 8
        // entries against a minList of 3 gives 180°.
        img.setRotation(item.list.size() > item.minList.size() ? 180f : 0f);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pivot is set to the image centre so the rotation turns the arrow in place.
                img.setPivotX(img.getWidth() / 2);
                img.setPivotY(img.getHeight() / 2);
                // isAllData is only read here and never changed, so its value at click time
                // decides the rotation.
                if (!isAllData) {
                    img.setRotation(180f);
                } else {
                    img.setRotation(0f);
                }
                if (allDataListener != null) allDataListener.onClickAllDataImgListener(position);
            }
        });
    }

    private OnClickAllDataImgListener allDataListener;
    public void setOnClickAllDataImgListener(OnClickAllDataImgListener onClickAllDataImgListener) {
        this.allDataListener = onClickAllDataImgListener;
    }
    public interface OnClickAllDataImgListener {
        void onClickAllDataImgListener(int position);
    }
}
