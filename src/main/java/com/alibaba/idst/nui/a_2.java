/*
 * Holds the constants and enums this package shares: string and int codes, a block of numeric
 * codes, and several enums. The enums g_2, h_2 and i_2 each carry an explicit int code. Each turns
 * a raw int back into a constant through a static a(int) that falls back to a catch-all constant,
 * and b() returns the code again. c_2 maps log levels to 0 through 5 without storing a code, while
 * e_2, b_2 and d_2 are plain enums with no code at all.
 */
package com.alibaba.idst.nui;

public class a_2 {

    /**
     * These are compile-time constants, so their values are inlined into every class that uses
     * them, and changing one means recompiling those users.
     */
    public static final String a_6 = "AliSR";
    public static final String b = "version";

    /**
     * Six string codes holding the digits 0 to 5 as text, separate from the int codes below.
     */
    public static final String c = "0";
    public static final String d = "1";
    public static final String e = "2";
    public static final String f = "3";
    public static final String g = "4";
    public static final String h = "5";

    /**
     * Five consecutive int codes from 0 to 4.
     */
    public static final int i = 0;
    public static final int j = 1;
    public static final int k = 2;
    public static final int l = 3;
    public static final int m = 4;

    /**
     * This inner class is not declared static, yet all its members are compile-time constants, so
     * callers read them as a_2.f_2.A without any instance of either class.
     */
    public class f_2 {
        /**
         * Most codes sit in the 2400xx and 2401xx range, but the names do not follow numeric
         * order: b is 0 and c is 240999. Look up a code by its value, not by its position in this
         * list.
         */
        public static final int A = 240040;
        public static final int B = 240041;
        public static final int C = 240042;
        public static final int D = 240043;
        public static final int E = 240044;
        public static final int F = 240045;
        public static final int G = 240046;
        public static final int H = 240047;
        public static final int I = 240050;
        public static final int J = 240051;
        public static final int K = 240052;
        public static final int L = 240060;
        public static final int M = 240061;
        public static final int N = 240062;
        public static final int O = 240063;
        public static final int P = 240064;
        public static final int Q = 240065;
        public static final int R = 240066;
        public static final int S = 240067;
        public static final int T = 240068;
        public static final int U = 240069;
        public static final int V = 240070;
        public static final int W = 240071;
        public static final int X = 240072;
        public static final int Y = 240073;
        public static final int Z = 240074;
        public static final int a0 = 240075;
        /**
         * The only zero value among these codes.
         */
        public static final int b  = 0;
        public static final int b0 = 240080;
        public static final int c  = 240999;
        public static final int c0 = 240081;
        public static final int d  = 240001;
        public static final int d0 = 240082;
        public static final int e  = 240002;
        public static final int e0 = 240083;
        public static final int f  = 240003;
        public static final int f0 = 240084;
        public static final int g  = 240004;
        public static final int g0 = 240085;
        public static final int h  = 240005;
        public static final int h0 = 240086;
        public static final int i  = 240006;
        public static final int i0 = 240087;
        public static final int j  = 240007;
        public static final int j0 = 240088;
        public static final int k  = 240008;
        public static final int k0 = 240089;
        public static final int l  = 240009;
        public static final int l0 = 240090;
        public static final int m  = 240010;
        public static final int m0 = 240091;
        public static final int n  = 240011;
        public static final int n0 = 240092;
        public static final int o  = 240012;
        public static final int o0 = 240093;
        public static final int p  = 240013;
        public static final int p0 = 240094;
        public static final int q  = 240014;
        public static final int q0 = 240095;
        public static final int r  = 240015;
        public static final int r0 = 240100;
        public static final int s  = 240016;
        public static final int s0 = 240120;
        public static final int t  = 240020;
        public static final int t0 = 240121;
        public static final int u  = 240021;
        public static final int u0 = 240130;
        public static final int v  = 240022;
        public static final int v0 = 240140;
        public static final int w  = 240030;
        public static final int w0 = 240150;
        public static final int x  = 240031;
        public static final int x0 = 140151;
        public static final int y  = 240032;
        public static final int y0 = 40010007;
        public static final int z  = 240033;
        public static final int z0 = 240200;
    }

