/*
 * Lays out a six-row address form and keeps two opposed check boxes in step, showing either the
 * subject-code field or the country field. chckbxRF is the state that counts. ChangePanel reads
 * it, sets chckbxNoSubjRF to its opposite and switches the visibility of the two label and field
 * pairs. The handler of chckbxNoSubjRF writes the opposite back into chckbxRF before calling
 * ChangePanel. The two address text areas are visible in both modes.
 */
package dorleRo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/**
 * Address panel of the edit forms: a Russian address (subject code) or an address abroad
 * (country), then the non-confidential and the confidential parts of the address.
 */
public class pnlAddress extends JPanel {
	/**
	 * Leading state of the panel. Setting it with setSelected fires no action event, so code that
	 * does so has to call ChangePanel itself to bring the other box and the fields in line.
	 */
	public JCheckBox chckbxRF;
	/**
	 * Always the opposite of chckbxRF once ChangePanel or this box's own handler has run.
	 */
	public JCheckBox chckbxNoSubjRF;
	public JTextField textFieldCountry;
	public JTextField textFieldSubjRF;
	public JTextArea textAreaNekonfAdr;
	public JTextArea textAreaKonfAdr;
	public JLabel lblCountry;
	public JLabel lblSubjRF;
	public JLabel lblNekonfAdr;
	public JLabel lblKonfAdr;

	public pnlAddress(Connection DBConn, String sIdUnion, String sShifr) {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		// Rows 4 and 5, the two address areas, share all extra height equally. Column 1 takes all
		// extra width.
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, 1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

		// New rows default to a Russian address. The form hides this box but reads its state.
		chckbxRF = new JCheckBox("Российская Федерация");
		chckbxRF.setSelected(true);
		chckbxRF.setFont(chckbxRF.getFont().deriveFont(chckbxRF.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		chckbxRF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ChangePanel();
			}
		});
		GridBagConstraints gbc_chckbxRF = new GridBagConstraints();
		// Spans both columns, as does the box below, so both boxes sit above the label and field
		// grid.
		gbc_chckbxRF.gridwidth = 2;
		gbc_chckbxRF.anchor = GridBagConstraints.WEST;
		gbc_chckbxRF.insets = new Insets(0, 0, 5, 0);
		gbc_chckbxRF.gridx = 0;
		gbc_chckbxRF.gridy = 0;
		add(chckbxRF, gbc_chckbxRF);

