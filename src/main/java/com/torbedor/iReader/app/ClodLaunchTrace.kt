/*
 * Times nested startup sections per thread. beginSection opens a system trace section and links a
 * new node to the current one. endSection logs the elapsed milliseconds, steps back to the parent
 * and recycles the node. Calls must pair in last-in, first-out order on one thread, and local
 * gives each thread its own instance.
 */
package com.torbedor.iReader.app

import android.os.SystemClock
import android.os.Trace
import com.torbedor.iReader.tools.LOG
import kotlin.jvm.JvmStatic

/**
 * 冷启动分段计时和日志打印
 */
class ClodLaunchTrace {
    private var current: TraceNode? = null
    /**
     * Captured at construction, and local creates each instance on its own thread, so the log tag
     * names that thread.
     */
    private val threadName: String = Thread.currentThread().name

    /**
     *
     * @param sectionName 记录的片段的名字
     */
    fun beginSection(sectionName: String) {
        Trace.beginSection(TRACE_TAG + sectionName)
        val parentTrace = current
        val newTrace: TraceNode = TraceNode.obtain().apply {
            name = sectionName
            startTime = SystemClock.uptimeMillis()
            parent = parentTrace
            // Sets log indentation: a root section gets 0 and a section opened inside it gets 1.
            depth = if (parentTrace == null) 0 else parentTrace.depth + 1
        }
        current = newTrace
        LOG.D("dj_Trace $threadName", TraceIndent.indent(newTrace.depth) + sectionName + " begin")
    }

    fun logSeparator() {
        LOG.D("dj_Trace $threadName", "-------------------------------------")
    }


    fun endSection() {
        // With no open section this does nothing, including Trace.endSection, so an extra call
        // cannot unbalance the system trace.
        current?.let {
            Trace.endSection()
            LOG.E(
                "dj_Trace $threadName",
                TraceIndent.indent(it.depth) + it.name + " end " + "耗时：" + (SystemClock.uptimeMillis() - it.startTime) + "ms"
            )
            // 回退到上一层
            current = it.parent
            // The parent is read before recycling, so the node is not used after it returns.
            it.recycle()
        }

    }

    companion object {

        const val TAG_PREFIX: String = "dj_"

        // 追踪的标记
        const val TRACE_TAG: String = "dj_Trace"

        @JvmStatic
        val local: ThreadLocal<ClodLaunchTrace> by lazy {
            object : ThreadLocal<ClodLaunchTrace>() {
                /**
                 * Runs on each thread's first get, so instances are never shared across threads.
                 */
                override fun initialValue(): ClodLaunchTrace {
                    return ClodLaunchTrace()
                }
            }
        }

        // 当前无操作
        @JvmStatic
        fun init() {
        }
    }
}
