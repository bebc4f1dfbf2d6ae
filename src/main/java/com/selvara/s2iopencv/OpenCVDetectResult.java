/*
 * Holds the measurements passed alongside detection frames to the native calls in OpenCVUtils.
 * Because it is Serializable, an instance can be written with Java serialization, for example as
 * an Intent extra.
 */
package com.selvara.s2iopencv;

import java.io.Serializable;

public class OpenCVDetectResult implements Serializable {

    public int width;
    public int height;
    public int x;
    public int y;
    public float focus_length;
    public int sharpness;
    public int symbol_size;
    public int valid_size;
    public int brightness;
    public float dar;
    public int reflection_diff;
    public float reflection_percent;
    public float rescale_factor;

    public int[] un_standard_partition_ids;
}
