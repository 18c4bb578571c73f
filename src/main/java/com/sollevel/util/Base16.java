package com.sollevel.util;

public class Base16 {
    /**
     * Output is uppercase, and decoding accepts only these uppercase characters.
     */
    private static final String ENCODING = "0123456789ABCDEF";

    /*
     * Create Hex String from byte array
     *
     * Entire array is output.
     *
     */
    public static String encode (byte [] data) {
        StringBuffer result = new StringBuffer (data.length*2);

        for (int i=0; i<data.length; i++) {
            result.append (ENCODING.charAt ((data[i] & 0xf0) >> 4 ));
            result.append (ENCODING.charAt ( data[i] & 0x0f       ));
        }

        return result.toString();
    }

    /*
     * Reverse the process - decode a hex string into a byte array
     */
    public static byte[] decode (String data) {
        int size = data.length();
        int msgLen = size/2;
        byte[] retData = null;

        // Do we have an even number of bytes to
        // decode? (divide by 2)
        if ( size % 2 != 0 ) {
            return null;        // Nope - error
        }
        else {
            retData = new byte[msgLen];

            // Iterate first nibble and second nibble
            // of each byte to pull out the value
            for (int i=0; i<size; i+=2) {
                int nibble1 = ENCODING.indexOf( data.charAt(i)   ) << 4;
                int nibble2 = ENCODING.indexOf( data.charAt(i+1) );
                byte v = (byte)(nibble1 | nibble2);
                retData[i/2] = v;
            }
        }
        return retData;
    }
}
