/*
 * Stand-in for the native library "s2iopencv-lib" (libs2iopencv-lib.so) that
 * com.selvara.s2iopencv.OpenCVUtils loads. The proprietary library is not available; this plain C
 * (JNI) version implements the native methods the app calls, from what the callers pass and
 * expect:
 *   - crop geometry (getCropArea, getCropAreaRect, getShapeRect) from the arguments;
 *   - "detection" (s2iOpencvSlaviDetect, reCalculateParamForCrm, s2iOpencvHiddenQrcode) that
 *     crops, turns and resizes the frame to a grey image and measures it: luminance (too dark
 *     11 / too bright 12), contrast and edges (nothing there 0), Laplacian-variance sharpness
 *     (unsharp 7) and otherwise success 9. It does not look for the S2i mark itself.
 *   - the score (0-100) from the sharpness, the focus-box state from the detect state;
 *   - image output as base64 of an 8-bit grey BMP file.
 *
 * Frames (imageType): 0 = RGBX (4 bytes a pixel; 3-byte RGB or 1-byte grey if the buffer is
 * that small), 8 = a compressed picture (JPEG/PNG; the second argument is then the buffer length),
 * any other = a YUV frame whose first width*height bytes are the luminance plane (NV21, YV12 ...).
 * When SlaviDetectParam.image_rotate is 1 the frame is turned 90 degrees clockwise (sensor to
 * portrait) before cropping; crop_center_x/y of -1 mean the centre.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define PARAM_SLAVI "Lcom/selvara/s2idetect/SlaviDetectParam;"
#define RESULT_SLAVI "Lcom/selvara/s2idetect/SlaviDetectResult;"
#define PARAM_OCV "Lcom/selvara/s2iopencv/OpenCVDetectParam;"
#define RESULT_OCV "Lcom/selvara/s2iopencv/OpenCVDetectResult;"

enum {
    STATE_NOEXIST = 0,
    STATE_EXIST = 3,
    STATE_SIZE_TOO_BIG = 4,
    STATE_SIZE_TOO_SMALL = 5,
    STATE_SIZE_UNDEFINED = 6,
    STATE_UNSHARP = 7,
    STATE_REFLECTION = 8,
    STATE_SUCCESS = 9,
    STATE_SUCCESS_TO_RESIZE = 10,
    STATE_TOO_DARK = 11,
    STATE_TOO_BRIGHT = 12,
    STATE_SHARP = 13
};

/* ---------------------------------------------------------------- JNI field helpers */

static jfieldID field_id(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (id == NULL) {
        (*env)->ExceptionClear(env);
    }
    return id;
}

static jint get_int(JNIEnv *env, jobject obj, const char *name, jint def) {
    if (obj == NULL) return def;
    jfieldID id = field_id(env, obj, name, "I");
    return id == NULL ? def : (*env)->GetIntField(env, obj, id);
}

static jfloat get_float(JNIEnv *env, jobject obj, const char *name, jfloat def) {
    if (obj == NULL) return def;
    jfieldID id = field_id(env, obj, name, "F");
    return id == NULL ? def : (*env)->GetFloatField(env, obj, id);
}

static void set_int(JNIEnv *env, jobject obj, const char *name, jint value) {
    if (obj == NULL) return;
    jfieldID id = field_id(env, obj, name, "I");
    if (id != NULL) (*env)->SetIntField(env, obj, id, value);
}

static void set_float(JNIEnv *env, jobject obj, const char *name, jfloat value) {
    if (obj == NULL) return;
    jfieldID id = field_id(env, obj, name, "F");
    if (id != NULL) (*env)->SetFloatField(env, obj, id, value);
}

static jobject new_rect(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "android/graphics/Rect");
    if (cls == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    jobject rect = ctor == NULL ? NULL : (*env)->NewObject(env, cls, ctor);
    (*env)->DeleteLocalRef(env, cls);
    return rect;
}

/* Sets the fields of rect (a new Rect when rect is null) and returns it. */
static jobject fill_rect(JNIEnv *env, jobject rect, int left, int top, int right, int bottom) {
    if (rect == NULL) rect = new_rect(env);
    if (rect == NULL) return NULL;
    set_int(env, rect, "left", left);
    set_int(env, rect, "top", top);
    set_int(env, rect, "right", right);
    set_int(env, rect, "bottom", bottom);
    return rect;
}

/* ---------------------------------------------------------------- grey images */

typedef struct {
    int w, h;
    uint8_t *px;
} Gray;

static int clampi(int v, int lo, int hi) {
    return v < lo ? lo : (v > hi ? hi : v);
}

static uint8_t luma(int r, int g, int b) {
    return (uint8_t) ((77 * r + 150 * g + 29 * b) >> 8);
}

