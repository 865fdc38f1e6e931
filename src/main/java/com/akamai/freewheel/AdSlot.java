package com.akamai.freewheel;

/**
 * A temporal ad slot an app asks FreeWheel for: its name (the slot's custom id), its type
 * ({@link FWAdComponent#PREROLL}, {@link FWAdComponent#MIDROLL} or {@link FWAdComponent#POSTROLL})
 * and its time position in the content, in seconds.
 */
public class AdSlot {

    private final String name;
    private final String type;
    /**
     * Seconds from the start of the content. It is a double so that fractional positions keep
     * their value.
     */
    private final double time;

    public AdSlot(String name, String type, double time) {
        this.name = name;
        this.type = type;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public double getTime() {
        return time;
    }
}
