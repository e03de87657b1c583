/*
 * Carries a loaded bitmap and/or drawable to onSuccess. Either one may be null, and the
 * no-argument constructor leaves both null.
 */
package cn.com.taldavia.common.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

public class LoadResult {

    private Bitmap bitmap;
    private Drawable drawable;

    public LoadResult(@Nullable Bitmap bitmap, @Nullable Drawable drawable) {
        this.bitmap = bitmap;
        this.drawable = drawable;
    }

    public LoadResult() {
    }
}
