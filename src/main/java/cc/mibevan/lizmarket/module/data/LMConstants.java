/*
 * Holds app-wide constant values: server and event keys, numeric codes for data, order, refund,
 * after-sales, team and notification states, payment result codes, request and message codes, file
 * names and storage paths. Nearly all are compile-time constants, which Java copies into the
 * classes that read them, so reading them never initializes this class. The PATH_ fields are
 * different: they are computed once, when the class is first initialized, by asking the running
 * application for its directories. So no PATH_ field may be read before
 * LizMarketApplication.getApp() returns a usable instance.
 */
package cc.mibevan.lizmarket.module.data;

import android.os.Environment;

import cc.mibevan.lizmarket.LizMarketApplication;

import java.io.File;

public class LMConstants {

    /**
     * http response data wrapper constant
     */
    public static final String API_ERROR_INVALID_GRANT = "invalid_grant";

    /**
     * event dispatcher constant
     */
    public static final String KEY_ADD_CUSTOMER_ADDRESS_RESULT = "KEY_ADD_CUSTOMER_ADDRESS_RESULT";

    /**
     * data type
     */
    public static final int DATA_TYPE_HOME = 1;
    public static final int DATA_TYPE_CATEGORY = 2;


    /**
     * data type declaration
     */
    public static final int PRODUCT_TYPE_ON_SALE = 1;
    public static final int PRODUCT_TYPE_STOCK_OUT = 2;
    public static final int PAYMENT_METHOD_WECHAT = 3;
    public static final int PAYMENT_METHOD_ALIPAY = 4;
    /**
     * An int field left at its default of 0 equals ORDER_LIST_TYPE_AGENT, not the buyer list.
     */
    public static final int ORDER_LIST_TYPE_AGENT = 0;
    public static final int ORDER_LIST_TYPE_BUYER = 1;
    public static final int AFTER_SALES_RECORD_TYPE = 1;
    /**
     * Return-and-refund is 0 and reissue is 2, and 1 is held by AFTER_SALES_RECORD_TYPE just
     * above, so the three values stay distinct if they are tested together.
     */
    public static final int APPLY_SALESR_ETURN_REFUND_TYPE = 0;
    public static final int APPLY_REISSUE_TYPE = 2;
    /**
     * 0: 未退款
     * 1: 已提交退款申请（退款中）
     * 2: 已退款
     * 3: 退款失败
     */
    public static final int REFUND_STATUS_UNREFUND = 0;
    public static final int REFUND_STATUS_REFUNDING = 1;
    public static final int REFUND_STATUS_REFUND = 2;
    public static final int REFUND_STATUS_REFUND_FAILED = 3;
    /**
     * 退换货详情tab定义
     * 0：申请退款
     * 1:拒绝退款  2：拒绝退货  3：待退货  4：待验货  5：等待代理商签收  6：退款中（等待退款）  7：已退款（退货退款）  8：已退款（换货未发货）  9：已换货
     * 10：撤销申请   11：退款失败    12：拒绝换货
     */
    public static final int RETURN_STATE_APLLY_REFUND = 0;
    /**
     * Each RETURN_STATE value is the index given for it in the tab definition above, from 0 to 12,
     * so renumbering one changes which entry of that list it stands for.
     */
    public static final int RETURN_STATE_REFUSE_AMOUNT = 1;
    public static final int RETURN_STATE_REFUSE_GOODS = 2;
    public static final int RETURN_STATE_WAIT_RETURN_GOODS = 3;
    public static final int RETURN_STATE_WAIT_INSPECT_GOOD = 4;
    public static final int RETURN_STATE_WAIT_SIGN_FOR_GOODS = 5;
    public static final int RETURN_STATE_REFUNDING_AMOUNT = 6;
    public static final int RETURN_STATE_AMOUNT_REFUNDED = 7;
    public static final int RETURN_STATE_REISSUE_REFUNDED = 8;
    public static final int RETURN_STATE_EXCHANGE_REFUNDED = 9;
    public static final int RETURN_STATE_REVOKED = 10;
    public static final int RETURN_STATE_REFUND_AMOUNT_FAIL = 11;
    public static final int RETURN_STATE_REFUSE_REISSUE = 12;
    /**
     * order list tab type
     */
    public static final int ORDER_STATUS_ALL = 0;
    /**
     * Tab values run from 0 to 9, with 0 meaning every order; 8 and 9 are the two group-buy
     * states.
     */
    public static final int ORDER_STATUS_UNPAID = 1;
    public static final int ORDER_STATUS_NOT_SHIPPED_YET = 2;
    public static final int ORDER_STATUS_CLOSED_ORDER_BY_BUYER = 3;
    public static final int ORDER_STATUS_CLOSED_ORDER_BY_SELLER = 4;
    public static final int ORDER_STATUS_UNCONFIRMED = 5;
    public static final int ORDER_STATUS_NOT_APPRAISED = 6;
    public static final int ORDER_STATUS_END = 7;
    public static final int ORDER_STATUS_GROUP_BUY_ING = 8;
    public static final int ORDER_STATUS_GROUP_BUY_DEFEATED = 9;
    /**
     * Alipay result status codes
     */
    public static final String ALIPAY_RESULT_STATUS_SUCCESS = "9000";       //返回码为9000时，则代表支付成功
    /**
     * The result codes are strings, not ints, so a check against them must use equals rather than
     * ==.
     */
    public static final String ALIPAY_RESULT_STATUS_PROCESSING = "8000";     //订单正在处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
    public static final String ALIPAY_RESULT_STATUS_FAILED = "4000";       //订单支付失败
    public static final String ALIPAY_RESULT_STATUS_REAPPLY = "5000";       //重复请求
    public static final String ALIPAY_RESULT_STATUS_USER_CANCEL = "6001";   //用户中途取消
    public static final String ALIPAY_RESULT_STATUS_NETWORK_ERROR = "6002"; //网络连接出错
    public static final String ALIPAY_RESULT_STATUS_UNKNOW = "6004";        //支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
    /**
     * The two permission request codes differ, so a permission result can be matched to the
     * request that caused it; a new code must not reuse either value.
     */
    public static final int PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 0x1000;
    public static final int PERMISSION_REQUEST_CODE_READ_PHONE_STATE = 0x1001;

