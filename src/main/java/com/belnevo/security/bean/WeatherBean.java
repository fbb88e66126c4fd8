/*
 * Read-only pair of weather text and danger level, both strings, with no setters.
 */
package com.belnevo.security.bean;

/**
 * 安全天气
 */
public class WeatherBean {

    private String weather;// 天气状况
    private String level;// 危险等级

    public String getWeather() {
        return weather;
    }

    public String getLevel() {
        return level;
    }
}
