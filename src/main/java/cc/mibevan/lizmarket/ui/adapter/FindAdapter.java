/*
 * Binds LMFindBean entries into list rows through CommonAdapter's convert, which sets the title,
 * the description, a relative release time, and the type name and read count of the first ext
 * entry. convert passes the current clock and the release timestamp to formatRefreshTime to get
 * the time label. An entry with one picture shows it in the large image view and hides the grid.
 * With several pictures, a new nested CommonAdapter over the items is built on each bind and set
 * on the LMGridView. The bottom divider shows on every row but the last.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMFindBean;
import cc.mibevan.lizmarket.ui.widgets.LMGridView;
import cc.mibevan.lizmarket.utils.DateUtil;
import cc.mibevan.lizmarket.utils.GlideUtil;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.Date;
import java.util.List;

/**
 * 发现
 */
public class FindAdapter extends CommonAdapter<LMFindBean>
{

    public FindAdapter(Context context, int layoutId, List<LMFindBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, LMFindBean lmFindBean, int position) {
        if(lmFindBean != null){
            viewHolder.setText(R.id.item_find_title,lmFindBean.getTitle());
            viewHolder.setText(R.id.item_find_content,lmFindBean.getDescribe());
            // The clock is read on every bind, so the label is relative to when the row is drawn,
            // not to when the data was loaded.
            long reTime = new Date().getTime();
            viewHolder.setText(R.id.item_find_time,formatRefreshTime(reTime,lmFindBean.getReleaseDate()));

            ImageView bigImage = viewHolder.getView(R.id.item_find_big_img);
            LMGridView gv = viewHolder.getView(R.id.item_find_small_gv);

            // Only the first ext entry is shown; the read count is the number followed by the
            // str_red string.
            if(lmFindBean.getExt() != null && lmFindBean.getExt().size() > 0){
                LMFindBean.ExtBean extBean = lmFindBean.getExt().get(0);
                viewHolder.setText(R.id.item_find_ext_name,extBean.getArticleTypeName());
                viewHolder.setText(R.id.item_find_read_count,extBean.getRead() + mContext.getString(R.string.str_red));
            }
            if(lmFindBean.getItems() != null && lmFindBean.getItems().size() > 0){
                // Exactly one picture uses the large image view; two or more switch to the grid.
                if(lmFindBean.getItems().size() == 1){
                    bigImage.setVisibility(View.VISIBLE);
                    gv.setVisibility(View.GONE);
                    LMFindBean.ItemsBean itemsBean = lmFindBean.getItems().get(0);
                    GlideUtil.load(mContext,itemsBean.getFilePath(), bigImage, null);
                } else {
                    bigImage.setVisibility(View.GONE);
                    gv.setVisibility(View.VISIBLE);
                    CommonAdapter gvAdapter = new CommonAdapter<LMFindBean.ItemsBean>(mContext, R.layout.item_find_gv, lmFindBean.getItems()){

                        @Override
                        protected void convert(ViewHolder viewHolder, LMFindBean.ItemsBean itemsBean, int position) {

                            bindGridImage(viewHolder, itemsBean, position);
                        }

                        protected void bindGridImage(ViewHolder viewHolder, LMFindBean.ItemsBean item, final int position) {

                            final ImageView img = viewHolder.getView(R.id.item_find_gv_img);

                            GlideUtil.load(mContext,item.getFilePath(), img, null);
                        }

                    };
                    gv.setAdapter(gvAdapter);
                }
            }

            // With five entries, only position 4 hides the divider.
            viewHolder.setVisible(R.id.adapter_bottom_line, position != mDatas.size() - 1);
        }

    }

    public String formatRefreshTime(long curtime, long remtime){
        String time = "-";

        // A release time of -1 means there is none, and the label is "-".
        if(remtime == -1) {
            return time;
        }

        // Whole seconds elapsed. Each else-if below divides timeInter in place, so the value
        // becomes minutes, then hours, before its range check. For 90 s: the count is not under
        // 60, then 1 minute gives the minutes-ago text with 1. For 7200 s: 120 minutes fails the
        // minute range, then 2 hours gives the hours-ago text with 2. A release time in the future
        // gives a negative count and the just-now text.
        long timeInter = (curtime - remtime) / 1000;

        if (timeInter < 60) {
            time = "刚刚";
        } else if ((timeInter /= 60) >= 1 && timeInter < 60) {
            time = timeInter + "分钟前";
        } else if ((timeInter /= 60) >= 1 && timeInter < 24) {
            time = timeInter + "小时前";
        } else {
            // An age of 24 hours or more falls through to an absolute date in this pattern.
            String format_str = "yyyy-MM-dd HH:mm";
            time = DateUtil.stampToDate(format_str, remtime);
        }
        return time;
    }
}
