/*
 * Immutable holder that EffectsDialog reads once to build its rows and mark the selected one; rows
 * are matched by position, so -1 or an index past the end marks no row.
 */
package com.teltalio.hdtelescope.binocularscamera.whiteballance;

import java.util.List;

/** The items of the list and the index of the current one (-1 for none). */
public class EffectsContainer {
    private final List<EffectItem> items;
    private final int selectedIndex;

    public EffectsContainer(List<EffectItem> items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public List<EffectItem> getItems() {
        return items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
