/*
 * Builds the editable fields of one identity document and reacts to two events. A click on btnDoc
 * reads every name from SPR_VIDDOC and offers them in a chooser. After a pick it writes the name
 * into the read-only type area and installs series and number masks looked up by that name, so the
 * two formatted fields have no formatter until the first pick. A change of the issue date compares
 * it with the static sDateRoj and warns when the document would predate the birth. The document
 * values are neither loaded nor saved here; they exist only in the public fields.
 */
package dorleRo;

import com.toedter.calendar.JDateChooser;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

import kdFuncLbr.DBfunctions;
import kdFuncLbr.MaskDocFormatter;
import kdFuncLbr.kdService;

/**
 * Panel of the identity document: type (chosen from SPR_VIDDOC through btnDoc), series and number
 * with the type's masks, issue date, issuing body and its code.
 */
public class pnlDocument extends JPanel {
	public JButton btnDoc;
	public JTextArea textAreaVidDoc;
	public JFormattedTextField ftfSerDoc;
	public JFormattedTextField ftfNumDoc;
	public JDateChooser dateChooserDateDoc;
	public JTextArea textAreaOrgDoc;
	public JTextField textFieldCodeOrg;
	public JLabel lblSerDoc;
	public JLabel lblNumDoc;
	public JLabel lblDateDoc;
	public JLabel lblOrgDoc;
	public JLabel lblCodeOrg;
	/**
	 * Null until a type is picked through btnDoc. SelectVidDoc uninstalls the previous formatter
	 * before replacing it, so only the latest mask acts on the field.
	 */
	public MaskDocFormatter FormatterSerDoc;
	public MaskDocFormatter FormatterNumDoc;
	/**
	 * True turns off the panel's own message about the issue date.
	 */
	public boolean bStopMessage = false;
	/**
	 * Birth date of the person, dd.MM.yyyy, set by the form. The issue date is compared with it.
	 */
	public static String sDateRoj;

	/**
	 * Kept from the constructor because SelectVidDoc queries the type list and the masks on every
	 * click.
	 */
	private Connection DBConn; //Соединение с БД
	private kdService Service = new kdService();
	private DBfunctions DBfunctions = new DBfunctions();

	public pnlDocument(Connection DBConn, String sIdUnion, String sShifr) {
		this.DBConn = DBConn;

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, 0.0, 1.0, Double.MIN_VALUE};
		// Columns 1 and 3, the field columns, share the extra width. Rows 0 and 3, the type and
		// issuer areas, share the extra height.
		gridBagLayout.rowWeights = new double[]{1.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

		btnDoc = new JButton("Вид документа:");
		btnDoc.setToolTipText("Выбрать из справочника");
		btnDoc.setFont(btnDoc.getFont().deriveFont(btnDoc.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		btnDoc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SelectVidDoc();
			}
		});
		GridBagConstraints gbc_btnDoc = new GridBagConstraints();
		gbc_btnDoc.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnDoc.insets = new Insets(0, 0, 5, 5);
		gbc_btnDoc.gridx = 0;
		gbc_btnDoc.gridy = 0;
		add(btnDoc, gbc_btnDoc);

		textAreaVidDoc = new JTextArea();
		// Read-only, so the type text changes only through the chooser behind btnDoc.
		textAreaVidDoc.setEditable(false);
		textAreaVidDoc.setMinimumSize(new Dimension(300, 32));
		textAreaVidDoc.setPreferredSize(new Dimension(300, 32));
		textAreaVidDoc.setLineWrap(true);
		textAreaVidDoc.setWrapStyleWord(true);
		textAreaVidDoc.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		GridBagConstraints gbc_textAreaVidDoc = new GridBagConstraints();
		// Spans columns 1 to 3, the whole width right of the button; the issuer area below spans
		// the same columns.
		gbc_textAreaVidDoc.gridwidth = 3;
		gbc_textAreaVidDoc.fill = GridBagConstraints.BOTH;
		gbc_textAreaVidDoc.insets = new Insets(0, 0, 5, 0);
		gbc_textAreaVidDoc.gridx = 1;
		gbc_textAreaVidDoc.gridy = 0;
		add(textAreaVidDoc, gbc_textAreaVidDoc);

