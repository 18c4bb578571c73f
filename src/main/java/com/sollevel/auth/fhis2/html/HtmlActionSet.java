package com.sollevel.auth.fhis2.html;

import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a set of actions which need to be performed on the webpage
 */
public class HtmlActionSet
{
    /**
     * Elements in execution order; the list is copied from the constructor argument, so later
     * changes to that list do not show here.
     */
    public final List<HtmlElement> actionList = new LinkedList<HtmlElement>();
    /**
     * Number of times this action set has been executed.
     */
    public int timesExecuted = 0;
    
    /**
     * Number of times this action set needs to be executed.
     */
    public int timesToBeExecuted = 1;

    /**
     * Package-private so that action sets are made only in this package.
     */
    HtmlActionSet(List<HtmlElement> elements)
    {
        this.actionList.addAll(elements);
    }

    @Override
    public String toString()
    {
        return actionList.toString();
    }
}
