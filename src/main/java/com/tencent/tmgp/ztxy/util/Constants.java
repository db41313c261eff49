/*
 * Holds the server base address plus the endpoint paths, storage key names and integer event codes
 * that the app shares. BASE_URL is a non-final static, so it can be reassigned at runtime
 * (SecretReceiver does this), and any code that reads it after the change sees the new host. Each
 * path string holds either a ct/ac query pair or a /mobile route, and none includes a host. The
 * String keys name stored entries read through SPUtils, such as TOKEN in APPUtils.isLogin and
 * IS_SHOW_BANNED in APPUtils.userBanned.
 */
package com.tencent.tmgp.ztxy.util;

/**
 * 接口地址 常量
 */

public class Constants {

    /*****************************   接口地址    ****************************************/
    public static String BASE_URL = "https://www.service.example";

    /**
     * These key strings are the names under which values are persisted, so renaming one leaves the
     * values already stored under the old name unreadable through the new constant.
     */
    public final static String LOGIN_TYPE = "login_type";

    /**
     * APPUtils.isLogin treats the mere presence of this key as being logged in, so logging out has
     * to remove the entry rather than just blank its value.
     */
    public final static String TOKEN = "token";

    public final static String UID = "uid";

    public final static String ISFIRSTINSTALL = "isFirstInstall";

    public final static String INSTALL_TIME = "install_time";

    public final static String SHOW_NAME = "show_name";

    public final static String IS_ANOYMITY = "isAnonymity";

    public final static String IS_ANOYMITY_TIME= "isAnonymityTime";

    public final static String IS_ANOYMITY_BIND= "isAnonymityBind";

    public final static String ISTODAYSHOWUP= "istodayshowup";

    /**
     * APPUtils.userBanned reads this with a default of false and sets it to true after showing the
     * ban dialog, so the dialog appears only once until the entry is reset.
     */
    public final static String IS_SHOW_BANNED = "isShowBanned";

    public final static String ISBINDALIPAY = "isbindalipay";

    public final static String ISBINDPHONE = "isbindphone";


    /*获取首页地址*/
    public final static String APP_LAUNCH = "/?ct=azindex&ac=index";

    /* 账号密码登录*/
    public final static String LOGIN = "/?ct=azlogin&ac=index";

    /* SVIP状态*/
    public final static String SVIP = "/?ct=azmember&ac=getVipStatus";

    /* 获取SVIP链接*/
    public final static String getGoSVipUrl = "/?ct=azgame&ac=getGoSVipUrl";

    /* 账号注册*/
    public final static String REGISTER = "/?ct=azregister&ac=index";

    /* 获取验证码 */
    public final static String GET_CODE = "?ct=azregister&ac=getVcode";


    /***
     * 游戏
     ****/
    /* 获取游戏登录地址*/
    public final static String GAME_URL = "/?ct=azgame&ac=getLoginGameUrl";

    /***
     * 图标活动
     ***/
    /*获取活动列表*/
    public final static String GETLBLIST = "/?ct=azlb&ac=getLbList";
    /*领取活动*/
    public final static String RECEIVELB = "/?ct=azlb&ac=receiveLb";

    /***
     * 充值购买
     ***/
    /*订单操作*/
    public final static String OPERAORDER = "/?ct=azmember&ac=operaOrder";
    /*获取支付方式*/
    public final static String GETPAYMENTINFO = "/?ct=azpay&ac=getPaymentInfo";
    /*获取支付通道*/
    public final static String PAYMENT_LIST = "/?ct=azpay&ac=getPaymentList";

    /***
     * 绑定手机
     ***/
    /*获取用户信息*/
    public final static String GET_MEMBER_INFO = "/?ct=azmember&ac=getMemberInfo";
    /*绑定ID*/
    public final static String BINDID = "/?ct=azmember&ac=bindId";
/*
    发送CODE*/
    public final static String BINDPHONESENDCODE = "/mobile/?ct=sendCode&ac=bindPhoneSendCode";
    /*发送CODE*/
    public final static String SENDMOBILECODE = "/mobile/?ct=sendCode&ac=sendMobileCode";

    /***
     * 客服中心
     ***/
    /*获取客服信息*/
    public final static String GETCUSTOMERSERVICE = "/?ct=azgame&ac=getCustomerService";

    /***
     * 系统消息
     ***/
    /*获取消息列表*/
    public final static String GETNEWSPAGELIST = "/?ct=aznews&ac=getNewsPageList";


