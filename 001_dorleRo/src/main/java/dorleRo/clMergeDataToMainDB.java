package dorleRo;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import javax.swing.JOptionPane;

import kdFuncLbr.DBfunctions;
import kdFuncLbr.kdService;

import org.apache.commons.io.IOUtils;

public class clMergeDataToMainDB {

    private kdService                   Service = new kdService();
    private DBfunctions                 DBfunc = new DBfunctions();
    private dlgParamImportCand          dialogParamImportCand;
    /**
     * These flags are static, so every instance and every caller share them. SetCancel changes the
     * cancel flag for all merges.
     */
    public static boolean               bCancel = false;
    public static boolean               b148 = true;
    public static boolean               b189 = true;
    public static boolean               b316 = true;
    public static boolean               bUpdatedMainPers = false;
    public static boolean               bStayMainPers = false;
    private int                         nMessageReturn;
    private boolean                     bCandDL = false;
    /**
     * This is a raw list of identifiers. f_findROMainChange compares its entries with
     * String.equals, so entries must be strings to match.
     */
    private ArrayList                   arrIdROmainChange = new ArrayList();

    public static void SetCancel(boolean bSetCancel){
        bCancel = bSetCancel;
    }

    /**
     * @desc 	check if added person is a double of a person in main database
     *           RO mode: return true if the RO record exists in main database and its personal data differs
     *           other modes: return true if idPers already exists in main database
     * @param 	DBmain main database
     * @param 	DBadd database "database"
     * @param 	sIdAddedPers - personal identifier (RO or Main)
     * @param 	sMode - mode persona
     * @return 	boolean - result
     */
private boolean f_IsDoublePers(Connection DBmain, Connection DBadd, String sIdAddedPers, String sMode) {
        boolean             bReturn = false;

        // An empty or null identifier is never a double, and no query is run for it.
        if ("".equals(sIdAddedPers) || sIdAddedPers == null)
            return bReturn;

        PreparedStatement   stMainDB, stAddDB;
        ResultSet           rsMain, rsAdd;
        String              sSQL, sF, sI, sO, sDR;

        // in case exist RO record
        if ("RO".equalsIgnoreCase(sMode)) {
            // NVL turns a missing patronymic into an empty string, so the equalsIgnoreCase calls
            // below do not meet a null OTCH. The birth date is formatted as dd.MM.yyyy so both
            // databases are compared as plain strings.
            sSQL =  "Select FAM,IMIA,NVL(OTCH, '') OTCH,FORMATDATETIME(dateroj, 'dd.MM.yyyy') DR From PERSONA_RO Where IDPERSONARO = ?";
            try {
                stMainDB = DBmain.prepareStatement(sSQL);
                stMainDB.setObject(1, sIdAddedPers);
                rsMain = stMainDB.executeQuery();
                // A record that is absent from the main database is not a double, and the method
                // returns false. Only an existing record whose name or birth date differs returns
                // true.
                if (rsMain.next()) {
                    sF = rsMain.getString("FAM");
                    sI = rsMain.getString("IMIA");
                    sO = rsMain.getString("OTCH");
                    sDR = rsMain.getString("DR");
                    stAddDB = DBadd.prepareStatement(sSQL);
                    stAddDB.setObject(1, sIdAddedPers);
                    rsAdd = stAddDB.executeQuery();
                    rsAdd.next();
                    // The comparison ignores case, so for example "Ivanov" and "IVANOV" are
                    // treated as the same surname.
                    if (!sF.equalsIgnoreCase(rsAdd.getString("FAM")) ||
                        !sI.equalsIgnoreCase(rsAdd.getString("IMIA")) ||
                        !sO.equalsIgnoreCase(rsAdd.getString("OTCH")) ||
                        !sDR.equalsIgnoreCase(rsAdd.getString("DR"))) {

                        bReturn = true;
                    } //if exist and not equals
                    rsAdd.close();
                    stAddDB.close();
                } //if exist
                rsMain.close();
                stMainDB.close();
            } catch (SQLException e) {
                Service.WriteLog("KDL_Copy_Compare001", "clMergeDataToMainDB f_IsDoublePers ", e.getMessage());
                e.printStackTrace();
            }
        } else {
            // in case exist MAIN record
            try {
                // In modes other than RO only the existence of IDPERSONA matters, and personal
                // data is not compared.
                stMainDB = DBmain.prepareStatement("Select count(*) From PERSONA Where IDPERSONA = ?");
                stMainDB.setObject(1, sIdAddedPers);
                rsMain = stMainDB.executeQuery();
                rsMain.next();
                if (rsMain.getInt(1) > 0) bReturn = true;
                rsMain.close();
                stMainDB.close();

            } catch (SQLException e) {
                Service.WriteLog("KDL_Copy_Compare001P", "clMergeDataToMainDB f_IsDoublePers ", e.getMessage());
                e.printStackTrace();
            }
        }  // mode = RO

        return bReturn;
    }

