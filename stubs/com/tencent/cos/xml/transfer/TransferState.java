// Stand-in for Tencent COS XML's transfer states.
package com.tencent.cos.xml.transfer;

public enum TransferState {
    IN_PROGRESS, PAUSED, COMPLETED, FAILED
}
