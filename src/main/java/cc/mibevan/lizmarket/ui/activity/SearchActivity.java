/*
 * Search screen that takes a keyword from the input box, a hot-keyword tag or a history row and
 * hands it to the product list. Typed and tag keywords are also saved as recent history. Hot
 * keywords are shown from the cache first and then replaced by a network fetch. History is read
 * from the profile cache into one list that the history adapter shares, so in-place edits plus a
 * notify refresh the rows. Two inputs are diverted from searching: a fixed debug keyword unlocks
 * environment selection and opens settings, and text with the app's route scheme prefix is passed
 * to the router.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.module.route.LMRouteManager;
import cc.mibevan.lizmarket.ui.dialog.DialogBuilder;
import cc.mibevan.lizmarket.ui.widgets.ClearEditText;

import com.google.gson.Gson;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 搜索页面
 */

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText searchInput = null;
    private View menuLayout = null;
    private TagFlowLayout hotSearchLayout;
    private ListView historyListView;
    /**
     * The adapter is built over the same list object held in historyList, so changes made to that
     * list show after notifyDataSetChanged.
     */
    private CommonAdapter historyAdapter = null;
    private List<String> historyList;
    private TextView searchButton;
    private Gson gson;
    private ImageView clearHistoryButton;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initView() {
        searchInput = ((ClearEditText) findViewById(R.id.search_input_et));
        menuLayout = findViewById(R.id.search_layout_menu);
        hotSearchLayout = (TagFlowLayout) findViewById(R.id.search_flowlayout);
        historyListView = (ListView) findViewById(R.id.search_lv);
        searchButton = (TextView) findViewById(R.id.search_tv);
        clearHistoryButton = (ImageView) findViewById(R.id.search_history_del_iv);
        menuLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        // The keyboard's search action runs the same three-way dispatch as the search button in
        // onClick; keep both in step when changing either.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWord = searchInput.getEditableText().toString();
                    // The exact debug keyword sets a persisted profile flag that SettingActivity
                    // reads to show its environment switch, then opens settings; the keyword is
                    // neither searched nor stored.
                    if(keyWord.equals("debug@shop.example")){
                        LMCacheManager.getCache().getProfileCache().setEnvironmentSelectable(true);
                        startActivity(new Intent(mContext, SettingActivity.class));
                    } else if(keyWord.startsWith("mibevan://")){
                        // Text starting with the route scheme prefix goes to the router as a route
                        // and is not searched or added to history.
                        LMRouteManager.parseRoute(mContext, keyWord);
                    }else if(!TextUtils.isEmpty(keyWord)){
                        startProductSearch(keyWord);
                        // New keywords go to the front, so history is newest first. Repeats are
                        // not removed, so searching the same word twice gives two rows. The whole
                        // list is then written back to the profile cache.
                        historyList.add(0, keyWord);
                        LMCacheManager.getCache().getProfileCache().setHistorySearchList(historyList);
                    }
                    // Returning true consumes the search action; any other editor action returns
                    // false and is left unhandled.
                    return true;
                }
                return false;
            }
        });
        gson = new Gson();
    }

    @Override
    protected void initData() {
        // mIntent may be null. The searchKey extra from startAction only pre-fills the box and
        // does not start a search.
        if (null != mIntent) {
            String searchKey = mIntent.getStringExtra("searchKey");
            if (!TextUtils.isEmpty(searchKey)) {
                searchInput.setText(searchKey);
            }
        }

        // Cached hot keywords are shown at once, so the tags are not blank while fetchHotKeywords
        // waits on the network.
        List<String> cachedHotWordsList = LMCacheManager.getCache().getNetDataCache().getHotKeyWordList();
        setHotSearchData(cachedHotWordsList);
        fetchHotKeywords();
        // getHistorySearch must run here because the search handlers add to historyList and would
        // fail while it is still null.
        getHistorySearch();
    }

    /**
     * 从网络获热门关键字
     */
    private void fetchHotKeywords() {
        LMNetApiManager.getManager().apiGetHotKeyWords(new CommonHttpCallback() {
            @Override
            public void onResponse(Object o) {
                LMListResponse<String> response = (LMListResponse<String>) o;
                // Only result code "100" counts as success; any other reply leaves the cached tags
                // in place and reports nothing.
                if (response == null || !"100".equals(response.getResultCode())) {
                    return;
                }

                List<String> hotSearchList = response.getResultContent();
                // A null or empty keyword list is ignored, so a blank reply never wipes the shown
                // tags or the cache.
                if (null != hotSearchList && hotSearchList.size() > 0) {
                    setHotSearchData(hotSearchList);
                    LMCacheManager.getCache().getNetDataCache().setHotKeyWordList(hotSearchList);
                }
            }

            @Override
            public void onError(Request request, ApiError e, Object o) {
                LMErrorResponse lmErrorResponse = (LMErrorResponse) o;
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, e, lmErrorResponse);
            }

        });
    }


    /**
     * Loads saved history, substituting an empty list when none is cached, and builds and attaches
     * the adapter only on the first call.
     */
    public void getHistorySearch() {
        historyList = LMCacheManager.getCache().getProfileCache().getSearchHistory();
        if (historyList == null) {
            historyList = new ArrayList<>();
        }

        if (historyAdapter == null) {
            historyAdapter = new CommonAdapter<String>(mContext, R.layout.item_history_search_data, historyList) {
                @Override
                protected void convert(ViewHolder holder, final String item, int position) {
                    // The row text comes from historyList by position, while the click uses the
                    // bound item; both refer to the same entry for one bind.
                    holder.setText(R.id.item_history_search_tv, historyList.get(position));
                    holder.setOnClickListener(R.id.item_history_search_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping a history row searches again but does not move it or add it
                            // to history again.
                            if (null != historyList && historyList.size() > 0) {
                                startProductSearch(item);
                            }
                        }
                    });
                }
            };
            historyListView.setAdapter(historyAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void doAfterInit() {

    }

    /**
     * Blank keywords are ignored. The product list receives the keyword under the KEYWORD extra,
     * and this screen finishes, so going back skips the search page.
     */
    private void startProductSearch(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            Intent it = new Intent(mContext, ProductListActivity.class);
            it.putExtra("KEYWORD", keyword);

            startActivity(it);
            historyAdapter.notifyDataSetChanged();
            finish();
        }
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, @NonNull String permission, boolean isGrant) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_layout_menu:
                finish();
                break;
            case R.id.search_history_del_iv:
                showClearHistoryDialog();
                break;
            case R.id.search_tv:
                String keyWord = searchInput.getEditableText().toString();
                if(keyWord.equals("debug@shop.example")){
                    LMCacheManager.getCache().getProfileCache().setEnvironmentSelectable(true);
                    startActivity(new Intent(mContext, SettingActivity.class));
                } else if(keyWord.startsWith("mibevan://")){
                    LMRouteManager.parseRoute(mContext, keyWord);
                }else if(!TextUtils.isEmpty(keyWord)){
                    startProductSearch(keyWord);
                    historyList.add(0, keyWord);
                    LMCacheManager.getCache().getProfileCache().setHistorySearchList(historyList);
                }
                break;

            default:
                break;
        }
    }

    private void showClearHistoryDialog() {
        // The click listener sits in the slot matching the confirm label, and the cancel slot gets
        // null, so cancelling runs no code here.
        Dialog dialog = DialogBuilder.createConfirmDialog(mContext,
                "", "确定清除历史搜索记录？", "确定", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //清除数据，刷新history list
                        historyList.clear();
                        // Clearing in place empties the list the adapter also holds; the empty
                        // list is then saved, so later visits show no history.
                        LMCacheManager.getCache().getProfileCache().setHistorySearchList(historyList);
                        if (null != historyAdapter) {
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                }, null);
        dialog.show();
    }


    /**
     * 设置热搜标签
     *
     * @param list 热搜关键词
     */
    public void setHotSearchData(final List<String> list) {
        // Each call installs a fresh adapter over the given list, which is how the network list
        // replaces the cached tags.
        hotSearchLayout.setAdapter(new TagAdapter(list) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                return createTagView(parent, position, (String) o);
            }


            public View createTagView(FlowLayout parent, int position, String s) {
                // Inflating with the flow layout as parent but not attaching gives the tag its
                // layout params while TagFlowLayout adds it itself.
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_hot_search,
                        hotSearchLayout, false);
                tv.setText(s);
                return tv;

            }
        });
        hotSearchLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The captured list is the one this adapter shows, so the tapped position indexes
                // it directly. The keyword is searched and put at the front of history, like typed
                // input.
                if (null != list && list.size() > 0) {
                    String keyWord = list.get(position);
                    startProductSearch(keyWord);
                    historyList.add(0, keyWord);
                    LMCacheManager.getCache().getProfileCache().setHistorySearchList(historyList);

                    return true;
                }

                return false;
            }
        });
    }


    /**
     * Builds the intent but does not start it; the caller launches it, and initData reads
     * searchKey to pre-fill the input.
     */
    public static Intent startAction(Context mContext, String searchKey){
        Intent it =new Intent(mContext, SearchActivity.class);
        it.putExtra("searchKey", searchKey);
        return it;
    }
}
