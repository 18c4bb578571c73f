/*
 * Pages through intro slides in a ViewPager, and each page pairs a text from instructionDes with
 * the drawable resource id at the same index in instructionimg. The page count follows the text
 * list alone, so a missing image entry is caught and logged, and that page shows no image.
 * instantiateItem adds the inflated page to the pager and returns the page itself as its key,
 * which isViewFromObject compares by identity and destroyItem removes. setTextViewHTML turns HTML
 * into text whose links open in a viewer activity.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;

import java.util.ArrayList;

public class InFlightInstructionSwipeAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<String> instructionDes;
    private ArrayList<Integer> instructionimg;

    public InFlightInstructionSwipeAdapter(Context context, ArrayList<String> instructionDes, ArrayList<Integer> instructionimg){
        this.context = context;
        this.instructionDes = instructionDes;
        this.instructionimg = instructionimg;
    }

    @Override
    public int getCount() {
        return instructionDes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, because the page is added to the pager explicitly below, at
        // index 0.
        ViewGroup viewpager = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.inflight_swipe_row, container, false);
        TextView descriptionTxt = (TextView) viewpager.findViewById(R.id.inflight_intro_msg);
        ImageView instructionImg = (ImageView) viewpager.findViewById(R.id.inflight_intro_img);

        try {
            descriptionTxt.setText(instructionDes.get(position));
            instructionImg.setImageDrawable(context.getResources().getDrawable(instructionimg.get(position), null));
        }catch (Exception e){
            e.printStackTrace();
        }

        ((ViewPager) container).addView(viewpager,0);
        return viewpager;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder buffer = new SpannableStringBuilder(sequence);
        // Collects the URLSpans that Html.fromHtml made from anchor tags, and each one is swapped
        // for a clickable span.
        URLSpan[] urls = buffer.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(buffer, span);
        }
        text.setText(buffer);
        // LinkMovementMethod is needed for taps to reach the clickable spans; without it the links
        // render but do nothing.
        text.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Replaces a URLSpan with a ClickableSpan over the same range and flags, and its click fires
     * an ACTION_VIEW intent for the span's URL through the adapter's context.
     */
    protected void makeLinkClickable(SpannableStringBuilder buffer,
                                     final URLSpan span) {
        int start = buffer.getSpanStart(span);
        int end = buffer.getSpanEnd(span);
        int flags = buffer.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(span.getURL()));
                    context.startActivity(intent);
            }
        };
        buffer.setSpan(clickable, start, end, flags);
        buffer.removeSpan(span);
    }

}
