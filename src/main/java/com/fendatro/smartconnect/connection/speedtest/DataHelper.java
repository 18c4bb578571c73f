/*
 * Converts a byte amount into other units and computes a bytes-per-second rate from a nanosecond
 * duration.
 */
package com.fendatro.smartconnect.connection.speedtest;

class DataHelper {

    private static final double BYTE_TO_KILOBIT = (double) 1 / 128;
    private static final double BYTE_TO_KILOBYTE = (double) 1 / 1024;
    private static final double KILOBIT_TO_MEGABIT = (double) 1 / 1024;
    private static final long SECONDS_TO_NANOS = 1000000000L;

    public static final int BYTE = 1024;
    public static final int MEGABYTE = BYTE * BYTE;

    public static DataRate convert(double inBytes) {

        DataRate rate = new DataRate();

        // For 1024 bytes this gives 8 kilobits, 1 kilobyte and 8/1024 megabits, with 1024 as the
        // step between units.
        rate.kilobits = inBytes * BYTE_TO_KILOBIT;
        rate.bytes = inBytes;
        rate.kilobyte = inBytes * BYTE_TO_KILOBYTE;
        rate.megabits = rate.kilobits * KILOBIT_TO_MEGABIT;
        return rate;
    }

    public static double calculate(long dataBytes, long timeTaken) {
        double rateBytes;
        // Long arithmetic: 5000000 bytes over 2000000000 ns gives 2500000 bytes per second,
        // fractions are dropped before widening to double, and a timeTaken of 0 throws
        // ArithmeticException.
        rateBytes = (dataBytes * SECONDS_TO_NANOS) / timeTaken;
        return rateBytes;
    }

    static public class DataRate {
        public double kilobits = 0.0;
        public double megabits = 0.0;
        public double bytes = 0.0;
        public double kilobyte = 0.0;
    }
}
