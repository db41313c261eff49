/*
 * Copies three entries out of a raw string map at construction. A key absent from the map leaves
 * the matching field null, and only resultStatus is exposed.
 */
package com.tencent.tmgp.ztxy.model;

import java.util.Map;

public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
