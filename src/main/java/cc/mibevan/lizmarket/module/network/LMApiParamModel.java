/*
 * Describes one HTTP request to the app's server: its URL, headers, JSON body and query
 * parameters. The constructor joins the current base URL to an LMApiCollecter path; the chaining
 * setters and adders then fill maps that url(), headers() and the body exporters read. The body
 * map can be exported as an org.json JSONObject, a Gson JsonObject or a string, and these differ
 * in how null values come out. No request is sent here; callers hand the finished model to
 * networking code.
 */
package cc.mibevan.lizmarket.module.network;

import android.util.ArrayMap;

import cc.mibevan.lizmarket.BuildConfig;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.data.cache.UserInfoCache;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LMApiParamModel {
    public static final String AUTHORIZATION = "Authorization";
    public static final String ACCEPT_ALL = "*/*";
    public static final String CONTENT_TYPE_APP_JSON = "application/json; charset=utf-8";

    public static final String APP_VERSION = "App-Version";
    public static final String APP_VERSION_CODE = "App-Version-Code";//版本号编码

    private LMApiCollecter.API apiType;
    private String description;

    private String fullUrl;
    private Map<String, String> pathParams;
    private Map<String, String> headerMap;
    private Map<String, Object> paramMap;//body
    private Map<String, String> urlParamMap;//para=val&para=val

    /**
     * The object returned by the cache at construction; addDefaultHeader reads its token type and
     * access token.
     */
    private UserInfoCache userInfo;

    public LMApiParamModel(LMApiCollecter.API apiType) {
        this(apiType, null);
    }

    /**
     * The base URL is read once here, so a later change of environment does not affect a model
     * that already exists. A null pathParams means there are no placeholders to fill.
     */
    public LMApiParamModel(LMApiCollecter.API apiType, Map<String, String> pathParams) {
        this.apiType = apiType;
        userInfo = LMCacheManager.getCache().getUserInfo();

        fullUrl = AppEnvironmentControler.getControler().getBaseUrl() + this.apiType.subUrl();
        // All three maps start empty, so add methods can be called straight after construction
        // without null checks.
        headerMap = new ArrayMap<>();
        urlParamMap = new ArrayMap<>();
        paramMap = new ArrayMap<>();
        this.pathParams = pathParams;

    }

    /**
     * Builds the URL from fullUrl without changing it, so repeated calls give the same result. Example:
     * ".../good/{id}/sku" with {"id":"42"} becomes ".../good/42/sku". A null value gives
     * ".../good//sku", and keys with no matching placeholder change nothing.
     */
    public String url() {
        String url = fullUrl;
        if (pathParams != null && !pathParams.isEmpty()) {
            Set<String> set = pathParams.keySet();
            for (String key : set) {
                String val = pathParams.get(key);
                if (val == null) val = "";
                url = url.replace(String.format("{%s}", key), val);
            }
        }
        return url + urlParamsString();
    }

    public LMApiCollecter.API api() {
        return apiType;
    }

    public String description() {
        return description;
    }

    public LMApiParamModel setDescription(String description) {
        this.description = description;
        return this;
    }

    public LMApiParamModel setParams(Map<String, Object> map) {
        // Replaces the whole body map, dropping earlier addParam entries, and stores the caller's
        // map itself, so later addParam calls write into that map. A null argument gives a new
        // empty map.
        paramMap = map == null ? new ArrayMap<String, Object>() : map;
        return this;
    }

    public LMApiParamModel setUrlParams(Map<String, String> map) {
        // Same replace-and-store rule as setParams, applied to query parameters.
        urlParamMap = map == null ? new ArrayMap<String, String>() : map;
        return this;
    }

    public LMApiParamModel addHeader(String key, String val) {
        headerMap.put(key, val);
        return this;
    }

    public LMApiParamModel addUrlParams(String key, String val) {
        urlParamMap.put(key, val);
        return this;
    }

    /**
     * Gson serializes the object's fields and each top-level value is turned into a string, e.g. a
     * field page = 2 becomes "page" -> "2". Gson leaves out null fields by default, so they add
     * nothing, and a field holding a nested object makes getAsString throw.
     */
    public LMApiParamModel addUrlParams(Object param) {
        JsonElement jsonElement = new Gson().toJsonTree(param);
        if (jsonElement == null)
            return this;
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject == null)
            return this;
        Set<String> keys = jsonObject.keySet();
        for (String key : keys) {
            // An existing query key with the same name is overwritten.
            urlParamMap.put(key, jsonObject.get(key).getAsString());
        }
        return this;
    }


    public LMApiParamModel addParam(String key, Object val) {
        paramMap.put(key, val);
        return this;
    }

    public LMApiParamModel addDefaultHeader() {
        // Overwrites any earlier addHeader value under these keys; call addHeader afterwards to
        // override one of them.
        headerMap.put("Content-Type", CONTENT_TYPE_APP_JSON);
        headerMap.put("Accept", ACCEPT_ALL);
        // Example: token type "bearer" and access token "abc" give "bearer abc"; null parts appear
        // as the text "null".
        headerMap.put(AUTHORIZATION, String.format("%s %s", userInfo.getTokenType(), userInfo.getAccessToken()));
        headerMap.put(APP_VERSION, BuildConfig.VERSION_NAME);
        // Sent as the constant 48, not read from BuildConfig like APP_VERSION.
        headerMap.put(APP_VERSION_CODE, String.valueOf(48));
        return this;
    }

    /**
     * These three getters return the live maps, not copies, so changes made through them affect
     * this model.
     */
    public Map<String, String> headers() {
        return headerMap;
    }

    public Map<String, String> urlParams() {
        return urlParamMap;
    }

    public Map<String, Object> params() {
        return paramMap;
    }

    /**
     * org.json put drops a key whose value is null, and a JSONException, e.g. for a NaN or
     * infinite double, is swallowed so only that key is skipped.
     */
    public JSONObject paramsJson() {
        JSONObject jsonObject = new JSONObject();
        if (paramMap != null && !paramMap.isEmpty()) {
            for (String key : paramMap.keySet()) {
                try {
                    jsonObject.put(key, paramMap.get(key));
                } catch (JSONException e) {
                }
            }
        }
        return jsonObject;
    }

    /**
     * Numbers, strings, booleans and characters become JSON primitives; anything else, including
     * maps, lists and null, goes through Gson's tree, so a null value gives a JSON null entry here
     * while paramsJson leaves the key out.
     */
    public JsonObject paramsGson() {
        JsonObject jsonObject = new JsonObject();
        if (paramMap != null && !paramMap.isEmpty()) {
            Set<String> keys = paramMap.keySet();
            Gson gson = new Gson();
            for (String key : keys) {
                Object o = paramMap.get(key);
                if (o instanceof Number)
                    jsonObject.addProperty(key, (Number) o);
                else if (o instanceof String)
                    jsonObject.addProperty(key, (String) o);
                else if (o instanceof Boolean)
                    jsonObject.addProperty(key, (Boolean) o);
                else if (o instanceof Character)
                    jsonObject.addProperty(key, (Character) o);
                else
                    jsonObject.add(key, gson.toJsonTree(o));
            }
        }
        return jsonObject;
    }

    /**
     * Example: a body map {page=1} gives {"page":1}.
     */
    public String paramsString() {
        return paramsGson().toString();
    }

    /**
     * Keys and values are URL-encoded as UTF-8 before appending. Example: {page=1, size=20}
     * gives "?page=1&size=20" once the trailing "&" is removed. ArrayMap iterates in hash order,
     * not insertion order.
     */
    public String urlParamsString() {
        if (urlParamMap != null && !urlParamMap.isEmpty()) {
            StringBuffer sb = new StringBuffer();

            Set<String> keys = urlParamMap.keySet();
            sb.append("?");
            for (String key : keys) {
                sb.append(encode(key)).append("=").append(encode(urlParamMap.get(key))).append("&");
            }

            return sb.deleteCharAt(sb.length() - 1).toString();
        }
        return "";
    }

    private static String encode(String s) {
        try {
            // String.valueOf turns a null into the text "null", and URLEncoder uses form encoding,
            // so "a b" becomes "a+b".
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }
}
