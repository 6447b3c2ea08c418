/*
 * Holds user preferences that outlive a logout: the last guide page version shown, whether the
 * environment is selectable, the search history and the first-start flag. Values are loaded from
 * the main preference store on construction, and each setter updates its field and then writes the
 * store. doLogoutClear does nothing, so LMCacheManager.doClear leaves these values in place.
 */
package cc.mibevan.lizmarket.module.data.cache;

import cc.mibevan.lizmarket.module.data.LMSharedPreferenceHolder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ProfileCache implements CacheClearable {
	private final String className = getClass().getSimpleName();

	/** 记录上次展示的帮助界面的版本信息 */
	public static final String KEY_LAST_SHOWN_GUIDE_PAGE_VERSION = "key_last_shown_guide_page_version";
	private String lastShowGuidePageVersion;
	/** 测试环境可切换存储键值 */
	public static final String KEY_ENVIRONMENT_SELECTABLE = "key_environment_selectable";
	private boolean environmentSelectable;
	/** 历史搜索列表存储键值 */
	public static final String KEY_LIST_SEARCH_HISTORY = "key_list_search_history";
	private List<String> searchHistory;
	/** 是否是初次启动 */
	public static final String KEY_IS_FIRST_START = "key_is_first_start";
	private boolean firstStart;

	protected LMSharedPreferenceHolder.LMSharedPreferences mSP;

	protected ProfileCache(LMSharedPreferenceHolder.LMSharedPreferences sp) {
		mSP = sp;
		loadFromPreferences();
	}

	// 首先加载存储的相关信息
	private void loadFromPreferences() {
		// The defaults are an empty version, not selectable, an empty history and a first start of
		// true, so a store where setFirstStart(false) was never called reports a first start.
		lastShowGuidePageVersion = mSP.getString(KEY_LAST_SHOWN_GUIDE_PAGE_VERSION, "");
		environmentSelectable = mSP.getBoolean(KEY_ENVIRONMENT_SELECTABLE, false);
		Gson gson = new Gson();
		// The history is kept as one JSON array string under a single key, so each save rewrites
		// the whole list.
		searchHistory = gson.fromJson(mSP.getString(KEY_LIST_SEARCH_HISTORY, "[]"),
				new TypeToken<List<String>>() {
				}.getType());

		firstStart = mSP.getBoolean(KEY_IS_FIRST_START, true);
	}

	public boolean getEnvironmentSelectable() {
		return environmentSelectable;
	}

	public void setEnvironmentSelectable(boolean environment_selectable) {
		this.environmentSelectable = environment_selectable;
		mSP.edit().putBoolean(KEY_ENVIRONMENT_SELECTABLE, this.environmentSelectable).apply();
	}

	public String getLastShowGuidePageVersion() {
		return lastShowGuidePageVersion;
	}

	public void setLastShowGuidePageVersion(String lastShowGuidePageVersion) {
		this.lastShowGuidePageVersion = lastShowGuidePageVersion;
		mSP.edit().putString(KEY_LAST_SHOWN_GUIDE_PAGE_VERSION, this.lastShowGuidePageVersion).apply();
	}

	public boolean isFirstStart() {
		return firstStart;
	}

	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
		// Unlike the other setters in this class, this one commits instead of applying.
		mSP.edit().putBoolean(KEY_IS_FIRST_START, this.firstStart).commit();
	}

	/**
	 * Left empty, so profile values survive logout.
	 */
	@Override
	public void doLogoutClear() {
	}

	/**
	 * 获取搜索列表缓存
	 */
	public List<String> getSearchHistory() {
		return searchHistory;
	}

	/**
	 * 保存历史搜索记录缓存
	 */
	public void setHistorySearchList(List<String> history) {
		this.searchHistory = history;
		// A null list is stored as the JSON text null and reloads as a null field instead of an
		// empty list.
		mSP.edit().putString(KEY_LIST_SEARCH_HISTORY, new Gson().toJson(history)).apply();
	}
}