/* Decodes a compressed picture with javax.imageio (a JVM) or BitmapFactory (Android). */
static int decode_compressed(JNIEnv *env, jbyteArray data, Gray *out) {
    jsize len = (*env)->GetArrayLength(env, data);
    int w = 0, h = 0;
    jintArray argb = NULL;

    jclass imageIo = (*env)->FindClass(env, "javax/imageio/ImageIO");
    if (imageIo != NULL) {
        jclass streamCls = (*env)->FindClass(env, "java/io/ByteArrayInputStream");
        jmethodID streamCtor = (*env)->GetMethodID(env, streamCls, "<init>", "([B)V");
        jobject stream = (*env)->NewObject(env, streamCls, streamCtor, data);
        jmethodID read = (*env)->GetStaticMethodID(env, imageIo, "read",
                                                   "(Ljava/io/InputStream;)Ljava/awt/image/BufferedImage;");
        jobject image = (*env)->CallStaticObjectMethod(env, imageIo, read, stream);
        if (!(*env)->ExceptionCheck(env) && image != NULL) {
            jclass imageCls = (*env)->GetObjectClass(env, image);
            w = (*env)->CallIntMethod(env, image, (*env)->GetMethodID(env, imageCls, "getWidth", "()I"));
            h = (*env)->CallIntMethod(env, image, (*env)->GetMethodID(env, imageCls, "getHeight", "()I"));
            if (w > 0 && h > 0) {
                jmethodID getRgb = (*env)->GetMethodID(env, imageCls, "getRGB", "(IIII[III)[I");
                argb = (*env)->NewIntArray(env, w * h);
                if (argb != NULL) {
                    (*env)->CallObjectMethod(env, image, getRgb, 0, 0, w, h, argb, 0, w);
                }
            }
        }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        argb = NULL;
    }
    if (argb == NULL) {
        jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
        if (factory != NULL) {
            jmethodID decode = (*env)->GetStaticMethodID(env, factory, "decodeByteArray",
                                                         "([BII)Landroid/graphics/Bitmap;");
            jobject bitmap = (*env)->CallStaticObjectMethod(env, factory, decode, data, 0, len);
            if (!(*env)->ExceptionCheck(env) && bitmap != NULL) {
                jclass bitmapCls = (*env)->GetObjectClass(env, bitmap);
                w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapCls, "getWidth", "()I"));
                h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapCls, "getHeight", "()I"));
                if (w > 0 && h > 0) {
                    jmethodID getPixels = (*env)->GetMethodID(env, bitmapCls, "getPixels", "([IIIIIII)V");
                    argb = (*env)->NewIntArray(env, w * h);
                    if (argb != NULL) {
                        (*env)->CallVoidMethod(env, bitmap, getPixels, argb, 0, w, 0, 0, w, h);
                    }
                }
            }
        }
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            argb = NULL;
        }
    }
    if (argb == NULL) return -1;

    jint *pixels = malloc((size_t) w * h * sizeof(jint));
    out->px = malloc((size_t) w * h);
    if (pixels == NULL || out->px == NULL) {
        free(pixels);
        free(out->px);
        out->px = NULL;
        return -1;
    }
    (*env)->GetIntArrayRegion(env, argb, 0, w * h, pixels);
    for (long i = 0; i < (long) w * h; i++) {
        uint32_t p = (uint32_t) pixels[i];
        out->px[i] = luma((p >> 16) & 0xFF, (p >> 8) & 0xFF, p & 0xFF);
    }
    free(pixels);
    out->w = w;
    out->h = h;
    return 0;
}

/* The luminance of a frame as the callers pass it; see the file comment. */
static int decode_frame(JNIEnv *env, jbyteArray data, jlong widthOrLength, jint height, jint type, Gray *out) {
    out->px = NULL;
    if (data == NULL) return -1;
    if (type == 8) return decode_compressed(env, data, out);

    int w = (int) widthOrLength, h = height;
    jsize len = (*env)->GetArrayLength(env, data);
    if (w <= 0 || h <= 0) return -1;
    long n = (long) w * h;
    int channels;
    if (type == 0) {
        channels = len >= n * 4 ? 4 : (len >= n * 3 ? 3 : 1);
    } else {
        channels = 1;
    }
    if (len < n * channels) return -1;
    out->px = malloc((size_t) n);
    if (out->px == NULL) return -1;
    jbyte *src = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
    if (src == NULL) {
        free(out->px);
        out->px = NULL;
        return -1;
    }
    const uint8_t *s = (const uint8_t *) src;
    if (channels == 1) {
        memcpy(out->px, s, (size_t) n);
    } else {
        for (long i = 0; i < n; i++) {
            out->px[i] = luma(s[i * channels], s[i * channels + 1], s[i * channels + 2]);
        }
    }
    (*env)->ReleasePrimitiveArrayCritical(env, data, src, JNI_ABORT);
    out->w = w;
    out->h = h;
    return 0;
}

/* Pixel (x, y) of the frame as seen turned 90 degrees clockwise when rotate, edges repeated. */
static int pixel_at(const Gray *g, int rotate, int x, int y) {
    if (rotate) {
        /* turned picture: h wide, w tall */
        x = clampi(x, 0, g->h - 1);
        y = clampi(y, 0, g->w - 1);
        return g->px[(long) (g->h - 1 - x) * g->w + y];
    }
    x = clampi(x, 0, g->w - 1);
    y = clampi(y, 0, g->h - 1);
    return g->px[(long) y * g->w + x];
}

static double bilinear(const Gray *g, int rotate, double x, double y) {
    int x0 = (int) floor(x), y0 = (int) floor(y);
    double fx = x - x0, fy = y - y0;
    double top = pixel_at(g, rotate, x0, y0) * (1 - fx) + pixel_at(g, rotate, x0 + 1, y0) * fx;
    double bottom = pixel_at(g, rotate, x0, y0 + 1) * (1 - fx) + pixel_at(g, rotate, x0 + 1, y0 + 1) * fx;
    return top * (1 - fy) + bottom * fy;
}

/*
 * Resizes the part (left, top, cropW x cropH) of the (turned) frame to outW x outH: an area
 * average when shrinking, bilinear when enlarging.
 */
static void resample(const Gray *g, int rotate, double left, double top, double cropW, double cropH,
                     uint8_t *out, int outW, int outH) {
    double sx = cropW / outW, sy = cropH / outH;
    for (int oy = 0; oy < outH; oy++) {
        for (int ox = 0; ox < outW; ox++) {
            double value;
            if (sx <= 1.0 && sy <= 1.0) {
                value = bilinear(g, rotate, left + (ox + 0.5) * sx - 0.5, top + (oy + 0.5) * sy - 0.5);
            } else {
                int x0 = (int) floor(left + ox * sx), x1 = (int) ceil(left + (ox + 1) * sx);
                int y0 = (int) floor(top + oy * sy), y1 = (int) ceil(top + (oy + 1) * sy);
                if (x1 <= x0) x1 = x0 + 1;
                if (y1 <= y0) y1 = y0 + 1;
                /* at most about 8 x 8 samples per output pixel */
                int stepX = (x1 - x0 + 7) / 8, stepY = (y1 - y0 + 7) / 8;
                long sum = 0, count = 0;
                for (int y = y0; y < y1; y += stepY) {
                    for (int x = x0; x < x1; x += stepX) {
                        sum += pixel_at(g, rotate, x, y);
                        count++;
                    }
                }
                value = (double) sum / count;
            }
            out[(long) oy * outW + ox] = (uint8_t) clampi((int) (value + 0.5), 0, 255);
        }
    }
}

/* ---------------------------------------------------------------- measuring */

typedef struct {
    int min_brightness, max_brightness;
    int min_sharpness;
    int min_contrast;
} Limits;

