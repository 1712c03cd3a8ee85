/*
 * The API client of the troubleshooting upload; the service only declares a field of this type.
 */
package com.renlalio.trident.app.services.sendTroubleshootingDataService

interface OneStepApi
