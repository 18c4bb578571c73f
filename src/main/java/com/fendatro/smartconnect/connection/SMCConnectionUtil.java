package com.fendatro.smartconnect.connection;

import android.net.wifi.WifiManager;

import com.fendatro.smartconnect.credential.SMCCredential;
import com.sollevel.conn.extras.AssociationExtras;
import com.sollevel.conn.extras.InflightNetworkFailureExtras;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.update.AuthorizationManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps between core connection enums and codes and the integer codes exposed by SMC; every mapper
 * returns a fixed default for unknown input.
 */
public class SMCConnectionUtil {

    // maps the core connection status to the SMC status code, -1 if unknown
    static int getConnectionStatusCode(EnumConnectionStatus connectionStatus) {
        // Stays -1 for a null status or for any enum value not listed below.
        int connectionStatusCode = -1;
        if (connectionStatus != null) {
            switch (connectionStatus) {
                // Several core states collapse into one SMC code, so the mapping cannot be
                // reversed.
                case CONNECTING:
                case LINK_CONNECTING:
                    connectionStatusCode = 101;
                    break;
                case LINK_CONNECTED:
                    connectionStatusCode = 102;
                    break;
                case OBTAINING_IP:
                    connectionStatusCode = 103;
                    break;
                case RECEIVED_IP:
                    connectionStatusCode = 104;
                    break;
                case CHECKING_CONNECTVITY:
                    connectionStatusCode = 105;
                    break;
                case AMION_FAILED:
                    connectionStatusCode = 106;
                    break;
                // All pre-auth and login steps are reported as the single code 108.
                case PRE_AUTH:
                case PRE_AUTH_RESULT_ACTION:
                case AUTHENTICATING:
                case LOGGING_IN:
                    connectionStatusCode = 108;
                    break;
                case LOGIN_SUCCESS:
                    connectionStatusCode = 122;
                    break;
                case CONNECTED:
                    connectionStatusCode = 111;
                    break;
                case CONNECTED_WALLED:
                    connectionStatusCode = 107;
                    break;
                case LOGGING_OUT:
                    connectionStatusCode = 130;
                    break;
                case LOGOUT_COMPLETED:
                    connectionStatusCode = 110;
                    break;
                case DISCONNECTED:
                    connectionStatusCode = 112;
                    break;
                case DISCONNECTING:
                    connectionStatusCode = 123;
                    break;
                case WIFI_KEY_REQUIRED:
                    connectionStatusCode = 113;
                    break;
                case WIFI_KEY_INVALID:
                    connectionStatusCode = 114;
                    break;
                // Association and IP configuration failures share code 121.
                case ASSOCIATION_FAILED:
                case IP_CONFIG_FAILED:
                    connectionStatusCode = 121;
                    break;
                case CAPTCHA_PENDING:
                    connectionStatusCode = 115;
                    break;
                case CAPTCHA_TIMEOUT:
                    connectionStatusCode = 116;
                    break;
                case CAPTCHA_FAILED:
                    connectionStatusCode = 117;
                    break;
                case CAPTCHA_SUCCESS:
                    connectionStatusCode = 118;
                    break;
                case CAPTCHA_CLOSE_LOGIN_FAILED:
                    connectionStatusCode = 119;
                    break;
                case CAPTCHA_GATEWAY_REJECTED:
                    connectionStatusCode = 120;
                    break;
                case PRE_AMION:
                    connectionStatusCode = 124;
                    break;
                case LOGIN_FAILED:
                    connectionStatusCode = 129;
                    break;
                case AUTO_DISCONNECT:
                    connectionStatusCode = 127;
                    break;
                case PERIODIC_SERVICE_CHECK:
                    connectionStatusCode = 125;
                    break;
                case NEED_NETWORK_TC_ACCEPT:
                    connectionStatusCode = 126;
                    break;
                case CHECKING_QOE:
                    connectionStatusCode = 128;
                    break;
                case NETWORK_REQUEST_BLOCKED:
                    connectionStatusCode = 131;
                    break;
            }
        }

        return connectionStatusCode;
    }

