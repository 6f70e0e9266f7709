/*
 * Times a 20 s deadline from the start of run(), checking every 2 s, and calls overTime() once
 * unless close() has cleared the flag first.
 */
package net.galvelix.eb.api.runnable;

public class OverTimeRunnable implements Runnable {
    private long time;
    private boolean flag = true;
    private static long OVERTIME = 20 * 1000;
    private OverTimeLisener lisener;

    public OverTimeRunnable(OverTimeLisener lisener){
        this.lisener = lisener;
    }

    public void close(){
        flag = false;
    }

    @Override
    public void run() {
        time  = System.currentTimeMillis();
        while (flag){
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
            if(flag){
                // With 2 s checks, the first check at or past 20 s fires, which is about the tenth
                // sleep; later checks never come because run() returns.
                if(System.currentTimeMillis() - time >= OVERTIME){//超时
                    lisener.overTime();
                    return;
                }
            }else{
                return;
            }
        }
    }

    public interface OverTimeLisener{
        void overTime();
    }
}
