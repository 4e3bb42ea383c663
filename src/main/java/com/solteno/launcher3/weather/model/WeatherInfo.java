package com.solteno.launcher3.weather.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The weather server's answer, as Gson reads it.
 */
public class WeatherInfo {
    Location location;
    @SerializedName("current_observation")
    Observation observation;
    List<Forecast> forecasts;

    static class Location {
        String city;
    }

    static class Observation {
        Wind wind;
        Atmosphere atmosphere;
        Astronomy astronomy;
        Condition condition;
    }

    static class Wind {
        String speed;
    }

    static class Atmosphere {
        String humidity, visibility, pressure, rising;
    }

    static class Astronomy {
        String sunrise, sunset;
    }

    static class Condition {
        String text;
        int code;
        int temperature;
    }

    public String getLocationCity() {
        return location.city;
    }

    public String getCurrentText() {
        return observation.condition.text;
    }

    public int getCurrentCode() {
        return observation.condition.code;
    }

    public int getCurrentTemp() {
        return observation.condition.temperature;
    }

    public String getAtmosphereHumidity() {
        return observation.atmosphere.humidity;
    }

    public String getAtmosphereVisibility() {
        return observation.atmosphere.visibility;
    }

    public String getAtmosphereRising() {
        return observation.atmosphere.rising;
    }

    public String getAtmospherePressure() {
        return observation.atmosphere.pressure;
    }

    public String getAstronomySunrise() {
        return observation.astronomy.sunrise;
    }

    public String getAstronomySunset() {
        return observation.astronomy.sunset;
    }

    public String getWindSpeed() {
        return observation.wind.speed;
    }

    public List<Forecast> getForecastInfoList() {
        return forecasts;
    }
}
