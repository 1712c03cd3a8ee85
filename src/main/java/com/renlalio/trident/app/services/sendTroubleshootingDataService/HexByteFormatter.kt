/*
 * Function object that turns one UByte into text; its invoke is external.
 */
package com.renlalio.trident.app.services.sendTroubleshootingDataService

private object HexByteFormatter : (UByte) -> CharSequence {
    override external operator fun invoke(value: UByte): CharSequence
}