    public enum g_2 {
        /**
         * Each constant's int equals its declaration position, 0 through 9, but a(int) maps
         * explicitly, so reordering the constants would not change a lookup.
         */
        EVENT_VPR_NONE(0),
        EVENT_VPR_REGISTER_START(1),
        EVENT_VPR_REGISTER_DONE(2),
        EVENT_VPR_REGISTER_FAILED(3),
        EVENT_VPR_UPDATE_START(4),
        EVENT_VPR_UPDATE_DONE(5),
        EVENT_VPR_UPDATE_FAIL(6),
        EVENT_VPR_DELETE_DONE(7),
        EVENT_VPR_DELETE_FAIL(8),
        DEFAULT_ERROR(9);

        /**
         * Holds the code passed to the constructor and returned by b().
         */
        public int a;

        g_2(int value) {
            this.a = value;
        }

        /**
         * Maps a raw code back to its constant; any value outside 0 to 8, such as 9, 42 or -1,
         * yields DEFAULT_ERROR.
         */
        public static g_2 a(int value) {
            switch (value) {
                case 0:
                    return EVENT_VPR_NONE;
                case 1:
                    return EVENT_VPR_REGISTER_START;
                case 2:
                    return EVENT_VPR_REGISTER_DONE;
                case 3:
                    return EVENT_VPR_REGISTER_FAILED;
                case 4:
                    return EVENT_VPR_UPDATE_START;
                case 5:
                    return EVENT_VPR_UPDATE_DONE;
                case 6:
                    return EVENT_VPR_UPDATE_FAIL;
                case 7:
                    return EVENT_VPR_DELETE_DONE;
                case 8:
                    return EVENT_VPR_DELETE_FAIL;
                case 9:
                default:
                    return DEFAULT_ERROR;
            }
        }

        public int b() {
            return a;
        }
    }

    /**
     * Unlike in g_2, the catch-all here is the first constant, TYPE_UNKNOWN, with code -1, so the
     * other codes run from 0 to 7.
     */
    public enum h_2 {
        TYPE_UNKNOWN(-1),
        TYPE_VAD(0),
        TYPE_P2T(1),
        TYPE_KWS(2),
        TYPE_PARALLEL(3),
        TYPE_KWS2PARALLEL(4),
        TYPE_AUTO_CONTINUAL(5),
        TYPE_KWS_CONTINUAL(6),
        TYPE_KWS2TALK(7),
        ;

        public int a;

        h_2(int value) {
            this.a = value;
        }

        /**
         * Returns the constant for 0 to 7; -1 and any other value, for example 8, fall back to
         * TYPE_UNKNOWN.
         */
        public static h_2 a(int value) {
            switch (value) {
                case 0:
                    return TYPE_VAD;
                case 1:
                    return TYPE_P2T;
                case 2:
                    return TYPE_KWS;
                case 3:
                    return TYPE_PARALLEL;
                case 4:
                    return TYPE_KWS2PARALLEL;
                case 5:
                    return TYPE_AUTO_CONTINUAL;
                case 6:
                    return TYPE_KWS_CONTINUAL;
                case 7:
                    return TYPE_KWS2TALK;
                case -1:
                default:
                    return TYPE_UNKNOWN;
            }
        }

        public int b() {
            return a;
        }
    }

    public enum c_2 {
        LOG_LEVEL_VERBOSE,
        LOG_LEVEL_DEBUG,
        LOG_LEVEL_INFO,
        LOG_LEVEL_WARNING,
        LOG_LEVEL_ERROR,
        LOG_LEVEL_NONE,

