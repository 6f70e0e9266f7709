/*
 * Accumulates department entries and signals completion once the number received equals an
 * expected count, after which the counters reset for another round while the stored entries
 * remain.
 */
package net.galvelix.service.cache;

import java.util.Vector;

import net.galvelix.service.entity.DepartmentInfo;

public class LoadDepartmentTempCache {

    private Vector<DepartmentInfo> groupInfos = new  Vector<DepartmentInfo>();

    private Integer count = -1;
    /**
     * Raised by one for each entry, inside addGroupInfos.
     */
    private Integer countTemp = 0;


    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getCountTemp() {
        return countTemp;
    }

    public boolean loadFinish(){

        // Compares int values because == on two Integer objects compares references, which can
        // differ for equal values outside the small cached range.
        if(countTemp.intValue() == count.intValue()){
            count = -1;
            countTemp = 0;

            return true;
        }
        return false;
    }


    public Vector<DepartmentInfo> getGroupInfos() {
        return groupInfos;
    }

    public synchronized void addGroupInfos(DepartmentInfo groupInfo){
        countTemp++;
        groupInfos.add(groupInfo);
    }


}
