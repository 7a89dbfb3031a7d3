// Stand-in for the image library's FinalBitmap: shows an image from a URL in an ImageView, with
// a picture while loading and one on failure, by handing the work to ImageLoader
// (com.nostra13.universalimageloader, which the app must have initialised).
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FinalBitmap {

    private int loadingImage;
    private int loadfailImage;

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public void configLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void configLoadfailImage(int resId) {
        loadfailImage = resId;
    }

    public void display(ImageView imageView, String url) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImage)
                .showImageOnFail(loadfailImage)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
