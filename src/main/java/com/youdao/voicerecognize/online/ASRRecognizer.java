/*
 * Holds one ASRParameters set and passes each recognize call straight to ASRRequestHelper, which
 * sends the request and reports through the listener; getInstance returns a new object each time.
 */
package com.youdao.voicerecognize.online;

import android.content.Context;

import bh.LogUtils;

import com.youdao.voicerecognize.online.other.ASRRequestHelper;

import zg.AppConfig;

public class ASRRecognizer {
    public ASRParameters parameters;
    private ASRRecognizer(ASRParameters parameters) {
        this.parameters = parameters;
    }


    public static ASRRecognizer getInstance(ASRParameters parameters) {
        return new ASRRecognizer(parameters);
    }

    /**
     * A null listener ends the call with only a log entry. Content and nonce are forwarded
     * untouched, and the nonce comes back with the result or error.
     */
    public void recognize(String content, ASRListener callback, String nonce) {
        if (callback == null) {
            LogUtils.error("translate result callback is null listener!");
            return;
        }
        Context context = AppConfig.getContext();
        if (context == null) {
            LogUtils.error("This application may be not init,please use YouDaoApplication init");
        }
        ASRRequestHelper.sendRecognizeRequest(content, callback, parameters, context, nonce);

    }
}
