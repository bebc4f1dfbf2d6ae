package com.selvara.callback;

/**
 * A successful client init, with the camera parameters the host should use for its frames.
 */
public class S2iClientInitResult extends S2iClientInitBase {

    private S2iParam s2iParam;

    public S2iParam getS2iParam() {
        return s2iParam;
    }

    public void setS2iParam(S2iParam s2iParam) {
        this.s2iParam = s2iParam;
    }
}
