package cn.com.norvarex.video.huoxbao

import cn.com.norvarex.video.huoxbao.util.LoginUtil
import stubs.device.Device

/**
 * A user registered at the stand-in server and logged in through the app's own session store
 * (LoginUtil, as a password login leaves it), for tests that start logged in.
 */
fun Device.loggedInUser(phone: String = "13800000001", password: String = "secret1"): String {
    val token = server.createAccount(phone, password, null)
    LoginUtil.login(phone, token)
    val end = System.currentTimeMillis() + 5000
    while (!LoginUtil.isLogin() && System.currentTimeMillis() < end) Thread.sleep(10)
    return token
}

/**
 * The app started past its guide: the guide counts as seen, as after its enter button. Unless [keepDialogs], the dialogs its start
 * shows (the update alert, the red pack) are closed once its start's requests are answered, as a user closes them.
 */
fun Device.launchPastGuide(keepDialogs: Boolean = false): Device {
    app.getSharedPreferences("video_leopard_guide", 0).edit().putBoolean("648bdb1c9fd32b5c88a54e78ad627f95", true).commit()
    launch()
    until("the screen after LaunchActivity") { top.javaClass.simpleName != "LaunchActivity" }
    if (!keepDialogs) {
        until("the update alert") { find("立即更新").isShown }
        requestsSettled()
        waitFor(300)
        closeDialogs()
    }
    return this
}

/** The user closes the dialogs shown. */
fun closeDialogs() = org.robolectric.shadows.ShadowDialog.getShownDialogs().forEach { it.dismiss() }

/** Until no request of the app or background write has started for a while (one may start the next). */
fun requestsSettled() {
    val http = cn.com.taldavia.common.request.HttpClient.getInstance()
    val pool = http.javaClass.getDeclaredField("executor").apply { isAccessible = true }.get(http) as java.util.concurrent.ThreadPoolExecutor
    val end = System.currentTimeMillis() + 15000
    var seen = -1L
    while (System.currentTimeMillis() < end) {
        java.util.concurrent.ForkJoinPool.commonPool().awaitQuiescence(15, java.util.concurrent.TimeUnit.SECONDS)
        if (pool.activeCount == 0 && pool.taskCount == seen) break
        seen = pool.taskCount
        Thread.sleep(300)
    }
}

/** Another phone logs in to the account of [phone] over the server's API: the session this phone holds ends. */
fun Device.loginElsewhere(phone: String, password: String = "secret1") {
    val c = java.net.URL(server.baseUrl + "/api/v2/passport/token").openConnection() as java.net.HttpURLConnection
    c.doOutput = true
    c.outputStream.use { it.write("username=$phone&password=${stubs.server.StubServer.appPassword(password)}".toByteArray()) }
    check(c.responseCode == 200)
}

/** Runs the device until [check] holds (a view it reads may not be there yet); fails after [capMs] of real time. */
fun Device.until(what: String, capMs: Long = 30000, check: () -> Boolean) {
    val end = System.currentTimeMillis() + capMs
    while (!(try { check() } catch (e: RuntimeException) { false })) {
        if (System.currentTimeMillis() > end) throw AssertionError("waited $capMs ms for $what; screen:\n" + try { screen() } catch (e: RuntimeException) { e })
        waitFor(50)
    }
}

fun Device.untilTop(activity: String) = until("$activity on top") { top.javaClass.simpleName == activity }

fun Device.untilText(key: String, text: String) = until("'$text' in $key") { text(key) == text }

/** The toasts shown from now until there is one. */
fun Device.untilToasts(): List<String> = ArrayList<String>().also { until("a toast") { it.addAll(newToasts()); it.isNotEmpty() } }

/**
 * Stops the device as the app's process ends: the requests and background writes on their way, and those its
 * closing activities send, finish (the next device's server would take them with a token it never gave, and its
 * database the rows), then what a process start clears is cleared before the next test's Application is created:
 * Robolectric keeps the app's static state between tests of one JVM (flags, the default bus, which the next
 * Application installs again). The database, session dao and WeChat API are cleared by [freshDevice].
 */
fun Device.end() {
    requestsSettled()
    stop()
    requestsSettled()
    cn.com.norvarex.video.huoxbao.app.cache.appLaunched = false
    cn.com.norvarex.video.huoxbao.app.cache.appHomeOpened = false
    cn.com.norvarex.video.huoxbao.app.cache.AppStat.updateInfo = null
    cn.com.norvarex.video.huoxbao.app.cache.AppStat.updateAvailable = false
    cn.com.norvarex.video.huoxbao.common.debug.debugHelperInitialized = false
    VideoActivityLifecycleCallback.frontEntities = 0
    VideoActivityLifecycleCallback.inFront = false
    stubs.device.ShadowWeChat.sent.clear()
    org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
}

/**
 * A device for one test, its Application created; the last test's [end] cleared what a new process would not have.
 * What is built from the Application (the database, the session dao on it, WeChat's API object) starts over here,
 * once this test's Application exists: a thread of the last test's app may still reach it after [end].
 */
fun freshDevice(): Device {
    cn.com.norvarex.video.huoxbao.database.NorvarexDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    // A lazy property's delegate is a static final field, which compiled code may hold as a constant: the same Lazy
    // starts over instead, with its own initialiser (the compiled lambda's single instance).
    fun relazy(owner: Class<*>, property: String, initializer: String) {
        val lazy = owner.getDeclaredField("$property\$delegate").apply { isAccessible = true }.get(null)
        fun set(field: String, value: Any?) = lazy.javaClass.getDeclaredField(field).apply { isAccessible = true }.set(lazy, value)
        set("initializer", Class.forName(initializer).getDeclaredField("INSTANCE").apply { isAccessible = true }.get(null))
        set("_value", Class.forName("kotlin.UNINITIALIZED_VALUE").getDeclaredField("INSTANCE").get(null))
    }
    relazy(LoginUtil::class.java, "mAccountDao", "cn.com.norvarex.video.huoxbao.util.LoginUtil\$mAccountDao\$2")
    relazy(NorvarexApp::class.java, "mWxApi", "cn.com.norvarex.video.huoxbao.NorvarexApp\$Companion\$mWxApi\$2")
    return Device()
}
