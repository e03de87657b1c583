// Stand-in for the SVGA player library's view cn.com.norvarex.svga.library.SVGAImageView (no
// registry serves it; the renderer is not rebuilt): an ImageView that parses an asset and holds the
// entity; with no renderer it draws only what the ImageView itself shows, so start/stop do nothing.
package cn.com.norvarex.svga.library;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private SVGAVideoEntity mVideoItem;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void parse(String assetsName, SVGAParser.ParseCompletion callback) {
        new SVGAParser(getContext()).parse(assetsName, callback);
    }

    public void setVideoItem(@Nullable SVGAVideoEntity videoItem) {
        mVideoItem = videoItem;
    }

    public void startAnimation() {
    }

    public void stopAnimation() {
    }
}
