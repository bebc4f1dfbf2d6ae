/*
 * Makes a clientinit result the current one in S2iClientManager and stores the same result as Gson
 * JSON in the app config, so a later start can restore it.
 */
package com.selvara.net;

import com.google.gson.Gson;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.util.GlobInfo;

/**
 * 保存初始化（clientinit）结果
 */
public class GsonParser {

    /**
     * 设为当前的初始化结果，并以Gson JSON保存，供下次启动时S2iClientManager恢复：
     * 总是存到"firstJson"，自动登录（已登录）时也存到"secondJson"。
     *
     * @param response 初始化结果
     */
    public void parserResponse(ClientinitResponseModel response) {
        S2iClientManager.mClientInit = response;
        String json = new Gson().toJson(response);
        GlobInfo.setConfigValue("firstJson", json);
        // The second copy is written only while auto login is on; otherwise the second slot keeps
        // whatever it held before.
        if (GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false)) {
            GlobInfo.setConfigValue("secondJson", json);
        }
    }
}
