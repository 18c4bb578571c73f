/*
 * Router help screen: the back icon finishes the activity, and the call button logs a Mixpanel
 * event and then opens an external scheduling web page.
 */
package co.quadano.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import co.quadano.sdk.R;
import co.quadano.sdk.utils.UserInterface;

public class RouterHelpMainActivity extends AppCompatActivity {

    ImageView iv_back;
    Button request_call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_need_help);
        request_call = findViewById(R.id.request_call);
        iv_back = findViewById(R.id.iv_back);

		iv_back.setOnClickListener((v)-> RouterHelpMainActivity.this.finish());
		
		request_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                UserInterface.addMixPanelProperty(getApplicationContext(),"Router Configuration","Clicked on","Schedule a call");
                // Opened through an implicit ACTION_VIEW intent; if no app can handle it,
                // startActivity throws ActivityNotFoundException.
                Uri webpage = Uri.parse("https://calendly.com/example-team");
                Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                RouterHelpMainActivity.this.startActivity(myIntent);
            }
        });
		
    }
}
