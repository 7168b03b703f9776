/*
 * Decides, from a command name and a numeric type, whether a request uses the gzip-and-XOR body
 * format that UpdateChecker applies instead of DES.
 */
package com.iflytek.update.request;

/**
 * 根据不同的请求类型参数判断是否为特殊请求<br>
 * 
 * 
 */
public final class RequestFilter
{
    /**
     * 判断是否为特殊请求<br>
     * 
     * @param param 请求参数
     * @return 如果是特殊请求，返回true，否则返回false
     */
    public static boolean isSpecialRequest(final String param, final int type)
    {
        boolean isSpecial = false;
        
        // A null param always yields false whatever the type. Otherwise ("logctrl", 48) is special
        // while ("logctrl", 9) is not, and "downres" or any name ending in "getopfacade" matches
        // for every type.
        if (param != null)
        {
            // 以下请求默认为特殊请求：
            // 1. param为downres;
            // 2. param以getopfacade结尾;
            // 3. param为upuserdata且type为9;
            // 4. param为downuserdata且type为8;
            // 5. param为logctrl且type为48;
            if (param.equals("downres") || param.endsWith("getopfacade")
                || ((param.equals("upuserdata") && type == 9))
                || (param.equals("downuserdata") && type == 8)
                || (param.equals("logctrl") && type == 48) )
            {
                isSpecial = true;
            }
            else
            {
                isSpecial = false;
            }
        }
        
        return isSpecial;
    }
}
