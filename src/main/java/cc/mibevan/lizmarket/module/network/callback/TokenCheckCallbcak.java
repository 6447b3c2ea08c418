/*
 * Reports whether a token is usable or, with a reason code, not.
 */
package cc.mibevan.lizmarket.module.network.callback;

public interface TokenCheckCallbcak {
    int RES_REFRESH_TOKEN_FAILED = 1;
    int RES_TOKEN_INEXISTENT = 2;

    public void onTokenUnavailable(int reason);

    public void onTokenAvailable();
}
