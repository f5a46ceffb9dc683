// Stand-in for Tencent COS XML's client-side error (here: the local file could not be read or written).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {

    public CosXmlClientException(String message) {
        super(message);
    }
}
