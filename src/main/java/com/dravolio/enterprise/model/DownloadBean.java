/*
 * Immutable progress snapshot, in bytes, posted on the bus during an upgrade download.
 */
package com.dravolio.enterprise.model;

/**
 * 安装包下载进度（字节）
 */
public class DownloadBean {

    private long progress;
    private long total;

    public DownloadBean(long progress, long total) {
        this.progress = progress;
        this.total = total;
    }

    public boolean isNotDownloadFinished() {
        // True while progress is below total; the final post sends equal values to end it.
        return progress < total;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }
}
