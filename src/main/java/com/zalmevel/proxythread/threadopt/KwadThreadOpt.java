/*
 * Inserts code into two methods of a third-party SDK's classes; each inserted body only calls the
 * original through Origin.callVoid, so the methods behave as before. With mayCreateSuper false, no
 * override is generated in a class that does not declare the target method.
 */
package com.zalmevel.proxythread.threadopt;

import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;

@Weaver
@Group(value = "kwadThreadOpt")
public class KwadThreadOpt {


    @Insert(mayCreateSuper = false)
    @TargetClass(value = "com.kwad.sdk.core.threads.GlobalThreadPools", scope = Scope.SELF)
    @TargetMethod(methodName = "q")
    public static void  insertQ(String str, int i) {
        Origin.callVoid();
    }

    @Insert(mayCreateSuper = false)
    @TargetClass(value = "com.kwad.sdk.l", scope = Scope.SELF)
    @TargetMethod(methodName = "zT")
    public static void  insertZT() {
        Origin.callVoid();
    }


}
