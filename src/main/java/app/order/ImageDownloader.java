/*
 * Keeps a URL and a target view. load hands both to Glide, which fetches the image asynchronously
 * and sets it into the view.
 */
package app.order;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageDownloader {
    public String url;
    public ImageView imageView;

    public ImageDownloader(String url, ImageView imageView) {
        this.url = url;
        this.imageView = imageView;
    }

    public void load() {
        Glide.with(imageView).load(url).into(imageView);
    }
}
