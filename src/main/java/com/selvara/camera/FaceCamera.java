/*
 * Camera view that picks a preview size from a comma-separated list of "WxH" entries, choosing the
 * one closest to the screen resolution with its width and height swapped. Its capture-time flash
 * hook is empty.
 */
package com.selvara.camera;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

public class FaceCamera extends CameraBase {
    public FaceCamera(Context context) {
        super(context);
    }
    public FaceCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FaceCamera(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * 选出与屏幕分辨率（宽高互换后）差距最小的预览尺寸
     */
    @Override
    protected Point findBestPreviewSizeValue(CharSequence previewSizeValueString, Point screenResolution)
    {
        Point bestSize = null;
        int diff = Integer.MAX_VALUE;
        // Example: with a screen of x 1080 and y 1920, "1920x1080" scores 0 and ends the search at
        // once, while "1280x720" scores 640 + 360 = 1000. Entries without an 'x' or with
        // non-integer parts are skipped.
        for (String previewSize : COMMA_PATTERN.split(previewSizeValueString))
        {

            previewSize = previewSize.trim();
            int dimPosition = previewSize.indexOf('x');
            if (dimPosition < 0)
            {
                continue;
            }

            int newX;
            int newY;
            try {
                newX = Integer.parseInt(previewSize.substring(0, dimPosition));
                newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
            }
            catch (NumberFormatException nfe)
            {
                continue;
            }

            // The preview width is compared with the screen height and the preview height with the
            // screen width. Because the test uses strict <, the earlier entry wins a tie.
            int newDiff = Math.abs(newX - screenResolution.y) + Math.abs(newY - screenResolution.x);
            if(newDiff == 0)
            {
                bestSize = new Point(newX, newY);
                break;
            }
            else if(newDiff < diff)
            {
                bestSize = new Point(newX, newY);
                diff = newDiff;
            }
        }

        // Callers must handle null, which is returned when no entry parsed or the best one has a
        // side of zero or less.
        if(bestSize == null || bestSize.x <=0 || bestSize.y <=0)
        {
            return null;
        }
        else
        {
            return new Point(bestSize.x, bestSize.y);

        }
    }
	
	/**
	 * Does nothing, so no flash action happens at capture for this view.
	 */
	@Override
	public void openFlashWhileCapture()
	{
	}
}
