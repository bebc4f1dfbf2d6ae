package com.selvara.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字工具
 */
public class NumberUtil {
    /**
     * Width of the order and cavity parts of a global serial number.
     */
    private static final int NUMBER_WIDTH = 4;
    /**
     * Width of the serial (table) part of a global serial number.
     */
    private static final int SERIAL_NUMBER_WIDTH = 8;

    private NumberUtil() {
    }

    /**
     * The element of numbers nearest to target; on a tie the earlier one. Null elements are
     * skipped, and an empty array gives target itself.
     */
    public static int closestNumber(Integer[] numbers, int target) {
        Integer closest = null;
        long bestDistance = Long.MAX_VALUE;
        if (numbers != null) {
            for (Integer number : numbers) {
                if (number == null) {
                    continue;
                }
                long distance = Math.abs((long) number - target);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    closest = number;
                }
            }
        }
        return closest == null ? target : closest;
    }

    /**
     * The value rounded half-up to the given number of decimal places, as text: 3.14159f with 2
     * gives "3.14", 2.5f with 0 gives "3".
     */
    public static String keepDecimalPlaces(float value, int places) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return String.valueOf(value);
        }
        return new BigDecimal(Float.toString(value))
                .setScale(Math.max(places, 0), RoundingMode.HALF_UP)
                .toPlainString();
    }

    /**
     * Left-pads a number with zeros to 4 digits: "12" gives "0012". Longer text is unchanged.
     */
    public static String addZero(String number) {
        return padLeft(number, NUMBER_WIDTH);
    }

    /**
     * Left-pads a serial number with zeros to 8 digits: "123" gives "00000123".
     */
    public static String addSerialNumberZero(String number) {
        return padLeft(number, SERIAL_NUMBER_WIDTH);
    }

    private static String padLeft(String number, int width) {
        String text = number == null ? "" : number;
        StringBuilder builder = new StringBuilder();
        for (int i = text.length(); i < width; i++) {
            builder.append('0');
        }
        return builder.append(text).toString();
    }
}
