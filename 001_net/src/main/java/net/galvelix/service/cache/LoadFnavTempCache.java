/*
 * Gathers FnavInfo entries and tells the caller when the expected number has arrived, then rearms
 * its counters for another load.
 */
package net.galvelix.service.cache;

import java.util.Vector;

import net.galvelix.service.entity.FnavInfo;

public class LoadFnavTempCache {

    private Vector<FnavInfo> fnavInfos = new  Vector<FnavInfo>();

    /**
     * Stays -1 until setCount is called, so loadFinish returns false while countTemp is zero or
     * more.
     */
    private int count = -1;

    private int countTemp = 0;

    public int getCountTemp() {
        return countTemp;
    }

    public int getCount() {
        return count;
    }

    public boolean loadFinish(){

        // With setCount(0) and no adds, this holds at once.
        if(countTemp == count){
            count = -1;
            countTemp = 0;

            return true;
        }
        return false;
    }

    public void setCount(int count){

        this.count = count;
    }

    public Vector<FnavInfo> getFnavInfos() {
        return fnavInfos;
    }

    public synchronized  void  addFnavInfo(FnavInfo fnavInfo){
        countTemp++;
        fnavInfos.add(fnavInfo);
    }


}
