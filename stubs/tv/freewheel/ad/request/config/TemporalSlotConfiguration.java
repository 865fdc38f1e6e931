// Stand-in for the FreeWheel AdManager SDK's TemporalSlotConfiguration: a slot asked for, by id, ad unit and time (s).
package tv.freewheel.ad.request.config;

public class TemporalSlotConfiguration {

    private final String customId;
    private final String adUnit;
    private final double timePosition;

    public TemporalSlotConfiguration(String customId, String adUnit, double timePosition) {
        this.customId = customId;
        this.adUnit = adUnit;
        this.timePosition = timePosition;
    }

    public String getCustomId() {
        return customId;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public double getTimePosition() {
        return timePosition;
    }

    @Override
    public String toString() {
        return "slot " + customId + " " + adUnit + " at " + timePosition + " s";
    }
}
