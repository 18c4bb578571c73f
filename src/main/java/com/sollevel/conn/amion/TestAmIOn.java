package com.sollevel.conn.amion;

import android.content.Context;
import android.net.Network;

import com.sollevel.conn.NetworkTransportHelper;
import com.sollevel.data.Config;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.AsyncHttpCallback;
import com.sollevel.net.http.HttpFactory;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.AppParams;
import com.sollevel.util.Constants;

import java.util.ArrayList;

import javax.net.SocketFactory;

/**
 *
 * A utility class to test "Am I on" connection using the configured Urls.
 *
 */
public class TestAmIOn
{
   public enum INTERNET_STATUS
   {
      UNKNOWN,
      CONNECTED,     // Connected to the Internet
      DISCONNECTED,  // Not connected to the Internet (i.e. no underlying network connection)
      WALLED_GARDEN  // App has an underlying network connection, but not connected to the Internet
   }

   private static final String TAG = "SMC.TestAmIOn";

   private IAmIOnCallback mAmIOnCallback;
   private AmIOnEntry     mAmIOnEntry;

   private int               mIndex;
   private long              mLastTestTS;
   private INTERNET_STATUS   mStatus;
   private INTERNET_STATUS   mOverrideStatus;
   private boolean           mIsUrlInProfile;

   /*
    * TestAmIOn constructor
    */
   public TestAmIOn()
   {
      mIndex = 0;
      mLastTestTS = 0;
      mStatus = INTERNET_STATUS.UNKNOWN;
      mOverrideStatus = INTERNET_STATUS.UNKNOWN;
      mIsUrlInProfile = true;       // true if Url came from profile
   }

   /*
    * Callback registration methods.
    */
   public void registerCallback(IAmIOnCallback amIOnCallback)
   {
      mAmIOnCallback = amIOnCallback;
   }

   public INTERNET_STATUS getStatus()
   {
      return mStatus;
   }

   public void unregistercallback()
   {
      mAmIOnCallback = null;
   }

   public void setStatus(INTERNET_STATUS status)
   {
      mStatus = status;
   }

   public long timeElapsedSinceLastTest()
   {
      // Whole seconds since the last testConnection() call; before any test it measures from the
      // epoch, so it is very large.
      return (System.currentTimeMillis() - mLastTestTS)/1000;
   }

   /*
    * Test the connection using locally configured URLs. Go through the list
    * sequentially and test for an Internet connection.
    *
    * @param ctx
    * @param method - HEAD or GET
    */
   public void testConnection(Context ctx, int method)
   {
      int timeout;
      // Default timeout of 20 is passed as both connect and read timeout by OMHttpClientHelper.
      timeout = 20;

      testConnection(ctx, method, timeout);
   }

   public void testConnection(Context ctx, int method, int timeout)
   {
      testConnection(ctx, method, timeout, false);
   }

   public void testConnection(Context ctx, int method, int timeout, boolean followRedirects)
   {
      // Stamped before the request is sent, so timeElapsedSinceLastTest() counts from the start of
      // a test, not from its result.
      mLastTestTS = System.currentTimeMillis();
      ArrayList<AmIOnEntry> amIOnList = Config.getInstance(ctx).getAmIOnList();
      if (amIOnList.size() > 0)
      {
           // Round-robin over the list: with 3 entries, calls 1, 2, 3, 4 use indexes 0, 1, 2, 0.
           // mIndex keeps growing, so after Integer.MAX_VALUE calls it wraps negative and the
           // modulo result can go negative.
           mAmIOnEntry = amIOnList.get(mIndex++ % amIOnList.size());
           mIsUrlInProfile = true;
           testConnection(ctx, mAmIOnEntry.getUrl(), Constants.USER_AGENT, method, timeout, followRedirects);
      }
      else
      {
         // Set false here so this test matches against AppParams.getAmIOnResponse(); the branch
         // above sets it back to true once profile entries appear.
         mIsUrlInProfile = false;
         testConnection(ctx, Config.getInstance(ctx).getAmIOnUrl(), Constants.USER_AGENT, method, timeout, followRedirects);
      }
   }

