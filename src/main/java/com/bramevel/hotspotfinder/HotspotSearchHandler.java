package com.bramevel.hotspotfinder;

import android.content.Context;
import com.bramevel.ILSHotspotResponseCallback;

/**
 * A worker thread that runs one search and reports to its callback.
 */
abstract class HotspotSearchHandler extends Thread {
  final String TAG;
  final Context mContext;
  final ILSHotspotResponseCallback mResponseCallback;

  HotspotSearchHandler(String name, Context context, ILSHotspotResponseCallback callback) {
    super(name);
    // The thread name doubles as the log tag, so each handler logs under its own name.
    TAG = name;
    mContext = context;
    mResponseCallback = callback;
  }
}
