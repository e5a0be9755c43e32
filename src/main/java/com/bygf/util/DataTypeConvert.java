package com.bygf.util;

/**
 * Conversions between number types and their text forms.
 */
public class DataTypeConvert {

    /**
     * The low digits hex digits of value, upper case and zero-padded: int2Hex(-28, 2) is "E4".
     */
    public static String int2Hex(int value, int digits) {
        String hex = String.format("%0" + digits + "X", value);
        return hex.substring(hex.length() - digits);
    }
}
