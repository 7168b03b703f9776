/*
 * Records how the last connection attempt began: by scanning, or by typing a code.
 */
package com.iflytek.pcconnector;

enum ConnectMode {
    SCAN,
    INPUT_CODE
}
