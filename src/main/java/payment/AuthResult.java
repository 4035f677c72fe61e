/*
 * Copies resultStatus, result and memo out of the raw map. It then splits result on & and keeps
 * the values of the result_code and auth_code pairs. A null map or a missing result leaves the
 * affected fields null.
 */
package payment;

import java.util.Map;

/**
 * The result map of an auth call; result_code and auth_code are read out of its result text
 * ("k=v&k=v", values optionally in braces or quotes).
 */
public class AuthResult {

    public String resultStatus;
    public String result;
    public String memo;
    public String resultCode;
    public String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (result == null) {
            return;
        }
        for (String part : result.split("&")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = part.substring(eq + 1);
            if (removeBrackets) {
                // Example: result_code={"200"} gives 200 when removeBrackets is true; when it is
                // false the braces and quotes stay.
                value = value.replaceAll("^[{\"]+|[}\"]+$", "");
            }
            // Matching is by prefix on the whole pair, and a later matching pair overwrites an
            // earlier one.
            if (part.startsWith("result_code")) {
                resultCode = value;
            } else if (part.startsWith("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
