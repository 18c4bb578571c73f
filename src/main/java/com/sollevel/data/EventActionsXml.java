/*
 * Turns an XML description of events and their actions into entries handed to the
 * IEventActionsStore given at construction. processXml reacts to start and end tags by matching
 * the parser's current tag path. An Event start tag sets the event type for the Actions inside it,
 * and an Action start tag builds a fresh Bundle of attributes. Child action tags set the action
 * type or add data, and the Action end tag passes the event type, action type and Bundle to the
 * store. Parsing state is kept in fields, so each Event must open before its Actions.
 */
package com.sollevel.data;

import android.os.Bundle;

import com.sollevel.constants.EnumActionType;
import com.sollevel.constants.EnumEventType;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the actions to be taken when an event is received from the event
 * center.
 */
public class EventActionsXml extends XmlConfig
{
    /**
     * Bundle keys under which action attributes are stored; whoever reads the store's Bundles uses
     * these constants, not the XML attribute names below.
     */
    public static final String ATTR_DESCRIPTION = "Description";
    public static final String ATTR_IS_SYNCHRONOUS = "IsSynchronous";
    public static final String ATTR_NOTIFICATION_ID = "NotificationId";
    public static final String ATTR_ACTION_NAME = "name";
    public static final String ATTR_ACTION_SCOPE = "scope";
    public static final String ATTR_SSID="ssid";
    
    private final String CUSTOMEVENTACTIONS = "CustomEventActions";
    private final String EVENTS = "Events";
    private final String EVENT = "Event";
    private final String ACTIONS = "Actions";
    private final String ACTION = "Action";
    private final String NOTIFYACTION = "NotifyAction";
    private final String CONNECTACTION = "ConnectAction";
    private final String DEACTIVATEACTION = "DeactivateAction";
    private final String DISCONNECTACTION = "DisconnectAction";
    private final String UPDATEACTION = "UpdateAction";
    
    private final String NAME = "name";
    private final String ID = "id";
    private final String DESCRIPTION = "description";
    private final String SYNCHRONOUS = "synchronous";
    private final String NETWORK_NAME="networkname";
    private final String ACTION_SCOPE = "scope";
    private final String ACTION_NAME = "name";
    
    /**
     * Tag paths from the root, compared against the parser's current position; each child action
     * path is one level below ACTION_PATH.
     */
    private final String[] EVENT_PATH = {CUSTOMEVENTACTIONS, EVENTS, EVENT};
    
    private final String[] ACTION_PATH = {CUSTOMEVENTACTIONS, EVENTS, EVENT, ACTIONS, ACTION};
    
    private final String[] NOTIFYACTION_PATH = {CUSTOMEVENTACTIONS, EVENTS, EVENT, ACTIONS, ACTION, NOTIFYACTION};
    private final String[] CONNECTACTION_PATH = {CUSTOMEVENTACTIONS, EVENTS, EVENT, ACTIONS, ACTION, CONNECTACTION};
    private final String[] DEACTIVATEACTION_PATH =
        {CUSTOMEVENTACTIONS, EVENTS, EVENT, ACTIONS, ACTION, DEACTIVATEACTION};
    
    private final String[] DISCONNECTACTION_PATH = 
        {CUSTOMEVENTACTIONS, EVENTS, EVENT, ACTIONS, ACTION, DISCONNECTACTION};
    
    private final String[] UPDATEACTION_PATH = {CUSTOMEVENTACTIONS, EVENTS, EVENT, ACTIONS, ACTION, UPDATEACTION};
    
    /**
     * Set while parsing when an Action inside a first-launch event has one specific name; nothing
     * resets it, so it stays true for the life of this object.
     */
    private boolean mHasFirstLaunchAction = false;
    
    /**
     * Type, action and Bundle of the Action being parsed; they carry over between callbacks until
     * an Action end tag hands them to the store.
     */
    private EnumEventType mEventType;
    private EnumActionType mAction = EnumActionType.DoNothing;
    private Bundle mActionData;
    
    private IEventActionsStore mEventActionsStore;
    
    public interface IEventActionsStore
    {
        public void add(EnumEventType type, EnumActionType action, Bundle actionData);
    }
    
