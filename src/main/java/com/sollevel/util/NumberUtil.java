/*
 * Parses numeric text leniently into int, long or float: surrounding whitespace is trimmed, and
 * anything that fails to parse becomes zero, so a literal "0" cannot be told apart from bad input.
 */
package com.sollevel.util;

public class NumberUtil
{
    private static String TAG = "OM.NumberUtil";

    public static int getInteger(String str)
    {
        try
        {
            if (str != null)
            {
                str = str.trim();
            }
            return Integer.parseInt(str);
        }
        catch (NumberFormatException ex)
        {
            // For example, " 42 " gives 42, while "4.2", "abc" or null give 0, since parseInt
            // reports null as a NumberFormatException.
            return 0;
        }
    }

    public static long getLong(String str)
    {
        try
        {
            if (str != null)
            {
                str = str.trim();
            }
            return Long.parseLong(str);
        }
        catch (NumberFormatException ex)
        {
            return 0L;
        }
    }

    public static float getFloat(String str)
    {
        try
        {
            if (str != null)
            {
                str = str.trim();
            }
            return Float.parseFloat(str);
        }
        catch (NumberFormatException | NullPointerException ex)
        {
            // Float.parseFloat throws NullPointerException for null rather than
            // NumberFormatException, which is why this catch is wider.
            return 0.0f;
        }
    }
}
