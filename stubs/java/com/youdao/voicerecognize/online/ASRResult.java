/*
 * Stand-in for the speech-recognition SDK's result class (the vendor SDK is not served): the
 * service's JSON answer, which succeeded when its errorCode is "0".
 */
package com.youdao.voicerecognize.online;

import org.json.JSONObject;

public class ASRResult {
    private final String json;
    private int errorCode = -1;

    public ASRResult(String json) {
        this.json = json;
        try {
            errorCode = Integer.parseInt(new JSONObject(json).getString("errorCode"));
        } catch (Exception e) {
            errorCode = -1;
        }
    }

    public String getJson() {
        return json;
    }

    public boolean success() {
        return errorCode == 0;
    }
}
