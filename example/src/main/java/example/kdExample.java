package example;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import dorleRo.clFunctions;
import dorleRo.clMergeDataToMainDB;
import dorleRo.frUpolDover;

/**
 * The host program's part, as a short example:
 *   merge MAIN LOADED      merges the H2 file LOADED into MAIN for MAIN's union (list codes 148, 189, 316)
 *   form DB SHIFR [ID]     opens the form of authorised representatives / trusted persons of list code SHIFR
 * A file that does not exist yet is created from the shipped script kdDB.sql.
 */
public class kdExample {

    /*Открытие файла H2 (имя без .h2.db) с выключенной автофиксацией; новый файл создается из скрипта*/
    public static Connection OpenDB(String sFile) throws SQLException {
        // A trailing ".h2.db" is stripped, so "x" and "x.h2.db" name the same database.
        String sPath = new File(sFile.replaceAll("\\.h2\\.db$", "")).getAbsolutePath();
        // Checked before connecting, because connecting creates the file.
        boolean bNew = !new File(sPath + ".h2.db").exists();
        Connection DBConn = DriverManager.getConnection("jdbc:h2:" + sPath);
        // The script runs only for a file that did not exist, so an existing file keeps its data.
        if (bNew) DBConn.createStatement().execute("RUNSCRIPT FROM 'classpath:/kdFuncLbr/kdDB.sql'");
        // Changes persist only where the called code commits.
        DBConn.setAutoCommit(false);
        return DBConn;
    }

    /*Объединение (избирательная кампания) файла*/
    public static String GetIdUnion(Connection DBConn) throws SQLException {
        // Takes the first IDUNION in string order; with no rows, getString fails.
        ResultSet rs = DBConn.createStatement().executeQuery("Select IDUNION From T_UNION Order By IDUNION");
        rs.next();
        return rs.getString(1);
    }

    public static void main(String[] args) throws Exception {
        String sCommand = args.length > 0 ? args[0] : "";
        if ("merge".equals(sCommand) && args.length == 3) {
            Connection DBmain = OpenDB(args[1]);
            Connection DBadd = OpenDB(args[2]);
            // вложения - через свое подключение, как к файлу вложений в программе
            Connection DBmainAttach = OpenDB(args[1]);
            JFrame frWait = new JFrame("Загрузка данных");
            frWait.add(new JLabel("Идет загрузка данных кандидата...", SwingConstants.CENTER));
            frWait.setSize(300, 100);
            frWait.setLocationRelativeTo(null);
            frWait.setVisible(true);
            // The merge runs on the main thread while frWait is shown; it is disposed only after
            // the merge returns.
            boolean bResult = new clMergeDataToMainDB().MergeDataToMainDB(DBmain, DBmainAttach, DBadd, GetIdUnion(DBmain), frWait, new String[] {"148", "189", "316"});
            frWait.dispose();
            System.out.println("MergeDataToMainDB=" + bResult);
            DBmain.close();
            DBmainAttach.close();
            DBadd.close();
            System.exit(0);
        } else if ("form".equals(sCommand) && (args.length == 3 || args.length == 4)) {
            final Connection DBConn = OpenDB(args[1]);
            final String sIdUnion = GetIdUnion(DBConn);
            EventQueue.invokeLater(() -> {
                // An empty ID opens a new entry; args[2] is the list code.
                final frUpolDover fr = new frUpolDover(DBConn, sIdUnion, args.length == 4 ? args[3] : "", System.getProperty("user.name"), args[2]);
                new clFunctions().FieldsSetPopup(fr);
                fr.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(WindowEvent e) {
                        System.out.println("bEdit=" + fr.bEdit + " sId_ADD=" + fr.sId_ADD);
                        System.exit(0);
                    }
                });
                fr.setVisible(true);
            });
        } else {
            System.out.println("kdExample merge MAIN LOADED | form DB SHIFR [ID]");
        }
    }
}
