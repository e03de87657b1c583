/*
 * Sets up process-wide services when the app starts. It first stores the instance in the companion
 * property, because appName, the lazy WeChat API and initX5 all read it. Then it installs the
 * indexed EventBus and registers the activity lifecycle tracker. It derives network status and
 * logging from the build config. Finally it starts analytics, the X5 web core, fragment handling,
 * a global request error handler, optional debug tools and VideoPlus. Subclasses add debug tools
 * by overriding provideDebugs.
 */
package cn.com.norvarex.video.huoxbao

import android.support.multidex.MultiDexApplication
import cn.com.taldavia.TaldaviaInitializer
import cn.com.taldavia.common.ClassRegistry
import cn.com.taldavia.common.config.NetworkConfig
import cn.com.taldavia.common.provider.ImageLoaderProvider
import cn.com.taldavia.common.log.Logger
import cn.com.norvarex.video.huoxbao.common.image.GlideImageLoader
import cn.com.norvarex.video.huoxbao.app.VideoplsEventBusIndex
import cn.com.norvarex.video.huoxbao.home.config.Config
import cn.com.norvarex.video.huoxbao.provider.registerGlobalErrHandler
import cn.com.norvarex.video.huoxbao.util.DebugProvider
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import cn.com.norvarex.video.huoxbao.util.conn.DefaultRequestErrHandler
import cn.com.videopls.pub.VideoPlus
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.QbSdk
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import me.yokeyword.fragmentation.Fragmentation
import org.greenrobot.eventbus.EventBus

/**
 * Reads mApplication, so calling this before NorvarexApp.onCreate runs throws
 * UninitializedPropertyAccessException.
 */
fun appName(): String = NorvarexApp.mApplication.getString(R.string.app_name)

open class NorvarexApp : MultiDexApplication() {

    var mIsFirstLaunch = true

    companion object {

        /**
         * Assigned at the start of onCreate; any read before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mApplication: NorvarexApp

        /**
         * Built on first access, so it needs mApplication set; registration with the same id
         * happens once per process.
         */
        val mWxApi: IWXAPI by lazy {
            val mIWXAPI = WXAPIFactory.createWXAPI(mApplication, "WX_APP_ID_PLACEHOLDER", true)
            mIWXAPI.registerApp("WX_APP_ID_PLACEHOLDER")
            mIWXAPI
        }

        /**
         * Renaming the getter keeps it from clashing on the JVM with the getUserToken function
         * below; each read asks LoginUtil again rather than caching.
         */
        @get:JvmName("userToken")
        val userToken get() = LoginUtil.getUserToken()

        fun getUserToken(): String = userToken
    }


    override fun onCreate() {
        super.onCreate()

        // Must come first: later steps here, such as initX5, read mApplication.
        mApplication = this

        // The default bus finds the subscribers listed in the generated index without reflection.
        EventBus.builder().addIndex(VideoplsEventBusIndex()).installDefaultEventBus()

        TaldaviaInitializer.init(this)

        // Registered before any activity starts, so the foreground count begins at zero.
        registerActivityLifecycleCallbacks(VideoActivityLifecycleCallback)

        ClassRegistry.setImageClass(GlideImageLoader::class.java)
        ClassRegistry.setDbClass(ImageLoaderProvider::class.java)
        val context = applicationContext
        NetworkConfig.statusIntType = BuildConfig.DebugStatus
        // The integer status from the build config is mapped to a StatusType before being applied.
        NetworkConfig.setStatus(NetworkConfig.StatusType.getStatusByIntType(NetworkConfig.statusIntType))
        // Logging is turned on in debug mode and off otherwise, so it follows the status set just
        // above.
        Logger.enabled = NetworkConfig.isDebugMode()
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null)
        //友盟统计添加普通模式
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL)

        initX5()

        initFragmentation()
        // Every error routed through the global handler goes to DefaultRequestErrHandler.
        registerGlobalErrHandler { err -> DefaultRequestErrHandler.handle(err) }
        // The base class returns null, so no debug tools are installed unless a subclass overrides
        // provideDebugs.
        provideDebugs()?.installDebugs(this)

        VideoPlus.appCreateSAAS(this, Config.APP_KEY, Config.APP_SECRET)
    }

    private fun initFragmentation() {
        Fragmentation.builder()
                .debug(false)
                .handleException { Logger.log("########## catch fragment exception : [$it]") }

                .install()
    }


    private fun initX5() {
        // Both callbacks are empty, so the outcome of X5 initialization is not acted on here.
        val cb = object : QbSdk.PreInitCallback {

            override fun onViewInitFinished(isX5: Boolean) {
            }

            override fun onCoreInitFinished() {
            }
        }
        QbSdk.initX5Environment(mApplication, cb)
    }

    protected open fun provideDebugs(): DebugProvider? {
        return null
    }

}
