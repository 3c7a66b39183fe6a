package kdFuncLbr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Field restrictions of a list code in an election (table KD_FIELDRESTRICT): for each fixed field
 * position, "1" in sPrNotNull means required and "1" in sPrDisable means hidden.
 */
public class clFieldRestrict {
    /**
     * Size of the array f_InitFieldsRestrict returns; rows whose NUMFIELD is outside 0..31 are
     * dropped.
     */
    public static int nCountFields = 32;

    public static class FieldsRestrict {
        public String sPrNotNull = "0";
        public String sPrDisable = "0";
    }

    /*Ограничения полей для выборов sIdVib и шифра списка sShifr; позиции без строки - "0"*/
    public FieldsRestrict[] f_InitFieldsRestrict(Connection DBConn, String sIdVib, String sShifr) {
        FieldsRestrict[] arrFieldsRestrict = new FieldsRestrict[nCountFields];
        // Every slot starts as "0", so a position without a row reads as neither required nor
        // hidden, never as null.
        for (int i = 0; i < nCountFields; i++) arrFieldsRestrict[i] = new FieldsRestrict();
        try {
            PreparedStatement pSQL = DBConn.prepareStatement("Select NUMFIELD, PRNOTNULL, PRDISABLE From KD_FIELDRESTRICT Where IDVBR = ? and SHIFR = ?");
            pSQL.setString(1, sIdVib);
            pSQL.setString(2, sShifr);
            ResultSet rs = pSQL.executeQuery();
            while (rs.next()) {
                int nNumField = rs.getInt("NUMFIELD");
                if (nNumField >= 0 && nNumField < nCountFields) {
                    // A NULL column is read as null, which "1".equals treats like "0".
                    arrFieldsRestrict[nNumField].sPrNotNull = rs.getString("PRNOTNULL");
                    arrFieldsRestrict[nNumField].sPrDisable = rs.getString("PRDISABLE");
                }
            }
            rs.close();
            pSQL.close();
        } catch (SQLException e) {
            // On failure the array is still returned, holding the rows read so far and "0"
            // everywhere else.
            new kdService().WriteLog("KDL_FR_001", "clFieldRestrict f_InitFieldsRestrict", e.getMessage());
            e.printStackTrace();
        }
        return arrFieldsRestrict;
    }
}
