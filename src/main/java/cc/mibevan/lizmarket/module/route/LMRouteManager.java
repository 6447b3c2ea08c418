package cc.mibevan.lizmarket.module.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.ui.activity.CategoryActivity;
import cc.mibevan.lizmarket.ui.activity.CustomerManageActivity;
import cc.mibevan.lizmarket.ui.activity.FundActivity;
import cc.mibevan.lizmarket.ui.activity.GroupBuyProductDetailActivity;
import cc.mibevan.lizmarket.ui.activity.H5Activity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.activity.MyStoreActivity;
import cc.mibevan.lizmarket.ui.activity.MyStoreEditActivity;
import cc.mibevan.lizmarket.ui.activity.MyTeamMainActivity;
import cc.mibevan.lizmarket.ui.activity.NotificationListActivity;
import cc.mibevan.lizmarket.ui.activity.OrderDetailsActivity;
import cc.mibevan.lizmarket.ui.activity.OrderListActivity;
import cc.mibevan.lizmarket.ui.activity.ProductDetailActivity;
import cc.mibevan.lizmarket.ui.activity.ProductListActivity;
import cc.mibevan.lizmarket.ui.activity.QueryDeliveryActivity;
import cc.mibevan.lizmarket.ui.activity.SearchActivity;
import cc.mibevan.lizmarket.utils.JLog;

public class LMRouteManager {
    /**
     * 本地router地址
     */
    public enum LocalRoute {
        ROUTE_HOME_PAGE("mibevan://home"),//首页
        ROUTE_LIZ_FAIR("mibevan://liz_fair"),
        ROUTE_DISCOVERY("mibevan://discovery"),//发现页
        ROUTE_PERSONAL("mibevan://personal"),//我的页
        ROUTE_MESSAGE_BOX("mibevan://message_box"),//消息盒子页
        ROUTE_PRODUCT_DETAILS("mibevan://product_details"),//商品详情页
        ROUTE_CATEGORY("mibevan://category"),//分类页
        ROUTE_SEARCH("mibevan://search"),//搜索页
        ROUTE_PRODUCT_LIST("mibevan://product_list"),//商品列表查询页
        ROUTE_DISCOVERY_DETAILS("mibevan://find_details"),//发现详情页
        ROUTE_MY_STORE("mibevan://my_store"),//我的店铺页
        ROUTE_MY_FUND("mibevan://my_fund"),//我的资金页
        ROUTE_CUSTOMER_MANAGE("mibevan://customer_manage"),//客户管理页
        ROUTE_QUERY_DELIVERY("mibevan://query_delivery"),//查询物流页
        ROUTE_STORE_INFO("mibevan://store_info"),//门店信息页
        ROUTE_MANAGE_TOOL("mibevan://manage_tool"),//管理必备页
        ROUTE_ORDER_MANAGE("mibevan://order_manage"),//订单管理页
        ROUTE_ORDER_DETAIL("mibevan://order_detail"),//订单详情页
        ROUTE_IDENTITY_AUTHENTICATION("mibevan://identity_authentication"),//身份认证页
        ROUTE_WEBVIEW("mibevan://webview"),//WebView页
        ROUTE_GROUPON("mibevan://groupon"),//拼团详情页
        ROUTE_MY_TEAM("mibevan://my_team");//我的团队页

        private String uri;

        LocalRoute(String uri) {
            this.uri = uri;
        }

        public String getUri() {
            return uri;
        }
    }

