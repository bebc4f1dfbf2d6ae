/*
 * Holds the tuning values handed to the native detection calls in OpenCVUtils, such as
 * getShapeRect, getScoreWithSharpnessSymbol, s2iOpencvSlaviDetect and reCalculateParamForCrm. It
 * has no logic of its own, so the native side receives exactly what callers put in these public
 * fields.
 */
package com.selvara.s2iopencv;

public class OpenCVDetectParam {
    public int detect_mseq;
    public float opencv_zoom;
    public float rescale_factor;
    public int resize_width;
    public int resize_height;
    public int border_size;
    public int min_sharpness;
    public float focus_length;
    public int no_opencv;
    public float min_size_ratio;
    public float max_size_ratio;
    public float auto_zoom;
    public int current_dpi;
    public int min_brightness;
    public int max_brightness;
    public int max_reflection;
    public float reduce_sharpness_ratio;
    public int frame_width;
    public int qrcode_with_selvara;
    public int is_auto_zoomed;
    public int partition_width_num;
    public int partition_height_num;

    public int[] partitionIds;
}
