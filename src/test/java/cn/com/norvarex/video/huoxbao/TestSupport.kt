package cn.com.norvarex.video.huoxbao

import cn.com.norvarex.video.huoxbao.util.LoginUtil
import stubs.device.Device

/**
 * A user registered at the stand-in server and logged in through the app's own session store
 * (LoginUtil, as J12 leaves it), for tests of the jobs that start logged in.
 */
fun Device.loggedInUser(phone: String = "13800000001", password: String = "secret1"): String {
    val token = server.createAccount(phone, password, null)
    LoginUtil.login(phone, token)
    val end = System.currentTimeMillis() + 5000
    while (!LoginUtil.isLogin() && System.currentTimeMillis() < end) Thread.sleep(10)
    return token
}

/** The app started past its guide: the guide counts as seen, as after J2. */
fun Device.launchPastGuide(): Device {
    app.getSharedPreferences("video_leopard_guide", 0).edit().putBoolean("648bdb1c9fd32b5c88a54e78ad627f95", true).commit()
    launch()
    waitFor(1000)
    return this
}

/**
 * A device whose app starts as a new process would: Robolectric keeps the app's static state between
 * tests of one JVM, so what a process start clears is cleared here (database, session dao, flags); the bus stays, its
 * subscribers went with the last test's activities.
 */
fun freshDevice(): Device {
    val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
    fun set(owner: Class<*>, field: String, value: Any?) = owner.getDeclaredField(field).let { // final fields too
        unsafe.putObjectVolatile(unsafe.staticFieldBase(it), unsafe.staticFieldOffset(it), value)
    }
    val db = cn.com.norvarex.video.huoxbao.database.NorvarexDatabase::class.java
    set(db, "INSTANCE", null)
    set(LoginUtil::class.java, "mAccountDao\$delegate", lazy { cn.com.norvarex.video.huoxbao.database.NorvarexDatabase.getInstance().AccountDao() })
    set(NorvarexApp::class.java, "mWxApi\$delegate", lazy {
        com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(NorvarexApp.mApplication, "WX_APP_ID_PLACEHOLDER", true).apply { registerApp("WX_APP_ID_PLACEHOLDER") }
    })
    cn.com.norvarex.video.huoxbao.app.cache.appLaunched = false
    cn.com.norvarex.video.huoxbao.app.cache.appHomeOpened = false
    cn.com.norvarex.video.huoxbao.app.cache.AppStat.updateInfo = null
    cn.com.norvarex.video.huoxbao.app.cache.AppStat.updateAvailable = false
    cn.com.norvarex.video.huoxbao.common.debug.debugTelpherInitialized = false
    stubs.device.ShadowWeChat.sent.clear()
    return Device()
}

/** Lets the app run until [state] holds (at most [capMs] of real time) and tells whether it does. */
fun Device.waitUntil(capMs: Long = 20_000, state: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + capMs
    while (System.currentTimeMillis() < end) if (state()) return true else waitFor(50)
    return false
}
