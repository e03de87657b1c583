/*
 * Uploads a local image to OSS. It first fetches temporary STS credentials over HTTP, using the
 * user's bearer token. It then builds an OSSClient from those credentials and stores the file
 * under the returned dir with a generated name. initOSSClient drives the flow through http,
 * getObjectKey supplies the object name, and createOSSClient turns the credential payload into a
 * client. The callback receives an OSSUploadResult on success, or null when the upload throws or
 * the token request fails.
 */
package cn.com.norvarex.video.huoxbao.provider

import cn.com.taldavia.common.request.HttpRequests
import cn.com.taldavia.common.log.Logger
import cn.com.taldavia.common.util.RandomUtil
import cn.com.norvarex.video.huoxbao.NorvarexApp
import cn.com.norvarex.video.huoxbao.data.OSSConfig
import cn.com.norvarex.video.huoxbao.data.OSSCredits
import cn.com.norvarex.video.huoxbao.util.LoginUtil
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

/**
 * path is the local file path handed to PutObjectRequest, and callback is always invoked through
 * launch(UI), so it runs on the main thread.
 */
fun initOSSClient(path: String, callback: ((result: OSSUploadResult?) -> Unit)) {
    http<OSSConfig> {
        clazz = OSSConfig::class.java
        request = HttpRequests.create("https://media.example/api/v2/oss/sts/token", mutableMapOf("Authorization" to String.format("Bearer %s", LoginUtil.getUserToken())), mutableMapOf())
        finish = {
            if (it != null) {
                var bucketName = it.data?.credits?.bucket
                it.data?.credits?.apply {
                    val ossClient = createOSSClient(this) ?: return@apply
                    val dir = nullToEmpty(this.dir)
                    var uploadSuccess = false
                    // The upload goes ahead only when the credits carry a non-empty dir. The key
                    // is dir joined directly to the generated name, so dir "avatar/" with
                    // "123abc.jpg" gives the object "avatar/123abc.jpg".
                    if (!dir.isEmpty()) {
                        val objectKey = getObjectKey()
                        val put = PutObjectRequest(bucketName, dir + objectKey, path)
                        try {
                            // A ClientException or a ServiceException leaves uploadSuccess false,
                            // so the callback later receives null.
                            val putResult = ossClient.putObject(put)
                            Logger.log("uploadResult :" + putResult.eTag)
                            uploadSuccess = true
                        } catch (e: ClientException) {
                            uploadSuccess = false
                            Logger.error("uploadResult error :" + e.message)
                        } catch (e: ServiceException) {
                            uploadSuccess = false
                            Logger.error("uploadResult error :" + e.rawMessage)
                        }
                        // imgFile keeps only the generated name, without dir, so a caller that
                        // needs the full object key must join dir and imgFile itself.
                        launch(UI) {
                            var result: OSSUploadResult? = null
                            if (uploadSuccess) {
                                result = OSSUploadResult()
                                result.dir = dir
                                result.imgPath = path
                                result.imgFile = objectKey
                            }
                            callback(result)
                        }
                    }
                }
            }
        }
        // A failed token request is reported as null in the same way, also on the UI dispatcher.
        error = {
            launch(UI) {
                callback(null)
            }
        }
    }
}

/**
 * The name is the current time in milliseconds, then RandomUtil.randomString(3), then ".jpg". For
 * example, time 1234 with random part "aZ9" gives "1234aZ9.jpg".
 */
private fun getObjectKey() = System.currentTimeMillis().toString() + RandomUtil.randomString(3) + ".jpg"

/**
 * The credits' region is used as the endpoint, and accessKeyId, accessKeySecret and stsToken are
 * wrapped in an STS token credential provider.
 */
private fun createOSSClient(data: OSSCredits): OSSClient? {
    val endpoint = data.region
    val accessKeyId = data.accessKeyId
    val accessKeySecret = data.accessKeySecret
    val securityToken = data.stsToken

    return OSSClient(NorvarexApp.mApplication, endpoint, OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken), ClientConfiguration())
}
