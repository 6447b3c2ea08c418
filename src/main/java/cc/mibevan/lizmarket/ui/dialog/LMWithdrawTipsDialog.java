/*
 * Withdrawal tips dialog with a fixed layout and a close view that dismisses it. Outside touches
 * are turned off in onCreate, so the close view is the only way out that this class provides.
 */
package cc.mibevan.lizmarket.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import cc.mibevan.lizmarket.R;

public class LMWithdrawTipsDialog extends BaseDialog{

    public LMWithdrawTipsDialog(@NonNull Context context) {
        super(context);
    }

    public LMWithdrawTipsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Set after super.onCreate, so it is applied when the dialog is first created and overrides
     * any value set on it earlier.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_withdraw_tips_layout;
    }

    @Override
    protected void initView() {

        // Wired in initView, so the close view works from the first show.
        findViewById(R.id.dialog_withdraw_tips_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    protected void initData() {

    }

}