/* Thresholds from the OpenCV parameters, else the Slavi parameters, else defaults. */
static void limits_of(JNIEnv *env, jobject ocvParam, jobject slaviParam, Limits *l) {
    int minB = get_int(env, ocvParam, "min_brightness", 0), maxB = get_int(env, ocvParam, "max_brightness", 0);
    if (maxB <= 0 || maxB <= minB) {
        minB = get_int(env, slaviParam, "min_brightness", 0);
        maxB = get_int(env, slaviParam, "max_brightness", 0);
    }
    if (maxB <= 0 || maxB <= minB) {
        minB = 30;
        maxB = 240;
    }
    l->min_brightness = minB;
    l->max_brightness = maxB;

    int sharp = get_int(env, ocvParam, "min_sharpness", 0);
    if (sharp > 0) {
        float reduce = get_float(env, ocvParam, "reduce_sharpness_ratio", 0.0f);
        if (reduce > 0.0f && reduce < 1.0f) sharp = (int) (sharp * reduce);
    } else {
        sharp = get_int(env, slaviParam, "min_sharpness", 0);
    }
    l->min_sharpness = sharp > 0 ? sharp : 200;

    int contrast = get_int(env, slaviParam, "min_dist_bw", 0);
    l->min_contrast = (contrast > 0 && contrast <= 200) ? contrast : 40;
}

typedef struct {
    int state;
    int brightness;     /* mid-level luminance of the inner area, see analyze */
    int sharpness;      /* variance of the Laplacian */
    int contrast;       /* 95th minus 5th luminance percentile */
    int found;          /* enough contrast and edges */
    int x, y, w, h;     /* box around the edges, in the analysed image */
    float reflection;   /* percent of saturated (>= 250) pixels */
    int reflection_diff;
    float edge_fraction;
    float size_ratio;   /* box width / inner width */
    int *weak_parts;    /* partitions under the sharpness limit */
    int weak_count;
} Analysis;

static double laplacian_variance(const uint8_t *img, int w, int x0, int y0, int x1, int y1) {
    double sum = 0, sum2 = 0;
    long n = 0;
    for (int y = (y0 < 1 ? 1 : y0); y < y1 - 1; y++) {
        for (int x = (x0 < 1 ? 1 : x0); x < x1 - 1; x++) {
            long i = (long) y * w + x;
            int lap = 4 * img[i] - img[i - 1] - img[i + 1] - img[i - w] - img[i + w];
            sum += lap;
            sum2 += (double) lap * lap;
            n++;
        }
    }
    if (n == 0) return 0;
    double mean = sum / n;
    return sum2 / n - mean * mean;
}

/*
 * Measures the w x h grey image inside a border of border pixels. partsX x partsY > 0 splits that
 * area into partitions whose ids (partIds, or the index) are listed when they are not sharp enough.
 */
static void analyze(const uint8_t *img, int w, int h, int border, const Limits *l,
                    int partsX, int partsY, const jint *partIds, int partIdCount, Analysis *a) {
    memset(a, 0, sizeof(*a));
    int x0 = border, y0 = border, x1 = w - border, y1 = h - border;
    if (border < 0 || x1 - x0 < 8 || y1 - y0 < 8) {
        x0 = 0;
        y0 = 0;
        x1 = w;
        y1 = h;
    }
    long n = (long) (x1 - x0) * (y1 - y0);
    if (n <= 0) {
        a->state = STATE_NOEXIST;
        return;
    }

    long hist[256] = {0};
    for (int y = y0; y < y1; y++) {
        for (int x = x0; x < x1; x++) {
            hist[img[(long) y * w + x]]++;
        }
    }
    long acc = 0;
    int p5 = -1, p50 = -1, p95 = -1;
    for (int v = 0; v < 256; v++) {
        acc += hist[v];
        if (p5 < 0 && acc >= n * 5 / 100) p5 = v;
        if (p50 < 0 && acc >= n / 2) p50 = v;
        if (p95 < 0 && acc >= n * 95 / 100) p95 = v;
    }
    long saturated = 0;
    for (int v = 250; v < 256; v++) saturated += hist[v];
    a->contrast = p95 - p5;
    /*
     * The level half-way between the dark and the light parts: about 128 for a well exposed code
     * on paper however much white is around it; it rises when even the dark parts are washed out
     * and falls when even the light parts are dark.
     */
    a->brightness = (p5 + p95 + 1) / 2;
    a->reflection = 100.0f * saturated / n;
    a->reflection_diff = p95 - p50;

    double sharp = laplacian_variance(img, w, x0, y0, x1, y1);
    a->sharpness = sharp > 2e9 ? 2000000000 : (int) sharp;

    /* edges: central-difference gradient above a threshold tied to the contrast */
    int threshold = a->contrast / 3 > 30 ? a->contrast / 3 : 30;
    long *colHist = calloc((size_t) w, sizeof(long));
    long *rowHist = calloc((size_t) h, sizeof(long));
    long edges = 0;
    if (colHist != NULL && rowHist != NULL) {
        for (int y = (y0 < 1 ? 1 : y0); y < (y1 > h - 1 ? h - 1 : y1); y++) {
            for (int x = (x0 < 1 ? 1 : x0); x < (x1 > w - 1 ? w - 1 : x1); x++) {
                long i = (long) y * w + x;
                int gx = img[i + 1] - img[i - 1], gy = img[i + w] - img[i - w];
                if (abs(gx) + abs(gy) > threshold) {
                    colHist[x]++;
                    rowHist[y]++;
                    edges++;
                }
            }
        }
    }
    a->edge_fraction = (float) edges / n;
    if (edges > 0) {
        /* box between the 1st and 99th percentile of the edge positions */
        long lo = edges / 100, hi = edges - edges / 100;
        int bx0 = 0, bx1 = w - 1, by0 = 0, by1 = h - 1;
        acc = 0;
        for (int x = 0; x < w; x++) {
            acc += colHist[x];
            if (acc > lo) { bx0 = x; break; }
        }
        acc = 0;
        for (int x = 0; x < w; x++) {
            acc += colHist[x];
            if (acc >= hi) { bx1 = x; break; }
        }
        acc = 0;
        for (int y = 0; y < h; y++) {
            acc += rowHist[y];
            if (acc > lo) { by0 = y; break; }
        }
        acc = 0;
        for (int y = 0; y < h; y++) {
            acc += rowHist[y];
            if (acc >= hi) { by1 = y; break; }
        }
        a->x = bx0;
        a->y = by0;
        a->w = bx1 - bx0 + 1;
        a->h = by1 - by0 + 1;
        a->size_ratio = (float) a->w / (x1 - x0);
    }
    free(colHist);
    free(rowHist);

    a->found = a->contrast >= l->min_contrast && a->edge_fraction >= 0.005f && a->w > 2 && a->h > 2;

    if (a->brightness < l->min_brightness) {
        a->state = STATE_TOO_DARK;
    } else if (a->brightness > l->max_brightness) {
        a->state = STATE_TOO_BRIGHT;
    } else if (!a->found) {
        a->state = STATE_NOEXIST;
    } else if (a->sharpness < l->min_sharpness) {
        a->state = STATE_UNSHARP;
    } else {
        a->state = STATE_SUCCESS;
    }

    if (partsX > 0 && partsY > 0) {
        a->weak_parts = malloc(sizeof(int) * partsX * partsY);
        for (int py = 0; a->weak_parts != NULL && py < partsY; py++) {
            for (int px = 0; px < partsX; px++) {
                int index = py * partsX + px;
                int px0 = x0 + (x1 - x0) * px / partsX, px1 = x0 + (x1 - x0) * (px + 1) / partsX;
                int py0 = y0 + (y1 - y0) * py / partsY, py1 = y0 + (y1 - y0) * (py + 1) / partsY;
                if (laplacian_variance(img, w, px0, py0, px1, py1) < l->min_sharpness) {
                    a->weak_parts[a->weak_count++] = index < partIdCount ? partIds[index] : index;
                }
            }
        }
    }
}

