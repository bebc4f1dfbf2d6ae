/*
 * Acts as the JNI bridge to the native image library. The static initializer loads the library
 * once, when the class is first initialized, and every method is native. Image data travels as
 * byte arrays together with width, height and usually a channel count. The OpenCVDetectParam and
 * OpenCVDetectResult holders and the SlaviDetect pair are passed in as arguments next to the
 * frame. If loading fails, the error is only logged, so later native calls throw
 * UnsatisfiedLinkError.
 */
package com.selvara.s2iopencv;

import android.graphics.Rect;
import android.util.Log;

import com.selvara.s2idetect.SlaviDetectParam;
import com.selvara.s2idetect.SlaviDetectResult;

/**
 * The class has no instance fields, so an instance exists only to reach the non-static native
 * methods.
 */
public class OpenCVUtils {
    private final static String TAG = OpenCVUtils.class.getSimpleName();
    // Used to load the 's2iopencv-lib' library on application startup.
    static {
        // System.loadLibrary reports a missing library with an Error, not an Exception. Catching
        // Throwable keeps class initialization from failing.
        try {
            System.out.println("Working Directory = " + System.getProperty("user.dir"));
            System.setProperty("java.library.path", System.getProperty("java.library.path") + ":-Djava.library.path=/Users/devuser/Development/xcode_project/s2i_opencv/Java/S2iOpenCV/src/main/libs");
            System.out.println("java.library.path: " + System.getProperty("java.library.path") );
            // On Android this name resolves to libs2iopencv-lib.so in the app's native library
            // directory.
            System.loadLibrary("s2iopencv-lib");
        } catch (Throwable e) {
            Log.e(TAG, "加载失败: " + e.getMessage());
        }
    }

    public native String stringFromJNI2();
    public native int jni_add(int a, int b);


    // 查找正方形
    public native Object[] findSquare(byte[] imageData,  int width, int height, int channels, Point point2);
    // 计算面积
    public native double calculateArea(Point[] points);
    // 计算亮度
    public native boolean calculateBight(byte[]  imageData,   Point[] points, int width, int height, int threshold);
    // 计算清晰度
    public native double calculateSharpness1(byte[] imageData, int width, int height, int channels);
    // 计算清晰度
    public native double calculateSharpness2(byte[] imageData, int width, int height, int channels);
    // 计算sharpness
    public native double calculateSharpness3(byte[] imageData, int width, int height, int channels);
    // 计算sharpness
    public native double calculateSharpness4(byte[] imageData, int width, int height, int channels);
    // 判断是否模糊，并以阈值作为参数传递过去
    public native int detectSharpness(byte[] imageData, int width, int height, int channels, int threshHold);

    /**
     * Returns a Rect computed from the given region and preview size; a Rect is also passed in as
     * cropArea.
     */
    public native Rect getCropArea(int x, int y, int width, int height, int previewWidth, int previewHeight, Rect cropArea);

    /**
     * Takes the same inputs as getCropArea plus an orientation argument.
     */
    public native Rect getCropAreaRect(int x, int y, int width, int height, int previewWidth, int previewHeight, int orientation, Rect cropRect);

    /**
     * Combines a crop rectangle with the detection parameters, the screen size and dpi; isStatic
     * is passed straight through to native code.
     */
    public native Rect getShapeRect(Rect cropRect, OpenCVDetectParam param, int screenWidth, int screenHeight, int dpi, boolean isStatic);

    public native int getFocusBoxState(int currentZoom);

    /**
     * Receives the detect state together with both the OpenCV and SlaviDetect parameter and result
     * objects, and returns an int score.
     */
    public native int getScoreWithSharpnessSymbol(int detectState, OpenCVDetectResult openCVDetectResult, OpenCVDetectParam param,
                                                  SlaviDetectParam slaviDetectParam, SlaviDetectResult slaviDetectResult);

    /**
     * Returns an int array derived from imageData; section, offset_height, validate_param and type
     * are forwarded unchanged.
     */
    public native int[] getDetectParamByType(byte[] imageData, int section, int offset_height, int width, int height, int[] validate_param, int type);

    public native String sayHelloToC();
    public native int testByteArray(byte[] imageData, int length);

    public native String qrcodeDecode(byte[] imageData, int width, int height, int channels, String path);

    /**
     * Converts a dpi and a rescale factor into a float zoom natively. DensityUtil does its own dpi
     * and zoom arithmetic on the Java side.
     */
    public native float getZoomByDpi( int decided_dpi, float rescale_factor);

    public native String convertImageToBase64(byte[] imageData, int width, int height, int channels, int type, int centerX, int centerY, int codeWidth, int codeHeight);

    public native String convertImagePixelBase64(byte[] imageData, int width, int height, int channels, int quality);

    public native String convertColorImagePixelJpegBase64(byte[] imageData, int width, int height, int quality);

    /**
     * Takes the frame with its capture time, two integer thresholds, the SlaviDetect parameters,
     * an encode buffer and a filename, and returns an int status.
     */
    public native int s2iOpencvHiddenQrcode(byte[] imageData, long time, int width, int height,
                                            int imageBackgroundThreshold,
                                            int imageBorderThreshold,
                                            SlaviDetectParam s2iSlaviDetectParam,
                                            byte[] encode, String filename);

    /**
     * Takes the frame size, the device orientation and the caller's OpenCVDetectResult instance.
     */
    public native int s2iOpencvDetect(byte[] imageData, int currentWidth, int currentHeight,
                                      int deviceOrientation, OpenCVDetectResult mDetectResult);


    /**
     * This is the widest entry point: the frame with its capture time and size, both parameter
     * objects, both result objects, an encode buffer and a filename.
     */
    public native int s2iOpencvSlaviDetect(byte[] imageData, long time, int width, int height,
                                           SlaviDetectParam slaviDetectParam,SlaviDetectResult slaviDetectResult,
                                           OpenCVDetectParam mOpenCVDetectParam, OpenCVDetectResult result,
                                           byte[] encode, String filename);
    /* OpenCV图像处理接口*/
    public native int s2iErosion(byte[] imageData, int width, int height, int type, int erosion_size, String filename);
    /**
     * Takes the image with a type and kernel size plus a filename, in the same shape as
     * s2iErosion.
     */
    public native int s2iGaussianBlur(byte[] imageData, int width, int height, int type, int kernel_size, String filename);

    /**
     * Takes the image, both parameter objects and the two result objects named as starting
     * results, plus a filename.
     */
    public native int reCalculateParamForCrm(byte[] imageData, SlaviDetectParam slaviDetectParam,
                                             SlaviDetectResult startSlaviDetectResult, OpenCVDetectParam param, OpenCVDetectResult startOpenCVDetectResult,
                                   String filename);

    /**
     * Takes the frame size, the device orientation, an encode buffer and a filename.
     */
    public native int s2iQrcodeDetect(byte[] imageData, int width, int height, int deviceOrientation, byte[] encode, String filename);

    /**
     * Like s2iQrcodeDetect, but also takes a rescale factor and an image threshold.
     */
    public native int selvaraInQrcodeImageProcess(byte[] imageData, int width, int height, int deviceOrientation, float rescale_factor, int imageThrshold,
                                      byte[] encode, String filename);

    public native void testDetect_test( byte[] imageData, String b);
    /**
     * Takes the image buffer with its size and channel count and a target file path, and returns
     * an int.
     */
    public native int writeBitmap(byte[] imageData, int width , int height, int channels, String filePath);
}
