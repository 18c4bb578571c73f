package com.sollevel.themis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quality of experience Themis reports for a network: upload and download speed, latency
 * and packet loss (-1 where not reported).
 */
public class QoE
{
    private static final String UPLOAD_SPEED = "uploadSpeed";
    private static final String DOWNLOAD_SPEED = "downloadSpeed";
    private static final String LATENCY = "latency";
    private static final String PACKET_LOSS = "packetLoss";

    /**
     * -1 marks a value Themis did not report.
     */
    private int mUploadSpeed = -1;
    private int mDownloadSpeed = -1;
    private int mLatency = -1;
    private int mPacketLoss = -1;

    public int getUploadSpeed()
    {
        return mUploadSpeed;
    }

    public int getDownloadSpeed()
    {
        return mDownloadSpeed;
    }

    public int getLatency()
    {
        return mLatency;
    }

    public int getPacketLoss()
    {
        return mPacketLoss;
    }

    public static QoE loadJsonObject(JSONObject json)
    {
        QoE qoe = new QoE();
        // optInt gives -1 both for a missing key and for a value it cannot read as a number. A
        // numeric string such as "12" is accepted, and fractions are truncated.
        qoe.mUploadSpeed = json.optInt(UPLOAD_SPEED, -1);
        qoe.mDownloadSpeed = json.optInt(DOWNLOAD_SPEED, -1);
        qoe.mLatency = json.optInt(LATENCY, -1);
        qoe.mPacketLoss = json.optInt(PACKET_LOSS, -1);
        return qoe;
    }

    /** Null when the text is not a JSON object. */
    public static QoE parseJson(String json)
    {
        try
        {
            // Text that parses but lacks every key still gives a QoE, with all four values -1.
            return loadJsonObject(new JSONObject(json));
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    public static JSONObject getResponseJsonObject(QoE qoe)
    {
        JSONObject json = new JSONObject();
        try
        {
            // These are the same keys loadJsonObject reads, so the output parses back to the same
            // values.
            json.put(UPLOAD_SPEED, qoe.mUploadSpeed);
            json.put(DOWNLOAD_SPEED, qoe.mDownloadSpeed);
            json.put(LATENCY, qoe.mLatency);
            json.put(PACKET_LOSS, qoe.mPacketLoss);
        }
        catch (JSONException e)
        {
            // only non-finite numbers fail, and these are ints
        }
        return json;
    }

    public static String getResponseJsonString(QoE qoe)
    {
        return getResponseJsonObject(qoe).toString();
    }
}
