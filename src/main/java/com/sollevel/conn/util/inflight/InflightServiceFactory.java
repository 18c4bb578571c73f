/*
 * Maps an authentication method to the checker that handles it: GC and FLT2 share
 * GogoInflightService, and FLT1 gets UnitedInflightService. A null method, a null AuthService or
 * any other method yields null, so callers must check the result before use.
 */
package com.sollevel.conn.util.inflight;

import android.content.Context;

import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.data.inflightv2.AuthService;

public final class InflightServiceFactory {

    public static InflightServiceCheck createInflightServiceInstance(EnumAuthenticationMethod authType, AuthService service,
                                                                     Context context) {
        InflightServiceCheck serviceCheck = null;
        if (authType != null && service != null) {
            switch (authType) {
                case GC:
                case FLT2:
                    serviceCheck = new GogoInflightService(service, context);
                    break;
                case FLT1:
                    serviceCheck = new UnitedInflightService(service, context);
                    break;
                // Methods without an inflight checker fall through here, leaving serviceCheck
                // null.
                default:
            }
        }
        return serviceCheck;
    }
}
