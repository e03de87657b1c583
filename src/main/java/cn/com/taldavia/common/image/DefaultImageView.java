/*
 * A plain ImageView that meets ImageTarget. ImageView already has the image, scale-type, context
 * and layout-params methods the interface names, so only getImageView is added. ImageFactory falls
 * back to this class when no other image view class can be built.
 */
package cn.com.taldavia.common.image;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DefaultImageView extends ImageView implements ImageTarget {

    public DefaultImageView(Context context) {
        super(context);
    }

    public DefaultImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DefaultImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the view itself, because this one view both receives and displays the image.
     */
    @Override
    public View getImageView() {
        return this;
    }
}
