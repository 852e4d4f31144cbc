/*
 * Sends a recognition request and turns the server's reply into listener calls.
 * sendRecognizeRequest builds the signed parameter string from ASRParameters, splits it through
 * CryptoUtils into the s and et fields, and posts them with the parameters' timeout. A reply is
 * parsed into an ASRResult. On success, onResult gets the original content and nonce; otherwise
 * the numeric error code is mapped to an ASRErrorCode. Transport failures are logged and reported
 * as HTTP_REQUEST_ERROR.
 */
package com.youdao.voicerecognize.online.other;

import android.content.Context;

import bh.LogUtils;

import com.youdao.voicerecognize.online.ASRErrorCode;
import com.youdao.voicerecognize.online.ASRListener;
import com.youdao.voicerecognize.online.ASRParameters;
import com.youdao.voicerecognize.online.ASRResult;

import java.util.HashMap;
import java.util.Map;

import ch.HttpUtils;
import zg.CryptoUtils;
import zg.HttpError;

public class ASRRequestHelper {


    /**
     * Public entry to the code table, so callers outside this class map server codes the same way
     * this class does.
     */
    public static ASRErrorCode toErrorCode(int code) {
        return mapErrorCode(code);
    }

    /**
     * Compares the code against each listed value in turn and returns the first match. A code that
     * is not listed yields UN_SPECIFIC_ERROR, so an unexpected server code never throws here.
     */
    private static ASRErrorCode mapErrorCode(int code) {
        if (code == 0x01)
            return ASRErrorCode.HTTP_REQUEST_ERROR;
        if (code == 0x64)
            return ASRErrorCode.INPUT_PARAM_ILLEGAL;
        if (code == 0x65)
            return ASRErrorCode.INPUT_PARAM_ILLEGAL_MUST;
        if (code == 0x66)
            return ASRErrorCode.INPUT_PARAM_ILLEGAL_NOT_SPPORT_LANG;
        if (code == 0x67)
            return ASRErrorCode.INPUT_PARAM_ILLEGAL_TEXT_TOO_LONG;
        if (code == 0x68)
            return ASRErrorCode.INPUT_PARAM_ILLEGAL_VER_NOT_SUPPORTED;
        if (code == 0x69)
            return ASRErrorCode.INPUT_PARAM_ILLEGAL_SIGN_NOT_SUPPORTED;
        if (code == 0x6a)
            return ASRErrorCode.INPUT_PARAM_ILLEGAL_RESPONSE;
        if (code == 0x6b)
            return ASRErrorCode.INPUT_PARAM_ILLEGAL_ENCRYPT;
        if (code == 0x6c)
            return ASRErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID;
        if (code == 0x6d)
            return ASRErrorCode.INVALID_BATCH_LOG;
        if (code == 0x6e)
            return ASRErrorCode.INVALID_INSTANCE_KEY;
        if (code == 0x6f)
            return ASRErrorCode.INVALID_DEVELOPERID;
        if (code == 0x70)
            return ASRErrorCode.INVALID_PRODUCTID;
        if (code == 0x71)
            return ASRErrorCode.INVALID_TEXTS_INPUT;
        if (code == 0xc9)
            return ASRErrorCode.INPUT_DECRYPTION_ERROR;
        if (code == 0xca)
            return ASRErrorCode.INPUT_DECRYPTION_ERROR_SIGN;
        if (code == 0xcb)
            return ASRErrorCode.INVALID_IP;
        if (code == 0x12d)
            return ASRErrorCode.SERVER_LOOKUP_DICT_ERROR;
        if (code == 0x12e)
            return ASRErrorCode.SERVER_LOOKUP_MINORITY_ERROR;
        if (code == 0x12f)
            return ASRErrorCode.SERVER_LOOKUP_ERROR;
        if (code == 0x191)
            return ASRErrorCode.ACCOUNT_OVERDUE_BILL;
        if (code == 0x19b)
            return ASRErrorCode.ASR_MAX_QUERY_COUNT_ERROR;
        if (code == 0x19c)
            return ASRErrorCode.ASR_MAX_QUERY_LENGTH_ERROR;
        if (code == 0xfa1)
            return ASRErrorCode.ASR_FORMAT_ERROR;
        if (code == 0xfa1)
            return ASRErrorCode.ASR_FORMAT_ERROR;
        if (code == 0xfa2)
            return ASRErrorCode.ASR_RATE_ERROR;
        if (code == 0xfa3)
            return ASRErrorCode.ASR_CHANNEL_ERROR;
        if (code == 0xfa4)
            return ASRErrorCode.ASR_FILE_UPLOAD_ERROR;
        if (code == 0xfa5)
            return ASRErrorCode.ASR_LANGUAGE_ERROR;
        if (code == 0xfa6)
            return ASRErrorCode.ASR_FILE_TOOLARGE_ERROR;
        if (code == 0xfa7)
            return ASRErrorCode.ASR_FILE_TOOLONG_ERROR;
        if (code == 0x1039)
            return ASRErrorCode.ASR_DECRYTION_ERROR;
        if (code == 0x10bd)
            return ASRErrorCode.ASR_RECOGNIZE_ERROR;

        if (code == 0x10bf)
            return ASRErrorCode.ASR_SERVER_ERROR;
        if (code == 0x111b)
            return ASRErrorCode.ASR_FREQUENCY_ERROR;
        if (code == 0x111c)
            return ASRErrorCode.ASR_MAX_QUERY_TIME_ERROR;
        return ASRErrorCode.UN_SPECIFIC_ERROR;
    }

    public static void sendRecognizeRequest(final String mContent, final ASRListener asrListener,
                                            final ASRParameters mParams, Context context, final String nonce) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Only the first two elements of the returned array are read, and they are sent as s and
        // et.
        String[] strings = CryptoUtils.signAndSplit(mParams.paramString(context, mContent));
        paramsMap.put("s", strings[0]);
        paramsMap.put("et", strings[1]);
        HttpUtils.post("https://openapi.youdao.com" + "/asropenapi", paramsMap, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String t) {
                // With a null listener the reply is ignored entirely and never parsed.
                if (asrListener != null) {
                    ASRResult result = ASRResultParser.parseResult(t);
                    // success() chooses between the two listener calls. The error path passes back
                    // only the mapped code and the nonce, not the content.
                    if (result.success()) {
                        asrListener.onResult(result, mContent, nonce);
                    } else {
                        ASRErrorCode errorCode = toErrorCode(result.getErrorCode());
                        asrListener.onError(errorCode, nonce);
                    }
                }
            }

            @Override
            public void onError(HttpError httpError) {

                // Only the error's name is logged; the listener gets HTTP_REQUEST_ERROR whichever
                // HttpError occurred.
                LogUtils.warn("recogniz voice  http error:" + httpError.name());
                if (asrListener != null) {
                    asrListener.onError(ASRErrorCode.HTTP_REQUEST_ERROR, nonce);
                }
            }
        }, mParams.getTimeout());
    }
}
