/*
 * Update prompt with a title, a message and two buttons whose taps are routed to one listener.
 * initView finds the views and makes the dialog its own click handler. setData then fills the
 * texts and stores the listener. Unlike the message dialogs, taps here do not dismiss. Each
 * callback gets this dialog, so the listener decides whether to close it or keep it open.
 */
package cc.mibevan.lizmarket.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;

public class LMUpdateAppDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleText;
    private TextView messageText;
    private TextView positiveButton;
    private TextView negativeButton;

    private LMUpdateAppClickListener clickListener;


    public LMUpdateAppDialog(@NonNull Context context) {
        super(context);
    }

    public LMUpdateAppDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_updata_app_layout;
    }

    @Override
    protected void initView() {

        titleText = (TextView) findViewById(R.id.dialog_update_app_title);
        messageText = (TextView) findViewById(R.id.dialog_update_app_message);

        positiveButton = (TextView) findViewById(R.id.dialog_update_app_positive_btn);
        negativeButton = (TextView) findViewById(R.id.dialog_update_app_negative_btn);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * Dispatches by view id. Without a listener the buttons do nothing and the dialog stays open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_update_app_negative_btn:
                if(clickListener!=null){
                    clickListener.notUpdate(this);
                }

                break;

            case R.id.dialog_update_app_positive_btn:

                if(clickListener!=null){
                    clickListener.update(this);
                }
                break;
        }
    }


    /**
     * The listener is read at tap time, so a later setData call replaces it for all following
     * taps.
     */
    public void setData(String title, String message, String positiveBtnText,
                        String negativeButtonText, LMUpdateAppClickListener listener) {

        this.clickListener=listener;


        titleText.setText(title);

        messageText.setText(message);

        positiveButton.setText(positiveBtnText);

        negativeButton.setText(negativeButtonText);

    }

    /**
     * Callbacks for the two buttons, each given the dialog that was tapped.
     */
    public interface LMUpdateAppClickListener {

        void update(Dialog dialog);

        void notUpdate(Dialog dialog);
    }
}
