package com.Harbinger.Spore.Sentities.Organoids;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * Stand-in for Spore's Proto organoid: its persistent data and the blocks its hive shell is built of.
 */
public class Proto {
    private final CompoundTag data = new CompoundTag();
    private final List<?> blocks;

    public Proto(List<?> blocks) {
        this.blocks = blocks;
    }

    public CompoundTag getPersistentData() {
        return data;
    }

    public List<?> possibleBlocks() {
        return blocks;
    }
}
