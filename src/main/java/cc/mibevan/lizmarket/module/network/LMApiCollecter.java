/*
 * Holds the relative path of every server endpoint the app calls, one enum constant per call.
 * LMApiParamModel appends a constant's path to the environment base URL and then fills in brace
 * placeholders such as {id} from its pathParams map, matching the exact text between the braces.
 * Endpoint choice therefore happens by constant, and several constants share a path, so the URL
 * alone does not always tell two calls apart. Paths are plain strings with no leading slash and no
 * query part; query strings are added later by LMApiParamModel.
 */
package cc.mibevan.lizmarket.module.network;

/**
 * Has no fields or methods of its own and only groups the API enum.
 */
public class LMApiCollecter {


    /**
     * No path starts with '/', so when joined by LMApiParamModel the base URL must end with '/' to
     * form a valid address.
     */
    public enum API {
        /**
         * These four paths have no service prefix like the rest, but LMApiParamModel joins them to
         * the same base URL as every other constant.
         */
        WX_REQUEST_TOKEN("sns/oauth2/access_token"),
        WX_REFRESH_TOKEN("sns/oauth2/refresh_token"),
        WX_CHECK_TOKEN("sns/auth"),
        WX_REQUEST_USER_INFO("sns/userinfo"),
        //公共
        ACCOUNT_SEND_PHONE_CODE_NOAUTH("basis-api/noauth/usermgmt/sendPhoneCode"),// 获取验证码(未登录)
        ACCOUNT_SEND_PHONE_CODE_AUTHSEC("basis-api/authsec/usermgmt/sendPhoneCode"),// 获取验证码(已登录)
        //用户
        ACCOUNT_LOGIN_APP_NOAUTH("basis-api/noauth/usermgmt/loginYLApp/android"),// 登录
        ACCOUNT_REGISTER_APP_NOAUTH("basis-api/noauth/usermgmt/inviteCodeRegist"),//邀请码注册
        ACCOUNT_REFRESH_TOKEN("uaa/oauth/token"),
        ACCOUNT_LOAD_BY_WECHAT_CODE("basis-api/noauth/usermgmt/wechat/loadByCode"),//通过微信Code登录
        /**
         * Same path as ACCOUNT_REFRESH_TOKEN, so only the parameters a caller adds tell the two
         * requests apart.
         */
        ACCOUNT_LOGIN_WITH_WECHAT("uaa/oauth/token"),
        ACCOUNT_GET_USER_ID("basis-api/authsec/usermgmt/getInviteUserId"),//获取使用者的邀请人id

        //首页
        PAGE_HOME("e-appsetting-mgmt/noauth/page/home"),//获取首页接口
        PAGE_CATEGORY("e-appsetting-mgmt/noauth/page/category"),//获取分类接口

        //个人地址
        ADDRESS_ADD_USER_ADDRESS("tenantadmin-api/authsec/useraddr"),// 创建个人地址
        ADDRESS_GET_USER_ADDRESS_LIST("tenantadmin-api/authsec/useraddr/advance"),// 查询地址列表
        /**
         * Example: pathParams {"id":"7"} turns this into ".../authsec/useraddr/7".
         */
        ADDRESS_UPDATE_USER_ADDRESS("tenantadmin-api/authsec/useraddr/{id}"),// 更新收货地址
        /**
         * Uses the same {id} key as ADDRESS_UPDATE_USER_ADDRESS, with "/status" after it.
         */
        ADDRESS_DELETE_USER_ADDRESS("tenantadmin-api/authsec/useraddr/{id}/status"), // 删除收货地址
        //发现
        FIND_GET_LIST("articlemgmt/noauth/payment/OnlineArticle/list/"),//获取文章列表
        //购物车
        GET_CART_LIST("e-purchase-api/authsec/shopping/carts"),
        //商品
        GET_GOODS_NOAUTH("e-goods-api/noauth/platform/goods"),//获取平台商品(无需登陆)
        GET_GOODS("e-goods-api/authsec/platform/products"),//获取平台商品
        /**
         * This and the next constant differ only in the authsec/noauth segment; the caller picks
         * one, and both need an "id" entry in pathParams.
         */
        GET_GOODS_SKU("e-goods-api/authsec/app/good/{id}/sku"),//获取商品的规格(使用者已登陆)
        GET_GOODS_SKU_NOAUTH("e-goods-api/noauth/app/good/{id}/sku"),//获取商品的规格(使用者未登陆)
        /**
         * Paired with GET_GOODS_BRIEF_NOAUTH in the same authsec/noauth way, without a
         * placeholder.
         */
        GET_GOODS_BRIEF("e-goods-api/authsec/app/good/brief"),//获取商品的简略信息(使用者已登陆)
        GET_GOODS_BRIEF_NOAUTH("e-goods-api/noauth/app/good/brief"),//获取商品的简略信息(使用者未登陆)

