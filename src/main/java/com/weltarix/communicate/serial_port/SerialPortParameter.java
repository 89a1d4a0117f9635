package com.weltarix.communicate.serial_port;

import com.weltarix.communicate.CommParameter;

/**
 * Settings for SerialPortEngine: the device path and the baud rate.
 */
public class SerialPortParameter extends CommParameter {
    public String path;//串口路径
    public int baudRate = 115200;//波特率 默认115200


    @Override
    public void initFromFile(String filePath) {

    }
}
