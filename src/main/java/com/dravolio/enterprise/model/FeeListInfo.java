/*
 * Bundles one room's or lease's billing settings and fee items so they can be passed between
 * Android components as a Parcelable. One constructor fills it from a GetRoomInfo and stores
 * sourcePath 0. Another fills it from a LeaseInfo plus a caller-supplied fee list and stores
 * sourcePath 1. writeToParcel and the Parcel constructor copy the same fields in the same order.
 * getDepositFees, getOtherFees and getHydropowerBase compute their results from the stored fees
 * and cost settings on every call, and getOtherFees also sets a flag on the items it returns.
 */
package com.dravolio.enterprise.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.model.room.GetRoomInfo;
import com.dravolio.enterprise.utils.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FeeListInfo implements Parcelable {

    /**
     * The room constructor writes 0 here and the lease constructor writes 1. After that it changes
     * only through the setter or the parcel.
     */
    private int sourcePath;//0  房源列表 1 租客列表
    private int leaseId;
    private int houseId;
    private int roomId;
    private String houseName;
    private String roomName;
    /**
     * isCanSplit is true only for 0, and the lease constructor always stores 1 here.
     */
    private int rentalStatus;
    private int settlementUnit;
    private int consolidateBill;
    private int costSettlementCycle;
    private int costSettlementUnit;
    private int costBillBeginDay;
    /**
     * A value of -1 makes getHydropowerBase show the rent-day label instead of costBillBeginDay.
     */
    private int costRentDayType;
    private int costBillAdvanceDays;
    private int costDelayMonth;
    private int costFixedMonth;
    private int costFixedDay;
    /**
     * This field has no getter or setter. It is set by the two source constructors and the parcel,
     * and only billIsToAccount reads it.
     */
    private int toAccountBillCount;
    private int toAccountDepositBillCount;
    /**
     * Kept as a boolean but taken from an int on the source, where only 1 counts as true.
     */
    private boolean splitDeposit;
    private List<FeeInfo> fees;

    public int getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(int sourcePath) {
        this.sourcePath = sourcePath;
    }

    public int getLeaseId() {
        return leaseId;
    }

    public void setLeaseId(int leaseId) {
        this.leaseId = leaseId;
    }

    public int getHouseId() {
        return houseId;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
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

    public int getRentalStatus() {
        return rentalStatus;
    }

    public void setRentalStatus(int rentalStatus) {
        this.rentalStatus = rentalStatus;
    }

    public int getSettlementUnit() {
        return settlementUnit;
    }

    public void setSettlementUnit(int settlementUnit) {
        this.settlementUnit = settlementUnit;
    }

    public int getConsolidateBill() {
        return consolidateBill;
    }

    public void setConsolidateBill(int consolidateBill) {
        this.consolidateBill = consolidateBill;
    }

    public int getCostSettlementCycle() {
        return costSettlementCycle;
    }

    public void setCostSettlementCycle(int costSettlementCycle) {
        this.costSettlementCycle = costSettlementCycle;
    }

    public int getCostSettlementUnit() {
        return costSettlementUnit;
    }

    public void setCostSettlementUnit(int costSettlementUnit) {
        this.costSettlementUnit = costSettlementUnit;
    }

    public int getCostBillBeginDay() {
        return costBillBeginDay;
    }

    public void setCostBillBeginDay(int costBillBeginDay) {
        this.costBillBeginDay = costBillBeginDay;
    }

    public int getCostRentDayType() {
        return costRentDayType;
    }

    public void setCostRentDayType(int costRentDayType) {
        this.costRentDayType = costRentDayType;
    }

    public int getCostBillAdvanceDays() {
        return costBillAdvanceDays;
    }

    public void setCostBillAdvanceDays(int costBillAdvanceDays) {
        this.costBillAdvanceDays = costBillAdvanceDays;
    }

    public int getCostDelayMonth() {
        return costDelayMonth;
    }

    public void setCostDelayMonth(int costDelayMonth) {
        this.costDelayMonth = costDelayMonth;
    }

    public int getCostFixedMonth() {
        return costFixedMonth;
    }

    public void setCostFixedMonth(int costFixedMonth) {
        this.costFixedMonth = costFixedMonth;
    }

    public int getCostFixedDay() {
        return costFixedDay;
    }

    public void setCostFixedDay(int costFixedDay) {
        this.costFixedDay = costFixedDay;
    }

    public List<FeeInfo> getFees() {
        return fees;
    }

    public void setFees(List<FeeInfo> fees) {
        this.fees = fees;
    }

    /**
     * Delegates to RoomUtils.getFeeItemsByType with type code 2 on each call, so the result
     * follows the current fees list.
     */
    public List<FeeInfo> getDepositFees() {
        return RoomUtils.getFeeItemsByType(fees, 2);
    }

    public int getToAccountDepositBillCount() {
        return toAccountDepositBillCount;
    }

    public void setToAccountDepositBillCount(int toAccountDepositBillCount) {
        this.toAccountDepositBillCount = toAccountDepositBillCount;
    }

    public boolean isSplitDeposit() {
        return splitDeposit;
    }

    public void setSplitDeposit(boolean splitDeposit) {
        this.splitDeposit = splitDeposit;
    }

    /**
     * Collects type codes 1, then 0, then 3, appending onto the list returned for type 1, so that
     * list must accept addAll. Every collected item then gets setModifyFee(true) before the list
     * is returned.
     */
    public List<FeeInfo> getOtherFees() {
        List<FeeInfo> otherFees = RoomUtils.getFeeItemsByType(fees, 1);
        otherFees.addAll(RoomUtils.getFeeItemsByType(fees, 0));
        otherFees.addAll(RoomUtils.getFeeItemsByType(fees, 3));

        for (FeeInfo fee : otherFees) {
            fee.setModifyFee(true);
        }
        return otherFees;
    }

    /**
     * True only when consolidateBill is exactly 1. A value of 0, 2 or anything else gives false.
     */
    public boolean billIsSplit() {
        return consolidateBill == 1;
    }

    /**
     * True once toAccountBillCount is 1 or more. Zero or a negative count gives false.
     */
    public boolean billIsToAccount() {
        return toAccountBillCount > 0;
    }

    /**
     * Objects built by the lease constructor start with rentalStatus 1, so this stays false for
     * them until setRentalStatus(0) is called.
     */
    public boolean isCanSplit() {
        return rentalStatus == 0;
    }

    /**
     * Returns a fresh LinkedHashMap, so the three entries keep the insertion order cycle, bill
     * start day, collection day. For example, costSettlementCycle 3, costRentDayType 0 and
     * costBillBeginDay 15 give the values "3月" and "15号", and the third value is the LeaseUtils
     * string.
     */
    public LinkedHashMap<String, String> getHydropowerBase() {
        LinkedHashMap<String, String> mHydropowerBase = new LinkedHashMap<>();
        mHydropowerBase.put(CommonUtils.getString(R.string.text_hydropower_periods), costSettlementCycle + "月");
        String billBeginDay = "";
        if (costRentDayType == -1) {
            billBeginDay = CommonUtils.getString(R.string.text_rent_day);
        } else {
            billBeginDay = costBillBeginDay + "号";
        }
        mHydropowerBase.put("水电账单起始日", billBeginDay);
        // Type 1 is the default. Any costFixedMonth other than -1 switches to type 2, so 0 also
        // selects type 2.
        int rentDateType = 1;
        if (costFixedMonth != -1) {
            rentDateType = 2;
        }
        // costDelayMonth is narrowed to a boolean here: only 1 becomes true, so a value of 2 is
        // passed as false.
        String collectDate = LeaseUtils.getRentCollDayStr(rentDateType, costBillAdvanceDays, costDelayMonth == 1, costFixedMonth, costFixedDay);
        mHydropowerBase.put("水电收租日", collectDate);
        return mHydropowerBase;
    }

    public FeeListInfo() {
    }

    /**
     * Copies the room-level settings and keeps the list returned by source.getFees() as is. That
     * list must be non-null because it is iterated. When the room has no lease, leaseId,
     * toAccountDepositBillCount and splitDeposit keep their defaults of 0, 0 and false.
     */
    public FeeListInfo(GetRoomInfo source) {
        this.sourcePath = 0;
        this.houseId = source.getHouseId();
        this.roomId = source.getRoomId();
        this.houseName = source.getHouseName();
        this.roomName = source.getRoomName();
        this.rentalStatus = source.getRentalStatus();
        // The lease's settlement unit takes priority over the room's own value whenever a lease is
        // present.
        this.settlementUnit = source.getLease() == null ? source.getSettlementUnit() : source.getLease().getSettlementUnit();
        this.consolidateBill = source.getConsolidateBill();
        this.costSettlementCycle = source.getCostSettlementCycle();
        this.costSettlementUnit = source.getCostSettlementUnit();
        this.costBillBeginDay = source.getCostBillBeginDay();
        this.costRentDayType = source.getCostRentDayType();
        this.costBillAdvanceDays = source.getCostBillAdvanceDays();
        this.costDelayMonth = source.getCostDelayMonth();
        this.costFixedMonth = source.getCostFixedMonth();
        this.costFixedDay = source.getCostFixedDay();
        this.toAccountBillCount = source.getToAccountBillCount();
        if (source.getLease() != null) {
            this.leaseId = source.getLease().getLeaseId();
            this.toAccountDepositBillCount = source.getLease().getToAccountDepositBillCount();
            this.splitDeposit = source.getLease().getSplitDeposit() == 1;
        }
        this.fees = source.getFees();
        // Only for a room with rentalStatus 0, each fee's beginAmount is overwritten with its
        // nowValue: a fee with nowValue 120 gets beginAmount 120. Under any other status the fees
        // are left untouched.
        for (FeeInfo fee : fees) {
            if (source.getRentalStatus() == 0) {
                fee.setBeginAmount(fee.getNowValue());
            }
        }
    }


    /**
     * Takes fees from the caller rather than the lease and forces rentalStatus to 1, so isCanSplit
     * returns false. Unlike the room constructor, it leaves beginAmount on the fees as it is.
     */
    public FeeListInfo(LeaseInfo source, List<FeeInfo> fees) {
        this.sourcePath = 1;
        this.leaseId = source.getLeaseId();
        this.houseId = source.getHouseId();
        this.roomId = source.getRoomId();
        this.houseName = source.getHouseName();
        this.roomName = source.getRoomName();
        this.rentalStatus = 1;
        this.settlementUnit = source.getSettlementUnit();
        this.consolidateBill = source.getConsolidateBill();
        this.costSettlementCycle = source.getCostSettlementCycle();
        this.costSettlementUnit = source.getCostSettlementUnit();
        this.costBillBeginDay = source.getCostBillBeginDay();
        this.costRentDayType = source.getCostRentDayType();
        this.costBillAdvanceDays = source.getCostBillAdvanceDays();
        this.costDelayMonth = source.getCostDelayMonth();
        this.costFixedMonth = source.getCostFixedMonth();
        this.costFixedDay = source.getCostFixedDay();
        this.toAccountBillCount = source.getToAccountBillCount();
        this.toAccountDepositBillCount = source.getToAccountDepositBillCount();
        this.splitDeposit = source.getSplitDeposit() == 1;
        this.fees = fees;
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in FeeListInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Inserting or reordering a write here without the same change in FeeListInfo(Parcel)
        // shifts every later value into the wrong field.
        dest.writeInt(this.sourcePath);
        dest.writeInt(this.leaseId);
        dest.writeInt(this.houseId);
        dest.writeInt(this.roomId);
        dest.writeString(this.houseName);
        dest.writeString(this.roomName);
        dest.writeInt(this.rentalStatus);
        dest.writeInt(this.settlementUnit);
        dest.writeInt(this.consolidateBill);
        dest.writeInt(this.costSettlementCycle);
        dest.writeInt(this.costSettlementUnit);
        dest.writeInt(this.costBillBeginDay);
        dest.writeInt(this.costRentDayType);
        dest.writeInt(this.costBillAdvanceDays);
        dest.writeInt(this.costDelayMonth);
        dest.writeInt(this.costFixedMonth);
        dest.writeInt(this.costFixedDay);
        dest.writeInt(this.toAccountBillCount);
        dest.writeInt(this.toAccountDepositBillCount);
        // The boolean travels as one byte: 1 for true, 0 for false.
        dest.writeByte(this.splitDeposit ? (byte) 1 : (byte) 0);
        // writeList writes each element through Parcel's generic value writing, so FeeInfo must be
        // a type Parcel can write.
        dest.writeList(this.fees);
    }

    protected FeeListInfo(Parcel in) {
        this.sourcePath = in.readInt();
        this.leaseId = in.readInt();
        this.houseId = in.readInt();
        this.roomId = in.readInt();
        this.houseName = in.readString();
        this.roomName = in.readString();
        this.rentalStatus = in.readInt();
        this.settlementUnit = in.readInt();
        this.consolidateBill = in.readInt();
        this.costSettlementCycle = in.readInt();
        this.costSettlementUnit = in.readInt();
        this.costBillBeginDay = in.readInt();
        this.costRentDayType = in.readInt();
        this.costBillAdvanceDays = in.readInt();
        this.costDelayMonth = in.readInt();
        this.costFixedMonth = in.readInt();
        this.costFixedDay = in.readInt();
        this.toAccountBillCount = in.readInt();
        this.toAccountDepositBillCount = in.readInt();
        // Any nonzero byte reads back as true.
        this.splitDeposit = in.readByte() != 0;
        // A new list is created before readList fills it, so fees is non-null after unparceling.
        this.fees = new ArrayList<FeeInfo>();
        in.readList(this.fees, FeeInfo.class.getClassLoader());
    }

    /**
     * The Android framework uses this static CREATOR to rebuild instances. newArray returns an
     * array of the requested size filled with nulls.
     */
    public static final Creator<FeeListInfo> CREATOR = new Creator<FeeListInfo>() {
        @Override
        public FeeListInfo createFromParcel(Parcel source) {
            return new FeeListInfo(source);
        }

        @Override
        public FeeListInfo[] newArray(int size) {
            return new FeeListInfo[size];
        }
    };
}
