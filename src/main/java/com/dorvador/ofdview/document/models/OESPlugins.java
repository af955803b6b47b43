/*
 * Wraps the plugin name list, which starts empty; getOesName returns the list itself, so callers'
 * changes show here.
 */
package com.dorvador.ofdview.document.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the e-seal (OES) plugins the engine has registered.
 */
public class OESPlugins {
    private List<String> OesName = new ArrayList<>();

    public List<String> getOesName() {
        return OesName;
    }
}
