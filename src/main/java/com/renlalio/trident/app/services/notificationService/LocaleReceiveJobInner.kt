/*
 * Declares another stateless two-argument suspend lambda with native create, invoke and
 * invokeSuspend, registered in the companion initializer. The Suppress annotation lets it extend
 * the coroutine library's internal SuspendLambda.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.renlalio.trident.app.services.notificationService

import fbkdolgfop.Loader
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Has the same shape as LocaleReceiveJob but passes its own argument to Loader.l.
 */
private class LocaleReceiveJobInner(
    continuation: Continuation<Any?>?,
) : SuspendLambda(2, continuation),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {
    external override fun create(
        value: Any?,
        completion: Continuation<*>,
    ): Continuation<Unit>

    external override fun invoke(
        p1: CoroutineScope,
        p2: Continuation<Unit>,
    ): Any?

    external override fun invokeSuspend(result: Result<Any?>): Any?

    companion object {
        init {
            // Registers the native implementations of this class
            Loader.l(-1995586858)
        }
    }
}
