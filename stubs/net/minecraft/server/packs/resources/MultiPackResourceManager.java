// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MultiPackResourceManager implements ResourceManager {
    private final Map<ResourceLocation, URL> index = new LinkedHashMap<>();

    /**
     * Builds its index by scanning the class path and the context class loader's copies of root,
     * swallowing I/O errors; Minecraft's constructor takes a pack type and a list of packs
     * instead.
     */
    public MultiPackResourceManager(String root) {
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            File file = new File(entry);
            try {
                if (file.isDirectory()) indexDirectory(file.toPath(), root);
                else if (file.isFile() && (entry.endsWith(".jar") || entry.endsWith(".zip"))) indexJar(file, root);
            } catch (IOException ignored) {
            }
        }
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) indexDirectory(Path.of(url.toURI()).getParent(), root);
            }
        } catch (Exception ignored) {
        }
    }

    private void indexDirectory(Path base, String root) throws IOException {
        Path dir = base.resolve(root);
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path path : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                add(dir.relativize(path).toString().replace(File.separatorChar, '/'), path.toUri().toURL());
            }
        }
    }

    private void indexJar(File jar, String root) throws IOException {
        String prefix = root + "/";
        try (ZipFile zip = new ZipFile(jar)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || !entry.getName().startsWith(prefix)) continue;
                add(entry.getName().substring(prefix.length()), new URL("jar:" + jar.toURI().toURL() + "!/" + entry.getName()));
            }
        }
    }

    private void add(String relative, URL url) {
        int slash = relative.indexOf('/');
        if (slash <= 0 || slash == relative.length() - 1) return;
        String namespace = relative.substring(0, slash);
        String path = relative.substring(slash + 1);
        if (!valid(namespace, false) || !valid(path, true)) return;
        // The first entry found for a location is kept; in Minecraft the pack listed last
        // overrides earlier ones.
        index.putIfAbsent(new ResourceLocation(namespace, path), url);
    }

    private static boolean valid(String text, boolean path) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean ok = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/';
            if (!ok) return false;
        }
        return true;
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        URL url = index.get(location);
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        String prefix = path.endsWith("/") ? path : path + "/";
        Map<ResourceLocation, Resource> result = new TreeMap<>();
        for (Map.Entry<ResourceLocation, URL> entry : index.entrySet()) {
            if (entry.getKey().m_135815_().startsWith(prefix) && filter.test(entry.getKey())) {
                result.put(entry.getKey(), new Resource(entry.getValue()));
            }
        }
        return result;
    }
}
