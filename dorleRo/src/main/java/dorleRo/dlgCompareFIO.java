/*
 * A dialog that asks how to handle a person whose name or birth date differs between the loaded
 * data and the main database. It offers replace, keep or add-as-new as grouped radio buttons. The
 * choice is passed back only through two static flags in clMergeDataToMainDB, which the Continue
 * button writes before disposing. With add-as-new selected, both flags end up false.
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class dlgCompareFIO extends JDialog {
	/**
	 * Public so callers can read or preselect the options and reword lblFindFields for the fields
	 * that differ.
	 */
	public JRadioButton rdbtnMain;
	public JRadioButton rdbtnChangeMain;
	public JRadioButton rdbtnAddNew;

	public JLabel lblFindFields;	
	private final JPanel contentPanel = new JPanel();
	private JButton okButton;

	

	public dlgCompareFIO() { 		
				
		setTitle("Сравнение данных о загружаемом лице");
		setIconImage(Toolkit.getDefaultToolkit().getImage(dlgCompareFIO.class.getResource("/dorleRo/images/pfr64.jpg")));
		setBounds(100, 100, 634, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		// One column and two real rows; the weight of 1.0 on row 1 gives all extra height to the
		// options panel, not the label.
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[]{0, 0};
		gbl_contentPanel.rowHeights = new int[]{0, 0, 0};
		gbl_contentPanel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_contentPanel.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		contentPanel.setLayout(gbl_contentPanel);
		
		
		
		lblFindFields = new JLabel("<html>Обнаружены отличия в<br> <фамилии, имени, отчестве, дате рождения> родственника кандидата.</html>");
		// Clears the bold and italic bits and keeps every other style bit. The same idiom is used
		// on each control below.
		lblFindFields.setFont(lblFindFields.getFont().deriveFont(lblFindFields.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_lblFindFields = new GridBagConstraints();
		gbc_lblFindFields.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblFindFields.insets = new Insets(0, 0, 5, 0);
		gbc_lblFindFields.gridx = 0;
		gbc_lblFindFields.gridy = 0;
		contentPanel.add(lblFindFields, gbc_lblFindFields);
		
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Выберите требуемое действие", TitledBorder.LEADING, TitledBorder.TOP, UIManager.getFont("TitledBorder.font"), SystemColor.textHighlight));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 1;
		contentPanel.add(panel, gbc_panel);
		
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0};
		gbl_panel.rowHeights = new int[]{0, 0, 0, 0};
		gbl_panel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		rdbtnChangeMain = new JRadioButton("Заменить на сведения из загружаемой базы данных:");
		rdbtnChangeMain.setFont(rdbtnChangeMain.getFont().deriveFont(rdbtnChangeMain.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_rdbtnChangeMain = new GridBagConstraints();
		gbc_rdbtnChangeMain.anchor = GridBagConstraints.WEST;
		gbc_rdbtnChangeMain.insets = new Insets(0, 0, 5, 0);
		gbc_rdbtnChangeMain.gridx = 0;
		gbc_rdbtnChangeMain.gridy = 0;
		panel.add(rdbtnChangeMain, gbc_rdbtnChangeMain);
		
		rdbtnMain = new JRadioButton("Оставить как в основной базе данных:");
		rdbtnMain.setFont(rdbtnMain.getFont().deriveFont(rdbtnMain.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_rdbtnMain = new GridBagConstraints();
		gbc_rdbtnMain.anchor = GridBagConstraints.WEST;
		gbc_rdbtnMain.insets = new Insets(0, 0, 5, 0);
		gbc_rdbtnMain.gridx = 0;
		gbc_rdbtnMain.gridy = 1;
		panel.add(rdbtnMain, gbc_rdbtnMain);		
		
		rdbtnAddNew = new JRadioButton("Добавить как новое лицо:");
		rdbtnAddNew.setFont(rdbtnAddNew.getFont().deriveFont(rdbtnAddNew.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_rdbtnAddNew = new GridBagConstraints();
		gbc_rdbtnAddNew.anchor = GridBagConstraints.WEST;
		gbc_rdbtnAddNew.gridx = 0;
		gbc_rdbtnAddNew.gridy = 2;
		panel.add(rdbtnAddNew, gbc_rdbtnAddNew);
		
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
			
		okButton = new JButton("Продолжить");
		okButton.setFont(okButton.getFont().deriveFont(okButton.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		// The flags are written only here, so closing the dialog without pressing Continue leaves
		// the values set at the end of the constructor.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clMergeDataToMainDB.bUpdatedMainPers = rdbtnChangeMain.isSelected();	
				clMergeDataToMainDB.bStayMainPers = rdbtnMain.isSelected();
				dispose();
				
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Pressing Enter in the dialog fires Continue.
		getRootPane().setDefaultButton(okButton);
		
		
		
		// The group keeps at most one of the three options selected, which is why the two flags
		// can never both be true.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rdbtnMain);
		bg.add(rdbtnChangeMain);
		bg.add(rdbtnAddNew);
		
		// These run before any button is selected, so both flags are reset to false for each new
		// dialog; a closed-without-Continue dialog therefore reads like add-as-new.
		clMergeDataToMainDB.bStayMainPers = rdbtnMain.isSelected();
		clMergeDataToMainDB.bUpdatedMainPers = rdbtnChangeMain.isSelected();
		// Replace is the preselected answer, so pressing Continue straight away sets
		// bUpdatedMainPers to true.
		rdbtnChangeMain.setSelected(true);
		
		
	}
	
	

}
