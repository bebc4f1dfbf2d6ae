/*
 * Converts images among the forms a camera pipeline meets: Android Bitmaps, camera Image planes,
 * packed YUV byte arrays (NV21 and planar), one-byte-per-pixel gray buffers, ARGB int arrays, and
 * encoded JPEG, WebP, 24-bit BMP and Base64 data; it also decodes QR codes and draws barcodes with
 * ZXing. Several Image-based methods start with getDataFromImage, which flattens the planes into
 * one NV21 or planar array. That array then goes either through YuvImage and JPEG to a Bitmap, or
 * through the gray focus-frame extractors and grayPixelResize. decodeBitmapQR chains several
 * helpers: NV21 to Bitmap, an optional shrink, a centred square crop from getCropArea, a 400x400
 * resize, then decoding. The class keeps no mutable state of its own, but it reads sizes and JPEG
 * quality from Constants and GlobInfo, getCropArea writes its computed scale into GlobInfo, and
 * fastblur needs S2iClientManager.ThisApplication as its RenderScript context.
 */
package com.selvara.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;
import android.util.Size;
import android.view.View;

import androidx.core.graphics.ColorUtils;
import androidx.exifinterface.media.ExifInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.selvara.main.S2iClientManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Holds only static methods and constants, so nothing here needs construction; shared values come
 * from Constants and GlobInfo, and getCropArea is the one method that writes to GlobInfo.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * A BMP pixel row must occupy a multiple of 4 bytes. This value is used both as the width
     * modulus in needsRowPadding and as the byte alignment when the padding length is computed.
     */
    private static final int BMP_WIDTH_OF_TIMES = 4;
    /**
     * The BMP writer emits 3 bytes per pixel (blue, green, red), so alpha is dropped and the row
     * length is 3 × width before padding.
     */
    private static final int BYTE_PER_PIXEL = 3;

    /**
     * Scales x and y by separate factors, so the aspect ratio changes whenever the two ratios
     * differ; e.g. 1200x900 to 400x400 uses 0.333 and 0.444. It returns null for null or recycled
     * input, and also when creation throws or raises an Error such as OutOfMemoryError, which is
     * logged. The source bitmap is not recycled.
     */
    public static Bitmap resizedBitmap(Bitmap oldBitmap, int newWidth, int newHeight) {
        if (oldBitmap == null || oldBitmap.isRecycled()) {
            return null;
        }

        Bitmap newBitmap = null;
        try {
            int width = oldBitmap.getWidth();
            int height = oldBitmap.getHeight();
            Matrix matrix = new Matrix();
            // The float cast is needed because integer division would make 400 / 1200 equal 0 and
            // collapse the matrix.
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            matrix.postScale(scaleWidth, scaleHeight);
            // filter = true makes the scaled pixels interpolated rather than nearest-neighbour,
            // which matters for the later QR decoding that resizes crops.
            newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, width, height, matrix, true);
        } catch(Exception | Error e) {
            RLog.e(TAG, "resizedBitmap " + e.getMessage());
        }
        return newBitmap;
    }

    /**
     * Runs RenderScript's intrinsic Gaussian blur. A new RenderScript context is created and
     * destroyed on every call, and S2iClientManager.ThisApplication has to be non-null because it
     * is the context. ScriptIntrinsicBlur only accepts a radius greater than 0 and at most 25.
     * Outside that range setRadius throws. Null input returns null.
     */
    public static Bitmap fastblur(Bitmap bmp, int radius) {
        if(bmp == null) return null;

        // The mutable copy is the destination for the blurred pixels, so the caller's bitmap is
        // left unchanged and a new bitmap is returned.
        Bitmap retBmp = bmp.copy(bmp.getConfig(), true);
        RenderScript rs = RenderScript.create(S2iClientManager.ThisApplication);
        Allocation input = Allocation.createFromBitmap(rs, bmp,
                Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        // The script works on four 8-bit channels per pixel, which is the layout of an ARGB_8888
        // bitmap.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(retBmp);
        // The script and both allocations are released before the context that owns them, then the
        // context itself, so no native buffers outlive the call.
        script.destroy();
        input.destroy();
        output.destroy();
        rs.destroy();
        return retBmp;
    }

    /**
     * 对图片进行灰度处理
     *
     * @param bmp_in 原始图片
     * @return 经灰度处理的图片
     */
    public static Bitmap getGrayBitmap(Bitmap bmp_in) {
        // Always produces an ARGB_8888 result, whatever the input config. The saturation-0 colour
        // matrix weights the channels by luminance, unlike bmp2Gray and rgb565ToGrayByte, which
        // take a plain average. A null input throws NullPointerException.
        Bitmap bmp_out = Bitmap.createBitmap(bmp_in.getWidth(), bmp_in.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp_out);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(cmcf);
        canvas.drawBitmap(bmp_in, 0, 0, paint);
        return bmp_out;
    }

    /**
     * Returns the bitmap's raw pixel memory in its own config layout, with no file header. For
     * ARGB_8888 that is 4 bytes per pixel, so 100x50 gives 20000 bytes. For a real BMP file see
     * bitmap2BMPFormat. Null input returns null.
     */
    public static byte[] bmp2BMPBytes(Bitmap bmp) {
        byte[] bytes = null;
        if(bmp == null) return bytes;
        ByteBuffer buf = ByteBuffer.allocate(bmp.getByteCount());
        bmp.copyPixelsToBuffer(buf);
        return buf.array();
    }

    /**
     * Decodes encoded image bytes such as JPEG or PNG with default options; null input, or bytes
     * BitmapFactory cannot decode, give null.
     */
    public static Bitmap convertByteToBitmap(byte[] imgs) {
        Bitmap bitmap = null;
        if(imgs != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeByteArray(imgs, 0, imgs.length, opts);
        }
        return bitmap;
    }

    /**
     * Produces one gray byte per pixel in row order. Only ARGB_8888 and RGB_565 bitmaps are
     * converted; for any other config the array is returned full of zeros. The gray value is a
     * plain average, not luminance-weighted.
     */
    public static byte[] bitmapToGrayByteArray(Bitmap bitmap) {
        int bytes = bitmap.getWidth() * bitmap.getHeight();
        byte[] contents = new byte[bytes];
        // Get rid of color
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            // copyPixelsToBuffer needs room for the whole bitmap, and ARGB_8888 holds 4 bytes per
            // pixel, stored as R, G, B, A in memory.
            ByteBuffer rgbaBuf = ByteBuffer.allocate(bytes * 4);
            bitmap.copyPixelsToBuffer(rgbaBuf);
            byte[] rgba = rgbaBuf.array();
            for (int i = 0; i < bytes; i++) {
                // Masking with 0xff reads each byte as 0..255 before summing; e.g. 200, 100 and 30
                // give 330 / 3 = 110. The maximum, 765 / 3 = 255, still fits the byte cast, though
                // values over 127 read back negative as Java bytes.
                contents[i] = (byte) (((rgba[i * 4] & 0xff) + (rgba[i * 4 + 1] & 0xff) + (rgba[i * 4 + 2] & 0xff)) / 3);
            }
        } else if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
            // RGB_565 stores 2 bytes per pixel, so the buffer is half the size of the ARGB_8888
            // case.
            ByteBuffer rgbaBuf = ByteBuffer.allocate(bytes * 2);
            bitmap.copyPixelsToBuffer(rgbaBuf);
            byte[] rgba = rgbaBuf.array();
            for (int i = 0; i < bytes; i++) {
                // Adds four masked bit fields taken from the pixel's two bytes. Their largest
                // possible sum is 248 + 224 + 7 + 248 = 727, so dividing by 3 keeps the result in
                // 0..242 before the byte cast.
                int temp = (rgba[i * 2] & 0xF8) + ((rgba[i * 2] & 0x7) << 5) + ((rgba[i * 2 + 1] & 0xE0) >> 5) + ((rgba[i * 2 + 1] & 0x1F) << 3);
                contents[i] = (byte) (temp / 3.0f);
            }
        }

        return contents;
    }

    /**
     * Rotates about the bitmap centre; createBitmap grows the output to hold the rotated bounds,
     * so 90 degrees on 640x480 gives 480x640. On success the input is recycled and must not be
     * used afterwards. Degree 0 or null returns the argument unchanged, and on OutOfMemoryError
     * the original, unrecycled bitmap is returned.
     */
    public static Bitmap rotateBmp(Bitmap bmp, int orientationDegree)
    {
        if (orientationDegree == 0 || bmp == null)
            return bmp;
        Matrix matrix = new Matrix();
        matrix.setRotate(orientationDegree, bmp.getWidth() / (float)2,
                bmp.getHeight() / (float)2);

        Bitmap canvasBitmap;
        try {
            canvasBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
            bmp = canvasBitmap;
        } catch (OutOfMemoryError e) {
            RLog.i("GlobInfo::rotateBmp()","内存不足");
        }

        return bmp;
    }

    private static int computeBoderSize(Rect cropArea) {
        // With picture width W and border B, the crop width w is scaled up to a full picture width
        // w·W/(W − 2B); subtracting w and halving gives one side's border. With W = 640, B = 104
        // and w = 432: 432·640/432 = 640, minus 432 is 208, halved is 104. Integer division
        // truncates each step.
        return ((cropArea.width() * Constants.getS2iPicWidth()) / (Constants.getS2iPicWidth() - Constants.getS2iPicBorder() * 2) - cropArea.width()) / 2;
    }

    /**
     * Same result as convertByteToBitmap; null input gives null.
     */
    public static Bitmap processImage(byte[] imgs) {
        if(imgs != null) {
            return convertByteToBitmap(imgs);
        }
        return null;
    }

    /**
     * Quality goes straight to Bitmap.compress, which throws IllegalArgumentException outside
     * 0..100. JPEG has no alpha channel, so any transparency is lost. A null bitmap returns null.
     */
    public static byte[] bmp2JpegBytes(Bitmap bmp, int jpegQuality) {
        byte[] bytes = null;
        if(bmp == null) return bytes;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, jpegQuality, baos);
        bytes = baos.toByteArray();
        return bytes;
    }

    /**
     * Same flow as bmp2JpegBytes but encodes WebP; the quality is passed through unchanged.
     */
    private static byte[] bmp2WebpBytes(Bitmap bmp, int quality) {
        byte[] bytes=null;
        if(bmp == null) return bytes;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.WEBP, quality, baos);
        bytes = baos.toByteArray();
        return bytes;
    }

    /**
     * Encodes at half the configured JPEG quality, e.g. a configured 80 becomes 40 (integer
     * halving). NO_WRAP keeps the Base64 text on a single line with no newline characters. A null
     * bitmap returns null.
     */
    public static String BitmapToBase64(Bitmap bitmap) {
        String base64ImageStr=null;
        if(bitmap != null) {
            RLog.i("SO", "Constants.getJpegCompress()=" + Constants.getJpegCompress());
            byte[] jpgBytes = bmp2JpegBytes(bitmap, Constants.getJpegCompress() / 2);
            base64ImageStr= Base64.encodeToString(jpgBytes, Base64.NO_WRAP);
        }
        return base64ImageStr;
    }

    /**
     * Clamps the requested quality: a negative value becomes 1 and anything above 100 becomes 100,
     * while 0 passes through. So -5 gives 1 and 150 gives 100. The log line prints the configured
     * quality, not the one used.
     */
    public static String BitmapToBase64(Bitmap bitmap, int jpegCompress) {
        String base64ImageStr=null;
        if(bitmap != null) {
            RLog.i("SO", "Constants.getJpegCompress()=" + Constants.getJpegCompress());
            jpegCompress = jpegCompress < 0? 1: jpegCompress;
            jpegCompress = jpegCompress > 100? 100: jpegCompress;
            byte[] jpgBytes = bmp2JpegBytes(bitmap, jpegCompress);
            base64ImageStr= Base64.encodeToString(jpgBytes, Base64.NO_WRAP);
        }
        return base64ImageStr;
    }

    /**
     * Converts a semi-planar YUV frame with floating-point coefficients. It reads width·height
     * luma bytes, then one interleaved chroma row per two image rows, taking U from the even byte
     * and V from the odd byte of each pair. The data must therefore hold at least width·height·3/2
     * bytes for even sizes. Y = 16 with U = V = 128 gives black; Y = 235 gives 1.164·219 ≈ 255,
     * white.
     */
    public static Bitmap rawByteArray2RGBABitmap2(byte[] data, int width, int height) {
        int frameSize = width * height;
        int[] rgba = new int[frameSize];

        int R, G, B, Y, V, U;
        for (int i = 0; i < height; i++)
            for (int j = 0; j < width; j++) {
                Y = data[i*width + j] & 0xff;
                // (i >> 1) makes two image rows share one chroma row. (j >> 1 << 1) clears the low
                // bit, so columns 4 and 5 both read the pair starting at offset 4.
                U = data[(i >> 1 ) * width + frameSize + ( j >> 1 << 1)] & 0xff;
                V = data[(i >> 1 ) * width + frameSize + ( j >> 1 << 1) + 1] & 0xff;
                // Luma below 16 is raised to 16, so (Y − 16) never goes negative and the darkest
                // values all map to black.
                Y = (Y < 16) ? 16 : Y;
                R = Math.round(1.164f * (Y - 16) + 1.596f * (V - 128));
                G = Math.round(1.164f * (Y - 16) - 0.813f * (V - 128) - 0.391f * (U - 128));
                B = Math.round(1.164f * (Y - 16) + 2.018f * (U - 128));

                R = (R < 0) ? 0 : ((R > 255) ? 255 : R);
                G = (G < 0) ? 0 : ((G > 255) ? 255 : G);
                B = (B < 0) ? 0 : ((B > 255) ? 255 : B);
                // Adding the shifted channels gives the same result as OR-ing them, because each
                // channel was clamped to 0..255 and the fields do not overlap.
                rgba[i * width + j] = 0xff000000 + (R << 16) + (G << 8) + B;
            }

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(rgba, 0, width, 0, 0, width, height);
        return bmp;
    }

    public static Bitmap YUV420ToBitmap(Image image) {
        //获取YUV图像Plane数据块的数组，YUV图像pixelStride=1，raw中的不用取在最后
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        // Rewinding to 0 means bytes already consumed by an earlier get on this buffer are read
        // again from the start.
        buffer.position(0);
        byte[] pYuv420sp = new byte[buffer.remaining()];
        buffer.get(pYuv420sp);
        // Reads only plane 0 and indexes it as width·height luma bytes followed by interleaved V,U
        // pairs, using the image width as the row length. The result is correct only when plane
        // 0's buffer actually holds that layout.
        RLog.i(TAG, "pYuv420sp length " + pYuv420sp.length);

        int width = image.getWidth();
        int height = image.getHeight();
        RLog.i(TAG, "image size " + image.getWidth() + "-" + image.getHeight());
        int frameSize = width * height;
        int[] pixels_output = new int[frameSize];
        int y, u, v, yp, uvp;
        int r, g, b;
        yp = 0;
        for (int j = 0; j < height; j++) {
            // uvp restarts for each row at the chroma row shared by rows j and j+1. With width 4
            // and height 4, frameSize is 16; rows 0 and 1 start at 16, and rows 2 and 3 start at
            // 20.
            uvp = frameSize + (j >> 1) * width;
            u = 0;
            v = 0;
            for (int i = 0; i < width; i++, yp++) {
                y = (0xff & ((int) pYuv420sp[yp])) - 16;
                if (y < 0)
                    y = 0;
                // Chroma is fetched on even columns only and reused for the following odd column,
                // since one V,U pair covers two horizontal pixels.
                if ((i & 1) == 0) {
                    v = (0xff & pYuv420sp[uvp++]) - 128;
                    u = (0xff & pYuv420sp[uvp++]) - 128;
                }
                // Fixed-point conversion: the coefficients are scaled by 1024 (1192 ≈ 1.164·1024),
                // so each channel holds 1024 times its 8-bit value. The clamp to 262143 (2^18 − 1)
                // keeps it within 18 bits. r << 6, g >> 2 and b >> 10 then move bits 10..17 into
                // the red, green and blue bytes. For y = 219 with neutral chroma, 261048 / 1024
                // truncates to 254.
                int y1192 = 1192 * y;
                r = (y1192 + 1634 * v);
                g = (y1192 - 833 * v - 400 * u);
                b = (y1192 + 2066 * u);

                r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
                g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
                b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);

                // 按行序写入ARGB像素
                pixels_output[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels_output, 0, width, 0, 0, width, height);
        return bmp;
    }

    public static Bitmap Bytes2Bimap(byte[] imgs) {
        // Empty input gives null without decoding, a null array throws NullPointerException, and
        // bytes BitmapFactory cannot decode also give null.
        Bitmap bmp = (imgs.length != 0) ? BitmapFactory.decodeByteArray(imgs, 0, imgs.length) : null;
        return bmp;
    }

    public static Bitmap Bytes2BimapWithLength(byte[] imgs, int length) {
        // The emptiness test looks at the array, not at length. Decoding reads only the first
        // length bytes, so length must not exceed imgs.length.
        Bitmap bmp = (imgs.length != 0) ? BitmapFactory.decodeByteArray(imgs, 0, length) : null;
        return bmp;
    }

    private static boolean isImageFormatSupported(Image image) {
        // Only the three YUV formats are accepted; any other format, such as a JPEG capture, makes
        // getDataFromImage and getImageYUV420YBytes throw a RuntimeException.
        int format = image.getFormat();
        switch (format) {
            case ImageFormat.YUV_420_888:
            case ImageFormat.NV21:
            case ImageFormat.YV12:
                return true;
        }
        return false;
    }
    /**
     * Copies the image's crop rectangle into one tightly packed array, whatever the row and pixel
     * strides of each plane. The format argument chooses the output layout. YUV_420_888 gives
     * planar output: all Y, then all U, then all V. NV21 gives all Y, then interleaved V,U pairs.
     * The array size comes from the image's own format.
     */
    public static byte[] getDataFromImage(Image image, int format) {
        if (!isImageFormatSupported(image)) {
            throw new RuntimeException("can't convert Image to byte array, format " + image.getFormat());
        }
        Rect crop = image.getCropRect();
        int airButtonImageFormat = image.getFormat();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();
        // getBitsPerPixel is 12 for these YUV 4:2:0 formats, so the output holds 1.5 bytes per
        // pixel; a 640x480 crop gives 460800 bytes.
        byte[] data = new byte[width * height * ImageFormat.getBitsPerPixel(airButtonImageFormat) / 8];
        // One row buffer is sized from plane 0's row stride and reused for strided rows of every
        // plane.
        byte[] rowData = new byte[planes[0].getRowStride()];
        int channelOffset = 0;
        int outputStride = 1;
        for (int i = 0; i < planes.length; i++) {
            switch (i) {
                case 0:
                    channelOffset = 0;
                    outputStride = 1;
                    break;
                case 1:
                    if (format == ImageFormat.YUV_420_888) {
                        // Planar layout with a 640x480 crop: U starts right after the 307200 luma
                        // bytes.
                        channelOffset = width * height;
                        outputStride = 1;
                    }
                    if (format == ImageFormat.NV21) {
                        // For NV21, U (plane 1) goes to the odd positions 307201, 307203, and so
                        // on, with step 2, interleaving with V.
                        channelOffset = width * height + 1;
                        outputStride = 2;
                    }
                    break;
                case 2:
                    if (format == ImageFormat.YUV_420_888) {
                        // Planar V follows the U block of w·h/4 bytes, so w·h·1.25 = w·h + w·h/4;
                        // with 640x480 that is 384000.
                        channelOffset = (int) (width * height * 1.25);
                        outputStride = 1;
                    }
                    if (format == ImageFormat.NV21) {
                        // For NV21, V (plane 2) takes the even positions starting right after
                        // luma, so each pair reads V then U.
                        channelOffset = width * height;
                        outputStride = 2;
                    }
                    break;
            }
            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();

            // set the offset in the current buffer
            int cropX = crop.left;
            int cropY = crop.top;
            // final pixel location in the output buffer
            int outputPos;
            // width decrease factor, 1 for Y, 2 for U,V in YUV420
            int downSamplingStep = 1;
            if (i == 0) {
                outputPos = 0;
                cropX = crop.left;
                cropY = crop.top;
                downSamplingStep = 1;
            } else {
                outputPos = channelOffset;
                // Chroma planes are subsampled by 2 in both directions, so the crop origin is
                // halved as well; a crop.left of 10 starts at chroma column 5.
                cropX = crop.left / 2;
                cropY = crop.top / 2;
                downSamplingStep = 2;
            }
            // Byte offset of the crop's first sample: whole rows are skipped with rowStride, and
            // columns with pixelStride, since interleaved planes put other samples between
            // neighbours.
            int bufferOffset = rowStride * cropY + pixelStride * cropX;
            buffer.position(bufferOffset);
            // make sure the last line is not actial line or has out of bounds error
            int actualWidth = (width >> (downSamplingStep - 1));
            int actualHeight = (height >> (downSamplingStep - 1));
            for (int row = 0; row < actualHeight; row++) {
                int length;
                // When samples are adjacent in the source and packed in the output, the whole row
                // is copied in one bulk get.
                if (pixelStride == 1 && outputStride == 1) {
                    length = actualWidth;
                    buffer.get(data, outputPos, length);
                    outputPos += length;
                } else {
                    // skip end padding pixel of current line, because uv plane's pixel_stride = row_stride, the lase column
                    // use the last column data, so no need to care about it.
                    length = (actualWidth - 1) * pixelStride + 1;
                    buffer.get(rowData, 0, length);
                    for (int col = 0; col < actualWidth; col++) {
                        data[outputPos] = rowData[col * pixelStride];
                        outputPos += outputStride;
                    }
                }
                // The position is moved to the next row start only between rows; on the last row
                // the buffer may end just after the final sample, and moving past it would throw.
                if (row < actualHeight - 1) {
                    // not do it for last line
                    int skipBytes = rowStride - length;
                    // stay at the end of the line
                    buffer.position(buffer.position() + skipBytes);
                }
            }
        }
        return data;
    }

    /**
     * Concatenates the three planes' remaining bytes as they are, so row padding and any
     * interleaving stay in the result and the layout depends on the device's strides. Each get
     * advances its buffer's position, so calling this twice on the same Image gives fewer bytes
     * the second time.
     */
    public static byte[] getImageYUV420Bytes(Image image) {
        //获取YUV图像Plane数据块的数组，YUV图像pixelStride=1，raw中的不用取在最后
        Image.Plane y = image.getPlanes()[0];
        Image.Plane u = image.getPlanes()[1];
        Image.Plane v = image.getPlanes()[2];

        int uBufferSize = u.getBuffer().remaining();
        int vBufferSize = v.getBuffer().remaining();
        int yBufferSize = y.getBuffer().remaining();
        byte[] data = new byte[yBufferSize + uBufferSize + vBufferSize];
        y.getBuffer().get(data, 0, yBufferSize);
        u.getBuffer().get(data, yBufferSize, uBufferSize);
        v.getBuffer().get(data, yBufferSize + uBufferSize, vBufferSize);
        return data;
    }

    /**
     * Copies plane 0 as it is, including any row padding, so the length equals width only when
     * rowStride equals width. Like the method above, it advances the buffer's position.
     */
    public static byte[] getImageYUV420GrayBytes(Image image) {
        //获取YUV图像Plane数据块的数组，YUV图像pixelStride=1，raw中的不用取在最后
        Image.Plane y = image.getPlanes()[0];

        int yBufferSize = y.getBuffer().remaining();
        byte[] data = new byte[yBufferSize];
        y.getBuffer().get(data, 0, yBufferSize);
        return data;
    }

    /**
     * Luma-only version of getDataFromImage: it applies the crop and strides, and returns exactly
     * crop width × crop height bytes, with no chroma.
     */
    public static byte[] getImageYUV420YBytes(Image image) {
        if (!isImageFormatSupported(image)) {
            throw new RuntimeException("can't convert Image to byte array, format " + image.getFormat());
        }
        Rect crop = image.getCropRect();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();

        byte[] data = new byte[width * height];
        byte[] rowData = new byte[planes[0].getRowStride()];

        // Index 0 fixes the luma plane, so the offsets and strides below all come from the Y
        // plane.
        int i = 0;
        ByteBuffer buffer =  planes[i].getBuffer();
        int rowStride = planes[i].getRowStride();
        int pixelStride = planes[i].getPixelStride();

        // final pixel location in the output buffer
        int outputPos = 0;
        // width decrease factor, 1 for Y, 2 for U,V in YUV420
        int downSamplingStep = 1;
        int cropX = crop.left;
        int cropY = crop.top;
        int bufferOffset = rowStride * cropY + pixelStride * cropX;

        buffer.position(bufferOffset);
        // make sure the last line is not actial line or has out of bounds error
        int actualWidth = (width >> (downSamplingStep - 1));
        int actualHeight = (height >> (downSamplingStep - 1));
        for (int row = 0; row < actualHeight; row++) {
            int length;
            // With pixelStride 1 the row is bulk-copied; otherwise every pixelStride-th byte is
            // picked out, as in getDataFromImage.
            if (pixelStride == 1) {
                length = actualWidth;
                buffer.get(data, outputPos, length);
                outputPos += length;
            } else {
                // skip end padding pixel of current line, because uv plane's pixel_stride = row_stride, the lase column
                // use the last column data, so no need to care about it.
                length = (actualWidth - 1) * pixelStride + 1;
                buffer.get(rowData, 0, length);
                for (int col = 0; col < actualWidth; col++) {
                    data[outputPos] = rowData[col * pixelStride];
                    outputPos++;
                }
            }
            if (row < actualHeight - 1) {
                // not do it for last line
                int skipBytes = rowStride - length;
                // stay at the end of the line
                buffer.position(buffer.position() + skipBytes);
            }
        }
        return data;
    }

    /**
     * Reads the three planes into separate arrays and indexes them with the image width as the
     * luma row length and width/2 as the chroma row length, one byte per sample. The planes'
     * reported row and pixel strides are not consulted, so the planes are read as if they had no
     * row padding and one byte per sample.
     */
    public static int[] convertYUV420ToRGB2(Image image) {
        //获取YUV图像Plane数据块的数组，YUV图像pixelStride=1，raw中的不用取在最后
        ByteBuffer yByteBuffer = image.getPlanes()[0].getBuffer();
        byte[] yByteArray = new byte[yByteBuffer.remaining()];
        yByteBuffer.get(yByteArray);
        ByteBuffer cbByteBuffer = image.getPlanes()[1].getBuffer();
        byte[] cbByteArray = new byte[cbByteBuffer.remaining()];
        cbByteBuffer.get(cbByteArray);
        ByteBuffer crByteBuffer = image.getPlanes()[2].getBuffer();
        byte[] crByteArray = new byte[crByteBuffer.remaining()];
        crByteBuffer.get(crByteArray);

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int[] pixels = new int[imageWidth * imageHeight];
        int cb = 0;
        int cr = 0;
        for (int j = 0; j < imageHeight; j++) {
            for (int k = 0; k < imageWidth; k++) {
                // Unlike convertYUV420ToRGB, luma is not offset by 16 here, so Y = 16 with neutral
                // chroma gives 1192·16 / 1024 ≈ 18 per channel rather than 0.
                int Y = yByteArray[j * imageWidth + k] & 0xff;
                if (Y < 0) {
                    Y = 0;
                }

                if ((k & 1) == 0) {
                    //每隔一位取一个U、V值
                    cr = (crByteArray[(j / 2) * imageWidth / 2 + (k / 2)] & 0xff) - 128;
                    cb = (cbByteArray[(j / 2) * imageWidth / 2 + (k / 2)] & 0xff) - 128;
                }

                int y1192 = 1192 * Y;
                int r = (y1192 + 1634 * cr);
                int g = (y1192 - 833 * cr - 400 * cb);
                int b = (y1192 + 2066 * cb);

                r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
                g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
                b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);

                // Packs the channels with the same 1024-scaled fixed-point extraction as
                // YUV420ToBitmap; alpha is set to 255.
                pixels[j * imageWidth + k] = ((255 << 24) | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff));
            }

        }
        return pixels;
    }

    /**
     * Converts an NV21 array (luma, then interleaved V,U pairs) into opaque ARGB ints with the
     * 1024-scaled fixed-point method of YUV420ToBitmap. The buffer needs width·height·3/2 bytes
     * for even sizes. decodeYUV420SP performs the same computation.
     */
    public static int[] convertYUV420ToRGB(byte[] buffer, int width, int height) {
        final int frameSize = width * height;
        int[] rgba = new int[frameSize];
        int y1192, y, u, v, yp, uvp;
        int r, g, b;
        yp = 0;
        for (int j = 0; j < height; j++) {
            uvp = frameSize + (j >> 1) * width;
            u = 0;
            v = 0;
            for (int i = 0; i < width; i++, yp++) {
                y = (0xff & ((int) buffer[yp])) - 16;
                if (y < 0)
                    y = 0;
                if ((i & 1) == 0) {
                    v = (0xff & buffer[uvp++]) - 128;
                    u = (0xff & buffer[uvp++]) - 128;
                }
                y1192 = 1192 * y;
                r = (y1192 + 1634 * v);
                g = (y1192 - 833 * v - 400 * u);
                b = (y1192 + 2066 * u);

                r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
                g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
                b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);

                rgba[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return rgba;
    }

    /**
     * Returns one gray byte per pixel from a semi-planar frame. It first builds approximate R, G
     * and B values with shift-and-add arithmetic instead of multiplications, then averages them.
     * The byte at the even offset of each chroma pair drives red with weight 1 + 1/4 + 1/8 + 1/32
     * ≈ 1.406. The odd byte drives blue with weight 1 + 1/2 + 1/4 + 1/64 ≈ 1.766.
     */
    public static byte[] yuv2gray(byte[] yuv, int width, int height){
        final int frameSize = width * height;
        byte [] rgb = new byte[frameSize];
        int y, u = 0, v = 0, yp = 0;
        float r, g, b;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                y = yuv[j * width + i];
                if(y < 0 )
                    y = 255 + y;
                if ((i & 1) == 0) {
                    u = yuv[frameSize + (j >> 1 ) * width + i];
                    v = yuv[frameSize + (j >> 1 ) * width + i + 1];
                    if(v < 0)
                        v = 127 + v;
                    else
                        v -=128;

                    if(u < 0)
                        u = 127 + u;
                    else
                        u -=128;
                }

                // On negative ints >> rounds toward negative infinity, so each shifted term of a
                // negative chroma value is at most as large as the exact fraction.
                r = y + u + (u >> 2) + (u >> 3) + (u >> 5);
                g = y - (v >> 2) + (v >> 4) + (v >> 5) - (u >> 1) + (u >> 3) + (u >> 4)
                        + (u >> 5);
                b = y + v + (v >> 1) + (v >> 2) + (v >> 6);

                // Each channel is clamped to 0..255 before averaging, so the averaged gray also
                // stays in 0..255.
                r = (r < 0) ? 0 : ((r > 255) ? 255 : r);
                g = (g < 0) ? 0 : ((g > 255) ? 255 : g);
                b = (b < 0) ? 0 : ((b > 255) ? 255 : b);

                rgb[yp++] = (byte) ((r + g + b) /3.0);
            }
        }
        return rgb;
    }

    /**
     * Extracts the centred focusSize window of a semi-planar frame as gray bytes, with the same
     * arithmetic as yuv2gray. For a 640x480 frame and a 200x100 window, left = 320 − 100 = 220 and
     * top = 240 − 50 = 190. The window must fit inside the frame, because indexes are not
     * bounds-checked beyond the array itself.
     */
    private static byte[] getFocusFrameData(byte[] data, int width, int height, Size focusSize, boolean isRotateClockWise90) {
        int frameSize = width * height;
        byte [] rgb = new byte[focusSize.getWidth() * focusSize.getHeight()];

        int y, u = 0, v = 0;
        int r, g, b;

        int left, top, index = 0;
        left = (int) ((width / 2.0) - (focusSize.getWidth() / 2.0));
        top = (int) ((height / 2.0) - (focusSize.getHeight() / 2.0));

        for (int j = top; j < focusSize.getHeight() + top; j++) {
            for (int i = left; i < focusSize.getWidth() + left; i++) {
                y = data[j * width + i];
                if(y < 0 )
                    y = 255 + y;
                // Parity is tested on the absolute column, so chroma pairs stay aligned with the
                // source even when left is odd.
                if ((i & 1) == 0) {
                    u = data[frameSize + (j >> 1 ) * width + i];
                    v = data[frameSize + (j >> 1 ) * width + i + 1];
                    if(v < 0)
                        v = 127 + v;
                    else
                        v -=128;

                    if(u < 0)
                        u = 127 + u;
                    else
                        u -=128;
                }

                r = y + u + (u >> 2) + (u >> 3) + (u >> 5);
                g = y - (v >> 2) + (v >> 4) + (v >> 5) - (u >> 1) + (u >> 3) + (u >> 4)
                        + (u >> 5);
                b = y + v + (v >> 1) + (v >> 2) + (v >> 6);

                r = (r < 0) ? 0 : ((r > 255) ? 255 : r);
                g = (g < 0) ? 0 : ((g > 255) ? 255 : g);
                b = (b < 0) ? 0 : ((b > 255) ? 255 : b);
                if(isRotateClockWise90) {
                    // Rotating 90 degrees clockwise makes the output focus height wide and focus
                    // width tall: window pixel (x, y) lands at row x, column H − 1 − y. With a
                    // 200x100 window, the window's top-left pixel ends up at index 99, the
                    // top-right corner.
                    rgb[((i - left) * focusSize.getHeight() + (focusSize.getHeight() - 1 - (j - top)))] = (byte) ((r + g + b) / 3.0);
                } else {
                    rgb[index++] = (byte) ((r + g + b) / 3.0);
                }
            }
        }
        return rgb;
    }

    /**
     * Whole-frame version of getFocusFrameData. When rotating, pixel (i, j) goes to i·height +
     * (height − 1 − j), so the result is height pixels wide and width pixels tall.
     */
    public static byte[] getFocusFrameData2(byte[] data, int width, int height, boolean isRotateClockWise90) {
        int frameSize = width * height;
        byte [] rgb = new byte[frameSize];

        int y, u = 0, v = 0, yp = 0;
        int r, g, b;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                y = data[j * width + i];
                if(y < 0 )
                    y = 255 + y;
                if ((i & 1) == 0) {
                    u = data[frameSize + (j >> 1 ) * width + i];
                    v = data[frameSize + (j >> 1 ) * width + i + 1];
                    if(v < 0)
                        v = 127 + v;
                    else
                        v -=128;

                    if(u < 0)
                        u = 127 + u;
                    else
                        u -=128;
                }

                r = y + u + (u >> 2) + (u >> 3) + (u >> 5);
                g = y - (v >> 2) + (v >> 4) + (v >> 5) - (u >> 1) + (u >> 3) + (u >> 4)
                        + (u >> 5);
                b = y + v + (v >> 1) + (v >> 2) + (v >> 6);

                r = (r < 0) ? 0 : ((r > 255) ? 255 : r);
                g = (g < 0) ? 0 : ((g > 255) ? 255 : g);
                b = (b < 0) ? 0 : ((b > 255) ? 255 : b);

                if(isRotateClockWise90) {
                    rgb[i * height + (height - 1 - j)] = (byte) ((r + g + b) / 3.0);
                } else {
                    rgb[yp++] = (byte) ((r + g + b) / 3.0);
                }
            }
        }
        return rgb;
    }

    private static Bitmap getFocusFrameBitmap(byte[] data, int widthFrame, int heightFrame, Size focusFrame,
                                              boolean isRotateClockWise90) {
        byte [] rgb;
        // Both branches build the same data; only the bitmap size changes, because a rotated
        // window is focus height wide and focus width tall.
        if(isRotateClockWise90) {
            rgb = getFocusFrameData(data, widthFrame, heightFrame, focusFrame, isRotateClockWise90);
            return convertGrayDataToBitmap(rgb, focusFrame.getHeight(), focusFrame.getWidth());
        } else {
            rgb = getFocusFrameData(data, widthFrame, heightFrame, focusFrame, isRotateClockWise90);
            return convertGrayDataToBitmap(rgb, focusFrame.getWidth(), focusFrame.getHeight());
        }
    }

    // 双线性插值缩放灰度数据
    private static byte[] grayPixelResize(byte[]  src, int cols, int rows, int cols2, int rows2) {
        // Bilinear resize of a gray buffer from cols×rows to cols2×rows2. Output pixel i samples
        // source position i·cols/cols2, with no half-pixel offset, so the first output row and
        // column line up with the source's. Shrinking 4 columns to 2 gives a step of 2, so the
        // samples are at columns 0 and 2 with zero fractions.
        double s2;
        int y1, y2, x1, x2;
        int p1, p2, p3, p4;
        int x[] = new int[cols2];
        double p[] = new double[cols2];
        double q = (double) cols / (double) cols2;
        byte [] dst = new byte[cols2 * rows2];
        // Column positions and fractions depend only on the output column, so they are computed
        // once instead of once per row.
        for (int i = 0; i < cols2; i++) {
            double u = i * q;
            x[i] = (int) Math.floor(u);
            p[i] = u - x[i];
        }
        q = (double)rows / rows2;
        for (int j = 0; j < rows2; j++) {
            double u = j * q;
            int k = (int)Math.floor(u);
            // On the last source row (and, below, the last column) the second neighbour is the
            // same pixel, so the interpolation never reads past the buffer edge.
            if (k == rows - 1) {
                y1 = y2 = k;
            }else {
                y1 = k;
                y2 = k+1;
            }
            s2 = u - k;
            for (int i = 0; i < cols2; i++) {
                k = x[i];
                if (k == cols - 1) {
                    x1 = x2 = k;
                } else {
                    x1 = k;
                    x2 = k+1;
                }
                u = p[i];
                p1 = src[y1*cols+x1];
                p2 = src[y1*cols+x2];
                p3 = src[y2*cols+x1];
                p4 = src[y2*cols+x2];
                if(p1 < 0)
                    p1 = 255 + p1;
                if(p2 < 0)
                    p2 = 255 + p2;
                if(p3 < 0)
                    p3 = 255 + p3;
                if(p4 < 0)
                    p4 = 255 + p4;
                // Expanded form of p1(1−s)(1−u) + p2(1−s)u + p3·s(1−u) + p4·s·u, with s the row
                // fraction and u the column fraction. At s = u = 0.5 the result is the mean of the
                // four neighbours. The byte cast drops the fractional part.
                dst[j*cols2+i] = (byte)(s2 * u * (p4 - p3 - p2 + p1) + u * (p2 - p1) + (p3 - p1) * s2 + p1);
            }
        }
        return dst;
    }
    public static Bitmap getFocusFrameBitmapFrameImage(Image image, int widthFrame, int heightFrame, Size focusFrame,
                                                 boolean isRotateClockWise90) {
        // widthFrame and heightFrame have to match the crop size of the image, since the NV21
        // array is sized from the crop rectangle.
        byte[] data = getDataFromImage(image, ImageFormat.NV21);
        return getFocusFrameBitmap(data, widthFrame, heightFrame, focusFrame, isRotateClockWise90);
    }

    public static byte[] getFocusFrameGrayImageDataForSlaviDetect(Image image, Size previewSize, Size targetSize, boolean isRotateClockWise90) {
        // The focus size equals the image size, so left and top are 0 and the whole frame becomes
        // gray, optionally rotated. The resize then reads that buffer as previewSize.width columns
        // by previewSize.height rows. previewSize must therefore describe the buffer's layout,
        // with width and height swapped after rotation.
        byte[] data = getDataFromImage(image, ImageFormat.NV21);
        Size imageSize = new Size(image.getWidth(), image.getHeight());
        byte[] rgb = getFocusFrameData(data, image.getWidth(), image.getHeight(), imageSize, isRotateClockWise90);
        byte[] scaleMatData = grayPixelResize(rgb, previewSize.getWidth(), previewSize.getHeight(), targetSize.getWidth(), targetSize.getHeight());
        return scaleMatData;
    }

    public static YuvImage convertImageToYuvImage(Image image) {
        Rect rect = image.getCropRect();
        byte[] data = getDataFromImage(image, ImageFormat.NV21);
        // Null strides let YuvImage assume a tightly packed NV21 buffer, which is what
        // getDataFromImage produces for the crop size.
        return new YuvImage(data, ImageFormat.NV21, rect.width(), rect.height(), null);
    }

    /**
     * Turns YUV into a Bitmap by a lossy JPEG round trip at quality 80. Any exception is printed
     * and null is returned.
     */
    public static Bitmap convertYuvImageToBitmap(YuvImage yuvImage) {
        Bitmap bitmap = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 80, stream);
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
        } catch(Exception e) { e.printStackTrace(); }
        return bitmap;
    }

    /**
     * Same JPEG round trip as convertYuvImageToBitmap but at quality 60, trading detail for a
     * smaller intermediate.
     */
    public static Bitmap convertPreviewToBitmap(Image image) {
        Bitmap bitmap = null;
        try {
            Rect rect = image.getCropRect();
            YuvImage yuvImage = new YuvImage(getDataFromImage(image, ImageFormat.NV21), ImageFormat.NV21, rect.width(), rect.height(), null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(rect, 60, stream);
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
        } catch(Exception e) { e.printStackTrace(); }
        return bitmap;
    }

    /**
     * Repeats each gray byte into red, green and blue with full alpha, so 0x80 becomes 0xFF808080.
     * Only Exception is caught, so an OutOfMemoryError from createBitmap reaches the caller.
     */
    private static Bitmap convertGrayDataToBitmap(byte[] focusFrameGrayData, int width, int height) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] rgba = new int[width * height];
            for (int i = 0; i < width * height; i++) {
                int y = focusFrameGrayData[i] & 0xff;
                rgba[i] = 0xff000000 | ((y << 16) & 0xffffff) | ((y << 8) & 0x00ffff) | ((y) & 0x0000ff);
            }
            bitmap.setPixels(rgba, 0, width, 0, 0, width, height);
            return bitmap;
        } catch(Exception e) { return null;}
    }

    /**
     * Public twin of convertGrayDataToBitmap that catches every Throwable, out-of-memory included,
     * and returns null; only the non-memory failures are logged.
     */
    public static Bitmap convertDataToBitmap(byte[] focusFrameGrayData, int width, int height) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] rgba = new int[width * height];
            for (int i = 0; i < width * height; i++) {
                int y = focusFrameGrayData[i] & 0xff;
                rgba[i] = 0xff000000 | ((y << 16) & 0xffffff) | ((y << 8) & 0x00ffff) | ((y) & 0x0000ff);
            }
            bitmap.setPixels(rgba, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Throwable e) {
            RLog.e(TAG, "convertDataToBitmap " + e.getMessage());
            return null;
        }
    }

    public static Bitmap convertDataToBitmapSmall(byte[] focusFrameGrayData, int width, int height) {
        Bitmap bitmap;
        try {
            // RGB_565 stores 2 bytes per pixel instead of 4, halving memory (614400 bytes for
            // 640x480 instead of 1228800). Gray levels are reduced to 5 or 6 bits per channel.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            int[] rgba = new int[width * height];
            for (int i = 0; i < width * height; i++) {
                int y = focusFrameGrayData[i] & 0xff;
                rgba[i] = 0xff000000 | ((y << 16) & 0xffffff) | ((y << 8) & 0x00ffff) | ((y) & 0x0000ff);
            }
            bitmap.setPixels(rgba, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Throwable e) {
            RLog.e(TAG, "convertDataToBitmap " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads 4 bytes per pixel (R, G, B, then one ignored) and forces alpha to 255. The loop bound
     * is data.length, so data should hold exactly width·height·4 bytes; a shorter array leaves the
     * remaining pixels as 0 (transparent). Exceptions are logged and give null.
     */
    public static Bitmap convertRGBXToBitmap(byte[] data, int width,
                                              int height) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] rgba = new int[width * height];
            for (int i = 0; i < data.length; i += 4) {
                int r = data[i] & 0xff;
                int g = data[i + 1] & 0xff;
                int b = data[i + 2] & 0xff;
                rgba[i/4] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
            bitmap.setPixels(rgba, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            RLog.e(TAG, "convertRGBXToBitmap exception " + e.getMessage());
        }
        return null;
    }

    /**
     * Packed 3-byte RGB version of convertRGBXToBitmap; data should hold exactly width·height·3
     * bytes.
     */
    public static Bitmap convertRGBToBitmap(byte[] data, int width,
                                             int height) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] rgba = new int[width * height];
            for (int i = 0; i < data.length; i += 3) {
                int r = data[i] & 0xff;
                int g = data[i + 1] & 0xff;
                int b = data[i + 2] & 0xff;
                rgba[i/3] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
            bitmap.setPixels(rgba, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            RLog.e("convertRGBToBitmap exception " + e.getMessage());
        }
        return null;
    }

    /**
     * bitmap转为灰度图（取RGB平均值）
     */
    public static Bitmap bmp2Gray(Bitmap bmSrc) {
        // The result is RGB_565, so the 8-bit average is reduced when stored and the source alpha
        // is dropped. A pixel 0xFF6496C8 averages (100 + 150 + 200) / 3 = 150, giving 0xFF969696
        // before reduction.
        if(bmSrc==null) {
            return null;
        } else{
            int width = bmSrc.getWidth();
            int height = bmSrc.getHeight();

            int[] pixels = new int[width * height ];//通过位图的大小创建像素点数组
            bmSrc.getPixels(pixels, 0, width, 0, 0, width, height);

            // Forcing alpha to 255 keeps setPixels from producing transparent pixels, whatever the
            // source alpha.
            int alpha = 0xFF << 24;
            for(int i = 0; i < height; i++)  {
                for(int j = 0; j < width; j++) {
                    int grey = pixels[width * i + j];

                    int red = ((grey  & 0x00FF0000 ) >> 16);
                    int green = ((grey & 0x0000FF00) >> 8);
                    int blue = (grey & 0x000000FF);
                    grey = (red + green + blue) / 3;
                    grey = alpha | (grey << 16) | (grey << 8) | grey;
                    pixels[width*i+j] = grey;
                }
            }
            Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);//创建一个新的和SRC长度宽度一样的位图
            newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
            return newBmp;
        }
    }

    /**
     * Works on any bitmap config, since getPixels always returns ARGB ints, and averages the three
     * colour channels into one byte per pixel. Any Exception, including the NullPointerException
     * from a null bitmap, returns null.
     */
    public static byte[] rgb565ToGrayByte(Bitmap aInBitmap)
    {
        byte[] mGray = null;
        try
        {
            int vWidth = aInBitmap.getWidth();
            int vHeight = aInBitmap.getHeight();
            mGray = new byte[vWidth*vHeight];
            int[] mPixels = new int[vWidth * vHeight];
            aInBitmap.getPixels(mPixels, 0, vWidth, 0, 0, vWidth, vHeight);
            for (int i = 0; i < vHeight; i++)
            {
                for (int j = 0; j < vWidth; j++)
                {
                    int r = ((mPixels[vWidth*i+j]&0x00FF0000)>>16);
                    int g = ((mPixels[vWidth*i+j]&0x0000FF00)>>8);
                    int b = ((mPixels[vWidth*i+j]&0xFF));

                    byte vData = (byte)((r+g+b)/3);
                    mGray[i * vWidth + j] = vData;
                }
            }
            return mGray;
        }
        catch(Exception vE)
        {
            return null;
        }
    }

    //利用canvas把某个view保存成Bitmap
    public static Bitmap getBitmapFromView(View v) {
        //创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        // The view must already be laid out, since a zero width or height makes createBitmap throw
        // IllegalArgumentException. A view without a background gets a white fill, so the result
        // has no transparent areas.
        Canvas canvas = new Canvas(bitmap);
        //加载背景
        Drawable background = v.getBackground();
        if (background != null) {
            //注意，background要在layout或者measure调用完以后
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Applies out = contrast × in + brightness to R, G and B on the 0..255 scale, leaving alpha
     * unchanged; results are clamped. With contrast 1.5 and brightness −20, a channel of 100
     * becomes 130. changeBitmapContrastBrightness does the same.
     */
    public static Bitmap improveHistogram(Bitmap src,float contrast,float brightness){
        ColorMatrix cMatrix=new ColorMatrix(new float[]
                {
                        contrast,0,0,0,brightness,
                        0,contrast,0,0,brightness,
                        0,0,contrast,0,brightness,
                        0,0,0,1,0
                });
        Bitmap bmp_out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(bmp_out);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        canvas.drawBitmap(src, 0, 0, paint);
        return bmp_out;
    }

    public static Bitmap cropBitmap(Bitmap source, Rect destRect) {
        // The rectangle must lie inside the source, or createBitmap throws
        // IllegalArgumentException; nothing is clamped here.
        return Bitmap.createBitmap(source, destRect.left, destRect.top, destRect.width(), destRect.height());
    }

    public static boolean isDark(int color) {
        // calculateLuminance returns relative luminance in 0..1. Mid-gray 0xFF808080 gives about
        // 0.22, so it counts as dark even though its channel values are at half range.
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

    public static Bitmap readBitmapFromFile(String bitmapPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null rather than throwing for a missing or undecodable file, so
            // null is the usual failure result here.
            Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Rect getCropArea(int srcPicWidth, int srcPicHeight, int screenHeight, int f, int border, int bindingPicWidth) {
        // f / screenHeight is the fraction of the screen being framed. Multiplying by srcPicHeight
        // turns it into source pixels, and dividing by W − 2B gives source pixels per unit of
        // border-free picture width. Multiplying by the full W below adds the border back.
        float scale = (f / (float) screenHeight) * srcPicHeight / (bindingPicWidth - border * 2);
        // Side effect: every call overwrites the global scale value, including the calls made by
        // decodeBitmapQR.
        GlobInfo.setConfigValue(GlobInfo.SELVARA_SCALE, scale);
        int cropSize = (int) (scale * bindingPicWidth);
        // Square of side cropSize centred in the source. A 1920x1080 source with screenHeight
        // 1080, f 540, B 104 and W 640 gives scale 1.25, side 800 and rect (560, 140, 1360, 940).
        return new Rect((srcPicWidth - cropSize) / 2, (srcPicHeight - cropSize) / 2, (srcPicWidth + cropSize) / 2, (srcPicHeight + cropSize) / 2);
    }

    public static Rect getCropArea(int srcPicWidth, int srcPicHeight, int screenHeight, int f, int border, int bindingPicWidth, float magZoom) {
        float scale = (f / (float) screenHeight) * srcPicHeight / (bindingPicWidth - border * 2);
        GlobInfo.setConfigValue(GlobInfo.SELVARA_SCALE, scale);
        // magZoom shrinks the square: with the numbers above and magZoom 2, the side is 400 and
        // the rect is (760, 340, 1160, 740).
        int cropSize = (int) (scale * bindingPicWidth / magZoom);
        return new Rect((srcPicWidth - cropSize) / 2, (srcPicHeight - cropSize) / 2, (srcPicWidth + cropSize) / 2, (srcPicHeight + cropSize) / 2);
    }

    /**
     * Builds a complete uncompressed 24-bit BMP file in memory: a 14-byte file header, a 40-byte
     * info header, then pixel rows from bottom to top, each padded to 4 bytes. Alpha is discarded.
     * Null input returns null.
     */
    public static byte[] bitmap2BMPFormat(Bitmap bmSrc) {
        if (bmSrc == null) {
            return null;
        } else {
            int width = bmSrc.getWidth();
            int height = bmSrc.getHeight();

            // needsRowPadding is true when the width is not a multiple of 4. Only then are filler
            // bytes (0xFF) appended after each row.
            boolean isNeedDummy = needsRowPadding(width);
            byte[] dummyBytes = null;
            int dummyNum = 0;
            if (isNeedDummy) {
                // 3·width bytes is a multiple of 4 exactly when width is. Width 5 gives 3 missing
                // pixels, 9 % 4 = 1 pad byte, and 16-byte rows. Width 6 gives 2 pad bytes (20-byte
                // rows), and width 7 gives 3 (24-byte rows).
                int dummy = BMP_WIDTH_OF_TIMES - width % BMP_WIDTH_OF_TIMES;
                dummyNum = (dummy * BYTE_PER_PIXEL) % BMP_WIDTH_OF_TIMES;
                dummyBytes = new byte[dummyNum];
                for (int i = 0; i < dummyBytes.length; i++) {
                    dummyBytes[i] = (byte) 0xFF;       //填充颜色
                }
            }

            int pixcelTotalNum = width * height;   //像素总大小
            // The padding is added once per row; this size is written into the info header and
            // added to the 54 header bytes to give the total file size.
            int dataBufSize = pixcelTotalNum * BYTE_PER_PIXEL + dummyNum * height;

            int[] pixels = new int[pixcelTotalNum];  //通过位图的大小创建像素点数组
            bmSrc.getPixels(pixels, 0, width, 0, 0, width, height);
            int newByteArraySize = dataBufSize + BMP_DATA_INSET;
            ByteBuffer newByteBuf = ByteBuffer.allocate(newByteArraySize);

            /*****存入文件信息头（14个字节）*****/
            //文件 头标识 (2个字节)
            newByteBuf.put((byte) 'B');
            newByteBuf.put((byte) 'M');

            //存入文件大小 4个字节
            newByteBuf.put(writeInt(newByteArraySize));
            //存入图片保留位 (都为0)
            newByteBuf.put(writeShort((short) 0));
            newByteBuf.put(writeShort((short) 0));
            //像素数据 起始位置 (14+40 = 54个字节)
            newByteBuf.put(writeInt(BMP_DATA_INSET));
            /*****存入位图文件头（40个字节）*****/
            //文件头大小 （字节数）
            newByteBuf.put(writeInt(BMP_HEADER_INSET));
            //存入图片宽度（像素）（4个字节）
            newByteBuf.put(writeInt(width));
            //存入图片高度（像素）（4个字节）
            newByteBuf.put(writeInt(height));
            //存入图像的位面数（注：设备的位面数一般为1，图片的位面数在此设为default 1）
            newByteBuf.put(writeShort((short) 1));
            //每个像素的位数（1/4/8/16/24）（注:在标准24位模式下，像素占用3个字节）
            newByteBuf.put(writeShort((short) 24));
            //压缩说明
            newByteBuf.put(writeInt(0));
            //用字节数表示的点阵图数据大小（缺省0）
            newByteBuf.put(writeInt(dataBufSize));
            //像素/米, 水平分辨率 (96dpi ==>3780像素/m)（缺省0）
            newByteBuf.put(writeInt(0));
            //像素/米, 垂直分辨率 (96dpi ==>3780像素/m)（缺省0）
            newByteBuf.put(writeInt(0));
            //使用的颜色索引数（设为0,表示都用）
            newByteBuf.put(writeInt(0));
            //重要颜色数(此项一般无用，所以设为0)
            newByteBuf.put(writeInt(0));
            /***** 位图阵列数据 ****/
            //add一行所有像素结束后，再插入填充字节，这样就不会导致图像错乱。
            //位图第一个像素，是从最后逐行移动至第一行的。
            for (int row = height; row > 0; row--) {
                // Rows are written from the last source row to the first, as BMP requires for a
                // positive height. With width 2 and height 3 the pixel order is 4, 5, 2, 3, 0, 1.
                for (int rowElement = row * width, i = (row - 1) * width; i < rowElement; i++) {
                    newByteBuf.put(write24BitForPixcel(pixels[i]));
                    if (isNeedDummy) {
                        // Padding is written after the last pixel of each row, detected by index %
                        // width == width − 1.
                        if (isBitmapWidthLastPixcel(width, i))
                            newByteBuf.put(dummyBytes);
                    }
                }
            }

            return newByteBuf.array();
        }
    }

    /**
     * Used as the pixel-data offset in the file header and added to the pixel bytes for the total
     * file size.
     */
    private static final int BMP_DATA_INSET = 54;  //14+40
    /**
     * Written as the first field of the info header, which readers use to tell this 40-byte header
     * apart from other BMP header versions.
     */
    private static final int BMP_HEADER_INSET = 0x28;  //位图信息头大小 40

    private static boolean needsRowPadding(int bmpWidth) {
        // Only the width is tested because 3-byte pixels give aligned rows exactly when the width
        // is a multiple of 4.
        return bmpWidth % BMP_WIDTH_OF_TIMES > 0;
    }

    private static boolean isBitmapWidthLastPixcel(int bmpWidth, int pixcelIndex) {
        return pixcelIndex % bmpWidth == bmpWidth - 1;
    }

    private static byte[] write24BitForPixcel(final int pixcel) {
        // BMP stores each pixel as blue, green, red; the colour int's alpha byte is not written.
        final byte[] numArray = new byte[BYTE_PER_PIXEL];   //3 byte/Pixcel (蓝/绿/红)

        numArray[0] = (byte) (pixcel & 0xFF);                      //blue
        numArray[1] = (byte) ((pixcel & 0xFF00) >> 8);             //green
        numArray[2] = (byte) ((pixcel & 0xFF0000) >> 16);          //red

        return numArray;
    }

    private static byte[] writeInt(final int n) {
        byte[] numArray = new byte[4];
        // Little-endian, as BMP headers require: 0x00012345 becomes 45 23 01 00. The arithmetic
        // shift of the top byte may sign-extend, but the byte cast keeps only the low 8 bits.
        numArray[0] = (byte) (n & 0xFF);
        numArray[1] = (byte) ((n & 0xFF00) >> 8);
        numArray[2] = (byte) ((n & 0xFF0000) >> 16);
        numArray[3] = (byte) ((n & 0xFF000000) >> 24);
        return numArray;
    }

    private static byte[] writeShort(final short n) {
        // Little-endian 2-byte counterpart of writeInt.
        byte[] numArray = new byte[2];
        numArray[0] = (byte) (n & 0xFF);
        numArray[1] = (byte) ((n & 0xFF00) >> 8);
        return numArray;
    }

    public static Bitmap convertNV21DataToBitmap(byte[] bytes, Rect rect) {
        Bitmap bitmap = null;
        try {
            // The rect gives both the YuvImage size and the compressed region, so bytes must be a
            // packed NV21 frame of exactly rect's width and height. Quality comes from Constants.
            YuvImage yuvImage = new YuvImage(bytes, ImageFormat.NV21, rect.width(), rect.height(), null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(rect, Constants.getJpegCompress(), stream);
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
        } catch(Exception e) { e.printStackTrace(); }
        return bitmap;
    }

    /**
     * Returns a new bitmap decoded from a JPEG encoding, so it shows the lossy artefacts and has
     * no alpha; the input is left untouched. Null input returns null.
     */
    public static Bitmap compress(Bitmap bmp){
        if(bmp == null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, Constants.getJpegCompress(), baos);
        byte[] bytes = baos.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Same round trip with a caller-chosen quality, which Bitmap.compress only accepts in 0..100.
     */
    public static Bitmap compress(Bitmap bmp, int quality){
        if(bmp == null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] bytes = baos.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String decodeQR(byte[] data_, int width, int height){
        String str;
        RLog.i(TAG, "decodeQR " + width + "-" + height);
        try {
            // Uses the first width·height bytes as luminance, such as the Y part of an NV21 frame,
            // over the full frame with no crop and no mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data_, width, height, 0, 0, width, height, false);
            int[] pixels = source.renderThumbnail();
            int twidth = source.getThumbnailWidth();
            int theight = source.getThumbnailHeight();
            Bitmap bitmap = toBitmap(pixels, twidth, theight);
            // HybridBinarizer thresholds luminance block by block instead of with one global
            // level, which copes with uneven lighting across the frame.
            BinaryBitmap bitmap2 = new BinaryBitmap(new HybridBinarizer(source));
            Map hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            Vector<BarcodeFormat> vector = new Vector<BarcodeFormat>();

            vector.add(BarcodeFormat.QR_CODE);        // 二维码
            vector.add(BarcodeFormat.PDF_417);
            vector.add(BarcodeFormat.DATA_MATRIX);

            hints.put(DecodeHintType.POSSIBLE_FORMATS, vector);
            // TRY_HARDER makes ZXing search longer in exchange for finding more codes. Any
            // decoding failure, including no code found, a checksum error or a format error, is
            // logged and returns null.
            hints.put(DecodeHintType.TRY_HARDER, true);
            Result result = new QRCodeReader().decode(bitmap2, hints);
            str = result.getText();
            RLog.i(TAG, "decodeQR: " + str);
        } catch(Exception e) {
            RLog.e(TAG, "decodeQr exception: " + e.getMessage());
            return null;
        }
        return str;
    }

    public static String decodeBitmapQR(byte[] data_, int width, int height, boolean isSlavi, int f){
        String str;
        RLog.i(TAG, "decodeQR " + width + "-" + height);
        // The NV21 frame becomes a Bitmap through a JPEG round trip. This step, the resize and the
        // crop all run outside the try block, so only failures inside the decoding step are turned
        // into a null result.
        Bitmap bitmap = convertNV21DataToBitmap(data_, new Rect(0, 0, width, height));
        Bitmap bitmap2 = bitmap;
        // Large frames are shrunk by a third in each dimension before cropping, e.g. 1920x1080
        // becomes 640x360, so the crop works at roughly screen scale.
        if(bitmap.getWidth() > GlobInfo.M_NSCREENHEIGHT || bitmap.getHeight() > GlobInfo.M_NSCREENHEIGHT) {
            bitmap2 = resizedBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3);
        }
        // isSlavi chooses the framed span passed as f: the caller's f, or twice the focus box
        // width capped at the screen width. A focus box of 300 with a 1080 screen gives 600; a
        // focus box of 600 gives 1200, capped to 1080.
        Rect rect = isSlavi? getCropArea(bitmap2.getWidth(), bitmap2.getHeight(), GlobInfo.M_NSCREENHEIGHT, f, Constants.getS2iPicBorder(), Constants.getS2iPicWidth()) :
                getCropArea(bitmap2.getWidth(), bitmap2.getHeight(), GlobInfo.M_NSCREENHEIGHT, Constants.getFocusBoxWidth() * 2 > GlobInfo.M_NSCREENWIDTH? GlobInfo.M_NSCREENWIDTH:Constants.getFocusBoxWidth() * 2, Constants.getS2iPicBorder(), Constants.getS2iPicWidth());
        Bitmap bitmap3 = cropBitmap(bitmap2, rect);
        // The crop is square, so resizing to 400x400 only changes its scale; every frame therefore
        // reaches the reader at the same size.
        bitmap3 = resizedBitmap(bitmap3, 400, 400);
        RLog.i(TAG, "decodeQR " + bitmap3.getWidth() + "-" + bitmap3.getHeight());

        //第一步将二维码图片转换成一维数组
        int w = bitmap3.getWidth(), h = bitmap3.getHeight();
        int[] data = new int[w * h];
        bitmap3.getPixels(data, 0, w, 0, 0, w, h);

        try {
            // RGBLuminanceSource reduces each ARGB int to a luminance value, so the colour bitmap
            // can use the same binarizer as the YUV path.
            RGBLuminanceSource source = new RGBLuminanceSource(w, h, data);
            BinaryBitmap bitmap4 = new BinaryBitmap(new HybridBinarizer(source));
            Map hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            Vector<BarcodeFormat> vector = new Vector<BarcodeFormat>();

            vector.add(BarcodeFormat.QR_CODE);        // 二维码

            hints.put(DecodeHintType.POSSIBLE_FORMATS, vector);
            hints.put(DecodeHintType.TRY_HARDER, true);
            Result result = new QRCodeReader().decode(bitmap4, hints);
            str = result.getText();
            RLog.i(TAG, "decodeQR: " + str);
        } catch(Exception e) {
            RLog.e(TAG, "decodeQr exception: " + e.getMessage());
            return null;
        }
        return str;
    }


    /**
     * 将像素数组转换成Bitmap
     */
    public static Bitmap toBitmap(int[] buff, int bWidth, int bHeight) {
        // buff must contain at least bWidth·bHeight ints in row order, or setPixels throws.
        Bitmap bitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(buff, 0, bWidth, 0, 0, bWidth, bHeight);
        return bitmap;
    }

    /**
     * 仅尝试获取黑白矩阵，始终返回 null
     */
    public static Bitmap convertBinaryBitmapToBitmap(BinaryBitmap binaryBitmap) {
        try {
            // getBlackMatrix runs the binarizer and can throw ZXing's NotFoundException; that is
            // logged and the computed matrix is discarded.
            binaryBitmap.getBlackMatrix();
        } catch (Exception e) {
            RLog.e(TAG, "convertBinaryBitmapToBitmap " + e.getMessage());
        }
        return null;
    }

    /**
     * 将亮度源的缩略图转换成Bitmap
     */
    public static Bitmap getBarCodeBitMap(PlanarYUVLuminanceSource source) {
        int[] pix = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        // ARGB_4444 stores 2 bytes per pixel with 4 bits per channel, so the thumbnail's gray
        // levels are reduced to 16 steps.
        Bitmap bitmap = Bitmap.createBitmap(pix, 0, width, width, source.getThumbnailHeight(),
                Bitmap.Config.ARGB_4444);
        return bitmap;
    }

    /**
     * 根据正文生成条码bitmap,默认QR_CODE
     */
    public static Bitmap createBarCode(String contents,
                                       int desiredWidth, int desiredHeight) {
        // Delegates with QR_CODE as the format.
        return createBarCode(contents, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight);
    }

    /**
     * 根据正文和格式生成条码bitmap
     */
    public static Bitmap createBarCode(String contents, BarcodeFormat format,
                                       int desiredWidth, int desiredHeight) {
        BitMatrix result;
        try {
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            // L is the lowest QR error-correction level, which leaves the most room for content.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            Writer writer;
            // Only QR_CODE and CODE_128 are handled. Any other format throws a RuntimeException
            // that reaches the caller, because the catch below only handles WriterException.
            if (format == BarcodeFormat.QR_CODE)
                writer = new QRCodeWriter();
            else if (format == BarcodeFormat.CODE_128)
                writer = new Code128Writer();
            else
                throw new RuntimeException("Format Not supported.");
            result = writer.encode(contents, format, desiredWidth, desiredHeight, hst);
            // The bitmap takes the matrix's size, which can differ from the requested width and
            // height when the content needs more space.
            int width = result.getWidth();
            int height = result.getHeight();
            Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // True cells become opaque black and false cells opaque white, so the code
                    // reads against any background.
                    boolean flag = result.get(x, y);
                    bm.setPixel(x, y, flag ? Color.BLACK : Color.WHITE);
                }
            }
            return bm;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap stringToBitmap(String base64Image) {
        Bitmap bitmap = null;
        try {
            // Base64.decode throws IllegalArgumentException on malformed text; it is caught and
            // null is returned, as when the decoded bytes are not an image.
            byte[] decodedBytes = Base64.decode(base64Image, Base64.NO_WRAP);
            bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap stringToBitmap(String base64Image, String splitChar) {
        Bitmap bitmap = null;
        try {
            // splitChar is a regular expression and element 1 is kept, so
            // "data:image/png;base64,AAAA" split on "," yields "AAAA". If the separator is absent
            // the index throws and null is returned. Characters such as "." or "|" act as regex
            // operators.
            if (splitChar != null) base64Image = base64Image.split(splitChar)[1];
            byte[] decodedBytes = Base64.decode(base64Image, Base64.NO_WRAP);
            bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

        } catch(Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness)
    {
        // Same per-channel transform as improveHistogram: out = contrast × in + brightness for R,
        // G and B, with alpha unchanged.
        ColorMatrix cMatrix = new ColorMatrix(new float[]
                {
                        contrast,0,0,0,brightness,
                        0,contrast,0,0,brightness,
                        0,0,contrast,0,brightness,
                        0,0,0,1,0
                });

        Bitmap bmp_out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(bmp_out);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        canvas.drawBitmap(bmp, 0, 0, paint);

        return bmp_out;
    }

    public static Bitmap convertImageToBitmap(Image image) {
        Bitmap bitmap = null;
        // Plane 0 must hold an encoded image such as a JPEG capture; raw YUV bytes cannot be
        // decoded and give null.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes, 0, bytes.length);
        InputStream input = new ByteArrayInputStream(bytes);
        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmap = BitmapFactory.decodeStream(input, null, options);

        return bitmap;
    }

    private static Bitmap convertImageToBitmap2(Image image) {
        Bitmap bitmap = null;
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        // Same decoding as convertImageToBitmap, with the outcome logged.
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if(bitmap == null) RLog.e(TAG, "bitmap is null");
        else RLog.i(TAG, "bitmap valid!!");
        return bitmap;
    }

    private static byte[] convertBitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG as close to the bitmap as the format allows, at the cost of
        // size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    private static Bitmap cropSquareBitmap(Bitmap bitmap) {
        int x = 0, y = 0, length = 0;
        RLog.i(TAG, "cropSquareBitmap " + bitmap.getWidth() + " - " + bitmap.getHeight());
        // The square's side is the shorter dimension, and the offset is the whole difference, so
        // the square sits against the bottom or right edge. A 1080x1920 bitmap gives side 1080 and
        // y = 840, keeping rows 840..1919; a square bitmap is returned whole.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            length = bitmap.getWidth();
        } else {
            length = bitmap.getHeight();
        }
        RLog.i(TAG, "length " + length);

        if (length == bitmap.getWidth()) {
            y = (bitmap.getHeight() - bitmap.getWidth());
        } else {
            x = (bitmap.getWidth() - bitmap.getHeight());
        }
        RLog.i(TAG, "offset " + x + " - " + y);

        return Bitmap.createBitmap(bitmap, x, y, length, length);
    }

    public static byte[] doFilter(Image image) {
        // The Image must carry an encoded picture such as a JPEG, since a null decode makes the
        // square crop throw. The crop is re-encoded at quality 100 with no colour change.
        Bitmap unprocessedBitmap = convertImageToBitmap2(image);
        Bitmap grayBitmap = cropSquareBitmap(unprocessedBitmap);
        return convertBitmapToBytes(grayBitmap);
    }


    private static File getOutputMediaFile(){
        // Puts files in a folder on external storage, creating it on first use; a failed mkdirs
        // returns null.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "MyCameraApp");

        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                RLog.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        // The name has one-second resolution, so two calls within the same second return the same
        // path and the second write replaces the first.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    /**
     * Writes the JPEG bytes to a new file so ExifInterface can read its tags, then returns [light,
     * ev], or null if the file cannot be created or written. With ISO 100, aperture value 2.0 and
     * exposure 0.01 s, light = 100·2·0.01 = 2.0. EV = round(log2(4 / 0.01) − log2(100 / 100)) =
     * round(8.64) = 9.
     */
    public static List<Float> checkExifFromJpeg(byte[] data) {
        File pictureFile = getOutputMediaFile();
        List<Float> results = new ArrayList<>();
        if (pictureFile == null){
            return null;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            fos.write(data);
            ExifInterface exif=new ExifInterface(pictureFile.getAbsolutePath());

            String FNumber = exif.getAttribute(ExifInterface.TAG_MODEL);
            String Make = exif.getAttribute(ExifInterface.TAG_MAKE);
            String Flash = exif.getAttribute(ExifInterface.TAG_FLASH);
            String ExposureMode = exif.getAttribute(ExifInterface.TAG_EXPOSURE_MODE);
            String FLengthI35 = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM);
            String ISOSpeed = exif.getAttribute(ExifInterface.TAG_ISO_SPEED);
            String ApertureValue = exif.getAttribute(ExifInterface.TAG_APERTURE_VALUE);
            String ExposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            String ShutterSpeed = exif.getAttribute(ExifInterface.TAG_SHUTTER_SPEED_VALUE);

            // The numeric reads fall back to 0 when a tag is missing; the ISO value comes from
            // TAG_PHOTOGRAPHIC_SENSITIVITY while the logged string uses TAG_ISO_SPEED.
            double FLengthI35Dobule = exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM, 0);
            double ISOSpeedDouble = exif.getAttributeDouble(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, 0);
            double ApertureValueDouble = exif.getAttributeDouble(ExifInterface.TAG_APERTURE_VALUE, 0);
            double ExposureTimeDouble = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0);
            double ShutterSpeedDouble = exif.getAttributeDouble(ExifInterface.TAG_SHUTTER_SPEED_VALUE, 0);


            RLog.i(TAG, "************ EXIF ************");
            RLog.i(TAG, "CameraActivity" + " model " + FNumber);
            RLog.i(TAG, "CameraActivity" + " make " + Make);
            RLog.i(TAG, "CameraActivity" + " flash " + Flash);
            RLog.i(TAG, "CameraActivity" + " exposureMode " + ExposureMode);
            RLog.i(TAG, "CameraActivity" + " TAG_FOCAL_LENGTH_IN_35MM_FILM " + FLengthI35 + ", focalLength " + FLengthI35Dobule);
            RLog.i(TAG, "CameraActivity" + " isoString " + ISOSpeed + ", iso " + ISOSpeedDouble);
            RLog.i(TAG, "CameraActivity" + " apertureString " + ApertureValue + ", aperture " + ApertureValueDouble);
            RLog.i(TAG, "CameraActivity" + " exposureTimeString " + ExposureTime + ", exposureTime " + ExposureTimeDouble);
            RLog.i(TAG, "CameraActivity" + " shutterSpeedString " + ShutterSpeed + ", shutterSpeed " + ShutterSpeedDouble);
            double light = Double.valueOf(ISOSpeedDouble) * Double.valueOf(ApertureValueDouble) * Double.valueOf(ExposureTimeDouble);
            RLog.e(TAG, "light： " + light);
            double aperture = Double.valueOf(ApertureValueDouble) * 2;
            double ev = Math.log(aperture / Double.valueOf(ExposureTimeDouble)) / Math.log(2) - Math.log(Double.valueOf(ISOSpeedDouble) / 100) / Math.log(2);
            RLog.e(TAG, "EV value: " + Math.round(ev));
            RLog.i(TAG, "************ EXIF ************");
            // Math.round(light·100) / 100 keeps two decimal places, e.g. 2.3456 becomes 2.35.
            float lightValue = Math.round(light * 100) / 100.0f;
            ev = Math.round(Math.log(aperture / Double.valueOf(ExposureTimeDouble)) / Math.log(2) - Math.log(Double.valueOf(ISOSpeedDouble) / 100) / Math.log(2));
            results.add(lightValue);
            results.add((float) ev);
        } catch (FileNotFoundException e) {
            System.out.println("CameraActivity" + " onPictureTaken() File not found: " + e.getMessage());
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed in finally, so the file handle is released whether writing and
            // EXIF reading succeed or throw.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return results;
    }

    /**
     * Same NV21-to-ARGB conversion as convertYUV420ToRGB, with the same 1024-scaled fixed-point
     * arithmetic and the same buffer-length requirement.
     */
    public static int[] decodeYUV420SP(byte[] yuv420sp, int width, int height) {
        final int frameSize = width * height;
        int[] rgb = new int[frameSize];
        for (int j = 0, yp = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & ((int) yuv420sp[yp])) - 16;
                if (y < 0)
                    y = 0;
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);
                r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
                g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
                b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);
                rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 255);
            }
        }
        return rgb;
    }

    public static Bitmap nv21ToBitmap(byte[] nv21,int width,int height) {
        Bitmap bitmap = null;
        try {
            // Only IOException is caught; runtime exceptions from YuvImage, such as a buffer too
            // small for the given size, reach the caller.
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 80, stream);
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 根据bitmap平均颜色判断是否偏黑，判断后回收bitmap
     */
    public static boolean analysisBitmapColor(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        float gray = getAverageColor(bitmap);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");// 格式化小数
        // getAverageColor returns an opaque colour, so pure black equals 0xFF000000 exactly.
        // Dividing by that negative int gives 1 − rgb / 2^24: black is 1.00, white is about 0.00,
        // and 0xFF4D4D4D gives 0.70. The red byte dominates this ratio, so a colour counts as
        // black roughly when its red is at most 76.
        float tempS = Float.parseFloat(decimalFormat.format(
                gray / 0xFF000000));
        boolean isBlack = false;
        if (gray == 0xFF000000 || (tempS >= 0.7 && tempS <= 1.0)) {
            isBlack = true;
        }
        // The bitmap is recycled before returning, so callers must not draw or read it after this
        // call.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return isBlack;
    }

    /**
     * 计算bitmap的平均颜色
     */
    private static int getAverageColor(Bitmap bitmap) {
        int avgA;
        int sampleStep = 1;
        int redBucket = 0;
        int greenBucket = 0;
        int blueBucket = 0;
        int pixelCount = 1;
        // Every pixel is visited through getPixel, since the sample step is 1. Each bucket grows
        // by at most 255 per pixel, so an int sum stays in range up to about 8.4 million pixels.
        for (int y = 0; y < bitmap.getHeight(); y += sampleStep) {
            for (int x = 0; x < bitmap.getWidth(); x += sampleStep) {
                int c = bitmap.getPixel(x, y);
                pixelCount++;
                redBucket += Color.red(c);
                greenBucket += Color.green(c);
                blueBucket += Color.blue(c);
            }
        }
        // Color.rgb sets alpha to 255, which analysisBitmapColor relies on when it compares
        // against 0xFF000000.
        avgA = Color.rgb(redBucket / pixelCount,
                greenBucket / pixelCount, blueBucket / pixelCount);
        return avgA;
    }

    public static Rect calculateCropAreaWithImageWidth(int srcPicWidth, int srcPicHeight, int screenWidth, int screenHeight, Rect magnifierFrame) {
        float s2iPicWidth = 640, s2iPicHeight = 640, s2iPicBorder = 104;
        if(Constants.getOpenCvDefaultParam() != null) {
            s2iPicWidth = Constants.getS2iPicWidth();
            s2iPicHeight = Constants.getS2iPicHeight();
            s2iPicBorder = Constants.getS2iPicBorder();
        }
        // Defaults are 640 × 640 with border 104 unless Constants provides its parameters. ratio
        // converts screen coordinates to source pixels using source height over screen width.
        // scale maps the magnifier width onto W − B picture units.
        float scale = (magnifierFrame.width() * 1.0f) / screenWidth * srcPicHeight / (s2iPicWidth - s2iPicBorder);
        float magHeightRatio = 1.2f;
        float ratio = srcPicHeight * 1.0f / screenWidth;
        float top = magnifierFrame.top * ratio - (s2iPicHeight - (s2iPicWidth - s2iPicBorder) / magHeightRatio) / 2 * scale;
        float left = ratio * magnifierFrame.left + (srcPicWidth - screenHeight * ratio) / 2 - s2iPicBorder * scale;
        // Example: ratio 1, a magnifier 536 wide at (272, 400), source width equal to screen
        // height, and defaults give scale 1. Then top = 400 − (640 − 536 / 1.2) / 2 ≈ 303 and left
        // = 272 − 104 = 168, giving rect (168, 303, 808, 943).
        return new Rect((int)left, (int)top, (int)(left + s2iPicWidth * scale), (int)(top + scale * s2iPicHeight));
    }

    public static Rect calculateS2iQrCropArea(int srcPicWidth, int srcPicHeight, int screenWidth, int screenHeight, Rect magnifierFrame) {
        float s2iPicWidth = 640, s2iPicHeight = 640, s2iPicBorder = 0;
        // The border is 0 here, so the border terms vanish and 432 is the fixed divisor. A
        // magnifier 432 wide with ratio 1 gives scale 1, so a frame at (300, 400) yields rect
        // (300, 400, 940, 1040) when the source width equals the screen height.
        float scale = (magnifierFrame.width() * 1.0f) / screenWidth * srcPicHeight / 432.0f;
        float ratio = srcPicHeight * 1.0f / screenWidth;
        float top = magnifierFrame.top * ratio - s2iPicBorder * scale;
        float left = ratio * magnifierFrame.left + (srcPicWidth - screenHeight * ratio) / 2 - s2iPicBorder * scale;
        return new Rect((int)left, (int)top, (int)(left + s2iPicWidth * scale), (int)(top + s2iPicHeight* scale));
    }

    public static Rect getQRCropArea(int srcPicWidth, int srcPicHeight, int bindingPicWidth, int bindingHeight, Rect magnifierFrame) {
        // Scales by source height over binding height and centres the scaled binding width inside
        // the source. A 1920x1080 source with a 1000x540 binding gives scale 2. The frame (100,
        // 50, 300, 250) then maps to top 100 and left 200 + (1920 − 2000) / 2 = 160, giving rect
        // (160, 100, 560, 500).
        float scale = srcPicHeight * 1.0f / bindingHeight;
        float top = magnifierFrame.top * scale;
        float left = magnifierFrame.left * scale + (srcPicWidth - bindingPicWidth * scale) / 2;
        return new Rect((int)left, (int)top, (int)(left + magnifierFrame.width() * scale), (int)(top + magnifierFrame.height() * scale));
    }

    public static int[] convertGrayToRGB(byte[] data) {
        int[] pixels = new int[data.length];
        // Addition acts like OR because the three shifted copies do not overlap, so 0x80 becomes
        // 0xFF808080.
        for (int i = 0; i < data.length; i++) pixels[i] = 0xff000000 + (data[i] & 0xff) + ((data[i] & 0xff) << 8) + ((data[i] & 0xff) << 16);
        return pixels;
    }

    /**
     * Converts a semi-planar frame to gray ARGB with floating-point coefficients, taking the first
     * byte of each chroma pair as U and the second as V, then averaging the clamped channels. Y =
     * 116 with neutral chroma gives y = 100, so r = g = b = 100 and the pixel is 0xFF646464.
     */
    public static int[] convertYUV420ToGrayARGB(byte[] yuv420Sp, int width, int height) {
        final int frameSize = width * height;
        int [] rgbCache = new int[frameSize];
        int y;      // y
        int r, g, b;    // 临时变量
        int u, v;
        for (int i = 0; i < height; ++i) {
            // 分解行
            int yp  = i * width;
            int uvp = frameSize + (i >> 1) * width;
            u = v = 0;
            for (int j = 0; j < width; ++j) {
                // 当前点在YUV空间中的亮度数据
                y = (yuv420Sp[yp + j] & 0xff) - 16;
                if (y < 0) {
                    y = 0;
                }
                if ((j & 1) == 0) {
                    u = (yuv420Sp[uvp + j] & 0xff) - 128;
                    v = (yuv420Sp[uvp + j + 1] & 0xff) - 128; // 分别取出U和V
                }
                r = (int) (y + 1.14 * v);
                g = (int) (y - 0.395 * u - 0.581 * v);
                b = (int) (y + 2.032 * u);

                if (r > 255) {
                    r = 255;
                } else if (r < 0) {
                    r = 0;
                }
                if (g > 255) {
                    g = 255;
                } else if (g < 0) {
                    g = 0;
                }
                if (b > 255) {
                    b = 255;
                } else if(b < 0) {
                    b = 0;
                }
                int gray = (r + g + b) / 3;
                rgbCache[yp+j] = gray | (0xff000000 | gray << 16 | gray << 8);
            }
        }
        return rgbCache;
    }

    public static RectF calculateFocusBoxWidth(int screenWidth, int screenHeight, int imageWidth, int focusBoxWidth) {
        // Converts a focus box size in image pixels to screen pixels by screenHeight / imageWidth
        // and centres a square of that side. Screen 1080x1920, image width 1920 and focus 400 give
        // side 400 and rect (340, 760, 740, 1160).
        float imageFocusBoxWidth = focusBoxWidth * 1.0f * screenHeight / imageWidth;
        float left = (screenWidth - imageFocusBoxWidth) / 2;
        float top = (screenHeight - imageFocusBoxWidth) / 2;
        RectF rect = new RectF(left, top, left + imageFocusBoxWidth, top + imageFocusBoxWidth);
        return rect;
    }
}
