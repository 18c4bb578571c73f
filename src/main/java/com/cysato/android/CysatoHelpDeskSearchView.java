/*
 * A help-article search widget: a text field sits above a result list, and each edit long enough
 * to count becomes a request that runs on one background thread. Replies are posted to a
 * main-thread Handler, which caches them by query and shows them. Sequence numbers keep the screen
 * current: each typed query gets a higher number, and a reply replaces the list only if its number
 * is higher than the one on screen, so late replies to old queries are cached but not shown. Only
 * one request is in flight at a time; edits made meanwhile replace the queue and are reported as
 * skipped with the next request. Scrolling to the end fetches more pages into the shown set. When
 * a first-page request fails and the offline index page has loaded in a hidden WebView, the query
 * is run there through JavaScript, and its reply comes back through the same handler path.
 */
package com.cysato.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CysatoHelpDeskSearchView extends RelativeLayout implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
  private static final int INPUT_BAR_ID = 102;
  public static final int INPUT_ID = 101;
  /**
   * Message codes for msgHandler; for query messages, arg1 holds the sequence number of the
   * request that produced the reply.
   */
  private static final int MSG_OFFLINE_SEARCH = 4;
  private static final int MSG_QUERY = 1;
  private static final int MSG_QUERY_NEW_RESULTS = 2;
  private static final int MSG_QUERY_UPDATE_RESULTS = 3;
  private static final int PROGRESS_ID = 103;
  private static final String TAG = "com.cysato.android.CysatoHelpDeskSearchView";
  private ResultsAdapter adapter;
  private File appCacheFolder;
  private String appId;
  private URLClient client;
  private String context;
  private String defaultQuery;
  private String deviceId;
  /**
   * Sequence number of the result set now on screen, starting at 0 so the first reply numbered 1
   * is always shown.
   */
  private int displaySequenceNumber;
  private ExecutorService exec;
  private String hint;
  private EditText input;
  private RelativeLayout inputBar;
  private int limit;
  private ListView list;
  private SelectionListener mSelectionListener;
  private int minimumQueryLength;
  /**
   * Set by setupOffline, but none of the code here reads it; the fallback checks offlineReady
   * instead.
   */
  private boolean offlineAvailable;
  private boolean offlineReady;
  /**
   * Whether the latest new result set came from the offline page; onItemClick then prefers article
   * files from the app cache folder.
   */
  private boolean offlineResult;
  private WebView offlineSearch;
  private boolean processedDefault;
  private ProgressBar progress;
  /**
   * Raised once for each typed query, whether it is served from the cache or queued. Default and
   * page requests reuse the current value, so their replies still pass the handler's display
   * checks.
   */
  private int querySequenceNumber;
  /**
   * True from startQuerying until the handler finds the queue empty. While true, new typed queries
   * wait in requests and are also logged in skips.
   */
  private boolean querying;
  /**
   * Pending requests with the newest at index 0; startQuerying sends only that one and drops the
   * rest.
   */
  private ArrayList<SearchRequest> requests;
  /**
   * Keyed by query text and shared with the adapter, so pages appended to the shown result also
   * land in the cached object.
   */
  private LruCache<String, SearchResult> resultCache;
  private String series;
  /**
   * Queries typed while a request was in flight; they are attached to the next request as a JSON
   * array and then cleared.
   */
  private ArrayList<String> skips;
  private String userId;
  private String platformapp;
  private String platformappversion;
  /**
   * Turns each edit into a cached render or a queued request, and never blocks the UI thread.
   */
  private TextWatcher textWatcher = new TextWatcher()
  {
    public void afterTextChanged(Editable editable)
    {
      String text = editable.toString();
      if (text.length() < minimumQueryLength)
      {
        // Text below the minimum length is ignored, except that clearing the field brings back the
        // cached default result, if there is one.
        if ((text.length() == 0) && (defaultQuery != null))
        {
          CysatoHelpDeskSearchView.SearchResult defaultResult = resultCache.get(defaultQuery);
          if (defaultResult != null)
          {
            requests.clear();
            // Raising the number first makes any reply still in flight older than the default
            // result now shown, so that reply will not replace it.
            querySequenceNumber = (1 + querySequenceNumber);
            renderSearchResult(querySequenceNumber, defaultResult);
          }
        }
      }
      else
      {
        querySequenceNumber = (1 + querySequenceNumber);
        CysatoHelpDeskSearchView.SearchResult cachedResult = resultCache.get(text);
        if (cachedResult != null)
        {
          // A cache hit is shown at once, and queued older requests are dropped. A reply already
          // in flight carries a lower number, so it is cached but not shown.
          requests.clear();
          renderSearchResult(querySequenceNumber, cachedResult);
        }
        else
        {
          CysatoHelpDeskSearchView.SearchRequest searchRequest = new CysatoHelpDeskSearchView.SearchRequest(text, querySequenceNumber);
          searchRequest.offset = 0;
          searchRequest.limit = limit;
          // Newest first; startQuerying sends only index 0, so earlier unsent edits are discarded.
          requests.add(0, searchRequest);
          if (!querying)
          {
            startQuerying();
            return;
          }
          // Example: "wif" is sent, then "wifi" and "wifi " are typed; both are logged here, and
          // the request for "wifi " later carries skipped ["wifi"], because getSkipped leaves out
          // the query being sent.
          skips.add(text);
        }
      }
    }

    public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence sequence, int start, int before, int count)
    {
    }
  };

  /**
   * Created on the thread that builds the view, which lets the executor and WebView callbacks hand
   * replies back to it. Every query reply ends by either starting the next queued request or
   * clearing querying.
   */
  private Handler msgHandler = new Handler()
  {
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      default:
        return;
      case MSG_QUERY_NEW_RESULTS:
        // The result is null when the request failed, so the queue still moves on and nothing is
        // cached.
        CysatoHelpDeskSearchView.SearchResult searchResult = (CysatoHelpDeskSearchView.SearchResult)message.obj;
        if (searchResult != null)
        {
          resultCache.put(searchResult.query, searchResult);
          // A strict comparison: a result only replaces a result set with a lower number.
          if (displaySequenceNumber < message.arg1)
            renderSearchResult(message.arg1, searchResult);
        }
        if (requests.isEmpty())
        {
          querying = false;
          progress.setVisibility(View.GONE);
          return;
        }
        startQuerying();
        return;
      // Page replies are appended only if no newer result has been shown since the page was requested.
      case MSG_QUERY_UPDATE_RESULTS:
        if ((message.obj != null) && (message.arg1 >= displaySequenceNumber))
        {
          updateSearchResult((CysatoHelpDeskSearchView.SearchResultRow[])message.obj);
        }
        if (requests.isEmpty())
        {
          querying = false;
          progress.setVisibility(View.GONE);
          return;
        }
        startQuerying();
        return;
      // querying stays true here; the offline page reply comes back through onSearchReceived as a
      // new-results message, which then moves the queue on or ends it.
      case MSG_OFFLINE_SEARCH:
        performOfflineSearch(message.arg1, message.obj.toString());
      }
    }
  };

  public CysatoHelpDeskSearchView(Context context)
  {
    super(context);
    setup(null);
  }

  public CysatoHelpDeskSearchView(Context context, AttributeSet attributes)
  {
    super(context, attributes);
    setup(attributes);
  }

  public CysatoHelpDeskSearchView(Context context, AttributeSet attributes, int defStyle)
  {
    super(context, attributes, defStyle);
    setup(attributes);
  }

  /**
   * Reads android:hint from XML attributes and falls back to the built-in hint; it must run before
   * buildLayout, which puts the hint on the EditText.
   */
  private void applySettings(AttributeSet attributes)
  {
    this.hint = "How can we help?";
    if (attributes == null)
      return;
    TypedArray typedArray = getContext().obtainStyledAttributes(attributes, new int[] { android.R.attr.hint });
    TypedValue typedValue = new TypedValue();
    typedArray.getValue(0, typedValue);
    typedArray.recycle();
    // Any type other than a string keeps the default hint.
    if (typedValue.type == TypedValue.TYPE_STRING)
      this.hint = typedValue.string.toString();
  }

  /**
   * Builds [-][hh:]mm:ss[.mmm], adding hours only when there is at least one. Example: 3723004 ms
   * with millis gives hours 1→"01", minutes 2→"02", seconds 3→"03", fraction 4→"004", so
   * "01:02:03.004". Hours of 100 or more keep all their digits.
   */
  private static String formatMillis(long millis, boolean showMillis)
  {
    StringBuilder builder = new StringBuilder(12);
    if (millis < 0L)
    {
      builder.append('-');
      millis = Math.abs(millis);
    }
    if (millis / 3600000L > 0L)
    {
      String hours = "0" + millis / 3600000L;
      if (hours.length() > 2)
        hours = hours.substring(1);
      builder.append(hours);
      builder.append(":");
    }
    String minutes = "0" + millis % 3600000L / 60000L;
    builder.append(minutes.substring(-2 + minutes.length()));
    builder.append(":");
    String seconds = "0" + millis % 60000L / 1000L;
    builder.append(seconds.substring(-2 + seconds.length()));
    if (showMillis)
    {
      builder.append(".");
      String fraction = "00" + millis % 1000L;
      builder.append(fraction.substring(-3 + fraction.length()));
    }
    return builder.toString();
  }

  /**
   * Makes a JSON array string from the skipped queries. Each entry equal to the query being sent
   * is left out, while other duplicates are kept in order.
   */
  private static String getSkipped(ArrayList<String> skipped, String query)
  {
    int count = skipped.size();
    JSONArray skippedArray = new JSONArray();
    for (int j = 0; j < count; j++)
    {
      String str = skipped.get(j);
      if (!str.equals(query))
        skippedArray.put(str);
    }
    return skippedArray.toString();
  }

  /**
   * Only the first call does anything, even when defaultQuery is null, so a later setDefaultQuery
   * is never fetched. The request reuses the current sequence number, so a first default reply (1)
   * beats the initial displayed 0.
   */
  private void processDefaultQuery()
  {
    if (!this.processedDefault)
    {
      this.processedDefault = true;
      if (this.defaultQuery != null)
      {
        SearchRequest searchRequest = new SearchRequest(this.defaultQuery, this.querySequenceNumber);
        searchRequest.isDefault = true;
        searchRequest.offset = 0;
        searchRequest.limit = this.limit;
        this.requests.add(0, searchRequest);
        if (!this.querying)
          startQuerying();
      }
    }
  }

  /**
   * All three constructors run this. It builds the request client and app labels, then the layout,
   * and only outside the layout editor does it wire up listeners, the executor, the adapter and
   * the cache.
   */
  private void setup(AttributeSet attributes)
  {
    this.platformapp = null;
    this.platformappversion = null;
    this.limit = 20;
    this.context = "";
    this.mSelectionListener = null;
    this.querySequenceNumber = 1;
    this.displaySequenceNumber = 0;
    this.requests = new ArrayList<SearchRequest>(8);
    this.querying = false;
    this.minimumQueryLength = 3;
    this.processedDefault = false;
    this.defaultQuery = null;
    this.skips = new ArrayList<String>(10);
    this.series = UUID.randomUUID().toString();
    this.deviceId = null;
    this.userId = null;
    StringBuilder userAgent = new StringBuilder(1024).append("Android Cysato 1.1; ").append("OS Version: ")
        .append(System.getProperty("os.version")).append("(").append(Build.VERSION.INCREMENTAL).append(");")
        .append("OS API Level: ").append(Build.VERSION.SDK_INT).append(";Device: ").append(Build.DEVICE)
        .append("; Model: ").append(Build.MODEL).append(" (").append(Build.PRODUCT).append(")");
    this.client = new URLClient(userAgent.toString());
    // The app label and version code go out as headers with each request; a missing package info
    // only drops the version header.
    this.platformapp = getContext().getPackageManager().getApplicationLabel(getContext().getApplicationInfo()).toString();
    try
    {
      int versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
      this.platformappversion = String.valueOf(versionCode);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      this.platformappversion = null;
    }
    applySettings(attributes);
    buildLayout();
    // In the layout editor only the views exist; no executor, adapter or cache is created.
    if (!isInEditMode())
    {
      // These lookups depend on the ids set in buildLayout, so a subclass overriding it must keep
      // them. input may be missing, but list must exist.
      this.input = ((EditText)findViewById(INPUT_ID));
      if (this.input != null)
        this.input.addTextChangedListener(this.textWatcher);
      this.progress = ((ProgressBar)findViewById(PROGRESS_ID));
      this.list = ((ListView)findViewById(android.R.id.list));
      this.list.setOnScrollListener(this);
      this.inputBar = ((RelativeLayout)findViewById(INPUT_BAR_ID));
      // One worker thread, so requests never overlap, which the querying flag and the queue depend
      // on.
      this.exec = Executors.newFixedThreadPool(1);
      this.adapter = new CysatoHelpDeskSearchView.ResultsAdapter(getContext(), android.R.layout.two_line_list_item);
      this.list.setAdapter(this.adapter);
      this.list.setOnItemClickListener(this);
      // sizeOf returns the result's total match count, so the 1048576 budget limits the sum of
      // match counts across cached queries, not memory.
      this.resultCache = new LruCache<String, CysatoHelpDeskSearchView.SearchResult>(1048576)
      {
        @Override
        protected int sizeOf(String query, CysatoHelpDeskSearchView.SearchResult searchResult)
        {
          return searchResult.size;
        }
      };
      this.offlineAvailable = false;
      this.offlineReady = false;
    }
  }

  /**
   * Puts the input bar at the top with the text field and a hidden small progress spinner on its
   * right edge, and fills the rest with the result list below the bar.
   */
  protected void buildLayout()
  {
    RelativeLayout inputBarLayout = new RelativeLayout(getContext());
    inputBarLayout.setId(INPUT_BAR_ID);
    inputBarLayout.setBackgroundResource(android.R.drawable.bottom_bar);
    inputBarLayout.setPadding(0, 0, 0, 0);
    LayoutParams inputBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    inputBarParams.addRule(ALIGN_PARENT_LEFT);
    inputBarParams.addRule(ALIGN_PARENT_RIGHT);
    inputBarParams.addRule(ALIGN_PARENT_TOP);
    addView(inputBarLayout, inputBarParams);
    EditText inputText = new EditText(getContext());
    inputText.setId(INPUT_ID);
    inputText.setMaxLines(1);
    inputText.setHint(this.hint);
    LayoutParams inputParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    inputParams.addRule(ALIGN_PARENT_TOP);
    inputParams.addRule(ALIGN_PARENT_LEFT);
    inputParams.addRule(ALIGN_PARENT_RIGHT);
    inputParams.setMargins(5, 5, 5, 5);
    inputBarLayout.addView(inputText, inputParams);
    this.progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
    this.progress.setId(PROGRESS_ID);
    this.progress.setVisibility(View.GONE);
    LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    progressParams.addRule(ALIGN_RIGHT, INPUT_ID);
    progressParams.addRule(CENTER_VERTICAL);
    progressParams.setMargins(0, 0, 10, 0);
    inputBarLayout.addView(this.progress, progressParams);
    ListView listView = new ListView(getContext());
    listView.setId(android.R.id.list);
    listView.setBackgroundColor(-1);
    listView.setCacheColorHint(-1);
    LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    listParams.addRule(ALIGN_PARENT_BOTTOM);
    listParams.addRule(ALIGN_PARENT_LEFT);
    listParams.addRule(ALIGN_PARENT_RIGHT);
    listParams.addRule(BELOW, INPUT_BAR_ID);
    listParams.setMargins(5, 0, 5, 0);
    listParams.alignWithParent = true;
    addView(listView, listParams);
  }

  /**
   * Stops new tasks and drops queued messages. A request already running still finishes and may
   * post its reply afterwards.
   */
  public void destroy()
  {
    this.exec.shutdown();
    this.msgHandler.removeMessages(MSG_QUERY);
    this.msgHandler.removeMessages(MSG_QUERY_NEW_RESULTS);
    this.msgHandler.removeMessages(MSG_QUERY_UPDATE_RESULTS);
    this.msgHandler.removeMessages(MSG_OFFLINE_SEARCH);
  }

  public RelativeLayout getInputBar()
  {
    return this.inputBar;
  }

  public EditText getInputField()
  {
    return this.input;
  }

  public int getLimit()
  {
    return this.limit;
  }

  /**
   * Used for each new list row: a two-line item with the title ellipsized to one line and the
   * snippet to two.
   */
  protected View getResultLayout()
  {
    View resultView = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(android.R.layout.two_line_list_item, null);
    TextView titleView = (TextView)resultView.findViewById(android.R.id.text1);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setMaxLines(1);
    TextView snippetView = (TextView)resultView.findViewById(android.R.id.text2);
    snippetView.setEllipsize(TextUtils.TruncateAt.END);
    snippetView.setMaxLines(2);
    return resultView;
  }

  /**
   * A selection listener that returns true takes over the click; otherwise the article activity
   * opens with the row's title, id, content and base URL.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    SearchResultRow resultRow = this.adapter.getItem(position);
    if ((this.mSelectionListener == null) || (!this.mSelectionListener.onSelect(resultRow.id, resultRow.title, resultRow.url, resultRow.body)))
    {
      Intent intent = new Intent(getContext(), CysatoHelpDeskArticleViewActivity.class);
      intent.putExtra("android.intent.extra.TITLE", resultRow.title);
      intent.putExtra("android.intent.extra.UID", resultRow.id);
      intent.putExtra("android.intent.extra.STREAM", resultRow.body);
      intent.putExtra("baseurl", resultRow.url);
      // After an offline search, the article's cached index.json (in a folder named by row id)
      // supplies the content and base URL. Any read or parse error leaves the search values in
      // place.
      if (this.offlineResult)
      {
        File file = new File(this.appCacheFolder, resultRow.id);
        if (file.exists())
        {
          File indexFile = new File(file, "index.json");
          if (indexFile.exists())
          {
            try
            {
              JSONObject jsonObject = (JSONObject)new JSONTokener(ArticleCacheUpdater.getFileContentsAsString(indexFile)).nextValue();
              JSONObject jsonData = jsonObject.getJSONObject("data");
              intent.putExtra("android.intent.extra.STREAM", jsonData.getString("content"));
              intent.putExtra("baseurl", jsonData.getString("baseurl"));
            }
            catch (Exception e)
            {
              // keep the content from the search result
            }
          }
        }
      }
      intent.putExtra("com.cysato.android.KEY_APPID", this.appId);
      getContext().startActivity(intent);
      return;
    }
  }

  void onOfflineReady()
  {
    this.offlineReady = true;
  }

  /**
   * Fires on every scroll, so it acts only when the last row is visible, nothing is in flight, and
   * loaded rows (offset) are fewer than the total (size).
   */
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    if (firstVisibleItem + visibleItemCount != totalItemCount)
      return;
    if ((this.adapter == null) || (this.adapter.currentResults == null) || (this.querying) || (this.adapter.currentResults.offset >= this.adapter.currentResults.size))
      return;
    // fetch the next page of the displayed results
    SearchRequest searchRequest = new SearchRequest(this.adapter.currentResults.query, this.querySequenceNumber);
    searchRequest.offset = this.adapter.currentResults.offset;
    // The page is the remaining count capped at 10. Example: size 57 with offset 20 asks for 10
    // rows from 20; size 25 with offset 20 asks for 5.
    searchRequest.limit = (-this.adapter.currentResults.offset + this.adapter.currentResults.size);
    if (searchRequest.limit > 10)
      searchRequest.limit = 10;
    this.requests.add(0, searchRequest);
    startQuerying();
  }

  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
  }

  /**
   * Called from the offline page's JavaScript bridge, not on the UI thread, so it only parses and
   * posts. Offline replies are always treated as a new result set.
   */
  void onSearchReceived(String sequenceNumber, String query, String response)
  {
    Message resultMessage = Message.obtain();
    resultMessage.what = MSG_QUERY_NEW_RESULTS;
    resultMessage.arg1 = Integer.valueOf(sequenceNumber);
    try
    {
      processSearchResults(0, query, response, resultMessage);
      // Set only when parsing succeeded; a failed parse posts a null result.
      this.offlineResult = true;
    }
    catch (Exception e)
    {
    }
    this.msgHandler.sendMessageDelayed(resultMessage, 1L);
  }

  /**
   * JSONObject.quote wraps and escapes the query as a JavaScript string literal, so quotes or
   * backslashes in it cannot break the injected call.
   */
  void performOfflineSearch(int sequenceNumber, String query)
  {
    offlineSearch.loadUrl("javascript:sequenceSearch(\"" + sequenceNumber + "\", " + JSONObject.quote(query) + ");");
  }

  /**
   * Fills resultMessage from a JSON reply holding a "suggestions" array. With offset > 0, it
   * yields rows to append; otherwise it yields a new SearchResult. Any missing field throws, and
   * callers treat that as a failed request.
   */
  void processSearchResults(int offset, String query, String response, Message resultMessage)
      throws Exception
  {
    JSONObject jsonResponse = (JSONObject) new JSONTokener(response).nextValue();
    JSONArray suggestionsArray = jsonResponse.getJSONArray("suggestions");
    if (offset > 0)
    {
      // processing update to results
      SearchResultRow[] rows = new SearchResultRow[suggestionsArray.length()];
      for (int i = 0; i < suggestionsArray.length(); i++)
      {
        JSONObject suggestion = suggestionsArray.getJSONObject(i);
        JSONObject data = suggestion.getJSONObject("data");
        SearchResultRow row = new SearchResultRow();
        rows[i] = row;
        row.id = data.getString("id");
        row.title = suggestion.getString("value");
        row.url = data.getString("url");
        row.body = data.getString("body");
        row.baseurl = data.getString("baseurl");
        row.plain = data.getString("plain");
        row.header = Html.fromHtml(row.title);
        row.snippet = Html.fromHtml(row.body);
      }
      resultMessage.obj = rows;
      // Switches the message type so the handler appends these rows instead of replacing the
      // result set.
      resultMessage.what = MSG_QUERY_UPDATE_RESULTS;
      return;
    }
    else
    {
      // processing new result set
      int resultCount = Integer.valueOf(jsonResponse.getInt("count")).intValue();
      int offsetStart = Integer.valueOf(jsonResponse.getInt("start")).intValue();
      // Sized by the total match count, not by the rows received. Example: count 57 with 20
      // suggestions leaves 37 null slots for later pages, and offset is set to 20. More
      // suggestions than count throws.
      SearchResultRow[] rows = new SearchResultRow[resultCount];
      if (suggestionsArray.length() > 0)
      {
        for (int i = 0; i < suggestionsArray.length(); i++)
        {
          JSONObject suggestion = suggestionsArray.getJSONObject(i);
          JSONObject data = suggestion.getJSONObject("data");
          SearchResultRow row = new SearchResultRow();
          rows[i] = row;
          row.id = data.getString("id");
          row.title = suggestion.getString("value");
          row.url = data.getString("url");
          row.body = data.getString("body");
          row.baseurl = data.getString("baseurl");
          row.plain = data.getString("plain");
          row.header = Html.fromHtml(row.title);
          row.snippet = Html.fromHtml(row.body);
        }
      }
      SearchResult result = new SearchResult(resultCount, offsetStart, rows, query, suggestionsArray.length());
      resultMessage.obj = result;
    }
  }

  protected void renderResult(View resultView, SearchResultRow result)
  {
  }

  /**
   * Swaps the adapter's set by reference and records its number, which later replies are compared
   * against.
   */
  void renderSearchResult(int sequenceNumber, SearchResult result)
  {
    this.adapter.currentResults = result;
    this.displaySequenceNumber = sequenceNumber;
    this.adapter.notifyDataSetChanged();
  }

  /**
   * Rejects a null or blank id. Only while no device id is known does it load or create one in the
   * per-app database and try to set up offline search.
   */
  public boolean setAppId(String appId)
  {
    if ((appId != null) && (!"".equals(appId.trim())))
    {
      this.appId = appId;
      if (this.deviceId == null)
      {
        DbAdapter dbAdapter = new DbAdapter(getContext(), appId);
        try
        {
          dbAdapter.open();
          this.deviceId = dbAdapter.getProperty("com.cysato.android.KEY_DEVICEID");
          if (this.deviceId == null)
          {
            this.deviceId = UUID.randomUUID().toString();
            dbAdapter.saveProperty("com.cysato.android.KEY_DEVICEID", this.deviceId);
          }
        }
        finally
        {
          dbAdapter.close();
        }
        // Offline search is set up only if cache/Cysato/<appId>/offlineindex.html exists.
        if (this.offlineSearch == null)
        {
          File cacheFolder = new File(getContext().getCacheDir(), "Cysato");
          if (cacheFolder.exists())
          {
            this.appCacheFolder = new File(cacheFolder, appId);
            if (this.appCacheFolder.exists())
            {
              File offlineIndex = new File(this.appCacheFolder, "offlineindex.html");
              if (offlineIndex.exists())
                setupOffline(offlineIndex);
            }
          }
        }
      }
      return true;
    }
    return false;
  }

  /**
   * The value is stored trimmed, and null is allowed; a null or empty context is left out of
   * requests.
   */
  public boolean setContext(String context)
  {
    this.context = context;
    if (this.context != null)
      this.context = this.context.trim();
    return true;
  }

  public void setDefaultQuery(String defaultQuery)
  {
    this.defaultQuery = defaultQuery;
    processDefaultQuery();
  }

  /**
   * Not validated; -1 makes typed and default requests omit both limit and offset.
   */
  public void setLimit(int limit)
  {
    this.limit = limit;
  }

  /**
   * Values below 1 are refused and leave the current minimum of 3 or the last accepted value.
   */
  public boolean setMinimumQueryLength(int minimumQueryLength)
  {
    if (minimumQueryLength >= 1)
    {
      this.minimumQueryLength = minimumQueryLength;
      return true;
    }
    return false;
  }

  public void setSelectionListener(SelectionListener selectionListener)
  {
    this.mSelectionListener = selectionListener;
  }

  public void setUser(String userId)
  {
    this.userId = userId;
  }

  /**
   * Returns true only for a non-null id that is not all whitespace, and stores nothing; the id
   * sent with requests comes from setUser.
   */
  public boolean setUserID(String userId)
  {
    boolean valid = false;
    if ((userId != null) && (!"".equals(userId.trim())))
      valid = true;
    return valid;
  }

  /**
   * Loads the offline index page into a zero-size WebView that is attached to the layout, with
   * JavaScript on. The page reports results through the object registered as "handler", and
   * offlineReady is set only once the page finishes loading.
   */
  void setupOffline(File indexFile)
  {
    this.offlineAvailable = true;
    this.offlineSearch = new WebView(getContext());
    this.offlineSearch.getSettings().setJavaScriptEnabled(true);
    this.offlineSearch.setWebViewClient(new OfflineWebViewClient());
    LayoutParams offlineParams = new LayoutParams(0, 0);
    offlineParams.addRule(ALIGN_PARENT_TOP);
    offlineParams.addRule(ALIGN_PARENT_LEFT);
    addView(this.offlineSearch, offlineParams);
    // called from the offline search page with the search results
    Object callbackObject = new Object()
    {
      @JavascriptInterface
      public void onSearch(String sequenceNumber, String query, String data)
      {
        onSearchReceived(sequenceNumber, query, data);
      }
    };
    //noinspection AndroidJavascriptInterface
    this.offlineSearch.addJavascriptInterface(callbackObject, "handler");
    this.offlineSearch.loadUrl(indexFile.toURI().toString());
  }

  /**
   * Requires at least one queued request, since remove(0) throws on an empty list. It sends the
   * newest, drops the others, attaches the skipped list and shows the spinner.
   */
  void startQuerying()
  {
    SearchRequest request = this.requests.remove(0);
    this.requests.clear();
    this.querying = true;
    if (this.skips.size() > 0)
    {
      request.setSkipped(getSkipped(this.skips, request.getQuery()));
      this.skips.clear();
    }
    this.exec.execute(request);
    this.progress.setVisibility(View.VISIBLE);
  }

  /**
   * Copies page rows into the shown set's free slots from offset onward and stops at the array
   * end. Example: length 57, offset 50 and 10 rows copies 7, which moves offset to 57.
   */
  void updateSearchResult(SearchResultRow[] rows)
  {
    int i = 0;
    while (i < rows.length)
    {
      if (adapter.currentResults.offset + i == adapter.currentResults.results.length)
        break;
      adapter.currentResults.results[(adapter.currentResults.offset + i)] = rows[i];
      i++;
    }
    adapter.currentResults.offset += i;
    adapter.notifyDataSetChanged();
  }

  /**
   * Hook for subclasses: returning true makes getView pass each row to renderResult instead of
   * setting the two text views.
   */
  protected boolean willRenderResult()
  {
    return false;
  }

  /**
   * Return true from onSelect to handle the selection; false lets the view open its article
   * activity.
   */
  public static abstract interface SelectionListener
  {
    public abstract boolean onSelect(String id, String title, String url, String content);
  }

  public static abstract interface ErrorListener
  {
    public abstract void onSearchRequestFailed();
  }

  public class SearchResultRow
  {
    String baseurl;
    String body;
    /**
     * header and snippet are title and body turned from HTML into styled text when the reply is
     * parsed.
     */
    Spanned header;
    String id;
    String plain;
    Spanned snippet;
    String title;
    String url;

    SearchResultRow()
    {
    }

    public String getBaseURL()
    {
      return this.baseurl;
    }

    public String getContent()
    {
      return this.body;
    }

    public String getId()
    {
      return this.id;
    }

    public String getTitle()
    {
      return this.title;
    }

    public String getURL()
    {
      return this.url;
    }
  }

  /**
   * Keeps no rows of its own; it reads currentResults, and its count is the loaded rows (offset),
   * so unfilled slots of the array are never shown.
   */
  class ResultsAdapter extends ArrayAdapter<SearchResultRow>
  {
    Context context;
    SearchResult currentResults;
    long lastTime;

    ResultsAdapter(Context context, int resource)
    {
      super(context, resource);
      this.context = context;
      this.currentResults = null;
    }

    public int getCount()
    {
      if (this.currentResults == null)
        return 0;
      return this.currentResults.offset;
    }

    public CysatoHelpDeskSearchView.SearchResultRow getItem(int index)
    {
      CysatoHelpDeskSearchView.SearchResultRow resultRow = null;
      if (this.currentResults != null)
      {
        if ((index >= 0) && (index < this.currentResults.offset))
          resultRow = this.currentResults.results[index];
      }
      return resultRow;
    }

    public long getItemId(int position)
    {
      return -1L;
    }

    /**
     * Compares by identity over loaded rows only, and returns 0 when the row is not found.
     */
    public int getPosition(CysatoHelpDeskSearchView.SearchResultRow resultRow)
    {
      if (this.currentResults != null)
      {
        for (int j = 0; j < this.currentResults.offset; j++)
        {
          if (this.currentResults.results[j] == resultRow)
            return j;
        }
      }
      return 0;
    }

    /**
     * Reuses convertView when given; a null row leaves the recycled text as it was.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      if (convertView == null)
        convertView = getResultLayout();
      CysatoHelpDeskSearchView.SearchResultRow resultRow = getItem(position);
      if (willRenderResult())
      {
        renderResult(convertView, resultRow);
        return convertView;
      }
      TextView titleView = (TextView)convertView.findViewById(android.R.id.text1);
      TextView snippetView = (TextView)convertView.findViewById(android.R.id.text2);
      if (resultRow != null)
      {
        titleView.setText(resultRow.header);
        snippetView.setText(resultRow.snippet);
      }
      return convertView;
    }
  }

  /**
   * One search call, run on the executor; its reply goes to msgHandler as a message tagged with
   * sequenceNumber.
   */
  class SearchRequest
  implements Runnable
  {
    /**
     * -1 in limit or offset means unset; both must be set for paging parameters to be sent.
     */
    int limit;
    int offset;
    String query;
    String skipped;
    int sequenceNumber;
    boolean isDefault;

    SearchRequest(String query, int sequenceNumber)
    {
      this.query = query;
      this.sequenceNumber = sequenceNumber;
      this.skipped = null;
      this.isDefault = false;
      this.limit = -1;
      this.offset = -1;
    }

    String getQuery()
    {
      return this.query;
    }

    /**
     * Posts a form-encoded body with the app id, query and optional context, skipped list and
     * paging, plus headers for the series, sequence number, device, user and app.
     */
    public void run()
    {
      Message resultMessage = Message.obtain();
      resultMessage.what = MSG_QUERY_NEW_RESULTS;
      resultMessage.arg1 = this.sequenceNumber;
      String url = "https://api.cysato.com/lightningdesk/search";
      try
      {
        StringBuilder body = new StringBuilder(300);
        body.append("app=");
        body.append(URLEncoder.encode(appId));
        body.append("&query=");
        body.append(URLEncoder.encode(query));
        if ((context != null) && (!"".equals(context)))
        {
          body.append("&context=");
          body.append(URLEncoder.encode(context));
        }
        if (this.skipped != null)
        {
          body.append("&skipped=");
          body.append(URLEncoder.encode(this.skipped));
        }
        if ((this.limit != -1) && (this.offset != -1))
        {
          body.append("&limit=");
          body.append(String.valueOf(this.limit));
          body.append("&offset=");
          body.append(String.valueOf(this.offset));
        }
        HashMap<String,String> headers = new HashMap<String,String>(10);
        headers.put("X-Cysato-Platform-Version", "Android 2.5.0");
        headers.put("X-Cysato-Series-ID", series);
        headers.put("X-Cysato-Sequence-ID", String.valueOf(sequenceNumber));
        if (this.isDefault)
          headers.put("X-Cysato-Default-Query", "1");
        if (CysatoHelpDeskSearchView.this.deviceId != null)
          headers.put("X-Cysato-Device-ID", CysatoHelpDeskSearchView.this.deviceId);
        if (CysatoHelpDeskSearchView.this.userId != null)
          headers.put("X-Cysato-User-ID", CysatoHelpDeskSearchView.this.userId);
        headers.put("X-Cysato-App-Name", CysatoHelpDeskSearchView.this.platformapp);
        if (CysatoHelpDeskSearchView.this.platformappversion != null)
          headers.put("X-Cysato-App-Version", CysatoHelpDeskSearchView.this.platformappversion);
        headers.put("X-Cysato-Device-Info", CysatoCore.getDeviceInfo());
        URLClient urlClient = CysatoHelpDeskSearchView.this.client;
        String requestBody = body.toString();
        String response = urlClient.executePost(url, requestBody, headers);
        // Written from the worker thread; it marks the new reply as online, so onItemClick ignores
        // cached article files.
        offlineResult = false;
        processSearchResults(offset, query, response, resultMessage);
      }
      catch (Exception e)
      {
        // Only first-page requests fall back to the offline page. Other failures post a message
        // with no result, which still moves the queue on.
        if (offlineReady && offset == 0)
        {
          // fall back to the offline search index
          resultMessage.what = CysatoHelpDeskSearchView.MSG_OFFLINE_SEARCH;
          resultMessage.obj = query;
        }
      }
      msgHandler.sendMessageDelayed(resultMessage, 1L);
    }

    void setSkipped(String skipped)
    {
      this.skipped = skipped;
    }
  }

  /**
   * size is the total match count and the length of results, start is the server's start value,
   * and offset is how many rows have been loaded so far.
   */
  class SearchResult
  {
    String query;
    CysatoHelpDeskSearchView.SearchResultRow[] results;
    int size;
    int start;
    int offset;

    SearchResult(int size, int start, CysatoHelpDeskSearchView.SearchResultRow[] results, String query, int offset)
    {
      this.query = query;
      this.results = results;
      this.size = size;
      this.start = start;
      this.offset = offset;
    }
  }

  /**
   * Marks offline search ready once the index page has loaded; before then, failed requests are
   * not sent offline.
   */
  class OfflineWebViewClient extends WebViewClient
  {
    OfflineWebViewClient()
    {
    }

    @Override
    public void onPageFinished(WebView view, String url) 
    {
      CysatoHelpDeskSearchView.this.onOfflineReady();
    }
  }
}
