package com.selvara.s2idetect;

/**
 * Plain parameter holder. Every field stays 0 or 0.0f until the caller sets it, and no range
 * checks are made here, for example that rescale_factor lies between min_rescale_factor and
 * max_rescale_factor.
 */
public class SlaviDetectParam {
    /*
     * Crop rectangle (ROI)
     */

    public int crop_center_x;
    public int crop_center_y;

    public int crop_width;
    public int crop_height;

    public float rescale_factor;

    public float min_rescale_factor;
    public float max_rescale_factor;
    /*
     *   Minimal distance between black and white
     */

    public int min_dist_bw;
    /*
     *   Minimal sharpness
     */

    public int min_sharpness;
    /*
    *   Detection mode
    */
    public int no_detect;

    /*
     *   Black brightness minimum
     */

    public int min_brightness;

    /*
     *   White brightness maximum
     */
    public int max_brightness;
    /*
     *   MSeq SNR minimum
     */
    public float min_mseq_snr;

    /*
     *   MSeq intensitive minimum
     */
    public int min_mseq_intensitive;
    public int invert_image;

    public int dpi;
    public int detect_center;

    public int detect_rotate;

    public int offset_y;

    public int thumbnail;
    public int border_size;


    public int no_mseq;
    public int color_channel;
    public int code_type;
    public int improve_histogram;
    public int image_rotate;


    public int resize_width;
    public int resize_height;
}
