package net.tysontheember.orbitalrailgun.util;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stand-in for the orbital railgun's strike manager as the shield mod leaves it: the two injected
 * callbacks cancel the strike's entity damage and block breaking.
 */
public class OrbitalRailgunStrikeManager {
    public boolean damaged;
    public boolean broken;

    public void strike() {
        CallbackInfo damage = new CallbackInfo("damageEntities", true);
        handler$zza000$orbital_strike_control$shieldEntityDamage(damage);
        damaged = !damage.isCancelled();
        CallbackInfo blocks = new CallbackInfo("breakBlocks", true);
        handler$zza001$orbital_strike_control$shieldBlockBreaking(blocks);
        broken = !blocks.isCancelled();
    }

    private void handler$zza000$orbital_strike_control$shieldEntityDamage(CallbackInfo ci) {
        ci.cancel();
    }

    private void handler$zza001$orbital_strike_control$shieldBlockBreaking(CallbackInfo ci) {
        ci.cancel();
    }
}
