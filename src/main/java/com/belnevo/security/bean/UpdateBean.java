/*
 * Read-only update record: version, type, description and file address, all strings. A type of "1"
 * marks a forced update, so callers compare strings, not numbers.
 */
package com.belnevo.security.bean;

/**
 * 版本更新信息
 */
public class UpdateBean {

    private String version;// 最新版本号
    private String type;// "1"为强制更新
    private String desc;// 更新说明
    private String file;// 安装包下载地址

    public String getVersion() {
        return version;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public String getFile() {
        return file;
    }
}
