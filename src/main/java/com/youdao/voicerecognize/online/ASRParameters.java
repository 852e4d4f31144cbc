/*
 * Holds immutable speech-recognition settings, built through a nested Builder, and turns them plus
 * the input into a signed, URL-encoded parameter string for ASRRequestHelper. params takes the
 * base map from YDUrlGenerator for the app key in AppConfig. It then adds a fresh random salt with
 * its matching v1 signature from TranslateSdk. Source, audio format, sample rate and an optional
 * timeout follow. paramString keeps only the entries whose values are non-empty.
 */
package com.youdao.voicerecognize.online;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import bh.DefaultValues;

import com.youdao.sdk.common.YDUrlGenerator;
import com.youdao.sdk.ydtranslate.TranslateSdk;

import java.util.Map;
import java.util.Random;

import zg.AppConfig;
import zg.LanguageType;

public final class ASRParameters {
    private final String mSource, mLanType;
    private final int mTimeout;
    private final int mRate;
    private final VoiceFormat voiceFormat;

    public ASRParameters(Builder builder) {
        mTimeout = builder.timeout;
        mSource = builder.source;
        mLanType = builder.lanType;
        voiceFormat = builder.voiceFormat;
        mRate = builder.rate;
    }

    public final String getAppKey() {
        return AppConfig.appKey;
    }

    public final String getLanType() {
        if (TextUtils.isEmpty(mLanType)) {
            return LanguageType.ENGLISH.getCode();
        }
        return mLanType;
    }

    /**
     * Zero or negative means unset, so the Builder's default of 0 yields 10000; ASRRequestHelper
     * uses this value as the HTTP timeout.
     */
    public final int getTimeout() {
        return mTimeout < 1 ? 10000 : mTimeout;
    }

    /**
     * For example, a map holding q="a b" and a null source produces "q=a%20b&". The null entry is
     * dropped, and each kept pair ends with '&'.
     */
    public String paramString(Context context, String input) {
        Map<String, String> params = params(context, input);

        StringBuilder paramsBuilder = new StringBuilder("");

        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                paramsBuilder.append(key).append("=").append(Uri.encode(value)).append("&");
            }
        }
        return paramsBuilder.toString();
    }

    public Map<String, String> params(Context context, String input) {
        String appKey = getAppKey();
        final YDUrlGenerator yUrlGenerator = new YDUrlGenerator(context);
        yUrlGenerator.setAppKey(appKey);
        final Map<String, String> params = yUrlGenerator.generateParams();

        final Random random = new Random();
        // A new salt from 0 to 999 is drawn on each call; the same value must go into both the
        // signature and the salt entry.
        final int nonce = random.nextInt(1000);
        final String sign = new TranslateSdk().sign(context, appKey, input, String.valueOf(nonce),
                "", "v1");
        params.put("q", input);
        params.put("langType", getLanType());
        params.put("type", "1");
        params.put("channel", "1");
        params.put("salt", String.valueOf(nonce));
        params.put("signType", "v1");
        params.put("sign", sign);
        params.put("source", mSource);

        // WAV is sent when no format was chosen on the Builder, so the format key is always
        // present.
        if (voiceFormat != null) {
            params.put("format", voiceFormat.getFormat());
        } else {
            params.put("format", VoiceFormat.WAV.getFormat());
        }
        // The rate is always sent; it is DefaultValues.DEFAULT_RATE unless the Builder changed it.
        params.put("rate", "" + mRate);

        if (mTimeout > 0) {
            params.put("timeout", String.valueOf(mTimeout));
        }
        return params;
    }


    /**
     * Setters return the Builder for chaining, and build copies the current values into a new
     * ASRParameters.
     */
    public static final class Builder {
        private String source;
        private String lanType;
        private VoiceFormat voiceFormat;
        private int rate = DefaultValues.DEFAULT_RATE;
        private int timeout;


        public final Builder source(final String source) {
            this.source = source;
            return this;
        }

        public final Builder lanType(final String lanType) {
            this.lanType = lanType;
            return this;
        }

        public final Builder format(VoiceFormat voiceFormat) {
            this.voiceFormat = voiceFormat;
            return this;
        }

        public final Builder rate(int rate) {
            this.rate = rate;
            return this;
        }

        public final Builder timeout(final int timeout) {
            this.timeout = timeout;
            return this;
        }


        public final ASRParameters build() {
            return new ASRParameters(this);
        }
    }
}
