package dorleRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.Test;

/** The merge of a loaded candidate database into the main one, on two databases made from the shipped script. */
public class clMergeDataToMainDBTest {
    private static int nDB = 0;

    private Connection NewDB(String sData) throws Exception {
        Connection DBConn = DriverManager.getConnection("jdbc:h2:mem:merge" + (nDB++));
        DBConn.createStatement().execute("RUNSCRIPT FROM 'classpath:/kdFuncLbr/kdDB.sql'");
        if (sData != null) DBConn.createStatement().execute(sData);
        DBConn.setAutoCommit(false);
        return DBConn;
    }

    private String Value(Connection DBConn, String sSQL) throws Exception {
        ResultSet rs = DBConn.createStatement().executeQuery(sSQL);
        rs.next();
        return rs.getString(1);
    }

    private boolean Merge(Connection DBmain, Connection DBadd) {
        return new clMergeDataToMainDB().MergeDataToMainDB(DBmain, DBmain, DBadd, "1", new JFrame(), new String[] {"148", "189", "316"});
    }

    /*Все части данных кандидата по одному разу, привязанные к лицам основной БД*/
    private void AssertMergedOnce(Connection DBmain, String sIdCand) throws Exception {
        String[][] sChecks = {
            {"Select count(*) From PERSONA", "1"},
            {"Select count(*) From PERSONA_RO Where IDPERSONA = '" + sIdCand + "' and FAM = 'Сидорова'", "1"},
            {"Select count(*) From T_189 Where IDPERSONA = '" + sIdCand + "' and NAMEOKR = 'Пятый округ'", "1"},
            {"Select count(*) From PERSONA_OBR Where IDPERSONA = '" + sIdCand + "' and NAMEORG = 'Университет'", "1"},
            {"Select count(*) From PERSONA_SUDIM Where IDPERSONA = '" + sIdCand + "' and TEXTSUDIM = 'ст. 158'", "1"},
            {"Select count(*) From T_DI Where IDPERSONA = '" + sIdCand + "'", "2"},
            {"Select count(*) From T_DI D, T_331 T, PERSONA_RO R Where T.IDDI = D.IDDI and R.IDPERSONARO = D.IDPERSONARO and T.NAMEDI = 'пенсия'", "1"},
            {"Select count(*) From T_331", "2"},
            {"Select count(*) From T_DI D, T_332 T Where T.IDDI = D.IDDI and D.IDPERSONARO is null", "1"},
            {"Select count(*) From T_337", "1"},
            {"Select count(*) From T_305 Where FAM = 'Подписантов'", "1"},
            {"Select count(*) From T_DOVERUPOL Where IDPERSONA = '" + sIdCand + "' and FAM = 'Довереннов'", "1"},
            {"Select count(*) From ATTACH_DOCS A, T_DOVERUPOL T Where A.IDDOVERUPOL = T.ID and A.IDPERSONA = '" + sIdCand + "'", "1"},
            {"Select count(*) From ATTACH_IMAGE Where IMAGEDOC = X'0102030405'", "1"}};
        for (String[] sCheck : sChecks) assertEquals(sCheck[0], sCheck[1], Value(DBmain, sCheck[0]));
    }

    @Test
    public void mergeBringsEveryPartOnce() throws Exception {
        Connection DBmain = NewDB(null);
        Connection DBadd = NewDB("RUNSCRIPT FROM 'classpath:/dorleRo/loaded.sql'");
        assertTrue(Merge(DBmain, DBadd));
        String sIdCand = Value(DBmain, "Select IDPERSONA From PERSONA");
        AssertMergedOnce(DBmain, sIdCand);
        assertTrue(Merge(DBmain, DBadd));
        AssertMergedOnce(DBmain, sIdCand);
    }

    @Test
    public void candidateInMainKeepsRowAndTakesINN() throws Exception {
        Connection DBmain = NewDB("Insert Into PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ, INN) values ('m1', 'СИДОРОВ', 'Сидор', 'Сидорович', DATE '1975-03-04', '1')");
        Connection DBadd = NewDB("RUNSCRIPT FROM 'classpath:/dorleRo/loaded.sql'");
        assertTrue(Merge(DBmain, DBadd));
        assertEquals("m1", Value(DBmain, "Select IDPERSONA From PERSONA"));
        assertEquals("СИДОРОВ", Value(DBmain, "Select FAM From PERSONA"));
        assertEquals("771234567890", Value(DBmain, "Select INN From PERSONA"));
        AssertMergedOnce(DBmain, "m1");
    }

    @Test
    public void loadedFileWithoutUnionStops() throws Exception {
        final List<Object> sMessages = new ArrayList<Object>();
        Thread thClose = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        sMessages.add(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
                        w.dispose();
                    }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        thClose.start();
        Connection DBmain = NewDB(null);
        Connection DBadd = NewDB("RUNSCRIPT FROM 'classpath:/dorleRo/loaded.sql'; Delete From T_UNION");
        assertFalse(Merge(DBmain, DBadd));
        thClose.interrupt();
        assertEquals("0", Value(DBmain, "Select count(*) From PERSONA"));
        assertTrue(sMessages.get(0).toString().startsWith("В загружаемом файле не найдена информация об избирательной кампании."));
    }
}
