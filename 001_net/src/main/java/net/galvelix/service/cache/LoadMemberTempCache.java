/*
 * Collects member entries until as many have been added as the expected count, reports that
 * through loadFinish, and then rearms the counters but leaves the list intact.
 */
package net.galvelix.service.cache;

import java.util.Vector;

import net.galvelix.service.entity.MemberInfo;

public class LoadMemberTempCache {

    private Vector<MemberInfo> infos = new  Vector<>();

    /**
     * Expected number of members, which is -1 before setCount is called.
     */
    private Integer count = -1;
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

        // Both sides are unboxed, so with count -1 and countTemp 0 this is false.
        if(countTemp.intValue() == count.intValue()){
            count = -1;
            countTemp = 0;

            return true;
        }
        return false;
    }

    public Vector<MemberInfo> getMemberInfos() {
        return infos;
    }

    /**
     * Each call adds one entry and one to countTemp, keeping the two in step.
     */
    public synchronized void addMemberInfos(MemberInfo info){
        countTemp++;
        infos.add(info);
    }
}
