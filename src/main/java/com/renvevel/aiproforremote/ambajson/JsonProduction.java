/*
 * Builds the text of JSON commands for the device by string concatenation: each builder turns
 * "key":value pairs from getKeyValue into one comma-joined line, and addJsonShell wraps it in
 * braces. All builders read one static token, mTokenNumber, which either constructor or
 * setJsonToken sets. The start-session message always sends token 0. The other command builders
 * need a token other than -1; without one they log an error and return null, while the
 * session-holder reply sends whatever token is stored. A nested MD5 helper turns a string's UTF-8
 * bytes into a 32-character lowercase hex digest.
 */
package com.renvevel.aiproforremote.ambajson;

import com.renvevel.aiproforremote.app.Application;

import java.security.MessageDigest;

/**
 *
 * Json数据封装类
 */
public class JsonProduction {

    /**Tag*/
    private static final String                             TAG                     = "Aipro-AmbaJsonObject";

    /**
     * Sends error text to Application.Loge under TAG; the builders call it just before returning
     * null for a missing session.
     */
    private static void Loge(String log) {
        Application.Loge(TAG, log);
    }


    /**返回成功码*/
    public static final int SUCCESS_RETURNVALUE             = 0;
    /**默认TOKEN值*/
    public static final int DEFAULT_TOKENNUMBER             = 0;
    /**未建立会话时的TOKEN值*/
    public static final int INVALID_TOKENNUMBER             = -1;

    /**
     * One static token is shared by every caller. INVALID_TOKENNUMBER (-1) marks "no session", and
     * the session-bound builders then return null. Any constructor call overwrites it for all
     * users.
     */
    public static int       mTokenNumber;

    /**左大括号*/
    public static final String                              JSONSHELLBEFOR          = "{";
    /**右大括号*/
    public static final String                              JSONSHELLAFTER          = "}";
    /**逗号*/
    public static final String                              JSONINTERVAL            = ",";
    /**冒号*/
    public static final String                              JSONLINK                = ":";
    /** " */
    public static final String                              JSONSTRINGSYMBOL        = "\"";

    /**
     * 初始化是将TOKEN赋值
     */
    public JsonProduction() {
        // Resets the shared token, so after new JsonProduction() every session-bound builder
        // returns null until setJsonToken or the int constructor stores a real token.
        mTokenNumber = INVALID_TOKENNUMBER;
    }

    /**
     * 初始化是将TOKEN赋值
     *
     * @param token
     */
    public JsonProduction(final int token) {
        // Has the same effect as setJsonToken; the value is static, so it replaces the token for
        // every caller, not just this instance.
        mTokenNumber = token;
    }

    /**
     * 组装回复设备的Json串
     *
     * @return 格式化Json串，包含rval、msg_id、token
     */
    public static String getReplySessionHolder() {

        // Example: with token 7 the result is {"rval":0,"msg_id":M,"token":7}, M being
        // MSGID_QUERY_SESSION_HOLDER; there is no session check, so with no session the token
        // reads -1.
        String sendMessage = getKeyValue("rval", SUCCESS_RETURNVALUE) + JSONINTERVAL
                + getKeyValue("msg_id", AmbaJsonCommand.MSGID_QUERY_SESSION_HOLDER) + JSONINTERVAL + getKeyValue("token", mTokenNumber);
        sendMessage = addJsonShell(sendMessage);
        return sendMessage;
    }

    /**
     * The field starts at Java's default 0, not -1, so until a constructor or this setter runs,
     * the session check passes and commands go out with token 0.
     */
    public static void setJsonToken(int jsonToken) {
        mTokenNumber = jsonToken;
    }


    /**
     * 建立会话的Json串组装
     *
     * @return 格式化Json串
     */
    public static String getSessionJsonContent() {
        // Sends DEFAULT_TOKENNUMBER (0) and skips the session check, since this message is what
        // starts a session; the result is {"token":0,"msg_id":S}, with S the start-session id.
        String sendMessage = getKeyValue("token", DEFAULT_TOKENNUMBER) + JSONINTERVAL
                + getKeyValue("msg_id", AmbaJsonCommand.MSGID_START_SESSION);
        sendMessage = addJsonShell(sendMessage);
        return sendMessage;
    }

