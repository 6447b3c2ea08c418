/*
 * Binds product reviews to rows showing the buyer's name and avatar, the review date, SKU option
 * values, star rating, and the first conversation entry's text with its images in a nested grid.
 * During each bind the image URLs are gathered into the shared imageUrls list and then copied for
 * the row. Tapping a grid cell opens ImagePagerActivity with that row's URLs and the tapped index.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCommentBean;
import cc.mibevan.lizmarket.ui.activity.ImagePagerActivity;
import cc.mibevan.lizmarket.ui.widgets.CircleImageView;
import cc.mibevan.lizmarket.ui.widgets.LMGridView;
import cc.mibevan.lizmarket.utils.DateUtil;
import cc.mibevan.lizmarket.utils.GlideUtil;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends CommonAdapter<LMCommentBean.RateRespListBean> {
    /**
     * Scratch list reused by every bind. It is cleared and refilled from the current review's
     * media, then copied before a listener captures it.
     */
    ArrayList<String> imageUrls=new ArrayList<>();

    public CommentAdapter(Context context, int layoutId, List<LMCommentBean.RateRespListBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, LMCommentBean.RateRespListBean item, int position) {
        if (item != null) {
            if (item.getBuyerInfo() != null) {
                viewHolder.setText(R.id.item_comment_user_name, item.getBuyerInfo().getUserName());
                CircleImageView userImg = viewHolder.<CircleImageView>getView(R.id.item_comment_user_img);

                String url = item.getBuyerInfo().getLogoPath();
                GlideUtil.load(mContext, url, userImg, null);
            }
            // The rate timestamp is shown as year-month-day via DateUtil.stampToDate.
            viewHolder.setText(R.id.item_comment_time, DateUtil.stampToDate("yyyy-MM-dd", item.getRateTime()));
            // Option values are joined with ";" and no trailing separator, e.g. Red and XL give
            // "Red;XL". A null or empty SKU list leaves the text empty.
            String skuStr = "";
            if (item.getSkuInfo() != null) {
                for (int i = 0; i < item.getSkuInfo().size(); i++) {
                    if (i == item.getSkuInfo().size() - 1) {
                        skuStr = skuStr + item.getSkuInfo().get(i).getOptionValue();
                    } else {
                        skuStr = skuStr + item.getSkuInfo().get(i).getOptionValue() + ";";
                    }
                }
            }
            viewHolder.setText(R.id.item_comment_sku, skuStr);

            RatingBar ratingBar = viewHolder.<RatingBar>getView(R.id.item_comment_ratingbar);
            // Defaults to 5, so a null or non-numeric rate makes Float.parseFloat throw and the
            // row shows full stars.
            float rate = 5;
            try {
                rate = Float.parseFloat(item.getRate());
            } catch (Exception e) {
                e.printStackTrace();
            }
            ratingBar.setRating(rate);
            if (item.getConversation() != null && item.getConversation().size() > 0) {
                // Only the first conversation entry is shown; any later entries are not displayed.
                LMCommentBean.RateRespListBean.ConversationBean conversationBean = item.getConversation().get(0);
                viewHolder.setText(R.id.item_comment_comment, conversationBean.getContent());

                LMGridView gv = viewHolder.<LMGridView>getView(R.id.item_comment_gv);

                if (conversationBean.getMedias() != null) {
                    // A new grid adapter is built on every bind over this entry's media list.
                    CommonAdapter<LMCommentBean.RateRespListBean.ConversationBean.MediasBean> adapter =
                            new CommonAdapter<LMCommentBean.RateRespListBean.ConversationBean.MediasBean>(mContext,
                                    R.layout.item_comment_gv_layout, conversationBean.getMedias()) {

                                @Override
                                protected void convert(ViewHolder holder, LMCommentBean.RateRespListBean.ConversationBean.MediasBean o, int i) {
                                    convertMediaItem(holder, o, i);
                                }

                                protected void convertMediaItem(ViewHolder viewHolder, LMCommentBean.RateRespListBean.ConversationBean.MediasBean item, final int position) {
                                    ImageView img = viewHolder.<ImageView>getView(R.id.item_comment_gv_img);

                                    GlideUtil.load(mContext, item.getImgUrl(),
                                            img, null);
                                }
                            };


                    imageUrls.clear();
                    for (int i = 0; i < conversationBean.getMedias().size(); i++) {
                        imageUrls.add(conversationBean.getMedias().get(i).getImgUrl());
                    }

                    gv.setVisibility(View.VISIBLE);
                    gv.setAdapter(adapter);
                } else {
                    gv.setVisibility(View.GONE);
                }
                // each grid keeps the urls of its own comment
                final ArrayList<String> itemImageUrls = new ArrayList<>(imageUrls);
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        imageBrower(position, itemImageUrls);
                    }
                });
            } else {
                // With no conversation the text is cleared, the grid hidden and its listener
                // removed, so a recycled row cannot open another review's images.
                viewHolder.setText(R.id.item_comment_comment, "");
                LMGridView gv = viewHolder.<LMGridView>getView(R.id.item_comment_gv);
                gv.setVisibility(View.GONE);
                gv.setOnItemClickListener(null);
            }
        }

    }

    /**
     * Passes the URL list under "image_urls" and the starting index under "image_index" to
     * ImagePagerActivity, started from the adapter's context.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }
}
