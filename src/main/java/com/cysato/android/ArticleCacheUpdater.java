/*
 * Mirrors help articles from a search endpoint into the app's cache folder, with one folder per
 * article holding its JSON and its attachment files. run() posts a query, adding a "since" value
 * when a cached index.json exists. Each returned suggestion goes through saveArticle, which
 * rewrites image src prefixes, writes the article's index.json and returns the attachments to
 * download; run then fetches them with fetchImage and rewrites the top-level index.
 * updateArticleCache is a separate static path that refreshes one already-cached article only when
 * its modified or created string sorts after the cached one. The caller's info map is read for the
 * query and written back with a sequence number and timestamp.
 */
package com.cysato.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each entry in images comes from a saveArticle call during run(), and nothing here clears the
 * list between calls.
 */
class ArticleCacheUpdater implements Runnable {
  private String app;
  private String deviceId;
  private String platformapp;
  private String platformappversion;
  private Context context;
  /**
   * Owned by the caller and shared with it: run reads "query", "series" and an optional Integer
   * "sequence", and writes back "sequence" and "timestamp".
   */
  private HashMap<String, Object> info;
  /**
   * Each element is a pair of {absolute local file path, attachment path appended to the resource
   * URL}, as built by saveArticle.
   */
  private ArrayList<String[]> images;
  private URLClient client;