    /**
     * 组装带type和param的Json串，未建立会话时返回null
     *
     * @param iMsgId     当前msgId
     * @param strFirst   第一个值
     * @param strSecond  第二个值
     * @param bTypeFirst 为true时第一个值作为type，否则作为param
     * @return 格式化Json串
     */
    public static String getJsonContent(int iMsgId, String strFirst, String strSecond,
                                              boolean bTypeFirst) {
        String resultString = null;
        String tempString;
        // Only -1 counts as no session; 0 or any other value passes and is sent as the token.
        if(mTokenNumber==INVALID_TOKENNUMBER) {
            Loge("Your not create session to AmbaDevice, please set correct!");
            return resultString;
        }
        // The flag only chooses which key each string gets: for msg id 3 with "a" and "b", true
        // gives {"token":T,"msg_id":3,"type":"a","param":"b"} and false gives
        // "param":"a","type":"b" in that order.
        if (bTypeFirst) {
            tempString = getKeyValue("token", mTokenNumber) + JSONINTERVAL
                    + getKeyValue("msg_id", iMsgId) + JSONINTERVAL + getKeyValue("type", strFirst)
                    + JSONINTERVAL + getKeyValue("param", strSecond);
        } else {
            tempString = getKeyValue("token", mTokenNumber) + JSONINTERVAL
                    + getKeyValue("msg_id", iMsgId) + JSONINTERVAL + getKeyValue("param", strFirst)
                    + JSONINTERVAL + getKeyValue("type", strSecond);
        }
        resultString = addJsonShell(tempString);
        return resultString;
    }

    /**
     * 组装带type或param的Json串，未建立会话时返回null
     *
     * @param iMsgId     当前msgId
     * @param strParam   串
     * @param bType      为true时作为type，否则作为param
     * @return 格式化Json串
     */
    public static String getJsonContent(int iMsgId, String strParam, boolean bType) {
        String resultString = null;
        String tempString;
        if(mTokenNumber==INVALID_TOKENNUMBER) {
            Loge("Your not create session to AmbaDevice, please set correct!");
            return resultString;
        }
        // With msg id 3 and "x", true yields {"token":T,"msg_id":3,"type":"x"} and false gives the
        // same with "param":"x".
        if (bType) {
            tempString = getKeyValue("token", mTokenNumber) + JSONINTERVAL
                    + getKeyValue("msg_id", iMsgId) + JSONINTERVAL + getKeyValue("type", strParam);
        } else {
            tempString = getKeyValue("token", mTokenNumber) + JSONINTERVAL
                    + getKeyValue("msg_id", iMsgId) + JSONINTERVAL + getKeyValue("param", strParam);
        }
        resultString = addJsonShell(tempString);
        return resultString;

    }

    /**
     * 只含token和msg_id的Json串，未建立会话时返回null
     *
     * @param iMsgId     当前msgId
     * @return 格式化Json串
     */
    public static String getJsonContent(int iMsgId) {
        String resultString = null;
        String tempString;
        if(mTokenNumber==INVALID_TOKENNUMBER) {
            Loge("Your not create session to AmbaDevice, please set correct!");
            return resultString;
        }
        // Smallest command form: for msg id 3 and token 7 the result is {"token":7,"msg_id":3}.
        tempString = getKeyValue("token", mTokenNumber) + JSONINTERVAL
                + getKeyValue("msg_id", iMsgId);
        resultString = addJsonShell(tempString);
        return resultString;
    }

    /**
     * 获取要传输文件的串组装
     *
     * @param strFileName 需要传输的文件路径及文件名
     * @return 组装的完成串
     */
    public static String getJsonContentGetFile(String strFileName) {
        String resultString = null;
        String tempString;
        if(mTokenNumber==INVALID_TOKENNUMBER) {
            Loge("Your not create session to AmbaDevice, please set correct!");
            return resultString;
        }
        // fetch_size and offset are always 0 here and the token comes last; only the path in param
        // varies, placed inside quotes as given.
        tempString = getKeyValue("fetch_size", 0) + JSONINTERVAL
                + getKeyValue("msg_id", AmbaJsonCommand.MSGID_GET_FILE) + JSONINTERVAL
                + getKeyValue("offset", 0) + JSONINTERVAL
                + getKeyValue("param", strFileName) + JSONINTERVAL
                + getKeyValue("token", mTokenNumber);
        resultString = addJsonShell(tempString);
        return resultString;
    }

