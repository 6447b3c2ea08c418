/*
 * A bottom popup with a text input capped at 100 characters and a live "n/100" counter. It
 * attaches no action to its confirm button; callers reach the button and the input through the
 * getters to add their own handling. initData prefills the text, and show dims the host activity
 * and slides the popup in from the bottom.
 */
package cc.mibevan.lizmarket.ui.popupwindows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

public class LeaveMessagePop extends PopupWindow {
    private Context context;
    View contentView;
    // 控件
    private TextView confirmButton;
    private TextView countTextView;
    private EditText inputEdit;
    /**
     * Exposed so the caller can attach the confirm click listener and read the input.
     */
    public TextView getTextView(){
        return confirmButton;
    }
    public EditText getEditText(){
        return inputEdit;
    }
    @SuppressLint("WrongConstant")
    public LeaveMessagePop(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.pop_leave_message, null, false);
        confirmButton = (TextView) contentView.findViewById(R.id.pop_leave_message_btn);
        countTextView = (TextView) contentView.findViewById(R.id.pop_leave_message_tv);
        inputEdit = (EditText) contentView.findViewById(R.id.pop_leave_message_et);
        initExtras();
        // The watcher is added before any text is set, so initData also passes through the length
        // cap.
        addTextWatcher();
        PopupWindowUtil.initPopup(this.context, this,
                contentView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // Each setSoftInputMode call replaces the whole mode, so the window ends up with
        // SOFT_INPUT_ADJUST_RESIZE alone and is resized when the keyboard shows.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.AnimPopBottomIn);
    }
    private void addTextWatcher(){
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: pasting 120 characters deletes the last 20; the delete fires this
                // callback again, which then finds 100 and shows "100/100".
                if (s.length()>100){
                  s.delete(100,s.length());
                }
                countTextView.setText(s.length() + "/100");
            }
        });
    }
    /**
     * Text longer than 100 characters is trimmed by the watcher and the counter is refreshed.
     */
    public void initData(String data) {
        inputEdit.setText(data);
    }

    private void initExtras() {

    }

    public void show(View parent) {
        // The context must be an Activity, or this cast throws; the background is dimmed to 40%
        // alpha.
        ViewUtil.setBackgroundAlpha((Activity) context, 0.4f);
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
