// Stand-in for the SVGA player library's cn.com.norvarex.svga.library.SVGAParser (no registry
// serves it; the renderer is not rebuilt): checks that the asset exists and completes with an
// entity, on the main thread.
package cn.com.norvarex.svga.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context mContext;

    public SVGAParser(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void parse(final String assetsName, final ParseCompletion callback) {
        boolean found;
        try {
            InputStream in = mContext.getAssets().open(assetsName);
            in.close();
            found = true;
        } catch (IOException e) {
            found = false;
        }
        final boolean exists = found;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (exists) {
                    callback.onComplete(new SVGAVideoEntity(assetsName));
                } else {
                    callback.onError();
                }
            }
        });
    }
}
