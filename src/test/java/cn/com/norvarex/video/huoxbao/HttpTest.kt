/*
 * Sends two requests through http {} and waits until both callbacks have run. The channels request
 * must hand its body to finishWithString, and the account request, made without a session, must
 * hand its failure to error as a RequestException.
 */
package cn.com.norvarex.video.huoxbao

import cn.com.norvarex.video.huoxbao.provider.http
import cn.com.taldavia.common.exception.RequestException
import cn.com.taldavia.common.request.HttpRequests
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's own HTTP layer (http {} over HttpClient) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HttpTest {
    private val device = freshDevice()

    @After
    fun tearDown() = device.end()

    @Test
    fun requestsReachTheSettingsServerAndErrorBodiesReachTheCaller() {
        device.launchPastGuide()
        var body: String? = null
        var failure: Exception? = null
        http<Any> {
            request = HttpRequests.create("https://api.service.example/api/v2/homepage/channels")
            finishWithString = { body = it }
        }
        http<Any> {
            request = HttpRequests.create("https://api.example/api/v2/account/info")
            error = { failure = it }
        }
        // The callbacks run asynchronously, so the test waits for both values before asserting.
        device.until("both answers") { body != null && failure != null }
        assertTrue(body.toString(), body!!.contains("\"推荐\""))
        assertTrue(failure.toString(), failure is RequestException)
    }
}