    /**
     * 给设备发送指令，准备传输文件，组装PUTFILE的串
     *
     * @param md5
     * @param strFileName
     * @param fileSize
     * @return
     */
    public static String getJsonContentPutFile(String md5, String strFileName, long fileSize) {
        String resultString = null;
        String tempString;
        if(mTokenNumber==INVALID_TOKENNUMBER) {
            Loge("Your not create session to AmbaDevice, please set correct!");
            return resultString;
        }
        // The size goes through the long overload, so sizes past the int range keep their value;
        // md5 is quoted as passed, so a null argument is sent as the text "null".
        tempString = getKeyValue("size", fileSize) + JSONINTERVAL
                + getKeyValue("msg_id", AmbaJsonCommand.MSGID_PUT_FILE) + JSONINTERVAL
                + getKeyValue("offset", 0) + JSONINTERVAL
                + getKeyValue("param", strFileName) + JSONINTERVAL
                + getKeyValue("token", mTokenNumber) + JSONINTERVAL
                + getKeyValue("md5sum", md5);
        resultString = addJsonShell(tempString);
        return resultString;
    }

    /**
     * 结果字符串包装成Json串
     *
     * @param strJsonContent 内容
     * @return 组装的完整 jsonstring 包括了｛｝
     */
    static String addJsonShell(String strJsonContent) {
        // Expects content already joined with commas and adds only the outer braces; e.g.
        // "token":7 becomes {"token":7}.
        return JSONSHELLBEFOR + strJsonContent + JSONSHELLAFTER;
    }

    /**
     * @param strKeyName
     * @param iValue
     * @return
     */
    public static String getKeyValue(String strKeyName, int iValue) {
        // Numbers are written without quotes, e.g. ("msg_id", 3) gives "msg_id":3.
        return addStringSymbol(strKeyName) + JSONLINK + iValue;
    }

    /**
     * Needed for file sizes: 3000000000 exceeds int but prints here as "size":3000000000.
     */
    public static String getKeyValue(String strKeyName, long iValue) {
        return addStringSymbol(strKeyName) + JSONLINK + iValue;
    }

    /**
     * @param strKeyName
     * @param strValue
     * @return
     */
    static String getKeyValue(String strKeyName, String strValue) {
        // Quotes both sides; Java string concatenation turns a null strValue into "null" inside
        // quotes, not a JSON null.
        return addStringSymbol(strKeyName) + JSONLINK + addStringSymbol(strValue);
    }

    /**
     * 给传送到设备的段加上双引号
     *
     * @param strKeyName 需要加上双引号的字符串
     * @return 双引号里的字符串
     */
    static String addStringSymbol(String strKeyName) {
        // Adds one double quote on each side and leaves the inside unchanged, e.g. msg_id becomes
        // "msg_id".
        return JSONSTRINGSYMBOL + strKeyName + JSONSTRINGSYMBOL;
    }


    /**MD5摘要计算*/
    public static class MD5 {
        /**
         * Returns 32 lowercase hex characters for the MD5 of the input's UTF-8 bytes, or null when
         * the input is null or when digest setup or encoding throws.
         */
        public static String ecodeByMD5(String originstr) {
            // 用来将字节转换成 16 进制表示的字符
            char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            String resultString = null;
            try {
                if (originstr != null) {

                    MessageDigest md = MessageDigest.getInstance("MD5");
                    // Encoding as UTF-8 makes the digest independent of the platform's default
                    // charset.
                    byte[] source = originstr.getBytes("utf-8");
                    md.update(source);
                    // MD5 的计算结果是一个 128 位的长整数，
                    // 用字节表示就是 16 个字节
                    byte tmp[] = md.digest();
                    // 每个字节用 16 进制表示的话，使用两个字符，
                    // 所以表示成 16 进制需要 32 个字符
                    char str[] = new char[16 * 2];
                    // 表示转换结果中对应的字符位置
                    int k = 0;
                    // 从第一个字节开始，对 MD5 的每一个字节转换成 16 进制字符的转换
                    for (int i = 0; i < 16; i++) {
                        // 取第 i 个字节
                        byte byte0 = tmp[i];
                        // 取字节中高 4 位的数字转换
                        str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                        // 取字节中低 4 位的数字转换
                        str[k++] = hexDigits[byte0 & 0xf];
                    }
                    // 换后的结果转换为字符串
                    resultString = new String(str);
                }
            } catch (Exception e) {
                // The exception is only printed; resultString stays null, and that is what callers
                // get.
                e.printStackTrace();
            }
            return resultString;
        }
    }
}
