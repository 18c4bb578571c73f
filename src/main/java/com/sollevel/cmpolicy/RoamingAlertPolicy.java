package com.sollevel.cmpolicy;

import android.content.Context;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.Config;
import com.sollevel.data.OMFilename;
import com.sollevel.data.WiFiRoamingAlertXml;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.eventcenter.EventManager;
import com.sollevel.eventcenter.OMEventListener;
import com.sollevel.eventcenter.OnConnectedEvent;
import com.sollevel.events.OMIgnoreConnectEvent;
import com.sollevel.events.OMLoginEvent;
import com.sollevel.events.OMPreConnectEvent;
import com.sollevel.events.OMPreLoginEvent;
import com.sollevel.uicallbacks.ICoreCallback;
import com.sollevel.uicallbacks.INotificationsInteractCallback;
import com.sollevel.util.Log;
import com.sollevel.util.MacAddressUtil;
import com.sollevel.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Decides whether to warn before a WiFi connect or login based on the partner CM policy file.
 * Alerts are keyed by auth method, each with networks exempt from the alert.
 */
public class RoamingAlertPolicy
{
	private static final String TAG = RoamingAlertPolicy.class.getSimpleName();
	/**
	 * This constant is not referenced in this class.
	 */
	private static final String BG_ALERT_SUFFIX = "_BG";
	private static final OMFilename PARTNER_CMPOLICY_XML_FILENAME = new OMFilename("PartnerCMPolicy", "XML");

	private boolean mAlertsEnabled = false;
	private Map<String, RoamingAlert> mAlerts = null;
	private RoamingAlert mCurrentAlert;
	private OMEventListener<OnConnectedEvent> mConnectedListener;
	private ICoreCallback mPolicyAlertCallback;

	/**
	 * Encapsulate a network
	 */
	class Network
	{
		private String mSsid;
		private String mMacAddress;
		
		public Network(String ssid, String macAddress)
		{
			mSsid = ssid;
			// The MAC is normalized here so comparisons in compareTo can be plain case-insensitive
			// string compares.
			mMacAddress = MacAddressUtil.convertToOMFormat(macAddress);
		}
		
		/**
		 * Check if two networks (SSID/BSSID) are same
		 * 
		 * @param otherNetwork The other network.
		 * @return true if two networks are same
		 */
		public boolean compareTo(Network otherNetwork)
		{
			// first, compare SSIDs.
			if (mSsid.compareToIgnoreCase(otherNetwork.mSsid) == 0)
			{
				// if this is excluded network does not have BSSID address (nullOrEmpty), we assume match.
				// thus, only exclude the network where SSID matches.
				if (StringUtil.isNullOrEmpty(this.mMacAddress))
					return true;
				// if BSSID is not null, both BSSIDs must match to exclude the connected network
				if (otherNetwork.mMacAddress != null && this.mMacAddress.compareToIgnoreCase(otherNetwork.mMacAddress) == 0)
					return true;
			}
			
			return false;
		}
		
		@Override
		public String toString()
		{
			return (mMacAddress != null) ? mSsid + " <" + mMacAddress + ">" : mSsid;
		}
	}
	
	/**
	 * A RoamingAlert definition.
	 * 
	 * After initialization, it should contain a list of networks for which 
	 * alerts will NOT be shown.  Then before a WiFi connect, a 'comparison' 
	 * result is retrieved.  If the result is 'match', we know that we should
	 * not show the roaming alert.
	 */
	class RoamingAlert 
	{
		private String mNotificationId = null;
		private String mAuthMethod = null;
		private List<Network> mExcludedNetworks = null;
		
		/**
		 * return the authentication method
		 *  
		 * @return The authentication method.
		 */
		String getAuthMethod()
		{
			return mAuthMethod;
		}
		
		/**
		 * Determines if a network is excluded from roaming alerts
		 * 
		 * @param alert The roaming alert
		 * @param wifiNetwork The network to be checked
		 * @return true if the network is excluded
		 */
		boolean isNetworkExcluded(RoamingAlert alert, WiFiNetwork wifiNetwork)
		{
			Network network = new Network(wifiNetwork.mSsid, wifiNetwork.mBssid);
			for (Network n : mExcludedNetworks)
			{
				// determine if two networks are same
				if (n.compareTo(network))
				{
					Log.i(TAG, "Network " + network.toString() + "is excluded from roaming alerts...");
					return true;
				}
			}
			
			return false;
		}
		
		/**
		 * Constructor
		 * 
		 * @param authMethod The authentication method.
		 * @param notificationId The notification ID
		 */
		RoamingAlert(String authMethod, String notificationId)
		{
			mAuthMethod = authMethod;
			mNotificationId = notificationId;
			mExcludedNetworks = new LinkedList<Network>();
		}		
		
		/**
		 * Add a network to the list of excluded networks
		 * 
		 * @param network The network to be added
		 */
		void excludeNetwork(Network network)
		{
			mExcludedNetworks.add(network);
		}
	}

