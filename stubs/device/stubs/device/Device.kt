/*
 * The start's device: Robolectric plays the phone the app runs on. It boots the app from its manifest,
 * runs the stand-in server in-process and points the app at it, and plays only the parts that a phone
 * and its user would: it launches the activities and services the app starts, hands activity results
 * back, answers permission requests and the system screens the app opens (unknown sources, the package
 * installer), draws frames as time passes, turns the screen as the app asks, and reads and acts on what
 * the screen shows.
 */
package stubs.device

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.TextView
import cn.com.norvarex.common.bean.WidgetInfo
import cn.com.norvarex.common.interf.RotateStatus
import cn.com.videopls.pub.os.VideoOsView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.io.FileOutputStream

class Device {
    private class Entry(val controller: ActivityController<out Activity>, val caller: Activity?, val intent: Intent)
    /** A result for [caller], handed over when it next comes to the front. */
    private class Result(val caller: Activity?, val request: Intent, val code: Int, val data: Intent?)

    private val results = ArrayList<Result>()

    private val stack = ArrayList<Entry>()
    val services = ArrayList<Service>()
    val server: StubServer = StubServer.start()
    val app: Application get() = RuntimeEnvironment.getApplication()
    val top: Activity get() = stack.last().controller.get()
    val hasActivity: Boolean get() = stack.isNotEmpty()

    init {
        System.setProperty("huoxbao.base.url", server.baseUrl)
        offlinePort = 0
        putPictures()
        // Frames come as the clock passes, one each FRAME_MS, not all at once when the looper idles.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(FRAME_MS))
        // The package installer, for the app's install intent (an APK to view or install).
        val installer = android.content.ComponentName("com.android.packageinstaller", "InstallStart")
        shadowOf(app.packageManager).addActivityIfNotPresent(installer)
        shadowOf(app.packageManager).addIntentFilterForActivity(installer, android.content.IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataType(APK_TYPE) })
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

