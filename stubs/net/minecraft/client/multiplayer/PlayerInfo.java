// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;
    /**
     * Nothing fills this map, so the skin is always the default one; Minecraft loads profile skins
     * through its skin manager.
     */
    private final Map<MinecraftProfileTexture.Type, ResourceLocation> textureLocations = new EnumMap<>(MinecraftProfileTexture.Type.class);

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile m_105312_() {
        return profile;
    }

    public ResourceLocation m_105337_() {
        ResourceLocation skin = textureLocations.get(MinecraftProfileTexture.Type.SKIN);
        return skin != null ? skin : defaultSkin(profile);
    }

    public String m_105336_() {
        return (profile.getId().hashCode() & 1) == 1 ? "slim" : "default";
    }

    static ResourceLocation defaultSkin(GameProfile profile) {
        return new ResourceLocation("minecraft", (profile.getId().hashCode() & 1) == 1 ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png");
    }
}
