/*
 * Tests clMergeDataToMainDB.MergeDataToMainDB on in-memory H2 databases built from kdDB.sql, with
 * the candidate's data loaded from loaded.sql. Each test makes fresh databases with NewDB and runs
 * Merge for union "1" and list codes 148, 189 and 316. It then reads single values back with
 * Value. One Merge overload collects the messages the merge shows while a background thread closes
 * them. Another test answers the relative-comparison dialog from a second thread. Together the
 * tests check that a merge is repeatable, that a candidate already in the main database is
 * matched, that each dialog answer is honoured, that rows are compared by content, that a failed
 * stage is rolled back, and that a file without a union is refused.
 */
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
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The merge of a loaded candidate database into the main one, on two databases made from the shipped script. */
public class clMergeDataToMainDBTest {
    /**
     * Static counter that gives every database its own in-memory name (merge0, merge1, and so on),
     * so no test sees another's data within the same JVM.
     */
    private static int nDB = 0;

    private Connection NewDB(String sData) throws Exception {
        Connection DBConn = DriverManager.getConnection("jdbc:h2:mem:merge" + (nDB++));
        DBConn.createStatement().execute("RUNSCRIPT FROM 'classpath:/kdFuncLbr/kdDB.sql'");
        // sData may hold several statements separated by semicolons. The tests run them all in one
        // execute, while autocommit is still on, so they are committed at once.
        if (sData != null) DBConn.createStatement().execute(sData);
        // Autocommit is switched off only after setup, so the merge's changes stay pending until a
        // commit or rollback. failedStageRollsBackWholeMerge relies on this.
        DBConn.setAutoCommit(false);
        return DBConn;
    }

    private String Value(Connection DBConn, String sSQL) throws Exception {
        ResultSet rs = DBConn.createStatement().executeQuery(sSQL);
        // The query must return at least one row, because rs.next() is not checked. Only the first
        // column of the first row is read.
        rs.next();
        return rs.getString(1);
    }

    private boolean Merge(Connection DBmain, Connection DBadd) {
        // The main connection also serves as the attachment database, and the parent JFrame is
        // never shown.
        return new clMergeDataToMainDB().MergeDataToMainDB(DBmain, DBmain, DBadd, "1", new JFrame(), new String[] {"148", "189", "316"});
    }

    /*Слияние, при котором показанные сообщения закрываются и собираются в sMessages*/
    private boolean Merge(Connection DBmain, Connection DBmainAttach, Connection DBadd, List<Object> sMessages) throws Exception {
        // Polls every 50 ms for a shown JDialog whose first content component is a JOptionPane. It
        // records the pane's message and disposes the dialog, so a message box cannot hold up the
        // merge on the test thread.
        Thread thClose = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        // The message object itself is stored, not its text. Callers call toString
                        // on it when they need text.
                        sMessages.add(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
                        w.dispose();
                    }
                // Interrupting the thread during its sleep ends it. The loop condition covers an
                // interrupt that arrives during a scan.
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        thClose.start();
        boolean bResult = new clMergeDataToMainDB().MergeDataToMainDB(DBmain, DBmainAttach, DBadd, "1", new JFrame(), new String[] {"148", "189", "316"});
        thClose.interrupt();
        // join makes sure the thread has stopped and its additions to sMessages are visible before
        // the caller reads the list.
        thClose.join();
        return bResult;
    }

    /*Все части данных кандидата по одному разу, привязанные к лицам основной БД*/
    private void AssertMergedOnce(Connection DBmain, String sIdCand) throws Exception {
        // Each pair is a count query and its expected value. Together they require every part of
        // the candidate's data to appear once, bound to sIdCand. That includes two T_DI rows: one
        // linked through a relative to a T_331 row named 'пенсия', and one with a null IDPERSONARO
        // that has a T_332 row. It also includes one attachment image matched by its bytes.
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
        // The query is passed as the assertion message, so a failure names the check that broke.
        for (String[] sCheck : sChecks) assertEquals(sCheck[0], sCheck[1], Value(DBmain, sCheck[0]));
    }

