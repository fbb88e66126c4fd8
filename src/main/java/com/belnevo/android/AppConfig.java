package com.belnevo.android;

/**
 * 该类包含应用程序的一些配置标记
 */
public final class AppConfig {
    /**
     * 是否开启debug模式
     */
    public static final boolean DEBUG = false;

    /**
     * 版本号
     */
    public static final int VERSION_CODE = 11;

    /**
     * 应用程序包名
     */
    public static final String PACKAGE_NAME =
            "com.belnevo.android";

    /**
     * 构建类型
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 构建渠道
     */
    public static final String FLAVOR = "";

    /**
     * 版本名称
     */
    public static final String VERSION_NAME = "1.7";

}
