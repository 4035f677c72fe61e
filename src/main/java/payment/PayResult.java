/*
 * Copies the three entries of the raw map into fields. A null map, or a missing key, leaves that
 * field null, and result is not parsed.
 */
package payment;

import java.util.Map;

/** The result map of a pay call: resultStatus, result and memo. */
public class PayResult {

    public String resultStatus;
    public String result;
    public String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
