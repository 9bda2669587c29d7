/*
 * Ordered tests of Mjolnir worthiness on a shared server from RealmHost. Monster kills are counted
 * in the player's data, and 100 of them plus the village hero flag make the player worthy and able
 * to lift an enchanted hammer. The Vision tag then lets the player take another owner's hammer
 * from a stand. State carries from test to test through the @Order sequence: the third test first
 * revokes the advancement that the second granted.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;
import java.util.List;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/** Mjolnir's worthiness for a player who is not Thor. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorthinessTest extends RealmHost {
    @BeforeAll
    static void startServer() throws Exception {
        start(false);
        run("tick 1");
    }

    /**
     * Summons the mob at 1.5, 65, 0.5 and sets 0.5 on it through m_21153_, so the single attack by
     * entity id is meant to kill it; returns the output of the attack and one tick.
     */
    static List<String> slay(String type) {
        LivingEntity victim = (LivingEntity) summon(type, 1.5, 65, 0.5);
        victim.m_21153_(0.5F);
        return run("attack " + victim.m_19879_(), "tick 1");
    }

    /**
     * Drops a Mjolnir stack flagged with GalaxyMjolnirWorthinessEnchantment as an item entity at
     * the player's feet, so the next tick decides whether the player picks it up.
     */
    static ItemEntity enchantedHammerAtFeet() {
        ItemStack hammer = new ItemStack(item("galaxy:mjolnir"));
        hammer.m_41784_().m_128379_("GalaxyMjolnirWorthinessEnchantment", true);
        ItemEntity lying = new ItemEntity(here(), host.player.m_20185_(), host.player.m_20186_(), host.player.m_20189_(), hammer);
        here().m_7967_(lying);
        return lying;
    }

    @Test
    @Order(1)
    void onlyMonsterKillsCount() {
        slay("minecraft:villager");
        assertEquals(0, data().m_128451_("GalaxyThorWorthyMonsterKills"));
        slay("minecraft:zombie");
        assertEquals(1, data().m_128451_("GalaxyThorWorthyMonsterKills"));
        ItemEntity lying = enchantedHammerAtFeet();
        // An unworthy player gets the refusal message and no hammer; the lying item is then
        // removed so a later test cannot pick it up.
        assertTrue(shown(run("tick 1"), "но он не двигается."));
        assertEquals(0, count("galaxy:mjolnir"));
        lying.m_146870_();
    }

    @Test
    @Order(2)
    void hundredKillsAndHeroOfTheVillageMakeWorthy() {
        // The 40-tick effect and one tick are enough for the hero flag to be stored in the player
        // data.
        host.player.m_7292_(new MobEffectInstance(MobEffects.f_19595_, 40, 0));
        run("tick 1");
        assertTrue(data().m_128471_("GalaxyThorWorthyHeroVillage"));
        // With 99 stored, the next zombie kill is the hundredth, the point at which the 100/100
        // message and the advancement appear.
        data().m_128405_("GalaxyThorWorthyMonsterKills", 99);
        List<String> out = slay("minecraft:zombie");
        assertTrue(shown(out, "§7Путь достойного: §f100/100 врагов") && shown(out, "качества достойного."), text(out));
        assertTrue(advancement("galaxy:thor/worthy"));
        slay("minecraft:zombie");
        // A kill after becoming worthy must leave the counter at 100.
        assertEquals(100, data().m_128451_("GalaxyThorWorthyMonsterKills"), "counting stops once worthy");
        enchantedHammerAtFeet();
        run("tick 1");
        assertEquals(1, count("galaxy:mjolnir"), "the worthy lifts it");
    }

    @Test
    @Order(3)
    void visionTakesAnotherWorthysHammerFromItsStand() {
        // Without Curios the Vision tag is soon withdrawn (no Mind Stone worn), so it is set right before use.
        var worthy = host.server.m_129889_().m_136041_(new ResourceLocation("galaxy:thor/worthy"));
        // Revokes every completed criterion of galaxy:thor/worthy, so the player starts this test
        // unworthy again after the previous one.
        for (String criterion : host.player.m_8960_().m_135996_(worthy).getCompletedCriteria()) host.player.m_8960_().revoke(worthy, criterion);
        host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        LivingEntity stand = (LivingEntity) summon("minecraft:armor_stand", 2.5, 65, 2.5);
        Entity hammer = summon("minecraft:armor_stand", 2.5, 65, 2.5);
        // Two armor stands at one spot are linked through m_7998_; both carry powerborne.mjolnir,
        // and the hammer stand gets a random OwnerUUID, so it belongs to someone else.
        hammer.m_7998_(stand, true);
        stand.m_20049_("powerborne.mjolnir");
        hammer.m_20049_("powerborne.mjolnir");
        String owner = UUID.randomUUID().toString();
        hammer.getPersistentData().m_128359_("OwnerUUID", owner);
        stand.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item("galaxy:mjolnir")));

        host.player.interactOn(hammer, InteractionHand.MAIN_HAND);
        assertTrue(host.player.m_21205_().m_41619_(), "an unworthy player cannot take it");

        run("tag galaxy_vision_powered");
        assertTrue(advancement("galaxy:thor/worthy"), "Vision is worthy at once");
        host.player.m_20049_("galaxy_vision_powered");
        // While the hammer carries powerborne.fresh it must be left alone; the tag is removed
        // before the real take.
        hammer.m_20049_("powerborne.fresh");
        host.player.interactOn(hammer, InteractionHand.MAIN_HAND);
        assertTrue(host.player.m_21205_().m_41619_(), "a fresh hammer is left alone");
        hammer.m_20137_("powerborne.fresh");

        host.player.interactOn(hammer, InteractionHand.MAIN_HAND);
        ItemStack taken = host.player.m_21205_();
        assertTrue(taken.m_150930_(item("galaxy:mjolnir")));
        // The taken stack must record the former owner and the stand's UUID, and afterwards the
        // stand's hand is empty and the hammer entity removed.
        assertEquals(owner, taken.m_41783_().m_128461_("GalaxyMjolnirOriginalOwner"));
        assertEquals(stand.m_20148_(), taken.m_41783_().m_128342_("GalaxyMjolnirRecallStand"));
        assertTrue(stand.m_21205_().m_41619_() && hammer.m_213877_());
    }
}
