/*
 * Gathers the ImageView methods a loader needs, so the same calls can reach either a plain
 * ImageView subclass or a container that forwards them. DefaultImageView inherits these methods
 * from ImageView, and NorvarexImageView passes them on to its child target.
 */
package cn.com.taldavia.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public interface ImageTarget {

    Context getContext();

    void setScaleType(ImageView.ScaleType scaleType);

    ImageView.ScaleType getScaleType();

    /**
     * For a wrapper such as NorvarexImageView, this is the inner child view, not the wrapper
     * itself.
     */
    View getImageView();

    void setImageBitmap(Bitmap bm);

    void setImageDrawable(@Nullable Drawable drawable);

    void setImageResource(int resId);

    void setImageURI(@Nullable Uri uri);

    void setLayoutParams(ViewGroup.LayoutParams params);
}
