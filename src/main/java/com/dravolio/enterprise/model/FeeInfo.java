/*
 * Describes one fee line used in billing: its type code, unit, price, meter readings, deposit
 * settings and amounts, and the lease, bill, room and tenant it is tied to. It is mostly filled
 * from JSON by objectFromData and then read or changed through getters and setters. Two getters
 * substitute defaults: getDepositNum turns 0 into 1 and stores it, while getTimes reports 0 as 1
 * without storing it. The int constants 0 to 7 name fee kinds by code.
 */
package com.dravolio.enterprise.model;

import com.google.gson.Gson;

public class FeeInfo extends BaseBean {

    /**
     * feeId : 0
     * feeName : aaaa
     * feeType : 0
     * feeUnit : 0
     * floorAmount : 0.2
     * depositNum : 5
     * price : 55.5
     * nowValue : 2242
     * leaseUsing : 1
     */

    // 固定费用
    public static final int FIXED_FEE = 0;
    // 表类费用
    public static final int METER_FEE = 1;
    // 押金
    public static final int DEPOSIT_FEE = 2;
    // 单次费用
    public static final int HAND_FEE = 3;
    // 减免
    public static final int DERATEN_FEE = 4;
    // 代收代付费用
    public static final int RECEIVABLE_FEE = 5;

    // 保证金
    public static final int DEPOSIT_HEDGE_FEE = 6;

    // 换表
    public static final int METER_CHANGE_FEE = 7;

    /**
     * Class names are kept as plain string constants, so renaming or moving those classes is not
     * caught by the compiler through these values.
     */
    public static final String feeArrPath = "com.dravolio.enterprise.model.FeeItem";

    public static final String deratenPath = "com.dravolio.enterprise.model.Fee_DERATEN_FEE";
    public static final String receivablePath = "com.dravolio.enterprise.model.Fee_RECEIVABLE_FEE";


    private double nowValue;//表底 计费含包量用到
    //押金是同意或者未退
    private String status;
    private int feeId;
    private String feeName;
    private int feeType;
    private int feeUnit;
    private double beginAmount;//押金初始金额
    private int noFloorAmount; //不计算包量
    private double floorAmount;
    private int depositNum;
    private int depositByNum;//押金组合,是否选择个数、与月数
    private int leaseUsing;
    private int billCategory;
    private double price;

    private String leaseId;//根据是否是合同，生成不同类型的账单
    private int leaseBillDetailId;//返回账单id

    /**
     * Public, so it can be written directly as well as through setAttachBillDetailId; both paths
     * hit the same field.
     */
    public int attachBillDetailId;

    private double totalMoney;//总金额，应收、自定义中用到

    private double lastValue; //上期读数 计费含量用到
    private int readingStatus;//抄表状态，计费含量用到
    private double loss;

    private double feeMoney;
    /**
     * Gson binds the JSON key "isModifyFee" (the field name), while the accessors are named
     * isModifyFee() and setModifyFee().
     */
    private boolean isModifyFee; //费用明细

    private int roomFeeId;
    private int leaseFeeId;//待办返回的信息用到

    /**
     * Public flag with no accessors; Gson fills it from the key "isRentBill", and callers read or
     * set it directly.
     */
    public boolean isRentBill;

    private double times;//次数
	public boolean isToAccount;//是否选中导入分账
    private int rentalStatus;
	private int isClear;//小区分帐（退租）专用-0为全部清空，1 注销租客 财务费用保留
    /**
     * Declared in one statement, but each is a separate nullable string with its own getter and
     * setter.
     */
    private String tenantName,houseName,roomName;
	private int roomId;
	private int isIncome;//1收入2成本 3加项，参考小区分账，加项--支出，分账明细中使用
    /**
     * 小区分帐（退租）明细账单描述专用
     */
    private String billDesc;

	/**
	 * Missing numeric keys read 0 and missing strings read null. Since getDepositNum and getTimes
	 * remap 0, a fee parsed without depositNum reports one deposit, and one parsed without times
	 * reports one time.
	 */
	public static FeeInfo objectFromData(String str) {

        return new Gson().fromJson(str, FeeInfo.class);
    }

	public int getRoomFeeId() {
		return roomFeeId;
	}

	public void setRoomFeeId(int roomFeeId) {
		this.roomFeeId = roomFeeId;
	}

	public int getFeeId() {
        return feeId;
    }

