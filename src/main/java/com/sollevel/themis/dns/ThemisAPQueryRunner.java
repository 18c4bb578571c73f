/*
 * Runs batches of prepared DNS queries off the caller's thread and passes the finished workers to
 * a response processor. sendDnsQuery posts an APQueryEvent to this singleton handler thread.
 * onEvent unpacks it, and processQueries wraps each APQueryData in a ThemisDnsWorker and submits
 * it to a shared fixed pool. It then polls until every worker reports done or about eight seconds
 * pass, and calls processResponses with the workers and the batch start time. Each worker retries
 * its query up to MAX_RETRIES times and records success, the response text and a done flag that
 * the poller reads.
 */
package com.sollevel.themis.dns;

import com.cytaren.themis.dns.JniHelper;
import com.sollevel.themis.DNSUtil;
import com.sollevel.themis.ThemisAPRequest;
import com.sollevel.themis.cellular.ThemisCNRequest;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassHandlerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs prepared AP DNS queries on a worker pool and hands the results to a response processor.
 */
public class ThemisAPQueryRunner extends iPassHandlerThread
{
    private static String TAG = "OM.ThemisDns.APQueryRunner";

    public static int MAX_RETRIES = 3;          // maximum number of retries
    /**
     * Total time budget that is split across retries; the first attempt gets DNS_REQ_TIMEOUT /
     * MAX_RETRIES, which is 2000 ms with the defaults.
     */
    public static int DNS_REQ_TIMEOUT = 6000; // In milliseconds
    public static int MAX_THREADS_IN_POOL = 3;

    /**
     * The pool is created once in the static initializer, so changing MAX_THREADS_IN_POOL later
     * does not resize it. With three threads, a fourth query in a batch waits for a free thread.
     */
    private static final ExecutorService mDnsWorkerPool = Executors.newFixedThreadPool(MAX_THREADS_IN_POOL);

