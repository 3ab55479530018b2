/*
 * Stand-in for an app package the backend hands out (a native app's AppLocationUrl): built on the
 * host from one small HostedGame, com.torsara.sample.SampleGame, compiled here with the JDK's
 * compiler against the player's class path and zipped as JVM class files, which the DexClassLoader
 * shadow loads. The game reports itself ready when initialized, shows an empty screen (so the
 * player can run its transition to and from it), draws nothing, and logs "SampleGame
 * created/resumed" through the player's log, so a run shows when it plays. Each time it is shown
 * it reports one play of its asset "sample" to the proof-of-play recorder, when the player gives
 * it one (setting ProofOfPlayReceiptUrl).
 * A test may build another package the same way from its own HostedGame source and package files.
 */
package com.torsara.player.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

public final class SamplePackage {
    public static final String CLASS_NAME = "com.torsara.sample.SampleGame";

    private static final String SOURCE = """
            package com.torsara.sample;

            import com.badlogic.gdx.ScreenAdapter;
            import com.torsara.sdk.hosting.AppState;
            import com.torsara.sdk.hosting.HostedGame;
            import com.torsara.sdk.interfaces.ILog;
            import com.torsara.sdk.interfaces.IPlayRecorder;
            import com.torsara.sdk.interfaces.IServiceProvider;

            public class SampleGame extends HostedGame {
                private ILog _log;
                private IPlayRecorder _playRecorder;

                @Override
                public void initialize(IServiceProvider serviceProvider) {
                    _log = serviceProvider.getLog();
                    _playRecorder = serviceProvider.getPlayRecorder();
                    // Has nothing to prepare, so it tells the host at once that it can be shown.
                    serviceProvider.getAppStatusListener().onStateChanged(AppState.Ready);
                }

                @Override
                public int getVersion() {
                    return 1;
                }

                @Override
                public void create() {
                    setScreen(new ScreenAdapter());
                    _log.info("SampleGame created");
                }

                @Override
                public void resume() {
                    super.resume();
                    _log.info("SampleGame resumed");
                    if (_playRecorder != null) {
                        _playRecorder.report("sample", null, null, 0);
                    }
                }
            }
            """;

    private SamplePackage() {
    }

    /**
     * Writes the package (a zip of SampleGame's class files) to the given file, replacing it.
     */
    public static void build(File packageFile) throws IOException {
        build(packageFile, CLASS_NAME, SOURCE, Collections.<String, String>emptyMap());
    }

    /**
     * Writes a package to the given file, replacing it: the class files of one Java source (the
     * class className, with its nested classes) and the given files (path in the package, text).
     */
    public static void build(File packageFile, String className, String javaSource, Map<String, String> files) throws IOException {
        String classPath = className.replace('.', '/');
        Path work = Files.createTempDirectory("sample-package");
        Path source = work.resolve("src/" + classPath + ".java");
        Path classes = work.resolve("classes");
        Files.createDirectories(source.getParent());
        Files.createDirectories(classes);
        Files.write(source, javaSource.getBytes(StandardCharsets.UTF_8));

        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            throw new IOException("No Java compiler: the sample package needs a JDK.");
        }
        int status = compiler.run(null, null, null, "-proc:none", "-nowarn", "--release", "17",
                "-classpath", System.getProperty("java.class.path"), "-d", classes.toString(), source.toString());
        if (status != 0) {
            throw new IOException("Could not compile " + className + " (javac status " + status + ").");
        }

        String classFolder = classPath.substring(0, classPath.lastIndexOf('/') + 1);
        packageFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(packageFile); ZipOutputStream zip = new ZipOutputStream(out)) {
            File[] classFiles = classes.resolve(classFolder).toFile().listFiles();
            Arrays.sort(classFiles);
            for (File file : classFiles) {
                zip.putNextEntry(new ZipEntry(classFolder + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
            for (Map.Entry<String, String> file : new TreeMap<>(files).entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }
}
