/*
 * The sensor crypto library; SendTroubleshootingDataService only declares a field of this type.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security

class Libre3SKBCryptoLib