static void write_results(JNIEnv *env, const Analysis *a, jobject slaviParam, jobject slaviResult,
                          jobject ocvResult) {
    if (slaviResult != NULL) {
        set_int(env, slaviResult, "detectState", a->state);
        set_int(env, slaviResult, "x1", a->x);
        set_int(env, slaviResult, "y1", a->y);
        set_int(env, slaviResult, "x2", a->x + a->w);
        set_int(env, slaviResult, "y2", a->y + a->h);
        set_int(env, slaviResult, "brightness", a->brightness);
        set_int(env, slaviResult, "sharpness", a->sharpness);
        set_int(env, slaviResult, "dist_bw", a->contrast);
        set_float(env, slaviResult, "rescale_factor", a->size_ratio);
        set_float(env, slaviResult, "rescale_factor_first", a->size_ratio);
        set_int(env, slaviResult, "detect_rotate", get_int(env, slaviParam, "detect_rotate", 0));
        set_int(env, slaviResult, "detected_color_channel", get_int(env, slaviParam, "color_channel", 0));
        set_int(env, slaviResult, "detected_dpi", get_int(env, slaviParam, "dpi", 0));
        /* version of this stand-in */
        set_int(env, slaviResult, "major_version", 0);
        set_int(env, slaviResult, "minor_version", 0);
        set_int(env, slaviResult, "revision_number", 1);
    }
    if (ocvResult != NULL) {
        set_int(env, ocvResult, "x", a->x);
        set_int(env, ocvResult, "y", a->y);
        set_int(env, ocvResult, "width", a->w);
        set_int(env, ocvResult, "height", a->h);
        set_int(env, ocvResult, "sharpness", a->sharpness);
        set_int(env, ocvResult, "brightness", a->brightness);
        set_int(env, ocvResult, "valid_size", a->found ? 1 : 0);
        set_int(env, ocvResult, "symbol_size", a->w > a->h ? a->w : a->h);
        set_float(env, ocvResult, "dar", a->h > 0 ? (float) a->w / a->h : 0.0f);
        set_float(env, ocvResult, "reflection_percent", a->reflection);
        set_int(env, ocvResult, "reflection_diff", a->reflection_diff);
        set_float(env, ocvResult, "rescale_factor", a->size_ratio);
        jfieldID id = field_id(env, ocvResult, "un_standard_partition_ids", "[I");
        if (id != NULL) {
            jintArray ids = (*env)->NewIntArray(env, a->weak_count);
            if (ids != NULL && a->weak_count > 0) {
                (*env)->SetIntArrayRegion(env, ids, 0, a->weak_count, (const jint *) a->weak_parts);
            }
            (*env)->SetObjectField(env, ocvResult, id, ids);
        }
    }
}

/* Partition layout and ids of the OpenCV parameters. */
static jint *partition_ids(JNIEnv *env, jobject ocvParam, int *partsX, int *partsY, int *count) {
    *partsX = get_int(env, ocvParam, "partition_width_num", 0);
    *partsY = get_int(env, ocvParam, "partition_height_num", 0);
    *count = 0;
    if (ocvParam == NULL || *partsX <= 0 || *partsY <= 0) return NULL;
    jfieldID id = field_id(env, ocvParam, "partitionIds", "[I");
    jintArray arr = id == NULL ? NULL : (*env)->GetObjectField(env, ocvParam, id);
    if (arr == NULL) return NULL;
    *count = (*env)->GetArrayLength(env, arr);
    jint *ids = malloc(sizeof(jint) * (*count + 1));
    if (ids != NULL) (*env)->GetIntArrayRegion(env, arr, 0, *count, ids);
    else *count = 0;
    return ids;
}

/*
 * Crops and resizes the frame as slaviParam says into a new resize_width x resize_height image
 * (*outW, *outH); NULL if the parameters are unusable.
 */
