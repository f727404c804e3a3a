/*
 * Wraps a ConditionVariable as a reusable gate: blockAndReset waits until open is called, then
 * closes the gate again so the next wait blocks.
 */
package com.valsafen.mediacodec.util;

import android.os.ConditionVariable;

public class ConditionGate {
    private ConditionVariable condition;

    public ConditionGate() {
        condition = new ConditionVariable();
    }

    public void blockAndReset() {
        condition.block();
        condition.close();
    }

    public void open() {
        condition.open();
    }
}