    // 用户微信公众号绑定
    public static final int  WECHAT_AUTH_REQUEST_LOGIN = 0x01;
    /**
     * Login and bind have separate codes, so the two authorization requests can be told apart when
     * a result comes back.
     */
    public static final int  WECHAT_AUTH_REQUEST_BIND = 0x02;

    // 广告播放时长（单位s）
    public static final int AD_SKIP_TIME_S = 3;

    /**
     * The three INTERNAL paths lie in the app's own directory from getExternalFilesDir, or from
     * getFilesDir when external storage is unavailable, which the platform removes with the app.
     */
    public static final String PATH_INTERNAL_BASE = appFilesPath("");
    public static final String PATH_INTERNAL_PICTURES = appFilesPath(Environment.DIRECTORY_PICTURES);
    public static final String PATH_INTERNAL_DOWNLOADS = appFilesPath(Environment.DIRECTORY_DOWNLOADS);

    /**
     * Returns the absolute path of the given subdirectory in the app's external files area. If
     * getExternalFilesDir returns null, as it does when shared storage is not mounted, it uses the
     * same subdirectory under the internal files directory instead.
     */
    private static String appFilesPath(String type) {
        // This runs during static initialization, so the application instance must already exist
        // when any PATH_ field is first read.
        File dir = LizMarketApplication.getApp().getExternalFilesDir(type);
        if (dir == null) {
            // The fallback File is only a path; nothing here creates the directory, so code that
            // writes there must create it first.
            dir = new File(LizMarketApplication.getApp().getFilesDir(), type);
        }
        return dir.getAbsolutePath();
    }

    /**
     * Unlike the INTERNAL paths, this points into shared public storage under Vendor/LizMarket, so
     * its contents are not removed with the app.
     */
    public static final String PATH_EXTERNAL_BASE = Environment.getExternalStoragePublicDirectory("").getAbsolutePath() + File.separator + "Vendor" + File.separator + "LizMarket";
    public static final String PATH_LOG = PATH_EXTERNAL_BASE + File.separator + "Log";
    /**
     * Static fields are initialized in textual order, so this field and PATH_LOG must stay below
     * the fields they build on. If such a field were read before its base, through the class name,
     * the base would still be null and the path would begin with "null".
     */
    public static final String PATH_AD_PICTURE = PATH_INTERNAL_PICTURES + File.separator + "ad_splash";

    // 海报文件名
    public static final String FILE_NAME_PRODUCT_JPG = "product.jpg";
    /**
     * Poster names are bare file names with no directory part.
     */
    public static final String FILE_NAME_SHARE_PRODUCT_JPG = "share_product.jpg";
    public static final String FILE_NAME_INVITATION_JPG = "invitation.jpg";
    public static final String FILE_NAME_STORE_BACKGROUND_JPG = "store_background.jpg";
    public static final String FILE_NAME_STORE_JPG = "store.jpg";
    public static final String FILE_NAME_TEAM_LOGO_JPG = "team_logo.jpg";
    public static final String FILE_NAME_MINI_PROGRAM_QRCODE_JPG = "mini_program_qrcode.jpg";

    /**
     * The action string is the package-qualified activity name, so the sender and the receiver of
     * this broadcast must both use this constant.
     */
    public static final String BROADCAST_WXPAYENTRYACTIVITY = "cc.mibevan.lizmarket.WXPayEntryActivity";


