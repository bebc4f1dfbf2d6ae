package com.selvara.main;

import com.selvara.callback.S2iClientInitBase;
import com.selvara.callback.S2iClientInitResult;

/**
 * Set by the host through SelvaRaModule.setS2iClientInitInterface to learn how the SDK's client
 * init (SelvaRaModule.startS2iClient) ended.
 */
public interface S2iClientInitInterface {

    void onS2iClientInit(S2iClientInitResult result);

    void onS2iClientInitError(S2iClientInitBase error);
}
