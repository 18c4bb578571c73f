/*
 * Static helpers that translate between the core library's connection types and the integer codes
 * and modes of the SMC layer, and that attach SMC credentials to core Wi-Fi networks.
 * getConnectionStatusCode turns a core status into an SMC status code. getDetailedErrorCode then
 * takes that SMC code, a core error number and optional callback data, and the status code decides
 * which of the other two inputs is read. The two network helpers match networks by SSID and set
 * the credential on the core objects themselves, so callers see the change on the objects they
 * passed in. There is no shared state; every method depends only on its arguments.
 */
package com.fendatro.smartconnect.connection;

import android.net.wifi.WifiManager;

import com.fendatro.smartconnect.credential.SMCCredential;
import com.sollevel.conn.extras.AssociationExtras;
import com.sollevel.conn.extras.InflightNetworkFailureExtras;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.update.AuthorizationManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The class has no fields and only static members, so it is used without creating an instance.
 */
public class SMCConnectionUtil {

    // maps the core connection status to the SMC status code, -1 if unknown
    static int getConnectionStatusCode(EnumConnectionStatus connectionStatus) {
        // Starts at -1 so that both a null status and any enum case not listed below return that
        // value. Several core steps collapse into one code: for example, CONNECTING and
        // LINK_CONNECTING both give ASSOCIATING, so the core status cannot be recovered from the
        // result.
        int connectionStatusCode = -1;
        if (connectionStatus != null) {
            switch (connectionStatus) {
                case CONNECTING:
                case LINK_CONNECTING:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.ASSOCIATING;
                    break;
                case LINK_CONNECTED:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.ASSOCIATED;
                    break;
                case OBTAINING_IP:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.ACQUIRING_IP;
                    break;
                case RECEIVED_IP:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.ACQUIRED_IP;
                    break;
                case CHECKING_CONNECTVITY:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CHECKING_INTERNET;
                    break;
                case AMION_FAILED:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.INTERNET_NOT_AVAILABLE;
                    break;
                // All pre-auth and login steps are reported as the single code LOGGING_IN.
                case PRE_AUTH:
                case PRE_AUTH_RESULT_ACTION:
                case AUTHENTICATING:
                case LOGGING_IN:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.LOGGING_IN;
                    break;
                case LOGIN_SUCCESS:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.LOGIN_SUCCESS;
                    break;
                case CONNECTED:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CONNECTED;
                    break;
                // CONNECTED_WALLED is kept apart from CONNECTED, which matters to checks such as
                // isOnline that test for CONNECTED alone.
                case CONNECTED_WALLED:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.WALLED_GARDEN;
                    break;
                case LOGGING_OUT:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.LOGGING_OUT;
                    break;
                case LOGOUT_COMPLETED:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.LOGOFF;
                    break;
                case DISCONNECTED:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.DISCONNECTED;
                    break;
                // DISCONNECTING has its own code and is not DISCONNECTED, so isDisconnected
                // returns false while a disconnect is still in progress.
                case DISCONNECTING:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.DISCONNECTING;
                    break;
                case WIFI_KEY_REQUIRED:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.WIFI_KEY_REQUIRED;
                    break;
                case WIFI_KEY_INVALID:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.WIFI_KEY_INVALID;
                    break;
                // Association and IP configuration failures share CONNECTION_FAILED.
                case ASSOCIATION_FAILED:
                case IP_CONFIG_FAILED:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CONNECTION_FAILED;
                    break;
                // Each captcha step keeps its own SMC code, unlike the pre-auth and login steps
                // grouped into LOGGING_IN above.
                case CAPTCHA_PENDING:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CAPTCHA_PENDING;
                    break;
                case CAPTCHA_TIMEOUT:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CAPTCHA_TIMEOUT;
                    break;
                case CAPTCHA_FAILED:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CAPTCHA_FAILED;
                    break;
                case CAPTCHA_SUCCESS:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CAPTCHA_SUCCESS;
                    break;
                case CAPTCHA_CLOSE_LOGIN_FAILED:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CAPTCHA_CLOSE_LOGIN_FAILED;
                    break;
                case CAPTCHA_GATEWAY_REJECTED:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CAPTCHA_GATEWAY_REJECTED;
                    break;
                case PRE_AMION:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.PRE_AMION;
                    break;
                case LOGIN_FAILED:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.LOGIN_FAILED;
                    break;
                case AUTO_DISCONNECT:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.AUTO_DISCONNECT;
                    break;
                case PERIODIC_SERVICE_CHECK:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.PERIODIC_SERVICE_CHECK;
                    break;
                case NEED_NETWORK_TC_ACCEPT:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.TC_ACCEPTANCE_REQUIRED;
                    break;
                case CHECKING_QOE:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.CHECKING_QOE;
                    break;
                case NETWORK_REQUEST_BLOCKED:
                    connectionStatusCode = SMCStatusCode.ConnectionStatusCode.NETWORK_REQUEST_BLOCKED;
                    break;
            }
        }

        // The result is an SMC status code, the form that getDetailedErrorCode, isDisconnected and
        // isOnline take as input.
        return connectionStatusCode;
    }

