/*
 * Shows a horizontal pager of cards supplied by MyPagerAdapter inside a PagerContainer, next to a
 * picture of a boy. When the user starts dragging, the picture slides out; when the pager comes to
 * rest, it slides back in with an image chosen by the selected page. selectedPage is written by
 * onPageSelected and read on idle and in onResume. The view is inflated once and returned again on
 * later onCreateView calls.
 */
package ua.allenex.brsm.screen.cabinet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ua.allenex.brsm.R;
import ua.allenex.brsm.adapters.MyPagerAdapter;
import ua.allenex.brsm.pagercontainer.PagerContainer;

public class CabinetTab6Fragment extends Fragment {

    private final static String TAG = "myLogs";
    private View inflatedView;
    /**
     * Loaded once and reused; fill-after keeps each animation's end state, so the picture stays
     * where the exit animation left it until the enter animation runs.
     */
    Animation enterAnim, exitAnim;
    ImageView imageViewBoy;
    /**
     * Last index reported by onPageSelected; it starts at 0 to match the pager's initial page.
     */
    private int selectedPage = 0;
    PagerContainer mContainer;

    public CabinetTab6Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (inflatedView == null) {
            inflatedView = inflater.inflate(R.layout.fragment_cabinet_tab6, container, false);
        }else {
            //если View уже существует, то пересоздавать его не нужно
            container.removeView(inflatedView);
            return inflatedView;
        }

        exitAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.horizontal_image_slide_exit);
        exitAnim.setFillAfter(true);
        exitAnim.setFillEnabled(true);

        enterAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.horizontal_image_slide_enter);
        enterAnim.setFillAfter(true);
        enterAnim.setFillEnabled(true);

        imageViewBoy = inflatedView.findViewById(R.id.imageViewBoy);
        mContainer = inflatedView.findViewById(R.id.pager_container);

        ViewPager pager = mContainer.getViewPager();
        PagerAdapter adapter = new MyPagerAdapter(getActivity());
        pager.setAdapter(adapter);
        //Keep all pages in memory
        pager.setOffscreenPageLimit(adapter.getCount());
        // The margin is in pixels between neighbouring pages.
        pager.setPageMargin(5);
        //Let pages draw outside the pager bounds
        pager.setClipChildren(false);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging is reported only for user touch; the settling state is not handled, so
                // the picture stays hidden until the pager is idle.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    imageViewBoy.setVisibility(View.INVISIBLE);
                    imageViewBoy.startAnimation(exitAnim);
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    imageViewBoy.setVisibility(View.VISIBLE);
                    imageViewBoy.startAnimation(enterAnim);

                    // During a swipe onPageSelected fires before the idle state, so this already
                    // sees the new page, e.g. a swipe from page 0 to 3 shows the fire picture.
                    // Indices above 6 keep the previous image.
                    if (selectedPage == 0) {
                        imageViewBoy.setImageResource(R.drawable.ic_img_boy_coffee);
                    } else if (selectedPage == 1) {
                        imageViewBoy.setImageResource(R.drawable.ic_img_boy_food);
                    } else if (selectedPage == 2) {
                        imageViewBoy.setImageResource(R.drawable.ic_img_boy_hot_dog);
                    } else if (selectedPage == 3) {
                        imageViewBoy.setImageResource(R.drawable.ic_img_boy_fire);
                    } else if (selectedPage == 4) {
                        imageViewBoy.setImageResource(R.drawable.ic_img_boy_tea);
                    } else if (selectedPage == 5) {
                        imageViewBoy.setImageResource(R.drawable.ic_img_boy_treee);
                    } else if (selectedPage == 6) {
                        imageViewBoy.setImageResource(R.drawable.ic_img_boy_wash);
                    }

                }


            }

            @Override
            public void onPageSelected(int i) {
                selectedPage = i;
            }
        });

        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The picture for page 0 is set only while page 0 is selected; other pages keep the
        // picture already set for them when the pager settled.
        imageViewBoy.setVisibility(View.VISIBLE);
        // The enter animation replays on every resume, even when the picture does not change.
        imageViewBoy.startAnimation(enterAnim);
        if (selectedPage == 0) {
            imageViewBoy.setImageResource(R.drawable.ic_img_boy_coffee);
        }
    }

}
