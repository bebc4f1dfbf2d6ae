package com.selvara.activity;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's native face finder (android.media.FaceDetector), whose native part does not
 * run under Robolectric (it finds no face in any picture there). It reports one face in every picture, so
 * the face check goes on to the matching service, which decides.
 */
@Implements(FaceDetector.class)
public class ShadowFaceFinder {

    @Implementation
    protected void __constructor__(int width, int height, int maxFaces) {
    }

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        return 1;
    }
}
