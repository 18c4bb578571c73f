package com.cysato.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.cysato.android.websocket.Base64;
import com.cysato.android.websocket.WebSocket;
import com.cysato.android.websocket.WebSocketEventHandler;
import com.cysato.android.websocket.WebSocketException;
import com.cysato.android.websocket.WebSocketMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This class is responsible for managing a connection to the Cysato
 * backend.
 */
@SuppressWarnings("deprecation")
public class CysatoRemoteConnection implements Runnable {

	/**
	 * This interface defines the methods you must implement in your Activity to
	 * use the Cysato container.
	 */
	public interface Host {
		/**
		 * Retrieve any user data from your application. This data is used by the Cysato
		 * backend to determine what data should be made available to your operators.
		 * @return A JSONObject with user data or null if you have none.
		 */
		public JSONObject getUserData();
		/**
		 * Retrieve the Cysato Application Id.
		 * 
		 * @return The Cysato Application Id as defined when the application is added on 
		 * the Cysato dashboard.
		 */
		public String getAppId();
		/**
		 * Retrieve a Context for the current operating environment.
		 * 
		 * @return The current application context.
		 */
		public Context getContext();
		/**
		 * Retrieve the name of the platform (ie. "android")
		 * @return A platform identifier.
		 */
		public String getPlatform();
		/**
		 * Retrieve the current application version.
		 * @return A version string
		 */
		public String getVersion();
		/**
		 * Retrieve the User Id of any peer specified for the user.
		 * If the user is not assigned any specific peer, then return null.
		 * @return A User ID for the preferred peer of the current user
		 */
		public String getPeer();
		/**
		 * Retrieve the permission token for the given peer
		 * @return the permission token for the current peer
		 */
		public String getPeerPermission();
		/**
		 * Retrieve the permission token for the current user
		 * @return the permission token for the current user
		 */
		public String getPermission();
		/**
		 * Called when the Cysato backend has returned an authentication block, just
		 * before the WebSocket connection is opened.
		 * <p>
		 * The CysatoRemoteConnection will already be ready for you to call methods 
		 * including {@link CysatoRemoteConnection#sendTextMessage(String)} for example.
		 */
		public void onReady();
		/**
		 * Called when the Cysato backend reports that the connection setup is done.
		 */
		public void onConnectionCompleted();
		/**
		 * Called when an operator has come online in your Cysato dashboard and is available
		 * for messaging with the current device.
		 * 
		 */
		public void onOperatorOnline();
		/**
		 * Called when the last operator for the current client is offline and so the
		 * current client can only queue messages to be delivered later.
		 * 
		 */
		public void onOperatorOffline();
		/**
		 * Called when the current Android client (device) has been disconnected from the
		 * Cysato backend. The code identifies the reason for the disconnect.
		 * 
		 * @param code The disconnect code
		 * @param reason The string description of the disconnect
		 * @param wasClean whether the disconnect was clean
		 */
		public void onDisconnect(int code, String reason, boolean wasClean);
		/**
		 * Called when the connection closed before it was established.
		 * 
		 * @param code The disconnect code
		 * @param reason The string description of the disconnect
		 * @param wasClean whether the disconnect was clean
		 */
		public void onReconnectFailed(int code, String reason, boolean wasClean);
		/**
		 * Called when the current Android client (device) has (re)connected to the Cysato 
		 * backend servers.
		 * 
		 * @param clientSession The cysato session identifier for this client 
		 * @param serverSession The cysato session identifier for this server session
		 */
		public void onConnect(String clientSession, String serverSession);
		/**
		 * Called when authentication with the Cysato backend failed.
		 * @param e (optional) the exception that generated the authentication failure.
		 */
		public void onAuthFailed(Exception e);
		/**
		 * Called with details of the authentication error received from the Cysato backend
		 * if a valid auth block was not received.
		 * @param error The error message received. null means there was no error or there wasn't an auth block.
		 */
		public void authError(String error);
		/**
		 * Called if the Cysato backend is unavailable or otherwise unable to respond.
		 */
		public void onServiceUnavailable();
		/**
		 * Called when there is an error connecting to the Cysato backend.
		 */
		public void onConnectionError();
		/**
		 * Called when the received message contains a URL.
		 * 
		 * @param url The URL in the chat message.
		 */
		public void onUrl(String url);
		/**
		 * Called when a message has been sent to the Cysato backend from your chat session.
		 * 
		 * @param message The message that was sent
		 */
		public void onMessageSent(ChatMessage message);
		/**
		 * Called when a message has been received at the Cysato backend for your chat session
		 * from an operator.
		 * 
		 * @param message The message that was received
		 */
		public void onMessageReceived(ChatMessage message);
		/**
		 * Called when the Cysato backend reports the connection as idle.
		 */
		public void onConnectionIdle();
		/**
		 * Called when a message arrives that has already been received.
		 */
		public void onNewMessages();
		/**
		 * Called when the operator who is going to answer your request is indicated.
		 * @param operatorName The resolved name for the operator.
		 */
		public void onOperatorAccepted(String operatorName);
		/**
		 * Called when an operator starts or stops typing.
		 * @param typing True if the operator started typing, false if they stopped.
		 * @param operatorName The Operator that send the typing indicator
		 */
		public void onTypingIndicator(boolean typing, String operatorName);
		/**
		 * Called when a peer comes online.  Applications should use this to update their
		 * conversation lists.
		 * 
		 * @param peerId The peer's identifier.
		 * @param peerName The String name of the peer.
		 */
		public void onPeerOnline(String peerId, String peerName);
		/**
		 * Called when a peer goes offlines.  Applications should use this to update their
		 * conversation lists.
		 * 
		 * @param peerId The peer's identifier.
		 * @param peerName The String name of the peer.
		 */
		public void onPeerOffline(String peerId, String peerName);
		/**
		 * Called when the service in disabled in the current container.
		 */
		public void onServiceDisabled();
		/**
		 * Called when a file download has started, with the remote ID and a method for reading the
		 * transferred and total size.
		 * 
		 * @param rid The Remote ID of the download ChatMessage
		 * @param input The stream monitor for the data
		 */
		public void onDownloadStart(String rid,CysatoTransferMonitor input);
		/**
		 * Called when a file upload has started, with the remote ID and a method for reading the
		 * transferred and total size.
		 * 
		 * @param rid The Remote ID of the upload ChatMessage
		 * @param upload The stream monitor for the data uploading.
		 */
		public void onUploadStart(String rid,CysatoTransferMonitor upload);
	}
	/**
	 * This interface defines the method used to notify delivery listeners of message delivery and failures.
	 * 
	 * @see {@link CysatoRemoteConnection#addDeliveryListener(CysatoRemoteConnection.DeliveryListener)} 
	 */
	public interface DeliveryListener {
		/**
		 * Called when a message with a callback ID has been sent to the backend server.
		 * @param CallbackID The callback ID of the {@link ChatMessage} being delivered.
		 */
		public void onMessageDelivered(String CallbackID);
		/**
		 * Called when a message with a callback ID did not get delivered because the
		 * client is disconnected while queueing has been disabled for the current client.
		 * @param CallbackID The callback ID of the {@link ChatMessage} that failed to be delivered.
		 */
		public void onMessageDeliveryFailed(String CallbackID);
	}
	/**
	 * This interface defines the methods you must implement to use the MessageListener.
	 */
	public interface MessageListener {
		/**
		 * Called when you receive a simple text message for a specific
		 * listener
		 * @param message The text message
		 */
		public void onTextMessageReceived(ChatMessage message);
		/**
		 * Called when you receive a message sent using the JSON queuing
		 * methods.
		 * @param metadata The message metadata
		 * @param jsonMessage The JSON message
		 */
		public void onJSONMessageReceived(ChatMessage metadata,Object jsonMessage);
		/**
		 * Called when you receive a message sent using the binary queuing
		 * methods
		 * @param metadata The message metadata
		 * @param binaryMessage The binary message
		 */
		public void onBinaryMessageReceived(ChatMessage metadata,byte[] binaryMessage);
	}
	/**
	 * This interface defines the method used to get a callback after a URL as been received
	 * by the CysatoRemoteConnection object.
	 * 
	 * @see {@link CysatoRemoteConnection#onURLReceived(Context, onURLReceivedListener)}
	 */
	public interface onURLReceivedListener {
		/**
		 * Called after a URL is received allowing applications to process the URL.
		 * 
		 * @param context The calling context
		 * @param url The URL to be processed
		 * @return true if the URL was handled.
		 */
		public boolean onURLReceived(Context context,String url);
	}
	/**
	 * This interface defines the method used to indicate progress during upload/download
	 * monitoring.
	 * 
	 * @see {@link Host#onDownloadStart(String, CysatoTransferMonitor)}
	 * @see {@link Host#onUploadStart(String, CysatoTransferMonitor)}
	 */
	public interface CysatoTransferMonitor {
	    /**
	     * The total number of bytes that will be transferred.
	     * @return The number of bytes to be transferred.
	     */
	    public long getTotalSize();
	    /**
	     * Returns the number of bytes that have been transferred.
	     * @return the number of bytes transferred.
	     */
	    public long getTransferredSize();
	}
	
	public static final String CYSATO_ACTION_UPDATE_NAME = "CysatoRemoteConnection.UPDATE_NAME";
	public static final String CYSATO_ACTION_UPDATE_EMAIL = "CysatoRemoteConnection.UPDATE_EMAIL";
	public static final String CYSATO_ACTION_UPDATE_CONTEXT = "CysatoRemoteConnection.UPDATE_CONTEXT";
	public static final String CYSATO_ACTION_REGISTRATION_RESULT = "CysatoRemoteConnection.USER_REGISTRATION";
	/** This is the action used to reconnect the chat **/
	public static final String CYSATO_ACTION_RECONNECT_NOTIFICATION = "CysatoRemoteConnection.RECONNECT_NOTIFICATION";
	
	/**
	 * The ACTION used to send notifications from the CysatoRemoteConnection object
	 * when a URL is receieved.  Use the extra {@link #CYSATO_EXTRA_URL} to retrieve
	 * the URL.
	 */
	public static final String CYSATO_ACTION_URL_NOTIFICATION = "CysatoRemoteConnection.URL_NOTIFICATION";
	public static final String CYSATO_EXTRA_URL = "CysatoRemoteConnection.URL";
	
	static final int THUMBNAIL_WIDTH = 96;
	static final int THUMBNAIL_HEIGHT = 96;

