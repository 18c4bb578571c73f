package com.sollevel.auth.fhis2.html;

import com.sollevel.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parses page HTML with jsoup and turns visible controls into HtmlElement entries.
 */
public class HtmlElementExtractor
{
    private static final String[] HTML_IDENTIFIER_PRIORITY_LIST = new String[]{HtmlConstants.HTML_ID_TAG,
                                                                HtmlConstants.HTML_NAME_TAG,
                                                                HtmlConstants.HTML_CLASS_TAG };

    /**
     * This finds all the interactable html elements of a web page. Searches for the inputs inside form too.
     * Order of identifier priority : id, name, class. If none of them are present in the tag, then we take
     * an id-like attribute, or else the first attribute of the tag.
     *
     * @param html the page source
     * @return the list of interactable elements on the web page.
     */
    public static List<HtmlElement> getInteractableElements(String html)
    {
        // Keyed by hashCode and insertion-ordered, so a later element with the same type and
        // identifier replaces the earlier value but keeps its first position.
        HashMap<Integer, HtmlElement> htmlMap = new LinkedHashMap<Integer, HtmlElement>();

        // Shared list of elements already made in the current pass, used by createHtmlElement to
        // tell apart elements with equal identifiers; it is cleared between passes.
        List<HtmlElement> inputs = new LinkedList<HtmlElement>();
        Document document = Jsoup.parse(html);
        Elements forms = document.select(HtmlConstants.HTML_FORM); //Get all the forms.
        for (Element form : forms)
        {
            // Only the form's own style is checked here, not its parents, unlike the inputs below.
            if(amIHiding(form))
                continue;

            // Null list: forms are never checked against earlier identifiers.
            HtmlElement formElement = createHtmlElement(form, HtmlElementType.FORM, null);
            String formIdentifierKey = formElement.identifierName;
            String formIdentifierValue = formElement.identifierValue;

            Elements inputElements = form.select(HtmlConstants.HTML_INPUT_TAG); //Get all the elements inside form
            for (Element inputElement : inputElements)
            {

                if(isAnybodyHidden(inputElement))
                    continue;

                // The type is taken from the type attribute, or else from the role attribute.
                String inputType;
                if (inputElement.hasAttr(HtmlConstants.HTML_TYPE_TAG))
                {
                    inputType = inputElement.attr(HtmlConstants.HTML_TYPE_TAG);
                }
                else if(inputElement.hasAttr(HtmlConstants.HTML_ROLE_TAG))
                {
                    inputType = inputElement.attr(HtmlConstants.HTML_ROLE_TAG);
                }
                else
                {
                    inputType = HtmlConstants.HTML_TEXT_TAG;
                }

                // Inputs whose type or role attribute is empty are skipped in this pass.
                if (StringUtil.isNullOrEmpty(inputType))
                    continue;

                inputType = inputType.toLowerCase();
                switch (inputType)
                {
                    case HtmlConstants.HTML_EMAIL_TAG:
                    case HtmlConstants.HTML_PASSWORD_TAG:
                    case HtmlConstants.HTML_IMAGE_TAG:
                    case HtmlConstants.HTML_TEXT_TAG:
                    case HtmlConstants.HTML_TEL_TAG:
                    case HtmlConstants.HTML_NUMBER_TAG:
                        // The cast holds because createHtmlElement always builds HtmlInputElement;
                        // the lower-cased type string must match an enum name for searchEnum,
                        // otherwise UNKNOWN is used.
                        HtmlInputElement htmlInputElement = (HtmlInputElement) createHtmlElement(inputElement, HtmlElementType.searchEnum(inputType), inputs);
                        htmlInputElement.formIdentifierKey = formIdentifierKey;
                        htmlInputElement.formIdentifierValue = formIdentifierValue;
                        htmlMap.put(htmlInputElement.hashCode(), htmlInputElement);
                        inputs.add(htmlInputElement);
                        break;
                }
            }
            // The form is put after its inputs, but the final sort moves it behind them anyway
            // since FORM has the last ordinal.
            htmlMap.put(formElement.hashCode(), formElement);
        }
        inputs.clear();

        // The submit can be done in two places, one is in button tag, and
        // another one is in input tag. So, need to handle both the cases.
        Elements submitElements = document.select(HtmlConstants.HTML_INPUT_TAG);
        for (Element submitElement: submitElements)
        {

            if(isAnybodyHidden(submitElement))
                continue;

            String submitElementType;
            if(submitElement.hasAttr(HtmlConstants.HTML_TYPE_TAG))
            {
                submitElementType = submitElement.attr(HtmlConstants.HTML_TYPE_TAG);
            }
            else if(submitElement.hasAttr(HtmlConstants.HTML_ROLE_TAG))
            {
                submitElementType = submitElement.attr(HtmlConstants.HTML_ROLE_TAG);
            }
            else
            {
                submitElementType = "";
            }

            if(StringUtil.isNullOrEmpty(submitElementType))
                continue;

            submitElementType = submitElementType.toLowerCase();
            switch (submitElementType)
            {
                case HtmlConstants.HTML_SUBMIT_TAG:
                    HtmlInputElement htmlInputElement = (HtmlInputElement) createHtmlElement(submitElement, HtmlElementType.searchEnum(submitElementType), inputs);
                    htmlMap.put(htmlInputElement.hashCode(), htmlInputElement);
                    inputs.add(htmlInputElement);
                    break;
            }
        }
        inputs.clear();

        // Now, handling button.
        Elements buttonElements = document.select(HtmlConstants.HTML_BUTTON_TAG);
        for (Element button : buttonElements)
        {

            if(isAnybodyHidden(button))
                continue;

            String buttonType = "";
            if (button.hasAttr(HtmlConstants.HTML_TYPE_TAG))
            {
                buttonType = button.attr(HtmlConstants.HTML_TYPE_TAG);
            }
            else if(button.hasAttr(HtmlConstants.HTML_ROLE_TAG))
            {
                buttonType = button.attr(HtmlConstants.HTML_ROLE_TAG);
            }

            // A button with no type or role is still taken as a BUTTON.
            if (StringUtil.isNullOrEmpty(buttonType))
            {
                HtmlElement htmlElement = createHtmlElement(button, HtmlElementType.BUTTON, inputs);
                htmlMap.put(htmlElement.hashCode(), htmlElement);
                inputs.add(htmlElement);
                continue;
            }

            buttonType = buttonType.toLowerCase();
            switch (buttonType)
            {
                case HtmlConstants.HTML_BUTTON_TAG:
                case HtmlConstants.HTML_SUBMIT_TAG:
                    HtmlElement htmlInputElement = createHtmlElement(button, HtmlElementType.searchEnum(buttonType), inputs);
                    htmlMap.put(htmlInputElement.hashCode(), htmlInputElement);
                    inputs.add(htmlInputElement);
                    break;
            }
        }
        inputs.clear();

        // Now, handling an alternative to the button, which is input.
        Elements alterButtonElements = document.select(HtmlConstants.HTML_INPUT_TAG);
        // An input with an empty type or role is taken as a clickable BUTTON here, even though the
        // first pass skipped it; one with neither attribute is a text field and is not taken.
        for (Element alterButton : alterButtonElements)
        {
            if(isAnybodyHidden(alterButton))
                continue;

            String buttonType = HtmlConstants.HTML_TEXT_TAG;
            if (alterButton.hasAttr(HtmlConstants.HTML_TYPE_TAG))
            {
                buttonType = alterButton.attr(HtmlConstants.HTML_TYPE_TAG);
            }
            else if(alterButton.hasAttr(HtmlConstants.HTML_ROLE_TAG))
            {
                buttonType = alterButton.attr(HtmlConstants.HTML_ROLE_TAG);
            }

            if (StringUtil.isNullOrEmpty(buttonType))
            {
                HtmlElement htmlElement = createHtmlElement(alterButton, HtmlElementType.BUTTON, inputs);
                htmlMap.put(htmlElement.hashCode(), htmlElement);
                inputs.add(htmlElement);
                continue;
            }

            buttonType = buttonType.toLowerCase();
            switch (buttonType)
            {
                case HtmlConstants.HTML_BUTTON_TAG:
                case HtmlConstants.HTML_SUBMIT_TAG:
                    HtmlElement htmlElement = createHtmlElement(alterButton, HtmlElementType.searchEnum(buttonType), inputs);
                    htmlMap.put(htmlElement.hashCode(), htmlElement);
                    inputs.add(htmlElement);
                    break;
            }
        }
        inputs.clear();

        // Now, we need to handle the radio button and check boxes.
        Elements checkBoxes = document.select(HtmlConstants.HTML_INPUT_TAG);
        for (Element checkBox : checkBoxes)
        {
            if(isAnybodyHidden(checkBox))
                continue;

            String elementType;
            if (checkBox.hasAttr(HtmlConstants.HTML_TYPE_TAG))
            {
                elementType = checkBox.attr(HtmlConstants.HTML_TYPE_TAG);
            }
            else if(checkBox.hasAttr(HtmlConstants.HTML_ROLE_TAG))
            {
                elementType = checkBox.attr(HtmlConstants.HTML_ROLE_TAG);
            }
            else
            {
                elementType = "";
            }

            // Without type or role the string is empty and matches no case, so nothing is added.
            elementType = elementType.toLowerCase();
            switch (elementType)
            {
                case HtmlConstants.HTML_CHECKBOX_TAG:
                case HtmlConstants.HTML_RADIO_TAG:
                    HtmlElement htmlElement = createHtmlElement(checkBox, HtmlElementType.searchEnum(elementType), inputs);
                    htmlMap.put(htmlElement.hashCode(), htmlElement);
                    inputs.add(htmlElement);
                    break;
            }
        }
        // Anchors and spans below share one inputs list without a clear, so an anchor's identifier
        // can make a later span pick a different attribute.
        inputs.clear();

        // Check for the anchors which actually serve as a button, or which
        // run a script when clicked.
        Elements linkButtons = document.select("a");
        for (Element linkButton : linkButtons)
        {

            if(isAnybodyHidden(linkButton))
                continue;

            String anchorClass = linkButton.attr(HtmlConstants.HTML_CLASS_TAG).toLowerCase();
            boolean hasHref = linkButton.hasAttr("href");
            // An anchor counts as a button if its class mentions button or btn and it has an href
            // other than ".", or it has an onclick, or its href contains javascript in any case.
            if(((linkButton.hasAttr(HtmlConstants.HTML_CLASS_TAG) &&
                    (anchorClass.contains(HtmlConstants.HTML_BUTTON_TAG) ||
                            anchorClass.contains("btn"))) &&
                    hasHref && !linkButton.attr("href").equals("."))
                    || linkButton.hasAttr(HtmlConstants.HTML_ON_CLICK)
                    || (hasHref && StringUtil.containsIgnoreCase(linkButton.attr("href"), "javascript")))
            {
                HtmlElement htmlElement = createHtmlElement(linkButton, HtmlElementType.ANCHOR, inputs);
                htmlMap.put(htmlElement.hashCode(), htmlElement);
                inputs.add(htmlElement);
            }
        }

        // Another thing is that there may be span buttons or something similar, which are having onclick
        // associated with it.
        Elements spanButtons = document.select("span");
        for (Element spanButton : spanButtons)
        {

            if(isAnybodyHidden(spanButton))
                continue;

            if ((spanButton.hasAttr(HtmlConstants.HTML_CLASS_TAG) &&
                    (spanButton.attr(HtmlConstants.HTML_CLASS_TAG).toLowerCase().contains(HtmlConstants.HTML_BUTTON_TAG) ||
                            spanButton.attr(HtmlConstants.HTML_CLASS_TAG).toLowerCase().contains("btn"))) ||
                    spanButton.hasAttr(HtmlConstants.HTML_ON_CLICK))
            {
                HtmlElement htmlElement = createHtmlElement(spanButton, HtmlElementType.SPAN, inputs);
                htmlMap.put(htmlElement.hashCode(), htmlElement);
                inputs.add(htmlElement);
            }
        }

        //There may be select elements too, which need to be populated.
        Elements selectElements = document.select("select");
        for(Element selectElement : selectElements)
        {
            if(isAnybodyHidden(selectElement))
                continue;

            // Null list: select elements are never checked against earlier identifiers.
            HtmlElement htmlElement = createHtmlElement(selectElement, HtmlElementType.SELECT, null);
            htmlMap.put(htmlElement.hashCode(), htmlElement);
        }

        // A ul with an onclick handler gets its first li clicked.
        Elements listElements = document.select(HtmlConstants.HTML_LIST_TAG);
        for (Element listItem : listElements)
        {
            // only parent ul, which contains the onclick handler needs to be handled.
            if(!listItem.hasAttr(HtmlConstants.HTML_ON_CLICK) || isAnybodyHidden(listItem))
                continue;

            // No derived elements having ul's identifier, so passing null in a list parameter.
            HtmlElement htmlElement = createHtmlElement(listItem, HtmlElementType.UL, null);
            htmlMap.put(htmlElement.hashCode(), htmlElement);
        }
        // Sorting by type ordinal groups all inputs first, then clickables, then forms; a stable
        // sort keeps page order within a type.
        LinkedList<HtmlElement> sorted = new LinkedList<HtmlElement>(htmlMap.values());
        Collections.sort(sorted, new HtmlElementComparator());
        return sorted;
    }