    public void setFeeId(int feeId) {
        this.feeId = feeId;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public int getFeeUnit() {
        return feeUnit;
    }

    public void setFeeUnit(int feeUnit) {
        this.feeUnit = feeUnit;
    }

    public double getFloorAmount() {
        return floorAmount;
    }

    public void setFloorAmount(double floorAmount) {
        this.floorAmount = floorAmount;
    }

    public int getDepositByNum() {
        return depositByNum;
    }

    public void setDepositByNum(int depositByNum) {
        this.depositByNum = depositByNum;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getNowValue() {
        return nowValue;
    }

    public void setNowValue(double nowValue) {
        this.nowValue = nowValue;
    }

    public int getLeaseUsing() {
        return leaseUsing;
    }

    public void setLeaseUsing(int leaseUsing) {
        this.leaseUsing = leaseUsing;
    }

    /**
     * Replaces 0 with 1 and writes it back, so after this call the field itself holds 1. Negative
     * values pass through unchanged.
     */
    public int getDepositNum() {
        if (depositNum == 0)
            depositNum = 1;
        return depositNum;
    }

    /**
     * Reads the field without the 0-to-1 default, so depositNum 3 gives "3个", and 0 gives "0个"
     * unless getDepositNum ran first.
     */
    public String getDepositNumStr() {
        return depositNum + "个";
    }

    public void setDepositNum(int depositNum) {
        this.depositNum = depositNum;
    }

    public double getBeginAmount() {
        return beginAmount;
    }

    public void setBeginAmount(double beginAmount) {
        this.beginAmount = beginAmount;
    }

    public int getBillCategory() {
        return billCategory;
    }

    public void setBillCategory(int billCategory) {
        this.billCategory = billCategory;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLeaseId() {
        return leaseId;
    }

    public void setLeaseId(String leaseId) {
        this.leaseId = leaseId;
    }

    public int getLeaseBillDetailId() {
        return leaseBillDetailId;
    }

    public void setLeaseBillDetailId(int leaseBillDetailId) {
        this.leaseBillDetailId = leaseBillDetailId;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public double getLastValue() {
        return lastValue;
    }

    public void setLastValue(double lastValue) {
        this.lastValue = lastValue;
    }

    public int getReadingStatus() {
        return readingStatus;
    }

    public void setReadingStatus(int readingStatus) {
        this.readingStatus = readingStatus;
    }

    public int getNoFloorAmount() {
        return noFloorAmount;
    }

    public void setNoFloorAmount(int noFloorAmount) {
        this.noFloorAmount = noFloorAmount;
    }

    public double getFeeMoney() {
        return feeMoney;
    }

    public void setFeeMoney(double feeMoney) {
        this.feeMoney = feeMoney;
    }

    public boolean isModifyFee() {
        return isModifyFee;
    }

    public void setModifyFee(boolean isModifyFee) {
        this.isModifyFee = isModifyFee;
    }

    public int getAttachBillDetailId() {
        return attachBillDetailId;
    }

    public void setAttachBillDetailId(int attachBillDetailId) {
        this.attachBillDetailId = attachBillDetailId;
    }

    public int getLeaseFeeId() {
        return leaseFeeId;
    }

    public void setLeaseFeeId(int leaseFeeId) {
        this.leaseFeeId = leaseFeeId;
    }

	public double getTimes() {
        // 未设置次数时按1次计算
        return times == 0 ? 1 : times;
	}

    /**
     * Stores the value as given; setTimes(0) still reads back as 1 from getTimes, while fractional
     * values such as 0.5 pass through unchanged.
     */
    public void setTimes(double times) {
        this.times = times;
    }

    public double getLoss() {
        return loss;
    }

    public void setLoss(double loss) {
        this.loss = loss;
    }

	public int getIsIncome() {
		return isIncome;
	}

	public void setIsIncome(int isIncome) {
		this.isIncome = isIncome;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public int getRentalStatus() {
		return rentalStatus;
	}

	public void setRentalStatus(int rentalStatus) {
		this.rentalStatus = rentalStatus;
	}

	public int getIsClear() {
		return isClear;
	}

	public void setIsClear(int isClear) {
		this.isClear = isClear;
	}

    public String getBillDesc() {
        return billDesc;
    }

    public void setBillDesc(String billDesc) {
        this.billDesc = billDesc;
    }
}
