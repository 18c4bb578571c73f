// Stand-in for Google Pay (com.google.android.gms:play-services-wallet, not served by Maven Central). Google Pay is not
// on this machine, so both requests fail as they do on a device without it (API_NOT_CONNECTED): nothing is paid.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    /**
     * The environment is ignored; Google Pay's client uses it.
     */
    PaymentsClient(int environment) {
    }

    private static <T> Task<T> unavailable() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Pay is not available")));
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return unavailable();
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return unavailable();
    }
}
