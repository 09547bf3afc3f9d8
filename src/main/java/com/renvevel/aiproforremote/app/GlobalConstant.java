/*
 * Holds shared constants: handler codes, page sizes, Intent key names, the remote server address
 * and port, download folder names, media suffixes and project paths. Two methods turn the folder
 * names into full download roots. They pick an external SD card path only when
 * StorageUtils.isUseSDCard is set, a card is present and its path is non-empty; otherwise they
 * fall back to FileUtils' SD path plus the relative folder.
 */
package com.renvevel.aiproforremote.app;

import com.renvevel.aiproforremote.activity.MainAct;
import com.renvevel.aiproforremote.function.FileUtils;
import com.renvevel.aiproforremote.util.StorageUtils;

/**
 * 静态常数表
 */
public class GlobalConstant {

    /**
     * 对应Handler
     */
    public static final int Handler_COMPLETE = 10;
    /**
     * 图片列表每页的条目个数
     */
    public static final int PicListPageSize = 20;

    /**
     * 无效值
     */
    public static final int INT_INVALID = -1;

    /**
     * 文件传输时，图片文件传输完成传递的值标记
     */
    public static final int PICTRUE_FILE_TANSFER_COMPLETELY = 1;

    /**
     * 文件传输时，文件传输失败传递的值标记
     */
    public static final int PICTRUE_FILE_TANSFER_FAILUE = 2;


    /**
     * 下载资源库的每页单元个数
     */
    public static final int PAGE_SIZE = 10;
    /**
     * 文件路径的Intent键名
     */
    public static final String KEYNAME_FILEPATH = "keyname_filepath";
    /**
     * 此Intent值为本地下载文件的ID
     */
    public static final String KEYNAME_RESOURCEID = "keyname_resource_id";
    /**
     * @Fields KEY_PLAYBACK_RESOLUTION : 回放分辨率的键名
     */
    public static final String KEY_PLAYBACK_RESOLUTION = "key_playback_resolution";
    /**
     * @Fields KEY_DOWM_RESOLUTION : 下载分辨率的键名
     */
    public static final String KEY_DOWM_RESOLUTION = "key_down_resolution";

    /**
     * 预览界面GPS信息
     */
    public static final String KEY_GPSINFO = "gpsinfo";
    /**
     * 指令控制类的控制信息
     */
    public static final String DRIVING_INDEX = "drving_index";
    /**
     * DVR连接手机热点时应当成功传递此参数
     */
    public static final String INTENT_DEVICE_NAME = "AiproForRemote_Device_Name";

    /**
     * 远程的IP地址及端口
     */
    public static final String REMOTEIPADDRESS = "203.0.113.10";
    /**
     * Stored as short, which holds up to 32767, so 8090 fits but a port above that would not.
     */
    public static final short REMOTEPORT = 8090;
    /**
     * 目录根符号“/”
     */
    public static final String CHAR_BACKSLASH = "/";
    /**
     * 视频录像文件路径
     */
    public static final String FILEDOWN_PATH = "DCIM/Camera/Prestigio road cam/";
    /**
     * Relative folders ending in a slash, like FILEDOWN_PATH, which getFileDownPath appends to
     * FileUtils' SD path.
     */
    public static final String FILEDOWN_EMER_PATH = "DCIM/Camera/Prestigio road cam/emer/";
    public static final String FILEDOWN_PATH_UPDATE = "DCIM/Camera/Prestigio road cam/update/";
    public static final String FILEDOWN_PATH_UPDATE2 = "DCIM/Camera/Prestigio road cam/update2/";
    public static final String FILEDOWN_PATH_CACHE = "DCIM/Camera/Prestigio road cam/cache/";
    public static final String DIRECOTRY_SYMBOL = "/";

