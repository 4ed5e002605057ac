// Stand-in for FML's loader: reads each neoforge.mods.toml on the classpath, constructs the mods and posts their setup events.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Unlike FML, which loads mods through its own module layer, sorts them by dependencies and posts
 * a run of setup and registry events on each mod bus, this loader scans the plain classpath,
 * constructs the mods in the order their mods.toml files are found and posts only
 * RegisterPayloadHandlersEvent.
 */
public final class FMLLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private static Dist loadedDist;

    private FMLLoader() {
    }

    /** Loads every mod on the classpath once per JVM; a second call for the same dist does nothing. */
    public static synchronized void loadMods(Dist dist) {
        if (loadedDist != null) {
            if (loadedDist != dist) {
                throw new IllegalStateException("Mods were already loaded for " + loadedDist + ", not " + dist);
            }
            return;
        }
        if (MixinAgent.isActive() && MixinAgent.dist() != dist) {
            throw new IllegalStateException("The mixins were applied for " + MixinAgent.dist() + "; to load mods for " + dist
                    + " start the JVM with -D" + MixinAgent.DIST_PROPERTY + "=" + dist.name().toLowerCase(Locale.ROOT));
        }
        MixinAgent.checkNoFailures();
        List<ModContainer> loaded = new ArrayList<>();
        for (URL toml : MixinAgent.modsTomls()) {
            Config modsToml = MixinAgent.readToml(toml);
            if (modsToml.contains("mixins") && !MixinAgent.isActive()) {
                throw new IllegalStateException(toml + " declares mixins, but the JVM was started without the agent"
                        + " (-javaagent:<stubs jar>): its classes would run without their mixins");
            }
            List<ScannedClass> classes = scan(toml);
            for (Config mod : modsToml.<List<Config>>getOrElse("mods", List.of())) {
                if (mod.contains("modId")) {
                    loaded.add(loadMod(mod, classes, dist));
                }
            }
        }
        loadedDist = dist;
        for (ModContainer container : loaded) {
            container.getEventBus().post(new RegisterPayloadHandlersEvent());
        }
        MixinAgent.checkNoFailures();
    }

    private static ModContainer loadMod(Config info, List<ScannedClass> classes, Dist dist) {
        String modId = info.get("modId");
        if (classes.stream().noneMatch(scanned -> modId.equals(scanned.modValue))) {
            // the mods.toml is not beside the classes (e.g. resources kept apart): look in every classpath directory
            classes = new ArrayList<>();
            for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
                if (Files.isDirectory(Path.of(entry))) {
                    scanDirectory(Path.of(entry), classes);
                }
            }
        }
        ScannedClass modClass = classes.stream()
                .filter(scanned -> modId.equals(scanned.modValue))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class found for mod " + modId));
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, info.getOrElse("displayName", modId), modBus);
        ModList.get().add(container);
        construct(load(modClass.name), modBus, container, dist);
        String modPackage = modClass.name.substring(0, modClass.name.lastIndexOf('.') + 1);
        for (ScannedClass scanned : classes) {
            boolean ours = scanned.subscriberModId == null || scanned.subscriberModId.isEmpty()
                    ? scanned.name.startsWith(modPackage)
                    : scanned.subscriberModId.equals(modId);
            if (scanned.subscriber && ours && (scanned.subscriberDists.isEmpty() || scanned.subscriberDists.contains(dist.name()))) {
                // Each matching subscriber goes on the game bus; FML's EventBusSubscriber can also
                // target the mod bus, which this annotation has no attribute for.
                NeoForge.EVENT_BUS.register(load(scanned.name));
            }
        }
        System.err.println("[FMLLoader] Loaded mod " + modId + " (" + container.getDisplayName() + ") for " + dist);
        return container;
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, FMLLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot load " + name, e);
        }
    }

    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container, Dist dist) {
        for (Constructor<?> constructor : modClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean matches = true;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) {
                    args[i] = modBus;
                } else if (types[i] == ModContainer.class) {
                    args[i] = container;
                } else if (types[i] == Dist.class) {
                    args[i] = dist;
                } else {
                    matches = false;
                }
            }
            if (matches) {
                try {
                    constructor.newInstance(args);
                    return;
                } catch (InvocationTargetException e) {
                    // FML reports a mod that fails to construct as a mod loading error; here it
                    // surfaces as a plain IllegalStateException carrying the constructor's own
                    // exception.
                    throw new IllegalStateException("Mod " + container.getModId() + " failed to construct", e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
                }
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no public constructor taking IEventBus, ModContainer or Dist");
    }

    /** A class file under the same root as the mods.toml, with the loader annotations read by ASM (the class is not loaded). */
    private static final class ScannedClass {
        String name;
        String modValue;
        boolean subscriber;
        String subscriberModId;
        final List<String> subscriberDists = new ArrayList<>();
    }

    private static List<ScannedClass> scan(URL toml) {
        List<ScannedClass> found = new ArrayList<>();
        try {
            if (toml.getProtocol().equals("jar")) {
                JarURLConnection connection = (JarURLConnection) toml.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    for (JarEntry entry : jar.stream().toList()) {
                        if (entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                read(in.readAllBytes(), found);
                            }
                        }
                    }
                }
            } else {
                scanDirectory(Path.of(toml.toURI()).getParent().getParent(), found);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot scan the classes beside " + toml, e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void scanDirectory(Path root, List<ScannedClass> found) {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                read(Files.readAllBytes(file), found);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot scan " + root, e);
        }
    }

    private static void read(byte[] bytes, List<ScannedClass> found) {
        ScannedClass scanned = new ScannedClass();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                scanned.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(MOD)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if (name.equals("value")) {
                                scanned.modValue = (String) value;
                            }
                        }
                    };
                }
                if (descriptor.equals(SUBSCRIBER)) {
                    scanned.subscriber = true;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if (name.equals("modid")) {
                                scanned.subscriberModId = (String) value;
                            }
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return !name.equals("value") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String ignored, String descriptor, String value) {
                                    scanned.subscriberDists.add(value);
                                }
                            };
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (scanned.modValue != null || scanned.subscriber) {
            found.add(scanned);
        }
    }
}
