package kdFuncLbr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Look-ups in the program's database: persons and relatives by name and birth date, the count of
 * declaration detail rows, document masks and the country reference. Each returns "" (or 0) when
 * nothing is found; an SQL error is logged.
 */
public class DBfunctions {
    private kdService Service = new kdService();
    /* Шифры строк сведений о доходах и имуществе */
    private String[] sMasShifrDI = {"331", "332", "333", "334", "334Ext", "335", "337", "339", "345"};

    /*Первое значение запроса с параметрами, "" если строк нет*/
    String f_GetValue(Connection DBConn, String sSQL, String... sParams) {
        // "" covers no row, a NULL first column and an SQL error alike.
        String sReturn = "";
        try {
            PreparedStatement pSQL = DBConn.prepareStatement(sSQL);
            for (int i = 0; i < sParams.length; i++) pSQL.setString(i + 1, sParams[i]);
            ResultSet rs = pSQL.executeQuery();
            if (rs.next() && rs.getString(1) != null) sReturn = rs.getString(1);
            rs.close();
            pSQL.close();
        } catch (SQLException e) {
            Service.WriteLog("KDL_DBF_001", "DBfunctions " + sSQL, e.getMessage());
            e.printStackTrace();
        }
        return sReturn;
    }

    /*Идентификатор лица по фамилии, имени, отчеству (без учета регистра) и дате рождения dd.MM.yyyy*/
    private String f_GetIdByFIO(Connection DBConn, String sTable, String sIdField, String sFam, String sImia, String sOtch, String sDR) {
        // Without surname, first name or birth date, there is no query; a null patronymic matches
        // a stored NULL or empty one.
        if (sFam == null || sImia == null || sDR == null) return "";
        // Table and column names are concatenated and come only from this class; names compare
        // trimmed and case-insensitively, and the date as text, so sDR must look like
        // "06.05.1970".
        return f_GetValue(DBConn, "Select " + sIdField + " From " + sTable + " Where UPPER(TRIM(FAM)) = UPPER(TRIM(?)) and UPPER(TRIM(IMIA)) = UPPER(TRIM(?)) "
                + "and UPPER(TRIM(NVL(OTCH, ''))) = UPPER(TRIM(?)) and FORMATDATETIME(DATEROJ, 'dd.MM.yyyy') = ?",
                sFam, sImia, sOtch == null ? "" : sOtch, sDR);
    }

    public String GetIdPersona(Connection DBConn, String sFam, String sImia, String sOtch, String sDR) {
        return f_GetIdByFIO(DBConn, "PERSONA", "IDPERSONA", sFam, sImia, sOtch, sDR);
    }

    public String GetIdPersonaRO(Connection DBConn, String sFam, String sImia, String sOtch, String sDR) {
        return f_GetIdByFIO(DBConn, "PERSONA_RO", "IDPERSONARO", sFam, sImia, sOtch, sDR);
    }

    /*Количество строк сведений о доходах и имуществе лица (родственника) по всем шифрам*/
    public int GetCountAllDI(Connection DBConn, String sIdUnion, String sIdPersona, String sIdPersonaRO, boolean bAllUnion) {
        int nCount = 0;
        for (String sShifr : sMasShifrDI) nCount += GetCountDIbyShifr(DBConn, sIdUnion, sIdPersona, sIdPersonaRO, sShifr, bAllUnion);
        return nCount;
    }

    /*Количество строк сведений шифра sShifr; bAllUnion - по всем объединениям*/
    public int GetCountDIbyShifr(Connection DBConn, String sIdUnion, String sIdPersona, String sIdPersonaRO, String sShifr, boolean bAllUnion) {
        // The list code becomes part of the table name, e.g. "334Ext" gives T_334Ext; binding "1"
        // to the last parameter drops the union filter.
        String sSQL = "Select count(*) From T_" + sShifr + " T, T_DI D Where T.IDDI = D.IDDI and D.IDPERSONA = ? "
                + "and NVL(D.IDPERSONARO, '') = ? and (D.IDUNION = ? or ? = '1')";
        // An empty relative ID selects the person's own rows only.
        String sCount = f_GetValue(DBConn, sSQL, sIdPersona, sIdPersonaRO == null ? "" : sIdPersonaRO, sIdUnion, bAllUnion ? "1" : "0");
        // count(*) always returns a row, so "" comes only from an SQL error and counts as 0.
        return "".equals(sCount) ? 0 : Integer.parseInt(sCount);
    }

    public String GetMaskSerDoc(Connection DBConn, String sVidDoc) {
        return f_GetValue(DBConn, "Select MASKSERDOC From SPR_VIDDOC Where NAMEDOC = ?", sVidDoc);
    }

    public String GetMaskNumDoc(Connection DBConn, String sVidDoc) {
        return f_GetValue(DBConn, "Select MASKNUMDOC From SPR_VIDDOC Where NAMEDOC = ?", sVidDoc);
    }

    public String GetNameStateFromId(Connection DBConn, String sIdState) {
        return f_GetValue(DBConn, "Select NAMESTATE From SPR_STATE Where IDSTATE = ?", sIdState);
    }

    public String GetIdStateFromName(Connection DBConn, String sName) {
        // Case-insensitive; only the argument is trimmed, not the stored name.
        return f_GetValue(DBConn, "Select IDSTATE From SPR_STATE Where UPPER(NAMESTATE) = UPPER(TRIM(?))", sName);
    }
}
