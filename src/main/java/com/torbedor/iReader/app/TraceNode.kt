package com.torbedor.iReader.app

/**
 * One open section of ClodLaunchTrace; nodes are pooled.
 */
class TraceNode private constructor() {
    var name: String? = null
    var startTime: Long = 0L
    var parent: TraceNode? = null
    var depth: Int = 0

    fun recycle() {
        name = null
        startTime = 0L
        parent = null
        depth = 0
        synchronized(POOL) {
            if (POOL.size < MAX_POOL) POOL.addLast(this)
        }
    }

    companion object {
        private const val MAX_POOL = 16
        private val POOL = ArrayDeque<TraceNode>()

        fun obtain(): TraceNode = synchronized(POOL) { POOL.removeLastOrNull() } ?: TraceNode()
    }
}

/**
 * Indentation for a nesting depth in ClodLaunchTrace's log.
 */
object TraceIndent {
    fun indent(depth: Int): String = "  ".repeat(depth)
}
