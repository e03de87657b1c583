/*
 * The start's device: Robolectric plays the phone the app runs on. It boots the app from its manifest,
 * runs the stand-in server in-process and points the app at it, and plays only the parts that a phone
 * and its user would: it launches the activities and services the app starts, hands activity results
 * back, answers permission requests, and reads and acts on what the screen shows.
 */
package stubs.device

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.io.FileOutputStream

class Device {
    private class Entry(val controller: ActivityController<out Activity>, val caller: Activity?, val intent: Intent)

    private val stack = ArrayList<Entry>()
    val services = ArrayList<Service>()
    val server: StubServer = StubServer.start()
    val app: Application get() = RuntimeEnvironment.getApplication()
    val top: Activity get() = stack.last().controller.get()
    val hasActivity: Boolean get() = stack.isNotEmpty()

    init {
        System.setProperty("huoxbao.base.url", server.baseUrl)
        putPictures()
        // The phone's media player: a source plays once its bytes can be read (through the app's
        // cache proxy or from the server); one that can't be read fails as a broken stream would.
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            val url = source.javaClass.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
            try {
                java.net.URL(url).openStream().use { it.readBytes() }
                ShadowMediaPlayer.MediaInfo(VIDEO_MS, 100)
            } catch (e: Exception) {
                println("(the player can't read $url: $e)")
                null
            }
        }
    }

    /** The phone's own pictures, for pickers that list them. */
    private fun putPictures() {
        val dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        for ((name, colour) in listOf("beach.png" to 0xFF2E86C1.toInt(), "forest.png" to 0xFF28B463.toInt())) {
            val bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }
            FileOutputStream(java.io.File(dir, name)).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    companion object {
        /** How long every playable video lasts on this device. */
        const val VIDEO_MS = 40_000
    }

    /** Boots the launcher activity of the app's manifest. */
    fun launch(): Device {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: throw IllegalStateException("no launcher activity in the manifest")
        start(launch, null)
        settle()
        return this
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** [request] is the intent as the app sent it, for handing the result back. */
    private fun start(intent: Intent, caller: Activity?, request: Intent = intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val previous = stack.lastOrNull()?.controller
        previous?.pause()
        stack.add(Entry(Robolectric.buildActivity(cls, intent).setup(), caller, request))
        previous?.stop()
        idle()
    }

    /** Explicit, or resolved through the manifest's intent filters like a phone would. */
    private fun resolve(intent: Intent): Intent? {
        if (intent.component != null) return intent
        val info = app.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) ?: return null
        if (info.activityInfo.packageName != app.packageName) return null
        return Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name)
    }

    /** Runs what the app asked of the system since the last step, until nothing is left. */
    fun settle() {
        var progress = true
        while (progress) {
            progress = false
            idle()
            shadowOf(app).nextStartedService?.let { startService(it); progress = true }
            answerPermissions()
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                val resolved = resolve(next)
                if (resolved == null) println("(the device has nothing for $next)")
                else start(resolved, stack.lastOrNull()?.controller?.get(), next)
                progress = true
            }
            if (stack.isNotEmpty() && top.isFinishing) {
                finishTop()
                progress = true
            }
        }
    }

    private fun startService(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
        val controller = Robolectric.buildService(cls, intent).create().startCommand(0, services.size + 1)
        services.add(controller.get())
    }

    private val answered = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<Any, Boolean>())

    /** The user allows every permission the app asks for. */
    private fun answerPermissions() {
        for (entry in stack.toList()) {
            val activity = entry.controller.get()
            val request = shadowOf(activity).lastRequestedPermission ?: continue
            if (!answered.add(request)) continue
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
    }

    private fun finishTop() {
        val entry = stack.removeAt(stack.size - 1)
        val finished = entry.controller.get()
        val resultCode = shadowOf(finished).resultCode
        val resultData = shadowOf(finished).resultIntent
        entry.controller.pause().stop().destroy()
        val caller = entry.caller
        stack.lastOrNull()?.controller?.restart()?.resume()
        if (caller != null && !caller.isDestroyed) {
            try {
                shadowOf(caller).receiveResult(entry.intent, resultCode, resultData)
            } catch (e: Exception) {
                // started without a request code: nothing to hand back
            }
        }
        idle()
    }

    // ---- reading and acting on the screen ----

    fun idName(v: View): String =
            if (v.id == View.NO_ID) "-" else try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "#" + Integer.toHexString(v.id) }

    private fun walk(v: View, out: MutableList<View>) {
        if (v.visibility != View.VISIBLE) return
        out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), out)
    }

    private fun owner(dialog: android.app.Dialog): Activity? {
        var c: android.content.Context? = dialog.context
        while (c is android.content.ContextWrapper && c !is Activity) c = c.baseContext
        return c as? Activity
    }

    /** Visible views of the top activity's dialogs showing (newest first), then of the activity. */
    fun views(): List<View> {
        val out = ArrayList<View>()
        for (dialog in ShadowDialog.getShownDialogs().distinct().reversed()) if (dialog.isShowing && owner(dialog) === top) walk(dialog.window!!.decorView, out)
        walk(top.window.decorView, out)
        return out
    }

    private var toastsSeen = 0

    /** Texts of the toasts shown since the last call. */
    fun newToasts(): List<String> {
        val all = ShadowToast.shownToastCount()
        val out = ArrayList<String>()
        if (all > toastsSeen) {
            val view = ShadowToast.getLatestToast()?.view
            val texts = ArrayList<View>().also { if (view != null) walk(view, it) }.filterIsInstance<TextView>().joinToString(" ") { it.text }
            out.add(ShadowToast.getTextOfLatestToast() ?: texts)
        }
        toastsSeen = all
        return out
    }

    /** By id name first, then by exact visible text, then by class name (e.g. GridView). */
    fun find(key: String): View =
            views().firstOrNull { it.id != View.NO_ID && idName(it) == key }
                    ?: views().firstOrNull { it is TextView && it.text.toString() == key }
                    ?: views().firstOrNull { it.javaClass.simpleName == key }
                    ?: throw IllegalArgumentException("no visible view '$key'")

    fun text(key: String): String = (find(key) as TextView).text.toString()

    fun screen(): String {
        val sb = StringBuilder("== ${top.javaClass.simpleName}\n")
        for (t in newToasts()) sb.append("  (toast) \"$t\"\n")
        for (v in views()) {
            val name = idName(v)
            val text = (v as? TextView)?.text?.toString()
            if (name == "-" && text.isNullOrEmpty()) continue
            sb.append("  $name [${v.javaClass.simpleName}]")
            if (text != null) sb.append(" \"$text\"")
            if (v is TextView && text.isNullOrEmpty() && v.hint != null) sb.append(" hint=\"${v.hint}\"")
            if (!v.isEnabled) sb.append(" disabled")
            if (v is CompoundButton) sb.append(if (v.isChecked) " checked" else " unchecked")
            if (v.isClickable) sb.append(" clickable")
            sb.append('\n')
        }
        return sb.toString()
    }

    /** [item]: the item of a list or grid to tap (its position), when the view found is one. */
    fun tap(key: String, item: Int? = null): Boolean {
        var v = find(key)
        if (v is AdapterView<*> && item != null) {
            val result = v.performItemClick(v.getChildAt(item - v.firstVisiblePosition), item, v.getItemIdAtPosition(item))
            settle()
            return result
        }
        while (!v.isClickable && v.parent is View) v = v.parent as View
        val result = v.performClick()
        settle()
        return result
    }

    /** A finger drag across the view, e.g. "left" moves the content left (the next pager page). */
    fun swipe(key: String, direction: String) {
        val v = find(key)
        val w = v.width.toFloat(); val h = v.height.toFloat()
        val (dx, dy) = when (direction) { "left" -> -0.8f to 0f; "right" -> 0.8f to 0f; "up" -> 0f to -0.8f; else -> 0f to 0.8f }
        val x0 = w / 2 - dx * w / 2; val y0 = h / 2 - dy * h / 2
        val t0 = android.os.SystemClock.uptimeMillis()
        fun send(action: Int, f: Float, t: Long) {
            val e = android.view.MotionEvent.obtain(t0, t0 + t, action, x0 + dx * w * f, y0 + dy * h * f, 0)
            v.dispatchTouchEvent(e); e.recycle()
        }
        send(android.view.MotionEvent.ACTION_DOWN, 0f, 0)
        for (i in 1..10) send(android.view.MotionEvent.ACTION_MOVE, i / 10f, i * 10L)
        send(android.view.MotionEvent.ACTION_UP, 1f, 110)
        waitFor(600)
    }

    fun type(key: String, text: String) {
        (find(key) as TextView).text = text
        settle()
    }

    fun back() {
        top.onBackPressed()
        settle()
    }

    /** Lets network work finish: real time passes while the main looper keeps running. */
    fun waitFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            settle()
        }
    }

    fun shot(file: String): String {
        val root = top.window.decorView
        val bmp = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return "wrote $file (${bmp.width}x${bmp.height})"
    }

    fun stop() {
        // The run ends like the app's process: its activities go, with what they registered.
        stack.lastOrNull()?.controller?.pause()?.stop()
        while (stack.isNotEmpty()) stack.removeAt(stack.size - 1).controller.destroy()
        server.stop()
    }
}
