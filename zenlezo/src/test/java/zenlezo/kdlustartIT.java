/*
 * Builds a program folder from the built launcher jar, its kdl_lib folder and a ukd.exe from the
 * stubs folder, then starts java -jar kdlu.jar there. Each test expects exit code 0, waits for
 * ukd.started and reads kdupdates.log. The first test puts jars in u and expects them to replace
 * files in the folder, one of them inside kdl_lib. It also expects other files to stay in u and
 * each replacement to be logged. The second test expects a message when u is empty.
 */
package zenlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** The launcher run as its user runs it: java -jar kdlu.jar in a program folder. */
public class kdlustartIT {

    private File MakeAppFolder(String sName) throws Exception {
        File fApp = new File("target/it-app/" + sName);
        // Removes the folder a previous run left behind, so each run starts from the same files.
        FileUtils.deleteDirectory(fApp);
        FileUtils.copyFileToDirectory(new File("target/kdlu.jar"), fApp);
        FileUtils.copyDirectory(new File("target/kdl_lib"), new File(fApp, "kdl_lib"));
        FileUtils.copyFileToDirectory(new File("../stubs/ukd.exe"), fApp);
        // Lets the launcher start ukd.exe where the execute bit is checked.
        new File(fApp, "ukd.exe").setExecutable(true);
        new File(fApp, "u").mkdirs();
        return fApp;
    }

    private String RunLauncher(File fApp) throws Exception {
        // The UTF-8 encoding matches the way the Cyrillic log is read back below.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-jar", "kdlu.jar")
                .directory(fApp).inheritIO().start();
        assertEquals(0, p.waitFor());
        File fStarted = new File(fApp, "ukd.started");
        // ukd.started may appear after the launcher has exited, so the test polls for up to 100 ×
        // 100 ms, which is 10 s.
        for (int i = 0; i < 100 && !fStarted.exists(); i++) Thread.sleep(100);
        assertTrue("ukd.exe started", fStarted.exists());
        return FileUtils.readFileToString(new File(fApp, "kdupdates.log"), StandardCharsets.UTF_8);
    }

    @Test
    public void updatesAreMovedAndLogged() throws Exception {
        File fApp = MakeAppFolder("updates");
        FileUtils.writeStringToFile(new File(fApp, "u/kdl.jar"), "main", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(fApp, "u/dorleRo.jar"), "lib", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(fApp, "u/readme.txt"), "text", StandardCharsets.UTF_8);
        // The old kdl.jar must be overwritten by the one in u.
        FileUtils.writeStringToFile(new File(fApp, "kdl.jar"), "old", StandardCharsets.UTF_8);

        String sLog = RunLauncher(fApp);

        assertEquals("main", FileUtils.readFileToString(new File(fApp, "kdl.jar"), StandardCharsets.UTF_8));
        assertEquals("lib", FileUtils.readFileToString(new File(fApp, "kdl_lib/dorleRo.jar"), StandardCharsets.UTF_8));
        assertFalse(new File(fApp, "u/kdl.jar").exists());
        assertFalse(new File(fApp, "u/dorleRo.jar").exists());
        assertTrue(new File(fApp, "u/readme.txt").exists());
        // The log names each replaced file by its absolute path, built here with the platform's
        // separator.
        assertTrue(sLog.contains("файл обновлен " + fApp.getAbsolutePath() + File.separator + "kdl.jar"));
        assertTrue(sLog.contains("файл обновлен " + fApp.getAbsolutePath() + File.separator + "kdl_lib" + File.separator + "dorleRo.jar"));
        assertFalse(sLog.contains("обновления отутсвуют"));
    }

    @Test
    public void emptyUpdateFolderIsLogged() throws Exception {
        File fApp = MakeAppFolder("empty");
        String sLog = RunLauncher(fApp);
        assertTrue(sLog.contains("Проверка наличия обновлений: обновления отутсвуют"));
    }
}
