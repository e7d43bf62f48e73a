/*
 * Holds the SDK's server endpoints as string constants, most built by appending a path to
 * DOMIN_WITH_VERSION. Only REPLACE_DOMIN, BG_URL_H5 and BG_URL_TEST_H5 are mutable. BGHttp
 * substitutes REPLACE_DOMIN for DOMIN when each request is made, so the constants keep the base
 * domain and are rewritten per call rather than rebuilt.
 */
package com.bg.sdk.common.http;

public class BGUrl {
    /**
     * Must stay a literal prefix of the endpoint URLs, because the domain swap in BGHttp is a
     * plain substring replace on this exact string.
     */
    public static final String DOMIN = "https://sdk.gamesdk.example";
    /**
     * Not final, but the dialog page constants below copy its value when the class initialises, so
     * assigning a new value later does not change them.
     */
    public static String BG_URL_H5 = "https://sdk_h5.gamesdk.example";
    /**
     * Does not contain DOMIN, so the substring swap in BGHttp would leave it unchanged.
     */
    public static final String BG_URL_SOCKET = "wss://ws.gamesdk.example";

    /**
     * Empty by default, which BGHttp treats as no replacement; a non-empty value replaces DOMIN in
     * every URL passing through post and download, logs included.
     */
    public static String REPLACE_DOMIN = "";

    public static String BG_URL_TEST_H5 = "";

    /**
     * The versioned endpoints share this prefix, for example BG_URL_INIT resolves to DOMIN
     * followed by "/v2/init/init".
     */
    public static final String DOMIN_WITH_VERSION = DOMIN + "/v2";
    public static final String BG_URL_INIT          = DOMIN_WITH_VERSION + "/init/init";

    /**
     * Built from DOMIN with the "/v2" segment written out, so it starts with the same prefix as
     * the versioned endpoints and follows the domain swap like them.
     */
    public static final String BG_URL_USER_AGREEMENT = DOMIN + "/v2/h5/protocol";
    /**
     * These two pages sit on a host that does not contain DOMIN, so the domain swap never touches
     * them.
     */
    public static final String BG_URL_USER_PRIVACY = "https://www.gamesdk.example/static/sdk-privacy.html";
    public static final String URL_USER_AGREEMENT = "https://www.gamesdk.example/static/privacy_common.html";

    //初始化
    public static final String BG_URL_START         = DOMIN_WITH_VERSION + "/device/start";

    public static final String BG_URL_FAST_ACCOUNT  = DOMIN_WITH_VERSION + "/user/fastAccount";
    public static final String BG_URL_LOGIN         = DOMIN_WITH_VERSION + "/user/login";
    public static final String BG_URL_PHONE_LOGIN   = DOMIN_WITH_VERSION + "/user/phone";
    public static final String BG_URL_LOGIN_OUT     = DOMIN_WITH_VERSION + "/user/loginOut";
    //红包信息接口地址
    public static final String BG_URL_RED_INFO = DOMIN_WITH_VERSION + "/redEnvelope/getRedPacketInfo";

    //用户个人信息查询地址
    public static final String BG_URL_QUERY_USER_INFO = DOMIN_WITH_VERSION + "/user/getInfo";

    //检查是否开启实名及防沉迷
    public static final String BG_URL_REALNAME = DOMIN_WITH_VERSION + "/util/realNameSwitch";

    //一键助手
    public static final String BG_URL_SHORTCUT = DOMIN_WITH_VERSION + "/util/quickApp";

    //验证码
    public static final String BG_URL_SEND_CODE = DOMIN_WITH_VERSION + "/verify/send";
    //账号修改密码地址
    public static final String BG_URL_SMS_ALTER_PASSWORD = DOMIN_WITH_VERSION + "/user/modify";

