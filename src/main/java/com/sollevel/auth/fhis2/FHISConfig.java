/*
 * Holds the scripted browser actions to run on a portal, grouped by page: parseJson builds the
 * object from server JSON, and fhisConfigFromActions turns found HTML elements into a JSON string
 * of page entries. Each Actions group holds the ordered Action items for one page entry, and each
 * Action carries a script string, an optional placeholder name and a completion flag. The outer
 * class and both nested types implement Parcelable so a config can travel between Android
 * components, and clone makes deep copies. parseJson reads the page array from an "actions" key
 * inside the first element of a top-level array, while fhisConfigFromActions writes the page array
 * at the top level.
 */
package com.sollevel.auth.fhis2;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollevel.auth.fhis2.html.HtmlElement;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains a list of all the "clicks" and actions to be performed on a given portal
 * to get internet or log in.
 *
 * rawJson format:
 *
 * [
 *    {
 *     "pg": 0,
 *     "pgActions": [{ action : "", placeholder: "", completion: false}, ....]
 *    },
 *       {
 *     "pg": 1,
 *     "pgActions": [{ action : ""}, ....]
 *    }
 * ]
 *
 * "pgActions" is a JSONArray of JSONObjects containing the js strings.
 * "placeholder", if present, names the credential placeholder contained in the js.
 */

public class FHISConfig implements Parcelable {

    private final static String TAG = "SMC.FHISConfig";

    /**
     * This enum contains the "Source" of the FHISConfig.
     */
    public enum Source {
        /**
         * writeToParcel stores a Source as its ordinal and the Parcel constructor maps it back by
         * index, so the order of these constants decides how stored values decode.
         */
        ID, SSID, PRP
    }

    /**
     * One Actions entry per page object, in JSON order; it is emptied if any part of the JSON
     * fails to parse.
     */
    public List<Actions> allActions;
    /**
     * Set only by parseJson, and then to the inner "actions" array, not to the full input string.
     */
    public String rawJson;
    public long blobId;
    public Source source;

    public FHISConfig() {
        allActions = new LinkedList<Actions>();
    }

    @Override
    public String toString() {
        return "FHISConfig{" +
                "allActions=" + allActions +
                ", source=" + source +
                ", blobId=" + blobId +
                '}';
    }

    /**
     * Parse the raw json as sent from the server and create FHISConfig actions
     */