		chckbxNoSubjRF = new JCheckBox("Адрес за пределами Российской Федерации");
		chckbxNoSubjRF.setFont(chckbxNoSubjRF.getFont().deriveFont(chckbxNoSubjRF.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		chckbxNoSubjRF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The opposite is copied first because ChangePanel reads chckbxRF, not this box.
				chckbxRF.setSelected(!chckbxNoSubjRF.isSelected());
				// Returning to a Russian address clears the country. Going abroad only hides the
				// subject code and leaves its text in place.
				if (chckbxRF.isSelected()) textFieldCountry.setText("");
				ChangePanel();
			}
		});
		GridBagConstraints gbc_chckbxNoSubjRF = new GridBagConstraints();
		gbc_chckbxNoSubjRF.gridwidth = 2;
		gbc_chckbxNoSubjRF.anchor = GridBagConstraints.WEST;
		gbc_chckbxNoSubjRF.insets = new Insets(0, 0, 5, 0);
		gbc_chckbxNoSubjRF.gridx = 0;
		gbc_chckbxNoSubjRF.gridy = 1;
		add(chckbxNoSubjRF, gbc_chckbxNoSubjRF);

		lblCountry = new JLabel("Страна:");
		lblCountry.setFont(lblCountry.getFont().deriveFont(lblCountry.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_lblCountry = new GridBagConstraints();
		gbc_lblCountry.anchor = GridBagConstraints.EAST;
		gbc_lblCountry.insets = new Insets(0, 0, 5, 5);
		gbc_lblCountry.gridx = 0;
		gbc_lblCountry.gridy = 2;
		add(lblCountry, gbc_lblCountry);

		textFieldCountry = new JTextField();
		GridBagConstraints gbc_textFieldCountry = new GridBagConstraints();
		gbc_textFieldCountry.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldCountry.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldCountry.gridx = 1;
		gbc_textFieldCountry.gridy = 2;
		add(textFieldCountry, gbc_textFieldCountry);
		textFieldCountry.setColumns(10);

		lblSubjRF = new JLabel("Код субъекта РФ:");
		lblSubjRF.setFont(lblSubjRF.getFont().deriveFont(lblSubjRF.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_lblSubjRF = new GridBagConstraints();
		gbc_lblSubjRF.anchor = GridBagConstraints.EAST;
		gbc_lblSubjRF.insets = new Insets(0, 0, 5, 5);
		gbc_lblSubjRF.gridx = 0;
		gbc_lblSubjRF.gridy = 3;
		add(lblSubjRF, gbc_lblSubjRF);

		textFieldSubjRF = new JTextField();
		GridBagConstraints gbc_textFieldSubjRF = new GridBagConstraints();
		gbc_textFieldSubjRF.anchor = GridBagConstraints.WEST;
		gbc_textFieldSubjRF.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldSubjRF.gridx = 1;
		gbc_textFieldSubjRF.gridy = 3;
		add(textFieldSubjRF, gbc_textFieldSubjRF);
		// Three columns set the preferred width. With WEST anchoring and no fill, the subject-code
		// field stays that narrow instead of stretching.
		textFieldSubjRF.setColumns(3);

		lblNekonfAdr = new JLabel("<html>Субъект РФ, район, город,<br>иной населённый пункт:</html>");
		lblNekonfAdr.setFont(lblNekonfAdr.getFont().deriveFont(lblNekonfAdr.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_lblNekonfAdr = new GridBagConstraints();
		gbc_lblNekonfAdr.anchor = GridBagConstraints.EAST;
		gbc_lblNekonfAdr.insets = new Insets(0, 0, 5, 5);
		gbc_lblNekonfAdr.gridx = 0;
		gbc_lblNekonfAdr.gridy = 4;
		add(lblNekonfAdr, gbc_lblNekonfAdr);

		textAreaNekonfAdr = new JTextArea();
		// Equal minimum and preferred sizes of 300x32 stop the area from collapsing when space is
		// short. Fill BOTH with the row's weight lets it grow beyond that size.
		textAreaNekonfAdr.setMinimumSize(new Dimension(300, 32));
		textAreaNekonfAdr.setPreferredSize(new Dimension(300, 32));
		textAreaNekonfAdr.setLineWrap(true);
		textAreaNekonfAdr.setWrapStyleWord(true);
		textAreaNekonfAdr.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		GridBagConstraints gbc_textAreaNekonfAdr = new GridBagConstraints();
		gbc_textAreaNekonfAdr.fill = GridBagConstraints.BOTH;
		gbc_textAreaNekonfAdr.insets = new Insets(0, 0, 5, 0);
		gbc_textAreaNekonfAdr.gridx = 1;
		gbc_textAreaNekonfAdr.gridy = 4;
		add(textAreaNekonfAdr, gbc_textAreaNekonfAdr);

		lblKonfAdr = new JLabel("<html>Улица, дом, корпус,<br>строение, квартира:</html>");
		lblKonfAdr.setFont(lblKonfAdr.getFont().deriveFont(lblKonfAdr.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_lblKonfAdr = new GridBagConstraints();
		gbc_lblKonfAdr.anchor = GridBagConstraints.EAST;
		gbc_lblKonfAdr.insets = new Insets(0, 0, 0, 5);
		gbc_lblKonfAdr.gridx = 0;
		gbc_lblKonfAdr.gridy = 5;
		add(lblKonfAdr, gbc_lblKonfAdr);

		textAreaKonfAdr = new JTextArea();
		textAreaKonfAdr.setMinimumSize(new Dimension(300, 32));
		textAreaKonfAdr.setPreferredSize(new Dimension(300, 32));
		textAreaKonfAdr.setLineWrap(true);
		textAreaKonfAdr.setWrapStyleWord(true);
		textAreaKonfAdr.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		GridBagConstraints gbc_textAreaKonfAdr = new GridBagConstraints();
		gbc_textAreaKonfAdr.fill = GridBagConstraints.BOTH;
		gbc_textAreaKonfAdr.gridx = 1;
		gbc_textAreaKonfAdr.gridy = 5;
		add(textAreaKonfAdr, gbc_textAreaKonfAdr);

		// Must run last, because it touches the labels and fields created above. With chckbxRF
		// ticked, it starts the panel showing the subject code, hiding the country and unticking
		// chckbxNoSubjRF.
		ChangePanel();
	}

	/*Переключение панели: адрес в РФ (код субъекта) или за её пределами (страна)*/
	public void ChangePanel() {
		boolean bRF = chckbxRF.isSelected();
		lblSubjRF.setVisible(bRF);
		textFieldSubjRF.setVisible(bRF);
		lblCountry.setVisible(!bRF);
		textFieldCountry.setVisible(!bRF);
		// setSelected fires no action event, so this does not re-enter the handler of
		// chckbxNoSubjRF.
		chckbxNoSubjRF.setSelected(!bRF);
		// Visibility changes need a new layout pass. GridBagLayout skips invisible components, so
		// revalidate collapses the hidden row and repaint draws the result.
		revalidate();
		repaint();
	}
}
