/*
 * Drives the mod's hooks for the tests and main. mix reads a Mixin config and lets its plugin
 * filter targets and process each target's ASM tree. It then defines the result in a child class
 * loader. strike and marked read back what the patched code and the hooks did.
 */
package host;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.Harbinger.Spore.Sentities.Organoids.Proto;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.BlockPos;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

import ashen.spore.HiveBuildRates;
import local.weaponradius.RadiusBoost;

/**
 * Stand-in for the host: Mixin's part for the mod's config and plugin, then the patched game code's
 * calls into the hooks.
 */
public final class Host {
    public static final String STRIKE_MANAGER = "net.tysontheember.orbitalrailgun.util.OrbitalRailgunStrikeManager";

    // Defines the patched targets; the rest comes from Host's loader
    private static final class Loader extends ClassLoader {
        Loader() {
            super(Host.class.getClassLoader());
        }

        Class<?> define(String name, byte[] bytes) {
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    private static ClassNode read(String className) throws Exception {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, 0);
            return node;
        }
    }

    /** Applies a Mixin config as Mixin does for its plugin; returns the patched targets by name. */
    public static Map<String, Class<?>> mix(String config) throws Exception {
        JsonObject json;
        try (Reader in = new InputStreamReader(Host.class.getClassLoader().getResourceAsStream(config), StandardCharsets.UTF_8)) {
            json = new JsonParser().parse(in).getAsJsonObject();
        }
        IMixinConfigPlugin plugin = (IMixinConfigPlugin) Class.forName(json.get("plugin").getAsString())
                .getDeclaredConstructor().newInstance();
        String pkg = json.get("package").getAsString();
        plugin.onLoad(pkg);
        Loader loader = new Loader();
        Map<String, Class<?>> patched = new HashMap<String, Class<?>>();
        for (JsonElement entry : json.getAsJsonArray("mixins")) {
            String mixin = pkg + "." + entry.getAsString();
            // @Mixin is kept in the class file only, so its targets are read with ASM
            List<String> targets = new ArrayList<String>();
            for (AnnotationNode annotation : read(mixin).invisibleAnnotations) {
                if (annotation.desc.equals(Type.getDescriptor(Mixin.class))) {
                    for (int i = 0; i < annotation.values.size(); i += 2) {
                        if (annotation.values.get(i).equals("targets")) {
                            targets.addAll((List<String>) annotation.values.get(i + 1));
                        }
                    }
                }
            }
            for (String target : targets) {
                if (!plugin.shouldApplyMixin(target, mixin)) {
                    continue;
                }
                ClassNode node = read(target);
                // Here only the plugin's preApply and postApply change the node, and the
                // IMixinInfo passed is null. Mixin merges the mixin class into the target between
                // these two calls and passes a real IMixinInfo, so any change in the loaded class
                // comes from the plugin alone.
                plugin.preApply(target, node, mixin, null);
                plugin.postApply(target, node, mixin, null);
                ClassWriter writer = new ClassWriter(0);
                node.accept(writer);
                patched.put(target, loader.define(target, writer.toByteArray()));
            }
        }
        return patched;
    }

    /** Runs one strike of the strike manager class and returns whether it dealt damage and broke blocks. */
    public static boolean[] strike(Class<?> manager) throws Exception {
        Object instance = manager.getDeclaredConstructor().newInstance();
        manager.getMethod("strike").invoke(instance);
        return new boolean[] {manager.getField("damaged").getBoolean(instance), manager.getField("broken").getBoolean(instance)};
    }

    /** Counts the cells marked in a Proto's hbs_shell data. */
    public static int marked(Proto proto) {
        int marked = 0;
        for (byte bits : proto.getPersistentData().m_128463_("hbs_shell")) {
            marked += Integer.bitCount(bits & 0xFF);
        }
        return marked;
    }

    public static void main(String[] args) throws Exception {
        boolean[] strike = strike(mix("ashen_release.mixins.json").get(STRIKE_MANAGER));
        System.out.println("orbital strike: damage dealt=" + strike[0] + ", blocks broken=" + strike[1]);

        // Spore's patched hive-shell builder: one Proto building around one origin
        Proto proto = new Proto(List.of("spore:membrane", "spore:hive_wall"));
        BlockPos origin = new BlockPos(100, 64, 100);
        System.out.println("hive rolls: material cell " + HiveBuildRates.chance(proto, new BlockPos(101, 64, 100), "spore:membrane", origin)
                + ", empty cell " + HiveBuildRates.chance(proto, new BlockPos(102, 64, 100), "minecraft:air", origin)
                + ", outside the cube " + HiveBuildRates.chance(proto, new BlockPos(140, 64, 100), "minecraft:air", origin)
                + ", not a Proto " + HiveBuildRates.chance(new Object(), new BlockPos(101, 64, 100), "spore:membrane", origin));
        System.out.println("hive placed: success " + HiveBuildRates.placed(true, proto, new BlockPos(100, 65, 100), origin)
                + ", failure " + HiveBuildRates.placed(false, proto, new BlockPos(100, 66, 100), origin));
        System.out.println("hive cells marked: " + marked(proto));

        // The patched weapon code passes block interaction names and item registry ids
        System.out.println("radius 4: DESTROY " + RadiusBoost.scaleRadius(4.0F, "DESTROY") + ", KEEP " + RadiusBoost.scaleRadius(4.0F, "KEEP")
                + "; stack 1: lrtactical:cms " + RadiusBoost.stackLimit(1, "lrtactical:cms") + ", lrtactical:surv12 "
                + RadiusBoost.stackLimit(1, "lrtactical:surv12") + ", minecraft:stick " + RadiusBoost.stackLimit(1, "minecraft:stick")
                + "; times five of 3: " + RadiusBoost.timesFive(3.0F));
    }
}
