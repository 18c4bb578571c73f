/*
 * Asks a status endpoint whether an operator is available for one app id, and reports the answer
 * through the listener. Each run builds the URL, fetches it with a URLClient made once in the
 * constructor, reads the JSON reply, and then calls either onOperatorStatus or onError. The
 * inProcess flag makes a run that starts during another return without a callback.
 */
package com.cysato.android;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CysatoOperatorStatus implements Runnable {

  public interface CysatoOperatorStatusListener {
    public void onOperatorStatus (boolean status);
    public void onError (String message, Exception ex);
  }

  private URLClient client;
  private CysatoOperatorStatusListener listener;
  private String appId;
  private boolean inProcess;

  public CysatoOperatorStatus (String appId, CysatoOperatorStatusListener listener) {
    if (appId == null)
      throw new RuntimeException("appId must not be null");
    if (listener == null)
      throw new RuntimeException("listener must not be null");
    this.appId = appId;
    this.listener = listener;
    // The user agent is built once and reused by every request from this instance.
    StringBuilder userAgent = new StringBuilder(1024);
    userAgent.append("Android Cysato ").append("1.0")
      .append("; OS Version: ").append(System.getProperty("os.version")).append("(").append(android.os.Build.VERSION.INCREMENTAL).append(");")
      .append("OS API Level: ").append(android.os.Build.VERSION.SDK_INT)
      .append(";Device: ").append(android.os.Build.DEVICE)
      .append("; Model: ").append(android.os.Build.MODEL).append(" (").append(android.os.Build.PRODUCT).append(")");
    client = new URLClient(userAgent.toString());
    inProcess = false;
  }

  public void run() {
    if (inProcess) return;
    inProcess = true;
    try {
      String url = String.format("https://api.cysato.com/apps/%s/status", appId);
      String resp = client.executeGet(url);
      if (resp != null) {
        JSONTokener tok = new JSONTokener(resp);
        JSONObject obj = (JSONObject)tok.nextValue();
        // A missing or false field both report false.
        if (obj.has("operatoravailable") && obj.getBoolean("operatoravailable"))
          listener.onOperatorStatus(true);
        else
          listener.onOperatorStatus(false);
      }
      else {
        // A null response is reported with no exception.
        listener.onError("invalid response", null);
      }
    } catch (Exception ex) {
      // Parse failures, including a non-object reply that fails the cast, end up here.
      listener.onError("exception retrieving operator status", ex);
    }
    inProcess = false;
  }
}
