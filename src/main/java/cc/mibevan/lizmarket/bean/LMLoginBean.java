/*
 * Maps the OAuth token JSON onto fields named exactly like their snake_case keys. Gson fills them,
 * and only scope can be changed afterwards.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth token, received as a raw body or wrapped in LMContentResponse. Keys stay snake_case.
 */
public class LMLoginBean {

    /**
     * When a key is missing from the body, its String stays null and expires_in stays 0, so check
     * these values before use.
     */
    @SerializedName("access_token")
    private String access_token;
    /** Lifetime in seconds. */
    @SerializedName("expires_in")
    private long expires_in;
    @SerializedName("refresh_token")
    private String refresh_token;
    @SerializedName("scope")
    private String scope;
    @SerializedName("token_type")
    private String token_type;

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getToken_type() {
        return token_type;
    }
}
