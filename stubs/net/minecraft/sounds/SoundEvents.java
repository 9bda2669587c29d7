// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11668_ = register("block.anvil.hit");
    public static final SoundEvent f_11669_ = register("block.anvil.land");
    public static final SoundEvent ANVIL_LAND = f_11669_;
    public static final SoundEvent f_11671_ = register("block.anvil.step");
    public static final SoundEvent f_11677_ = register("item.armor.equip_gold");
    public static final SoundEvent f_11678_ = register("item.armor.equip_iron");
    public static final SoundEvent f_11679_ = register("item.armor.equip_leather");
    public static final SoundEvent f_11705_ = register("entity.blaze.shoot");
    public static final SoundEvent f_11736_ = register("block.beacon.activate");
    public static final SoundEvent f_11737_ = register("block.beacon.ambient");
    public static final SoundEvent f_11738_ = register("block.beacon.deactivate");
    public static final SoundEvent f_11739_ = register("block.beacon.power_select");
    public static final SoundEvent f_11745_ = register("block.bell.use");
    public static final SoundEvent f_11770_ = register("item.bottle.fill");
    public static final SoundEvent f_11780_ = register("item.bucket.empty_lava");
    public static final SoundEvent f_11797_ = register("block.chest.locked");
    public static final SoundEvent f_11847_ = register("entity.dragon_fireball.explode");
    public static final SoundEvent f_11852_ = register("entity.enderman.teleport");
    public static final SoundEvent f_11860_ = register("block.end_portal_frame.fill");
    public static final SoundEvent f_11862_ = register("block.end_gateway.spawn");
    public static final SoundEvent f_11887_ = register("block.enchantment_table.use");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = f_11887_;
    public static final SoundEvent f_11892_ = register("entity.ender_dragon.growl");
    public static final SoundEvent f_11913_ = register("entity.generic.explode");
    public static final SoundEvent f_11937_ = register("block.fire.extinguish");
    public static final SoundEvent f_11970_ = register("entity.illusioner.cast_spell");
    public static final SoundEvent f_11983_ = register("entity.iron_golem.repair");
    public static final SoundEvent f_11993_ = register("entity.iron_golem.hurt");
    public static final SoundEvent f_12011_ = register("entity.iron_golem.attack");
    public static final SoundEvent f_12018_ = register("entity.item.break");
    public static final SoundEvent f_12019_ = register("entity.item.pickup");
    public static final SoundEvent f_12031_ = register("block.lava.extinguish");
    public static final SoundEvent f_12032_ = register("block.lava.pop");
    public static final SoundEvent f_12052_ = register("block.lodestone.place");
    public static final SoundEvent f_12088_ = register("block.lever.click");
    public static final SoundEvent f_12089_ = register("entity.lightning_bolt.impact");
    public static final SoundEvent f_12090_ = register("entity.lightning_bolt.thunder");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = f_12090_;
    public static final SoundEvent f_12200_ = register("block.netherite_block.place");
    public static final SoundEvent f_12287_ = register("entity.phantom.flap");
    public static final SoundEvent f_12311_ = register("block.piston.contract");
    public static final SoundEvent f_12312_ = register("block.piston.extend");
    public static final SoundEvent f_12314_ = register("entity.player.attack.knockback");
    public static final SoundEvent f_12316_ = register("entity.player.attack.strong");
    public static final SoundEvent f_12317_ = register("entity.player.attack.sweep");
    public static final SoundEvent f_12326_ = register("entity.player.levelup");
    public static final SoundEvent f_12346_ = register("item.shield.block");
    public static final SoundEvent f_12357_ = register("entity.ravager.attack");
    public static final SoundEvent f_12361_ = register("entity.ravager.step");
    public static final SoundEvent f_12363_ = register("entity.ravager.roar");
    public static final SoundEvent f_12376_ = register("block.respawn_anchor.charge");
    public static final SoundEvent f_12404_ = register("entity.shulker.close");
    public static final SoundEvent f_12473_ = register("entity.snowball.throw");
    public static final SoundEvent f_12513_ = register("item.totem.use");
    public static final SoundEvent f_12516_ = register("item.trident.return");
    public static final SoundEvent TRIDENT_RETURN = f_12516_;
    public static final SoundEvent TRIDENT_RIPTIDE_3 = register("item.trident.riptide_3");
    public static final SoundEvent f_12520_ = register("item.trident.throw");
    public static final SoundEvent f_12521_ = register("item.trident.thunder");
    public static final SoundEvent TRIDENT_THUNDER = f_12521_;
    public static final SoundEvent f_12554_ = register("entity.witch.death");
    public static final SoundEvent f_12558_ = register("entity.wither.ambient");
    public static final SoundEvent f_12563_ = register("entity.wither.spawn");
    public static final SoundEvent f_12574_ = register("entity.villager.work_librarian");
    public static final SoundEvent f_12591_ = register("entity.zombie.attack_wooden_door");
    public static final SoundEvent f_144048_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_144243_ = register("block.small_amethyst_bud.break");
    public static final SoundEvent f_215769_ = register("entity.warden.roar");
    public static final SoundEvent f_215771_ = register("entity.warden.sonic_boom");
    public static final SoundEvent f_215773_ = register("entity.warden.step");
    public static final SoundEvent f_276532_ = register("item.brush.brushing.generic");
    public static final SoundEvent PORTAL_TRAVEL = register("block.portal.travel");
    public static final Holder.Reference<SoundEvent> f_12355_ = registerForHolder("event.raid.horn");
    public static final Holder.Reference<SoundEvent> f_12377_ = registerForHolder("ui.toast.challenge_complete");
    public static final Holder.Reference<SoundEvent> f_12490_ = registerForHolder("block.note_block.chime");

    private static SoundEvent register(String id) {
        ResourceLocation loc = new ResourceLocation("minecraft", id);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, loc, SoundEvent.m_262824_(loc));
    }
    private static Holder.Reference<SoundEvent> registerForHolder(String id) {
        // Builds a new reference from the key and event rather than taking the registry's own
        // holder, which Minecraft's registerForHolder returns.
        SoundEvent e = register(id);
        return new Holder.Reference<>(ResourceKey.m_135785_(Registries.SOUND_EVENT, e.m_11660_()), e);
    }
}
