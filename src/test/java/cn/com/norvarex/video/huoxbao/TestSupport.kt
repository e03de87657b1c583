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
