/*
 * Measures latency to the host of the first URL by running the system ping command, sending each
 * reply's time to the listener as progress and returning the summary lines as the result. If ping
 * exits with a nonzero status, a static flag is set, and this task and every later task in the
 * process measure a TCP connect time with Latency instead. Every failure path returns a result
 * with empty output and a false status, while cancellation returns null so onPostExecute sends no
 * completion callback.
 */
package com.fendatro.smartconnect.connection.speedtest;

import com.sollevel.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;

class LatencyAsyncTask extends ConnectionQualityAsync<URL, Integer, ConnectionQualityResult> {

    private static String TAG = "OM.LatencyTask";
    private LatencyListenerInterface mCallbackInterface;

    /**
     * Static and volatile so that a ping failure seen by one task is visible to all later tasks on
     * other threads.
     */
    private static volatile boolean mIsPingUtilityFailed = false;
    public LatencyAsyncTask(LatencyListenerInterface callbackInterface) {
        mCallbackInterface = callbackInterface;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ConnectionQualityResult doInBackground(URL... urls) {

        Process p = null;

        try {

            if (mIsPingUtilityFailed == true) {
                ///follow the Latency logic
                try {
                    return getResult(getLatency(urls[0].getHost().toString()), urls[0]);
                }
                catch(IOException ioe)
                {
                    Log.e(TAG, "IOException:", ioe.getMessage());
                } catch(InterruptedException ierrup)
                {
                    Log.e(TAG, "InterruptedException:", ierrup.getMessage());
                } catch(IllegalArgumentException iae)
                {
                    Log.e(TAG, "IllegalArgumentException:", iae.getMessage());
                }

                return new ConnectionQualityResult("", false);
            }

            String results;

            // Sends 10 echo requests one second apart, waiting at most 1 s for each reply.
            p = Runtime.getRuntime().exec("ping -c 10 -i 1 -W 1 " + urls[0].getHost());


            LineNumberReader br = new LineNumberReader(new InputStreamReader(p.getInputStream()));

            results = "";
            String line;
            boolean startBuffering = false;

            while ((line = br.readLine()) != null) {

                // Each reply line, which holds icmp_seq, feeds live progress, whether or not it is
                // also buffered.
                if (line.contains("icmp_seq")) {
                    updateProgress(line);
                }

                if (startBuffering) {
                    results += line + "\n";
                }
                // The flag is set after the check above, so the separator line itself is skipped
                // and only the statistics lines after it are kept.
                if (line.startsWith("---")) {
                    startBuffering = true;
                }
            }

            // Checked only after all output has been read, so a cancel takes effect once ping ends
            // or its stream closes.
            if (isCancelled()) {
                Log.i(TAG, "cancelled latency task");
                return null;
            }

            // Exit status 0 means ping ran, so the buffered summary is returned with a true
            // status.
            int status = p.waitFor();
            if (status == 0) {

                Log.i(TAG, "LatencyTask: ", results.trim());
                return getResult(results, urls[0]);
            }

            ///the ping program returned an error status but no exception
            Log.i(TAG, "ping test failed", results.trim());

            ///if the ping program failed, make mIsPingUtilityFailed = true, and retry the latency test with Latency
            mIsPingUtilityFailed = true;
            // The retry uses the TCP connect measure for this same request, so the caller still
            // gets a latency reading.
            Log.i(TAG, "retrying ping test");

            try {
                return getResult(getLatency(urls[0].getHost().toString()), urls[0]);
            }
            catch(IOException ioe)
            {
                Log.e(TAG, "IOException:", ioe.getMessage());
             } catch(InterruptedException ierrup)
            {
                Log.e(TAG, "InterruptedException:", ierrup.getMessage());
             } catch(IllegalArgumentException iae)
            {
                Log.e(TAG, "IllegalArgumentException:", iae.getMessage());
            }

            return new ConnectionQualityResult("", false);
        }
        catch(IOException ioe)
        {
            Log.e(TAG, "IOException:", ioe.getMessage());
        } catch(InterruptedException ierrup)
        {
            Log.e(TAG, "InterruptedException:", ierrup.getMessage());
        } catch(IllegalArgumentException iae)
        {
            Log.e(TAG, "IllegalArgumentException:", iae.getMessage());
        }
         finally {
            // The ping process is destroyed on every path, including early returns, so no child
            // process outlives the task.
            if (p != null) {
                p.destroy();
            }
        }

        return new ConnectionQualityResult("", false);
    }
    /**
     * Measures latency with a TCP connect, used when the ICMP ping utility is not working.
     */
    private String getLatency(String hostname) throws IOException, InterruptedException {
        return new Latency().getLatency(hostname);
    }

    /**
     * The text is wrapped with a true status and the tested URL, which onPostExecute passes on as
     * the server.
     */
    private ConnectionQualityResult getResult(String results, URL url) {

        ConnectionQualityResult result = new ConnectionQualityResult(results, true);

        result.setServer(url);
        return result;
    }

    private void updateProgress(String result) {

        Log.i(TAG, result);

        String timeResult = "";

        try {
            int startIndex = result.indexOf("icmp_seq");
            if (startIndex != -1) {
                timeResult = result.substring(startIndex, result.length());

                // For a line such as "64 bytes from h: icmp_seq=1 ttl=117 time=12.3 ms", the
                // pieces after icmp_seq are "icmp_seq=1", "ttl=117", "time=12.3" and "ms". Only
                // the time pair, 12.3, is reported, and "ms" is skipped because it has no '='.
                String[] pairs = timeResult.split(" ");
                for (String pair : pairs) {
                    if (pair != null) {
                        String[] keyAndValue = pair.split("=");
                        if (keyAndValue.length == 2) {

                            String key = keyAndValue[0];
                            String value = keyAndValue[1]; // can be time/ttl

                            // For now we only take the time to show the progress
                            if (key.compareToIgnoreCase("time") == 0) {
                                mCallbackInterface.onLatencyProgress(Float.valueOf(value));
                            }
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "IndexOutOfBoundsException:", e.getMessage());
            Log.i(TAG, timeResult);
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException:", e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(ConnectionQualityResult result) {

        if (mCallbackInterface != null) {
            // A null result comes only from cancellation, and the completion callback is skipped
            // for it.
            if (result != null) {
                     mCallbackInterface.onLatencyTestComplete(result.getServer(),
                        result.getPingOutput(),
                        result.getStatus());
            }
        }
        super.onPostExecute(result);
    }
}
