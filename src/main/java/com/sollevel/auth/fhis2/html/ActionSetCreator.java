package com.sollevel.auth.fhis2.html;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds the candidate action sets from the extracted elements: inputs are types with index 1,
 * clickables index 2, and forms are picked out by type.
 */
public class ActionSetCreator
{
    public static LinkedList<HtmlActionSet> createActionList(List<HtmlElement> elements)
    {
        LinkedList<HtmlActionSet> actionList = new LinkedList<HtmlActionSet>();

        //Get the values for the form
        List<HtmlElement> inputList = new LinkedList<HtmlElement>();
        for(HtmlElement element : elements)
        {
            if(element.htmlElementType.getIndex() == 1)
                inputList.add(element);
        }

        //Get the buttons to click
        List<HtmlElement> buttonList = new LinkedList<HtmlElement>();
        for(HtmlElement element : elements)
        {
            if(element.htmlElementType.getIndex() == 2)
                buttonList.add(element);
        }

        List<HtmlElement> formList = new LinkedList<HtmlElement>();
        for(HtmlElement element : elements)
        {
            if(element.htmlElementType == HtmlElementType.FORM)
                formList.add(element);
        }

        /* Every button gets an action set made of the button and all the inputs.
        Every form gets an action set made of the form and all the inputs,
        and another one made of the form alone.
         */
        //Add the buttons with inputs for creating new action.
        if (buttonList.size() > 0)
        {
            for(HtmlElement buttonElement : buttonList)
            {
                List<HtmlElement> action = new LinkedList<HtmlElement>();
                action.add(buttonElement);
                action.addAll(inputList);
                // The comparator orders by enum ordinal, so the sort puts inputs before the button
                // and the click runs after the fields are filled.
                Collections.sort(action, new HtmlElementComparator());
                HtmlActionSet htmlActionSet = new HtmlActionSet(action);
                actionList.add(htmlActionSet);
            }
        }

        // Forms with inputs are added whenever any form exists; with no buttons and no forms this
        // adds nothing.
        if(buttonList.size() == 0 || formList.size() > 0)
        {
            for(HtmlElement formElement : formList)
            {
                List<HtmlElement> action = new LinkedList<HtmlElement>();
                action.add(formElement);
                action.addAll(inputList);
                Collections.sort(action, new HtmlElementComparator());
                HtmlActionSet htmlActionSet = new HtmlActionSet(action);
                actionList.add(htmlActionSet);
            }
        }

        // A form alone is always added too, after all the input-bearing sets, so a plain submit is
        // tried last.
        for(HtmlElement formElement : formList)
        {
            List<HtmlElement> action = new LinkedList<HtmlElement>();
            action.add(formElement);
            HtmlActionSet htmlActionSet = new HtmlActionSet(action);
            actionList.add(htmlActionSet);
        }
        return actionList;
    }
}
