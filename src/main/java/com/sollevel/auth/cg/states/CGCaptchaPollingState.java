package com.sollevel.auth.cg.states;

import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.cg.payload.CGCaptchaPollPayload;
import com.sollevel.auth.gis.events.CaptchaSuccessEvt;
import com.sollevel.auth.gis.payload.CaptchaPollPayload;
import com.sollevel.auth.gis.states.CaptchaPollingState;
import com.sollevel.auth.gis.util.CGMessage;
import com.sollevel.auth.gis.util.CGMessageType;
import com.sollevel.auth.gis.util.GISResponseCode;
import com.sollevel.auth.gis.util.GisUtil;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.util.Constants;
import com.sollevel.util.StringUtil;
import com.sollevel.util.Util;

/**
 * Polls the gateway looking for either a CaptchaSuccess or CaptchaFailure
 */
public class CGCaptchaPollingState extends CaptchaPollingState
{
    // CG stuff
    String mLoginResultsURL;
    int mRetryLimit;
    /**
     * This is kept apart from the authenticator's counter of the same name. It only counts success
     * responses seen by this state object, it is never reset, and after three it turns success
     * into failure GIS_CAPTCHA_ERROR_UNKNOWN.
     */
    int mFailedGatewayRetryCount = 0;

    public CGCaptchaPollingState(StateMachine context)
    {
        super("CGCaptchaPollingState: ", context);
    }
    
    /**
     * Stop gateway polling since captcha window has now expired, this generates an event
     */
    @Override
    public void onTimeout()
    {
        super.onTimeout();
        String[] logData =
        {
            CLASS_NAME, "Timeout during captcha polling state"
        };
        Log.i(TAG, logData);
        
        // Timed-out while waiting for captcha to complete, notify CM to remove captcha screen
        notifyCaptchaFailure(ErrorCode.GIS_CAPTCHA_TIMEOUT);
    }

    @Override
    protected void startPolling(CaptchaPollPayload payload)
    {
        CGCaptchaPollPayload CGLoginPayload = (CGCaptchaPollPayload)payload;
        // These values are cached before polling starts. Later pending responses compare against
        // this limit and poll this URL, not values from newer messages.
        mRetryLimit = CGLoginPayload.getPreLoginRetryLimit();
        mLoginResultsURL = CGLoginPayload.getPreLoginResultsURL();
        
        // Pass to superclass
        super.startPolling(payload);
    }

    /**
     * @param response    The HTTP Response to be processed.
     */
    @Override
    protected void processHttpResponse(HttpResponse response)
    {
        String strm = response.getResponseBody();

        /*
         * Log the message from the Gateway (response)
         */
        String[] logData1 =
        {
            CLASS_NAME, "AP/Gateway response: ", Util.getLogFilteredString(strm, 1)
        };
        Log.i(TAG, logData1);

        GisUtil gisUtil = new GisUtil(TAG);

        // A null result means the body held no CG message, so it is treated as a possible
        // redirect.
        CGMessage info = gisUtil.getCGInfo(strm);
        if (info == null)
        {
            // maybe this is a redirect request
            mCurrentRedirectCount++;
            // Up to six redirects are followed. The seventh response without a CG message fails
            // with GIS_MAX_REDIRECT_EXCEEDED.
            if (mCurrentRedirectCount > Constants.MAX_GIS_REDIRECT_COUNT)
            {
                String[] logData2 =
                {
                    CLASS_NAME, "GIS failure, redirect count exceeded while polling for Captcha result!!!"
                };
                Log.logDiagInfo(TAG, logData2);
                notifyCaptchaFailure(ErrorCode.GIS_MAX_REDIRECT_EXCEEDED);
                return;
            }
            else
            {
                String[] logData3 =
                {
                    CLASS_NAME, "Captcha tags not found, looking for redirect/metarefresh URL"
                };
                Log.i(TAG, logData3);
            }

            String redirectUrl = gisUtil.getRedirectURL(response);
            if (!StringUtil.isNullOrEmpty(redirectUrl))
            {
                // Follows the redirect without resetting the redirect count, so the limit covers
                // the whole polling session.
                super.continuePolling(redirectUrl);
            }
            else
            {
                String[] logData4 =
                {
                    CLASS_NAME, "Protocol error, no redirect or metarefresh URL found"
                };
                Log.i(TAG, logData4);
                notifyCaptchaFailure(ErrorCode.GIS_NO_REDIRECT_URL);
            }

            return;
        }

        /*
         * If this was a valid message, act on it
         */
        processCaptchaInfo(info);
    }
    
