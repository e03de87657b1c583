package cn.com.taldavia.common.config

/**
 * The server environment the app talks to. The app sets the start-up status with [setStatus];
 * the debug switch changes it with [setEnvironment], which also marks it as configured.
 */
object NetworkConfig {

    enum class StatusType(val environmentValue: Int) {
        DEBUG(1),
        PREVIEW(2),
        RELEASE(3);

        companion object {
            /**
             * 1, 2 and 3 give DEBUG, PREVIEW and RELEASE; any other value gives RELEASE.
             */
            @JvmStatic
            fun getStatusByIntType(type: Int): StatusType =
                    values().firstOrNull { it.environmentValue == type } ?: RELEASE
        }
    }

    /**
     * The status number the app starts with (see [StatusType.environmentValue]).
     */
    @JvmStatic
    var statusIntType: Int = StatusType.RELEASE.environmentValue

    @Volatile
    private var status: StatusType = StatusType.RELEASE

    @Volatile
    private var configured = false

    @JvmStatic
    fun setStatus(type: StatusType) {
        status = type
    }

    @JvmStatic
    fun getEnvironment(): StatusType = status

    @JvmStatic
    fun setEnvironment(type: StatusType) {
        status = type
        configured = true
    }

    /**
     * True once an environment has been chosen through [setEnvironment] in this process.
     */
    @JvmStatic
    fun isConfigured(): Boolean = configured

    @JvmStatic
    fun isDebugMode(): Boolean = status == StatusType.DEBUG

    @JvmStatic
    fun isRelease(): Boolean = status == StatusType.RELEASE

    /**
     * WeChat mini programs are opened in their release version only in the release environment.
     */
    @JvmStatic
    fun isMinEnabled(): Boolean = isRelease()
}
