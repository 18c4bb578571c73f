/*
 * Turns a payload of pending access-point and cellular-network requests into DNS query strings
 * through JniHelper and hands them to the shared ThemisAPQueryRunner. processNewNetworks checks
 * configuration and the stored key; when no key is stored, it starts a key exchange and gives up.
 * Otherwise it builds location info and calls prepareAPDnsQueries. That method splits the AP list
 * into chunks and asks the JNI layer to encode each chunk with a fresh message header, shrinking
 * the chunks or dropping cellular data when the result is too large. A non-empty query list is
 * sent to the runner; otherwise the completion callback fires at once with a count of 0.
 */
package com.sollevel.themis.dns;

import android.content.Context;
import android.location.Location;

import com.cytaren.themis.dns.JniHelper;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.themis.Crypto;
import com.sollevel.themis.ThemisAPRequest;
import com.sollevel.themis.ThemisEcdhKeyExchanger;
import com.sollevel.themis.ThemisHandler;
import com.sollevel.themis.ThemisKey;
import com.sollevel.themis.ThemisNetworksPayload;
import com.sollevel.themis.cellular.CellularNetworkInfo;
import com.sollevel.themis.cellular.ThemisCNRequest;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ThemisDnsHandler
{
  private static String TAG = "OM.ThemisDns.Handler";
  /**
   * Static, so every handler shares the context given to the most recent constructor.
   */
  private static Context sContext;
  JniHelper mJniHelper;
  public final ThemisAPQueryResponseProcessor mResponseProcessor;
    private final ThemisAPQueryRunner mThemisApQueryRunner;

    Random mRandom = new SecureRandom();
  /**
   * Reused buffer for each header's random IV, overwritten on every generateMessageHeader call.
   */
  byte[] mIVector = new byte[8];

  /**
   * Only appears in log text; whether a query is too long is decided by the JNI return code.
   */
  private static int MAX_DNS_QUERY_LEN = 253;

  private final static int Platform = 1;

  public ThemisDnsHandler(Context context, ThemisHandler themisHandler, ThemisAPQueryResponseProcessor.ResponseProcessingCompleted completed)
  {
      sContext = context;
      mJniHelper = new JniHelper(sContext);
      mResponseProcessor = new ThemisAPQueryResponseProcessor(sContext, themisHandler, completed);
      mThemisApQueryRunner = ThemisAPQueryRunner.getInstance();
  }

  /***
   * Generates message header for dns query, or null when no Themis key is stored
   */
  private JniHelper.ThemisMessageHeader generateMessageHeader()
  {

        JniHelper.ThemisMessageHeader header = new JniHelper.ThemisMessageHeader();

        ThemisKey key = getThemisKey();
        if (key != null)
        {
            header.UUID = key.get_uuid();
            header.encryptionKey = key.get_key();

            mRandom.nextBytes(mIVector);
            header.iv = Crypto.toHex(mIVector);
        }
        else
        {
            return null;
        }

        return header;
    }

  private ThemisKey getThemisKey()
  {
      return ApplicationPrefs.getInstance(sContext).getThemisKey();
  }

    /**
     * Synchronized on the handler so that concurrent calls do not overwrite mIVector while a
     * header is being built.
     */
    private synchronized List<ThemisAPQueryRunner.APQueryData> prepareAPDnsQueries(ArrayList<ThemisAPRequest> apRequestList,
            ArrayList<ThemisCNRequest> cnRequestList, String suffix, String profile, String dialerId,
            JniHelper.LocationInfo locationInfo)
    {
        ArrayList<ThemisAPQueryRunner.APQueryData> apQueryList = new ArrayList<ThemisAPQueryRunner.APQueryData>();
        JniHelper.PreparedQuery prepQuery = new JniHelper.PreparedQuery();

        int ret;
        int querySplitCount = 1;

        // Upper bound on APs per query. The chunk size starts at the full list size and is capped
        // to this on each pass.
        int MAX_AP_IN_QUERY = 15;

        int inputSSidCount = apRequestList.size();
        Log.i(TAG, "Input list size = ", inputSSidCount);
        Log.i(TAG, "Cellular networks size = ", cnRequestList.size());
        int maxSsidInQuery = inputSSidCount;
        int startIndex = 0;
        ArrayList<ThemisCNRequest> cellularNetworkList = new ArrayList<ThemisCNRequest>();
        // Working copy that is cleared after the first successful query or when dropped for size;
        // the caller's list is left as passed.
        cellularNetworkList.addAll(cnRequestList);
        // With an empty AP list the loop never runs and no query is built, even if cellular
        // networks are pending.
        while(startIndex < inputSSidCount)
        {
            prepQuery.query = "";

            // May be null when no key is stored; processNewNetworks checks for a key before
            // calling.
            JniHelper.ThemisMessageHeader header = generateMessageHeader();
            // create query

            maxSsidInQuery = maxSsidInQuery>=MAX_AP_IN_QUERY?MAX_AP_IN_QUERY:maxSsidInQuery;
            // Clamps the chunk end to the list size; for example, 20 APs with chunk size 15 give
            // [0,15) and then [15,20).
            int endIndex = startIndex + maxSsidInQuery < inputSSidCount ? startIndex + maxSsidInQuery : inputSSidCount;

            List<ThemisAPRequest> ssIds = apRequestList.subList(startIndex, endIndex);
            JniHelper.AccessPoint[] aps = getAccessPoints(ssIds);
            // Holds every pending cellular network on the first query and none afterward, since
            // the list is cleared on success.
            JniHelper.CellularNetwork[] cn = getCNRequestList(cellularNetworkList);

            ret = mJniHelper.JniCreateThemisMsgAPQuery(
                    header, Platform, profile, dialerId, aps.length, aps, cn.length, cn, locationInfo, suffix, prepQuery);



            if(ret != JniHelper.THEMIS_API_RET_SUCCESS)
            {
                if(ret == JniHelper.THEMIS_API_RET_TOO_LARGE_INPUT)
                {
                    // A single AP that is still too large: the same chunk is retried without
                    // cellular networks before splitting further.
                    if(maxSsidInQuery == 1 && cn.length > 0)
                    {
                        cellularNetworkList.clear();
                        Log.v(TAG, String.format("Query length not within %d, removing cellular network", MAX_DNS_QUERY_LEN));
                    }
                    else
                    {
                        querySplitCount++; //needs to be divided in more parts
                        Log.v(TAG, String.format("Query length not within %d, dividing the ssidlist into %d",MAX_DNS_QUERY_LEN, querySplitCount));
                        // Chunk size is the total count over the split count, capped to 15 on the
                        // next pass. For 40 APs, 40/2 = 20 is capped back to 15 and retried, then
                        // 40/3 = 13. startIndex does not move, so the retry starts at the same
                        // position.
                        maxSsidInQuery = (inputSSidCount/querySplitCount);
                        if(maxSsidInQuery == 0)
                        {
                            Log.e(TAG, "Cannot form query, ssid's length reached zero.... ",ret);
                            // Gives up entirely and discards any queries already prepared; for
                            // example, one AP with no cellular networks gives 1/2 = 0.
                            return new ArrayList<ThemisAPQueryRunner.APQueryData>(); // no items left to process
                        }
                    }
                }
                else if(ret == JniHelper.THEMIS_API_RET_ERROR_INVALID_INPUT)
                {
                    Log.e(TAG, "Invalid input.... ",ret);
                    // Returns only the queries prepared before the failing chunk.
                    return apQueryList;
                }
                else
                {
                    Log.e(TAG, "Unknown error occurred.... ", ret);
                    return apQueryList;
                }
            }
            else
            {
                Log.i(TAG, String.format("Prepared APQuery length = %d, query = %s", prepQuery.query.length(), prepQuery.query));
                // Copies the subList, which is a view backed by apRequestList, and the cellular
                // list, which is cleared on the next line.
                apQueryList.add(new ThemisAPQueryRunner.APQueryData(header, prepQuery, aps, new ArrayList<ThemisAPRequest>(ssIds),cn, new ArrayList<ThemisCNRequest>(cellularNetworkList)));
                cellularNetworkList.clear(); // cellular networks are sent only with the first query
                // A new object is needed per successful query because the stored APQueryData keeps
                // a reference to the previous one.
                prepQuery = new JniHelper.PreparedQuery();
                startIndex = endIndex;
            }
        }
        return apQueryList;
    }

    private JniHelper.CellularNetwork[] getCNRequestList(ArrayList<ThemisCNRequest> cnReqList)
    {
        int itemCount = cnReqList.size();
        JniHelper.CellularNetwork[] cns = new JniHelper.CellularNetwork[itemCount];
        for(int counter = 0; counter < itemCount; counter++)
        {
            CellularNetworkInfo cn = cnReqList.get(counter).getCellularNetwork();
            // Copies each request's MCC, MNC, location area code, cell ID, system ID, network ID
            // and base station ID into the JNI structure, in request order.
            cns[counter] = new JniHelper.CellularNetwork(cn.getMobileCountryCode(), cn.getMobileNetworkCode(),
                    cn.getLocationAreaCode(), cn.getCellId(), cn.getSystemId(), cn.getNetworkId(), cn.getBaseStationId());
        }
        return cns;
    }

  private String getDialerIdString()
  {
      return ApplicationPrefs.getInstance(sContext).getClientID();
  }

  private JniHelper.AccessPoint[] getAccessPoints(List<ThemisAPRequest> ssIds)
  {
      JniHelper.AccessPoint[] aps = new JniHelper.AccessPoint[ssIds.size()];
      Iterator<ThemisAPRequest> it = ssIds.iterator();
      int count = 0;
      while (it.hasNext())
      {
          JniHelper.AccessPoint ap = new JniHelper.AccessPoint();
          ThemisAPRequest row = it.next();
          ap.setSSID(row.mSsid);
          ap.isOpen = row.mIsOpen;
          int bsCount = 0;
          ArrayList<JniHelper.BSSID> bssIds = new ArrayList<JniHelper.BSSID>(ap.bssidCount);
          for(String bssid: row.mBSSIDList)
          {
              bssIds.add( new JniHelper.BSSID(bssid));
              // Keeps at most 18 BSSIDs per AP; any further entries in mBSSIDList are dropped.
              if(++bsCount >= 18)
                  break;
          }
          ap.setBssidList(bssIds);
          aps[count] = ap;
          count ++;
      }

      return aps;
  }

    public boolean processNewNetworks(ThemisNetworksPayload payload, ThemisAPQueryResponseProcessor processor)
    {
        Config config = Config.getInstance(sContext);
        String kronoHostName = config.getKronosDnsHostNameSuffix();
        // Joins the profile ID and version as id + ".V" + version.
        String profileIdVersion = config.getProfileID()+ ".V" + config.getProfileVersion() ;
        String dialerId = getDialerIdString();
        Log.d(TAG, "Dialer ID for DNS = ", dialerId);

        if(StringUtil.isNullOrEmpty(kronoHostName) || StringUtil.isNullOrEmpty(profileIdVersion))
        {
            Log.e(TAG, "Suffix or profileIdVersion is null or empty, cant process...");
            return false;
        }

        // Without a stored key no message header can be built, so a key exchange is started and
        // this call returns false.
        if(ApplicationPrefs.getInstance(sContext).getThemisKey() == null)
        {
            Log.i(TAG, "Themis key not present.... initiating key exchange.");
            ThemisEcdhKeyExchanger.getInstance(sContext).initiateKeyExchange();

            return false;
        }

        JniHelper.LocationInfo locationInfo = null;
        Location location = payload.getLocation();
        if (location != null)
        {
            locationInfo = new JniHelper.LocationInfo();
            locationInfo.Latitude = location.getLatitude();
            locationInfo.Longitude = location.getLongitude();
        }
        else
        {
            Log.i(TAG, "Location not known...");
        }

        List<ThemisAPQueryRunner.APQueryData> apQueryList = prepareAPDnsQueries(payload.getPendingAPRequestList(), payload.getPendingCNRequestList(), kronoHostName, profileIdVersion, dialerId, locationInfo);
        // Returns the runner's queued result. With no queries, the completion callback is invoked
        // directly with count 0 and false is returned.
        if(apQueryList.size() > 0)
            return mThemisApQueryRunner.sendDnsQuery(apQueryList,processor);
        else
            processor.mOnResponseProcessingCompleted.onResponseProcessingCompleted(payload, 0);

        return false;
    }

}
