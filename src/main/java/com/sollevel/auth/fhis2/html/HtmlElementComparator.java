package com.sollevel.auth.fhis2.html;

import java.util.Comparator;

/**
 * Orders only by declaration order of HtmlElementType, so reordering the enum constants changes
 * the order in which actions run; elements of equal type compare as 0 and a stable sort keeps
 * their order.
 */
public class HtmlElementComparator implements Comparator<HtmlElement>
{
    @Override
    public int compare(HtmlElement lhs, HtmlElement rhs)
    {
        if(lhs.htmlElementType.ordinal() < rhs.htmlElementType.ordinal())
            return -1;
        if(lhs.htmlElementType.ordinal() > rhs.htmlElementType.ordinal())
            return 1;
        return 0;
    }
}