    private static ThemisAPQueryRunner mInstance;
    /**
     * Lazily creates the single runner; synchronized so that two first callers cannot each build
     * and start a thread.
     */
    public static synchronized ThemisAPQueryRunner getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new ThemisAPQueryRunner();
        }
        return mInstance;
    }

    @Override
    protected void onEvent(AbstractEvent evt)
    {
        try
        {
            // Matches the class exactly, so subclasses of APQueryEvent and all other events are
            // ignored. Any exception during processing is logged rather than propagated.
            if (evt != null && evt.getClass().equals(APQueryEvent.class))
            {
                APQueryEvent APQueryEvent = (APQueryEvent) evt;
                processQueries(APQueryEvent.mApQueryData, APQueryEvent.mThemisAPQueryResponseProcessor);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "raised exception while processing event:", ex.getMessage());
        }
    }

    private ThemisAPQueryRunner()
    {
        super(TAG);
        // Starts the handler thread as soon as the singleton is built, so events posted by
        // sendDnsQuery get handled.
        super.start();
    }

    /**
     * Returns true once the event is queued, not when the queries finish; results reach the
     * processor later on the runner's thread.
     */
    public boolean sendDnsQuery(List<APQueryData> apQueryList, ThemisAPQueryResponseProcessor themisAPQueryResponseProcessor)
    {
        boolean sent = false;
        try
        {
            postEvent(new APQueryEvent(apQueryList, themisAPQueryResponseProcessor));
            sent = true;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        return sent;
    }

    class APQueryEvent extends AbstractEvent {
        public final List<APQueryData> mApQueryData;
        public final ThemisAPQueryResponseProcessor mThemisAPQueryResponseProcessor;
        public APQueryEvent(List<APQueryData> apQueryList, ThemisAPQueryResponseProcessor themisAPQueryResponseProcessor)
        {
            super("APQueryEvent");
            mApQueryData = apQueryList;
            mThemisAPQueryResponseProcessor = themisAPQueryResponseProcessor;
        }
    }

    /**
     * Blocks the runner's thread for up to about eight seconds per batch while the pool threads do
     * the DNS work.
     */
    private void processQueries(List<APQueryData> apQueryList,ThemisAPQueryResponseProcessor processor)
    {
        List<ThemisDnsWorker> workerList = new LinkedList<ThemisDnsWorker>();
        // Taken before any submission and passed to processResponses as the batch start time.
        long startTime = System.currentTimeMillis();
        for(APQueryData apQueryData : apQueryList)
        {
            ThemisDnsWorker worker = new ThemisDnsWorker(apQueryData);
            workerList.add(worker);
            submitWork(worker);
        }
        waitForWorkers(workerList);
        Log.v(TAG, "Wait over for all queries, initiating response processing...");

        // Called even when the wait timed out, so some workers may still be unfinished; isDone and
        // isSuccessful tell them apart.
        processor.processResponses(workerList, startTime);
    }

    private void submitWork(ThemisDnsWorker worker)
    {
        try
        {
             // A rejected submission is only logged. That worker never sets its done flag, so
             // waitForWorkers then runs to its full limit.
             mDnsWorkerPool.submit(worker);
        }
        catch(Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    private void waitForWorkers(List<ThemisDnsWorker> workerList)
    {
        // Polls at most eight times, sleeping one second before each check; an interrupt ends the
        // wait early.
        int i=0;
        while(i < 8)
        {
            try
            {
                Thread.sleep(1000);
                if(areAllWorkersDone(workerList))
                    break;
                Log.v(TAG, "waitForWorkers sleepCount:" ,i);
            }
            catch(InterruptedException ie){Log.e(TAG, ie.getMessage()); break;}
            i++;
        }
    }

    private boolean areAllWorkersDone(List<ThemisDnsWorker>workerList)
    {
        // An empty list counts as done, and the loop stops at the first worker still running.
        boolean done = true;
        for(ThemisDnsWorker worker : workerList)
        {
             done &= worker.isDone(); // boolean AND
             if(!done)
                 break;
        }
        return done;
    }

    /**
     * Bundles one query's header, its prepared query text, and the AP and cellular request lists
     * it was built from. Workers expose these to the response processor.
     */
    static class APQueryData
    {
        private final JniHelper.ThemisMessageHeader mHeader;
        private final JniHelper.PreparedQuery mPreparedQuery;
        private final JniHelper.AccessPoint[] mAccessPoints;
        private final JniHelper.CellularNetwork[] mCellularNetworks;
        ArrayList<ThemisAPRequest> mRequestList;
        ArrayList<ThemisCNRequest> mCNRequestList;

        APQueryData(JniHelper.ThemisMessageHeader header, JniHelper.PreparedQuery preparedQuery, JniHelper.AccessPoint[] accessPoints,
                    ArrayList<ThemisAPRequest> requsetList, JniHelper.CellularNetwork[] cellularNetworks,
                    ArrayList<ThemisCNRequest> cnRequestList)
        {
            mHeader = header;
            mPreparedQuery = preparedQuery;
            mAccessPoints = accessPoints;
            mRequestList = requsetList;
            mCNRequestList = cnRequestList;
            mCellularNetworks = cellularNetworks;
        }
    }

    /**
     * Runs one query on a pool thread. mDone is set in a finally block, so the poller sees
     * completion even when processQuery throws.
     */
    static class ThemisDnsWorker implements Callable<APQueryData>
    {
        APQueryData mQueryData;
        private boolean mSuccess = false;
        private boolean mDone = false;
        private String mResponse = new String();

        private ThemisDnsWorker(APQueryData apQueryData)
        {
            mQueryData = apQueryData;
        }

        public boolean isSuccessful()
        {
            // Success needs both a positive send result and a non-empty response.
            return mSuccess && !StringUtil.isNullOrEmpty(mResponse);
        }

        public boolean isDone()
        {
           return mDone;
        }

        public String getResponse()
        {
            return mResponse;
        }

        public JniHelper.ThemisMessageHeader getHeader()
        {
            return mQueryData.mHeader;
        }

        private void processQuery()
        {
            if(mQueryData == null || mQueryData.mPreparedQuery == null || StringUtil.isNullOrEmpty(mQueryData.mPreparedQuery.query))
            {
               mSuccess = false;
               Log.i(TAG, "Query data not proper...");
               return;
            }

            JniHelper.PreparedQuery query = mQueryData.mPreparedQuery;
            Log.i(TAG,  "accessPoints = ", Arrays.toString(mQueryData.mAccessPoints));
            StringBuilder response = new StringBuilder();
            DNSUtil dnsUtil = new DNSUtil();
            // With the defaults, attempt one uses 6000/3 = 2000 ms. After a failure the worker
            // sleeps 500 ms, and the next timeout is 2000 + j*1000 - 500. That gives 1500 ms for
            // the second attempt and 2500 ms for the third.
            int timeout = DNS_REQ_TIMEOUT/MAX_RETRIES;
            for(int j = 0; j < MAX_RETRIES; j++)
            {
                // The same StringBuilder is passed to every attempt and is only read after a
                // successful send.
                mSuccess = dnsUtil.sendDNSRequest(query.query, timeout, response);
                if(mSuccess)
                {
                    mResponse = response.toString();                     
                    break;
                }
                try
                {
                    // An interrupt during this pause is logged, and the loop goes on to the next
                    // attempt.
                    Thread.sleep(500);
                    timeout = DNS_REQ_TIMEOUT / MAX_RETRIES + j*1000 - 500;
                }
                catch (InterruptedException e)
                {
                    Log.e(TAG, e.getMessage());
                }
            }
            return;
        }

        public ArrayList<ThemisAPRequest> getAPRequestList()
        {
            return mQueryData.mRequestList;
        }

        public ArrayList<ThemisCNRequest> getCNRequestList()
        {
            return mQueryData.mCNRequestList;
        }

        public APQueryData call()
        {
            try
            {
               processQuery();
            }
            catch(Exception e)
            {
                Log.e(TAG, e.getMessage());
            }
            finally
            {
                mDone = true;
            }
            return mQueryData;
        }
    }


}
