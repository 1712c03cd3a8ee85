/*
 * Types of the Numera web API's responses.
 */
package com.renlalio.trident.app.services.numera

interface NumeraWebApi {
    /** A response: its status (0 is success), the server's reason and the payload. */
    class NumeraResponse<T : ResponseData>(val status: Int, val reason: String?, val data: T?)

    /** A response payload; code refines the status for some errors. */
    interface ResponseData {
        val code: Int?
    }
}