	/**
	 * Returns true if this component is enabled. 
	 * @return true if roaming alerts are enabled
	 */
	boolean isEnabled()
	{
		return mAlertsEnabled;
	}
	
	/**
	 * Loads policy
	 * 
	 * @param ctx
	 * @param policyAlertCallback
	 */
	void initialize(Context ctx, ICoreCallback policyAlertCallback)
	{
		Config config = Config.getInstance(ctx);
		// The map is created before the file is looked up, so getRoamingAlert finds an empty map
		// rather than null when no file exists.
		mAlerts = new HashMap<String, RoamingAlert>();
		
		// Locations are listed in search order: the partner config in the app profile, then the
		// app profile, then the partner config in the app bundle.
		final Config.EnumFileLocation[] fileLocation = { Config.EnumFileLocation.AppProfile_PartnerConfig,
													     Config.EnumFileLocation.AppProfile,
													     Config.EnumFileLocation.AppBundle_PartnerConfig };
		
		File policyFile = config.findConfigFile(fileLocation, PARTNER_CMPOLICY_XML_FILENAME);
		if (policyFile != null)
		{
			load(policyFile);
			Log.i(TAG, "Loading from path = " + policyFile.getPath());
		}
		else
			Log.i(TAG, "File not found fileName = " + PARTNER_CMPOLICY_XML_FILENAME);
		
		// The callback is stored only after loading; until initialize runs it is null and
		// showAlert shows nothing.
		mPolicyAlertCallback = policyAlertCallback;		
	}
	
	/**
	 * Loads from file
	 * 
	 * @param file The policy file to load.
	 * @return true If the file was loaded, otherwise false.
	 */
	private boolean load(File file)
	{
		if (file.exists())
		{
			try
			{
				loadFile(file);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Exception occured while loading file...");
				e.printStackTrace();
				return false;
			}

			return true;
		}
		else
			return false;
	}
	
	/**
	 * Loads the roaming alert file. 
	 * 
	 * @param file The loaded file.
	 * @throws Exception Exception in file reading.
	 * @throws FileNotFoundException The file was not found.
	 */
	private void loadFile(File file) throws FileNotFoundException, Exception
	{
		WiFiRoamingAlertXml xml = new WiFiRoamingAlertXml(new WiFiRoamingAlertXml.IRoamingAlertMgr()
		{
			@Override
			public void enableAlerts(boolean enabled)
			{
				mAlertsEnabled = enabled;	
			}

			@Override
			public void addAlert(String authMethod, String notificationId)
			{
				RoamingAlert alert = new RoamingAlert(authMethod, notificationId);
				// One alert per auth method; a repeated method replaces the earlier alert and
				// drops its excluded networks.
				mAlerts.put(authMethod, alert);
			}

			@Override
			public void exludeNetwork(String authMethod, String SSID, String BSSID)
			{
				// Exclusions for an auth method with no alert added earlier in the file are
				// silently dropped, so the alert entry must come first.
				RoamingAlert alert = mAlerts.get(authMethod);
				if (alert != null)
					alert.excludeNetwork(new Network(SSID, BSSID));
			}			
		});
		
		FileInputStream fileStream = null;
		try
		{
			fileStream = new FileInputStream(file);
			xml.readXML(fileStream);
		}
		finally
		{
			close(fileStream);
		}			
	}
	
	/**
	 * Checks if the passed wifi network should show a roaming alert
	 * 
	 * @param wifiNetwork The wifi network to be checked
	 * @return true if connecting to the network, roaming alerts should be shown.
	 */
	public boolean isRoaming(WiFiNetwork wifiNetwork)
	{   
		// Exclusive networks never get a roaming alert, whatever the policy says.
		if (wifiNetwork.isExclusive())
		{
			return false;
		}

		RoamingAlert roamingAlert = getRoamingAlert(wifiNetwork.getAuthMethod());

		// roamingAlert will be null here if Config file is not loaded
		// properly or no alert matches the auth method
		if (roamingAlert == null)
		{
			return false;
		}

		// getRoamingAlert uses prefix matching, so for example an alert for "EAP" also covers a
		// method named "EAP-TTLS".
		return !roamingAlert.isNetworkExcluded(roamingAlert, wifiNetwork);
	}	
	
	/**
	 * Checks if a pre-connect should show roaming alerts
	 * @param event
	 * @return false If roaming alert was displayed, otherwise true.
	 */
	public boolean processPreconnectEvent(final OMPreConnectEvent event, IProceedConnectionCallback connectCall)
	{
		// check if the preconnect is for roaming, show an alert, if necessary
		final WiFiNetwork wifiNetwork = event.getWifiNetwork();
		EnumConnectionMode connMode = event.getConnectionMode();
		boolean crisisRequired = false;

		// clear already shown
		wifiNetwork.setRoamingAlertShown(false);
		if (isRoaming(wifiNetwork))
		{
			if (showAlert(wifiNetwork, event.getConnectionMode(), connectCall))
				crisisRequired = true;
		}

		// Returns false only when an alert is actually showing; the connection then waits for the
		// user's answer through connectCall.
		return !crisisRequired;
	}
	
