package com.sollevel.sqm.connection;

import android.content.Context;

import com.sollevel.data.UserPref;
import com.sollevel.osplugin.location.LocationUtil;
import com.sollevel.util.StringUtil;

/**
 * SQMWifiConnectionRecord is child of SQMConnectionRecord. It is used for
 * recording the Wi-Fi connection attempt to AP.
 * 
 */
class SQMWifiConnectionRecord extends SQMConnectionRecord
{
	private static final long serialVersionUID = -3066149848626509081L;

	/**
	 * Builds the XML document: header, then a connection element with ids, the wifi block and an
	 * optional geoLocation block, then footer.
	 */
	public String getFormattedRecord(Context context)
	{
		String commonFields = formatCommonConnectionFields();
		String wiFiConnFields = FormatWiFiConnectionFields();
		// Read once here and passed on, because the location blob is included only when this value
		// is non-empty.
		String accessProcedure = getAttribute("accessProcedure");
		String wiFiDetails = String.format(" <wifi>\n%s%s%s%s</wifi>\n",commonFields, wiFiConnFields, getLocClassAttribute(), getWiFiDetailsAttribute());

		String geoLocation = prepareLocationBlob(context, accessProcedure);
        
        
		// Order of the child elements is fixed: clientId, companyId, sdkVersion, stage and index,
		// wifi, geoLocation.
		String connInfo = String.format("<connection>%s%s%s%s%s%s</connection>\n\n",
                String.format(" <clientId timestamp=\"%s\">%s</clientId>\n", UserPref.getInstance(context).getClientIDTimestamp(), getAttribute("clientId")),
                String.format(" <companyId>%s</companyId>\n", getAttribute("companyid")),
                String.format(" <sdkVersion>%s</sdkVersion>\n", getAttribute("sdkVersion")),
                String.format(" <stage>%s</stage><index>%s</index>\n", getAttribute("stage"),getAttribute("index")),
                wiFiDetails,
                geoLocation
                );
		return getXMLHeader() + connInfo + getXMLFooter();
	}

	
	private String FormatWiFiConnectionFields()
	{
		/* build attributes of wifi-specific record 
		 * Sample Wi-Fi connection fields
		 		<loginString>...</loginString>
		 		<clientMacAddress>...</clientMacAddress>
		 		<accessPointMacAddress>...</accessPointMacAddress>
				<ssid>...</ssid>
				<locationDescription>...</locationDescription>
		 		<locationGroupId>...</locationGroupId>
		 		<locationId>...</locationId>
				<loginUrl>...</loginUrl>
				<securityMode>...</securityMode>
                <accessProcedure>...</accessProcedure>
				<authMethod>...</authMethod>
				<directoryId>...</directoryId>
				<signalStrength>...</signalStrength>
		 		<gisReplyMessage>...</gisReplyMessage>
		 * */	
		StringBuffer wiFiBlob = new StringBuffer(1000);

		addAttribute(wiFiBlob, "loginString");
		addAttribute(wiFiBlob, "clientMacAddress");
		addAttribute(wiFiBlob, "accessPointMacAddress");
		addAttribute(wiFiBlob, "ssid");

		addAttribute(wiFiBlob, "locationDescription");
		addAttribute(wiFiBlob, "locationGroupId");
		addAttribute(wiFiBlob, "locationId");
		addAttribute(wiFiBlob, "loginUrl");

		addAttribute(wiFiBlob, "securityMode");
		addAttribute(wiFiBlob, "accessProcedure");
		addAttribute(wiFiBlob, "authMethod");
		addAttribute(wiFiBlob, "directoryId");

		addAttribute(wiFiBlob, "signalStrength");
		// The GIS reply is added through addRawAttribute, unlike the other fields, which use
		// addAttribute.
		addRawAttribute(wiFiBlob, "gisReplyMessage");

		return wiFiBlob.toString();
	}

	private String getLocClassAttribute() {
		/* build locClass blob
		 * <locClass>...</locClass>
		 * */	
		StringBuffer wiFiLocClass = new StringBuffer(1000);
	
		addAttribute(wiFiLocClass, "locClass");
		
		return wiFiLocClass.toString();
	}

	private String getWiFiDetailsAttribute() {
		/* build wifi details blob
		 * <linkSpeed>...</linkSpeed>
		 * <frequency>...</frequency> (only if set)
		 * */	
		StringBuffer wifiDetailsblob = new StringBuffer(1000);
	
		addAttribute(wifiDetailsblob, "linkSpeed");
		
		// Frequency is written only when set, while linkSpeed is always written.
		if (!StringUtil.isNullOrEmpty(getAttribute("frequency")))
			addAttribute(wifiDetailsblob, "frequency");
		
		return wifiDetailsblob.toString();
	}

	/*
	 * Returns the location blob when a location provider is enabled, the access
	 * procedure is set and location fields are present; otherwise an empty string.
	 */
	private String prepareLocationBlob(Context context, String accessProcedure)
	{
		String geoLocationBlob = formatGeoLocationConnectionFields(); 
		// All three must hold: a location provider on, an access procedure, and non-empty latlong
		// or source fields.
		if (!LocationUtil.isAnyProviderEnabled(context) || StringUtil.isNullOrEmpty(accessProcedure) || StringUtil.isNullOrEmpty(geoLocationBlob))
		{
			return "";
		}	
		else
		{
			return String.format("<geoLocation>\n%s</geoLocation>\n", geoLocationBlob);
		}
	}

	private String formatGeoLocationConnectionFields() 
	{
		/*  Sample output format
		 * 		 <geoLocation>
		 *			<latlong>...</latlong>
		 *			<source>...</source>
		 *		</geoLocation>
		 * */	
		
		StringBuffer subBlob = new StringBuffer(1000);
		
		addAttribute(subBlob, "latlong");
		addAttribute(subBlob, "source");
				
		return subBlob.toString();
	}

}
