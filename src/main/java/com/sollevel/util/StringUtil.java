package com.sollevel.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The utility class holding common string functions.
 */
public class StringUtil {
    private static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
    private static final String SQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String AB = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final String AB_CAPS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String AB_SMALL = "abcdefghijklmnopqrstuvwxyz";
    private static final String AB_NUMERIC = "01234567890";
    private static final String AB_PUNCTUATIONS = "!@#$%&*()_+-=[]|,./?><";
    private static final SecureRandom secureRandom = new SecureRandom();
    private static final double SIMILARITY_THRESHOLD = 0.8;
     
    /**
     * Convert a string in the format of "x.xx" (x is integer number to an integer number for comparison.
     * @param strVersion the string version
     * @return the integer version, -1 is error or invalid string version.
     */
    public static int getVersionInt(String strVersion) {
        int version = -1;
        if (strVersion == null) 
            return version;
        
        String [] parts = strVersion.split("[.]");
        try {
               if (parts.length == 2) {
                   int major = Integer.parseInt(parts[0]);
                   int posPart = Integer.parseInt(parts[1]);
                   version = major * 1000 + posPart;
                }
           } catch (NumberFormatException e) {
               // Nothing here
           }
        return version;
        
    }
    
    /**
     * This function will change special XML character into escape character
     * @param input a standard non-unicode string
     * @return input with & < > ", ' being replaced with &amp;, &lt;, &gt; &quot; &apos;
     */
    public static String XmlEscape(String input) {
        
        // "&" has to be replaced first. Otherwise the entities added by the later replacements
        // would be escaped again, for example "<" would become "&amp;lt;". Null input throws.
        return input.replace("&", "&amp;")
        .replace("\"", "&quot;")
        .replace("'", "&apos;")
        .replace("<", "&lt;")
        .replace(">", "&gt;");
    }
    
    public static String getTimeString(Date date, Context context) {
        SimpleDateFormat formatter;
        
        // The pattern follows the device's 12/24-hour setting and uses the default locale and time
        // zone.
        if (DateFormat.is24HourFormat(context))
            formatter = new SimpleDateFormat("HH:mm");
        else
            formatter = new SimpleDateFormat("h:mm a");
            
        return formatter.format(date);
    }
    
    public static String getDateTimeString(Date date, Context context) {
        SimpleDateFormat formatter;
        
        if (DateFormat.is24HourFormat(context))
            formatter = new SimpleDateFormat("EEE MMM dd HH:mm");
        else
            formatter = new SimpleDateFormat("EEE MMM dd h:mm a");
            
        return  formatter.format(date);
    }
    
