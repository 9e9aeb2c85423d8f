/*
 * Sends point-system requests for the logged-in user through the shared network service:
 * pointIntegral reports an action by its point key, and myIntegral asks for the user's score. Both
 * build a GET URL with ParamBuilder from a base address plus user_id, and both do nothing when no
 * user is logged in, so the callback is then never called. The string constants are the point keys
 * callers pass as key.
 */
package com.fenlezo.hui800.utils;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.hui800.auth.Session;
import com.fenlezo.hui800.config.ParamBuilder;

public class IntegralUtil {
    public static final String INTEGRAL_URL = "http://m.api.deals.example/integral/point";
    public static final String INTEGRAL_GET_SCORE_URL = "http://m.api.deals.example/integral/user";
    public static final String INTEGRAL_GET_RULE_URL  = "http://m.api.deals.example/integral/rule?product=hui800";

    public static final String FIND_FOOD = "hui800-find_food";
    public static final String APP_DOWNLOAD = "hui800-app_recommend_download";
    public static final String SHARE_EMAIL = "hui800.share.email";
    public static final String SHARE_SMS = "hui800-deal_sms_share";
    public static final String APP_EMAIL_SHARE = "hui800-app_email_share";
    public static final String APP_SMS_SHARE = "hui800-app_sms_share";
    public static final String UPLOAD_IMAGE = "hui800-upload_image";
    public static final String SIGN_IN = "hui800-sign_in";

    /**
     * Sends point_key and user_id as query parameters; the caller's callback gets the raw answer,
     * which ShareUtil reads as JSON with status 0 meaning points were given.
     */
    public static void pointIntegral(String key, NetworkService.ICallback callback){
        if(Session.getLoginUser() != null){
            ParamBuilder params = new ParamBuilder();
            params.append("point_key",key);
            params.append("user_id",Session.getLoginUser().userId);
            LogUtil.d("----------------pointIntegral--------- " + ParamBuilder.parseGetUrl(INTEGRAL_URL,params.getParamList()));
            ServiceManager.getNetworkService().get(ParamBuilder.parseGetUrl(INTEGRAL_URL,params.getParamList()), callback);
        }
    }
    public static void myIntegral(NetworkService.ICallback callback){
        if(Session.getLoginUser() != null){
            ParamBuilder params = new ParamBuilder();
            params.append("user_id",Session.getLoginUser().userId);
            LogUtil.d("---------- request url --------- " + ParamBuilder.parseGetUrl(INTEGRAL_GET_SCORE_URL,params.getParamList()));
            ServiceManager.getNetworkService().get(ParamBuilder.parseGetUrl(INTEGRAL_GET_SCORE_URL,params.getParamList()),callback);
        }
    }
}
