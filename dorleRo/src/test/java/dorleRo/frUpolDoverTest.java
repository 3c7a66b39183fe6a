/*
 * Drives frUpolDover, the form for list code 17, as a user would, on an in-memory H2 database that
 * already holds one person in T_DOVERUPOL. Open builds the form on the event thread, adds the
 * context menus and shows it. Fill and Set write fields through reflection, and PressOK clicks OK
 * and returns the message the form shows, closing it. Row first rolls back anything uncommitted
 * and then reads the saved row, so only data the form committed itself passes the checks.
 */
package dorleRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.GregorianCalendar;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.toedter.calendar.JDateChooser;

/** Форма уполномоченного (шифр 17): сохранение через кнопку ОК, как её открывает программа. */
public class frUpolDoverTest {
    /**
     * Counter giving every test its own in-memory database name.
     */
    private static int nDB = 0;
    private Connection DBConn;

    @Before
    public void setUp() throws Exception {
        DBConn = DriverManager.getConnection("jdbc:h2:mem:upol" + (nDB++));
        DBConn.createStatement().execute("RUNSCRIPT FROM 'classpath:/kdFuncLbr/kdDB.sql'");
        DBConn.setAutoCommit(false);
        // уже имеющееся в списке лицо: новая строка получит NUMPP 5+1 и ID 7+1
        DBConn.createStatement().execute("Insert Into T_DOVERUPOL (ID, IDUNION, NUMPP, SHIFR, FAM, IMIA, OTCH, DATEROJ) "
                + "values (7, '1', 5, '17', 'Петров', 'Пётр', 'Петрович', '1970-05-06')");
        // The existing person is committed, so the rollback in Row keeps it.
        DBConn.commit();
    }

    @After
    public void tearDown() throws Exception {
        DBConn.close();
    }

