/*
 * Bottom popup with a title and radio options built at runtime that reports the index of the
 * option the user checks. initData stores the strings and rebuilds the RadioGroup, mapping each
 * generated button id to its index in selectedIds, which onCheckedChanged uses to turn the checked
 * id back into a position. The listener is set through a chainable setter; show dims the activity
 * and displays the popup at the bottom, and the close text dismisses it.
 */
package cc.mibevan.lizmarket.ui.popupwindows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import java.util.List;

public class SingleSelectionPop extends PopupWindow implements View.OnClickListener,
                                                               RadioGroup.OnCheckedChangeListener {

    private Context context;
    private TextView titleView;
    private RadioGroup radioGroup;

    private View rootView;
    private List<String> selections;
    /**
     * Maps generated view ids to option indices; filled only by addSelectionViews.
     */
    private SparseArray<Integer> selectedIds;

    private OnSelectionPopItemSelectedListener listener;

    @SuppressLint("WrongConstant") public SingleSelectionPop(Context context, @NonNull String title) {
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.pop_single_selection, null, false);
        titleView = (TextView) rootView.findViewById(R.id.pop_single_selection_title);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.pop_single_selection_radio_group);
        rootView.findViewById(R.id.pop_single_selection_close_txt).setOnClickListener(this);
        titleView.setText(title);

        PopupWindowUtil.initPopup(this.context, this, rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.AnimPopBottomIn);

        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Looks up the index of the checked button, e.g. with options "A", "B", "C", checking "B"
     * reports 1. initData must build the options first, since selectedIds is created there.
     */
    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (null != listener) {
            listener.onSelected(selectedIds.get(checkedId));
        }
    }

    public interface OnSelectionPopItemSelectedListener {
        void onSelected(int position);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public SingleSelectionPop setOnSelectionPopItemSelectedListener(OnSelectionPopItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Rebuilds from scratch: old views are removed and the id map is created or cleared, so
     * repeated initData calls keep no stale ids. With a null or empty list the group is left empty
     * and the map untouched.
     */
    private void addSelectionViews() {
        radioGroup.removeAllViews();
        if (null != selections && !selections.isEmpty()) {
            if (null == selectedIds) {
                selectedIds = new SparseArray<>();
            } else {
                selectedIds.clear();
            }
            int size = selections.size();
            for (int i = 0; i < size; i++) {
                String selection = selections.get(i);
                RadioButton rb = new RadioButton(context);
                rb.setText(selection);
                rb.setTextColor(ContextCompat.getColor(context, R.color.black_444444));
                rb.setTextSize(14);
                // Removes the standard radio indicator; bg_radio_button is drawn at the right end
                // instead.
                rb.setButtonDrawable(null);
                rb.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(context, R.drawable.bg_radio_button), null);
                rb.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                rb.setPadding(ViewUtil.dp2px(context, 12), 0, ViewUtil.dp2px(context, 15), 0);
                // Each button gets a distinct id, which lets RadioGroup keep a single check and
                // the map tell the buttons apart.
                rb.setId(View.generateViewId());
                selectedIds.put(rb.getId(), i);
                ViewGroup.MarginLayoutParams params = new
                        ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(context, 50));
                radioGroup.addView(rb, params);

                //line img
                ImageView imgLine = new ImageView(context);
                // A separator follows every option, the last included, so n options give 2n
                // children in the group; its height of 1 is in pixels.
                imgLine.setImageResource(R.color.gray_E8E8E8);
                imgLine.setPadding(ViewUtil.dp2px(context, 12), 0, ViewUtil.dp2px(context, 12), 0);
                ViewGroup.MarginLayoutParams lineParams =
                        new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                radioGroup.addView(imgLine, lineParams);
            }
        }
    }

    public void initData(@NonNull List<String> selectionList) {
        selections = selectionList;
        addSelectionViews();
    }

    public void show(View view) {
        // The context must be an Activity or the cast fails; the background is dimmed to 40%.
        ViewUtil.setBackgroundAlpha((Activity) context, 0.4F);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_single_selection_close_txt:
                dismiss();
                break;
        }
    }
}
