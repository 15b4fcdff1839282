package host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Host code, no stand-in: a Java agent doing for Mixin what ModLauncher does in Forge. It boots
 * Mixin, adds the mixin configs named in its argument (comma-separated), moves the environment to
 * its DEFAULT phase and passes every com/lycanitesmobs class through the Mixin transformer.
 */
public final class MixinHostAgent {
    private MixinHostAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        if (args != null && !args.isBlank()) {
            Mixins.addConfigurations(args.split(","));
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                // Only com/lycanitesmobs classes go through Mixin here; under ModLauncher every
                // class its loader defines does.
                if (className == null || !className.startsWith("com/lycanitesmobs/")) {
                    return null;
                }
                String name = className.replace('/', '.');
                try {
                    return MixinHostService.transformer.transformClassBytes(name, name, bytes);
                } catch (RuntimeException | Error e) {
                    // The JVM drops what a transformer throws; shown here, as ModLauncher shows it.
                    e.printStackTrace();
                    throw e;
                }
            }
        });
    }
}