    @Test
    public void mergeBringsEveryPartOnce() throws Exception {
        Connection DBmain = NewDB(null);
        Connection DBadd = NewDB("RUNSCRIPT FROM 'classpath:/dorleRo/loaded.sql'");
        assertTrue(Merge(DBmain, DBadd));
        // The candidate's ID is taken from the main database after the merge, which is valid
        // because the first check demands exactly one PERSONA row.
        String sIdCand = Value(DBmain, "Select IDPERSONA From PERSONA");
        AssertMergedOnce(DBmain, sIdCand);
        // Merging the same file a second time must add nothing, so the same counts must hold
        // again.
        assertTrue(Merge(DBmain, DBadd));
        AssertMergedOnce(DBmain, sIdCand);
    }

    @Test
    public void candidateInMainKeepsRowAndTakesINN() throws Exception {
        // The main row has its own ID 'm1', an upper-case surname and INN '1'. The assertions
        // require the merge to match it to the file's candidate, keep its ID and surname, and
        // overwrite the INN with the file's value.
        Connection DBmain = NewDB("Insert Into PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ, INN) values ('m1', 'СИДОРОВ', 'Сидор', 'Сидорович', DATE '1975-03-04', '1')");
        Connection DBadd = NewDB("RUNSCRIPT FROM 'classpath:/dorleRo/loaded.sql'");
        assertTrue(Merge(DBmain, DBadd));
        assertEquals("m1", Value(DBmain, "Select IDPERSONA From PERSONA"));
        assertEquals("СИДОРОВ", Value(DBmain, "Select FAM From PERSONA"));
        assertEquals("771234567890", Value(DBmain, "Select INN From PERSONA"));
        // Every merged part must now point at 'm1' rather than at the file's own candidate ID.
        AssertMergedOnce(DBmain, "m1");
    }

