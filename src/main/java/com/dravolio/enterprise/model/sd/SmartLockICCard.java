/*
 * Describes one IC card registered on a lock: room, card id, name and number, a nick name, an
 * openLock value, gateway and validity range. nickName, openLock and begin can only be written
 * here, and isTime classifies the card as time-limited from the length of end alone.
 */
package com.dravolio.enterprise.model.sd;

import java.io.Serializable;

/**
 * 门锁 IC 卡；永久有效的卡 begin、end 为“永久有效”
 */
public class SmartLockICCard implements Serializable {

    private int roomId;
    private int cardId;
    private String cardName;
    private String cardNumber;
    private String nickName;
    private int openLock;
    private int gateway;    // 1 蓝牙，2 WiFi
    private String begin;
    private String end;

    /**
     * 有效期至 end（"yyyy-MM-dd HH:mm"）的卡为时效卡。
     */
    public boolean isTime() {
        // A permanent card's end holds 永久有效, only 4 characters, so it fails the 16-character test
        // that a full yyyy-MM-dd HH:mm value passes; null also returns false.
        return end != null && end.length() >= 16;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenLock(int openLock) {
        this.openLock = openLock;
    }

    public int getGateway() {
        return gateway;
    }

    public void setGateway(int gateway) {
        this.gateway = gateway;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
