/*
 * Singleton holding the latest device state in memory only: work type, speed, seven ADAS
 * parameters and heartbeat data. Nothing here is persisted or synchronized.
 */
package com.weltarix.recadascommunicator.manager;

import com.weltarix.recadascommunicator.bean.HeartBeatData;

public class RecadasState {
    private static RecadasState instance;

    private int workType = 0;
    private int speed = 0;

    /**
     * Indexes 0 to 6 are valid. Any other index makes the getter or setter throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] adasParams = new int[7];
    private HeartBeatData mHeartBeatData ;

    private RecadasState(){
        // Starts with a default object, so getmHeartBeatData is non-null until a caller stores
        // null.
        mHeartBeatData = new HeartBeatData();
    }
    public static RecadasState getInstance(){
        if (instance == null)
            instance = new RecadasState();
        return instance;
    }

    public int getAdasParams(int i) {
        return adasParams[i];
    }

    public int getSpeed() {
        return speed;
    }

    public int getWorkType() {
        return workType;
    }

    public HeartBeatData getmHeartBeatData() {
        return mHeartBeatData;
    }


    public void setAdasParams(int i, int adasParams) {
        this.adasParams[i] = adasParams;
    }
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public void setmHeartBeatData(HeartBeatData mHeartBeatData) {
        this.mHeartBeatData = mHeartBeatData;
    }
}
