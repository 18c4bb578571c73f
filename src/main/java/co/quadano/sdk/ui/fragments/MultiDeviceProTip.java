/*
 * Presents a swipeable multi-device instruction walkthrough in an activity, with a circle
 * indicator beneath the pager. The "from_subscription" intent extra decides whether the first step
 * is included. onLoadDatas builds three parallel lists of headers, messages and images, then hands
 * them to MultiDeviceInstructionAdapter and links the indicator to the pager.
 */
package co.quadano.sdk.ui.fragments;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;
import co.quadano.sdk.adapters.MultiDeviceInstructionAdapter;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class MultiDeviceProTip extends AppCompatActivity {

    ImageView iv_back;
    TextView header, header_msg;
    ViewPager mPager;
    MultiDeviceInstructionAdapter multiDeviceInstructionAdapter;
    CirclePageIndicator indicator;
    /**
     * Set from the intent in onCreate before onLoadDatas reads it; defaults to false when the
     * extra is absent.
     */
    Boolean fromSubscriptionScreen=false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_device_protip_main);
        iv_back= findViewById(R.id.iv_back);
        header= findViewById(R.id.header);
        header_msg= findViewById(R.id.header_msg);
        mPager=findViewById(R.id.instruction_pager);
        indicator=findViewById(R.id.indicator);
        fromSubscriptionScreen=getIntent().getBooleanExtra("from_subscription",false);
        iv_back.setOnClickListener(view ->
        {
            // Closing the activity is the back button's only action.
            finish();
        });
        // Runs after fromSubscriptionScreen is read, since it decides how many pages are built.
        onLoadDatas();
    }

    private void onLoadDatas()
    {
        ArrayList<String> arr_headers = new ArrayList<>();
        // When opened from the subscription screen, step 1 is skipped, giving 5 pages (steps 2 to
        // 6) instead of 6. The same condition guards each list, so the lists stay equal in length
        // and aligned by index.
        if(!fromSubscriptionScreen) {
            arr_headers.add(getResources().getString(R.string.multi_device_header_1));
        }
        arr_headers.add(getResources().getString(R.string.multi_device_header_2));
        arr_headers.add(getResources().getString(R.string.multi_device_header_3));
        arr_headers.add(getResources().getString(R.string.multi_device_header_4));
        arr_headers.add(getResources().getString(R.string.multi_device_header_5));
        arr_headers.add(getResources().getString(R.string.multi_device_header_6));

        ArrayList<String> arr_msg = new ArrayList<>();
        if(!fromSubscriptionScreen) {
            arr_msg.add(getResources().getString(R.string.multi_device_msg_1));
        }
        arr_msg.add(getResources().getString(R.string.multi_device_msg_2));
        arr_msg.add(getResources().getString(R.string.multi_device_msg_3));
        arr_msg.add(getResources().getString(R.string.multi_device_msg_4));
        arr_msg.add(getResources().getString(R.string.multi_device_msg_5));
        arr_msg.add(getResources().getString(R.string.multi_device_msg_6));

        ArrayList<Integer> arr_img = new ArrayList<>();
        if(!fromSubscriptionScreen) {
            arr_img.add(R.drawable.multi_device_intro_1);
        }
        arr_img.add(R.drawable.multi_device_intro_2);
        arr_img.add(R.drawable.multi_device_intro_3);
        arr_img.add(R.drawable.multi_device_intro_4);
        arr_img.add(R.drawable.multi_device_intro_5);
        arr_img.add(R.drawable.multi_device_intro_6);

        // The application context is passed rather than this activity.
        multiDeviceInstructionAdapter = new MultiDeviceInstructionAdapter(getApplicationContext(),arr_headers,arr_msg,arr_img);
        mPager.setAdapter(multiDeviceInstructionAdapter);
        // The indicator is bound after the adapter is set, so it takes its dot count from the
        // adapter.
        indicator.setViewPager(mPager);
    }
}
