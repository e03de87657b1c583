/*
 * Holds the app key and secret as companion properties that code anywhere can read but only Config
 * can set.
 */
package cn.com.norvarex.video.huoxbao.home.config

class Config {

    companion object {

        /**
         * AppKey
         */
        var APP_KEY: String = "YOUR_APP_KEY"
            private set

        /**
         * AppSecret
         */
        var APP_SECRET: String = "YOUR_APP_SECRET"
            private set
    }
}
