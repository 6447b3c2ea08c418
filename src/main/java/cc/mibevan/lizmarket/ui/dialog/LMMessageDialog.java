/*
 * Message dialog with a positive button and an optional negative button. After initView finds the
 * views, setData writes the texts and wraps both listeners. Every tap first dismisses the dialog
 * and then calls the caller's listener, if one is given. An empty or null negative text hides the
 * negative button and the divider.
 */
package cc.mibevan.lizmarket.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;

public class LMMessageDialog extends BaseDialog {

    TextView messageText;
    TextView positiveButton;
    TextView negativeButton;
    View divider;

    public LMMessageDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_message_layout;
    }

    @Override
    protected void initView() {
        messageText = (TextView) findViewById(R.id.dialog_msg_tv);
        positiveButton = (TextView) findViewById(R.id.dialog_msg_positive_btn);
        negativeButton = (TextView) findViewById(R.id.dialog_msg_negative_btn);
        divider = findViewById(R.id.dialog_msg_line);
    }


    /**
     * Hiding only goes one way here: a later call with a non-empty negative text does not show the
     * button or divider again.
     */
    public void setData(String title, String message, String positiveBtnText,
                        String negativeButtonText, final View.OnClickListener positiveBtnListener, final View.OnClickListener negativeBtnListener) {

        positiveButton.setText(positiveBtnText);
        negativeButton.setText(negativeButtonText);
        if (TextUtils.isEmpty(negativeButtonText)) {
            negativeButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        messageText.setText(message);
        // Dismissing before the callback means a listener that opens another dialog does so after
        // this one has closed.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (positiveBtnListener != null) {
                    positiveBtnListener.onClick(v);
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (negativeBtnListener != null) {
                    negativeBtnListener.onClick(v);
                }
            }
        });
    }


    @Override
    protected void initData() {

    }


}
