/*
 * Shows an editable form for one row of T_DOVERUPOL that belongs to union sIDUnion and list code
 * sShifr, loading that row when sID is given and proposing the next NUMDOVERUPOL otherwise. The
 * constructor builds the layout, adapts the title and hidden parts to the list code, reads
 * per-field required and hidden flags, then checks every field once. While the user edits, a
 * shared InputVerifier and two date listeners copy each value into sMasFields, at the index
 * GetNumFieldByName gives for the component's name, and recheck that field. The OK button rereads
 * the whole form, checks it, looks for a duplicate person, then inserts or updates the row and
 * commits.
 */
package dorleRo;

import com.toedter.calendar.JDateChooser;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.NumberFormatter;

import kdFuncLbr.ControlShifrFields;
import kdFuncLbr.DBfunctions;
import kdFuncLbr.DocumentSizeFilter;
import kdFuncLbr.MaskDocFormatter;
import kdFuncLbr.clFieldRestrict;
import kdFuncLbr.frameFunctions;
import kdFuncLbr.kdService;

/**
 * Besides the form, the class exposes btnOK, sId_ADD, bEdit and the two value arrays as public
 * fields. Within this class, sId_ADD receives the computed ID on the insert path, and bEdit turns
 * true only after a commit.
 */
public class frUpolDover extends JFrame
{
    private JPanel contentPane;
    private JTextField textFieldFam;
    private JTextField textFieldImia;
    private JTextField textFieldOtch;
    private JDateChooser dateChooserDR;
    private JTextField textFieldTlf;
    private JLabel lblDefPoln;
    private JLabel lblNumPP;
    private JFormattedTextField ftfNumPP;
    private JLabel lblNameRegOtd;
    private JTextArea textAreaNameRegOtd;
    private JCheckBox chckbxFin;
    private JTabbedPane tabbedPane;
    private JLabel lblGosMun;
    private JComboBox cmbGosMun;
    private JLabel lblMestoRab;
    private JTextArea textAreaMestoRab;
    private JLabel lblDolj;
    private JTextArea textAreaDolj;
    private JComboBox cmbSubjRF;
    private JTextArea textAreaPoln;
    private JTextArea textAreaDefPoln;
    private JLabel lblRegOsubj;
    public JButton btnOK;
    private JLabel lblFam;
    private JLabel lblImia;
    private JLabel lblOtch;
    private JLabel lblDR;
    private JPanel panel_Poln;
    private JScrollPane scrollPane_1;
    private JLabel lblTlf;
    private JPanel panel_ObemPoln;
    private JPanel panel_5;
    private JPanel panel_Dcmnt;
    private JPanel panel_Doc;
    private JPanel panel_Adr;
    /**
     * Address and document sub-panels. The constructor renames several of their inner components
     * and attaches this frame's verifier, so those components feed sMasFields here just like the
     * frame's own fields.
     */
    private pnlAddress addPanelAdr;
    private pnlDocument addPanelDocument;
    /**
     * Picker window opened by the Выбрать button. While it is open, bFramePoln is true and a
     * second click only raises it; on close, its texts may be copied into textAreaPoln and
     * textAreaDefPoln.
     */
    private frGetFinPoln frameGetFinPoln;
    private frameFunctions frameFunctions = new frameFunctions(); //Модуль функций с компонентами
    /**
     * Per-field checker. ControlShifrFields returns error text for one index of sMasFields, or
     * empty text when the value passes. CONTROLRULEFIO writes a rewritten form of a name value
     * into a StringBuilder.
     */
    private ControlShifrFields CntrlShifr = new ControlShifrFields();

    private kdService Service = new kdService();
    private DBfunctions DBfunctions = new DBfunctions();

    /**
     * Every date passes through this one pattern: two-digit day, two-digit month and four-digit
     * year, separated by dots. This is the same text that PARSEDATETIME and FORMATDATETIME use
     * with 'dd.MM.yyyy' in the save and duplicate queries.
     */
    private SimpleDateFormat formatDate = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Union the row belongs to. It scopes NUMPP and NUMDOVERUPOL numbering and the duplicate
     * check, and it is handed to the checker and to both sub-panels.
     */
    private String sIDUnion; //Идентификатор объединения
    /**
     * Row being edited; empty or null means a new row. This value chooses between fillFrame and a
     * proposed number at start, and between update and insert on save.
     */
    private String sID; //Идентификатор строки

    /**
     * Set once in the constructor from T_UNION.IDVBR for sIDUnion, and passed together with sShifr
     * to clFieldRestrict. It stays null if that lookup fails.
     */
    private String sIdVib; //Идентификатор записи о выборах
    /**
     * List code of the row. It picks which GetNumFieldByName_* mapping gives field indices and
     * which title and hidden parts the constructor applies. It is also stored in SHIFR and scopes
     * numbering and the duplicate check.
     */
    private String sShifr; //Шифр списка

    /**
     * Size of sMasFields and sMasInitStart. Every index the mapping functions return must stay
     * below 55, or writes to the arrays throw ArrayIndexOutOfBoundsException.
     */
    private int nMaxIndex = 55;
    /**
     * False while the constructor runs its first pass of checks, so failing fields get
     * SetCheckInitRequared. It is set true at the end, after which a failed check uses
     * SetCheckControl instead.
     */
    private boolean bShow = false;
    /**
     * Starts true so that focus changes and date events during construction and loading run no
     * checks through ExecuteControlFields. The constructor clears it last, and
     * ExecuteControlFields raises it briefly while it moves focus.
     */
    private boolean bStopMessage = true;
    /**
     * Connection shared by every query in this class; the save path calls commit and rollback on
     * it.
     */
    private Connection DBConn; //Соединение с БД
    /**
     * Upper bound for the ftfNumPP formatter. With the minimum of 1, the field accepts whole
     * numbers from 1 to 999.
     */
    private int nMaxNumPP = 999;
    /**
     * True from the picker window's first activation until it closes. The Выбрать button reads it
     * to decide between opening a new picker and raising the current one.
     */
    private boolean bFramePoln = false;
    public String sId_ADD = "";  // Id добавляемой строки
    public boolean bEdit = false;
    /**
     * Current value of each form field, stored at the index GetNumFieldByName gives for the
     * component name. The constructor fills every slot with "" first, so "".equals tests work
     * before any input. The checks and the save statements read values only from here, never from
     * the components.
     */
    public String[] sMasFields = new String[nMaxIndex]; //Массив значений полей
    /**
     * Copy of sMasFields taken once, after the row or the proposed number is loaded and before the
     * first checks. Nothing in this class writes to it afterwards.
     */
    public String[] sMasInitStart = new String[nMaxIndex]; //Массив изначальных значений полей
    /**
     * Restriction rows loaded by SetInitFontComponent. ControlFields passes them to
     * f_FieldIsDisable, so SetInitFontComponent has to run before the first ControlFields call;
     * the constructor keeps that order.
     */
    private clFieldRestrict.FieldsRestrict[] arrFieldsRestrict;

    /**
     * Required flags copied from arrFieldsRestrict. The text "1" means required; any other value,
     * null included, means optional. They decide label underlines and whether an empty optional
     * field is checked at all.
     */
    private String sPrNotNullDoc; //Признак обязательности для ввода полей документа
    private String sPrNotNullDateDoc; //Признак обязательности
    private String sPrNotNullOrgDoc; //Признак обязательности для ввода поля "Организация, выдавшая документ"
    private String sPrNotNullDolj; //Признак обязательности
    private String sPrNotNullMestoRab; //Признак обязательности
    private String sPrNotNullAdrState; //Признак обязательности 
    private String sPrNotNullAdrSubj; //Признак обязательности 
    private String sPrNotNullAdrNekonf; //Признак обязательности 
    private String sPrNotNullAdrKonf; //Признак обязательности 
    private String sPrNotNullSubjNoRF; //Признак обязательности 
    private String sPrNotNullNumPP; //Признак обязательности     
    private String sPrNotNullGosMun; //Признак обязательности 
    private String sPrNotNullPhone; //Признак обязательности 
    private String sPrNotNullPoln; //Признак обязательности
    private String sPrNotNullFinPoln; //Признак обязательности
    private String sPrNotNullRegO; //Признак обязательности для ввода полей "Реиональное отделение"

    /**
     * Hidden flags from the same rows. "1" makes SetInitFontComponent hide the field and its
     * label; any other value leaves them shown.
     */
    private String sPrDisableDoc; //Признак недоступности для ввода полей документа
    private String sPrDisableDateDoc; //Признак недоступности
    private String sPrDisableOrgDoc; //Признак недоступности
    private String sPrDisableDolj; //Признак недоступности
    private String sPrDisableMestoRab; //Признак недоступности
    private String sPrDisableAdrress; //Признак недоступности
    private String sPrDisableAdrState; //Признак недоступности
    private String sPrDisableAdrSubj; //Признак недоступности
    private String sPrDisableAdrNekonf; //Признак недоступности
    private String sPrDisableAdrKonf; //Признак недоступности
    private String sPrDisableSubjNoRF; //Признак недоступности
    private String sPrDisableNumPP; //Признак недоступности 
    private String sPrDisableGosMun; //Признак недоступности
    private String sPrDisablePhone; //Признак недоступности
    private String sPrDisablePoln; //Признак недоступности
    private String sPrDisableFinPoln; //Признак недоступности
    private String sPrDisableRegO; //Признак недоступности для ввода полей "Реиональное отделение"


    /*InputVerifier для проверки полей*/
    private InputVerifier inputVerifier = new InputVerifier()
    {
     // Runs when a component that has this verifier is about to lose focus. It copies the
     // component's value into its sMasFields slot and rechecks that field through
     // ExecuteControlFields. It always returns true, so focus is never held; a failed check only
     // marks the label and moves focus to btnOK.
     @Override
     public boolean verify(JComponent input)
     {
      // Both the class and its direct superclass are compared, so a one-level subclass also
      // matches. A JFormattedTextField has JTextField as its superclass, so it passes both the
      // JTextField test and its own, and the same trimmed text is written twice.
      String sClassName1 = input.getClass().getName();
      String sClassName2 = input.getClass().getSuperclass().getName();

      // Before the series field is stored, the document type slot is refreshed from
      // textAreaVidDoc, because the series check decides from that slot whether to run.
      if ("ftfSerDoc".equalsIgnoreCase(input.getName()))
          sMasFields[GetNumFieldByName("textAreaVidDoc")] = addPanelDocument.textAreaVidDoc.getText().trim();
      
      if ("javax.swing.JTextField".equalsIgnoreCase(sClassName1) || "javax.swing.JTextField".equalsIgnoreCase(sClassName2))
          sMasFields[GetNumFieldByName(input.getName())] = ((JTextField) input).getText().trim();

      if ("javax.swing.JFormattedTextField".equalsIgnoreCase(sClassName1) || "javax.swing.JFormattedTextField".equalsIgnoreCase(sClassName2))
          sMasFields[GetNumFieldByName(input.getName())] = ((JFormattedTextField) input).getText().trim();

      if ("javax.swing.JTextArea".equalsIgnoreCase(sClassName1) || "javax.swing.JTextArea".equalsIgnoreCase(sClassName2))
          sMasFields[GetNumFieldByName(input.getName())] = ((JTextArea) input).getText().trim();

      // A combo box with no selection stores "", never null, so later "".equals tests keep their
      // meaning.
      if ("javax.swing.JComboBox".equalsIgnoreCase(sClassName1) || "javax.swing.JComboBox".equalsIgnoreCase(sClassName2))
        if (((JComboBox) input).getSelectedItem() != null)
          sMasFields[GetNumFieldByName(input.getName())] = ((JComboBox) input).getSelectedItem().toString().trim();
         else
          sMasFields[GetNumFieldByName(input.getName())] = "";

      // A check box stores "1" when ticked and "0" when not.
      if ("javax.swing.JCheckBox".equalsIgnoreCase(sClassName1) || "javax.swing.JCheckBox".equalsIgnoreCase(sClassName2))
        if (((JCheckBox) input).isSelected())
          sMasFields[GetNumFieldByName(input.getName())] = "1";
         else
          sMasFields[GetNumFieldByName(input.getName())] = "0";

      // Only names with a branch in ControlFields are checked. For others, such as textFieldTlf or
      // textAreaDefPoln, the value is stored and nothing else happens.
      ExecuteControlFields(input.getName());
      return true;
     }
    };

    /*Получение компонента Label по номеру поля*/
    private Component GetComponentLabelByNumField(int nNumField)
    {
      // Maps a field index to the component whose font shows that field's state, mostly its label.
      // Every test is made and the last match wins; null comes back when none matches. Because
      // indices come from the list-code mapping, two names that share an index resolve to the
      // later component; with an unknown code every name maps to 0, so every lookup returns
      // panel_ObemPoln.
      Component comp = null;

      if (nNumField == GetNumFieldByName("ftfNumPP"))                 comp = lblNumPP;
      if (nNumField == GetNumFieldByName("cmbSubjRF"))                comp = lblRegOsubj;
      if (nNumField == GetNumFieldByName("textFieldFam"))             comp = lblFam;
      if (nNumField == GetNumFieldByName("textFieldImia"))            comp = lblImia;
      if (nNumField == GetNumFieldByName("textFieldOtch"))            comp = lblOtch;
      if (nNumField == GetNumFieldByName("dateChooserDR"))            comp = lblDR;
      if (nNumField == GetNumFieldByName("chckbxFin"))                comp = chckbxFin;
      if (nNumField == GetNumFieldByName("textAreaNameRegOtd"))       comp = lblNameRegOtd;
      // The document type has no label here, so its mark goes on the panel's btnDoc button.
      if (nNumField == GetNumFieldByName("textAreaVidDoc"))           comp = addPanelDocument.btnDoc;
      if (nNumField == GetNumFieldByName("ftfSerDoc"))                comp = addPanelDocument.lblSerDoc;
      if (nNumField == GetNumFieldByName("ftfNumDoc"))                comp = addPanelDocument.lblNumDoc;
      if (nNumField == GetNumFieldByName("dateChooserDateDoc"))       comp = addPanelDocument.lblDateDoc;
      if (nNumField == GetNumFieldByName("textAreaOrgDoc"))           comp = addPanelDocument.lblOrgDoc;
      if (nNumField == GetNumFieldByName("textFieldCodeOrg"))         comp = addPanelDocument.lblCodeOrg;
      if (nNumField == GetNumFieldByName("textAreaMestoRab"))         comp = lblMestoRab;
      if (nNumField == GetNumFieldByName("textAreaDolj"))             comp = lblDolj;
      if (nNumField == GetNumFieldByName("cmbGosMun"))                comp = lblGosMun;
      if (nNumField == GetNumFieldByName("textFieldSubjRF"))          comp = addPanelAdr.lblSubjRF;
      if (nNumField == GetNumFieldByName("textAreaNekonfAdr"))        comp = addPanelAdr.lblNekonfAdr;
      if (nNumField == GetNumFieldByName("textAreaKonfAdr"))          comp = addPanelAdr.lblKonfAdr;
      if (nNumField == GetNumFieldByName("textFieldCountry"))         comp = addPanelAdr.lblCountry;
      if (nNumField == GetNumFieldByName("textFieldTlf"))             comp = lblTlf;
      // textAreaPoln is marked through the titled panel around it rather than a label.
      if (nNumField == GetNumFieldByName("textAreaPoln"))             comp = panel_ObemPoln;

      return  comp;
    }