    // Checks whether myself is hiding, not the parents.
    private static boolean amIHiding(Element element)
    {
        // attr returns an empty string when the attribute is absent, so elements without style or
        // class are never treated as hidden here.
        String style = element.attr("style");
        String className = element.attr(HtmlConstants.HTML_CLASS_TAG);
        // A loose substring test: "display" and "none" may appear anywhere in the style, not only
        // together as one declaration.
        if((StringUtil.containsIgnoreCase(style, "display") &&
                        StringUtil.containsIgnoreCase(style, "none")) ||
                StringUtil.containsIgnoreCase(className, "ng-hide") ||
                            (StringUtil.containsIgnoreCase(style, "visibility") &&
                                StringUtil.containsIgnoreCase(style, HtmlConstants.HTML_HIDDEN_TAG)))
            return true;
        return false;
    }

    // Checks whether myself or any of the parent is hiding.
    private static boolean isAnybodyHidden(Element element)
    {
        // Only the exact lower-case value "hidden" matches; other cases of the word pass this
        // check.
        if(element.attr(HtmlConstants.HTML_TYPE_TAG).equals(HtmlConstants.HTML_HIDDEN_TAG))
            return true;

        if(amIHiding(element))
            return true;
        // There is a need to take of the parent attributes too.
        Elements elements = element.parents();
        for(Element element1 : elements)
        {
            if (amIHiding(element1))
                return true;
        }
        return false;
    }

