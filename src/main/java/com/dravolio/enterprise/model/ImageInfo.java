/*
 * Tracks one image through upload. The path and url setters record where it lives, status marks it
 * for adding or deleting, and setUpLoadStatus with setProgress report upload state.
 */
package com.dravolio.enterprise.model;

/**
 * 图片：url 为已上传地址，path 为本地路径；status 为 add 新增、del 删除
 */
public class ImageInfo extends BaseBean {

    private int imageId;
    private String url;
    private String path;
    private String status;
    /**
     * sortNo and imageId have getters but no setters, so only parsed data sets them.
     */
    private int sortNo;
    private int upLoadStatus;    // 0 上传成功，1 上传中，2 失败
    private int progress;

    public int getImageId() {
        return imageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getSortNo() {
        return sortNo;
    }

    public int getUpLoadStatus() {
        return upLoadStatus;
    }

    public void setUpLoadStatus(int upLoadStatus) {
        this.upLoadStatus = upLoadStatus;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
