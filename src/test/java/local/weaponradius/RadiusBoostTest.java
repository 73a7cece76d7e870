/*
 * Checks RadiusBoost's hooks: DESTROY radii scale by five while KEEP ones stay, both lrtactical
 * weapons stack to 16 while other items keep their limit, and timesFive(3) gives 15.
 */
package local.weaponradius;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RadiusBoostTest {
    @Test
    void hooksScaleRadiiAndStackTheTwoWeapons() {
        assertEquals(20.0F, RadiusBoost.scaleRadius(4.0F, "DESTROY"));
        assertEquals(4.0F, RadiusBoost.scaleRadius(4.0F, "KEEP"));
        assertEquals(16, RadiusBoost.stackLimit(1, "lrtactical:cms"));
        assertEquals(16, RadiusBoost.stackLimit(1, "lrtactical:surv12"));
        assertEquals(1, RadiusBoost.stackLimit(1, "minecraft:stick"));
        assertEquals(15.0F, RadiusBoost.timesFive(3.0F));
    }
}
