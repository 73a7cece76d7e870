/*
 * Multiplies a radius by five unless the effect's string form is KEEP, and gives two item ids a
 * stack limit of 16.
 */
package local.weaponradius;

public final class RadiusBoost {
    public static float scaleRadius(float base, Object effect) {
        return String.valueOf(effect).equals("KEEP") ? base : base * 5.0F;
    }

    public static int stackLimit(int base, Object item) {
        String id = String.valueOf(item);
        return id.equals("lrtactical:cms") || id.equals("lrtactical:surv12") ? 16 : base;
    }

    public static float timesFive(float base) {
        return base * 5.0F;
    }
}
