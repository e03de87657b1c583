/*
 * Shows each string in a list as a full-screen, center-cropped image page in a ViewPager, loaded
 * with Glide. prepare replaces the list. instantiateItem builds one ImageView per page, adds it to
 * the container and returns it as the page key, which isViewFromObject matches by equality.
 * destroyItem clears and detaches that view.
 */
package cn.com.norvarex.video.huoxbao.portal.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jalnedor.core.extension.kotlin.android.removeFromParent
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class GuideImageAdapter : PagerAdapter() {

    /**
     * Owned by the adapter and filled only through prepare; its size is the page count.
     */
    private val source: MutableList<String> = mutableListOf()

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return source.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        container.addView(imageView)
        // Disk caching is turned off, so images are never written to or read from Glide's disk
        // cache.
        Glide.with(imageView.context).load(source[position])
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (obj as? ImageView)?.apply {
            // Resource 0 clears the drawable before the view is removed from the pager.
            setImageResource(0)
            removeFromParent()
        }
    }

    // Pages are always rebuilt when the data set changes
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    /**
     * This replaces the list without notifying the pager, so callers call notifyDataSetChanged
     * afterwards.
     */
    fun prepare(list: List<String>) {
        source.clear()
        source.addAll(list)
    }
}
