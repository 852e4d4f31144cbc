/*
 * Holds immutable text-to-speech request settings, built through a nested Builder, and turns them
 * into a signed query string. params starts from the map YDUrlGenerator produces for the app key.
 * It then adds a random salt, a v1 signature over the input from TranslateSdk, and the voice
 * settings. paramString URL-encodes each non-empty entry into key=value& pairs. The app key is
 * read from AppConfig at call time rather than stored, and every call draws a new salt, so two
 * calls for the same text carry different signatures.
 */
package com.youdao.speechsynthesizer.online;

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

public final class YoudaoSpeechSynthesizerParameters {
    private final String mSource, mLanType, mFormat, mVoice;
    private final float mSpeed, mVolume;
    private final int mTimeout;
    private final String filePath;
    private final String fileName;


    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public YoudaoSpeechSynthesizerParameters(Builder builder) {
        mTimeout = builder.timeout;
        mSource = builder.source;
        mLanType = builder.lanType;
        mFormat = builder.format;
        mVoice = builder.voice;
        mSpeed = builder.speed;
        mVolume = builder.volume;
        filePath = builder.filePath;
        fileName = builder.fileName;
    }

    public final String getAppKey() {
        return AppConfig.appKey;
    }

    /**
     * Falls back to the English code from LanguageType when no language was set or when it was set
     * to an empty string.
     */
    public final String getLanType() {
        if (TextUtils.isEmpty(mLanType)) {
            return LanguageType.ENGLISH.getCode();
        }
        return mLanType;
    }

    /**
     * A timeout of zero or below counts as unset and yields 10000; for example, the Builder
     * default of 0 gives 10000, while 3000 stays 3000.
     */
    public final int getTimeout() {
        return mTimeout < 1 ? 10000 : mTimeout;
    }

    public String getmFormat() {
        return mFormat;
    }

    /**
     * Entries with null or empty values, such as an unset source, are left out, so the server
     * never sees those keys. When at least one entry is written, the result ends with a trailing
     * '&'; when none are, it is empty. Pair order follows the map's iteration order.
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
        // The salt ranges from 0 to 999 and is used both inside the signature and as the salt
        // entry, so the two must come from this one value.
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
        params.put("format", mFormat);
        params.put("voice", mVoice);
        // Floats are sent in Java's default text form, so the Builder default 1.0F goes out as
        // "1.0".
        params.put("speed", "" + mSpeed);
        params.put("volume", "" + mVolume);
        // Only a timeout set above zero is sent; the 10000 fallback from getTimeout never appears
        // in the request.
        if (mTimeout > 0) {
            params.put("timeout", String.valueOf(mTimeout));
        }
        return params;
    }


    /**
     * Format and voice start from DefaultValues, and speed and volume start at 1.0; the other
     * fields stay null or 0 unless set. Setters return the same Builder for chaining. build copies
     * the current values, so setter calls made later do not change an object that was already
     * built.
     */
    public static final class Builder {
        private String source;
        private String lanType;
        private String format = DefaultValues.DEFAULT_FORMAT;
        private String voice = DefaultValues.DEFAULT_VOICE;
        private float speed = 1.0F;
        private float volume = 1.0F;
        private int timeout;
        private String filePath;
        private String fileName;


        public final Builder source(final String source) {
            this.source = source;
            return this;
        }

        public final Builder filePath(final String filePath) {
            this.filePath = filePath;
            return this;
        }

        public final Builder fileName(final String fileName) {
            this.fileName = fileName;
            return this;
        }

        public final Builder lanType(final String lanType) {
            this.lanType = lanType;
            return this;
        }

        public final Builder format(String format) {
            this.format = format;
            return this;
        }

        public final Builder voice(String voice) {
            this.voice = voice;
            return this;
        }

        public final Builder speed(float speed) {
            this.speed = speed;
            return this;
        }

        public final Builder volume(float volume) {
            this.volume = volume;
            return this;
        }

        public final Builder timeout(final int timeout) {
            this.timeout = timeout;
            return this;
        }


        public final YoudaoSpeechSynthesizerParameters build() {
            return new YoudaoSpeechSynthesizerParameters(this);
        }
    }
}
