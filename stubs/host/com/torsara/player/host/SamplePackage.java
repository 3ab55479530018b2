/*
 * Stand-in for an app package the backend hands out (a native app's AppLocationUrl): built on the
 * host from one small HostedGame, com.torsara.sample.SampleGame, compiled here with the JDK's
 * compiler against the player's class path and zipped as JVM class files, which the DexClassLoader
 * shadow loads. The game reports itself ready when initialized, draws nothing, and logs
 * "SampleGame created/resumed" through the player's log, so a run shows when it plays.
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

public final class SamplePackage {
    public static final String CLASS_NAME = "com.torsara.sample.SampleGame";

    private static final String SOURCE = """
            package com.torsara.sample;

            import com.torsara.sdk.hosting.AppState;
            import com.torsara.sdk.hosting.HostedGame;
            import com.torsara.sdk.interfaces.ILog;
            import com.torsara.sdk.interfaces.IServiceProvider;

            public class SampleGame extends HostedGame {
                private ILog _log;

                @Override
                public void initialize(IServiceProvider serviceProvider) {
                    _log = serviceProvider.getLog();
                    // Has nothing to prepare, so it tells the host at once that it can be shown.
                    serviceProvider.getAppStatusListener().onStateChanged(AppState.Ready);
                }

                @Override
                public int getVersion() {
                    return 1;
                }

                @Override
                public void create() {
                    _log.info("SampleGame created");
                }

                @Override
                public void resume() {
                    super.resume();
                    _log.info("SampleGame resumed");
                }
            }
            """;

    private SamplePackage() {
    }

    /**
     * Writes the package (a zip of SampleGame's class files) to the given file, replacing it.
     */
    public static void build(File packageFile) throws IOException {
        Path work = Files.createTempDirectory("sample-package");
        Path source = work.resolve("src/com/torsara/sample/SampleGame.java");
        Path classes = work.resolve("classes");
        Files.createDirectories(source.getParent());
        Files.createDirectories(classes);
        Files.write(source, SOURCE.getBytes(StandardCharsets.UTF_8));

        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            throw new IOException("No Java compiler: the sample package needs a JDK.");
        }
        int status = compiler.run(null, null, null, "-proc:none", "-nowarn", "--release", "17",
                "-classpath", System.getProperty("java.class.path"), "-d", classes.toString(), source.toString());
        if (status != 0) {
            throw new IOException("Could not compile the sample game (javac status " + status + ").");
        }

        packageFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(packageFile); ZipOutputStream zip = new ZipOutputStream(out)) {
            File[] files = classes.resolve("com/torsara/sample").toFile().listFiles();
            Arrays.sort(files);
            for (File file : files) {
                zip.putNextEntry(new ZipEntry("com/torsara/sample/" + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }
}