        //用户信息
        GET_USER_INFO("tenantadmin-api/authsec/tenantbase/currentuser"),

        //物流
        GET_LOGISTICS_COMPANY_LIST("e-order-api/noauth/couriers"),
        /**
         * The platform and agent variants differ only in the last path segment.
         */
        ADD_TO_CART_FROM_PLATFORM("e-purchase-api/authsec/shopping/cart/platform"),
        ADD_TO_CART_FROM_AGENT("e-purchase-api/authsec/shopping/cart/agent"),
        ARCHIVE_CART("e-purchase-api/authsec/shopping/cart/archive"),
        /**
         * Same path as UPDATE_CART, so the two differ only in how a caller sends the request.
         */
        DELETE_CART("e-purchase-api/authsec/shopping/cart"),
        REQUEST_CREATE_ORDER("e-purchase-api/authsec/goods/submit/confirm"),
        /**
         * REQUEST_CREATE_ORDER maps to ".../submit/confirm" and CONFIRM_ORDER to ".../submit/buy",
         * so names and final segments do not match word for word.
         */
        CONFIRM_ORDER("e-purchase-api/authsec/goods/submit/buy"),

        //订单
        GET_ORDER_LIST_FOR_BUYER("e-order-api/authsec/orderapi/buyer/app/goods/orders"),
        GET_ORDER_LIST_FOR_AGENT("e-order-api/authsec/orderapi/agent/goods/orders"),
        GET_HOT_KEYWORDS("e-goods-api/noauth/support/product/hotkeywords"),
        GET_ORDER_DETAIL("e-order-api/authsec/orderapi/order/app/detail"),
        CANCEL_ORDER("e-purchase-api/authsec/goods/order/cancle"),

        //支付
        PREPAYMENT("e-purchase-api/authsec/payment/prePayment"), // 预支付接口
        PAYMENT_BATCH("e-purchase-api/authsec/goods/payment/batch"),
        //查物流
        GET_LOGISTICS_DETAILS("e-order-api/authsec/express/ticket/{id}/details"),

        //Splash
        GET_SPLASH("e-appsetting-mgmt/noauth/page/splash"),
        //确认收货
        CONFIRM_DELIVERY_GOODS("e-purchase-api/authsec/goods/order/confirm"),
        //流水
        LOAD_SUMMARY_AMOUNT("tenantadmin-api/authsec/account/loadDetailAmount"),
        //提现
        LOAD_WITH_DRAW_SLIP("tenantadmin-api/authsec/accountthird/loadWithDrawSlip"),
        /**
         * Bare prefix of LOAD_WITH_DRAW_SLIP and CREATE_WITH_DRAW, which add one more segment to
         * it.
         */
        ACCOUNTTHIRD("tenantadmin-api/authsec/accountthird"),
        UPLOAD_FILE("gridfs-api/authsec/media"),//media
        CREATE_WITH_DRAW("tenantadmin-api/authsec/accountthird/createWithDraw"),
        FUN_DETAIL("tenantadmin-api/authsec/account/settlementslip/advance"),
        //时间同步
        GET_SERVER_TIMESTAMP("e-appsetting-mgmt/noauth/page/timestamp"),
        //获取可以退款的总额
        LOAD_AMOUNT_UPPER_LIMIT("e-purchase-api/authsec/refund/loadAmountUpperLimit"),
        // 获取退款原因
        LOAD_ALL_REFUND_REASONS("e-purchase-api/authsec/refundreason/loadAllRefundReasons"),
        //添加商品至利之市
        ADD_PRODUCTS_TO_STORE("e-goods-api/authsec/tenant/goods"),
        //申请退款
        REFUND("e-purchase-api/authsec/refund"),
        //利之市页面
        LIZ_STORE_PAGE("tenantadmin-api/authsec/tenantapi/tenant/usercenter"),
        //利之市搜索联想词汇
        LIZ_STORE_SUGGEST("e-goods-api/authsec/tenant/goods/title/suggesst"),

