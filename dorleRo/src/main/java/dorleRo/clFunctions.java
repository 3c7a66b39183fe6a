/*
 * Utility methods for Swing forms: collecting every component nested in a container, attaching a
 * ContextMenuMouseListener to the text-entry components among them, and rewriting a text area's
 * leading name when a combo box selection changes. FieldsSetPopup relies on getAllComponents for
 * its flat list. SetAutoChangeVidOPF works alone, and the caller passes the previously shown name
 * so it can be replaced.
 */
package dorleRo;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextArea;

public class clFunctions 
	{

		/**
		 * Walks depth first and adds each component before its own children, so a parent always
		 * comes ahead of its descendants; an empty container gives an empty list.
		 */
		public static List<Component> getAllComponents(final Container c) {
			Component[] comps = c.getComponents();	List<Component> compList = new ArrayList<Component>();
			for (Component comp : comps) {	compList.add(comp);		if (comp instanceof Container){compList.addAll(getAllComponents((Container) comp));	}	}	return compList;
				}	
		
		/**
		 * Matches by exact class name or by direct superclass name only, so a class two levels
		 * below JTextField is skipped; a JFormattedTextField is caught by the first branch through
		 * its superclass, and each call adds another listener to components that already have one.
		 */
		public void FieldsSetPopup (Container c) {
			List <Component> l = getAllComponents(c);
			for (int i=0; i<l.size(); i++) {
				
			 String sClassName1 =  l.get(i).getClass().getName();
			 String sClassName2 =  l.get(i).getClass().getSuperclass().getName();
			 
			 if ("javax.swing.JTextField".equalsIgnoreCase(sClassName1) || "javax.swing.JTextField".equalsIgnoreCase(sClassName2)) {
								
				 l.get(i).addMouseListener(new ContextMenuMouseListener());
			 } 
			 
			 else if ("javax.swing.JTextArea".equalsIgnoreCase(sClassName1) || "javax.swing.JTextArea".equalsIgnoreCase(sClassName2)) {
				 l.get(i).addMouseListener(new ContextMenuMouseListener());
			 }
			 
			 
			 else if ("javax.swing.JFormattedTextField".equalsIgnoreCase(sClassName1 ) || "javax.swing.JFormattedTextField".equalsIgnoreCase(sClassName2)) {
								
				 l.get(i).addMouseListener(new ContextMenuMouseListener());
			 } 
			 
			 // A separate if rather than else-if, so this check runs even after one of the
			 // branches above has matched.
			 if ("com.toedter.calendar.JDateChooser".equalsIgnoreCase(sClassName1) || "com.toedter.calendar.JDateChooser".equalsIgnoreCase(sClassName2)) {
				 l.get(i).addMouseListener(new ContextMenuMouseListener());
				 
			 } 
			 
			 
			 
			
			}
		}
		
		/**
		 * With old "LLC", new "JSC" and text "LLC Alpha", the old name is found at 0, the cut
		 * starts at 3, and the text becomes "JSC Alpha"; text "Alpha" becomes "JSC Alpha".
		 */
		public void SetAutoChangeVidOPF (JComboBox cmb, JTextArea textAreaToSet, String sNameOPFOld) {
			if (cmb.getSelectedItem() != null) {
				String sNameOPF = cmb.getSelectedItem().toString();
				if (!"".equals(sNameOPF) && sNameOPF != null) {
					// Any non-blank text goes through the prefix logic below; blank text is
					// handled by the final else, which fills in the name alone.
					if (!"".equals(textAreaToSet.getText().trim()) && textAreaToSet.getText() != null) {
						int nReceive = -1;
						
						// The old name is replaced only where the text begins with it. Found anywhere
						// else, it is part of the text, and the new name is put in front.
						if (!"".equals(sNameOPFOld) && sNameOPFOld != null && textAreaToSet.getText().trim().startsWith(sNameOPFOld)) nReceive = textAreaToSet.getText().indexOf(sNameOPFOld);
						
						if (nReceive == -1) {	
							
							if ("".equals(textAreaToSet.getText().trim()))  textAreaToSet.setText(sNameOPF);
							else textAreaToSet.setText(sNameOPF+" "+textAreaToSet.getText());
						}
						else { 
							// Moves the cut point past the old name, so the rest of the text,
							// including its leading space, is kept.
							nReceive += sNameOPFOld.length();
							if (!"".equals(sNameOPFOld)) {
									String sEndsOfAdr = textAreaToSet.getText().substring(nReceive, textAreaToSet.getText().length());
									// "другое"/"другие" leave the text without a prefix
									if ("другое".equalsIgnoreCase(sNameOPF) || "другие".equalsIgnoreCase(sNameOPF)) { textAreaToSet.setText(sEndsOfAdr.trim()); }
									else {textAreaToSet.setText(sNameOPF+sEndsOfAdr);}									
							} 
							else {
								if ("другое".equalsIgnoreCase(sNameOPF) || "другие".equalsIgnoreCase(sNameOPF)) { textAreaToSet.setText(textAreaToSet.getText().trim()); }
								else {textAreaToSet.setText(sNameOPF+" "+textAreaToSet.getText());}
								
							}
						}
					} 
					else {
						// For blank text, the two special values leave the area unchanged, and any
						// other value becomes the whole text.
						if (!"другое".equalsIgnoreCase(sNameOPF) && !"другие".equalsIgnoreCase(sNameOPF)) { textAreaToSet.setText(sNameOPF);	}
						System.out.println(cmb.getSelectedItem().toString());
					}
				} 
			}
		}
		
		
	}