   /*
    * Execute an HTTP request to test for an Internet connection. Check for success and whether the expected
    * custom response is found using the specified url. Return results via a callback.
    *
    * @param ctx
    * @param url
    * @param userAgent - UserAgentString
    * @param method - 'GET':GET, 'HEAD':HEAD
    * @param timeout - socket timeout
    * @param followRedirects - false (default): no judgment based on redirects
    */
   private void testConnection(Context ctx, String url, String userAgent, int method, int timeout, boolean followRedirects)
   {
      // A null factory means no transport network is known; the client builder then receives null.
      SocketFactory socketFactory = getSocketFactory(ctx);
      new OMHttpClientHelper().sendHttpRequest(method, url, userAgent, socketFactory, timeout, followRedirects);
   }

   /*
    * Return the socket factory for the current running transport network
    */
   private SocketFactory getSocketFactory(Context ctx)
   {
      Network network = NetworkTransportHelper.getInstance(ctx).getTransportNetwork();
      return network != null ? network.getSocketFactory() : null;
   }

   /*
    * Default callback invoked by TestAmIOn. Clients should implement
    * this interface to get results from a call to testConnection().
    */
   public interface IAmIOnCallback
   {
      void onTestAmIOnCallback(INTERNET_STATUS status, int requestId);
   }

   /**
    * Each test creates a new helper, and all helpers write the shared mStatus, so overlapping
    * tests end with whichever response arrives last.
    */
   private class OMHttpClientHelper implements AsyncHttpCallback
   {
      private void sendHttpRequest(
            int method,
            String url,
            String userAgent,
            SocketFactory socketFactory,
            int timeout,
            boolean followRedirects)
      {
         HttpFactory.getIpassHttpClientBuilder()
               .setFollowRedirects(followRedirects)
               .setSocketFactory(socketFactory)
               .setConnectionTimeout(timeout)
               .setReadTimeout(timeout)
               .createUnsafeIpassHttpClient()
               .getAsync(method, url, userAgent, this);
      }

      @Override
      public void onResponse(HttpResponse response)
      {
         if (response.isSuccess())
         {
            onSuccess(response);
         }
         else
         {
            onFailure(response);
         }
      }

      private void onFailure(HttpResponse response)
      {
         // If in test mode, then allow override
         if (mOverrideStatus != INTERNET_STATUS.UNKNOWN)
         {
            Log.w(TAG, "TEST_MODE: override with " + mOverrideStatus);
            mStatus = mOverrideStatus;
         }
         else
         {
            mStatus  = INTERNET_STATUS.DISCONNECTED;
         }
         reportCallback(response.getRequestId());
      }

      private void onSuccess(HttpResponse response)
      {
         int requestId = response.getRequestId();
         int resCode = response.getResponseCode();
         String resBody = response.getResponseBody();

         // If in test mode, then allow override
         if (mOverrideStatus != INTERNET_STATUS.UNKNOWN)
         {
            Log.w(TAG, "TEST_MODE: override with " + mOverrideStatus);
            mStatus = mOverrideStatus;
         }
         else if (resCode == 200) // HTTP OK
         {
            // mAmIOnEntry is the entry picked by the latest testConnection(), which may differ
            // from the one this response belongs to if tests overlap.
            String expectedResponse = mIsUrlInProfile ? mAmIOnEntry.getResponse() : AppParams.getAmIOnResponse();
            // A null body is WALLED_GARDEN, not DISCONNECTED, because the server did answer 200.
            if ((resBody != null) && (resBody.contains(expectedResponse)))
            {
               mStatus = INTERNET_STATUS.CONNECTED;
            }
            else
            {
               // got a StatusLine=200, but did not get a custom (i.e. expected) response
               mStatus = INTERNET_STATUS.WALLED_GARDEN;
            }
         }
         else if (resCode > 0)
         {
            // unexpected reply from server
            mStatus = INTERNET_STATUS.WALLED_GARDEN;
         }
         else  // resCode <= 0
         { // "NO SOCKET CONNECTION";
            mStatus  = INTERNET_STATUS.DISCONNECTED;
         }

         reportCallback(requestId);
      }

      private void reportCallback(int requestId)
      {
         // Status is still updated when no callback is registered; callers can read it through
         // getStatus().
         if (mAmIOnCallback != null)
         {
            mAmIOnCallback.onTestAmIOnCallback(mStatus, requestId);
         }
      }
   }

   /*
    * setter/getter for allowing the caller to override connection results
    * during internal testing.
    */
   public void setOverride(INTERNET_STATUS status)
   {
      mOverrideStatus = status;
   }

   public INTERNET_STATUS getOverride()
   {
      return mOverrideStatus;
   }

}
