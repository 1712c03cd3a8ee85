/*
 * Robolectric tests for NumeraApiUtil's request headers and for its mapping of response status and
 * data code to string resources. Each mapping test walks a table of inputs and expected resource
 * ids and compares the resolved strings. The inputs go into the assertion message, so a failing
 * row is named. The header test reads the API key from the same assets file the app ships, and
 * shows that the session token is read again on each call.
 */
package com.renlalio.trident.app.services.numera;

import static com.freestylelibre3.app.nl.R.string.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class NumeraApiUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NumeraApiUtil util = NumeraApiUtil.INSTANCE;

    /**
     * The reason text is fixed. A null code gives null data; otherwise the data is a lambda
     * returning that code.
     */
    private static NumeraWebApi.NumeraResponse<NumeraWebApi.ResponseData> response(int status, Integer code) {
        return new NumeraWebApi.NumeraResponse<>(status, "reason", code == null ? null : () -> code);
    }

    @Test
    public void headersCarryLocaleApiKeyAndSessionToken() throws Exception {
        Properties settings = new Properties();
        settings.load(app.getAssets().open("system_configuration.properties"));
        Map<String, String> expected = new HashMap<>();
        expected.put("Content-Type", "application/json");
        expected.put("Platform", "Android");
        expected.put("Version", "3.6.0");
        expected.put("Abbott-ADC-App-Platform", "Android/" + Build.VERSION.RELEASE + "/FSL3/3.6.0.11193");
        expected.put("Accept-Language", app.getString(appLocale));
        expected.put("x-api-key", settings.getProperty("newYuApiKey"));
        // With no stored session token the header is still sent, with an empty value.
        expected.put("x-newyu-token", "");
        assertEquals(expected, util.getNumeraApiHeaders());

        // commit writes synchronously, so the next header call already sees tok-1.
        app.getSharedPreferences("libreview_session", 0).edit().putString("newYuToken", "tok-1").commit();
        expected.put("x-newyu-token", "tok-1");
        assertEquals(expected, util.getNumeraApiHeaders());
    }

    @Test
    public void errorMessageFollowsStatusAndInvalidTokenIsRecorded() {
        int[][] table = {{0, numera_api_call_success}, {5, defaultNetworkErrorMessage},
                {10, invalidLoginErrorMessage}, {11, accountAlreadyRegisteredErrorMessage},
                {12, accountAlreadyRegisteredErrorMessage}, {15, invalidNetworkDomainErrorMessage},
                {16, invalidAppKeyErrorMessage}, {20, changeDeviceMessage}, {24, defaultNetworkErrorMessage},
                {25, invalidPasswordErrorMessage}, {27, nonExistentUserErrorMessage},
                {29, invalidEmailAddressErrorMessage}, {30, invalidRegistrationErrorMessage},
                {37, errorVersionCheckFailed}, {50, invalidAccountRegionErrorMessage},
                {51, professionalAccountAlreadyRegisteredErrorMessage}, {52, invalidAccountRegionErrorMessage},
                {999, errorMsgUnexpected}};
        for (int[] row : table) {
            // row[0] is the status and row[1] the expected string id; the data code is null in
            // every row.
            assertEquals("" + row[0], app.getString(row[1]), util.getErrorMessage(response(row[0], null)));
        }
        // statuses 5 and 24, and no others, record the event
        assertEquals(2, ShadowLog.getLogsForTag("Analytics").size());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            assertEquals("app_error  {app_error_reason=ns_invalid_token}", item.msg);
        }
    }

    @Test
    public void passwordRuleStatusesFollowDataCode() {
        Integer[][] table = {{12, createNewPassword_ruleContext}, {15, createNewPassword_ruleRepeat},
                {16, createNewPassword_ruleSequential}, {17, createNewPassword_ruleDictionary},
                {60, loginFailure_ruleLockout}, {99, errorMsgUnexpected}, {null, errorMsgUnexpected}};
        // Statuses 429 and 411 both follow the data code. A code not in the table, or no code at
        // all, gives the unexpected-error message.
        for (int status : new int[] {429, 411}) {
            for (Integer[] row : table) {
                assertEquals(status + "/" + row[0], app.getString(row[1]), util.getErrorMessage(response(status, row[0])));
            }
        }
    }

    @Test
    public void deleteAccountMessageLockoutCodeFirstThenStatus() {
        // Each row is status, data code and expected id. Status 10 with code 60 gives the delete
        // failure, while status 10 with code 0 gives the password message, so the lockout code is
        // checked before the status.
        int[][] table = {{10, 60, deleteAccountFailure}, {10, 0, invalidProfileUpdatePassword},
                {20, 0, deleteAccountFailure}, {24, 0, deleteAccountFailure}, {26, 0, deleteAccountFailure},
                {60, 0, deleteAccountFailure}, {500, 0, deleteAccountFailure}, {0, 0, errorMsgUnexpected},
                {25, 0, errorMsgUnexpected}};
        for (int[] row : table) {
            assertEquals(row[0] + "/" + row[1], app.getString(row[2]),
                    util.getDeleteAccountErrorMessage(response(row[0], row[1])));
        }
    }
}