    /**
     * Each USER_UI value equals its own field name, so the stored or logged text matches the
     * constant's name.
     */
    public static final String USER_UI_010811102 = "USER_UI_010811102";    //查看被锁定采供关系的订单
    public static final String USER_UI_010811103 = "USER_UI_010811103";    //处理订单
    public static final String USER_UI_010811104 = "USER_UI_010811104";    //发货
    public static final String USER_UI_010811105 = "USER_UI_010811105";    //查看订单详情
    public static final String USER_UI_010811202 = "USER_UI_010811202";    //去支付
    public static final String USER_UI_010811203 = "USER_UI_010811203";    //确认收货
    public static final String USER_UI_010811204 = "USER_UI_010811204";    //申请退款
    public static final String USER_UI_010811205 = "USER_UI_010811205";    //退款
    public static final String USER_UI_010811206 = "USER_UI_010811206";    //查看订单详情
    public static final String USER_UI_010811207 = "USER_UI_010811207";    //评价
    public static final String USER_UI_010811302 = "USER_UI_010811302";    //分享记录： 分享购买 动态码
    public static final String USER_UI_010811303 = "USER_UI_010811303";    //分享记录： 取消订单--- 只能是买方自己。
    public static final String USER_UI_010811304 = "USER_UI_010811304";    //分享记录： 继续支付
    public static final String USER_UI_010811305 = "USER_UI_010811305";    //分享记录： 分享继续支付
    public static final String USER_UI_010811306 = "USER_UI_010811306";    //分享记录： 催促拼单
    public static final String USER_UI_010811307 = "USER_UI_010811307";    //售后列表页查看订单详情
    public static final String USER_UI_010811308 = "USER_UI_010811308";    //我的总下单详情页： 状态更改，支付按钮
    public static final String USER_UI_010811309 = "USER_UI_010811309";    //我的总下单详情页： 状态更改，取消按钮，只能是 买方。

    // 微信分享
    public static final int SHARE_WECHAT_TYPE_MINI_PROGRAM = 1;
    public static final int SHARE_WECHAT_TYPE_H5 = 2;
    public static final String MIBEVAN_KEYWORD = "user@vendor.example";
    /**
     * This is a relative page path with no leading slash.
     */
    public static final String GroupBuyShareUrl = "pages/activity/groupBuy/index";
    // 小程序自定义参数常量
    public static final String OPTION_CODE_PAGE_PATH = "PAGE_PATH";
    /**
     * Like OPTION_CODE_PAGE_PATH, each option key's value equals its name.
     */
    public static final String OPTION_CODE_IMAGE_URL = "IMAGE_URL";
    public static final String OPTION_CODE_COMMISSION_AMOUNT = "COMMISSION_AMOUNT";

    // 首页购买推荐商品数量
    public static final int STORE_SUGGEST_PRODUCTS_SIZE = 3;

    // 性别
    public static final int SEX_MALE = 0;
    public static final int SEX_FEMALE = 1;

    //用户是否是海外用户
    public static final int ABROAD_FLAG_0 = 0;
    public static final int ABROAD_FLAG_1 = 1;
    public static final int ABROAD_FLAG_2 = 2;

    // 消息类型
    public static final String SYSTEM_TYPE = "1";
    /**
     * SYSTEM_TYPE is the string "1", while the notification types are ints from 20 to 23, so
     * values of the two kinds cannot be compared directly.
     */
    public static final int NOTIFICATION_TYPE_ACTIVITY_PREMONITION = 20;
    public static final int NOTIFICATION_TYPE_SYSTEM = 21;
    public static final int NOTIFICATION_TYPE_DELIVERY = 22;
    public static final int NOTIFICATION_TYPE_COMMISSION = 23;

    // 拼团状态
    public static final int TEAM_STATUS_WAIT_TO_APPLY = 1;  //待申请
    /**
     * Team statuses start at 1, so a zero value matches none of them.
     */
    public static final int TEAM_STATUS_WAIT_TO_CHECK = 2;  //待审核
    public static final int TEAM_STATUS_CHECK_PASSED = 3;  //审核通过
    public static final int TEAM_STATUS_CHECK_UNPASSED = 4;  //审核不通过
    public static final int TEAM_STATUS_DISSOLVED = 5;  //拼团解散

    // 拼团成员身份
    public static final int TEAM_MEMBER_TYPE_LEADER = 1;    //团长
    /**
     * Member types are 1 and 2, so 0 matches neither.
     */
    public static final int TEAM_MEMBER_TYPE_MEMBER = 2;    //团员
    public static final int MSG_WHAT_START_GUIDE_ACTIVITY = 2001;
    /**
     * Each start message is an offset from the guide message, giving 2001, 2002, 2003 and 2004, so
     * the what values stay unique and consecutive.
     */
    public static final int MSG_WHAT_START_ADVERTISEMENT_ACTIVITY = MSG_WHAT_START_GUIDE_ACTIVITY + 1;
    public static final int MSG_WHAT_START_LOGIN_ACTIVITY = MSG_WHAT_START_GUIDE_ACTIVITY + 2;
    public static final int MSG_WHAT_START_MAIN_ACTIVITY = MSG_WHAT_START_GUIDE_ACTIVITY + 3;
    /**
     * Both are key strings equal to their own names; keeping them here lets the code that writes
     * an entry and the code that reads it use one value.
     */
    public static final String success_refund_amount = "success_refund_amount";
    public static final String APPLY_TYPE = "APPLY_TYPE";
}
