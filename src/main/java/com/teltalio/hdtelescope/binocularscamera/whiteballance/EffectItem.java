/*
 * Immutable pair of a camera white-balance value and its label, e.g. cloudy-daylight shown as
 * Cloudy; EffectsDialog shows the label and hands the whole item back on a tap.
 */
package com.teltalio.hdtelescope.binocularscamera.whiteballance;

/** One white-balance mode: the camera's value and the name the list shows. */
public class EffectItem {
    private final String name;
    private final String displayName;

    public EffectItem(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
}
