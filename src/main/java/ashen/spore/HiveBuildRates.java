/*
 * Biases block-building rolls for one hive entity class by tracking which positions in a 65-wide
 * cube around its build origin hold its materials or were placed by it. Each entity's bit set is
 * cached in a weak map and stored with the origin coordinates in the entity's persistent data, so
 * it is reused while the origin stays the same. chance and placed both resolve it through shell()
 * and then set bits.
 */
package ashen.spore;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class HiveBuildRates {
    /**
     * Weak keys keep an entry from holding its entity reachable. The wrapper serialises single get
     * and put calls.
     */
    private static final Map<Object, Shell> SHELLS = Collections.synchronizedMap(new WeakHashMap<Object, Shell>());
    private static final Map<String, Method> METHODS = new HashMap<String, Method>();

    private static final class Shell {
        final Object origin;
        final Method mx;
        final Method my;
        final Method mz;
        final int x;
        final int y;
        final int z;
        final byte[] bits;
        final List<?> materials;

        Shell(Object origin, int x, int y, int z, byte[] bits, List<?> materials) throws Exception {
            this.origin = origin;
            this.mx = method(origin, "m_123341_");
            this.my = method(origin, "m_123342_");
            this.mz = method(origin, "m_123343_");
            this.x = x;
            this.y = y;
            this.z = z;
            this.bits = bits;
            this.materials = materials;
        }

        // Bit index within a 65x65x65 cube centred on the origin, or -1 outside it
        int index(Object pos) throws Exception {
            // Example: a pos equal to the origin gives 32,32,32, which maps to (32*65+32)*65+32 =
            // 137312. The largest index is 274624, which falls in byte 34328, the last of 34329
            // bytes.
            int x = ((Number) mx.invoke(pos)).intValue() - this.x + 32;
            int y = ((Number) my.invoke(pos)).intValue() - this.y + 32;
            int z = ((Number) mz.invoke(pos)).intValue() - this.z + 32;
            return x < 0 || x > 64 || y < 0 || y > 64 || z < 0 || z > 64 ? -1 : (x * 65 + y) * 65 + z;
        }

        boolean has(int index) {
            // index>>3 picks the byte and index&7 the bit within it, least significant first. For
            // example, 137312 maps to byte 17164, bit 0.
            return (bits[index >> 3] & 1 << (index & 7)) != 0;
        }

        void mark(int index) {
            bits[index >> 3] |= 1 << (index & 7);
        }
    }

    private static Method method(Object object, String name, Class<?>... types) throws Exception {
        // The key joins class, name and parameter types, so overloads are cached separately.
        String key = object.getClass().getName() + name + Arrays.toString(types);
        Method method = METHODS.get(key);
        if (method == null) {
            method = object.getClass().getMethod(name, types);
            METHODS.put(key, method);
        }
        return method;
    }

    private static int coord(Object pos, String name) throws Exception {
        return ((Number) method(pos, name).invoke(pos)).intValue();
    }

    private static boolean proto(Object entity) {
        return entity.getClass().getName().equals("com.Harbinger.Spore.Sentities.Organoids.Proto");
    }

    private static Shell shell(Object entity, Object origin) throws Exception {
        Shell shell = SHELLS.get(entity);
        if (shell != null && origin.equals(shell.origin)) {
            return shell;
        }
        int x = coord(origin, "m_123341_");
        int y = coord(origin, "m_123342_");
        int z = coord(origin, "m_123343_");
        // An origin that differs by equals but has the same coordinates still reuses the cached
        // shell.
        if (shell != null && shell.x == x && shell.y == y && shell.z == z) {
            return shell;
        }
        // The bit set is kept in the entity's persistent data; 34329 bytes hold 65^3 bits
        Object data = method(entity, "getPersistentData").invoke(entity);
        Method getInt = method(data, "m_128451_", String.class);
        Method putInt = method(data, "m_128405_", String.class, int.class);
        byte[] bits = (byte[]) method(data, "m_128463_", String.class).invoke(data, "hbs_shell");
        // A wrong length or a different saved origin replaces the stored bits with a zeroed array,
        // so marks never carry over to a new origin.
        if (bits.length != 34329 || ((Number) getInt.invoke(data, "hbs_x")).intValue() != x
                || ((Number) getInt.invoke(data, "hbs_y")).intValue() != y
                || ((Number) getInt.invoke(data, "hbs_z")).intValue() != z) {
            bits = new byte[34329];
            method(data, "m_128382_", String.class, byte[].class).invoke(data, "hbs_shell", bits);
            putInt.invoke(data, "hbs_x", x);
            putInt.invoke(data, "hbs_y", y);
            putInt.invoke(data, "hbs_z", z);
        }
        // possibleBlocks is read once per shell build and then reused for every contains check.
        shell = new Shell(origin, x, y, z, bits, (List<?>) method(entity, "possibleBlocks").invoke(entity));
        SHELLS.put(entity, shell);
        return shell;
    }

    public static double chance(Object entity, Object pos, Object state, Object origin) {
        if (!proto(entity)) {
            return Math.random();
        }
        try {
            Shell shell = shell(entity, origin);
            int index = shell.index(pos);
            if (index < 0) {
                return Math.random();
            }
            // A position already holding one of the entity's materials is marked before the roll,
            // so it gets divisor 3 at once. A roll of 0.6 gives 0.2 there, against 0.06 at an
            // unmarked position inside the cube.
            if (shell.materials.contains(state)) {
                shell.mark(index);
            }
            return Math.random() / (shell.has(index) ? 3.0D : 10.0D);
        } catch (Exception ex) {
            throw new IllegalStateException("Hive build rate tracking failed", ex);
        }
    }

    /**
     * Returns its placed argument unchanged, so it can wrap the caller's result. Only a true
     * placement by the hive entity inside the cube sets a bit.
     */
    public static boolean placed(boolean placed, Object entity, Object pos, Object origin) {
        if (placed && proto(entity)) {
            try {
                Shell shell = shell(entity, origin);
                int index = shell.index(pos);
                if (index >= 0) {
                    shell.mark(index);
                }
            } catch (Exception ex) {
                throw new IllegalStateException("Hive shell tracking failed", ex);
            }
        }
        return placed;
    }
}
