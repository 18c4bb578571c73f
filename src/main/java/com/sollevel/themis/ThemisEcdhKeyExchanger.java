/*
 * Obtains a shared key through an elliptic-curve Diffie-Hellman exchange on the P-521 curve and
 * stores it in ApplicationPrefs, together with the identifier the server returns. Connectivity
 * events, provisioning events, or direct calls to initiateKeyExchange and renewThemisKey all lead
 * to generateThemisKey. That method starts a background thread, and mKeyExchangeLock lets only one
 * such thread run an exchange at a time. The DNS path hands the public key to DnsKeyExchanger and
 * derives the key at once; the HTTP path posts the coordinates as JSON and derives the key in
 * processServerResponse. Both paths hash the ECDH secret in deriveThemisKey and then record a ttml
 * value in preferences.
 */
package com.sollevel.themis;

import android.content.Context;
import android.util.Base64;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.themis.dns.DnsKeyExchanger;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.Constants;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassThread;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

/**
 * A single process-wide instance, reached through getInstance, owns the key pair, the timing
 * fields and the DNS backoff state, so every exchange attempt shares them.
 */
public class ThemisEcdhKeyExchanger
{
    private static final String TAG = "OM.ThemisEcdhKeyExchanger";
    private final ConnectivityEventListener mConnectivityEventListener;
    /**
     * Created lazily by the synchronized getInstance and never reset, so the constructor and its
     * event subscriptions run only once.
     */
    private static ThemisEcdhKeyExchanger instance;

    /**
     * Static because getInstance keeps the first Context it is given; contexts passed on later
     * calls are ignored, since the instance already exists.
     */
    private static Context sContext;
    /**
     * Request type passed to OMHttpClient.sendHttpRequest for the HTTP exchange.
     */
    private static final int ECDH_REQ = 1;
    /**
     * Set when an exchange attempt starts and read after it ends, only to log how many
     * milliseconds the attempt took.
     */
    private long mStartTime;
    private long mEndTime;
    private Crypto mCrypto;
    /**
     * Key pair of the current attempt. It is generated before the public half is sent and read
     * again by deriveThemisKey, so its private half must come from the same attempt whose server
     * reply is being processed.
     */
    private AsymmetricCipherKeyPair mKeyPair = null;
    /**
     * Records DNS attempts; new DNS exchanges are skipped while its backoff is active, and it is
     * reset after a key is derived.
     */
    private ThemisBackoff mDnsKeyExchangesbackoff;
    private ProvisionReceiver mProvisionReceiver;


    /*
     * This is lock that is locked when key exchanger runnable is running.
     * Key Exchanger runnable will fail if it does not acquire the lock.
     * The users of key exchanger should always wait on this lock to
     * check if the key exchange is currently in progress , if it is ,
     * it will fail to acquire the lock and will wait. Once it does acquire
     * the lock, it will check for presence of key on the device, if its not
     * then, it will start the key exchange,else it will exit. User should
     * not use this lock for doing anything else.
     */
    ReentrantLock mKeyExchangeLock = new ReentrantLock();
    /**
     * Transport used for the key exchange.
     */
    public enum KeyExchangeMode {
        /**
         * HTTP is used when the device is online and DNS when it is associated;
         * initiateKeyExchange checks association first, so DNS wins when both hold.
         */
        HTTP,
        DNS
    };

    /**
     * sContext is assigned before initialize subscribes the listeners, so event handlers that read
     * it already see a value.
     */
    private ThemisEcdhKeyExchanger(Context context)
    {
        sContext = context;
        // Get the instance of crypto.
        mCrypto = Crypto.getInstance();
        mConnectivityEventListener = new ConnectivityEventListener();
        mDnsKeyExchangesbackoff = new ThemisBackoff();
        mProvisionReceiver = new ProvisionReceiver();
        initialize();
    }

    /**
     * Subscribes to the connectivity and provision events in the event center
     */
    private void initialize()
    {
        // Get the connection events
        EventCenter.getInstance().subscribe(OMConnectivityEvent.class, mConnectivityEventListener);
        EventCenter.getInstance().subscribe(OMProvisionEvent.class, mProvisionReceiver);
    }

