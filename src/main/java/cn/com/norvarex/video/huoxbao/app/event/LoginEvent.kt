/*
 * Payload-free event class; its type alone is the message.
 */
package cn.com.norvarex.video.huoxbao.app.event

class LoginEvent
