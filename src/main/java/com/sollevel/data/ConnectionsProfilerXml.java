/*
 * Reads the connection profiler XML into a ConnectionQualityProfile, two lists of download and
 * upload server URLs, and a manual-test flag. processXml handles one pull-parser event at a time.
 * On start tags it checks the current element path against the fixed path arrays and builds
 * Application, Range, Param, Grade and test-parameter objects from attributes. On end tags it
 * attaches element text or commits the pending Param. Grades share state through mParam: it is
 * created when a Param element opens, receives each Grade, and is appended to the profile only
 * when its Grades element closes.
 */
package com.sollevel.data;

import com.sollevel.util.Log;
import com.sollevel.util.NumberUtil;
import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * Class which parses the Connection Profiler xml
 *
 */
public class ConnectionsProfilerXml extends XmlConfig {

    public static final String TAG = "OM.ConnectionProfiler";

    /**
     * Matched against an Application element's Type attribute, ignoring case; NONE is kept when no
     * enum name matches.
     */
    public enum ApplicationType {
        NONE,
        EMAIL,
        WEBBROWSING,
        VOICE,
        VIDEO
    }

    /**
     * Labels the ConnectionQualityTestParams built for the manual, mini and full test elements.
     */
    public enum TestType {
        Auto,
        Manual,
        Mini,
        Full
    }

    /**
     * Set from a Grade's Unit attribute by comparison with the MEGABITSPERSEC, MILLISEC and
     * PERCENT strings below; any other unit gives NONE.
     */
    public enum QosUnit {
        NONE,
        MEGABITSPERSEC,
        MILLISEC,
        PERCENT
    }

    enum RangeType {
        EXCELLENT,
        GOOD,
        FAIR,
        POOR
    }

    /**
     * Element and attribute names as they appear in the XML; the path arrays below are built from
     * the element names.
     */
    private final String CONNECTIONS_PROFILER = "ConnectionsProfiler";
    private final String MONITORQUALITY = "MonitorQuality";
    private final String ENABLEMANUALTEST = "EnableManualTest";
    private final String PROFILERPROPERTIES = "ProfilerProperties";
    private final String QUALITY = "Quality";
    private final String APPLICATIONS = "Applications";
    private final String APPLICATION = "Application";
    private final String TYPE = "Type";
    private final String MINDOWNLOADKILOBITSPERSECOND = "MinDownloadKilobitsPerSecond";
    private final String MINUPLOADKILOBITSPERSECOND = "MinUploadKilobitsPerSecond";
    private final String MAXPKTLOSSPERCENT = "MaxPktLossPercent";
    private final String MAXLATENCYMS = "MaxLatencyMS";
    private final String RANGE = "Range";
    private final String VALUE = "Value";
    private final String MINSCORE = "MinScore";
    private final String PARAMS = "Params";
    private final String PARAM = "Param";
    private final String GRADES = "Grades";
    private final String GRADE = "Grade";
    private final String SCORE = "Score";
    private final String UNIT = "Unit";
    /**
     * Unit strings compared with a Grade's Unit attribute, ignoring case, so ms and MS both map to
     * MILLISEC.
     */
    private static final String MEGABITSPERSEC = "MEGABITSPERSECOND";
    private static final String MILLISEC = "ms";
    private static final String PERCENT = "PERCENT";
    private final String WEIGHT = "Weight";
    private final String MINTHRESHOLD = "MinThreshold";
    private final String SPEEDTESTCONFIG = "SpeedTestConfig";
    private final String PROVIDERS = "Providers";
    private final String HTTP = "HTTP";
    private final String DOWNLOADSERVERS = "DownloadServers";
    private final String SERVER = "Server";
    private final String URL = "URL";
    private final String UPLOADSERVERS = "UploadServers";
    private final String AUTOTEST = "AutoTest";
    private final String MANUALTEST = "ManualTest";
    private final String MINITEST = "MiniTest";
    private final String FULLTEST = "FullTest";
    private final String MAXDOWNLOADTIME = "MaxDownloadTime";
    private final String MAXUPLOADTIME = "MaxUploadTime";
    private final String DOWNLOADSIZEMB = "DownloadSizeMB";
    private final String UPLOADSIZEMB = "UploadSizeMB";

