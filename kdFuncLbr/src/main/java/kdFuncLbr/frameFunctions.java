package kdFuncLbr;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Functions of the forms' components: the marking of a field's label (required, error, still
 * required at the first check), the field numbers of the form of authorised representatives and
 * trusted persons for each list code, and the filling of a combo box from a reference.
 */
public class frameFunctions {
    /**
     * Field names of frUpolDover by their number in its sMasFields. The number equals the field's
     * position in clFieldRestrict; number 0 stays free for names a list code has not.
     */
    public static final String[] sMasNameFields = {"", "textAreaVidDoc", "dateChooserDateDoc", "textAreaOrgDoc",
        "textFieldFam", "textFieldImia", "textFieldOtch", "textAreaDolj", "dateChooserDR", "ftfSerDoc",
        "textAreaMestoRab", "chckbxRF", "textFieldCountry", "textFieldSubjRF", "textAreaNekonfAdr", "textAreaKonfAdr",
        "ftfNumDoc", "textFieldCodeOrg", "cmbSubjRF", "ftfNumPP", "textAreaDefPoln", "", "", "", "", "",
        "cmbGosMun", "textFieldTlf", "textAreaPoln", "chckbxFin", "", "textAreaNameRegOtd"};

    /*Номер поля по имени; имена из sNoFields (поля, которых у шифра нет) и неизвестные - 0*/
    private int GetNumFieldByName(String sNameField, String... sNoFields) {
        if (sNameField == null || "".equals(sNameField) || Arrays.asList(sNoFields).contains(sNameField)) return 0;
        // An unknown name gives indexOf -1, which becomes the free slot 0 rather than a negative
        // index; "textFieldFam" gives 4.
        return Math.max(Arrays.asList(sMasNameFields).indexOf(sNameField), 0);
    }

    public int GetNumFieldByName_17(String sNameField) {
        // Code 17 has no cmbSubjRF (18) and no textAreaNameRegOtd (31), so both go to slot 0.
        return GetNumFieldByName(sNameField, "cmbSubjRF", "textAreaNameRegOtd");
    }

    public int GetNumFieldByName_203(String sNameField) {
        return GetNumFieldByName(sNameField, "chckbxFin");
    }

    public int GetNumFieldByName_29(String sNameField) {
        return GetNumFieldByName(sNameField, "cmbSubjRF", "textAreaNameRegOtd", "cmbGosMun", "chckbxFin", "textAreaPoln", "textAreaDefPoln");
    }

    public int GetNumFieldByName_144(String sNameField) {
        return GetNumFieldByName(sNameField, "cmbSubjRF", "textAreaNameRegOtd", "textFieldTlf", "chckbxFin", "textAreaPoln", "textAreaDefPoln");
    }

    public int GetNumFieldByName_145(String sNameField) {
        // Code 145 has the same fields as code 144.
        return GetNumFieldByName_144(sNameField);
    }

    /*Поле скрыто ограничениями шифра*/
    public boolean f_FieldIsDisable(String sShifr, int nNumField, clFieldRestrict.FieldsRestrict[] arrFieldsRestrict) {
        // Slot 0 and positions past the array are never hidden. Only exactly "1" hides a field, so
        // "0" and null leave it shown.
        return nNumField > 0 && nNumField < arrFieldsRestrict.length && "1".equals(arrFieldsRestrict[nNumField].sPrDisable);
    }

    /*Подчеркивание подписи обязательного поля*/
    public void SetFontUnderline(Component comp) {
        SetUnderline(comp, TextAttribute.UNDERLINE_ON);
    }

    public void SetFontCleanUnderline(Component comp) {
        // For TextAttribute.UNDERLINE the value -1 means no underline, so this call removes the
        // mark.
        SetUnderline(comp, -1);
    }

    /*Ошибка заполнения*/
    public void SetCheckControl(Component comp) {
        SetColor(comp, Color.RED);
    }

    /*Обязательное поле, не заполненное при открытии формы*/
    public void SetCheckInitRequared(Component comp) {
        SetColor(comp, Color.BLUE);
    }

    public void SetUnCheckControl(Component comp) {
        // null removes the colour set by SetCheckControl or SetCheckInitRequared.
        SetColor(comp, null);
    }

    /*Рамка с заголовком панели (panel_ObemPoln) или null для подписей*/
    private TitledBorder GetTitledBorder(Component comp) {
        // A panel with a titled frame is marked on its title. Any other component is marked on its
        // own font and colour.
        if (comp instanceof JComponent && ((JComponent) comp).getBorder() instanceof TitledBorder)
            return (TitledBorder) ((JComponent) comp).getBorder();
        return null;
    }

    private void SetUnderline(Component comp, int nUnderline) {
        if (comp == null) return;
        TitledBorder border = GetTitledBorder(comp);
        // A titled frame without its own font starts from the look-and-feel font
        // "TitledBorder.font".
        Font font = border == null ? comp.getFont() : border.getTitleFont() != null ? border.getTitleFont() : UIManager.getFont("TitledBorder.font");
        font = font.deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, nUnderline));
        if (border == null) comp.setFont(font);
        else border.setTitleFont(font);
        // Changing the frame's title does not redraw it, so the repaint is called here.
        comp.repaint();
    }

    private void SetColor(Component comp, Color color) {
        if (comp == null) return;
        TitledBorder border = GetTitledBorder(comp);
        if (border == null) comp.setForeground(color);
        else border.setTitleColor(color);
        comp.repaint();
    }

    /*Заполнение списка из справочника: "1" - субъекты РФ*/
    public void FillComboBox(Connection DBConn, JComboBox cmb, String sVidSpr) {
        // Only reference "1" is known. Any other value leaves the list untouched.
        if (!"1".equals(sVidSpr)) return;
        try {
            // The list is not cleared first, so a second call adds every subject again. Items
            // follow CODESUBJ order, not name order.
            PreparedStatement pSQL = DBConn.prepareStatement("Select NAMESUBJ From SPR_SUBJRF Order By CODESUBJ");
            ResultSet rs = pSQL.executeQuery();
            while (rs.next()) cmb.addItem(rs.getString(1));
            rs.close();
            pSQL.close();
        } catch (SQLException e) {
            // Items added before the error stay in the list.
            new kdService().WriteLog("KDL_FF_001", "frameFunctions FillComboBox", e.getMessage());
            e.printStackTrace();
        }
    }
}
