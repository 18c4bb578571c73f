package com.sollevel.themis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;
import com.sollevel.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

/**
 * Perform custom DNS queries with errors. Uses DNSJava as the base
 * DNS query engine.
 */
public class DNSUtil {

    private boolean mIntializedDnsParams = false;
    
    private static final String TAG = "OM.DNSUtil";
    
    /**
     * Initialize DNS params, i.e. number retries for example
     */
    private synchronized void initializeDnsParams() {
    	try {
    		// Checked again inside the synchronized method so concurrent first calls configure the
    		// resolver only once.
    		if(mIntializedDnsParams == false) {
    			Resolver defaultResolver = Lookup.getDefaultResolver();
    			// An exact class match is used, so subclasses of ExtendedResolver are not given
    			// the retry setting.
    			if(defaultResolver.getClass() == ExtendedResolver.class) {
    				((ExtendedResolver)defaultResolver).setRetries(1);
    			}
    			// Set even when the default resolver is not an ExtendedResolver, so this check is
    			// not repeated.
    			mIntializedDnsParams = true;
    		}
    	} catch (Exception e) {
    		Log.e(TAG, "initializeDnsParams: exception:", e.getMessage());
    	}
    }

    /**
     * Send an ANY DNS query for the host name and append the first answer
     * to the given builder.
     *
     * @param queryHostName host name to query
     * @param dnsQueryTimeout query timeout
     * @param dnsReponseIp receives the first answer
     * @return true if the lookup ran without an exception
     */
    public Boolean sendDNSRequest(String queryHostName, int dnsQueryTimeout, StringBuilder dnsReponseIp) {
        Boolean result = false;
        Log.i(TAG, "Start sendDNSRequest: query=", queryHostName);
        try {
            // initialize dns params - one time only per process start
            if (!mIntializedDnsParams) {
                initializeDnsParams();
            }

            // send DNS query for IP
            Name name = Name.fromString(queryHostName);
            Lookup lookup = new Lookup(name, Type.ANY);
            // Turning off the cache makes each call go to the network, so responses are never
            // stale cached answers.
            lookup.setCache(null);
            Resolver defaultResolver = Lookup.getDefaultResolver();
            // The timeout is cut by 100 ms to leave room within the caller's budget, e.g. 2000
            // becomes 1900. If that leaves zero or less, the original value is used.
            int timeout = dnsQueryTimeout - 100;

            if (timeout <= 0) {
                timeout = dnsQueryTimeout;
            }

            setResolvers(lookup, timeout);
            // This changes the process-wide default resolver's timeout, so other lookups are
            // affected too.
            defaultResolver.setTimeout(0, timeout);
            lookup.run();

            Record[] answers = lookup.getAnswers();
            if (null != answers) {
                for (int i = 0; i < answers.length; i++) {
                    // only the first answer is returned to the caller
                    if (i == 0) {
                        dnsReponseIp.append(answers[i].rdataToString());
                    }
                    Log.i(TAG, "DNS RESPONSE :" + answers[i].rdataToString());
                }
            } else {
                Log.i(TAG, "DNS RESPONSE : <empty>, DNS Error:", lookup.getErrorString());
            }

            // True means the lookup ran, not that it found an answer; an empty result still
            // returns true and leaves the builder unchanged.
            result = true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        Log.i(TAG, "End sendDNSRequest: query=", queryHostName);

        return result;
    }

    /**
     * Override the default system resolvers with the network ones, if
     * and only if, we are running android 26+.
     * 
     * @param lookup
     * @param timeout
     */
    private void setResolvers(Lookup lookup, int timeout) {

        // Only on Android O and later does this use the active network's DNS servers; earlier
        // versions keep the default resolvers.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try {
                ConnectivityManager cm = (ConnectivityManager) SolleVel.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm != null) {

                    Network activeNet = cm.getActiveNetwork();

                    if (activeNet != null) {
                        LinkProperties linkProperties = cm.getLinkProperties(activeNet);
                        // getLinkProperties may return null, which would throw an exception that
                        // is not caught here; the caller's catch handles it.
                        SimpleResolver resolvers[] = new SimpleResolver[linkProperties.getDnsServers()
                                .size()];
                        int i = 0;
                        for (InetAddress dns : linkProperties.getDnsServers()) {
                            SimpleResolver resolver = new SimpleResolver();
                            resolver.setTimeout(0, timeout);
                            resolver.setAddress(dns);
                            resolvers[i++] = resolver;
                        }

                        ExtendedResolver extendedResolver = new ExtendedResolver(resolvers);
                        lookup.setResolver(extendedResolver);
                    }
                }

            } catch (SMCException e) {
                Log.e(TAG, e.getMessage());
            } catch (UnknownHostException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

}
