/*
 * Tests OrbitalCompatPlugin. Without it, the strike manager's two shield handlers cancel a
 * strike's damage and block breaking. After Host applies ashen_release.mixins.json, a strike must
 * do both, and postApply must throw IllegalStateException when the handlers it expects have
 * changed.
 */
package ashen.release;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import host.Host;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

class OrbitalCompatPluginTest {
    /**
     * Descriptor of a handler that takes one CallbackInfo and returns void, as both shield
     * handlers of the strike manager are declared.
     */
    private static final String CALLBACK = "(Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfo;)V";

    @Test
    void strikeDealsDamageAndBreaksBlocksOnceThePluginRan() throws Exception {
        Class<?> manager = Host.mix("ashen_release.mixins.json").get(Host.STRIKE_MANAGER);
        assertArrayEquals(new boolean[] {true, true}, Host.strike(manager));
    }

    // A target whose shield callbacks, damage then blocks in turn, have these descriptors
    private static ClassNode target(String... descs) {
        ClassNode node = new ClassNode();
        for (int i = 0; i < descs.length; i++) {
            // Even indexes get the damage handler and odd ones the block handler, so
            // target(CALLBACK) has no block handler at all.
            String name = i % 2 == 0 ? "shieldEntityDamage" : "shieldBlockBreaking";
            node.methods.add(new MethodNode(Opcodes.ACC_PRIVATE, "handler$" + i + "$orbital_strike_control$" + name, descs[i], null, null));
        }
        return node;
    }

    @Test
    void changedCallbacksStopLoading() {
        // The first target's damage handler takes an int instead of a CallbackInfo, and the second
        // target has no block handler; both must be rejected.
        for (ClassNode node : new ClassNode[] {target("(I)V", CALLBACK), target(CALLBACK)}) {
            assertThrows(IllegalStateException.class,
                    () -> new OrbitalCompatPlugin().postApply(Host.STRIKE_MANAGER, node, "ashen.release.OrbitalCompatMixin", null));
        }
    }
}
