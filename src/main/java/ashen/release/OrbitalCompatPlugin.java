/*
 * Mixin config plugin that, after a mixin is applied, empties every target method whose name
 * contains either shield callback marker, leaving a bare return. Every other hook is a no-op or
 * default, so all mixins apply and no refmap or extra mixins are supplied. postApply requires
 * exactly two such methods and throws otherwise, which fails class loading instead of leaving a
 * changed target half patched.
 */
package ashen.release;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class OrbitalCompatPlugin implements IMixinConfigPlugin {
    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        int count = 0;
        for (MethodNode method : targetClass.methods) {
            if (!method.name.contains("orbital_strike_control$shieldEntityDamage")
                    && !method.name.contains("orbital_strike_control$shieldBlockBreaking")) {
                continue;
            }
            // Only a void method whose last parameter is CallbackInfo may be rewritten. A matching
            // name with any other descriptor aborts, because a lone RETURN is only valid in a void
            // method.
            if (!method.desc.endsWith("Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfo;)V")) {
                throw new IllegalStateException("轨道炮兼容回调签名已变化");
            }
            // Turn the injected shield callback into a plain return
            method.instructions.clear();
            method.instructions.add(new InsnNode(Opcodes.RETURN));
            // Try/catch entries and local variable records refer to labels that were just cleared,
            // so they are dropped too.
            method.tryCatchBlocks.clear();
            if (method.localVariables != null) {
                method.localVariables.clear();
            }
            method.maxStack = 0;
            count++;
        }
        if (count != 2) {
            throw new IllegalStateException("轨道炮兼容回调数量不匹配：" + count);
        }
        System.out.println("ASHEN_RELEASE: restored orbital damage and terrain destruction through independent compatibility addon, callbacks=" + count);
    }
}