    /**
     * Returns the single instance of the ThemisEcdhKeyExchanger, creating it on first use.
     *
     * @param context
     * @return A singleton ThemisEcdhKeyExchanger.
     */
    public static synchronized ThemisEcdhKeyExchanger getInstance(Context context)
    {
        if(instance == null) {
            instance = new ThemisEcdhKeyExchanger(context);
        }
        return instance;
    }

    /**
     * Synchronized with renewThemisKey so that a delete and the following check cannot interleave
     * with another caller; the exchange itself still runs later on its own thread.
     */
    public  synchronized void initiateKeyExchange()
    {
        // An existing key is kept; renewThemisKey deletes the key first for exactly this reason.
        if (isThemisKeyAvailable()) {
            return;
        }
        ConnectionManagerSM connMgr = ConnectionManagerSM.getInstance(sContext);

        // Association is checked before being online, so a device that reports both uses DNS. If
        // neither holds, nothing is started, and a later connectivity event has to trigger the
        // exchange.
        if (connMgr.isAssociated()) {
            generateThemisKey(KeyExchangeMode.DNS);
        }
        else if (connMgr.isOnline()) {
            generateThemisKey(KeyExchangeMode.HTTP);
        }
    }

    public synchronized void renewThemisKey()
    {
        // delete old key first.
        ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(sContext);
        // Must happen before initiateKeyExchange, whose first step returns at once while any key
        // is stored.
        appPrefs.deleteThemisKey();
        // Now initiate key exchange
        initiateKeyExchange();
    }

