package com.sollevel.auth.fhis2.html;

import com.cytaren.proguard.NonObfuscateable;

/**
 * A page element picked out by one attribute name and value pair, plus the script that drives it.
 */
public class HtmlElement implements NonObfuscateable
{
    public final HtmlElementType htmlElementType;

    //Should not be changed once it has been set for the element, for both clone
    // and hashcode to work properly.
    public final String identifierName;

    //Should not be changed once it has been set for the element, for both clone
    // and hashcode to work properly.
    public final String identifierValue;

    // JavaScript which interacts with this element.
    public String clickerJs;

    //The actual page number where this element was found
    public int pageNumber;

    //Type of random value which replaces the placeholder in the JavaScript.
    public String placeHolderType;

    HtmlElement(HtmlElementType htmlElementType, String identifierName, String identifierValue)
    {
        this.htmlElementType = htmlElementType;
        this.identifierName = identifierName;
        this.identifierValue = identifierValue;
    }

    /**
     * Uses only the type and the identifier pair, the same fields clone copies, so a clone hashes
     * equal to its source; the extractor keys its map on this value, so equal identifiers collapse
     * into one entry.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 7;
        result = prime * result + ((identifierName == null) ? 0 : identifierName.hashCode());
        result = prime * result + ((identifierValue == null) ? 0 : identifierValue.hashCode());
        result = prime * result + ((htmlElementType == null) ? 0 : htmlElementType.hashCode());
        return result;
    }

    @Override
    protected Object clone()
    {
        // pageNumber and placeHolderType are copied here along with clickerJs.
        HtmlElement htmlElement = new HtmlElement(htmlElementType, identifierName, identifierValue);
        htmlElement.pageNumber = pageNumber;
        htmlElement.clickerJs = clickerJs;
        htmlElement.placeHolderType = placeHolderType;
        return htmlElement;
    }

    @Override
    public String toString()
    {
        return "HtmlElement{" +
                "htmlElementType = " + htmlElementType +
                "\n, identifierName = " + identifierName +
                "\n, identifierValue = " + identifierValue +
                "\n}\n";

    }
}
