/*
 * Describes one image for upload: a local path, the remote url, an upload state from the ImgUpload
 * constants and a progress value. An instance is built empty, from a path, or by Gson from JSON.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

public class FileInfo extends BaseBean {

    /**
     * The state codes 0 to 3 go into upLoadStatus, while ImgUploadAll is a separate value of 99
     * outside that range.
     */
    public static final int ImgUploadSuccess = 0;
    public static final int ImgUploadProgress = 1;    //上传中
    public static final int ImgUploadFailure = 2;
    public static final int ImgUploadWait = 3;
    public static final int ImgUploadAll = 99;              //所有
    private int imageId;
    private String url;                 //获取到的url
    private String fileName;
    private String path;                //加载的本地图片路径
    private int sortNo;

    private int upLoadStatus;    //上传状态
    private int progress;   //上传进度

    public FileInfo() {
    }

    public FileInfo(String path) {
        this.path = path;
    }

    /**
     * Creates a new Gson on each call and maps JSON keys onto the fields by name.
     */
    public static FileInfo objectFromData(String str) {

        return new Gson().fromJson(str, FileInfo.class);
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Takes the text after the last slash of url and stores it in fileName, so "img/2/a.jpg" gives
     * "a.jpg". If url has no slash, the previously stored fileName is returned. url must be
     * non-null.
     */
    public String getFileName() {
        int startIndex = url.lastIndexOf("/");
        if (startIndex != -1) {
            fileName = url.substring(startIndex + 1);
        }
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getUpLoadStatus() {
        return upLoadStatus;
    }

    public void setUpLoadStatus(int upLoadStatus) {
        this.upLoadStatus = upLoadStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }


    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }
}
