package kdFuncLbr;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Limits a text field to nMaxSize characters. bNoDigits drops digits (names), bUpperCase turns the
 * input to upper case, bOnlyDigits keeps digits only (codes).
 */
public class DocumentSizeFilter extends DocumentFilter {
    private int nMaxSize;
    private boolean bNoDigits, bUpperCase, bOnlyDigits;

    public DocumentSizeFilter(int nMaxSize, boolean bNoDigits, boolean bUpperCase, boolean bOnlyDigits) {
        this.nMaxSize = nMaxSize;
        this.bNoDigits = bNoDigits;
        this.bUpperCase = bUpperCase;
        this.bOnlyDigits = bOnlyDigits;
    }

    @Override
    public void insertString(FilterBypass fb, int nOffset, String sText, AttributeSet attr) throws BadLocationException {
        // Inserts go through replace, so the same filtering and limit apply.
        replace(fb, nOffset, 0, sText, attr);
    }

    @Override
    public void replace(FilterBypass fb, int nOffset, int nLength, String sText, AttributeSet attr) throws BadLocationException {
        if (sText == null) sText = "";
        // With both bNoDigits and bOnlyDigits set, nothing is inserted.
        if (bNoDigits) sText = sText.replaceAll("[0-9]", "");
        if (bOnlyDigits) sText = sText.replaceAll("[^0-9]", "");
        if (bUpperCase) sText = sText.toUpperCase();
        // вставляется только то, что помещается в nMaxSize символов
        int nFree = nMaxSize - (fb.getDocument().getLength() - nLength);
        // A document already over the limit gets nothing inserted instead of a negative substring
        // end.
        if (nFree < sText.length()) sText = sText.substring(0, Math.max(nFree, 0));
        super.replace(fb, nOffset, nLength, sText, attr);
    }
}
