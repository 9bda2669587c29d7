// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial {
    /**
     * Only leather is defined in this stub, while the game's enum also holds the other armor
     * materials.
     */
    LEATHER("leather", 5, new int[] { 1, 2, 3, 1 }, 0.0F);

    private static final int[] HEALTH_PER_TYPE = { 13, 15, 16, 11 };
    private final String name;
    private final int durabilityMultiplier;
    private final int[] defenseByBootsLeggingsChestHelmet;
    private final float toughness;

    ArmorMaterials(String name, int durabilityMultiplier, int[] defense, float toughness) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.defenseByBootsLeggingsChestHelmet = defense;
        this.toughness = toughness;
    }

    private static int index(ArmorItem.Type type) {
        return switch (type) { case BOOTS -> 0; case LEGGINGS -> 1; case CHESTPLATE -> 2; case HELMET -> 3; };
    }

    @Override public int m_266425_(ArmorItem.Type type) { return HEALTH_PER_TYPE[index(type)] * durabilityMultiplier; }
    @Override public int m_7366_(ArmorItem.Type type) { return defenseByBootsLeggingsChestHelmet[index(type)]; }
    @Override public float m_6651_() { return toughness; }
}