        // 退款列表 买家
        REFUND_BUYER_LIST("e-purchase-api/authsec/refund/buyer/list"),
        // 退款列表 代理商
        REFUND_AGENT_LIST("e-purchase-api/authsec/refund/agent/list"),
        // 退款详情
        REFUND_DETAIL("e-purchase-api/authsec/refund/{id}/detail/buyer"),
        // 撤销退款申请
        REVOCATION_APPLY("e-purchase-api/authsec/workflow/task/finish"),
        //利之市设置背景
        LIZ_STORE_BACKGROUND("tenantadmin-api/authsec/tenantapi/tenant/store"),
        //利之市--商品
        LIZ_STORE_ALL_PRODUCTS("e-goods-api/authsec/tenant/goods/title/list"),
        /**
         * Differs from LIZ_STORE_ALL_PRODUCTS only in the final "page" versus "title/list"
         * segments.
         */
        LIZ_STORE_ALL_PRODUCTS_INCLUDE_SOLD_OUT("e-goods-api/authsec/tenant/goods/page"),
        LIZ_STORE_PRODUCTS_STICK("e-goods-api/authsec/tenant/good/top"),//商品是否置顶
        LIZ_STORE_PRODUCTS_EDIT_EXTRAL_PRICE("e-goods-api/authsec/tenant/good/price"),//商品设置加价

        // 创建退回物流
        REFUND_CREATE_EXPRESS("e-purchase-api/authsec/refund/createExpress"),
        // 获取退回物流
        LOAD_RETURN_EXPRESS("e-purchase-api/authsec/refund/order/{_id}/express"),
        // 移除商品
        LIZ_STORE_PRODUCTS_REMOVE("e-goods-api/authsec/tenant/goods/removeshop"),
        //更新用户信息
        UPDATE_USER_INFO("basis-api/authsec/usermgmt/{id}/base"), //用户信息
        //个人主页
        PERSONAL_PAGE("tenantadmin-api/authsec/tenantapi/usercenter/info"),
        //check wechat bound
        CHECK_WECHAT_BOUND("basis-api/authsec/usermgmt/wechat/checkWechatByUserId"),
        // 绑定微信
        BIND_WECHAT("basis-api/authsec/usermgmt/wechat/loadByCodeAndBand"),
        //解绑微信
        UNBIND_WECHAT("basis-api/authsec/usermgmt/wechat/{id}/unBandingWechatUser"),
        //评论
        ADD_EVALUATION("e-rate-api/authsec/rateapi/product/rate"),
        /**
         * The {id} placeholder is the last segment here, so e.g. {"id":"9"} gives
         * ".../product/rates/9".
         */
        LOAD_COMMENT_LIST("e-rate-api/authsec/rateapi/product/rates/{id}"),

        UPDATE_CART("e-purchase-api/authsec/shopping/cart"),

        GET_NOTIFICATION_UNREAD_COUNT("sysmsg-sys/authsec/sysmsg/msgs/unread/count"),
        GET_NOTIFICATION_LIST("sysmsg-sys/authsec/sysmsg/msgs/notify"),
        /**
         * Ends in "msgs", while UPDATE_NOTIFICATION_STATUS ends in the singular "msg"; both are
         * used as written.
         */
        GET_NOTIFICATION_DETAIL("sysmsg-sys/authsec/sysmsg/msgs"),
        SEARCH_ORDER("e-order-api/authsec/orderapi/agent/filter/orders"),
        UPDATE_NOTIFICATION_STATUS("sysmsg-sys/authsec/sysmsg/msg"),
        //顾客管理
        GET_CUSTOMER_LIST("tenantadmin-api/authsec/customeraddress/simple/agent"),
        ADD_CUSTOMER("tenantadmin-api/authsec/customer"),
        ADD_CUSTOMER_ADDRESS("tenantadmin-api/authsec/customeraddressonly"),
        DELETE_CUSTOMER_ADDRESS("tenantadmin-api/authsec/customeraddress/address/{id}"),
        UPDATE_CUSTOMER_INFO("tenantadmin-api/authsec/customer/{id}"),
        GET_CUSTOMER_DETAIL("tenantadmin-api/authsec/customerorder/findByAgentCustomerMapId"),
        //版本检查
        CHECK_DATA_VERSION("e-appsetting-mgmt/noauth/page/checkData"),
        //分享出去的链接
        REQUEST_SHARE_URL("e-goods-api/authsec/app/good/share"),
        //获取首页代理商推荐商品
        GET_RECOMMEND_PRODUCT("e-goods-api/authsec/app/good/category/suggest"),

