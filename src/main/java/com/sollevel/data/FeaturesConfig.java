/*
 * Holds feature switches read from a JSON document. readFeaturesConfig parses the stream with Gson
 * and walks three optional sections: machine-ID activation under activationMethods, enabled flags
 * under features, and rogue hotspot detection. Each field it updates starts at a default value,
 * and the getters report the fields. A parsing failure is logged and leaves the fields not yet
 * reached unchanged, and the stream is closed in every case.
 */
package com.sollevel.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FeaturesConfig
{
   private String TAG = "OM.FeaturesConfig";
   
   private static final String ACTIVATION_METHODS = "activationMethods";
   
   private static final String MACHINE_ID = "mid";
   
   private static final String DOMAIN = "domain";
   
   private static final String FEATURES = "features";
   
   private static final String ENABLE = "enabled";
   
   private static final String ACTION = "action";
   
   private static final String SPEED_TEST = "spd";
   
   private static final String DEFAULT_AUTH_FALLBACK = "defaultAuthFallback";
   
   private static final String USAGE = "usg";
      
   private static final String HOTSPOT_FINDER = "hsf";
   
   private static final String ROUGE_HOTSPOT_DETECT = "rogueHotspotDetect";
   
   public static final OMFilename FILENAME =
           new OMFilename("features", "json");
   
   /**
    * Defaults used when the JSON omits a key: machine-ID activation and rogue hotspot detection
    * are off, and hotspot finder, speed test and usage are on.
    */
   private boolean mMid = false;
   
   private boolean mHsf = true;
   
   private boolean mSpd = true;
   
   private boolean mUsg = true;
   
   private boolean mAmiPassEnabled = false;
   
   private String mAmiPassEnabledAction = ""; 
   /**
    * Stays null until a non-empty domain is read.
    */
   private String mDomain;
   
   /**
    * A null stream leaves every field unchanged. For example,
    * {"features":{"spd":{"enabled":false}}} turns off only the speed test and leaves the other
    * flags at their defaults.
    */
   void readFeaturesConfig(InputStream is)
   {
      if (is != null)
      {
         try
         {
            // A top-level array or primitive fails the JsonObject cast, and a section that is not
            // an object makes getAsJsonObject throw; either way control jumps to the catch and no
            // further fields are read.
            JsonObject jobj = (JsonObject) new JsonParser().parse(new InputStreamReader(is, "UTF-8"));
            if (jobj != null)
            {
               if (jobj.has(ACTIVATION_METHODS))
               {
                  JsonObject activationObj = jobj.get(ACTIVATION_METHODS).getAsJsonObject();
                  if (activationObj != null)
                  {
                     // read Machine ID
                     if (activationObj.has(MACHINE_ID))
                     {
                        JsonObject midObj = activationObj.get(MACHINE_ID).getAsJsonObject();
                        if (midObj != null)
                        {
                           if (midObj.has(DOMAIN))
                           {
                              String domain = midObj.get(DOMAIN).getAsString();
                              // An empty domain does not turn on machine-ID activation; mMid and
                              // mDomain are always set together.
                              if (!StringUtil.isNullOrEmpty(domain))
                              {
                                 mMid = true;
                                 mDomain = domain;
                              }
                           }
                        }
                     }
                  }
               }
               if (jobj.has(FEATURES))
               {
                  JsonObject featureObj = jobj.get(FEATURES).getAsJsonObject();
                  
                  if (featureObj != null)
                  {
                     // read Hotspot finder 
                     if (featureObj.has(HOTSPOT_FINDER))
                     {
                        JsonObject hsfobj = featureObj.get(HOTSPOT_FINDER).getAsJsonObject();
                        
                        if (hsfobj != null)
                        {
                           if (hsfobj.has(ENABLE))
                           {
                              mHsf = hsfobj.get(ENABLE).getAsBoolean();
                           }
                        }
                     }
                     
                     // read speed Test
                     if (featureObj.has(SPEED_TEST))
                     {
                        JsonObject spdobj = featureObj.get(SPEED_TEST).getAsJsonObject();
                        if (spdobj != null)
                        {
                           if (spdobj.has(ENABLE))
                           {
                              mSpd = spdobj.get(ENABLE).getAsBoolean(); 
                           }
                        }
                     }
                     // read Usage
                     if (featureObj.has(USAGE))
                     {
                        JsonObject usgobj = featureObj.get(USAGE).getAsJsonObject();
                        
                        if (usgobj != null)
                        {
                           if (usgobj.has(ENABLE))
                           {
                              mUsg = usgobj.get(ENABLE).getAsBoolean();
                           }
                        }
                     }
                  }
               }
               // read rogue hotspot detection
               if (jobj.has(ROUGE_HOTSPOT_DETECT)){
                   JsonObject hotspotObj = jobj.get(ROUGE_HOTSPOT_DETECT).getAsJsonObject();
                   if (hotspotObj != null)
                        {
                            // action is read only when enabled is present. If enabled exists
                            // without action, mAmiPassEnabled is already updated when the missing
                            // action throws, and mAmiPassEnabledAction keeps its old value.
                            if (hotspotObj.has(ENABLE))
                            {
                                mAmiPassEnabled = hotspotObj.get(ENABLE).getAsBoolean();
                                mAmiPassEnabledAction =	hotspotObj.get(ACTION).getAsString();
                            }
                            
                        }
               }
            }
         }
         catch(Exception e)
         {
           Log.e("Exception:", e.getMessage());
         }
         finally
         {
            // Closing in finally releases the stream after both success and failure, so callers
            // cannot reuse it afterwards.
            close(is);
         }
      }
       
   }
   
   /**
    * True only after a non-empty mid domain has been read.
    */
   boolean isMachineIdActivation()
   {
      return mMid;
   }
   
   boolean isSpeedTestEnabled()
   {
      return mSpd;
   }
   
   boolean isHotspotFinderEnabled()
   {
      return mHsf;
   }
   
   boolean isUsageEnabled()
   {
      return mUsg;
   }

   public String getDomain()
   {
      return mDomain;
   }

    public boolean ismAmiPassEnabled(){
        return mAmiPassEnabled;
    }
    
    public String getmAmiPassEnabledAction(){
        return mAmiPassEnabledAction;
    }    

   private void close(InputStream is)
   {
      // An IOException on close is logged, not rethrown.
      if (is != null)
      {
          try
          {
              is.close();
          }
          catch (IOException e)
          {
             Log.e(TAG, "IOException: ", e.getMessage());
          }
      }
   }
}