    /** The phone's own pictures, entered into its media index as its media scanner would. */
    private fun putPictures() {
        val dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        Robolectric.buildContentProvider(MediaIndex::class.java).create(MediaStore.AUTHORITY)
        for ((name, colour) in listOf("beach.png" to 0xFF2E86C1.toInt(), "forest.png" to 0xFF28B463.toInt())) {
            val bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }
            val file = java.io.File(dir, name)
            FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Images.Media.DATA, file.path); put(MediaStore.Images.Media.SIZE, file.length()) })
        }
    }

    /** The phone's media index: the rows its scanner entered, each query answered with the columns asked for. */
    class MediaIndex : android.content.ContentProvider() {
        private val rows = ArrayList<ContentValues>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri? = values?.let { rows.add(it); Uri.withAppendedPath(uri, "${rows.size}") }
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val columns = projection ?: arrayOf(MediaStore.Images.Media.DATA)
            return MatrixCursor(columns).apply { for (row in rows) addRow(columns.map { row.get(it) }) }
        }
        override fun getType(uri: Uri): String? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        /** The server's port while the phone has no network, else 0. */
        @Volatile private var offlinePort = 0

        init {
            // Without network the phone reaches no server (the internet here): its name is not resolved. Its own
            // loopback (the app's video cache proxy) still answers.
            val system = java.net.ProxySelector.getDefault()
            java.net.ProxySelector.setDefault(object : java.net.ProxySelector() {
                override fun select(uri: java.net.URI): List<java.net.Proxy> = if (uri.port != offlinePort) system.select(uri)
                        else listOf(java.net.Proxy(java.net.Proxy.Type.HTTP, java.net.InetSocketAddress.createUnresolved("no-network.invalid", 80)))
                override fun connectFailed(uri: java.net.URI, address: java.net.SocketAddress, e: java.io.IOException) {}
            })
        }

        /** How long every playable video lasts on this device. */
        const val VIDEO_MS = 40_000
        /** One frame of the phone's screen. */
        const val FRAME_MS = 16L
        const val APK_TYPE = "application/vnd.android.package-archive"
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

    /** Runs what the app asked of the system since the last step, a [frame] of time each round, until nothing is left. */
    fun settle(frame: Long = FRAME_MS) {
        var progress = true
        while (progress) {
            progress = false
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(frame))
            shadowOf(app).nextStartedService?.let { startService(it); progress = true }
            answerPermissions()
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                val resolved = resolve(next)
                if (resolved != null) start(resolved, stack.lastOrNull()?.controller?.get(), next)
                else if (!system(next)) println("(the device has nothing for $next)")
                progress = true
            }
            for (entry in stack.dropLast(1).filter { it.controller.get().isFinishing }) {
                stack.remove(entry)
                results.add(Result(entry.caller, entry.intent, shadowOf(entry.controller.get()).resultCode, shadowOf(entry.controller.get()).resultIntent))
                entry.controller.destroy()
            }
            if (stack.isNotEmpty() && top.isFinishing) {
                finishTop()
                progress = true
            }
            if (stack.isNotEmpty() && turn()) progress = true
        }
    }

    /** Turns the screen when the app asks for the other orientation, as a configuration change. */
    private fun turn(): Boolean {
        val want = when (top.requestedOrientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE -> "land"
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT -> "port"
            else -> return false
        }
        val now = if (top.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "land" else "port"
        if (want == now) return false
        RuntimeEnvironment.setQualifiers("+$want")
        stack.last().controller.configurationChange()
        // an activity made again for the change shows its window, as on a phone
        if (!top.window.decorView.isAttachedToWindow) stack.last().controller.visible()
        println("(the screen turns to ${if (want == "land") "landscape" else "portrait"})")
        return true
    }

    /**
     * The system's screens the app opens: the user allows installs from the app on the unknown-sources
     * screen (back with RESULT_OK), and the package installer shows the APK it got (back with no result).
     */
    private fun system(intent: Intent): Boolean {
        val code = when {
            intent.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES -> {
                shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
                println("(settings: installs from ${intent.data?.schemeSpecificPart} allowed)")
                Activity.RESULT_OK
            }
            intent.type == APK_TYPE -> {
                val size = app.contentResolver.openInputStream(intent.data!!)!!.use { it.readBytes().size }
                println("(package installer: ${intent.data?.lastPathSegment}, $size bytes)")
                Activity.RESULT_CANCELED
            }
            else -> return false
        }
        val entry = stack.last()
        entry.controller.pause().stop()
        results.add(Result(entry.controller.get(), intent, code, null))
        comeBack(entry)
        return true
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
        results.add(Result(entry.caller, entry.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent))
        entry.controller.pause().stop().destroy()
        stack.lastOrNull()?.let { comeBack(it) }
    }

    /** [back] comes to the front again; the results waiting for it arrive before it resumes, as on Android. */
    private fun comeBack(back: Entry) {
        back.controller.restart()
        for (result in results.filter { it.caller === back.controller.get() }) {
            results.remove(result)
            try {
                shadowOf(back.controller.get()).receiveResult(result.request, result.code, result.data)
            } catch (e: Exception) {
                // started without a request code: nothing to hand back
            }
        }
        back.controller.resume()
        idle()
    }

    // ---- reading and acting on the screen ----

    fun idName(v: View): String =
            if (v.id == View.NO_ID) "-" else try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "#" + Integer.toHexString(v.id) }

    private fun walk(v: View, out: MutableList<View>) {
        if (v.visibility != View.VISIBLE || v.alpha == 0f) return
        out.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), out)
    }

    private fun owner(dialog: android.app.Dialog): Activity? {
        var c: android.content.Context? = dialog.context
        while (c is android.content.ContextWrapper && c !is Activity) c = c.baseContext
        return c as? Activity
    }

    /** The top activity's dialogs showing, newest first. */
    private fun dialogs() = ShadowDialog.getShownDialogs().distinct().reversed().filter { it.isShowing && owner(it) === top }

    /** Visible views of the top activity's dialogs showing (newest first), then of the activity. */
    fun views(): List<View> {
        val out = ArrayList<View>()
        for (dialog in dialogs()) walk(dialog.window!!.decorView, out)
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
            val text = (v as? TextView)?.text?.toString() ?: (v as? android.webkit.WebView)?.url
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

    /** Where [dialog]'s window lies on the screen, placed as the window manager places it (its gravity and offsets). */
    private fun frame(dialog: android.app.Dialog): android.graphics.Rect {
        val lp = dialog.window!!.attributes
        val decor = dialog.window!!.decorView
        val screen = android.graphics.Rect(0, 0, top.window.decorView.width, top.window.decorView.height)
        return android.graphics.Rect().also { android.view.Gravity.apply(lp.gravity, decor.width, decor.height, screen, lp.x, lp.y, it) }
    }

    /**
     * [item]: the item of a list, grid or RecyclerView to tap (its position), when the view found is one. A view under a
     * shown dialog is not reached: the touch goes to the dialog's window, to its view at that spot, or as a touch
     * outside it (which cancels a dialog that cancels on outside touch).
     */
    fun tap(key: String, item: Int? = null): Boolean {
        var v = find(key)
        val dialog = dialogs().firstOrNull()
        if (dialog != null && generateSequence(v) { it.parent as? View }.none { it === dialog.window!!.decorView }) {
            val at = IntArray(2).also { v.getLocationOnScreen(it) }
            val frame = frame(dialog)
            val t0 = android.os.SystemClock.uptimeMillis()
            for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
                val e = android.view.MotionEvent.obtain(t0, t0 + 50L * action, action, at[0] + v.width / 2f - frame.left, at[1] + v.height / 2f - frame.top, 0)
                dialog.dispatchTouchEvent(e)
                e.recycle()
            }
            settle()
            println("(${idName(v)} is under a dialog: the dialog's window takes the touch${if (dialog.isShowing) "" else " and is cancelled"})")
            return false
        }
        if (v is AdapterView<*> && item != null) {
            val result = v.performItemClick(v.getChildAt(item - v.firstVisiblePosition), item, v.getItemIdAtPosition(item))
            settle()
            return result
        }
        if (v is RecyclerView && item != null) {
            v.scrollToPosition(item)
            pass(FRAME_MS * 2)
            val row = v.findViewHolderForAdapterPosition(item)?.itemView ?: throw IllegalArgumentException("no row $item in '$key'")
            val t0 = android.os.SystemClock.uptimeMillis()
            touch(v, android.view.MotionEvent.ACTION_DOWN, row.left + row.width / 2f, row.top + row.height / 2f, t0, t0)
            touch(v, android.view.MotionEvent.ACTION_UP, row.left + row.width / 2f, row.top + row.height / 2f, t0, t0 + 50)
            settle()
            return true
        }
        while (!v.isClickable && v.parent is View) v = v.parent as View
        if (!v.isEnabled) {
            println("(${idName(v)} is disabled)")
            return false
        }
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
        fun send(action: Int, f: Float, t: Long) = touch(v, action, x0 + dx * w * f, y0 + dy * h * f, t0, t0 + t)
        send(android.view.MotionEvent.ACTION_DOWN, 0f, 0)
        for (i in 1..10) send(android.view.MotionEvent.ACTION_MOVE, i / 10f, i * 10L)
        send(android.view.MotionEvent.ACTION_UP, 1f, 110)
        waitFor(600)
    }

    /** A finger's touch event at ([x], [y]) within [v]. */
    private fun touch(v: View, action: Int, x: Float, y: Float, down: Long, t: Long) {
        val e = android.view.MotionEvent.obtain(down, t, action, x, y, 0)
        v.dispatchTouchEvent(e)
        e.recycle()
    }

    fun type(key: String, text: String) {
        (find(key) as TextView).text = text
        settle()
    }

    /** Back goes to the top dialog first, else to the activity. */
    fun back() {
        dialogs().firstOrNull()?.onBackPressed() ?: top.onBackPressed()
        settle()
    }

    /** Sets the phone's network ("wifi", "mobile" or "none") and tells the app as Android does. */
    fun network(kind: String) {
        val type = when (kind) { "wifi" -> ConnectivityManager.TYPE_WIFI; "mobile" -> ConnectivityManager.TYPE_MOBILE; "none" -> null
            else -> throw IllegalArgumentException("network wifi|mobile|none") }
        val cm = app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(type?.let { ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED) })
        offlinePort = if (type == null) java.net.URI(server.baseUrl).port else 0
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle()
    }

    /**
     * A widget of the interactive layer over the player acts as a tap on it would: "open <url>",
     * "switch <video url>", "play", "pause", "back" (the wedge's), "landscape" or "portrait".
     */
    fun widget(action: String, arg: String?): Boolean {
        val os = views().filterIsInstance<VideoOsView>().firstOrNull() ?: throw IllegalArgumentException("no interactive layer on screen")
        val done = when (action) {
            "open" -> os.performWidgetClick(WidgetInfo(WidgetInfo.WidgetActionType.ACTION_OPEN_URL, linkUrl = arg ?: ""))
            "switch" -> os.performWidgetClick(WidgetInfo(WidgetInfo.WidgetActionType.ACTION_OPEN_URL, url = "cv|$arg"))
            "play" -> os.performWidgetClick(WidgetInfo(WidgetInfo.WidgetActionType.ACTION_PLAY_VIDEO))
            "pause" -> os.performWidgetClick(WidgetInfo(WidgetInfo.WidgetActionType.ACTION_PAUSE_VIDEO))
            "back" -> os.performWedgeBack()
            "landscape" -> os.performRotate(RotateStatus.TO_LANDSCAPE)
            "portrait" -> os.performRotate(RotateStatus.TO_VERTICAL)
            else -> throw IllegalArgumentException("widget open <url>|switch <video url>|play|pause|back|landscape|portrait")
        }
        settle()
        return done
    }

    /** [ms] pass on the app's clock, which follows real time: the main looper runs and frames are drawn. */
    fun waitFor(ms: Long) {
        val end = android.os.SystemClock.uptimeMillis() + ms
        waitUntil(Long.MAX_VALUE / 2) { android.os.SystemClock.uptimeMillis() >= end }
    }

    /** Lets time pass as [waitFor] until [done] holds or [capMs] have passed; whether it holds. */
    fun waitUntil(capMs: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + capMs
        var last = System.currentTimeMillis()
        while (!done()) {
            if (last >= end) return false
            Thread.sleep(FRAME_MS)
            val now = System.currentTimeMillis()
            last = now + pass(now - last)
        }
        return true
    }

    /**
     * Advances the app's clock by [ms] a frame at a time, settles, then draws the screen; returns the
     * time the drawing took, which a phone's GPU spends beside the app rather than on its clock.
     */
    private fun pass(ms: Long): Long {
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(minOf(left, FRAME_MS)))
            left -= FRAME_MS
        }
        settle(0)
        val start = System.currentTimeMillis()
        if (stack.isNotEmpty()) for (root in dialogs().map { it.window!!.decorView } + top.window.decorView) draw(root)
        return System.currentTimeMillis() - start
    }

    /** Draws [root] as the screen would (scrolls and animations move on in their draw). */
    private fun draw(root: View): Bitmap {
        val bmp = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        return bmp
    }

    /** The screen: the activity's window, then each shown dialog's window over it (the screen dimmed behind it if it asks). */
    fun shot(file: String): String {
        val bmp = draw(top.window.decorView)
        val canvas = Canvas(bmp)
        for (dialog in dialogs().reversed()) {
            val lp = dialog.window!!.attributes
            if (lp.flags and android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(android.graphics.Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            val frame = frame(dialog)
            canvas.drawBitmap(draw(dialog.window!!.decorView), frame.left.toFloat(), frame.top.toFloat(), null)
        }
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
