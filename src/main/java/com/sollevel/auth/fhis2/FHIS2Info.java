package com.sollevel.auth.fhis2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Result of an FHIS2 action or probe run
 */
public class FHIS2Info
{
    /**
     * Declared as HashMap but built as LinkedHashMap so pages keep the order they were added in.
     */
    final HashMap<Integer, String> pages = new LinkedHashMap<Integer, String>();
    final List<String> forms = new LinkedList<String>();
    String executedActions;

    int detailedErrorCode = -1;
}