    // map the errorCode to SMCErrorCode
    static int getDetailedErrorCode(int connectionStatusCode, int errorCode, Object objCallbackData) {
        int smcErrorCode = 0;
        // For status 127 the result depends only on the callback data, and errorCode is ignored;
        // only a Rejected authorization gives 109.
        if (connectionStatusCode == 127) {
            if ((objCallbackData != null) && (objCallbackData instanceof AuthorizationManager.AuthorizationResult)) {
                AuthorizationManager.AuthorizationResult result = (AuthorizationManager.AuthorizationResult) objCallbackData;
                if (result == AuthorizationManager.AuthorizationResult.Rejected)
                    smcErrorCode = 109;
            }
            return smcErrorCode;
        } else if (connectionStatusCode == 125) {
            if (objCallbackData != null && objCallbackData instanceof InflightNetworkFailureExtras) {
                InflightNetworkFailureExtras extra = (InflightNetworkFailureExtras) objCallbackData;
                if (extra.isUnitedServiceCheckFailure() == 0) {
                    smcErrorCode = 128;
                } else if (extra.isUnitedServiceCheckFailure() == 1) {
                    smcErrorCode = 129;
                }
            }
            return smcErrorCode;
        }

        // Any other status maps through the raw error code; unlisted codes leave the result at 0.
        switch (errorCode) {
            case 20:
            case 50:
            case 51:
            case 52:
            case 53:
                smcErrorCode = 117;
                break;
            case 14407:
            case 26000:
                smcErrorCode = 113;
                break;
            case 17001:
            case 17402:
            case 17510:
            case 26010:
                smcErrorCode = 108;
                break;
            case 17050:
            case 26050:
                smcErrorCode = 112;
                break;
            case 17100:
            case 17505:
            case 26005:
                smcErrorCode = 111;
                break;
            case 17102:
            case 17504:
            case 26102:
                smcErrorCode = 115;
                break;
            case 17103:
            case 17300:
            case 18100:
                smcErrorCode = 116;
                break;
            case 17105:
                smcErrorCode = 103;
                break;
            case 17255:
                smcErrorCode = 101;
                break;
            case 17303:
                smcErrorCode = 120;
                break;
            case 17304:
            case 22500:
                smcErrorCode = 104;
                break;
            case 17503:
                smcErrorCode = 114;
                break;
            case 18101:
            case 23005:
                smcErrorCode = 102;
                break;
            case 19001:
                smcErrorCode = 106;
                break;
            case 19002:
                smcErrorCode = 107;
                break;
            case 19109:
                smcErrorCode = 125;
                break;
            case 19110:
                // 127 in power save mode, otherwise 126
                if (objCallbackData != null && objCallbackData instanceof AssociationExtras) {
                    AssociationExtras extra = (AssociationExtras) objCallbackData;
                    smcErrorCode = extra.isPowerSaveMode() ? 127 : 126;
                }
                break;
            case 20001:
                smcErrorCode = 121;
                break;
            case 20002:
                smcErrorCode = 122;
                break;
            case 20003:
                smcErrorCode = 123;
                break;
            case 20004:
                smcErrorCode = 124;
                break;
            case 21001:
                smcErrorCode = 119;
                break;
            case 21002:
            case 99999:
                smcErrorCode = 100;
                break;
            case 22002:
            case 22005:
            case 22101:
            case 22201:
            case 22301:
                smcErrorCode = 118;
                break;
            case 26001:
                smcErrorCode = 105;
                break;
        }
        return smcErrorCode;
    }

    /**
     * Returns 0 for a null or unlisted update type; scan completion is 1, not the first enum case.
     */
    static int getScanUpdateType(OMAvailableNetworksEvent.EnumUpdateType updateType) {
        int type = 0;
        if (updateType != null) {
            switch (updateType) {
                case ProvisionCompleted:
                    type = 2;
                    break;
                case AssessmentUpdate:
                    type = 3;
                    break;
                case ScanCompleted:
                    type = 1;
                    break;
                case ConnectionStatusUpdate:
                    type = 4;
                    break;
            }
        }
        return type;
    }

    static EnumConnectionMode getConnectionMode(int smcMode) {
        // Any value outside 1 to 3 maps to UNINITIALIZED.
        EnumConnectionMode mode = EnumConnectionMode.UNINITIALIZED;
        switch (smcMode) {
            case 1:
                mode = EnumConnectionMode.OS_CONN;
                break;
            case 2:
                mode = EnumConnectionMode.USER_CONN;
                break;
            case 3:
                mode = EnumConnectionMode.AUTO_CONN;
                break;
        }
        return mode;
    }

