package com.sollevel.auth.fhis2.html;

/**
 * String literals matched against lower-cased tag names, attribute names and attribute values; the
 * type values must stay lower case because the switches compare them after toLowerCase.
 */
public class HtmlConstants
{
    public static final String HTML_HIDDEN_TAG = "hidden";
    public static final String HTML_SUBMIT_TAG = "submit";
    public static final String HTML_PASSWORD_TAG = "password";
    public static final String HTML_EMAIL_TAG = "email";
    public static final String HTML_TEL_TAG = "tel";
    public static final String HTML_IMAGE_TAG = "image";
    public static final String HTML_TEXT_TAG = "text";
    public static final String HTML_NUMBER_TAG = "number";
    public static final String HTML_CHECKBOX_TAG = "checkbox";
    public static final String HTML_RADIO_TAG = "radio";
    public static final String HTML_BUTTON_TAG = "button";


    public static final String HTML_NAME_TAG = "name";
    public static final String HTML_VALUE_TAG = "value";
    public static final String HTML_TYPE_TAG = "type";
    public static final String HTML_INPUT_TAG = "input";
    public static final String HTML_POST_TAG = "post";
    public static final String HTML_ROLE_TAG = "role";
    public static final String HTML_FORM = "form";
    public static final String HTML_LIST_TAG = "ul";
    public static final String HTML_CLASS_TAG = "class";
    public static final String HTML_ON_CLICK = "onclick";
    public static final String HTML_ID_TAG = "id";
}