    void processCaptchaInfo(CGMessage info)
    {
        String[] logData =
        {
            CLASS_NAME, "processCaptchaInfo: " + info.toString()
        };
        Log.logDiagInfoEx(TAG, logData);
        // The raw message is recorded before it is acted on, so failures still leave it in the
        // diagnostics.
        super.addLeafAccumulator(new OMLeafAccumulator("GISMessage", info.toString()));
        int messageType = info.getMessageType();
        int responseCode = info.getResponseCode();

        switch (messageType)
        {
            case CGMessageType.PRE_LOGIN_POLL_REPLY:
                switch (responseCode)
                {
                    case GISResponseCode.SERVER_DISABLED:
                    {
                        String[] logData1 =
                        {
                            CLASS_NAME, "Captcha Failed: Server Disabled response code (105)"
                        };
                        Log.logDiagInfoEx(TAG, logData1);
                        notifyCaptchaFailure(ErrorCode.GIS_SERVER_DISABLED);
                        break;
                    }
                    case GISResponseCode.LOGIN_FAILED:
                    {
                        String[] logData1 =
                        {
                            CLASS_NAME, "Captcha!!! Login Failed"
                        };
                        Log.logDiagInfoEx(TAG, logData1);
                        // Reported with the same generic failure code as unhandled responses.
                        notifyCaptchaFailure(ErrorCode.GIS_CAPTCHA_ERROR_UNKNOWN);
                        break;
                    }
                    case GISResponseCode.LOGIN_SUCCESS:
                    {
                        mFailedGatewayRetryCount++;
                        if (mFailedGatewayRetryCount <= 3)
                        {
                            // we have successfully completed users captcha and can now notify CM.
                            CaptchaSuccessEvt evt = new CaptchaSuccessEvt();
                            evt.setAccumulator(mAccumulator);
                            super.postEvent(evt);
                        }
                        else
                        {
                            String[] logData1 =
                            {
                                CLASS_NAME, "Exceeded captcha redirects"
                            };
                            Log.logDiagInfoEx(TAG, logData1);
                            super.addLeafAccumulator(new OMLeafAccumulator("DiagMessage", "Exceeded captcha redirects, maybe due to malfunctioned gateway response"));
                            notifyCaptchaFailure(ErrorCode.GIS_CAPTCHA_ERROR_UNKNOWN);
                        }
                        break;
                    }
                    case GISResponseCode.SERVER_TIMEOUT:
                    {
                        String[] logData1 =
                        {
                            CLASS_NAME, "Captcha Failed: received SERVER_TIMEOUT (201) as response code"
                        };
                        Log.logDiagInfoEx(TAG, logData1);
                        notifyCaptchaFailure(ErrorCode.GIS_SERVER_TIMEOUT);
                        break;
                    }
                    case GISResponseCode.AUTH_PENDING:
                    {
                        // Everything is good just keep retrying until done
                        handleDelay(info.getDelay(), DEFAULT_POLL_TIME_SECS);

                        String[] logData1 =
                        {
                            CLASS_NAME, "Captcha Authentication: Pending"
                        };
                        Log.logDiagInfoEx(TAG, logData1);

                        String[] logData2 =
                        {
                            CLASS_NAME, "Retry Count = " + info.getPreLoginRetryCount()
                        };
                        Log.logDiagInfoEx(TAG, logData2);
                        // A retry count at or above the cached limit fails with
                        // GIS_CAPTCHA_FAILED_MAX_RETRIES, which the authenticator shows as
                        // GatewayReject. If the limit is 0, the first pending response already
                        // fails.
                        if (info.getPreLoginRetryCount() >= mRetryLimit)
                        {
                            String[] logData3 =
                            {
                                CLASS_NAME, "Exceeded captcha max retry limit"
                            };
                            Log.logDiagInfoEx(TAG, logData3);
                            // If this happens on the first poll, it is logged as an outright
                            // rejection by the gateway; both cases still report
                            // GIS_CAPTCHA_FAILED_MAX_RETRIES.
                            if(super.getCaptchaPollCount() == 1)
                            {
                                String[] logData4 =
                                {
                                    CLASS_NAME, "gateway has rejected the login attempt"
                                };
                                Log.logDiagInfoEx(TAG, logData4);
                            }

                            super.addLeafAccumulator(new OMLeafAccumulator("DiagMessage", "Exceeded captcha max retry limit"));
                          
                            notifyCaptchaFailure(ErrorCode.GIS_CAPTCHA_FAILED_MAX_RETRIES);
                            return;
                        }

                        // After 60 polls the attempt is ended with GIS_CAPTCHA_TIMEOUT, the same
                        // timeout result the state timer gives.
                        if (super.getCaptchaPollCount() >= 60)
                        {
                            String[] logData3 =
                            {
                                CLASS_NAME, "Captcha timed-out"
                            };
                            Log.logDiagInfoEx(TAG, logData3);
                            super.addLeafAccumulator(new OMLeafAccumulator("DiagMessage", "Captcha timed-out"));
                            notifyCaptchaFailure(ErrorCode.GIS_CAPTCHA_TIMEOUT);
                            return;
                        }

                        // With a poll count of 0 no further request is made.
                        if (super.getCaptchaPollCount() == 0)
                            return;
                        else
                            super.continuePolling(mLoginResultsURL);

                        break;
                    }
                    default:
                    {
                        Object[] logData1 =
                        {
                            CLASS_NAME, "Captcha Failed: unhandled reponseCode", Integer.valueOf(responseCode)
                        };
                        Log.logDiagInfoEx(TAG, logData1);
                        notifyCaptchaFailure(ErrorCode.GIS_CAPTCHA_ERROR_UNKNOWN);
                        break;
                    }
                }

                break;
            default:
            {
                Object[] logData1 =
                {
                    CLASS_NAME, "Captcha Failed: unhandled messageType= ", Integer.valueOf(messageType), " reponseCode=", Integer.valueOf(responseCode)
                };
                Log.logDiagInfoEx(TAG, logData1);
                notifyCaptchaFailure(ErrorCode.GIS_CAPTCHA_ERROR_UNKNOWN);
                break;
            }
        }
    }
}
