/*
 * Holds one retry type code and its list of error codes.
 */
package com.sollevel.data;

import java.util.ArrayList;
import java.util.List;

public class LoginError {

    public int type;
    public List<Integer> errors = new ArrayList<Integer>();

}
