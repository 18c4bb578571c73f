/*
 * Feeds a ViewPager with intro pages, each built from the same vpn_intro_third layout and filled
 * with the image, header and message found at the page's index in three parallel resource arrays.
 * instantiateItem adds the page view to the pager and returns it as the page key, which
 * isViewFromObject compares by identity and destroyItem removes.
 */
package co.quadano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.quadano.sdk.R;

public class VPNIntroAdapter extends PagerAdapter {

    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * All three arrays are read with the same position and getCount uses images.length, so they
     * must keep equal lengths.
     */
    private Integer[] images = {R.drawable.secure_phone, R.drawable.vpn_intro_2, R.drawable.vpn_intro_3};
    private Integer[] headers = {R.string.vpn_intro_header_1, R.string.vpn_intro_header_2, R.string.vpn_intro_header_3};
    private Integer[] msgs = {R.string.vpn_intro_msg_1, R.string.vpn_intro_msg_2, R.string.vpn_intro_msg_3};


    public VPNIntroAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        View viewItem;

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the pager attaches it below.
            viewItem = layoutInflater.inflate(R.layout.vpn_intro_third, null);

            ImageView imageView = (ImageView) viewItem.findViewById(R.id.vpn_intro_img);
            TextView head = (TextView) viewItem.findViewById(R.id.vpn_header);
            TextView msg =  (TextView) viewItem.findViewById(R.id.vpn_msg);

            imageView.setImageResource(images[position]);
            head.setText(context.getResources().getString(headers[position]));
            msg.setText(context.getResources().getString(msgs[position]));


        ViewPager vp = (ViewPager) container;
        // The returned view doubles as the page key for isViewFromObject and destroyItem.
        vp.addView(viewItem, 0);
        return viewItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        vp.removeView(view);
    }
}
