// Stand-in host (game launcher): a child-first loader that defines the mod's and stubs' classes after Mixin transformed them.
package host.launch;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class TransformingClassLoader extends ClassLoader {
    private final List<Path> roots;

    public TransformingClassLoader(List<Path> roots, ClassLoader parent) {
        super("session", parent);
        this.roots = roots;
    }

    /** The directory entries of the JVM's class path (target/classes, target/test-classes, ...). */
    public static List<Path> classPathDirectories() {
        List<Path> roots = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path path = Path.of(entry).toAbsolutePath();
            if (!entry.isEmpty() && Files.isDirectory(path)) {
                roots.add(path);
            }
        }
        return roots;
    }

    private Path find(String name) {
        for (Path root : roots) {
            Path file = root.resolve(name);
            if (Files.isRegularFile(file)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Unlike the default ClassLoader.loadClass, which asks the parent first, a class file found
     * under the roots is defined here even when the parent could load it. The getResource and
     * getResources overrides likewise put the roots first. Classes in host.launch always go to the
     * parent, so LaunchService.transformer stays the one static field.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                Path file = name.startsWith("host.launch.") ? null : find(name.replace('.', '/') + ".class");
                if (file == null) {
                    return super.loadClass(name, resolve);
                }
                byte[] bytes;
                try {
                    bytes = Files.readAllBytes(file);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                bytes = LaunchService.transformer.transformClassBytes(name, name, bytes);
                type = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    @Override
    protected URL findResource(String name) {
        Path file = find(name);
        try {
            return file == null ? null : file.toUri().toURL();
        } catch (MalformedURLException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : getParent().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        Set<URL> urls = new LinkedHashSet<>();
        for (Path root : roots) {
            Path file = root.resolve(name);
            if (Files.isRegularFile(file)) {
                urls.add(file.toUri().toURL());
            }
        }
        urls.addAll(Collections.list(getParent().getResources(name)));
        return Collections.enumeration(urls);
    }
}