    //支付
    public static final String BG_URL_ORDER_STATUS = DOMIN_WITH_VERSION + "/payment/checkOrderStatus"; //过单接口
    public static final String BG_URL_PAY_CARD = DOMIN_WITH_VERSION + "/payment/payChooseInfo";
    public static final String BG_URL_PAY_ORDER = DOMIN_WITH_VERSION + "/payment/createOrder";
    //统计
    public static final String BG_URL_REPORT_CONFIG = DOMIN_WITH_VERSION + "/report/config";
    public static final String BG_URL_REPORT_SWITCH = DOMIN_WITH_VERSION + "/report/eventSwitch";
    public static final String BG_URL_REPORT_CH = DOMIN_WITH_VERSION + "/report/channelLog";
    public static final String BG_URL_REPORT_ACTION = DOMIN_WITH_VERSION + "/report/actionLog";
    public static final String BG_URL_ENTER_GAME = DOMIN_WITH_VERSION+"/report/roleEnterGame";// 角色进入游戏
    public static final String BG_URL_ROLE_CREATE = DOMIN_WITH_VERSION+"/report/roleCreate";// 角色创建
    public static final String BG_URL_ROLE_UPGRADE = DOMIN_WITH_VERSION+"/report/roleUpgrade" ;// 角色升级
    public static final String BG_URL_ROLE_ONLINE_TIME = DOMIN_WITH_VERSION+"/report/roleOnlineTime" ;// 角色游戏在线时长

    public static final String BG_URL_AD_LOTTERY_SWITCH = DOMIN_WITH_VERSION+"/casualGame/lotterySwitch";//刮刮乐抽卡开关
    public static final String BG_URL_AD_SWITCH = DOMIN_WITH_VERSION+"/casualGame/switch";//广告开关
    public static final String BG_URL_AD_USER_INFO = DOMIN_WITH_VERSION+"/casualGame/getInfo";//用户信息
    /**
     * Built from BG_URL_H5 rather than DOMIN, so these pages are outside the domain swap and keep
     * only the initial BG_URL_H5 value.
     */
    public static final String BG_URL_AD_TURBTABLE = BG_URL_H5+"/dialog/turntable";//转盘页面
    public static final String BG_URL_AD_INTEGRAL = BG_URL_H5+"/dialog/integral";//分数兑换折扣页面
    public static final String BG_URL_AD_COUPON = BG_URL_H5+"/dialog/videoCoupon";//领取优惠券页面
    public static final String BG_URL_AD_SHOP = BG_URL_H5+"/dialog/integralMall";//上架商品页面
    /**
     * Fixed asset address on its own host, outside the domain swap, as is the icon two lines
     * below.
     */
    public static final String BG_URL_AD_TURBTABLE_ICON = "https://assets.gamesdk.example/img/turntable.gif";//悬浮转盘Icon
    public static final String BG_URL_MINI_FLOAT_ICON = DOMIN_WITH_VERSION+"/casualGame/getResource";//各个悬浮Icon
    public static final String BG_URL_MINI_FLOAT_ICON_DEFAULT = "https://assets.gamesdk.example/img/default.gif";

    public static final String BG_URL_PAY_SWH = DOMIN_WITH_VERSION+"/payment/swh";

    //检查防沉迷
    public static final String  BG_URL_CHECK_AI = DOMIN_WITH_VERSION + "/user/checkAntiIndulgence";
    //小游戏
    public static final String  BG_URL_MINI_GAME = DOMIN_WITH_VERSION + "/util/miniGame";
    //用户反馈
    public static final String BG_URL_USER_FEEDBACK = DOMIN_WITH_VERSION+"/report/userFeedback";
    //检查游戏版本更新
    public static final String BG_URL_CHECK_VERSION = DOMIN_WITH_VERSION + "/util/checkVersion";
    /**
     * Lives under "/popup/" while the version check above lives under "/util/"; both share the
     * versioned prefix.
     */
    public static final String BG_URL_FORCE_UPDATE = DOMIN_WITH_VERSION + "/popup/forceUpgrade";
    //热更新
    public static final String BG_URL_HOT_FIX = DOMIN_WITH_VERSION + "/util/hotUpdate";
    //采集日志
    public static final String BG_URL_LOG = DOMIN_WITH_VERSION + "/report/log";
    //分包采集日志
    public static final String BG_URL_QUICK_DATA = DOMIN_WITH_VERSION + "/report/quickData";
}