static uint8_t *crop_resize(JNIEnv *env, const Gray *g, jobject slaviParam, int *outW, int *outH) {
    int rotate = get_int(env, slaviParam, "image_rotate", 0) == 1;
    int fw = rotate ? g->h : g->w, fh = rotate ? g->w : g->h;
    int rw = get_int(env, slaviParam, "resize_width", 0), rh = get_int(env, slaviParam, "resize_height", 0);
    int cw = get_int(env, slaviParam, "crop_width", 0), ch = get_int(env, slaviParam, "crop_height", 0);
    int cx = get_int(env, slaviParam, "crop_center_x", -1), cy = get_int(env, slaviParam, "crop_center_y", -1);
    if (cw <= 0 || ch <= 0) {
        cw = fw;
        ch = fh;
    }
    if (rw <= 0 || rh <= 0) {
        rw = cw;
        rh = ch;
    }
    double centerX = cx < 0 ? fw / 2.0 : cx, centerY = cy < 0 ? fh / 2.0 : cy;
    uint8_t *out = malloc((size_t) rw * rh);
    if (out == NULL) return NULL;
    resample(g, rotate, centerX - cw / 2.0, centerY - ch / 2.0, cw, ch, out, rw, rh);
    *outW = rw;
    *outH = rh;
    return out;
}

/* Copies img into the Java buffer encode (as much as fits). */
static void copy_out(JNIEnv *env, jbyteArray encode, const uint8_t *img, long n) {
    if (encode == NULL) return;
    jsize len = (*env)->GetArrayLength(env, encode);
    (*env)->SetByteArrayRegion(env, encode, 0, (jsize) (n < len ? n : len), (const jbyte *) img);
}

/* invert_image and improve_histogram of the Slavi parameters, applied to the output image. */
static void finish_image(JNIEnv *env, jobject slaviParam, uint8_t *img, long n) {
    if (get_int(env, slaviParam, "improve_histogram", 0) == 1 && n > 0) {
        long hist[256] = {0}, acc = 0;
        for (long i = 0; i < n; i++) hist[img[i]]++;
        int lo = 0, hi = 255;
        for (int v = 0; v < 256; v++) {
            acc += hist[v];
            if (acc <= n / 100) lo = v;
            if (acc < n - n / 100) hi = v + 1;
        }
        if (hi > lo) {
            for (long i = 0; i < n; i++) img[i] = (uint8_t) clampi((img[i] - lo) * 255 / (hi - lo), 0, 255);
        }
    }
    if (get_int(env, slaviParam, "invert_image", 0) == 1) {
        for (long i = 0; i < n; i++) img[i] = (uint8_t) (255 - img[i]);
    }
}

/* ---------------------------------------------------------------- BMP + base64 */

static void put_le(uint8_t *p, uint32_t v, int bytes) {
    for (int i = 0; i < bytes; i++) p[i] = (uint8_t) (v >> (8 * i));
}

/* An 8-bit grey BMP of the w x h image (rows top to bottom in img). */
static uint8_t *make_bmp(const uint8_t *img, int w, int h, long *size) {
    int stride = (w + 3) & ~3;
    long offset = 14 + 40 + 256 * 4;
    *size = offset + (long) stride * h;
    uint8_t *bmp = calloc((size_t) *size, 1);
    if (bmp == NULL) return NULL;
    bmp[0] = 'B';
    bmp[1] = 'M';
    put_le(bmp + 2, (uint32_t) *size, 4);
    put_le(bmp + 10, (uint32_t) offset, 4);
    put_le(bmp + 14, 40, 4);
    put_le(bmp + 18, (uint32_t) w, 4);
    put_le(bmp + 22, (uint32_t) h, 4);   /* positive: bottom-up rows */
    put_le(bmp + 26, 1, 2);
    put_le(bmp + 28, 8, 2);
    put_le(bmp + 34, (uint32_t) (stride * h), 4);
    put_le(bmp + 38, 2835, 4);           /* 72 dpi */
    put_le(bmp + 42, 2835, 4);
    put_le(bmp + 46, 256, 4);
    for (int i = 0; i < 256; i++) {
        uint8_t *entry = bmp + 54 + i * 4;
        entry[0] = entry[1] = entry[2] = (uint8_t) i;
    }
    for (int y = 0; y < h; y++) {
        memcpy(bmp + offset + (long) (h - 1 - y) * stride, img + (long) y * w, (size_t) w);
    }
    return bmp;
}

