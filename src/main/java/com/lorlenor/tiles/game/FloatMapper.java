/*
 * Declares two operations on a float: applyScale returns nothing, and findIndex returns an int.
 */
package com.lorlenor.tiles.game;

public interface FloatMapper {
    void applyScale(float value);

    int findIndex(float value);
}
