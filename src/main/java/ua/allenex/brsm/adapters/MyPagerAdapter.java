/*
 * Feeds a ViewPager with seven fixed images, one plain ImageView per page. instantiateItem creates
 * the view, adds it to the container and returns the view itself as the page key. That is why
 * isViewFromObject can compare by identity and destroyItem can cast the key back to a View to
 * remove it.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import ua.allenex.brsm.R;

public class MyPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Page count and page order both come from this array.
     */
    private int[] couponArray = {R.drawable.img_coffe, R.drawable.img_flint,
            R.drawable.img_sisiska, R.drawable.img_banner_fire,
            R.drawable.img_tea, R.drawable.img_jivya, R.drawable.img_antifriz};


    public MyPagerAdapter (Context context){
        this.context = context;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);

        imageView.setImageResource(couponArray[position]);
        container.addView(imageView);
        return imageView;
    }

    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    public int getCount() {
        return couponArray.length;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
