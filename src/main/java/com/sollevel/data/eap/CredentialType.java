package com.sollevel.data.eap;

/**
 * Where the outer (anonymous) identity of an EAP tunnel comes from: the directory's definition or
 * what the user specified.
 */
public enum CredentialType
{
    DEFINED_SOURCE, USER_SPECIFIED
}
