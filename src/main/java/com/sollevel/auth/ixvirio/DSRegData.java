/*
 * Plain holder for the values one registration request needs; all fields are public and mutable,
 * and nothing here checks or copies them.
 */
package com.sollevel.auth.ixvirio;

public class DSRegData {
    public String   mType;
    public String   mLocale;
    public String   mModel;
    public String   mCountryCode;
    public String   muuid;
    public String   mEnckey;
    public String   mKey;
    public String   mSig;
    public String   mEmail;
    public String   mPassword;

    /**
     * The parameter order differs from the field order, with uuid second and sig last, so callers
     * must pass arguments by this signature and not by field layout.
     */
    public DSRegData(String type, String uuid, String enckey, String key, String locale, String model,
            String countrycode, String email, String password, String sig) {
        this.mType = type;
        this.muuid = uuid;
        this.mEnckey = enckey;
        this.mKey = key;
        this.mLocale = locale;
        this.mModel = model;
        this.mCountryCode = countrycode;
        this.mEmail = email;
        this.mPassword = password;
        this.mSig = sig;
    }
}
