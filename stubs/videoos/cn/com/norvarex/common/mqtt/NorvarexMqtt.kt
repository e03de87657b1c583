// Stand-in for the VideoOS interactive-video SDK (not available here): a plain version that lets the app's code run.
package cn.com.norvarex.common.mqtt

import cn.com.norvarex.common.interf.ISocketConnect

/** The SDK's MQTT socket provider; this stand-in opens no connection. */
class NorvarexMqtt : ISocketConnect
