package com.selvara.util;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.selvara.database.dao.S2iShowHistoryDto;

import java.io.File;

/**
 * 数据库配置生成类，运行此类可以自动生成ormlite_config.txt配置文件。
 */
class DatabaseUtils extends OrmLiteConfigUtil {
    /**
     * Every persisted class must be listed here before regenerating the config file.
     */
    private static final Class<?>[] classes = new Class[]{
            S2iShowHistoryDto.class
    };

    public static void main(String[] args) throws Exception {
        // The path is relative, so this must be run from a directory that is a sibling of
        // android_selvara_module.
        writeConfigFile(new File("../android_selvara_module/app/src/main/res/raw/ormlite_config.txt"), classes, false);
    }
}
