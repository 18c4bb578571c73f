/*
 * Holds one pre-auth action: a passCriteria string and an Execute block with a command, its value
 * and a nextCommand, all empty strings by default. The constants define named string values for
 * action types and next commands.
 */
package com.sollevel.preauth.data;

public class PreAuthAction {
    static public final String TYPE_BLACKLIST = "blacklist";
    static public final String TYPE_USE_AUTH = "useAuth";
    static public final String TYPE_SHOW_NOTIFICATION = "showNotification";

    static public final String NEXT_CMD_DISCONNECT_NETWORK = "disconnectNetwork";
    static public final String NEXT_CMD_PROCEED_TO_LOGIN = "proceedToLogin";
    static public final String NEXT_CMD_STAY_ASSOCIATED_TO_NETWORK = "stayAssociatedToNetwork";

    public String passCriteria = "";
    public Execute execute = new Execute();

    public class Execute {
        public String command = "";
        public String value = "";
        public String nextCommand = "";
    }
}
