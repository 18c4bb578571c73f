package com.sollevel.constants;

/**
 * How the client was activated (provisioned).
 */
public enum ActivationMode
{
    NONE, DEFAULT_ACTIVATE, WEB_WIZARD, URL_DRIVEN, EMAIL, PIN_PROFILEID
}
