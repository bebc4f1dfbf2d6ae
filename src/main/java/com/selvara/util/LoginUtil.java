/*
 * Runs a WeChat OAuth sign-in and turns the result into a UserBean that is handed to one shared
 * listener. login registers the app with the WeChat SDK if needed, checks that WeChat is installed
 * and sends an authorization request. The Intent that WeChat sends back goes to setCallback, which
 * reads the response code. A success code is exchanged for an access token and openid, and then
 * for the user profile, through two chained asynchronous OkHttp calls. The singleton's api, appId
 * and listener are shared by all of these steps, so setListener must run before login or
 * setCallback.
 */
package com.selvara.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvara.bean.login.UserBean;
import com.selvara.bean.login.WechatUserBean;
import com.selvara.okhttp.base.OkHttpUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权登录工具类
 */
public class LoginUtil {
    /**
     * 未安装
     */
    public static final int ERROR_NOT_INSTALL = 0;
    /**
     * 取消登录
     */
    public static final int ERROR_USER_CANCEL = 1;
    /**
     * 拒绝授权
     */
    public static final int ERROR_USER_DENIED = 2;
    /**
     * 获取微信Token失败
     */
    public static final int ERROR_GET_WECHAT_TOKEN_FAIL = 3;
    /**
     * 返回数据为空
     */
    public static final int ERROR_EMPTY_BODY = 4;
    /**
     * Json解析失败
     */
    public static final int ERROR_JSON_PARSE_FAIL = 5;
    /**
     * 获取微信用户信息失败
     */
    public static final int ERROR_GET_WECHAT_USER_INFO_FAIL = 6;
    /**
     * 微信
     */
    public static final int LOGIN_WECHAT = 0;
    /**
     * Lazily created single instance; getInstance creates it without any locking.
     */
    private static LoginUtil instance;
    /**
     * WeChat SDK handle. It stays null until register or setCallback creates it, which is why each
     * entry point checks it first.
     */
    private IWXAPI api;
    /**
     * App id read from configuration when api is built; getWechatAccessToken reuses it for the
     * token request.
     */
    private String appId;
    /**
     * Sent as the state field of each authorization request.
     */
    private final String WECHAT_STATE = "s2i_wechat_state";
    /**
     * Receives every reported result. The screen that starts login sets it, and removeListener
     * swaps it for a no-op.
     */
    private GetUserInfoListener listener;

    private LoginUtil() {
    }

    public static LoginUtil getInstance() {
        if (instance == null) {
            instance = new LoginUtil();
        }
        return instance;
    }

