/*
 * Declares a stateless two-argument suspend lambda over a CoroutineScope whose create, invoke and
 * invokeSuspend are native. The companion initializer registers them without loading the library;
 * among the files here, only LocaleChangedReceiver loads it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.renlalio.trident.app.services.notificationService

import fbkdolgfop.Loader
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Unlike LocaleReceiveCoroutine, it captures no Job, and only the continuation reaches
 * SuspendLambda.
 */
private class LocaleReceiveJob(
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
            Loader.l(727913145)
        }
    }
}
