/*
 * Supplies the NetworkModule for the service's lazy networkModule property.
 */
package com.renlalio.trident.app.services.sendTroubleshootingDataService

import network.NetworkModule

internal object NetworkModuleProvider: (() -> NetworkModule) {
    override external operator fun invoke(): NetworkModule
}