    /**
     * Process the online and connected events.
     *
     * @param connectionEvent
     */
    private void onConnectionEvent(OMConnectivityEvent connectionEvent)
    {
        ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(sContext);
        // Events are ignored unless getAppActivatedState returns 2; ProvisionReceiver applies the
        // same check.
        if (appPrefs.getAppActivatedState() != 2)
            return;

        // ONLINE leads to an HTTP exchange and CONNECTED to a DNS one; every other state is
        // ignored.
        switch (connectionEvent.getConnectionState()) {
            case ONLINE:
            {
                Log.v(TAG, "Received online event...");
                if (!isThemisKeyAvailable())
                {
                    generateThemisKey(KeyExchangeMode.HTTP);
                }
                break;
            }
            case CONNECTED:
            {
                Log.v(TAG, "Received associated/connected event...");
                if (!isThemisKeyAvailable())
                {
                    generateThemisKey(KeyExchangeMode.DNS);
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Returns true if themis key is already present on the device
     * @return true if themis key is available.
     */
    private boolean isThemisKeyAvailable()
    {
        // Presence means only that getThemisKey returned non-null; unlike getStoredThemisKey, the
        // key and uuid fields are not checked.
        ThemisKey prevThemisKey = null;
        {
            ApplicationPrefs applicationPrefs = ApplicationPrefs.getInstance(sContext);
            prevThemisKey = applicationPrefs.getThemisKey();
        }
        return (prevThemisKey != null);
    }

    /**
     * Starts Key Exchange.
     */
    public void generateThemisKey(final KeyExchangeMode exchangeMode)
    {
        // Returns right after starting the thread, so callers learn nothing about the outcome;
        // they can call waitForKeyExchange to block until a running attempt releases the lock.
        try
        {
            iPassThread keyStoreThread = new iPassThread(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean isLockAcquired = false;
                    try
                    {
                        Log.i(TAG,  "performECDHExchange via " + exchangeMode.toString());

                        // Checked again on the worker thread because an earlier thread may have
                        // stored a key after the caller's own check.
                        if(ApplicationPrefs.getInstance(sContext).getThemisKey()!=null)
                        {
                            Log.i(TAG,"Key already present..., exiting.");

                            return; // Key already present, so we are good.
                        }
                        else
                        {
                            Log.i(TAG,"Trying to acquire key exchange lock");
                            // tryLock does not block. If another thread is mid-exchange, this
                            // attempt simply ends instead of queuing a second exchange that would
                            // replace mKeyPair.
                            isLockAcquired = mKeyExchangeLock.tryLock();
                            if(isLockAcquired) {
                                Log.i(TAG,"Acquired key exchange lock");
                                performECDHExchange(exchangeMode);
                            }
                            else
                            {
                                Log.i(TAG,"Failed to acquire key exchange lock");
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, e.getMessage());
                    }
                    finally
                    {
                        // Unlock only when tryLock succeeded; unlocking a ReentrantLock that this
                        // thread does not hold throws IllegalMonitorStateException.
                        if( isLockAcquired )
                        {
                            Log.i(TAG,"Unlocking key exchange lock");
                            mKeyExchangeLock.unlock();
                            Log.i(TAG,"Unlocked key exchange lock");
                        }
                    }

                }
            }, "OM.ThemisKeyExchange");
            keyStoreThread.start();

        } catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns whatever is stored, even a key whose value or uuid is null; that case is only
     * logged, so callers must check the fields themselves.
     */
    public ThemisKey getStoredThemisKey()
    {
        ThemisKey keyStore = null;
        try
        {
            keyStore = ApplicationPrefs.getInstance(sContext).getThemisKey();
            if( keyStore == null || keyStore.get_key() == null || keyStore.get_uuid() == null )
            {
                Log.i(TAG,"Themis key or uuid is not available");
            }
        }
        catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
        return keyStore;
    }

    @SuppressWarnings("finally")
    private void performECDHExchange(KeyExchangeMode exchangeMode)
    {
        // A mode other than these two does nothing.
        if( exchangeMode == KeyExchangeMode.DNS )
        {
            performECDHExchangeOverDNS();
        }
        else if( exchangeMode == KeyExchangeMode.HTTP )
        {
            performECDHExchangeOverHTTP();
        }
    }

    @SuppressWarnings("finally")
    private void performECDHExchangeOverHTTP()
    {
        try
        {
            boolean value = false;
            mStartTime = System.currentTimeMillis();
            ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(sContext);

            long lastCallTime = 0;
            // Stored ttml for the HTTP path, written by processServerResponse after an earlier
            // reply.
            long ttml         = appPrefs.getThemisTtml("ThemisRestKeyExchangeTtml");

            // ThemisUtil.canInitiateAPICall decides, given the current time, a last call time of
            // zero and the stored ttml; when it returns false, no key pair is generated and
            // nothing is sent.
            value = ThemisUtil.canInitiateAPICall(mStartTime, lastCallTime, ttml);

            if(value)
            {
                // A fresh P-521 pair is made for each attempt and kept in mKeyPair. The reply is
                // handled inside the same call chain, through OMHttpClientHelper.processResponse
                // and processServerResponse, which derives the key from it.
                Log.i(TAG, "performing ECDH Exchange over HTTP");
                Log.d("TAG", String.format("=========ECDHExchangeOverHTTP:Start operation at %d ms=========", mStartTime));

                // Step 1. Generate Keys
                mKeyPair = mCrypto.generateKeyPair("P-521");

                // Step 2. Exchange Keys
                sendHttpExchangeKeysRequest((ECPublicKeyParameters) mKeyPair.getPublic());

            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    @SuppressWarnings("finally")
    private void performECDHExchangeOverDNS()
    {
        try
        {
            boolean value = false;
            ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(sContext);
            mStartTime = System.currentTimeMillis();

            // Same gate as the HTTP path but with the DNS ttml; the backoff check is an extra
            // condition that only this path has.
            value = ThemisUtil.canInitiateAPICall(mStartTime, 0 , appPrefs.getThemisTtml("ThemisDnsKeyExchangeTtml"));

            if(value && !mDnsKeyExchangesbackoff.isBackOffActive())
            {
                Log.i(TAG, "performing ECDH Exchange over DNS");
                // Both the stored last call time and the backoff's copy are updated before the
                // exchange, so an attempt that fails or throws still counts as a call.
                appPrefs.setThemisLastCallTime("ThemisDnsKeyExchangeLastCallTime", mStartTime);
                mDnsKeyExchangesbackoff.setLastCallTime(mStartTime);
                Log.d("TAG", String.format("=========ECDHExchangeOverDNS:Start  operation at %d ms=========", mStartTime));

                boolean exchangeFailed = false;
                // Step 1. Generate Keys
                mKeyPair = mCrypto.generateKeyPair("P-521");
                DnsKeyExchanger keyExchanger = new DnsKeyExchanger();
                // Runs the DNS exchange with the client public key. Success, the server
                // coordinates, the ttml and the caller id are read back from the same object
                // afterwards.
                keyExchanger.performKeyExchange(sContext, (ECPublicKeyParameters) mKeyPair.getPublic());
                if (keyExchanger.isSuccessful())
                {
                    String serverX = keyExchanger.getPublicKeyX();
                    String serverY = keyExchanger.getPublicKeyY();
                    long minute = 0;
                    minute = keyExchanger.getTtml();

                    Log.d(TAG,"serverX Len: ",String.valueOf(serverX.length()), " serverY Len: ",String.valueOf(serverY.length()));

                    // Coordinates from DnsKeyExchanger are passed on as returned, whereas the HTTP
                    // path first Base64-decodes them and converts them to hex.
                    byte[] derivedKeyBytes = deriveThemisKey(serverY, serverX );
                    if (derivedKeyBytes != null)
                    {
                        Log.i(TAG,  "Successfully derived themis key");
                        String derivedKey = Crypto.toHex(derivedKeyBytes);
                        String uuid = keyExchanger.getCallerId();
                        // The caller id reported by DnsKeyExchanger becomes the uuid stored with
                        // the key. saveThemisKey pauses three seconds before writing, while this
                        // thread still holds the exchange lock.
                        saveThemisKey(new ThemisKey(derivedKey, uuid));

                        // Reset only after a key was derived; a successful DNS reply that yields
                        // no key still counts towards the threshold.
                        mDnsKeyExchangesbackoff.resetBackOff();
                    }
                    else
                    {
                        // exchangeFailed becomes true only when the backoff threshold is reached,
                        // so a single failure does not start a backoff.
                        exchangeFailed = mDnsKeyExchangesbackoff.isThresholdReached(ThemisBackoff.DNS_KEY_EXCHANGES_THRESHOLD);
                        Log.i(TAG,  "Could not derive themis key,something went wrong..");
                    }
                    // Zero from the server stores zero. Otherwise the value times 1000 is added to
                    // the last call time saved before the exchange: 5 with a last call time of
                    // 1,000,000 stores 1,005,000. A negative value leaves the stored ttml
                    // unchanged.
                    if (minute == 0)
                    {
                        appPrefs.setThemisTtml("ThemisDnsKeyExchangeTtml", (minute * 1000));
                    }
                    else if (minute > 0)
                    {
                        appPrefs.setThemisTtml("ThemisDnsKeyExchangeTtml", minute * 1000
                            + appPrefs.getThemisLastCallTime("ThemisDnsKeyExchangeLastCallTime"));
                    }
                }
                else
                {
                    // A failed DNS exchange goes through the same threshold check as a failed
                    // derivation.
                    exchangeFailed = mDnsKeyExchangesbackoff.isThresholdReached(ThemisBackoff.DNS_KEY_EXCHANGES_THRESHOLD);
                }

                if( exchangeFailed == true)
                {
                    Log.i("OM.ThemisBackoff" ,"General back off started for DNS Key Exchanges");
                    // Later DNS attempts are skipped at the gate above while isBackOffActive
                    // returns true.
                    mDnsKeyExchangesbackoff.backOffThemisCall(false);
                }
                mEndTime = System.currentTimeMillis();

                Log.i(TAG, "Key exchange attempt ended after ", String.valueOf(mEndTime - mStartTime), "ms");
            }
            else
            {
                Log.i(TAG, "Key exchange not performed.... as do not call seconds not over..");
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Acts as a barrier. Taking the lock means no exchange holds it, and the lock is released
     * straight away, so a caller only learns that an exchange ended or that the timeout in
     * milliseconds passed; neither case says whether a key is stored.
     */
    public void waitForKeyExchange(int timeout)
    {
        Log.d(TAG,"waitForKeyExchange entered");
        try
        {
            if( mKeyExchangeLock.tryLock(timeout,TimeUnit.MILLISECONDS))
            {
                Log.i(TAG,"waitForKeyExchange: got the lock,key exchange is not in progress now..");
            }
            else
            {
                Log.i(TAG,"waitForKeyExchange:Timeout, cannot aquire lock, key exchange still in progress..");
            }
        }
        catch (InterruptedException e)
        {
            Log.e(TAG, "waitForKeyExchange: ", e.getMessage());
        }
        catch (Exception e)
        {
            Log.e(TAG, "waitForKeyExchange: ", e.getMessage());
        }
        finally
        {
            // Releases the lock only if tryLock succeeded here; after a timeout or an interrupt,
            // the lock belongs to the exchange thread and must not be released.
            if(mKeyExchangeLock.isHeldByCurrentThread())
                mKeyExchangeLock.unlock();
        }
        Log.d(TAG,"waitForKeyExchange exiting");
    }



    private String sendDnsKeyExchangeRequest(String content)
    {
        String ret = "";
        StringBuilder responseBuf = new StringBuilder();
        try
        {
            DNSUtil dnsUtil = new DNSUtil();
            int TIMEOUT = 2000;
            int MAX_TIMEDOUT_RETRIES = 5;
            int timedOutRetries = 0;

            // Retry until a response arrives or the retries are used up
            do
            {
                if(timedOutRetries >= MAX_TIMEDOUT_RETRIES)
                {
                    return ret;
                }
                if(timedOutRetries == 0)
                {
                    TIMEOUT = 6000;
                }
                else
                {
                    TIMEOUT = 2000;
                }
                Log.d(TAG, "sendDnsKeyExchangeRequest: sendDNSRequest attempt#",
                    String.valueOf(timedOutRetries+1));
                timedOutRetries++;

                dnsUtil.sendDNSRequest(content, TIMEOUT, responseBuf);
            }
            while(responseBuf.length() <= 0);

            ret = responseBuf.toString();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getCause().toString());
        }
        return ret;
    }

    /**
     * Sends the client public key and then handles the reply in processResponse; a JSONException
     * from building the object is only logged.
     */
    private void sendHttpExchangeKeysRequest(ECPublicKeyParameters publicKey) throws JSONException
    {
        Log.i(TAG,"sendHttpExchangeKeysRequest");

        Log.d(TAG,"clientX len:",
            String.valueOf(publicKey.getQ().getX().toBigInteger().toByteArray().length)," clientY len:",
            String.valueOf(publicKey.getQ().getY().toBigInteger().toByteArray().length));

        // Each coordinate goes through padTo66Bytes, the width a 521-bit value needs (521 bits
        // round up to 66 bytes), and is then Base64-encoded without line breaks.
        byte[] clientX_byte = Crypto.padTo66Bytes(publicKey.getQ().getX().toBigInteger().toByteArray());
        String clientX  = Base64.encodeToString(clientX_byte, Base64.NO_WRAP);

        byte[] clientY_byte = Crypto.padTo66Bytes(publicKey.getQ().getY().toBigInteger().toByteArray());
        String clientY = Base64.encodeToString(clientY_byte, Base64.NO_WRAP);

        // Request Id = 5 zero bytes
        byte[] reuestId_bytes = new byte[]{0,0,0,0,0};
        String reuestId  = Base64.encodeToString( reuestId_bytes, Base64.NO_WRAP);

        // Caller Id = 5 zero bytes
        byte[] callerId_byte = new byte[]{0,0,0,0,0};
        String callerId  = Base64.encodeToString(callerId_byte, Base64.NO_WRAP);


        // The field names kx, ky, id and cid are the same ones processECDHResponse reads back from
        // the reply.
        JSONObject jObj = new JSONObject();
        try
        {
            jObj.put("kx", clientX);
            jObj.put("ky", clientY);
            jObj.put("id", reuestId);
            jObj.put("cid", callerId);

            String baseURL = Config.getInstance(sContext).getKronosEcdhKeyExchangeUrl();
            String postRequest = jObj.toString();
            OMHttpClientHelper httpClient = new OMHttpClientHelper(Constants.USER_AGENT);
            // The content type is set on the client before sendHttpRequest, so the JSON body is
            // posted as application/json.
            httpClient.getHttpClient().setContentType("application/json");
            httpClient.sendHttpRequest(baseURL, ECDH_REQ, postRequest, true);
            httpClient.processResponse();
        }
        catch (JSONException e)
        {
            Log.e(TAG,e);
        }
    }

    /**
     * Fields absent from the JSON keep their defaults, and ttml is multiplied by 60 as it is read,
     * so a ttml of 2 becomes 120. Any parse error makes this return null.
     */
    private ThemisKeyExchangeResponse processECDHResponse(String content)
    {
        ThemisKeyExchangeResponse data = null;
        try
        {
            data = new ThemisKeyExchangeResponse();
            JSONObject jObject = new JSONObject(content);

            if (jObject.has("kx"))
            {
                data.serverX = jObject.getString("kx");
            }
            if (jObject.has("ky"))
            {
                data.serverY = jObject.getString("ky");
            }

            if (jObject.has("id"))
            {
                data.id = jObject.getString("id");
            }

            if (jObject.has("cid"))
            {
                data.cid = jObject.getString("cid");
            }

            if (jObject.has("ttml"))
            {
                data.ttml = jObject.getInt("ttml") * 60;
            }
            return data;
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage());
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Wraps an OMHttpClient and passes itself in as the required HttpCallBack; processResponse
     * reads the status and data from the same client after sendHttpRequest.
     */
    private class OMHttpClientHelper implements HttpCallBack
    {
        OMHttpClient mHttpClient = null;

        public OMHttpClientHelper(String userAgent)
        {
            mHttpClient = new OMHttpClient(this, userAgent);
        }

        @Override
        public void httpInterfaceCallback(UserRequest userRequest)
        {
            // There isnt really a need to have this interface callback implemented.
        }

        public OMHttpClient getHttpClient()
        {
            return mHttpClient;
        }

        /**
         * Forwarded unchanged as the timeout argument of OMHttpClient.sendHttpRequest.
         */
        final static int HTTP_TIMEOUT = 60;
        public void sendHttpRequest(String url, int requestType, String data, boolean isPost)
        {
            mHttpClient.sendHttpRequest(url, requestType, data, isPost, HTTP_TIMEOUT);
        }

        public void processResponse()
        {
            int statusCode = mHttpClient.getStatusCode();

            // Any status other than 200 is logged and dropped, leaving no key and no ttml update.
            if (statusCode !=  HttpURLConnection.HTTP_OK)
            {
                Log.e(TAG, "Received HTTP status code: ", String.valueOf(statusCode));
                return;
            }
            String content = mHttpClient.getResponseData();
            processServerResponse(content);
        }

    }

    private void processServerResponse(String content)
    {
        try
        {
            if (content != null && content.length() > 0)
            {
                // A reply that fails to parse or has an empty id is dropped as a whole, leaving
                // the stored key and ttml as they were.
                ThemisKeyExchangeResponse themisKeyResponse = processECDHResponse(content);
                // proceed only if above steps are successful
                if (themisKeyResponse != null && !StringUtil.isNullOrEmpty(themisKeyResponse.id))
                {
                    // Decode X, Y from Base64 and convert them to hex strings
                    // Generate Shared Secret
                    byte[] serverx_byte = Base64.decode(themisKeyResponse.serverX, Base64.NO_WRAP);
                    // Server coordinates arrive as Base64 and are converted to hex before
                    // deriveThemisKey passes them to Crypto.getServerPublicKey.
                    byte[] servery_byte = Base64.decode(themisKeyResponse.serverY, Base64.NO_WRAP);

                    String serverX =  Crypto.toHex(serverx_byte);
                    String serverY =  Crypto.toHex(servery_byte);
                    Log.d(TAG,"serverX Len: ",String.valueOf(serverX.length())," serverY Len: ",String.valueOf(serverY.length()));

                    byte[] derivedKeyBytes = deriveThemisKey(serverY, serverX );
                    if (derivedKeyBytes != null)
                    {
                        Log.i(TAG,  "Successfully derived themis key");
                        String derivedKey = Crypto.toHex(derivedKeyBytes);
                        // The uuid stored with the key is the reply's Base64 id converted to hex.
                        byte[] uuidBytes = Base64.decode(themisKeyResponse.id, Base64.NO_WRAP);
                        String uuid = Crypto.toHex(uuidBytes);
                        saveThemisKey(new ThemisKey(derivedKey, uuid));
                    }
                    else
                    {
                        Log.i(TAG,  "Could not derive themis key,something went wrong..");
                    }

                    mEndTime = System.currentTimeMillis();
                    Log.d(TAG, "Key exchange attempt ended after ",String.valueOf(mEndTime - mStartTime),"ms");

                    ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(sContext);
                    // Updated even when derivation failed. Zero stores zero; otherwise ttml times
                    // 1000 is added to the stored HTTP last call time, so a JSON ttml of 2 becomes
                    // 120 and then 120,000 added to that time.
                    if (themisKeyResponse.ttml == 0)
                    {
                        appPrefs.setThemisTtml("ThemisRestKeyExchangeTtml", (themisKeyResponse.ttml * 1000));
                    }
                    else
                    {
                        long lastCallTime = appPrefs.getThemisLastCallTime("ThemisRestKeyExchangeLastCallTime");
                        appPrefs.setThemisTtml("ThemisRestKeyExchangeTtml", themisKeyResponse.ttml * 1000 + lastCallTime );
                    }
                }
            }
            else
            {
                Log.i(TAG,"processServerResponse:Server response is null or empty");
            }
        }
        catch (Exception e)
        {
            Log.d(TAG,  e.getMessage());
        }
    }

    /**
     * Combines mKeyPair's private key with the server point built from the two coordinates and
     * hashes the result; returns null when doECDH returns null.
     */
    private byte[] deriveThemisKey( String serverY, String serverX )
    {
        byte [] result = null;
        ECPublicKeyParameters serverPublicKey = mCrypto.getServerPublicKey(serverX, serverY);
        byte [] ecdh = mCrypto.doECDH(mKeyPair.getPrivate(), serverPublicKey);
        if (ecdh != null)
        {
            int size = ecdh.length;
            Log.d(TAG, "Result size:",String.valueOf(size));
            // Secrets shorter than 66 bytes go through padTo66Bytes first: a 65-byte result is
            // widened, while a 66-byte one is hashed as it is. Only then does getSha256Digest
            // produce the key bytes.
            if(size < 66)
            {
                ecdh = Crypto.padTo66Bytes(ecdh);
            }
            result = mCrypto.getSha256Digest(ecdh);
        }
        return result;
    }

    private void saveThemisKey( ThemisKey themisKey) throws InterruptedException
    {
        // The key becomes visible to isThemisKeyAvailable and getStoredThemisKey only after this
        // three-second pause; an interrupt throws before anything is stored.
        Thread.sleep(3000);
        ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(sContext);
        appPrefs.setThemisKey(themisKey);
    }

    private class ConnectivityEventListener extends OMEventReceiver<OMConnectivityEvent>
    {
        /**
         * Invoked when a connectivity event is delivered by the event center.
         * @param event the instance of event object.
         */
        @Override
        public void onEvent(OMConnectivityEvent event)
        {
            // Null events are dropped here, so onConnectionEvent can read the state without its
            // own check.
            if( event != null )
            {
                onConnectionEvent( event );
            }
        }
    }

    private class ProvisionReceiver extends OMEventReceiver<OMProvisionEvent>
    {
        @Override
        public void onEvent(OMProvisionEvent event)
        {
            ProvisionManager.ProvisionOperationState opState = event.getOperationState();
            ProvisionManager.ProvisionResult result = event.getResult();
            boolean startup = event.isStartUp();

            // Only a successfully completed provision that is not a startup one counts. The
            // activation state and key presence are then checked as in onConnectionEvent, and HTTP
            // is always the transport here.
            if ((opState == ProvisionManager.ProvisionOperationState.PROVISION_COMPLETED) &&
                (result ==  ProvisionManager.ProvisionResult.SUCCESS ) &&
                !startup)
            {
                ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(sContext);
                if (appPrefs.getAppActivatedState() == 2)
                {
                    if( !isThemisKeyAvailable() )
                    {
                        Log.i(TAG,"Provision Completed, Perform Key exchanges through http");
                        generateThemisKey(KeyExchangeMode.HTTP);
                    }
                }
            }
        }
    }

}
