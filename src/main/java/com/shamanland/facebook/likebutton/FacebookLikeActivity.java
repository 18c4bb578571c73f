package com.shamanland.facebook.likebutton;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the page to like (extras page.url, page.title, page.text, page.picture.id) with its
 * current like count, and a Like button that opens the page on Facebook. Without a Facebook
 * sign-in a like cannot be confirmed, so the result never carries isLiked = true.
 */
public class FacebookLikeActivity extends Activity implements FacebookLinkStatTask.Listener {
    private TextView mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = getIntent().getStringExtra("page.url");
        // Without a page there is nothing to show. The activity closes with no result set, so
        // RESULT_CANCELED comes back.
        if (url == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp in pixels, e.g. 32 at density 2.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        int picture = getIntent().getIntExtra("page.picture.id", 0);
        // 0 is never a valid resource id, so it means no picture.
        if (picture != 0) {
            ImageView image = new ImageView(this);
            image.setImageResource(picture);
            layout.addView(image);
        }
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("page.title"));
        title.setTextSize(20);
        layout.addView(title);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("page.text"));
        layout.addView(text);
        mCount = new TextView(this);
        layout.addView(mCount);
        Button like = new Button(this);
        like.setText("Like");
        // Opens the page in whatever handles the URL. No like is recorded or confirmed here.
        like.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        layout.addView(like);
        setContentView(layout);
        // Set up front so every way out of the screen returns isLiked false.
        setResult(RESULT_OK, new Intent().putExtra("isLiked", false));
        // The count is looked up in the background and shown in onPostExecute.
        new FacebookLinkStatTask(new FacebookLinkStatProcessor(), this).execute(url);
    }

    @Override
    public void onPostExecute(FacebookLinkStatProcessor.Result result) {
        // A null result means the lookup failed. The count line then stays empty.
        if (result != null && mCount != null) {
            mCount.setText(result.likeCount + " likes");
        }
    }
}
