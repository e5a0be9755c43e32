/*
 * Checks that int2Hex keeps only the low digits of negative values and zero-pads small ones.
 */
package com.bygf.util;

import static org.junit.Assert.assertEquals;

import com.toolbox.common.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class DataTypeConvertTest {

    @Test
    public void int2HexGivesTheLowDigitsOfSignedBytes() {
        // (byte) -28 widens to int -28, formatted as FFFFFFE4, and the last two digits give E4.
        assertEquals("E4", DataTypeConvert.int2Hex((byte) -28, 2));
        assertEquals("41", DataTypeConvert.int2Hex((byte) 65, 2));
        assertEquals("0A", DataTypeConvert.int2Hex(10, 2));
    }

    @Test
    public void splitCookieKeepsEveryPairAndValuesWithEquals() {
        Map<String, String> expected = new LinkedHashMap<String, String>();
        expected.put("lgc", "%E4%B9%B0");
        expected.put("cookie2", "a=b");
        // The first '=' splits each pair, so cookie2 keeps "a=b"; the empty piece after the final
        // ';' has no '=' and is dropped.
        assertEquals(expected, Utils.splitCookie("lgc=%E4%B9%B0; cookie2=a=b;"));
    }
}