    // map the errorCode to SMCErrorCode
    static int getDetailedErrorCode(int connectionStatusCode, int errorCode, Object objCallbackData) {
        // 0 is the result whenever nothing below matches: an errorCode outside every case, a
        // missing callback object or one of the wrong type, or a service-check value other than 0
        // and 1.
        int smcErrorCode = 0;
        // For AUTO_DISCONNECT the result depends only on the callback data, and errorCode is
        // ignored; only a Rejected authorization gives AUTHORIZATION_REJECTED.
        if (connectionStatusCode == SMCStatusCode.ConnectionStatusCode.AUTO_DISCONNECT) {
            if ((objCallbackData != null) && (objCallbackData instanceof AuthorizationManager.AuthorizationResult)) {
                AuthorizationManager.AuthorizationResult result = (AuthorizationManager.AuthorizationResult) objCallbackData;
                if (result == AuthorizationManager.AuthorizationResult.Rejected)
                    smcErrorCode = SMCStatusCode.ConnectionErrorCodes.AUTHORIZATION_REJECTED;
            }
            return smcErrorCode;
        } else if (connectionStatusCode == SMCStatusCode.ConnectionStatusCode.PERIODIC_SERVICE_CHECK) {
            if (objCallbackData != null && objCallbackData instanceof InflightNetworkFailureExtras) {
                InflightNetworkFailureExtras extra = (InflightNetworkFailureExtras) objCallbackData;
                // isUnitedServiceCheckFailure is compared as a number, not a flag: 0 selects
                // FLT1_HEALTH_CHECK, 1 selects FLT1_NOT_AVAILABLE, and any other value leaves the
                // result at 0.
                if (extra.isUnitedServiceCheckFailure() == 0) {
                    smcErrorCode = SMCStatusCode.ConnectionErrorCodes.FLT1_HEALTH_CHECK;
                } else if (extra.isUnitedServiceCheckFailure() == 1) {
                    smcErrorCode = SMCStatusCode.ConnectionErrorCodes.FLT1_NOT_AVAILABLE;
                }
            }
            return smcErrorCode;
        }

        // Every other status code reaches this switch, where the result depends on errorCode alone
        // except in the NETWORK_ACCESS_BLOCKED_STANDBY case. Several core errors share one SMC
        // code: for example, 17001, 17402 and 17510 all give NETWORK_ERROR.
        switch (errorCode) {
            case 20:
            case 50:
            case 51:
            case 52:
            case 53:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.OPEN_ACCESS_LOGIN_OK;
                break;
            case 14407:
            case ErrorCode.FLT1_DEVICE_ALREADY_ACTIVATED:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.ALREADY_LOGGED_IN;
                break;
            case 17001:
            case 17402:
            case 17510:
            case ErrorCode.FLT1_PROTOCOL_ERROR:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.NETWORK_ERROR;
                break;
            case ErrorCode.GIS_CONNECTION_SUCCESS:
            case ErrorCode.FLT1_LOGIN_SUCCESS:
                smcErrorCode = 112;
                break;
            case ErrorCode.GIS_LOGIN_AUTH_REJECTED:
            case ErrorCode.GIS_ACA_CRED_AUTH_REJECTED:
            case ErrorCode.FLT1_DEVICE_ACTIVATION_STATE_ERROR:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.LOGIN_AUTH_REJECTED;
                break;
            case 17102:
            case ErrorCode.GIS_AUTH_POLL_TIMEOUT:
            case ErrorCode.FLT1_AUTHENTICATION_TIMEOUT:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.AUTHENICATION_TIMEOUT;
                break;
            case ErrorCode.GIS_LOCATION_NOT_GIS_CAPABLE:
            case ErrorCode.GIS_NO_LOGIN_URL:
            case ErrorCode.DS_LOGIN_FAILED:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.LOCATION_NOT_LOGIN_CAPABLE;
                break;
            case ErrorCode.GIS_SERVER_DISABLED:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.SERVER_DISABLED;
                break;
            case ErrorCode.GIS_GATEWAY_ERROR:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.INTERNAL_GATEWAY_ERROR;
                break;
            case ErrorCode.NO_CAPTCHA_POLL_URL:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.NO_CAPTCHA_POLL_URL;
                break;
            case ErrorCode.GIS_UNEXPECTED_RESPONSE_TO_LOGIN_POST:
            case ErrorCode.FHIS_INCORRECT_RESPONSE_DATA:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.UNEXPECTED_RESPONSE;
                break;
            case ErrorCode.GIS_INSECURE_LOGIN_URL:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.INSECURE_LOGIN_URL;
                break;
            case ErrorCode.DS_AUTHENICATION_TIMEOUT:
            case ErrorCode.EXTERNAL_AUTHENTICATION_TIMEOUT:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.SERVER_TIMEOUT;
                break;
            case ErrorCode.ASSOCIATION_FAILURE:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.ASSOCIATION_FAILURE;
                break;
            case ErrorCode.FAILED_TO_OBTAIN_IP:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.FAILED_TO_OBTAIN_IP;
                break;
            case ErrorCode.NETWORK_ACCESS_BLOCKED_DOZE:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.NETWORK_ACCESS_BLOCKED_DOZE;
                break;
            case ErrorCode.NETWORK_ACCESS_BLOCKED_STANDBY:
                // Standby blocking is split by the callback data. AssociationExtras with
                // power-save mode on gives NETWORK_ACCESS_BLOCKED_POWER_SAVE, and with it off
                // gives NETWORK_ACCESS_BLOCKED_STANDBY. A null or other callback object leaves the
                // result at 0.
                if (objCallbackData != null && objCallbackData instanceof AssociationExtras) {
                    AssociationExtras extra = (AssociationExtras) objCallbackData;
                    smcErrorCode = extra.isPowerSaveMode() ? SMCStatusCode.ConnectionErrorCodes.NETWORK_ACCESS_BLOCKED_POWER_SAVE : SMCStatusCode.ConnectionErrorCodes.NETWORK_ACCESS_BLOCKED_STANDBY;
                }
                break;
            case ErrorCode.GIS_CAPTCHA_ERROR_UNKNOWN:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.UNKNOWN_CAPTCHA_ERROR;
                break;
            case ErrorCode.GIS_CAPTCHA_TIMEOUT:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.CAPTCHA_USER_TIMEOUT;
                break;
            case ErrorCode.GIS_CAPTCHA_FAILED_MAX_RETRIES:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.CAPTCHA_FAILED_MAX_RETRIES;
                break;
            case ErrorCode.CAPTCHA_POLL_TIMEOUT:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.CAPTCHA_POLL_TIMEOUT;
                break;
            case ErrorCode.EAP_AUTHENTICATION_FAILURE:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.EAP_AUTHENTICATION_FAILURE;
                break;
            // An expired EAP certificate and an unknown authentication failure both report the
            // general LOGIN_FAILED code, while EAP_AUTHENTICATION_FAILURE keeps a code of its own.
            case ErrorCode.EAP_EXPIRED_CERTIFICATE_FAILURE:
            case ErrorCode.UNKNOWN_AUTHENTICATION_FAILURE:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.LOGIN_FAILED;
                break;
            // These five free-hotspot errors all collapse into FREE_HOTSPOT_LOGIN_ERROR.
            case ErrorCode.FHIS_NO_CAPTIVE_PAGE_SOURCE_EXISTS:
            case ErrorCode.FHIS_AM_I_ON_FAILED_AFTER_AUTH:
            case ErrorCode.FHIS_SSID_DOES_NOT_EXISTS:
            case ErrorCode.FHIS_REGEX_DOES_NOT_EXISTS:
            case ErrorCode.FHIS_ACTION_ID_DOES_NOT_EXISTS:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.FREE_HOTSPOT_LOGIN_ERROR;
                break;
            case ErrorCode.FLT1_INTERNAL_ERROR:
                smcErrorCode = SMCStatusCode.ConnectionErrorCodes.UNKNOWN_ERROR;
                break;
        }
        return smcErrorCode;
    }

