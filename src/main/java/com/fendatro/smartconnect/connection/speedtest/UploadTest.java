package com.fendatro.smartconnect.connection.speedtest;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.sollevel.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/*
 * This is an internal test class it is package restricted.
 */
class UploadTest {
    private static String TAG = "OM.UploadTest";

    // extra time for waiting for the stream to be drained. this time is added to the upload time
    // out period i.e if upload time occurs in 5 seconds, 2 extra seconds to wait for the stream to be drained.
    private static final int EXTRA_TIME_IN_SEC = 2;

    private UploadTestAsyncTask mUploadTestAsyncTask;
    private Timer mUploadTimer;
    private final Handler mHandler;
    private UploadListenerInterface mUploadInterface;
    private PeriodicRunnable mPeriodicRunnable;

    private int mUploadPercent;
    private int mSizeInBytes = 0; // send this much data to upload server
    private long mUploadTimeInNano;
    private long mBytesUploaded; // bytes written to the upload stream so far
    private final int mTimeoutInSeconds;  //using to upload timeout and async task timeout

    /**
     * constructor of this class to initialise all necessary fields
     * @param context to set the Handler to dispatch loop
     * @param sizeBytes size of data to uploaded
     * @param timeoutInSeconds upload timeout
     * @param uploadIface callback interface to give back the result and progress
     */
    public UploadTest(Context context, int sizeBytes, int timeoutInSeconds, UploadListenerInterface uploadIface) {
        mHandler = new Handler(context.getMainLooper());
        mUploadInterface = uploadIface;
        mSizeInBytes = sizeBytes;
        mTimeoutInSeconds = timeoutInSeconds;
        mUploadTestAsyncTask = new UploadTestAsyncTask();
        mPeriodicRunnable = new PeriodicRunnable();
        mUploadTimer = new Timer();
        mUploadPercent = 0;
        mUploadTimeInNano = 0;
        mBytesUploaded = 0;
    }

    /**
     * triggered on the completion of upload test, if the upload test timed out before
     * upload is complete and if the upload test completed successfully.
     * @param dataSize size of the data uploaded
     * @param timeTaken time taken to upload the data
     * @param result result of the upload test
     */
    private void onTestCompleted(final long dataSize, final long timeTaken,
                                 final boolean result) {
        if (mUploadInterface != null) {
            mUploadInterface.onUploadTestComplete(dataSize, timeTaken, result);
        } else {
            Log.i(TAG, "Callback interface is null");
        }
    }

    /**
     * called to start the upload test
     * The timer is kept slightly greater than by adding 2 extra seconds than the requested
     * timeout so that hopefully the upload will stop based on the timeout parameter
     *
     * first starts the asyntask to generate upload result
     * then start the timer to get the callback again,
     * that checks the timeout and based on that returning the error or time exec back to the caller.
     * @param urlStr url of the upload server
     * @return returns the AsyncTask back
     */
    public ConnectionQualityAsync<URL, Integer, ConnectionQualityResult> testStart(URL urlStr) {
        // The task is started before the waiting timer so that get has a running task to wait on.
        mUploadTestAsyncTask.executeOnExecutor(new URL[]{urlStr});

        // start timer that waits for the result of the upload task
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                long startTime = System.nanoTime();

                ConnectionQualityResult uploadResult;
                long uploadData = 0;
                long uploadTimeTaken = 0;
                boolean status = false;

                try {
                    // This blocks the timer thread for the upload timeout plus EXTRA_TIME_IN_SEC.
                    // The upload loop checks its own timeout only between chunks, so the extra
                    // seconds give a slow final write room to finish before this wait gives up.
                    uploadResult = mUploadTestAsyncTask.get(mTimeoutInSeconds +
                            EXTRA_TIME_IN_SEC, TimeUnit.SECONDS);
                    if (uploadResult != null) {
                        uploadData = uploadResult.getDataBytes();
                        uploadTimeTaken = uploadResult.getTimeTaken();
                        status = uploadResult.getStatus();
                        Log.i(TAG, "upload date: ", Long.toString(uploadData),
                                "time Taken", Long.toString(uploadTimeTaken), "result: ",
                                Boolean.toString(status));
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException " + e.toString());
                } catch (ExecutionException e) {
                    Log.e(TAG, "ExecutionException " + e.toString());
                } catch (CancellationException e) {
                    Log.e(TAG, "CancellationException " + e.toString());
                } catch (TimeoutException e) {
                    //the get method timed out and didnt got the callback.
                    //calculate the time taken
                    Log.e(TAG, "TimeoutException " + e.toString());
                    // On timeout there is no task result, so the time is measured from when this
                    // wait began, and the bytes are the last count the upload loop recorded.
                    uploadTimeTaken = System.nanoTime() - startTime;

                    stopUpdateTimer();
                    //generating the result from here if the timer task timesout earlier than the upload.
                    onUploadProgress(mBytesUploaded, uploadTimeTaken, 100);
                    status = true;
                    uploadData = mBytesUploaded;
                } finally {
                    // This always reports once, whatever the outcome. On interrupt, execution
                    // failure or cancel it reports zero data, zero time and false.
                    onTestCompleted(uploadData, uploadTimeTaken, status);
                }
            }
        };

