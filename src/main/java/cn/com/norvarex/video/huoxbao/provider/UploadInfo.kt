/*
 * Pairs a JSON request body with an optional Authorization token for uploadInformation.
 */
package cn.com.norvarex.video.huoxbao.provider

data class UploadInfo(val json: String, val token: String?)
