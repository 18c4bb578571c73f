/*
 * Plain data for one pre-auth condition, with its fields empty by default, plus named values for
 * type and state.
 */
package com.sollevel.preauth.data;

public class PreAuthCondition {
    static public final String TYPE_REGEX = "regex";
    static public final String TYPE_XPATH = "xpath";

    static public final String STATE_EXISTS = "exists";
    static public final String STATE_MATCHES = "matches";

    public String id = "";
    public String type = "";
    public String state = "";
    public String value = "";
    public String path = "";
}
