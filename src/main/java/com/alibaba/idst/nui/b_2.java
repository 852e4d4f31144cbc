/*
 * A single callback receiving an a_2.e_2 event with codes, a result object and a task id.
 */
package com.alibaba.idst.nui;

import result.NuiResult;

public interface b_2 {
    void a(a_2.e_2 event, int resultCode, int extra, NuiResult kwsResult, String taskId);
}
