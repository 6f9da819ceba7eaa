/*
 * Holds the server base address, the relative endpoint paths that ApiService's annotations take,
 * and two absolute page addresses. The paths are compile-time constants, as annotation values must
 * be, while SERVER is read once when the interface is initialised.
 */
package com.quaberel.xigua.api;

public interface ApiPaths {

    String BASE_URL = "https://api.poster.example/";

    /**
     * The server the app talks to: the system property xigua.server, else BASE_URL. Runs and tests
     * point it at the stub server on this machine.
     */
    String SERVER = System.getProperty("xigua.server", BASE_URL);

    /**
     * Paths carry no leading slash, so Retrofit resolves them beneath the base url's own path
     * rather than from the host root.
     */
    String AD_LIST_PATH = "index/Template/ad_list";

    String WECHAT_LOGIN_PATH = "index/Login/wechatLogin";
    String LOGOUT_PATH = "index/Login/loginOut";

    String TEMPLATE_PATH = "index/Template/template";

    String TEMPLATE_DETAIL_PATH = "index/Template/template_details";

    String TEMPLATE_CREATE_PATH = "index/Template/create";

    String USER_UPDATE_PATH = "index/User/upd";

    String BUSINESS_CARD_PATH = "index/User/business_card";

    String USER_DR_PATH = "index/User/dr";

    String WECHAT_PAY_PATH = "index/Payment/weChatPay";

    String ALIPAY_PATH = "index/Payment/alipay";
    String PAYMENT_TEST_PATH = "index/Payment/test";
    String WEIXIN_TRANSFER_PATH = "index/Payment/weixinTransfer";
    String TRANSFER_PATH = "index/Payment/transfer";

    String REDPACKET_CREATE_PATH = "index/Redpacket/create";
    String REDPACKET_GET_PATH = "index/Redpacket/get";
    String REDPACKET_GET_LIST_PATH = "index/Redpacket/get_list";
    String REDPACKET_MY_LIST_PATH = "index/Redpacket/redpacket_list";


    String USER_INFO_PATH = "index/User/user_info";
    String NOTICE_PATH = "index/Payment/notice";

    String FILE_UPLOAD_PATH = "index/File/file";

    /**
     * These are absolute addresses that SERVER does not affect.
     */
    String FAQ_URL = "http://www.poster.example/faq.html";
    String AGREEMENT_URL = "http://www.poster.example/agreement.html";

}
