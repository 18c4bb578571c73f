/*
 * Shows one help-desk article in a WebView with a centred spinner. A load call checks its ids,
 * records them and starts a worker thread that requests the article from the Cysato load endpoint
 * with app and device headers. The worker posts a MSG_RESULTS message to msgHandler, which runs on
 * the thread that built the view. On success the handler renders the returned HTML, notifies the
 * LoadListener and writes the JSON to the on-disk cache. On failure it falls back to the cached
 * copy, and only if that is absent too does it call the ErrorListener.
 */
package com.cysato.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CysatoHelpDeskArticleView extends RelativeLayout {

    /**
     * Ids given to the WebView and spinner in buildLayout; setup looks both up by these ids, so an
     * overriding buildLayout must reuse them.
     */
    public static final int WEBVIEW_ID = 101;
    public static final int PROGRESS_ID = 102;

    public interface ErrorListener {
        public void onLoadRequestFailed();
    }
    
    public interface LoadListener {
        public void onLoadSucceeded(String title, boolean cached);
    }

    private static final String TAG = "com.cysato.android.CysatoHelpDeskArticleView";

    /**
     * App id and article id of the last accepted load; the handler uses them to name the cache
     * directory, and the worker sends appId to the server.
     */
    private String appId;
    private String article;
    /**
     * Set to empty in setup and replaced only by the three-argument load.
     */
    private String context;
    private URLClient client;
    private WebView view;
    private ProgressBar progress;
    private ExecutorService exec;
    private boolean processed;
    /**
     * Device and user ids are sent as headers only when non-null; setup clears both.
     */
    private String deviceId;
    private String userId;
    /**
     * Label and version code of the host app, read in setup and sent as headers; the version stays
     * null when the package lookup fails, and its header is then left out.
     */
    private String platformapp = null;
    private String platformappversion = null;

    public CysatoHelpDeskArticleView(Context context) {
        super(context);
        setup(null);
    }

    public CysatoHelpDeskArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public CysatoHelpDeskArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    private void applySettings(AttributeSet attrs) {
    }

    /**
     * Shared by every constructor: builds the agent string for URLClient, reads host app info and
     * creates the child views. Outside the layout editor it then fetches the children by id and
     * starts a single-thread executor.
     */
    private void setup(AttributeSet attrs) {
        context = "";
        processed = false;
        mLoadListener = null;
        mErrorListener = null;
        StringBuilder sb = new StringBuilder(1024);
        // The agent string joins a fixed SDK tag with the OS kernel version, build incremental,
        // API level, device, model and product, separated by semicolons.
        sb.append("Android Cysato 1.1; ")
                .append("OS Version: ").append(System.getProperty("os.version")).append("(").append(Build.VERSION.INCREMENTAL).append(");")
                .append("OS API Level: ").append(Build.VERSION.SDK_INT).append(";")
                .append("Device: ").append(Build.DEVICE).append("; Model: ").append(Build.MODEL).append(" (").append(Build.PRODUCT).append(")");
        client = new URLClient(sb.toString());
        deviceId = null;
        userId = null;
        PackageManager pm = getContext().getPackageManager();
        platformapp = pm.getApplicationLabel(getContext().getApplicationInfo()).toString();
        try {
            PackageInfo pInfo = pm.getPackageInfo(getContext().getPackageName(), 0);
            platformappversion = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            platformappversion = null;
        }
        applySettings(attrs);
        buildLayout();
        // In the layout editor no executor is created; the children from buildLayout are still in
        // place.
        if (isInEditMode()) return;
        // Looking children up by id, rather than keeping the instances just built, lets a subclass
        // that overrides buildLayout supply its own views, provided they carry WEBVIEW_ID and
        // PROGRESS_ID.
        view = (WebView)findViewById(WEBVIEW_ID);
        progress = (ProgressBar)findViewById(PROGRESS_ID);
        exec = Executors.newFixedThreadPool(1);
    }

    /**
     * The WebView fills the parent with 5-pixel side margins. The large spinner is added after it
     * so it draws on top, centred, and stays hidden until a load starts.
     */
    protected void buildLayout() {
        view = new WebView(getContext());
        view.setId(WEBVIEW_ID);
        view.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(5, 0, 5, 0);
        this.addView(view, params);
        progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
        progress.setId(PROGRESS_ID);
        progress.setVisibility(GONE);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(progress, params);
    }
    
    /**
     * Reads the cached copy from <cacheDir>/Cysato/<appId>/<article>/index.json and returns null
     * as soon as any level is missing or the file cannot be read or parsed. The result is {title,
     * url, baseurl, content}, the same first four slots the worker fills, so the handler treats
     * both alike by index.
     */
    Object[] checkArticleCache() {
        File cysatoCacheDir = new File(getContext().getCacheDir(), "Cysato");
        if(!cysatoCacheDir.exists()) return null;
        File appCacheDir = new File(cysatoCacheDir, appId);
        if(!appCacheDir.exists()) return null;
        File articleCacheDir = new File(appCacheDir, article);
        if(!articleCacheDir.exists()) return null;
        File articleCache = new File(articleCacheDir, "index.json");
        if(!articleCache.exists()) return null;
        try {
            String itemString = ArticleCacheUpdater.getFileContentsAsString(articleCache);
            if(itemString != null) {
                JSONTokener tokens = new JSONTokener(itemString);
                JSONObject json = (JSONObject)tokens.nextValue();
                JSONObject dataobj = json.getJSONObject("data");
                String title = dataobj.getString("title");
                String page = dataobj.getString("content");
                String url = dataobj.getString("url");
                String baseURL = dataobj.getString("baseurl");
                return new Object[] { title, url, baseURL, page };
            }
        } catch(Exception exp) { }
        return null;
    }

    /**
     * Stops the executor and drops any result message still queued, so a pending MSG_RESULTS is
     * not applied after teardown.
     */
    public void destroy() {
        exec.shutdown();
        msgHandler.removeMessages(MSG_RESULTS);
    }

    /**
     * True only for a non-null, non-empty string of digits: "42" gives true, while "" and "42a"
     * give false.
     */
    boolean isNumeric(String str) {
        if (str != null) {
            int len = str.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    if (!Character.isDigit(str.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Returns false without side effects when either id is null or blank. Otherwise it stores the
     * trimmed ids, starts the request on a new thread with no context and shows the spinner; the
     * outcome arrives later through the listeners.
     */
    public boolean load(String appid, String articleid) {
        if (appid == null || "".equals(appid.trim())) {
            return false;
        }
        if (articleid == null || "".equals(articleid.trim())) {
            return false;
        }
        this.appId = appid.trim();
        this.article = articleid.trim();
        new Thread(new LoadRequest(this.appId, articleid, null)).start();
        progress.setIndeterminate(true);
        progress.setVisibility(VISIBLE);
        return true;
    }

    /**
     * Same as the two-argument load, but also stores the trimmed context, which the worker sends
     * as a context parameter when non-empty.
     */
    public boolean load(String appid, String articleid, String ctxt) {
        if (appid == null || "".equals(appid.trim())) {
            return false;
        }
        if (articleid == null || "".equals(articleid.trim())) {
            return false;
        }
        this.appId = appid.trim();
        this.article = articleid.trim();
        this.context = ctxt.trim();
        new Thread(new LoadRequest(this.appId, this.article, this.context)).start();
        progress.setIndeterminate(true);
        progress.setVisibility(VISIBLE);
        return true;
    }

    /**
     * Extracts an article id from a help-desk link and loads it. For /entries/42-reset-password
     * and /customer/portal/articles/17-billing, the digits before the first hyphen are used ("42",
     * "17"). For any other path with at least three segments the second segment is used, so
     * /kb/55/title gives "55". A non-numeric prefix or a shorter path returns false.
     */
    public boolean loadURL(String appid, String href) {
        if (appid == null || "".equals(appid.trim())) {
            return false;
        }
        if (href == null || "".equals(href.trim())) {
            return false;
        }
        Uri docid = Uri.parse(href);
        try {
            List<String> seg = docid.getPathSegments();
            String articleid = null;
            if(seg.size() >= 2 && "entries".equals(seg.get(0))) {
                String temp = seg.get(1);
                String[] bits = temp.split("-");
                if(isNumeric(bits[0])) articleid = bits[0];
            } else if(seg.size() >= 4 && "customer".equals(seg.get(0)) && "portal".equals(seg.get(1)) && "articles".equals(seg.get(2))) {
                String temp = seg.get(3);
                String[] bits = temp.split("-");
                if(isNumeric(bits[0])) articleid = bits[0];
            } else if(seg.size() >= 3) {
                articleid = seg.get(1);
            }
            if(articleid != null) {
                this.appId = appid.trim();
                this.article = articleid.trim();
                new Thread(new LoadRequest(this.appId, articleid, null)).start();
                progress.setIndeterminate(true);
                progress.setVisibility(VISIBLE);
                return true;
            }
        } catch(Exception exp) { }
        return false;
    }

    public void setErrorListener(ErrorListener listener) {
        mErrorListener = listener;
    }
    
    public void setLoadListener(LoadListener listener) {
        mLoadListener = listener;
    }
    
    /**
     * Renders HTML supplied by the caller without touching network or cache; url is the base for
     * resolving relative links.
     */
    public void show(String url, String page) {
        view.loadDataWithBaseURL(url, page, "text/html", "utf-8", null);
    }

    private ErrorListener mErrorListener;
    private LoadListener mLoadListener;
    private static final int MSG_RESULTS = 1;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the view. The worker posts here, so all view and listener calls happen on
     * that thread.
     */
    private Handler msgHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESULTS) {
                progress.setVisibility(GONE);
                progress.setIndeterminate(false);
                // A null obj means the request threw or the response lacked "data".
                if(msg.obj != null) {
                    Object[] items = (Object[])msg.obj;
                    // Slot 2 is the base URL, slot 3 the HTML and slot 0 the title.
                    view.loadDataWithBaseURL(items[2].toString(), items[3].toString(), "text/html", "utf-8", null);
                    if(mLoadListener != null) mLoadListener.onLoadSucceeded(String.valueOf(items[0]), false);
                    // Only fresh results are cached. Slot 4 is the whole response JSON, so the
                    // cache file keeps the "data" shape that checkArticleCache parses.
                    ArticleCacheUpdater.updateArticleCache(getContext(), appId, article, (JSONObject)items[4]);
                } else { //attempt to check cache
                    Object[] items = checkArticleCache();
                    if(items != null) {
                        view.loadDataWithBaseURL(items[2].toString(), items[3].toString(), "text/html", "utf-8", null);
                        // The listener gets cached=true here and false for a network result.
                        if(mLoadListener != null) mLoadListener.onLoadSucceeded(String.valueOf(items[0]), true);
                    } else {
                        if (mErrorListener != null) {
                            mErrorListener.onLoadRequestFailed();
                        }
                    }
                }
            }
        }
    };

    /**
     * Carries one request's article id and context to the worker thread. Inside run, article and
     * context resolve to these fields, while appId, deviceId, userId and the platform values are
     * read from the enclosing view.
     */
    class LoadRequest implements Runnable {
        String app;
        String article;
        String context;

        LoadRequest(String app, String article, String ctxt) {
            this.app = app;
            this.article = article;
            this.context = ctxt;
        }

        public void run() {
            // The message is sent even on failure, so the handler hides the spinner and tries the
            // cache every time.
            Message msg = Message.obtain();
            msg.what = MSG_RESULTS;
            try {
                StringBuilder sb = new StringBuilder(300);
                // Parameters are URL-encoded, and context is added only when non-empty, e.g.
                // app=a1&id=42&context=faq.
                sb.append("app=").append(URLEncoder.encode(appId));
                sb.append("&id=").append(URLEncoder.encode(article));
                if (context != null && !"".equals(context)) {
                    sb.append("&context=").append(URLEncoder.encode(context));
                }
                HashMap<String, String> headers = new HashMap<String, String>(10);
                headers.put("X-Cysato-Platform-Version", "Android"+" "+"2.5.0");
                if (deviceId != null) {
                    headers.put("X-Cysato-Device-ID", deviceId);
                }
                if (userId != null) {
                    headers.put("X-Cysato-User-ID", userId);
                }
                headers.put("X-Cysato-App-Name", platformapp);
                if (platformappversion != null) {
                    headers.put("X-Cysato-App-Version", platformappversion);
                }
                headers.put("X-Cysato-Device-Info", CysatoCore.getDeviceInfo());
                String response = client.executeGetWithHeaders("https://api.cysato.com/lightningdesk/load?" + sb.toString(), headers);
                JSONTokener tokens = new JSONTokener(response);
                JSONObject json = (JSONObject)tokens.nextValue();
                if (json.has("data")) {
                    JSONObject dataobj = json.getJSONObject("data");
                    String title = dataobj.getString("title");
                    String page = dataobj.getString("content");
                    String url = dataobj.getString("url");
                    String baseURL = dataobj.getString("baseurl");
                    // The slot order {title, url, baseurl, content, response} must match what
                    // msgHandler reads.
                    msg.obj = new Object[] { title, url, baseURL, page, json };
                }
            } catch (Exception exp) {
            }
            // Delivered to msgHandler after at least 1 ms; any exception above leaves obj null,
            // which the handler treats as a failure.
            msgHandler.sendMessageDelayed(msg, 1);
        }
    }
}
