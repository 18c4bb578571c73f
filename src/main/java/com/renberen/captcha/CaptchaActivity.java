package com.renberen.captcha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renberen.R;
import com.renberen.log.Logger;

/**
 * This Android Activity is the activity class implementing captcha screen. 
 * It shows a simple math calculation image.
 */
public class CaptchaActivity extends Activity
{

    public static String EXTRA_CAPTCHA_RESULT = "com.renberen.captcha.EXTRA_CAPTCHA_RESULT";
    public static String EXTRA_MAX_RETRY = "com.renberen.captcha.EXTRA_MAXRETRY";
    public static String EXTRA_LOGGER = "com.renberen.captcha.EXTRA_LOGGER";
    public static String EXTRA_NETWORK_NAME = "com.renberen.captcha.EXTRA_NETWORKNAME";
    
    // default max retry value. This is only used if max retry
    // is not passed in. input data intent should have max retry extra.
    private int DEFAULT_MAX_RETRY = 5;

    // UI components of the Captcha screen. 
    private ImageView mCaptchaImage, mButtonDone, mButtonClose, mRefreshCaptcha;
    private TextView mErrorTextView;
    private EditText mAnswer;
    private static String TAG = "SMC.CaptchaActivity";

    /**
     * Starts at 1 and counts attempts; checkAnswer compares it with mMaxRetry.
     */
    private int mRetryCount = 1; // number of the current attempt
    private MathCaptcha mMathCaptcha; // the current captcha 
    private Logger mLogger = null;

    // set up a timer for automatic timeout on Captcha screen.
    // once this timeout occurs, activity will finish and return TIMEOUT result.
    private CaptchaTimer mCaptchaTimer;

    private final long COUNTDOWN_TIMER = 20 * 1000; // 20 seconds
    /**
     * After 5 minutes onFinish sends TIMEOUT and closes the screen.
     */
    private final long CAPTCHA_TIMEOUT = 1000 * 60 * 5; // in ms. 5 minutes
    private int mMaxRetry; // maximum number of retries. This value is set from the Intent data.

