/*
 * Creates synthesizer objects that hold one fixed parameter set and pass text-to-speech work to
 * SpeechSynthesizerHelper. Before any call is forwarded, the code checks for a listener, for the
 * app context kept in AppConfig and for non-empty input. The single-text path also checks for
 * external-storage write permission. Failures that can be reported go to the listener's onError
 * with a TTSErrorCode and the caller's nonce, so the caller can match each error to its request.
 * Each getInstance call builds a new object; instances share nothing except AppConfig.
 */
package com.youdao.speechsynthesizer.online;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import eh.SpeechSynthesizerHelper;

import java.util.List;

import bh.LogUtils;
import bh.PermissionUtils;
import zg.AppConfig;

public class YoudaoSpeechSynthesizer {
    public YoudaoSpeechSynthesizerParameters parameters;
    private String speakUrl = null;

    private YoudaoSpeechSynthesizer(YoudaoSpeechSynthesizerParameters parameters) {
        this.parameters = parameters;
    }


    public static YoudaoSpeechSynthesizer getInstance(YoudaoSpeechSynthesizerParameters parameters) {
        return new YoudaoSpeechSynthesizer(parameters);
    }

    /**
     * Returns null when no app context has been registered; otherwise returns whatever the helper
     * produces for this one text, with no listener involved.
     */
    private String synthesize(String content) {
        Context context = AppConfig.getContext();
        if (context == null) {
            LogUtils.error("This application may be not init,please use YouDaoApplication init");
            return null;
        }
        return SpeechSynthesizerHelper.synthesize(content, parameters, context);
    }

    /**
     * 批量合成
     */
    private void synthesizeAndCacheList(List<String> resources, YoudaoSpeechSynthesizerListener callback, String nonce) {
        if (callback == null) {
            LogUtils.error("translate result callback is null listener!");
            return;
        }
        // A null or empty list is reported with null content and 0 as the third argument, unlike
        // the single-text path, which passes the text and 1.
        if (resources == null || resources.size() == 0) {
            callback.onError(TTSErrorCode.INPUT_PARAM_ILLEGAL_MUST, null, 0, nonce);
            return;
        }
        Context context = AppConfig.getContext();
        if (context == null) {
            LogUtils.error("This application may be not init,please use YouDaoApplication init");
        }
        SpeechSynthesizerHelper.synthesizeList(resources, callback, parameters, context, nonce);
    }

    /**
     * The checks run in a fixed order: null listener, then missing context, then empty text, then
     * storage permission. The first check that fails stops the call. A null listener can only be
     * logged, since there is nowhere to report it. A missing context is reported as a key error
     * before the text is looked at.
     */
    public void synthesizeAndCache(String content, YoudaoSpeechSynthesizerListener callback, String nonce) {
        if (callback == null) {
            LogUtils.error("translate result callback is null listener!");
            return;
        }
        Context context = AppConfig.getContext();
        if (context == null) {
            LogUtils.error("This application may be not init,please use YouDaoApplication init");
            callback.onError(TTSErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID, content, 1, nonce);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            callback.onError(TTSErrorCode.INPUT_PARAM_ILLEGAL_MUST, content, 1, nonce);
            return;
        }

        boolean permission = PermissionUtils.checkPermission(AppConfig.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!permission) {
            LogUtils.error("lookup failed, storage permission request.");
            callback.onError(TTSErrorCode.STORAGE_PERMISSION_ERROR, content, 1, nonce);
            return;
        }
        SpeechSynthesizerHelper.synthesizeAndCache(content, callback, parameters, context, nonce);
    }
}
