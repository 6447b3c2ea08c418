/*
 * Group-buy reward dialog that shows a reward amount and offers a continue action. The amount is
 * stored at construction and written into the text view on each show, exactly as given with no
 * formatting. A tap on the continue text notifies the listener, if one is set, and then dismisses
 * the dialog.
 */
package cc.mibevan.lizmarket.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;

public class LMGroupBuyGetRewardDialog extends BaseDialog{

    private String rewardAmount;

    private TextView amountText;
    private TextView continueText;

    private OnGroupBuyRewordListener rewardListener;

    public LMGroupBuyGetRewardDialog(@NonNull Context context, String rewardAmout) {
        super(context);
        this.rewardAmount = rewardAmout;
    }

    public LMGroupBuyGetRewardDialog(@NonNull Context context, int themeResId, String rewardAmout) {
        super(context, themeResId);
        this.rewardAmount = rewardAmout;
    }

    public void setListener(OnGroupBuyRewordListener listener) {
        rewardListener = listener;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_group_buy_reward;
    }

    /**
     * The click handler reads rewardListener at tap time, so setListener can be called at any
     * point before the tap.
     */
    @Override
    protected void initView() {
        amountText = (TextView) findViewById(R.id.dialog_group_buy_reward_amount_txt);
        continueText = (TextView) findViewById(R.id.dialog_group_buy_reward_continue_txt);
        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rewardListener != null) {
                    rewardListener.onContinueMakeGroup();
                }
                dismiss();
            }
        });

    }

    @Override
    protected void initData() {

    }

    /**
     * amountText must already have been found by initView when show is called, or this line fails.
     */
    @Override
    public void show() {
        amountText.setText(rewardAmount);
        super.show();
    }

    public interface OnGroupBuyRewordListener {
        /**
         * 继续开团
         */
        void onContinueMakeGroup();
    }
}