        REFUND_SIGN_IN("e-purchase-api/authsec/refund/app/sign/in"),
        //签收退货物流
        REFUND_SIGN_EXPRESS("e-purchase-api/authsec/refund/order/{id}/express"),
        //获取首页的销售数据
        GET_HOME_SALE_DATA("report-api/authsec/reportapi/agent/home/business"),
        //app版本检查
        CHECK_APP_VERSION("e-appsetting-mgmt/noauth/appVersion"),
        //查询二维码
        GET_MINI_PROGRAM_QRCODE("basis-api/authsec/program/qrcode"),
        /*
        组队
         */
        TEAM_CHECK("tenantadmin-api/authsec/teammgmt/team/findByCurrentUser"),
        /**
         * Base of TEAM_INFO and TEAM_LEADER_DEL_TEAM, which append a placeholder to this same
         * path.
         */
        TEAM_CREATE("tenantadmin-api/authsec/teammgmt/team"),
        TEAM_INCOME_SUMMARY("tenantadmin-api/authsec/teammgmt/incomeSummary"),
        TEAM_INCOME_BY_MONTH("tenantadmin-api/authsec/teammgmt/incomeByMonth"),
        TEAM_ORDER_SUMMARY("tenantadmin-api/authsec/teammgmt/teamMember/orderSummary"),
        /**
         * The key here is "_id", while TEAM_LEADER_DEL_TEAM uses "id" on the same path; passing
         * the wrong key leaves the literal braces in the URL.
         */
        TEAM_INFO("tenantadmin-api/authsec/teammgmt/team/{_id}"),
        TEAM_MEMBER("tenantadmin-api/authsec/teammgmt/teamMember/findMemberByCurrentUser"),
        TEAM_LEADER_INCOME_SUMMARY("tenantadmin-api/authsec/teammgmt/monitorIncomeSummary"),
        TEAM_GET_ORDER_SEQUENCE("tenantadmin-api/authsec/teammgmt/teamMember/getOrderSequence"),
        TEAM_LEADER_INCOME_DETAIL("tenantadmin-api/authsec/teammgmt/monitorIncomeSummary/info"),
        /**
         * Needs pathParams key "id", e.g. {"id":"3"} gives ".../teammgmt/team/3".
         */
        TEAM_LEADER_DEL_TEAM("tenantadmin-api/authsec/teammgmt/team/{id}"),
        /**
         * The paths of this and LOAD_INVITED_USERS differ by one letter: findInviteUsers versus
         * findInvitedUsers.
         */
        LOAD_INVITED_USERS_LIST("basis-api/authsec/usermgmt/findInviteUsers"),
        LOAD_INVITED_USERS("basis-api/authsec/usermgmt/findInvitedUsers"),
        TEAM_MEMBER_QUIT_TEAM("tenantadmin-api/authsec/teammgmt/teammember/user"),

        /*
        拼团
         */
        LOAD_BUYER_TEAMBUY_ORDERS("e-order-api/authsec/orderapi/buyer/teambuy/orders"),
        GET_GROUP_GOODS_BRIEF("e-goods-api/authsec/activity/goods/detail"),
        /**
         * The key is "_teamBuyingId" with its case and underscore; url() matches placeholder keys
         * exactly.
         */
        GET_GROUP_BUY_DETAIL("e-purchase-api/noauth/teambuy/{_teamBuyingId}"),
        REQUEST_CREATE_GROUP_BUY_ORDER("e-purchase-api/authsec/teambuy/open/submitconfirm"),
        ADD_GROUP_BUY_SHARE_RECORD("e-purchase-api/authsec/teambuying/teambuying/share"),
        GET_GROUP_BUY_SHARE_RECORD("e-purchase-api/authsec/teambuying/teambuying/shares"),
        GET_GROUP_BUY_SHARE_REWARD("e-purchase-api/authsec/teambuying/teamshare/receive"),
        /**
         * Needs pathParams key "orderId" exactly, in camel case.
         */
        GET_GROUP_BUY_ORDER_DETAIL("e-purchase-api/noauth/teambuy/order/{orderId}"),
        /**
         * Last constant, with no trailing comma; a new constant added after it needs a comma here
         * before the semicolon.
         */
        CREATE_EMPTY_GROUP("e-purchase-api/authsec/teambuy/open")
        ;
        /**
         * Set only by the constructor and never changed afterwards.
         */
        private String subUrl;

        /**
         * Enum constructors are implicitly private, so paths exist only as the constants above.
         */
        API(String subUrl) {
            this.subUrl = subUrl;
        }

        /**
         * Returns the raw path with any placeholders still in it; LMApiParamModel.url() gives the
         * filled-in form.
         */
        public String subUrl() {
            return this.subUrl;
        }
    }
}
