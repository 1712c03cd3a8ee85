/*
 * Builds request headers and user-facing error text for calls to the Numera web API. Header values
 * come from fixed version strings, the app's string resources, the system configuration and the
 * current LibreView session. The two error mappers turn a NumeraResponse's status, and for some
 * statuses its data code, into a string resource resolved through the application held by
 * ServiceDirectory.
 */
package com.renlalio.trident.app.services.numera

import android.os.Build
import android.os.Bundle
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.ui.libreview.data.LibreViewRepository
import com.freestylelibre3.app.nl.R
import configuration.ConfigurationProvider

object NumeraApiUtil {
    @JvmStatic
    fun getNumeraApiHeaders():
        Map<String, String> {
        // A new map is built on every call, so the headers reflect the configuration and session
        // at the time of the call.
        val headers: MutableMap<String, String> = mutableMapOf()

        headers["Content-Type"] = "application/json"
        headers["Platform"] = "Android"
        headers["Version"] = "3.6.0"
        headers["Abbott-ADC-App-Platform"] = getFullVersion()
        // The value is read from a string resource, so the language sent follows the locale the
        // app's resources resolve to.
        headers["Accept-Language"] =
            ServiceDirectory.INSTANCE.application.getString(R.string.appLocale)
        // This key and x-newyu-token are always present. Each gets an empty value when its
        // configuration or session lookup yields null.
        headers["x-api-key"] =
            ConfigurationProvider.getSystemConfiguration()?.newYuApiKey ?: ""

        headers["x-newyu-token"] =
            LibreViewRepository.currentSession()?.newYuToken() ?: ""

        return headers
    }

    /**
     * Combines the device's Android release with the app build: a release of 14 gives
     * Android/14/FSL3/3.6.0.11193, while the plain Version header carries only 3.6.0.
     */
    @JvmStatic
    fun getFullVersion(): String =
        "Android/${Build.VERSION.RELEASE}/FSL3/3.6.0.11193"

    fun getErrorMessage(response: NumeraWebApi.NumeraResponse<*>): String {
        // Any status not listed below keeps this default, as does any 429 or 411 whose data code
        // is unlisted or null.
        var errorMessage: Int = R.string.errorMsgUnexpected
        when (response.status) {
            // Statuses 5 and 24 are handled identically: an auth error, then an app_error
            // analytics event with reason ns_invalid_token, then the generic network message.
            5 -> {
                logAuthError(
                    ".nsInvalidToken",
                    "")

                val bundle = Bundle()
                bundle.putString("app_error_reason", "ns_invalid_token")
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)

                errorMessage = R.string.defaultNetworkErrorMessage
            }
            0 -> {
                // Status 0 means success, yet it still maps to a displayable string rather than
                // being skipped.
                errorMessage = R.string.numera_api_call_success
            }
            10 -> {
                logAuthError(
                    ".nsInvalidUser",
                    response.reason)
                errorMessage = R.string.invalidLoginErrorMessage
            }
            20 -> {
                errorMessage = R.string.changeDeviceMessage
            }
            15 -> {
                errorMessage = R.string.invalidNetworkDomainErrorMessage
            }
            24 -> {
                logAuthError(
                    ".nsInvalidToken",
                    "")
                val bundle = Bundle()
                bundle.putString(
                    "app_error_reason",
                    "ns_invalid_token"
                )
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)

                errorMessage = R.string.defaultNetworkErrorMessage
            }
            16 -> {
                errorMessage = R.string.invalidAppKeyErrorMessage
            }
            25 -> {
                logAuthError(
                    ".nsInvalidPassword",
                    response.reason
                )
                errorMessage = R.string.invalidPasswordErrorMessage
            }
            11,
            12,
            -> {
                errorMessage = R.string.accountAlreadyRegisteredErrorMessage
            }
            51 -> {
                errorMessage = R.string.professionalAccountAlreadyRegisteredErrorMessage
            }
            29 -> {
                errorMessage = R.string.invalidEmailAddressErrorMessage
            }
            30 -> {
                errorMessage = R.string.invalidRegistrationErrorMessage
            }
            27 -> {
                errorMessage = R.string.nonExistentUserErrorMessage
            }
            429 -> {
                // For 429 the message depends on the response's data code. For example, code 60
                // gives loginFailure_ruleLockout, while code 99 or null data leaves
                // errorMsgUnexpected.
                when(response.data?.code) {
                    12 -> {
                        errorMessage = R.string.createNewPassword_ruleContext
                    }

                    15 -> {
                        errorMessage = R.string.createNewPassword_ruleRepeat
                    }

                    16 -> {
                        errorMessage = R.string.createNewPassword_ruleSequential
                    }

                    17 -> {
                        errorMessage = R.string.createNewPassword_ruleDictionary
                    }

                    // Numera attempt rule lockout status code
                    60 -> {
                        errorMessage = R.string.loginFailure_ruleLockout
                    }
                }
            }
            411 -> {
                // Maps the same data codes to the same messages as status 429.
                when (response.data?.code) {
                    12 -> {
                        errorMessage = R.string.createNewPassword_ruleContext
                    }

                    15 -> {
                        errorMessage = R.string.createNewPassword_ruleRepeat
                    }

                    16 -> {
                        errorMessage = R.string.createNewPassword_ruleSequential
                    }

                    17 -> {
                        errorMessage = R.string.createNewPassword_ruleDictionary
                    }

                    // Numera attempt rule lockout status code
                    60 -> {
                        errorMessage = R.string.loginFailure_ruleLockout
                    }
                }
            }
            37 -> {
                errorMessage = R.string.errorVersionCheckFailed
            }
            50,
            52,
            -> {
                errorMessage = R.string.invalidAccountRegionErrorMessage
            }
        }
        // Resolves the chosen id through the application from ServiceDirectory, giving text in the
        // app's current locale.
        return ServiceDirectory.INSTANCE.application.getString(errorMessage)
    }

    fun getDeleteAccountErrorMessage(response: NumeraWebApi.NumeraResponse<*>): String {
        // Data code 60 is checked before the status and overrides it, so status 10 with data code
        // 60 yields deleteAccountFailure, not invalidProfileUpdatePassword.
        val isRuleLockoutError = response.data?.code == 60
        return ServiceDirectory.INSTANCE.application.getString(if (isRuleLockoutError) {
            R.string.deleteAccountFailure
        } else {
            when (response.status) {
                10 -> R.string.invalidProfileUpdatePassword
                20,
                24,
                26,
                60,
                -> R.string.deleteAccountFailure
                // Status 500 shares the failure message. Any other status, including 0, falls
                // through to errorMsgUnexpected.
                500 -> R.string.deleteAccountFailure
                else -> R.string.errorMsgUnexpected
            }
        })
    }

    private fun logAuthError(
        eventName: String,
        reason: String?
    ) {
    }
}
