/*
 * Screen for entering a name and account pair and handing them back to the caller. startAction
 * builds the launching intent with optional prefill values, and initData copies them into the two
 * fields. The toolbar confirm action checks that both are non-empty and returns them as the result
 * under the same extra keys. Each field has a clear icon whose visibility a text watcher keeps in
 * step with whether the field holds text.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

/**
 * 绑定支付宝账号
 */

public class BindAlipayAccountActivity extends BaseToolbarActivity implements View.OnClickListener {

    private AppCompatEditText nameEdit, accountEdit;
    private ImageView nameDelImg, accountDelImg;

    /**
     * Shows the clear icon only while the name field has text. INVISIBLE rather than GONE keeps
     * the icon's space in the layout.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            nameDelImg.setVisibility(s != null && !TextUtils.isEmpty(s.toString()) ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same rule for the account field and its clear icon.
     */
    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            accountDelImg.setVisibility(s != null && !TextUtils.isEmpty(s.toString()) ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bind_alipay;
    }

    @Override
    protected void initView() {
        nameEdit = (AppCompatEditText) findViewById(R.id.bind_alipay_name_edit);
        // The watcher uses nameDelImg, which is assigned just below. This works because the
        // watcher fires only on later text changes.
        nameEdit.addTextChangedListener(nameWatcher);
        nameDelImg = (ImageView) findViewById(R.id.bind_alipay_name_del_img);
        nameDelImg.setOnClickListener(this);

        accountEdit = (AppCompatEditText) findViewById(R.id.bind_alipay_account_edit);
        accountEdit.addTextChangedListener(accountWatcher);
        accountDelImg = (ImageView) findViewById(R.id.bind_alipay_account_del_img);
        accountDelImg.setOnClickListener(this);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.str_bind_alipay);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        // One-argument form, so the back icon simply finishes the screen.
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
        // The confirm label's color comes from a selector resource, which getColor resolves to a
        // single color int here.
        setMenuButtonText(R.string.str_sure, ContextCompat.getColor(this, R.color.color_selector_primary_click), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name is checked before account, so with both empty only the name prompt appears.
                String name = nameEdit.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showCenter(mContext, "请输入姓名");
                    return;
                }
                String account = accountEdit.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.showCenter(mContext, "请输入账号");
                    return;
                }
                // These result keys match the ones startAction and initData use, so the caller
                // reads back the same fields it passed in.
                Intent it = new Intent();
                it.putExtra("accountName", name);
                it.putExtra("accountNo", account);
                setResult(RESULT_OK, it);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Only non-empty values are prefilled. setText fires the watchers, which reveals the
        // matching clear icons.
        if (null != mIntent) {
            String name = mIntent.getStringExtra("accountName");
            if (!TextUtils.isEmpty(name)) {
                nameEdit.setText(name);
            }

            String account = mIntent.getStringExtra("accountNo");
            if (!TextUtils.isEmpty(account)) {
                accountEdit.setText(account);
            }
        }
    }

    @Override
    protected void doAfterInit() {

    }

    /**
     * Only builds the intent, without starting anything. The caller launches it, and confirmed
     * values come back through setResult.
     */
    public static Intent startAction(Context context, String name, String account) {
        Intent it = new Intent(context, BindAlipayAccountActivity.class);
        it.putExtra("accountName", name);
        it.putExtra("accountNo", account);
        return it;
    }

    /**
     * These overrides point the base class at the shared toolbar ids, which enables the title,
     * back button and menu slots.
     */
    @Override
    protected int getCustomToolbarId() {
        return R.id.base_toolbar;
    }

    @Override
    protected int getCustomTitleRes() {
        return R.id.base_toolbar_title;
    }

    @Override
    protected int getCustomNavigationLayoutRes() {
        return R.id.base_toolbar_navigation;
    }

    @Override
    protected int getCustomMenuLayoutRes() {
        return R.id.base_toolbar_menu;
    }

    @Override
    public void onClick(View v) {
        // A clear icon empties its field, and the watcher then hides that icon again.
        switch (v.getId()) {
            case R.id.base_toolbar_menu:
                ToastUtil.showCenter(mContext, "确定");
                break;
            case R.id.bind_alipay_name_del_img:
                nameEdit.setText("");
                break;
            case R.id.bind_alipay_account_del_img:
                accountEdit.setText("");
                break;
            default:
                break;
        }
    }
}
