/*
 * Feeds a ViewPager with instruction pages. Each page is built from the title, description and
 * image drawable found at the same index of three parallel lists. Pages are inflated on demand,
 * added to the pager and returned as their own key. As a result, isViewFromObject compares by
 * identity and destroyItem removes that same view. The number of pages follows the descriptions
 * list.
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

import java.util.ArrayList;

public class MultiDeviceInstructionAdapter extends PagerAdapter {


    private Context context;

    private ArrayList<String> instructionTitle;
    private ArrayList<String> instructionDes;
    private ArrayList<Integer> instructionimg;

    public MultiDeviceInstructionAdapter(Context context, ArrayList<String> instructionTitle, ArrayList<String> instructionDes, ArrayList<Integer> instructionimg) {
        this.context = context;

        this.instructionTitle = instructionTitle;
        this.instructionDes = instructionDes;
        this.instructionimg = instructionimg;
    }

    @Override
    public int getCount() {
        return instructionDes.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.multi_device_qr_protip_row, container, false);

        TextView multi_device_intro_title = layout.findViewById(R.id.multi_device_intro_title);
        TextView multi_device_intro_msg = layout.findViewById(R.id.multi_device_intro_msg);
        ImageView multi_device_intro_img = layout.findViewById(R.id.multi_device_intro_img);

        // Any failure while filling a page, such as a missing index or drawable, is only printed.
        // The page is still added, with whatever fields were already set.
        try {
            multi_device_intro_title.setText(instructionTitle.get(position));
            multi_device_intro_msg.setText(instructionDes.get(position));

            multi_device_intro_img.setImageDrawable(context.getResources().getDrawable(
                    instructionimg.get(position),
                    null));


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the last page, measured against the titles list, gets the bordered background. For
        // example, with 4 titles that is position 3. Every other page gets a white background.
        if (position == instructionTitle.size() - 1) {
            multi_device_intro_img.setBackground(context.getDrawable(R.drawable.image_border));

        } else {
            multi_device_intro_img.setBackgroundColor(context.getColor(R.color.white));

        }

        ((ViewPager) container).addView(layout, 0);
        // The inflated view is itself the key object that the pager later passes back to
        // destroyItem and isViewFromObject.
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object arg2) {
        ((ViewPager) container).removeView((View) arg2);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
