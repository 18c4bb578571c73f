package com.sollevel.auth.fhis2.html;

import com.sollevel.auth.fhis2.FHISConfig;
import com.sollevel.util.StringUtil;

/**
 * This class creates the java script for clicker and inputter. Input values are left as a placeholder,
 * which is replaced by a random value of the element's placeholder type.
 */
public class JScriptCreator
{
    /**
     * Marker in generated script that getPlaceHolderedAction replaces with a random value of the
     * element's placeholder type.
     */
    private static final String PLACEHOLDER = "$PLACEHOLDER$";

    static final String RANDOM_USERNAME = "randomUsername";
    static final String RANDOM_PASSWORD = "randomPassword";
    static final String RANDOM_TEL = "randomTel";
    static final String RANDOM_EMAIL = "randomEmail";
    static final String RANDOM_POSTAL_CODE = "randomPostalCode";

    /**
     * Sets the interacting JavaScript and the placeholder type of the element.
     *
     * @param htmlInputElement the element to interact with
     */
    static void setInteractorJS(HtmlElement htmlInputElement)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getElementIdentifier(htmlInputElement)); //The identifier

        /* The placeholder type tells which kind of random string is put into
           a particular type of input.
         */

        switch (htmlInputElement.htmlElementType)
        {
            case FORM:
                sb.append(".submit();");
                break;
            case TEXT:
                sb.append(".val(\"").append(PLACEHOLDER).append("\");");
                if(StringUtil.containsIgnoreCase(htmlInputElement.identifierName, HtmlConstants.HTML_EMAIL_TAG) ||
                        StringUtil.containsIgnoreCase(htmlInputElement.identifierValue, HtmlConstants.HTML_EMAIL_TAG))
                {
                    htmlInputElement.placeHolderType = RANDOM_EMAIL;
                }
                else if(StringUtil.containsIgnoreCase(htmlInputElement.identifierName, HtmlConstants.HTML_POST_TAG) ||
                        StringUtil.containsIgnoreCase(htmlInputElement.identifierValue, HtmlConstants.HTML_POST_TAG))
                {
                    htmlInputElement.placeHolderType = RANDOM_POSTAL_CODE;
                }
                //Those we did not find above, we need to set them as username
                else
                {
                    htmlInputElement.placeHolderType = RANDOM_USERNAME;
                }
                break;
            case EMAIL:
                sb.append(".val(\"").append(PLACEHOLDER).append("\");");
                htmlInputElement.placeHolderType = RANDOM_EMAIL;
                break;
            case PASSWORD:
                sb.append(".val(\"").append(PLACEHOLDER).append("\");");
                htmlInputElement.placeHolderType = RANDOM_PASSWORD;
                break;
            case NUMBER:
            case TEL:
                sb.append(".val(\"").append(PLACEHOLDER).append("\");");
                if(StringUtil.containsIgnoreCase(htmlInputElement.identifierName, HtmlConstants.HTML_POST_TAG) ||
                        StringUtil.containsIgnoreCase(htmlInputElement.identifierValue, HtmlConstants.HTML_POST_TAG))
                {
                    htmlInputElement.placeHolderType = RANDOM_POSTAL_CODE;
                }
                else
                {
                    htmlInputElement.placeHolderType = RANDOM_TEL;
                }
                break;

            // Following elements, which can be clicked
            case SUBMIT:
            case BUTTON:
            case SPAN:
            case RADIO:
            case IMAGE:
            case UNKNOWN:
                sb.append(".click();");
                break;
            case CHECKBOX:
                // Wraps the click in a test so a box that is already ticked is not unticked, e.g.
                // if(!$('[id="x"]').prop('checked')) {$('[id="x"]').click();}.
                String temp = sb.toString();
                sb.setLength(0);
                sb.append("if(!").append(temp).append(".prop('checked')) {");
                sb.append(temp).append(".click();}");
                break;
            case SELECT:
                sb.append(".find('option:eq(0)').prop('selected',true);");
                break;
            case UL:
                // Drops the identifier already built and selects the first li under the ul
                // instead.
                sb.setLength(0);
                sb.append("$('[");
                sb.append(selectorName(htmlInputElement.identifierName));
                sb.append("=\"");
                sb.append(selectorValue(htmlInputElement.identifierValue));
                sb.append("\"]");
                sb.append(" li:first-child')");
                sb.append(".trigger(\"click\");");
                break;
            case ANCHOR:
                // [0] takes the DOM node so that the native click runs, which follows the href.
                sb.append("[0]").append(".click();");
                break;
        }
        htmlInputElement.clickerJs = sb.toString();
    }

    /**
     * Gives, for example, $('a[id="x"]') for an anchor and $('[id="x"]') for most types, with the
     * name and value escaped by the helpers below.
     */
    private static String getElementIdentifier(HtmlElement htmlInputElement)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("$('");
        //Anchors and forms get their tag name in the selector.
        if(htmlInputElement.htmlElementType == HtmlElementType.ANCHOR)
        {
            sb.append("a");
        } else if(htmlInputElement.htmlElementType == HtmlElementType.FORM)
        {
            sb.append(HtmlConstants.HTML_FORM);
        }
        sb.append("[").append(selectorName(htmlInputElement.identifierName)).append("=\"").append(selectorValue(htmlInputElement.identifierValue)).append("\"]')");
        return sb.toString();
    }

    // Attribute name as a CSS identifier inside a single-quoted JavaScript string.
    private static String selectorName(String name)
    {
        StringBuilder sb = new StringBuilder();
        // String.valueOf makes a null name the text "null" instead of throwing.
        for (char c : String.valueOf(name).toCharArray())
        {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_')
                sb.append(c);
            else
                sb.append('\\').append(Integer.toHexString(c)).append(' ');
        }
        return jsString(sb.toString());
    }

    // Attribute value as a double-quoted CSS string inside a single-quoted JavaScript string.
    private static String selectorValue(String value)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray())
        {
            // Quotes, backslashes and control characters become CSS hex escapes so the value
            // cannot end the double-quoted selector string.
            if (c == '"' || c == '\\' || c < 0x20 || c == 0x7f)
                sb.append('\\').append(Integer.toHexString(c)).append(' ');
            else
                sb.append(c);
        }
        return jsString(sb.toString());
    }

    private static String jsString(String s)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray())
        {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_')
                sb.append(c);
            else
                sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    public static  String getPlaceHolderedAction(FHISConfig.Action action)
    {
        return getPlaceHolderedAction(action.placeholder, action.action);
    }

    public static String getPlaceHolderedAction(HtmlElement htmlElement)
    {
        return getPlaceHolderedAction(htmlElement.placeHolderType, htmlElement.clickerJs);
    }

    private static String getPlaceHolderedAction(String placeholder, String javaScript)
    {
        // A missing script gives an empty string rather than null.
        if (StringUtil.isNullOrEmpty(javaScript))
            return "";
        return javaScript.replace(PLACEHOLDER, RandomizedValuesPref.getRandom(placeholder));
    }



}
