package com.fennovel.app.entitys;

/**
 * An Alipay result, "resultStatus={9000};memo={...};result={...}". The status of the last result read is
 * kept for the class, as callers read it either way.
 */
public class PayResult {
    private static String resultStatus;

    public PayResult(String rawResult) {
        resultStatus = null;
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public static String getResultStatus() {
        return resultStatus;
    }
}
