package com.selvara.main;

import com.selvara.callback.SelvaRaResult;
import com.selvara.callback.SelvaRaResultBase;

/**
 * Set by the host through SelvaRaModule.setSelvaRaResultInterface to receive decode results when
 * the SDK does not show them itself.
 */
public interface SelvaRaResultInterface {

    void onSelvaRaResult(SelvaRaResult result);

    /**
     * A failed decode or request. The argument may be a SelvaRaResult when location details are
     * filled in.
     */
    void onSelvaRaError(SelvaRaResultBase error);
}