		lblSerDoc = new JLabel("Серия:");
		lblSerDoc.setFont(lblSerDoc.getFont().deriveFont(lblSerDoc.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_lblSerDoc = new GridBagConstraints();
		gbc_lblSerDoc.anchor = GridBagConstraints.EAST;
		gbc_lblSerDoc.insets = new Insets(0, 0, 5, 5);
		gbc_lblSerDoc.gridx = 0;
		gbc_lblSerDoc.gridy = 1;
		add(lblSerDoc, gbc_lblSerDoc);

		ftfSerDoc = new JFormattedTextField();
		GridBagConstraints gbc_ftfSerDoc = new GridBagConstraints();
		gbc_ftfSerDoc.fill = GridBagConstraints.HORIZONTAL;
		gbc_ftfSerDoc.insets = new Insets(0, 0, 5, 5);
		gbc_ftfSerDoc.gridx = 1;
		gbc_ftfSerDoc.gridy = 1;
		add(ftfSerDoc, gbc_ftfSerDoc);

		lblNumDoc = new JLabel("Номер:");
		lblNumDoc.setFont(lblNumDoc.getFont().deriveFont(lblNumDoc.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_lblNumDoc = new GridBagConstraints();
		gbc_lblNumDoc.anchor = GridBagConstraints.EAST;
		gbc_lblNumDoc.insets = new Insets(0, 0, 5, 5);
		gbc_lblNumDoc.gridx = 2;
		gbc_lblNumDoc.gridy = 1;
		add(lblNumDoc, gbc_lblNumDoc);

		ftfNumDoc = new JFormattedTextField();
		GridBagConstraints gbc_ftfNumDoc = new GridBagConstraints();
		gbc_ftfNumDoc.fill = GridBagConstraints.HORIZONTAL;
		gbc_ftfNumDoc.insets = new Insets(0, 0, 5, 0);
		gbc_ftfNumDoc.gridx = 3;
		gbc_ftfNumDoc.gridy = 1;
		add(ftfNumDoc, gbc_ftfNumDoc);

		lblDateDoc = new JLabel("Дата выдачи:");
		lblDateDoc.setFont(lblDateDoc.getFont().deriveFont(lblDateDoc.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_lblDateDoc = new GridBagConstraints();
		gbc_lblDateDoc.anchor = GridBagConstraints.EAST;
		gbc_lblDateDoc.insets = new Insets(0, 0, 5, 5);
		gbc_lblDateDoc.gridx = 0;
		gbc_lblDateDoc.gridy = 2;
		add(lblDateDoc, gbc_lblDateDoc);

		dateChooserDateDoc = new JDateChooser();
		dateChooserDateDoc.setDateFormatString("dd.MM.yyyy");
		dateChooserDateDoc.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Only the "date" property triggers the check. The chooser also reports it when a
				// date is set in code, not only by the user, which is when bStopMessage is needed.
				if ("date".equals(e.getPropertyName())) CheckDateDoc();
			}
		});
		GridBagConstraints gbc_dateChooserDateDoc = new GridBagConstraints();
		gbc_dateChooserDateDoc.fill = GridBagConstraints.HORIZONTAL;
		gbc_dateChooserDateDoc.insets = new Insets(0, 0, 5, 5);
		gbc_dateChooserDateDoc.gridx = 1;
		gbc_dateChooserDateDoc.gridy = 2;
		add(dateChooserDateDoc, gbc_dateChooserDateDoc);

		lblCodeOrg = new JLabel("Код подразделения:");
		lblCodeOrg.setFont(lblCodeOrg.getFont().deriveFont(lblCodeOrg.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_lblCodeOrg = new GridBagConstraints();
		gbc_lblCodeOrg.anchor = GridBagConstraints.EAST;
		gbc_lblCodeOrg.insets = new Insets(0, 0, 5, 5);
		gbc_lblCodeOrg.gridx = 2;
		gbc_lblCodeOrg.gridy = 2;
		add(lblCodeOrg, gbc_lblCodeOrg);

		textFieldCodeOrg = new JTextField();
		GridBagConstraints gbc_textFieldCodeOrg = new GridBagConstraints();
		gbc_textFieldCodeOrg.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldCodeOrg.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldCodeOrg.gridx = 3;
		gbc_textFieldCodeOrg.gridy = 2;
		add(textFieldCodeOrg, gbc_textFieldCodeOrg);
		textFieldCodeOrg.setColumns(10);

		lblOrgDoc = new JLabel("Кем выдан:");
		lblOrgDoc.setFont(lblOrgDoc.getFont().deriveFont(lblOrgDoc.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_lblOrgDoc = new GridBagConstraints();
		gbc_lblOrgDoc.anchor = GridBagConstraints.EAST;
		gbc_lblOrgDoc.insets = new Insets(0, 0, 0, 5);
		gbc_lblOrgDoc.gridx = 0;
		gbc_lblOrgDoc.gridy = 3;
		add(lblOrgDoc, gbc_lblOrgDoc);

		textAreaOrgDoc = new JTextArea();
		textAreaOrgDoc.setMinimumSize(new Dimension(300, 32));
		textAreaOrgDoc.setPreferredSize(new Dimension(300, 32));
		textAreaOrgDoc.setLineWrap(true);
		textAreaOrgDoc.setWrapStyleWord(true);
		textAreaOrgDoc.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		GridBagConstraints gbc_textAreaOrgDoc = new GridBagConstraints();
		gbc_textAreaOrgDoc.gridwidth = 3;
		gbc_textAreaOrgDoc.fill = GridBagConstraints.BOTH;
		gbc_textAreaOrgDoc.gridx = 1;
		gbc_textAreaOrgDoc.gridy = 3;
		add(textAreaOrgDoc, gbc_textAreaOrgDoc);
	}

	/*Выбор вида документа из справочника и установка масок серии и номера*/
	private void SelectVidDoc() {
		// Rebuilt on every click, so changes to SPR_VIDDOC show up without recreating the panel.
		ArrayList<String> arrVidDoc = new ArrayList<String>();
		try {
			PreparedStatement pSQL = DBConn.prepareStatement("Select NAMEDOC From SPR_VIDDOC Order By IDVIDDOC");
			ResultSet rs = pSQL.executeQuery();
			while (rs.next()) arrVidDoc.add(rs.getString("NAMEDOC"));
			rs.close();
			pSQL.close();
		}
		catch (SQLException e) {
			// On a query error the chooser is not shown, and the current type and masks stay as
			// they are.
			Service.WriteLog("KDL_pnlDoc_001", "pnlDocument", e.getMessage());
			e.printStackTrace();
			return;
		}

		// Passing the names as an options array gives a fixed choice, with the current type text
		// as the initial selection.
		Object sVidDoc = JOptionPane.showInputDialog(this, "Выберите вид документа", "Вид документа",
				JOptionPane.QUESTION_MESSAGE, null, arrVidDoc.toArray(), textAreaVidDoc.getText());
		// Null means the user cancelled or closed the chooser, so the type and masks are left
		// unchanged.
		if (sVidDoc == null) return;

		textAreaVidDoc.setText(sVidDoc.toString());
		// Reinstalling the formatters also clears the series and the number.
		if (FormatterSerDoc != null) FormatterSerDoc.uninstall();
		// GetMaskSerDoc receives the type name itself as its key, the same text that was just
		// written into the type area.
		FormatterSerDoc = new MaskDocFormatter(DBfunctions.GetMaskSerDoc(DBConn, sVidDoc.toString()));
		// With allowsInvalid off, edits that do not fit the mask are refused as they are typed.
		FormatterSerDoc.setAllowsInvalid(false);
		FormatterSerDoc.install(ftfSerDoc);

		if (FormatterNumDoc != null) FormatterNumDoc.uninstall();
		FormatterNumDoc = new MaskDocFormatter(DBfunctions.GetMaskNumDoc(DBConn, sVidDoc.toString()));
		FormatterNumDoc.setAllowsInvalid(false);
		FormatterNumDoc.install(ftfNumDoc);
	}

	/*Предупреждение, если дата выдачи раньше даты рождения*/
	private void CheckDateDoc() {
		// No check without a birth date, without an issue date, or while bStopMessage is set. An
		// empty chooser yields a null date.
		if (bStopMessage || sDateRoj == null || "".equals(sDateRoj) || dateChooserDateDoc.getDate() == null) return;
		try {
			// The birth date is parsed at midnight, and before is strict. A birth of 15.03.1990
			// with an issue of 14.03.1990 warns; an issue on the birth day itself does not.
			if (dateChooserDateDoc.getDate().before(new SimpleDateFormat("dd.MM.yyyy").parse(sDateRoj)))
				JOptionPane.showMessageDialog(this, "Дата выдачи документа раньше даты рождения.", "Внимание", JOptionPane.WARNING_MESSAGE);
		}
		catch (ParseException e) {
			// An unreadable sDateRoj only prints the stack trace. No warning is shown, and the
			// chosen date is kept.
			e.printStackTrace();
		}
	}
}