    /**
     * Returns 0 for a null or unlisted update type; scan completion gets UPDATE_TYPE_SCAN, the
     * first type code, though it is not the first enum case.
     */
    static int getScanUpdateType(OMAvailableNetworksEvent.EnumUpdateType updateType) {
        int type = 0;
        if (updateType != null) {
            switch (updateType) {
                case ProvisionCompleted:
                    type = SMCStatusCode.ScanUpdateStatusCode.UPDATE_TYPE_PROVISION;
                    break;
                case AssessmentUpdate:
                    type = SMCStatusCode.ScanUpdateStatusCode.UPDATE_TYPE_ASSESS;
                    break;
                case ScanCompleted:
                    type = SMCStatusCode.ScanUpdateStatusCode.UPDATE_TYPE_SCAN;
                    break;
                case ConnectionStatusUpdate:
                    type = SMCStatusCode.ScanUpdateStatusCode.UPDATE_TYPE_CONNECTION;
                    break;
            }
        }
        return type;
    }

    /**
     * Converts an SMC mode to the core enum; for the three named modes it is the reverse of the
     * overload below.
     */
    static EnumConnectionMode getConnectionMode(int smcMode) {
        // Any value other than OS_CONN, USER and AUTO maps to UNINITIALIZED.
        EnumConnectionMode mode = EnumConnectionMode.UNINITIALIZED;
        switch (smcMode) {
            case SMCStatusCode.ConnectionMode.OS_CONN:
                mode = EnumConnectionMode.OS_CONN;
                break;
            case SMCStatusCode.ConnectionMode.USER:
                mode = EnumConnectionMode.USER_CONN;
                break;
            case SMCStatusCode.ConnectionMode.AUTO:
                mode = EnumConnectionMode.AUTO_CONN;
                break;
        }
        return mode;
    }

