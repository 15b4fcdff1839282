/*
 * Replaces the target's getBossHealthName result for a boss that passes the m_8077_ check and
 * whose m_7770_ name has visible text. The new component starts from that name, adds the level
 * name when it has text, and adds a phase suffix when isBossAlways is true. In every other case
 * the method returns before setting a value, so the target's own code builds the name.
 */
package com.valvoza.lycanitesalphafixpatch.mixin.lycanites;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.lycanitesmobs.core.entity.base.BaseCreatureEntity", remap = false)
public abstract class BaseCreatureEntityBossHealthNameMixin {
    @Shadow(remap = false)
    public abstract boolean isBoss();

    @Shadow(remap = false)
    public abstract boolean isBossAlways();

    @Shadow(remap = false)
    public abstract int getBattlePhase();

    @Shadow(remap = false)
    public abstract Component getLevelName();

    /**
     * Runs before the target body; setReturnValue cancels it, while each early return leaves the
     * original result in place.
     */
    @Inject(method = "getBossHealthName", at = @At("HEAD"), cancellable = true, remap = false)
    private void lycanitesAlphaFixPatch$useCustomNameForBossHealthName(CallbackInfoReturnable<MutableComponent> cir) {
        if (!this.isBoss()) {
            return;
        }

        Entity self = (Entity) (Object) this;
        if (!self.m_8077_()) {
            return;
        }

        Component customName = self.m_7770_();
        // A null or whitespace-only name also falls through to the original, so a blank name never
        // replaces the default title.
        if (customName == null || customName.getString().isBlank()) {
            return;
        }

        MutableComponent fixedName = customName.m_6881_();
        Component levelName = this.getLevelName();
        if (levelName != null && !levelName.getString().isBlank()) {
            fixedName.m_130946_(" ").m_7220_(levelName);
        }

        if (this.isBossAlways()) {
            fixedName.m_130946_(" (")
                    .m_7220_(Component.m_237115_("entity.phase"))
                    .m_130946_(" " + (this.getBattlePhase() + 1) + ")");
        }

        cir.setReturnValue(fixedName);
    }
}
