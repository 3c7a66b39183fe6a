package dorleRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.toedter.calendar.JDateChooser;

/** Выбор в диалоге сравнения лиц, форма собственности перед наименованием, контекстное меню полей. */
public class dlgCompareFIOTest {

    @Test
    public void okSetsFlagsOfChoice() throws Exception {
        // выбор: заменить, оставить, добавить как новое -> bUpdatedMainPers, bStayMainPers
        boolean[][] bExpected = {{true, false}, {false, true}, {false, false}};
        for (int i = 0; i < 3; i++) {
            final int n = i;
            final dlgCompareFIO[] dlg = new dlgCompareFIO[1];
            SwingUtilities.invokeAndWait(() -> {
                dlg[0] = new dlgCompareFIO();
                dlg[0].setVisible(true);
                new JRadioButton[] {dlg[0].rdbtnChangeMain, dlg[0].rdbtnMain, dlg[0].rdbtnAddNew}[n].doClick();
                // противоположные значения: OK должен записать оба флага
                clMergeDataToMainDB.bUpdatedMainPers = !bExpected[n][0];
                clMergeDataToMainDB.bStayMainPers = !bExpected[n][1];
                dlg[0].getRootPane().getDefaultButton().doClick();
            });
            assertEquals("выбор " + n, Arrays.toString(bExpected[n]),
                    Arrays.toString(new boolean[] {clMergeDataToMainDB.bUpdatedMainPers, clMergeDataToMainDB.bStayMainPers}));
            assertFalse(dlg[0].isDisplayable());
        }
    }

    @Test
    public void setAutoChangeVidOPF() {
        JComboBox<String> cmb = new JComboBox<String>(new String[] {"ООО", "АО", "другое"});
        JTextArea textArea = new JTextArea("Ромашка");
        clFunctions fn = new clFunctions();

        cmb.setSelectedItem("ООО");
        fn.SetAutoChangeVidOPF(cmb, textArea, "");
        assertEquals("ООО Ромашка", textArea.getText());

        cmb.setSelectedItem("АО");
        fn.SetAutoChangeVidOPF(cmb, textArea, "ООО");
        assertEquals("АО Ромашка", textArea.getText());

        cmb.setSelectedItem("другое");
        fn.SetAutoChangeVidOPF(cmb, textArea, "АО");
        assertEquals("Ромашка", textArea.getText());
    }

    private static boolean HasPopup(Component comp) {
        return Arrays.stream(comp.getMouseListeners()).anyMatch(l -> l instanceof ContextMenuMouseListener);
    }

    @Test
    public void fieldsSetPopupReachesNestedFields() throws Exception {
        final JTextField textField = new JTextField();
        final JDateChooser dateChooser = new JDateChooser();
        SwingUtilities.invokeAndWait(() -> {
            JFrame fr = new JFrame();
            JPanel panelInner = new JPanel();
            panelInner.add(textField);
            JPanel panel = new JPanel();
            panel.add(panelInner);
            panel.add(dateChooser);
            fr.add(panel);
            new clFunctions().FieldsSetPopup(fr);
        });
        assertTrue("поле во вложенной панели", HasPopup(textField));
        assertTrue("поле даты JDateChooser", HasPopup(dateChooser.getDateEditor().getUiComponent()));
    }
}
