/*
 * Builds a window with one check box per row of SPR_POLN in IDPOLN order, pre-ticking those whose
 * names occur in the incoming sPoln, and a text area prefilled with sDefPoln. The public fields
 * are the only output. "ОК" rebuilds sPoln from the ticked boxes in list order, trims the
 * clarification into sDefPoln, sets bOK and disposes. "Отмена" disposes without touching them, so
 * after a cancel the two strings still hold the constructor's inputs, with null turned into an
 * empty string.
 */
package dorleRo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import kdFuncLbr.kdService;

/**
 * Picker of the powers from SPR_POLN, with a free-text clarification. The caller reads bOK,
 * sPoln and sDefPoln when the window is closed.
 */
public class frGetFinPoln extends JFrame {
	/**
	 * True only after "ОК".
	 */
	public boolean bOK = false;
	/**
	 * Ticked names joined with "; ".
	 */
	public String sPoln;
	/**
	 * Free-text clarification. After "ОК" it holds the trimmed area text; otherwise it holds the
	 * constructor's value, or an empty string for null.
	 */
	public String sDefPoln;

	private JPanel contentPane;
	private JTextArea textAreaDefPoln;
	/**
	 * Boxes in the order they were added, which is IDPOLN order. The "ОК" handler walks this list,
	 * so this order fixes the order of the names in sPoln.
	 */
	private ArrayList<JCheckBox> arrChckbxPoln = new ArrayList<JCheckBox>();
	private kdService Service = new kdService();

