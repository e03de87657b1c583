/*
 * Extension helpers that give a Toolbar a back button and an optional centred custom title view,
 * and read or change that title. The titleRes form of initDefault forwards to the full form, which
 * wires navigation and then may call mountTitleText to insert a fresh TextView at child index 0.
 * The title getter and setter find that view by R.id.tv_title and fall back to the Toolbar's own
 * title.
 */
package cn.com.norvarex.video.huoxbao.util.widget

import android.app.Activity
import android.support.annotation.ColorInt
import android.support.annotation.MenuRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import cn.com.taldavia.common.log.Logger
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.utils.drawable

/**
 * A titleRes of 0 still mounts a title view, with empty text.
 */
fun Toolbar.initDefault(@StringRes titleRes:Int = 0, navigationClick:((View) -> Unit)? = null):Toolbar {
    return this.initDefault(
            withCustomTitle = true,
            titleText = if (titleRes != 0){
                context.getString(titleRes)
            }else{
                ""
            },
            navigationClick = navigationClick)
}

fun Toolbar.initDefault(
        homeAsUp:Boolean = true,
        withCustomTitle:Boolean = false,
        titleText:CharSequence = "",
        navigationClick:((View) -> Unit)? = null):Toolbar {
    // With homeAsUp the click defaults to finishing the host when the context is an Activity;
    // otherwise both the listener and the icon are cleared.
    val navigationIcon = if (homeAsUp){
        setNavigationOnClickListener(navigationClick ?: {
            (context as? Activity)?.finish()
        })
        context.drawable(R.mipmap.btn_back_search)
    }else{
        setNavigationOnClickListener(null)
        null
    }
    this.navigationIcon = navigationIcon
    // Each call mounts a new TextView rather than reusing one.
    if (withCustomTitle){
        mountTitleText(titleText)
    }
    return this
}

// Reads the Toolbar's private navigation button through reflection
fun Toolbar.navButton():ImageButton? {
    var navButton: ImageButton? = null
    // A missing field is logged and yields null instead of throwing.
    val field = try {
        this.javaClass.getDeclaredField("mNavButtonView")
    } catch (e: NoSuchFieldException) {
        Logger.error(e.message, e)
        null
    }
    field?.let {
        // Access is opened only for the read and closed again afterwards.
        it.isAccessible = true
        navButton = it.get(this) as? ImageButton
        it.isAccessible = false
    }
    return navButton
}

fun Toolbar.mountTitleText(title:CharSequence, @ColorInt color:Int = ContextCompat.getColor(context, android.R.color.black)):TextView {
    val titleView = createAppbarTitleText()
    this.addView(titleView, 0)
    titleView.text = title
    titleView.setTextColor(color)
    return titleView
}

fun Toolbar.title():CharSequence? {
    // Returns the mounted view's text when present, otherwise Toolbar.title.
    return titleText()?.text ?: this.title
}

fun Toolbar.title(text:CharSequence){
    titleText()?.also {
        it.text = text
    }?:run { this.title = text }
}

fun Toolbar.titleText():TextView?{
    return findViewById(R.id.tv_title)
}

fun Toolbar.inflateMenuActions(@MenuRes menu: Int, handler:(MenuItem) -> Boolean){
    inflateMenu(menu)
    // The handler's result is returned to the Toolbar as whether the click was consumed.
    setOnMenuItemClickListener{
        handler(it)
    }
}

private fun Toolbar.createAppbarTitleText():TextView {
    val titleView = (View.inflate(context, R.layout.include_appbar_title, null) as TextView)
    titleView.gravity = Gravity.CENTER
    // The view is inflated without a parent, so its params are set here: full height, wrapped
    // width, centred.
    val layoutParams = Toolbar.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER)
    titleView.layoutParams = layoutParams
    return titleView
}

/**
 * Plain-function forms under distinct JVM names that forward to the extension versions.
 */
@JvmName("initDefaultOf")
fun initDefault(toolbar: Toolbar, @StringRes titleRes: Int = 0, navigationClick: ((View) -> Unit)? = null): Toolbar =
        toolbar.initDefault(titleRes, navigationClick)

@JvmName("mountTitleTextOf")
fun mountTitleText(toolbar: Toolbar, title: CharSequence, @ColorInt color: Int): TextView = toolbar.mountTitleText(title, color)
