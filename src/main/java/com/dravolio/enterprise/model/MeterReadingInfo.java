/*
 * Holds one meter reading as parsed by Gson and works out its billed usage and charge. Most raw
 * doubles are stored as received, and their getters return them through AccountUtils.format.
 * getMoney asks isFloorAmount which tier applies, and both build on getDiff. getDiff combines the
 * current and last readings with the times multiplier and the loss percentage. The second group of
 * fields carries bill-view data and is only stored and read back.
 */
package com.dravolio.enterprise.model;

import com.dravolio.enterprise.utils.AccountUtils;
import com.google.gson.Gson;

public class MeterReadingInfo extends BaseBean {

    private int floor;
    private String floorName;
    private String houseName;
    private int roomId;
    private String roomName;
    private String customerName;
    private int leaseId;
    private int feeId;
    private int rentalStatus;
    /**
     * Only the value 0 counts here: isFloorAmount and getNoFloorAmount both test noFloorAmount ==
     * 0, and any other value turns the floor charge off.
     */
    private int noFloorAmount;          //阶梯用量标识（0-收阶梯费）
    /**
     * lastValue, roomNowValue, price, floorAmount and nowValue are read back through
     * AccountUtils.format, but getDiff, getMoney and isFloorAmount use these raw fields directly.
     */
    private double lastValue;
    private double roomNowValue;
    private double useValue;
    private double price;
    private double floorAmount;         //阶梯底数
    private String readingDate;
    private double nowValue;
    private String rentDay;
    private double totalMoney;

    //----------账单查看字段--------------
    private int roomReadingId;
    private int readingStatus;
    private int toAccountStatus;
    private int billPeriods;            //计费周期
    private int billIndex;
    private double beginValue;
    private String exChangeDate;
    /**
     * Multiplies the reading difference in getDiff; when the JSON omits it, the int default 0
     * makes getDiff's multiplier 0.
     */
    private double times;               //倍数
    /**
     * Read as a percentage: getDiff scales by 1 + loss / 100, so loss 5 gives a factor of 1.05.
     */
    private double loss;                //损耗

    /**
     * Creates a new Gson for each call; fromJson throws JsonSyntaxException on malformed input.
     */
    public static MeterReadingInfo objectFromData(String str) {
        return new Gson().fromJson(str, MeterReadingInfo.class);
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getLeaseId() {
        return leaseId;
    }

    public void setLeaseId(int leaseId) {
        this.leaseId = leaseId;
    }

    public int getFeeId() {
        return feeId;
    }

    public void setFeeId(int feeId) {
        this.feeId = feeId;
    }

    public int getRentalStatus() {
        return rentalStatus;
    }

    public void setRentalStatus(int rentalStatus) {
        this.rentalStatus = rentalStatus;
    }

    public double getLastValue() {
        AccountUtils.format(lastValue);
        return AccountUtils.format(lastValue);
    }

    public void setLastValue(double lastValue) {
        this.lastValue = lastValue;
    }

    public double getRoomNowValue() {
        return AccountUtils.format(roomNowValue);
    }

    public void setRoomNowValue(double roomNowValue) {
        this.roomNowValue = roomNowValue;
    }

    public double getUseValue() {
        return useValue;
    }

    public void setUseValue(double useValue) {
        this.useValue = useValue;
    }

    public double getPrice() {
        return AccountUtils.format(price);
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getFloorAmount() {
        return AccountUtils.format(floorAmount);
    }

    public void setFloorAmount(double floorAmount) {
        this.floorAmount = floorAmount;
    }

    public String getReadingDate() {
        return readingDate;
    }

    public void setReadingDate(String readingDate) {
        this.readingDate = readingDate;
    }

    public double getNowValue() {
        return AccountUtils.format(nowValue);
    }

    public void setNowValue(double nowValue) {
        this.nowValue = nowValue;
    }

    public String getRentDay() {
        return rentDay;
    }

    public void setRentDay(String rentDay) {
        this.rentDay = rentDay;
    }

    //计算差值
    public double getDiff() {
        // AccountUtils.sub receives nowValue, then lastValue, with 2 as its last argument.
        double diff = AccountUtils.sub(nowValue, lastValue, 2);
        // Turns the loss percentage into a factor, then folds it into times; times 2 with loss 5
        // gives a multiplier of 2 × 1.05 = 2.1 applied to the difference.
        double loss = 1 + this.loss / 100;
        return AccountUtils.mul(diff, times * loss);
    }

    //计算金额
    public double getMoney() {
        // The floor quantity is billed in place of the measured difference only when isFloorAmount
        // holds.
        if (isFloorAmount()) {
            return AccountUtils.mul2(floorAmount, price, 2); //阶梯用量
        }
        // getDiff runs again here after isFloorAmount has already run it, so the usage is computed
        // twice for each call.
        return AccountUtils.mul2(getDiff(), price, 2);
    }

    //判断阶梯用量
    public boolean isFloorAmount() {
        // With the flag at 0, floorAmount 10 and a difference of 6, this returns true, so getMoney
        // bills 10 units at price instead of 6.
        return noFloorAmount == 0 && getDiff() < floorAmount;
    }

    public int getRoomReadingId() {
        return roomReadingId;
    }

    public void setRoomReadingId(int roomReadingId) {
        this.roomReadingId = roomReadingId;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public int getBillPeriods() {
        return billPeriods;
    }

    public void setBillPeriods(int billPeriods) {
        this.billPeriods = billPeriods;
    }

    public int getReadingStatus() {
        return readingStatus;
    }

    public void setReadingStatus(int readingStatus) {
        this.readingStatus = readingStatus;
    }

    public int getToAccountStatus() {
        return toAccountStatus;
    }

    public void setToAccountStatus(int toAccountStatus) {
        this.toAccountStatus = toAccountStatus;
    }

    /**
     * Returns true when the flag is 0, which is the same test isFloorAmount applies first, rather
     * than returning the stored int.
     */
    public boolean getNoFloorAmount() {
        return noFloorAmount == 0;
    }

    public void setNoFloorAmount(int noFloorAmount) {
        this.noFloorAmount = noFloorAmount;
    }

    public int getBillIndex() {
        return billIndex;
    }

    public void setBillIndex(int billIndex) {
        this.billIndex = billIndex;
    }

    public double getBeginValue() {
        return beginValue;
    }

    public void setBeginValue(double beginValue) {
        this.beginValue = beginValue;
    }

    public String getExChangeDate() {
        return exChangeDate;
    }

    public void setExChangeDate(String exChangeDate) {
        this.exChangeDate = exChangeDate;
    }

    public double getTimes() {
        return times;
    }

    public void setTimes(double times) {
        this.times = times;
    }

    public double getLoss() {
        return loss;
    }

    public void setLoss(double loss) {
        this.loss = loss;
    }

}
