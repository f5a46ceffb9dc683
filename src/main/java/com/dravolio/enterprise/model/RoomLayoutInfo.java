/*
 * Holds a room layout as a name plus counts of bedrooms, living rooms, kitchens and toilets, with
 * type telling which form applies. Setters cover the name, the type and every count except
 * kitchens, which only parsed data sets. layoutId is likewise read-only.
 */
package com.dravolio.enterprise.model;

/**
 * 户型：type 0 按室厅卫，1 自定义名称
 */
public class RoomLayoutInfo extends BaseBean {

    private int layoutId;
    private String layoutName;
    private int type;
    /**
     * Counts default to 0, and nothing here rejects negatives.
     */
    private int bedroom;
    private int livingroom;
    private int kitchens;
    private int toilets;

    public int getLayoutId() {
        return layoutId;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBedroom() {
        return bedroom;
    }

    public void setBedroom(int bedroom) {
        this.bedroom = bedroom;
    }

    public int getLivingroom() {
        return livingroom;
    }

    public void setLivingroom(int livingroom) {
        this.livingroom = livingroom;
    }

    public int getKitchens() {
        return kitchens;
    }

    public int getToilets() {
        return toilets;
    }

    public void setToilets(int toilets) {
        this.toilets = toilets;
    }
}
