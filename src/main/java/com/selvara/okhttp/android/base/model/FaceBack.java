/*
 * Jackson binds the face-match reply here; error_code keeps its JSON name as the field name, while
 * the result object maps to faceResult through JsonProperty.
 */
package com.selvara.okhttp.android.base.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply of the Baidu face match: error_code 0 and result.score (0-100).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FaceBack {

    /**
     * An absent error_code leaves 0, the same value as success.
     */
    private int error_code;

    @JsonProperty("result")
    private FaceResult faceResult;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public FaceResult getFaceResult() {
        return faceResult;
    }

    public void setFaceResult(FaceResult faceResult) {
        this.faceResult = faceResult;
    }
}