    // indicate whether CaptchaResult has been sent out.
    private boolean mIsCaptchaResultSent = false;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.captcha_view);

        mCaptchaImage = (ImageView)findViewById(R.id.imageView1);
        mButtonDone = (ImageView)findViewById(R.id.buttonDone);
        mButtonClose = (ImageView)findViewById(R.id.buttonClose);
        mErrorTextView = (TextView)findViewById(R.id.errorTextView);
        mAnswer = (EditText)findViewById(R.id.inputTextView1);
        mRefreshCaptcha = (ImageView)findViewById(R.id.buttonRefresh);
        mRefreshCaptcha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                refreshCaptcha();
            }
        });

        
        this.setTitle(R.string.captcha);

        // get SSID and prompt user what this captcha is for. 
        Intent indata = this.getIntent();
        String networkName = indata.getStringExtra(EXTRA_NETWORK_NAME);
        ((TextView)findViewById(R.id.text_description)).setText(String.format(this.getString(R.string.captcha_description),
            networkName == null ? "" : networkName));

        // The callback may be null; then no result is sent, but the screen still closes.
        final OnCaptchaResultCallback callback = indata.getParcelableExtra(EXTRA_CAPTCHA_RESULT);
        // Falls back to DEFAULT_MAX_RETRY only when the extra is absent.
        mMaxRetry = indata.getIntExtra(EXTRA_MAX_RETRY, DEFAULT_MAX_RETRY);
        mLogger = indata.getParcelableExtra(EXTRA_LOGGER);
        MathCaptcha.setLogger(mLogger);

        refreshCaptcha();

        mAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // if done key pressed on mAnswer
                    if (view == mAnswer)
                    { // enter pressed
                        checkAnswer(callback);
                        hideSoftKeyboard(); // regardless answer is correct or not, hide the keyboard
                    }
                    return true;
                }
                return false;
            }
        });

        mButtonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                log(mLogger, "user clicked (Close)");
                hideSoftKeyboard();
                if (callback != null)
                {
                    // Cancelled first so the timeout cannot send a second result after FAILED.
                    mCaptchaTimer.cancel();
                    callback.onCaptchaResult(OnCaptchaResultCallback.Result.FAILED);
                    // Marked as sent so onDestroy does not send FAILED a second time.
                    mIsCaptchaResultSent = true;
                }
                finish();
            }
        });

        mButtonDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkAnswer(callback);
                hideSoftKeyboard(); // regardless answer is correct or not, hide the keyboard
            }
        });

        // Created after refreshCaptcha and the listeners, but before any input can be handled, so
        // the cancel calls in the handlers find it set.
        mCaptchaTimer = new CaptchaTimer(CAPTCHA_TIMEOUT, COUNTDOWN_TIMER, callback);
        mCaptchaTimer.start();
    }

    private void checkAnswer(OnCaptchaResultCallback callback)
    {
        String userInputnAnswer = mAnswer.getText().toString();
        boolean isCorrect = mMathCaptcha.checkAnswer(userInputnAnswer);

        log(mLogger, "user input answer is " + userInputnAnswer);

        // A new captcha is shown only when a wrong answer still has attempts left. For example,
        // with mMaxRetry 5, wrong answers on attempts 1 to 4 get a new captcha and the count rises
        // to 5.
        if (!isCorrect && mRetryCount++ < mMaxRetry)
        { // user got wrong answer but has attempts left
            mErrorTextView.setVisibility(TextView.VISIBLE);

            mAnswer.getText().clear();

            // get a new captcha for the user to try
            refreshCaptcha();
        }

        OnCaptchaResultCallback.Result result = null;

        if (isCorrect)
        { // user got the answer right
            log(mLogger, "captcha success");
            mCaptchaTimer.cancel();
            result = OnCaptchaResultCallback.Result.SUCCESS;
        }
        else if (mRetryCount > mMaxRetry)
        {
            // user did not get the answer right and ran out of tries
            log(mLogger, "captcha failed after max attempts");
            mCaptchaTimer.cancel();
            result = OnCaptchaResultCallback.Result.FAILED;
        }

        if (result != null)
        { // user got the answer right, or ran out of tries. Finish this activity.
            mErrorTextView.setVisibility(TextView.INVISIBLE);
            if (callback != null)
            {
                callback.onCaptchaResult(result);
                mIsCaptchaResultSent = true;
            }
            finish(); // close the activity.
        }
    }

    private void refreshCaptcha()
    {
        // Every refresh replaces the captcha, so the previous answer no longer counts.
        mMathCaptcha = new MathCaptcha(300, 100, MathCaptcha.MathOptions.PLUS_MINUS);
        mCaptchaImage.setImageBitmap(mMathCaptcha.image);

        // scale image
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(mMathCaptcha.width * 2, mMathCaptcha.height * 2);
        params.gravity = Gravity.CENTER;
        mCaptchaImage.setLayoutParams(params);
    }

    private void hideSoftKeyboard()
    {
        InputMethodManager imm =
            (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(mAnswer.getWindowToken(), 0);
    }

    /**
     * Override the back key so it does not close the captcha screen.
     */
    @Override
    public void onBackPressed()
    {
       // do nothing
    }

    @Override
    protected void onDestroy()
    {
        log(mLogger, "onDestroy");
        // Sends FAILED only if no result has been sent yet, so leaving the screen by any other
        // path still reports a result.
        mCaptchaTimer.timerDestroyed();
        super.onDestroy();
    }

    private void log(Logger log, String logString)
    {
        if(log != null)
        {
            log.info(logString);
        }
    }

    private class CaptchaTimer extends CountDownTimer
    {
        private OnCaptchaResultCallback mCallback;

        private CaptchaTimer(long totalMs, long intervalMs, OnCaptchaResultCallback callback)
        {
            // we do not use interval, just create a dummy one
            super(totalMs, intervalMs);
            mCallback = callback;
        }

        /**
         * this is called every countDownInterval ms. we don't use
         */
        @Override
        public void onTick(long millisUntilFinished)
        {
            // do nothing
        }

        /**
         * callback fired when the time is up
         */
        @Override
        public void onFinish()
        {
            if (mCallback != null)
            {
                mCallback.onCaptchaResult(OnCaptchaResultCallback.Result.TIMEOUT);
                // Stops timerDestroyed from sending FAILED after the finish call below.
                mIsCaptchaResultSent = true;
            }
            log(mLogger, "captcha timeout, finishing activity");
            finish();
        }

        private void timerDestroyed()
        {
            if(mCallback !=null && (!mIsCaptchaResultSent))
            {
                log(mLogger, "captcha destroyed, sending failed result");
                mCallback.onCaptchaResult(OnCaptchaResultCallback.Result.FAILED);
            }
            // Cancels the countdown so onFinish cannot fire after the activity is destroyed.
            cancel();
        }
    }
}
