/*
 * Lazily creates, initializes and caches one IAuthenticator per EnumAuthenticationMethod in a
 * static map shared by the whole process. getAuthenticator returns the cached instance, or builds
 * the matching authenticator, stores it and calls initialize on it. closeAuthenticators calls
 * uninitialize on every cached instance and then empties the map, so a later getAuthenticator
 * builds and initializes a fresh one.
 */
package com.sollevel.conn;

import android.content.Context;

import com.sollevel.auth.IAuthenticator;
import com.sollevel.auth.cg.CGAuthenticator;
import com.sollevel.auth.ixvirio.DSAuthenticator;
import com.sollevel.auth.fhis.FHISAuthenticator;
import com.sollevel.auth.fhis2.FHIS2Authenticator;
import com.sollevel.auth.flt1.FLT1Authenticator;
import com.sollevel.auth.flt2.FLT2Authenticator;
import com.sollevel.auth.gc.GCAuthenticator;
import com.sollevel.auth.gis.GISAuthenticator;
import com.sollevel.auth.prp.PRP1Authenticator;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.jsonlog.connection.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Manages instances of Authenticators. Process wide.
 */

public class AuthenticatorFactory {

    private static final String TAG = "OM.AuthenticatorFactory";

    /**
     * Cache keyed by authentication method; it holds at most one authenticator per method, and
     * only for methods the switch in getAuthenticator can build.
     */
    private static Map<EnumAuthenticationMethod, IAuthenticator> mMap = new HashMap<EnumAuthenticationMethod, IAuthenticator>();

    /**
     * Returns the {@link IAuthenticator} corresponding to <code>authType</code>. Returns null if
     * <code>authType</code> is unsupported.
     * @param authType
     * @param context
     * @return {@link IAuthenticator} corresponding to <code>authType</code>
     */
    public static IAuthenticator getAuthenticator(EnumAuthenticationMethod authType,
            Context context)
    {
        // Lookup, creation and initialize all run under the map's lock, so concurrent callers for
        // the same method get one instance and wait until its initialize returns.
        synchronized (mMap) {
            IAuthenticator authenticator = mMap.get(authType);
            if (authenticator != null) {
                return authenticator;
            }

            // A null authType throws NullPointerException here; a method with no case leaves
            // authenticator null, so nothing is cached and null is returned.
            switch (authType) {
                case GIS:
                    authenticator = new GISAuthenticator(context);
                    break;
                case CG:
                    authenticator = new CGAuthenticator(context);
                    break;
                case GC:
                    authenticator = new GCAuthenticator(context);
                    break;
                case FLT2:
                    authenticator = new FLT2Authenticator(context);
                    break;
                case FHIS:
                    authenticator = new FHISAuthenticator(context);
		    break;
                case FHIS2:
		    authenticator = new FHIS2Authenticator(context);
		    break;
                case DS:
                    authenticator = new DSAuthenticator(context);
                    break;
                case FLT1:
                    authenticator = new FLT1Authenticator(context);
                    break;
                case PRP1:
                    authenticator = new PRP1Authenticator(context);
                    break;
            }

            // The instance is stored before initialize runs, so if initialize throws, the entry
            // stays cached and later calls return it without initializing it again.
            if (authenticator != null) {
                mMap.put(authType, authenticator);
                authenticator.initialize();
            }
            return authenticator;
        }
    }

    /**
     * Closes the authenticator for a particular authentication type
     * @param authType
     */
    private static void closeAuthenticator(EnumAuthenticationMethod authType)
    {

        IAuthenticator authenticator = mMap.get(authType);

        if (authenticator != null) {
            authenticator.uninitialize();
            Log.i(TAG, String.format("closed %s authenticator", authType));
        }
    }

    /**
     * Closes all opened authenticators
     */
    public static void closeAuthenticators()
    {

        Set<EnumAuthenticationMethod> keys = mMap.keySet();
        for (EnumAuthenticationMethod key : keys) {
            closeAuthenticator(key);
        }
        // Cleared only after every entry has been uninitialized, because closeAuthenticator reads
        // each instance from this map.
        mMap.clear();
    }
}
