// Stand-in for Tencent COS XML's transfer settings: the local store has none.
package com.tencent.cos.xml.transfer;

public class TransferConfig {

    public static class Builder {

        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
