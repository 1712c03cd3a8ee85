/*
 * Declares a two-argument suspend lambda over a CoroutineScope that keeps an optional Job. Its
 * create, invoke and invokeSuspend bodies are native and are registered in the companion
 * initializer, which, unlike LocaleChangedReceiver, does not load the library itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.renlalio.trident.app.services.notificationService

import fbkdolgfop.Loader
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The arity 2 passed to SuspendLambda matches the two parameters of Function2.
 */
private class LocaleReceiveCoroutine(
    private val job: Job?,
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
            Loader.l(130356587)
        }
    }
}
