/*
 * Runs an online cluster search on its own thread and reports each stage to the response callback.
 * run checks for a network connection, announces the search, builds the request URL and hands it
 * to performOnlineSearch. performOnlineSearch issues the HTTP call, parses the JSON body into an
 * LSHotspotResponse and reports a final status with an error code. Any exception escaping the
 * search is reported as failure 107.
 */
package com.bramevel.hotspotfinder;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bramevel.ILSHotspotResponseCallback;
import com.bramevel.LSHotspotResponse;
import com.bramevel.hotspotfinder.constants.EnumSearchStatus;
import com.bramevel.util.ConnectionUtil;
import com.bramevel.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

class OnlineClusterSearchHandler extends OnlineSearchHandler {

  private final OnlineClusterRequest mClusterRequest;

  OnlineClusterSearchHandler(Context context, OnlineClusterRequest request,
                             ILSHotspotResponseCallback callback) {
    super("iPass.LS.ClusterSearchHandler", context, callback);

    mClusterRequest = request;
  }

  @Override
  public void run() {
    // Without a request or a callback, nothing is done and nothing is reported.
    if (mClusterRequest != null && mResponseCallback != null) {
      if (!ConnectionUtil.isConnected(mContext)) {
        // With no connection the search fails at once with 103, before any request is built.
        mResponseCallback.onHotspotResponse(EnumSearchStatus.HOTSPOT_SEARCH_FAILED, null, 103);
        return;
      }

      mResponseCallback.onHotspotResponse(EnumSearchStatus.INITIATING_ONLINE_SEARCH, null, 0);
      try {
        String request = mClusterRequest.getRequest();

        performOnlineSearch(request, mResponseCallback);
      } catch (Exception e) {
        mResponseCallback.onHotspotResponse(EnumSearchStatus.HOTSPOT_SEARCH_FAILED, null, 107);
        e.printStackTrace();
      }
    }
  }

  /**
   * Error codes: 0 for a parsed 200, 108 when the body fails to read or parse, and 107 for a 200
   * with no body. A 403 gives 106 and any other status 104. On a 200, PROCESSING_RESPONSE is sent
   * before parsing starts.
   */
  private void performOnlineSearch(String url, ILSHotspotResponseCallback callback) {
    Response response = performRequest(url);
    EnumSearchStatus status;
    int errorCode;

    LSHotspotResponse hotspotResponse = null;

    switch (response.code()) {
      case HttpURLConnection.HTTP_OK:
        callback.onHotspotResponse(EnumSearchStatus.PROCESSING_RESPONSE, null, 0);
        ResponseBody body = response.body();
        if (body != null) {
          try {
            Gson gson = new Gson();

            hotspotResponse = gson.fromJson(body.string(), LSHotspotResponse.class);
            status = EnumSearchStatus.HOTSPOT_SEARCH_SUCCESS;
            errorCode = 0;

            // The logged count comes from the cluster list or the hotspot list, depending on the
            // response type.
            List<?> data = hotspotResponse.getResponseType() == LSHotspotResponse.HotspotResponseType.CLUSTER
                    ? hotspotResponse.getClusters()
                    : hotspotResponse.getHotspots();
            Log.i(TAG, "Http ok. status = ", status, " count = ", data.size());
          } catch (JsonSyntaxException | IOException e) {
            status = EnumSearchStatus.HOTSPOT_SEARCH_FAILED;
            errorCode = 108;
            Log.e(TAG, e.getMessage());
          }
        } else {
          status = EnumSearchStatus.HOTSPOT_SEARCH_FAILED;
          errorCode = 107;
          Log.i(TAG, "Http ok. status = ", status, " ErrorCode = ", errorCode,
                " count = null");
        }
        break;

      case HttpURLConnection.HTTP_FORBIDDEN:
        status = EnumSearchStatus.HOTSPOT_SEARCH_FAILED;
        errorCode = 106;
        Log.i(TAG, "Search returned =", status, " ErrorCode = ", errorCode);
        break;

      default:
        status = EnumSearchStatus.HOTSPOT_SEARCH_FAILED;
        errorCode = 104;
        Log.i(TAG, "Search returned =", status, " ErrorCode = ", errorCode);
    }

    callback.onHotspotResponse(status, hotspotResponse, errorCode);
  }
}
