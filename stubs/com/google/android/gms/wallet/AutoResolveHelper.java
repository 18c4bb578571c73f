// Stand-in for Google Pay (com.google.android.gms:play-services-wallet, not served by Maven Central): turns the outcome
// of a Google Pay task into the activity's onActivityResult, as RESULT_OK with the PaymentData or as RESULT_ERROR
// with the failure Status.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(t -> {
            Intent data = new Intent();
            int resultCode;
            if (t.isSuccessful()) {
                resultCode = Activity.RESULT_OK;
                if (t.getResult() instanceof PaymentData) data.putExtra(PaymentData.EXTRA, ((PaymentData) t.getResult()).json);
            } else {
                resultCode = RESULT_ERROR;
                Exception e = t.getException();
                data.putExtra(EXTRA_STATUS, e instanceof ApiException ? ((ApiException) e).getStatus()
                        : new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(e)));
            }
            try {
                activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE).send(resultCode);
            } catch (PendingIntent.CanceledException | RuntimeException ignored) {
                // The activity is gone; there is no one left to tell.
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
    }
}
