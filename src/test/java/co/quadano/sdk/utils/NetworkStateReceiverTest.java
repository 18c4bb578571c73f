package co.quadano.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.quadano.sdk.ShareGApplication;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Test
    public void listenersOfTheAppHearEachChangeOfTheConnectionOnce() {
        ShareGApplication app = (ShareGApplication) RuntimeEnvironment.getApplication();
        List<Boolean> heard = new ArrayList<>();
        app.setOnNetworkStateChange(heard::add);
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // The default active network is connected, so the first broadcast reports true. The repeat
        // with no change reports nothing.
        receiver.onReceive(app, change);
        receiver.onReceive(app, change);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.onReceive(app, change);
        receiver.onReceive(app, change);

        // Four broadcasts and only two entries: a broadcast with the state unchanged is not passed
        // on.
        assertEquals(Arrays.asList(true, false), heard);
    }
}