	public frGetFinPoln(Connection DBConn, String sPoln, String sDefPoln) {
		// Null inputs become empty strings, so the contains test below cannot fail on null.
		this.sPoln = sPoln == null ? "" : sPoln;
		this.sDefPoln = sDefPoln == null ? "" : sDefPoln;

		setTitle("Объем полномочий");
		setIconImage(Toolkit.getDefaultToolkit().getImage(frGetFinPoln.class.getResource("/dorleRo/images/pfr64.jpg")));
		setBounds(100, 100, 600, 400);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		GridBagLayout gbl_contentPane = new GridBagLayout();
		gbl_contentPane.columnWidths = new int[]{0, 0};
		gbl_contentPane.rowHeights = new int[]{0, 0, 0, 0};
		gbl_contentPane.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		// Row 0, the scrolled list, takes all extra height. The clarification and button rows keep
		// their natural heights.
		gbl_contentPane.rowWeights = new double[]{1.0, 0.0, 0.0, Double.MIN_VALUE};
		contentPane.setLayout(gbl_contentPane);

		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 0;
		contentPane.add(scrollPane, gbc_scrollPane);

		JPanel panelPoln = new JPanel();
		scrollPane.setViewportView(panelPoln);
		GridBagLayout gbl_panelPoln = new GridBagLayout();
		// A single column with full weight stretches the box column across the viewport width.
		gbl_panelPoln.columnWeights = new double[]{1.0};
		panelPoln.setLayout(gbl_panelPoln);

		try {
			PreparedStatement pSQL = DBConn.prepareStatement("Select NAMEPOLN From SPR_POLN Order By IDPOLN");
			ResultSet rs = pSQL.executeQuery();
			int nRow = 0;
			while (rs.next()) {
				String sNamePoln = rs.getString("NAMEPOLN");
				JCheckBox chckbxPoln = new JCheckBox(sNamePoln);
				chckbxPoln.setFont(chckbxPoln.getFont().deriveFont(chckbxPoln.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
				// Pre-ticking is a plain substring test on the whole stored string, not a split on
				// "; ". With sPoln "A; B", boxes named "A" and "B" are ticked, and a name is also
				// ticked when it appears inside a longer stored name. A null name is never ticked.
				chckbxPoln.setSelected(sNamePoln != null && this.sPoln.contains(sNamePoln));
				GridBagConstraints gbc_chckbxPoln = new GridBagConstraints();
				gbc_chckbxPoln.anchor = GridBagConstraints.WEST;
				gbc_chckbxPoln.gridx = 0;
				gbc_chckbxPoln.gridy = nRow;
				panelPoln.add(chckbxPoln, gbc_chckbxPoln);
				arrChckbxPoln.add(chckbxPoln);
				nRow++;
			}
			rs.close();
			pSQL.close();
			// Pushes the boxes to the top when they do not fill the scroll pane.
			GridBagConstraints gbc_filler = new GridBagConstraints();
			gbc_filler.weighty = 1.0;
			gbc_filler.gridx = 0;
			gbc_filler.gridy = nRow;
			panelPoln.add(new JPanel(), gbc_filler);
		}
		catch (SQLException e) {
			// On a database error the message is logged under KDL_GetFinPoln_001 and the window
			// still opens, with only the boxes added before the failure and no filler row.
			Service.WriteLog("KDL_GetFinPoln_001", "frGetFinPoln", e.getMessage());
			e.printStackTrace();
		}

		JPanel panelDefPoln = new JPanel();
		GridBagConstraints gbc_panelDefPoln = new GridBagConstraints();
		gbc_panelDefPoln.fill = GridBagConstraints.BOTH;
		gbc_panelDefPoln.insets = new Insets(0, 0, 5, 0);
		gbc_panelDefPoln.gridx = 0;
		gbc_panelDefPoln.gridy = 1;
		contentPane.add(panelDefPoln, gbc_panelDefPoln);
		GridBagLayout gbl_panelDefPoln = new GridBagLayout();
		gbl_panelDefPoln.columnWidths = new int[]{0, 0, 0};
		gbl_panelDefPoln.rowHeights = new int[]{0, 0};
		gbl_panelDefPoln.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_panelDefPoln.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		panelDefPoln.setLayout(gbl_panelDefPoln);

		JLabel lblDefPoln = new JLabel("Уточнение:");
		lblDefPoln.setFont(lblDefPoln.getFont().deriveFont(lblDefPoln.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		GridBagConstraints gbc_lblDefPoln = new GridBagConstraints();
		gbc_lblDefPoln.insets = new Insets(0, 0, 0, 5);
		gbc_lblDefPoln.gridx = 0;
		gbc_lblDefPoln.gridy = 0;
		panelDefPoln.add(lblDefPoln, gbc_lblDefPoln);

		textAreaDefPoln = new JTextArea(this.sDefPoln);
		// Equal minimum and preferred sizes keep the area at 300x50 when the window is narrowed,
		// because GridBagLayout falls back to minimum sizes when space runs short.
		textAreaDefPoln.setMinimumSize(new Dimension(300, 50));
		textAreaDefPoln.setPreferredSize(new Dimension(300, 50));
		textAreaDefPoln.setLineWrap(true);
		textAreaDefPoln.setWrapStyleWord(true);
		textAreaDefPoln.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		GridBagConstraints gbc_textAreaDefPoln = new GridBagConstraints();
		gbc_textAreaDefPoln.fill = GridBagConstraints.BOTH;
		gbc_textAreaDefPoln.gridx = 1;
		gbc_textAreaDefPoln.gridy = 0;
		panelDefPoln.add(textAreaDefPoln, gbc_textAreaDefPoln);

		JPanel panelButtons = new JPanel();
		GridBagConstraints gbc_panelButtons = new GridBagConstraints();
		gbc_panelButtons.fill = GridBagConstraints.BOTH;
		gbc_panelButtons.gridx = 0;
		gbc_panelButtons.gridy = 2;
		contentPane.add(panelButtons, gbc_panelButtons);
		GridBagLayout gbl_panelButtons = new GridBagLayout();
		gbl_panelButtons.columnWidths = new int[]{0, 0, 0, 0};
		gbl_panelButtons.rowHeights = new int[]{0, 0};
		// The empty column 0 takes all extra width and pushes the buttons in columns 1 and 2 to
		// the right edge.
		gbl_panelButtons.columnWeights = new double[]{1.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelButtons.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelButtons.setLayout(gbl_panelButtons);

		JButton btnOK = new JButton("ОК");
		btnOK.setFont(btnOK.getFont().deriveFont(btnOK.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		btnOK.setPreferredSize(new Dimension(80, 23));
		btnOK.setMinimumSize(new Dimension(70, 23));
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Names are joined in box order with "; " only between them. Ticking the first and
				// third of boxes A, B, C gives "A; C"; ticking none gives an empty string.
				String sSelPoln = "";
				for (JCheckBox chckbxPoln : arrChckbxPoln) {
					if (chckbxPoln.isSelected()) {
						if (!"".equals(sSelPoln)) sSelPoln = sSelPoln + "; ";
						sSelPoln = sSelPoln + chckbxPoln.getText();
					}
				}
				frGetFinPoln.this.sPoln = sSelPoln;
				// Trimmed, so a clarification made only of spaces is stored as an empty string.
				frGetFinPoln.this.sDefPoln = textAreaDefPoln.getText().trim();
				// bOK is set before dispose, so it already tells acceptance from cancellation once
				// the window is gone.
				bOK = true;
				dispose();
			}
		});
		GridBagConstraints gbc_btnOK = new GridBagConstraints();
		gbc_btnOK.insets = new Insets(0, 0, 0, 5);
		gbc_btnOK.gridx = 1;
		gbc_btnOK.gridy = 0;
		panelButtons.add(btnOK, gbc_btnOK);

		JButton btnExit = new JButton("Отмена");
		btnExit.setFont(btnExit.getFont().deriveFont(btnExit.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		btnExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// bOK stays false, and sPoln and sDefPoln keep the values set in the constructor.
				dispose();
			}
		});
		GridBagConstraints gbc_btnExit = new GridBagConstraints();
		gbc_btnExit.gridx = 2;
		gbc_btnExit.gridy = 0;
		panelButtons.add(btnExit, gbc_btnExit);
	}
}
