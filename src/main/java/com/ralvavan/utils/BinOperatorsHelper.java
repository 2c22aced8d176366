package com.ralvavan.utils;

/**
 * Binary operations on values written in hexadecimal.
 */
public class BinOperatorsHelper {

    /**
     * Exclusive-or of two hex strings, digit by digit, as lower-case hex. The result is as long as
     * the shorter input; for example "0f" and "ff" give "f0".
     */
    public static String xorFromHexaInputs(String hexA, String hexB) {
        int length = Math.min(hexA.length(), hexB.length());
        StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            int a = Character.digit(hexA.charAt(i), 16);
            int b = Character.digit(hexB.charAt(i), 16);
            result.append(Character.forDigit(a ^ b, 16));
        }
        return result.toString();
    }
}
