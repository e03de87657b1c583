// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.norvarex.glide

import cn.com.norvarex.common.image.IImageLoader

/** The SDK's Glide image loader; this stand-in shows no images. */
class GlideImageLoader : IImageLoader