    /**
     * Inverse of the method above; null, UNINITIALIZED and unlisted modes give 0, so mapping 0
     * forward and back yields UNINITIALIZED again.
     */
    static int getConnectionMode(EnumConnectionMode iPassMode) {
        int mode = 0;
        if (iPassMode != null) {
            switch (iPassMode) {
                case OS_CONN:
                    mode = 1;
                    break;
                case USER_CONN:
                    mode = 2;
                    break;
                case AUTO_CONN:
                    mode = 3;
                    break;
            }
        }
        return mode;
    }

    /**
     * Either list null returns wifiNetworks unchanged, which may be null. The result is a new
     * list, and matching WiFiNetwork objects are changed in place.
     */
    static List<WiFiNetwork> getWifiNetworks(List<SMCWiFiNetwork> smcNetworks, List<WiFiNetwork> wifiNetworks) {
        if (smcNetworks == null || wifiNetworks == null) {
            return wifiNetworks;
        }

        // place the networks matching the SMC list at the front, in the SMC list's order
        Set<WiFiNetwork> allNetworks = new LinkedHashSet<>();
        for (SMCWiFiNetwork smcNetwork : smcNetworks) {
            for (WiFiNetwork wiFiNetwork : wifiNetworks) {
                // One SMC entry can match several scanned networks with the same SSID, and all of
                // them get its credential.
                if (wiFiNetwork.isSsidSame(smcNetwork.getSsid())) {
                    // copy the SMC credential onto the matching network
                    SMCCredential smcCredential = smcNetwork.getCredential();
                    if (smcCredential != null) {
                        // A null credential never overwrites a credential already on the network.
                        wiFiNetwork.setSMCCredential(smcCredential);
                    }
                    allNetworks.add(wiFiNetwork);
                }
            }
        }

        // append the remaining networks
        for (WiFiNetwork wiFiNetwork : wifiNetworks) {
            allNetworks.add(wiFiNetwork);
        }

        wifiNetworks = new ArrayList<>(allNetworks);
        return wifiNetworks;
    }

    /**
     * Only the first provided network with a matching SSID is used; the same instance is returned
     * whether or not it matched.
     */
    static WiFiNetwork getWiFiNetwork(ArrayList<SMCWiFiNetwork> providedNetworks, WiFiNetwork wifiNetwork) {
        if (providedNetworks != null && wifiNetwork != null) {
            for (SMCWiFiNetwork providedNetwork : providedNetworks) {
                if (wifiNetwork.isSsidSame(providedNetwork.getSsid())) {
                    // copy the SMC credential onto the matching network
                    SMCCredential smcCredential = providedNetwork.getCredential();
                    if (smcCredential != null) {
                        wifiNetwork.setSMCCredential(smcCredential);
                    }
                    return wifiNetwork;
                }
            }
        }
        return wifiNetwork;
    }

    /**
     * A null network counts as not marked.
     */
    public static boolean isMarkedForFHIS2Probe(SMCWiFiNetwork network) {
        if (network != null && network.isMarkedForFHIS2UserProbe())
            return true;
        else
            return false;
    }

    /**
     * Get the name of a WiFi state
     *
     * @param WiFiState a WifiManager WIFI_STATE_* value
     */
    static String getHumanReadableWifiState(int WiFiState) {
        // Unrecognized states give an empty string, not null.
        String state = "";
        switch (WiFiState) {
            case WifiManager.WIFI_STATE_ENABLED:
                state = "WIFI_STATE_ENABLED";
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                state = "WIFI_STATE_ENABLING";
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                state = "WIFI_STATE_DISABLED";
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                state = "WIFI_STATE_DISABLING";
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                state = "WIFI_STATE_UNKNOWN";
                break;
        }
        return state;
    }

    /**
     * Only code 112 counts; 110 and 127 are not treated as disconnected here.
     */
    static boolean isDisconnected(int connectionStatusCode) {
        if (connectionStatusCode == 112) {
            return true;
        }

        return false;
    }

    /**
     * Only 111 counts as online; walled connection 107 does not.
     */
    static boolean isOnline(int connectionStatusCode) {
        if (connectionStatusCode == 111) {
            return true;
        }

        return false;
    }
}
