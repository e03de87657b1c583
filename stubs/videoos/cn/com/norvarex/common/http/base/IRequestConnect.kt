// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.norvarex.common.http.base

/** The SDK's network provider type; the host hands over a class implementing it. */
interface IRequestConnect
