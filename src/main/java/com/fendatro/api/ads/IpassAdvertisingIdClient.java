/*
 * Fetches the device advertising ID from Google Play services and returns it only when it differs
 * from the last saved ID or when the caller's interval has passed since the last save. One lazily
 * created shared instance keeps the last ID in memory. It also persists the ID and the save time
 * in the default shared preferences, so the comparison survives restarts. Results come back in the
 * nested read-only Info holder.
 */
package com.fendatro.api.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * 広告IDの取り扱いクラス
 */
public class IpassAdvertisingIdClient extends HandlerThread {

    private static String TAG = IpassAdvertisingIdClient.class.getSimpleName();

    /**
     * Created by the first getInstance call and returned unchanged after that.
     */
    private static IpassAdvertisingIdClient sIpassAdvertisingIdClient;
    /**
     * Set from the caller's context and read by every Google Play lookup.
     */
    private static Context sContext;

    private String mPreviousId;
    private final SharedPreferences mDefaultSharedPreferences;

    private static final String AID = "aid";
    private static final String API_ACCESS_TIME_MS = "api_access_time_ms";

    private IpassAdvertisingIdClient(Context context) {
        super(IpassAdvertisingIdClient.class.getSimpleName());
        mPreviousId = null;
        super.start();
        sContext = context;
        mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(sContext);
        // Seeds the in-memory ID from the saved one, so the first call after a restart compares
        // against the last persisted ID.
        mPreviousId = mDefaultSharedPreferences.getString(AID, null);
    }

    /**
     * Get AdvertisingIdClient Instance
     * @param iContext IContext interface
     * @return IpassAdvertisingIdClient instance
     */
    public static IpassAdvertisingIdClient getInstance(IContext iContext) {
        // Only the first call reads iContext, and later arguments are ignored. A value that is not
        // an Android Context leaves sContext as it was.
        if (null == sIpassAdvertisingIdClient) {
            if (iContext != null) {
                Object context = iContext.getContext();
                if (context instanceof Context) {
                    sContext = (Context) context;
                }
            }
            sIpassAdvertisingIdClient = new IpassAdvertisingIdClient(sContext);
        }
        return sIpassAdvertisingIdClient;
    }

    /**
     * 広告ID情報取得
     * @param expireAPITimeMSec APIアクセス間隔、ミリ秒で指定
     * @return 広告情報
     */
    public Info getAdvertisingIdInfo(long expireAPITimeMSec) {
        AdvertisingIdClient.Info adIdInfo = null;
        String adId = null;
        boolean isLimitAdTrackingEnabled = false;

        // Retrieving AdId from GooglePlayServices
        try {
            adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(sContext);
        } catch (IOException e) {
            Log.e(TAG, "IOException:" + e.getMessage());
        } catch (GooglePlayServicesRepairableException e) {
            Log.e(TAG, "GooglePlayServicesRepairableException:" + e.getMessage());
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e(TAG, "GooglePlayServicesNotAvailableException:" + e.getMessage());
        }

        if (null != adIdInfo) {
            adId = adIdInfo.getId();
            isLimitAdTrackingEnabled = adIdInfo.isLimitAdTrackingEnabled();
        }

        if (null != adId) {
            // IDが変わったか、前回アクセスから指定間隔が経過した場合のみ更新する
            if (!(isSameId(adId) && !isExpiredTime(expireAPITimeMSec))) {
                SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
                // The time is committed before the ID, each in its own write.
                editor.putLong(API_ACCESS_TIME_MS, System.currentTimeMillis()).commit();
                editor.putString(AID, adId).commit();
                mPreviousId = adId;
                return new Info(adId, isLimitAdTrackingEnabled);
            }
        }
        // Null covers both a failed lookup and an unchanged, unexpired ID.
        return null;
    }

    private boolean isSameId(String currentId) {
        return mPreviousId != null && mPreviousId.compareTo(currentId) == 0;
    }

    private boolean isExpiredTime(long expireAPITime) {
        // 初回はアクセス時刻が保存されていないため0が返る
        long previousTime = mDefaultSharedPreferences.getLong(API_ACCESS_TIME_MS, 0);
        // A missing saved time counts as not expired, so a saved ID with no saved time keeps
        // returning null for that same ID.
        if (previousTime == 0) {
            return false;
        }
        // The boundary counts as expired: saved 10000, interval 5000, now 15000 gives true.
        if (System.currentTimeMillis() >= previousTime + expireAPITime)
            return true;
        else
            return false;
    }

    /**
     * 広告ID情報格納クラス
     */
    public static class Info {

        private String mAdvertisingId;
        private boolean mLimitAdTrackingEnabled;

        /**
         * コンストラクタ
         * @param advertisingId 広告ID
         * @param limitAdTrackingEnabled リミット可否
         */
        Info(String advertisingId, boolean limitAdTrackingEnabled) {
            mAdvertisingId = advertisingId;
            mLimitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        /**
         * @return 広告IDを返す
         */
        public String getId() {
            return mAdvertisingId;
        }

        /**
         * @return ユーザは自分の広告 IDをリセットするか、または広告パーソナライゼーションを無効化することができる。
         */
        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTrackingEnabled;
        }
    }
}
