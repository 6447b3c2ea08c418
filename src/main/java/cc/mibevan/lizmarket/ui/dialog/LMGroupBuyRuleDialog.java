/*
 * Shows the group-buy rules from a fixed layout that has no data to fill.
 */
package cc.mibevan.lizmarket.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import cc.mibevan.lizmarket.R;

/**
 * 拼团规则对话框
 */

public class LMGroupBuyRuleDialog extends BaseDialog {

    private LinearLayout layout;

    private Context context;

    public LMGroupBuyRuleDialog(@NonNull Context context) {
        super(context);
        this.context = context;

    }

    /**
     * Finds the layout and makes a tap on it close the dialog. The lookup needs the content view
     * to be in place when the superclass constructor returns.
     */
    public LMGroupBuyRuleDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;

        layout = (LinearLayout) findViewById(R.id.dialog_gbr_tv_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_group_buy_rule_layout;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