static jstring base64_string(JNIEnv *env, const uint8_t *data, long size) {
    static const char table[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    long outLen = (size + 2) / 3 * 4;
    char *out = malloc((size_t) outLen + 1);
    if (out == NULL) return NULL;
    long j = 0;
    for (long i = 0; i < size; i += 3) {
        uint32_t v = (uint32_t) data[i] << 16;
        if (i + 1 < size) v |= (uint32_t) data[i + 1] << 8;
        if (i + 2 < size) v |= data[i + 2];
        out[j++] = table[(v >> 18) & 63];
        out[j++] = table[(v >> 12) & 63];
        out[j++] = i + 1 < size ? table[(v >> 6) & 63] : '=';
        out[j++] = i + 2 < size ? table[v & 63] : '=';
    }
    out[j] = 0;
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

static jstring bmp_base64(JNIEnv *env, const uint8_t *img, int w, int h) {
    long size;
    uint8_t *bmp = make_bmp(img, w, h, &size);
    if (bmp == NULL) return NULL;
    jstring result = base64_string(env, bmp, size);
    free(bmp);
    return result;
}

/* ---------------------------------------------------------------- native methods */

/*
 * getCropArea(srcWidth, srcHeight, screenHeight, focusBoxWidth, border, pictureWidth, rect):
 * the centred square of the frame (srcWidth x srcHeight, as the detection sees it) that the focus
 * box (focusBoxWidth of a screenHeight-pixel screen) shows, grown so that the box is the picture
 * without its two borders. Fills rect and returns it.
 */
JNIEXPORT jobject JNICALL
Java_com_selvara_s2iopencv_OpenCVUtils_getCropArea(JNIEnv *env, jobject thiz, jint srcWidth, jint srcHeight,
                                                   jint screenHeight, jint focusBoxWidth, jint border,
                                                   jint pictureWidth, jobject rect) {
    (void) thiz;
    int inner = pictureWidth - 2 * border;
    if (screenHeight <= 0 || inner <= 0) {
        return fill_rect(env, rect, 0, 0, srcWidth, srcHeight);
    }
    float scale = (focusBoxWidth / (float) screenHeight) * srcHeight / inner;
    int size = (int) (scale * pictureWidth);
    return fill_rect(env, rect, (srcWidth - size) / 2, (srcHeight - size) / 2,
                     (srcWidth + size) / 2, (srcHeight + size) / 2);
}

/*
 * getCropAreaRect(srcWidth, srcHeight, screenHeight, focusBoxWidth, pictureHeight, pictureWidth,
 * border, rect): as getCropArea for a pictureWidth x pictureHeight rectangle (documents).
 */
JNIEXPORT jobject JNICALL
Java_com_selvara_s2iopencv_OpenCVUtils_getCropAreaRect(JNIEnv *env, jobject thiz, jint srcWidth, jint srcHeight,
                                                       jint screenHeight, jint focusBoxWidth, jint pictureHeight,
                                                       jint pictureWidth, jint border, jobject rect) {
    (void) thiz;
    int inner = pictureWidth - 2 * border;
    if (screenHeight <= 0 || inner <= 0) {
        return fill_rect(env, rect, 0, 0, srcWidth, srcHeight);
    }
    float scale = (focusBoxWidth / (float) screenHeight) * srcHeight / inner;
    int width = (int) (scale * pictureWidth), height = (int) (scale * pictureHeight);
    return fill_rect(env, rect, (srcWidth - width) / 2, (srcHeight - height) / 2,
                     (srcWidth + width) / 2, (srcHeight + height) / 2);
}

/*
 * getShapeRect(rect, param, focusBoxWidth, screenWidth, previewHeight, isStatic): maps rect from
 * the detection picture (param.resize_width x resize_height) to the screen, where the focus box
 * (focusBoxWidth wide, centred in screenWidth x previewHeight) shows the picture without its
 * borders (isStatic) or the whole picture (!isStatic).
 */
JNIEXPORT jobject JNICALL
Java_com_selvara_s2iopencv_OpenCVUtils_getShapeRect(JNIEnv *env, jobject thiz, jobject rect, jobject param,
                                                    jint focusBoxWidth, jint screenWidth, jint previewHeight,
                                                    jboolean isStatic) {
    (void) thiz;
    int left = get_int(env, rect, "left", 0), top = get_int(env, rect, "top", 0);
    int right = get_int(env, rect, "right", 0), bottom = get_int(env, rect, "bottom", 0);
    int rw = get_int(env, param, "resize_width", 0), rh = get_int(env, param, "resize_height", 0);
    int origin = isStatic ? get_int(env, param, "border_size", 0) : 0;
    if (rw - 2 * origin <= 0 || rh <= 0 || focusBoxWidth <= 0) {
        return fill_rect(env, NULL, left, top, right, bottom);
    }
    double s = (double) focusBoxWidth / (rw - 2 * origin);
    double boxHeight = (rh - 2 * origin) * s;
    double boxLeft = (screenWidth - focusBoxWidth) / 2.0, boxTop = (previewHeight - boxHeight) / 2.0;
    return fill_rect(env, NULL,
                     (int) (boxLeft + (left - origin) * s), (int) (boxTop + (top - origin) * s),
                     (int) (boxLeft + (right - origin) * s), (int) (boxTop + (bottom - origin) * s));
}

/*
 * Focus-box look for a detect state: 0 nothing to show (not found, too dark/bright, undefined),
 * 1 found but wrong size, 2 found in place (not sharp yet, reflection, to resize ...), 3 success.
 */
JNIEXPORT jint JNICALL
Java_com_selvara_s2iopencv_OpenCVUtils_getFocusBoxState(JNIEnv *env, jobject thiz, jint detectState) {
    (void) env;
    (void) thiz;
    switch (detectState) {
        case STATE_SUCCESS:
            return 3;
        case STATE_SIZE_TOO_BIG:
        case STATE_SIZE_TOO_SMALL:
            return 1;
        case STATE_EXIST:
        case STATE_UNSHARP:
        case STATE_REFLECTION:
        case STATE_SUCCESS_TO_RESIZE:
        case STATE_SHARP:
            return 2;
        default:
            return 0;
    }
}

/*
 * Score 0-100: 0 when nothing usable was seen, else the sharpness against twice the minimum
 * sharpness (the minimum itself gives 50), lowered for a symbol much smaller than the picture.
 */
JNIEXPORT jint JNICALL
Java_com_selvara_s2iopencv_OpenCVUtils_getScoreWithSharpnessSymbol(JNIEnv *env, jobject thiz, jint detectState,
                                                                   jobject ocvResult, jobject ocvParam,
                                                                   jobject slaviParam, jobject slaviResult) {
    (void) thiz;
    if (detectState == STATE_NOEXIST || detectState == STATE_TOO_DARK || detectState == STATE_TOO_BRIGHT
        || detectState == STATE_SIZE_UNDEFINED) {
        return 0;
    }
    Limits l;
    limits_of(env, ocvParam, slaviParam, &l);
    int sharpness = get_int(env, ocvResult, "sharpness", -1);
    if (sharpness < 0) sharpness = get_int(env, slaviResult, "sharpness", 0);
    double score = 100.0 * sharpness / (2.0 * l.min_sharpness);
    float ratio = get_float(env, ocvResult, "rescale_factor", 1.0f);
    if (ratio > 0.0f && ratio < 0.2f) score *= ratio / 0.2f;
    return clampi((int) (score + 0.5), 0, 100);
}

JNIEXPORT jfloat JNICALL
Java_com_selvara_s2iopencv_OpenCVUtils_getZoomByDpi(JNIEnv *env, jobject thiz, jint dpi, jfloat zoom) {
    (void) env;
    (void) thiz;
    /* zoom values are calibrated for 2000 dpi; the magnification scales with the dpi */
    return dpi > 0 ? zoom * dpi / 2000.0f : zoom;
}

/*
 * s2iOpencvSlaviDetect(frame, widthOrLength, height, imageType, slaviParam, slaviResult, ocvParam,
 * ocvResult, encode, filename): crops/turns/resizes the frame into encode (resize_width x
 * resize_height grey bytes), measures it and fills both results. Returns the detect state, or -1
 * for a frame it cannot read. filename (a debug dump path) is not used.
 */
JNIEXPORT jint JNICALL
Java_com_selvara_s2iopencv_OpenCVUtils_s2iOpencvSlaviDetect(JNIEnv *env, jobject thiz, jbyteArray data,
                                                            jlong widthOrLength, jint height, jint imageType,
                                                            jobject slaviParam, jobject slaviResult,
                                                            jobject ocvParam, jobject ocvResult,
                                                            jbyteArray encode, jstring filename) {
    (void) thiz;
    (void) filename;
    Gray g;
    if (decode_frame(env, data, widthOrLength, height, imageType, &g) != 0) {
        set_int(env, slaviResult, "detectState", STATE_NOEXIST);
        return -1;
    }
    int rw, rh;
    uint8_t *img = crop_resize(env, &g, slaviParam, &rw, &rh);
    free(g.px);
    if (img == NULL) return -1;

    Limits l;
    limits_of(env, ocvParam, slaviParam, &l);
    int partsX, partsY, idCount;
    jint *ids = partition_ids(env, ocvParam, &partsX, &partsY, &idCount);
    Analysis a;
    analyze(img, rw, rh, get_int(env, slaviParam, "border_size", 0), &l, partsX, partsY, ids, idCount, &a);
    write_results(env, &a, slaviParam, slaviResult, ocvResult);
    finish_image(env, slaviParam, img, (long) rw * rh);
    copy_out(env, encode, img, (long) rw * rh);
    free(a.weak_parts);
    free(ids);
    free(img);
    return a.state;
}

/*
 * reCalculateParamForCrm(image, slaviParam, slaviResult, ocvParam, ocvResult, filename): measures
 * again the resize_width x resize_height grey image of a detection and fills the results. Returns
 * -2 when nothing is found in it, else the detect state (-1 for an unusable image).
 */
JNIEXPORT jint JNICALL
Java_com_selvara_s2iopencv_OpenCVUtils_reCalculateParamForCrm(JNIEnv *env, jobject thiz, jbyteArray image,
                                                              jobject slaviParam, jobject slaviResult,
                                                              jobject ocvParam, jobject ocvResult,
                                                              jstring filename) {
    (void) thiz;
    (void) filename;
    int rw = get_int(env, slaviParam, "resize_width", 0), rh = get_int(env, slaviParam, "resize_height", 0);
    if (image == NULL || rw <= 0 || rh <= 0 || (*env)->GetArrayLength(env, image) < (jsize) ((long) rw * rh)) {
        return -1;
    }
    uint8_t *img = malloc((size_t) rw * rh);
    if (img == NULL) return -1;
    (*env)->GetByteArrayRegion(env, image, 0, rw * rh, (jbyte *) img);
    Limits l;
    limits_of(env, ocvParam, slaviParam, &l);
    Analysis a;
    analyze(img, rw, rh, get_int(env, slaviParam, "border_size", 0), &l, 0, 0, NULL, 0, &a);
    write_results(env, &a, slaviParam, slaviResult, ocvResult);
    free(img);
    return a.found ? a.state : -2;
}

/*
 * selvaraInQrcodeImageProcess(image, width, height, orientation, scale, smoothing, encode,
 * filename): the width x height grey image of a detection, smoothed with a smoothing x smoothing
 * box (so the fine mark printed in the code fades) and shrunk by scale into encode
 * (round(width*scale) x round(height*scale) bytes), ready for a QR decoder. orientation and
 * filename are not used. Returns 0, or -1 for unusable arguments.
 */
JNIEXPORT jint JNICALL
Java_com_selvara_s2iopencv_OpenCVUtils_selvaraInQrcodeImageProcess(JNIEnv *env, jobject thiz, jbyteArray image,
                                                                   jint width, jint height, jint orientation,
                                                                   jfloat scale, jint smoothing,
                                                                   jbyteArray encode, jstring filename) {
    (void) thiz;
    (void) orientation;
    (void) filename;
    if (image == NULL || encode == NULL || width <= 0 || height <= 0 || scale <= 0.0f
        || (*env)->GetArrayLength(env, image) < (jsize) ((long) width * height)) {
        return -1;
    }
    int outW = (int) floorf(width * scale + 0.5f), outH = (int) floorf(height * scale + 0.5f);
    if (outW <= 0 || outH <= 0) return -1;
    Gray g = {width, height, malloc((size_t) width * height)};
    uint8_t *out = malloc((size_t) outW * outH);
    if (g.px == NULL || out == NULL) {
        free(g.px);
        free(out);
        return -1;
    }
    (*env)->GetByteArrayRegion(env, image, 0, width * height, (jbyte *) g.px);

    int radius = smoothing > 1 ? smoothing / 2 : 0;
    if (radius > 0) {
        /* box filter through an integral image */
        long stride = width + 1;
        uint32_t *sum = calloc((size_t) stride * (height + 1), sizeof(uint32_t));
        if (sum != NULL) {
            for (int y = 0; y < height; y++) {
                uint32_t row = 0;
                for (int x = 0; x < width; x++) {
                    row += g.px[(long) y * width + x];
                    sum[(y + 1) * stride + x + 1] = sum[y * stride + x + 1] + row;
                }
            }
            for (int y = 0; y < height; y++) {
                int y0 = clampi(y - radius, 0, height), y1 = clampi(y + radius + 1, 0, height);
                for (int x = 0; x < width; x++) {
                    int x0 = clampi(x - radius, 0, width), x1 = clampi(x + radius + 1, 0, width);
                    uint32_t s = sum[y1 * stride + x1] - sum[y0 * stride + x1] - sum[y1 * stride + x0] + sum[y0 * stride + x0];
                    g.px[(long) y * width + x] = (uint8_t) (s / ((x1 - x0) * (y1 - y0)));
                }
            }
            free(sum);
        }
    }
    resample(&g, 0, 0, 0, width, height, out, outW, outH);
    copy_out(env, encode, out, (long) outW * outH);
    free(g.px);
    free(out);
    return 0;
}

/*
 * s2iOpencvHiddenQrcode(frame, widthOrLength, height, imageType, backgroundThreshold,
 * windowRadius, slaviParam, encode, filename) - same frame convention as s2iOpencvSlaviDetect:
 * crops/turns/resizes the frame as slaviParam says, then writes into encode a black-on-white
 * picture of what is darker than its surroundings (local mean over a (2*windowRadius+1) square)
 * by more than backgroundThreshold, bringing out a faint (hidden) QR code. Returns 11/12 for a
 * too dark/bright frame, 9 when such a pattern is there, 0 when not, -1 for an unreadable frame.
 */
JNIEXPORT jint JNICALL
Java_com_selvara_s2iopencv_OpenCVUtils_s2iOpencvHiddenQrcode(JNIEnv *env, jobject thiz, jbyteArray data,
                                                             jlong widthOrLength, jint height, jint imageType,
                                                             jint backgroundThreshold, jint windowRadius,
                                                             jobject slaviParam, jbyteArray encode,
                                                             jstring filename) {
    (void) thiz;
    (void) filename;
    Gray g;
    if (decode_frame(env, data, widthOrLength, height, imageType, &g) != 0) return -1;
    int rw, rh;
    uint8_t *img = crop_resize(env, &g, slaviParam, &rw, &rh);
    free(g.px);
    if (img == NULL) return -1;

    Limits l;
    limits_of(env, NULL, slaviParam, &l);
    Analysis a;
    analyze(img, rw, rh, get_int(env, slaviParam, "border_size", 0), &l, 0, 0, NULL, 0, &a);

    int threshold = backgroundThreshold > 0 ? backgroundThreshold : 10;
    /* the window must be wider than the code's largest dark patch (a finder pattern) */
    int radius = windowRadius > 0 ? windowRadius : (rw / 8 > 8 ? rw / 8 : 8);
    long stride = rw + 1;
    uint32_t *sum = calloc((size_t) stride * (rh + 1), sizeof(uint32_t));
    uint8_t *out = malloc((size_t) rw * rh);
    long dark = 0;
    if (sum == NULL || out == NULL) {
        free(sum);
        free(out);
        free(img);
        return -1;
    }
    for (int y = 0; y < rh; y++) {
        uint32_t row = 0;
        for (int x = 0; x < rw; x++) {
            row += img[(long) y * rw + x];
            sum[(y + 1) * stride + x + 1] = sum[y * stride + x + 1] + row;
        }
    }
    for (int y = 0; y < rh; y++) {
        int y0 = clampi(y - radius, 0, rh), y1 = clampi(y + radius + 1, 0, rh);
        for (int x = 0; x < rw; x++) {
            int x0 = clampi(x - radius, 0, rw), x1 = clampi(x + radius + 1, 0, rw);
            uint32_t s = sum[y1 * stride + x1] - sum[y0 * stride + x1] - sum[y1 * stride + x0] + sum[y0 * stride + x0];
            int mean = (int) (s / ((x1 - x0) * (y1 - y0)));
            int isDark = mean - img[(long) y * rw + x] > threshold;
            out[(long) y * rw + x] = isDark ? 0 : 255;
            dark += isDark;
        }
    }
    copy_out(env, encode, out, (long) rw * rh);
    free(sum);
    free(out);
    free(img);

    if (a.state == STATE_TOO_DARK || a.state == STATE_TOO_BRIGHT) return a.state;
    double fraction = (double) dark / ((long) rw * rh);
    return (fraction >= 0.02 && fraction <= 0.6) ? STATE_SUCCESS : STATE_NOEXIST;
}

/*
 * convertImagePixelBase64(image, width, height, quality, turned): base64 of a grey BMP of the
 * width x height image. turned = 1: the buffer holds the picture lying on its side (height pixels
 * wide, width pixels tall) and it is turned 90 degrees clockwise into width x height. quality
 * (meant for JPEG) does not apply to BMP. Null for unusable arguments.
 */
JNIEXPORT jstring JNICALL
Java_com_selvara_s2iopencv_OpenCVUtils_convertImagePixelBase64(JNIEnv *env, jobject thiz, jbyteArray image,
                                                               jint width, jint height, jint quality,
                                                               jint turned) {
    (void) thiz;
    (void) quality;
    long n = (long) width * height;
    if (image == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, image) < (jsize) n) return NULL;
    Gray g = {width, height, malloc((size_t) n)};
    if (g.px == NULL) return NULL;
    (*env)->GetByteArrayRegion(env, image, 0, (jsize) n, (jbyte *) g.px);
    jstring result;
    if (turned == 1) {
        /* buffer: height wide, width tall; turned it is width wide, height tall */
        Gray lying = {height, width, g.px};
        uint8_t *upright = malloc((size_t) n);
        if (upright == NULL) {
            free(g.px);
            return NULL;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                upright[(long) y * width + x] = (uint8_t) pixel_at(&lying, 1, x, y);
            }
        }
        result = bmp_base64(env, upright, width, height);
        free(upright);
    } else {
        result = bmp_base64(env, g.px, width, height);
    }
    free(g.px);
    return result;
}

