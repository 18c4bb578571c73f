/*
 * Reports the activation email and user name, and accepts a default credential.
 */
package com.fendatro.smartconnect.credential;

public interface ISMCCredentialManager
{
    public String getActivationEmail();
    public String getUserName();
    public void setDefaultCredentials(SMCCredential credential);
}
