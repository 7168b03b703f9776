/*
 * Holds a PC host and port behind getters. The fields are package-private and not final, so code
 * in the same package can reassign them.
 */
package com.iflytek.pcconnector.message;

import java.io.Serializable;

/**
 * PC端的地址和连接端口号
 * 
 */

public final class PcInfo implements Serializable {

    /**
     * 构造函数
     * @param host PC端地址
     * @param port 端口
     */
    public PcInfo(String host, int port) {

        this.host = host;
        this.port = port;
    }

    String host;
    int port;

    /**
     * 获取PC端的地址
     * @return PC端地址
     */
    public String getHost() {
        return host;
    }

    /**
     * 获取PC端端口号
     * @return 端口号
     */
    public int getPort() {
        return port;
    }

}
