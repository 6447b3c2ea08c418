/*
 * Contract for caches that reset their stored data when the user logs out.
 */
package cc.mibevan.lizmarket.module.data.cache;

public interface CacheClearable {
	// 登出清除
	public void doLogoutClear();
}
