/*
 * Mutable result record for one detection pass. It holds the image bytes, the rectangle (x1,
 * y1)-(x2, y2), a code type and detected flag, four corner flags, quality metrics, a 256-bin
 * histogram with threshold indices, four-entry border arrays and version numbers. Every field is
 * public, so code can write a field directly or through its accessor pair, and both reach the same
 * storage. Nothing here checks values or keeps fields consistent with one another. toString only
 * formats a subset for logging.
 */
package com.selvara.s2idetect;

public class S2iDetectResult {
    public byte[] srcData; //成像数据

    public int detectBorder;
    /**
     * Short coordinates range from -32768 to 32767. toString works out width as x2 - x1 and height
     * as y2 - y1 in int arithmetic. For example, x1 = 10 and x2 = 110 prints width 100, and a
     * reversed pair prints a negative size.
     */
    public short x1, x2, y1, y2;               //处理结果对象（x1，y1-x2，y2）
    public short codeType;
    /**
     * Defaults to false, so a new result reads as not detected until something sets it.
     */
    public boolean detected;   //true 代表检测到，false 代表检测不到
    public boolean detectArea; //false 为整图(关闭开关)；true 为叉线提取

    public boolean corner1Unsharp;
    public boolean corner2Unsharp;
    public boolean corner3Unsharp;
    public boolean corner4Unsharp;

    public int MinEdgeEnergy;
    public int MaxQuotAmplitudeBW;
    public int MinDistToThreshold;
    public int MinDiffBW;
    public double EMetricThreshold;
    public int symbolsize;
    public float sizeRatio;

    /**
     * Allocated with 256 zeroed entries, indices 0 to 255, on every construction. The border
     * arrays below each get four zeroed entries.
     */
    public int[] histogram = new int[256];
    /**
     * index, indexHigh and indexLow default to 0. toString prints them, but they have no
     * accessors.
     */
    public int index;           //处理阀值
    public int indexHigh;
    public int indexLow;

    public int histogram_idx;           //处理阀值
    public int histogram_idx_hi;
    public int histogram_idx_lo;
    public int reflection;     //是否反光
    public float[] border_ratio_l = new float[4];
    public float[] border_ratio_r = new float[4];
    public float[] border_fmax_l = new float[4];
    public float[] border_fmax_r = new float[4];
    public float border_detection_threshold;
    public int border_detection_zoom;
    public int border_dist_x;
    public int border_dist_y;

    public float dar;

    public int detectedImageWidth;
    public int detectedImageHeight;
    public int major_version;
    public int minor_version;
    public int revision_number;


    /**
     * 返回 reflection 的值
     *
     * @return reflection
     */
    public int getReflection() {
        return reflection;
    }

    /**
     * 设置 reflection 值
     *
     * @param reflection
     */
    public void setReflection(int reflection) {
        this.reflection = reflection;
    }

    /**
     * 返回 x1 坐标系的值
     *
     * @return x1
     */
    public short getX1() {
        return x1;
    }

    /**
     * 设置x1 値
     *
     * @param x1
     */
    public void setX1(short x1) {
        this.x1 = x1;
    }

    /**
     * 返回X2 坐标系的值
     *
     * @return x2
     */
    public short getX2() {
        return x2;
    }

    /**
     * 设置X2值
     *
     * @param x2
     */
    public void setX2(short x2) {
        this.x2 = x2;
    }

    /**
     * 返回Y1 坐标系的值
     *
     * @return y1
     */
    public short getY1() {
        return y1;
    }

    /**
     * 设置Y1值
     *
     * @param y1
     */
    public void setY1(short y1) {
        this.y1 = y1;
    }

    /**
     * 返回Y2 坐标系的值
     *
     * @return y2
     */
    public short getY2() {
        return y2;
    }

    /**
     * 设置Y2值
     *
     * @param y2
     */
    public void setY2(short y2) {
        this.y2 = y2;
    }

    /**
     * 返回检测标志
     *
     * @return 检测标志; true 代表检测到，false 代表检测不到
     */
    public boolean getDetected() {
        return detected;
    }

    /**
     * 设置检测标志
     *
     * @param detected (true 代表检测到，false 代表检测不到)
     */
    public void setDetected(boolean detected) {
        this.detected = detected;
    }

    /**
     * 返回条码类型标志
     *
     * @return codeType
     */
    public short getCodeType() {
        return codeType;
    }

    /**
     * 设置条码类型标志
     *
     * @param codeType
     */
    public void setCodeType(short codeType) {
        this.codeType = codeType;
    }


    /**
     * 获取成像数据
     *
     * @return byte[]
     */
    public byte[] getSrcData() {
        return srcData;
    }

    /**
     * 设置成像数据
     *
     * @param srcData
     */
    public void setSrcData(byte[] srcData) {
        // Stores the caller's array reference, not a copy. getSrcData returns that same reference,
        // so a change made on either side shows on the other. Starts as null.
        this.srcData = srcData;
    }


    /**
     * 获得String对象
     */
    public String toString() {
        StringBuilder value = new StringBuilder();
        // Builds two lines. The first has the coordinates with the derived size, the flags, the
        // threshold indices, reflection and the corner flags. After a newline, the second has the
        // metric fields, where each label is appended right after the previous value. srcData,
        // histogram, the border arrays, dar, the image size and the version fields are not
        // printed.
        value.append(S2iDetectResult.class.getSimpleName()).
                append(" x1: ").append(x1).append(" x2: ").append(x2).
                append(" y1: ").append(y1).append(" y2: ").append(y2).
                append(" width ").append(x2 - x1).
                append(" height ").append(y2 - y1).
                append("\n codeType: ").append(codeType).
                append(" detected: ").append(detected).
                append(" detectArea: ").append(detectArea).
                append(" index: ").append(index).
                append(" indexHigh: ").append(indexHigh).
                append(" indexLow: ").append(indexLow).

                append(" histogram_idx: ").append(histogram_idx).
                append(" histogram_idx_hi: ").append(histogram_idx_hi).
                append(" histogram_idx_lo: ").append(histogram_idx_lo).

                append(" reflection: ").append(reflection).
                append(" corner1 ").append(corner1Unsharp).
                append(" corner2 ").append(corner2Unsharp).
                append(" corner3 ").append(corner3Unsharp).
                append(" corner4 ").append(corner4Unsharp).

                append("\n").
                append("MinEdgeEnergy ").append(MinEdgeEnergy).
                append("MaxQuotAmplitudeBW ").append(MaxQuotAmplitudeBW).
                append("MinDistToThreshold ").append(MinDistToThreshold).
                append("MinDiffBW ").append(MinDiffBW).
                append("EMetricThreshold ").append(EMetricThreshold).
                append("symbolsize ").append(symbolsize).
                append("sizeRatio ").append(sizeRatio);

        return value.toString();
    }

}
