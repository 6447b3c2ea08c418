/*
 * A full-screen popup that drops from the top with a search field and button. A tap on the button
 * or the keyboard's search action reads the input and, if it is non-empty, starts
 * SearchOrderResultActivity with it as the query. When the popup was opened from a
 * SearchOrderResultActivity, that instance finishes so the new result page replaces it. show dims
 * the host activity, opens the keyboard and focuses the input.
 */
package cc.mibevan.lizmarket.ui.popupwindows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.activity.SearchOrderResultActivity;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

/**
 * Implements the click listener itself so the search button can be registered with this.
 */
public class OrderSearchPop extends PopupWindow implements View.OnClickListener {
    private Context context;
    View contentView;
    // 控件
    private EditText searchInput;
    private TextView searchButton;

    @SuppressLint("WrongConstant")
    public OrderSearchPop(Context context) {
        this.context = context;
        // Inflated without a parent; PopupWindowUtil then sizes the popup to fill the screen.
        contentView = LayoutInflater.from(this.context).inflate(R.layout.pop_order_search, null, false);
        searchInput = (EditText) contentView.findViewById(R.id.order_search_input_et);
        searchButton = (TextView) contentView.findViewById(R.id.order_search_tv);
        initExtras();
        bindListeners();
        PopupWindowUtil.initPopup(this.context, this,
                contentView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        setAnimationStyle(R.style.AnimPopTopIn);
    }

    private void initExtras() {

    }

    public void show(View parent) {
        // The context must be an Activity, or this cast throws.
        ViewUtil.setBackgroundAlpha((Activity) context, 0.4f);
        // The soft keyboard opens with the popup's window, on the focused input.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.showAtLocation(parent, Gravity.TOP, 0, 0);
        // Focus is requested after the window is shown so the keyboard targets the search field.
        searchInput.requestFocus();
    }

    public void initData() {

    }
    private void bindListeners(){
        searchButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Actions with id 0, such as Enter from a hardware keyboard, match
                // IME_ACTION_UNSPECIFIED and also trigger the search; returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    //搜索
                    performSearch();
                    flag = true;
                }
                return flag;
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Only the search button is handled; other ids fall through to default.
        switch (v.getId()){
            case R.id.order_search_tv:
                //搜索
                performSearch();
                break;
            default:
                break;
        }
    }
    private void performSearch(){
        String input = searchInput.getText().toString();
        // Empty input does nothing and the popup stays open.
        if (!TextUtils.isEmpty(input)){
          context.startActivity(SearchOrderResultActivity.startAction(context,input));
            // Finishing the current result activity keeps a single result page on the back stack
            // after a new search.
            if (context instanceof SearchOrderResultActivity){
               ((SearchOrderResultActivity)context).finish();
            }
        }
    }
}
