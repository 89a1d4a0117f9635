package com.weltarix.recadascommunicator.bean;

/**
 * A freshly built instance reads as: platform ready, no GPS, no CAN, SD card abnormal, ADAS and
 * BSD cameras normal, 4G connection abnormal.
 */
public class HeartBeatData {
    //心跳数据
    //0表示准备好，1表示忙
    public int platformStatus;

    //产品侧gps状态，0无信号 1有信号
    public int gps;

    //产品侧can工作状态 0 无信号 1有信号
    public int can;

    //sdcard状态 0 异常 1 正常
    public int sdcard;

    //车速
    public int speed;

    //摄像头的工作状态
    public int dsmCamera;

    //adas 摄像头工作状态 0:正常,1:无图像,2:遮挡或镜头污损
    public int adasCamera;

    //bsd 摄像头工作状态 0:正常,1:无图像,2:遮挡或镜头污损
    public int bsdCamera;

    //左声光报警器的状态 0：异常， 1：正常
    public int leftLight;

    //右声光报警器的状态 0：异常， 1：正常
    public int rightLight;

    //4G 工作状态，目前应该是USB连接，如果连接心跳认为正常 0 连接异常 1 正常
    public int net4G;

    //视频信号状态 0:黑屏  1:彩屏
    public int cvbs;
}
