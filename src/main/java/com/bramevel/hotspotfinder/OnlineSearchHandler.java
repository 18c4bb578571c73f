/*
 * Shared HTTP layer for the online search handlers; each instance owns one OkHttp client with
 * 20-second connect and read timeouts.
 */
package com.bramevel.hotspotfinder;

import android.content.Context;

import com.bramevel.ILSHotspotResponseCallback;
import com.bramevel.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

abstract class OnlineSearchHandler extends HotspotSearchHandler {

  private OkHttpClient mOkHttpClient;

  OnlineSearchHandler(String name, Context context, ILSHotspotResponseCallback callback) {
    super(name, context, callback);
    mOkHttpClient = new OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20,TimeUnit.SECONDS)
        .build();

  }

  /**
   * Executes the call synchronously on the calling thread and returns the raw response; after
   * logging, it returns null when execution throws IOException.
   */
  Response performRequest(String url) {
    Response response = null;
    Log.v(TAG, "Sending http request:" + url);
    Request.Builder builder = new Request.Builder().url(url);
    try {
      response = mOkHttpClient.newCall(builder.build()).execute();
    } catch (IOException err) {
      Log.e(TAG, err.getMessage());
    }
    return response;
  }
}
