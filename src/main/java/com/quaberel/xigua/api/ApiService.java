/*
 * Declares the backend endpoints for Retrofit, each returning an RxJava Observable of the response
 * bean and bound to an ApiPaths path. Form-encoded POSTs send values as @Field entries, and signed
 * calls add sign, t and s as request headers. ApiModel wraps most of these methods, sometimes
 * under different names.
 */
package com.quaberel.xigua.api;

import com.quaberel.xigua.common.bean.response.AlipayRechargeResponse;
import com.quaberel.xigua.common.bean.response.AlipayWithdrawResponse;
import com.quaberel.xigua.common.bean.response.BaseBean;
import com.quaberel.xigua.common.bean.response.CreateRedPocketResponse;
import com.quaberel.xigua.common.bean.response.HistoryResponse;
import com.quaberel.xigua.common.bean.response.IdCardInfoResponse;
import com.quaberel.xigua.common.bean.response.LoginResponse;
import com.quaberel.xigua.common.bean.response.LogoutResponse;
import com.quaberel.xigua.common.bean.response.MyCreateRedListResponse;
import com.quaberel.xigua.common.bean.response.TemplateDetailResponse;
import com.quaberel.xigua.common.bean.response.TemplateListResponse;
import com.quaberel.xigua.common.bean.response.UserInfoResponse;
import com.quaberel.xigua.common.bean.response.WechatRechargeResponse;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {

    @POST(ApiPaths.WECHAT_LOGIN_PATH)
    @FormUrlEncoded
    Observable<LoginResponse> loginWechat(@Field("code") String code, @Field("type") String type, @Field("RegistrationID") String RegistrationID);

    /**
     * Takes no parameters, so no token or signature goes with this POST.
     */
    @POST(ApiPaths.LOGOUT_PATH)
    Observable<LogoutResponse> logout();

    /**
     * The Java parameter type is sent as the query key id.
     */
    @GET(ApiPaths.TEMPLATE_PATH)
    Observable<TemplateListResponse> getTemplates(@Query("id") int type, @Query("page") int page);

    @GET(ApiPaths.TEMPLATE_DETAIL_PATH)
    Observable<TemplateDetailResponse> getTemplateDetail(@Query("template_id") String template_id);


    /**
     * Uses the same path as getRedPocketRecords, but sends redpacket_id and carries no signature
     * headers.
     */
    @POST(ApiPaths.REDPACKET_GET_LIST_PATH)
    @FormUrlEncoded
    Observable<BaseBean> getRedPocketList(@Field("redpacket_id") String redpacket_id, @Field("page") int page, @Field("num") int num);


    /**
     * Each argument becomes one form field, named as in its annotation.
     */
    @POST(ApiPaths.USER_DR_PATH)
    @FormUrlEncoded
    Observable<HistoryResponse> getHistory(@Field("token") String token, @Field("type") int type, @Field("page") int page, @Field("number") int number);


    /**
     * Retrofit places each argument by its annotation, so form fields and headers can be
     * interleaved in any order.
     */
    @POST(ApiPaths.REDPACKET_GET_LIST_PATH)
    @FormUrlEncoded
    Observable<BaseBean> getRedPocketRecords(@Field("token") String token,
                                             @Field("page") int page,
                                             @Field("num") int num,
                                             @Header("sign") String sign,
                                             @Header("t") String t,
                                             @Header("s") String s
    );


    /**
     * Signed like getRedPocketRecords, with token and page as form fields.
     */
    @POST(ApiPaths.REDPACKET_MY_LIST_PATH)
    @FormUrlEncoded
    Observable<MyCreateRedListResponse> getMyRedPocketList(@Field("token") String token,
                                                           @Field("page") int page,
                                                           @Header("sign") String sign,
                                                           @Header("t") String t,
                                                           @Header("s") String s
    );


    /**
     * amount is a String so the caller's text goes out unchanged; e.g. 0.10 is not turned into
     * 0.1.
     */
    @POST(ApiPaths.WECHAT_PAY_PATH)
    @FormUrlEncoded
    Observable<WechatRechargeResponse> payWechat(@Field("token") String token,
                                                 @Field("amount") String amount,
                                                 @Header("sign") String sign,
                                                 @Header("t") String t,
                                                 @Header("s") String s
    );

    /**
     * The code field receives what ApiModel.wechatWithdraw names mch_id, and no token field is
     * sent.
     */
    @POST(ApiPaths.WEIXIN_TRANSFER_PATH)
    @FormUrlEncoded
    Observable<BaseBean> transferToWechat(@Field("real_name") String real_name,
                                          @Field("amount") String amount,
                                          @Field("mobile") String mobile,
                                          @Field("code") String code,
                                          @Header("sign") String sign,
                                          @Header("t") String t,
                                          @Header("s") String s
    );

    /**
     * Both image fields are sent; ApiModel fills ad_img_url from its ad_url argument.
     */
    @POST(ApiPaths.REDPACKET_CREATE_PATH)
    @FormUrlEncoded
    Observable<CreateRedPocketResponse> createRedPocket(@Field("token") String token,
                                                        @Field("amount") String amount,
                                                        @Field("count") String count,
                                                        @Field("ad_img_url") String ad_img_url,
                                                        @Field("ad_img") String ad_img,
                                                        @Field("intro") String intro,
                                                        @Header("sign") String sign,
                                                        @Header("t") String t,
                                                        @Header("s") String s);

    @POST(ApiPaths.USER_UPDATE_PATH)
    @FormUrlEncoded
    Observable<BaseBean> updateUserInfo(@FieldMap Map<String, String> params);

    /**
     * A plain GET with no parameters or headers.
     */
    @GET(ApiPaths.AD_LIST_PATH)
    Observable<BaseBean> getAdList();

    /**
     * token is the only input.
     */
    @POST(ApiPaths.USER_INFO_PATH)
    @FormUrlEncoded
    Observable<UserInfoResponse> getUserInfo(@Field("token") String token);


    /**
     * Not form-encoded and has no fields, so only the three signature headers are sent.
     */
    @POST(ApiPaths.PAYMENT_TEST_PATH)
    Observable<BaseBean> pingPayment(
            @Header("sign") String sign,
            @Header("t") String t,
            @Header("s") String s
    );


    /**
     * The price parameter goes out under the field name amount, the same key payWechat uses.
     */
    @POST(ApiPaths.ALIPAY_PATH)
    @FormUrlEncoded
    Observable<AlipayRechargeResponse> payAlipay(@Field("token") String token,
                                                 @Field("amount") String price,
                                                 @Header("sign") String sign,
                                                 @Header("t") String t,
                                                 @Header("s") String s
    );

    /**
     * As with payAlipay, price is sent as amount, and the token field follows account.
     */
    @POST(ApiPaths.TRANSFER_PATH)
    @FormUrlEncoded
    Observable<AlipayWithdrawResponse> transferToAlipay(@Field("real_name") String real_name,
                                                        @Field("amount") String price,
                                                        @Field("account") String account,
                                                        @Field("token") String token,
                                                        @Header("sign") String sign,
                                                        @Header("t") String t,
                                                        @Header("s") String s
    );

    /**
     * Sends the same single token field as getUserInfo, parsed into IdCardInfoResponse.
     */
    @POST(ApiPaths.BUSINESS_CARD_PATH)
    @FormUrlEncoded
    Observable<IdCardInfoResponse> getBusinessCard(@Field("token") String token);

    @POST(ApiPaths.NOTICE_PATH)
    @FormUrlEncoded
    Observable<BaseBean> submitPaymentNotice(@Field("order_id") String orderId,
                                             @Header("sign") String sign,
                                             @Header("t") String t,
                                             @Header("s") String s,
                                             @Field("token") String token

    );
}
