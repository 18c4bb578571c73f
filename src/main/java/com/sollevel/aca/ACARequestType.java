package com.sollevel.aca;

/**
 * Kind of ACA request; the ordinal is the request id sent with the HTTP request and kept in the
 * preferences.
 */
public enum ACARequestType
{
    /**
     * The ordinal is the stored id, so only add at the end. Reordering changes ids already saved.
     */
    Undefined, AcaCredRequest, AcaCredReissueRequest, SendEmail, RsUserRetry
}
