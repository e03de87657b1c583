/*
 * Holds a successful upload's dir, local path and generated file name.
 */
package cn.com.norvarex.video.huoxbao.provider

class OSSUploadResult {
    var dir = ""
    var imgPath = ""
    var imgFile = ""
}
