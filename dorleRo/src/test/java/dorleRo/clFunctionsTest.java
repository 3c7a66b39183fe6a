/*
 * Tests two helpers of clFunctions. In the first, SetAutoChangeVidOPF puts the combo's selected
 * legal-form prefix in front of the text area's name and takes off the prefix it is given as the
 * previous one. In the second, FieldsSetPopup, run on a frame, must reach a text field inside a
 * nested panel and the editor of a JDateChooser, and give each a ContextMenuMouseListener.
 */
package dorleRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.toedter.calendar.JDateChooser;

/** Форма собственности перед наименованием, контекстное меню полей. */
public class clFunctionsTest {

    @Test
    public void setAutoChangeVidOPF() {
        JComboBox<String> cmb = new JComboBox<String>(new String[] {"ООО", "АО", "другое"});
        JTextArea textArea = new JTextArea("Ромашка");
        clFunctions fn = new clFunctions();

        cmb.setSelectedItem("ООО");
        // The third argument is the prefix to remove, and "" removes nothing, so "Ромашка" becomes
        // "ООО Ромашка".
        fn.SetAutoChangeVidOPF(cmb, textArea, "");
        assertEquals("ООО Ромашка", textArea.getText());

        cmb.setSelectedItem("АО");
        // Passing the old "ООО" lets the call swap it, so "ООО Ромашка" becomes "АО Ромашка"
        // rather than getting a second prefix.
        fn.SetAutoChangeVidOPF(cmb, textArea, "ООО");
        assertEquals("АО Ромашка", textArea.getText());

        cmb.setSelectedItem("другое");
        // "другое" adds no prefix, so only the removal of "АО" takes effect and the bare name is
        // left.
        fn.SetAutoChangeVidOPF(cmb, textArea, "АО");
        assertEquals("Ромашка", textArea.getText());
    }

    private static boolean HasPopup(Component comp) {
        // A field counts as having a popup only if one of its mouse listeners is a
        // ContextMenuMouseListener.
        return Arrays.stream(comp.getMouseListeners()).anyMatch(l -> l instanceof ContextMenuMouseListener);
    }

    @Test
    public void fieldsSetPopupReachesNestedFields() throws Exception {
        final JTextField textField = new JTextField();
        final JDateChooser dateChooser = new JDateChooser();
        // The frame is built and scanned on the event thread, and invokeAndWait returns only once
        // FieldsSetPopup has finished, so the checks below see the listeners it added.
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
        // The listener must be on the chooser's editor component, where the user types the date,
        // not only on the chooser itself.
        assertTrue("поле даты JDateChooser", HasPopup(dateChooser.getDateEditor().getUiComponent()));
    }
}