    private static Object Get(Object o, String sName) {
        try {
            // getDeclaredField finds only fields declared in the object's own class, not inherited
            // ones.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(sName);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /*Открытие формы, как в программе: форма, контекстное меню полей, показ*/
    private frUpolDover Open(String sID) throws Exception {
        // One-element array that lets the event-thread lambda hand back the form it built.
        frUpolDover[] fr = new frUpolDover[1];
        SwingUtilities.invokeAndWait(() -> {
            // The arguments are the connection, union "1", the row ID ("" for a new row), the user
            // name written to USER_ADD and USER_EDIT, and list code "17".
            fr[0] = new frUpolDover(DBConn, "1", sID, "tester", "17");
            new clFunctions().FieldsSetPopup(fr[0]);
            fr[0].setVisible(true);
        });
        return fr[0];
    }

    /*Текст поля формы; показана первая вкладка*/
    private void Set(frUpolDover fr, String sName, String sText) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) Get(fr, sName)).setText(sText));
    }

    /*Все обязательные поля шифра 17, кроме фамилии; дата выдачи документа не обязательна*/
    private void Fill(frUpolDover fr, String sFam) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) Get(fr, "textFieldImia")).setText("Пётр");
            ((JTextComponent) Get(fr, "textFieldOtch")).setText("Петрович");
            ((JDateChooser) Get(fr, "dateChooserDR")).setDate(new GregorianCalendar(1970, 4, 6).getTime());
            pnlDocument doc = (pnlDocument) Get(fr, "addPanelDocument");
            doc.textAreaVidDoc.setText("Иной документ");
            doc.ftfNumDoc.setText("123");
            doc.textAreaOrgDoc.setText("ОВД");
            ((pnlAddress) Get(fr, "addPanelAdr")).textFieldSubjRF.setText("77");
            ((JTextComponent) Get(fr, "textAreaPoln")).setText("вести агитацию");
        });
        // The surname is set last and on its own, so each test can supply it, including "".
        Set(fr, "textFieldFam", sFam);
    }

    /*Нажатие ОК; сообщение формы, диалог закрывается*/
    private String PressOK(frUpolDover fr) throws Exception {
        // invokeLater rather than invokeAndWait, because the click shows a modal message that
        // would block the waiting call. The test thread polls for that message instead.
        SwingUtilities.invokeLater(() -> fr.btnOK.doClick());
        // Up to 200 polls of 50 ms each, about 10 seconds.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane op = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    // Setting the pane's value closes its dialog, as if the user had closed the
                    // message.
                    SwingUtilities.invokeAndWait(() -> op.setValue(JOptionPane.CLOSED_OPTION));
                    // An empty task waits until the event thread has handled everything queued
                    // after the message, such as the form closing itself, before the caller checks
                    // its state.
                    SwingUtilities.invokeAndWait(() -> {});
                    return op.getMessage().toString();
                }
            Thread.sleep(50);
        }
        fail("форма не показала сообщения");
        return null;
    }

    /*Строка после отката: осталась, только если форма её зафиксировала*/
    private String Row(String sID) throws Exception {
        // The rollback throws away anything not committed, so a row found here is one the form
        // committed.
        DBConn.rollback();
        ResultSet rs = DBConn.createStatement().executeQuery("Select FAM, IMIA, FORMATDATETIME(DATEROJ, 'dd.MM.yyyy'), NUMPP, "
                + "NUMDOVERUPOL, VIDDOC, NUMDOC, DATEDOC, ORGDOC, IDSTATE, SUBJCODE, POLN, USER_ADD, USER_EDIT From T_DOVERUPOL Where ID = " + sID);
        assertTrue("нет строки " + sID, rs.next());
        StringBuilder s = new StringBuilder(rs.getString(1));
        // Columns 2 to 14 are appended with '|' between them, and a null value appears as "null".
        for (int i = 2; i <= 14; i++) s.append("|").append(rs.getString(i));
        return s.toString();
    }

    private int Count() throws Exception {
        ResultSet rs = DBConn.createStatement().executeQuery("Select count(*) From T_DOVERUPOL");
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void saveNewThenEdit() throws Exception {
        frUpolDover fr = Open("");
        Fill(fr, "Иванов");
        assertEquals("Сведения сохранены", PressOK(fr));
        assertTrue(fr.bEdit);
        assertFalse(fr.isDisplayable());
        // The new ID is the largest existing ID, 7, plus 1.
        assertEquals("8", fr.sId_ADD);
        // NUMPP is 5+1. DATEDOC is null because the issue date was left blank. IDSTATE is filled
        // although no field for it was set. USER_EDIT stays null on insert.
        assertEquals("Иванов|Пётр|06.05.1970|6|1|Иной документ|123|null|ОВД|643|77|вести агитацию|tester|null", Row("8"));

        // меняется только фамилия на первой вкладке; полномочия остаются загруженными
        frUpolDover frEdit = Open("8");
        Set(frEdit, "textFieldFam", "Иванова");
        assertEquals("Сведения сохранены", PressOK(frEdit));
        assertTrue(frEdit.bEdit);
        // Only the surname and USER_EDIT change, so fields the test did not touch are saved with
        // their loaded values.
        assertEquals("Иванова|Пётр|06.05.1970|6|1|Иной документ|123|null|ОВД|643|77|вести агитацию|tester|tester", Row("8"));
        // The edit updated row 8 instead of adding a row, so the table still holds the original
        // person plus this one.
        assertEquals(2, Count());
    }

    /*Правый щелчок по полю и пункт его контекстного меню*/
    private void Menu(JTextComponent textComp, String sItem) throws Exception {
        // A synthetic right-button press with popupTrigger set, which is what the context menu
        // listener reacts to.
        SwingUtilities.invokeAndWait(() -> textComp.dispatchEvent(new MouseEvent(textComp, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
        // Pause so the popup has time to appear before its items are looked up.
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> {
            // While the popup is open, the first element of the selected menu path is the popup
            // itself. The matching item is clicked by its text.
            for (Component comp : ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponents())
                if (comp instanceof JMenuItem && sItem.equals(((JMenuItem) comp).getText())) ((JMenuItem) comp).doClick();
        });
        Thread.sleep(300);
    }

    @Test
    public void contextMenuCopiesSurname() throws Exception {
        frUpolDover fr = Open("");
        JTextComponent textFieldFam = (JTextComponent) Get(fr, "textFieldFam");
        JTextComponent textFieldImia = (JTextComponent) Get(fr, "textFieldImia");
        Set(fr, "textFieldFam", "Орлов");
        Menu(textFieldFam, "Выделить всё");
        Menu(textFieldFam, "Копировать");
        // The text selected and copied from the surname is pasted into the first-name field
        // through the same menus.
        Menu(textFieldImia, "Вставить");
        assertEquals("Орлов", textFieldImia.getText());
        SwingUtilities.invokeAndWait(fr::dispose);
    }

    @Test
    public void errorsBlockSave() throws Exception {
        frUpolDover fr = Open("");
        Fill(fr, "");
        // With the surname empty, the form lists the errors it found and saves nothing.
        assertEquals("Обнаружены ошибки заполнения сведений об уполномоченных:\nНе заполнено поле \"Фамилия\".", PressOK(fr));

        // те же ФИО и дата рождения, что у лица, уже имеющегося в списке
        Set(fr, "textFieldFam", "Петров");
        // The name and birth date match the person added in setUp, so the form refuses the
        // duplicate.
        assertEquals("В списке уже существует лицо с указанным ФИО.", PressOK(fr));
        assertFalse(fr.bEdit);
        // After an error the form stays open and nothing is added, so Count is still 1.
        assertTrue(fr.isDisplayable());
        assertEquals(1, Count());

        // кнопка закрытия окна закрывает только форму
        SwingUtilities.invokeAndWait(() -> fr.dispatchEvent(new WindowEvent(fr, WindowEvent.WINDOW_CLOSING)));
        assertFalse(fr.isDisplayable());
    }
}
