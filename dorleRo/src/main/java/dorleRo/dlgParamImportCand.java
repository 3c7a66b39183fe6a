/*
 * Builds a dialog with a heading and a name label above a titled panel of three check boxes, and a
 * right-aligned row of two buttons. Nothing is written until a button is pressed, so the flags of
 * clMergeDataToMainDB keep their earlier values while the dialog is open and are only meaningful
 * once it has closed. Closing with the window's own close control runs neither button handler, so
 * then neither the flags nor the cancel mark change.
 */
package dorleRo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Import parameters of a candidate: which of the tables 148, 189 and 316 to load. The choice is
 * passed back only through the static flags of clMergeDataToMainDB, "Отмена" through SetCancel.
 */
public class dlgParamImportCand extends JDialog {
	/**
	 * Unticked until the caller or the user ticks it, since the constructor never selects it. Its
	 * state when "Продолжить" is pressed becomes clMergeDataToMainDB.b148.
	 */
	public JCheckBox checkBox148;
	/**
	 * Its state when "Продолжить" is pressed becomes clMergeDataToMainDB.b189.
	 */
	public JCheckBox checkBox189;
	/**
	 * Its state when "Продолжить" is pressed becomes clMergeDataToMainDB.b316.
	 */
	public JCheckBox checkBox316;
	/**
	 * Created with empty text and never filled by the constructor, so the name under the heading
	 * is whatever is set on it after construction.
	 */
	public JLabel labelFIO;
	private final JPanel contentPanel = new JPanel();
	private JButton okButton;

	public dlgParamImportCand() {

		setTitle("Параметры импорта сведений о кандидате");
		setIconImage(Toolkit.getDefaultToolkit().getImage(dlgParamImportCand.class.getResource("/dorleRo/images/pfr64.jpg")));
		// Fixed 634x300 window at 100,100. The grid below stretches its single column to fill that
		// width.
		setBounds(100, 100, 634, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[]{0, 0};
		gbl_contentPanel.rowHeights = new int[]{0, 0, 0, 0};
		gbl_contentPanel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		// Row 2, the check box panel, is the only row with weight, so it takes all extra height
		// and the two labels stay at their natural height at the top.
		gbl_contentPanel.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
		contentPanel.setLayout(gbl_contentPanel);

		JLabel lblLoad = new JLabel("Загрузка данных кандидата:");
		// Masking out BOLD and ITALIC leaves a plain font: a bold style of 1 becomes 0. Every
		// label, box and button here gets the same treatment.
		lblLoad.setFont(lblLoad.getFont().deriveFont(lblLoad.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_lblLoad = new GridBagConstraints();
		gbc_lblLoad.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblLoad.insets = new Insets(0, 0, 5, 0);
		gbc_lblLoad.gridx = 0;
		gbc_lblLoad.gridy = 0;
		contentPanel.add(lblLoad, gbc_lblLoad);

		labelFIO = new JLabel("");
		labelFIO.setFont(labelFIO.getFont().deriveFont(labelFIO.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_labelFIO = new GridBagConstraints();
		gbc_labelFIO.fill = GridBagConstraints.HORIZONTAL;
		gbc_labelFIO.insets = new Insets(0, 0, 5, 0);
		gbc_labelFIO.gridx = 0;
		gbc_labelFIO.gridy = 1;
		contentPanel.add(labelFIO, gbc_labelFIO);

		JPanel panel = new JPanel();
		// The title uses the look and feel's titled border and font, drawn in the system
		// text-highlight colour.
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Загружать сведения:", TitledBorder.LEADING, TitledBorder.TOP, UIManager.getFont("TitledBorder.font"), SystemColor.textHighlight));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 2;
		contentPanel.add(panel, gbc_panel);

		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0};
		gbl_panel.rowHeights = new int[]{0, 0, 0, 0};
		gbl_panel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);

		checkBox148 = new JCheckBox("о кандидате в составе региональной группы (148)");
		checkBox148.setFont(checkBox148.getFont().deriveFont(checkBox148.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_checkBox148 = new GridBagConstraints();
		// WEST anchoring without fill keeps each box at its natural width against the left edge of
		// the panel.
		gbc_checkBox148.anchor = GridBagConstraints.WEST;
		gbc_checkBox148.insets = new Insets(0, 0, 5, 0);
		gbc_checkBox148.gridx = 0;
		gbc_checkBox148.gridy = 0;
		panel.add(checkBox148, gbc_checkBox148);

		checkBox189 = new JCheckBox("о кандидате мажоритарного списка (189)");
		checkBox189.setFont(checkBox189.getFont().deriveFont(checkBox189.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_checkBox189 = new GridBagConstraints();
		gbc_checkBox189.anchor = GridBagConstraints.WEST;
		gbc_checkBox189.insets = new Insets(0, 0, 5, 0);
		gbc_checkBox189.gridx = 0;
		gbc_checkBox189.gridy = 1;
		panel.add(checkBox189, gbc_checkBox189);

		checkBox316 = new JCheckBox("о кандидате мажоритарного округа (316)");
		checkBox316.setFont(checkBox316.getFont().deriveFont(checkBox316.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_checkBox316 = new GridBagConstraints();
		gbc_checkBox316.anchor = GridBagConstraints.WEST;
		gbc_checkBox316.gridx = 0;
		gbc_checkBox316.gridy = 2;
		panel.add(checkBox316, gbc_checkBox316);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		okButton = new JButton("Продолжить");
		okButton.setFont(okButton.getFont().deriveFont(okButton.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// All three flags are overwritten on every press, so an unticked box turns an
				// earlier true into false.
				clMergeDataToMainDB.b148 = checkBox148.isSelected();
				clMergeDataToMainDB.b189 = checkBox189.isSelected();
				clMergeDataToMainDB.b316 = checkBox316.isSelected();
				// The flags are written before dispose, so code waiting for the dialog to close
				// already sees the new values.
				dispose();
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// As the root pane's default button, Enter in the dialog runs the same handler as a click
		// on "Продолжить".
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = new JButton("Отмена");
		cancelButton.setFont(cancelButton.getFont().deriveFont(cancelButton.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the cancel mark is set here. b148, b189 and b316 keep whatever they held
				// before, so a reader has to check the cancel state before relying on them.
				clMergeDataToMainDB.SetCancel(true);
				dispose();
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
	}
}
