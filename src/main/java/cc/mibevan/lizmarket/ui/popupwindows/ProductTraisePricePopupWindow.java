/*
 * Bottom popup where the user picks a product markup, either from three presets or by typing a
 * whole amount, and sees the resulting cost and earnings. initData fills the views from a Data
 * object and switches between share mode (share buttons and cancel) and adjust-price mode (confirm
 * button); show then dims the activity and displays it. The fields extraPrice, costPrice and
 * commissionPrice are shared state: preset clicks, edit-field focus and text edits rewrite
 * extraPrice and recompute both price views from it. The chosen markup string goes back to the
 * caller through OnProductPopupWindowListener on share or confirm.
 */
package cc.mibevan.lizmarket.ui.popupwindows;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.utils.BaseUtil;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

public class ProductTraisePricePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private LinearLayout markupEditLayout;
    private LinearLayout rootLayout;
    private View rootView;
    private TextView markupButton1;
    private TextView markupButton2;
    private TextView markupButton3;
    private EditText markupEditText;
    private TextView costPriceView;
    private TextView earnPriceView;
    private TextView markPriceView;
    private ImageView productImage;
    private LinearLayout shareLayout;
    private View lineView;
    private TextView sureButton;
    private TextView cancelButton;
    private TextView inventoryView;

    private Button createImgButton;
    private Button momentsButton;
    private Button friendsButton;

    /**
     * Amount strings of the form "5.00". costPrice is the base the markup is added to,
     * commissionPrice is the earnings without markup, and extraPrice is the markup currently
     * chosen and the value passed to the listener.
     */
    private String costPrice, earnPrice, extraPrice, commissionPrice;
    private Data data;

    /**
     * Stays null unless set; every callback checks for null, so without a listener clicks only
     * dismiss or do nothing.
     */
    private OnProductPopupWindowListener listener;


    /**
     * Callback for the two outcomes; shareType is one of the three constants here, and extraPrice
     * is the markup string at the moment of the click.
     */
    public interface OnProductPopupWindowListener {
        int SHARE_TYPE_MOMENTS = 1;
        int SHARE_TYPE_FRIENDS = 2;
        int SHARE_TYPE_CREATE_IMG = 3;

        void onShare(int shareType, String extraPrice);

        void onRaisePrice(String extraPrice);
    }

    public void setOnProductPopupWindowListener(OnProductPopupWindowListener listener) {
        this.listener = listener;
    }

    /**
     * Finds every child view in the inflated layout and wires the click handlers before
     * PopupWindowUtil attaches the layout to this popup at full width and wrapped height.
     */
    @SuppressLint("WrongConstant") public ProductTraisePricePopupWindow(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.pop_share_make_money, null, false);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.pop_ssh_root_view);

        markupButton1 = (TextView) rootView.findViewById(R.id.pop_price_markup1);
        markupButton2 = (TextView) rootView.findViewById(R.id.pop_price_markup2);
        markupButton3 = (TextView) rootView.findViewById(R.id.pop_price_markup3);
        markupEditText = (EditText) rootView.findViewById(R.id.pop_price_markup4);
        markupEditLayout = (LinearLayout) rootView.findViewById(R.id.pop_price_markup4_layout);

        costPriceView = (TextView) rootView.findViewById(R.id.pop_smm_costprice);
        earnPriceView = (TextView) rootView.findViewById(R.id.pop_smm_earnPrice);
        markPriceView = (TextView) rootView.findViewById(R.id.pop_smm_markPrice);
        productImage = (ImageView) rootView.findViewById(R.id.pop_smm_img);

        shareLayout = (LinearLayout) rootView.findViewById(R.id.base_share_layout);
        lineView = rootView.findViewById(R.id.pop_smm_line_1);

        sureButton = (TextView) rootView.findViewById(R.id.pop_smm_bottom_sure_btn);
        cancelButton = (TextView) rootView.findViewById(R.id.pop_smm_bottom_cancel_btn);

        inventoryView = (TextView) rootView.findViewById(R.id.pop_smm_inventory);

        createImgButton = (Button) rootView.findViewById(R.id.share_create_img_btn);
        momentsButton = (Button) rootView.findViewById(R.id.share_to_wechat_moments_btn);
        friendsButton = (Button) rootView.findViewById(R.id.share_to_wechat_friends_btn);

        setListeners();
        PopupWindowUtil.initPopup(this.context, this, rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.AnimPopBottomIn);
    }

    /**
     * @param type 1-分享，2-调整售价
     */
    public void initData(int type, Data data) {
        // A type other than 1 or 2 leaves button and share-area visibility as it was.
        if (type == 1) {
            sureButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            resetMarkupStyles();
            sureButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        // With null data only the visibility switch runs and the previous prices stay. The watcher
        // is detached while the field is filled here, so setText neither inserts a "+" nor
        // overwrites extraPrice; it is attached again at the end.
        if (data != null) {
            this.data = data;
            markupEditText.removeTextChangedListener(priceTextWatcher);
            GlideUtil.load(context, this.data.imgUrl, productImage, null);
            // Empty amounts become "0.00" so the later sums always start from a number.
            costPrice = TextUtils.isEmpty(this.data.costPrice) ? "0.00" : this.data.costPrice;
            earnPrice = TextUtils.isEmpty(this.data.earnPrice) ? "0.00" : this.data.earnPrice;
            extraPrice = TextUtils.isEmpty(this.data.extraPrice) ? "0.00" : this.data.extraPrice;
            costPriceView.setText(this.data.showPrice);
            earnPriceView.setText(this.data.earnPrice);
            inventoryView.setText(context.getString(R.string.str_residue_count).replace("{num}", this.data.inventory + ""));
            // Earnings without markup: earnPrice minus the stored extraPrice as integer amounts,
            // e.g. earn "12.00" (1200) minus extra "5.00" (500) gives 700; updateEarnPrice adds
            // the chosen markup back onto this.
            commissionPrice =
                    BaseUtil.formatAmountInt2String(BaseUtil.parseAmountYuanString2Int(this.data.earnPrice) - BaseUtil
                            .parseAmountYuanString2Int(this.data.extraPrice));
            // A stored markup is restored only for sourceType 2; any other source, or no stored
            // markup, starts at zero with nothing highlighted.
            if (TextUtils.isEmpty(this.data.extraPrice) || this.data.sourceType != 2) {
                extraPrice = "0.00";
                markupEditText.setText("");
                resetMarkupStyles();
            } else {
                int fenExtraPrice = BaseUtil.parseAmountYuanString2Int(extraPrice);
                if (fenExtraPrice > 0) {
                    // Amounts equal to a preset (500, 1000, 3000, the integer forms of the 5.00,
                    // 10.00 and 30.00 set in onClick) highlight that button and empty the field;
                    // any other amount goes into the field.
                    switch (fenExtraPrice) {
                        case 500:
                            markupEditText.setText("");
                            selectMarkupView(markupButton1);
                            break;
                        case 1000:
                            markupEditText.setText("");
                            selectMarkupView(markupButton2);
                            break;
                        case 3000:
                            markupEditText.setText("");
                            selectMarkupView(markupButton3);
                            break;
                        default:
                            selectMarkupView(markupEditText);//默认选择点第四个position
                            // Integer division keeps whole units only: "15.50" parses to 1550 and
                            // the field shows "+15".
                            markupEditText
                                    .setText("+" + BaseUtil.parseAmountYuanString2Int(extraPrice) / 100);
                            break;
                    }
                } else {
                    resetMarkupStyles();
                }
            }
            markPriceView.setText(context.getString(R.string.str_mark_price).replace("{num}", this.data.markPrice));
            markupEditText.addTextChangedListener(priceTextWatcher);
        }
    }

    public void show(View view) {
        // The context must be an Activity or the cast fails; the background is dimmed to 40%
        // before the popup is shown at the bottom.
        ViewUtil.setBackgroundAlpha((Activity) context, 0.4F);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Exposes the confirm button so callers can change it directly.
     */
    public TextView getSureBtn() {
        return sureButton;
    }

    private void setListeners() {
        markupButton1.setOnClickListener(this);
        markupButton2.setOnClickListener(this);
        markupButton3.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        createImgButton.setOnClickListener(this);
        momentsButton.setOnClickListener(this);
        friendsButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // When the edit field gains focus, its text becomes the markup again, so going back from a
        // preset restores the typed amount. Unparsable text gives "0.00". The price views are
        // recomputed from it.
        markupEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Losing focus does nothing, so a preset chosen while the field is unfocused keeps its
            // value.
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        extraPrice =
                                String.valueOf(parseExtraPriceYuan(markupEditText.getText().toString().trim())) + ".00";
                    } catch (NumberFormatException e) {
                        extraPrice = "0.00";
                        e.printStackTrace();
                    }
                    updateEarnPrice(extraPrice, commissionPrice);
                    updateCostPrice(extraPrice, costPrice);
                    selectMarkupView(markupEditText);
                }
            }
        });
    }

    /**
     * Keeps the field in the form "+N" and recomputes both prices on every edit. Changing s inside
     * afterTextChanged runs this watcher again, so each insert or delete below causes a nested
     * pass over the new text.
     */
    private TextWatcher priceTextWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override public void afterTextChanged(Editable s) {
            String str = s.toString();
            // Only the last "+" is removed per pass, and only if it is not at the front; text with
            // no "+" gets one at the front, e.g. typing "8" into an empty field gives "+8".
            if (str.contains("+")) {
                int lastIndex = str.lastIndexOf("+");
                if (lastIndex != 0) {
                    s.delete(lastIndex, lastIndex + 1);
                }
            } else {
                s.insert(0, "+");
            }
            // A zero right after the "+" is dropped, so "+05" becomes "+5". The index is taken
            // from the current text of s, after the edits above.
            int indexZero = s.toString().indexOf("0");
            if (indexZero == 1) {
                s.delete(indexZero, indexZero + 1);
            }
            try {
                // Parses str, the text captured before the edits above; since parseExtraPriceYuan
                // strips every "+" and a leading zero does not change an integer, the number is
                // the same, e.g. "+8" gives 8 and "8.00". A decimal such as "+1.5" throws and
                // resets the markup to "0.00".
                extraPrice = String.valueOf(parseExtraPriceYuan(str)) + ".00";
            } catch (NumberFormatException e) {
                extraPrice = "0.00";
                e.printStackTrace();
            }
            updateEarnPrice(extraPrice, commissionPrice);
            updateCostPrice(extraPrice, costPrice);
        }
    };

    /**
     * Removes "+", the "元" sign and spaces, then parses a whole number; empty text, or text made
     * only of those characters, gives 0. A decimal point or a value beyond int range throws
     * NumberFormatException, which both callers turn into "0.00".
     */
    private int parseExtraPriceYuan(String str) {
        int result = 0;
        if (!TextUtils.isEmpty(str)) {
            String temp = str.replace("+", "").replace("元", "").replace(" ", "");
            if (!TextUtils.isEmpty(temp)) {
                result = Integer.parseInt(temp);
            }
        }
        return result;
    }

    /**
     * Moves focus to the layout around the field, taking it from the edit text, so a later tap on
     * the field fires its focus listener and switches back to the typed amount.
     */
    private void requestEditFocus() {
        markupEditLayout.setFocusable(true);
        markupEditLayout.setFocusableInTouchMode(true);
        markupEditLayout.requestFocus();
        markupEditLayout.findFocus();
    }

    /**
     * Puts all four markup choices back to the unselected background and text colour.
     */
    public void resetMarkupStyles() {
        markupButton1.setBackground(context.getDrawable(R.drawable.bg_f1f1f1_50));
        markupButton2.setBackground(context.getDrawable(R.drawable.bg_f1f1f1_50));
        markupButton3.setBackground(context.getDrawable(R.drawable.bg_f1f1f1_50));
        markupEditText.setBackground(context.getDrawable(R.drawable.bg_f1f1f1_50));
        markupButton1.setTextColor(ContextCompat.getColor(context, R.color.black_444444));
        markupButton2.setTextColor(ContextCompat.getColor(context, R.color.black_444444));
        markupButton3.setTextColor(ContextCompat.getColor(context, R.color.black_444444));
        markupEditText.setTextColor(ContextCompat.getColor(context, R.color.black_444444));
    }

    /**
     * With the watcher attached, clearing makes it insert "+" and set extraPrice to "0.00", and
     * both prices are recomputed.
     */
    public void clearEditText4() {
        markupEditText.setText("");
    }

    /**
     * Resetting first keeps at most one choice highlighted at a time.
     */
    private void selectMarkupView(TextView view) {
        resetMarkupStyles();
        view.setBackground(context.getDrawable(R.drawable.bg_ffebee_50));
        view.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Shown earnings are markup plus commissionPrice, e.g. markup "10.00" (1000) plus 700 gives
     * 1700, formatted back to text.
     */
    private void updateEarnPrice(String extraPrice, String commissionPrice) {
        int fenExtraPrice = BaseUtil.parseAmountYuanString2Int(extraPrice);
        int fenCommissionPrice = BaseUtil.parseAmountYuanString2Int(commissionPrice);
        earnPriceView.setText(BaseUtil.formatAmountInt2String(fenExtraPrice + fenCommissionPrice));
    }

    public String getCostPriceString() {
        return null != costPriceView ? costPriceView.getText().toString() : "";
    }

    /**
     * Shown cost is markup plus base cost, e.g. "10.00" on "50.00" gives 6000, formatted back to
     * text.
     */
    private void updateCostPrice(String extraPrice, String costPrice) {
        int fenExtraPrice = BaseUtil.parseAmountYuanString2Int(extraPrice);
        int fenCostPrice = BaseUtil.parseAmountYuanString2Int(costPrice);
        costPriceView.setText(BaseUtil.formatAmountInt2String(fenExtraPrice + fenCostPrice));
    }

    /**
     * Preset clicks set a fixed markup, recompute both prices and move focus off the field. Share
     * clicks report the markup and leave the popup open, confirm reports it and dismisses, and
     * cancel only dismisses.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_price_markup1:
                requestEditFocus();
                extraPrice = "5.00";
                updateEarnPrice(extraPrice, commissionPrice);
                updateCostPrice(extraPrice, costPrice);
                selectMarkupView(markupButton1);
                break;
            case R.id.pop_price_markup2:
                extraPrice = "10.00";
                updateEarnPrice(extraPrice, commissionPrice);
                updateCostPrice(extraPrice, costPrice);
                requestEditFocus();
                selectMarkupView(markupButton2);
                break;
            case R.id.pop_price_markup3:
                extraPrice = "30.00";
                updateEarnPrice(extraPrice, commissionPrice);
                updateCostPrice(extraPrice, costPrice);
                requestEditFocus();
                selectMarkupView(markupButton3);
                break;
            case R.id.pop_price_markup4:
                selectMarkupView(markupEditText);
                break;
            case R.id.share_create_img_btn:
                if (null != listener) {
                    listener.onShare(OnProductPopupWindowListener.SHARE_TYPE_CREATE_IMG, extraPrice);
                }
                break;
            case R.id.share_to_wechat_moments_btn:
                if (null != listener) {
                    listener.onShare(OnProductPopupWindowListener.SHARE_TYPE_MOMENTS, extraPrice);
                }
                break;
            case R.id.share_to_wechat_friends_btn:
                if (null != listener) {
                    listener.onShare(OnProductPopupWindowListener.SHARE_TYPE_FRIENDS, extraPrice);
                }
                break;
            case R.id.pop_smm_bottom_sure_btn:
                if (null != listener) {
                    listener.onRaisePrice(extraPrice);
                }
                dismiss();
                break;
            case R.id.pop_smm_bottom_cancel_btn:
                dismiss();
                break;
        }
    }

    /**
     * Product values read by initData: amounts are strings like "12.00", showPrice is shown as-is
     * in the cost view, and extraPrice is restored only when sourceType is 2.
     */
    public static class Data {
        public String imgUrl;
        public String showPrice;
        public String costPrice;
        public String earnPrice;
        public int inventory;
        public String markPrice;
        public String productName;
        public String extraPrice;
        public int sourceType;
    }
}
