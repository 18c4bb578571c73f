package com.fendatro.smartconnect.activation;

/**
 * A voucher to activate with, and the user it is redeemed for.
 */
public class SMCVoucherData extends SMCActivationData
{
    private final String mVoucherCode;
    private final String mCompanyId;
    private final String mEmail;
    private final String mFirstName;
    private final String mLastName;

    /**
     * Values are kept as given. None is checked here, so any may be null or empty.
     */
    public SMCVoucherData(String voucherCode, String companyId, String email, String firstName, String lastName)
    {
        mVoucherCode = voucherCode;
        mCompanyId = companyId;
        mEmail = email;
        mFirstName = firstName;
        mLastName = lastName;
    }

    public String getVoucherCode()
    {
        return mVoucherCode;
    }

    public String getCompanyId()
    {
        return mCompanyId;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public String getFirstName()
    {
        return mFirstName;
    }

    public String getLastName()
    {
        return mLastName;
    }
}
