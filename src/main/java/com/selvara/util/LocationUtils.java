/*
 * Maps a location error code to a localized prompt string. Several codes share one prompt, and any
 * unlisted code gets a combined network-or-GPS message.
 */
package com.selvara.util;

import android.content.Context;

import com.S2i.s2i.R;

public class LocationUtils {
    // 根据定位错误码返回提示文字
    public static String getLocationPrompt(Context context, int errorNumber) {
        String locationPrompt;
        // Codes 1 and 7-10 share the upgrade prompt, 2-5 share the network prompt, and 12, 14, 18
        // and 19 each have their own string.
        switch (errorNumber) {
            case 1:
            case 7:
            case 8:
            case 9:
            case 10: {
                locationPrompt = context.getString(R.string.location_try_upgrade);
            }
            break;
            case 2:
            case 3:
            case 4:
            case 5: {
                /*网络错误*/
                locationPrompt = context.getString(R.string.location_poor_network);
            }
            break;
            case 12:
                /*权限错误*/
                locationPrompt = context.getString(R.string.permission_location);
                break;
            case 14: {
                locationPrompt = context.getString(R.string.location_poor_gps);
            }

            break;
            case 18: {
                /*飞行模式*/
                locationPrompt = context.getString(R.string.location_close_airplane_mode);
            }

            break;
            case 19: {
                locationPrompt = context.getString(R.string.location_put_sim);
            }

            break;

            // Any other value, such as 6, 11 or 0, falls back here.
            default: {
                locationPrompt = context.getString(R.string.location_poor_network_or_gps);
            }
            break;
        }

        return locationPrompt;
    }
}
