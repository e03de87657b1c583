// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.norvarex.common.okhttp

import cn.com.norvarex.common.http.base.IRequestConnect

/** The SDK's OkHttp network provider; this stand-in makes no requests. */
class OkHttpHelper : IRequestConnect