  /**
   * The device id is read from or stored in the app's DbAdapter under the same property key
   * CrashReportHandler uses, so both report the same id.
   */
  ArticleCacheUpdater(Context context, String app, HashMap<String, Object> info) {
    super();
    this.app = app;
    this.context = context;
    this.info = info;
    // set up our URLClient
    client = getURLClient();

    // create the image holder
    images = new ArrayList<String[]>(200);

    // load our device ID
    DbAdapter dbhelper = new DbAdapter(context, this.app);
    // Any failure opening, reading or saving the property is swallowed, which can leave deviceId
    // null; run() then leaves out the device header.
    try {
      dbhelper.open();
      // get our deviceID
      deviceId = dbhelper.getProperty("com.cysato.android.KEY_DEVICEID");
      // do we have one?
      if (deviceId == null) {
        // create it
        deviceId = UUID.randomUUID().toString();
        // and save
        dbhelper.saveProperty("com.cysato.android.KEY_DEVICEID", deviceId);
      }
    } catch (Exception ex) {
    } finally {
      // This runs even when open() failed, so close() must tolerate an adapter that never opened.
      dbhelper.close();
      dbhelper = null;
    }

    // get our application and version
    platformapp = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      // The version is sent as the decimal versionCode. On NameNotFoundException it becomes null,
      // and run() then skips the version header.
      platformappversion = String.valueOf(packageInfo.versionCode);
      packageInfo = null;
    } catch (PackageManager.NameNotFoundException nnfe) {
      platformappversion = null;
    }

  }

  /**
   * fileinfo[0] is the local file, which is created or overwritten, and fileinfo[1] is appended to
   * resourceurl to form the download address. The body is copied in 4096-byte chunks until read()
   * returns -1.
   */
  static void fetchImage(URLClient client, String[] fileinfo, String resourceurl) throws IOException {
    File outputFile = new File(fileinfo[0]);

    InputStream istream = client.executeGetForStream(resourceurl + fileinfo[1]);
    BufferedInputStream bistream = new BufferedInputStream(istream);
    BufferedOutputStream bostream = new BufferedOutputStream(new FileOutputStream(outputFile));
    int len = 0;
    byte[] data = new byte[4096];
    while ((len = bistream.read(data)) > 0) {
      bostream.write(data, 0, len);
    }
    bostream.close();
    bistream.close();
    istream = null;
  }

  /**
   * The buffer is sized by the file's byte count and filled by one read() call. The returned
   * String is never null, so callers' null checks always pass.
   */
  static String getFileContentsAsString(File file) throws IOException {
    char[] buffer = new char[(int) file.length()];
    BufferedReader br = new BufferedReader(new FileReader(file));
    br.read(buffer);
    br.close();
    br = null;
    return new String(buffer);
  }

  /**
   * Builds the User-Agent from the OS version, incremental build, API level, device, model and
   * product. Both run() and updateArticleCache use it.
   */
  static URLClient getURLClient() {
    StringBuilder builder = new StringBuilder(1024);
    builder.append("Android Cysato 1.1; ");
    builder.append("OS Version: ").append(System.getProperty("os.version"));
    builder.append("(").append(Build.VERSION.INCREMENTAL).append(");");
    builder.append("OS API Level: ").append(Build.VERSION.SDK_INT);
    builder.append(";");
    builder.append("Device: ").append(Build.DEVICE).append("; ");
    builder.append("Model: ").append(Build.MODEL);
    builder.append(" (").append(Build.PRODUCT).append(")");
    return new URLClient(builder.toString());
  }


  /**
   * The article id must be at least 32 characters long, or the substring calls throw. The folder
   * is named by the raw id, and index.json inside it holds the whole suggestion. The method
   * returns null when "properties" has no non-empty "attachments" array. Otherwise it returns the
   * attachments that still need downloading, which may be an empty list.
   */
  static ArrayList<String[]> saveArticle(String app, JSONObject suggestion, File outdir, String resourcebase) throws IOException, JSONException {
    JSONObject articledata = suggestion.getJSONObject("data");
    // get the ID
    String origid = articledata.getString("id");
    // Regroups the id 8-4-4-4-12, for example "0123456789abcdef0123456789abcdef" becomes
    // "01234567-89ab-cdef-0123-456789abcdef". Both forms are searched for in the body below.
    String id = String.format("%s-%s-%s-%s-%s", origid.substring(0, 8), origid.substring(8, 12), origid.substring(12, 16), origid.substring(16, 20), origid.substring(20, 32));
    File dir = new File(outdir, origid);
    // An id such as "../x" would canonicalize outside outdir. The check throws before anything is
    // created or written.
    if (!isWithin(outdir, dir)) {
      throw new IOException("Article id " + origid + " does not name a folder inside " + outdir.getPath());
    }
    if (!dir.exists()) {
      // mkdir creates only this last level, so outdir must already exist.
      dir.mkdir();
    }
    // we're going to do search/replace on the body
    String body = null;
    // Takes "body" when present and otherwise "content". getString throws JSONException if neither
    // key exists.
    if (articledata.has("body")) {
      body = articledata.getString("body");
    } else {
      body = articledata.getString("content");
    }
    String target = "src=\"" + resourcebase + "helpdesk/";
    int starti = body.indexOf(target);
    if (starti != -1) {
      int endi = body.indexOf(origid, starti + target.length());
      if (endi != -1) {
        // String.replace changes every occurrence of this one prefix. Prefixes that differ before
        // the id are left for the second pass or stay unchanged.
        body = body.replace(body.substring(starti, endi + origid.length() + 1), "src=\"");
      }
    }
    // The same removal is repeated for the dashed form of the id.
    starti = body.indexOf(target);
    if (starti != -1) {
      int endi = body.indexOf(id, starti + target.length());
      if (endi != -1) {
        target = body.substring(starti, endi + id.length() + 1);
        body = body.replace(target, "src=\"");
      }
    }
    // The rewritten HTML always goes under "content", even when it came from "body".
    articledata.put("content", body);
    if (!articledata.has("title")) articledata.put("title", suggestion.getString("value"));
    // now add the base url for the HTML
    String baseurl = dir.toURI().toString();
    if (!baseurl.endsWith("/")) {
      baseurl = baseurl + "/";
    }
    articledata.put("baseurl", baseurl);

    // get the properties
    JSONObject props = articledata.getJSONObject("properties");

    // now let's look at the saved article
    File destinationfile = new File(dir, "index.json");
    // Lists the attachments of the previously saved copy. It stays null when there is no earlier
    // copy or that copy has no attachments array.
    ArrayList<String> attachments = null;

    // collect the attachments of the previously saved copy
    if (destinationfile.exists()) {
      // The old copy must be read here, before saveStringToFile overwrites index.json below.
      String contents = getFileContentsAsString(destinationfile);
      if (contents != null) {
        JSONTokener tok = new JSONTokener(contents);
        // The cast assumes the saved file's top-level value is a JSON object.
        JSONObject savedArticle = (JSONObject) tok.nextValue();
        if (savedArticle.has("data")) {
          savedArticle = savedArticle.getJSONObject("data");
          if (savedArticle.has("properties")) {
            savedArticle = savedArticle.getJSONObject("properties");
            if (savedArticle.has("attachments")) {
              JSONArray savedAttachments = savedArticle.getJSONArray("attachments");
              attachments = new ArrayList<String>(savedAttachments.length());
              for (int i = 0; i < savedAttachments.length(); i++) {
                attachments.add(savedAttachments.getString(i));
              }
            }
          }
        }
        savedArticle = null;
      }
      contents = null;
    }

    // serialize our article
    saveStringToFile(suggestion.toString(), destinationfile);

    ArrayList<String[]> toget = null;

    // read through the array of attachments?
    if (props.has("attachments")) {
      JSONArray attarray = props.getJSONArray("attachments");
      // suck in the content
      if (attarray.length() > 0) {
        toget = new ArrayList<String[]>(attarray.length());
        int attlen = attarray.length();
        for (int i = 0; i < attlen; i++) {
          // An attachment is skipped when the old copy listed it and a file with its last path
          // segment already exists. Removing it from attachments leaves only the entries to delete
          // further down.
          String attfile = attarray.getString(i);
          // can we remove this from the list?
          if (attachments != null && attachments.contains(attfile)
              && new File(dir, attfile.substring(attfile.lastIndexOf('/') + 1, attfile.length())).exists()) {
            // don't download, we already have this file
            attachments.remove(attfile);
          } else {
            // add this image to our list
            String localpath = dir.getAbsolutePath() + attfile.substring(attfile.lastIndexOf('/'), attfile.length());
            // Names that canonicalize outside the article folder are silently left out of the
            // download list.
            if (isWithin(dir, new File(localpath))) {
              toget.add(new String[]{localpath, attfile});
            }
          }
        }
      }
    }
    // What remains are entries from the old copy that the new copy no longer lists, or listed ones
    // whose file was absent. Each is deleted by its last path segment.
    if (attachments != null && attachments.size() > 0) {
      // delete these orphaned files
      int attlen = attachments.size();
      for (int i = 0; i < attlen; i++) {
        String attfile = attachments.get(i);
        File f = new File(dir, attfile.substring(attfile.lastIndexOf('/') + 1, attfile.length()));
        if (isWithin(dir, f)) {
          f.delete();
        }
        f = null;
      }
    }
    body = null;
    target = null;
    return toget;
  }

  /**
   * getCanonicalPath resolves "..", "." and symbolic links. Appending the separator stops "/a/b"
   * from matching "/a/bc", and a candidate equal to base itself returns false.
   */
  private static boolean isWithin(File base, File candidate) throws IOException {
    String basePath = base.getCanonicalPath();
    if (!basePath.endsWith(File.separator)) {
      basePath = basePath + File.separator;
    }
    return candidate.getCanonicalPath().startsWith(basePath);
  }

  /**
   * Overwrites target with data in the platform default charset.
   */
  static void saveStringToFile(String data, File target) throws IOException {
    BufferedWriter fw = new BufferedWriter(new FileWriter(target));
    fw.write(data);
    fw.close();
    fw = null;
  }

  /**
   * Returns silently unless Cysato/<app>/<id>/index.json already exists, so it only refreshes
   * articles that are already cached. id must be the raw folder name, and every exception is
   * swallowed.
   */
  static void updateArticleCache(Context context, String app, String id, JSONObject newest) {
    // let's see what we have cached
    File cachedir = context.getCacheDir();
    File rdir = new File(cachedir, "Cysato");
    if (!rdir.exists()) return;
    // get the app data
    File appdir = new File(rdir, app);
    if (!appdir.exists()) return;
    // get the article directory
    rdir = new File(appdir, id);
    if (!rdir.exists()) return;
    // get the file
    File f = new File(rdir, "index.json");
    if (!f.exists()) return;

    try {
      String contents = getFileContentsAsString(f);
      if (contents != null) {
        JSONTokener tok = new JSONTokener(contents);
        JSONObject cached = (JSONObject) tok.nextValue();
        // now that we have both, do some quick comparisons
        JSONObject newestdata = newest.getJSONObject("data");
        JSONObject cacheddata = cached.getJSONObject("data");
        String nmod = newestdata.has("modified") ? newestdata.getString("modified") : newestdata.getString("created");
        String cmod = cacheddata.has("modified") ? cacheddata.getString("modified") : cacheddata.getString("created");

        // Compares "modified", or "created" when that key is absent, as plain strings. Equal
        // strings or older ones do nothing.
        if (nmod.compareTo(cmod) > 0) { // we have a newer file
          String resourceurl = newest.getString("resourceurl");
          // Saving into appdir writes to appdir/<data.id>, the same folder as rdir when the ids
          // match.
          ArrayList<String[]> toget = saveArticle(app, newest, appdir, resourceurl);
          if (toget != null && toget.size() > 0) {
            URLClient client = getURLClient();
            int len = toget.size();
            for (int j = 0; j < len; j++) {
              // Downloads happen one at a time. The first failure stops the remaining downloads
              // and is swallowed by the outer catch.
              fetchImage(client, toget.get(j), resourceurl);
            }
            toget = null;
            client = null;
          }
          resourceurl = null;
        }
        cacheddata = null;
        cached = null;
        newestdata = null;
        tok = null;
      }
      contents = null;
    } catch (Exception e) {
    }
  }


  public void run() {
    String timestamp = null;
    JSONObject references = null;
    // Creates Cysato/<app> one mkdir at a time, because each level may be missing on first use.
    File appcachedir = new File(context.getCacheDir(), "Cysato");
    if (!appcachedir.exists()) {
      appcachedir.mkdir();
    }
    appcachedir = new File(appcachedir, app);
    if (!appcachedir.exists()) {
      appcachedir.mkdir();
    }
    // now get the timestamp and list of files
    File cachedreferences = new File(appcachedir, "index.json");

    // info must contain "query". This read sits outside the try, so a missing key throws out of
    // run().
    String query = info.get("query").toString();
    try {
      // get our query!
      StringBuilder sb = new StringBuilder(300);
      sb.append("all=true").append("&app=").append(URLEncoder.encode(app));
      sb.append("&query=").append(URLEncoder.encode(query));
      sb.append("&context=").append(URLEncoder.encode("internal:cacheupdate"));
      // When an earlier run saved an index, its timestamp is sent as "since".
      if (cachedreferences.exists()) {
        // open the file
        String str = getFileContentsAsString(cachedreferences);
        if (str != null) {
          JSONTokener tok = new JSONTokener(str);
          references = (JSONObject) tok.nextValue();
          tok = null;
          if (references.has("timestamp")) {
            sb.append("&since=").append(URLEncoder.encode(references.getString("timestamp")));
          }
        }
        str = null;
      }

      HashMap<String, String> headers = new HashMap<String, String>(10);
      headers.put("X-Cysato-Platform-Version", "Android 2.5.0");
      headers.put("X-Cysato-Series-ID", info.get("series").toString());
      // The counter lives in the shared info map: absent gives 1, and 1 gives 2. A stored value
      // must be an Integer, or the cast throws.
      int sid = 0;
      if (info.containsKey("sequence")) sid = (Integer) info.get("sequence");
      sid++;
      info.put("sequence", sid);
      headers.put("X-Cysato-Sequence-ID", String.valueOf(sid));
      if (deviceId != null) {
        headers.put("X-Cysato-Device-ID", deviceId);
      }
      headers.put("X-Cysato-App-Name", platformapp);
      if (platformappversion != null) {
        headers.put("X-Cysato-App-Version", platformappversion);
      }
      headers.put("X-Cysato-Device-Info", CysatoCore.getDeviceInfo());
      // The reply must be a JSON object with "timestamp", "resourceurl" and "suggestions". A
      // missing key throws before the top-level index is rewritten.
      String result = client.executePost("https://api.cysato.com/lightningdesk/search", sb.toString(), headers);
      headers = null;
      JSONTokener tok = new JSONTokener(result);
      JSONObject jresult = (JSONObject) tok.nextValue();
      tok = null;
      result = null;
      sb = null;
      // recompute our timestamp
      timestamp = jresult.getString("timestamp");
      // get the remote resource URL
      String resourcebase = jresult.getString("resourceurl");
      // suck in the set of articles
      JSONArray results = jresult.getJSONArray("suggestions");
      // count the length
      int len = results.length();
      JSONObject references2 = null;
      // On the first run the index gets an empty article map plus resourceurl and query. Later
      // runs keep the loaded values and add to its "articles".
      if (references == null) {
        references = new JSONObject();
        references2 = new JSONObject();
        references.put("articles", references2);
        references.put("resourceurl", resourcebase);
        references.put("query", query);
      } else {
        references2 = references.getJSONObject("articles");
      }
      // suck in our responses
      if (len > 0) {
        for (int i = 0; i < len; i++) {
          JSONObject doc = results.getJSONObject(i);
          // now we "dereference" this doc and get the original article
          ArrayList<String[]> toget = saveArticle(app, doc, appcachedir, resourcebase);
          if (toget != null && toget.size() > 0) {
            images.addAll(toget);
          }
          toget = null;
          // now modify the doc
          doc.put("timestamp", timestamp);
          // get the ID
          String origid = doc.getJSONObject("data").getString("id");
          // update references
          references2.put(origid, doc);
          doc = null;
          origid = null;
        }
      }
      // now download our images
      if (images.size() > 0) {
        // Images are fetched only after every article has been saved. The first download failure
        // aborts the run before the index is saved.
        len = images.size();
        for (int i = 0; i < len; i++) {
          fetchImage(client, images.get(i), resourcebase);
        }
      }
      // last, but definitely not least, do we have an offline index to update?
      File f = new File(appcachedir, "offlineindex.html");

      // The offline page is rewritten when the reply carries one and deleted when it does not.
      if (jresult.has("offlineindex")) {
        String c = jresult.getString("offlineindex");
        saveStringToFile(c, f);
        c = null;
      } else {
        if (f.exists()) {
          f.delete();
        }
      }
      f = null;
      // The timestamp is saved last, so a failure anywhere above keeps the old "since" value and
      // the next run asks for the same changes again.
      info.put("timestamp", timestamp);
      references.put("timestamp", timestamp);
      // save our reference!
      saveStringToFile(references.toString(), cachedreferences);
      references = null;
    } catch (Exception e) {
      Log.e("Cysato.ArticleCacheUpdater", "Exception caching articles for " + app + ": " + e.getMessage(), e);
    }
  }

}