    /**
     * Get the current time in UTC timezone
     * @return the current UTC time
     */
    public static String getCurrentTimeInUTC() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        return formatter.format(new Date(now));
    }
    
    /**
     * This function will change integer network type to String.
     * @param NetworkType the integer network type
     * @return String network type
     */
    public static String networkType2String(int NetworkType) {
        String [] networkTypeStr = new String [] { "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A",
                "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE"};
        // Out-of-range codes map to "UNKNOWN" instead of throwing. Otherwise the code is the
        // index, so 13 gives "LTE".
        if (NetworkType < 0 || NetworkType >= networkTypeStr.length)
            return networkTypeStr[0];
        return networkTypeStr[NetworkType];
    }
    
    /**
     * Gets the current time in SQL (UTC timezone)
     * 
     * @return the current UTC time in SQL
     */
    public static String getCurrentTimeSqlInUTC() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                SQL_DATE_FORMAT, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        return formatter.format(new Date(now));
    }

    /**
     * Gets the time in SQL (UTC timezone) for a given time
     * 
     * @return the UTC time in SQL
     */
    public static String getTimeSqlInUTC(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                SQL_DATE_FORMAT, Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(time));
    }

    public static String getDecimalString(double value)
    {
        // Keeps at most one decimal with HALF_EVEN rounding: 2.25 gives "2.2", and 3.0 gives "3".
        DecimalFormat format =  new DecimalFormat("#.#");
        return format.format(value);
    }
    
    /**
     * 32 bits binary to IP Address format convertion, lowest byte first
     * @param ipAddress the 32 bits address
     * @return the dotted IP address string
     */
    public static String ipAddressToString(int ipAddress) {
        StringBuffer sb = new StringBuffer();
        sb.append(ipAddress & 0xFF).append('.');
        sb.append((ipAddress >>>= 8) & 0xFF ).append('.');
        sb.append((ipAddress >>>= 8) & 0xFF ).append('.');
        sb.append((ipAddress >>>= 8) & 0xFF );
        return sb.toString();
    }
    
    /**
     * Generate a random string with length equals to 8
     * @return the random string generated
     */
    public static String getRandomString() {
            
        //Now as random byte array
        SecureRandom secureRandom = new SecureRandom();
        // 6 random bytes encode to exactly 8 Base64 characters with no padding. The result can
        // contain '+' and '/'.
        final byte[] randomBytes = new byte[6];
        secureRandom.nextBytes(randomBytes);
        return Base64.encodeToString(randomBytes, Base64.NO_WRAP);
        
    }
    
    /**
     * Removes the invalid file chars from the string passed
     * @param fileName the file name to clean
     * @return the file name with invalid chars replaced by '_'
     */
    public static String removeInvalidCharsOfFile(String fileName) {
        //strings with colon, slash, asterik, question mark, pipe, brackets, quote
        return fileName.replaceAll("[:\\\\/*\"?|<>]", "_");
    }
    
    /**
     * This function will strip the ':' characters from BSSID.
     * @param bssid BSSID received from supplicant
     * @return the BSSID without ':' characters, or an empty string when null
     */
    public static String stripBssid(String bssid) {
        String cleanBssid = "";
        if (bssid == null)
            return cleanBssid;
        // "aa:bb:cc" gives "aabbcc".
        for(int i = 0; i < bssid.length(); i++) {
            if (bssid.charAt(i) != ':') {
                cleanBssid += bssid.charAt(i);
            }
        }
        return cleanBssid;
    }
        

    
    /**
     * Converts hexstring to ASCII string.
     * Every two character in the hexString to be converted to corresponding ASCII character.
     * @param hexString string to be converted to ASCII.
     * @return Converted string or an empty string if hexstring's length is not even.
     */
    public static String hexToAscii(String hexString) { 
         StringBuilder sb = new StringBuilder("");
         if (isNullOrEmpty(hexString))
             return sb.toString();
         // An odd length yields "". A non-hex pair throws NumberFormatException.
         if (hexString.length() % 2 == 0) {
             for( int i=0; i<hexString.length(); i+=2 ){
                 String output = hexString.substring(i, (i + 2));
                 int decimal = Integer.parseInt(output, 16);
                 sb.append((char)decimal);
             }
         }
        return sb.toString();
    }
        

    public static String asciiToHex(String str) {
        char[] chars = str.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
          // toHexString does not pad, so '\n' gives "a" and characters above 0xFF give more than
          // two digits. The output has no fixed width per character.
          hex.append(Integer.toHexString((int) chars[i]));
        }
        return hex.toString();
    }
    
    /**
     * URL-encode a string as UTF-8 and convert the result to a hex string.
     * @param str the string to convert
     * @return a hex-represented string, or null when it failed.
     */
    public static String stringToUTF8Hex(String str) {
        try {
          String enc = "utf-8";
          // URL-encoding first makes every character ASCII of at least 0x20, so each gives exactly
          // two hex digits. For example, a space becomes "+", which gives "2b".
          String utf8 = URLEncoder.encode(str, enc);
          char[] chars = utf8.toCharArray();
          StringBuffer hex = new StringBuffer();
          for (int i = 0; i < chars.length; i++) {
              hex.append(Integer.toHexString((int) chars[i]));
          }
          return hex.toString();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
    
   

    public static String encloseWithinCData(String content) {
        return "<![CDATA[ " + content + " ]]>";
    }
    
    /**
     * Create a random string of letters
     * @param length the number of characters
     * @return the random string
     */
    public static String randomString(int length) {   
        return randomString(AB, length);   
    }   
       
    private static String randomString(String source, int length) {   
        StringBuilder sb = new StringBuilder(length);   
        for (int i = 0; i < length; i++) {   
            // Length 0 gives "". A negative length makes the StringBuilder constructor throw.
            sb.append(source.charAt(secureRandom.nextInt(source.length())));   
        }   
        return sb.toString();   
    }
    
    /**
     * Create a random password to match security requirements: 
     *  - One or more uppercase letters (A - Z)
     *  - One or more lowercase letters(a - z)
     *  - One or more digits (0 - 9)
     *  - Must include one of these characters (!@#$%&*()_+-=[]|,./?><)
     * @param length the requested password length
     * @return the random password
     */
    public static String randomPassword(int length) {
        List<String> charList = new LinkedList<String>();
        //add first uppercase letter
        String password = randomString(AB_CAPS, 1);
        
        // For length > 4 the total is 1 + (length - 3) + 1 + 1 = length. For length <= 4 it is
        // length + 3, so 4 gives 7.
        int limit = length > 4 ? length - 3 : length;
        for (int i = 0; i < limit; i++) {
            charList.add(randomString(AB_SMALL, 1));
        }
        //add one random number
        charList.add(randomString(AB_NUMERIC, 1));
        //add one of the special characters
        charList.add(randomString(AB_PUNCTUATIONS, 1));
        //shuffle the other characters
        Collections.shuffle(charList);
        //merge into one string
        StringBuilder sb = new StringBuilder();
        // The uppercase letter stays first. Only the remaining characters are shuffled.
        sb.append(password);
        for (String ch : charList) {
            sb.append(ch);
        }
        return sb.toString();
    }
    /**
     * Check if 2 strings are similar in their spelling
     * @param str1 the first string
     * @param str2 the second string
     * @return true if both strings are similar else false
     */
    public static boolean areSimilar(String str1, String str2) {
        if (isNullOrEmpty(str1) || isNullOrEmpty(str2)) 
            return false;
        double similarity = getSimilarityPercentage(str1, str2);
        return similarity >= SIMILARITY_THRESHOLD;
    }
    /**
     * Calculates string similarity percentage
     * @param str1 the first string
     * @param str2 the second string
     * @return the similarity as a ratio of matching letter pairs
     */
    public static double getSimilarityPercentage(String str1, String str2) {

        // Dice coefficient over adjacent letter pairs, case-insensitive. "FRANCE" and "FRENCH"
        // share FR and NC, which gives 2 * 2 / 10 = 0.4.
        ArrayList<String> pairs1 = wordLetterPairs(str1.toUpperCase());
        ArrayList<String> pairs2 = wordLetterPairs(str2.toUpperCase());
        int intersection = 0;
        int union = pairs1.size() + pairs2.size();
        for (int i = 0; i < pairs1.size(); i++)
        {
            Object pair1 = (Object) pairs1.get(i);
            for(int j = 0; j < pairs2.size(); j++)
            {
                Object pair2 = (Object) pairs2.get(j);
                if (pair1.equals(pair2))
                {
                    intersection++;
                    // Removing the matched pair makes a repeated pair count only as often as it
                    // occurs in both strings.
                    pairs2.remove(j);
                    break;
                }
            }
        }
        // When neither string has a pair, as with single letters, this is 0.0 / 0 = NaN.
        // areSimilar then returns false.
        return (2.0 * intersection) / union;
    }

    
    /**
     * Forms substrings of the word
     * @param word the text to split
     * @return the letter pairs of all words
     */
    private static ArrayList<String> wordLetterPairs(String word)
    {
        ArrayList<String> allPairs = new ArrayList<String>();
     // Tokenize the word and put the tokens into an array
        String[] words = word.split("\\s");
        // For each word
        for (int w = 0; w < words.length; w++)
        {
            // Find the pairs of characters
            String[] pairsInWord = letterPairs(words[w]);
            for (int p = 0; p < pairsInWord.length; p++)
            {
                allPairs.add(pairsInWord[p]);
            }
        }
        return allPairs;
    }
    
    private static String[] letterPairs(String str)
    {
        // possible len < 0
        int numPairs = Math.max(0, str.length()-1);
        String[] pairs = new String[numPairs];
        for (int i = 0; i < numPairs; i++)
        {
            pairs[i] = str.substring(i, i + 2);
        }
        return pairs;
    }
    
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
    
    /** 
     * Check if <code>str</code> contains <code>searchStr</code>, ignoring case
     */
    public static boolean containsIgnoreCase(String str, String searchStr) { 
        if(str == null || searchStr == null) return false; 
    
        final int length = searchStr.length(); 
        if (length == 0) 
            return true; 
    
        // Scans start positions from the last possible one down to 0. A searchStr longer than str
        // skips the loop and returns false.
        for (int i = str.length() - length; i >= 0; i--) { 
            if (str.regionMatches(true, i, searchStr, 0, length)) 
                return true; 
        } 
        return false; 
    } 
    /**
     * Mask a string and return "**..*"
     * @param str input string to be masked
     */
    public static String maskString(String str) {
        if (isNullOrEmpty(str))
            return str;
        
        // The output has the same length as the input, so the length is not hidden.
        String masked = "";
        for (int i=0; i<str.length(); i++) {
            masked += "*";
        }
        return masked;
    }
    
    /**
     * This util function is to deal with potential NULL string in the received response.
     * The function shall replace the NULL string with an empty string.
     * @param str a normal string which might be NULL in the XML
     * @return "" when string is NULL, otherwise it is the str string itself.
     */
    public static String null2Empty(String str) {
        if (str == null)
            return "";
        else
            return str;
    }

    private String nullToEmpty(String str) {
        if (str == null)
            return "";
        return str;
    }
}
