/*
 * Supplies ViewPager pages, one per StockItem, and loads each item's image asynchronously through
 * the shared App.imageLoader. instantiateItem inflates a page, adds it to the container and
 * returns the view itself as the page key. That is why isViewFromObject compares by identity and
 * destroyItem casts the key back to a View to remove it. A progress bar on each page follows the
 * load, and a toast reports failures.
 */
package ua.allenex.brsm.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import ua.allenex.brsm.App;
import ua.allenex.brsm.R;
import ua.allenex.brsm.models.StockItem;

public class ImageViewPagerAdapter extends PagerAdapter {
    private Context context;
    private ImageLoader imageLoader;
    /**
     * The field holds the caller's list itself; getCount reads its size on every call, so any
     * change to the list needs notifyDataSetChanged.
     */
    private ArrayList<StockItem> stockList;

    public ImageViewPagerAdapter(Context context, ArrayList<StockItem> listStock) {
        this.context = context;
        // Shares the loader kept on App, so every page uses that loader's caches and
        // configuration.
        imageLoader = App.imageLoader;
        stockList = listStock;
    }

    @Override
    public int getCount() {
        return stockList.size();
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the page is added to the container explicitly further
        // down.
        View itemView = inflater.inflate(R.layout.viewpager_item, container, false);
        final ImageView image = itemView.findViewById(R.id.ivImage);

        // in portrait the image is fitted to the page width
        if (container.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setAdjustViewBounds(true);
        }

        final ProgressBar progress = itemView.findViewById(R.id.progress);
        // Empty URIs and failures show placeholder drawables. The view is cleared before loading,
        // and the bitmap is decoded down to the target size in RGB_565 (2 bytes per pixel, no
        // alpha). The image is also cached on disk, rotated according to EXIF, and faded in over
        // 300 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_stock_tab1_empty)
                .showImageOnFail(R.drawable.ic_stock_tab1_fail)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // The progress bar captured for this page is shown when loading starts and hidden again on
        // failure or completion.
        imageLoader.displayImage(stockList.get(position).getImage(), image, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progress.setVisibility(View.VISIBLE);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Maps the failure type to the toast text, which is built from the failing view's
                // context.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "Input/Output error";
                        break;
                    case DECODING_ERROR:
                        message = "Image can't be decoded";
                        break;
                    case NETWORK_DENIED:
                        message = "Downloads are denied";
                        break;
                    case OUT_OF_MEMORY:
                        message = "Out Of Memory error";
                        break;
                    case UNKNOWN:
                        message = "Unknown error";
                        break;
                }
                Toast toast = Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT);
                toast.show();

                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progress.setVisibility(View.GONE);
            }

        });
        // The page has to be in the container before it is returned, because PagerAdapter expects
        // instantiateItem to add it.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

}
