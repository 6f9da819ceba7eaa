/*
 * Exposes the backend calls as RxJava Observables, each forwarding to the ApiService obtained
 * through the inherited getService(). One instance is created lazily with double-checked locking,
 * and the class keeps no other state, so callers subscribe to and schedule the returned
 * Observables themselves. Signed calls take sign, t and s strings the caller has already computed.
 * Most methods pass their arguments straight through; loginWechat and getRedPocketRecords add
 * fixed values, and updateUserInfo turns a positional list into a form map.
 */
package com.quaberel.xigua.api;

import android.support.v4.util.ArrayMap;

import com.quaberel.xigua.common.base.BaseRetrofitClient;
import com.quaberel.xigua.common.bean.response.AlipayRechargeResponse;
import com.quaberel.xigua.common.bean.response.AlipayWithdrawResponse;
import com.quaberel.xigua.common.bean.response.BaseBean;
import com.quaberel.xigua.common.bean.response.CreateRedPocketResponse;
import com.quaberel.xigua.common.bean.response.HistoryResponse;
import com.quaberel.xigua.common.bean.response.IdCardInfoResponse;
import com.quaberel.xigua.common.bean.response.LoginResponse;
import com.quaberel.xigua.common.bean.response.MyCreateRedListResponse;
import com.quaberel.xigua.common.bean.response.TemplateDetailResponse;
import com.quaberel.xigua.common.bean.response.TemplateListResponse;
import com.quaberel.xigua.common.bean.response.UserInfoResponse;
import com.quaberel.xigua.common.bean.response.WechatRechargeResponse;

import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Process-wide wrapper over ApiService; get it through getInstance(), since the
 * constructor is private.
 */
public class ApiModel extends BaseRetrofitClient<ApiService> {

    /**
     * volatile ensures that a thread seeing a non-null value also sees a fully built object, which
     * the unlocked first check in getInstance relies on.
     */
    private volatile static ApiModel instance;

    @Override
    protected Class<ApiService> getServiceClass() {
        return ApiService.class;
    }

    private ApiModel() {

    }

    public static ApiModel getInstance() {
        // The outer check skips locking once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (ApiModel.class) {
                if (instance == null) {
                    instance = new ApiModel();
                }
            }
        }
        return instance;
    }

    public Observable<LoginResponse> loginWechat(String code,String RegistrationID) {
        // The type field is always sent as the string 1.
        return getService().loginWechat(code, "1",RegistrationID);
    }

    public Observable<TemplateListResponse> getTemplates(int id, int page) {
        // id and page go out as query parameters of a GET.
        return getService().getTemplates(id, page);
    }


    public Observable<TemplateDetailResponse> getTemplateDetail(String id) {
        return getService().getTemplateDetail(id);
    }

    public Observable<UserInfoResponse> getUserInfo(String token) {
        return getService().getUserInfo(token);
    }

    public Observable<HistoryResponse> getHistory(String token, int type, int page, int number) {
        // All four values go as form fields of one POST.
        return getService().getHistory(token, type, page, number);
    }

    /**
     * The last three arguments fill the sign, t (timestamp) and s (nonce) headers in that order.
     * The same holds for the other signed calls below.
     */
    public Observable<WechatRechargeResponse> wechatRecharge(String token, String price, String sign, String t, String s) {
        return getService().payWechat(token, price, sign, t, s);
    }

    public Observable<AlipayRechargeResponse> alipayRecharge(String token, String price, String sign, String t, String s) {
        return getService().payAlipay(token, price, sign, t, s);
    }

    /**
     * token comes last here and also last in the interface, after the three headers.
     */
    public Observable<BaseBean> submitPaymentNotice(String orderId, String sign, String t, String s, String token) {
        return getService().submitPaymentNotice(orderId, sign, t, s, token);
    }

    public Observable<AlipayWithdrawResponse> alipayWithdraw(String realName, String amount, String account, String token, String sign, String t, String s) {
        // Argument order matches transferToAlipay exactly, with token after account.
        return getService().transferToAlipay(realName, amount, account, token, sign, t, s);
    }

    public Observable<BaseBean> wechatWithdraw(String realName, String amount, String mobile, String mch_id, String sign, String t, String s) {
        // mch_id is sent in the form field named code.
        return getService().transferToWechat(realName, amount, mobile, mch_id, sign, t, s);
    }

    // Only the last three arguments are sent, as the sign, t and s headers
    public Observable<BaseBean> pingPayment(String amount, String token, String order_id, String user_id, String sign, String t, String s) {
        return getService().pingPayment(sign, t, s);
    }

    public Observable<BaseBean> getRedPocketRecords(String redPocketId, int page, String sign, String t, String s) {
        // The page size is fixed at 20 in the num field, and redPocketId fills the field named
        // token.
        return getService().getRedPocketRecords(redPocketId, page, 20, sign, t, s);
    }

    public Observable<MyCreateRedListResponse> getMyRedPocketList(String token, int page, String sign, String t, String s) {
        return getService().getMyRedPocketList(token, page, sign, t, s);
    }

    /**
     * fields is read by position, from index 0 as company through index 11 as vdian. Empty strings
     * are left out, and indexes past 11 match no case; e.g. A, empty, B gives company=A and
     * mobile=B, plus the token.
     */
    public Observable<BaseBean> updateUserInfo(List<String> fields, String token) {
        // ArrayMap keeps this map of at most thirteen entries compact.
        Map<String, String> resultMap = new ArrayMap<>();
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).length() != 0)
                switch (i) {
                    case 0:
                        resultMap.put("company", fields.get(i));
                        break;
                    case 1:
                        resultMap.put("user_name", fields.get(i));
                        break;
                    case 2:
                        resultMap.put("mobile", fields.get(i));
                        break;
                    case 3:
                        resultMap.put("tel", fields.get(i));
                        break;
                    case 4:
                        resultMap.put("qq", fields.get(i));
                        break;
                    case 5:
                        resultMap.put("weixin", fields.get(i));
                        break;
                    case 6:
                        resultMap.put("email", fields.get(i));
                        break;
                    case 7:
                        resultMap.put("address", fields.get(i));
                        break;
                    case 8:
                        resultMap.put("weibo", fields.get(i));
                        break;
                    case 9:
                        resultMap.put("homepage", fields.get(i));
                        break;
                    case 10:
                        resultMap.put("taobao", fields.get(i));
                        break;
                    case 11:
                        resultMap.put("vdian", fields.get(i));
                        break;
                }
        }
        // The token is added after the loop so it is always sent, even when every field is empty.
        resultMap.put("token", token);
        return getService().updateUserInfo(resultMap);
    }

    public Observable<IdCardInfoResponse> getBusinessCard(String token) {
        return getService().getBusinessCard(token);
    }

    public Observable<CreateRedPocketResponse> createRedPocket(String token, String price, String count, String ad_url, String ad_img, String intro, String sign, String t, String s) {
        // ad_url travels in the form field named ad_img_url; the other arguments keep their own
        // names.
        return getService().createRedPocket(token, price, count, ad_url, ad_img, intro, sign, t, s);
    }

}
