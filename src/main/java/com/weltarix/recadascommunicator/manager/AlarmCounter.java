/*
 * Persistent alarm counters kept in the app's default SharedPreferences: one int per alarm kind,
 * plus a string holding when counting last restarted. It also keeps an in-memory list of
 * AlarmData, which is not persisted. init(Context) must run before any getter or setter, because
 * the preferences field stays null until then. Getters return 0 for counters never stored.
 * clearCount zeroes every counter key, stamps the current time and empties the list.
 */
package com.weltarix.recadascommunicator.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weltarix.recadascommunicator.bean.AlarmData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlarmCounter {
    public static String TAG = "AlarmCounter";
    private static AlarmCounter counter;
    private ArrayList<AlarmData> alarmDatas = new ArrayList<>();
    private SharedPreferences sp;
    /**
     * These strings are the stored preference keys. Changing one makes its old stored count
     * unreadable, and that getter falls back to 0.
     */
    private static String DANAGEROUS1 = "danagerous1";
    private static String DANAGEROUS2 = "danagerous2";
    private static String FATIGUE = "fatigue";
    private static String YAWN = "yawn";
    private static String BELT = "belt";
    private static String CALL = "call";
    private static String SMOKE = "smoke";
    private static String NO_DRIVER = "no_driver";
    private static String DEPARTURE = "departure";
    private static String TIRED_CAREFULLY = "tired_carefully";
    private static String DRIVE_CAREFULLY = "drive_carefully";
    private static String LOOK_FORWARD = "look_forward";
    private static String DRIVER_ABNORMAL = "driver_abnormal";
    private static String INFRARED_BLOCKING = "infrared_blocking";
    private static String OVER_SPEED = "over_speed";
    private static String VIRTUAL_BUMPER = "virtual_bumper";
    private static String COUNT_TIME = "count_time";
    private AlarmCounter(){

    }
    public static AlarmCounter getInstance(){
        if (counter == null)
            counter = new AlarmCounter();
        return counter;
    }

    /**
     * Added only to the in-memory list, so entries are lost when the process ends, unlike the
     * counters.
     */
    public void addAlarmDatas(AlarmData data){
        alarmDatas.add(data);
    }

    /**
     * Each setter opens and applies its own editor, so this makes seventeen separate writes rather
     * than one batch.
     */
    public void clearCount(){
        //计数清零,也包括总datas中的数据
        setBeltCount(0);
        setCallCount(0);
        setDangerous1Count(0);
        setDangerous2Count(0);
        setYawnCount(0);
        setDepartureCount(0);
        setDriveCarefullyCount(0);
        setFatigueCount(0);
        setLookForwardCount(0);
        setNoDriverCount(0);
        setSmokeCount(0);
        setTiredCarefullyCount(0);
        setCountTime(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
        setDriverAbnormalCount(0);
        setInfraredBlockingCount(0);
        setOverSpeedCount(0);
        setVirtualBumperCount(0);
        alarmDatas.clear();
    }

    /**
     * Returns the live list itself, so callers that change it change the counter's data.
     */
    public ArrayList<AlarmData> getAlarmDatas() {
        return alarmDatas;
    }

    public int getBeltCount(){
        return sp.getInt(BELT, 0);
    }

    public int getCallCount(){
        return sp.getInt(CALL, 0);
    }

    public String getCountTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // Until clearCount or setCountTime has stored a value, the fallback is the current minute,
        // so repeated calls can return different times.
        return sp.getString(COUNT_TIME, sdf.format(new Date()));
    }
    public int getDangerous1Count(){
        return sp.getInt(DANAGEROUS1, 0);
    }
    public int getDangerous2Count(){
        return sp.getInt(DANAGEROUS2,0);
    }
    public int getDepartureCount(){
        return sp.getInt(DEPARTURE,0);
    }
    public int getDriveCarefullyCount(){
        return sp.getInt(DRIVE_CAREFULLY, 0);
    }
    public int getDriverAbnormalCount(){
        return sp.getInt(DRIVER_ABNORMAL, 0);
    }

    public int getFatigueCount(){
        return sp.getInt(FATIGUE, 0);
    }
    public int getInfraredBlockingCount(){
        return sp.getInt(INFRARED_BLOCKING,0);
    }
    public int getLookForwardCount(){
        return sp.getInt(LOOK_FORWARD, 0);
    }
    public int getNoDriverCount(){
        return sp.getInt(NO_DRIVER, 0);
    }
    public int getOverSpeedCount(){
        return sp.getInt(OVER_SPEED,0);
    }
    public int getSmokeCount(){
        return sp.getInt(SMOKE, 0);
    }
    public int getTiredCarefullyCount(){
        return sp.getInt(TIRED_CAREFULLY,0);
    }
    public int getVirtualBumperCount(){
        return sp.getInt(VIRTUAL_BUMPER,0);
    }
    public int getYawnCount(){
        return sp.getInt(YAWN,0);
    }

    /**
     * Only the first context given is used; later calls keep the preferences already obtained.
     */
    public void init(Context context){
        if (sp == null){
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so the
     * getters see the new value immediately.
     */
    public void setBeltCount(int count){
        sp.edit().putInt(BELT, count).apply();
    }

    public void setCallCount(int count){
        sp.edit().putInt(CALL, count).apply();
    }

    /**
     * Despite the parameter name, this stores the time text, in the same format that clearCount
     * uses.
     */
    public void setCountTime(String count){
        sp.edit().putString(COUNT_TIME, count).apply();
    }

    public void setDangerous1Count(int count){
        sp.edit().putInt(DANAGEROUS1, count).apply();
    }
    public void setDangerous2Count(int count){
        sp.edit().putInt(DANAGEROUS2, count).apply();
    }
    public void setDepartureCount(int count){
        sp.edit().putInt(DEPARTURE, count).apply();
    }
    public void setDriveCarefullyCount(int count){
        sp.edit().putInt(DRIVE_CAREFULLY, count).apply();
    }
    public void setDriverAbnormalCount(int count){
        sp.edit().putInt(DRIVER_ABNORMAL, count).apply();
    }

    public void setFatigueCount(int count){
        sp.edit().putInt(FATIGUE, count).apply();
    }
    public void setInfraredBlockingCount(int count){
        sp.edit().putInt(INFRARED_BLOCKING, count).apply();
    }
    public void setLookForwardCount(int count){
        sp.edit().putInt(LOOK_FORWARD, count).apply();
    }
    public void setNoDriverCount(int count){
        sp.edit().putInt(NO_DRIVER,count).apply();
    }
    public void setOverSpeedCount(int count){
        sp.edit().putInt(OVER_SPEED, count).apply();
    }
    public void setSmokeCount(int count){
        sp.edit().putInt(SMOKE, count).apply();
    }
    public void setTiredCarefullyCount(int count){
        sp.edit().putInt(TIRED_CAREFULLY,count).apply();
    }
    public void setVirtualBumperCount(int count){
        sp.edit().putInt(VIRTUAL_BUMPER,count).apply();
    }
    public void setYawnCount(int count){
        sp.edit().putInt(YAWN,count).apply();
    }
}
