/*
 * One-button message dialog with a title and a message. setData fills the views found by initView
 * and wraps the listener, so a tap dismisses the dialog before calling it. With a null listener
 * the tap only dismisses.
 */
package cc.mibevan.lizmarket.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;

public class LMSingleMessageDialog extends BaseDialog {

    TextView titleText;
    TextView messageText;
    Button button;

    public LMSingleMessageDialog(@NonNull Context context) {
        super(context);
    }


    @Override
    protected int getContentViewId() {
        return R.layout.dialog_single_message_layout;
    }

    @Override
    protected void initView() {
        titleText=(TextView)findViewById(R.id.dialog_single_title_tv);
        messageText = (TextView) findViewById(R.id.dialog_single_msg_tv);
        button = (Button) findViewById(R.id.dialog_single_msg_btn);
    }


    /**
     * Must be called after initView. Title, message and button text are shown as given, and a null
     * text shows as empty.
     */
    public void setData(String title, String message, String btnText, final View.OnClickListener positiveBtnListener) {
        titleText.setText(title);
        button.setText(btnText);
        messageText.setText(message);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (positiveBtnListener != null) {
                    positiveBtnListener.onClick(v);
                }
            }
        });
    }


    @Override
    protected void initData() {

    }
}
