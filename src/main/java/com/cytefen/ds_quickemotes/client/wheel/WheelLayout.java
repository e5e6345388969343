package com.cytefen.ds_quickemotes.client.wheel;

import net.minecraft.util.Mth;

/**
 * Pure geometry for the quick select wheel. Holds no client state and touches no rendering API, so
 * the renderer and the input handlers share one source of truth.
 *
 * <p>Angles are measured in degrees, screen space: start at 3 o'clock and grow clockwise (y runs
 * downward, so {@code Math.atan2} already yields clockwise angles) with sector 0, the cancel sector,
 * centered on the right.
 *
 * <p>Radii are expressed as fractions of {@link #radius()}: a center hole that belongs to no sector,
 * the sector ring up to {@link #outerRadius()}, and a thin indicator band along the ring's outer edge.
 */
public final class WheelLayout {

    /** Sector index of the cancel sector. */
    public static final int CANCEL_SECTOR = 0;

    /** Upper bound for the sector count. */
    public static final int MAX_SECTORS = 10;

    /** Proportions applied to {@link #radius()}. */
    private static final double CENTER_HOLE_RATIO = 0.3090909090909091;
    /**
     * Worked example for a radius of 100: the hole is about 30.9, the band about 2.09 and the
     * narrow ring about 30 wide.
     */
    private static final double BAND_WIDTH_RATIO = 0.02090909090909091;
    private static final double FLOATING_RING_WIDTH_RATIO = 0.3;

    private final double radius;
    private final int sectorCount;
    private final boolean narrowRing;

    /**
     * @param radius       outer radius of the whole wheel
     * @param sectorCount  sectors, clamped to {@code [1, }{@link #MAX_SECTORS}{@code ]}
     */
    public WheelLayout(double radius, int sectorCount) {
        this(radius, sectorCount, false);
    }

    /**
     * @param narrowRing use a ring of {@code 0.3R} outside the center hole instead of reaching the
     *                   full radius
     */
    public WheelLayout(double radius, int sectorCount, boolean narrowRing) {
        this.radius = radius;
        // A count of 0 or below becomes 1, so sectorDegrees never divides by zero.
        this.sectorCount = Mth.clamp(sectorCount, 1, MAX_SECTORS);
        this.narrowRing = narrowRing;
    }

    public double radius() {
        return radius;
    }

    public int sectorCount() {
        return sectorCount;
    }

    /** Radius of the center hole, also the smallest radius any sector reaches. */
    public double centerHoleRadius() {
        return radius * CENTER_HOLE_RATIO;
    }

    /**
     * Outer edge of the wheel. The default layout reaches the full {@link #radius}; the narrow one
     * draws only a {@code 0.3R} band outside the center hole.
     */
    public double outerRadius() {
        // The narrow outer edge is about 0.609R, e.g. about 60.9 for a radius of 100. The band
        // width still follows the full radius.
        return narrowRing ? centerHoleRadius() + radius * FLOATING_RING_WIDTH_RATIO : radius;
    }

    /** Thickness of the indicator band along the outside of the ring. */
    public double bandWidth() {
        return radius * BAND_WIDTH_RATIO;
    }

    /** Inner edge of the indicator band, shared by all sectors. */
    public double bandInnerRadius() {
        return outerRadius() - bandWidth();
    }

    /** Angular span of a single sector. */
    public double sectorDegrees() {
        return 360.0 / sectorCount;
    }

    /** Center angle of a sector. Sector 0 sits at 3 o'clock. */
    public double centerAngleDeg(int sector) {
        return sector * sectorDegrees();
    }

    /** Start angle of a sector (its leading edge). */
    public double startAngleDeg(int sector) {
        // Sector 0 straddles 0°, so its start is negative. With 4 sectors it spans -45° to 45°.
        return (sector - 0.5) * sectorDegrees();
    }

    /** End angle of a sector (its trailing edge). */
    public double endAngleDeg(int sector) {
        return (sector + 0.5) * sectorDegrees();
    }

    /**
     * Which sector the pointer points at.
     *
     * @param dx cursor x relative to the wheel center
     * @param dy cursor y relative to the wheel center
     * @return the sector under the pointer, or -1 when the pointer is inside the center hole or
     *         outside the outer radius
     */
    public int sectorAt(double dx, double dy) {
        double dist2 = dx * dx + dy * dy;
        double hole = centerHoleRadius();
        double outer = outerRadius();
        // Squared distances avoid a square root. A point exactly on either edge still counts as
        // inside the ring.
        if (dist2 < hole * hole || dist2 > outer * outer) {
            return -1;
        }
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        // Sector centers sit at multiples of sectorDegrees, so rounding picks the nearest center.
        // floorMod folds the negative atan2 half, e.g. with 4 sectors -100° rounds to -1 and maps
        // to sector 3, which is centered at 270°.
        return Math.floorMod((int) Math.round(angle / sectorDegrees()), sectorCount);
    }
}
