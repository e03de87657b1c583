// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.norvarex.common.image

/** The SDK's image loader type; the host hands over a class implementing it. */
interface IImageLoader
