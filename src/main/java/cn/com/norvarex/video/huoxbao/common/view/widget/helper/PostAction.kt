/*
 * Describes a named dialog request with a priority, an optional delay and a lambda that builds the
 * dialog. Equality and hashing use only the action string, while ordering puts higher priorities
 * first. The state field goes from 0 to 1 on start and to -1 on end.
 */
package cn.com.norvarex.video.huoxbao.common.view.widget.helper

import android.app.Dialog

class PostAction<T: Dialog> (val action: String, @PostPriority val priority: Int = 0) : Comparable<PostAction<*>> {

    internal var state = 0

    internal lateinit var actionPost: () -> T

    var delayed: Long = 0L

    override fun toString(): String {
        return "PostAction@{ act: $action, priority: $priority, stat: $state }"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)  return true
        if ((javaClass !== other?.javaClass)) return false

        other as PostAction<*>

        if (action != other.action) return false

        return true
    }

    override fun hashCode(): Int {
        return action.hashCode()
    }

    // Higher priority sorts first; equal priorities never compare as equal
    override fun compareTo(other: PostAction<*>): Int {
        return if (priority > other.priority) -1 else 1
    }

    internal fun start() {

        // Only a state of 0 or -1 may start, so calling start twice in a row throws.
        if (state > 0) throw IllegalStateException("Current action started.")

        this.state = 1
    }

    internal fun end(): PostAction<T> {
        this.state = -1
        return this
    }

}
