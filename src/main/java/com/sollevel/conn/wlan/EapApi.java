package com.sollevel.conn.wlan;

import android.net.wifi.WifiConfiguration;

import com.sollevel.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * EAP settings of a WifiConfiguration on releases before WifiEnterpriseConfig (API 18): each
 * attribute is a field of WifiConfiguration (eap, phase2, identity, anonymous_identity, password,
 * ca_cert, ...) holding an EnterpriseField whose value is set through setValue(String).
 */
public class EapApi
{
    private static final String TAG = "SMC.EapApi";
    private static EapApi sInstance;

    /**
     * Created lazily on first use; the instance holds no state.
     */
    public static synchronized EapApi getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new EapApi();
        }
        return sInstance;
    }

    /**
     * Sets one attribute; false when this release has no such field.
     */
    public boolean setEapAttr(String name, String value, WifiConfiguration config)
    {
        try
        {
            // getField finds only public fields, so on a release without the attribute it throws
            // and false is returned.
            Field field = WifiConfiguration.class.getField(name);
            // If the field holds null, or an object without setValue(String), the call throws and
            // is caught below.
            Object enterpriseField = field.get(config);
            Method setValue = enterpriseField.getClass().getMethod("setValue", String.class);
            setValue.invoke(enterpriseField, value);
            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "cannot set EAP attribute ", name, ": ", e.toString());
            return false;
        }
    }
}
