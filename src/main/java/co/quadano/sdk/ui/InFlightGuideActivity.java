/*
 * Shows six in-flight instruction pages in a swipeable pager, each page pairing a text resource
 * with a drawable, and a circle indicator that tracks the current page. The back icon closes the
 * activity.
 */
package co.quadano.sdk.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;
import co.quadano.sdk.adapters.InFlightInstructionSwipeAdapter;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class InFlightGuideActivity extends AppCompatActivity {
    ImageView iv_back;
    TextView header, header_msg;
    ViewPager mPager;
    CirclePageIndicator indicator;
    InFlightInstructionSwipeAdapter inFlightInstructionSwipeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inflight_gogo_instruction);

        iv_back = findViewById(R.id.iv_back);
        header = findViewById(R.id.header);
        header_msg = findViewById(R.id.header_msg);
        mPager = findViewById(R.id.instruction_pager);
        indicator = findViewById(R.id.indicator);

        iv_back.setOnClickListener((v)-> InFlightGuideActivity.this.finish());
        // load the instruction texts with their images into the pager
        onLoadDatas();
        
    }

    /**
     * Builds two parallel lists in which entry i of the text list goes with entry i of the image
     * list, so a new step must be added to both, at the same position.
     */
    private void onLoadDatas() {
        ArrayList<String> instruction_des = new ArrayList<>();
        instruction_des.add(getResources().getString(R.string.inflight_des_1));
        instruction_des.add(getResources().getString(R.string.inflight_des_2));
        instruction_des.add(getResources().getString(R.string.inflight_des_3));
        instruction_des.add(getResources().getString(R.string.inflight_des_4));
        instruction_des.add(getResources().getString(R.string.inflight_des_5));
        instruction_des.add(getResources().getString(R.string.inflight_des_6));

        ArrayList<Integer> instruction_image = new ArrayList<>();
        instruction_image.add(R.drawable.inflight_img_1);
        instruction_image.add(R.drawable.inflight_img_2);
        instruction_image.add(R.drawable.inflight_img_3);
        instruction_image.add(R.drawable.inflight_img_4);
        instruction_image.add(R.drawable.inflight_img_5);
        instruction_image.add(R.drawable.inflight_img_6);

        // The adapter receives the application context and both lists, which must stay the same
        // length.
        inFlightInstructionSwipeAdapter = new InFlightInstructionSwipeAdapter(getApplicationContext(), instruction_des, instruction_image);
        mPager.setAdapter(inFlightInstructionSwipeAdapter);
        // The indicator is attached after the adapter is set, so that it can read the page count
        // from the pager.
        indicator.setViewPager(mPager);
    }
}
