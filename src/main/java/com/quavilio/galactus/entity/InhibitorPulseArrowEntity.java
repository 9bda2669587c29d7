/*
 * Defines an arrow that, when it hits a player on the server, disables that player's inhibitor for
 * 6000 ticks. It does this by storing an expiry server tick in the player's persistent data and
 * applying a disruption effect of the same length. The arrow tags itself in persistent data when
 * constructed and again when saved.
 */
package com.quavilio.galactus.entity;

import com.quavilio.galactus.effect.ModEffects;
import com.quavilio.galactus.item.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public final class InhibitorPulseArrowEntity extends Arrow {
  public InhibitorPulseArrowEntity(EntityType<? extends InhibitorPulseArrowEntity> type, Level level) {
    // Every instance is tagged in persistent data when it is constructed, including ones created
    // while loading.
    super(type, level); getPersistentData().m_128379_("GalaxyInhibitorPulseArrow", true); }

  public InhibitorPulseArrowEntity(Level level, LivingEntity owner) {
    this(ModEntities.INHIBITOR_PULSE_ARROW.get(), level); m_5602_(owner);
    // The arrow is attached to the owner and placed at the owner's eye height less 0.1.
    m_6034_(owner.m_20185_(), owner.m_20188_() - 0.1, owner.m_20189_()); }

  /**
   * Returns a fresh stack of the custom arrow item each time.
   */
  @Override protected ItemStack m_7941_() { return new ItemStack(ModItems.INHIBITOR_PULSE_ARROW.get()); }

  /**
   * Runs after the inherited hit handling, and only acts on the server when the hit entity is a
   * Player.
   */
  @Override protected void m_5790_(EntityHitResult hit) { super.m_5790_(hit);
    if (!m_9236_().f_46443_ && hit.m_82443_() instanceof Player player) {
      // Disables the player's inhibitor until the stored server tick
      int duration = 6000; player.getPersistentData().m_128356_("GalaxyHulkInhibitorDisabledUntil", m_9236_().m_7654_().m_129921_() + duration);
      player.m_7292_(new MobEffectInstance(ModEffects.INHIBITOR_DISRUPTION.get(), duration, 0, false, true, true));
      m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 1.0F, 1.7F);
    }
  }

  /**
   * Writes the tag into the saved data as well, in addition to the persistent-data flag set at
   * construction.
   */
  @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag);
    tag.m_128379_("GalaxyInhibitorPulseArrow", true); }
}
