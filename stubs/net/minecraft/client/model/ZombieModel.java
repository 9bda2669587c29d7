// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.monster.Zombie;

public class ZombieModel<T extends Zombie> extends HumanoidModel<T> {
    public ZombieModel(ModelPart root) {
        super(root);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        float swing = (float) Math.sin(f_102608_ * Math.PI);
        // The arms always get the calm lift here; Minecraft raises them higher for an aggressive
        // zombie.
        float raise = -(float) Math.PI / 2.25F + swing * 1.2F;
        f_102811_.f_104203_ = raise;
        f_102812_.f_104203_ = raise;
        f_102811_.f_104204_ = -(0.1F - swing * 0.6F);
        f_102812_.f_104204_ = 0.1F - swing * 0.6F;
    }
}
