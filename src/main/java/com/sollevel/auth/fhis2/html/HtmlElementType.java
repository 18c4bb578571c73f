package com.sollevel.auth.fhis2.html;

import com.cytaren.proguard.NonObfuscateable;

/**
 * Index 1 marks fields to fill, 2 marks things to click and 3 marks others; declaration order also
 * sets the run order through HtmlElementComparator.
 */
public enum HtmlElementType implements NonObfuscateable
{
    //For entering the text, that is, the type
    TEL(1),
    NUMBER(1),
    TEXT(1),
    EMAIL(1),
    PASSWORD(1),
    CHECKBOX(1),
    RADIO(1),
    SELECT(1),
    UL(1),

    //For submitting the data
    SUBMIT(2),
    BUTTON(2),
    /**
     * Prints as the tag name "a", while name() stays ANCHOR, so searchEnum still matches "anchor".
     */
    ANCHOR(2) {
        @Override
        public String toString() {
            return "a";
        }
    },
    SPAN(2),
    IMAGE(2),

    //Others.
    UNKNOWN(3),
    FORM(3);

    private final int mIndex;

    private HtmlElementType(int type)
    {
        this.mIndex = type;
    }

    private static HtmlElementType[] sCommands;

    /**
     * Matches by constant name ignoring case and surrounding whitespace; unknown strings give
     * UNKNOWN. A null type throws on trim.
     */
    public static HtmlElementType searchEnum(String type)
    {
        // Lazy cache of values(); this is not synchronized, but a race only builds the same array
        // twice.
        if(sCommands == null)
            sCommands = values();

        for (HtmlElementType command : sCommands)
        {
            if (command.name().compareToIgnoreCase(type.trim()) == 0)
                return command;
        }
        return UNKNOWN;
    }

    public int getIndex()
    {
        return this.mIndex;
    }
}