        // A delay of 0 runs the waiter at once on the Timer's own thread, so the call to get never
        // blocks the caller of testStart.
        mUploadTimer.schedule(timerTask, 0);
        return mUploadTestAsyncTask;
    }

    /**
     * cancels the async task. should be called when the interface is going to disconnect and since
     * we dont want the result anymore
     * we should cancel the task.
     */
    private void cancelUploadTask() {
        mUploadTestAsyncTask.cancel(true);
        stopUpdateTimer();
    }

    private void stopUpdateTimer() {
        mPeriodicRunnable.stop();
        mHandler.removeCallbacks(mPeriodicRunnable);
    }

    /**
     * trigger the upload progress over to the caller based on the timer event.
     * @param dataSize size of data uploaded so far
     * @param timeInNano time taken to upload so far
     * @param percentage percentage of upload completed (this is optional)
     */
    private void onUploadProgress(final long dataSize,
                                  final long timeInNano, final int percentage) {
        if (mUploadInterface != null) {
            mUploadInterface.onUploadProgress(dataSize, timeInNano, percentage);
        }
    }

    /**
     * Internal class to start the asyntask that will generate the upload data.
     */
    private class UploadTestAsyncTask extends ConnectionQualityAsync<URL, Integer, ConnectionQualityResult> {
        private String TAG = "OM.UploadTestAsyncTask";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ConnectionQualityResult doInBackground(final URL... ulData) {
            ConnectionQualityResult receiveData = uploadData(ulData[0]);
            return receiveData;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        public void doCleanUp() {
            super.doCleanUp();
            Log.d(TAG, "doCleanUp");
            // The periodic updates are stopped on every cleanup path, so the main-thread runnable
            // does not keep reading fields after the task ends.
            stopUpdateTimer();
        }

        @Override
        protected void onPostExecute(ConnectionQualityResult result) {
            super.onPostExecute(result);

            if (result != null) {
                long uploadData = result.getDataBytes();
                long uploadTimeTaken = result.getTimeTaken();
                boolean status = result.getStatus();
                Log.i(TAG, "onPostExecute upload date: ", Long.toString(uploadData),
                        "time Taken", Long.toString(uploadTimeTaken), "result: ",
                       Boolean.toString(status));
            }

        }

        private void closeInputStream(ByteArrayInputStream is) {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exception:", ex.getMessage());
            }
        }

        private void closeOutputStream(DataOutputStream os) {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exception:", ex.getMessage());
            }
        }

        /**
         * based on the size of the input parameter, generates zero-filled bytes and those are written through
         * the connection until the timeout expires or the task is cancelled
         * @param urlStr url of the upload server
         * @return ConnectionQualityResult with the result of the upload
         */
        private ConnectionQualityResult uploadData(URL urlStr) {
            boolean success = false;
            HttpURLConnection conn = null;
            DataOutputStream dos = null;
            ByteArrayInputStream fileInputStream = null;

            String fileName = "File" + System.currentTimeMillis() +  ".bin";
            String boundaryString = "---------------------------" + Long.toHexString(SystemClock.elapsedRealtime());

            mUploadTimeInNano = 0;
            mBytesUploaded = 0;

            try {
                conn = (HttpURLConnection)urlStr.openConnection();
                conn.setConnectTimeout(5000);
                // The short read timeout only limits reads of the response. Writes of the body are
                // limited by the loop's own time check instead.
                conn.setReadTimeout(1000);
                conn.setDoInput(true); // Allow Inputs
                conn.setDoOutput(true); // Allow Outputs
                conn.setUseCaches(false); // Disable cache if enable
                String lineEnd = "\r\n";
                String twoHyphens = "--";
                String disposition = "Content-Disposition: form-data; name=\"media\";filename=\""
                        + fileName +  "\"" + lineEnd;
                String endBoundary = twoHyphens + boundaryString + twoHyphens + lineEnd;

                // Chunked mode with the default chunk size streams the body without buffering it
                // whole, which is required because its length is not known up front and grows
                // until the timeout.
                conn.setChunkedStreamingMode(0);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundaryString);

                long startTimeRead = System.nanoTime();
                dos = new DataOutputStream(conn.getOutputStream());
                // Write beginning boudnary and file disposition
                //all the writes to the DataOutputStream can throw IOException if the connection
                //is in inbetween graces or does hits a timeout then it throws IOException
                dos.writeBytes(twoHyphens + boundaryString + lineEnd);
                dos.writeBytes(disposition);
                // Time is measured from just before the output stream opens, so connection setup
                // and the multipart header count toward the upload time.
                mUploadTimeInNano = (System.nanoTime() - startTimeRead);
                // continue until timeout expires or task is cancelled (but finish if already started)
                while (!isCancelled()
                        && (mUploadTimeInNano < TimeUnit.SECONDS.toNanos(mTimeoutInSeconds))) {
                    //create a stream of mSizeInBytes zero bytes and write it out in chunks.
                    byte[] firstData = new byte[mSizeInBytes];
                    fileInputStream = new ByteArrayInputStream(firstData);
                    // Read file chunk into buffer and write buffer to the output stream
                    // instead of walking buffer 1 byte at a time.
                    int bytesAvailable = fileInputStream.available();
                    // Chunks are at most 16 KiB, so a 40000-byte pass writes 16384, 16384 and then
                    // 7232 bytes. If mSizeInBytes is 0, the first read returns -1, the inner loop
                    // never runs, and the outer loop spins with no data until the timeout.
                    int bufferSize = Math.min(bytesAvailable, 1024 * 16);
                    byte[] buffer = new byte[bufferSize];
                    int bytesRead = fileInputStream.read(buffer);

                    while (bytesRead > 0) {
                        dos.write(buffer, 0, bytesRead);
                        mUploadTimeInNano = (System.nanoTime() - startTimeRead);

                        //start the periodic progress updates once a second has passed
                        long resultTime = TimeUnit.NANOSECONDS.toSeconds(mUploadTimeInNano);
                        if (resultTime >= 1) {
                            mPeriodicRunnable.sendUploadProgress();
                        }

                        if (!isCancelled()) {
                            dos.flush();

                            //the number of bytes written to the stream so far
                            int responseCode = dos.size();
                            Log.d(TAG, "upload a chunk ", Integer.toString(responseCode));
                            if (responseCode != Integer.MAX_VALUE) {
                                mBytesUploaded = responseCode;
                            }

                            bytesAvailable = fileInputStream.available();
                            bufferSize = Math.min(bytesAvailable, 1024 * 16);
                            buffer = new byte[bufferSize];
                            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                        } else {
                            //writing the closing boundary
                            dos.writeBytes(lineEnd);
                            dos.writeBytes(endBoundary);
                            dos.flush();
                            int responseCode = dos.size();
                            Log.i(TAG, "Task Cancelled uploadCount ", Integer.toString(responseCode));
                            if (responseCode != Integer.MAX_VALUE) {
                                //since we need to return the result with atleast one iteration data.
                                //we save the responseCode
                                mBytesUploaded = responseCode;
                            }
                            closeInputStream(fileInputStream);
                            closeOutputStream(dos);
                            stopUpdateTimer();

                            Log.w(TAG, "Upload time " + Long.toString(mUploadTimeInNano));
                            return new ConnectionQualityResult(mBytesUploaded, mUploadTimeInNano, true);
                        }
                    }
                    mUploadTimeInNano = (System.nanoTime() - startTimeRead);
                }

                dos.writeBytes(lineEnd);
                dos.writeBytes(endBoundary);
                dos.flush();
                success = true;

            } catch (IOException ex) {
                Log.e(TAG, "IOException: " + ex.getMessage());
            } catch (OutOfMemoryError ome) { //possible out memory error when we create too many byte arrays
                Log.e(TAG, "OutOfMemoryError: ", ome.getMessage());
            } catch (Exception exp) {
                Log.e(TAG, "Exception:", exp.getMessage());
                // An unexpected exception still counts as success, unlike IOException and
                // OutOfMemoryError, so the bytes already sent are reported as a valid result.
                success = true;
            } finally {
                int responseCode = 0;
                if (dos != null) {
                    // This runs on every exit, including the return from the cancel path, so
                    // mBytesUploaded always ends up as the final stream count and the streams are
                    // closed again. Closing them a second time is tolerated because the close
                    // helpers swallow exceptions.
                    responseCode = dos.size();
                }
                Log.i(TAG, "Task completed uploadCount ", Integer.toString(responseCode));
                if (responseCode != Integer.MAX_VALUE) {
                    //since we need to return the result with atleast one iteration data.
                    //we save the responseCode
                    mBytesUploaded = responseCode;
                }
                closeInputStream(fileInputStream);
                closeOutputStream(dos);
                if (conn != null) {
                    conn.disconnect();
                }
            }

            Log.i(TAG, "Exiting upload task");
            // The updates are stopped a second time because doCleanUp may not run on every path
            // that reaches here.
            stopUpdateTimer();
            return new ConnectionQualityResult(mBytesUploaded, mUploadTimeInNano, success);
        }
    }

    /**
     * this will be updated every 500 millis and sends the result the caller.
     */
    private class PeriodicRunnable implements Runnable {
        /**
         * mStart is never reset, so one UploadTest instance can report periodic progress for only
         * one upload.
         */
        boolean mStart = false;
        boolean mStop = false;

        private void sendUploadProgress() {
            if (!mStart) {
                mStart = true;
                mHandler.post(this);
                Log.i(TAG, "schedule upload runnable");
            }
        }

        void stop() {
            mStop = true;
        }

        @Override
        public void run() {
            // Percent is whole seconds elapsed over the timeout, for example 3 s of a 5 s timeout
            // gives 60. A timeout of zero throws ArithmeticException here on the main thread.
            int resultTime = (int) TimeUnit.NANOSECONDS.toSeconds(mUploadTimeInNano);
            mUploadPercent = resultTime * 100 / mTimeoutInSeconds;
            // The post-increment hands the caller the computed value and leaves mUploadPercent one
            // higher, so the stop check below fires one step before the computed value itself
            // reaches 100.
            onUploadProgress(mBytesUploaded, mUploadTimeInNano, mUploadPercent++);
            if (mUploadPercent >= 100) {
                mHandler.removeCallbacks(this);
                return;
            }
            // mStop is set by stopUpdateTimer, which also removes any queued post. Together they
            // stop the chain even when a run is already executing and would otherwise re-post
            // itself.
            if (!mStop) {
                //running the callback every 500 millis,
                //fast enough to give the callbacks to the caller
                //slow enough to have less overhead
                mHandler.postDelayed(this, 500);
            }
        }
    }
}
