package com.fendatro.smartconnect;

public interface ISMCAMiPassService {
    /**
     * Values for the status argument of OnAmiPassResponse.
     */
    public static final int VALIDATION_OK = 1;
    public static final int VALIDATION_FAILED = 2;

    /**
     * Values for the trustedwifi argument; they overlap the status values numerically, so keep the
     * two sets apart.
     */
    public static final int NO_ACTION = 0;
    public static final int WARN_AND_CONTINUE = 1;
    public static final int WARN_AND_DISCONNECT= 2;

    /**
     * Callback from the Core library with the AMiPass response
     * @param status
     * @param trustedwifi
     */
    void OnAmiPassResponse(int status, int trustedwifi);
}
