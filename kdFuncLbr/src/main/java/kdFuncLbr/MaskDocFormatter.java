package kdFuncLbr;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * Formatter of a document's series or number. In the mask "#" is a digit, "A" a letter and any other
 * character stands for itself; an empty mask takes any text. While typing, a beginning of the mask is
 * accepted; f_FitsMask tells whether a whole value fits.
 */
public class MaskDocFormatter extends DefaultFormatter {
    private String sMask;

    public MaskDocFormatter(String sMask) {
        this.sMask = sMask == null ? "" : sMask;
        // Insert mode, so typing shifts text rather than overwriting it.
        setOverwriteMode(false);
    }

    @Override
    public Object stringToValue(String sText) throws ParseException {
        // While editing, a beginning of the mask is enough; the whole value is checked separately.
        if (!"".equals(sMask) && !f_FitsMask(sText, sMask, true)) throw new ParseException(sText, 0);
        return sText;
    }

    /*Соответствие значения маске; bBegin - достаточно начала маски*/
    public static boolean f_FitsMask(String sText, String sMask, boolean bBegin) {
        // Null text, or an empty or null mask, always fits.
        if (sText == null || "".equals(sMask) || sMask == null) return true;
        // With mask "##AA", "12" fits as a beginning but not as a whole value, and "12ab" fits
        // both.
        if (sText.length() > sMask.length() || (!bBegin && sText.length() < sMask.length())) return false;
        for (int i = 0; i < sText.length(); i++) {
            char cText = sText.charAt(i), cMask = sMask.charAt(i);
            // isLetter also accepts lower-case and Cyrillic letters.
            if (cMask == '#' ? !Character.isDigit(cText) : cMask == 'A' ? !Character.isLetter(cText) : cText != cMask) return false;
        }
        return true;
    }
}
