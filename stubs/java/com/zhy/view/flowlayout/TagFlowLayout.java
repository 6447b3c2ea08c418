package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for com.zhy flowlayout's TagFlowLayout, written for this app from its calls; not the
 * library's code.
 * <p>
 * A FlowLayout filled from a TagAdapter. Each tag is wrapped in a checkable TagView; a tap toggles
 * its selection, reports the selected positions to the OnSelectListener and then the tap to the
 * OnTagClickListener. The selected positions are kept in mSelectedView (LMTagFlowLayout reads that
 * field by name).
 */
public class TagFlowLayout extends FlowLayout {
    private Set<Integer> mSelectedView = new HashSet<>();
    private OnSelectListener mOnSelectListener;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    /** Replaces all tags with one per adapter item, at once. */
    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        mSelectedView.clear();
        if (adapter == null) {
            return;
        }
        int margin = (int) (5 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            View tagView = adapter.getView(this, i, item);
            TagView frame = new TagView(getContext());
            // The frame takes the tag's own layout params (margins); the tag fills the frame.
            LayoutParams params = tagView.getLayoutParams();
            if (params instanceof MarginLayoutParams) {
                frame.setLayoutParams(new MarginLayoutParams((MarginLayoutParams) params));
            } else {
                MarginLayoutParams defaults = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                defaults.setMargins(margin, margin, margin, margin);
                frame.setLayoutParams(defaults);
            }
            tagView.setDuplicateParentStateEnabled(true);
            frame.addView(tagView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (adapter.setSelected(i, item)) {
                mSelectedView.add(i);
                frame.setChecked(true);
            }
            final int position = i;
            frame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped((TagView) v, position);
                }
            });
            addView(frame);
        }
    }

    private void onTagTapped(TagView tagView, int position) {
        boolean select = !mSelectedView.contains(position);
        if (select) {
            mSelectedView.add(position);
        } else {
            mSelectedView.remove(position);
        }
        tagView.setChecked(select);
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(new HashSet<>(mSelectedView));
        }
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(tagView, position, this);
        }
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
