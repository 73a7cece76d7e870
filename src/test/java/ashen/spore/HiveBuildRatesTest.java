/*
 * Tests HiveBuildRates on a Proto that builds with spore:membrane. chance gives random build
 * rolls, higher for a cell holding one of the Proto's blocks, and marks such cells in the
 * hbs_shell bitset kept in the Proto's persistent data. placed marks successful placements inside
 * the cube around the origin. A different origin clears the marks and stores the new hbs_x, hbs_y
 * and hbs_z.
 */
package ashen.spore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.Harbinger.Spore.Sentities.Organoids.Proto;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class HiveBuildRatesTest {
    // At 0, 0, 0 a fresh Proto's missing coordinates match, so only the empty array forces the reset
    private static final BlockPos ORIGIN = new BlockPos(0, 0, 0);
    /**
     * JUnit makes a new test instance for each test method, so every test starts with a fresh
     * Proto and no marks.
     */
    private final Proto proto = new Proto(List.of("spore:membrane"));

    @Test
    void buildRollFavoursMarkedCells() {
        double highest = 0;
        for (int i = 0; i < 100; i++) {
            double roll = HiveBuildRates.chance(proto, ORIGIN, "spore:membrane", ORIGIN);
            // Each membrane roll stays below one third, while at least one of the hundred reaches
            // 0.1 and every air roll stays below 0.1, so rolls vary and favour the material cell.
            assertTrue(roll < 1.0 / 3);
            highest = Math.max(highest, roll);
            assertTrue(HiveBuildRates.chance(proto, new BlockPos(0, 1, 0), "minecraft:air", ORIGIN) < 0.1);
        }
        assertTrue(highest >= 0.1);
        // The origin's cell is bit 0 of byte 17164, and the only one marked
        assertEquals(1, proto.getPersistentData().m_128463_("hbs_shell")[17164]);
        assertEquals(1, Host.marked(proto));
    }

    @Test
    void placementsMarkOnlySuccessesInsideTheCube() {
        // (32, -32, 0) lies on the cube's edge and is marked; placed hands back the success flag
        // it was given.
        assertTrue(HiveBuildRates.placed(true, proto, new BlockPos(32, -32, 0), ORIGIN));
        assertFalse(HiveBuildRates.placed(false, proto, new BlockPos(0, 1, 0), ORIGIN));
        // z = 33 is one past the edge, so this success is not marked and the count stays at the
        // one edge cell.
        assertTrue(HiveBuildRates.placed(true, proto, new BlockPos(0, 0, 33), ORIGIN));
        assertEquals(1, Host.marked(proto));
    }

    @Test
    void movedOriginClearsTheMarks() {
        // chance must clear this mark when it sees a new origin, even though the cell it looks at
        // holds air.
        HiveBuildRates.placed(true, proto, ORIGIN, ORIGIN);
        BlockPos moved = new BlockPos(5, 70, -3);
        HiveBuildRates.chance(proto, moved, "minecraft:air", moved);
        CompoundTag data = proto.getPersistentData();
        assertEquals(0, Host.marked(proto));
        assertArrayEquals(new int[] {5, 70, -3}, new int[] {data.m_128451_("hbs_x"), data.m_128451_("hbs_y"), data.m_128451_("hbs_z")});
    }

    @Test
    void onlyProtosAreTrackedAndTheirReflectionFailuresSurface() {
        // A non-Proto gets its success flag back without the origin being used, while a Proto with
        // an origin that is not a BlockPos makes both calls throw.
        assertTrue(HiveBuildRates.placed(true, new Object(), ORIGIN, "not a position"));
        assertThrows(IllegalStateException.class, () -> HiveBuildRates.chance(proto, ORIGIN, "spore:membrane", "not a position"));
        assertThrows(IllegalStateException.class, () -> HiveBuildRates.placed(true, proto, ORIGIN, "not a position"));
    }
}
