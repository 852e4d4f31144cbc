/*
 * Wraps a raw JSON reply in a new ASRResult and fills its error code and result before returning
 * it.
 */
package com.youdao.voicerecognize.online.other;

import com.youdao.voicerecognize.online.ASRResult;

public class ASRResultParser {

    public static ASRResult parseResult(String json){
        ASRResult result = new ASRResult(json);
        ASRResultJsonParser.fillResult(result);
        return result;
    }
}
