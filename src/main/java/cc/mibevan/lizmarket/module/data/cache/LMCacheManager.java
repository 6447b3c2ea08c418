/*
 * Holds one process-wide set of three preference-backed caches, plus a lazily loaded province,
 * city and county table read from the bundled address.json asset. createCache must run first: it
 * builds the single instance and its three caches from the given holder, and getCache returns null
 * until then. doClear passes a logout to each cache. The static address methods build on each
 * other: the raw text is read once and kept, then parsed either to a JSONArray or with Gson to a
 * bean list, and getPCCById walks that list three levels deep.
 */
package cc.mibevan.lizmarket.module.data.cache;

import android.content.Context;
import android.text.TextUtils;

import cc.mibevan.lizmarket.bean.LMAddressBean;
import cc.mibevan.lizmarket.bean.LMPCCBean;
import cc.mibevan.lizmarket.module.data.LMSharedPreferenceHolder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 对于用户相关数据，请使用{@link UserInfoCache} 
 * 对于用户偏好相关信息，请使用{@link ProfileCache} 
 * 对于一些网络数据缓存，请使用{@link NetDataCache}
 */
public class LMCacheManager {
	/**
	 * Set only inside the class lock, and volatile so that getCache on another thread sees the
	 * fully built instance.
	 */
	private static volatile LMCacheManager sInstance;

	private Context context;
	private LMSharedPreferenceHolder spHolder;

	private volatile ProfileCache profileCache;
	private volatile UserInfoCache userInfoCache;
	private volatile NetDataCache netDataCache;

	private LMCacheManager(Context context, LMSharedPreferenceHolder spHolder) {
		this.context = context;
		this.spHolder = spHolder;
		// The profile cache uses the main preferences file, while user and network data each get
		// their own named file, so clearing one store leaves the others intact.
		profileCache = new ProfileCache(spHolder.getMainSharedPreferences());
		userInfoCache = new UserInfoCache(spHolder.getSharedPreferences("userInfo"));
		netDataCache = new NetDataCache(spHolder.getSharedPreferences("netData"));
	}

	/**
	 * Only the first call builds the instance; later calls ignore their arguments and return that
	 * same instance.
	 */
	public static LMCacheManager createCache(Context context, LMSharedPreferenceHolder spHolder) {
		synchronized (LMCacheManager.class) {
			if (sInstance == null) {
				sInstance = new LMCacheManager(context, spHolder);
			}
		}
		return sInstance;
	}

	public static LMCacheManager getCache() {
		return sInstance;
	}

	public ProfileCache getProfileCache() {
		return profileCache;
	}

	public UserInfoCache getUserInfo() {
		return userInfoCache;
	}

	public NetDataCache getNetDataCache() {
		return netDataCache;
	}

	/**
	 * ProfileCache's doLogoutClear is empty, so only user info and network data are actually reset
	 * here.
	 */
	public void doClear() {
		if (profileCache != null) {
			profileCache.doLogoutClear();
		}
		if (userInfoCache != null) {
			userInfoCache.doLogoutClear();
		}
		if (netDataCache != null) {
			netDataCache.doLogoutClear();
		}
	}

	/** 省市地区json信息 */
	private static ArrayList<LMAddressBean> addressBeanList = null;

	/**
	 * 通过省市区id，获取省市区信息
	 */
	public static LMPCCBean getPCCById(Context context, String provinceId, String cityId, String countyId) {
		// Returns null when any id is empty or when nothing matches at a level; otherwise it takes
		// the first province with provinceId, then the first city with cityId inside that
		// province, then the first county with countyId inside that city, and wraps all three in
		// one bean.
		LMPCCBean pccBean = null;
		if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(cityId) || TextUtils.isEmpty(countyId)) {
			return pccBean;
		} else {
			// 1.先获取全部的省列表
			List<LMAddressBean> provinceList = getLMAddressBeanList(context);
			if (provinceList != null && provinceList.size() > 0) {
				for (int i = 0; i < provinceList.size(); i++) {
					// 找到对应的省的信息
					if (provinceList.get(i) != null && provinceList.get(i).getId().equals(provinceId)) {
						LMAddressBean provinceBean = provinceList.get(i);

						// 2.找到正确的省，再去找到对应的城市
						if (provinceBean.getChild() != null && provinceBean.getChild().size() > 0) {
							for (int j = 0; j < provinceBean.getChild().size(); j++) {
								if (provinceBean.getChild().get(j) != null && provinceBean.getChild().get(j).getId().equals(cityId)) {
									LMAddressBean cityBean = provinceBean.getChild().get(j);

									// 3.找到正确的县/区
									if (cityBean.getChild() != null && cityBean.getChild().size() > 0) {
										for (int k = 0; k < cityBean.getChild().size(); k++) {
											if (cityBean.getChild().get(k) != null && cityBean.getChild().get(k).getId().equals(countyId)) {
												LMAddressBean countyBean = cityBean.getChild().get(k);
												pccBean = new LMPCCBean(provinceBean, cityBean, countyBean);
												return pccBean;
											}
										}
									}

								}
							}
						}

					}
				}
			}
		}
		return pccBean;
	}

	/** 省市地区json信息 */
	private static String addressJsonStr;

	/**
	 * 获取省市区json数据的AddressBeanListStr对象字符串
	 */
	public static String getLMAddressBeanListStr(Context context) {
		// The text is read once and kept in the static field; if reading fails before any line
		// arrives, the field stays empty and the next call reads the asset again.
		if (TextUtils.isEmpty(addressJsonStr)) {
			StringBuilder jsonSB = new StringBuilder();
			BufferedReader addressJsonStream = null;
			try {
				addressJsonStream = new BufferedReader(new InputStreamReader(context.getAssets().open("address.json")));
				String line = null;
				while ((line = addressJsonStream.readLine()) != null) {
					// Lines are joined without separators, so the kept text has no line breaks.
					jsonSB.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing happens in finally, so the asset stream is released after both a
				// successful read and a failed one.
				try {
					if (addressJsonStream != null) {
						addressJsonStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			addressJsonStr = jsonSB.toString();
		}
		return addressJsonStr;
	}

	/**
	 * 获取省市区json数据的JSONArray对象
	 */
	public static JSONArray getLMAddressBeanJson(Context context) {
		// Returns null when the text is not a valid JSON array, which includes the empty text left
		// by a failed read.
		String jsonStr = getLMAddressBeanListStr(context);
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * 获取省市区json数据的AddressBeanList对象
	 */
	public static ArrayList<LMAddressBean> getLMAddressBeanList(Context context) {
		// Parsed once with Gson and kept; on a parse exception the list stays null and the next
		// call tries again, so getPCCById and other callers must handle a null result.
		if (addressBeanList == null) {
			String json = getLMAddressBeanListStr(context);
			try {
				Type type = new TypeToken<ArrayList<LMAddressBean>>() {
				}.getType();
				addressBeanList = new Gson().fromJson(json, type);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return addressBeanList;
	}

}
