package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's compound tag: ints and byte arrays by key, under their obfuscated names.
 * Like the game it holds the byte array it is given, not a copy.
 */
public class CompoundTag {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public int m_128451_(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public byte[] m_128463_(String key) {
        Object value = values.get(key);
        return value instanceof byte[] ? (byte[]) value : new byte[0];
    }

    public void m_128382_(String key, byte[] value) {
        values.put(key, value);
    }
}
