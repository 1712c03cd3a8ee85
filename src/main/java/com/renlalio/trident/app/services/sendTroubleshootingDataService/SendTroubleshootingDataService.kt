/*
 * A JobIntentService whose lifecycle hooks, work handler and helpers are all external functions
 * bound to native code, so the Kotlin side declares only their signatures and the state they
 * share. Instance fields hold the crypto library, notification manager, API client, country name
 * and a lazily built NetworkModule. The companion holds process-wide state: a context, a running
 * flag and an EventLogViewModel. A case number and verification code pass as plain strings through
 * several helpers, and nested signer classes plug custom signing into the jjwt builder.
 */
package com.renlalio.trident.app.services.sendTroubleshootingDataService

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.StrictMode
import android.os.strictmode.Violation
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationManagerCompat
import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.Libre3SKBCryptoLib
import com.renlalio.trident.app.ui.help.viewModel.EventLogViewModel
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.impl.DefaultJwtBuilder
import io.jsonwebtoken.impl.crypto.JwtSigner
import io.jsonwebtoken.impl.crypto.Signer
import io.jsonwebtoken.impl.crypto.SignerFactory
import io.realm.RealmObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.security.Key
import java.security.PrivateKey
import java.security.Provider
import java.util.HashMap
import javax.crypto.Cipher
import network.NetworkModule

class SendTroubleshootingDataService : JobIntentService() {

    /**
     * lateinit: reading this or any other lateinit field before it is assigned throws
     * UninitializedPropertyAccessException, so each must be set before its first read.
     */
    lateinit var cryptoLib: Libre3SKBCryptoLib
    var isTesting: Boolean = false

    private lateinit var mNotificationManager: NotificationManagerCompat

    lateinit var oneStepApi: OneStepApi

    lateinit var countryName: String

    /**
     * ThreadLocal gives every thread its own Cipher, because a Cipher keeps per-operation state
     * and cannot serve concurrent calls.
     */
    private lateinit var cipherWrapper: ThreadLocal<Cipher>
    private lateinit var provider: Provider
    private lateinit var ALGORITHM: String
    private lateinit var TAG: String

    /**
     * Outer key is an entity name; each inner map goes from a name to a list of strings. The inner
     * map's type matches the first parameter of checkPropertyRestricted. Starts empty.
     */
    val restrictedRecordMap: HashMap<String, HashMap<String, List<String>>> = HashMap()

    /**
     * Built on first access by calling NetworkModuleProvider; lazy without a mode argument is
     * synchronized, so concurrent first reads create only one instance.
     */
    private val networkModule: NetworkModule by lazy(NetworkModuleProvider)

    companion object {
        private lateinit var EXTRA_CASE_NUMBER: String
        private lateinit var EXTRA_VERIFICATION_CODE: String
        // Static and nullable, so it outlives any single service instance and must be null-checked
        // on every read.
        var mContext: Context? = null
        // @Volatile makes writes to this flag visible at once to other threads, such as the
        // JobIntentService worker thread.
        @Volatile
        private var isJobRunning = false
        lateinit var eventLogViewModel: EventLogViewModel
        private lateinit var TAG: String

        // The same case number and verification code strings also go through createIntent,
        // createRetryIntent and uploadFileToServer.
        external fun uploadData(context: Context, caseNumber: String, verificationCode: String, eventLogViewModel: EventLogViewModel)

        external fun byteArrayOfInts(vararg ints: Int): ByteArray

        // Returns a builder so that calls can chain; logOnly is false when the caller omits it.
        external fun detectAllExpect(builder: StrictMode.VmPolicy.Builder, ignoredName: String, logOnly: Boolean = false): StrictMode.VmPolicy.Builder

        private external fun addNameValueLineToStream(name: String, value: String, outputStream: OutputStream)

        private external fun copyFileToStream(file: File, outputStream: OutputStream)

        private external fun createIntent(context: Context, serviceClass: Class<*>, caseNumber: String, verificationCode: String): Intent

        private external fun createRetryIntent(context: Context, caseNumber: String, verificationCode: String): PendingIntent

        private external fun enabledStrictMode()

        private external fun filter(violation: Violation, ignoredName: String, logOnly: Boolean)

        private external fun getEncryptedPrivateKey(): PrivateKey

        // Nested classes in Kotlin are static, so the system can create this receiver without a
        // service instance.
        class RetryReceiver : BroadcastReceiver() {

            override external fun onReceive(context: Context, intent: Intent)

        }

        // Overrides createSigner, so tokens from this builder are signed by whatever JwtSigner the
        // external override returns, not the default signer.
        protected class SecureKeyBoxJwtBuilder : DefaultJwtBuilder() {
            override external fun createSigner(alg: SignatureAlgorithm?, key: Key): JwtSigner
        }

        // Both signer classes keep the algorithm and key passed at construction; the signing
        // itself is external.
        private class SecureKeyBoxJwtSigner(private val alg: SignatureAlgorithm, private val key: Key) : JwtSigner {
            override external fun sign(jwtParameters: String): String
        }

        private class SecureKeyBoxSigner(private val alg: SignatureAlgorithm, private val key: Key) : Signer {
            override external fun sign(header: ByteArray): ByteArray
        }

        protected class SecureKeyBoxSignerFactory : SignerFactory {
            override external fun createSigner(alg: SignatureAlgorithm, key: Key): Signer
        }
    }

    private external fun checkPropertyRestricted(restrictedProperties: HashMap<String, List<String>>, entityName: String, propertyName: String): Boolean

    private external fun createCSVFilesForDBEntities(): List<File>

    private external fun createJwtToken(): String

    private external fun getRecordsForEntity(entityName: String): List<RealmObject>

    private external fun raiseFailureNotification(pendingIntent: PendingIntent)

    private external fun raiseInvalidCaseNumberNotification()

    private external fun uploadFileToServer(caseNumber: String, verificationCode: String, outputStream: ByteArrayOutputStream)

    private val sdfcExportOptions: HashMap<String, Array<String>> = HashMap()

    override external fun onCreate()

    /**
     * JobIntentService calls this on its background worker thread, one intent at a time, so it may
     * block.
     */
    override external fun onHandleWork(intent: Intent)

    external fun saveFilesForTesting(it: ByteArray)

    external fun toHexString(bytes: ByteArray): String
}
