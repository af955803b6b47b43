package com.dorvador.ofdview.document.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the plain stand-in for the vendor's native OFD engine, which can't be had: the settings
 * Document hands to Dom.Init, as a map that becomes its JSON.
 */
public class Config {
    public enum LogLevel {
        DEBUG
    }

    private final Map<String, Object> data = new HashMap<>();

    public void setUseDefaultLogger(boolean useDefaultLogger) {
        data.put("UseDefaultLogger", useDefaultLogger);
    }

    public void license(String workingPath, String license, String licenseValue) {
        Map<String, Object> map = new HashMap<>();
        map.put("WorkingPath", workingPath);
        map.put("License", license);
        map.put("LicenseValue", licenseValue);
        data.put("License", map);
    }

    public void signature(String oesPluginPath, String version) {
        Map<String, Object> map = new HashMap<>();
        map.put("PluginPath", oesPluginPath);
        map.put("Version", version);
        data.put("Signature", map);
    }

    public void log(LogLevel level, boolean enabled) {
        Map<String, Object> map = new HashMap<>();
        map.put("Level", level.name());
        map.put("Enabled", enabled);
        data.put("Log", map);
    }

    public Map<String, Object> data() {
        return data;
    }
}
