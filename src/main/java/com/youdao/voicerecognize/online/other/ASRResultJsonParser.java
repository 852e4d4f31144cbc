/*
 * Reads errorCode and result from the JSON held in an ASRResult and writes them back into the same
 * object.
 */
package com.youdao.voicerecognize.online.other;

import android.util.Log;

import com.youdao.voicerecognize.online.ASRResult;

import org.json.JSONObject;

import zg.JsonUtils;

public class ASRResultJsonParser {
    public static void fillResult(ASRResult result) {
        // Any exception, such as malformed JSON or a non-numeric errorCode, is only logged.
        try {
            JSONObject json = new JSONObject(result.getJson());
            result.setErrorCode(Integer.parseInt(json.getString("errorCode")));
            result.setResult(JsonUtils.getValue(json,"result"));
        } catch (Exception e) {
            Log.w("ocr parse", e);
        }
    }

}