    /**
     * Returns false only for a null context, an empty route string or a null parsed Uri; once a
     * branch has run, the result is true, including when the route falls through to the web page.
     */
    public static boolean parseRoute(Context context, String rout) {
        // The raw input is logged before validation, so null and empty routes are recorded as
        // well.
        JLog.saveLog("LMRouteManager", "parseRoute--->" + rout);
        if (context == null || TextUtils.isEmpty(rout)) {
            return false;
        }
        if (!rout.startsWith("mibevan://") && !rout.startsWith("http")) {
            rout = "mibevan://" + rout;
        }
        Uri uri = Uri.parse(rout);
        if (uri == null) {
            return false;
        } else {
            // Matching uses startsWith on the full string, so the first route in this chain that
            // prefixes the input wins, and anything after the base URI is ignored for matching. A
            // new route whose URI begins with an existing one must be checked before it.
            if (rout.startsWith(LocalRoute.ROUTE_HOME_PAGE.getUri())) {
                context.startActivity(MainActivity.startAction(context, MainActivity.PAGE_HOME));
            } else if (rout.startsWith(LocalRoute.ROUTE_LIZ_FAIR.getUri())) {
                context.startActivity(MainActivity.startAction(context, MainActivity.PAGE_LIZ_STORE));
            } else if (rout.startsWith(LocalRoute.ROUTE_DISCOVERY.getUri())) {
                context.startActivity(MainActivity.startAction(context, MainActivity.PAGE_DISCOVERY));
            } else if (rout.startsWith(LocalRoute.ROUTE_PERSONAL.getUri())) {
                context.startActivity(MainActivity.startAction(context, MainActivity.PAGE_PERSONAL));
            } else if (rout.startsWith(LocalRoute.ROUTE_MESSAGE_BOX.getUri())) {
                context.startActivity(new Intent(context, NotificationListActivity.class));
            } else if (rout.startsWith(LocalRoute.ROUTE_PRODUCT_DETAILS.getUri())) {//商品详情相关
                // pid is null when the route has no such query parameter, and null is passed on as
                // it is.
                String productId = uri.getQueryParameter("pid");
                int soureceType = 0;
                // A missing or non-numeric soureceType makes parseInt throw, and the exception is
                // printed while the value stays 0. The finally block still opens the page, so
                // ?pid=12 alone opens product 12 with type 0.
                try {
                    soureceType = Integer.parseInt(uri.getQueryParameter("soureceType"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    context.startActivity(ProductDetailActivity.startAction(context, productId, soureceType));
                }
            } else if (rout.startsWith(LocalRoute.ROUTE_CATEGORY.getUri())) {
                context.startActivity(new Intent(context, CategoryActivity.class));
            } else if (rout.startsWith(LocalRoute.ROUTE_SEARCH.getUri())) {
                context.startActivity(new Intent(context, SearchActivity.class));
            } else if (rout.startsWith(LocalRoute.ROUTE_PRODUCT_LIST.getUri())) {
                // searchKey is the only value taken from the route and is null when absent, and
                // the second argument is always null here.
                String searchKey = uri.getQueryParameter("searchKey");
                context.startActivity(ProductListActivity.startAction(context, searchKey, null));
            } else if (rout.startsWith(LocalRoute.ROUTE_DISCOVERY_DETAILS.getUri())) {//发现详情

            } else if (rout.startsWith(LocalRoute.ROUTE_MY_STORE.getUri())) {//我的店铺页
                context.startActivity(new Intent(context, MyStoreActivity.class));
            } else if (rout.startsWith(LocalRoute.ROUTE_MY_FUND.getUri())) {//我的资金页
                context.startActivity(new Intent(context, FundActivity.class));
            } else if (rout.startsWith(LocalRoute.ROUTE_CUSTOMER_MANAGE.getUri())) {//客户管理页
                context.startActivity(new Intent(context, CustomerManageActivity.class));
            } else if (rout.startsWith(LocalRoute.ROUTE_QUERY_DELIVERY.getUri())) {//查询物流页
                context.startActivity(new Intent(context, QueryDeliveryActivity.class));
            } else if (rout.startsWith(LocalRoute.ROUTE_STORE_INFO.getUri())) {//门店信息页
                context.startActivity(new Intent(context, MyStoreEditActivity.class));
            } else if (rout.startsWith(LocalRoute.ROUTE_MANAGE_TOOL.getUri())) {//管理必备页

            } else if (rout.startsWith(LocalRoute.ROUTE_ORDER_MANAGE.getUri())) {//订单管理相关
                // The list always opens with all statuses, and the type parameter only picks the
                // side. A value of 0 selects the agent list, while 1, a missing value or an
                // unknown value keeps the buyer default.
                int orderType = LMConstants.ORDER_LIST_TYPE_BUYER;
                String typeParam = uri.getQueryParameter("type");
                // Null is mapped to an empty string because switching on a null String throws
                // NullPointerException.
                switch (typeParam == null ? "" : typeParam) {
                    case "0":
                        orderType = LMConstants.ORDER_LIST_TYPE_AGENT;
                        break;
                    case "1":
                        orderType = LMConstants.ORDER_LIST_TYPE_BUYER;
                        break;
                }
                context.startActivity(OrderListActivity.startAction(context, LMConstants.ORDER_STATUS_ALL, orderType));
            } else if (rout.startsWith(LocalRoute.ROUTE_ORDER_DETAIL.getUri())) {
                // All three parameters are optional: the two ids may be passed on as null, and
                // orderType falls back to 0 when it is missing or non-numeric.
                String purchaseInsId = uri.getQueryParameter("purchaseInsId");
                String orderId = uri.getQueryParameter("orderId");
                String orderTypeStr = uri.getQueryParameter("orderType");
                int orderType = 0;
                try {
                    orderType = Integer.parseInt(orderTypeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                context.startActivity(OrderDetailsActivity.startAction(context, purchaseInsId, orderId, orderType));
            } else if (rout.startsWith(LocalRoute.ROUTE_MY_TEAM.getUri())) {//我的团队页
                context.startActivity(new Intent(context, MyTeamMainActivity.class));
            } else if (rout.startsWith(LocalRoute.ROUTE_IDENTITY_AUTHENTICATION.getUri())) {//身份认证页

            } else if (rout.startsWith(LocalRoute.ROUTE_WEBVIEW.getUri())) {
                // The page address is the decoded url query parameter, or null when it is absent.
                String webViewUrl = uri.getQueryParameter("url");
                context.startActivity(H5Activity.startAction(context, webViewUrl));
            } else if (rout.startsWith(LocalRoute.ROUTE_GROUPON.getUri())) {
                // The group-buy page takes only pid, which is null when absent.
                String productId = uri.getQueryParameter("pid");
                context.startActivity(GroupBuyProductDetailActivity.startAction(context, productId));
            } else {
                context.startActivity(H5Activity.startAction(context, rout));
            }
            return true;
        }
    }

    /**
     * Uses the same normalization and matching as parseRoute but returns the Intent without
     * starting it. Null comes back for a null context or empty route, and from the branches that
     * produce no Intent.
     */
    public static Intent parseRouteIntent(Context context, String rout) {
        JLog.saveLog("LMRouteManager", "parseRoute--->" + rout);
        if (context == null || TextUtils.isEmpty(rout)) {
            return null;
        }
        // This is kept identical to parseRoute so that both methods resolve the same string to the
        // same screen.
        if (!rout.startsWith("mibevan://") && !rout.startsWith("http")) {
            rout = "mibevan://" + rout;
        }
        Uri uri = Uri.parse(rout);
        if (uri == null) {
            return null;
        } else {
            if (rout.startsWith(LocalRoute.ROUTE_HOME_PAGE.getUri())) {
                return MainActivity.startAction(context, MainActivity.PAGE_HOME);
            } else if (rout.startsWith(LocalRoute.ROUTE_LIZ_FAIR.getUri())) {
                return MainActivity.startAction(context, MainActivity.PAGE_LIZ_STORE);
            } else if (rout.startsWith(LocalRoute.ROUTE_DISCOVERY.getUri())) {
                return MainActivity.startAction(context, MainActivity.PAGE_DISCOVERY);
            } else if (rout.startsWith(LocalRoute.ROUTE_PERSONAL.getUri())) {
                return MainActivity.startAction(context, MainActivity.PAGE_PERSONAL);
            } else if (rout.startsWith(LocalRoute.ROUTE_MESSAGE_BOX.getUri())) {
                return new Intent(context, NotificationListActivity.class);
            } else if (rout.startsWith(LocalRoute.ROUTE_PRODUCT_DETAILS.getUri())) {//商品详情相关
                String productId = uri.getQueryParameter("pid");
                int soureceType = 0;
                try {
                    soureceType = Integer.parseInt(uri.getQueryParameter("soureceType"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Returning from finally means the Intent is returned whether or not parsing
                    // succeeded, with soureceType 0 after a failure.
                    return ProductDetailActivity.startAction(context, productId, soureceType);
                }
            } else if (rout.startsWith(LocalRoute.ROUTE_CATEGORY.getUri())) {
                return new Intent(context, CategoryActivity.class);
            } else if (rout.startsWith(LocalRoute.ROUTE_SEARCH.getUri())) {
                return new Intent(context, SearchActivity.class);
            } else if (rout.startsWith(LocalRoute.ROUTE_PRODUCT_LIST.getUri())) {
                String searchKey = uri.getQueryParameter("searchKey");
                return ProductListActivity.startAction(context, searchKey, null);
            } else if (rout.startsWith(LocalRoute.ROUTE_DISCOVERY_DETAILS.getUri())) {//发现详情
                return null;
            } else if (rout.startsWith(LocalRoute.ROUTE_MY_STORE.getUri())) {//我的店铺页
                return new Intent(context, MyStoreActivity.class);
            } else if (rout.startsWith(LocalRoute.ROUTE_MY_FUND.getUri())) {//我的资金页
                return new Intent(context, FundActivity.class);
            } else if (rout.startsWith(LocalRoute.ROUTE_CUSTOMER_MANAGE.getUri())) {//客户管理页
                return new Intent(context, CustomerManageActivity.class);
            } else if (rout.startsWith(LocalRoute.ROUTE_QUERY_DELIVERY.getUri())) {//查询物流页
                return new Intent(context, QueryDeliveryActivity.class);
            } else if (rout.startsWith(LocalRoute.ROUTE_STORE_INFO.getUri())) {//门店信息页
                return new Intent(context, MyStoreEditActivity.class);
            } else if (rout.startsWith(LocalRoute.ROUTE_MANAGE_TOOL.getUri())) {//管理必备页
                return null;
            } else if (rout.startsWith(LocalRoute.ROUTE_ORDER_MANAGE.getUri())) {//订单管理相关
                int orderType = LMConstants.ORDER_LIST_TYPE_BUYER;
                String typeParam = uri.getQueryParameter("type");
                // Uses the same mapping as parseRoute: 0 gives the agent list, and any other
                // value, or none, gives the buyer list.
                switch (typeParam == null ? "" : typeParam) {
                    case "0":
                        orderType = LMConstants.ORDER_LIST_TYPE_AGENT;
                        break;
                    case "1":
                        orderType = LMConstants.ORDER_LIST_TYPE_BUYER;
                        break;
                }
                return OrderListActivity.startAction(context, LMConstants.ORDER_STATUS_ALL, orderType);
            } else if (rout.startsWith(LocalRoute.ROUTE_ORDER_DETAIL.getUri())) {
                String purchaseInsId = uri.getQueryParameter("purchaseInsId");
                String orderId = uri.getQueryParameter("orderId");
                String orderTypeStr = uri.getQueryParameter("orderType");
                int orderType = 0;
                try {
                    // A null or non-numeric orderType throws here and is caught, leaving 0.
                    orderType = Integer.parseInt(orderTypeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return OrderDetailsActivity.startAction(context, purchaseInsId, orderId, orderType);
            } else if (rout.startsWith(LocalRoute.ROUTE_MY_TEAM.getUri())) {//我的团队页
                return new Intent(context, MyTeamMainActivity.class);
            } else if (rout.startsWith(LocalRoute.ROUTE_IDENTITY_AUTHENTICATION.getUri())) {//身份认证页
                return null;
            } else if (rout.startsWith(LocalRoute.ROUTE_WEBVIEW.getUri())) {
                String webViewUrl = uri.getQueryParameter("url");
                return H5Activity.startAction(context, webViewUrl);
            } else if (rout.startsWith(LocalRoute.ROUTE_GROUPON.getUri())) {
                String productId = uri.getQueryParameter("pid");
                return GroupBuyProductDetailActivity.startAction(context, productId);
            } else {
                // This is the fallback: any unmatched string, including http and https addresses,
                // becomes a web page Intent for the full route.
                return H5Activity.startAction(context, rout);
            }
        }
    }
}
