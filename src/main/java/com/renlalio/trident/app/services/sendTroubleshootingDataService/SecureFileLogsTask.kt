/*
 * A coroutine body: the arity 2 passed to SuspendLambda matches the Function2 it implements, which
 * takes a CoroutineScope and a continuation and ends with an Array<File>. The file-level Suppress
 * allows it to extend SuspendLambda, a class internal to the Kotlin standard library.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.renlalio.trident.app.services.sendTroubleshootingDataService

import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

private class SecureFileLogsTask(completion: Continuation<Any?>) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Array<File>>, Any?> {
    override external fun create(value: Any?, completion: Continuation<*>): Continuation<Unit>
    override external fun invoke(scope: CoroutineScope, continuation: Continuation<Array<File>>): Any?
    public override external fun invokeSuspend(result: Result<Any?>): Any?
}
