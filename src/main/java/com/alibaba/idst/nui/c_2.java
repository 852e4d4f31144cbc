/*
 * Five callbacks, taking a float, a byte buffer, a_2.b_2 states, and a_2.g_2 and a_2.e_2 events.
 */
package com.alibaba.idst.nui;

import result.NuiResult;

public interface c_2 {
    void a(float val);

    int c(byte[] data, int len);

    void b(a_2.b_2 state);

    void d(a_2.g_2 vprEvent);

    void e(a_2.e_2 event, int resultCode, int extra, e_2 kwsResult, NuiResult result);
}
