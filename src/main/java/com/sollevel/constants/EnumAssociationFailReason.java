package com.sollevel.constants;

/**
 * Why associating with a Wi-Fi network failed.
 */
public enum EnumAssociationFailReason
{
    ASSOCIATION_FAILED, WIFI_KEY_INVALID, FAILED_TO_OBTAIN_IP, EAP_AUTHENTICATION_FAILURE, EAP_CERTIFICATE_FAILURE
}