    /**
     * 获得文件下载主路径
     */
    public static String getFileDownPath() {
        // Three inputs lead to two results. SD use on, with a card and a non-empty mSDCardPath,
        // gives mSDCardPath plus the app's data file folder. SD use on without a card or with an
        // empty path, and SD use off, both give FileUtils' SD path plus FILEDOWN_PATH.
        // MainAct.getAppContext is only consulted when SD use is on.
        return StorageUtils.isUseSDCard ?
                (StorageUtils.isHaveSDCard(MainAct.getAppContext()) && !StorageUtils.mSDCardPath.equals("") ?  //存在外置SD
                        (StorageUtils.mSDCardPath +"/Android/data/com.renvevel.aiproforremote.ait.prestigio/file/")
                        : FileUtils.getInstance().getSDPATH() + FILEDOWN_PATH) :
                (FileUtils.getInstance().getSDPATH() + FILEDOWN_PATH);
    }

    /**
     * 返回EmerFile的缓存路径
     *
     * @return SDCard/Android/data/com.renvevel.aiproforremote.ait.prestigio/emer/
     */
    public static String getFileDownEmerPath() {
        // Same decision as getFileDownPath, but the external-card branch ends in an emer folder
        // beside, not inside, the file folder, and the fallback uses FILEDOWN_EMER_PATH.
        return StorageUtils.isUseSDCard ?
                (StorageUtils.isHaveSDCard(MainAct.getAppContext()) && !StorageUtils.mSDCardPath.equals("") ?  //存在外置SD
                        (StorageUtils.mSDCardPath +"/Android/data/com.renvevel.aiproforremote.ait.prestigio/emer/")
                        : FileUtils.getInstance().getSDPATH() + FILEDOWN_EMER_PATH) :
                (FileUtils.getInstance().getSDPATH() + FILEDOWN_EMER_PATH);
    }

    /**
     * 离线视频文件后缀名
     */
    public static final String MEDIA_MP4_SYMBOL = ".MP4";
    /**
     * Upper- and lower-case suffixes are separate constants because Java string comparison is
     * case-sensitive.
     */
    public static final String MEDIA_MP4_SYMBOL_EX = ".mp4";
    public static final String MEDIA_JPG_SYMBOL = ".JPG";
    public static final String MEDIA_JPG_SYMBOL_EX = ".jpg";
    public static final String MEDIA_MP4_THM_SYMBOL = "_thm.MP4";

    /**
     * 空字符串，用做清空数据
     */
    public static final String STRING_EMPTY = "";

    /**
     * 项目的缓存路径
     */
    public static final String PROJECT_CACHE = "AiproForCloud/Cache/";

    /**
     * 项目的网络、设备公共文件路径
     */
    public static final String PROJECT_PATH = "AiproForCloud/";

    /**
     * 在预览界面执行拍照或获取SnapShot，执行之后保存的图片路径
     */
    public static final String SNAPSHOT_PATH = PROJECT_PATH + "SnapShot/";
    /**
     * SNAPSHOT_PATH above is a compile-time constant built from PROJECT_PATH, giving
     * AiproForCloud/SnapShot/, so it moves if PROJECT_PATH changes.
     */
    public static final String SNAPSHOT_SYMBOL = "Snapshot";
    public static final String SNAPSHOT_SUFFIX = ".jpg";

    public static final char TERMINALFLAG = 'A';//手机

    public static final char RIGHTBRACKET = '}';
    /**
     * The brace characters are the same ones JsonProduction wraps around each command. The next
     * constant is regex text: its backslashes make it match the literal pair {} when passed to a
     * regex method such as String.split.
     */
    public static final char LEFTBRACKET = '{';

    /**
     * 常规变量名
     */
    public static final String AMBA_JSON_INTERVAL = "\\{\\}";

    // 调用定位功能后返回的值,传给用户看
    public static final int MESSAGE_WHAT_GPS = 1;

    // 整型1,为以后做参考也在这里声明
    public static final int INT_ONE = 1;
    public static final int INT_ZERO = 0;

    /**
     * Broadcast action names; sender and receiver must use the same value.
     */
    public static final String BROADCAST_ADD_PRODUCT = "aiproforcloud_add_product";
    public static final String BROADCAST_GET_PRODUCT_COMPLETELY = "get_product_completely";
}
