package dorleRo;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Context menu of text fields: "Вырезать", "Копировать", "Вставить", "Выделить всё" for the text
 * component that was clicked. Added to fields by clFunctions.FieldsSetPopup.
 */
public class ContextMenuMouseListener extends MouseAdapter {

	/**
	 * Depending on the platform, the popup trigger comes with the press or with the release, so
	 * both events are checked.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) ShowMenu(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) ShowMenu(e);
	}

	/*Показ контекстного меню над полем*/
	private void ShowMenu(MouseEvent e) {
		// FieldsSetPopup may give this listener to components that are not text components, and
		// those show no menu.
		if (!(e.getComponent() instanceof JTextComponent)) return;
		final JTextComponent textComp = (JTextComponent) e.getComponent();
		// Cut and Paste need a field that is both editable and enabled.
		boolean bEditable = textComp.isEditable() && textComp.isEnabled();
		// Showing the menu takes the focus from the field, and a form's check may then reset its
		// text and selection, so the items act on the selection the field had at this moment.
		final int nSelStart = textComp.getSelectionStart();
		final int nSelEnd = textComp.getSelectionEnd();

		JPopupMenu popup = new JPopupMenu();

		JMenuItem mntmCut = new JMenuItem("Вырезать");
		// Clears bold and italic but keeps any other style bits. Each item below does the same.
		mntmCut.setFont(mntmCut.getFont().deriveFont(mntmCut.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		mntmCut.setEnabled(bEditable);
		mntmCut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				textComp.select(nSelStart, nSelEnd);
				textComp.cut();
			}
		});
		popup.add(mntmCut);

		// Copy is never disabled, so text can still be copied from read-only or disabled fields.
		JMenuItem mntmCopy = new JMenuItem("Копировать");
		mntmCopy.setFont(mntmCopy.getFont().deriveFont(mntmCopy.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		mntmCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				textComp.select(nSelStart, nSelEnd);
				textComp.copy();
			}
		});
		popup.add(mntmCopy);

		JMenuItem mntmPaste = new JMenuItem("Вставить");
		mntmPaste.setFont(mntmPaste.getFont().deriveFont(mntmPaste.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		mntmPaste.setEnabled(bEditable);
		mntmPaste.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				textComp.select(nSelStart, nSelEnd);
				textComp.paste();
			}
		});
		popup.add(mntmPaste);

		popup.addSeparator();

		JMenuItem mntmSelectAll = new JMenuItem("Выделить всё");
		mntmSelectAll.setFont(mntmSelectAll.getFont().deriveFont(mntmSelectAll.getFont().getStyle() & ~Font.BOLD & ~Font.ITALIC));
		mntmSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Unlike the other items, this one ignores the saved selection and gives focus
				// back to the field first.
				textComp.requestFocusInWindow();
				textComp.selectAll();
			}
		});
		popup.add(mntmSelectAll);

		// The menu appears at the click point, in the field's own coordinates.
		popup.show(textComp, e.getX(), e.getY());
	}
}
