/*
 * Declares an empty mixin aimed at the strike manager class, without remapping.
 */
package ashen.release;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(
    targets = {"net.tysontheember.orbitalrailgun.util.OrbitalRailgunStrikeManager"},
    priority = 1,
    remap = false
)
public abstract class OrbitalCompatMixin {
}
