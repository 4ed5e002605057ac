// Stand-in for NeoForge's launcher as far as Mixin goes: a Java agent that boots Mixin and applies the mods' mixins.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import net.neoforged.api.distmarker.Dist;

/**
 * NeoForge starts Mixin inside its launcher; this class does it as a Java agent instead. Mixin
 * therefore runs only when the JVM is started with -javaagent. Every class that is defined by a
 * non-boot loader, is not being redefined and is outside the skipped packages goes through the
 * transformer.
 */
public final class MixinAgent {
    /** System property naming the dist: "client" (default) or "dedicated_server". */
    public static final String DIST_PROPERTY = "fml.dist";
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/objectweb/asm/", "org/spongepowered/",
        "com/llamalad7/mixinextras/", "net/neoforged/fml/loading/"
    };
    private static final List<String> FAILURES = new CopyOnWriteArrayList<>();
    private static volatile IMixinTransformer transformer;

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            // the event bus logs through log4j-api: without log4j-core, use its simple logger (stderr) quietly
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        MixinBootstrap.init();
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        IMixinTransformer created = StandInMixinService.createTransformer();
        MixinExtrasBootstrap.init();
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        transformer = created;
        instrumentation.addTransformer(new Transformer());
        System.err.println("[MixinAgent] Mixin started for " + dist() + " with " + Mixins.getConfigs().size() + " config(s)");
    }

    public static boolean isActive() {
        return transformer != null;
    }

    public static Dist dist() {
        // With no property set, the dist is the client; NeoForge takes the dist from its launch
        // target instead.
        String value = System.getProperty(DIST_PROPERTY, "client").trim().toLowerCase(Locale.ROOT);
        return switch (value) {
            case "client" -> Dist.CLIENT;
            case "dedicated_server", "server" -> Dist.DEDICATED_SERVER;
            default -> throw new IllegalArgumentException("-D" + DIST_PROPERTY + " must be client or dedicated_server, not " + value);
        };
    }

    /** Throws when a class could not be transformed: such a class must never be used without its mixins. */
    public static void checkNoFailures() {
        if (!FAILURES.isEmpty()) {
            throw new IllegalStateException(String.join("\n", FAILURES));
        }
    }

    static List<URL> modsTomls() {
        try {
            List<URL> urls = new ArrayList<>();
            Enumeration<URL> found = MixinAgent.class.getClassLoader().getResources(MODS_TOML);
            while (found.hasMoreElements()) {
                urls.add(found.nextElement());
            }
            return urls;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Config readToml(URL url) {
        return TomlFormat.instance().createParser().parse(url);
    }

    static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (URL url : modsTomls()) {
            for (Config mixin : readToml(url).<List<Config>>getOrElse("mixins", List.of())) {
                if (mixin.contains("config")) {
                    configs.add(mixin.get("config"));
                }
            }
        }
        return configs;
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method method = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            method.setAccessible(true);
            method.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move Mixin to phase " + phase, e);
        }
    }

    private static boolean skipped(String className) {
        for (String prefix : SKIPPED) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static String describe(Throwable t) {
        StringBuilder text = new StringBuilder(t.toString());
        for (Throwable cause = t.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
            text.append("\n  caused by ").append(cause);
        }
        return text.toString();
    }

    /** The class as it was, except that its static initialiser throws the given message. */
    private static byte[] failingClass(byte[] original, String message) {
        ClassNode node = new ClassNode();
        new ClassReader(original).accept(node, 0);
        node.methods.removeIf(method -> method.name.equals("<clinit>"));
        MethodNode clinit = new MethodNode(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
        clinit.visitCode();
        clinit.visitTypeInsn(Opcodes.NEW, "java/lang/IllegalStateException");
        clinit.visitInsn(Opcodes.DUP);
        clinit.visitLdcInsn(message);
        clinit.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/IllegalStateException", "<init>", "(Ljava/lang/String;)V", false);
        clinit.visitInsn(Opcodes.ATHROW);
        clinit.visitMaxs(3, 0);
        clinit.visitEnd();
        node.methods.add(clinit);
        ClassWriter writer = new ClassWriter(0);
        node.accept(writer);
        return writer.toByteArray();
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (loader == null || className == null || redefined != null || skipped(className)) {
                return null;
            }
            String name = className.replace('/', '.');
            try {
                byte[] transformed = transformer.transformClassBytes(name, name, bytes);
                return transformed == bytes ? null : transformed;
            } catch (Throwable t) {
                String message = "Mixin could not transform " + name + ": " + describe(t);
                FAILURES.add(message);
                System.err.println("[MixinAgent] " + message);
                t.printStackTrace();
                try {
                    return failingClass(bytes, message);
                } catch (Throwable again) {
                    again.printStackTrace();
                    return null;
                }
            }
        }
    }
}
