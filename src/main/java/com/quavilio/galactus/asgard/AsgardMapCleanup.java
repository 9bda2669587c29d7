/*
 * Works on the dimensions/galaxy/asgard folder beneath the world path that the server resolves, at
 * ServerAboutToStartEvent time. The .galaxy_asgard_map_2 file gates the work, and
 * .galaxy_asgard_rebuilt_1 is written in its place afterwards.
 */
package com.quavilio.galactus.asgard;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AsgardMapCleanup {
    private AsgardMapCleanup() {
    }

    // Drops the Asgard region files once when the old layout marker is present, then swaps the marker.
    @SubscribeEvent
    public static void beforeStart(ServerAboutToStartEvent event) {
        Path dimension = event.getServer().m_129843_(LevelResource.f_78182_).resolve("dimensions")
            .resolve("galaxy").resolve("asgard");
        Path oldMarker = dimension.resolve(".galaxy_asgard_map_2");
        if (!Files.exists(oldMarker)) {
            return;
        }

        Path region = dimension.resolve("region");
        try {
            if (Files.isDirectory(region)) {
                try (Stream<Path> files = Files.list(region)) {
                    // Only .mca files are removed and other files in the region folder are kept; a
                    // file that fails to delete is skipped and the rest are still tried.
                    files.filter(path -> path.getFileName().toString().endsWith(".mca"))
                        .forEach(path -> {
                            try {
                                Files.deleteIfExists(path);
                            } catch (Exception ignored) {
                            }
                        });
                }
            }
            // The marker swap still happens when the region folder is absent. If listing the
            // folder throws, the old marker is not deleted and the cleanup repeats on the next
            // start.
            Files.deleteIfExists(oldMarker);
            Files.writeString(dimension.resolve(".galaxy_asgard_rebuilt_1"),
                "floating Asgard");
        } catch (Exception ignored) {
        }
    }
}
