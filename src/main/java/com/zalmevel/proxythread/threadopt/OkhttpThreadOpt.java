/*
 * Declares, through its parameter types only, a constructor swap in which new ThreadPoolExecutor
 * instances are created as ThreadPoolRecord; the method body is empty.
 */
package com.zalmevel.proxythread.threadopt;

import com.idejian.LangYRead.threadpool.ThreadPoolRecord;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.ReplaceNewInvoke;
import com.knightboost.lancet.api.annotations.Weaver;

import java.util.concurrent.ThreadPoolExecutor;

@Weaver
@Group(value = "okhttpOptimize")
public class OkhttpThreadOpt {

    @ReplaceNewInvoke
    public static void replaceNewThreadPoolExecutor(
            ThreadPoolExecutor threadPoolExecutor,
            ThreadPoolRecord record) {
    }

}
