package com.weltarix.recadascommunicator.bean;

/**
 * workType 0 and type 0 are also the values of a freshly built instance.
 */
public class CommunicateModuleData {
    //当前工作模式 0：2G/3G; 1:4G
    public int workType;

    //当前信令质量 0~31,数字越大信号质量越好
    public String signal;

    //网络速度
    public String netSpeed;

    //2G/3G/4G 网络类型
    public int type;

    //是否处于漫游状态
    public int roam;
}