    public EventActionsXml(IEventActionsStore eventActionsStore)
    {
        super();
        mEventActionsStore = eventActionsStore;
    }
    
    /**
     * @see com.sollevel.data.XmlConfig#processXml(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    protected boolean processXml(XmlPullParser pullParser) 
            throws IOException, XmlPullParserException
    {
        switch (pullParser.getEventType()) 
        {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(EVENT_PATH))
                {
                    // Enum.valueOf needs the name attribute to match a constant exactly; a missing
                    // or unknown name throws out of processXml rather than being skipped.
                    mEventType = EnumEventType.valueOf(pullParser.getAttributeValue(null, NAME));
                }
                else if (isCurrentPath(ACTION_PATH))
                {
                    // A new Bundle is made for every Action before the type is reset, so each
                    // stored entry gets its own Bundle, and an Action with no recognised child tag
                    // is stored as DoNothing.
                    parseActionAtrributes(pullParser);
                    mAction = EnumActionType.DoNothing;
                }
                else if (isCurrentPath(NOTIFYACTION_PATH))
                {
                    // Child data is written into the Bundle created at the enclosing Action's
                    // start tag, so these tags depend on that Action having opened first.
                    mActionData.putString(ATTR_NOTIFICATION_ID, pullParser.
                            getAttributeValue(null, ID));
                }
                else if(isCurrentPath(CONNECTACTION_PATH))
                {
                  mActionData.putString(ATTR_SSID,
                          pullParser.getAttributeValue(null, NETWORK_NAME));  
                }
                break;
                
            case XmlPullParser.END_TAG:
                // The action type is set when a child tag closes, before its Action closes; if an
                // Action holds several child tags, the last one to close decides the type.
                if (isCurrentPath(NOTIFYACTION_PATH))
                {
                    mAction = EnumActionType.NotifyAction;
                }
                else if (isCurrentPath(CONNECTACTION_PATH))
                {
                    mAction = EnumActionType.ConnectAction;
                }
                else if (isCurrentPath(DISCONNECTACTION_PATH))
                {
                    mAction = EnumActionType.DisconnectAction;
                }
                else if (isCurrentPath(DEACTIVATEACTION_PATH))
                {
                    mAction = EnumActionType.DeactivateAction;
                }
                else if (isCurrentPath(UPDATEACTION_PATH))
                {
                    mAction = EnumActionType.UpdateAction;
                }
                else if (isCurrentPath(ACTION_PATH))
                {
                    // This Action end tag is where entries reach the store, paired with the event
                    // type from the enclosing Event.
                    mEventActionsStore.add(mEventType, mAction, mActionData);
                }
                break;
        }
        return true; 
    }
    
    private void parseActionAtrributes(XmlPullParser pullParser)
    {
        // Missing description or name attributes are put in as null values, while scope is added
        // only when present.
        mActionData = new Bundle();
        mActionData.putString(ATTR_DESCRIPTION, pullParser.getAttributeValue(null, DESCRIPTION));
        String synchronous = pullParser.getAttributeValue(null, SYNCHRONOUS);
        mActionData.putBoolean(ATTR_IS_SYNCHRONOUS, isSynchronous(synchronous));
        String actionName = pullParser.getAttributeValue(null, ACTION_NAME);
        mActionData.putString(ATTR_ACTION_NAME, actionName);
        String actionScope = pullParser.getAttributeValue(null, ACTION_SCOPE);
        if (actionScope != null)
            mActionData.putString(ATTR_ACTION_SCOPE, actionScope);
        // mEventType is already set here because the enclosing Event start tag came first; the
        // action name is compared case-sensitively.
        if (mEventType == EnumEventType.OnAppFirstLaunch && actionName != null &&
            actionName.equals("iPass.TermsAndConditions"))
            mHasFirstLaunchAction = true;
    }
    
    private boolean isSynchronous(String attr)
    {
        // The comparison ignores case, so "TRUE" or "true" gives true, while null, "yes" or "1"
        // give false.
        if (attr == null)
            return false;
        if (attr.compareToIgnoreCase("true") == 0)
            return true;
        return false;
    }
    
    /**
     * Reports whether any matching first-launch action has been seen in the XML parsed so far.
     */
    public boolean hasFirstLaunchAction()
    {
        return mHasFirstLaunchAction;
    }
    
}
