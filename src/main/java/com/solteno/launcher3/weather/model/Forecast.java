package com.solteno.launcher3.weather.model;

import java.util.Date;

/**
 * One day of the server's forecast; date is in epoch seconds.
 */
public class Forecast {
    String day;
    long date;
    int low;
    int high;
    int code;

    public String getForecastDay() {
        return day;
    }

    public Date getForecastDate() {
        return new Date(date * 1000L);
    }

    public int getForecastTempLow() {
        return low;
    }

    public int getForecastTempHigh() {
        return high;
    }

    public int getForecastCode() {
        return code;
    }
}