    /**
     * @desc 	removes duplicate records in the obr table
     * @param 	DBmain main database
     * @param 	DBadd database "database"
     * @param 	sIdUnion - population unit identifier
     */
    private void f_PrevDeleteObr(Connection DBmain, Connection DBadd, String sIdUnion) {
        PreparedStatement   stMainDB, stAddDB;
        ResultSet           rsAdd;
        Boolean             bIsDelete = false;
        String              sSQL;

        // check if exist main persona in the obr tables
        try {
            // The inner join with Persona limits the pairs to personas present in the added
            // database. GROUP BY gives each persona and object pair only once, so each delete runs
            // once.
            sSQL = "select T.IDPERSONA, T.SHIFROBJ From PERSONA_OBR T, Persona P Where P.idpersona = T.idpersona "+
                "Group By T.IDPERSONA, T.SHIFROBJ Order By T.IDPERSONA, T.SHIFROBJ";
            stAddDB = DBadd.prepareStatement(sSQL);
            rsAdd = stAddDB.executeQuery();
            // if records exists delete duplicates
            while (rsAdd.next()){
                bIsDelete = true;
                // Rows are deleted only within the given population unit, so other units in the
                // main database are left as they are. The matching rows are removed before the
                // merge brings in the added data again.
                stMainDB = DBmain.prepareStatement("Delete From PERSONA_OBR Where idpersona = ? and SHIFROBJ = ? and IDUNION = ?");
                stMainDB.setObject(1, rsAdd.getObject("IDPERSONA"));
                stMainDB.setString(2, rsAdd.getString("SHIFROBJ"));
                stMainDB.setString(3, sIdUnion);
                stMainDB.executeUpdate();
            }
            // The commit happens only when at least one pair was read. An empty source leaves the
            // main database untouched.
            if (bIsDelete) DBmain.commit();

            rsAdd.close(); stAddDB.close();
        } catch (SQLException e) {
            Service.WriteLog("KDL_MergeDataToMainDB_001", "clMergeDataToMainDB f_PrevDeleteObr ", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * @desc 	removes duplicate records in the sdm table
     * @param 	DBmain main database
     * @param 	DBadd database "database"
     * @param 	sIdUnion - population unit identifier
     */
    private void f_PrevDeleteSdm(Connection DBmain, Connection DBadd, String sIdUnion) {
        PreparedStatement   stMainDB, stAddDB;
        ResultSet           rsAdd;
        Boolean             bIsDelete = false;
        String              sSQL;

        // check if exist main persona in the sdm tables
        try {
            // This is the same procedure as f_PrevDeleteObr, applied to PERSONA_SUDIM.
            sSQL = "select T.IDPERSONA, T.SHIFROBJ From PERSONA_SUDIM T, Persona P Where P.idpersona = T.idpersona "+
                "Group By T.IDPERSONA, T.SHIFROBJ Order By T.IDPERSONA, T.SHIFROBJ";
            stAddDB = DBadd.prepareStatement(sSQL);
            rsAdd = stAddDB.executeQuery();
            // if records exists delete duplicates
            while (rsAdd.next()){
                bIsDelete = true;
                stMainDB = DBmain.prepareStatement("Delete From PERSONA_SUDIM Where idpersona = ? and SHIFROBJ = ? and IDUNION = ?");
                stMainDB.setObject(1, rsAdd.getObject("IDPERSONA"));
                stMainDB.setString(2, rsAdd.getString("SHIFROBJ"));
                stMainDB.setString(3, sIdUnion);
                stMainDB.executeUpdate();
            }
            // The commit happens only when at least one pair was read.
            if (bIsDelete) DBmain.commit();

            rsAdd.close(); stAddDB.close();
        } catch (SQLException e) {
            Service.WriteLog("KDL_MergeDataToMainDB_034", "clMergeDataToMainDB f_PrevDeleteSdm ", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * @desc 	sets the main persona flags; the main persona is always reported as updated
     * @param 	DBmain main database
     * @param 	DBadd database "database"
     * @param 	sIdAddedPers - personal ID addedDB
     * @param 	sMode - persona mode (RO or MAIN)
     * @return 	personal data change in main DB
     */
    private boolean ComparePers(Connection DBmain, Connection DBadd, String sIdAddedPers, String sMode) {
        // Both flags are reset first. The method then always sets the updated flag and returns
        // true, whatever the arguments are.
        bUpdatedMainPers = false;
        bStayMainPers = false;
        bUpdatedMainPers = true;
        return bUpdatedMainPers;
    }

    /**
     * @desc 	find record in arrIdROmainChange
     * @param 	sID - personal ID
     * @return 	record exist
     */
    private boolean f_findROMainChange(String sID) {
        boolean             bReturn = false;

        // The loop stops at the first match. sID must be non-null, because equals is called on it.
        for (int i = 0; i < arrIdROmainChange.size() && !bReturn; i++) {
            if (sID.equals(arrIdROmainChange.get(i))) {
                    bReturn = true;
                    System.out.println("{f_findROMainChange} idRO is finded");
            }
        }
        return bReturn;
    }

    /**
     * @desc 	merge images and attachments
     * @param 	DBmain main database
     * @param 	DBmainAttach main database (ATTACH file)
     * @param 	DBadd database "database"
     * @param   sShifr object shifr
     * @param   sIdUnion population unit identifier
     * @param   sIdPersona main persona identifier
     * @param   sIdDoverUpol warrimg li/au
     * @param   sIdPersona_old old main persona identifier (ammended persona)
     * @param   sIdDoverUpol_old old warrimg li/au
     * @return 	is attach merged
     */
    private boolean MergeAttaches(Connection DBmain, Connection DBmainAttach, Connection DBadd, String sShifr, String sIdUnion, 
				String sIdPersona, String sIdDoverUpol, String sIdPersona_old, String sIdDoverUpol_old) {

        PreparedStatement stAddDB, stMainDB, stTmpAttach;
        ResultSet          rsAdd, rsTmp, rsTmpAttach;
        String             sSQL, sSQLAttach, sIdAttach, sIdDoc;
        boolean            bContinue = true, bExistImage, bInsert;
        int                nIndex;

        try {
            sSQL =
                    "Select D.IDATTACH,D.IDUNION,D.IDPERSONA,D.IDDOVERUPOL,D.IDDOC,D.SHIFROBJ, D.NUMPP, I.ImageDoc, I.FileExt, I.FileName From ATTACH_DOCS D, Attach_Image I Where I.IDATTACH = D.IDATTACH and "
                    + "D.IDUNION = (Select IDUNION From T_UNION) and D.SHIFROBJ = ? ";
            // The filter clauses follow the new persona and warrant values. An empty string and
            // null are treated alike, and both become an IS NULL test with no parameter.
            if ("".equals(sIdPersona) || sIdPersona == null)
                sSQL = sSQL + "and D.IDPERSONA is null ";
            else
                sSQL = sSQL + "and D.IDPERSONA = ? ";
            if ("".equals(sIdDoverUpol) || sIdDoverUpol == null)
                sSQL = sSQL + "and D.IDDOVERUPOL is null ";
            else
                sSQL = sSQL + "and D.IDDOVERUPOL = ? ";
            stAddDB = DBadd.prepareStatement(sSQL);
            // The index is advanced only for parameters that are actually bound, which keeps the
            // positions in step with the optional clauses.
            nIndex = 1;
            stAddDB.setString(nIndex++, sShifr);
            // Parameters are bound by position, in the same order as the clauses appended above.
            // The shifr object is always the first parameter.
            if (!"".equals(sIdPersona_old) && sIdPersona_old != null)
                stAddDB.setObject(nIndex++, sIdPersona_old);
            if (!"".equals(sIdDoverUpol_old) && sIdDoverUpol_old != null)
                stAddDB.setString(nIndex, sIdDoverUpol_old);
            rsAdd = stAddDB.executeQuery();
            sSQLAttach =
                    "Select D.IDATTACH, D.IDDOC From ATTACH_DOCS D Where D.IDUNION = ? and D.SHIFROBJ = ? ";
            if ("".equals(sIdPersona) || sIdPersona == null)
                sSQLAttach = sSQLAttach + "and D.IDPERSONA is null ";
            else
                sSQLAttach = sSQLAttach + "and D.IDPERSONA = ? ";
            if ("".equals(sIdDoverUpol) || sIdDoverUpol == null)
                sSQLAttach = sSQLAttach + "and D.IDDOVERUPOL is null ";
            else
                sSQLAttach = sSQLAttach + "and D.IDDOVERUPOL = ? ";

            while (rsAdd.next()) {
		// This stream is read by IOUtils.contentEquals during the comparison below. The insert
		// further down takes a fresh stream from the column rather than this one.
		InputStream iStream = rsAdd.getBinaryStream("ImageDoc");
                sIdAttach = rsAdd.getString("IDATTACH");
                sIdDoc    = rsAdd.getString("IDDOC");
                stMainDB = DBmain.prepareStatement(sSQLAttach);
                nIndex = 1;
                stMainDB.setString(nIndex++, sIdUnion);
                stMainDB.setString(nIndex++, sShifr);
                if (!"".equals(sIdPersona) && sIdPersona != null)
                    stMainDB.setObject(nIndex++, sIdPersona);
                if (!"".equals(sIdDoverUpol) && sIdDoverUpol != null)
                    stMainDB.setString(nIndex, sIdDoverUpol);
                rsTmp       = stMainDB.executeQuery();
                bExistImage = false;
                // A main record counts as a match only if it has the same IDDOC and its image
                // bytes are identical. The loop stops at the first such match, and the record is
                // then skipped.
                while (rsTmp.next() && !bExistImage) {
		    if (sIdDoc.equals(rsTmp.getString("IDDOC"))) {
			stTmpAttach	= DBmainAttach.prepareStatement("Select ImageDoc From Attach_Image Where IDATTACH = ?");
			stTmpAttach.setObject(1, rsTmp.getObject("IDATTACH"));
			rsTmpAttach = stTmpAttach.executeQuery();
			if (rsTmpAttach.next()) {
			    try {
				if (IOUtils.contentEquals(iStream, rsTmpAttach.getBinaryStream("ImageDoc"))) 
				    bExistImage = true;
			    } catch (IOException e) {
				e.printStackTrace(); }
                    	} else {
			    System.err.println("Отсутствует соответствие по IDATTACH=" + rsTmp
                                                .getObject("IDATTACH") + " в Attach_Image");
			}
			rsTmpAttach.close();
			stTmpAttach.close();
                    } // if (sIdDoc.equals(rsTmp.getString("IDDOC"))) {
                } // loop while (rsTmp.next() && !bExistImage) {
		rsTmp.close();
		stMainDB.close();
	    
                // When no identical image is found, a new ATTACH_DOCS row is added under the
                // source IDATTACH. It points at the new persona and warrant, and keeps the source
                // NUMPP.
                if (!bExistImage) {
                    // Insert attaches
                    stMainDB = DBmain.prepareStatement("Insert Into ATTACH_DOCS (" +
					"IDATTACH,IDUNION,IDPERSONA,IDDOVERUPOL,IDDOC,SHIFROBJ, NUMPP " +
					") values (?,?,?,?,?,?,?)");
                    nIndex = 1;
                    stMainDB.setObject(nIndex++, sIdAttach);
                    stMainDB.setString(nIndex++, sIdUnion);
                    if (!"".equals(sIdPersona) && sIdPersona != null)
                        stMainDB.setObject(nIndex++, sIdPersona);
                    else
                        stMainDB.setObject(nIndex++, null);
                    if (!"".equals(sIdDoverUpol) && sIdDoverUpol != null)
                        stMainDB.setString(nIndex++, sIdDoverUpol);
                    else
                        stMainDB.setString(nIndex++, null);
                    stMainDB.setString(nIndex++, sIdDoc);
                    stMainDB.setString(nIndex++, sShifr);
                    stMainDB.setInt(nIndex++, rsAdd.getInt("NUMPP"));
                    stMainDB.executeUpdate();
                    stMainDB.close();
		    
                    // The image row is written only if the attach database has no image yet under
                    // this IDATTACH. The ATTACH_DOCS row above is inserted either way.
                    bInsert = true;

                    // A count greater than zero means the image already exists under this
                    // identifier, and the insert is skipped.
                    stTmpAttach	= DBmainAttach.prepareStatement("Select count(*) From Attach_Image Where IDATTACH = ?");
		    stTmpAttach.setObject(1, sIdAttach);
		    rsTmpAttach	= stTmpAttach.executeQuery();
		    if (rsTmpAttach.next() && rsTmpAttach.getInt(1) > 0) {
			bInsert = false;
		    }
                    rsTmpAttach.close();
		    stTmpAttach.close();

                    if (bInsert) {
			stTmpAttach	= DBmainAttach.prepareStatement(
                            "Insert Into ATTACH_Image (IDATTACH,IMAGEDOC,FILEEXT,FILENAME ) values (?,?,?,?)");
			nIndex = 1;
			stTmpAttach.setObject(nIndex++, sIdAttach);
                        // The image is read again from the source row, because the earlier stream
                        // may already have been consumed by the comparison.
                        stTmpAttach.setBinaryStream(nIndex++, rsAdd.getBinaryStream("IMAGEDOC"));
			stTmpAttach.setString(nIndex++, rsAdd.getString("FILEEXT"));
			stTmpAttach.setString(nIndex++, rsAdd.getString("FILENAME"));
			System.out.println("insert attach " + rsAdd.getString("FILENAME") + "." + rsAdd.getString("FILEEXT"));
                        stTmpAttach.executeUpdate();
			stTmpAttach.close();
		    }
                } // if (!bExistImage) {
                try {
                    iStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } // while (rsAdd.next()) {
            rsAdd.close();
            stAddDB.close();

                // The attach database is committed before the main database, so each commit covers
                // all rows of this shifr object.
                DBmainAttach.commit();
                DBmain.commit();

        } catch (SQLException e) {
            // On any SQL error the user sees a dialog and the method returns false. Work done in
            // this call stays uncommitted.
            System.out.println("rollbacked...shifr="+sShifr);
            Object[] options = { "OK" };
            JOptionPane.showOptionDialog(null, e.getMessage(), "Ошибка", JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, options, options[0]);
            Service.WriteLog("KDL_Copy_003", "clMergeDataToMainDB MergeDataShifr " + sShifr, e.getMessage());
            bContinue = false;
            e.printStackTrace();
        }
        return bContinue;
    }
}
