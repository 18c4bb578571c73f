/*
 * Measures download throughput for a speed test by reading the body of the first URL passed to the
 * task and counting bytes and nanoseconds. onPreExecute and downloadFile share a static counter of
 * running download tasks: each task increments it before starting and decrements it when it ends,
 * so only the last task to finish reports 100% progress. While reading, progress goes to the
 * listener at most about once a second. The run ends when the stream runs out, when the elapsed
 * time passes the timeout, or when the task is cancelled. onPostExecute then passes bytes, time
 * and status to the listener.
 */
package com.fendatro.smartconnect.connection.speedtest;

import com.sollevel.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class DownloadTestAsyncTask extends ConnectionQualityAsync<URL, Integer, ConnectionQualityResult> {
    private static String TAG = "OM.DownloadAsyncTask";
    private final long mTimeoutInSeconds;
    private DownloadListenerInterface mDownloadCallbackInterface;
    /**
     * Static, so all download tasks in the process share this count; a cancel resets it to zero
     * for all of them.
     */
    private static final AtomicInteger mTaskCount = new AtomicInteger();

    public DownloadTestAsyncTask(DownloadListenerInterface callbackInterface, long downloadTimeout) {
        mDownloadCallbackInterface = callbackInterface;
        mTimeoutInSeconds = downloadTimeout;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Counted here on the calling thread, before background work starts, so the decrement in
        // downloadFile can tell whether other downloads are still running.
        mTaskCount.getAndIncrement();
    }

    @Override
    protected ConnectionQualityResult doInBackground(URL... urls) {

        // Only the first URL is downloaded; any others are ignored.
        return downloadFile(urls[0]);
    }

    @Override
    protected void onPostExecute(ConnectionQualityResult result) {

        super.onPostExecute(result);

        if (mDownloadCallbackInterface != null) {
            long data = 0L;
            long time = 0L;
            boolean statusResult = false;
            // A cancelled download returns null, so the listener gets zero bytes, zero time and a
            // false status.
            if (result != null) {
                data = result.getDataBytes();
                time = result.getTimeTaken();
                statusResult = result.getStatus();
            }
            Log.i(TAG, "download data: ",  Long.toString(data),
                    "timeTaken: ",  Long.toString(time),
                    "result: ", Boolean.toString(statusResult));

            mDownloadCallbackInterface.onDownloadTestComplete(data, time, statusResult);
        }
    }

    /***
     * Downloads the file from the specified url
     * @param url - url of file to be downloaded
     * @return result of this download and time taken
     */
    private ConnectionQualityResult downloadFile(URL url) {

        Log.i(TAG, "downloadFile: ", url.toString());

        long downloadTime = 0;
        long dataSizeInBytes = 0L;
        HttpURLConnection urlConnection = null;

        boolean success = true;

        try {

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(4 * 1000); // milliseconds.
            urlConnection.connect();

            BufferedInputStream is = new BufferedInputStream(urlConnection.getInputStream());
            ByteArrayOutputStream out;

            int dataLength = urlConnection.getContentLength();
            byte[] b = new byte[1024 * 4];
            int n;
            int progress;
            boolean progressReported = false;

            long startTime = System.nanoTime();
            long progressTime = startTime;

            // Reads up to 4 KB per call until read returns a value of zero or less.
            while ((n = is.read(b)) > 0) {

                if (progressReported) {
                    progressTime = System.nanoTime();
                }
                // A new buffer is made and closed for each chunk, so memory does not grow with the
                // download; only the running byte count is kept.
                out = new ByteArrayOutputStream();
                out.write(b, 0, n);
                dataSizeInBytes += n;

                    long now = System.nanoTime();
                    final long elapsed = now - startTime;
                    downloadTime = elapsed;
                    // Percent is computed with long division, for example 250,000 of 1,000,000
                    // bytes gives 25,000,000 / 1,000,000 = 25.
                    long progressPercent = 100 * dataSizeInBytes;
                    progressPercent /= dataLength;
                    progress = (int) progressPercent;

                    // toSeconds truncates, so with a 10 s timeout, 10.9 s elapsed gives 10 and
                    // reading continues, while 11.0 s gives 11 and the download stops.
                    long elapsedInSeconds = TimeUnit.NANOSECONDS.toSeconds(elapsed);
                if (elapsedInSeconds > mTimeoutInSeconds){
                    Log.i(TAG, "download timeout");

                    // The counter is decremented here because this path returns before the
                    // decrement at the end of the method, so each task still decrements exactly
                    // once.
                    onDownloadProgress(dataSizeInBytes,elapsed, getDeltaProgress(mTaskCount.getAndDecrement(), progress ));

                    closeInputStream(is);

                    closeOutputStream(out);

                    // a timeout does not fail the result
                    return new ConnectionQualityResult(dataSizeInBytes, elapsed, true);
                }

                // progressTime is reset on the read that follows a report, so the first report
                // comes 1 s after start and later ones about 1 s after the previous report.
                long durationNanoseconds = now - progressTime;
                boolean reportProgress = TimeUnit.NANOSECONDS.toSeconds(durationNanoseconds) >= 1;

                if (reportProgress) {

                    onDownloadProgress(dataSizeInBytes,elapsed,progress);
                }
                // once progress was reported, the next interval starts at the following read
                progressReported = reportProgress;

                closeOutputStream(out);
                if (isCancelled()) {
                    Log.i(TAG, "cancelled download");

                    //reset the counter and completely cancel this download test
                    mTaskCount.set(0);

                    // Returns before the end-of-method decrement; the set to zero above replaces
                    // it.
                    closeInputStream(is);
                    return null;
                }
            }

            // Measured after the last read, so the time covers the whole download.
            downloadTime = System.nanoTime() - startTime;

            closeInputStream(is);
        }
        catch (IOException ioe) {

            // An IOException after some data arrived still counts as success, and the partial
            // bytes and time are reported; the same holds for OutOfMemoryError.
            if (dataSizeInBytes == 0) {
                success = false;
            }
            Log.e(TAG, String.format("IOException", ioe.getMessage()));

        } catch (OutOfMemoryError e) {
            if (dataSizeInBytes == 0) {
                success = false;
            }
            Log.e(TAG, String.format("OutOfMemoryError", e.getMessage()));

        } finally {

            if (urlConnection != null) {
                urlConnection.disconnect();
           }
        }

        // the last running download task reports completion
        if (mTaskCount.getAndDecrement() == 1) {
            // getAndDecrement returning 1 means this task was the last one running.
            onDownloadProgress(dataSizeInBytes, downloadTime, 100);
        }

        return new ConnectionQualityResult(dataSizeInBytes, downloadTime, success);
    }

    /**
     * Close errors are logged and swallowed so they cannot replace the measured result.
     */
    private void closeInputStream(BufferedInputStream istream) {

        try {
            if (istream != null){
                istream.close();
            }
        }catch (Exception e) {
            Log.e(TAG, "Exception:", e.getMessage());
        }
    }
    private void closeOutputStream(ByteArrayOutputStream ostream) {
        try {
            if (ostream != null){
                ostream.close();
            }
        }catch (Exception e) {
            Log.e(TAG, "Exception:", e.getMessage());
        }
    }

    private void onDownloadProgress(long downloadData,  long downloadTimeTaken, int percentDone) {

        if (mDownloadCallbackInterface != null) {
            mDownloadCallbackInterface.onDownloadProgress(downloadData,downloadTimeTaken, percentDone);
        }
    }
}
