package kdFuncLbr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import zenlezo.kdlustart;

/**
 * Service functions of the program: the log, the check of a column in an older loaded database and
 * the copy of declaration detail rows from a loaded database.
 */
public class kdService {
    public static String sLOGCatalog = "log";
    public static String sLOGFileName = "kdl";

    /*Запись в журнал программы: каталог log рабочего каталога, файл kdl.log*/
    public void WriteLog(String sIDlog, String sPrim, String sTextException) {
        // This goes through the launcher's WriteLog, so a log folder that cannot be created shows
        // a dialog and nothing is written.
        kdlustart.WriteLog(System.getProperty("user.dir"), sLOGCatalog, sLOGFileName, sIDlog, sPrim, sTextException);
    }

    /*Наличие столбца в таблице (в загружаемых файлах старых версий части столбцов нет)*/
    public boolean IsExistColumn(Connection DBConn, String sTable, String sColumn) {
        // Both names are upper-cased, so names stored in upper case match whatever case the caller
        // passes.
        return !"".equals(new DBfunctions().f_GetValue(DBConn, "Select COLUMN_NAME From INFORMATION_SCHEMA.COLUMNS Where TABLE_NAME = UPPER(?) and COLUMN_NAME = UPPER(?)", sTable, sColumn));
    }

    /**
     * Copies the detail rows of list code sShifr that belong to declaration sIdDIOld in DBadd into
     * DBmain under declaration sIdDINew. The rows already held under sIdDINew are replaced, so a file
     * merged twice leaves one copy. "332" also copies 337, "334" also 334Ext. The caller commits.
     */
    public boolean CopyFromOtherDB(Connection DBmain, Connection DBadd, String sShifr, String sIdDINew, String sIdDIOld) {
        String[] sMasShifrs = {sShifr};
        // These list codes share detail tables: "332" copies T_332 and then T_337, and "334"
        // copies T_334 and then T_334Ext.
        if ("332".equals(sShifr)) sMasShifrs = new String[] {"332", "337"};
        if ("334".equals(sShifr)) sMasShifrs = new String[] {"334", "334Ext"};
        try {
            for (String sShifrDI : sMasShifrs) {
                // Deleting first means a repeated merge leaves one copy. An unknown code has no T_
                // table and fails here.
                PreparedStatement stMainDB = DBmain.prepareStatement("Delete From T_" + sShifrDI + " Where IDDI = ?");
                stMainDB.setString(1, sIdDINew);
                stMainDB.executeUpdate();
                stMainDB.close();

                // Ordering by ID keeps the source order in the IDs that DBmain generates.
                PreparedStatement stAddDB = DBadd.prepareStatement("Select * From T_" + sShifrDI + " Where IDDI = ? Order By ID");
                stAddDB.setString(1, sIdDIOld);
                ResultSet rsAdd = stAddDB.executeQuery();
                ResultSetMetaData rsMeta = rsAdd.getMetaData();
                // все столбцы, кроме ключа ID, который в основной БД генерируется
                String sFields = "", sValues = "";
                // The column list comes from DBadd, so DBmain must have every one of these
                // columns. Columns an older file lacks get DBmain's defaults. For example, columns
                // ID, IDDI, NUMPP give "IDDI,NUMPP" and "?,?".
                for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
                    if ("ID".equalsIgnoreCase(rsMeta.getColumnName(i))) continue;
                    sFields = sFields + ("".equals(sFields) ? "" : ",") + rsMeta.getColumnName(i);
                    sValues = sValues + ("".equals(sValues) ? "?" : ",?");
                }
                stMainDB = DBmain.prepareStatement("Insert Into T_" + sShifrDI + " (" + sFields + ") values (" + sValues + ")");
                while (rsAdd.next()) {
                    // Parameters skip ID, so from that column on the parameter index trails the
                    // column index.
                    int ParamIndex = 1;
                    for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
                        if ("ID".equalsIgnoreCase(rsMeta.getColumnName(i))) continue;
                        if ("IDDI".equalsIgnoreCase(rsMeta.getColumnName(i))) stMainDB.setString(ParamIndex, sIdDINew);
                        else stMainDB.setObject(ParamIndex, rsAdd.getObject(i));
                        ParamIndex++;
                    }
                    // A declaration with no rows in DBadd still loses its rows in DBmain.
                    stMainDB.executeUpdate();
                }
                stMainDB.close();
                rsAdd.close();
                stAddDB.close();
            }
        } catch (SQLException e) {
            WriteLog("KDL_SRV_002", "kdService CopyFromOtherDB " + sShifr, e.getMessage());
            e.printStackTrace();
            // Codes copied earlier in the loop stay in the open transaction, and the caller
            // commits or rolls them back.
            return false;
        }
        return true;
    }
}
