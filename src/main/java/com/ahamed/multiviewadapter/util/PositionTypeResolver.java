/*
 * Static checks that read an item's position-type int as bit flags plus three exact values (16,
 * 32, 64) to tell which edges of a grid the item touches.
 */
package com.ahamed.multiviewadapter.util;

public class PositionTypeResolver {

    public static boolean isItemOnBottomEdge(int itemPositionType) {
        // Example: type 9 sets bits 1 and 8, so it is on the bottom and left edges but not top or
        // right; type 16 is top, left and right.
        return (itemPositionType & 8) == 8 ||
                itemPositionType == 64;
    }

    public static boolean isItemOnTopEdge(int itemPositionType) {
        return itemPositionType == 16 ||
                (itemPositionType & 2) == 2;
    }

    public static boolean isItemOnLeftEdge(int itemPositionType) {
        return (itemPositionType & 1) == 1 ||
                itemPositionType == 16 ||
                itemPositionType == 32 ||
                itemPositionType == 64;
    }

    public static boolean isItemOnRightEdge(int itemPositionType) {
        return (itemPositionType & 4) == 4 ||
                itemPositionType == 16 ||
                itemPositionType == 32 ||
                itemPositionType == 64;
    }
}
