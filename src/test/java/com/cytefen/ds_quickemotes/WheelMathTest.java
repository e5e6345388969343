/*
 * Tests WheelLayout.sectorAt, which maps a point to a sector index or -1, by radius and by angle,
 * plus its clamping of the sector count and the narrow ring's outer edge. It also tests
 * WheelAnim.mulAlpha's scaling and clamping of a colour's alpha byte.
 */
package com.cytefen.ds_quickemotes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cytefen.ds_quickemotes.client.anim.WheelAnim;
import com.cytefen.ds_quickemotes.client.wheel.WheelLayout;

import org.junit.jupiter.api.Test;

/** The wheel's geometry and alpha rules. */
class WheelMathTest {
    /**
     * Places the point 60 units from the centre, inside the ring of a radius-100 wheel; 0 degrees
     * lies on +x and positive angles turn toward +y.
     */
    private static int sectorAtDegrees(WheelLayout layout, double degrees) {
        double radians = Math.toRadians(degrees);
        return layout.sectorAt(60 * Math.cos(radians), 60 * Math.sin(radians));
    }

    @Test
    void centreHoleAndBeyondTheOuterEdgeHitNoSector() {
        WheelLayout layout = new WheelLayout(100, 4);
        // For radius 100 the hole reaches 30 (30 misses, 31 hits), and the outer edge counts as
        // inside up to 100 but not 100.5.
        assertEquals(-1, layout.sectorAt(0, 0));
        assertEquals(-1, layout.sectorAt(30, 0));
        assertEquals(0, layout.sectorAt(31, 0));
        assertEquals(0, layout.sectorAt(100, 0));
        assertEquals(-1, layout.sectorAt(100.5, 0));
    }

    @Test
    void seamAndNegativeAnglesFoldToTheirSector() {
        WheelLayout layout = new WheelLayout(100, 4);
        // With 4 sectors of 90 degrees centred on 0, sector 0 spans -45 to 45, so -100 folds to
        // 270 in sector 3, and -179 and 180 fall in sector 2.
        assertEquals(0, sectorAtDegrees(layout, -44));
        assertEquals(0, sectorAtDegrees(layout, 44));
        assertEquals(1, sectorAtDegrees(layout, 46));
        assertEquals(3, sectorAtDegrees(layout, -100));
        assertEquals(2, sectorAtDegrees(layout, -179));
        assertEquals(2, sectorAtDegrees(layout, 180));
    }

    @Test
    void sectorCountIsClampedToOneThroughTen() {
        // A count of 0 clamps to 1, so every angle hits sector 0; 15 clamps to 10 sectors of 36
        // degrees, giving 180/36 = 5 and -36 (324) giving 9.
        assertEquals(0, sectorAtDegrees(new WheelLayout(100, 0), 180));
        WheelLayout many = new WheelLayout(100, 15);
        assertEquals(5, sectorAtDegrees(many, 180));
        assertEquals(9, sectorAtDegrees(many, -36));
    }

    @Test
    void narrowRingEndsNearSixTenthsOfTheRadius() {
        WheelLayout narrow = new WheelLayout(100, 4, true);
        assertEquals(0, narrow.sectorAt(60, 0));
        assertEquals(-1, narrow.sectorAt(62, 0));
    }

    @Test
    void mulAlphaReadsNoAlphaAsOpaqueRaisesTinyResultsAndClamps() {
        // A zero alpha byte is read as 0xFF, so 255 * 128/255 gives 0x80; a result of 2 is raised
        // to 4, a factor of 0 still gives 0, and 0x80 * 3 clamps to 0xFF.
        assertEquals(0x80123456, WheelAnim.mulAlpha(0x123456, 128 / 255f));
        assertEquals(0x04FFFFFF, WheelAnim.mulAlpha(0xFFFFFFFF, 2 / 255f));
        assertEquals(0x00FFFFFF, WheelAnim.mulAlpha(0xFFFFFFFF, 0f));
        assertEquals(0xFFFFFFFF, WheelAnim.mulAlpha(0x80FFFFFF, 3f));
        assertEquals(0x00FFFFFF, WheelAnim.mulAlpha(0x80FFFFFF, -1f));
    }
}