    public static FHISConfig parseJson(long blobId, String rawJson, Source source) {
        // blobId and source are set before parsing so they are kept even when parsing fails and
        // the action list is cleared.
        FHISConfig fhisConfig = new FHISConfig();
        fhisConfig.blobId = blobId;
        fhisConfig.source = source;
        try {
            // Expected structure is -
            // [ { actions : [ { pg : 1, pgActions : [...] } ] } ]
            JSONArray actionConfig = new JSONArray(rawJson);
            // An empty top-level array yields a config with no actions and a null rawJson.
            if (actionConfig.length() > 0) {

                // actionConfig now = [ { pg: 1, pgActions : [...] } ]
                actionConfig = actionConfig.getJSONObject(0).getJSONArray("actions");
                if (actionConfig != null) {
                    fhisConfig.rawJson = actionConfig.toString();
                    for (int cntr = 0; cntr < actionConfig.length(); cntr++) {

                        // Now successively parse [ pg: , pgActions : [...] ]
                        JSONObject pageConfig = actionConfig.getJSONObject(cntr);
                        if (pageConfig != null) {
                            Actions actions = new Actions();
                            // optInt gives 0 when "pg" is missing or not numeric.
                            actions.pageNumber = pageConfig.optInt("pg");

                            // Parse the "pgActions" array
                            JSONArray pgActions = pageConfig.getJSONArray("pgActions");

                            // Parse each "pgAction" item and add to the action list
                            for (int mini = 0; mini < pgActions.length(); mini++) {
                                JSONObject pgAction = pgActions.getJSONObject(mini);
                                Action action = new Action();
                                // "action" is required; optString gives an empty string, not null,
                                // when "placeholder" is absent.
                                action.action = pgAction.getString("action");
                                action.placeholder = pgAction.optString("placeholder");
                                // A missing or non-boolean "completion" counts as false.
                                action.completionAction = pgAction.optBoolean("completion", false);

                                actions.actionList.add(action);
                            }

                            fhisConfig.allActions.add(actions);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            // Invalid json, drop any partially parsed actions
            Log.e(TAG, ex.getMessage());
            // Clearing makes the result all-or-nothing for actions, but rawJson stays set when the
            // failure comes after it was assigned.
            fhisConfig.allActions.clear();
        }
        return fhisConfig;
    }

    /**
     * We need to create a marshalled FHISConfig JSON string from the found html elements
     */

    public static String fhisConfigFromActions(Map<Integer, List<HtmlElement>> actions) throws JSONException {
        // Builds one {pg, pgActions} object per map entry, in the map's iteration order; a null or
        // empty map gives "[]". For example, {2: [e]} becomes
        // [{"pg":2,"pgActions":[{"action":<e.clickerJs>}]}].
        JSONArray finalArray = new JSONArray();
        if (actions != null && actions.size() > 0) {
            for (Map.Entry<Integer, List<HtmlElement>> entry : actions.entrySet()) {
                Iterator<HtmlElement> itr = entry.getValue().iterator();
                while (itr.hasNext()) {
                    // This first pass stamps each element's pageNumber with its map key, changing
                    // the caller's element objects.
                    itr.next().pageNumber = entry.getKey();
                }
            }

            for (Map.Entry<Integer, List<HtmlElement>> entry : actions.entrySet()) {
                JSONObject pageActions = new JSONObject();
                JSONArray pgActions = new JSONArray();

                pageActions.put("pg", entry.getKey());
                List<HtmlElement> pageElements = entry.getValue();
                for (int cntr = 0; cntr < pageElements.size(); cntr++) {
                    HtmlElement element = pageElements.get(cntr);
                    JSONObject pageElement = new JSONObject();
                    // Only "action" and an optional "placeholder" are written, so parsing this
                    // output later gives completionAction false for every item.
                    pageElement.put("action", element.clickerJs);
                    // The key is left out when placeholderType is null or empty, which parseJson
                    // reads back as an empty placeholder.
                    if (!StringUtil.isNullOrEmpty(element.placeHolderType)) {
                        pageElement.put("placeholder", element.placeHolderType);
                    }
                    pgActions.put(pageElement);
                }
                pageActions.put("pgActions", pgActions);
                finalArray.put(pageActions);
            }
        }
        return finalArray.toString();
    }

    public static final Parcelable.Creator<FHISConfig> CREATOR = new Parcelable.Creator<FHISConfig>() {
        @Override
        public FHISConfig createFromParcel(Parcel in) {
            return new FHISConfig(in);
        }

        @Override
        public FHISConfig[] newArray(int size) {
            return new FHISConfig[size];
        }
    };

    /**
     * Fields must be read in the same order writeToParcel writes them: action list, blobId,
     * rawJson, then the source ordinal.
     */
    protected FHISConfig(Parcel in) {
        allActions = in.createTypedArrayList(Actions.CREATOR);
        blobId = in.readLong();
        rawJson = in.readString();
        int tmpSource = in.readInt();
        // -1 is the marker written for a null source.
        source = tmpSource == -1 ? null : Source.values()[tmpSource];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(allActions);
        dest.writeLong(blobId);
        dest.writeString(rawJson);

        // Writes -1 for a null source so the reader can tell it apart from ordinal 0.
        dest.writeInt(source == null ? -1 : source.ordinal());
    }

    public static class Action implements Parcelable {

        /**
         * The actual string to be loaded
         */
        public String action;

        /**
         * In case js has a username/password placeholder, this field will be set
         */
        public String placeholder;

        /**
         * Contains if clicking on the corresponding element will press the "completion button"
         */
        public boolean completionAction;

        public Action() {
            completionAction = false;
        }

        @Override
        protected Action clone() {
            Action clone = new Action();
            clone.action = action;
            clone.placeholder = placeholder;
            clone.completionAction = completionAction;
            return clone;
        }

        @Override
        public String toString() {
            return "Action{" +
                    "action=\"" + action + '\"' +
                    ", placeholder=\"" + placeholder + '\"' +
                    ", completionAction=" + completionAction +
                    '}';
        }

        protected Action(Parcel in) {
            action = in.readString();
            placeholder = in.readString();
            // Booleans travel as a single byte: 1 for true and 0 for false, and any nonzero byte
            // reads back as true.
            completionAction = in.readByte() != 0;
        }

        public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
            @Override
            public Action createFromParcel(Parcel in) {
                return new Action(in);
            }

            @Override
            public Action[] newArray(int size) {
                return new Action[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(action);
            dest.writeString(placeholder);
            dest.writeByte((byte) (completionAction ? 1 : 0));
        }
    }

    public static class Actions implements Parcelable {

        /**
         * Contains the actions to execute on this page.
         */
        public List<Action> actionList;

        /**
         * Contains flag to denote whether this set if actions has been executed or not
         */
        public boolean isActionExecuted;

        /**
         * The page number these actions execute on.
         */
        public int pageNumber;

        @Override
        public String toString() {
            return "Actions{" +
                    "actionList=" + actionList +
                    ", isActionExecuted=" + isActionExecuted +
                    ", pageNumber=" + pageNumber +
                    '}';
        }

        public Actions() {
            actionList = new LinkedList<Action>();
        }

        @Override
        protected Actions clone() {
            Actions clone = new Actions();
            clone.pageNumber = pageNumber;
            for (Action a : actionList) {
                clone.actionList.add(a.clone());
            }
            return clone;
        }

        protected Actions(Parcel in) {
            // Lists rebuilt from a parcel are ArrayLists, while the default constructor makes
            // LinkedLists; callers only see the List interface.
            actionList = new ArrayList<Action>();
            // readList needs Action's class loader to rebuild the Action items that writeList
            // stored.
            in.readList(actionList, com.sollevel.auth.fhis2.FHISConfig.Action.class.getClassLoader());
            isActionExecuted = in.readByte() != 0;
            pageNumber = in.readInt();
        }

        public static final Parcelable.Creator<Actions> CREATOR = new Parcelable.Creator<Actions>() {
            @Override
            public Actions createFromParcel(Parcel in) {
                return new Actions(in);
            }

            @Override
            public Actions[] newArray(int size) {
                return new Actions[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in step with the Parcel constructor: list, executed flag, then page
            // number.
            dest.writeList(actionList);
            dest.writeByte((byte) (isActionExecuted ? 1 : 0));
            dest.writeInt(pageNumber);
        }
    }

    @Override
    public FHISConfig clone() {
        // A deep copy in which every Actions and Action is cloned, so edits to the copy's lists
        // leave the original untouched. The String fields are shared, which is harmless because
        // strings are immutable.
        FHISConfig clone = new FHISConfig();
        clone.blobId = blobId;
        clone.rawJson = rawJson;
        for (Actions a : allActions) {
            clone.allActions.add(a.clone());
        }
        clone.source = source;
        return clone;
    }
}