    //We're passing in the htmlelementtype, as we need to keep the ordering of the elements as they are.
    private static HtmlElement createHtmlElement(Element element, HtmlElementType htmlElementType, List<HtmlElement> list)
    {
        //Get all the attributes with the tag.
        Attributes attributes = element.attributes();
        HtmlInputElement htmlElement = null;

        //Now, check for the priority attribute.
        if (attributes.size() > 0)
        {
            //Process based on the priority list.
           for(String priorityAttribute : HTML_IDENTIFIER_PRIORITY_LIST)
           {
               if(!attributes.hasKey(priorityAttribute))
                   continue;

               String attributeValue = attributes.get(priorityAttribute);
               boolean shouldWeCreate = true;

               // When an earlier element in list already uses the same identifier pair, another
               // attribute of this element is used instead so the two stay apart.
               if(list != null)
               {
                   for (HtmlElement eachHtmlElement : list)
                   {
                       //We need to make sure that we don't put the same identifier more than once,
                       //hence, we bring the derived elements into scope.
                       if (eachHtmlElement.identifierName.equals(priorityAttribute) &&
                               eachHtmlElement.identifierValue.equals(attributeValue))
                       {
                           // Scenario: we have the same parent elements, which splits into two children element, and the children
                           // elements have same identifiers, hence, we need to specify the elements uniquely by
                           // another attribute.

                           for (Attribute attribute : attributes)
                           {
                               // The last attribute that differs from the clashing pair wins,
                               // since each one overwrites htmlElement.
                               if (eachHtmlElement.identifierName.equals(attribute.getKey()) &&
                                       eachHtmlElement.identifierValue.equals(attribute.getValue()))
                                   continue;

                               shouldWeCreate = false;
                               htmlElement = new HtmlInputElement(htmlElementType, attribute.getKey(), attribute.getValue());
                           }

                       }
                   }
               }

               // Only the first priority attribute that is present is used; break skips id, name
               // or class further down the list.
               if(shouldWeCreate)
               {
                   htmlElement = new HtmlInputElement(htmlElementType, priorityAttribute, attributeValue);
               }

               break; //from the priority attribute for loop
           }

            //If not found in the priority attribute, the search for them.
            //For the purpose of this, I have implemented only the id priority.
            if(htmlElement == null)
            {
                for (Attribute attr : attributes)
                {
                    //The last attribute whose key contains id is taken.
                    if(attr.getKey().contains(HtmlConstants.HTML_ID_TAG))
                    {
                        htmlElement = new HtmlInputElement(htmlElementType, attr.getKey(), attr.getValue());
                    }
                }
            }

            //If neither of them is found, then use the first attribute of the tag.
            if(htmlElement == null)
            {
                for (Attribute attribute : attributes)
                {
                    htmlElement = new HtmlInputElement(htmlElementType, attribute.getKey(), attribute.getValue());

                    // Since we added only the first element, now we can come out of this for loop.
                    break;
                }
            }
        }

        // just add a default html element if there is an issue.
        if (htmlElement == null)
        {
            // With no attributes at all the identifier is an empty pair, and the script then
            // selects on an empty attribute name.
            htmlElement = new HtmlInputElement(htmlElementType, "", "");
        }
        JScriptCreator.setInteractorJS(htmlElement);
        return htmlElement;
    }


    /**
     * Returns each form's outer HTML in document order; the list is empty when the page has no
     * form.
     */
    public static List<String> getForms (String html)
    {
        List<String> forms = new LinkedList<String>();

        Document document = Jsoup.parse(html);
        Elements formElements = document.select(HtmlConstants.HTML_FORM);
        for(Element form : formElements)
        {
            forms.add(form.outerHtml());
        }
        return forms;
    }

    /**
     * True if any meta tag has http-equiv equal to refresh, in any case; its content is not read.
     */
    public static boolean hasMetaRefresh(String html)
    {
        Document document = Jsoup.parse(html);
        Elements metaElements = document.select("meta");
        boolean result = false;
        for (Element metaElement : metaElements)
        {
            if (metaElement.hasAttr("http-equiv") && metaElement.attr("http-equiv").equalsIgnoreCase("refresh"))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * The selector uses jsoup CSS syntax.
     */
    public static boolean containsElement(String html, String selector)
    {
        Document document = Jsoup.parse(html);
        Elements elements = document.select(selector);
        return elements.size() > 0;
    }
}
