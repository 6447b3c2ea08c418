/*
 * Keeps data fetched from the network in memory fields, each mirrored under its own key in one
 * preference store, as JSON or as a primitive. The constructor loads every field from that store.
 * Each getter returns the in-memory field, and each setter replaces the field and then writes it
 * to the store. doLogoutClear wipes the store and reloads, which returns every field to its
 * default.
 */
package cc.mibevan.lizmarket.module.data.cache;

import cc.mibevan.lizmarket.bean.LMCategoryDataBean;
import cc.mibevan.lizmarket.bean.LMHomeDataBean;
import cc.mibevan.lizmarket.bean.LMLizStoreInfoBean;
import cc.mibevan.lizmarket.bean.LMLizStorePreviewBean;
import cc.mibevan.lizmarket.bean.LMLogisticsCompanyBean;
import cc.mibevan.lizmarket.bean.LMNotificationBean;
import cc.mibevan.lizmarket.module.data.LMSharedPreferenceHolder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 一些网络获取基本信息的缓存管理
 */
public class NetDataCache implements CacheClearable {
	private final String className = getClass().getSimpleName();

	/** 快递公司信息 */
	public static final String KEY_LOGISTICS_COMPANY_LIST = "key_logistics_company_list";
	private List<LMLogisticsCompanyBean> logisticsCompanyList;

	/** 热搜关键字列表信息 */
	public static final String KEY_HOT_KEYWORD_LIST = "key_hot_keyword_list";
	private List<String> hotKeyWordList;

	/** 服务器时间戳相关 */
	public static final String KEY_SERVER_TIMESTAMP = "key_server_timestamp";
	public static final String KEY_WHEN_GET_SERVER_TIMESTAMP = "key_when_get_server_timestamp";
	/**
	 * serverTimestamp is the value passed in from the server; whenGetServerTimestamp is the local
	 * System.currentTimeMillis at the moment it was set, so the two can be compared later.
	 */
	private long serverTimestamp;
	private long whenGetServerTimestamp;

	/** 小铺预览信息 */
	public static final String KEY_LIZ_STORE_PREVIEW = "key_liz_store_preview";
	private LMLizStorePreviewBean lizStorePreviewBean;

	/** 小铺背景信息 */
	public static final String KEY_LIZ_STORE_BACKGROUND = "key_liz_store_background";
	private LMLizStoreInfoBean lizStoreInfoBean;

	/** 系统通知列表信息 */
	public static final String KEY_NOTIFICATION_LIST = "key_notification_list";
	private List<LMNotificationBean> notificationList;

	public static final String KEY_NOTIFICATION_UNREAD_COUNT = "key_notification_unread_count";
	// 未读消息数量
	private int unreadNotificationCount = 0;

	/** 首页数据信息 */
	public static final String KEY_HOME_DATA = "key_home_data";
	private LMHomeDataBean homeData;

	/** 分类页信息 */
	public static final String KEY_CATEGORY_DATA = "key_category_data";
	private LMCategoryDataBean categoryData;

	/**
	 * Holds every key of this class, so clearing it removes all of them at once.
	 */
	protected LMSharedPreferenceHolder.LMSharedPreferences mSP;

	public NetDataCache(LMSharedPreferenceHolder.LMSharedPreferences sp) {
		mSP = sp;
		loadFromPreferences();
	}

	// 首先加载存储的相关信息
	private void loadFromPreferences() {
		// Missing keys default to "[]" for lists and "{}" for beans, so a fresh or cleared store
		// yields empty lists and field-less bean objects instead of null, while numbers default to
		// 0.
		Gson gson = new Gson();
		serverTimestamp = mSP.getLong(KEY_SERVER_TIMESTAMP, 0);
		whenGetServerTimestamp = mSP.getLong(KEY_WHEN_GET_SERVER_TIMESTAMP, 0);

		logisticsCompanyList = gson.fromJson(mSP.getString(KEY_LOGISTICS_COMPANY_LIST, "[]"),
				new TypeToken<List<LMLogisticsCompanyBean>>() {
				}.getType());
		hotKeyWordList = gson.fromJson(mSP.getString(KEY_HOT_KEYWORD_LIST, "[]"), new TypeToken<List<String>>() {
		}.getType());
		lizStorePreviewBean = gson.fromJson(mSP.getString(KEY_LIZ_STORE_PREVIEW, "{}"), LMLizStorePreviewBean.class);
		lizStoreInfoBean = gson.fromJson(mSP.getString(KEY_LIZ_STORE_BACKGROUND, "{}"), LMLizStoreInfoBean.class);

		notificationList = gson.fromJson(mSP.getString(KEY_NOTIFICATION_LIST, "[]"),
				new TypeToken<List<LMNotificationBean>>() {
				}.getType());
		unreadNotificationCount = mSP.getInt(KEY_NOTIFICATION_UNREAD_COUNT, 0);

		homeData = gson.fromJson(mSP.getString(KEY_HOME_DATA, "{}"), LMHomeDataBean.class);

		categoryData = gson.fromJson(mSP.getString(KEY_CATEGORY_DATA, "{}"), LMCategoryDataBean.class);
	}

