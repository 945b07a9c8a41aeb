/*
 * Buffers trace objects in a bounded deque and flushes them later. addTrace appends while
 * traceCount counts every addition, and reportAll drains the deque on an IO coroutine, then
 * reports the count as a summary.
 */
package com.torbedor.app.tech.trace.api

import com.google.gson.annotations.SerializedName
import java.util.concurrent.ConcurrentLinkedDeque
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 补偿逻辑
 */
object CompensationLogic {

  private val traces = ConcurrentLinkedDeque<TechTrace>()
  private var maxTraces = 1000 //默认缓存1000条
  /**
   * reportAll does not reset this, so each summary carries the running total.
   */
  private var traceCount = 0

  class CompensationReport(
    @SerializedName("compensationCount")
    val compensationCount: Int
  ) : TechTrace("tech_trace_compensation_logic")

  fun addTrace(trace: TechTrace) {
    traceCount++
    traces.addLast(trace)
    /**
     * Only one entry is evicted per add. With the default of 1000, the 1001st trace drops the
     * first.
     */
    if (traces.size > getMaxTraces()){//集合大小超过预设的最大值时移除最早的一条
      traces.pollFirst()
    }
  }

  fun reportAll() {
    GlobalScope.launch(Dispatchers.IO) {
      while (traces.isNotEmpty()) {
        traces.pollFirst()?.report(false)
      }
      CompensationReport(traceCount).report(true)
    }
  }

  fun getMaxTraces(): Int {
    return maxTraces
  }

  fun setMaxTraces(maxTraces: Int) {
    this.maxTraces = maxTraces
  }
}
