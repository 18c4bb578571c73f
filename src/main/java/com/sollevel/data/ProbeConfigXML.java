/*
 * Builds a list of ProbePolicy manufacturers, each with its excluded models, from the
 * ExcludeModels section under CMPolicy/ProbeConfig, handling one pull-parser event per processXml
 * call. A Manufacturer start tag creates a pending manufacturer, a Models start tag opens a fresh
 * model list, and each Model tag appends to that list. The Models end tag attaches the list to the
 * pending manufacturer, and the Manufacturer end tag moves that manufacturer into mManufacturers.
 * These fields carry state between calls, so events must arrive in document order.
 */
package com.sollevel.data;

import com.sollevel.cmpolicy.ProbePolicy;
import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProbeConfigXML extends XmlConfig {

   // static xml tags and paths

   private static final String CMPOLICY             = "CMPolicy";

   /**
    * The indentation of the tag constants mirrors their nesting in the document.
    */
   private static final String PROBE_CONFIG         = "ProbeConfig";

            private static final String EXCLUDE_MODELS      = "ExcludeModels";

                    private static final String MANUFACTURERS       = "Manufacturers";

                            private static final String MANUFACTURER        = "Manufacturer";

                                    private static final String MODELS              = "Models";

                                            private static final String MODEL				= "Model";


   private static final String NAME              = "name";
   private static final String MIN_OS_VERSION    = "minOSVersion";
   private static final String MAX_OS_VERSION    = "maxOSVersion";
   private static final String EXCLUDE_ALL       = "excludeAll";

   //Exclude models list definitions
   private static final String [] MANUFACTURER_PATH = {CMPOLICY, PROBE_CONFIG, EXCLUDE_MODELS,
                                                        MANUFACTURERS, MANUFACTURER};
   /**
    * Each path lists the whole chain of elements from CMPolicy down, one entry per nesting level.
    */
   private static final String [] MODELS_PATH       = {CMPOLICY, PROBE_CONFIG, EXCLUDE_MODELS, 
                                                        MANUFACTURERS, MANUFACTURER, MODELS};
   private static final String [] MODEL_PATH        = {CMPOLICY, PROBE_CONFIG, EXCLUDE_MODELS, 
                                                        MANUFACTURERS, MANUFACTURER, MODELS, MODEL};

   //dynamic class state
   private ProbePolicy.Manufacturer mManufacturer;
   /**
    * Holds the open model list between the Models start and end tags, and is set back to null once
    * attached.
    */
   private List<ProbePolicy.Manufacturer.Model> mModels;
   private List<ProbePolicy.Manufacturer> mManufacturers = new ArrayList<ProbePolicy.Manufacturer>();


   @Override
   public String toString() {
      return mManufacturers.toString();
   }

   public List<ProbePolicy.Manufacturer> getManufacturers() {
      // Returns the live list, not a copy, so callers see and can change the parsed result.
      return mManufacturers;
   }


   @Override
   protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {
      int parserEvent = parser.getEventType();

      switch( parserEvent ){
         case XmlPullParser.START_DOCUMENT:
            break;

         case XmlPullParser.START_TAG:

            if(isCurrentPath(MANUFACTURER_PATH)){
               String mfrName = getAttributeValue(parser, NAME);
               String excA = getAttributeValue(parser, EXCLUDE_ALL);
               // Only a value equal to true, ignoring case, sets excludeAll; a missing value,
               // empty text or any other text, e.g. yes, gives false.
               boolean excludeAll = StringUtil.isNullOrEmpty(excA) ? false : excA.equalsIgnoreCase("true");
               mManufacturer = new ProbePolicy.Manufacturer( mfrName, excludeAll);
            }else if (isCurrentPath(MODELS_PATH)){
               mModels = new ArrayList<ProbePolicy.Manufacturer.Model>();
            }else if (isCurrentPath(MODEL_PATH)){
               ProbePolicy.Manufacturer.Model model = new ProbePolicy.Manufacturer.Model();
               model.setName(getAttributeValue(parser, NAME));

               String minOst = getAttributeValue(parser, MIN_OS_VERSION);
               if (!StringUtil.isNullOrEmpty(minOst))
                  model.setMinOsVersion(Integer.valueOf(minOst));

               String maxOst = getAttributeValue(parser, MAX_OS_VERSION);
               if (!StringUtil.isNullOrEmpty(maxOst))
                  model.setMaxOsVersion(Integer.valueOf(maxOst));

               // mModels was created at the Models start tag, which the model path requires as the
               // Model element's parent.
               mModels.add(model);
            }
            break;

         case XmlPullParser.END_TAG:

            if(isCurrentPath(MANUFACTURER_PATH)){
               if(mManufacturer != null){
                  mManufacturers.add(mManufacturer);
                  // Cleared so the next Manufacturer element starts fresh.
                  mManufacturer = null;
               }
            }else if (isCurrentPath(MODELS_PATH)){
               if(mManufacturer != null){
                  // The Models end tag comes before the Manufacturer end tag, so the list is
                  // attached before the manufacturer is stored.
                  mManufacturer.addModels(mModels);
                  mModels = null;
               }
            }

            break;
         case XmlPullParser.END_DOCUMENT:
            break;
         default:
            break;
      }
      // Returns true for every event.
      return true;
   }

   private String getAttributeValue(XmlPullParser parser, String attribute) {
      return parser.getAttributeValue(null, attribute);
   }
}