    /**
     * Must be set before login or setCallback, because both report through this field directly.
     */
    public void setListener(GetUserInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Called by a closing login screen: only its own listener is dropped (a newer screen keeps
     * its one), and a no-op takes its place so a late WeChat answer finds no dead screen.
     */
    public void removeListener(GetUserInfoListener listener) {
        // Compares by reference, so only the exact object passed to setListener is replaced.
        if (this.listener == listener) {
            this.listener = new GetUserInfoListener() {
                @Override
                public void onSuccess(UserBean user) {
                }

                @Override
                public void onFailure(int errorCode, String error) {
                }
            };
        }
    }

    /**
     * Only LOGIN_WECHAT builds and registers the SDK handle; any other type leaves api untouched.
     */
    private void register(Context context, int type) {
        if (type == LOGIN_WECHAT) {
            appId = GlobInfo.getWechatId(context);
            api = WXAPIFactory.createWXAPI(context, appId, true);
            api.registerApp(appId);
        }
    }

    /**
     * Registers first if needed, so it works even when called before login has set anything up.
     */
    private boolean isAppInstalled(Context context, int type) {
        if (api == null) {
            register(context, type);
        }
        return api.isWXAppInstalled();
    }

    /**
     * Starts the auth flow. The answer arrives later, when the Intent returned by WeChat is passed
     * to setCallback.
     */
    public void login(Context context, int type) {
        if (api == null) {
            register(context, type);
        }
        // If WeChat is missing, the failure is reported at once and no request is sent. For
        // LOGIN_WECHAT the message reads 请先安装微信.
        if (!isAppInstalled(context, type)) {
            String text =  "应用";
            if (type == LOGIN_WECHAT) {
                text = "微信";
            }
            listener.onFailure(ERROR_NOT_INSTALL, "请先安装" + text);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope is what lets the later /sns/userinfo call return nickname,
        // avatar and region.
        req.scope = "snsapi_userinfo";
        req.state = WECHAT_STATE;
        api.sendReq(req);
    }

    /**
     * Rebuilds api if this instance has none, without calling registerApp, then lets the SDK parse
     * the incoming Intent and call back onResp.
     */
    public void setCallback(final Context context, Intent intent) {
        if (api == null) {
            appId = GlobInfo.getWechatId(context);
            api = WXAPIFactory.createWXAPI(context, appId, true);
        }
        api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
            }

            @Override
            public void onResp(BaseResp baseResp) {
                // Only ERR_OK continues to the token request. Cancel, denial and any other code
                // end the flow with onFailure; the default case reuses ERROR_USER_DENIED with a
                // different message.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // The cast holds because this class only ever sends SendAuth requests;
                        // code is the one-time authorization code.
                        String code = ((SendAuth.Resp) baseResp).code;
                        getWechatAccessToken(context, code);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        listener.onFailure(ERROR_USER_CANCEL, "您取消了登录");
                        finish(context);
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        listener.onFailure(ERROR_USER_DENIED, "您拒绝了登录");
                        finish(context);
                        break;
                    default:
                        listener.onFailure(ERROR_USER_DENIED, "暂时无法登录");
                        finish(context);
                        break;
                }
                // Runs after every branch, so the callback Activity finishes as soon as the
                // response is read. On ERR_OK the network calls continue afterwards and report
                // only through listener.
                finish(context);
            }
        });
    }

    /**
     * Exchanges the authorization code for access_token and openid. The host comes from the
     * WECHAT_API_HOST setting, with the public WeChat API host as the default.
     */
    private void getWechatAccessToken(final Context context, String code) {
        String appId = this.appId;
        String secret = GlobInfo.getWechatSecret(context);
        String url = GlobInfo.getConfigValue("WECHAT_API_HOST", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?" +
                "appid=" + appId +
                "&secret=" + secret +
                "&code=" + code +
                "&grant_type=authorization_code";
        // enqueue returns at once, and OkHttp runs the callbacks on its own worker thread, so
        // listener is called off the main thread.
        OkHttpUtil
                .getInstance()
                .getOkHttpClient()
                .newCall(new Request.Builder()
                        .url(url)
                        .get()
                        .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        listener.onFailure(ERROR_GET_WECHAT_TOKEN_FAIL, "token获取失败");
                        finish(context);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.body() == null) {
                            listener.onFailure(ERROR_EMPTY_BODY, "数据读取失败，请重试");
                            finish(context);
                            return;
                        }
                        // string() reads the whole body and closes it, so the body can be read
                        // only once.
                        String body = response.body().string();
                        try {
                            // A reply lacking access_token or openid, such as a WeChat error
                            // object, makes getString throw; it then lands in the JSONException
                            // branch as ERROR_JSON_PARSE_FAIL.
                            JSONObject object = new JSONObject(body);
                            String token = object.getString("access_token");
                            String openId = object.getString("openid");
                            // Chains the profile request; finishing the context is left to that
                            // step.
                            getWechatUserInfo(context, token, openId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(ERROR_JSON_PARSE_FAIL, "数据读取失败，请重试");
                            finish(context);
                        }
                    }
                });
    }

    /**
     * Fetches the profile for the token and openid. openId is final because the callback stores it
     * as the user's id.
     */
    private void getWechatUserInfo(final Context context, String token, final String openId) {
        String url = GlobInfo.getConfigValue("WECHAT_API_HOST", "https://api.weixin.qq.com") + "/sns/userinfo?" +
                "access_token=" + token +
                "&openid=" + openId;
        OkHttpUtil
                .getInstance()
                .getOkHttpClient()
                .newCall(new Request.Builder()
                        .url(url)
                        .get()
                        .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        listener.onFailure(ERROR_GET_WECHAT_USER_INFO_FAIL, "数据读取失败，请重试");
                        finish(context);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.body() == null) {
                            listener.onFailure(ERROR_EMPTY_BODY, "数据读取失败，请重试");
                            finish(context);
                            return;

                        }
                        String body = response.body().string();
                        Gson gson = new Gson();
                        WechatUserBean bean;
                        try {
                            // A non-2xx status, or a body containing errcode, gives
                            // ERROR_GET_WECHAT_USER_INFO_FAIL. A body that is not JSON makes the
                            // JSONObject constructor throw and gives ERROR_JSON_PARSE_FAIL
                            // instead.
                            if (!response.isSuccessful() || new JSONObject(body).has("errcode")) {
                                listener.onFailure(ERROR_GET_WECHAT_USER_INFO_FAIL, "数据读取失败，请重试");
                                finish(context);
                                return;
                            }
                            // Gson maps the JSON fields by name onto WechatUserBean.
                            bean = gson.fromJson(body, WechatUserBean.class);
                        } catch (JSONException | JsonSyntaxException e) {
                            e.printStackTrace();
                            listener.onFailure(ERROR_JSON_PARSE_FAIL, "数据读取失败，请重试");
                            finish(context);
                            return;
                        }
                        UserBean user = new UserBean();
                        user.setCity(bean.getCity());
                        user.setCountry(bean.getCountry());
                        user.setHeadImageUrl(bean.getHeadimgurl());
                        user.setNickname(bean.getNickname());
                        user.setProvince(bean.getProvince());
                        // Only 1 stays 1; any other value, such as 0 or 2, becomes 0.
                        user.setSex(bean.getSex() == 1 ? 1 : 0);
                        // The openid from the token step, not a field of the profile, becomes the
                        // user id.
                        user.setId(openId);
                        listener.onSuccess(user);
                        finish(context);
                    }
                });
    }

    /**
     * Only an Activity context is closed; an application or service context passes through
     * unchanged.
     */
    private void finish(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Both annotations keep source retention and declare no members, so they only mark the int
     * parameters they annotate.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LoginType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface LoginErrorCode {
    }

    /**
     * Receives the outcome of the flow; errorCode is one of the ERROR_ constants above.
     */
    public interface GetUserInfoListener {
        void onSuccess(UserBean user);

        void onFailure(@LoginErrorCode int errorCode, String error);
    }
}
