/*
 * Static helpers that sort an authentication method into network kinds, take a session id prefix,
 * and trim the stored session record in the background.
 */
package com.sollevel.oaa.util;

import android.content.Context;

import com.sollevel.auth.AuthNetworkRecord;
import com.sollevel.constants.EnumAuthenticationMethod;

/**
 * OAA Util class. This class will contain the all the utility classes related to OAA.
 * Currently supports basic utility functions.
 *
 *
 */
public class OAAUtil {

  /**
   * Returns true only for a non-null record whose method is DS, FHIS or FHIS2. A null record or
   * method gives false.
   */
  public static boolean isOpenAccess(AuthNetworkRecord record) {
    boolean isOpenAccess = false;
    if (record != null) {
      EnumAuthenticationMethod authMethod = record.getAuthMethod();
      if (authMethod != null) {
        switch (authMethod) {
          case DS:
          case FHIS:
          case FHIS2:
            isOpenAccess = true;
            break;
          default:
            break;
        }
      }
    }

    return isOpenAccess;
  }

  /**
   * Returns true for six methods. Null and every other method give false.
   */
  public static boolean isPremiumNetwork(EnumAuthenticationMethod method) {

    boolean isPremiumNetwork = false;
    if (method != null) {
      switch (method) {
        case GIS:
        case GC:
        case CG:
        case FLT1:
        case FLT2:
        case X8021:
          isPremiumNetwork = true;
          break;
        default:
      }
    }

    return isPremiumNetwork;
  }

  /**
   * Returns the first two characters only when the id is longer than two, so "AB123" gives "AB",
   * but "AB" or null gives null.
   */
  public static String getPrefixFromSessionId(String sessionId) {

    String prefix = null;
    if (sessionId != null && sessionId.length() > 2) {
      prefix = sessionId.substring(0, 2);
    }

    return prefix;
  }

  /**
   * Runs on a new thread and saves the record only when the parser evicted an entry. It writes
   * nothing if there are 50 or fewer entries, if no entry has a timestamp, or if the JSON fails to
   * parse.
   */
  public static void checkRecordSizeExceeded(final Context context, final String record) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String removeSession = OAAJsonParser.getInstance().checkRecordSizeAndUpdate(record);
        if (removeSession != null) {
          OAAPref.setRecord(context, removeSession);
        }
      }
    }).start();
  }

}
