/*
 * Dialog holding a single ListView of strings. setData builds an adapter that writes each string
 * into the item layout's text view and installs the click listener. It therefore has to be called
 * after initView has found the list. Calling setData again replaces both the adapter and the
 * listener.
 */
package cc.mibevan.lizmarket.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.mibevan.lizmarket.R;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class LMListDialog extends BaseDialog {

    private ListView listView;

    public LMListDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public LMListDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_list;
    }

    @Override
    protected void initView() {
        listView = (ListView)findViewById(R.id.dialog_list_list);
    }

    @Override
    protected void initData() {

    }


    /**
     * The adapter uses the inherited mContext. The position reported to itemClickListener matches
     * the index into items.
     */
    public void setData(List<String> items, AdapterView.OnItemClickListener itemClickListener) {

        CommonAdapter<String> adapter = new CommonAdapter<String>(mContext, R.layout.item_dialog_list, items) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                bindItemText(holder, item, position);
            }

            protected void bindItemText(ViewHolder viewHolder, String item, int position) {
                viewHolder.setText(R.id.item_dialog_list_text, item);
            }
        };


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }
}