	/**
	 * Checks if a pre-login should show roaming alerts
	 * @param event
	 * @return always false
	 */
	public boolean processPreloginEvent(final OMPreLoginEvent event)
	{
		// check if the prelogin is for roaming, show an alert, if necessary
		final WiFiNetwork wifiNetwork = event.getWifiNetwork();

		if (isRoaming(wifiNetwork))
		{
			showAlert(wifiNetwork, event.getConnectionMode(), new IProceedConnectionCallback()
			{
				@Override
				public void proceedConnect(WiFiNetwork wifiNetwork, EnumConnectionMode connMode)
				{
					EventCenter.getInstance().broadcast(new OMLoginEvent(wifiNetwork));
				}
			});
		}

		// The return value never depends on the alert. When accepted, login resumes by
		// broadcasting OMLoginEvent.
		return false;
	}
	
	/**
	 * Displays a roaming alert for a given network.
	 *   
	 * @param network The roaming network
	 */
	private boolean showAlert (final WiFiNetwork network, final EnumConnectionMode connMode, final IProceedConnectionCallback callback)
	{
		// showAlert is called only after isRoaming matched, so alert is not null here.
		boolean showingAlert = false;
		RoamingAlert alert = getRoamingAlert(network.getAuthMethod());
		INotificationsInteractCallback interactCallback = new INotificationsInteractCallback()
		{
			
			@Override
			public void onReject()
			{
			}
			
			@Override
			public void onDefault()
			{
				// The default action broadcasts an ignore-connect event for the network. Rejecting
				// does nothing.
				OMIgnoreConnectEvent ignoreEvent = new OMIgnoreConnectEvent(network);
				EventCenter.getInstance().broadcast(ignoreEvent);
			}
			
			@Override
			public void onAccept()
			{
				callback.proceedConnect(network, connMode);
			}
		};
		
		// Any earlier alert is dismissed first so at most one alert and one connected-listener are
		// active.
		dismissCurrentAlert();
		
		if(mPolicyAlertCallback != null)
		{
			showingAlert = mPolicyAlertCallback.showAlert(alert.mNotificationId, interactCallback);
		}
		
		// Tracking state is set only if the UI reported the alert as shown; otherwise nothing is
		// left to dismiss later.
		if(showingAlert)
		{
			addConnectedListener();
			mCurrentAlert = alert;
			network.setRoamingAlertShown(true);
		}
		
		return showingAlert;
	}

	/**
	 * Returns a RoamingAlert entry for a given authentication method
	 * 
	 * @param authMethod The authentication method
	 * @return a RoamingAlert entry if found. NULL Otherwise. 
	 */
	private RoamingAlert getRoamingAlert(String authMethod)
	{
		RoamingAlert ra = null;
		if (authMethod != null && authMethod.length() > 0)
		{
			// HashMap order is unspecified, so when several auth methods are prefixes of the same
			// method, which alert wins is not defined.
			for (RoamingAlert r : mAlerts.values())
			{
				if (authMethod.startsWith(r.mAuthMethod))
				{
					ra = r;
					break;
				}
			}
		}			
		
		return ra;			
	}
	
	/**
	 * Attaches a listener for the connected event.
	 */
	private void addConnectedListener()
	{							
		// The old listener is detached before replacing it so repeated alerts do not leave
		// listeners attached.
		EventManager.getInstance().detachListener(mConnectedListener);
		mConnectedListener = new OMEventListener<OnConnectedEvent>(OnConnectedEvent.class)
		{
			@Override
			public void onEvent(OnConnectedEvent event)
			{
				// A successful connection removes the alert that is still showing.
				dismissCurrentAlert();
			}														
		};
		
		EventManager.getInstance().attachListener(mConnectedListener);		
	}
	
	/**
	 * Hides a current active alert and detaches registered listeners
	 */
	private void dismissCurrentAlert()
	{
		if(mCurrentAlert == null)
		{
			return;
		}
		
		if(mPolicyAlertCallback != null)
			mPolicyAlertCallback.dismissAlert(mCurrentAlert.mNotificationId);
		
		mCurrentAlert = null;
		
		EventManager.getInstance().detachListener(mConnectedListener);		
		mConnectedListener = null;
	}
	
	/**
	 * Closes a stream
	 * 
	 * @param fileStream The stream to be closed
	 */
	private void close(FileInputStream fileStream)
	{
		if (fileStream != null)
		{
			try
			{
				fileStream.close();
			}
			catch (IOException e)
			{
				Log.e(TAG, "IOException: ", e.getMessage());
			}
		}
	}
	
    /**
     * Listener callback containing result of proceeding a connection
     */
	public static interface IProceedConnectionCallback
	{
		void proceedConnect(WiFiNetwork wifiNetwork, EnumConnectionMode connMode);
	}
}
