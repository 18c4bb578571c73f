package com.sollevel.auth.fhis2.html;

/**
 * Element with form membership and input data; extractor always builds this subclass.
 */
public class HtmlInputElement extends HtmlElement
{
    //This is identifier of the form it belongs, if the element does not
    // belong to a form, then it is kept null.
    String formIdentifierKey;
    String formIdentifierValue;

    // Input value for the element.
    private String inputValue;

    // Javascript for monitoring.
    private String monitorJs;

    HtmlInputElement(HtmlElementType htmlElementType, String identifierName, String identifierValue)
    {
        super(htmlElementType, identifierName, identifierValue);
    }

    /**
     * Same formula as HtmlElement, so form identifiers and input values do not affect equality of
     * map keys.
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

    /**
     * pageNumber and placeHolderType are copied here, as in the parent clone.
     */
    @Override
    protected HtmlInputElement clone()
    {
        HtmlInputElement inputElement = new HtmlInputElement(htmlElementType, identifierName, identifierValue);
        inputElement.clickerJs = clickerJs;
        inputElement.pageNumber = pageNumber;
        inputElement.placeHolderType = placeHolderType;
        inputElement.formIdentifierKey = formIdentifierKey;
        inputElement.formIdentifierValue = formIdentifierValue;
        inputElement.inputValue = inputValue;
        inputElement.monitorJs = monitorJs;
        return inputElement;
    }

    @Override
    public String toString()
    {
        return "HtmlInputElement{" +
                "mElementType = " + htmlElementType +
                "\n, mIdentifierName = " + identifierName +
                "\n, mIdentifierValue = " + identifierValue +
                "\n, clickerJs = " + clickerJs +
                "\n, formIdentifierKey = " + formIdentifierKey +
                "\n, formIdentifierValue = " + formIdentifierValue +
                "\n, inputValue = " + inputValue +
                "\n, monitorJs = " + monitorJs +
                "\n}\n";
    }
}
