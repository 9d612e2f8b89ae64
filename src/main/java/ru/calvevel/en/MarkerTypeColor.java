/*
 * Marker colours with the ids sent for them, plus a reverse lookup that turns an id read back into
 * a colour.
 */
package ru.calvevel.en;

import org.jetbrains.annotations.Nullable;

/**
 * Colour of an activation marker (sent as its id; 0 means no marker).
 */
public enum MarkerTypeColor {
    GREEN(1),
    BLUE(2),
    RED(3);

    private final int id;

    MarkerTypeColor(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the colour with this id, or null for null or an unknown id.
     */
    @Nullable
    public static MarkerTypeColor getById(@Nullable Integer id) {
        // Must come first: the comparison below unboxes id and would throw on null.
        if (id == null) return null;
        // Linear scan over the three constants; 0, meaning no marker, falls through to null like 4
        // or any other unknown id.
        for (MarkerTypeColor color : values()) {
            if (color.id == id) return color;
        }
        return null;
    }
}