    /**
     * Converts the core enum back to an SMC mode. A null mode, UNINITIALIZED and any other
     * unlisted case give 0, while AUTO_CONN, for example, gives ConnectionMode.AUTO.
     */
    static int getConnectionMode(EnumConnectionMode iPassMode) {
        int mode = 0;
        if (iPassMode != null) {
            switch (iPassMode) {
                case OS_CONN:
                    mode = SMCStatusCode.ConnectionMode.OS_CONN;
                    break;
                case USER_CONN:
                    mode = SMCStatusCode.ConnectionMode.USER;
                    break;
                case AUTO_CONN:
                    mode = SMCStatusCode.ConnectionMode.AUTO;
                    break;
            }
        }
        return mode;
    }

    /**
     * Returns a new list with the core networks ordered by the SMC list, and copies each SMC
     * credential onto every core network with the same SSID. If either list is null, the core list
     * is returned as passed, which is null when wifiNetworks is null. Example: SMC [B, A] and core
     * [A, B, C] give [B, A, C], with B and A carrying the SMC credentials.
     */
    static List<WiFiNetwork> getWifiNetworks(List<SMCWiFiNetwork> smcNetworks, List<WiFiNetwork> wifiNetworks) {
        if (smcNetworks == null || wifiNetworks == null) {
            return wifiNetworks;
        }

        // place the networks matching the SMC list at the front, in the SMC list's order
        Set<WiFiNetwork> allNetworks = new LinkedHashSet<>();
        for (SMCWiFiNetwork smcNetwork : smcNetworks) {
            for (WiFiNetwork wiFiNetwork : wifiNetworks) {
                // Every core network is checked against each SMC entry, so one core network can
                // match several SMC entries. The credential left on it is the one from the last
                // matching entry with a non-null credential.
                if (wiFiNetwork.isSsidSame(smcNetwork.getSsid())) {
                    // copy the SMC credential onto the matching network
                    SMCCredential smcCredential = smcNetwork.getCredential();
                    // A null SMC credential leaves any credential already on the core network in
                    // place.
                    if (smcCredential != null) {
                        wiFiNetwork.setSMCCredential(smcCredential);
                    }
                    allNetworks.add(wiFiNetwork);
                }
            }
        }

        // append the remaining networks
        for (WiFiNetwork wiFiNetwork : wifiNetworks) {
            // Core networks with no SMC match keep their original relative order after the matched
            // ones.
            allNetworks.add(wiFiNetwork);
        }

        // The caller's list object is not reordered; only its elements were changed, through
        // setSMCCredential.
        wifiNetworks = new ArrayList<>(allNetworks);
        return wifiNetworks;
    }

    /**
     * Applies the credential of the first SMC entry whose SSID matches, and returns the same
     * object it was given whether or not there was a match. A null list or a null network simply
     * returns wifiNetwork.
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
     * A null network gives false instead of throwing.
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
        // Values other than the five WifiManager states listed give an empty string, not null.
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
     * Only DISCONNECTED counts; LOGOFF and AUTO_DISCONNECT are not treated as disconnected here.
     */
    static boolean isDisconnected(int connectionStatusCode) {
        if (connectionStatusCode == SMCStatusCode.ConnectionStatusCode.DISCONNECTED) {
            return true;
        }

        return false;
    }

    /**
     * Only CONNECTED counts as online; a walled-garden connection does not.
     */
    static boolean isOnline(int connectionStatusCode) {
        if (connectionStatusCode == SMCStatusCode.ConnectionStatusCode.CONNECTED) {
            return true;
        }

        return false;
    }
}
