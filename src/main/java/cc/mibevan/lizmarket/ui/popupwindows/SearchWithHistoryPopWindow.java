/*
 * Full-screen popup that slides in from the top, with a search field and a list of earlier search
 * strings. The constructor inflates the layout and binds historyList to a SearchHistoryAdapter,
 * and refreshData swaps in a new list later. show dims the activity, displays the popup and
 * focuses the input so the keyboard opens on it.
 */
package cc.mibevan.lizmarket.ui.popupwindows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.ListViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import java.util.List;

public class SearchWithHistoryPopWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    /**
     * Handed to the adapter as the same reference; the adapter keeps it without copying.
     */
    private List<String> historyList;
    private View contentView;
    private ViewGroup contentLayout;
    private EditText inputEditText;
    private TextView historyTextView;
    private ListViewCompat historyListView;
    private ImageView deleteImage;
    private SearchHistoryAdapter adapter;

    @SuppressLint("WrongConstant") public SearchWithHistoryPopWindow(Context context, List<String> historyList) {
        this.context = context;
        this.historyList = historyList;

        contentView = LayoutInflater.from(this.context).inflate(R.layout.pop_search_with_history, null, false);
        contentLayout = (ViewGroup) contentView.findViewById(R.id.search_with_history_content_layout);

        contentLayout.setOnClickListener(this);

        inputEditText = (EditText) contentView.findViewById(R.id.search_with_history_input_et);
        historyTextView = (TextView) contentView.findViewById(R.id.search_with_history_tv);
        historyListView = (ListViewCompat) contentView.findViewById(R.id.search_with_history_listview);
        deleteImage = (ImageView) contentView.findViewById(R.id.search_with_history_del_img);

        initAdapter();

        setupInitialFocus();

        PopupWindowUtil.initPopup(this.context, this, contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.AnimPopTopIn);
    }

    private void initAdapter() {
        adapter = new SearchHistoryAdapter(context);
        adapter.setData(historyList);
        historyListView.setAdapter(adapter);
    }

    /**
     * Replaces the list and has the adapter notify the list view so the rows redraw.
     */
    public void refreshData(List<String> datas) {
        historyList = datas;
        if (adapter != null) {
            adapter.setData(historyList);
        }
    }

    public void initData() {
    }

    private void setupInitialFocus() {
    }

    public void show(View view) {
        // The context must be an Activity or the cast fails; the background is dimmed to 40%.
        ViewUtil.setBackgroundAlpha((Activity) context, 0.4F);
        // The soft keyboard opens with the popup's window, on the focused input.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        showAtLocation(view, Gravity.TOP, 0, 0);
        // Focus is requested after showAtLocation, once the input is in a window that is showing.
        inputEditText.requestFocus();
    }

    @Override public void onClick(View view) {

    }

    /**
     * Adapter over a list of strings with one text row per item; a null list counts as empty.
     */
    public static class SearchHistoryAdapter extends BaseAdapter {

        private List<String> data;
        private Context context;
        private LayoutInflater inflater;

        public SearchHistoryAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override public String getItem(int position) {
            return data == null ? null : data.get(position);
        }

        /**
         * Row ids are positions, so an id changes when items before it are added or removed.
         */
        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * Keeps the given list and notifies observers so the list view redraws with the new rows.
         */
        public void setData(List<String> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * A row is inflated only when convertView is null; its holder goes into the tag, so a
         * recycled row reuses the found TextView.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_history_search_data, null);
                holder = new ViewHolder2(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            String item = getItem(position);
            holder.textView.setText(item);

            return convertView;
        }

        private class ViewHolder2 {
            private TextView textView;

            public ViewHolder2(View view) {
                textView = (TextView) view.findViewById(R.id.item_history_search_tv);
            }
        }
    }
}
