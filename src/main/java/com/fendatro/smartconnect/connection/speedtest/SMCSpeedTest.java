/*
 * Runs a network speed test of latency, then download, then upload, or a latency-only test, and
 * reports progress and results through callbacks and a broadcast completion event.
 * CompleteSpeedTest and LatencyTest each wrap a SpeedTest engine and receive its stats through
 * onNotify. CompleteSpeedTest starts the next phase when the previous one reports completion.
 * SpeedTest starts the async tasks, gathers their results into one shared SMCSpeedTestStats object
 * and moves that object's state field forward. The outer class holds what the phases share: the
 * list of tasks for cancel(), the start time, the active network and the user-triggered flag.
 */
package com.fendatro.smartconnect.connection.speedtest;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.fendatro.smartconnect.ISMCPreferenceProfile;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.data.Config;
import com.sollevel.data.ConnectionQualityTestParams;
import com.sollevel.data.ConnectionsProfilerXml;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMSpeedTestCompleteEvent;
import com.sollevel.util.Log;
import com.sollevel.util.NumberUtil;
import com.sollevel.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SMCSpeedTest {
	private static String TAG = "OM.SMCSpeedTest";
	public static final String CONNECTION_TEST_STARTED = "com.iPass.OpenMobile.START_CONNECTION_TEST_STARTED";
	public static final String CONNECTION_TEST_CANCELED = "com.iPass.OpenMobile.CONNECTION_TEST_CANCELED";
	public static final String CONNECTION_TEST_FAILED = "com.iPass.OpenMobile.CONNECTION_TEST_FAILED";
	public static final String CONNECTION_TEST_COMPLETED = "com.iPass.OpenMobile.CONNECTION_TEST_COMPLETED";
	public static final String DOWNLOAD_STATISTICS = "com.iPass.OpenMobile.DOWNLOAD_STATISTICS";
	public static final String UPLOAD_STATISTICS = "com.iPass.OpenMobile.UPLOAD_STATISTICS";
	public static final String LATENCY_UPDATE = "com.iPass.OpenMobile.LATENCY_UPDATE";
	public static final String LATENCY_TEST_COMPLETED = "com.iPass.OpenMobile.LATENCY_TEST_COMPLETED";
	public static final String LATENCY_TEST_STARTED = "com.iPass.OpenMobile.LATENCY_TEST_STARTED";
	public static final String DOWNLOAD_TEST_STARTED = "com.iPass.OpenMobile.DOWNLOAD_TEST_STARTED";
	public static final String DOWNLOAD_TEST_COMPLETED = "com.iPass.OpenMobile.DOWNLOAD_TEST_COMPLETED";
	public static final String UPLOAD_TEST_STARTED = "com.iPass.OpenMobile.UPLOAD_TEST_STARTED";
	public static final String UPLOAD_TEST_COMPLETED = "com.iPass.OpenMobile.UPLOAD_TEST_COMPLETED";

	/**
	 * Status codes passed in the completion event; a phase that fails sends TEST_STATUS_FAILED.
	 */
	public static final int TEST_STATUS_CANCELED = -1;
	public static final int TEST_STATUS_FAILED = 0;
	public static final int TEST_STATUS_SUCCESS = 1;
	/**
	 * A download must total more than this many bytes (1 KB) to count as a success, and
	 * non-user-triggered tests use it again when the upload fails.
	 */
	private static final int MIN_DOWNLOAD_BYTES = 1024;
	/**
	 * Number of parallel download tasks started at once; it is also the batch size for averaging
	 * parallel download times and the divisor for progress time.
	 */
	private static final int TASK_RUN = 8;
	/**
	 * Cap on download tasks completed before no more follow-up tasks are started.
	 */
	private static final int MAX_TASK_RUN = 12;
	private URL mDownloadServerURL;
	private Context sContext;
	private ConnectionManagerSM mConnectionManagerSM;
	/**
	 * Every latency, download and upload task that starts successfully is added here so cancel()
	 * can stop any still running.
	 */
	private ArrayList<ConnectionQualityAsync<URL, Integer, ConnectionQualityResult>> mAsyncTaskList = new ArrayList<ConnectionQualityAsync<URL, Integer, ConnectionQualityResult>>();
	/**
	 * Shared with SpeedTest: raised for each download task started and lowered for each one that
	 * finishes; zero means the download phase has ended.
	 */
	private int mActiveDownloadTasksCount = 0;
	private int mTotalDownloadsCount = 0;
	private long mDownloadTimeOutInSeconds = 0;
	/**
	 * When true, full-test parameters are used whatever the mode, and a failed upload always fails
	 * the whole test.
	 */
	private boolean mIsUserTriggered = false;
	private ISMCPreferenceProfile.EnumSpeedTestMode mTestMode;
	/**
	 * Set when a test starts and sent as the start time in the completion event.
	 */
	private long mStartTime;
	/**
	 * Active network captured when a test starts, reported in the completion event.
	 */
	private BaseNetwork mBaseNetwork;
	ConnectionQualityAsync<URL, Integer, ConnectionQualityResult> mUploadQualityAsync;
	/**
	 * Bound to the main looper so progress updates from background tasks reach callbacks on the
	 * main thread.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface ISMCSpeedTestCallback {

		public void onNotify(SMCSpeedTestStats smcSpeedTestStats);
	}

	public interface ISMCLatencyTestCallback {

		public void onNotify(SMCLatencyTestStats smcLatencyTestStats);
	}

	/**
	 * Leaves mIsUserTriggered false, so the mode passed to startTest decides between full and mini
	 * parameters.
	 */
	public SMCSpeedTest(Context context) {
		sContext = context;
		mAsyncTaskList.clear();
		mConnectionManagerSM = ConnectionManagerSM.getInstance(sContext);
	}

	public SMCSpeedTest(Context context, boolean isUserTriggered) {
		sContext = context;
		mIsUserTriggered = isUserTriggered;
		mConnectionManagerSM = ConnectionManagerSM.getInstance(sContext);
		mAsyncTaskList.clear();
	}

	/**
	 * Chains the phases: the latency result picks the server, a finished download starts the
	 * upload, and a finished upload produces the final quality result.
	 */
	private class CompleteSpeedTest implements ISMCSpeedTestCallback {
		private ConnectionsProfilerXml mConnProfiler;
		private SpeedTest mSpeedTest;
		private ConnectionQualityEvaluate mConnectionQualityEvaluate;
		private ISMCSpeedTestCallback mCallback;
		private URL mLatencyServer;
		private ISMCPreferenceProfile.EnumSpeedTestMode mTestMode;

		CompleteSpeedTest(ISMCSpeedTestCallback callback, ISMCPreferenceProfile.EnumSpeedTestMode testMode) {
			mCallback = callback;
			mConnProfiler = Config.getInstance(sContext).getConnectionProfiler();
			mSpeedTest = new SpeedTest(this);
			mTestMode = testMode;
			mConnectionQualityEvaluate = new ConnectionQualityEvaluate(mConnProfiler);
		}

		/**
		 * Latency is measured against every configured download server, and the winner becomes the
		 * base server for the download and upload phases.
		 */
		public void startTest() {
			mStartTime = System.currentTimeMillis();
			ArrayList<URL> urls = mConnProfiler.getDownloadServerList();
			mSpeedTest.testLatency(urls);
		}

		/**
		 * Synchronized because SpeedTest calls it both from the main-thread handler and from task
		 * completion callbacks.
		 */
		@Override
		public synchronized void onNotify(SMCSpeedTestStats smcSpeedTestStats) {
			// Every state, including the intermediate ones, goes to the caller before this method
			// acts on it.
			mCallback.onNotify(smcSpeedTestStats);
			String state = smcSpeedTestStats.getState();
			if (state.equals(LATENCY_TEST_COMPLETED)) {
				Log.i(TAG, "Latency test completed");
				// The server that answered the latency test becomes the host for download and,
				// where possible, upload.
				mLatencyServer = smcSpeedTestStats.getLatencyServer();
				startDownloadTest();
			} else if (state.equals(DOWNLOAD_TEST_COMPLETED)) {
				Log.i(TAG, "Download test completed");
				startUploadTest();
			} else if (state.equals(UPLOAD_TEST_COMPLETED)) {
				Log.i(TAG, "Upload test completed");
				// Quality is rated from the finished stats; the same object is then sent again
				// with the final completed state.
				smcSpeedTestStats.mSpeedQuality = mConnectionQualityEvaluate.getQualityType
						(smcSpeedTestStats);
				smcSpeedTestStats.mState = CONNECTION_TEST_COMPLETED;
				mCallback.onNotify(smcSpeedTestStats);
				broadcastSpeedTestCompleteEvent(smcSpeedTestStats, mTestMode, TEST_STATUS_SUCCESS);
			} else if (state.equals(CONNECTION_TEST_FAILED)) {
				broadcastSpeedTestCompleteEvent(smcSpeedTestStats, mTestMode, TEST_STATUS_FAILED);
			}
		}

		private void startDownloadTest() {
			// Guards against a download request before any latency server was chosen.
			if (mLatencyServer != null) {
				ConnectionQualityTestParams testParams = null;
				// Parameter choice: full parameters for user-triggered tests or FULL_TEST mode,
				// mini parameters otherwise, and manual parameters if the chosen set is null.
				if (mIsUserTriggered || mTestMode == ISMCPreferenceProfile.EnumSpeedTestMode.FULL_TEST) {
					testParams = mConnProfiler.getQualityProfile().getFullTestParams();
				} else {
					testParams = mConnProfiler.getQualityProfile().getMiniTestParams();
				}
				if (testParams == null) {
					Log.w(TAG, "Configured Params for Mini/Full is null, falling back to manual test " +
							"params");
					testParams = mConnProfiler.getQualityProfile().getManualTestParams();
				}
				String downloadResource = testParams.getDownloadResource();
				long downloadTimeout = testParams.getDownloadTimeout();
				// Download URL is the latency server's URL, a slash, then the configured resource
				// path.
				String url = mLatencyServer.toString() + "/" + downloadResource;
				try {
					// The configured timeout is divided by 1000 and truncated to whole seconds;
					// for example 15500 becomes 15.
					mSpeedTest.testDownload(new URL(url),
							(int) (downloadTimeout / 1000));
				} catch (MalformedURLException ex) {
					Log.i(TAG, "MalformedURLException: ", ex.getMessage());
				}
			} else {
				Log.w(TAG, "Latency test doesn't performed yet");
			}
		}

		private void startUploadTest() {
			if (mLatencyServer != null) {
				ConnectionQualityTestParams testParams = null;
				if (mIsUserTriggered || mTestMode == ISMCPreferenceProfile.EnumSpeedTestMode.FULL_TEST) {
					testParams = mConnProfiler.getQualityProfile().getFullTestParams();
				} else {
					testParams = mConnProfiler.getQualityProfile().getMiniTestParams();
				}
				if (testParams == null) {
					Log.w(TAG, "Configured Params for Mini/Full is null, falling back to manual test " +
							"params");
					testParams = mConnProfiler.getQualityProfile().getManualTestParams();
				}
				int uploadSize = testParams.getUploadSize();
				// A zero upload size falls back to 1024 × 1024 = 1,048,576 bytes.
				if (uploadSize == 0) {
					Log.w(TAG, "Configuration have uploadSize as zero");
					uploadSize = 1024 * 1024;
				}
				long uploadTimeout = testParams.getUploadTimeout();
				ArrayList<URL> uploadUrls = mConnProfiler.getUploadServerList();
				URL url = null;
				// Prefers an upload server on the same host as the latency winner; if several
				// match, the last one in the list is used.
				for (URL upUrl : uploadUrls) {
					if (upUrl.getHost().equals(mLatencyServer.getHost())) {
						url = upUrl;
					}
				}
				if (url == null) { //if url is null then assigned the first element of the list
					url = uploadUrls.get(0);
				}
				Log.i(TAG, "upload Url: ", url.toString());
				// The upload timeout is converted the same way as the download timeout, divided by
				// 1000 and truncated.
				mSpeedTest.testUpload(url, uploadSize, (int) (uploadTimeout / 1000));
			} else {
				Log.w(TAG, "Latency test doesn't performed yet");
			}
		}
	}

	/**
	 * Runs only the latency phase; the started, update and completed states reach the caller as
	 * latency stats, while a failure is only broadcast.
	 */
	private class LatencyTest implements ISMCSpeedTestCallback {
		private ConnectionsProfilerXml mConnProfiler;
		private SpeedTest mSpeedTest;
		private ISMCLatencyTestCallback mCallback;

		LatencyTest(ISMCLatencyTestCallback callback) {
			mCallback = callback;
			mConnProfiler = Config.getInstance(sContext).getConnectionProfiler();
			mSpeedTest = new SpeedTest(this);
		}

		public void startTest() {
			mStartTime = System.currentTimeMillis();
			ArrayList<URL> urls = mConnProfiler.getDownloadServerList();
			mSpeedTest.testLatency(urls);
		}

		@Override
		public void onNotify(SMCSpeedTestStats smcSpeedTestStats) {
			String state = smcSpeedTestStats.getState();
			if (state.equals(LATENCY_TEST_STARTED) || state.equals(LATENCY_UPDATE)) {
				mCallback.onNotify((SMCLatencyTestStats) smcSpeedTestStats);
			} else if (state.equals(LATENCY_TEST_COMPLETED)) {
				Log.i(TAG, "Latency test completed");
				mCallback.onNotify((SMCLatencyTestStats) smcSpeedTestStats);
				// Success is broadcast with the LATENCY_ONLY mode no matter what mode the outer
				// class holds.
				broadcastSpeedTestCompleteEvent(smcSpeedTestStats, ISMCPreferenceProfile.EnumSpeedTestMode.LATENCY_ONLY,
						TEST_STATUS_SUCCESS);
			} else if (state.equals(CONNECTION_TEST_FAILED)) {
				broadcastSpeedTestCompleteEvent(smcSpeedTestStats, ISMCPreferenceProfile.EnumSpeedTestMode.LATENCY_ONLY, TEST_STATUS_FAILED);
			}
		}
	}

	private class SpeedTest implements LatencyListenerInterface, DownloadListenerInterface,
			UploadListenerInterface {
		/**
		 * One stats object is shared by all phases and all tasks of this engine; each notify sends
		 * this same instance with its state field updated.
		 */
		private SMCSpeedTestStats mSMCSpeedTestStats = new SMCSpeedTestStats(CONNECTION_TEST_STARTED);
		private ISMCSpeedTestCallback mCallback;
		/**
		 * Sum of the times of successful download tasks since the last full batch of TASK_RUN
		 * tasks, later averaged into the total download time.
		 */
		private long mParallelDownloadTaskTime;
		private long mStartTestTime;
		private boolean mIsLatencyTestComplete;
		/**
		 * Latency tasks that have not yet reported; when it reaches zero with no complete result,
		 * the latency phase fails.
		 */
		private int mLatencyTaskPending;
		private int mDownloadTaskCompleted;
		private int mDownloadTaskSucceed;
		private int mDownloadTaskFailed;

		SpeedTest(ISMCSpeedTestCallback callback) {
			mCallback = callback;
			mParallelDownloadTaskTime = 0;
			mStartTestTime = 0;
			mDownloadTaskCompleted = 0;
			mDownloadTaskSucceed = 0;
			mDownloadTaskFailed = 0;
		}

		/**
		 * Starts one latency task per server; results arrive in onLatencyTestComplete, and the
		 * first complete one wins.
		 */
		private void testLatency(ArrayList<URL> urls) {
			Log.i(TAG, "testLatency");
			mIsLatencyTestComplete = false;
			mSMCSpeedTestStats.mStartTime = System.currentTimeMillis();
			// An empty server list fails at once, without starting any task.
			if (urls.isEmpty()) {
				Log.w(TAG, "no urls configured");
				mSMCSpeedTestStats.mState = CONNECTION_TEST_FAILED;
				mCallback.onNotify(mSMCSpeedTestStats);
				return;
			}
			mSMCSpeedTestStats.mState = LATENCY_TEST_STARTED;
			mCallback.onNotify(mSMCSpeedTestStats);
			// The pending count starts at the list size and drops for each task that could not be
			// created, so the failure count-down in onLatencyTestComplete can still reach zero.
			mLatencyTaskPending = urls.size();
			for (URL url : urls) {
				LatencyAsyncTask latencyAsyncTask = (LatencyAsyncTask) new LatencyAsyncTask(this)
						.executeOnExecutor(url);
				if (latencyAsyncTask == null) {
					Log.e(TAG, "latency task cannot be created");
					mLatencyTaskPending--;
					continue;
				}
				mAsyncTaskList.add(latencyAsyncTask);
			}
		}

		@Override
		public void onLatencyProgress(final float latencyTimeInMillis) {
			// Posted to the main thread; the completion flag is checked when the runnable runs, so
			// updates queued before completion are dropped too.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mIsLatencyTestComplete) {
						//Ignore latency update once latency test is complete
					} else {
						mSMCSpeedTestStats.mState = LATENCY_UPDATE;
						mSMCSpeedTestStats.mLatencyUpdate = latencyTimeInMillis;
						mCallback.onNotify(mSMCSpeedTestStats);
					}
				}
			});
		}


		@Override
		public void onLatencyTestComplete(URL url, String latencyInfo, boolean isComplete) {
			// Later complete reports are ignored once a winner is chosen, so the latency server
			// and RTT values come from the first complete task only.
			if (mIsLatencyTestComplete) {
				//Ignore further latency test complete notification once test is complete
			} else if (isComplete) {
				mIsLatencyTestComplete = true;
				mSMCSpeedTestStats.mState = LATENCY_TEST_COMPLETED;
				mSMCSpeedTestStats.mLatencyServer = url;
				evaluate(latencyInfo);
				// A minimum RTT that is not positive after parsing fails the test, even though a
				// server did answer.
				if (mSMCSpeedTestStats.mMinRttTime > 0) {
					mCallback.onNotify(mSMCSpeedTestStats);
				} else {
					Log.e(TAG, "Latency test failed");
					mSMCSpeedTestStats.mState = CONNECTION_TEST_FAILED;
					mCallback.onNotify(mSMCSpeedTestStats);
				}
			} else if (--mLatencyTaskPending <= 0) {
				Log.e(TAG, "Latency test failed");
				mSMCSpeedTestStats.mState = CONNECTION_TEST_FAILED;
				mCallback.onNotify(mSMCSpeedTestStats);
			}
		}


		/**
		 * Fills the RTT and packet fields of the shared stats from ping text, which comes either
		 * as one bracketed line or as a packet summary line followed by an rtt line.
		 */
		private void evaluate(String info) {
			if (StringUtil.isNullOrEmpty(info)) {
				Log.e(TAG, "output cannot be empty");
				return;
			}

			// This is a sample, the output of ping
			/*
			 * --- www.google.com ping statistics ---
			 *  10 packets transmitted, 10 received, 0% packet loss, time 9906ms
			 *  rtt min/avg/max/mdev = 185.284/186.926/189.606/1.209 ms
			 */

			String[] temp = info.split("\n");
			if (temp == null || temp.length <= 0) {
				return;
			} else if (temp.length == 1) { //if ping result output is only in one
				// row, it has following format
				// [513ms]
				String latencyVal = "";
				try {
					// For the one-line form, brackets and the "ms" suffix are removed; for example
					// "[513ms]" becomes "513", and min, max and average are all set to 513.
					latencyVal = temp[0].replaceAll("\\[|\\]", "");
					if (latencyVal != null && latencyVal.contains("ms")) {
						latencyVal = latencyVal.replace("ms", "");
					}
				} catch (Exception ex) {
					Log.e(TAG, "exception:", ex.getMessage());
				}
				mSMCSpeedTestStats.mAverageRTT = mSMCSpeedTestStats.mMaxRttTime = mSMCSpeedTestStats.mMinRttTime =
						NumberUtil.getFloat(latencyVal);
			} else {
				// Expects temp[0] to be the packet summary; for example "10 packets transmitted,
				// 10 received, 0% packet loss, time 9906ms" splits into four parts giving 10, 10,
				// 0 and 9906.
				String[] line1 = temp[0].split(", ");
				String packetTx = line1[0].split(" ")[0];
				String packetRx = line1[1].split(" ")[0];
				String packetLoss = line1[2].split(" ")[0].replace("%", "");
				String timeTaken = line1[3].split(" ")[1].replace("ms", "");

				// Skips the 23-character prefix "rtt min/avg/max/mdev = " and the trailing "ms";
				// for example "185.284/186.926/189.606/1.209 " gives min 185.284, avg 186.926 and
				// max 189.606, and the fourth value is unused.
				String[] line2 = temp[1].substring(23, temp[1].length() - 2).split("/");
				mSMCSpeedTestStats.mPacketsTx = NumberUtil.getInteger(packetTx);
				mSMCSpeedTestStats.mPacketsRx = NumberUtil.getInteger(packetRx);
				mSMCSpeedTestStats.mPacketsLossPercent = NumberUtil.getInteger(packetLoss);
				mSMCSpeedTestStats.mTotalRttTime = NumberUtil.getInteger(timeTaken);
				mSMCSpeedTestStats.mMinRttTime = NumberUtil.getFloat(line2[0]);
				mSMCSpeedTestStats.mAverageRTT = NumberUtil.getFloat(line2[1]);
				mSMCSpeedTestStats.mMaxRttTime = NumberUtil.getFloat(line2[2]);
			}
		}

		/**
		 * Starts TASK_RUN parallel downloads from the same server; each completion may start a
		 * follow-up task in onDownloadTestComplete.
		 */
		void testDownload(URL server, long timeOutInSeconds) {
			Log.i(TAG, "testDownload");
			mSMCSpeedTestStats.mState = DOWNLOAD_TEST_STARTED;
			mCallback.onNotify(mSMCSpeedTestStats);
			// Start time in nanoseconds, used to check the elapsed-time limit before starting
			// follow-up tasks.
			mStartTestTime = System.nanoTime();
			mDownloadTimeOutInSeconds = timeOutInSeconds;
			mDownloadServerURL = server;
			for (int i = 0; i < TASK_RUN; i++) {
				//start async tasks
				mActiveDownloadTasksCount++;
				// The active count has already been raised for this task, even if creation returns
				// null.
				DownloadTestAsyncTask asyncTask = (DownloadTestAsyncTask) new DownloadTestAsyncTask
						(this, mDownloadTimeOutInSeconds)
						.executeOnExecutor(server);
				if (asyncTask == null) {
					Log.e(TAG, "download task cannot be created");
					continue;
				}
				mAsyncTaskList.add(asyncTask);
			}
		}

		@Override
		public synchronized void onDownloadProgress(final long downloadDataBytes, final long downloadTimeTaken, final int progress) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mSMCSpeedTestStats.mDownloadPGDataBytes += downloadDataBytes;
					mSMCSpeedTestStats.mDownloadPGTimeTaken += downloadTimeTaken;

					Log.d(TAG, "Download bytes ", Long.toString(mSMCSpeedTestStats.mDownloadPGDataBytes),
							" timeTaken ", Long.toString(mSMCSpeedTestStats.mDownloadPGTimeTaken), " " +
									"progress ",
							Integer.toString(progress));
					// Summed progress time is divided by TASK_RUN because the parallel tasks
					// overlap; for example 8 tasks each reporting 2000 give 16000 / 8 = 2000.
					long averageDwnldTime = mSMCSpeedTestStats.mDownloadPGTimeTaken / TASK_RUN;
					if (mSMCSpeedTestStats.mDownloadPGDataBytes > 0 && mSMCSpeedTestStats
							.mDownloadPGTimeTaken > 0) {
						mSMCSpeedTestStats.mDownloadRate = DataHelper.calculate(mSMCSpeedTestStats.mDownloadPGDataBytes,
								averageDwnldTime);
					}
					mSMCSpeedTestStats.mState = DOWNLOAD_STATISTICS;
					// The percentage only moves up, so a slower task reporting less progress does
					// not move it back.
					if (progress > mSMCSpeedTestStats.mDownloadPercent) {
						mSMCSpeedTestStats.mDownloadPercent = progress;
					}
					mCallback.onNotify(mSMCSpeedTestStats);
				}
			});
		}

		@Override
		public void onDownloadTestComplete(long downloadDataBytes, long downloadTimeTaken, boolean
				isSuccess) {
			// Runs for every finished task, whether it succeeded or failed; the active count and
			// the completed count drive the end-of-phase checks below.
			--mActiveDownloadTasksCount;
			mDownloadTaskCompleted++;

			if (isSuccess) {
				mDownloadTaskSucceed++;
				mSMCSpeedTestStats.mDownloadDataBytes += downloadDataBytes;
				mParallelDownloadTaskTime += downloadTimeTaken;
				// After each full batch of TASK_RUN successes, the batch's average time is added
				// to the total; for example 8 tasks totalling 16 seconds add 2 seconds.
				if (mDownloadTaskSucceed % TASK_RUN == 0) { //This is for parallel mode
					// download.
					mSMCSpeedTestStats.mDownloadTimeTaken += (mParallelDownloadTaskTime /
							TASK_RUN);
					//update composite download rate
					mSMCSpeedTestStats.mAverageDownloadRate = DataHelper.calculate(
							mSMCSpeedTestStats.mDownloadDataBytes, mSMCSpeedTestStats
									.mDownloadTimeTaken);
					mParallelDownloadTaskTime = 0;
				}
				//If the tasks performed are fewer than the maximum and the download timeout
				// is not met yet, perform more tasks
				if (mDownloadTaskCompleted < MAX_TASK_RUN && TimeUnit.NANOSECONDS.toSeconds(System
						.nanoTime
								() -
						mStartTestTime) < mDownloadTimeOutInSeconds &&
						(mDownloadTimeOutInSeconds - TimeUnit.NANOSECONDS.toSeconds(downloadTimeTaken *
								2)) >= 0) {
					// Reached when fewer than MAX_TASK_RUN tasks have completed, less time than
					// the timeout has passed, and twice this task's time, read as nanoseconds and
					// converted to seconds, fits within the timeout; for example a 10-second
					// timeout and a 4-second task give 10 − 8 = 2 ≥ 0, so another task starts.
					mActiveDownloadTasksCount++;
					DownloadTestAsyncTask asyncTask = (DownloadTestAsyncTask) new DownloadTestAsyncTask
							(this, mDownloadTimeOutInSeconds)
							.executeOnExecutor(mDownloadServerURL);
					if (asyncTask == null) {
						Log.e(TAG, "download task cannot be created");
					} else {
						mAsyncTaskList.add(asyncTask);
					}
				}
			} else {
				mDownloadTaskFailed++;
				// Reports failure when no task is active and every completed task failed.
				if (mActiveDownloadTasksCount == 0 && mDownloadTaskFailed == mDownloadTaskCompleted) {
					Log.e(TAG, "Failed to download");
					mSMCSpeedTestStats.mState = CONNECTION_TEST_FAILED;
					mCallback.onNotify(mSMCSpeedTestStats);
				}
			}
			// Once no task is active, the download phase ends here.
			if (mActiveDownloadTasksCount == 0) {
				//Only when all download task finished and download is success consider to calculate rate
				if (mParallelDownloadTaskTime != 0 && mDownloadTaskSucceed % TASK_RUN != 0) { //This
					// is for parallel download and if remaining
					//tasks are not in multiple of TASK_RUN: their average time
					//is added to the total download time
					mSMCSpeedTestStats.mDownloadTimeTaken += (mParallelDownloadTaskTime /
							(mDownloadTaskSucceed % TASK_RUN));
				}
				// Before this point, leftover successes that do not fill a batch had their average
				// added; for example 10 successes leave 10 % 8 = 2 tasks, and their summed time is
				// divided by 2.
				Log.i(TAG, "Download task finished ", Integer.toString(mDownloadTaskCompleted),
						" " +
								"succeed task ", Integer.toString(mDownloadTaskSucceed), " " +
								"download bytes ",
						Long.toString(mSMCSpeedTestStats.mDownloadDataBytes), " timeTaken ",
						Long.toString(mSMCSpeedTestStats.mDownloadTimeTaken));
				// The phase succeeds only when the total downloaded is above MIN_DOWNLOAD_BYTES;
				// otherwise the whole test is marked failed.
				if (mSMCSpeedTestStats.mDownloadDataBytes > MIN_DOWNLOAD_BYTES) {
					mSMCSpeedTestStats.mAverageDownloadRate = DataHelper.calculate(
							mSMCSpeedTestStats.mDownloadDataBytes,
							mSMCSpeedTestStats.mDownloadTimeTaken);
					mSMCSpeedTestStats.mState = DOWNLOAD_TEST_COMPLETED;
					mCallback.onNotify(mSMCSpeedTestStats);
				} else {
					Log.e(TAG, "Download byte is too low failing the test");
					mSMCSpeedTestStats.mState = CONNECTION_TEST_FAILED;
					mCallback.onNotify(mSMCSpeedTestStats);
				}
			}
		}

		void testUpload(URL server, int size, int timeOut) {
			Log.i(TAG, "testUpload");
			mSMCSpeedTestStats.mUploadServer = server;
			mSMCSpeedTestStats.mState = UPLOAD_TEST_STARTED;
			mCallback.onNotify(mSMCSpeedTestStats);
			// The upload runs as a single task; its progress and result come back through
			// onUploadProgress and onUploadTestComplete.
			UploadTest uploadTest = new UploadTest(sContext, size, timeOut, this);
			mUploadQualityAsync = uploadTest.testStart(server);
			if (mUploadQualityAsync == null) {
				Log.e(TAG, "upload task cannot be created");
			} else {
				mAsyncTaskList.add(mUploadQualityAsync);
			}
		}

		@Override
		public synchronized void onUploadProgress(final long uploadDataBytes, final long uploadTimeTaken, final int progress) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Upload bytes ", Long.toString(uploadDataBytes), " timeTaken ", Long
							.toString(uploadTimeTaken), " progress ", Integer.toString(progress));
					// The rate is updated only when time is positive, so the first report with
					// zero time keeps the earlier rate.
					if (uploadTimeTaken > 0) {
						mSMCSpeedTestStats.mUploadRate = DataHelper.calculate(uploadDataBytes,
								uploadTimeTaken);
					}
					mSMCSpeedTestStats.mState = UPLOAD_STATISTICS;
					// Like download, the upload percentage only moves up.
					if (progress > mSMCSpeedTestStats.mUploadPercent) {
						mSMCSpeedTestStats.mUploadPercent = progress;
					}
					mCallback.onNotify(mSMCSpeedTestStats);
				}
			});
		}

		@Override
		public void onUploadTestComplete(long uploadDataBytes, long uploadTimeTaken, boolean
				isSuccess) {
			// A successful upload sets UPLOAD_TEST_COMPLETED, which makes CompleteSpeedTest rate
			// the quality and broadcast success.
			if (isSuccess) {
				mSMCSpeedTestStats.mUploadDataBytes += uploadDataBytes;
				mSMCSpeedTestStats.mUploadTimeTaken += uploadTimeTaken;
				Log.i(TAG, "Upload bytes " + Long.toString(uploadDataBytes), " timeTaken " + Long
						.toString(uploadTimeTaken));
				if (mSMCSpeedTestStats.mUploadDataBytes > 0 && mSMCSpeedTestStats
						.mUploadTimeTaken > 0) {
					mSMCSpeedTestStats.mAverageUploadRate = DataHelper.calculate(mSMCSpeedTestStats.mUploadDataBytes,
							mSMCSpeedTestStats.mUploadTimeTaken);
				}
				mSMCSpeedTestStats.mState = UPLOAD_TEST_COMPLETED;
				mCallback.onNotify(mSMCSpeedTestStats);
			} else {
				Log.e(TAG, "Failed to upload");
				// For tests not triggered by the user, a failed upload still ends as completed
				// when the download gathered more than MIN_DOWNLOAD_BYTES, so the result rests on
				// the download data alone.
				if (!mIsUserTriggered) {
					if (mSMCSpeedTestStats.mDownloadDataBytes > MIN_DOWNLOAD_BYTES) {
						mSMCSpeedTestStats.mState = UPLOAD_TEST_COMPLETED;
						mCallback.onNotify(mSMCSpeedTestStats);
					} else {
						mSMCSpeedTestStats.mState = CONNECTION_TEST_FAILED;
						mCallback.onNotify(mSMCSpeedTestStats);
					}
				} else {
					mSMCSpeedTestStats.mState = CONNECTION_TEST_FAILED;
					mCallback.onNotify(mSMCSpeedTestStats);
				}
			}
		}
	}

	/**
	 * Always runs the full test sequence; the phases continue asynchronously after this returns.
	 */
	public void startTest(ISMCSpeedTestCallback callback) {
		mTestMode = ISMCPreferenceProfile.EnumSpeedTestMode.FULL_TEST;
		mBaseNetwork = mConnectionManagerSM.getActiveNetwork();
		CompleteSpeedTest completeSpeedTest = new CompleteSpeedTest(callback, mTestMode);
		completeSpeedTest.startTest();
	}

	/**
	 * The mode decides full or mini parameters unless the instance is user-triggered, and it is
	 * the mode reported in the completion event.
	 */
	public void startTest(ISMCSpeedTestCallback callback,
	                      ISMCPreferenceProfile.EnumSpeedTestMode mode) {
		mTestMode = mode;
		mBaseNetwork = mConnectionManagerSM.getActiveNetwork();
		CompleteSpeedTest completeSpeedTest = new CompleteSpeedTest(callback, mTestMode);
		completeSpeedTest.startTest();
	}

	public void startLatencyTest(ISMCLatencyTestCallback callback) {
		mTestMode = ISMCPreferenceProfile.EnumSpeedTestMode.LATENCY_ONLY;
		mBaseNetwork = mConnectionManagerSM.getActiveNetwork();
		LatencyTest latencyTest = new LatencyTest(callback);
		latencyTest.startTest();
	}

	/**
	 * Only tasks in the RUNNING state are stopped, with interruption allowed, and then cleaned up;
	 * pending or finished tasks are left as they are.
	 */
	public void cancel() {
		for (ConnectionQualityAsync<URL, Integer, ConnectionQualityResult> asyncTask :
				mAsyncTaskList) {
			if (asyncTask != null && asyncTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
				asyncTask.cancel(true);
				asyncTask.doCleanUp();
			}
		}
	}

	/**
	 * Broadcasts the speed test complete event.
	 */
	private void broadcastSpeedTestCompleteEvent(SMCSpeedTestStats stat,
	                                             ISMCPreferenceProfile.EnumSpeedTestMode mode,
	                                             int status) {
		EventCenter eventCenter = EventCenter.getInstance();
		// The end time is taken when the event is built, and the start time comes from the shared
		// mStartTime.
		long endTime = System.currentTimeMillis();
		eventCenter.broadcast(new OMSpeedTestCompleteEvent(stat, mIsUserTriggered, mode,
				mBaseNetwork, mStartTime, endTime, status));
	}
}
