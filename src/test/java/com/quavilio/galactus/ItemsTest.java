/*
 * Drives the mod's items through the host player on a server started once for the class, so every
 * test shares one player and world. Each test feeds text commands to run, then checks entities in
 * the player's level, inventory stacks, effects, cooldowns, tags and persistent data. Because that
 * state carries over between tests, several tests put back what they changed: tags, slots, game
 * mode and dimension. The helpers count and ammo read the live state so tests can compare values
 * taken before and after an action.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilio.galactus.entity.DeadpoolBulletEntity;
import com.quavilio.galactus.entity.DeadpoolGrenadeEntity;
import com.quavilio.galactus.entity.StrangeMagicEffectEntity;
import com.quavilio.galactus.item.ModItems;
import java.util.List;
import java.util.Map;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import virtuoel.pehkui.api.ScaleType;
import virtuoel.pehkui.api.ScaleTypes;

class ItemsTest extends GalaxyHost {
    @BeforeAll
    static void startServer() throws Exception {
        // Runs once before all tests here, so entities, cooldowns and items left by one test are
        // still there for the next; that is why entity checks compare against a before value
        // rather than zero.
        start(false);
    }

    /**
     * Walks every entity the player's level yields and counts the instances of type for which
     * m_213877_ is false; tests take a count before and after an action, so entities left from
     * earlier tests cancel out.
     */
    private static long count(Class<?> type) {
        long n = 0;
        for (Entity e : host.player.m_284548_().m_8583_()) if (type.isInstance(e) && !e.m_213877_()) n++;
        return n;
    }

    /**
     * Sums stack sizes over all m_6643_ slots, counting only Deadpool bullet stacks wherever they
     * sit; two bullets given and one shot fired leaves 1.
     */
    private static int ammo() {
        int n = 0;
        for (int i = 0; i < host.player.m_150109_().m_6643_(); i++) {
            ItemStack stack = host.player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.DEADPOOL_BULLET_ITEM.get())) n += stack.m_41613_();
        }
        return n;
    }

    @Test
    void asgardBeerHealsBuffsAndStaysInHand() {
        host.player.m_21219_();
        host.player.m_21153_(6.0F);
        // The 36 ticks after use let the drink finish before the value set to 6 is read back, and
        // before the effect level and cooldown are read.
        run("hold galaxy:asgard_beer", "use", "tick 36");
        assertTrue(host.player.m_21223_() > 6.0F);
        assertEquals(2, host.player.m_21124_(MobEffects.f_19605_).m_19564_());
        // The beer is still in the main hand after drinking and now has a cooldown; that cooldown
        // is what the second use below runs into.
        assertTrue(host.player.m_21205_().m_150930_(ModItems.ASGARD_BEER.get()));
        assertTrue(host.player.m_36335_().m_41519_(ModItems.ASGARD_BEER.get()));
        run("use");
        // A use during the cooldown must not leave the player using the item.
        assertFalse(host.player.m_6117_(), "a drink on cooldown is refused");
    }

    @Test
    void captainShieldHitsHardAndWears() {
        LivingEntity zombie = summon("minecraft:zombie", 40, 64, 40);
        // The player stands two blocks from the zombie, and 20 ticks pass between taking the
        // shield and the single attack.
        run("goto 40 64 38", "hold galaxy:captain_shield", "tick 20", "attack " + zombie.m_19879_());
        // One hit must take at least 15 health: a zombie with a maximum of 20 must be left at 5 or
        // less.
        assertTrue(zombie.m_21223_() <= zombie.m_21233_() - 15.0F, "health " + zombie.m_21223_());
        // A damage value of exactly 1 after one hit shows the shield wears by one point per hit.
        assertEquals(1, host.player.m_21205_().m_41773_());
    }

    @Test
    void cyclopsVisorHandsOffVisorPowerOnlyToACyclops() {
        run("hold minecraft:air");
        host.player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.CYCLOPS_VISOR.get()));
        // The removed tag must win over the loaded tag, so even with both tags set the visor power
        // is not handed back.
        List<String> out = run("tag galaxy_cyclops_power_removed", "tag galaxy_cyclops_power_loaded", "tick 20");
        assertFalse(shown(out, "galaxy:cyclops_visor"), "a removed power is not handed back: " + text(out));
        host.player.m_20137_("galaxy_cyclops_power_removed");
        out = run("tag galaxy_cyclops_power_loaded", "tick 20");
        // With only the loaded tag left, the power add command appears in the output and the mode
        // key below is written.
        assertTrue(shown(out, "[host] superpower add galaxy:cyclops_visor @s"), text(out));
        assertEquals("visor", host.player.getPersistentData().m_128461_("GalaxyCyclopsMode"));
        // Clears the head slot and the has-power key, and adds the removed tag again, so later
        // tests on the shared player do not get the Cyclops power.
        host.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        host.player.m_20049_("galaxy_cyclops_power_removed");
        host.player.getPersistentData().m_128473_("GalaxyCyclopsHasPower");
    }

    @Test
    void deadpoolPistolFiresABulletFromAmmoWithCooldown() {
        run("hold galaxy:deadpool_pistol");
        long before = count(DeadpoolBulletEntity.class);
        List<String> out = run("use");
        // With no bullet items in the inventory, use spawns nothing.
        assertEquals(before, count(DeadpoolBulletEntity.class), "no ammo, no shot: " + text(out));
        host.player.m_150109_().m_36054_(new ItemStack(ModItems.DEADPOOL_BULLET_ITEM.get(), 2));
        // Two bullets are given, then two uses follow back to back; the second one falls inside
        // the cooldown, so one bullet spawns and one bullet item is left.
        run("tick 6", "use", "use");
        assertEquals(before + 1, count(DeadpoolBulletEntity.class), "one shot, the second is on cooldown");
        assertEquals(1, ammo());
    }

    @Test
    void deadpoolShotgunFiresNinePelletsPerShell() {
        // The 18 ticks here and before the second use let any cooldown pass, so the second use
        // fails only because the single shell is gone.
        run("hold galaxy:deadpool_shotgun", "tick 18");
        host.player.m_150109_().m_36054_(new ItemStack(ModItems.DEADPOOL_SHOTGUN_SHELL.get(), 1));
        long before = count(DeadpoolBulletEntity.class);
        run("use");
        // One shell spawns nine entities of the same bullet class the pistol uses.
        assertEquals(before + 9, count(DeadpoolBulletEntity.class));
        run("tick 18");
        before = count(DeadpoolBulletEntity.class);
        run("use");
        assertEquals(before, count(DeadpoolBulletEntity.class), "no shell left");
    }

    @Test
    void deadpoolGrenadeIsThrownAfterAWindUpAndKeptOnlyByDeadpool() {
        run("hold galaxy:deadpool_grenade", "tick 10");
        // Without the Deadpool power tag, a held grenade is gone within 10 ticks.
        assertTrue(host.player.m_21205_().m_41619_(), "only Deadpool may keep a grenade");
        // With the tag set, two grenades are held and released right after use; the stack must
        // still hold 2.
        run("tag galaxy_deadpool_power_loaded", "hold galaxy:deadpool_grenade 2", "use", "release");
        long before = count(DeadpoolGrenadeEntity.class);
        assertEquals(2, host.player.m_21205_().m_41613_(), "released at once: not thrown");
        // Holding use for 6 ticks before release throws one grenade and takes one from the stack.
        run("use", "tick 6", "release");
        assertEquals(before + 1, count(DeadpoolGrenadeEntity.class));
        assertEquals(1, host.player.m_21205_().m_41613_());
        // Removes the power tag and clears the player's state for later tests.
        host.player.m_20137_("galaxy_deadpool_power_loaded");
        host.player.m_21219_();
    }

    @Test
    void doomCompassShowsTheCastleOnTheActionBar() {
        List<String> locate = run("/doomaltar locate");
        String castle = locate.stream().filter(l -> l.contains("Замок Дума: X=")).findFirst().orElseThrow();
        // Pulls the coordinates out of the locate line: X is the signed integer before a space, Z
        // the one before a period and a space; for example, "X=-120 Y=64 Z=340. " gives -120 and
        // 340.
        String x = castle.replaceAll(".*X=(-?\\d+) .*", "$1");
        String z = castle.replaceAll(".*Z=(-?\\d+)\\. .*", "$1");
        List<String> out = run("hold galaxy:doom_compass", "tick 20");
        // The action bar line must carry both coordinates, separated by two spaces.
        assertTrue(shown(out, "[actionbar] §2Замок Дума: §aX " + x + "  Z " + z), text(out));
        host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Slot 9 is the first inventory slot past the nine hotbar slots 0 to 8, so a compass there
        // must show no castle line.
        host.player.m_150109_().m_6836_(9, new ItemStack(ModItems.DOOM_COMPASS.get()));
        out = run("tick 20");
        assertFalse(shown(out, "Замок Дума"), "only the hotbar counts: " + text(out));
        host.player.m_150109_().m_6836_(9, ItemStack.f_41583_);
    }

    /**
     * Builds a Doom mask that carries both marks that cursed checks for: the f_44975_ enchantment
     * at level 1 and a true GalaxyDoomMaskLocked entry in the stack tag.
     */
    private static ItemStack cursedMask() {
        ItemStack mask = new ItemStack(ModItems.DOOM_MASK.get());
        EnchantmentHelper.m_44865_(Map.of(Enchantments.f_44975_, 1), mask);
        mask.m_41784_().m_128379_("GalaxyDoomMaskLocked", true);
        return mask;
    }

    /**
     * True if either mark remains, so a mask counts as clean only when both the enchantment and
     * the tag entry are gone.
     */
    private static boolean cursed(ItemStack mask) {
        return EnchantmentHelper.m_44831_(mask).containsKey(Enchantments.f_44975_) || mask.m_41784_().m_128441_("GalaxyDoomMaskLocked");
    }

    @Test
    void doomMaskLosesItsBindingCurseWhenUsedWornOrTossed() {
        host.player.m_21008_(InteractionHand.MAIN_HAND, cursedMask());
        // Using the cursed mask from the hand puts it on the head and must strip both marks.
        run("use");
        assertTrue(host.player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.DOOM_MASK.get()));
        assertFalse(cursed(host.player.m_6844_(EquipmentSlot.HEAD)));
        host.player.m_8061_(EquipmentSlot.HEAD, cursedMask());
        // A cursed mask placed straight on the head and only worn for 20 ticks must also lose both
        // marks.
        run("hold minecraft:air", "tick 20");
        assertFalse(cursed(host.player.m_6844_(EquipmentSlot.HEAD)));
        host.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        host.player.m_21008_(InteractionHand.MAIN_HAND, cursedMask());
        run("goto 120 64 120", "toss");
        // In survival the toss is refused and the mask stays in the hand.
        assertTrue(host.player.m_21205_().m_150930_(ModItems.DOOM_MASK.get()), "a survival player cannot drop the mask");
        // Creative mode lets the toss through; survival comes back right after because the player
        // is shared with later tests.
        host.player.m_143403_(GameType.CREATIVE);
        run("toss");
        host.player.m_143403_(GameType.SURVIVAL);
        boolean tossedClean = false;
        // Checks every dropped Doom mask in the level; the last one found sets the result.
        for (Entity e : host.player.m_284548_().m_8583_()) {
            if (e instanceof ItemEntity item && item.m_32055_().m_150930_(ModItems.DOOM_MASK.get())) tossedClean = !cursed(item.m_32055_());
        }
        assertTrue(tossedClean);
        run("tick 10");
    }

    @Test
    void doomSwordSendsASlashWaveWithCooldown() {
        long before = count(StrangeMagicEffectEntity.class);
        // Two uses in a row spawn one effect entity, because the first use starts the cooldown
        // checked below.
        run("hold galaxy:doom_sword", "use", "use");
        assertEquals(before + 1, count(StrangeMagicEffectEntity.class));
        assertTrue(host.player.m_36335_().m_41519_(ModItems.DOOM_SWORD.get()));
    }

    @Test
    void egoCoreBuffsAndIsSpentOncePerCooldown() {
        host.player.m_21219_();
        // From a stack of 2, two uses spend only one core, and the effect has amplifier 3.
        run("hold galaxy:ego_core 2", "use", "use");
        assertEquals(3, host.player.m_21124_(MobEffects.f_19605_).m_19564_());
        assertEquals(1, host.player.m_21205_().m_41613_(), "second use is on cooldown");
    }

    @Test
    void portalGunOpensAPortalIntoTheTargetDimension() {
        run("goto 200 80 200", "look 0 0", "hold galaxy:portal_gun");
        // The target dimension is read from the GalaxyPortalTarget string in the held stack's tag.
        host.player.m_21205_().m_41784_().m_128359_("GalaxyPortalTarget", "minecraft:the_nether");
        List<String> out = run("use");
        assertTrue(shown(out, "§dВременный портал открыт на 10 секунд: minecraft:the_nether"), text(out));
        // Facing yaw 0 looks along +z, so the goto moves 3.5 blocks ahead into the portal that was
        // just opened.
        run("goto 200.5 80 203.5", "tick 4");
        assertEquals("minecraft:the_nether", host.player.m_9236_().m_46472_().m_135782_().toString());
        // Nether coordinates are overworld coordinates divided by 8: 200 / 8 = 25.
        assertEquals(25, host.player.m_20183_().m_123341_(), "overworld x 200 is nether x 25");
        host.player.m_21205_().m_41784_().m_128359_("GalaxyPortalTarget", "galaxy:nowhere");
        // After 80 ticks the target is switched to an id with no level behind it, and use must
        // report it as unavailable.
        out = run("tick 80", "use");
        assertTrue(shown(out, "§cИзмерение недоступно."), text(out));
        // Moves the player to the server's m_129783_ level at 0 64 0, taking it out of the nether
        // for later tests.
        host.player.m_8999_(host.server.m_129783_(), 0, 64, 0, 0, 0);
    }

    @Test
    void taskmasterBladeHidesTheAttackerAndChipBuffs() {
        LivingEntity zombie = summon("minecraft:zombie", 60, 64, 60);
        // One hit on the zombie must give the player both effects checked below and start the
        // blade's cooldown.
        run("goto 60 64 58", "hold galaxy:taskmaster_blade", "tick 20", "attack " + zombie.m_19879_());
        assertTrue(host.player.m_21023_(MobEffects.f_19609_));
        assertTrue(host.player.m_21023_(MobEffects.f_19596_));
        assertTrue(host.player.m_36335_().m_41519_(ModItems.TASKMASTER_BLADE.get()));
        List<String> out = run("hold galaxy:taskmaster_combat_chip", "use");
        assertTrue(shown(out, "[actionbar] Усиленный тактический анализ активирован"), text(out));
        // The chip's use raises the f_19600_ effect to amplifier 3.
        assertEquals(3, host.player.m_21124_(MobEffects.f_19600_).m_19564_());
    }

    @Test
    void invisibilityCloakWorksWornInTheBackSlot() {
        host.player.m_21195_(MobEffects.f_19609_);
        run("hold galaxy:invisibility_cloak", "tick 20");
        assertFalse(host.player.m_21023_(MobEffects.f_19609_), "a held cloak does nothing");
        // The first "curio back" puts the held cloak in the back slot; only then does the effect
        // appear.
        run("curio back", "tick 20");
        assertTrue(host.player.m_21023_(MobEffects.f_19609_));
        // Running "curio back" again with empty hands takes the cloak off, and after 40 ticks the
        // effect must be gone.
        run("curio back", "hold minecraft:air", "tick 40");
        assertFalse(host.player.m_21023_(MobEffects.f_19609_), "taken off, it wears off");
    }

    @Test
    void necroswordAcceptsItsWielderAfterTenThousandPeacefulKills() {
        run("goto 80 64 78", "hold galaxy:necrosword");
        // Using the sword on the block under the target spot is refused before the kill count is
        // reached.
        List<String> out = run("use 80 63 80");
        assertTrue(shown(out, "§4Ты недостаточно ужасен, чтобы владеть Некромечом."), text(out));
        // Sets the counter to 9999, so killing one villager brings it to exactly 10000, the level
        // that unlocks the sword.
        host.player.getPersistentData().m_128405_("GalaxyPassiveKills", 9999);
        LivingEntity villager = summon("minecraft:villager", 80, 64, 80);
        out = run("tick 20", "attack " + villager.m_19879_());
        assertFalse(villager.m_6084_());
        assertEquals(10000, host.player.getPersistentData().m_128451_("GalaxyPassiveKills"));
        assertTrue(shown(out, "§4Ты стал Ужаснейшим. Некромеч теперь может признать тебя."), text(out));
        out = run("use 80 63 80");
        // After the threshold, the same use no longer gives the refusal.
        assertFalse(shown(out, "недостаточно ужасен"), text(out));
    }

    @Test
    void tossedNecroswordBecomesAnObelisk() {
        pad(90, 64, 90);
        // Pitch 90 aims the toss straight down onto the pad; after 202 ticks an armor stand tagged
        // as the obelisk must exist.
        run("goto 90 64 90", "look 0 90", "hold galaxy:necrosword", "toss", "tick 202");
        boolean obelisk = false;
        for (Entity e : host.player.m_284548_().m_8583_()) {
            if (e instanceof ArmorStand && e.m_19880_().contains("galaxy_necrosword_dropped_obelisk")) obelisk = true;
        }
        assertTrue(obelisk);
    }

    @Test
    void deathNotePromptsAndAWrittenNameActs() {
        List<String> out = run("hold galaxy:death_note", "use");
        assertTrue(shown(out, "§0[Рюк] §7Чтобы записать имя, введи команду: §c/deathnote <ник>"), text(out));
        // The name is read from the pages list in the held stack's tag, and each edit is acted on
        // within 10 ticks.
        ListTag pages = new ListTag();
        pages.add(StringTag.m_129297_("Ghost"));
        host.player.m_21205_().m_41784_().m_128365_("pages", pages);
        out = run("tick 10");
        assertTrue(shown(out, "§0[Рюк] §cИгрок 'Ghost' не найден или он не онлайн."), text(out));
        // The first page is replaced with a JSON text form of Dev; the check below then expects
        // the host player to be affected, and respawn brings it back.
        pages.set(0, StringTag.m_129297_("{\"text\":\"Dev\"}"));
        out = run("tick 10");
        assertTrue(shown(out, "§0[Рюк] §fИмя записано: §cDev"), text(out));
        assertTrue(host.player.m_21224_());
        run("respawn");
    }

    @Test
    void aTossedItemLandsAtItsOwnScale() {
        // Pehkui gives an item dropped by a scaled player that player's scale as it joins the level.
        ScaleType[] types = {ScaleTypes.BASE, ScaleTypes.WIDTH, ScaleTypes.HEIGHT, ScaleTypes.MOTION};
        // At HIGHEST priority the listener sets scale 2 on the four types for every entity that
        // joins a level from here on.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, EntityJoinLevelEvent.class, e -> {
            for (ScaleType type : types) type.getScaleData(e.getEntity()).setScale(2.0F);
        });
        run("goto 100 64 100", "hold minecraft:nether_star 3", "toss");
        ItemEntity star = null;
        for (Entity e : host.player.m_284548_().m_8583_()) {
            if (e instanceof ItemEntity item && item.m_32055_().m_150930_(Items.f_42686_) && item.m_32055_().m_41613_() == 3) star = item;
        }
        // The stack size of 3 picks this toss's star out of other dropped items, and each of its
        // types must still read 1.0.
        for (ScaleType type : types) assertEquals(1.0F, type.getScaleData(star).getScale());
    }
}
