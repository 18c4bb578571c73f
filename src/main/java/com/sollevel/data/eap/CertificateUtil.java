/*
 * Reports whether a CA whose subject common name exactly equals one of the given names is
 * installed in the Android system CA store. It loads the "AndroidCAStore" keystore and walks every
 * alias. For each certificate whose subject string contains a requested name, it splits the
 * subject on commas to find the CN attribute and compares that value. Any exception is caught and
 * logged, and the method then returns false.
 */
package com.sollevel.data.eap;

import com.sollevel.util.Log;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class CertificateUtil
{
	private static String TAG = "SMC.CertificateInfo";
	
    // obtain public CA and check if matching
    public static boolean isCertExist(String[] caNames) 
    {
        KeyStore keyStore;
        boolean rc = false;
        Enumeration<String> aliases;
        String subject;
        X509Certificate  certificate;
        String cn = null;
        
        // A null array returns false at once. An empty array reaches the loop but can never match,
        // so it also returns false.
        if (caNames == null) 
        {
        	Log.e(TAG, "no ca specified");
        	return false;  	
        }

        try {
            keyStore = KeyStore.getInstance("AndroidCAStore");
            
            if (keyStore != null)
            {
                // The keystore has to be loaded before aliases() can be called, and this store
                // takes no input stream and no password.
                keyStore.load(null,null);
                // get enumeration of aliases
                aliases = keyStore.aliases();
                
                // traverse through public CAs and check if there is match
                while (aliases.hasMoreElements()) 
                {
                     // get alias
                     String alias = aliases.nextElement();
                     certificate = (X509Certificate)keyStore.getCertificate(alias);
                     subject = certificate.getSubjectDN().getName();

                     // loop through caNames for a match
                     for (String caName : caNames) {
                    	 // contains() is only a quick filter, and the exact CN comparison below
                    	 // decides the match. For example, caName "Root CA" passes contains() on a
                    	 // subject with "CN=Root CA 2", but "Root CA 2" fails equals().
                    	 if (subject.contains(caName)) {
                    		 //looking for CN string within subject
                    		 String attribute[] = subject.split(",");
                    		 for (String s : attribute) 
                    		 {
                    			 if (s.contains("CN="))
                    			 {
                    				 // A CN value that itself contains '=' splits into more than
                    				 // two parts, so cn becomes null and that certificate never
                    				 // matches.
                    				 String nvPair[] = s.split("=");
                    				 if ( nvPair.length == 2) {
                    					 cn = nvPair[1];
                    				 }
                    				 else {
                    					 cn = null;
                    				 }
                    				 
                    				 if (cn != null) {
                    					 if (cn.equals(caName)) 
                    					 {
                    						 Log.i(TAG, cn, "is installed");
                    						 rc = true;
                    						 // This break only leaves the attribute loop; the rc
                    						 // checks below carry the exit out through the caName
                    						 // loop and then the alias loop.
                    						 break;
                    					 }
                    				 }
                    			 }
                    		 }
                    		 if (rc == true) break;
                    	 }
                     }
                     
                     if (rc == true) break;
                }
            }
        } catch (IOException ex) {
              Log.e(TAG, "IOException:", ex.getMessage());
        } catch (KeyStoreException e){
      	 	  Log.e(TAG, "KeyStoreException:", e.getMessage());
        } catch (NoSuchAlgorithmException e) {
      	 	  Log.e(TAG, "NoSuchAlgorithmException:", e.getMessage());
        } catch (CertificateException e) {
      	 	  Log.e(TAG, "CertificateException:", e.getMessage());
        } catch (Exception e) {
      	 	  Log.e(TAG, "Exception:", e.getMessage());
        }

        return rc;
    }
  
}
