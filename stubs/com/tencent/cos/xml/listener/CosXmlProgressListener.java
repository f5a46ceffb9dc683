// Stand-in for Tencent COS XML's progress listener: bytes done of bytes in all.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {

    void onProgress(long complete, long target);
}
