/*
 * Provides network helpers: a connectivity check, the choice of backend hosts for live, test or
 * dev environments, and a mapping from HTTP status codes to localized prompts. getServerType
 * inspects the configured WEB_URL, or the web service URL when that setting is empty.
 * getDocServer, getTraceServer and getChartServer pick a default host from that type. Each of
 * those getters passes its default to GlobInfo.getConfigValue under its own key, so a stored
 * DOC_SERVER, TRACE_SERVER or CHART_SERVER value can replace the environment default.
 */
package com.selvara.util;

import android.net.ConnectivityManager;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;

/**
 * 网络相关工具类
 */
public class NetUtil {

    /**
     * Returns false when there is no active network; otherwise it returns whether the active
     * network is available, which does not prove a given server is reachable.
     */
    public static boolean checkNetworkState() {
        boolean hasNetwork;
        ConnectivityManager cManager = (ConnectivityManager) S2iClientManager.ThisApplication.getSystemService(S2iClientManager.ThisApplication.CONNECTIVITY_SERVICE);
        if (cManager.getActiveNetworkInfo() != null)
            hasNetwork = cManager.getActiveNetworkInfo().isAvailable();
        else
            hasNetwork = false;
        return hasNetwork;
    }

    /**
     * Backend environment, derived only from the web URL; LIVE_SERVER is the result whenever no
     * marker matches.
     */
    public enum SERVER_TYPE{
        LIVE_SERVER,
        TEST_SERVER,
        DEV_SERVER
    }

    /**
     * Reads configuration on every call, so a changed WEB_URL takes effect on the next lookup by
     * any host getter.
     */
    public static SERVER_TYPE getServerType(){
        SERVER_TYPE type = SERVER_TYPE.LIVE_SERVER;
        // An empty WEB_URL setting falls back to the app's web service URL.
        String url = GlobInfo.getConfigValue("WEB_URL","");
        if (url.isEmpty()){
            url = GlobInfo.getWebServiceUrl(S2iClientManager.ThisApplication);
        }
        // Plain substring matching: the dev host is tested first, then the test hosts in either
        // scheme. A URL matching none of them counts as LIVE_SERVER.
        if (url.contains("http://dev.svc.vendor.example")){
            type = SERVER_TYPE.DEV_SERVER;
        }else if (url.contains("https://dec.vendor.example") || url.contains("http://dec.vendor.example") || url.contains("http://test.svc.vendor.example")){
            type = SERVER_TYPE.TEST_SERVER;
        }
        return type;
    }

    public static String getDocServer(){
        // The live host is the default; the switch only replaces it for test and dev.
        String serverUrl = "http://doc.vendor.example/api";
        switch (getServerType()){
            case LIVE_SERVER:
                break;
            case TEST_SERVER:
                serverUrl = "http://dec.doc.vendor.example/api";
                break;
            case DEV_SERVER:
                serverUrl = "http://dev.doc.vendor.example/api";
                break;
        }
        // The DOC_SERVER key and the environment choice both go through getConfigValue, with the
        // environment choice passed as the default.
        return GlobInfo.getConfigValue("DOC_SERVER", serverUrl);
    }

    public static String getTraceServer(){
        // Same pattern as getDocServer, with live, test and dev hosts and the TRACE_SERVER key.
        String serverUrl = "http://erp-trace.vendor.example";
        switch (getServerType()){
            case LIVE_SERVER:
                break;
            case TEST_SERVER:
                serverUrl = "http://test.erp-trace.vendor.example";
                break;
            case DEV_SERVER:
                serverUrl = "http://dev.erp-trace.vendor.example";
                break;
        }
        return GlobInfo.getConfigValue("TRACE_SERVER", serverUrl);
    }

    public static String getChartServer(){
        String serverUrl;
        // Test and dev share one chart host; only LIVE_SERVER gets the other.
        if (getServerType() == SERVER_TYPE.LIVE_SERVER)
            serverUrl = "https://erp.vendor.example/#!/dashboard/product";
        else
            serverUrl = "https://erp5.vendor.example/#!/dashboard/product";
        return GlobInfo.getConfigValue("CHART_SERVER", serverUrl);
    }

    /**
     * 获取Api状态码提示信息
     * @param statusCode 状态码
     * @return 提示信息
     */
    public static String getHttpStatusCodePromptInfo(int statusCode){
        String promptInfo = "" ;
        // Each listed code maps to its own string resource, and 420 to 425 use login-specific
        // texts. Codes not listed, such as 403, 464 or 501, fall to the default.
        switch (statusCode){
//            4xx client error
            case 400 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_400);
            break;
            case 401 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_401);
            break;
            case 404 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_404);
            break;
            case 405 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_405);
            break;
            case 409 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_409);
            break;
            case 420 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_login_420);
            break;
            case 421 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_login_421);
            break;
            case 422 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_login_422);
            break;
            case 423 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_login_423);
            break;
            case 424 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_login_424);
            break;
            case 425 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_login_425);
            break;
            case 460 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_460);
            break;
            case 461 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_461);
            break;
            case 462 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_462);
            break;
            case 463 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_463);
            break;
            case 467 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_467);
            break;
            case 468 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_468);
            break;
            case 469 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_469);
            break;
            case 470 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_470);
            break;
            case 471 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_471);
            break;
            case 472 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_472);
            break;
            case 473 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_473);
            break;
            case 474 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_474);
            break;
            case 475 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_475);
            break;
            case 476 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_476);
            break;
            case 477 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_477);
            break;
            case 478 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_478);
            break;
            case 479 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_479);
            break;
            case 488 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_488);
            break;
            case 490 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_490);
            break;
            case 491 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_491);
            break;
            case 494 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_494);
            break;
            case 496 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_496);
            break;
            case 497 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_497);
            break;
            case 498 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_498);
            break;
// 5xx server error
            case 500 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_500);
            break;
            case 502 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_502);
            break;
            case 525 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_525);
            break;
            case 526 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_526);
            break;
            case 527 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_527);
            break;
            case 528 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_528);
            break;
            case 530 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_530);
            break;
            case 532 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.http_status_code_532);
            break;

            // -1 is not an HTTP status; it maps to the general request-error text.
            case -1 :
                promptInfo = S2iClientManager.ThisApplication.getString(R.string.net_request_error);
            break;
            default:
                // Example: 418 has no case and yields "ErrorCode：418".
                promptInfo = "ErrorCode：" + statusCode;
            break;
        }

        return promptInfo;
    }

    /**
     * 数据结构使用的服务器
     * @return 数据结构使用的服务器
     */
    public static String getDatagridServer() {
        // No environment switch here: the same default host is passed for live, test and dev, with
        // DATAGRID_SERVER as the key.
        return GlobInfo.getConfigValue("DATAGRID_SERVER", "http://doc.vendor.example");
    }
}