    /*Установка начального шрифта для полей*/
    private void SetInitFontComponent()
    {
     // Loads the required and hidden flags for sIdVib and sShifr, sets label underlines from them,
     // and hides fields whose hidden flag is "1". It reads DBConn, sIdVib, the sub-panels and many
     // components, so the constructor calls it only after the layout and the list-code setup are
     // done.
     clFieldRestrict initFields = new clFieldRestrict();
     arrFieldsRestrict = initFields.f_InitFieldsRestrict(DBConn, sIdVib, sShifr);

     // Flags are taken from fixed positions of the returned array, and index 11 supplies only a
     // hidden flag, used for the whole address panel. Any change to the restriction layout must be
     // matched here index by index.
     sPrNotNullDoc = arrFieldsRestrict[1].sPrNotNull;
     sPrNotNullDateDoc = arrFieldsRestrict[2].sPrNotNull;
     sPrNotNullOrgDoc = arrFieldsRestrict[3].sPrNotNull;
     sPrNotNullDolj = arrFieldsRestrict[7].sPrNotNull;
     sPrNotNullMestoRab = arrFieldsRestrict[10].sPrNotNull;
     sPrNotNullAdrState = arrFieldsRestrict[12].sPrNotNull;
     sPrNotNullAdrSubj = arrFieldsRestrict[13].sPrNotNull;
     sPrNotNullAdrNekonf = arrFieldsRestrict[14].sPrNotNull;
     sPrNotNullAdrKonf = arrFieldsRestrict[15].sPrNotNull;
     sPrNotNullNumPP = arrFieldsRestrict[19].sPrNotNull;
     sPrNotNullSubjNoRF = arrFieldsRestrict[30].sPrNotNull;
     sPrNotNullGosMun = arrFieldsRestrict[26].sPrNotNull;
     sPrNotNullPhone = arrFieldsRestrict[27].sPrNotNull;
     sPrNotNullPoln = arrFieldsRestrict[28].sPrNotNull;
     sPrNotNullFinPoln = arrFieldsRestrict[29].sPrNotNull;
     sPrNotNullRegO = arrFieldsRestrict[31].sPrNotNull;

     sPrDisableDoc = arrFieldsRestrict[1].sPrDisable;
     sPrDisableDateDoc = arrFieldsRestrict[2].sPrDisable;
     sPrDisableOrgDoc = arrFieldsRestrict[3].sPrDisable;
     sPrDisableDolj = arrFieldsRestrict[7].sPrDisable;
     sPrDisableMestoRab = arrFieldsRestrict[10].sPrDisable;
     sPrDisableAdrress = arrFieldsRestrict[11].sPrDisable;
     sPrDisableAdrState = arrFieldsRestrict[12].sPrDisable;
     sPrDisableAdrSubj = arrFieldsRestrict[13].sPrDisable;
     sPrDisableAdrNekonf = arrFieldsRestrict[14].sPrDisable;
     sPrDisableAdrKonf = arrFieldsRestrict[15].sPrDisable;
     sPrDisableNumPP = arrFieldsRestrict[19].sPrDisable;
     sPrDisableSubjNoRF = arrFieldsRestrict[30].sPrDisable;
     sPrDisableGosMun = arrFieldsRestrict[26].sPrDisable;
     sPrDisablePhone = arrFieldsRestrict[27].sPrDisable;
     sPrDisablePoln = arrFieldsRestrict[28].sPrDisable;
     sPrDisableFinPoln = arrFieldsRestrict[29].sPrDisable;
     sPrDisableRegO = arrFieldsRestrict[31].sPrDisable;

     System.out.println("arr=" + sPrNotNullAdrSubj +"," + sPrNotNullAdrNekonf);
     
     // Three fields get the required underline whatever the flags say: textFieldFam, textFieldImia
     // and dateChooserDR.
     frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("textFieldFam")));
     frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("textFieldImia")));
     frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("dateChooserDR")));

     // Each flag sets or clears the underline explicitly, so the label ends in a known state
     // either way.
     if ("1".equals(sPrNotNullNumPP))
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("ftfNumPP")));
     else frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("ftfNumPP")));

     if ("1".equals(sPrNotNullPhone))
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("textFieldTlf")));
     else frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("textFieldTlf")));

     // The single document flag marks both the type button and the number label; the series label
     // is left unchanged.
     if ("1".equals(sPrNotNullDoc))
     {
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("textAreaVidDoc")));
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("ftfNumDoc")));
     }
      else 
      {
       frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("textAreaVidDoc")));
       frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("ftfNumDoc")));
      }
     if ("1".equals(sPrNotNullDateDoc))
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("dateChooserDateDoc")));
      else frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("dateChooserDateDoc")));

     if ("1".equals(sPrNotNullMestoRab))
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("textAreaMestoRab")));
      else frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("textAreaMestoRab")));

     if ("1".equals(sPrNotNullDolj))
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("textAreaDolj")));
      else frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("textAreaDolj")));

     if ("1".equals(sPrNotNullAdrState))
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("textFieldCountry")));
      else frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("textFieldCountry")));

     if ("1".equals(sPrNotNullAdrSubj))
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("textFieldSubjRF")));
      else frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("textFieldSubjRF")));

     if ("1".equals(sPrNotNullAdrNekonf))
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("textAreaNekonfAdr")));
      else frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("textAreaNekonfAdr")));

     if ("1".equals(sPrNotNullAdrKonf))
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("textAreaKonfAdr")));
      else frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("textAreaKonfAdr")));

     if ("1".equals(sPrNotNullGosMun))
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("cmbGosMun")));
      else frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("cmbGosMun")));

     if ("1".equals(sPrNotNullFinPoln))
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("chckbxFin")));
      else frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("chckbxFin")));

     if ("1".equals(sPrNotNullPoln))
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("textAreaPoln")));
      else frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("textAreaPoln")));
     
     /*InVisible полей*/ 
     if ("1".equals(sPrDisableNumPP))
     {
      GetComponentLabelByNumField(GetNumFieldByName("ftfNumPP")).setVisible(false);
      ftfNumPP.setVisible(false);
     }

     if ("1".equals(sPrDisablePhone))
     {
      GetComponentLabelByNumField(GetNumFieldByName("textFieldTlf")).setVisible(false);
      textFieldTlf.setVisible(false);
     }

     // When the whole document panel is hidden, the date and issuing-organization flags are not
     // read at all. InitMas reads document fields without testing visibility, so their values
     // still reach sMasFields.
     if ("1".equals(sPrDisableDoc))
      panel_Doc.setVisible(false);
     else 
     {
       if ("1".equals(sPrDisableDateDoc))
       {
        GetComponentLabelByNumField(GetNumFieldByName("dateChooserDateDoc")).setVisible(false);
        addPanelDocument.dateChooserDateDoc.setVisible(false);
       }
      // The issuing-organization flag hides both the organization text and the organization code,
      // each together with its label.
      if ("1".equals(sPrDisableOrgDoc))
      {
       GetComponentLabelByNumField(GetNumFieldByName("textAreaOrgDoc")).setVisible(false);
       addPanelDocument.textAreaOrgDoc.setVisible(false);
       GetComponentLabelByNumField(GetNumFieldByName("textFieldCodeOrg")).setVisible(false);
       addPanelDocument.textFieldCodeOrg.setVisible(false);
      }
     }

     if ("1".equals(sPrDisableMestoRab))
     {
      GetComponentLabelByNumField(GetNumFieldByName("textAreaMestoRab")).setVisible(false);
      textAreaMestoRab.setVisible(false);
     }

     if ("1".equals(sPrDisableDolj))
     {
      GetComponentLabelByNumField(GetNumFieldByName("textAreaDolj")).setVisible(false);
      textAreaDolj.setVisible(false);
     }

     // The address follows the same pattern: the panel flag hides everything; otherwise the five
     // inner flags act one by one.
     if ("1".equals(sPrDisableAdrress))
      panel_Adr.setVisible(false);
     else
     {
     if ("1".equals(sPrDisableAdrState))
     {
      GetComponentLabelByNumField(GetNumFieldByName("textFieldCountry")).setVisible(false);
      addPanelAdr.textFieldCountry.setVisible(false);
     }
     if ("1".equals(sPrDisableAdrSubj))
     {
      GetComponentLabelByNumField(GetNumFieldByName("textFieldSubjRF")).setVisible(false);
      addPanelAdr.textFieldSubjRF.setVisible(false);
     }
     if ("1".equals(sPrDisableAdrNekonf))
     {
      GetComponentLabelByNumField(GetNumFieldByName("textAreaNekonfAdr")).setVisible(false);
      addPanelAdr.textAreaNekonfAdr.setVisible(false);
     }
     if ("1".equals(sPrDisableAdrKonf))
     {
      GetComponentLabelByNumField(GetNumFieldByName("textAreaKonfAdr")).setVisible(false);
      addPanelAdr.textAreaKonfAdr.setVisible(false);
     }
     if ("1".equals(sPrDisableSubjNoRF))
     {
      GetComponentLabelByNumField(GetNumFieldByName("chckbxNoSubjRF")).setVisible(false);
      addPanelAdr.chckbxNoSubjRF.setVisible(false);
     }
     }
     
     // cmbGosMun and chckbxFin may already be hidden by the list code. These flags can only hide
     // more; they never show anything.
     if ("1".equals(sPrDisableGosMun))
     {
      GetComponentLabelByNumField(GetNumFieldByName("cmbGosMun")).setVisible(false);
      cmbGosMun.setVisible(false);
     }

     if ("1".equals(sPrDisableFinPoln))
     {
      GetComponentLabelByNumField(GetNumFieldByName("chckbxFin")).setVisible(false);
      chckbxFin.setVisible(false);
     }

    }

    /*Выполнение контроля поля*/
    private String ExecuteControlFields(String sNameField)
    {
     // Gate in front of ControlFields for live edits: while bStopMessage is true, it returns ""
     // and checks nothing. The OK button relies on the gate being open, which holds once the
     // constructor has finished.
     String sErr = "";
     if (!bStopMessage)
     {
      sErr = ControlFields(sNameField);
      if (!"".equals(sErr) && sErr != null)
      {
          // Turns checking off while focus moves to the OK button, so that any focus-lost events
          // this causes do not start a nested check. Checking is turned back on right away, and
          // the error text is only returned, never shown here.
          bStopMessage = true;
          btnOK.grabFocus();
          bStopMessage = false;

       System.out.println("Control bStopMessage="+bStopMessage);
      }
     }
     return sErr;
    }

    /*Контроль полей*/
    private String ControlFields(String sNameField)
    {
     // Checks one field by component name, or every field when the name is "". Each branch asks
     // CntrlShifr about one slot and appends any error text, with ";\n" between entries. On
     // failure it marks the component with SetCheckControl or SetCheckInitRequared, depending on
     // bShow; on success it calls SetUnCheckControl. Failures "A" then "B" return "A;\nB", and an
     // all-clear run returns "".
     String sErrMessage = "";
     String sTemp = "";

     // cmbSubjRF and ftfNumPP are passed to the checker whether shown or not, with no
     // required-flag gate in front of them.
     if (sNameField.equalsIgnoreCase("cmbSubjRF") || "".equals(sNameField))
     {
       int nNumField = GetNumFieldByName("cmbSubjRF");
       sTemp = CntrlShifr.ControlShifrFields(sMasFields, sShifr, GetNumFieldByName("cmbSubjRF"), DBConn, sIDUnion);

       if (!"".equals(sTemp))
       {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
       }
       else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));
     }

     if (sNameField.equalsIgnoreCase("ftfNumPP") || "".equals(sNameField))
     {
       int nNumField = GetNumFieldByName("ftfNumPP");
       sTemp = CntrlShifr.ControlShifrFields(sMasFields, sShifr, GetNumFieldByName("ftfNumPP"), DBConn, sIDUnion);

       if (!"".equals(sTemp))
       {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
       }
       else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));

     }

     // For the three name fields, the check runs on the stored value first. CONTROLRULEFIO's
     // output then replaces both the field text and the slot, so the check sees the value before
     // that rewrite and the save sees it after.
     if (sNameField.equalsIgnoreCase("textFieldFam") || "".equals(sNameField))
     {
      int nNumField = GetNumFieldByName("textFieldFam"); sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);
      StringBuilder sTextOut = new StringBuilder();
      CntrlShifr.CONTROLRULEFIO(sMasFields[nNumField],sTextOut);

      textFieldFam.setText(sTextOut.toString()); sMasFields[nNumField] = textFieldFam.getText();

      if (!"".equals(sTemp) && sTemp != null)
      {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
      }
     else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));
     }

     if (sNameField.equalsIgnoreCase("textFieldImia") || "".equals(sNameField))
     {
      int nNumField = GetNumFieldByName("textFieldImia"); sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);
      StringBuilder sTextOut = new StringBuilder();
      CntrlShifr.CONTROLRULEFIO(sMasFields[nNumField],sTextOut);

      textFieldImia.setText(sTextOut.toString()); sMasFields[nNumField] = textFieldImia.getText();

      if (!"".equals(sTemp) && sTemp != null)
      {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
      }
     else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));
     }

     if (sNameField.equalsIgnoreCase("textFieldOtch") || "".equals(sNameField))
     {
      int nNumField = GetNumFieldByName("textFieldOtch"); sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);
      StringBuilder sTextOut = new StringBuilder();
      CntrlShifr.CONTROLRULEFIO(sMasFields[nNumField],sTextOut);

      textFieldOtch.setText(sTextOut.toString()); sMasFields[nNumField] = textFieldOtch.getText();

      if (!"".equals(sTemp) && sTemp != null)
      {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
      }
      else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));

     }

     // The birth date check also drives the tooltip: the error text while it fails, and the
     // expected pattern once it passes.
     if (sNameField.equalsIgnoreCase("dateChooserDR") || "".equals(sNameField))
     {
       int nNumField = GetNumFieldByName("dateChooserDR");
       sTemp = CntrlShifr.ControlShifrFields(sMasFields, sShifr, nNumField, DBConn, sIDUnion);
       if (!"".equals(sTemp))
       {
       if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
           dateChooserDR.setToolTipText(sTemp);
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
       }
       else
       {
       dateChooserDR.setToolTipText("dd.MM.yyyy");
       frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));
       }

     }

     // Here, as for textAreaMestoRab, textAreaDolj, cmbGosMun and textAreaPoln, the branch is
     // skipped when f_FieldIsDisable reports the field disabled. Inside, the check runs only if
     // the field is required or already has text. An empty optional field therefore calls neither
     // marking method, and its component keeps the mark it had.
     if ((sNameField.equalsIgnoreCase("textAreaNameRegOtd") || "".equals(sNameField)) && (!frameFunctions.f_FieldIsDisable(sShifr, GetNumFieldByName("textAreaNameRegOtd"), arrFieldsRestrict)))
     {
      int nNumField = GetNumFieldByName("textAreaNameRegOtd");
      if ("1".equals(sPrNotNullRegO) || !"".equals(sMasFields[nNumField]))
      {
       sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);
       if (!"".equals(sTemp))
       {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
       }
       else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));
      }
     }

     // The whole document group, from type through issuing organization, is skipped when
     // textAreaVidDoc is reported disabled, whatever name was asked for.
     if (!frameFunctions.f_FieldIsDisable(sShifr, GetNumFieldByName("textAreaVidDoc"), arrFieldsRestrict))
     {

     if (sNameField.equalsIgnoreCase("textAreaVidDoc") || "".equals(sNameField))
     {
      int nNumField = GetNumFieldByName("textAreaVidDoc");
      // The type is checked if documents are required or if any of the six document slots has
      // text; typing only a series, for example, makes an empty type fail. With nothing to trigger
      // the check, the mark is cleared, unlike the optional fields further down.
      if ("1".equals(sPrNotNullDoc) || !"".equals(sMasFields[GetNumFieldByName("textAreaVidDoc")])
           || !"".equals(sMasFields[GetNumFieldByName("ftfSerDoc")])
           || !"".equals(sMasFields[GetNumFieldByName("ftfNumDoc")])
           || !"".equals(sMasFields[GetNumFieldByName("dateChooserDateDoc")])
           || !"".equals(sMasFields[GetNumFieldByName("textAreaOrgDoc")])
           || !"".equals(sMasFields[GetNumFieldByName("textFieldCodeOrg")]))
      {
       sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);
       if (!"".equals(sTemp))
       {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
       }
       else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));
      }
      else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));
     }

     // Series and number share a narrower trigger: the required flag, or text in type, series or
     // number. A date or an organization alone does not cause them to be checked.
     if (sNameField.equalsIgnoreCase("ftfSerDoc") || "".equals(sNameField))
     {
      int nNumField = GetNumFieldByName("ftfSerDoc");
      if ("1".equals(sPrNotNullDoc) || !"".equals(sMasFields[GetNumFieldByName("textAreaVidDoc")]) || !"".equals(sMasFields[GetNumFieldByName("ftfSerDoc")])
           || !"".equals(sMasFields[GetNumFieldByName("ftfNumDoc")]))
      {
       sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);

       if (!"".equals(sTemp))
       {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
       }
       else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));
      }
      else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));
     }

     if (sNameField.equalsIgnoreCase("ftfNumDoc") || "".equals(sNameField))
     {
      int nNumField = GetNumFieldByName("ftfNumDoc");
      if ("1".equals(sPrNotNullDoc) || !"".equals(sMasFields[GetNumFieldByName("textAreaVidDoc")]) || !"".equals(sMasFields[GetNumFieldByName("ftfSerDoc")])
           || !"".equals(sMasFields[GetNumFieldByName("ftfNumDoc")]))
      {
       sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);
       if (!"".equals(sTemp))
       {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
       }
       else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));
      }
      else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));
     }

     // The issue date has its own required flag and its own disable test inside the document
     // group.
     if (!frameFunctions.f_FieldIsDisable(sShifr, GetNumFieldByName("dateChooserDateDoc"), arrFieldsRestrict))
     if (sNameField.equalsIgnoreCase("dateChooserDateDoc") || "".equals(sNameField))
     {
      int nNumField = GetNumFieldByName("dateChooserDateDoc");
      if ("1".equals(sPrNotNullDateDoc) || !"".equals(sMasFields[nNumField]))
      {
       sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);
       if (!"".equals(sTemp))
       {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
       }
       else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));
      }
     }

     if (!frameFunctions.f_FieldIsDisable(sShifr, GetNumFieldByName("textAreaOrgDoc"), arrFieldsRestrict))
     if ("textAreaOrgDoc".equalsIgnoreCase(sNameField) || "".equals(sNameField))
     {
      int nNumField = GetNumFieldByName("textAreaOrgDoc");
      // The issuing organization is checked on its own required flag, or when type, organization
      // or organization code has text.
      if ("1".equals(sPrNotNullOrgDoc) ||  !"".equals(sMasFields[GetNumFieldByName("textAreaVidDoc")])
           || !"".equals(sMasFields[GetNumFieldByName("textAreaOrgDoc")])
           || !"".equals(sMasFields[GetNumFieldByName("textFieldCodeOrg")]))
      {
       sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);

       if (!"".equals(sTemp))
       {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
       }
       else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));

      }
     }
     }

     if ((sNameField.equalsIgnoreCase("textAreaMestoRab") || "".equals(sNameField)) && (!frameFunctions.f_FieldIsDisable(sShifr, GetNumFieldByName("textAreaMestoRab"), arrFieldsRestrict)))
     {
      int nNumField = GetNumFieldByName("textAreaMestoRab");
      if ("1".equals(sPrNotNullMestoRab) || !"".equals(sMasFields[nNumField]))
      {
       sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);

       if (!"".equals(sTemp))
       {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
       }
       else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));

      }
     }

     if ((sNameField.equalsIgnoreCase("textAreaDolj") || "".equals(sNameField)) && (!frameFunctions.f_FieldIsDisable(sShifr, GetNumFieldByName("textAreaDolj"), arrFieldsRestrict)))
     {
      int nNumField = GetNumFieldByName("textAreaDolj");
      if ("1".equals(sPrNotNullDolj) || !"".equals(sMasFields[nNumField]))
      {
       sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);
       if (!"".equals(sTemp))
       {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
       }
       else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));

      }
     }

     // The four address fields have no disable or required gate. They go to the checker on every
     // call that names them or asks for all fields.
     if (sNameField.equalsIgnoreCase("textFieldCountry") || "".equals(sNameField))
     {
      int nNumField = GetNumFieldByName("textFieldCountry");
      sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);

      if (!"".equals(sTemp))
      {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
      }
     else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));

     }

     if (sNameField.equalsIgnoreCase("textFieldSubjRF") || "".equals(sNameField))
     {
      int nNumField = GetNumFieldByName("textFieldSubjRF");
       sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);
       if (!"".equals(sTemp))
       {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
       }
       else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));
     }

     if (sNameField.equalsIgnoreCase("textAreaNekonfAdr") || "".equals(sNameField))
     {
      int nNumField = GetNumFieldByName("textAreaNekonfAdr");
      sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);

      if (!"".equals(sTemp))
      {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
      }
     else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));

     }

     if (sNameField.equalsIgnoreCase("textAreaKonfAdr") || "".equals(sNameField))
     {
      int nNumField = GetNumFieldByName("textAreaKonfAdr");
      sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);

      if (!"".equals(sTemp))
      {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
      }
      else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));

     }

     if ((sNameField.equalsIgnoreCase("cmbGosMun") || "".equals(sNameField)) && (!frameFunctions.f_FieldIsDisable(sShifr, GetNumFieldByName("cmbGosMun"), arrFieldsRestrict)))
     {
      int nNumField = GetNumFieldByName("cmbGosMun");
      if ("1".equals(sPrNotNullGosMun) || !"".equals(sMasFields[nNumField]))
      {
       sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);

       if (!"".equals(sTemp))
       {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
       }
       else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));

      }
     }

     // textAreaPoln is checked under the same gate, and its failure mark lands on panel_ObemPoln.
     // textAreaDefPoln, next to it, has no branch.
     if ((sNameField.equalsIgnoreCase("textAreaPoln") || "".equals(sNameField)) && (!frameFunctions.f_FieldIsDisable(sShifr, GetNumFieldByName("textAreaPoln"), arrFieldsRestrict)))
     {
      int nNumField = GetNumFieldByName("textAreaPoln");
      if ("1".equals(sPrNotNullPoln) || !"".equals(sMasFields[nNumField]))
      {
       sTemp = CntrlShifr.ControlShifrFields(sMasFields,sShifr,nNumField,DBConn,sIDUnion);
       if (!"".equals(sTemp))
       {
        if ("".equals(sErrMessage)) sErrMessage = sTemp; else sErrMessage = sErrMessage + ";\n" + sTemp;
        if (bShow) frameFunctions.SetCheckControl(GetComponentLabelByNumField(nNumField));
        else frameFunctions.SetCheckInitRequared(GetComponentLabelByNumField(nNumField));
       }
       else frameFunctions.SetUnCheckControl(GetComponentLabelByNumField(nNumField));

      }
     }

     return sErrMessage;
    }

    /**
     * Turns a component name into an index of sMasFields through the mapping for the current list
     * code. Every read and write of a slot goes through here, so the same name can sit at
     * different positions under different codes. A code outside the five listed sends every name
     * to 0, where all fields would share one slot.
     */
    private int GetNumFieldByName(String sNameField)
    {
     if ("17".equals(sShifr)) return frameFunctions.GetNumFieldByName_17(sNameField);
     if ("203".equals(sShifr)) return frameFunctions.GetNumFieldByName_203(sNameField);
     if ("29".equals(sShifr)) return frameFunctions.GetNumFieldByName_29(sNameField);
     if ("144".equals(sShifr)) return frameFunctions.GetNumFieldByName_144(sNameField);
     if ("145".equals(sShifr)) return frameFunctions.GetNumFieldByName_145(sNameField);

     return 0;
    }

    /*Инициализация массива данных*/
    private void InitMas()
     {
      // Rereads every field into sMasFields, so the full check and the save see current text even
      // for fields that never lost focus. Document and address texts are trimmed; name, work and
      // telephone texts are stored as typed, though the verifier trims them whenever they lose
      // focus.
      sMasFields[GetNumFieldByName("ftfNumPP")] = ftfNumPP.getText();
      // These nested ifs have no braces, so the else pairs with the inner test: a shown combo with
      // no selection stores "", and a hidden one leaves its slot as it was. cmbGosMun and
      // chckbxFin below follow the same shape.
      if (cmbSubjRF.isVisible())
      if (cmbSubjRF.getSelectedItem() != null)
        sMasFields[GetNumFieldByName("cmbSubjRF")] = cmbSubjRF.getSelectedItem().toString();
      else sMasFields[GetNumFieldByName("cmbSubjRF")] = "";
      if (textAreaNameRegOtd.isVisible())
        sMasFields[GetNumFieldByName("textAreaNameRegOtd")] = textAreaNameRegOtd.getText();

      sMasFields[GetNumFieldByName("textFieldFam")] = textFieldFam.getText();
      sMasFields[GetNumFieldByName("textFieldImia")] = textFieldImia.getText();
      sMasFields[GetNumFieldByName("textFieldOtch")] = textFieldOtch.getText();
      // An empty date chooser stores ""; otherwise its date is stored as dd.MM.yyyy text.
      if (dateChooserDR.getDate() == null ) sMasFields[GetNumFieldByName("dateChooserDR")] = "";
        else sMasFields[GetNumFieldByName("dateChooserDR")] = formatDate.format(dateChooserDR.getDate());

      sMasFields[GetNumFieldByName("textAreaVidDoc")] = addPanelDocument.textAreaVidDoc.getText().trim();
      sMasFields[GetNumFieldByName("ftfSerDoc")] = addPanelDocument.ftfSerDoc.getText().trim();
      sMasFields[GetNumFieldByName("ftfNumDoc")] = addPanelDocument.ftfNumDoc.getText().trim();
      if (addPanelDocument.dateChooserDateDoc.getDate() == null ) sMasFields[GetNumFieldByName("dateChooserDateDoc")] = "";
        else sMasFields[GetNumFieldByName("dateChooserDateDoc")] = formatDate.format(addPanelDocument.dateChooserDateDoc.getDate());
      sMasFields[GetNumFieldByName("textAreaOrgDoc")] = addPanelDocument.textAreaOrgDoc.getText().trim();
      sMasFields[GetNumFieldByName("textFieldCodeOrg")] = addPanelDocument.textFieldCodeOrg.getText().trim();
      sMasFields[GetNumFieldByName("textAreaMestoRab")] = textAreaMestoRab.getText();
      sMasFields[GetNumFieldByName("textAreaDolj")] = textAreaDolj.getText();

      if (cmbGosMun.isVisible())
        if (cmbGosMun.getSelectedItem() != null)
          sMasFields[GetNumFieldByName("cmbGosMun")] = cmbGosMun.getSelectedItem().toString();
        else sMasFields[GetNumFieldByName("cmbGosMun")] = "";

        // chckbxRF decides how the address is stored even though it is hidden. Ticked stores the
        // fixed country text "Россия" plus the subject code; unticked stores the typed country and
        // an empty subject slot. When a row is loaded, fillFrame sets the tick from IDSTATE.
        if (addPanelAdr.chckbxRF.isSelected())
        {
          sMasFields[GetNumFieldByName("chckbxRF")] = "1";
          sMasFields[GetNumFieldByName("textFieldCountry")] = "Россия";
          sMasFields[GetNumFieldByName("textFieldSubjRF")] = addPanelAdr.textFieldSubjRF.getText();
        }
        else
        {
          sMasFields[GetNumFieldByName("chckbxRF")] = "0";
          sMasFields[GetNumFieldByName("textFieldSubjRF")] = "";
          sMasFields[GetNumFieldByName("textFieldCountry")] = addPanelAdr.textFieldCountry.getText();
        }
        sMasFields[GetNumFieldByName("textAreaNekonfAdr")] = addPanelAdr.textAreaNekonfAdr.getText().trim();
        sMasFields[GetNumFieldByName("textAreaKonfAdr")] = addPanelAdr.textAreaKonfAdr.getText().trim();
        if (textFieldTlf.isVisible())
          sMasFields[GetNumFieldByName("textFieldTlf")] = textFieldTlf.getText();

        // The authority texts are read whenever their tab is in the form, whichever tab is active.
        if (tabbedPane.indexOfComponent(panel_Poln) >= 0)
        {
         if (textAreaPoln.isVisible())
          sMasFields[GetNumFieldByName("textAreaPoln")] = textAreaPoln.getText();
         if (textAreaDefPoln.isVisible())
          sMasFields[GetNumFieldByName("textAreaDefPoln")] = textAreaDefPoln.getText();
      }
      // A shown, unticked chckbxFin is stored as empty text here; a hidden one leaves its slot
      // untouched.
      if (chckbxFin.isVisible())
      if (chckbxFin.isSelected()) sMasFields[GetNumFieldByName("chckbxFin")] ="1";
      else sMasFields[GetNumFieldByName("chckbxFin")] ="";
     }

    /**
     * Loads the row with ID sID into the components, then calls InitMas so that sMasFields matches
     * what is shown. Only the first result row is read. Combo boxes, chckbxFin and the authority
     * texts are filled only when shown. A SQL error is logged under its code, and the form keeps
     * whatever was set before the failure.
     */
    private void fillFrame()
    {
     try
     {
      PreparedStatement pSQL = DBConn.prepareStatement("Select FAM, IMIA, OTCH,DATEROJ, NUMDOVERUPOL,VIDDOC,SERDOC,NUMDOC,DATEDOC,ORGDOC,CODEORGDOC,IDSTATE, " +
      "SUBJCODE, NEKONFADR,KONFADR,REGOSUBJNAME,REGOPPNAME,MESTORAB,DOLRAB,TELFAX,GOSMUN,PRFIN,POLN,DEFPOLN,PRIM " +
      "From T_DOVERUPOL Where ID=?");
      pSQL.setString(1, sID);
      ResultSet rs = pSQL.executeQuery();
      rs.next();

      // ftfNumPP is set only when NUMDOVERUPOL has text.
      if (!"".equals(rs.getString("NUMDOVERUPOL")) && rs.getString("NUMDOVERUPOL")!=null)
       ftfNumPP.setText(rs.getString("NUMDOVERUPOL"));
      if (cmbSubjRF.isVisible())
       cmbSubjRF.setSelectedItem(rs.getString("REGOSUBJNAME"));
      if (textAreaNameRegOtd.isVisible())
       textAreaNameRegOtd.setText(rs.getString("REGOPPNAME"));
      textFieldFam.setText(rs.getString("FAM"));
      textFieldImia.setText(rs.getString("IMIA"));
      textFieldOtch.setText(rs.getString("OTCH"));
      // Dates are set only when present, so a null column leaves the chooser empty. If the chooser
      // reports the change through its "date" listener, the check inside is skipped while
      // bStopMessage is still true.
      if (rs.getDate("DATEROJ")!=null)
       dateChooserDR.setDate(rs.getDate("DATEROJ"));

      addPanelDocument.textAreaVidDoc.setText(rs.getString("VIDDOC"));
      // When a document type is stored, its series mask is fetched and installed before the series
      // text is set, so the text is laid into the right mask; any previous formatter is
      // uninstalled first. With setAllowsInvalid(false), the formatter refuses edits that do not
      // fit the mask.
      if (!"".equals(rs.getString("VIDDOC")) && rs.getString("VIDDOC")!=null)
      {
       String sMaskSerDoc = DBfunctions.GetMaskSerDoc(DBConn,rs.getString("VIDDOC"));
       if (addPanelDocument.FormatterSerDoc != null) addPanelDocument.FormatterSerDoc.uninstall();
       addPanelDocument.FormatterSerDoc = new MaskDocFormatter(sMaskSerDoc);
       addPanelDocument.FormatterSerDoc.setAllowsInvalid(false);
       addPanelDocument.FormatterSerDoc.install(addPanelDocument.ftfSerDoc);
      }
      addPanelDocument.ftfSerDoc.setText(rs.getString("SERDOC"));
      // The number field gets its mask the same way, from GetMaskNumDoc, before its text is set.
      if (!"".equals(rs.getString("VIDDOC")) && rs.getString("VIDDOC")!=null)
      {
       String sMaskNumDoc = DBfunctions.GetMaskNumDoc(DBConn,rs.getString("VIDDOC"));
       if (addPanelDocument.FormatterNumDoc != null) addPanelDocument.FormatterNumDoc.uninstall();
       addPanelDocument.FormatterNumDoc = new MaskDocFormatter(sMaskNumDoc);
       addPanelDocument.FormatterNumDoc.setAllowsInvalid(false);
       addPanelDocument.FormatterNumDoc.install(addPanelDocument.ftfNumDoc);
      }
      addPanelDocument.ftfNumDoc.setText(rs.getString("NUMDOC")); sMasFields[GetNumFieldByName("ftfNumDoc")] = rs.getString("NUMDOC");
      if (rs.getDate("DATEDOC")!=null) addPanelDocument.dateChooserDateDoc.setDate(rs.getDate("DATEDOC"));
      addPanelDocument.textAreaOrgDoc.setText(rs.getString("ORGDOC"));
      addPanelDocument.textFieldCodeOrg.setText(rs.getString("CODEORGDOC"));

      // IDSTATE "643" ticks chckbxRF and any other value clears it. The country name shown is
      // looked up from the same id.
      if ("643".equals(rs.getString("IDSTATE")))
        addPanelAdr.chckbxRF.setSelected(true);
      else addPanelAdr.chckbxRF.setSelected(false);
      addPanelAdr.textFieldCountry.setText(DBfunctions.GetNameStateFromId(DBConn, rs.getString("IDSTATE")));
      addPanelAdr.textFieldSubjRF.setText(rs.getString("SUBJCODE"));
      addPanelAdr.textAreaNekonfAdr.setText(rs.getString("NEKONFADR"));
      addPanelAdr.textAreaKonfAdr.setText(rs.getString("KONFADR"));
      // ChangePanel is called once the tick and all the address texts are in place.
      addPanelAdr.ChangePanel();

      textAreaMestoRab.setText(rs.getString("MESTORAB"));
      textAreaDolj.setText(rs.getString("DOLRAB"));

      if (cmbGosMun.isVisible())
       cmbGosMun.setSelectedItem(rs.getString("GOSMUN"));

      // The telephone text is set even when the field is hidden; InitMas then skips it.
      textFieldTlf.setText(rs.getString("TELFAX"));

      if (chckbxFin.isVisible())
      if ("1".equals(rs.getString("PRFIN")))
       chckbxFin.setSelected(true);
      else chckbxFin.setSelected(false);

      // Moving the caret to 0 after setText shows a long text from its start rather than its end.
      if (textAreaPoln.isVisible())
      {
        textAreaPoln.setText(rs.getString("POLN"));
        textAreaPoln.setCaretPosition(0);
      }

      if (textAreaDefPoln.isVisible())
      {
        textAreaDefPoln.setText(rs.getString("DEFPOLN"));
        textAreaDefPoln.setCaretPosition(0);
      }

      // Mirrors the loaded components into sMasFields, so the constructor's first checks work on
      // the loaded row.
      InitMas();
        rs.close();
        pSQL.close();
      }
      catch (SQLException e)
         {
            // Failures are written to the service log under this code and printed; the caller sees
            // no exception.
            Service.WriteLog("KDL_UPL_002", "frUpolDover", e.getMessage());
            e.printStackTrace();
         }

    }

    /**
     * Builds the form for list code sShifrSpis in union sIDUnion_prm. It edits row sID_prm when
     * that is non-empty and creates a new row otherwise; sUser goes into USER_EDIT or USER_ADD on
     * save. The order matters: ids first, then the union lookup, the blank array, the layout,
     * list-code setup, restriction flags, loading, the start snapshot, the first checks, and last
     * the flags that turn on live checking.
     */
    public frUpolDover(Connection DBConn_prm, String sIDUnion_prm, String sID_prm, final String sUser, final String sShifrSpis)
    {
     setIconImage(Toolkit.getDefaultToolkit().getImage(frUpolDover.class.getResource("/dorleRo/images/pfr64.jpg")));

     DBConn = DBConn_prm;
     sShifr = sShifrSpis;
     sIDUnion = sIDUnion_prm; //Идентификатор объединения
     sID = sID_prm; //Идентификатор строки

     try
      {
       // IDVBR for the union feeds the restriction lookup. Only the first row is read; on failure
       // the error is logged and sIdVib stays null.
       PreparedStatement pSQLtmp = DBConn.prepareStatement("Select IDVBR From T_UNION  where IDUNION = ?");
       pSQLtmp.setString(1, sIDUnion);
       ResultSet rs = pSQLtmp.executeQuery();
       rs.next();
       sIdVib = rs.getString("IDVBR");
       rs.close();
       pSQLtmp.close();
      }
      catch (SQLException e)
       {
        Service.WriteLog("KFL_DVR_013", "frUpolDover", e.getMessage());
        e.printStackTrace();
       }

      // Every slot starts as "", so "".equals tests and string joins work before any value is
      // read.
      for (int i=0; i<nMaxIndex; i++) sMasFields[i] = "";

     // Shared action that moves focus onward. It is bound to TAB in the multi-line areas, so TAB
     // leaves the area and lets the verifier run, instead of inserting a tab character.
     final AbstractAction transferFocus = new AbstractAction()
     {
      @Override
      public void actionPerformed(ActionEvent e)
      {
       ((Component)e.getSource()).transferFocus();
      }
     };

     // Closing the window with the title-bar button disposes this frame, as the Cancel button does.
     setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
     setBounds(100, 100, 756, 550);
     contentPane = new JPanel();
     contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
     setContentPane(contentPane);
     // Content rows: a spacer strip, the main form, and the button bar. The main form takes all
     // spare height through its row weight of 1.0.
     GridBagLayout gbl_contentPane = new GridBagLayout();
     gbl_contentPane.columnWidths = new int[]{0, 0};
     gbl_contentPane.rowHeights = new int[]{0, 0, 0, 0};
     gbl_contentPane.columnWeights = new double[]{1.0, Double.MIN_VALUE};
     gbl_contentPane.rowWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
     contentPane.setLayout(gbl_contentPane);

     JPanel panel = new JPanel();
     panel.setPreferredSize(new Dimension(5, 10));
     panel.setMinimumSize(new Dimension(9, 10));
     GridBagConstraints gbc_panel = new GridBagConstraints();
     gbc_panel.insets = new Insets(0, 0, 5, 0);
     gbc_panel.fill = GridBagConstraints.BOTH;
     gbc_panel.gridx = 0;
     gbc_panel.gridy = 0;
     contentPane.add(panel, gbc_panel);
     GridBagLayout gbl_panel = new GridBagLayout();
     gbl_panel.columnWidths = new int[]{0, 0};
     gbl_panel.rowHeights = new int[]{0, 0};
     gbl_panel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
     gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
     panel.setLayout(gbl_panel);

     Component verticalStrut = Box.createVerticalStrut(20);
     verticalStrut.setPreferredSize(new Dimension(0, 10));
     GridBagConstraints gbc_verticalStrut = new GridBagConstraints();
     gbc_verticalStrut.gridx = 0;
     gbc_verticalStrut.gridy = 0;
     panel.add(verticalStrut, gbc_verticalStrut);

     JPanel panel_1 = new JPanel();
     panel_1.setBorder(null);
     GridBagConstraints gbc_panel_1 = new GridBagConstraints();
     gbc_panel_1.insets = new Insets(0, 0, 5, 0);
     gbc_panel_1.fill = GridBagConstraints.BOTH;
     gbc_panel_1.gridx = 0;
     gbc_panel_1.gridy = 1;
     contentPane.add(panel_1, gbc_panel_1);
     GridBagLayout gbl_panel_1 = new GridBagLayout();
     gbl_panel_1.columnWidths = new int[]{0, 0};
     gbl_panel_1.rowHeights = new int[]{71, 0, 0};
     gbl_panel_1.columnWeights = new double[]{1.0, Double.MIN_VALUE};
     gbl_panel_1.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
     panel_1.setLayout(gbl_panel_1);

     JPanel panel_3 = new JPanel();
     GridBagConstraints gbc_panel_3 = new GridBagConstraints();
     gbc_panel_3.insets = new Insets(0, 0, 5, 0);
     gbc_panel_3.fill = GridBagConstraints.BOTH;
     gbc_panel_3.gridx = 0;
     gbc_panel_3.gridy = 0;
     panel_1.add(panel_3, gbc_panel_3);
     GridBagLayout gbl_panel_3 = new GridBagLayout();
     // Labels sit in row 0 and inputs in row 1, at columns 0, 2, 4 and 6; the odd columns stay
     // empty.
     gbl_panel_3.columnWidths = new int[]{206, 0, 150, 0, 128, 0, 0, 0};
     gbl_panel_3.rowHeights = new int[]{0, 0, 0, 21, 0};
     gbl_panel_3.columnWeights = new double[]{1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 0.0, Double.MIN_VALUE};
     gbl_panel_3.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
     panel_3.setLayout(gbl_panel_3);

     lblFam = new JLabel("Фамилия:");
     // Clears the bold and italic bits from the style: a BOLD|ITALIC style of 3 becomes 3 & ~1 &
     // ~2 = 0, which is plain. Many components below repeat this expression.
     lblFam.setFont(lblFam.getFont().deriveFont(lblFam.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_lblFam = new GridBagConstraints();
     gbc_lblFam.insets = new Insets(0, 0, 5, 5);
     gbc_lblFam.gridx = 0;
     gbc_lblFam.gridy = 0;
     panel_3.add(lblFam, gbc_lblFam);

     lblImia = new JLabel("Имя:");
     // The labels for textFieldImia, textFieldOtch and dateChooserDR derive their font from lblFam
     // rather than from their own.
     lblImia.setFont(lblFam.getFont().deriveFont(lblFam.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_lblImia = new GridBagConstraints();
     gbc_lblImia.insets = new Insets(0, 0, 5, 5);
     gbc_lblImia.gridx = 2;
     gbc_lblImia.gridy = 0;
     panel_3.add(lblImia, gbc_lblImia);

     lblOtch = new JLabel("Отчество:");
     lblOtch.setFont(lblFam.getFont().deriveFont(lblFam.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_lblOtch = new GridBagConstraints();
     gbc_lblOtch.insets = new Insets(0, 0, 5, 5);
     gbc_lblOtch.gridx = 4;
     gbc_lblOtch.gridy = 0;
     panel_3.add(lblOtch, gbc_lblOtch);

     lblDR = new JLabel("Дата рождения:");
     lblDR.setFont(lblFam.getFont().deriveFont(lblFam.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_lblDR = new GridBagConstraints();
     gbc_lblDR.insets = new Insets(0, 0, 5, 0);
     gbc_lblDR.gridx = 6;
     gbc_lblDR.gridy = 0;
     panel_3.add(lblDR, gbc_lblDR);

     textFieldFam = new JTextField();
     // The component name is the key for both the verifier and GetNumFieldByName. It must match a
     // name the list-code mapping knows, or the value lands in whatever slot the mapping returns
     // for an unknown name.
     textFieldFam.setName("textFieldFam");
     textFieldFam.setInputVerifier(inputVerifier);
     AbstractDocument pDocFam = (AbstractDocument)textFieldFam.getDocument();
     pDocFam.setDocumentFilter(new DocumentSizeFilter(70, true, false, false));
     GridBagConstraints gbc_textFieldFam = new GridBagConstraints();
     gbc_textFieldFam.insets = new Insets(0, 0, 5, 5);
     gbc_textFieldFam.fill = GridBagConstraints.HORIZONTAL;
     gbc_textFieldFam.gridx = 0;
     gbc_textFieldFam.gridy = 1;
     panel_3.add(textFieldFam, gbc_textFieldFam);
     textFieldFam.setColumns(10);

     textFieldImia = new JTextField();
     textFieldImia.setName("textFieldImia");
     textFieldImia.setInputVerifier(inputVerifier);
     AbstractDocument pDocImia = (AbstractDocument)textFieldImia.getDocument();
     pDocImia.setDocumentFilter(new DocumentSizeFilter(20, true, false, false));
     GridBagConstraints gbc_textFieldImia = new GridBagConstraints();
     gbc_textFieldImia.insets = new Insets(0, 0, 5, 5);
     gbc_textFieldImia.fill = GridBagConstraints.HORIZONTAL;
     gbc_textFieldImia.gridx = 2;
     gbc_textFieldImia.gridy = 1;
     panel_3.add(textFieldImia, gbc_textFieldImia);
     textFieldImia.setColumns(10);

     textFieldOtch = new JTextField();
     textFieldOtch.setName("textFieldOtch");
     textFieldOtch.setInputVerifier(inputVerifier);
     AbstractDocument pDocOtch = (AbstractDocument)textFieldOtch.getDocument();
     pDocOtch.setDocumentFilter(new DocumentSizeFilter(20, true, false, false));
     GridBagConstraints gbc_textFieldOtch = new GridBagConstraints();
     gbc_textFieldOtch.insets = new Insets(0, 0, 5, 5);
     gbc_textFieldOtch.fill = GridBagConstraints.HORIZONTAL;
     gbc_textFieldOtch.gridx = 4;
     gbc_textFieldOtch.gridy = 1;
     panel_3.add(textFieldOtch, gbc_textFieldOtch);
     textFieldOtch.setColumns(10);

     dateChooserDR = new JDateChooser();
     // On a "date" change, the birth date is stored, copied into pnlDocument.sDateRoj (a static
     // field shared with the document panel), and checked through the bStopMessage gate. This
     // chooser has no InputVerifier, so the listener is its only live path into sMasFields.
     dateChooserDR.addPropertyChangeListener(new PropertyChangeListener()
     {
      public void propertyChange(PropertyChangeEvent e)
      { 
       if ("date".equals(e.getPropertyName())) 
       {
        sMasFields[GetNumFieldByName("dateChooserDR")] = dateChooserDR.getDate() == null ? "" : formatDate.format(dateChooserDR.getDate());
        pnlDocument.sDateRoj = sMasFields[GetNumFieldByName("dateChooserDR")];
        ExecuteControlFields("dateChooserDR");
       }
      }
     });
     dateChooserDR.setMaximumSize(new Dimension(100, 20));
     GridBagConstraints gbc_dateChooserDR = new GridBagConstraints();
     gbc_dateChooserDR.insets = new Insets(0, 0, 5, 0);
     gbc_dateChooserDR.fill = GridBagConstraints.BOTH;
     gbc_dateChooserDR.gridx = 6;
     gbc_dateChooserDR.gridy = 1;
     panel_3.add(dateChooserDR, gbc_dateChooserDR);

     Component verticalStrut_2 = Box.createVerticalStrut(20);
     verticalStrut_2.setMinimumSize(new Dimension(0, 10));
     GridBagConstraints gbc_verticalStrut_2 = new GridBagConstraints();
     gbc_verticalStrut_2.insets = new Insets(0, 0, 5, 5);
     gbc_verticalStrut_2.gridx = 0;
     gbc_verticalStrut_2.gridy = 2;
     panel_3.add(verticalStrut_2, gbc_verticalStrut_2);

     JPanel panel_8 = new JPanel();
     GridBagConstraints gbc_panel_8 = new GridBagConstraints();
     gbc_panel_8.insets = new Insets(0, 0, 0, 5);
     gbc_panel_8.fill = GridBagConstraints.BOTH;
     gbc_panel_8.gridx = 0;
     gbc_panel_8.gridy = 3;
     panel_3.add(panel_8, gbc_panel_8);
     GridBagLayout gbl_panel_8 = new GridBagLayout();
     gbl_panel_8.columnWidths = new int[]{0, 0, 0};
     gbl_panel_8.rowHeights = new int[]{0, 0};
     gbl_panel_8.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
     gbl_panel_8.rowWeights = new double[]{0.0, Double.MIN_VALUE};
     panel_8.setLayout(gbl_panel_8);

     lblNumPP = new JLabel("Номер в списке:");
     GridBagConstraints gbc_lblNumPP = new GridBagConstraints();
     gbc_lblNumPP.insets = new Insets(0, 0, 0, 5);
     gbc_lblNumPP.gridx = 0;
     gbc_lblNumPP.gridy = 0;
     panel_8.add(lblNumPP, gbc_lblNumPP);
     lblNumPP.setFont(lblNumPP.getFont().deriveFont(lblNumPP.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));

     // Formatter for ftfNumPP. Empty text parses to null instead of failing; null or -1 displays
     // as empty; values are Integers from 1 to nMaxNumPP. With setAllowsInvalid(false), an edit
     // that would leave that range, such as a fourth digit turning 100 into 1000, is refused.
     final DecimalFormat df = new DecimalFormat("########");
     final NumberFormatter nf = new NumberFormatter(df)
     {
      @Override 
      public String valueToString(Object iv) throws ParseException 
      {
       // valueToString casts to Integer, which matches the setValueClass(Integer.class) call
       // below.
       if (iv==null || ((Integer)iv).intValue() == -1) return "";
        else return super.valueToString(iv);
      }

      @Override 
      public Object stringToValue(String text) throws ParseException 
      {
       if ("".equals(text)) return null;
       else return super.stringToValue(text);
      }

     };
     nf.setMinimum(1);
     nf.setMaximum(nMaxNumPP);
     nf.setValueClass(Integer.class);
     nf.setAllowsInvalid(false);
     // ftfNumPP reaches its slot through the verifier, through InitMas, and once more at the end
     // of the constructor.
     ftfNumPP = new JFormattedTextField(nf);
     ftfNumPP.setName("ftfNumPP");
     ftfNumPP.setInputVerifier(inputVerifier);
     GridBagConstraints gbc_ftfNumPP = new GridBagConstraints();
     gbc_ftfNumPP.gridx = 1;
     gbc_ftfNumPP.gridy = 0;
     panel_8.add(ftfNumPP, gbc_ftfNumPP);
     ftfNumPP.setFont(ftfNumPP.getFont().deriveFont(ftfNumPP.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     ftfNumPP.setMinimumSize(new Dimension(50, 19));
     ftfNumPP.setPreferredSize(new Dimension(50, 19));

     JPanel panel_4 = new JPanel();
     panel_4.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
     GridBagConstraints gbc_panel_4 = new GridBagConstraints();
     gbc_panel_4.fill = GridBagConstraints.BOTH;
     gbc_panel_4.gridx = 0;
     gbc_panel_4.gridy = 1;
     panel_1.add(panel_4, gbc_panel_4);
     GridBagLayout gbl_panel_4 = new GridBagLayout();
     gbl_panel_4.columnWidths = new int[]{105, 50, 0};
     gbl_panel_4.rowHeights = new int[]{0, 19, 0, 0, 0};
     gbl_panel_4.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
     gbl_panel_4.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
     panel_4.setLayout(gbl_panel_4);

     lblRegOsubj = new JLabel("Субъект РФ:");
     lblRegOsubj.setFont(lblRegOsubj.getFont().deriveFont(lblRegOsubj.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_lblRegOsubj = new GridBagConstraints();
     gbc_lblRegOsubj.anchor = GridBagConstraints.EAST;
     gbc_lblRegOsubj.insets = new Insets(0, 0, 5, 5);
     gbc_lblRegOsubj.gridx = 0;
     gbc_lblRegOsubj.gridy = 0;
     panel_4.add(lblRegOsubj, gbc_lblRegOsubj);

     // cmbSubjRF is filled only for list code 203 further down; codes 17, 29, 144 and 145 hide it.
     cmbSubjRF = new JComboBox();
     cmbSubjRF.setName("cmbSubjRF");
     cmbSubjRF.setInputVerifier(inputVerifier);
     cmbSubjRF.setFont(cmbSubjRF.getFont().deriveFont(cmbSubjRF.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     cmbSubjRF.setBackground(Color.WHITE);
     cmbSubjRF.setPreferredSize(new Dimension(300, 20));
     cmbSubjRF.setMinimumSize(new Dimension(300, 19));
     GridBagConstraints gbc_cmbSubjRF = new GridBagConstraints();
     gbc_cmbSubjRF.anchor = GridBagConstraints.WEST;
     gbc_cmbSubjRF.insets = new Insets(0, 0, 5, 0);
     gbc_cmbSubjRF.gridx = 1;
     gbc_cmbSubjRF.gridy = 0;
     panel_4.add(cmbSubjRF, gbc_cmbSubjRF);

     JPanel panel_RegO = new JPanel();
     panel_RegO.setOpaque(false);
     GridBagConstraints gbc_panel_RegO = new GridBagConstraints();
     gbc_panel_RegO.gridwidth = 2;
     gbc_panel_RegO.insets = new Insets(0, 0, 5, 0);
     gbc_panel_RegO.fill = GridBagConstraints.BOTH;
     gbc_panel_RegO.gridx = 0;
     gbc_panel_RegO.gridy = 1;
     panel_4.add(panel_RegO, gbc_panel_RegO);
     GridBagLayout gbl_panel_RegO = new GridBagLayout();
     gbl_panel_RegO.columnWidths = new int[]{106, 0, 0};
     gbl_panel_RegO.rowHeights = new int[]{29, 0};
     gbl_panel_RegO.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
     gbl_panel_RegO.rowWeights = new double[]{1.0, Double.MIN_VALUE};
     panel_RegO.setLayout(gbl_panel_RegO);

     // HTML text lets the label break over two centred lines.
     lblNameRegOtd = new JLabel("<html><center>Региональное<br>отделение:</center></html>");
     GridBagConstraints gbc_lblNameRegOtd = new GridBagConstraints();
     gbc_lblNameRegOtd.anchor = GridBagConstraints.EAST;
     gbc_lblNameRegOtd.insets = new Insets(0, 0, 0, 5);
     gbc_lblNameRegOtd.gridx = 0;
     gbc_lblNameRegOtd.gridy = 0;
     panel_RegO.add(lblNameRegOtd, gbc_lblNameRegOtd);
     lblNameRegOtd.setFont(lblNameRegOtd.getFont().deriveFont(lblNameRegOtd.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));

     textAreaNameRegOtd = new JTextArea();
     textAreaNameRegOtd.setName("textAreaNameRegOtd");
     textAreaNameRegOtd.setInputVerifier(inputVerifier);
     AbstractDocument pDocNameRegOtd = (AbstractDocument)textAreaNameRegOtd.getDocument();
     pDocNameRegOtd.setDocumentFilter(new DocumentSizeFilter(254, false, false, false));
     // TAB is rebound to the shared focus action for this area. textAreaMestoRab, textAreaDolj,
     // textAreaPoln and textAreaDefPoln get the same binding.
     textAreaNameRegOtd.getInputMap().put(KeyStroke.getKeyStroke("TAB"), "transferFocus");
     textAreaNameRegOtd.getActionMap().put("transferFocus", transferFocus);
     textAreaNameRegOtd.setPreferredSize(new Dimension(200, 16));
     textAreaNameRegOtd.setMinimumSize(new Dimension(200, 16));
     GridBagConstraints gbc_textAreaNameRegOtd = new GridBagConstraints();
     gbc_textAreaNameRegOtd.fill = GridBagConstraints.BOTH;
     gbc_textAreaNameRegOtd.gridx = 1;
     gbc_textAreaNameRegOtd.gridy = 0;
     panel_RegO.add(textAreaNameRegOtd, gbc_textAreaNameRegOtd);
     textAreaNameRegOtd.setLineWrap(true);
     textAreaNameRegOtd.setWrapStyleWord(true);
     textAreaNameRegOtd.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));

     lblTlf = new JLabel("Телефон:");
     lblTlf.setFont(lblTlf.getFont().deriveFont(lblTlf.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_lblTlf = new GridBagConstraints();
     gbc_lblTlf.anchor = GridBagConstraints.EAST;
     gbc_lblTlf.insets = new Insets(0, 0, 5, 5);
     gbc_lblTlf.gridx = 0;
     gbc_lblTlf.gridy = 2;
     panel_4.add(lblTlf, gbc_lblTlf);

     textFieldTlf = new JTextField();
     textFieldTlf.setName("textFieldTlf");
     textFieldTlf.setInputVerifier(inputVerifier);
     AbstractDocument pDocTlf = (AbstractDocument)textFieldTlf.getDocument();
     pDocTlf.setDocumentFilter(new DocumentSizeFilter(150, false, false, false));
     textFieldTlf.setMaximumSize(new Dimension(400, Integer.MAX_VALUE));
     textFieldTlf.setMinimumSize(new Dimension(300, 20));
     textFieldTlf.setPreferredSize(new Dimension(300, 20));
     GridBagConstraints gbc_textFieldTlf = new GridBagConstraints();
     gbc_textFieldTlf.fill = GridBagConstraints.HORIZONTAL;
     gbc_textFieldTlf.insets = new Insets(0, 0, 5, 0);
     gbc_textFieldTlf.gridx = 1;
     gbc_textFieldTlf.gridy = 2;
     panel_4.add(textFieldTlf, gbc_textFieldTlf);
     textFieldTlf.setColumns(10);

     // Three tabs are added here; list codes 29, 144 and 145 later remove the third one,
     // panel_Poln.
     tabbedPane = new JTabbedPane(JTabbedPane.TOP);
     tabbedPane.setFont(tabbedPane.getFont().deriveFont(tabbedPane.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_tabbedPane = new GridBagConstraints();
     gbc_tabbedPane.gridwidth = 2;
     gbc_tabbedPane.fill = GridBagConstraints.BOTH;
     gbc_tabbedPane.gridx = 0;
     gbc_tabbedPane.gridy = 3;
     panel_4.add(tabbedPane, gbc_tabbedPane);

     panel_Dcmnt = new JPanel();
     panel_Dcmnt.setFont(panel_Dcmnt.getFont().deriveFont(panel_Dcmnt.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     tabbedPane.addTab("Документ, работа, должность", null, panel_Dcmnt, null);
     GridBagLayout gbl_panel_Dcmnt = new GridBagLayout();
     gbl_panel_Dcmnt.columnWidths = new int[]{0, 0};
     gbl_panel_Dcmnt.rowHeights = new int[]{140, 102, 0};
     gbl_panel_Dcmnt.columnWeights = new double[]{1.0, Double.MIN_VALUE};
     gbl_panel_Dcmnt.rowWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
     panel_Dcmnt.setLayout(gbl_panel_Dcmnt);

     panel_Doc = new JPanel();
     panel_Doc.setFont(panel_Doc.getFont().deriveFont(panel_Doc.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     panel_Doc.setMinimumSize(new Dimension(300, 100));
     panel_Doc.setPreferredSize(new Dimension(300, 100));
     panel_Doc.setBorder(new TitledBorder(null, "Документ, удостоверяющий личность ", TitledBorder.LEADING, TitledBorder.TOP, null, SystemColor.textHighlight));
     GridBagConstraints gbc_panel_Doc = new GridBagConstraints();
     gbc_panel_Doc.insets = new Insets(0, 0, 5, 0);
     gbc_panel_Doc.fill = GridBagConstraints.BOTH;
     gbc_panel_Doc.gridx = 0;
     gbc_panel_Doc.gridy = 0;
     panel_Dcmnt.add(panel_Doc, gbc_panel_Doc);
     // A CardLayout with a single card makes the sub-panel fill the titled area.
     panel_Doc.setLayout(new CardLayout(0, 0));

     // The document panel gets the same connection, union and list code. Its own bStopMessage is
     // set to true here, and this class never changes it again.
     addPanelDocument = new pnlDocument(DBConn, sIDUnion, sShifr);
     addPanelDocument.bStopMessage = true;
     if (addPanelDocument != null)
     {
       panel_Doc.add(addPanelDocument, "pnlDocument");
       addPanelDocument.setSize(panel_Doc.getWidth(), panel_Doc.getHeight());

       addPanelDocument.setVisible(true);
       addPanelDocument.validate();

        // The panel's components are renamed to the keys GetNumFieldByName expects and given this
        // frame's verifier, so editing them updates this frame's sMasFields and runs its checks.
        addPanelDocument.textAreaVidDoc.setName("textAreaVidDoc");
        addPanelDocument.textAreaVidDoc.setInputVerifier(inputVerifier);
        AbstractDocument pDocVidDoc = (AbstractDocument)addPanelDocument.textAreaVidDoc.getDocument();
        pDocVidDoc.setDocumentFilter(new DocumentSizeFilter(254, false, false, false));

        AbstractDocument pDocSerDoc = (AbstractDocument)addPanelDocument.ftfSerDoc.getDocument();
        pDocSerDoc.setDocumentFilter(new DocumentSizeFilter(12, false, false, false));

        addPanelDocument.ftfSerDoc.setName("ftfSerDoc");
        addPanelDocument.ftfSerDoc.setInputVerifier(inputVerifier);
        addPanelDocument.ftfNumDoc.setName("ftfNumDoc");
        addPanelDocument.ftfNumDoc.setInputVerifier(inputVerifier);
        AbstractDocument pDocNumDoc = (AbstractDocument)addPanelDocument.ftfNumDoc.getDocument();
        pDocNumDoc.setDocumentFilter(new DocumentSizeFilter(12, false, false, false));

       // The issue-date chooser has no verifier either; this listener stores and checks it on each
       // "date" change.
       addPanelDocument.dateChooserDateDoc.addPropertyChangeListener(new PropertyChangeListener() 
       {
         public void propertyChange(PropertyChangeEvent e) 
         { 
         if ("date".equals(e.getPropertyName())) 
         { 
         sMasFields[GetNumFieldByName("dateChooserDateDoc")] = addPanelDocument.dateChooserDateDoc.getDate() == null ? "" : formatDate.format(addPanelDocument.dateChooserDateDoc.getDate());
         ExecuteControlFields("dateChooserDateDoc");
        }
        }
        });

        addPanelDocument.textAreaOrgDoc.setName("textAreaOrgDoc");
        addPanelDocument.textAreaOrgDoc.setInputVerifier(inputVerifier);
        AbstractDocument pDocOrgDoc = (AbstractDocument)addPanelDocument.textAreaOrgDoc.getDocument();
        pDocOrgDoc.setDocumentFilter(new DocumentSizeFilter(254, false, false, false));

        addPanelDocument.textFieldCodeOrg.setName("textFieldCodeOrg");
        addPanelDocument.textFieldCodeOrg.setInputVerifier(inputVerifier);
        AbstractDocument pDocCodeOrg = (AbstractDocument)addPanelDocument.textFieldCodeOrg.getDocument();
        pDocCodeOrg.setDocumentFilter(new DocumentSizeFilter(30, false, false, false));


     }
     else System.out.println("Panel dorleRo.pnlDocument not created");

     panel_5 = new JPanel();
     panel_5.setFont(panel_5.getFont().deriveFont(panel_5.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     panel_5.setPreferredSize(new Dimension(10, 100));
     panel_5.setMinimumSize(new Dimension(10, 100));
     GridBagConstraints gbc_panel_5 = new GridBagConstraints();
     gbc_panel_5.fill = GridBagConstraints.BOTH;
     gbc_panel_5.gridx = 0;
     gbc_panel_5.gridy = 1;
     panel_Dcmnt.add(panel_5, gbc_panel_5);
     GridBagLayout gbl_panel_5 = new GridBagLayout();
     gbl_panel_5.columnWidths = new int[]{0, 0, 0};
     gbl_panel_5.rowHeights = new int[]{0, 0, 0, 0};
     gbl_panel_5.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
     gbl_panel_5.rowWeights = new double[]{0.0, 1.0, 1.0, Double.MIN_VALUE};
     panel_5.setLayout(gbl_panel_5);

     lblGosMun = new JLabel("<html><center>Находится на государственной/<br>муниципальной службе:</center></html>");
     lblGosMun.setFont(lblGosMun.getFont().deriveFont(lblGosMun.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_lblGosMun = new GridBagConstraints();
     gbc_lblGosMun.anchor = GridBagConstraints.EAST;
     gbc_lblGosMun.insets = new Insets(0, 0, 5, 5);
     gbc_lblGosMun.gridx = 0;
     gbc_lblGosMun.gridy = 0;
     panel_5.add(lblGosMun, gbc_lblGosMun);

     cmbGosMun = new JComboBox();
     cmbGosMun.setName("cmbGosMun");
     cmbGosMun.setInputVerifier(inputVerifier);
     cmbGosMun.setBackground(Color.WHITE);
     cmbGosMun.setPreferredSize(new Dimension(70, 19));
     cmbGosMun.setMinimumSize(new Dimension(50, 19));
     cmbGosMun.setFont(cmbGosMun.getFont().deriveFont(cmbGosMun.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_cmbGosMun = new GridBagConstraints();
     gbc_cmbGosMun.anchor = GridBagConstraints.WEST;
     gbc_cmbGosMun.insets = new Insets(0, 0, 5, 0);
     gbc_cmbGosMun.gridx = 1;
     gbc_cmbGosMun.gridy = 0;
     panel_5.add(cmbGosMun, gbc_cmbGosMun);

     lblMestoRab = new JLabel("Место работы:");
     lblMestoRab.setFont(lblMestoRab.getFont().deriveFont(lblMestoRab.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_lblMestoRab = new GridBagConstraints();
     gbc_lblMestoRab.insets = new Insets(0, 0, 5, 5);
     gbc_lblMestoRab.gridx = 0;
     gbc_lblMestoRab.gridy = 1;
     panel_5.add(lblMestoRab, gbc_lblMestoRab);

     textAreaMestoRab = new JTextArea();
     textAreaMestoRab.setName("textAreaMestoRab");
     textAreaMestoRab.setInputVerifier(inputVerifier);
     AbstractDocument pDocMestoRab = (AbstractDocument)textAreaMestoRab.getDocument();
     pDocMestoRab.setDocumentFilter(new DocumentSizeFilter(200, false, false, false));
     textAreaMestoRab.getInputMap().put(KeyStroke.getKeyStroke("TAB"), "transferFocus");
     textAreaMestoRab.getActionMap().put("transferFocus", transferFocus);
     textAreaMestoRab.setMinimumSize(new Dimension(400, 16));
     textAreaMestoRab.setPreferredSize(new Dimension(400, 16));
     textAreaMestoRab.setLineWrap(true);
     textAreaMestoRab.setWrapStyleWord(true);
     textAreaMestoRab.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
     GridBagConstraints gbc_textAreaMestoRab = new GridBagConstraints();
     gbc_textAreaMestoRab.insets = new Insets(0, 0, 5, 0);
     gbc_textAreaMestoRab.fill = GridBagConstraints.BOTH;
     gbc_textAreaMestoRab.gridx = 1;
     gbc_textAreaMestoRab.gridy = 1;
     panel_5.add(textAreaMestoRab, gbc_textAreaMestoRab);

     lblDolj = new JLabel("Должность, род занятий:");
     lblDolj.setFont(lblMestoRab.getFont().deriveFont(lblMestoRab.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_lblDolj = new GridBagConstraints();
     gbc_lblDolj.insets = new Insets(0, 0, 0, 5);
     gbc_lblDolj.gridx = 0;
     gbc_lblDolj.gridy = 2;
     panel_5.add(lblDolj, gbc_lblDolj);

     textAreaDolj = new JTextArea();
     textAreaDolj.setName("textAreaDolj");
     textAreaDolj.setInputVerifier(inputVerifier);
     AbstractDocument pDocDolj = (AbstractDocument)textAreaDolj.getDocument();
     pDocDolj.setDocumentFilter(new DocumentSizeFilter(200, false, false, false));
     textAreaDolj.getInputMap().put(KeyStroke.getKeyStroke("TAB"), "transferFocus");
     textAreaDolj.getActionMap().put("transferFocus", transferFocus);
     textAreaDolj.setPreferredSize(new Dimension(400, 16));
     textAreaDolj.setMinimumSize(new Dimension(400, 16));
     textAreaDolj.setWrapStyleWord(true);
     textAreaDolj.setLineWrap(true);
     textAreaDolj.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
     GridBagConstraints gbc_textAreaDolj = new GridBagConstraints();
     gbc_textAreaDolj.fill = GridBagConstraints.BOTH;
     gbc_textAreaDolj.gridx = 1;
     gbc_textAreaDolj.gridy = 2;
     panel_5.add(textAreaDolj, gbc_textAreaDolj);

     JPanel panel_address = new JPanel();
     tabbedPane.addTab("Адрес", null, panel_address, null);
     GridBagLayout gbl_panel_address = new GridBagLayout();
     gbl_panel_address.columnWidths = new int[]{0, 0};
     gbl_panel_address.rowHeights = new int[]{0, 0};
     gbl_panel_address.columnWeights = new double[]{1.0, Double.MIN_VALUE};
     gbl_panel_address.rowWeights = new double[]{1.0, Double.MIN_VALUE};
     panel_address.setLayout(gbl_panel_address);

     panel_Adr = new JPanel();
     panel_Adr.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Адрес места жительства (регистрации)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(49, 106, 197)));
     GridBagConstraints gbc_panel_Adr = new GridBagConstraints();
     gbc_panel_Adr.fill = GridBagConstraints.BOTH;
     gbc_panel_Adr.gridx = 0;
     gbc_panel_Adr.gridy = 0;
     panel_address.add(panel_Adr, gbc_panel_Adr);
     panel_Adr.setLayout(new CardLayout(0, 0));

     // The address panel follows the same pattern. Its chckbxRF is hidden but still read by
     // InitMas to choose how country and subject are stored.
     addPanelAdr = new pnlAddress(DBConn, sIDUnion, sShifr);
     if (addPanelAdr != null)
     {
         panel_Adr.add(addPanelAdr, "pnlAddress");
         addPanelAdr.setSize(panel_Adr.getWidth(), panel_Adr.getHeight());

         addPanelAdr.setVisible(true);
         addPanelAdr.validate();
         addPanelAdr.chckbxRF.setVisible(false);

        addPanelAdr.textFieldSubjRF.setName("textFieldSubjRF");
        addPanelAdr.textFieldSubjRF.setInputVerifier(inputVerifier);
        AbstractDocument pDocSubjRF = (AbstractDocument)addPanelAdr.textFieldSubjRF.getDocument();
        pDocSubjRF.setDocumentFilter(new DocumentSizeFilter(2, false, false, true));

      addPanelAdr.textAreaNekonfAdr.setName("textAreaNekonfAdr");
      addPanelAdr.textAreaNekonfAdr.setInputVerifier(inputVerifier);
      AbstractDocument pDocNekonfAdr = (AbstractDocument)addPanelAdr.textAreaNekonfAdr.getDocument();
      pDocNekonfAdr.setDocumentFilter(new DocumentSizeFilter(254, false, false, false));

      addPanelAdr.textAreaKonfAdr.setName("textAreaKonfAdr");
      addPanelAdr.textAreaKonfAdr.setInputVerifier(inputVerifier);
      AbstractDocument pDocKonfAdr = (AbstractDocument)addPanelAdr.textAreaKonfAdr.getDocument();
      pDocKonfAdr.setDocumentFilter(new DocumentSizeFilter(254, false, false, false));

     }
     else System.out.println("Panel dorleRo.pnlAddress not created");

     panel_Poln = new JPanel();
     tabbedPane.addTab("Полномочия", null, panel_Poln, null);
     GridBagLayout gbl_panel_Poln = new GridBagLayout();
     gbl_panel_Poln.columnWidths = new int[]{0, 0};
     gbl_panel_Poln.rowHeights = new int[]{0, 0, 0};
     gbl_panel_Poln.columnWeights = new double[]{1.0, Double.MIN_VALUE};
     gbl_panel_Poln.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
     panel_Poln.setLayout(gbl_panel_Poln);

     // Of the five list codes, only 17 leaves chckbxFin shown, and SetInitFontComponent can hide
     // it there too.
     chckbxFin = new JCheckBox("полномочия включают финансовые вопросы");
     chckbxFin.setName("chckbxFin");
     chckbxFin.setInputVerifier(inputVerifier);
     GridBagConstraints gbc_chckbxFin = new GridBagConstraints();
     gbc_chckbxFin.anchor = GridBagConstraints.WEST;
     gbc_chckbxFin.insets = new Insets(0, 0, 5, 0);
     gbc_chckbxFin.gridx = 0;
     gbc_chckbxFin.gridy = 0;
     panel_Poln.add(chckbxFin, gbc_chckbxFin);
     chckbxFin.setFont(chckbxFin.getFont().deriveFont(chckbxFin.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));

     panel_ObemPoln = new JPanel();
     panel_ObemPoln.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Объем полномочий", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(49, 106, 197)));
     panel_ObemPoln.setFont(panel_ObemPoln.getFont().deriveFont(panel_ObemPoln.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_panel_ObemPoln = new GridBagConstraints();
     gbc_panel_ObemPoln.fill = GridBagConstraints.BOTH;
     gbc_panel_ObemPoln.gridx = 0;
     gbc_panel_ObemPoln.gridy = 1;
     panel_Poln.add(panel_ObemPoln, gbc_panel_ObemPoln);
     GridBagLayout gbl_panel_ObemPoln = new GridBagLayout();
     gbl_panel_ObemPoln.columnWidths = new int[]{0, 0, 0};
     gbl_panel_ObemPoln.rowHeights = new int[]{59, 0, 0};
     gbl_panel_ObemPoln.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
     gbl_panel_ObemPoln.rowWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
     panel_ObemPoln.setLayout(gbl_panel_ObemPoln);

     scrollPane_1 = new JScrollPane();
     GridBagConstraints gbc_scrollPane_1 = new GridBagConstraints();
     gbc_scrollPane_1.insets = new Insets(0, 0, 5, 5);
     gbc_scrollPane_1.fill = GridBagConstraints.BOTH;
     gbc_scrollPane_1.gridx = 0;
     gbc_scrollPane_1.gridy = 0;
     panel_ObemPoln.add(scrollPane_1, gbc_scrollPane_1);

     textAreaPoln = new JTextArea();
     textAreaPoln.setLineWrap(true);
     textAreaPoln.setWrapStyleWord(true);
     textAreaPoln.setName("textAreaPoln");
     textAreaPoln.setInputVerifier(inputVerifier);
     AbstractDocument pDocPoln = (AbstractDocument)textAreaPoln.getDocument();
     pDocPoln.setDocumentFilter(new DocumentSizeFilter(4000, false, false, false));
     textAreaPoln.getInputMap().put(KeyStroke.getKeyStroke("TAB"), "transferFocus");
     textAreaPoln.getActionMap().put("transferFocus", transferFocus);
     scrollPane_1.setViewportView(textAreaPoln);

     // Opens the picker on the event queue with the current authority texts, trimmed, or raises
     // the one already open.
     final JButton btnPoln = new JButton("Выбрать");
     btnPoln.addActionListener(new ActionListener()
     {
      public void actionPerformed(ActionEvent e)
      {
       if (!bFramePoln)
        EventQueue.invokeLater(new Runnable()
        {
         @Override
         public void run()
         {
          try
          {
           // The picker gets the texts as they are at the moment of the click. If it closes with
           // its OK flag set, its results replace any edits made in the meantime.
           frameGetFinPoln = new frGetFinPoln(DBConn,textAreaPoln.getText().trim(),textAreaDefPoln.getText().trim());
           frameGetFinPoln.setLocationRelativeTo(null);
           frameGetFinPoln.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
           frameGetFinPoln.setVisible(true);
           // The listener is added after setVisible. bFramePoln turns true on activation and false
           // on close.
           frameGetFinPoln.addWindowListener(new WindowListener()
      {
       @Override
       public void windowActivated(WindowEvent event)
       {
        bFramePoln = true;
       }

       @Override
       public void windowClosed(WindowEvent event)
       {
        bFramePoln = false;
        // The picker's texts are copied back only when it was closed with its OK flag set. They
        // reach sMasFields through InitMas on save.
        if (frameGetFinPoln.bOK )
        {
        textAreaPoln.setText(frameGetFinPoln.sPoln.trim());
        textAreaDefPoln.setText(frameGetFinPoln.sDefPoln.trim());
        }
       }

       @Override
       public void windowClosing(WindowEvent event)
       {
       }
       @Override public void windowDeactivated(WindowEvent arg0){}
       @Override public void windowDeiconified(WindowEvent arg0){}
       @Override public void windowIconified(WindowEvent arg0){}
       @Override public void windowOpened(WindowEvent arg0){}
      });
          }
          catch (Exception e)
          {
           e.printStackTrace();
          }
         }
        });
       else
       {
        // A click while the picker is open only raises and repaints it.
        frameGetFinPoln.toFront();
        frameGetFinPoln.repaint();
       }
      }
     });
     btnPoln.setToolTipText("Выбрать из справочника");
     btnPoln.setFont(btnPoln.getFont().deriveFont(btnPoln.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_btnPoln = new GridBagConstraints();
     gbc_btnPoln.insets = new Insets(0, 0, 5, 0);
     gbc_btnPoln.gridx = 1;
     gbc_btnPoln.gridy = 0;
     panel_ObemPoln.add(btnPoln, gbc_btnPoln);

     JPanel panel_7 = new JPanel();
     GridBagConstraints gbc_panel_7 = new GridBagConstraints();
     gbc_panel_7.gridwidth = 2;
     gbc_panel_7.fill = GridBagConstraints.BOTH;
     gbc_panel_7.gridx = 0;
     gbc_panel_7.gridy = 1;
     panel_ObemPoln.add(panel_7, gbc_panel_7);
     GridBagLayout gbl_panel_7 = new GridBagLayout();
     gbl_panel_7.columnWidths = new int[]{0, 0, 0};
     gbl_panel_7.rowHeights = new int[]{0, 0};
     gbl_panel_7.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
     gbl_panel_7.rowWeights = new double[]{1.0, Double.MIN_VALUE};
     panel_7.setLayout(gbl_panel_7);

     lblDefPoln = new JLabel("Уточнение:");
     lblDefPoln.setFont(lblDefPoln.getFont().deriveFont(lblDefPoln.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_lblDefPoln = new GridBagConstraints();
     gbc_lblDefPoln.insets = new Insets(0, 0, 0, 5);
     gbc_lblDefPoln.gridx = 0;
     gbc_lblDefPoln.gridy = 0;
     panel_7.add(lblDefPoln, gbc_lblDefPoln);

     // textAreaDefPoln has the verifier, so its text reaches sMasFields on focus loss, but
     // ControlFields has no check for it.
     textAreaDefPoln = new JTextArea();
     textAreaDefPoln.setPreferredSize(new Dimension(300, 50));
     textAreaDefPoln.setMinimumSize(new Dimension(300, 50));
     textAreaDefPoln.setName("textAreaDefPoln");
     textAreaDefPoln.setInputVerifier(inputVerifier);
     AbstractDocument pDocDefPoln = (AbstractDocument)textAreaDefPoln.getDocument();
     pDocDefPoln.setDocumentFilter(new DocumentSizeFilter(4000, false, false, false));
     textAreaDefPoln.getInputMap().put(KeyStroke.getKeyStroke("TAB"), "transferFocus");
     textAreaDefPoln.getActionMap().put("transferFocus", transferFocus);
     textAreaDefPoln.setWrapStyleWord(true);
     textAreaDefPoln.setLineWrap(true);
     textAreaDefPoln.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
     GridBagConstraints gbc_textAreaDefPoln = new GridBagConstraints();
     gbc_textAreaDefPoln.fill = GridBagConstraints.BOTH;
     gbc_textAreaDefPoln.gridx = 1;
     gbc_textAreaDefPoln.gridy = 0;
     panel_7.add(textAreaDefPoln, gbc_textAreaDefPoln);

     JPanel panel_2 = new JPanel();
     GridBagConstraints gbc_panel_2 = new GridBagConstraints();
     gbc_panel_2.fill = GridBagConstraints.BOTH;
     gbc_panel_2.gridx = 0;
     gbc_panel_2.gridy = 2;
     contentPane.add(panel_2, gbc_panel_2);
     GridBagLayout gbl_panel_2 = new GridBagLayout();
     gbl_panel_2.columnWidths = new int[]{0, 0, 0, 0};
     gbl_panel_2.rowHeights = new int[]{0, 0};
     gbl_panel_2.columnWeights = new double[]{1.0, 0.0, 0.0, Double.MIN_VALUE};
     gbl_panel_2.rowWeights = new double[]{0.0, Double.MIN_VALUE};
     panel_2.setLayout(gbl_panel_2);

     btnOK = new JButton("ОК");
     btnOK.addActionListener(new ActionListener()
     {
      // Save path: rereads the form, runs every check, looks for a duplicate person, then inserts
      // or updates and commits. Each stage runs only if the one before left bContinue true.
      public void actionPerformed(ActionEvent e)
      {
       boolean bContinue = true;
       String sErrMessage = "";

        InitMas();
       // The full check runs through the bStopMessage gate. The error dialog lists the joined
       // messages with a final full stop, for example "A;\nB." for two failures, and nothing is
       // saved.
       sErrMessage = ExecuteControlFields("");
       if (!"".equals(sErrMessage) && sErrMessage != null)
       {
        Object[] options = { "OK" };
          JOptionPane.showOptionDialog(frUpolDover.this, "Обнаружены ошибки заполнения сведений об уполномоченных:\n" + sErrMessage
               + ".", "Внимание", JOptionPane.OK_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
         bContinue = false;
       }

      if (bContinue)
      {
        int nCntDubl = 0;
        try
        {
         // A duplicate is another row of the same union and list code whose FAM, IMIA, OTCH and
         // dd.MM.yyyy birth date, concatenated, trimmed and upper-cased, equal the same join of
         // the form's slots. Slots "ab", "cd" and "" plus a date give "ABCD" followed by the date
         // text on both sides.
         String sSQL = "Select count(T.ID) From T_DOVERUPOL T where T.IDUNION = ? and SHIFR = ? and UPPER(TRIM(CONCAT(T.FAM, T.IMIA, T.OTCH, FORMATDATETIME(T.DATEROJ, 'dd.MM.yyyy' )) )) = UPPER(TRIM(?))";
         // When editing, the row itself is excluded through a fourth parameter, so saving
         // unchanged data does not count the row as its own duplicate.
         if (!"".equals(sID) && sID != null) sSQL = sSQL + " and T.ID <> ? ";

         PreparedStatement pSQLtmp = DBConn.prepareStatement(sSQL);
         pSQLtmp.setString(1, sIDUnion);
         pSQLtmp.setString(2, sShifr);
         // The third parameter joins the four slots in the same order as CONCAT on the row side.
         pSQLtmp.setString(3, sMasFields[GetNumFieldByName("textFieldFam")]+sMasFields[GetNumFieldByName("textFieldImia")]+
              sMasFields[GetNumFieldByName("textFieldOtch")]+sMasFields[GetNumFieldByName("dateChooserDR")]);
         if (!"".equals(sID) && sID != null) pSQLtmp.setString(4, sID);

         ResultSet rs = pSQLtmp.executeQuery();
         rs.next();
         nCntDubl = rs.getInt(1);
         rs.close();
         pSQLtmp.close();

         // One match is enough to stop the save. If the count query itself fails, the error is
         // logged and bContinue stays true, so the save step still runs.
         if (nCntDubl > 0)
         {
                Object[] options = { "OK" };
                JOptionPane.showOptionDialog(frUpolDover.this, "В списке уже существует лицо с указанным ФИО.",
                      "Внимание", JOptionPane.OK_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
          bContinue = false;
         }
        }
      catch (SQLException e1)
       {
         Service.WriteLog("KDL_updov_005", "frUpolDover", e1.getMessage());
         e1.printStackTrace();
       }
      }

      if (bContinue)
       try
       {
       // nNumPP keeps the value 1 on the update path, where it is not bound.
       int nNumPP = 1;
        PreparedStatement pstSQL1;
        // A non-empty sID means an update, with DATE_EDIT set to the current time. Otherwise a new
        // row is inserted, with the next NUMPP and ID computed below.
        if (!"".equals(sID) && sID != null)
        {
         pstSQL1 = DBConn.prepareStatement("Update T_DOVERUPOL Set FAM=?,IMIA=?,OTCH=?,DATEROJ=PARSEDATETIME(?,'dd.MM.yyyy'),NUMDOVERUPOL=?,VIDDOC=?,SERDOC=?,NUMDOC=?,DATEDOC=PARSEDATETIME(?,'dd.MM.yyyy'),ORGDOC=?,CODEORGDOC=?,IDSTATE=?, "+
         "SUBJCODE=?, NEKONFADR=?,KONFADR=?,REGOSUBJNAME=?,REGOPPNAME=?,MESTORAB=?,DOLRAB=?,TELFAX=?,GOSMUN=?,PRFIN=?,POLN=?,DEFPOLN=?,"+
         "DATE_EDIT = CURRENT_TIMESTAMP, USER_EDIT = ? Where ID=?");
        }
        else
        {
        // Next NUMPP within the union and list code: the highest present plus one, or 1 when none
        // exist, through nvl's 0. Rows numbered 1, 2 and 5 give 6.
        PreparedStatement SQLtmp = DBConn.prepareStatement("(select nvl((select max(numpp) from T_DOVERUPOL where IDUNION=? and SHIFR=?), 0)+1 from dual)");
        SQLtmp.setString(1, sIDUnion);
        SQLtmp.setString(2, sShifr);
        ResultSet rs1 = SQLtmp.executeQuery();
        rs1.next();
        nNumPP = rs1.getInt(1);
        rs1.close();
        SQLtmp.close();

        // The new ID is the highest ID over the whole table plus one, read as text and kept in
        // sId_ADD.
        SQLtmp = DBConn.prepareStatement("(select nvl((select max(id) from T_DOVERUPOL), 0)+1 from dual)");
        rs1 = SQLtmp.executeQuery();
        rs1.next();
        sId_ADD = rs1.getString(1);
        rs1.close();
        SQLtmp.close();

        pstSQL1 = DBConn.prepareStatement("Insert Into T_DOVERUPOL (ID, SHIFR, IDUNION, NUMPP, FAM,IMIA,OTCH,DATEROJ,NUMDOVERUPOL,VIDDOC,SERDOC,NUMDOC,DATEDOC,ORGDOC,CODEORGDOC,IDSTATE, "+
        "SUBJCODE, NEKONFADR,KONFADR,REGOSUBJNAME,REGOPPNAME,MESTORAB,DOLRAB,TELFAX,GOSMUN,PRFIN,POLN,DEFPOLN,DATE_ADD, USER_ADD )"+
        "values (?,?,?,?, ?,?,?, PARSEDATETIME(?,'dd.MM.yyyy'), ?,?,?,?, PARSEDATETIME(?,'dd.MM.yyyy'), ?,?, ?,?,?,?, ?,?,?,?,?,?,?,?,?, CURRENT_TIMESTAMP, ?)"); }

        // Parameters are bound by a running index. The insert starts with ID, SHIFR, IDUNION and
        // NUMPP at 1 to 4, so FAM is 5 there and 1 in the update. The 24 field values follow in
        // column order, then sUser at 29 for insert or 25 for update, and the update ends with ID
        // at 26. A new column must go in the same place in both statements and here.
        int nParamIndex = 1;
        if ("".equals(sID) || sID == null)
        {
         pstSQL1.setString(nParamIndex, sId_ADD); nParamIndex++;
         pstSQL1.setString(nParamIndex, sShifr); nParamIndex++;
         pstSQL1.setString(nParamIndex, sIDUnion); nParamIndex++;
         pstSQL1.setInt(nParamIndex, nNumPP); nParamIndex++;
        }

        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textFieldFam")]); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textFieldImia")]); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textFieldOtch")]); nParamIndex++;
        // An empty birth date is bound as null so that PARSEDATETIME gets null rather than "". The
        // issue date below is bound the same way.
        if (!"".equals(sMasFields[GetNumFieldByName("dateChooserDR")]) && sMasFields[GetNumFieldByName("dateChooserDR")]!= null)
         pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("dateChooserDR")]);
        else  pstSQL1.setString(nParamIndex, null); nParamIndex++;

        // An empty list number is bound as NULL.
        if (!"".equals(sMasFields[GetNumFieldByName("ftfNumPP")]) && sMasFields[GetNumFieldByName("ftfNumPP")]!= null)
         pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("ftfNumPP")]);
        else  pstSQL1.setString(nParamIndex, null); nParamIndex++;

        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textAreaVidDoc")]); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("ftfSerDoc")]); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("ftfNumDoc")]); nParamIndex++;
        if (!"".equals(sMasFields[GetNumFieldByName("dateChooserDateDoc")])) pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("dateChooserDateDoc")]);
        else  pstSQL1.setString(nParamIndex, null); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textAreaOrgDoc")]); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textFieldCodeOrg")]); nParamIndex++;

        // The country name in the slot is turned back into its id; an empty or null result is
        // bound as NULL.
        String sIDState = DBfunctions.GetIdStateFromName(DBConn,sMasFields[GetNumFieldByName("textFieldCountry")]);
        if (!"".equals(sIDState) && sIDState!= null)
         pstSQL1.setString(nParamIndex, sIDState);
        else  pstSQL1.setString(nParamIndex, null); nParamIndex++;

        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textFieldSubjRF")]); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textAreaNekonfAdr")]); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textAreaKonfAdr")]); nParamIndex++;
        // REGOSUBJNAME and REGOPPNAME take the cmbSubjRF and textAreaNameRegOtd slots, which stay
        // "" when those controls are hidden.
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("cmbSubjRF")]); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textAreaNameRegOtd")]); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textAreaMestoRab")]); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textAreaDolj")]); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textFieldTlf")]); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("cmbGosMun")]); nParamIndex++;
        // PRFIN takes whatever the chckbxFin slot holds: "1", "" from InitMas, or "0" from the
        // verifier.
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("chckbxFin")]); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textAreaPoln")]); nParamIndex++;
        pstSQL1.setString(nParamIndex, sMasFields[GetNumFieldByName("textAreaDefPoln")]); nParamIndex++;

        pstSQL1.setString(nParamIndex, sUser); nParamIndex++;

        if (!"".equals(sID) && sID != null) pstSQL1.setString(nParamIndex, sID);

        pstSQL1.executeUpdate();

        pstSQL1.close();
        // Auto-commit is evidently off on this connection, so the commit is needed for the change
        // to persist. If any step above fails, the change is rolled back, the error is shown and
        // the frame stays open.
        DBConn.commit();

        // The confirmation is shown and the frame disposed only after the commit; bEdit marks a
        // completed save.
        bEdit = true;
        JOptionPane.showMessageDialog(frUpolDover.this, "Сведения сохранены", "Внимание", JOptionPane.PLAIN_MESSAGE);
        dispose();
       }
       catch (SQLException e1)
       {
           e1.printStackTrace();
           Service.WriteLog("KDL_UPLDOV_003", "frUpolDover", e1.getMessage());
           // A failed rollback is only printed, and bEdit keeps its earlier value.
           try { DBConn.rollback(); } catch (SQLException e2) { e2.printStackTrace(); }
           JOptionPane.showMessageDialog(frUpolDover.this, "Сведения не сохранены:\n" + e1.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
       }
      }
     });
     btnOK.setFont(btnOK.getFont().deriveFont(btnOK.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     btnOK.setPreferredSize(new Dimension(80, 23));
     btnOK.setMinimumSize(new Dimension(70, 23));
     GridBagConstraints gbc_btnOK = new GridBagConstraints();
     gbc_btnOK.insets = new Insets(0, 0, 0, 5);
     gbc_btnOK.gridx = 1;
     gbc_btnOK.gridy = 0;
     panel_2.add(btnOK, gbc_btnOK);

     // Cancel disposes the frame without touching the database or bEdit.
     JButton btnExit = new JButton("Отмена");
     btnExit.addActionListener(new ActionListener()
     {
      public void actionPerformed(ActionEvent e)
      {
       dispose();
      }
     });
     btnExit.setFont(btnExit.getFont().deriveFont(btnExit.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
     GridBagConstraints gbc_btnExit = new GridBagConstraints();
     gbc_btnExit.gridx = 2;
     gbc_btnExit.gridy = 0;
     panel_2.add(btnExit, gbc_btnExit);

     // Per list code, a title is set and the controls that code does not use are hidden. 17 hides
     // the region parts; 203 hides chckbxFin and fills cmbSubjRF; 29, 144 and 145 also drop the
     // authorities tab. A code outside these five keeps every control and gets no title.
     if ("17".equals(sShifr))
     {
      setTitle("Уполномоченный представитель избирательного коллектива");
      panel_RegO.setVisible(false);
      lblRegOsubj.setVisible(false);
      cmbSubjRF.setVisible(false);
     }

     if ("203".equals(sShifr))
     {
      setTitle("Уполномоченный представитель регионального отделения политической партии");
      chckbxFin.setVisible(false);
      // For 203, the combo is filled by FillComboBox with argument "1" and left with no selection,
      // so InitMas stores "" until a choice is made.
      frameFunctions.FillComboBox(DBConn,cmbSubjRF,"1");
      cmbSubjRF.setSelectedIndex(-1);
     }

      if ("29".equals(sShifr))
      {
       setTitle("Доверенное лицо кандидата мажоритарного округа");
       panel_RegO.setVisible(false);
       lblRegOsubj.setVisible(false);
       cmbSubjRF.setVisible(false);
       lblGosMun.setVisible(false);
       cmbGosMun.setVisible(false);
       chckbxFin.setVisible(false);
       // Without the Authority tab InitMas does not read the authority texts for these list codes.
       tabbedPane.remove(panel_Poln);
      }

      if ("144".equals(sShifr))
      {
       setTitle("Доверенное лицо избирательного объединения");
       panel_RegO.setVisible(false);
       lblRegOsubj.setVisible(false);
       cmbSubjRF.setVisible(false);
       lblTlf.setVisible(false);
       textFieldTlf.setVisible(false);
       chckbxFin.setVisible(false);
       tabbedPane.remove(panel_Poln);
      }

      if ("145".equals(sShifr))
      {
       setTitle("Доверенное лицо кандидата на выборную должность");
       panel_RegO.setVisible(false);
       lblRegOsubj.setVisible(false);
       cmbSubjRF.setVisible(false);
       chckbxFin.setVisible(false);
       lblTlf.setVisible(false);
       textFieldTlf.setVisible(false);
       tabbedPane.remove(panel_Poln);
      }

      // Items are added only while the combo is still shown, which excludes code 29.
      // SetInitFontComponent runs after this, so a combo it hides keeps its items. Index -1 leaves
      // the combo with no selection.
      if (cmbGosMun.isVisible())
      {
       cmbGosMun.addItem("");
       cmbGosMun.addItem("г/с");
       cmbGosMun.addItem("м/с");
       cmbGosMun.setSelectedIndex(-1);
      }

      // Default address slots for a fresh form; InitMas overwrites them from chckbxRF on save.
      sMasFields[GetNumFieldByName("chckbxRF")] = "1";
      sMasFields[GetNumFieldByName("textFieldCountry")] = "Россия";

      // Restriction flags and label marks are set before loading, and before the first
      // ControlFields call needs arrFieldsRestrict.
      SetInitFontComponent();

      // Editing loads the row. A new form asks for the next NUMDOVERUPOL in this union and list
      // code: the maximum plus one, or 1 when none exists.
      if (!"".equals(sID) && sID != null)
       fillFrame();
      else
      {
       try
       {
       PreparedStatement SQLtmp = DBConn.prepareStatement("(select nvl((select max(NUMDOVERUPOL) from T_DOVERUPOL where IDUNION=? and SHIFR=?), 0)+1 from dual)");
       SQLtmp.setString(1, sIDUnion);
       SQLtmp.setString(2, sShifr);
       ResultSet rs1 = SQLtmp.executeQuery();
       rs1.next();
       // setText passes the query result through ftfNumPP's formatter.
       ftfNumPP.setText(rs1.getString(1));
       rs1.close();
       SQLtmp.close();
       }
       catch (SQLException e1)
       {
       // On failure, the number stays blank and the error is only printed.
       e1.printStackTrace();
       }
      }
      // The number slot is set from the field here, because the new-form path never calls InitMas.
      sMasFields[GetNumFieldByName("ftfNumPP")] = ftfNumPP.getText();
      // Copies the slots as they stand after loading. Strings are immutable, so later writes to
      // sMasFields leave this copy intact.
      System.arraycopy(sMasFields, 0, sMasInitStart, 0, sMasFields.length);

      // First pass over every field. ControlFields is called directly, so the bStopMessage gate is
      // bypassed, and bShow is still false, so failures get the initial-required mark. Names
      // without a branch, such as textFieldCodeOrg or chckbxFin, do nothing.
      ControlFields("textFieldFam");
      ControlFields("textFieldImia");
      ControlFields("textFieldOtch");
      ControlFields("dateChooserDR");
      ControlFields("cmbSubjRF");
      ControlFields("textAreaNameRegOtd");
      // The birth date is published to the document panel before the document fields are checked.
      pnlDocument.sDateRoj = sMasFields[GetNumFieldByName("dateChooserDR")];
      ControlFields("textAreaVidDoc");
      ControlFields("ftfSerDoc");
      ControlFields("ftfNumDoc");
      ControlFields("dateChooserDateDoc");
      ControlFields("textAreaOrgDoc");
      ControlFields("textFieldCodeOrg");
      ControlFields("textAreaMestoRab");
      ControlFields("textAreaDolj");
      ControlFields("cmbGosMun");
      ControlFields("textFieldCountry");
      ControlFields("textFieldSubjRF");
      ControlFields("textAreaNekonfAdr");
      ControlFields("textAreaKonfAdr");
      ControlFields("textFieldTlf");
      ControlFields("textAreaPoln");
      ControlFields("textAreaDefPoln");
      ControlFields("chckbxFin");

      // The textAreaPoln underline is applied again after the first checks, which also call
      // marking methods on panel_ObemPoln.
      if ("1".equals(sPrNotNullPoln))
       frameFunctions.SetFontUnderline(GetComponentLabelByNumField(GetNumFieldByName("textAreaPoln")));
      else frameFunctions.SetFontCleanUnderline(GetComponentLabelByNumField(GetNumFieldByName("textAreaPoln")));


      System.out.println("Shifr=" + sShifr);
      bShow = true; //Признак завершения начальной проверки полей
      bStopMessage = false; //Разрешение контроля полей при вводе
    }
}
