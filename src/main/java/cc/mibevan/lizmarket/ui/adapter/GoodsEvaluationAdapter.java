/*
 * Builds one editable evaluation form per ordered goods item: a picture, the name and joined
 * attribute values, three star ratings with text labels, a tag list of problem types, a comment
 * box and a grid for up to three uploaded pictures. Rows are cached per position and never
 * recycled, and each new row adds its comment box and picture grid to evaluationBeanList for the
 * caller to read. A rating change is written back into the item, reported to the operate listener
 * and followed by notifyDataSetChanged, so getView redraws the labels and the problem-tag
 * visibility. A picture is added in two steps: the add button stores its grid in currentGridLayout
 * and calls the add-image listener, then onActivityResult resolves the picked image and inserts it
 * into that grid.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatEditText;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMOrderDetailBean;
import cc.mibevan.lizmarket.ui.widgets.UploadImageView;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoodsEvaluationAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Set by an add-button click and read by onActivityResult; it names the grid that the next
     * picked picture goes into.
     */
    private GridLayout currentGridLayout;

    /**
     * Called when the add button of a grid with room is clicked.
     */
    private OnShowAddImageDialog addImageListener;

    public void setOnShowAddImageDialog(OnShowAddImageDialog listener) {
        this.addImageListener = listener;
    }

    private List<LMOrderDetailBean.ItemsBean> items;
    /**
     * An entry is added when an item's row is first inflated. Rows come into view in order and are
     * never recycled, so entry i belongs to item i.
     */
    public List<EvaluationBean> evaluationBeanList = new ArrayList<>();

    /** Each item's own row, which keeps its comment and pictures while it is off screen. */
    private SparseArray<View> rowViews = new SparseArray<>();

    /**
     * Caches the row's views once per inflated row; because rows are never recycled, a holder
     * stays with one position.
     */
    public static class ViewHolder {
        ViewGroup contentLayout;
        ImageView goodsIcon;
        TextView goodsName;
        TextView goodsStandard;
        RatingBar descriptionRating;
        RatingBar deliveryRating;
        RatingBar expressRating;
        TagFlowLayout problemFlowLayout;
        AppCompatEditText editText;
        TextView descriptionText;
        TextView deliveryText;
        TextView expressText;
        TextView problemText;
        GridLayout afterSalesGrid;

        public ViewHolder(View view) {
            contentLayout = (ViewGroup) view.findViewById(R.id.item_goods_evaluation_content_layout);
            goodsIcon = (ImageView) view.findViewById(R.id.item_goods_evaluation_goods_icon_img);
            goodsName = (TextView) view.findViewById(R.id.item_goods_evaluation_goods_name_txt);
            goodsStandard = (TextView) view.findViewById(R.id.item_goods_evaluation_goods_standard_txt);
            descriptionRating = (RatingBar) view.findViewById(R.id.item_goods_evaluation_conform_to_description_ratingbar);
            deliveryRating = (RatingBar) view.findViewById(R.id.item_goods_evaluation_delivery_service_ratingbar);
            expressRating = (RatingBar) view.findViewById(R.id.item_goods_evaluation_service_attitude_ratingbar);
            problemFlowLayout = (TagFlowLayout) view.findViewById(R.id.item_goods_evaluation_other_problem_flowlayout);

            editText = (AppCompatEditText) view.findViewById(R.id.item_goods_evaluation_edit);
            descriptionText = (TextView) view.findViewById(R.id.item_goods_evaluation_conform_to_description_txt);
            deliveryText = (TextView) view.findViewById(R.id.item_goods_evaluation_delivery_service_txt);
            expressText = (TextView) view.findViewById(R.id.item_goods_evaluation_service_attitude_txt);
            problemText = (TextView) view.findViewById(R.id.item_goods_evaluation_other_problem_tv);
            afterSalesGrid = (GridLayout) view.findViewById(R.id.item_goods_evaluation_after_gl);

        }
    }

    public GoodsEvaluationAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A list not yet set through setData counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public LMOrderDetailBean.ItemsBean getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private OnGoodsEvaluationOperateListener operateListener;

    public void setOnGoodsEvaluationOperateListener(OnGoodsEvaluationOperateListener listener) {
        this.operateListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Keeps the list from handing one item's row to another.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The list's recycled view is ignored. The row cached for this position is used instead,
        // or a new one is inflated and cached.
        convertView = rowViews.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_goods_evaluation, null);
            holder = new ViewHolder(convertView);

            // The bean gets the row's own comment box and grid, so reading evaluationBeanList
            // later gives what the user typed and picked in that row.
            EvaluationBean evaluationBean = new EvaluationBean();
            evaluationBean.editText = holder.editText;
            evaluationBean.gridLayout = holder.afterSalesGrid;
            evaluationBeanList.add(evaluationBean);
            rowViews.put(position, convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LMOrderDetailBean.ItemsBean item = getItem(position);
        if (item != null) {
            // Focus moves to the content layout on every bind; the comment box takes it back only
            // when tapped, through its click listener set further down.
            requestFocusOn(holder.contentLayout);

            GlideUtil.load(context, item.getSkuPic(), holder.goodsIcon, null);
            holder.goodsName.setText(item.getSkuName());

            // Each attribute value is followed by a space, so Red and XL give "Red XL ", which
            // then replaces the ${standard} placeholder in the template string.
            String standard = "";
            if (item.getAttrs() != null && item.getAttrs().size() > 0) {
                for (int i = 0; i < item.getAttrs().size(); ++i) {
                    standard += item.getAttrs().get(i).getValue() + " ";
                }
            }
            holder.goodsStandard.setText(context.getString(R.string.str_standard_colon).replace("${standard}", standard));

            // The old listener is removed before setRating so that the bind itself does not run
            // it, which would report a change and call notifyDataSetChanged again.
            holder.descriptionRating.setOnRatingBarChangeListener(null);
            holder.descriptionRating.setRating(item.getRatingDesc());
            // The float rating is cut to an int for the label, so 3.5 shows the three-star text.
            holder.descriptionText.setText(getRatingText((int) item.getRatingDesc()));
            final ViewHolder finalHolder = holder;
            holder.descriptionRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // A rating below one is pushed back to one and reported as 1 whatever its
                    // source. Other values are reported only when fromUser is true, so
                    // programmatic changes stay silent.
                    if (rating < 1) {
                        ratingBar.setRating(1);
                        if (operateListener != null) {
                            operateListener.onRatingChanged(position, OnGoodsEvaluationOperateListener.RATING_TYPE_DESCRIPTION_CONFORMATION, 1);
                        }
                    } else {
                        if (fromUser && operateListener != null) {
                            operateListener.onRatingChanged(position, OnGoodsEvaluationOperateListener.RATING_TYPE_DESCRIPTION_CONFORMATION, rating);
                        }
                        // Three stars or fewer reveal the problem tags; hiding them again is left
                        // to the check made after the tags are bound.
                        if (rating <= 3) {
                            finalHolder.problemFlowLayout.setVisibility(View.VISIBLE);
                            finalHolder.problemText.setVisibility(View.VISIBLE);
                        }

                        // The rating is stored in the item before notifyDataSetChanged, so the
                        // redraw reads the new value and updates the label.
                        item.setRatingDesc(rating);
                        notifyDataSetChanged();
                    }
                }
            });
            // Same steps as the description rating, for delivery service.
            holder.deliveryRating.setOnRatingBarChangeListener(null);
            holder.deliveryRating.setRating(item.getRatingDelivery());
            holder.deliveryText.setText(getRatingText((int) item.getRatingDelivery()));
            holder.deliveryRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (rating < 1) {
                        ratingBar.setRating(1);

                        if (operateListener != null) {
                            operateListener.onRatingChanged(position, OnGoodsEvaluationOperateListener.RATING_TYPE_DELIVERY_SERVICE, 1);
                        }
                    } else {
                        if (fromUser && operateListener != null) {
                            operateListener.onRatingChanged(position, OnGoodsEvaluationOperateListener.RATING_TYPE_DELIVERY_SERVICE, rating);
                        }
                        if (rating <= 3) {
                            finalHolder.problemFlowLayout.setVisibility(View.VISIBLE);
                            finalHolder.problemText.setVisibility(View.VISIBLE);
                        }

                        item.setRatingDelivery(rating);
                        notifyDataSetChanged();
                    }
                }
            });
            // Same steps again, for service attitude.
            holder.expressRating.setOnRatingBarChangeListener(null);
            holder.expressRating.setRating(item.getRatingExpress());
            holder.expressText.setText(getRatingText((int) item.getRatingExpress()));
            holder.expressRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (rating < 1) {
                        ratingBar.setRating(1);

                        if (operateListener != null) {
                            operateListener.onRatingChanged(position, OnGoodsEvaluationOperateListener.RATING_TYPE_SERVICE_ATTITUDE, 1);
                        }
                    } else {
                        if (fromUser && operateListener != null) {
                            operateListener.onRatingChanged(position, OnGoodsEvaluationOperateListener.RATING_TYPE_SERVICE_ATTITUDE, rating);
                        }
                        if (rating <= 3) {
                            finalHolder.problemFlowLayout.setVisibility(View.VISIBLE);
                            finalHolder.problemText.setVisibility(View.VISIBLE);
                        }

                        item.setRatingExpress(rating);
                        notifyDataSetChanged();
                    }
                }
            });

            // Each item gets its own problem list and problemAdapter, built on its first bind. The
            // row's flow layout gets that item's tags and listeners on every bind.
            problemAdapter = problemAdapters.get(item);
            if (problemAdapter == null) {
                // Five fixed problem types with codes 1 to 5. The list is also stored on the item,
                // so its selected flags travel with the item data.
                final List<LMOrderDetailBean.ItemsBean.OtherProblem> otherProblems = new ArrayList<>();

                otherProblems.add(new LMOrderDetailBean.ItemsBean.OtherProblem(context.getString(R.string.str_problem_product)
                        , 1));
                otherProblems.add(new LMOrderDetailBean.ItemsBean.OtherProblem(context.getString(R.string.str_problem_service)
                        , 2));
                otherProblems.add(new LMOrderDetailBean.ItemsBean.OtherProblem(context.getString(R.string.str_problem_delivery)
                        , 3));
                otherProblems.add(new LMOrderDetailBean.ItemsBean.OtherProblem(context.getString(R.string.str_problem_package)
                        , 4));
                otherProblems.add(new LMOrderDetailBean.ItemsBean.OtherProblem(context.getString(R.string.str_other)
                        , 5));
                item.setOtherProblems(otherProblems);

                problemAdapter = new TagAdapter<LMOrderDetailBean.ItemsBean.OtherProblem>(otherProblems) {
                    @Override
                    public View getView(FlowLayout parent, int position, LMOrderDetailBean.ItemsBean.OtherProblem problem) {
                        return createTagView(parent, position, problem);
                    }

                    @Override
                    public boolean setSelected(int position, LMOrderDetailBean.ItemsBean.OtherProblem otherProblem) {
                        return isTagSelected(position, otherProblem);
                    }

                    public View createTagView(FlowLayout parent, int position, LMOrderDetailBean.ItemsBean.OtherProblem otherProblem) {
                        TextView tv = (TextView) inflater.inflate(R.layout.layout_text_checkable, null);
                        tv.setText(otherProblem.getProblem());
                        return tv;
                    }

                    // Selection is read from the problem's own flag, so setting the adapter again
                    // restores the tags the user had toggled.
                    public boolean isTagSelected(int position, LMOrderDetailBean.ItemsBean.OtherProblem otherProblem) {
                        return otherProblem.isSelected();
                    }
                };
                // The map is keyed by object identity, so new item objects passed in through
                // setData get fresh, unselected problem lists.
                problemAdapters.put(item, problemAdapter);
            }
            // This final copy is for the click listener, because the problemAdapter field is
            // overwritten by the next row's bind.
            final TagAdapter<LMOrderDetailBean.ItemsBean.OtherProblem> rowProblemAdapter = problemAdapter;
            holder.problemFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                @Override
                public void onSelected(Set<Integer> selectPosSet) {
                }
            });
            // A click only toggles the problem's selected flag in the item data.
            holder.problemFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    LMOrderDetailBean.ItemsBean.OtherProblem problem = rowProblemAdapter.getItem(position);
                    problem.setSelected(!problem.isSelected());
                    return false;
                }

            });
            // Setting the adapter rebuilds the tag views from this item's problem list.
            holder.problemFlowLayout.setAdapter(problemAdapter);

            // The tags are hidden only when all three ratings are above three. For ratings 5, 4
            // and 2 they stay; raising the 2 to a 4 hides them on the redraw that follows.
            if (item.getRatingDesc() > 3 && item.getRatingDelivery() > 3 && item.getRatingExpress() > 3) {
                holder.problemFlowLayout.setVisibility(View.GONE);
                holder.problemText.setVisibility(View.GONE);
            }

            holder.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.requestFocus();
                }
            });

            // The add button is created only for an empty grid, which happens once per cached row.
            // It stays the last child because pictures are inserted at index 0.
            if(holder.afterSalesGrid.getChildCount() == 0) {
                // The add button uses the default image and the default state, with 3 passed as
                // its max count.
                final UploadImageView view = new UploadImageView(context);
                view.fileUrl = UploadImageView.defualtimg;
                view.setState(UploadImageView.defult);
                view.setMaxCountTv(3);
                final ViewHolder boundHolder = holder;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The child count includes the add button. With two pictures the count is
                        // 3, so a third picture may be added; with three pictures it is 4, and the
                        // toast shows instead.
                        if (boundHolder.afterSalesGrid.getChildCount() <= 3) {
                            if (addImageListener != null) {
                                // This must be set before the listener runs, since
                                // onActivityResult adds the picked picture to this grid.
                                currentGridLayout = boundHolder.afterSalesGrid;
                                addImageListener.OnShowAddImageDialog();
                            }
                        } else {
                            ToastUtil.showCenter(context, "商品评价最多上传3张");
                        }
                    }
                });
                holder.afterSalesGrid.addView(view);
            }
        }
        return convertView;
    }

    /**
     * Acts only on an OK result for the choose request code with data, and expects an earlier
     * add-button click to have set currentGridLayout.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The picked Uri is turned into a file path through the MediaStore DATA column.
        if (requestCode == UploadImageView.REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = context.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            // With no cursor for the Uri, the grid is left unchanged.
            if (c == null) return;
            try {
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                // If moveToFirst fails or the DATA column is missing, there is no path and nothing
                // is added.
                String imagePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
                if (imagePath == null) return;

                final UploadImageView view = new UploadImageView(context);
                // Captured now, so the close button removes the view from this grid even after
                // currentGridLayout points at another row.
                final GridLayout grid = currentGridLayout;
                view.setFileUrl(imagePath);
                view.startUpload();
                view.close_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        grid.removeView(view);
                    }
                });
                // Index 0 keeps the add button last in the grid.
                currentGridLayout.addView(view, 0);
            } finally {
                // The cursor is closed on every path past the query, including the early return
                // for a missing path.
                c.close();
            }
        }
    }

    private void requestFocusOn(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.findFocus();
    }

    /**
     * A scratch slot for the adapter of the row being bound; the per-item copy lives in
     * problemAdapters.
     */
    TagAdapter<LMOrderDetailBean.ItemsBean.OtherProblem> problemAdapter;

    private Map<LMOrderDetailBean.ItemsBean, TagAdapter<LMOrderDetailBean.ItemsBean.OtherProblem>> problemAdapters = new IdentityHashMap<>();

    /**
     * Maps whole stars 1 to 5 to their label strings; any other value, including 0, gives an empty
     * label.
     */
    private String getRatingText(int rating) {
        String text = "";
        switch (rating) {
            case 1:
                text = context.getString(R.string.str_star_1);
                break;
            case 2:
                text = context.getString(R.string.str_star_2);
                break;
            case 3:
                text = context.getString(R.string.str_star_3);
                break;
            case 4:
                text = context.getString(R.string.str_star_4);
                break;
            case 5:
                text = context.getString(R.string.str_star_5);
                break;
            default:
                text = "";
                break;
        }

        return text;
    }

    /**
     * Rows cached in rowViews stay keyed by position, so a new list is drawn into the existing row
     * views, with their comment boxes and pictures.
     */
    public void setData(List<LMOrderDetailBean.ItemsBean> datas) {
        this.items = datas;
        notifyDataSetChanged();
    }

    /**
     * Receives rating changes with the row position, one of the three type codes below, and the
     * new value.
     */
    public interface OnGoodsEvaluationOperateListener {
        int RATING_TYPE_DESCRIPTION_CONFORMATION = 1;
        int RATING_TYPE_DELIVERY_SERVICE = 2;
        int RATING_TYPE_SERVICE_ATTITUDE = 3;

        void onRatingChanged(int position, int ratingType, float ratingValue);

        void onSelectProblem(int position, Set<Integer> selectPosSet);
    }

    /**
     * Called by the add button after currentGridLayout is set.
     */
    public interface OnShowAddImageDialog {
        void OnShowAddImageDialog();
    }

    /**
     * A public handle to one row's comment box and picture grid, held in evaluationBeanList.
     */
    public static class EvaluationBean {
        public EditText editText;
        public GridLayout gridLayout;
    }
}
