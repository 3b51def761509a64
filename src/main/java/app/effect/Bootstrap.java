/*
 * Builds one shared lookup key when the class loads and offers initAll, a single entry point that
 * calls the static registration, loader and resource-binding methods of the effect, scene, tower
 * and screen classes one after another.
 */
package app.effect;

import neat.crypt.ByteSource;

/**
 * Startup bootstrap that registers all loaders and pool factories.
 */
public class Bootstrap {

    // Lookup key read during ChargeTimer and WobbleTimer setup
    public static final ByteSource key;

    static {
        // Unmask the key name
        char[] chars = "=i$X\u001F)".toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int mask;
            // The mask repeats every five characters, so index 0 and index 5 both use 91 and index
            // 6 uses 8.
            switch (i % 5) {
                case 0:
                    mask = 91;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 44;
                    break;
                default:
                    mask = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < length);
        // ChargeTimer and WobbleTimer pass this key to group.getInt in onStop, and the static
        // block fills it before any of their code can read it.
        key = ByteSource.fromString(new String(chars).intern());
    }

    public static final void initAll() {
        ProgressScreen.registerLoader();
        ParticleSpawner.registerFactory();
        ParticleBurst.registerFactory();
        ParticleTrail.registerFactory();
        PursuitScene.registerAll();
        PhaseScene.registerAll();
        Mine.registerType();
        CannonTower.registerType();
        ShockMine.registerType3();
        MortarTower.registerType2();
        PulseTimer.registerEffect();
        SpinTimer.registerEffect();
        ChargeTimer.registerEffect();
        WobbleTimer.registerEffect();
        ButtonScreen.registerLoader();
        FlashEffect.bindResources();
        PulseEffect.bindResources();
        ShakeEffect.bindResources();
        ParticleEmitter.registerFactory();
        FadeEffect.bindResources();
        Tower.registerType();
    }
}
