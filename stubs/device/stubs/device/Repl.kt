/*
 * The start: runs the app under Robolectric (the device, see Device.kt) and takes typed commands from
 * standard input, one per line, printing what the screen shows after each.
 */
package stubs.device

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import org.robolectric.annotation.GraphicsMode

/** Entry point outside surefire: runs ReplSession through JUnitCore, then exits the JVM. */
object Repl {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(ReplSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1) // Robolectric leaves non-daemon threads behind
    }
}

/** Not a surefire test (the name does not end in Test): one session driven by commands on stdin. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReplSession {
    private val help = "commands: screen | tap <id|text|class> [item] | type <id> <text> | swipe <id> left|right|up|down | back | wait <ms> | " +
            "network wifi|mobile|none | wechat install|remove | widget open <url>|switch <url>|play|pause|back|landscape|portrait | shot <file.png> | quit"

    @Test
    fun session() {
        val device = Device()
        println("stand-in server at ${device.server.baseUrl}")
        device.launch()
        print(device.screen())
        val input = System.`in`.bufferedReader()
        loop@ while (device.hasActivity) {
            print("> ")
            System.out.flush()
            val line = input.readLine() ?: break
            val p = line.trim().split(Regex("\\s+"), limit = 3)
            try {
                when (p[0]) {
                    "", "#" -> {}
                    "screen" -> {}
                    "tap" -> println("tap ${p[1]} -> ${device.tap(p[1], p.getOrNull(2)?.toIntOrNull())}")
                    "type" -> device.type(p[1], if (p.size > 2) p[2] else "")
                    "swipe" -> device.swipe(p[1], if (p.size > 2) p[2] else "left")
                    "back" -> device.back()
                    "wait" -> device.waitFor(p[1].toLong())
                    "network" -> device.network(p[1])
                    "wechat" -> ShadowWeChat.installed = p[1] == "install"
                    "widget" -> println("widget ${p[1]} -> ${device.widget(p[1], p.getOrNull(2))}")
                    "shot" -> println(device.shot(p[1]))
                    "quit" -> break@loop
                    else -> println(help)
                }
                if (p[0] != "" && p[0] != "#" && device.hasActivity) print(device.screen())
            } catch (e: Exception) {
                println("error: $e")
            }
        }
        device.stop()
        println("(session ended)")
    }
}