	public List<LMLogisticsCompanyBean> getLogisticsCompany() {
		return logisticsCompanyList;
	}

	/**
	 * Writes the list as JSON; passing null stores the JSON text null, so after a reload this
	 * field comes back null instead of as the empty default.
	 */
	public void setLogisticsCompany(List<LMLogisticsCompanyBean> list) {
		logisticsCompanyList = list;
		mSP.edit().putString(KEY_LOGISTICS_COMPANY_LIST, new Gson().toJson(list)).apply();
	}

	public List<String> getHotKeyWordList() {
		return hotKeyWordList;
	}

	public void setHotKeyWordList(List<String> hotKeyWordList) {
		this.hotKeyWordList = hotKeyWordList;
		mSP.edit().putString(KEY_HOT_KEYWORD_LIST, new Gson().toJson(hotKeyWordList)).apply();
	}

	public long getServerTimestamp() {
		return serverTimestamp;
	}

	public void setServerTimestamp(long serverTimestamp) {
		this.serverTimestamp = serverTimestamp;
		// The local time is captured here, not passed in, and both values go into one edit so they
		// are written together.
		this.whenGetServerTimestamp = System.currentTimeMillis();
		mSP.edit().putLong(KEY_WHEN_GET_SERVER_TIMESTAMP, whenGetServerTimestamp)
				.putLong(KEY_SERVER_TIMESTAMP, serverTimestamp).apply();
	}

	/** 获取设置服务器时间戳的时间 */
	public long getWhenGetServerTimestamp() {
		return whenGetServerTimestamp;
	}

	public LMLizStorePreviewBean getLizStorePreviewBean() {
		return lizStorePreviewBean;
	}

	public void setLizStorePreviewBean(LMLizStorePreviewBean lizStorePreviewBean) {
		this.lizStorePreviewBean = lizStorePreviewBean;
		mSP.edit()
				.putString(KEY_LIZ_STORE_PREVIEW, new Gson().toJson(this.lizStorePreviewBean, LMLizStorePreviewBean.class))
				.apply();
	}

	public LMLizStoreInfoBean getLizStoreInfoBean() {
		return lizStoreInfoBean;
	}

	/** 这个存储使用commit方法 */
	public void setLizStoreInfoBean(LMLizStoreInfoBean lizStoreInfoBean) {
		this.lizStoreInfoBean = lizStoreInfoBean;
		mSP.edit().putString(KEY_LIZ_STORE_BACKGROUND, new Gson().toJson(this.lizStoreInfoBean, LMLizStoreInfoBean.class))
				.commit();
	}

	public List<LMNotificationBean> getNotificationList() {
		return notificationList;
	}

	/**
	 * As with the other JSON setters, a null argument is stored as the text null and reloads as a
	 * null field.
	 */
	public void setNotificationList(List<LMNotificationBean> notificationList) {
		this.notificationList = notificationList;
		mSP.edit().putString(KEY_NOTIFICATION_LIST, new Gson().toJson(notificationList)).apply();
	}

	public int getUnreadNotificationCount() {
		return unreadNotificationCount;
	}

	/**
	 * Only stores the number given; nothing here counts notificationList, so the two can differ.
	 */
	public void setUnreadNotificationCount(int unreadNotificationCount) {
		this.unreadNotificationCount = unreadNotificationCount;
		mSP.edit().putInt(KEY_NOTIFICATION_UNREAD_COUNT, unreadNotificationCount).apply();
	}

	public LMHomeDataBean getHomeData() {
		return homeData;
	}

	public void setHomeData(LMHomeDataBean homeData) {
		this.homeData = homeData;
		mSP.edit().putString(KEY_HOME_DATA, new Gson().toJson(homeData)).apply();
	}

	public LMCategoryDataBean getCategoryData() {
		return categoryData;
	}

	public void setCategoryData(LMCategoryDataBean categoryData) {
		this.categoryData = categoryData;
		mSP.edit().putString(KEY_CATEGORY_DATA, new Gson().toJson(categoryData)).apply();
	}

	@Override
	public void doLogoutClear() {
		// 登出时,清空
		mSP.edit().clear().commit();
		loadFromPreferences();
	}
}
