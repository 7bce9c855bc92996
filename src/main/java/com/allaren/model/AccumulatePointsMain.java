/*
 * Holds a user id, an accumulatePoints total, two further counts and lists of ExchangeCommodity
 * and LotteryCommodity, on top of CommonResult. Each field has a plain getter and setter with no
 * checks.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class AccumulatePointsMain extends CommonResult implements Serializable{

    private String userId;
    /**
     * The int fields are 0 after the no-argument constructor, so an unset count cannot be told
     * apart from a real zero.
     */
    private int accumulatePoints;
    private int accumulatePointsItemNum;
    private int myPrizesNum;
    /**
     * The lists are kept by reference and stay null until set. Java serialization of this object
     * needs each element's class to be Serializable, or it fails with NotSerializableException.
     */
    private List<ExchangeCommodity> exchangeCommodities;
    private List<LotteryCommodity> lotteryCommodities;

    /**
     * The three ints come in the order points, item count, prize count; swapping two of them still
     * compiles and silently mixes up the values.
     */
    public AccumulatePointsMain(String userId, int accumulatePoints, int accumulatePointsItemNum, int myPrizesNum, List<ExchangeCommodity> exchangeCommodities, List<LotteryCommodity> lotteryCommodities) {
        this.userId = userId;
        this.accumulatePoints = accumulatePoints;
        this.accumulatePointsItemNum = accumulatePointsItemNum;
        this.myPrizesNum = myPrizesNum;
        this.exchangeCommodities = exchangeCommodities;
        this.lotteryCommodities = lotteryCommodities;
    }

    public AccumulatePointsMain() {

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAccumulatePoints() {
        return accumulatePoints;
    }

    public void setAccumulatePoints(int accumulatePoints) {
        this.accumulatePoints = accumulatePoints;
    }

    public int getAccumulatePointsItemNum() {
        return accumulatePointsItemNum;
    }

    public void setAccumulatePointsItemNum(int accumulatePointsItemNum) {
        this.accumulatePointsItemNum = accumulatePointsItemNum;
    }

    public int getMyPrizesNum() {
        return myPrizesNum;
    }

    public void setMyPrizesNum(int myPrizesNum) {
        this.myPrizesNum = myPrizesNum;
    }

    public List<ExchangeCommodity> getExchangeCommodities() {
        return exchangeCommodities;
    }

    public void setExchangeCommodities(List<ExchangeCommodity> exchangeCommodities) {
        this.exchangeCommodities = exchangeCommodities;
    }

    public List<LotteryCommodity> getLotteryCommodities() {
        return lotteryCommodities;
    }

    public void setLotteryCommodities(List<LotteryCommodity> lotteryCommodities) {
        this.lotteryCommodities = lotteryCommodities;
    }
}
