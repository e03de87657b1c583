/*
 * Shows an image inside a FrameLayout that switches between two child views: an ImageTarget from
 * ImageFactory for ordinary images, and an optional loader view for URLs that contain ".svga".
 * Every constructor runs initViews, which takes the shared loader from ImageLoaderHolder, adds the
 * image child first and then places the svga view above it. The ImageTarget methods are forwarded
 * to the image child, so callers can treat the container like an ImageView. loadUrl and
 * loadRequest both lead into loadRequestWithListener, which picks a child, attaches it again if
 * needed and passes the request to the matching loader.
 */
package cn.com.taldavia.common.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class NorvarexImageView extends FrameLayout implements ImageTarget {

    /**
     * Never null after construction, because createImageView always returns an instance. This is
     * why getScaleType and getImageView call it without a null check.
     */
    private ImageTarget imageTarget;
    private ImageLoader svgaLoader;
    /**
     * Protected, so subclasses can replace it. When ImageLoaderHolder returns null, ordinary URLs
     * load nothing and no listener callback fires.
     */
    protected ImageLoader imageLoader;

    public NorvarexImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NorvarexImageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NorvarexImageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public NorvarexImageView(Context context) {
        super(context);
        initViews(context);
    }


    /**
     * The image child is added before the svga view, so the svga view draws on top while both are
     * attached. Both children fill the container through MATCH_PARENT.
     */
    private void initViews(Context context) {
        initImageLoader();
        imageTarget = ImageFactory.createImageView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageTarget.setLayoutParams(params);
        if (imageTarget instanceof View) {
            addView((View) imageTarget);
        }
        svgaLoader = ImageFactory.createImageLoader(context);
        // A loader that is not a View is still kept and used for loading; it is just never added
        // as a child.
        if (svgaLoader != null && svgaLoader instanceof View){
            LayoutParams loaderParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((View) svgaLoader).setLayoutParams(loaderParams);
            addView((View) svgaLoader);
        }
    }

    private void initImageLoader() {
        imageLoader = ImageLoaderHolder.getImageLoader();
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (imageTarget != null) {
            imageTarget.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (imageTarget != null) {
            imageTarget.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (imageTarget != null) {
            imageTarget.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        if (imageTarget != null) {
            imageTarget.setImageURI(uri);
        }
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return imageTarget.getScaleType();
    }

    @Override
    public View getImageView() {
        return imageTarget.getImageView();
    }

    @Override
    public void setImageResource(int resId) {
        if (imageTarget != null) {
            imageTarget.setImageResource(resId);
        }
    }


    public void loadUrl(@NonNull String url) {

        // Only the URL is set. Every other request field keeps its Builder default of 0 or false.
        ImageRequest request = new ImageRequest.Builder()
                .setUrl(url)
                .build();

        loadRequest(request);

    }

    public void loadRequest(@NonNull ImageRequest request) {
        // A null listener is still wrapped later on, so the loader always gets a non-null
        // listener, but its callbacks reach nobody.
        loadRequestWithListener(request, null);
    }

    /**
     * A null or empty URL returns before any callback fires. ".svga" anywhere in the URL,
     * including its query, routes to the svga loader and detaches the plain target; any other URL
     * detaches the svga view. The view a URL needs is attached again if an earlier URL took it
     * off. The listener is held weakly, so callers must keep their own reference or callbacks are
     * dropped.
     */
    public void loadRequestWithListener(@NonNull ImageRequest request, LoadListener listener) {
        String url = request.getUrl();
        if (TextUtils.isEmpty(url)) return;
        if (url.contains(".svga")) {
            this.removeView((View) imageTarget);
            if (svgaLoader != null){
                if (svgaLoader instanceof View && ((View) svgaLoader).getParent() == null) addView((View) svgaLoader);
                // The svga loader gets a null target, so it cannot reach imageTarget through the
                // target argument.
                svgaLoader.loadImage(null,request,new WeakLoadListener(listener));
            }
        } else {
            if (svgaLoader != null){
                this.removeView((View) svgaLoader);
            }
            // Index 0 puts the image child back beneath any svga view, which keeps the order that
            // initViews set up.
            if (imageTarget instanceof View && ((View) imageTarget).getParent() == null) addView((View) imageTarget, 0);
            if (imageLoader != null) {
                // A new weak reference is made on each call. This container's own field keeps
                // imageTarget alive, so the loader's copy does not decide its lifetime.
                imageLoader.loadImage(new WeakReference<>(imageTarget), request, new WeakLoadListener(listener));
            }
        }

    }

}
