// Stand-in for Tencent COS XML's service-side error; the local store never gives one.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {

    public String getErrorMessage() {
        return getMessage();
    }
}
