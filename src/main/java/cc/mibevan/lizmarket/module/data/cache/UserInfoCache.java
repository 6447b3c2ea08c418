/*
 * Holds the logged-in session: token fields, user id, login time and two user beans stored as
 * JSON, all loaded from their own preference store on construction. Each setter updates its field
 * and then writes the store. isTokenExistent and isTokenExpired work out session state from the
 * in-memory accessToken, loginTime and expiresIn. doLogoutClear empties the store and reloads, so
 * afterwards the token is absent and, with loginTime and expiresIn both 0, it counts as expired.
 */
package cc.mibevan.lizmarket.module.data.cache;

import android.text.TextUtils;

import cc.mibevan.lizmarket.bean.LMPersonalPreviewBean;
import cc.mibevan.lizmarket.bean.LMUserBean;
import cc.mibevan.lizmarket.module.data.LMSharedPreferenceHolder;

import com.google.gson.Gson;

/**
 * 用户登录后的相关数据缓存
 * <ul>
 * 主要为token值等
 * </ul>
 */
public class UserInfoCache implements CacheClearable {
	private final String className = getClass().getSimpleName();

	/** Token信息 */
	public static final String KEY_ACCESS_TOKEN = "key_access_token";
	private String accessToken;

	public static final String KEY_REFRESH_TOKEN = "key_refresh_token";
	private String refreshToken;
	public static final String KEY_USER_ID = "key_user_id";
	private String userId;
	// token有效时间-秒
	public static final String KEY_EXPIRES_IN = "key_expires_in";
	private long expiresIn;

	public static final String KEY_SCOPE = "key_scope";
	private String scope;
	public static final String KEY_TOKEN_TYPE = "key_token_type";
	private String tokenType;

	// 登录的时间——这个时间是本地当前的时间
	public static final String KEY_LOGIN_TIME = "key_login_time";
	private long loginTime;

	// 当前登录用户的信息对象
	public static final String KEY_USER_INFO = "key_user_info";
	private LMUserBean userInfo;
	// 当前用户个人中心信息对象
	public static final String KEY_PERSONAL_PREVIEW = "key_personal_preview";
	private LMPersonalPreviewBean personalPreview;

	private LMSharedPreferenceHolder.LMSharedPreferences sp;

	protected UserInfoCache(LMSharedPreferenceHolder.LMSharedPreferences sp) {
		this.sp = sp;
		loadFromPreferences();
	}

	// 首先加载存储的相关信息
	private void loadFromPreferences() {
		Gson gson = new Gson();
		// Missing keys default to empty strings and 0, and the two beans default to field-less
		// objects parsed from "{}".
		accessToken = sp.getString(KEY_ACCESS_TOKEN, "");
		refreshToken = sp.getString(KEY_REFRESH_TOKEN, "");
		userId = sp.getString(KEY_USER_ID, "");
		expiresIn = sp.getLong(KEY_EXPIRES_IN, 0);
		scope = sp.getString(KEY_SCOPE, "");
		tokenType = sp.getString(KEY_TOKEN_TYPE, "");
		loginTime = sp.getLong(KEY_LOGIN_TIME, 0);
		userInfo = gson.fromJson(sp.getString(KEY_USER_INFO, "{}"), LMUserBean.class);
		personalPreview = gson.fromJson(sp.getString(KEY_PERSONAL_PREVIEW, "{}"), LMPersonalPreviewBean.class);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		sp.edit().putString(KEY_ACCESS_TOKEN, this.accessToken).commit();
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
		sp.edit().putString(KEY_REFRESH_TOKEN, this.refreshToken).commit();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		sp.edit().putString(KEY_USER_ID, this.userId).commit();
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		// token失效时间,使用相对减少30秒
		this.expiresIn = expiresIn - 30;
		sp.edit().putLong(KEY_EXPIRES_IN, expiresIn).commit();
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
		sp.edit().putString(KEY_SCOPE, this.scope).apply();
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
		sp.edit().putString(KEY_TOKEN_TYPE, this.tokenType).commit();
	}

	/** 登录时本地的时间戳 */
	public long getLoginTime() {
		return loginTime;
	}

	/** 设置登录的本地时间戳 */
	public void setLoginTime(long loginTime) {
		// Expected in milliseconds, since isTokenExpired compares it with
		// System.currentTimeMillis.
		this.loginTime = loginTime;
		sp.edit().putLong(KEY_LOGIN_TIME, this.loginTime).apply();
	}

	/** token是否存在 */
	public boolean isTokenExistent() {
		// False after logout, because the reload sets accessToken to the empty default.
		return !TextUtils.isEmpty(accessToken);
	}

	public boolean isTokenExpired() {
		// expiresIn is in seconds, so it is scaled to milliseconds; for example, loginTime
		// 1,000,000 and expiresIn 7170 give a deadline of 8,170,000, after which this returns
		// true. With both at 0, it returns true for any positive current time.
		return loginTime + expiresIn * 1000 < System.currentTimeMillis();
	}

	/** 获取用户信息 */
	public LMUserBean getUserInfo() {
		return userInfo;
	}

	/** 设置用户信息 */
	public void setUserInfo(LMUserBean userInfo) {
		this.userInfo = userInfo;
		// Serialized with the explicit bean type; a null bean is stored as the text null and
		// reloads as a null field instead of an empty object.
		sp.edit().putString(KEY_USER_INFO, new Gson().toJson(this.userInfo, LMUserBean.class)).apply();
	}

	/** 获取个人中心摘要信息 */
	public LMPersonalPreviewBean getPersonalPreview() {
		return personalPreview;
	}

	public void setPersonalPreview(LMPersonalPreviewBean personalPreview) {
		this.personalPreview = personalPreview;
		sp.edit()
				.putString(KEY_PERSONAL_PREVIEW, new Gson().toJson(this.personalPreview, LMPersonalPreviewBean.class))
				.apply();
	}

	@Override
	public void doLogoutClear() {
		// 登出时,清空
		sp.edit().clear().commit();
		loadFromPreferences();
	}
}