    /**
     * Stays false if no MonitorQuality element is read; otherwise it is false only when
     * EnableManualTest equals no, ignoring case, and true for any other value.
     */
    private boolean mIsManualTestEnabled;
    /**
     * Param under construction: replaced on each Param start tag, filled by Grade start tags, and
     * added to the profile's param list when Grades closes.
     */
    private Param mParam = null;
    /**
     * Collects applications, ranges, params and the three test parameter sets; getQualityProfile
     * returns this same object.
     */
    ConnectionQualityProfile mQualityProfile;

    //Download and Upload URL information
    private ArrayList<URL> mDownloadServerList;
    private ArrayList<URL> mUploadServerList;

    public final static OMFilename FILENAME = new OMFilename("ConnectionsProfiler", "XML");

    /**
     * Each array lists element names from the root down to a target element; processXml acts on an
     * event only when isCurrentPath reports a match for one of them.
     */
    private final String[] MONITOR_QUALITY_PATH = {CONNECTIONS_PROFILER, MONITORQUALITY};
    private final String[] APPLICATION_PATH = {CONNECTIONS_PROFILER, PROFILERPROPERTIES, QUALITY, APPLICATIONS, APPLICATION};
    private final String[] RANGE_VALUE_PATH = {CONNECTIONS_PROFILER, PROFILERPROPERTIES, QUALITY, RANGE, VALUE};
    private final String[] PARAM_PATH = {CONNECTIONS_PROFILER, PROFILERPROPERTIES, QUALITY, PARAMS, PARAM};
    /**
     * GRADES_PATH is checked only on end tags, to commit mParam, while GRADE_PATH is checked on
     * start tags to add grades.
     */
    private final String[] GRADES_PATH = {CONNECTIONS_PROFILER, PROFILERPROPERTIES, QUALITY, PARAMS, PARAM, GRADES};
    private final String[] GRADE_PATH = {CONNECTIONS_PROFILER, PROFILERPROPERTIES, QUALITY, PARAMS, PARAM, GRADES, GRADE};
    private final String[] DOWNLOADSERVER_PATH = {CONNECTIONS_PROFILER, PROFILERPROPERTIES, SPEEDTESTCONFIG, PROVIDERS, HTTP, DOWNLOADSERVERS, SERVER};
    private final String[] UPLOADSERVER_PATH = {CONNECTIONS_PROFILER, PROFILERPROPERTIES, SPEEDTESTCONFIG, PROVIDERS, HTTP, UPLOADSERVERS, SERVER};
    private final String[] MANUAL_TEST_PATH = {CONNECTIONS_PROFILER, PROFILERPROPERTIES, SPEEDTESTCONFIG, PROVIDERS, HTTP, MANUALTEST};
    private final String[] MINI_TEST_PATH = {CONNECTIONS_PROFILER, PROFILERPROPERTIES, SPEEDTESTCONFIG, PROVIDERS, HTTP, MINITEST};
    private final String[] FULL_TEST_PATH = {CONNECTIONS_PROFILER, PROFILERPROPERTIES, SPEEDTESTCONFIG, PROVIDERS, HTTP, FULLTEST};

    /**
     * Creates empty containers so the getters return empty lists rather than null when the XML
     * holds no servers.
     */
    public ConnectionsProfilerXml() {
        mQualityProfile = new ConnectionQualityProfile();
        mDownloadServerList = new ArrayList<URL>();
        mUploadServerList = new ArrayList<URL>();
    }