/*
 * convertImageToBase64(frame, widthOrLength, height, imageType, top, left, cropHeight, cropWidth,
 * quality): base64 of a grey BMP of the part of the frame at (left, top), cropWidth x cropHeight.
 * The crop may have been taken on the frame turned upright (image_rotate); a camera frame
 * (imageType != 0) is turned when the crop's centre matches the turned frame better.
 */
JNIEXPORT jstring JNICALL
Java_com_selvara_s2iopencv_OpenCVUtils_convertImageToBase64(JNIEnv *env, jobject thiz, jbyteArray data,
                                                            jint widthOrLength, jint height, jint imageType,
                                                            jint top, jint left, jint cropHeight, jint cropWidth,
                                                            jint quality) {
    (void) thiz;
    (void) quality;
    if (cropWidth <= 0 || cropHeight <= 0) return NULL;
    Gray g;
    if (decode_frame(env, data, widthOrLength, height, imageType, &g) != 0) return NULL;
    double cx = left + cropWidth / 2.0, cy = top + cropHeight / 2.0;
    double straight = fabs(cx - g.w / 2.0) + fabs(cy - g.h / 2.0);
    double turned = fabs(cx - g.h / 2.0) + fabs(cy - g.w / 2.0);
    int rotate = imageType != 0 && g.w != g.h && turned < straight;
    uint8_t *out = malloc((size_t) cropWidth * cropHeight);
    jstring result = NULL;
    if (out != NULL) {
        for (int y = 0; y < cropHeight; y++) {
            for (int x = 0; x < cropWidth; x++) {
                out[(long) y * cropWidth + x] = (uint8_t) pixel_at(&g, rotate, left + x, top + y);
            }
        }
        result = bmp_base64(env, out, cropWidth, cropHeight);
        free(out);
    }
    free(g.px);
    return result;
}