    @Test
    public void relativeThatDiffersFollowsAnswer() throws Exception {
        // The main database holds candidate c1 with relative w9 born 03.02.1972. In sAdd the
        // file's relatives get the same ID w9 but a 1973 birth date, and the relative's
        // declaration is moved from 'r1' to w9, so the merge must ask which version to keep.
        String sMain = "Insert Into PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ) values ('c1', 'Сидоров', 'Сидор', 'Сидорович', DATE '1975-03-04');"
                + "Insert Into PERSONA_RO (IDPERSONARO, IDPERSONA, VIDRO, FAM, IMIA, OTCH, DATEROJ) values ('w9', 'c1', 'супруга', 'Сидорова', 'Анна', 'Петровна', DATE '1972-02-03')";
        String sAdd = "RUNSCRIPT FROM 'classpath:/dorleRo/loaded.sql'; Update PERSONA_RO Set IDPERSONARO = 'w9', DATEROJ = DATE '1973-02-03'; "
                + "Update T_DI Set IDPERSONARO = 'w9' Where IDPERSONARO = 'r1'";
        // ответ: заменить, оставить, добавить как новое -> родственники основной БД; чей IDPERSONARO у декларации родственника
        String[][] sExpected = {{"Сидорова Анна 03.02.1973", "w9 03.02.1973"}, {"Сидорова Анна 03.02.1972", "w9 03.02.1972"},
            {"Сидорова Анна 03.02.1972,Сидорова Анна 03.02.1973", "новое 03.02.1973"}};
        for (int i = 0; i < 3; i++) {
            final int n = i;
            // One-element array through which the answering thread hands back the dialog's label
            // text.
            final String[] sLabel = new String[1];
            Thread thAnswer = new Thread(() -> {
                try {
                    // Up to 200 polls of 50 ms, about 10 seconds, stopping as soon as a dialog has
                    // been answered.
                    for (int k = 0; k < 200 && sLabel[0] == null; k++) {
                        for (Window w : Window.getWindows())
                            if (w instanceof dlgCompareFIO && w.isShowing()) SwingUtilities.invokeAndWait(() -> {
                                dlgCompareFIO dlg = (dlgCompareFIO) w;
                                sLabel[0] = dlg.lblFindFields.getText();
                                // n picks the answer: 0 replaces the main record, 1 keeps the main
                                // one, 2 adds the file's as new.
                                new JRadioButton[] {dlg.rdbtnChangeMain, dlg.rdbtnMain, dlg.rdbtnAddNew}[n].doClick();
                                // The dialog's default button confirms the chosen option.
                                dlg.getRootPane().getDefaultButton().doClick();
                            });
                        Thread.sleep(50);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // The thread is started before Merge, because the answer has to arrive while the merge
            // is still running.
            thAnswer.start();
            Connection DBmain = NewDB(sMain);
            assertTrue(Merge(DBmain, NewDB(sAdd)));
            thAnswer.join();
            // The dialog must have shown both versions of the relative, with the patronymic and
            // both birth dates.
            assertTrue("" + sLabel[0], sLabel[0] != null && sLabel[0].contains("Сидорова Анна Петровна 03.02.1972") && sLabel[0].contains("Сидорова Анна Петровна 03.02.1973"));
            // Ordering by DATEROJ fixes the order of the two relatives in the "add as new" case,
            // with 1972 before 1973.
            assertEquals("ответ " + n, sExpected[n][0], Value(DBmain, "Select GROUP_CONCAT(FAM || ' ' || IMIA || ' ' || FORMATDATETIME(DATEROJ, 'dd.MM.yyyy') "
                    + "Order By DATEROJ) From PERSONA_RO Where IDPERSONA = 'c1'"));
            // CASEWHEN labels the relative of each declaration as 'w9' or 'новое', followed by
            // that relative's birth date.
            assertEquals("ответ " + n, sExpected[n][1], Value(DBmain, "Select GROUP_CONCAT(CASEWHEN(D.IDPERSONARO = 'w9', 'w9', 'новое') || ' ' || "
                    + "FORMATDATETIME(R.DATEROJ, 'dd.MM.yyyy')) From T_DI D, PERSONA_RO R Where R.IDPERSONARO = D.IDPERSONARO"));
        }
    }

    @Test
    public void mainRowsAndAttachesAreComparedByContent() throws Exception {
        // в основной БД: кандидат, его строка 148 и два вложения документа 7, второе с тем же образом, что в файле
        Connection DBmain = NewDB("Insert Into PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ) values ('c1', 'Сидоров', 'Сидор', 'Сидорович', DATE '1975-03-04');"
                + "Insert Into T_148 (IDUNION, NUMPP, IDPERSONA, NUMRG, NUMCANDRG) values ('1', 1, 'c1', '1', '3');"
                + "Insert Into ATTACH_DOCS values ('x1', '1', 'c1', NULL, '7', '189', 1), ('x2', '1', 'c1', NULL, '7', '189', 2);"
                + "Insert Into ATTACH_IMAGE values ('x1', X'09', 'jpg', 'старый'), ('x2', X'0708', 'jpg', 'паспорт')");
        // в файле: другой номер группы той же длины, то же вложение, доверенное лицо кандидата c9 без даты рождения
        Connection DBadd = NewDB("RUNSCRIPT FROM 'classpath:/dorleRo/loaded.sql';"
                + "Insert Into T_148 (IDUNION, NUMPP, IDPERSONA, NUMRG, NUMCANDRG) values ('1', 1, 'c1', '2', '3');"
                + "Insert Into ATTACH_DOCS values ('a7', '1', 'c1', NULL, '7', '189', 1); Insert Into ATTACH_IMAGE values ('a7', X'0708', 'jpg', 'паспорт');"
                + "Insert Into PERSONA (IDPERSONA, FAM, IMIA) values ('c9', 'Кандидатов', 'Кирилл');"
                + "Insert Into T_DOVERUPOL (ID, IDUNION, NUMPP, SHIFR, IDPERSONA, FAM, IMIA, OTCH, DATEROJ) values (2, '1', 2, '29', 'c9', 'Другов', 'Дмитрий', 'Дмитриевич', DATE '1981-01-01');"
                + "Insert Into ATTACH_DOCS values ('a8', '1', 'c9', '2', '1', '29', 1); Insert Into ATTACH_IMAGE values ('a8', X'0A', 'jpg', 'доверенность')");
        List<Object> sMessages = new ArrayList<Object>();
        // One connection serves as both main and attachment database. The collected messages show
        // whether the merge raised any warning.
        assertTrue(Merge(DBmain, DBmain, DBadd, sMessages));
        assertEquals("[]", sMessages.toString());
        // Only one T_148 row remains, and it holds the file's group number '2' instead of the main
        // database's '1'.
        assertEquals("2", Value(DBmain, "Select GROUP_CONCAT(NUMRG) From T_148"));
        // The file's attachment a7 has the same image as x2, so it is not added. Both main
        // attachments keep their IDs, which shows attachments are compared by content.
        assertEquals("x1,x2", Value(DBmain, "Select GROUP_CONCAT(IDATTACH Order By IDATTACH) From ATTACH_DOCS Where SHIFROBJ = '189'"));
        // The trusted person's attachment a8 must be bound to the 'Другов' row through
        // IDDOVERUPOL, with a null IDPERSONA.
        assertEquals("a8", Value(DBmain, "Select A.IDATTACH From ATTACH_DOCS A, T_DOVERUPOL T Where A.IDDOVERUPOL = T.ID and T.FAM = 'Другов' and A.IDPERSONA is null"));
    }

    @Test
    public void failedStageRollsBackWholeMerge() throws Exception {
        String[] sFails = {
            // файл новой версии: у строк 331 декларации кандидата лишний столбец; строки 332 копируются после них
            "Alter Table T_331 Add Column NEWCOL VARCHAR(10); Delete From T_331 Where IDDI = 2",
            // второе вложение доверенного лица с именем длиннее, чем берет файл вложений основной БД
            "Insert Into ATTACH_DOCS values ('a2', '1', 'c1', '1', '2', '29', 2); Insert Into ATTACH_IMAGE values ('a2', X'06', 'jpg', 'доверенность с приложениями')"};
        for (String sFail : sFails) {
            // кандидат с тем же IDPERSONA и другой датой рождения: слияние исправляет её в основной БД
            Connection DBmain = NewDB("Insert Into PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ) values ('c1', 'Сидоров', 'Сидор', 'Сидорович', DATE '1975-03-05')");
            // A separate attachment database whose FILENAME takes at most 20 characters.
            // 'доверенность с приложениями' has 27, so the second case fails while its attachment
            // is being copied.
            Connection DBmainAttach = NewDB("Alter Table ATTACH_IMAGE Alter Column FILENAME VARCHAR(20)");
            // Each case must make the merge return false. Messages are collected and closed so the
            // run is not blocked.
            assertFalse(sFail, Merge(DBmain, DBmainAttach, NewDB("RUNSCRIPT FROM 'classpath:/dorleRo/loaded.sql';" + sFail), new ArrayList<Object>()));
            // ничего не осталось незафиксированным до следующей фиксации программы
            DBmain.commit();
            // The attachment database has its own connection, so it is committed separately.
            DBmainAttach.commit();
            // The birth date is still 05.03.1975, which means the correction made earlier in the
            // merge was undone.
            assertEquals(sFail, "c1 05.03.1975", Value(DBmain, "Select GROUP_CONCAT(IDPERSONA || ' ' || FORMATDATETIME(DATEROJ, 'dd.MM.yyyy')) From PERSONA"));
            // Every table the merge fills must be empty again. Summing the counts into one value
            // means a single assertion covers all of them.
            assertEquals(sFail, "0", Value(DBmain, "Select (Select count(*) From PERSONA_RO) + (Select count(*) From T_189) + (Select count(*) From PERSONA_OBR) "
                    + "+ (Select count(*) From T_DI) + (Select count(*) From T_332) + (Select count(*) From ATTACH_DOCS)"));
            assertEquals(sFail, "0", Value(DBmainAttach, "Select count(*) From ATTACH_IMAGE"));
        }
    }

    @Test
    public void loadedFileWithoutUnionStops() throws Exception {
        final List<Object> sMessages = new ArrayList<Object>();
        Connection DBmain = NewDB(null);
        // With T_UNION emptied, the loaded file names no election campaign.
        Connection DBadd = NewDB("RUNSCRIPT FROM 'classpath:/dorleRo/loaded.sql'; Delete From T_UNION");
        assertFalse(Merge(DBmain, DBmain, DBadd, sMessages));
        assertEquals("0", Value(DBmain, "Select count(*) From PERSONA"));
        // The first message shown is the one about the missing campaign, and PERSONA stays empty.
        assertTrue(sMessages.get(0).toString().startsWith("В загружаемом файле не найдена информация об избирательной кампании."));
    }
}
