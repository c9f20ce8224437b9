// Stand-in for Minecraft 1.21.1: the language table, read from assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Language {
    private static final String LANG_FILE = "lang/en_us.json";

    private static volatile Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() {
        Language current = instance;
        // Here the table loads on the first call, while in the game it is built when the class
        // loads and can be replaced when the client's language changes.
        if (current == null) {
            synchronized (Language.class) {
                current = instance;
                if (current == null) {
                    current = load();
                    instance = current;
                }
            }
        }
        return current;
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    // Finds the namespaces under every "assets" folder or jar entry on the classpath, then reads
    // each assets/<namespace>/lang/en_us.json the class loader serves.
    private static Language load() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        Map<String, String> table = new HashMap<>();
        try {
            for (String namespace : namespaces(loader)) {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/" + LANG_FILE);
                while (files.hasMoreElements()) {
                    read(files.nextElement(), table);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the language files", e);
        }
        return new Language(Collections.unmodifiableMap(table));
    }

    private static Set<String> namespaces(ClassLoader loader) throws IOException {
        Set<String> namespaces = new TreeSet<>();
        Enumeration<URL> roots = loader.getResources("assets");
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                File[] dirs = toFile(root).listFiles(File::isDirectory);
                if (dirs != null) {
                    for (File dir : dirs) {
                        namespaces.add(dir.getName());
                    }
                }
            } else if ("jar".equals(root.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) root.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        String[] parts = name.split("/");
                        if (parts.length == 4 && parts[0].equals("assets") && name.endsWith("/" + LANG_FILE)) {
                            namespaces.add(parts[1]);
                        }
                    }
                }
            }
        }
        return namespaces;
    }

    private static File toFile(URL url) {
        try {
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            return new File(url.getPath());
        }
    }

    private static void read(URL url, Map<String, String> table) throws IOException {
        try (InputStream in = url.openStream();
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                // Values are stored exactly as written, while the game's loader also rewrites %d
                // and %f placeholders to %s.
                table.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }
}