    /***
     * 兑换提现
     ***/
    /*用户金币兑换游戏币*/
    public final static String EXCHANGE = "/?ct=azmember&ac=exchange";
    /*提现*/
    public final static String WITHDRAW = "/?ct=azmember&ac=withdraw";
    /*获取账户流水列表*/
    public final static String GETWALLETDETAILLIST = "/?ct=azmember&ac=getWalletDetailList";
    /*获取用户所有货币*/
    public final static String GETWALLETLIST = "/?ct=azmember&ac=getWalletList";
    /*获取用户支付宝绑定信息*/
    public final static String GETUSERBINDALIPAYINFO = "/?ct=azmember&ac=getUserBindAlipayInfo";
    /*绑定支付宝*/
    public final static String BINDALIPAY = "/?ct=azmember&ac=bindAlipay";
    /*发送手机验证码*/
    public final static String BINDALIPAYSENDCOD = "/?ct=azmember&ac=bindAlipaySendCode";
    /*修改账户*/
    public final static String EDITBINDALIPAY = "/?ct=azmember&ac=editBindAlipay";

    /*领取CDKEY礼包码*/
    public final static String RECEIVECDKCARDS = "/?ct=azmember&ac=receiveCDKCards";

    /*获取用户金币*/
    public final static String GETMONEY = "/?ct=azmember&ac=getMoney";

    /*获取验证码*/
    public final static String CAPTCHA = "/mobile/?ct=captcha";

    /*校验验证码*/
    public final static String CHECKCODE ="/mobile/?ct=captcha&ac=checkCode";

    /*APP注册*/
    public final static String MINIAPPREG = "/mobile/?ct=user&ac=appReg";

    /**
     * Holds the same path as MINIAPPREG, so either constant reaches the same route.
     */
    public final static String TEST = "/mobile/?ct=user&ac=appReg";


    /**
     * Unlike the ct/ac routes, this is a path-only route with no query string.
     */
    public final static String ANY_LOGIN = "/mobile/login/anyLogin";

    /**
     * A key name string, not an endpoint path.
     */
    public final static String FCM = "fcm";
    /* 姓名 */
    public final static String NAME = "name";
    /* 头像 */
    public final static String AVATAR = "avatar";


    /* 后台-apk包 下载信息 */
    public final static String DOWNLOAD_URL = "download_url";

    /*兑换商品*/
    public final static String EXCHANGEGOODS = "/?ct=shop&ac=exchangeGoods";

    //绑定手机
    public final static int BIND_PHONE = 20;

    /**
     * Integer event code. Subscribers tell events apart by these numbers, so the values 12, 19 and
     * 30 used for EVENT_PTB, EVENT_NETWORK and EVENT_FORCE_LOGOUT have to stay distinct from each
     * other.
     */
    public final static int EVENT_PTB = 12;

    public final static int EVENT_NETWORK = 19;

    /*我的活动券列表*/
    public final static String MYACTIVITYTICKETLIST ="/?ct=azmember&ac=myActivityTicketList";

    /*我的积分商品列表*/
    public final static String  MYINTEGRALGOODSLIST = "/?ct=azmember&ac=myIntegralGoodsList";

    /*零元免单*/
    public final static String WITHDRAWTOCOIN = "/?ct=azmember&ac=withdrawToCoin";

    /*零元取消*/
    public final static String WITHDRAWTOCANCEL = "/?ct=azmember&ac=withdrawToCancel";

    /**
     * 支付宝获取地址
     */
    public final static String applicationTreasurePayOrder = "/mobile/AppGame/applicationTreasurePayOrder";

    /**
     * 支付宝支付成功回调
     */
    public final static String applicationTreasureCallback = "/mobile/Callback/applicationTreasureCallback";

    /*一键登录*/
    public final static String ONELogin = "/mobile/login/phoneOneClickLogin";

    /*获取登录按钮*/
    public final static String LOGIN_BTN = "/mobile/activation/getLoginBtn";

    /**
     * MyJpushReceicer wraps this code in an Evnet with the push message text and posts it sticky
     * when a push of type "3" arrives.
     */
    public final static int EVENT_FORCE_LOGOUT = 30;

    public final static String BINS_PHONE_ACCOUNT = "/mobile/any/bindPhoneAccount";

    /*激活*/
    public final static String ACTIVATION = "/mobile/activation/index";

    /*每日激活任务*/
    public final static String ACTIVATION_CRON = "/mobile/?ct=Activation&ac=cron";

    //检查安装权限
    public final static int INSTALL_PERMISS_CODE = 213;

}
