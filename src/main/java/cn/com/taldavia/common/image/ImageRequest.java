/*
 * An immutable description of one image load, built through the nested Builder. Each setter
 * returns the builder for chaining, and build() copies the builder's current values into the
 * request's final fields. A field that is never set keeps the Java default: 0 for the resource and
 * size ints and false for the flags, so a resource ID of 0 means no resource. Loaders read the
 * request through the getters; NorvarexImageView looks only at the URL when it picks a loader.
 */
package cn.com.taldavia.common.image;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

public class ImageRequest {

    @DrawableRes
    private final int placeholderRes;

    private final String url;

    @DrawableRes
    private final int errorRes;

    @DrawableRes
    private final int fallbackRes;

    @DrawableRes
    private final int loadingRes;

    private final int borderWidth;

    @ColorInt
    private final int borderColor;

    private final boolean circle;

    private final boolean animated;

    /**
     * Stays 0 unless setWidth is called; height behaves the same way with setHeight.
     */
    private final int width;

    private final int height;

    /**
     * Kept next to the copied values. The final fields do not change if the builder is modified
     * after build().
     */
    private Builder builder;

    /**
     * Private, so the only way to make a request is Builder.build().
     */
    private ImageRequest(Builder builder) {
        this.url = builder.url;
        this.placeholderRes = builder.placeholderRes;
        this.errorRes = builder.errorRes;
        this.fallbackRes = builder.fallbackRes;
        this.loadingRes = builder.loadingRes;
        this.borderWidth = builder.borderWidth;
        this.borderColor = builder.borderColor;
        this.circle = builder.circle;
        this.width = builder.width;
        this.height = builder.height;
        this.animated = builder.animated;
        this.builder = builder;
    }

    public String getUrl() {
        return url;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public boolean isCircle() {
        return circle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static final class Builder {

        @DrawableRes
        private int placeholderRes;

        private String url;

        @DrawableRes
        private int errorRes;

        @DrawableRes
        private int fallbackRes;

        @DrawableRes
        private int loadingRes;

        private int borderWidth;

        @ColorInt
        private int borderColor;

        private boolean circle;

        private boolean animated = false;

        private int width;

        private int height;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPlaceholderRes(@DrawableRes int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public Builder setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder setErrorRes(@DrawableRes int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        /**
         * Each call makes a new request from the builder's values at that moment, so one builder
         * can produce several requests with small changes in between.
         */
        public ImageRequest build() {
            return new ImageRequest(this);
        }

    }
}