        ;

        /**
         * Turns a level into a number that rises with severity, from 0 for LOG_LEVEL_VERBOSE up to
         * 5 for LOG_LEVEL_NONE. A null level throws NullPointerException, because a switch on a
         * null enum does.
         */
        public static int a(c_2 level) {
            switch (level) {
                case LOG_LEVEL_VERBOSE:
                    return 0;
                case LOG_LEVEL_DEBUG:
                    return 1;
                case LOG_LEVEL_INFO:
                    return 2;
                case LOG_LEVEL_WARNING:
                    return 3;
                case LOG_LEVEL_ERROR:
                    return 4;
                case LOG_LEVEL_NONE:
                // No current constant reaches the default branch; it lets the compiler see that
                // every path returns a value.
                default:
                    return 5;
            }
        }

    }

    /**
     * Has the same shape as h_2: TYPE_UNKNOWN carries -1 and is also the fallback of a(int).
     */
    public enum i_2 {
        TYPE_UNKNOWN(-1),
        TYPE_MAIN(0),
        TYPE_ACTION(1),
        TYPE_PREFIX(2),
        TYPE_DANAMIC(3),
        TYPE_ONESHOT(4),
        ;

        public int a;

        i_2(int value) {
            this.a = value;
        }

        /**
         * Returns the constant for 0 to 4; -1 or any other code, such as 5, yields TYPE_UNKNOWN.
         */
        public static i_2 a(int value) {
            switch (value) {
                case 0:
                    return TYPE_MAIN;
                case 1:
                    return TYPE_ACTION;
                case 2:
                    return TYPE_PREFIX;
                case 3:
                    return TYPE_DANAMIC;
                case 4:
                    return TYPE_ONESHOT;
                case -1:
                default:
                    return TYPE_UNKNOWN;
            }
        }

        public int b() {
            return a;
        }
    }

    /**
     * Has no explicit codes, so ordinal() depends on declaration order, and inserting or
     * reordering constants shifts the ordinal of every later one.
     */
    public enum e_2 {
        EVENT_VAD_START,
        EVENT_VAD_TIMEOUT,
        EVENT_VAD_END,

        EVENT_WUW,
        EVENT_WUW_TRUSTED,
        EVENT_WUW_CONFIRMED,
        EVENT_WUW_REJECTED,
        EVENT_WUW_END,

        EVENT_ASR_PARTIAL_RESULT,
        EVENT_ASR_RESULT,
        EVENT_ASR_ERROR,

        EVENT_DIALOG_ERROR,

        EVENT_ONESHOT_TIMEOUT,

        EVENT_DIALOG_RESULT,

        EVENT_WUW_HINT,

        EVENT_VPR_RESULT,

        EVENT_TEXT2ACTION_DIALOG_RESULT,
        EVENT_TEXT2ACTION_ERROR,

        EVENT_ATTR_RESULT,

        EVENT_MIC_ERROR,

        EVENT_DIALOG_EX,

        EVENT_WUW_ERROR,

        EVENT_BEFORE_CONNECTION,

        EVENT_SENTENCE_START,

        EVENT_SENTENCE_END,

        EVENT_SENTENCE_SEMANTICS,

        EVENT_TRANSCRIBER_COMPLETE,

        EVENT_FILE_TRANS_CONNECTED,

        EVENT_FILE_TRANS_UPLOADED,

        EVENT_FILE_TRANS_RESULT,

        EVENT_FILE_TRANS_UPLOAD_PROGRESS,
    }

    /**
     * A plain three-value enum with no codes attached; c_2.b in this package receives it.
     */
    public enum b_2 {
        STATE_OPEN,
        STATE_PAUSE,
        STATE_CLOSE,
        ;
    }

    /**
     * A two-value enum with no codes or lookup method.
     */
    public enum d_2 {
        MODE_TTS,
        MODE_DIALOG,
        ;
    }
}
