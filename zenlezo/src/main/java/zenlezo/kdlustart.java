/*
 * Applies pending jar updates and then starts ukd.exe, exiting afterwards. main works out the
 * install directory from where the class was loaded and passes it to updatesFiles. updatesFiles
 * copies each jar in the update subfolder over its installed copy, keeping a .old backup until the
 * copy succeeds. WriteLog is called at each step and appends timestamped entries to a log file.
 * The static fields name the log file and the two subfolders that these methods share, and updates
 * are applied within main before ukd.exe is launched.
 */
package zenlezo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class kdlustart {
        /**
         * Base name of the log file; WriteLog adds ".log", and every call passes an empty log
         * catalog, so the file sits directly in the install directory.
         */
        public static String sLOGFileName = "kdupdates";
        /**
         * Subfolder of the install directory that is scanned for update files.
         */
        public static  String sCatalogUpdate = "u";
        /**
         * Subfolder that receives every updated jar except kdl.jar.
         */
        public static  String sCatalogLbr = "kdl_lib";

        public kdlustart() {
        }

        public static void main(String[] args) {

            File f = null;

            try {
                // URL form of the code-source path, used only to test for a ".jar" ending; the
                // directory itself is built from the decoded toURI path below.
                String sPath = kdlustart.class.getProtectionDomain().getCodeSource().getLocation().getFile();
                String sPathApp = "";
                try {
                    f = new File(kdlustart.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
                    sPathApp = f.getPath();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                // Launched from a jar, the name "kdlu.jar" is cut out and the trailing separator
                // is dropped, so C:\app\kdlu.jar becomes C:\app. Otherwise the working directory
                // is mapped to another folder by replacing "kdlu" in it.
                if (".jar".equalsIgnoreCase(sPath.substring(sPath.length() - 4, sPath.length())) && !"".equals(sPathApp)) {
                    sPath = sPathApp.replace("kdlu.jar", "");
                    if (sPath.endsWith(File.separator)) sPath = sPath.substring(0, sPath.length() - File.separator.length());
                } else {
                    sPath = System.getProperty("user.dir");
                    sPath = sPath.replace("kdlu", "kandlist\\makedistr");
                }
                System.out.println("путь запуска: "+sPath);

                // поиск и применение обновлений
                updatesFiles(sPath);

                //  запускаем ukd.exe
                new ProcessBuilder(sPath + File.separator + "ukd.exe").start();
                // Reached only if starting ukd.exe succeeded; if start() throws, the trace is
                // printed and main just returns.
                System.exit(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

     /**
      * Scans sPath/u: every regular file is counted, but only .jar files are installed, with
      * kdl.jar going to sPath and all others to sPath/kdl_lib.
      */
     private static void updatesFiles(String sPath){

        WriteLog(sPath,"", sLOGFileName,"Проверка наличия обновлений. Каталог с обновлением:", "", sPath + File.separator + sCatalogUpdate);

        File folder = new File(sPath + File.separator + sCatalogUpdate);
         int countUpdateFiles = 0;
        // listFiles returns null when the update folder is missing, so the loop is skipped and the
        // "no updates" entry is written.
        File[] listOfFiles = folder.listFiles();
        if (listOfFiles != null) {
            for (File file : listOfFiles) {
                if (file.isFile()) {
                    countUpdateFiles++;
                    String extension = "";
                    // The extension is the text after the last dot; a leading dot such as ".jar"
                    // gives no extension, so that file is ignored.
                    int i = file.getName().lastIndexOf('.');
                    if (i > 0) {
                        extension = file.getName().substring(i + 1);
                    }
                    if ("jar".equalsIgnoreCase(extension)) {
                        File FileExist;
                        File destDir;
                        boolean bRoot = false;
                        // The name ends in ".jar" here, so dropping four characters leaves the
                        // base name: "kdl.jar" or "KDL.jar" goes to the root, while "kdl2.jar"
                        // goes to kdl_lib.
                        if ("kdl".equalsIgnoreCase(file.getName().substring(0, file.getName().length() - 4))){
                            //  главный файл kdl.jar копируется в корневой каталог
                            FileExist = new File(sPath + File.separator + file.getName());
                            destDir = new File(sPath);
                            bRoot = true;
                        } else {
                            FileExist = new File(sPath + File.separator + sCatalogLbr + File.separator + file.getName());
                            destDir = new File(sPath + File.separator + sCatalogLbr);
                        }

                        //  перед копированием проверим наличие файла в директории, если есть - переименовываем
                        File FileBackup = new File(FileExist.getPath() + ".old");
                        if (FileExist.isFile() && FileExist.exists()) {
                            // The old target is moved aside before copying, so copyFileToDirectory
                            // writes a fresh file, and is put back if the copy fails.
                            FileExist.renameTo(FileBackup);
                        }
                        //  перемещаем в соответствующий каталог
                        try {
                            File srcFile = new File(sPath + File.separator + sCatalogUpdate + File.separator + file.getName());
                            FileUtils.copyFileToDirectory(srcFile, destDir);
                            // The update file is removed from u only once the target exists again,
                            // so a file that did not land stays there for the next run.
                            if (FileExist.isFile() && FileExist.exists()) file.delete();
                            // Once the copy has succeeded, the backup is no longer needed.
                            FileBackup.delete();
                            //  записываем в лог информацию, что файл обновлен

                            if (bRoot) {
                                WriteLog(sPath,"", sLOGFileName,"Обновление файла", "файл обновлен", sPath + File.separator + file.getName());
                            } else {
                                WriteLog(sPath,"", sLOGFileName,"Обновление файла", "файл обновлен", sPath + File.separator + sCatalogLbr + File.separator + file.getName());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Restore step: the partly written target is deleted and the .old copy
                            // renamed back, which leaves the previous version in place.
                            if (FileBackup.exists()) {
                                FileExist.delete();
                                FileBackup.renameTo(FileExist);
                            }
                            WriteLog(sPath,"", sLOGFileName,"Обновление файла", "!ошибка!",  file.getName());
                            WriteLog(sPath,"", sLOGFileName,"Обновление файла", "!ошибка!",  e.toString());
                        }
                    }
                }
            }
        }
        // Counts all regular files, not only jars, so a folder holding only non-jar files writes
        // no "no updates" entry.
        if (countUpdateFiles == 0){
            //   обновлений не обнаружено
            WriteLog(sPath,"", sLOGFileName,"Проверка наличия обновлений: обновления отутсвуют", "",  "");
        }
     }

    /**
     * Appends one entry to sPath/sLOGCatalog/sFileName.log: a dash line, a timestamp, sIDlog if it
     * is non-empty, and "sPrim sTextException" if their concatenation is non-empty. For example,
     * the first call in updatesFiles passes an empty sPrim, so its last line begins with a space.
     */
    public static void WriteLog(String sPath, String sLOGCatalog, String sFileName, String sIDlog, String sPrim, String sTextException) {
        boolean bContinue = true;
        File fCatalog = new File(sPath + File.separator + sLOGCatalog);
        // Only one directory level is created; if it still does not exist, a modal dialog is shown
        // and no entry is written.
        if (!fCatalog.exists()) {
            fCatalog.mkdir();
            fCatalog = new File(sPath + File.separator + sLOGCatalog);
            if (!fCatalog.exists()) {
                if (!fCatalog.canWrite()) {
                    JOptionPane.showMessageDialog(null, "Отсутствуют права на запись в каталог " + sPath + File.separator + sLOGCatalog + ". Добавьте соответствующие права.", "Внимание", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(null, "Каталог " + sPath + File.separator + sLOGCatalog + " не создан.", "Ошибка", JOptionPane.INFORMATION_MESSAGE);
                }
                bContinue = false;
            }
        }
        if (bContinue) {
            SimpleDateFormat formatDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            BufferedWriter bw = null;

            try {
                // The true flag opens the file in append mode, so entries from earlier runs are
                // kept.
                bw = new BufferedWriter(new FileWriter(sPath + File.separator + sLOGCatalog + File.separator + sFileName + ".log", true));
                bw.write("--------------");
                bw.newLine();
                bw.write(formatDate.format(new Date()));
                bw.newLine();
                if (!"".equals(sIDlog) && sIDlog != null) {
                    bw.write(sIDlog);
                    bw.newLine();
                }
                if (!"".equals(sPrim + sTextException) && sPrim + sTextException != null) {
                    bw.write(sPrim + " " + sTextException);
                    bw.newLine();
                }
                bw.flush();
            } catch (IOException ioe) {
                // A write failure is only printed; the caller is not told and the update carries
                // on.
                ioe.printStackTrace();
            } finally { // всегда закрываем файл
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException ioe2) {
                    }
                }
            }
        }
    }

}