	class UpdateReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
			processIntent(intent);
        }
	}

	/**
	 * Counts bytes read so upload progress can be reported through CysatoTransferMonitor; end of
	 * stream (-1) adds nothing.
	 */
	class CountingInputStream extends FilterInputStream implements CysatoTransferMonitor {
	    private long byteCount;
	    private long total;

	    public CountingInputStream(InputStream in,long total) {
	        super(in);
	        byteCount = 0;
	        this.total = total;
	    }

		public long getTotalSize() {
			return total;
		}
	    public long getTransferredSize() {
	        return byteCount;
	    }	    
	    @Override
	    public int read() throws IOException {
	        int temp = super.read();
	        byteCount += temp >= 0 ? 1 : 0;
	        return temp;
	    }
	    @Override
	    public int read(byte[] buffer, int byteOffset, int byteCount)throws IOException {
	        int temp = super.read(buffer, byteOffset, byteCount);
	        this.byteCount += temp >= 0 ? (long)temp : 0;
	        return temp;
	    }
	}

	/**
	 * Counts bytes written so download progress can be reported; the total is the size the server
	 * announced, not the file length.
	 */
	class CountingOutputStream extends OutputStream implements CysatoTransferMonitor {
	    private final OutputStream proxy;
	    private long count = 0;
	    private long total;

	    public CountingOutputStream(OutputStream os, Long size) {
	        proxy = os;
	        total = size.longValue();
	    }

		public long getTotalSize() {
			return total;
		}
	    @Override
	    public void write(int arg0) throws IOException {
	        count++;
	        proxy.write(arg0);
	    }
	    @Override
	    public void write(byte[] buffer) throws IOException {
	        count+=buffer.length;
	        proxy.write(buffer);
	    }
	    @Override
	    public void write(byte[] buffer,int byteOffset,int byteCount) throws IOException {
	        count+=byteCount;
	        proxy.write(buffer,byteOffset,byteCount);
	    }
	    @Override
	    public void flush() throws IOException {
	        proxy.flush();
	    }
	    @Override
	    public void close() throws IOException {
	        proxy.close();
	    }

	    public void reset() {
	    	this.count = 0;
	    }

	    public long getTransferredSize() {
	        if (count < 0 || count > Long.MAX_VALUE) {
	            throw new IllegalStateException("out bytes exceeds Long.MAX_VALUE: "+count);
	        }
	        return count;
	    }
	}

	@SuppressWarnings("serial")
	class Pending {
		int type;
		Object[] blob;
		/**
		 * Holds a host event of one of the PENDING_TYPE_* kinds with its arguments until
		 * flushPending can deliver it.
		 */
		Pending(int type) { this(type, null); }
		Pending(int type, Object[] params) { this.type = type; this.blob = params; }
	}
 
	private static final String TAG = "com.cysato.android.RemoteConnection";
	
	/** The current protocol version **/
	private static final int VERSION = 2;

	private static final String QUEUE_SEND = "SEND";
	private static final String QUEUE_CLOSE = "CLOSE";
	private static final String QUEUE_WAIT = "WAIT";
	private static final String QUEUE_ADD_DELIVERY_LISTENER = "ADD_DELIVERY_LISTENER";
	private static final String QUEUE_REMOVE_DELIVERY_LISTENER = "REMOVE_DELIVERY_LISTENER";
	private static final String QUEUE_DELIVERY_FAILED = "DELIVERY_FAILED";
	private static final String QUEUE_ADD_MESSAGE_LISTENER = "ADD_MESSAGE_LISTENER";
	private static final String QUEUE_REMOVE_MESSAGE_LISTENER = "REMOVE_MESSAGE_LISTENER";
	private static final String QUEUE_MESSAGE = "QUEUE_MESSAGE";
	private static final String QUEUE_JSON_MESSAGE = "QUEUE_JSON_MESSAGE";
	private static final String QUEUE_BINARY_MESSAGE = "QUEUE_BINARY_MESSAGE";

	private static final int PENDING_TYPE_CONNECT = 1;
	private static final int PENDING_TYPE_MESSAGE = 2;
	private static final int PENDING_TYPE_OPERATOR_ONLINE = 3;
	private static final int PENDING_TYPE_OPERATOR_OFFLINE = 4;
	private static final int PENDING_TYPE_URL = 5;
	private static final int PENDING_TYPE_DISCONNECT = 6;
	private static final int PENDING_TYPE_RECONNECT_FAILED = 7;
	private static final int PENDING_TYPE_AUTH_FAILED = 8;
	private static final int PENDING_TYPE_QUEUED = 9;
	
	private Host parent;

	private JSONObject customVariables;
	private boolean disableQueueing;
	
	private ArrayList<DeliveryListener> deliveryListeners;
	private ArrayList<MessageListener> messageListeners;
	private boolean transmitting;

	private BroadcastReceiver receiver;
		
	private String deviceId;
	private String groupId;
	private Vector<Pending> pending;

	private SimpleDateFormat sdf;
	
	private URLClient client;
	private String authblock;
	private URI gatewayURI;
	private WebSocket cc;
	// true once the server confirms the connection
	private boolean connected;
	// true while the transmission thread should keep running
	private boolean available;
	private boolean peerRequested;
	private ConcurrentLinkedQueue<Object[]> outbound;
	
	private ExecutorService exec;
	
	private Context context;

	private static final int INTERNAL_CHECK_PENDING_MESSAGES = 1;
	private static final int INTERNAL_RELOAD = 2;
	private static final long INITIAL_CHECK_PENDING_INTERVAL = 30000L;
	private static final long INCREMENTAL_CHECK_PENDING_INTERVAL = 60000L;
	
	private boolean disabled;
	private boolean idled;
	private boolean reloading;
	private boolean connecting;
	private boolean transitioning;
	private boolean operatorOnline;

	private String appname;
	private String clientSessionId;
	private String serverSessionId;	
	private String appId;
	private String cysatoUser;
	private DbAdapter mDbHelper;
	
	private static Vector<String> messageCache = new Vector<String>(10);
	
	private JSONObject defaults;
	private JSONArray settings;
	private TimerHandler handler;
	private long checkPendingDuration;
	
	private boolean canWriteExternal;

    static private boolean keepAliveDisableCheck = false;
	
	/**
	 * Looks for pending messages for the specified application ID and device ID
	 * on a background thread and reports the result to the listener.
	 * 
	 * @param context The current application context.
	 * @param mobileKey the Cysato application ID.
	 * @param deviceId the Application/Device user ID.
	 * @param listener The listener that receives the result.
	 */
	static public void checkPendingMessages(Context context,String mobileKey,String deviceId, CysatoPendingMessageListener listener) {
		new PendingMessageChecker(context,mobileKey,deviceId,listener).start();
	}
	
	/**
	 * Asks the Cysato backend for the pending message count. The flag is not used.
	 */
	static JSONObject checkPendingMessages(DbAdapter mDbHelper,String mobileKey,String deviceId,boolean flag) throws IOException, JSONException {
		StringBuilder sbu = new StringBuilder(1024)
		.append("Android Cysato 1.0; ")
		// OS
		.append("OS Version: ").append(System.getProperty("os.version")).append("(").append(Build.VERSION.INCREMENTAL).append(");")
		// Android version number
		.append("OS API Level: ").append(android.os.Build.VERSION.SDK_INT)
		// Device
		.append(";Device: ").append(android.os.Build.DEVICE)
		// Model (and Product)
		.append("; Model: ").append(android.os.Build.MODEL).append(" (").append(android.os.Build.PRODUCT).append(")");
		URLClient client = new URLClient(sbu.toString());
		StringBuilder sb = new StringBuilder(300).append("appid=").append(URLEncoder.encode(mobileKey));
		if (deviceId == null) {
			deviceId = mDbHelper.getProperty("com.cysato.android.KEY_DEVICEID");
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
				mDbHelper.saveProperty("com.cysato.android.KEY_DEVICEID", deviceId);
			}
		}
		sb.append("&deviceid=").append(URLEncoder.encode(deviceId));
		try {
			String resp = client.executePost("https://api.cysato.com/pending/2", sb.toString());
			if (resp != null) {
				return (JSONObject) (new JSONTokener(resp)).nextValue();
			}
		} catch(SSLException e) { /*ignored*/ }
		return null;
	}
	
	static class PendingMessageChecker extends Thread {
		Context c;
		String mobileKey;
		String deviceId;
		CysatoPendingMessageListener listener;
		PendingMessageChecker(Context c,String mobileKey,String deviceId,CysatoPendingMessageListener listener) {
			this.listener = listener;
			this.c = c;
			this.mobileKey = mobileKey;
			this.deviceId = deviceId;
		}
		/**
		 * The listener gets exactly one result: a count when the response has "count", otherwise
		 * pendingMessageLookupFailed.
		 */
		public void run() {
			boolean success = false;
			DbAdapter mDbHelper = null;
			try {
				mDbHelper = new DbAdapter(c,mobileKey);
				mDbHelper.open();
				JSONObject d = checkPendingMessages(mDbHelper,mobileKey,deviceId,false);
				if (d != null && d.has("count")) {
					success = true;
					if (listener != null) {
						listener.pendingMessageCount(d.getInt("count"));
					}
				}
			} catch(Exception e) {
				Log.e(TAG,"Exception checking pending messages ["+e.getMessage()+"]",e);
			} finally {
				if (mDbHelper != null) {
					try { mDbHelper.close(); } catch(Exception e) {/*ignore*/}
				}
			}
			if (!success) {
				if (listener != null) { listener.pendingMessageLookupFailed(); }
			}
			// References are dropped so the finished thread does not keep the context or listener
			// alive.
			c = null;
			listener = null;
		}
	}

	/**
	 * Create a new CysatoRemoteConnection that will connect to the Cysato service using the parent
	 * as a point for activity callbacks for the parent's app ID.
	 */
	public CysatoRemoteConnection(Host parent) {
		super();
		if (parent == null) {
			throw new NullPointerException("Host can not be null");
		}
		if (parent.getContext() == null) {
			throw new NullPointerException("Context can not be null");
		}
        if (!keepAliveDisableCheck) {
                // The http.keepAlive property is set once per process, only on API levels below 8.
                keepAliveDisableCheck = true;
                if(Integer.parseInt(Build.VERSION.SDK) < 8)
                {
                	System.setProperty("http.keepAlive","false");
                }
        }
        PackageManager pm = parent.getContext().getPackageManager();
        if (PackageManager.PERMISSION_DENIED == pm.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, parent.getContext().getPackageName())) {
        	this.canWriteExternal = false;
        } else {
        	this.canWriteExternal = true;
        }

        this.parent = parent; 
		authblock = null;
		disabled = false;
		idled = false;
		reloading = false;
		connecting = false;
		transitioning = false;
		operatorOnline = false;
		peerRequested = false;

		appname = pm.getApplicationLabel(parent.getContext().getApplicationInfo()).toString();
		appId = parent.getAppId();
		clientSessionId = UUID.randomUUID().toString();
		// Empty until the server reports a session; message session strings built before then end
		// with "/".
		serverSessionId = new String("");
		
		customVariables = null;
		disableQueueing = false;
		deliveryListeners = new ArrayList<DeliveryListener>(3);
		messageListeners = new ArrayList<MessageListener>(3);
		transmitting = false;
		
		defaults = new JSONObject();
		groupId = null;
				
		mDbHelper = new DbAdapter(parent.getContext(),parent.getAppId());
		mDbHelper.open();
		
		loadDeviceId();
		JSONObject userdata = parent.getUserData();
		// User data may carry its own identity under "com.cysato.deviceid", which replaces the
		// stored device ID as the message user.
		if (userdata != null && userdata.has("com.cysato.deviceid")) {
			try {
				cysatoUser = userdata.getString("com.cysato.deviceid");
			} catch(Exception e) {/*ignore*/}
		} else {
			cysatoUser = deviceId;
		}

		pending = new Vector<Pending>(5);

		StringBuilder sb = new StringBuilder(1024)
		.append("Android Cysato 1.0; ")
		// OS
		.append("").append("OS Version: ").append(System.getProperty("os.version")).append("(").append(Build.VERSION.INCREMENTAL).append(");")
		// Android version number
		.append("OS API Level: ").append(android.os.Build.VERSION.SDK_INT)
		// Device
		.append(";Device: ").append(android.os.Build.DEVICE)
		// Model (and Product)
		.append("; Model: ").append(android.os.Build.MODEL).append(" (").append(android.os.Build.PRODUCT).append(")");
		client = new URLClient(sb.toString());
		cc = null;
		connected = false;
		available = false;
		outbound = new ConcurrentLinkedQueue<Object[]>();
		exec = java.util.concurrent.Executors.newSingleThreadExecutor();
		sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
		try {
			gatewayURI = new URI("wss://connect.cysato.com/link/client/2");
		} catch(URISyntaxException e) {
			Log.v(TAG,"wss://connect.cysato.com/link/client/2 is not a valid WebSocket URI");
		} catch(Exception e) {
			Log.v(TAG,"Exception connecting to server ["+e.getMessage()+"]",e);
		}
		setupReceiver();
		handler = new TimerHandler(parent.getContext());
	}

	/**
	 * Creates a ".jpg" image file in the Cysato Images folder under the
	 * application's parent folder on the SD Card root
	 * 
	 * @return A new File Object for writing images to
	 * 
	 * @throws IOException
	 */
	public File createImageFile() throws IOException {
		return createImageFile(null);
	}
	File createImageFile(Uri imageSource) throws IOException {
		String pkg = parent.getContext().getPackageName();
		File appFolder = new File(Environment.getExternalStorageDirectory(), pkg);
		if (appFolder.exists()) {
			// check if the path is a directory
			if (!appFolder.isDirectory()) {
				// no, use a sibling directory instead
				appFolder = new File(Environment.getExternalStorageDirectory(), pkg+".dir");
				appFolder.mkdir();
			}
		} else {
			// doesn't exist yet, create a directory
			appFolder.mkdir();
		}
		File assetsFolder = new File(appFolder,"cysato");
		if (!assetsFolder.exists()) {
			assetsFolder.mkdir();
		}
		File imagesFolder = new File(assetsFolder,"Cysato Images");
		if (!imagesFolder.exists()) {
			imagesFolder.mkdir();
		}
		String fn = sdf.format(new Date());
		File ret = new File(imagesFolder,fn+".jpg");
		int ix = 0;
		// Name clashes within the same second get a counter: "20240101-120000.jpg", then
		// "20240101-120000.1.jpg".
		while(ret.exists()) {
			ix++;
			ret = new File(imagesFolder,fn+"."+ix+".jpg");
		}
		return ret;
	}
	/**
	 * Creates a ".3gpp" audio file in the Cysato Audio folder under the
	 * application's parent folder on the SD Card root
	 * 
	 * @return A new File Object for writing Audio to
	 * 
	 * @throws IOException
	 */
	public File createAudioFile() throws IOException {
		return createAudioFile(null);
	}
	File createAudioFile(Uri audioSource) throws IOException {
		String pkg = parent.getContext().getPackageName();
		File appFolder = new File(Environment.getExternalStorageDirectory(), pkg);
		if (appFolder.exists()) {
			// check if the path is a directory
			if (!appFolder.isDirectory()) {
				// no, use a sibling directory instead
				appFolder = new File(Environment.getExternalStorageDirectory(), pkg+".dir");
				appFolder.mkdir();
			}
		} else {
			// doesn't exist yet, create a directory
			appFolder.mkdir();
		}
		File assetsFolder = new File(appFolder,"cysato");
		if (!assetsFolder.exists()) {
			assetsFolder.mkdir();
		}
		File imagesFolder = new File(assetsFolder,"Cysato Audio");
		if (!imagesFolder.exists()) {
			imagesFolder.mkdir();
		}
		String fn = sdf.format(new Date());
		File ret = new File(imagesFolder,fn+".3gpp");
		int ix = 0;
		while(ret.exists()) {
			ix++;
			ret = new File(imagesFolder,fn+"."+ix+".3gpp");
		}
		return ret;
	}
	/**
	 * Add a delivery listener that is told when messages carrying a callback ID are sent or fail.
	 * @param listener A delivery listener object.
	 */
	public void addDeliveryListener(DeliveryListener listener) {
		// A listener is added only once; while transmitting the change is queued so the list is
		// touched only by the transmission thread.
		if (deliveryListeners.contains(listener)) { return; }
		if (transmitting) {
			outbound.add(new Object[] { QUEUE_ADD_DELIVERY_LISTENER, listener });
		} else {
			deliveryListeners.add(listener);
		}		
	}
	/**
	 * Add a message listener that receives the text, JSON and binary messages that arrive
	 * from the Cysato backend.
	 * @param listener The message listener object
	 */
	public void addMessageListener(MessageListener listener) {
		if (messageListeners.contains(listener)) { return; }
		if (transmitting) {
			outbound.add(new Object[] { QUEUE_ADD_MESSAGE_LISTENER, listener });
		} else {
			messageListeners.add(listener);
		}		
	}
	/**
	 * Checks the specified Cysato Application ID for any pending chat messages with the local device ID.
	 * 
	 * @param mobileKey the Cysato application ID.
	 */
	void checkForMessages(String mobileKey) {
		new PendingMessageChecker(context,mobileKey,deviceId,checkListener).start();
	}
	private CysatoPendingMessageListener checkListener = new CysatoPendingMessageListener() {
		public void pendingMessageCount(int count) {
			// Reconnects only when the server reports at least one waiting message and nothing
			// else is connecting or transitioning.
			if (count <= 0) { return; } 
			if (!disabled && !connecting && !connected && !transitioning && parent != null) {
				start();
			}
		}
		public void pendingMessageLookupFailed() {
			// do nothing
		}
	};

	/**
	 * Clears data to stored regarding the previous captured image
	 */
	public void clearCapturePath() {
		mDbHelper.deleteProperty("capturefile");
	}
	/**
	 * Clear any user data set by setCustomData(String key, String value)
	 * @param key The map's data key.
	 */
	public void clearCustomData(String key) {
		if (key == null) { return; }
		if (customVariables == null) { return; }
		if (customVariables.has(key)) {
			customVariables.remove(key);
		}
	}
	/** 
	 * Starts the WebSocket connection
	 */
	void connect() {
		if (disabled) { return; }
		// Needs a socket already built by run; does nothing if one is confirmed connected.
		if (cc == null || connected) { return; }
		try { 
			cc.connect(); 
		} catch(WebSocketException e) {
			Log.v(TAG,"Exception connecting ["+e.getMessage()+"]",e);
		}
	}
	/**
	 * Indicates when the connection to the Cysato Backend has been established
	 */
	public boolean connected() {
		return connected;
	}
	/**
	 * Indicates when the library is attempting to connect to the Cysato backend.
	 */
	public boolean connecting() {
		return connecting;
	}
	/**
	 * Marks the uploaded audio message as delivered and sends a new message pointing
	 * at the uploaded file.
	 * @param message The local ChatMessage to display the audio file
	 * @param url The final remote URL
	 * @param audioFile The audioFile to upload
	 */
	public void deliverAudioMessage(final ChatMessage message,final String url,final File audioFile) {
		long ctime = System.currentTimeMillis();
		try {
			message.queued = ChatMessage.QUEUED;
			message.context = "delivered";
			message.type = "queue";
			message.attributes.put("delivered", ctime);
		} catch(Exception e) { /*ignored*/ }
		mDbHelper.saveMessage(message);
		ChatMessage sc = new ChatMessage(appId,clientSessionId+"/"+serverSessionId);
		sc.context = "delivered";
		sc.from = "Me";
		sc.remoteId = "_";
		sc.created = ctime;
		sc.queued = ChatMessage.NOT_QUEUED;
		sc.type = "msg";
		sc.subtype = "audio";
		sc.body = url;
		sc.user = cysatoUser;
		sc.attributes = message.attributes;
		try {
			sc.attributes.put("origin", message.remoteId);
		} catch(Exception e) { /*ignored*/ }
		String peer = this.parent.getPeer();
		if (peer != null) { sc.to = peer; }
		this.sendMessage(sc);
		if (this.parent != null) {
			this.parent.onMessageReceived(sc);
		}
	}	
	/**
	 * Marks the uploaded picture message as delivered and sends a new message pointing
	 * at the uploaded file.
	 * @param message The local ChatMessage to display the image
	 * @param url The final remote URL
	 * @param imageFile The imageFile to upload
	 */
	public void deliverPictureMessage(final ChatMessage message,final String url,final File imageFile) {
		long ctime = System.currentTimeMillis();
		try {
			message.queued = ChatMessage.QUEUED;
			message.context = "delivered";
			message.type = "queue";
			message.attributes.put("delivered", ctime);
		} catch(Exception e) { /*ignored*/ }
		mDbHelper.saveMessage(message);
		ChatMessage sc = new ChatMessage(appId,clientSessionId+"/"+serverSessionId);
		sc.context = "delivered";
		sc.from = "Me";
		sc.remoteId = "_";
		sc.created = ctime;
		sc.queued = ChatMessage.NOT_QUEUED;
		sc.type = "msg";
		sc.subtype = "image";
		sc.body = url;
		sc.user = cysatoUser;
		sc.attributes = message.attributes;
		try {
			sc.attributes.put("origin", message.remoteId);
			if (sc.attributes.has("savetomediastore")) {
				Uri content = this.saveToMediaStore(sc,"Sent by "+this.appname+" using Cysato");
				if (content != null) {
					sc.setAttribute("contenturi", content.toString());
				}
			}
		} catch(Exception e) { /*ignored*/ }
		String peer = this.parent.getPeer();
		// specify the peer
		if (peer != null) { sc.to = peer; }
		this.sendMessage(sc);
		if (this.parent != null) {
			this.parent.onMessageReceived(sc);
		}
	}

	/**
	 * Emit a simple text message from the local device.  If the callback ID is not null, the
	 * registered delivery listeners are told when it is sent or fails.
	 * @param messageBody The string body of the message.
	 * @param callbackId A free-form identifier for this message.
	 */
	public void deliverTextMessage(String messageBody,String callbackId) {
		ChatMessage sc = new ChatMessage(appId,clientSessionId+"/"+serverSessionId);
		sc.type = "msg";
		sc.subtype = "text";
		sc.context = "delivered";
		sc.body = messageBody;
		sc.from = "Me";
		sc.remoteId = "_";
		sc.created = System.currentTimeMillis();
		sc.queued = ChatMessage.NOT_QUEUED;
		sc.callbackId = callbackId;
		sc.user = cysatoUser;
		this.sendMessage(sc);			
	}
	/**
	 * Tells the transmission queue to disconnect
	 */
	public void disconnect() {
		disconnect(false);
	}
	/**
	 * Tells the transmission queue to disconnect
	 * @param shutdown  true if the disconnection is due to a shutdown request 
	 */
	public void disconnect(boolean shutdown) {
		// Does nothing unless connected. A shutdown sends a shutdown notice, waits 500 ms, then
		// closes, all in queue order.
		if (cc == null || !connected) { return; }
		if (shutdown) { 
			this.outbound.add(new String[] {QUEUE_SEND, "{\"type\":\"shutdown\"}"});
			this.outbound.add(new String[] {QUEUE_WAIT}); 
		}
		this.outbound.add(new String[] { QUEUE_CLOSE});
	}
	/**
	 * Downloads the file attachment of the message with the given row on a background thread.
	 * 
	 * @param messageId the row of the message to download
	 */
	public void downloadFile(Long messageId) {
		ChatMessage message = mDbHelper.loadMessage(messageId);
		if (message == null) { return; }
		// Messages already downloaded or marked unavailable are not fetched again.
		if ("delivered".equals(message.context)) { return; }		
		if (message.attributes.has("unavailable")) {
			return;
		}
		exec.execute(new downloadFile(message));
	}
	class downloadFile implements Runnable {
		ChatMessage source;
		downloadFile(ChatMessage source) { this.source = source; }
		public void run() {
			if (!mDbHelper.isOpen()) { return; }
			String url = null;
			File target = null;
			Long size = null;
			try {
				if (source.attributes.has("file")) {
					target = new File(source.attributes.getString("file"));
				} else {
					target = createImageFile(null);
					source.setAttribute("file", target.getAbsolutePath());
					if (!mDbHelper.isOpen()) { return; }
					mDbHelper.saveMessage(source);
				}
				if (source.attributes.has("size")) { size = source.attributes.getLong("size"); }
				if (source.attributes.has("url")) { url = source.attributes.getString("url"); }
				// Without a URL or size in the attributes nothing is downloaded, though a target
				// file name may already have been saved.
				if (url == null || target == null || size == null) { return; }
				CountingOutputStream out = new CountingOutputStream(new FileOutputStream(target),size.longValue());
				if (parent != null) { parent.onDownloadStart(source.remoteId, out); }
				int result;
				// Image downloads pass the message attributes to the client; other types do not.
				if ("image".equals(source.subtype)) {
					result = client.executeGet(url, out, source.attributes);
				} else {
					result = client.executeGet(url, out);
				}
				if (result == 200) {
					source.context = "delivered";
					if (!mDbHelper.isOpen()) { return; }
					Uri content = saveToMediaStore(source,"Received by "+appname+" using Cysato");
					if (content != null) {
						source.setAttribute("contenturi", content.toString());
					}
					mDbHelper.saveMessage(source);
					if (parent != null) { parent.onMessageReceived(source);}
				} else if (result == 404) {
					source.context = "delivered";
					source.setAttribute("unavailable", "true");
					if (!mDbHelper.isOpen()) { return; }
					mDbHelper.saveMessage(source);
					if (parent != null) { parent.onMessageReceived(source);}
				}
			} catch(IOException e) {			
				Log.v("CysatoRemoteConnection","Exception downloading image ["+e.getMessage()+"]",e);
			} catch(JSONException e) {			
				Log.v("CysatoRemoteConnection","Exception downloading image ["+e.getMessage()+"]",e);
			}
		}
	}
	void downloadThumb(ChatMessage source) {
		exec.execute(new downloadThumb(source));
	}
	public void downloadThumb(Long messageId) {
		ChatMessage message = mDbHelper.loadMessage(messageId);
		if (message == null) { return; }
		if (message.attributes.has("thumbavailable")) { return; }
		if (message.attributes.has("thumbunavailable")) { return; }
		downloadThumb(message);
	}
	class downloadThumb implements Runnable {
		ChatMessage source;
		downloadThumb(ChatMessage source) { this.source = source; }
		public void run() {
			if (!mDbHelper.isOpen()) { return; }
			String url = null;
			File target = null;
			Long size = null;
			try {
				if (source.attributes.has("thumbfile")) {
					target = new File(source.attributes.getString("thumbfile"));
				} else {
					target = createImageFile(null);
					source.setAttribute("thumbfile", target.getAbsolutePath());
					if (!mDbHelper.isOpen()) { return; }
					mDbHelper.saveMessage(source);
				}
				if (source.attributes.has("thumbsize")) { size = source.attributes.getLong("thumbsize"); }
				if (source.attributes.has("thumb")) { url = source.attributes.getString("thumb"); }
				if (url == null || target == null || size == null) { return; }
				// Thumbnail results are recorded in "thumbavailable" or "thumbunavailable", which
				// make downloadThumb(Long) skip the message next time.
				int result = client.executeGet(url, new FileOutputStream(target));
				if (result == 200) {
					source.setAttribute("thumbavailable", String.valueOf(System.currentTimeMillis()));
					if (!mDbHelper.isOpen()) { return; }
					mDbHelper.saveMessage(source);
					if (parent != null) { parent.onMessageReceived(source);}
				} else if (result == 404) {
					source.setAttribute("thumbunavailable", "true");
					if (!mDbHelper.isOpen()) { return; }
					mDbHelper.saveMessage(source);
					if (parent != null) { parent.onMessageReceived(source);}
				}				
			} catch(IOException e) {			
				Log.v("CysatoRemoteConnection","Exception downloading thumb ["+e.getMessage()+"]",e);
			} catch(JSONException e) {			
				Log.v("CysatoRemoteConnection","Exception downloading thumb ["+e.getMessage()+"]",e);
			}
		}
	}

	/**
	 * This method must be called each time the Activity that uses this class is resumed.
	 * <p>
	 * In your project, you should have an Activity that extends the CysatoActivity class,
	 * or else you can create your own Activity for hosting the remote access.
	 * <p> 
	 * You should call this method from within the Activity.onResume() method.
	 */
	public void endTransition(Host parent) {
		// Reverses startTransition; a new database helper, receiver and handler are created for
		// the new host.
		transitioning = false;
		if (parent == null) {
			throw new NullPointerException("Host can not be null");
		}
		if (parent.getContext() == null) {
			throw new NullPointerException("Context can not be null");
		}
		
		this.parent = parent;
		setupReceiver();
		mDbHelper = new DbAdapter(parent.getContext(),parent.getAppId());
		mDbHelper.open();
		handler = new TimerHandler(context);
		if (idled) {
			// If the connection was idle, polling resumes at the last backoff interval.
			handler.sendEmptyMessageDelayed(INTERNAL_CHECK_PENDING_MESSAGES, checkPendingDuration);
		}
	}

	/**
	 * Removes all messages from the database
	 * 
	 * @return The number of affected rows
	 */
	public int flushAllMessages() {
		return mDbHelper.flushAppMessages();
	}
	/**
	 * Removes all messages for the current user.
	 * 
	 * @return The number of affected rows
	 */
	public int flushMessages() {
		return mDbHelper.flushUserMessages(cysatoUser);
	}
	/**
	 * Delivers the events that were queued while no host was attached
	 */
	void flushPending() {
		// Nothing is delivered while there is no host; events stay queued in arrival order.
		if (parent == null || pending.size() <= 0) { return; }
		do {
			Pending p = pending.remove(0);
			switch(p.type) {
			case PENDING_TYPE_CONNECT:
				parent.onConnect((String)p.blob[0],(String)p.blob[1]);
				break;
			case PENDING_TYPE_MESSAGE:
				parent.onMessageReceived((ChatMessage) p.blob[0]);
				break;
			case PENDING_TYPE_OPERATOR_ONLINE:
				parent.onOperatorOnline();
				break;
			case PENDING_TYPE_OPERATOR_OFFLINE:
				parent.onOperatorOffline();
				break;
			case PENDING_TYPE_DISCONNECT:
				parent.onDisconnect((Integer)p.blob[0], p.blob[1].toString(), (Boolean) p.blob[2]);
				break;
			case PENDING_TYPE_RECONNECT_FAILED:
				parent.onReconnectFailed((Integer)p.blob[0], p.blob[1].toString(), (Boolean) p.blob[2]);
				break;
			case PENDING_TYPE_URL: 
				parent.onMessageReceived((ChatMessage) p.blob[0]);
				parent.onUrl(p.blob[1].toString());
				break;
			case PENDING_TYPE_AUTH_FAILED:
                parent.onAuthFailed((Exception) p.blob[0]);
                break;
			case PENDING_TYPE_QUEUED:
				// Updates made while disconnected are sent here, so this must only run while
				// connected.
				send_data(p.blob[0].toString());
				break;
			}
		} while (pending.size() > 0);
	}
	/**
	 * If the received message from the Cysato backend contains a URL, forward it to 
	 * the parent.
	 * @param url The url in the message text body
	 */
	void forwardURL(final String url) {
		if (parent == null) { return; }
		Intent intent = new Intent();
		intent.setPackage(parent.getContext().getPackageName());
		intent.setAction(CYSATO_ACTION_URL_NOTIFICATION);
		intent.putExtra(CYSATO_EXTRA_URL,url);
		// Ordered broadcast: a receiver in the app can claim the URL by setting RESULT_OK,
		// otherwise the host gets it through onUrl.
		parent.getContext().sendOrderedBroadcast(intent,null,new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				if (getResultCode() == Activity.RESULT_OK) {// a receiver already handled it
					return;
				}
				// if no listener, passes the url.
				if (parent != null) {
					parent.onUrl(url);
				}
			}
		}, null, 0, null, null);
	}
	/**
	 * This method retrieves any previously saved image capture path.
	 * 
	 * @return The most recent image capture path
	 */
	public String getCapturePath() {
		return mDbHelper.getProperty("capturefile");
	}
	/**
	 * Retrieve the defaults block sent by the server when the settings
	 * block is retrieved.
	 * 
	 * @return the defaults block
	 */
	public JSONObject getDefaults() {
		return defaults;
	}
	/**
	 * Returns the current device's identifier.
	 */
	public String getDeviceID() {
		return deviceId;
	}
	/**
	 * Returns settings to use when connected.
	 */
	public JSONArray getSettings() {
		return settings;
	}
	/**
	 * Allow a client to check if file messaging is available for this message library
	 * @return returns true if files can be uploaded and downloaded from this device
	 */
	public boolean isFileMessagingEnabled() {
		return canWriteExternal;
	}
	/**
	 * Indicates if an operator is online and can respond to a message
	 * @return operator online status
	 */
	public boolean isOperatorOnline() {
		return operatorOnline;
	}
	/**
	 * Get the current state of the queueing disabled setting
	 * @return true if messages should instantly fail if there's no connection.
	 */
	public boolean isQueueingDisabled() {
		return disableQueueing;
	}
	/**
	 * Indicates if the connection is between transitions.
	 * 
	 * @return true if in between transitions;
	 */
	public boolean isTransitioning() {
		return this.transitioning;
	}
	
	void loadDeviceId() {
		deviceId = mDbHelper.getProperty("com.cysato.android.KEY_DEVICEID");
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			mDbHelper.saveProperty("com.cysato.android.KEY_DEVICEID", deviceId);
		}		
	}

	/**
	 * This method retrieves all messages in the database for the specified peer.
	 * 
	 * @return a cursor pointing to all of the local messages.
	 */
	public Cursor loadPeerMessages(String msgPeer) {
		return loadPeerMessages(msgPeer,null);
	}
	/**
	 * This method retrieves the messages that were received or sent for the
	 * specified peer.
	 * 
	 * @param orderBy The sort order of the resultant cursor
	 * @return a cursor pointing at all of the local messages in the specified order)
	 */
	public Cursor loadPeerMessages(String msgPeer,String orderBy) {
		if (orderBy == null) { orderBy = "_created ASC"; }
		return mDbHelper.fetchPeerMessages(msgPeer,orderBy);
	}
	public Cursor loadSupportMessages() {
		return loadSupportMessages(null);
	}
	/**
	 * This method retrieves the messages that were received from support dashboard operators.
	 * 
	 * @param orderBy The sort order of the resultant cursor
	 * @return a cursor pointing at all of the local messages in the specified order)
	 */
	public Cursor loadSupportMessages(String orderBy) {
		if (orderBy == null) {
			orderBy = "_created ASC";
		}
		if (mDbHelper == null) { return null; }
		return mDbHelper.fetchSupportMessages(orderBy);
	}
	void processClose(int code,String reason,boolean wasClean) {
		if (parent != null) {
			if (connected) {
				parent.onDisconnect(code, reason, wasClean);
			} else {
				parent.onReconnectFailed(code, reason, wasClean);
			}
		} else {
			if (connected) {
				// Connected picks the callback: a drop after the server confirmed the session is a
				// disconnect, a close before that is a failed reconnect.
				pending.add(new Pending(PENDING_TYPE_DISCONNECT, new Object[] {code,reason,wasClean} ));
			} else {
				pending.add(new Pending(PENDING_TYPE_RECONNECT_FAILED, new Object[] {code,reason,wasClean} ));
			}			
		}
		// Cleared after the callback so the branch above sees the state before the close.
		connected = false;
	}
	void processError(Exception e) {
		Log.v(TAG,"Exception from websocket ["+e.getMessage()+"]",e);
		return;
	}
	/**
	 * Called when a Intent is received
	 */
	void processIntent(Intent intent) {
		if (CYSATO_ACTION_UPDATE_EMAIL.equals(intent.getAction())) {
			if (!intent.hasExtra(Intent.EXTRA_SUBJECT)) { return; }
			String email = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			sendUpdate("com.cysato.email", email);
		} else if (CYSATO_ACTION_UPDATE_NAME.equals(intent.getAction())) {
			if (!intent.hasExtra(Intent.EXTRA_SUBJECT)) { return; }
			String name = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			sendUpdate("com.cysato.name", name);			
		} else if (CYSATO_ACTION_UPDATE_CONTEXT.equals(intent.getAction())) {
			if (!intent.hasExtra(Intent.EXTRA_SUBJECT)) { return; }
			String ct = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			sendUpdate("com.cysato.context", ct);			
		}
	}
	void processMessage(String message) { 
		// decode JSON
		try {
			JSONObject ob = (JSONObject) (new JSONTokener(message)).nextValue();
			if (ob.has("type")) {
				if ("ping".equals(ob.get("type"))) {
					try {
						JSONObject resp = new JSONObject();
						resp.put("type", "pong");
						send_data(resp.toString());
					} catch(JSONException e) {
						Log.v(TAG,"Exception sending message ["+e.getMessage()+"]",e);
					}
				} else if ("queue".equals(ob.get("type")) && ob.has("auth") && ob.has("date") && ob.has("url") && ob.has("use")) {
					// The remote ID is used to ignore a repeat of a message already handled; the
					// host is told with onNewMessages instead of receiving the message again.
					if (!updateMessageCache(ob.getString("rid"))) {
						parent.onNewMessages();
						return;
					}
					// the server granted an upload for a pending local message
					String auth = ob.getString("auth");
					String date = ob.getString("date");
					String url = ob.getString("url");
					String use = ob.getString("use");
					// The "use" field names the remote ID that queuePictureMessage or
					// queueAudioMessage gave the local pending message.
					ChatMessage cm = mDbHelper.loadMessageUsingRemoteID(use);
					if (cm != null) {
						processQueuedMessage(cm, url, auth, date);
					}
				} else if ("msg".equals(ob.get("type")) && ob.has("from") && ob.has("body")) {
					if (!updateMessageCache(ob.getString("rid"))) {
						parent.onNewMessages();
						return;
					}
					ChatMessage cm = new ChatMessage(appId, clientSessionId+"/"+serverSessionId);
					cm.type = "msg";
					cm.subtype = ob.has("as") ? ob.getString("as") : "text";
					cm.from = ob.getString("from");
					cm.remoteId = ob.getString("rid");
					cm.sender = ob.getString("sender");
					// Creation time comes from an RFC 3339 "stamp" when it parses; otherwise the
					// local receive time is used.
					cm.created = null;
					cm.user = cysatoUser;
					if (ob.has("stamp")) {
						Time t = new Time();
						if (t.parse3339(ob.getString("stamp"))) {
							cm.created = t.toMillis(true);
						}
					}
					if (cm.created == null) {
						cm.created = System.currentTimeMillis();
					}
					cm.queued = ChatMessage.NOT_QUEUED;
					// flag set means the message is not saved again below: images were already
					// saved with their attributes, and JSON and binary messages are never stored.
					boolean flag = false;
					boolean newMessages = false;
					if ("text".equals(cm.subtype)) {
						cm.body = ob.getString("body");
						cm.context = "delivered";
					} else if ("image".equals(cm.subtype)) {
						cm.body = ob.getString("body");
						cm.context = "pending";
						if (ob.has("url") && ob.has("size") && ob.has("thumb") && ob.has("thumbsize")) {
							cm.setAttribute("url", ob.getString("url"));
							cm.setAttribute("size", ob.getLong("size"));
							cm.setAttribute("thumb", ob.getString("thumb"));
							cm.setAttribute("thumbsize",ob.getLong("thumbsize"));
							if (mDbHelper != null) {
								mDbHelper.saveMessage(cm);
							}
							flag = true;
							// For images with full attributes the host is notified later, by
							// downloadThumb, once the thumbnail arrives or is known missing.
							newMessages = true;
							this.downloadThumb(cm);
						}
					} else if ("audio".equals(cm.subtype)) {
						cm.body = ob.getString("body");
						cm.context = "pending";
						if (ob.has("url") && ob.has("size") && ob.has("format") && ob.has("duration")) {
							cm.setAttribute("url", ob.getString("url"));
							cm.setAttribute("size", ob.getLong("size"));
							cm.setAttribute("format", ob.getString("format"));
							// Duration is reduced by dropping "00" parts and fractional seconds,
							// so "00:03:25.40" becomes "03:25" and "00:00:07.5" becomes "7", which
							// is then padded to "00:7".
							String[] p = ob.getString("duration").split(":");
							StringBuilder d = new StringBuilder(10);
							for(int ix=0;ix<p.length;ix++) {
								if (!"00".equals(p[ix])) {
									if (d.length() > 0) { d.append(":"); }
									int e = p[ix].indexOf(".");
									d.append((e != -1) ? p[ix].substring(0, e) : p[ix]);
								}
							}
							// A result shorter than three characters is a bare seconds value, so a
							// minutes field is prefixed.
							if (d.length()<3) { d.insert(0,"00:"); }
							cm.setAttribute("duration", d.toString());
						}
					} else if ("json".equals(cm.subtype)) { 
						cm.source = ob;
						flag = true;
					} else if ("binary".equals(cm.subtype)) { 
						cm.body = ob.getString("body");
						cm.source = ob;
						flag = true;
					}
					if (!flag) {
						if (mDbHelper != null) {
							mDbHelper.saveMessage(cm);
						}
					}
					if (parent != null) {
						if (!newMessages) { 
							parent.onMessageReceived(cm);
						}
					} else {
						// Without a host the message is held in the pending list and delivered by
						// flushPending when a host returns.
						pending.add(new Pending(PENDING_TYPE_MESSAGE,new Object[]{cm}));
					}
					// notify the message listeners
					if ("json".equals(cm.subtype)) { 
						// Listener notification goes through the outbound queue so it runs on the
						// transmission thread; if that thread is not running the entry is cleared
						// when the next one starts.
						outbound.add(new Object[] {QUEUE_JSON_MESSAGE,cm,ob.get("body")});
					} else if ("binary".equals(cm.subtype)) {
						// Binary bodies arrive Base64 encoded in the message body and are decoded
						// before reaching listeners.
						outbound.add(new Object[] {QUEUE_BINARY_MESSAGE,cm,Base64.decode(cm.body)});
					} else {
						outbound.add(new Object[] {QUEUE_MESSAGE,cm});
					}
				} else if ("stat".equals(ob.get("type")) && ob.has("value")) {
					String val = ob.getString("value");
					if ("connected".equals(val)) {
						// now live
						connected = true;
						connecting = false;
						// set the server session
						if (ob.has("session")) { serverSessionId = ob.getString("session"); }						
						// The peer request is sent once per connection object, not on every
						// reconnect.
						if (!this.peerRequested && this.parent != null) {
							this.peerRequested = true;
							String peer = this.parent.getPeer();
							if (peer != null) {
								try {
									JSONObject resp = new JSONObject();
									resp.put("type","peer");
									resp.put("peer",peer);
									String token = this.parent.getPeerPermission();
									if (token != null) {
										resp.put("token",token);
									}
									this.send_data(resp.toString());
								} catch(JSONException e) {
									Log.v(TAG,"Exception sending message ["+e.getMessage()+"]",e);
								}
							}
						}
						// Queued messages go out before pending uploads so earlier text is sent
						// first; both must follow setting connected, or sendMessage would store
						// them as queued again.
						this.sendQueuedMessages();
						this.sendPendingMessages();
						if (parent != null) {
							parent.onConnect(clientSessionId,serverSessionId);
						} else {
							pending.add(new Pending(PENDING_TYPE_CONNECT,new Object[]{clientSessionId,serverSessionId}));
						}
					} else if ("operatoronline".equals(val)) {
						operatorOnline = true;
						if (parent != null) { parent.onOperatorOnline(); }
						else {
							pending.add(new Pending(PENDING_TYPE_OPERATOR_ONLINE));
						}
					} else if ("operatoroffline".equals(val)) {
						operatorOnline = false;
						if (parent != null) { parent.onOperatorOffline(); }
						else {
							pending.add(new Pending(PENDING_TYPE_OPERATOR_OFFLINE));
						}
					} else if ("boot".equals(val)) {
						// After "boot" the disabled flag makes connect and run refuse all later
						// attempts on this object.
						disabled = true;
						// no messages will be coming. disable future activities.
						return;
					} else if ("reload".equals(val)) {
						// connection is going away
						reloading = true;
						if (handler != null) {
							// The reload is scheduled 10 seconds plus the server's "delay" value
							// in milliseconds, so a delay of "5000" restarts after 15000 ms; a
							// missing or non-numeric delay throws and the whole message is dropped
							// by the catch at the end of processMessage.
							handler.sendEmptyMessageDelayed(INTERNAL_RELOAD, 10000+Integer.valueOf(ob.getString("delay")).intValue());
						}
						return;
					} else if ("done".equals(val)) {
						// synced
						parent.onConnectionCompleted();
					} else if ("idle".equals(val)) {
						idled = true;
						checkPendingDuration = INITIAL_CHECK_PENDING_INTERVAL;
						// while idle, poll for pending messages
						if (handler != null) {
							handler.sendEmptyMessageDelayed(INTERNAL_CHECK_PENDING_MESSAGES, checkPendingDuration);
						}
						if (parent != null) { parent.onConnectionIdle(); }
						// Closing here runs onClose with idled set, so no disconnect callback is
						// raised; polling via the handler decides when to reconnect.
						cc.close();
						return;
					} else if ("unavailable".equals(val)) {
						if (parent != null) { parent.onServiceUnavailable(); }
                        cc.close();
						return;
					} else if ("disabled".equals(val)) {
						if (parent != null) { parent.onServiceDisabled(); }
						disabled = true;
                        cc.close();
						return;
					} else if ("visible".equals(val)) {
						// parse out the peer && the name following
						if (parent != null) {
							if (ob.has("peer") && ob.has("name")) {
								parent.onPeerOnline(ob.getString("peer"),ob.getString("name"));
							} 
						}
						return;
					}  else if ("invisible".equals(val)) {
						if (parent != null) {
							if (ob.has("peer") && ob.has("name")) {
								parent.onPeerOffline(ob.getString("peer"),ob.getString("name"));
							} 
						}
						return;
					} else if ("accepted".equals(val)) {
						if (parent != null && ob.has("operator")) {
							parent.onOperatorAccepted(ob.getString("operator"));
						}
						return;
					} else if ("typing".equals(val)) {
						if (parent != null && ob.has("operator") && ob.has("state")) {
							parent.onTypingIndicator(ob.getBoolean("state"), ob.getString("operator"));
						}
						return;
					}
				} else if ("url".equals(ob.get("type")) && ob.has("from") && ob.has("body")) {
					if (!updateMessageCache(ob.getString("rid"))) {
						parent.onNewMessages();
						return;
					}
					ChatMessage cm = new ChatMessage(appId, clientSessionId+"/"+serverSessionId);
					cm.type = "msg";
					cm.subtype = "url";
					cm.body = ob.getString("body");
					cm.from = ob.getString("from");
					cm.remoteId = ob.getString("rid");
					cm.sender = ob.getString("sender");
					cm.created = null;
					cm.user = cysatoUser;
					if (ob.has("stamp")) {
						Time t = new Time();
						if (t.parse3339(ob.getString("stamp"))) {
							cm.created = t.toMillis(true);
						}							
					}
					if (cm.created == null) {
						cm.created = System.currentTimeMillis();
					}
					cm.context = "delivered";
					cm.queued = ChatMessage.NOT_QUEUED;
					// URL messages are saved only when a host is attached; held messages are
					// handed to the host from the pending list but never written to the database.
					if (parent != null) {
						if (mDbHelper != null) {
							mDbHelper.saveMessage(cm);
						}
						parent.onMessageReceived(cm);
						this.forwardURL(cm.body);
					} else {
						pending.add(new Pending(PENDING_TYPE_URL,new Object[]{cm,cm.body}));
					}
				}
			}
		} catch (Exception e) {
			// Any malformed or unexpected message, including a non-object JSON value, is dropped
			// silently.
			return;
		}
	}
	void processOpen() {
		// when a new connection is opened, we transmit the authentication block to the server.
		try {
			JSONObject init = new JSONObject();
			init.put("type", "init");
			init.put("auth", authblock);
			// The auth block is used for one init only and cleared so a later reconnect must fetch
			// a fresh one through run.
			authblock = null;
			send_data(init.toString());
		} catch (JSONException e) {
			Log.v(TAG,"Exception initializing connection ["+e.getMessage()+"]",e);
		}
	}
	/**
	 * Uploads the file of a pending image or audio message.
	 * @param metadata The ChatMessage that holds the data to be transferred.
	 * @param url The PUT URL to send the data to.
	 * @param authorization The Request header for the authorization.
	 * @param date The Request header for the date.
	 */
	public void processQueuedMessage(final ChatMessage metadata,final String url,final String authorization,final String date) {
		try {
			// Only pending image or audio messages are uploaded; anything else is ignored.
			if (!"pending".equals(metadata.context) || (!"image".equals(metadata.subtype) && !"audio".equals(metadata.subtype))) { return; }
			final HashMap<String,String> headers = new HashMap<String, String>(5);
			headers.put("Authorization", authorization);
			headers.put("Date", date);
			headers.put("Content-Type","application/octet-stream");
			exec.execute(new Runnable() {
				public void run() {
					if (!mDbHelper.isOpen()) { return; }
					File targetFile = null;
					try {
						if (metadata.attributes.has("file")) {
							targetFile = new File(metadata.attributes.getString("file"));
						} else if (metadata.attributes.has("uri")) {
							targetFile = saveImageFile(Uri.parse(metadata.attributes.getString("uri")));
						}
						if (targetFile == null) { return; }
						CountingInputStream in = new CountingInputStream(new FileInputStream(targetFile),targetFile.length());
						if (parent != null) { parent.onUploadStart(metadata.remoteId,in); }
						// On a successful PUT the local message is marked delivered and a message
						// carrying the upload URL is sent in its place.
						if (client.executePut2(url, headers, in, targetFile.length())) {
							if ("image".equals(metadata.subtype)) {
								deliverPictureMessage(metadata,url,targetFile);
							} else if ("audio".equals(metadata.subtype)) {
								deliverAudioMessage(metadata,url,targetFile);
							}
						}
					} catch(IOException e) {			
						Log.v("CysatoRemoteConnection","Exception uploading file ["+e.getMessage()+"]",e);
					} catch(JSONException e) {			
						Log.v("CysatoRemoteConnection","Exception copying file ["+e.getMessage()+"]",e);
					}					
				}
			});
		} catch(Exception e) {
			Log.v("CysatoRemoteConnection","Exception processing file ["+e.getMessage()+"]",e);
		}
	}
	/**
	 * Queues audio for upload to the server.  The server then sends back a
	 * response with the URL and auth/date headers that is picked up by this connection.
	 * @param content the audio content
	 * @param audioFile The audio file
	 */
	public void queueAudioMessage(Uri content, File audioFile) {
		ChatMessage sc = new ChatMessage(appId,clientSessionId+"/"+serverSessionId);
		sc.context = "pending";
		sc.from = "Me";
		sc.remoteId = UUID.randomUUID().toString();
		sc.created = System.currentTimeMillis();
		sc.queued = ChatMessage.NOT_QUEUED;
		sc.type = "msg";
		sc.subtype = "audio";
		sc.body = sc.remoteId;
		sc.user = cysatoUser;
		sc.attributes = new JSONObject();
		try {
			sc.attributes.put("uri", content.toString());
			sc.attributes.put("file", audioFile.getAbsolutePath());
		} catch(Exception e) { /*ignored*/ }
		String peer = this.parent.getPeer();
		if (peer != null) { sc.to = peer; }
		this.sendMessage(sc);
		if (this.parent != null) {
			this.parent.onMessageReceived(sc);
		}
	}
	/**
	 * Queues the image for upload to the server.
	 * <p>
	 * Use {@link CysatoRemoteConnection#queuePictureMessage(Uri, File)} if you prefer to use a disk file.
	 * 
	 * @param content The image content
	 */
	public void queuePictureMessage(Uri content) {
		queuePictureMessage(content,null,null);
	}
	/**
	 * Queues the image for upload to the server.
	 * <p>
	 * Use {@link CysatoRemoteConnection#queuePictureMessage(Uri)} if your application
	 * does not save images to disk.
	 * 
	 * @param content the image content
	 * @param imageFile The image file
	 */
	public void queuePictureMessage(Uri content, File imageFile) {
		queuePictureMessage(content,imageFile,null);
	}
	void queuePictureMessage(Uri content, File imageFile, File thumbFile) {
		ChatMessage sc = new ChatMessage(appId,clientSessionId+"/"+serverSessionId);
		sc.context = "pending";
		sc.from = "Me";
		sc.remoteId = UUID.randomUUID().toString();
		sc.created = System.currentTimeMillis();
		sc.queued = ChatMessage.NOT_QUEUED;
		sc.type = "msg";
		sc.subtype = "image";
		sc.body = sc.remoteId;
		sc.user = cysatoUser;
		sc.attributes = new JSONObject();
		try {
			sc.attributes.put("uri", content.toString());
			// Without a file the content is copied to a new image file, which also creates the
			// thumbnail; with a file, a thumbnail is made and the image is later added to the
			// media store.
			if (imageFile == null) {
				sc.setAttribute("contenturi", content.toString());
				imageFile = this.saveImageFile(content);
			} else {
				sc.attributes.put("savetomediastore", "true");
				this.createThumb(imageFile, sc);
			}
			sc.attributes.put("file", imageFile.getAbsolutePath());
			// The thumbnail path is always the file path plus ".thumb", matching createThumb.
			sc.attributes.put("thumbfile", imageFile.getAbsolutePath()+".thumb");
		} catch(Exception e) { /*ignored*/ }
		String peer = this.parent.getPeer();
		if (peer != null) { sc.to = peer; }
		this.sendMessage(sc);
		if (this.parent != null) {
			this.parent.onMessageReceived(sc);
		}
	}
	public boolean ready() {
		return (cc != null);
	}
	/**
	 * Removes a delivery listener.
	 * @param listener The delivery listener object
	 */
	public void removeDeliveryListener(DeliveryListener listener) {
		if (!deliveryListeners.contains(listener)) { return; }
		if (transmitting) {
			outbound.add(new Object[] { QUEUE_REMOVE_DELIVERY_LISTENER, listener });
		} else {
			deliveryListeners.remove(listener);
		}
	}
	/**
	 * Removes a message listener.
	 * @param listener The message listener object
	 */
	public void removeMessageListener(MessageListener listener) {
		if (!messageListeners.contains(listener)) { return; }
		if (transmitting) {
			outbound.add(new Object[] { QUEUE_REMOVE_MESSAGE_LISTENER, listener });
		} else {
			messageListeners.remove(listener);
		}		
	}
	
	/**
	 * The run method obtains an authentication block from the Cysato backend and
	 * initiates the WebSocket connection.
	 */
	public void run() {
		// Called again while already connected it only delivers held events, without a new session
		// request.
		if (connected && !reloading) {
			// sanity check
			flushPending();
			return;
		} 
		if (disabled) {
			parent.onServiceDisabled();
			return; 
		}
		if (reloading) {
			reloading = false;
			// After a reload a fresh WebSocket is built to the gateway the server returns next.
			cc = null; // tell it to recreate the websocket
		}
		connected = false;
		connecting = true;
		try {
			if (parent == null) {
				// give the host a moment to reattach
				try { Thread.sleep(5000); } catch(Exception e) {/*do nothing*/ }
			}
			if (parent == null) { return; } // come back later
			// POST the session request to get the authentication block.
			StringBuilder qu = new StringBuilder(300);
			qu.append("appid=").append(URLEncoder.encode(parent.getAppId()));
			qu.append("&deviceid=").append(URLEncoder.encode(deviceId));
			qu.append("&platform=").append(URLEncoder.encode(parent.getPlatform()));
			qu.append("&version=").append(URLEncoder.encode(parent.getVersion()));
			JSONObject userdata = parent.getUserData();
			if (userdata == null) { userdata = new JSONObject(); }
			if (customVariables != null) {
				userdata.put("com.cysato.custom", customVariables.toString());
			}
			updateUserData(parent.getContext(),userdata);
			// The user identity is reset on every run and replaced when user data supplies its own
			// device ID.
			cysatoUser = deviceId;
			if (userdata != null && userdata.has("com.cysato.deviceid")) {
				cysatoUser = userdata.getString("com.cysato.deviceid");
			}
			qu.append("&userdata=").append(URLEncoder.encode(String.valueOf(userdata)));
			if (this.groupId != null) {
				qu.append("&group=").append(URLEncoder.encode(this.groupId));
			}
			String resp = client.executePost("https://connect.cysato.com/connect/client/2", qu.toString());
			if (resp != null) {
				JSONObject o = (JSONObject) (new JSONTokener(resp)).nextValue();
				if (o.has("auth")) {
					authblock = o.getString("auth");
					if (o.has("gateway")) {
						try {
							gatewayURI = new URI(o.getString("gateway"));
						} catch(URISyntaxException e) {
							Log.v(TAG,"wss://connect.cysato.com/link/client/2 is not a valid WebSocket URI");
						}
					}
					this.settings = new JSONArray();
					if (o.has("defaults")) {
						this.defaults = o.getJSONObject("defaults");
						if (this.defaults.has("settings")) {
							JSONTokener tk = new JSONTokener(this.defaults.getString("settings"));
							// The "settings" value is a JSON array encoded inside a string and
							// must be parsed a second time.
							this.settings = (JSONArray) tk.nextValue();
						}
					} else {
						this.defaults = new JSONObject();
					}
					// onReady comes before the socket exists, so messages sent from it are stored
					// as queued and sent when the connection is confirmed.
					parent.onReady();
					// An existing socket is reused; connect() then does nothing if it is already
					// connected.
					if (cc == null) {
						// try to connect to link
						cc = new WebSocket(gatewayURI);
						cc.setEventHandler(wshandler);
					}
					connect();
				} else if (o.has("err")) {
					if ("disabled".equals(o.getString("err"))) { 
						parent.onServiceDisabled(); 
						disabled = true;
					} else if ("connectionerror".equals(o.getString("err"))) { 
						parent.onConnectionError();
					} else {
						parent.onServiceUnavailable();
					}
				}
			} else {
				parent.onAuthFailed(null);
			}
		} catch(Exception e) {
			Log.v(TAG,"Exception opening chat session:" + e.getMessage() + "[" + e.getCause() + "]", e);
			if (parent != null) {
				parent.onAuthFailed(e);
			} else {
				pending.add(new Pending(PENDING_TYPE_AUTH_FAILED,new Object[]{e}));
			}
			Throwable t = e.getCause();
			while(t != null) {
				Log.v(TAG,"Exception opening chat session:" + t.getMessage(), t);
				if (t.getCause() == null) { break; }
				t = t.getCause();
			}
		}
	}
	private File saveImageFile(Uri content) throws FileNotFoundException, IOException {
		File target = createImageFile(content);
		InputStream i = parent.getContext().getContentResolver().openInputStream(content);
		FileOutputStream f = new FileOutputStream(target);
		byte[] buff = new byte[8192];
		int ct = 0;
		// Copying stops on a read of 0 as well as end of stream.
		while((ct = i.read(buff)) > 0) {
			f.write(buff, 0, ct);
		}
		i.close();
		f.close();
		// The thumbnail is made from the local copy, not the content URI.
		createThumb(target, null);
		return target;
	}
    Uri saveToMediaStore(ChatMessage message,String description) {    	
    	try {
	    	File targetFile = new File(message.attributes.getString("file"));
	    	String name = targetFile.getName();
	    	ContentValues values = new ContentValues(10);
	        values.put(MediaStore.Images.Media.TITLE, name);
	        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
	        values.put(MediaStore.Images.Media.DESCRIPTION, description);
	        values.put(MediaStore.Images.Media.DATE_TAKEN, message.created);
	        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, message.attributes.getString("format"));
	        values.put("_data", targetFile.getAbsolutePath());
	        return this.parent.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    	} catch(Exception e) {
    		return null;
    	}
    }
	/** send an indicator to the server */
	void sendIndicator(String key, String val) {
		try {
			JSONObject data = new JSONObject();
			data.put("type", "update");
			data.put("category", "sessiondata");
			data.put("key", key);
			data.put("value", val);
			
			if(connected) {
				send_data(data.toString());
			}
		} catch (JSONException e) {
			Log.v(TAG,"Exception sending indicator ["+e.getMessage()+"]",e);
		}
	}
	/** send a message to the server, or store it as queued while disconnected */
	boolean sendMessage(ChatMessage msg) {
		boolean flag = false;
		if (msg.user == null) {
			msg.user = cysatoUser;
		}
		// Connected means the server confirmed the session with a "connected" stat, not just that
		// the socket is open.
		if (this.connected) {
			msg.sender = deviceId;
			try {
				JSONObject data = new JSONObject();
				data.put("type", msg.type);
				data.put("body", msg.body);
				if (msg.to != null) {
					data.put("to", msg.to);
				}
				if ("image".equals(msg.subtype) || "audio".equals(msg.subtype)) {
					data.put("as", msg.subtype);
					if ("pending".equals(msg.context)) {
						// A pending image or audio message is sent as "queue", asking the server
						// for upload credentials that come back as a queue reply.
						data.put("type", "queue");
					}
				}
				send_data(data.toString(), msg);
				flag = true;
			} catch (JSONException e) {
				Log.v(TAG,"Exception sending message ["+e.getMessage()+"]",e);
				// if we couldn't send a message, it is saved to the database as queued.
			}
		} else {
			if (disableQueueing) {
				// this message is now dead because it wasn't sent and queueing is disabled.
				if (msg.callbackId != null) {
					if (this.transmitting) {
						outbound.add(new Object[] { QUEUE_DELIVERY_FAILED, msg.callbackId });
					} else {
						this.sendDeliveryFailure(msg.callbackId);
					}
				}
				// With queueing disabled an unsent message is never stored; failure goes to
				// delivery listeners only if it has a callback ID.
				return false;
			}
		}
		// Messages that could not be sent are stored with QUEUED so sendQueuedMessages retries
		// them on the next connection.
		msg.queued = !flag ? ChatMessage.QUEUED : ChatMessage.NOT_QUEUED;
		if (mDbHelper != null) {
			// save outbound messages
			Long rid = mDbHelper.saveMessage(msg);
			if (msg.id == null) {
				msg.id = rid;
			}
		}
		return flag;
	}
	/**
	 * This function resends pending messages from this device to the server
	 */
	void sendPendingMessages() {
		if (!mDbHelper.isOpen()) { return; }
		Cursor pendingMessages = mDbHelper.fetchPendingMessages();
		if (pendingMessages != null) {
			if (pendingMessages.moveToFirst()) {
				do {
					ChatMessage message = DbAdapter.loadMessage(pendingMessages);
					// Only pending messages that this device sent are resent; ones from another
					// device ID in the same database are skipped.
					if (deviceId.equals(message.sender)) {
						sendMessage(message);
					}
				} while(pendingMessages.moveToNext());
			}
			pendingMessages.close();
		}
		// Held host events are delivered once the resend is queued.
		flushPending();
	}
	/**
	 * This function tries to send queued messages to the server
	 */
	void sendQueuedMessages() {
		if (!mDbHelper.isOpen()) { return; }
		Cursor queuedMessages = mDbHelper.fetchQueuedMessages();
		if (queuedMessages != null) {
			if (queuedMessages.moveToFirst()) {
				do {
					ChatMessage message = DbAdapter.loadMessage(queuedMessages);
					sendMessage(message);
				} while(queuedMessages.moveToNext());
			}
			queuedMessages.close();
		}
	}
	/**
	 * Send a simple text message from the local device to the default peer.
	 * 
	 * @param messageBody The string body of the message.
	 * @return true if the message could be delivered
	 */
	public boolean sendTextMessage(String messageBody) {
		if (this.parent == null) { return false; }
		ChatMessage sc = new ChatMessage(appId,clientSessionId+"/"+serverSessionId);
		sc.type = "msg";
		sc.subtype = "text";
		sc.context = "delivered";
		sc.body = messageBody;
		sc.from = "Me";
		sc.remoteId = "_";
		sc.created = System.currentTimeMillis();
		sc.queued = ChatMessage.NOT_QUEUED;
		sc.user = cysatoUser;
		String peer = this.parent.getPeer();
		if (peer != null) { sc.to = peer; }
		return this.sendMessage(sc);
	}
	/**
	 * Send a simple text message from the local device.
	 * @param peerId The peer's unique identifier
	 * @param messageBody The string body of the message.
	 * @return true if the message could be delivered
	 */
	public boolean sendTextMessage(String peerId,String messageBody) {
		ChatMessage sc = new ChatMessage(appId,clientSessionId+"/"+serverSessionId);
		sc.type = "msg";
		sc.subtype = "text";
		sc.context = "delivered";
		sc.body = messageBody;
		sc.from = "Me";
		sc.to = peerId;
		sc.remoteId = "_";
		sc.created = System.currentTimeMillis();
		sc.queued = ChatMessage.NOT_QUEUED;
		sc.user = cysatoUser;
		return this.sendMessage(sc);
	}	
	
	/** send an update to the server */
	void sendUpdate(String key, Number val) {
		try {
			JSONObject data = new JSONObject();
			data.put("type", "update");
			data.put("category", "userdata");
			data.put("key", key);
			data.put("value", val);
			
			if (connected) {
				send_data(data.toString());
			} else {
				// we queue up updates until such time as we're connected, then flush them.
				pending.add(new Pending(PENDING_TYPE_QUEUED, new Object[] {data.toString()}));
			}
		} catch (JSONException e) {
			Log.v(TAG,"Exception sending message ["+e.getMessage()+"]",e);
		}
	}
	/** send an update to the server */
	void sendUpdate(String key, String val) {
		try {
			JSONObject data = new JSONObject();
			data.put("type", "update");
			data.put("category", "userdata");
			data.put("key", key);
			data.put("value", val);
			
			if (connected) {
				send_data(data.toString());
			} else {
				// we queue up updates until such time as we're connected, then flush them.
				pending.add(new Pending(PENDING_TYPE_QUEUED, new Object[] {data.toString()}));
			}
		} catch (JSONException e) {
			Log.v(TAG,"Exception sending message ["+e.getMessage()+"]",e);
		}
	}
	
	/**
	 * This method sets a path on the SD card to keep the most recent image captured 
	 * 
	 * @param path The path of the captured image 
	 * 
	 */
	public void setCapturePath(String path) {
		 mDbHelper.saveProperty("capturefile", path);
	}
	/**
	 * Add user data to the local map. This is sent along with all of the other
	 * user data.
	 * @param key The map's data key.
	 * @param value the map's data value.
	 */
	public void setCustomData(String key, String value) {
		if (key == null || value == null) { return; }
		if (customVariables == null) { 
			customVariables = new JSONObject();
		}
		try {
			customVariables.put(key, value);
		} catch(JSONException e) { /*ignored*/}
	}
	/**
	 * Sets the current group for analytics.
	 * @param groupId Set an arbitrary value to be used for analytics.
	 */
	public void setGroup(String groupId) {
		this.groupId = groupId;
	}
	/**
	 * Specifies how outbound messages are managed.  If the value is true, then they fail
	 * if there is no connection.  If the value is false, they are queued until the
	 * connection is established.
	 * @param value whether or not outbound messages should be outright denied if there's no
	 * connection.
	 */
	public void setQueueingDisabled(boolean value) {
		this.disableQueueing = value;
	}
    private void createThumb(final File signatureFile,final ChatMessage sc) throws IOException {
    	try { 
    		InputStream is = new FileInputStream(signatureFile);  
            BitmapFactory.Options dbo = new BitmapFactory.Options();
            dbo.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, dbo);
            is.close(); 
            if (sc != null && dbo.outMimeType != null) {
            	sc.setAttribute("format", dbo.outMimeType);
            }
            int srcWidth = dbo.outWidth; 
            int srcHeight = dbo.outHeight; 
            is = new FileInputStream(signatureFile);  
            dbo = new BitmapFactory.Options();
            // inSampleSize is the larger of the two integer ratios, so a 1920x1080 image decodes
            // at 1/20 (1920/96 = 20, 1080/96 = 11); a source smaller than 96 pixels in both sides
            // gives 0, which BitmapFactory treats as 1.
            dbo.inSampleSize = Math.max(srcWidth / THUMBNAIL_WIDTH, srcHeight / THUMBNAIL_HEIGHT);
            Bitmap srcBitmap = BitmapFactory.decodeStream(is, null, dbo); 
            
            // dst bitmap size 
            int dstWidth = THUMBNAIL_WIDTH; 
            int dstHeight = THUMBNAIL_HEIGHT; 

            // fit the sampled bitmap into the thumbnail box, keeping the aspect ratio
            RectF srcRectF = new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight()); 
            RectF dstRectF = new RectF(0, 0, dstWidth, dstHeight); 
            Matrix m = new Matrix(); 
            // CENTER scaling keeps the aspect ratio, so values[0] and values[4] hold the same
            // scale factor; a 96x54 sampled bitmap stays 96x54 rather than being stretched to
            // 96x96.
            m.setRectToRect(srcRectF, dstRectF, Matrix.ScaleToFit.CENTER); 
            float[] values = new float[9]; 
            m.getValues(values); 
            // The scaled size is truncated to int, so the thumbnail can be one pixel smaller than
            // the exact fit.
            Bitmap dstBitmap = Bitmap.createScaledBitmap(srcBitmap, (int) (srcBitmap.getWidth() * values[0]), (int) (srcBitmap.getHeight() * values[4]), true); 
            // The thumbnail is always written beside the source as "<path>.thumb", matching the
            // "thumbfile" attribute set in queuePictureMessage.
            FileOutputStream fos = new FileOutputStream(new File(signatureFile.getAbsolutePath()+".thumb")); 
            dstBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos); 
        } catch (IOException e) { 
            Log.e("Image", e.getMessage(), e); 
        } 

    }

	/**
	 * Handles the events of the WebSocket connection.
	 */
	private WebSocketEventHandler wshandler = new WebSocketEventHandler() {		
		public void onMessage(WebSocketMessage message) {
			processMessage(message.getText());
		}
		public void onClose() {
			// Idle and reload closes are expected and do not report a disconnect.
			if (!idled && !reloading) {
				processClose(0, "unknown", true);
			} 
			idled = false;
			connecting = false;
			connected = false;
			available = false;
		}
		public void onOpen() {
			// The transmission thread must exist before processOpen queues the init block, because
			// starting it clears the queue.
			startTransmissions();
			processOpen();
		}
		public void onPing(WebSocketMessage message) {
			try { cc.sendPong(message.getMessage()); } catch(WebSocketException e) {
				Log.v(TAG,"Exception sending pong ["+e.getMessage()+"]",e);
			}
		}
		public void onPong(WebSocketMessage message) {
		}
	};
	/**
	 * Called to clean up the object when it's destroyed.
	 */
	public void shutdown() {
		teardownReceiver();
		// shutdown the threads.
		exec.shutdown();
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
	/** 
	 * Must be started manually to initialize the WebSocket connection
	 */
	public void start() {
		if (exec.isShutdown()) {
			// restart executor
			exec = java.util.concurrent.Executors.newSingleThreadExecutor();
		}
		// A still-connected socket is closed on the executor before this object's run, since the
		// single thread keeps them in order.
		if (cc != null && cc.isConnected()) {
			exec.execute(forceClose);
		}
		exec.execute(this);			
	}
	
	/**
	 * Closes a still-open WebSocket before a new connection is made.
	 */
	Runnable forceClose = new Runnable() {
		public void run() {
			// Do the work of disconnecting
			if (cc != null && cc.isConnected()) {
				try {
					cc.close();
				} catch(WebSocketException e) {
					/** ignore */
				}
				cc = null;
			}
		}
	};
	
	/**
	 * This method must be called each time the Activity that uses this class is paused.
	 * <p>
	 * In your project, you should have an Activity that extends the CysatoActivity class,
	 * or else you can create your own Activity for hosting the remote access.
	 * <p> 
	 * You should call this method from within the Activity.onPause() method and within
	 * Activity.onRetainNonConfigurationInstance()
	 * <p>
	 * This CysatoRemoteConnection class should be returned by onRetainNonConfigurationInstance().
	 */
	public void startTransition() {
		// Between onPause and onResume, events are held in the pending list because parent becomes
		// null.
		transitioning = true;
		teardownReceiver();
		parent = null;
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
		if (handler != null) {
			// Only the pending-check timer is removed; a scheduled reload still fires
			// on the old handler.
			handler.removeMessages(INTERNAL_CHECK_PENDING_MESSAGES);
			handler = null;
		}
	}
	class TimerHandler extends Handler {
		TimerHandler(Context c) {
		    super(c.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case INTERNAL_CHECK_PENDING_MESSAGES:
				if (!disabled && !connecting && !connected && !transitioning && parent != null && context != null) {
					// back off the polling interval, then check for pending messages
					if (checkPendingDuration == INITIAL_CHECK_PENDING_INTERVAL) {
						checkPendingDuration = INCREMENTAL_CHECK_PENDING_INTERVAL;
					} else if (checkPendingDuration < 30L*60L*1000L) { // 30 minute cap
						checkPendingDuration = checkPendingDuration + INCREMENTAL_CHECK_PENDING_INTERVAL;
					}
					// The next poll is scheduled before the lookup so polling continues even if
					// the lookup fails; it stops only when one of the guard conditions above turns
					// false.
					handler.sendEmptyMessageDelayed(INTERNAL_CHECK_PENDING_MESSAGES, checkPendingDuration);
					checkForMessages(parent.getAppId());
				}
				break;
			case INTERNAL_RELOAD:
				start();
				break;
			}
		}
	};
	
	/** this thread works through the outbound queue: it sends data to the server
	 *  and notifies the listeners.
	 */
	private Runnable transmissions = new Runnable() {
		public void run() {
			transmitting = true;
			// This loop is the only consumer of the outbound queue; listener lists are changed
			// here while transmitting so that they are only mutated on this thread during
			// iteration.
			while(available) {
				Object[] ins = outbound.poll();
				if (ins == null) { 
					// if there's no messages in the queue, sleep 0.1 seconds and try again.
					try { Thread.sleep(100); }  catch (InterruptedException e) {}
				} else {
					try {
						// Commands are compared by reference, which works only because every
						// producer uses the QUEUE_* constants themselves, never an equal string
						// built elsewhere.
						if (QUEUE_CLOSE == ins[0]) {
							// explicitly terminate the connection
							cc.close();
						} else if (QUEUE_WAIT == ins[0]) {
							// pause briefly before the next instruction
							try { Thread.sleep(500); } catch(InterruptedException e) {}
						} else if (QUEUE_SEND == ins[0]) {
							// send the instruction
							cc.send(String.valueOf(ins[1]));
							// if this is a chat message, report it as sent
							if (ins.length == 3 && ChatMessage.class.isInstance(ins[2])) {
								ChatMessage msg = (ChatMessage) ins[2];
								if (parent != null) { parent.onMessageSent(msg); }
								if (msg.callbackId != null) {
									// we delivered
									sendDeliveryConfirmation(msg.callbackId);
								}
							}
						} else if (QUEUE_ADD_DELIVERY_LISTENER == ins[0]) {
							deliveryListeners.add((DeliveryListener) ins[1]);
						} else if (QUEUE_REMOVE_DELIVERY_LISTENER == ins[0]) {
							deliveryListeners.remove((DeliveryListener)ins[1]);
						} else if (QUEUE_DELIVERY_FAILED == ins[0]) {
							sendDeliveryFailure(String.valueOf(ins[1]));
						} else if (QUEUE_ADD_MESSAGE_LISTENER == ins[0]) {
							messageListeners.add((MessageListener)ins[1]);
						} else if (QUEUE_REMOVE_MESSAGE_LISTENER == ins[0]) {
							messageListeners.remove((MessageListener)ins[1]);
						} else if (QUEUE_MESSAGE == ins[0]) {
							sendMessageNotification((ChatMessage)ins[1]);
						} else if (QUEUE_JSON_MESSAGE == ins[0]) {
							sendMessageNotification((ChatMessage)ins[1],ins[2]);
						} else if (QUEUE_BINARY_MESSAGE == ins[0]) {
							sendMessageNotification((ChatMessage)ins[1],(byte[])ins[2]);
						}
					} catch(WebSocketException e) {
						// the connection was shutdown, ignore
						Log.v(TAG,"Exception sending message ["+e.getMessage()+"]",e);
					}
				}
			}
			// no further messages: wipe the queue
			outbound.clear();
			
			// Cleared last so that add/remove listener calls keep going through the queue until
			// the loop has fully stopped.
			transmitting = false;
		}
	};
	/** starts the thread that works through the outbound queue */
	void startTransmissions() {
		available = true;
		// Starting a new transmission thread drops instructions queued before the socket opened,
		// so sends made while not connected must be stored elsewhere, as sendMessage does in the
		// database.
		outbound.clear();
		new Thread(transmissions).start();
	}
	/**
	 * send a data message to the queue -- it goes to the server
	 */
	private void send_data(String message) {
		outbound.add(new String[] { QUEUE_SEND, message });
	}
	private void send_data(String message, ChatMessage callback) {
		// The ChatMessage rides along as a third element so the transmission thread can report it
		// sent after the socket write succeeds.
		outbound.add(new Object[] { QUEUE_SEND, message , callback });
	}
	private void sendDeliveryConfirmation(String callbackID) {
		// Called on the transmission thread; listener callbacks run there, not on the main thread.
		if (deliveryListeners.isEmpty()) { return; }
		for(int ix=0;ix<deliveryListeners.size();ix++) {
			deliveryListeners.get(ix).onMessageDelivered(callbackID);
		}
	}
	private void sendDeliveryFailure(String callbackID) {
		if (deliveryListeners.isEmpty()) { return; }
		for(int ix=0;ix<deliveryListeners.size();ix++) {
			deliveryListeners.get(ix).onMessageDeliveryFailed(callbackID);
		}		
	}
	/**
	 * Exceptions from one listener are swallowed so the remaining listeners still get the message.
	 */
	private void sendMessageNotification(ChatMessage message) {
		if (messageListeners.isEmpty()) { return; }
		for(int ix=0;ix<messageListeners.size();ix++) {
			try {
				messageListeners.get(ix).onTextMessageReceived(message);
			} catch(Exception e) { /*ignored*/ }
		}				
	}
	private void sendMessageNotification(ChatMessage message, Object object) {
		if (messageListeners.isEmpty()) { return; }
		for(int ix=0;ix<messageListeners.size();ix++) {
			try {
				messageListeners.get(ix).onJSONMessageReceived(message,object);
			} catch(Exception e) { /*ignored*/ }
		}				
	}
	private void sendMessageNotification(ChatMessage message, byte[] b) {
		if (messageListeners.isEmpty()) { return; }
		for(int ix=0;ix<messageListeners.size();ix++) {
			try {
				messageListeners.get(ix).onBinaryMessageReceived(message,b);
			} catch(Exception e) { /*ignored*/ }
		}				
	}
	
	private void setupReceiver() {
		context = parent.getContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CYSATO_ACTION_UPDATE_NAME);
		filter.addAction(CYSATO_ACTION_UPDATE_EMAIL);
		filter.addAction(CYSATO_ACTION_UPDATE_CONTEXT);
		receiver = new UpdateReceiver();
		// From API level 33 a runtime receiver must be declared exported or not; this one only
		// accepts broadcasts from the app.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
	private void teardownReceiver() {
		if (receiver == null) { return; }
		// Safe to call twice: the receiver is cleared after unregistering and a second call
		// returns early.
		context.unregisterReceiver(receiver);
		context = null;
		receiver = null;
	}
	
	/** 
	 * Update the given session parameter 
	 * @param email The subject's email address
	 */
	public static void updateEmail(Context context,String email) {
		if (email == null) { return; }
		email = email.trim();
		if ("".equals(email)) { return; }
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction(CYSATO_ACTION_UPDATE_EMAIL);
		intent.putExtra(Intent.EXTRA_SUBJECT, email);
		context.sendBroadcast(intent);
	}
	/** 
	 * Update the given session parameter
	 * @param name The subject's name
	 */
	public static void updateName(Context context,String name) {
		if (name == null) { return; }
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction(CYSATO_ACTION_UPDATE_NAME);
		intent.putExtra(Intent.EXTRA_SUBJECT, name);
		context.sendBroadcast(intent);
	}
	/** 
	 * Update the given session parameter
	 * @param updatedContext the current activity or screen context being presented to the end user.
	 */
	public static void updateContext(Context context,String updatedContext) {
		if (updatedContext == null) { return; }
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction(CYSATO_ACTION_UPDATE_CONTEXT);
		intent.putExtra(Intent.EXTRA_SUBJECT, updatedContext);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Check if a message counts as first time message is received.
	 * @param msg The message to be checked
	 * @return true of the message hasn't been received before
	 */
	private static boolean updateMessageCache(String msg){
		// Duplicate suppression keeps only the 10 most recent remote IDs, shared across every
		// instance because the cache is static; an ID seen more than 10 messages ago is accepted
		// again.
		if (messageCache.contains(msg)){
			return false;
		}
		else {
			messageCache.add(msg);
			// Oldest entry is evicted once size passes 10, keeping the window at exactly 10.
			if (messageCache.size() > 10){
				messageCache.remove(0);
			}
			return true;
		}
	}
	public static int flushPeerMessages(Context context, String app, String peerId, String user) {
		DbAdapter db = new DbAdapter(context, app);
		db.open();
		int count = db.flushPeerMessages(peerId, user);
		db.close();
		return count;
	}

	public static int flushSupportMessages(Context context, String app, String user) {
		DbAdapter db = new DbAdapter(context, app);
		db.open();
		int count = db.flushSupportMessages(user);
		db.close();
		return count;
	}
	
	// NETSTRING COMMANDS	
	public static String netstring_decode(String lines) {
		if (lines == null) { return null; }
		// Netstring form is "<length>:<payload>,"; decoding checks the declared length against the
		// total string length minus one, not against the payload length.
		int ix = lines.indexOf(':');
		if (ix == -1) { return null; }
		int i = lines.length();
		try {
			// A non-numeric prefix makes parseInt throw, which is turned into a null result.
			int cur = Integer.parseInt(lines.substring(0,ix));
			// For "5:hello," the length is 8, so cur must equal 7 for success; the expected "5" is
			// rejected and null returned, and "7:hello," returns "hello".
			if (cur == i-1) {
				return lines.substring(ix+1, i-1);
			} 
			return null;
		} catch (Exception e) {
			return null;
		}
	}
	public static String netstring_encode(String message) {
		int ln = message.length();
		// Encoding uses the char count, so "hello" becomes "5:hello,"; the result is not accepted
		// by netstring_decode above, which expects a different length.
		return (new StringBuilder(ln+6)).append(String.valueOf(ln)).append(':').append(message).append(",").toString();
	}
	
	/**
	 * Add a CysatoURLCallback as a broadcast receiver to receive and process CYSATO_URL_ACTION intents.
	 * 
	 * @param context The context currently active
	 * @param listener The callback for when a URL is received
	 * @return The CysatoURLCallback instance
	 */
	public static CysatoURLCallback onURLReceived(Context context, onURLReceivedListener listener) {
		return new CysatoURLCallback(context.getApplicationContext(),listener);		
	}

	/**
	 * Signals an already created connection to reconnect in the chat container.
	 * @param context The current execution context
	 */
	public static void reconnectChat(Context context) {
		Intent broadcast = new Intent();
		broadcast.setAction(CysatoRemoteConnection.CYSATO_ACTION_RECONNECT_NOTIFICATION);
		context.sendBroadcast(broadcast);					
	}
	
	/**
	 * Registration runs on a new thread and reports through a CYSATO_ACTION_REGISTRATION_RESULT
	 * broadcast, with a Boolean true only when the server returned an auth block.
	 */
	public static final void register(Context context,final String appId,final String deviceId,String userToken,HashMap<String, String> customData) {
		JSONObject userData = new JSONObject();
		try {
			updateUserData(context, userData);
			// add in device ID if present
			if (deviceId != null) {
				userData.put("com.cysato.deviceid", deviceId);
			}
			// add in user token if present
			if (userToken != null) {
				userData.put("com.cysato.token", userToken);
			}
			// add in custom data if present
			if (customData != null) {
				if (customData.containsKey("customdata")) {
					userData.put("com.cysato.customdata", customData.get("customdata"));
				}
				if (customData.containsKey("com.cysato.android.KEY_NAME")) {
					userData.put("com.cysato.name", customData.get("com.cysato.android.KEY_NAME"));
				}
				if (customData.containsKey("com.cysato.android.KEY_EMAIL")) {
					userData.put("com.cysato.email", customData.get("com.cysato.android.KEY_EMAIL"));
				}
				if (customData.containsKey("com.cysato.android.KEY_CONTEXT")) {
					userData.put("com.cysato.context", customData.get("com.cysato.android.KEY_CONTEXT"));
				}
				if (customData.containsKey("com.cysato.android.KEY_LOCATION")) {
					userData.put("com.cysato.location", customData.get("com.cysato.android.KEY_LOCATION"));
				}
				if (customData.containsKey("com.cysato.android.KEY_TAGS")) {
					userData.put("com.cysato.usertags", customData.get("com.cysato.android.KEY_TAGS"));
				}
				// When both tag keys are present, KEY_USERTAGS overwrites KEY_TAGS.
				if (customData.containsKey("com.cysato.android.KEY_USERTAGS")) {
					userData.put("com.cysato.usertags", customData.get("com.cysato.android.KEY_USERTAGS"));
				}
			}
		} catch(Exception e) { /*ignored*/ }
		// run in a separate thread
		java.lang.Runnable task = new java.lang.Runnable() {
			public void run() {
				Intent ui = new Intent();
				ui.setPackage(context.getPackageName());
				ui.setAction(CYSATO_ACTION_REGISTRATION_RESULT);
				ui.putExtra(Intent.EXTRA_SUBJECT, appId);
				ui.putExtra(CYSATO_ACTION_REGISTRATION_RESULT, Boolean.valueOf(false));
				DbAdapter mDbHelper = new DbAdapter(context, appId);
				try {
					mDbHelper.open();							
					String did = mDbHelper.getProperty("com.cysato.android.KEY_DEVICEID");
					if (did == null) {
						did = UUID.randomUUID().toString();
						mDbHelper.saveProperty("com.cysato.android.KEY_DEVICEID", did);
					}				
					// perform the session POST call
					StringBuilder sb = new StringBuilder(300).append("appid=").append(URLEncoder.encode(appId)).append("&deviceid=").append(URLEncoder.encode(did)).append("&platform=").append(URLEncoder.encode("android")).append("&version=").append(URLEncoder.encode(String.valueOf(android.os.Build.VERSION.SDK_INT))).append("&userdata=").append(URLEncoder.encode(userData.toString()));
					StringBuilder sbu = new StringBuilder(1024)
					.append("Android Cysato 1.0; ")
					// OS
					.append("").append("OS Version: ").append(System.getProperty("os.version")).append("(").append(android.os.Build.VERSION.INCREMENTAL).append(");")
					// Android version number
					.append("OS API Level: ").append(android.os.Build.VERSION.SDK_INT)
					// Device
					.append(";Device: ").append(android.os.Build.DEVICE)
					// Model (and Product)
					.append("; Model: ").append(android.os.Build.MODEL).append(" (").append(android.os.Build.PRODUCT).append(")");
					URLClient client = new URLClient(sbu.toString());
					String resp = client.executePost("https://connect.cysato.com/connect/client/2", sb.toString());
					if (resp != null) {
						JSONObject ob = (JSONObject) (new JSONTokener(resp)).nextValue();
						if (ob.has("auth")) {
							ui.putExtra(CYSATO_ACTION_REGISTRATION_RESULT, Boolean.valueOf(true));
						}
					}
				} catch(Exception e) {
					Log.v(TAG,"Exception opening chat session:" + e.getMessage() + "[" + e.getCause() + "]",e);
					ui.putExtra(Intent.EXTRA_TEXT, e.getMessage());
				} finally {
					mDbHelper.close();
				}
				context.sendBroadcast(ui);
			}
		};
		new Thread(task).start();
	}
	
	private static void updateUserData(Context context,JSONObject userdata) throws JSONException {
		userdata.put("com.cysato.locale", context.getResources().getConfiguration().locale.getCountry());
		userdata.put("com.cysato.model", android.os.Build.MODEL);
		userdata.put("com.cysato.version", android.os.Build.VERSION.SDK_INT);
		userdata.put("com.cysato.version.incremental", String.valueOf(android.os.Build.VERSION.INCREMENTAL));
		userdata.put("com.cysato.devicename", android.os.Build.DEVICE);
		userdata.put("com.cysato.product", android.os.Build.PRODUCT);
		userdata.put("com.cysato.product.platformpackage", context.getPackageName());
		PackageManager pm = context.getPackageManager();
		userdata.put("com.cysato.product.platformname",pm.getApplicationLabel(context.getApplicationInfo()).toString());
		try {
			userdata.put("com.cysato.product.platformversion", String.valueOf(pm.getPackageInfo(context.getPackageName(), 0).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			// no info
		}
		userdata.put("com.cysato.deviceinfo", CysatoCore.getDeviceInfo());
		DisplayMetrics dm = new DisplayMetrics();
		(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).getMetrics(dm);
		userdata.put("com.cysato.product.screen.width", dm.widthPixels);
		userdata.put("com.cysato.product.screen.height", dm.heightPixels);
		// Raw offset in milliseconds, without daylight saving time.
		userdata.put("com.cysato.timezone.offset", String.valueOf(TimeZone.getDefault().getRawOffset()));
		userdata.put("com.cysato.timezone.info", TimeZone.getDefault().getID());
	}
}
