/*
 * Fixed feature names, registration titles and the download location for update packages. Each
 * call builds a new list or array.
 */
package com.evtato.hqb.utils.constants;

import android.os.Environment;

import com.evtato.hqb.entity.VersionInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 系统常量
 */
public class SystemConstants {

    /**
     * 本应用能打开的功能，服务器的平板设置只保留其中的项
     */
    public static List<String> getAppSetList() {
        // Arrays.asList is fixed-size, so callers calling add or remove get
        // UnsupportedOperationException.
        return Arrays.asList("访客登记", "借钥匙", "大宗物品出入登记", "晚归", "晚出", "宿舍考评", "考评记录",
                "寝室考评", "寝室检查", "宿舍检查", "假期留宿名单", "宿舍花名册", "人员变动记录", "异常出入登记",
                "违章物品管理", "报到登记", "报到记录", "报修系统");
    }

    /**
     * 登记界面的标题，按登记类型取
     */
    public static String[] getFunctionTitle() {
        return new String[]{"访客登记", "借钥匙登记", "大宗物品出入登记", "晚归登记", "晚出登记", "非学生借钥匙",
                "宿舍花名册", "人员变动记录", "留宿补录", "异常出入登记", "违章物品登记"};
    }

    /**
     * 新版本安装包的保存位置
     */
    public static File getApk(VersionInfo versionInfo) {
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Version "1.2" maps to download/update_1.2.apk under external storage. The result of
        // mkdirs is not checked.
        return new File(dir, "update_" + versionInfo.getVersionName() + ".apk");
    }
}
