/*
 * Downloads the hotspots inside a latitude/longitude box and stores them for offline use. run
 * first checks the stored offline locations against a cap of 25 and against this box's center key.
 * It may then name the area by reverse geocoding the center. Next it builds the location entity
 * and starts a bound search with itself as the callback. onHotspotResponse later turns the found
 * hotspots into entities tied to the location key, stores both and reports the outcome. run must
 * assign mOfflineLocationEntity before the search starts, because onHotspotResponse reads it.
 */
package com.bramevel.hotspotfinder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.HandlerThread;

import com.bramevel.ILSHotspotResponseCallback;
import com.bramevel.ILSOfflineDownloadCallback;
import com.bramevel.LSCore;
import com.bramevel.LSHotspot;
import com.bramevel.LSHotspotResponse;
import com.bramevel.db.entity.LSHotspotEntity;
import com.bramevel.db.entity.LSOfflineLocationEntity;
import com.bramevel.hotspotfinder.constants.EnumSearchStatus;
import com.bramevel.util.Log;
import com.bramevel.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class OfflineDownloadHandler extends HandlerThread implements ILSHotspotResponseCallback {

  private static final String TAG = "LS.OfflineDownloadHandler";
  private final double mNorthEastLat;
  private final double mNorthEastLong;
  private final double mSouthWestLat;
  private final double mSouthWestLong;
  private final Context mContext;
  private final ILSOfflineDownloadCallback mCallback;
  private final AppDatabase mAppDatabase;
  private String mKey;

  /**
   * Built in run and read in onHotspotResponse; it is null until run reaches the search step.
   */
  private LSOfflineLocationEntity mOfflineLocationEntity;

  /**
   * Estimated storage per hotspot record; the download size is this times the count, e.g. 1000
   * hotspots give 0.34 MB.
   */
  private static final double HSF_RECORD_SIZE_IN_MB = 0.00034;


  OfflineDownloadHandler(Context context, double northEastLat, double northEastLong,
                         double southWestLat, double southWestLong, String key,
                         ILSOfflineDownloadCallback callback, AppDatabase appDatabase) {
    super("LS.OfflineDownloadHandler");

    mContext = context;
    mNorthEastLat = northEastLat;
    mNorthEastLong = northEastLong;
    mSouthWestLat = southWestLat;
    mSouthWestLong = southWestLong;
    mKey = key;
    mCallback = callback;
    mAppDatabase = appDatabase;
  }


  /**
   * Only a successful HOTSPOT-type response with at least one hotspot is stored and reported as
   * 112 with the entity. A failure, a null response, another type or an empty list reports 113
   * with null. Statuses other than success and failure, such as progress updates, are ignored.
   */
  @Override
  public void onHotspotResponse(EnumSearchStatus search_status, final LSHotspotResponse response, int errorCode) {
    if (search_status == EnumSearchStatus.HOTSPOT_SEARCH_SUCCESS) {
      if (response != null) {
        if (response.getResponseType() == LSHotspotResponse.HotspotResponseType.HOTSPOT) {
          final List<LSHotspot> hotspots = response.getHotspots();
          int count = hotspots.size();
          if (count > 0) {
            double size = HSF_RECORD_SIZE_IN_MB * count;
            mOfflineLocationEntity.setSize(size);
            final List<LSHotspotEntity> hotspotEntities = new ArrayList<>();
            for (LSHotspot hotspot : hotspots) {
              // Each hotspot row carries the location's key, which links it to its offline
              // location.
              hotspotEntities.add(new LSHotspotEntity(hotspot, mOfflineLocationEntity.getKey()));
            }
            if(mAppDatabase != null) {
              // The location row is inserted before its hotspots; without a database nothing is
              // stored, but 112 is still reported.
              mAppDatabase.LSOfflineLocationDao().insert(mOfflineLocationEntity);
              mAppDatabase.LSHotspotDao().insertAll(hotspotEntities);
            }
            notifyCallback(112, mOfflineLocationEntity);
          } else {
            notifyCallback(113, null);
          }
        } else {
          notifyCallback(113, null);
        }
      } else {
        notifyCallback(113, null);
      }
    } else if(search_status == EnumSearchStatus.HOTSPOT_SEARCH_FAILED) {
      notifyCallback(113, null);
    }
  }

  private void notifyCallback(int result, LSOfflineLocationEntity offlineLocation) {
    if(mCallback != null) {
      mCallback.onDownloadStatus(result, offlineLocation);
    }
  }

  @Override
  public void run() {
    if(mAppDatabase != null) {
      List<LSOfflineLocationEntity> offlineLocationEntities = mAppDatabase.LSOfflineLocationDao().loadLSOfflineLocations();
      if(offlineLocationEntities != null) {
        int count = offlineLocationEntities.size();
        // At most 25 offline locations are kept; a further download is refused with 114 before any
        // geocoding or search.
        if (count >= 25) {
          notifyCallback(114, null);
          return;
        }
        for (LSOfflineLocationEntity entity : offlineLocationEntities) {
          // A location is a duplicate when its key equals this box's center in the same "lat:long"
          // format; the stored entity is returned with 110 and nothing is downloaded.
          if (entity.getKey().equals(Double.toString(getLatitude()) + ":" + Double.toString
              (getLongitude()))) {
            notifyCallback(110, entity);
            return;
          }
        }
      }
    }
    // A caller-supplied key is used as the name as is; otherwise the center is reverse geocoded,
    // and when no geocoder is present the name stays unset.
    if (StringUtil.isNullOrEmpty(mKey)) {
      Geocoder geocoder = new Geocoder(mContext);
      if (Geocoder.isPresent()) {
        List<Address> addresses = null;
        try {
          addresses = geocoder.getFromLocation(getLatitude(), getLongitude(), 1);
        } catch (IOException e) {
          Log.e(TAG, e.getMessage());
        }
        if (null != addresses && addresses.size() > 0) {
          Address address = addresses.get(0);
          String area = address.getLocality();
          String city = address.getSubLocality();
          // getLocality lands in area and getSubLocality in city, so sub-locality B and locality A
          // give the name "B, A".
          mKey = normalizeLocalityString(city, area);
        } else {
          // 102 is reported without returning, so the entity is still built and the search still
          // starts, with the name unresolved.
          notifyCallback(102, null);
        }
      }
    }
    mOfflineLocationEntity = new LSOfflineLocationEntity();
    mOfflineLocationEntity.setCenterLat(getLatitude());
    mOfflineLocationEntity.setCenterLong(getLongitude());
    mOfflineLocationEntity.setName(mKey);
    mOfflineLocationEntity.setRadius(30.0);
    // The key is the box center written as "lat:long", e.g. NE (10, 20) and SW (0, 0) give
    // "5.0:10.0"; run's duplicate check relies on this exact format.
    mOfflineLocationEntity.setKey(Double.toString(getLatitude()) + ":" + Double
        .toString(getLongitude()));
    mOfflineLocationEntity.setSpanLat(0.0);
    mOfflineLocationEntity.setSpanLong(0.0);

    notifyCallback(111, null);

    // Passes this handler as the callback, so the results come back through onHotspotResponse.
    LSCore.getHotspotFinder().initiateBoundSearch(mNorthEastLat, mNorthEastLong, mSouthWestLat, mSouthWestLong, this, 5000);
  }

  /**
   * Joins both parts with ", " when both are non-empty; otherwise it returns the sub-locality if
   * non-empty, else the locality, which may be null or empty.
   */
  private String normalizeLocalityString(String subLocality, String locality) {
    if (subLocality != null && subLocality.length() > 0 && locality != null && locality.length() > 0) {
      return subLocality + ", " + locality;
    } else if (subLocality != null && subLocality.length() > 0) {
      return subLocality;
    }
    return locality;
  }

  private double getLatitude() {
    return (mNorthEastLat + mSouthWestLat) / 2;
  }

  private double getLongitude() {
    return (mNorthEastLong + mSouthWestLong) / 2;
  }
}