    /**
     * Handles one parser event and always returns true. Start tags build objects from attributes.
     * End tags read text with getText, which is why download resources are set there rather than
     * at the start tag. The else-if chains let each event take at most one branch.
     */
    protected boolean processXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        switch (eventType) {
            case XmlPullParser.START_TAG:
                if (isCurrentPath(MONITOR_QUALITY_PATH)) {
                    // Expects the EnableManualTest attribute on MonitorQuality; any value other
                    // than no, ignoring case, enables manual testing.
                    mIsManualTestEnabled = parser.getAttributeValue(null,ENABLEMANUALTEST).equalsIgnoreCase("no") ? false : true;
                } else if(isCurrentPath(APPLICATION_PATH)) {
                    String applicationType = getAttributeValue(parser, TYPE);
                    ApplicationType appType = ApplicationType.NONE;
                    String email = ApplicationType.EMAIL.toString();
                    String video = ApplicationType.VIDEO.toString();
                    String voice = ApplicationType.VOICE.toString();
                    String webBrowsing = ApplicationType.WEBBROWSING.toString();

                    // Comparison ignores case, so email maps to EMAIL; unknown or misspelled types
                    // leave appType as NONE.
                    if (applicationType.equalsIgnoreCase(email)) {
                        appType = ApplicationType.EMAIL;
                    } else if (applicationType.equalsIgnoreCase(video)) {
                        appType = ApplicationType.VIDEO;
                    } else if (applicationType.equalsIgnoreCase(voice)) {
                        appType = ApplicationType.VOICE;
                    } else if (applicationType.equalsIgnoreCase(webBrowsing)) {
                        appType = ApplicationType.WEBBROWSING;
                    }

                    String minDownstream = getAttributeValue(parser, MINDOWNLOADKILOBITSPERSECOND);
                    String minUpstream = getAttributeValue(parser, MINUPLOADKILOBITSPERSECOND);
                    String maxPktLossPercent = getAttributeValue(parser, MAXPKTLOSSPERCENT);
                    String maxLatencyMS = getAttributeValue(parser, MAXLATENCYMS);

                    // Each missing limit becomes Application.NOT_CONFIGURED. The download limit is
                    // tested only for null, while the other three also treat an empty string as
                    // absent. Kilobit values become bytes, e.g. 512 gives 1024*512/8 = 65536.
                    int minDownloadInBytes = (minDownstream != null) ? convertKbtoBytes(NumberUtil.getInteger(minDownstream)) : Application.NOT_CONFIGURED;
                    int minUploadInBytes = (!StringUtil.isNullOrEmpty(minUpstream)) ? convertKbtoBytes(NumberUtil.getInteger(minUpstream)) : Application.NOT_CONFIGURED;
                    int maxPktLoss = (!StringUtil.isNullOrEmpty(maxPktLossPercent)) ? NumberUtil.getInteger(maxPktLossPercent) : Application.NOT_CONFIGURED;
                    int maxLatency = (!StringUtil.isNullOrEmpty(maxLatencyMS)) ? NumberUtil.getInteger(maxLatencyMS) : Application.NOT_CONFIGURED;

                    // Each Application element adds one entry, so a repeated type produces a
                    // second entry rather than replacing the first.
                    Application application = new Application(appType, maxLatency, minDownloadInBytes, minUploadInBytes, maxPktLoss);
                    mQualityProfile.getApplicationList().add(application);

                } else if(isCurrentPath(RANGE_VALUE_PATH)) {

                    // Type is kept as the raw attribute string; MinScore is converted with
                    // NumberUtil.getInteger.
                    String rangeType = getAttributeValue(parser, TYPE);
                    int minScore = NumberUtil.getInteger(getAttributeValue(parser, MINSCORE));
                    mQualityProfile.getRangeList().add(new Range(rangeType, minScore));

                } else if (isCurrentPath(PARAM_PATH)) {

                    String paramType = getAttributeValue(parser, TYPE);
                    // Weight is parsed as a float; the type mapping below follows the same rule as
                    // applications, leaving NONE for unknown names.
                    float paramWeight = NumberUtil.getFloat(getAttributeValue(parser, WEIGHT));
                    Param.QosParamType type = Param.QosParamType.NONE;
                    String download = Param.QosParamType.DOWNLOAD.toString();
                    String upload = Param.QosParamType.UPLOAD.toString();
                    String latency = Param.QosParamType.LATENCY.toString();
                    String packetloss = Param.QosParamType.PACKETLOSS.toString();

                    if (paramType.equalsIgnoreCase(download)) {
                        type = Param.QosParamType.DOWNLOAD;
                    } else if (paramType.equalsIgnoreCase(upload)) {
                        type = Param.QosParamType.UPLOAD;
                    } else if (paramType.equalsIgnoreCase(latency)) {
                        type = Param.QosParamType.LATENCY;
                    } else if (paramType.equalsIgnoreCase(packetloss)) {
                        type = Param.QosParamType.PACKETLOSS;
                    }

                    // Replaces any previous pending Param; a Param whose Grades element never
                    // closes is not added to the profile.
                    mParam = new Param(type, paramWeight);

                } else if(isCurrentPath(GRADE_PATH)) {

                    String thresHold = getAttributeValue(parser, MINTHRESHOLD);
                    String score = getAttributeValue(parser, SCORE);
                    String unit = getAttributeValue(parser, UNIT);
                    // Each grade is attached to the most recent Param, so a Grade element must
                    // follow its Param start tag.
                    float threshold = NumberUtil.getFloat(thresHold);
                    int gradeScore = NumberUtil.getInteger(score);
                    QosUnit qosUnit = QosUnit.NONE;

                    if (unit.equalsIgnoreCase(MEGABITSPERSEC))
                        qosUnit = QosUnit.MEGABITSPERSEC;
                    else if (unit.equalsIgnoreCase(MILLISEC))
                        qosUnit = QosUnit.MILLISEC;
                    else if (unit.equalsIgnoreCase(PERCENT))
                        qosUnit = QosUnit.PERCENT;

                    Grade grade = new Grade( threshold, gradeScore, qosUnit);
                    mParam.getGradeList().add(grade);

                } else if (isCurrentPath(DOWNLOADSERVER_PATH)) {

                    // Each Server element contributes one URL in document order; a malformed URL
                    // is logged and skipped, so the list holds only addresses that parsed.
                    String downloadServerURL = getAttributeValue(parser, URL);
                    try {
                        URL server = new URL(downloadServerURL);
                        mDownloadServerList.add(server);
                    } catch (MalformedURLException mue) {
                        Log.e(TAG, "MalformedURLException", mue.getMessage());
                    }
                } else if (isCurrentPath(UPLOADSERVER_PATH)) {
                    // Same handling as download servers, feeding the upload list.
                    String uploadServerURL = getAttributeValue(parser, URL);
                    try {
                        URL server = new URL(uploadServerURL);
                        mUploadServerList.add(server);
                    } catch (MalformedURLException mue) {
                        Log.e(TAG, "MalformedURLException", mue.getMessage());
                    }
                } else if (isCurrentPath(MANUAL_TEST_PATH)) {
                    // Times are HH:mm:ss strings converted to milliseconds, and sizes are whole
                    // megabytes converted to bytes. Any absent or empty attribute becomes -1. For
                    // example, DownloadSizeMB 5 gives 5242880 and MaxDownloadTime 00:00:30 gives
                    // 30000.
                    String maxDownloadTimeString = getAttributeValue(parser, MAXDOWNLOADTIME);
                    long maxDownloadTime = (!StringUtil.isNullOrEmpty(maxDownloadTimeString)) ? convertToMillis(maxDownloadTimeString) : -1;
                    String maxUploadTimeString = getAttributeValue(parser, MAXUPLOADTIME);
                    long maxUploadTime = (!StringUtil.isNullOrEmpty(maxUploadTimeString)) ? convertToMillis(maxUploadTimeString) : -1;
                    String downloadSizeString = getAttributeValue(parser, DOWNLOADSIZEMB);
                    int downloadSize = (!StringUtil.isNullOrEmpty(downloadSizeString)) ? convertMBtoBytes(NumberUtil.getInteger(downloadSizeString)) : -1;
                    String uploadSizeString = getAttributeValue(parser, UPLOADSIZEMB);
                    int uploadSize = (!StringUtil.isNullOrEmpty(uploadSizeString)) ? convertMBtoBytes(NumberUtil.getInteger(uploadSizeString)) : -1;

                    // Overwrites any earlier result, so only the last ManualTest element is kept.
                    mQualityProfile.mManualTestParams = new ConnectionQualityTestParams(TestType.Manual, maxDownloadTime, maxUploadTime, downloadSize, uploadSize);
                } else if (isCurrentPath(MINI_TEST_PATH)) {
                    // Mini and full tests take only the two time limits, read through
                    // getSpeedTestParams.
                    mQualityProfile.mMiniTestParams = getSpeedTestParams(parser, TestType.Mini);
                } else if (isCurrentPath(FULL_TEST_PATH)) {
                    mQualityProfile.mFullTestParams = getSpeedTestParams(parser, TestType.Full);
                }
                break;
            case XmlPullParser.END_TAG:
                // get file name
                if (isCurrentPath(MANUAL_TEST_PATH)) {
                    // The element's text is the download resource; the params object must already
                    // exist from the matching start tag.
                    mQualityProfile.mManualTestParams.setDownloadResource(getText());
                } else if (isCurrentPath(MINI_TEST_PATH)) {
                    mQualityProfile.mMiniTestParams.setDownloadResource(getText());
                } else if (isCurrentPath(FULL_TEST_PATH)) {
                    mQualityProfile.mFullTestParams.setDownloadResource(getText());
                } else if (isCurrentPath(GRADES_PATH)) {
                    // Closing Grades commits the pending Param with every grade read since its
                    // start tag; each Grades close adds one entry.
                    mQualityProfile.getParamList().add(mParam);
                }
                break;
        }
        return true;
    }

    /**
     * Builds mini or full test parameters from MaxDownloadTime and MaxUploadTime, using -1 where
     * an attribute is absent, empty or cannot be parsed.
     */
    private ConnectionQualityTestParams getSpeedTestParams(XmlPullParser parser, TestType testType) {
        String maxDownloadTimeString = getAttributeValue(parser, MAXDOWNLOADTIME);
        long maxDownloadTime = (!StringUtil.isNullOrEmpty(maxDownloadTimeString)) ? convertToMillis(maxDownloadTimeString) : -1;
        String maxUploadTimeString = getAttributeValue(parser, MAXUPLOADTIME);
        long maxUploadTime = (!StringUtil.isNullOrEmpty(maxUploadTimeString)) ? convertToMillis(maxUploadTimeString) : -1;

        return new ConnectionQualityTestParams(testType, maxDownloadTime, maxUploadTime);
    }

    /**
     * Turns kilobits into bytes with integer arithmetic, e.g. 256 gives 1024*256/8 = 32768.
     */
    private int convertKbtoBytes(int kb) {
        return 1024 * kb / 8;
    }

    /**
     * One megabyte is taken as 1048576 bytes, e.g. 2 gives 2097152.
     */
    private int convertMBtoBytes(int megaBytes) {
        return 1024*1024 * megaBytes;
    }

    /**
     *
     * @param parser
     * @param tag
     * @return attribute Value
     */
    public String getAttributeValue(XmlPullParser parser, String tag){
        // A null namespace looks the attribute up by its plain name; XmlPullParser returns null
        // when it is absent, which callers test with StringUtil.isNullOrEmpty.
        return parser.getAttributeValue(null, tag);
    }

    /**
     * Treats an HH:mm:ss string as a duration. Parsing it in UTC places it on the epoch day, so
     * the Date's epoch milliseconds equal the elapsed time, e.g. 00:01:30 gives 90000. Returns -1
     * when the text cannot be parsed.
     */
    private long convertToMillis(String timeAsHMS) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            // UTC keeps the local time zone offset out of the result.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                Date d = sdf.parse(timeAsHMS);
                return d.getTime();
            } catch (ParseException e) {
                Log.e(TAG, "Exception: ", e.getMessage());
            }
        } catch (IllegalArgumentException iae) {
            Log.i(TAG, "IllegalArgumentException: ", iae.getMessage());
        }

        return -1;
    }

    /**
     * Returns the profile object itself, so callers see and share its live lists.
     */
    public ConnectionQualityProfile getQualityProfile() {
        return mQualityProfile;
    }

    public boolean isManualTestEnabled() {
        return mIsManualTestEnabled;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<URL> getDownloadServerList() {
        return mDownloadServerList;
    }

    public ArrayList<URL> getUploadServerList() {
        return mUploadServerList;
    }

    /**
     * Linear search returning the first Param of the given type, or null when none of that type
     * was parsed.
     */
    public Param getParameter(Param.QosParamType type) {
        for (Param param : mQualityProfile.getParamList()) {
            if (type == param.getType()) {
                return param;
            }
        }
        return null;
    }
}
