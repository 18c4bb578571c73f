package com.cytaren.aca;

/**
 * Password generator Interface
 */
public interface IPasswordGenerator {

    /** Generates Dynamic password and returns as string.
     *
     * @return Dynamic password as string
     */
    public String getDynamicPassword(String seedKey, String identifier,
                                     int promptValue, String key31, String salt);


    /** Generates OTP password and returns as string.
     *
     * @return OTP password as string
     */
    public String getOTPPassword(String seedKey, String identifier,
                                 int promptValue, String key31, String salt);
}
