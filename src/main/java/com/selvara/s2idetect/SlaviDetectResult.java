package com.selvara.s2idetect;

/**
 * Plain result holder. Unlike S2iDetectResult, the corner coordinates here are ints, not shorts.
 */
public class SlaviDetectResult {
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public int max_mean_index;

    /**
     * Kept as a plain int. This class does not tie it to SlaviDetectState.DetectState.
     */
    public int detectState;

    public float rescale_factor;
    /*
     *   Relative angle of the image in respect to
     *   the mseq link direction
     */

    public int detect_rotate;

    /*
     *   Reconstructed mseq on X-axis (intensity mean)
     */
    public int mseq_x1;

    public int mseq_x2;
    /*
     *   Detected color channel
     */

    public int detected_color_channel;
    /*
     *   Detected DPI resolution
     */
    public int detected_dpi;
    /*
     *   Detected distance between b/w transitions
     */
    public int dist_bw;

    public float rescale_factor_first;
    /*
     *   SNR of the detected mseq
     */

    public float mseq_x1_snr;
    /*
     *   intensitive of the detected mseq
     */

    public int mseq_x1_intensitive;
    /*
     *   SNR of the detected mseq
     */
    public float mseq_x2_snr;

    /*
     *   intensitive of the detected mseq
     */
    public int mseq_x2_intensitive;

    public int brightness;

    public int sharpness;
    public int max_mean_index_first;

    /*
     *Library major version number
     */
    public int major_version;
    /*
     *Library minor version number
     */
    public int minor_version;
    /*
     *Library revision number
     */
    public int revision_number;
}
