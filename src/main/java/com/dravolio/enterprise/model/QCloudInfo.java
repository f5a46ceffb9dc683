/*
 * Holds temporary cloud storage credentials with their validity window, either parsed from JSON or
 * built through the constructors. The outer object keeps start and expiry times as longs and a
 * separate expiration string. The nested CredentialsDTO carries the session token and the
 * temporary id and key. No field has a setter, so values are fixed once built.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

/**
 * 腾讯云 COS 临时密钥
 */
public class QCloudInfo {

    private long startTime;
    private long expiredTime;
    private String expiration;
    private CredentialsDTO credentials;

    public static QCloudInfo objectFromData(String str) {
        return new Gson().fromJson(str, QCloudInfo.class);
    }

    /**
     * Gson fills the fields directly when parsing, so this constructor is the route for building
     * an instance in code.
     */
    public QCloudInfo(long startTime, long expiredTime, String expiration, CredentialsDTO credentials) {
        this.startTime = startTime;
        this.expiredTime = expiredTime;
        this.expiration = expiration;
        this.credentials = credentials;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getExpiration() {
        return expiration;
    }

    public CredentialsDTO getCredentials() {
        return credentials;
    }

    public static class CredentialsDTO {

        private String sessionToken;
        private String tmpSecretId;
        private String tmpSecretKey;

        public CredentialsDTO(String sessionToken, String tmpSecretId, String tmpSecretKey) {
            this.sessionToken = sessionToken;
            this.tmpSecretId = tmpSecretId;
            this.tmpSecretKey = tmpSecretKey;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public String getTmpSecretId() {
            return tmpSecretId;
        }

        public String getTmpSecretKey() {
            return tmpSecretKey;
        }
    }
}
