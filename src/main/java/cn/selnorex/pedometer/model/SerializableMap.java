package cn.selnorex.pedometer.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Carries one day's sleep segments, keyed by sleep state, through an Intent extra.
 */
public class SerializableMap implements Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String, List<SleepTime>> map;

    public SerializableMap(Map<String, List<SleepTime>> map) {
        this.map = map;
    }

    public Map<String, List<SleepTime>> getMap() {
        return map;
    }
}
