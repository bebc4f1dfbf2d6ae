package com.selvara.okhttp.android.base.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The result part of a Baidu face match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FaceResult {

    private double score;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
