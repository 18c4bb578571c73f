package com.sollevel.util;

/**
 * Short codes used in session ids.
 */
public class Usid
{
    private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * The counter in base 36, left-padded with '0' to length characters; a counter too large for
     * length characters wraps around.
     */
    public static String getEncodedCounter(long counter, int length)
    {
        char[] chars = new char[length];
        // A negative counter encodes like its absolute value.
        long value = Math.abs(counter);
        for (int i = length - 1; i >= 0; i--)
        {
            chars[i] = DIGITS.charAt((int) (value % DIGITS.length()));
            // Example: 40 at length 3 gives "014"; 1296 at length 2 wraps to "00".
            value /= DIGITS.length();
        }
        return new String(chars);
    }
}
