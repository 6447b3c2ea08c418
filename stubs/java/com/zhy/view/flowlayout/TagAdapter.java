package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Stand-in for com.zhy flowlayout's TagAdapter, written for this app from its calls; not the
 * library's code.
 * <p>
 * Gives TagFlowLayout one view per item of the list (a null list has no items).
 */
public abstract class TagAdapter<T> {
    private final List<T> mTagDatas;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /** The view of one tag; parent is the layout it goes into. */
    public abstract View getView(FlowLayout parent, int position, T t);

    /** Whether the tag starts selected. */
    public boolean setSelected(int position, T t) {
        return false;
    }
}
