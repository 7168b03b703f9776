package com.iflytek.pcconnector.message;

import java.io.Serializable;

/**
 * PC端的名称和连接端口号
 * 
 */

public final class PcInfo implements Serializable {

    /**
     * 构造函数
     * @param name PC端名称
     * @param port 端口
     */
    public PcInfo(String name, int port) {

        this.name = name;
        this.port = port;
    }

    String name;
    int port;

    /**
     * 获取PC端的名称
     * @return PC端昵称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取PC端端口号
     * @return 端口号
     */
    public int getPort() {
        return port;
    }

}
