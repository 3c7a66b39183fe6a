/*
 * Merges the data of a loaded database file (DBadd) into the main database (DBmain) for the union
 * sIdUnion, with document images going to a separate attach connection (DBmainAttach).
 * MergeDataToMainDB is the entry point. It first compares the file's T_UNION and campaign data
 * with the main database's and asks the user to confirm any difference. It then runs one step per
 * table in a fixed order, PERSONA and PERSONA_RO first, so that later steps can map each loaded
 * person to a main IDPERSONA by FAM, IMIA, OTCH and DR. The steps share the local bContinue flag,
 * the static flags and arrIdROmainChange, and DBmain is committed or rolled back once at the end.
 */
package dorleRo;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import kdFuncLbr.DBfunctions;
import kdFuncLbr.kdService;

import org.apache.commons.io.IOUtils;

/**
 * Holds the helper objects and the PERSONA_RO ids kept by the user for one instance, while the
 * static flags are shared by every instance; the private methods are called only from
 * MergeDataToMainDB.
 */
public class clMergeDataToMainDB {

    /**
     * Helper used here for WriteLog, IsExistColumn and CopyFromOtherDB.
     */
    private kdService                   Service = new kdService();
    /**
     * Helper whose GetIdPersona and GetIdPersonaRO map FAM, IMIA, OTCH and a dd.MM.yyyy date to a
     * main database id; everywhere in this class an empty or null result from them is treated as
     * not found.
     */
    private DBfunctions                 DBfunc = new DBfunctions();
    /**
     * Created only when the parameter dialog is needed, that is when main DISTRMODE is 0, the
     * loaded file's DISTRMODE is 2 and the main VIDVIBREF is 2.
     */
    private dlgParamImportCand          dialogParamImportCand;
    /**
     * These flags are static, so every instance and every caller share them. SetCancel changes the
     * cancel flag for all merges.
     * Public static, so other classes can read or set these between runs. bCancel records that the
     * user declined at one of the confirmation dialogs.
     */
    public static boolean               bCancel = false;
    /**
     * Reset to true at the start of each merge. They decide whether the T_148, T_189 and T_316
     * steps run, and b316 also gates T_DOVERUPOL. Within this class only that reset assigns them,
     * so any other value comes from outside code that runs between the reset and the step.
     */
    public static boolean               b148 = true;
    public static boolean               b189 = true;
    public static boolean               b316 = true;
    /**
     * Read by ComparePers after its modal dialog closes: bUpdatedMainPers becomes its return
     * value, and bStayMainPers decides whether the id is added to arrIdROmainChange. Nothing in
     * this class assigns them, so they carry whatever value they last received.
     */
    public static boolean               bUpdatedMainPers = false;
    public static boolean               bStayMainPers = false;
    /**
     * Result of the last JOptionPane choice. 0 is the first option ("Да"), so any other value,
     * including CLOSED_OPTION when the window is closed, counts as declining.
     */
    private int                         nMessageReturn;
    /**
     * While false, the T_UNION step asks before replacing a candidate's stored data.
     */
    private boolean                     bCandDL = false;
    /**
     * PERSONA_RO ids for which the user kept the main record in ComparePers. The PERSONA_RO and
     * T_DI steps later use the file's id directly for these, instead of looking the person up by
     * name, because the names no longer match.
     */
    private ArrayList<String>           arrIdROmainChange = new ArrayList<String>();

    /**
     * Lets other code record a cancel. MergeDataToMainDB resets bCancel to false at its start and
     * recomputes bContinue from it after the confirmation dialogs, so a cancel set during those
     * dialogs is honoured.
     */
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
        // Stays false for an empty id, for no match and for any SQL error, which is only logged
        // and printed.
        boolean             bReturn = false;

        // An empty or null id means there is nothing to compare, so the method returns false
        // without querying.
        if ("".equals(sIdAddedPers) || sIdAddedPers == null)
            return bReturn;

        PreparedStatement   stMainDB, stAddDB;
        ResultSet           rsMain, rsAdd;
        String              sSQL, sF, sI, sO, sDR;

        // in case exist RO record
        if ("RO".equalsIgnoreCase(sMode)) {
            // The same query runs on both connections so that the two rows can be compared field
            // by field. NVL turns a null OTCH into an empty string, and the date is formatted as
            // text so both sides compare as strings.
            sSQL =  "Select FAM,IMIA,NVL(OTCH, '') OTCH,FORMATDATETIME(dateroj, 'dd.MM.yyyy') DR From PERSONA_RO Where IDPERSONARO = ?";
            try {
                stMainDB = DBmain.prepareStatement(sSQL);
                stMainDB.setObject(1, sIdAddedPers);
                rsMain = stMainDB.executeQuery();
                // Only an id already present in the main database can be a double; when the main
                // database has no such row, the method returns false.
                if (rsMain.next()) {
                    sF = rsMain.getString("FAM");
                    sI = rsMain.getString("IMIA");
                    sO = rsMain.getString("OTCH");
                    sDR = rsMain.getString("DR");
                    stAddDB = DBadd.prepareStatement(sSQL);
                    stAddDB.setObject(1, sIdAddedPers);
                    rsAdd = stAddDB.executeQuery();
                    // Assumes that the loaded file holds the row for its own IDPERSONARO, since
                    // the id came from that file.
                    rsAdd.next();
                    // One differing field is enough to mark a double, and the comparison ignores
                    // case. Example: main FAM 'Abc' and file FAM 'ABC' are equal, but main DR
                    // '01.02.1980' and file DR '02.01.1980' differ, so true is returned.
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
                // Outside RO mode only the presence of the id in PERSONA counts. The caller asks
                // this only after the name lookup has failed, so true there means the same
                // IDPERSONA is stored under other FAM, IMIA, OTCH or date values.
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
        String              sSQL;

        // check if exist main persona in the obr tables
        try {
            // Lists each distinct IDPERSONA and SHIFROBJ pair of the loaded file's PERSONA_OBR
            // rows that belong to a PERSONA row. Grouping makes each pair trigger a single delete.
            sSQL = "select T.IDPERSONA, T.SHIFROBJ From PERSONA_OBR T, Persona P Where P.idpersona = T.idpersona "+
                "Group By T.IDPERSONA, T.SHIFROBJ Order By T.IDPERSONA, T.SHIFROBJ";
            stAddDB = DBadd.prepareStatement(sSQL);
            rsAdd = stAddDB.executeQuery();
            // if records exists delete duplicates
            while (rsAdd.next()){
                // Removes the main rows for that pair within the merged union. The key is the
                // file's IDPERSONA, so only rows where the main database kept the file's id match.
                // The insert step that follows then adds the loaded rows again instead of placing
                // them beside the old ones.
                stMainDB = DBmain.prepareStatement("Delete From PERSONA_OBR Where idpersona = ? and SHIFROBJ = ? and IDUNION = ?");
                stMainDB.setObject(1, rsAdd.getObject("IDPERSONA"));
                stMainDB.setString(2, rsAdd.getString("SHIFROBJ"));
                stMainDB.setString(3, sIdUnion);
                stMainDB.executeUpdate();
                stMainDB.close();
            }
            // The deletes stay in the merge's transaction, which MergeDataToMainDB commits or rolls
            // back at its end.

            rsAdd.close(); stAddDB.close();
        } catch (SQLException e) {
            // An SQL error is only logged. The caller goes on with its insert step either way, and
            // bContinue is not changed.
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
        String              sSQL;

        // check if exist main persona in the sdm tables
        try {
            // Same pairing as for PERSONA_OBR: one delete for each distinct IDPERSONA and SHIFROBJ
            // of the loaded PERSONA_SUDIM rows that have a PERSONA row.
            sSQL = "select T.IDPERSONA, T.SHIFROBJ From PERSONA_SUDIM T, Persona P Where P.idpersona = T.idpersona "+
                "Group By T.IDPERSONA, T.SHIFROBJ Order By T.IDPERSONA, T.SHIFROBJ";
            stAddDB = DBadd.prepareStatement(sSQL);
            rsAdd = stAddDB.executeQuery();
            // if records exists delete duplicates
            while (rsAdd.next()){
                // Clears the main rows of this union for the pair before the SUDIM insert loop
                // runs, so that re-importing the same file does not duplicate them where the ids
                // agree.
                stMainDB = DBmain.prepareStatement("Delete From PERSONA_SUDIM Where idpersona = ? and SHIFROBJ = ? and IDUNION = ?");
                stMainDB.setObject(1, rsAdd.getObject("IDPERSONA"));
                stMainDB.setString(2, rsAdd.getString("SHIFROBJ"));
                stMainDB.setString(3, sIdUnion);
                stMainDB.executeUpdate();
                stMainDB.close();
            }

            rsAdd.close(); stAddDB.close();
        } catch (SQLException e) {
            // Only logged; the merge goes on and its own comparison decides which rows to insert.
            Service.WriteLog("KDL_MergeDataToMainDB_034", "clMergeDataToMainDB f_PrevDeleteSdm ", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * @desc 	asks in dlgCompareFIO how a relative that differs is merged and sets the main persona flags
     *           keep: the main relative's id goes to arrIdROmainChange; add as new: both flags false
     * @param 	DBmain main database
     * @param 	DBadd database "database"
     * @param 	sIdAddedPers - personal ID addedDB
     * @param 	sMode - persona mode (RO or MAIN)
     * @return 	personal data change in main DB
     */
    private boolean ComparePers(Connection DBmain, Connection DBadd, String sIdAddedPers, String sMode) {
        // Shows the main and the loaded versions of one PERSONA_RO row and passes the user's
        // choice back through the static flags.
        dlgCompareFIO dialogCompareFIO = new dlgCompareFIO();
        // Index 0 holds the main database text and index 1 the loaded file's, in the same order as
        // DBConn. A side with no row keeps its empty string.
        String[] sFIO = {"", ""};
        Connection[] DBConn = {DBmain, DBadd};
        try {
            for (int i = 0; i < DBConn.length; i++) {
                // Builds one display string from FAM, IMIA, OTCH (empty when null) and the date as
                // dd.MM.yyyy, separated by spaces.
                PreparedStatement stDB = DBConn[i].prepareStatement("Select FAM || ' ' || IMIA || ' ' || NVL(OTCH, '') || ' ' || FORMATDATETIME(DATEROJ, 'dd.MM.yyyy') From PERSONA_RO Where IDPERSONARO = ?");
                stDB.setObject(1, sIdAddedPers);
                ResultSet rsDB = stDB.executeQuery();
                if (rsDB.next()) sFIO[i] = rsDB.getString(1);
                rsDB.close(); stDB.close();
            }
        } catch (SQLException e) {
            // A read error is logged, and the dialog still opens with whatever text was read.
            Service.WriteLog("KDL_Copy_Compare003", "clMergeDataToMainDB ComparePers ", e.getMessage());
            e.printStackTrace();
        }
        // An HTML label, so the <br> tags put the two versions on separate lines.
        dialogCompareFIO.lblFindFields.setText("<html>Обнаружены отличия в фамилии, имени, отчестве, дате рождения родственника кандидата:"
            + "<br>в основной базе данных: " + sFIO[0] + "<br>в загружаемой базе данных: " + sFIO[1] + "</html>");
        dialogCompareFIO.setLocationRelativeTo(null);
        // Modal, so execution waits here until the dialog sets the flags and closes.
        dialogCompareFIO.setModal(true);
        dialogCompareFIO.setVisible(true);
        // Recording the id lets the PERSONA_RO and T_DI steps link to the main row with this
        // IDPERSONARO, even though its name data no longer matches the file.
        if (bStayMainPers) arrIdROmainChange.add(sIdAddedPers);
        // True tells the caller to overwrite the main row's FAM, IMIA, OTCH and date with the
        // file's values.
        return bUpdatedMainPers;
    }

    /**
     * @desc 	find record in arrIdROmainChange
     * @param 	sID - personal ID
     * @return 	record exist
     */
    private boolean f_findROMainChange(String sID) {
        boolean             bReturn = false;

        // A linear scan that stops at the first equal id; if the list holds duplicates, the result
        // is still simply true.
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
            // Reads each loaded document together with its image for the file's own IDUNION, taken
            // from the file's T_UNION. The file's rows carry the file's union, not sIdUnion, so
            // sIdUnion cannot be used here.
            sSQL =
                    "Select D.IDATTACH,D.IDUNION,D.IDPERSONA,D.IDDOVERUPOL,D.IDDOC,D.SHIFROBJ, D.NUMPP, I.ImageDoc, I.FileExt, I.FileName From ATTACH_DOCS D, Attach_Image I Where I.IDATTACH = D.IDATTACH and "
                    + "D.IDUNION = (Select IDUNION From T_UNION) and D.SHIFROBJ = ? ";
            // The filter clauses follow the loaded file's persona and warrant values, which are the
            // ones bound below. An empty string and null are treated alike, and both become an IS
            // NULL test with no parameter.
            if ("".equals(sIdPersona_old) || sIdPersona_old == null)
                sSQL = sSQL + "and D.IDPERSONA is null ";
            else
                sSQL = sSQL + "and D.IDPERSONA = ? ";
            if ("".equals(sIdDoverUpol_old) || sIdDoverUpol_old == null)
                sSQL = sSQL + "and D.IDDOVERUPOL is null ";
            else
                sSQL = sSQL + "and D.IDDOVERUPOL = ? ";
            stAddDB = DBadd.prepareStatement(sSQL);
            // Parameter positions depend on which filters received a placeholder. Example: with
            // sIdPersona_old set and sIdDoverUpol_old empty, the shifr goes to position 1 and the
            // persona to position 2, and there is no third parameter.
            nIndex = 1;
            stAddDB.setString(nIndex++, sShifr);
            if (!"".equals(sIdPersona_old) && sIdPersona_old != null)
                stAddDB.setObject(nIndex++, sIdPersona_old);
            if (!"".equals(sIdDoverUpol_old) && sIdDoverUpol_old != null)
                stAddDB.setString(nIndex, sIdDoverUpol_old);
            rsAdd = stAddDB.executeQuery();
            // The main-side query uses the new ids: sIdUnion, the mapped sIdPersona and
            // sIdDoverUpol. It follows the same rule, where an empty or null id becomes an IS NULL
            // test with no placeholder.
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

            // Each loaded document either turns out to be already attached in the main database
            // with identical bytes, or it is inserted.
            while (rsAdd.next()) {
		// IOUtils.contentEquals consumes the stream, so each comparison below and the insert
		// further down take a fresh stream from the column.
		InputStream iStream = rsAdd.getBinaryStream("ImageDoc");
                sIdAttach = rsAdd.getString("IDATTACH");
                sIdDoc    = rsAdd.getString("IDDOC");
                // Prepared again for each loaded row. It lists the main documents of the same
                // union, shifr, persona and warrant, and its bindings follow the same placeholder
                // rule as the query above.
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
                // Only main rows with the same IDDOC are compared. The scan stops at the first one
                // whose image bytes are identical.
                while (rsTmp.next() && !bExistImage) {
		    if (sIdDoc.equals(rsTmp.getString("IDDOC"))) {
			// The image bytes are stored on the attach connection, so the main row's IDATTACH is
			// looked up there rather than on DBmain.
			stTmpAttach	= DBmainAttach.prepareStatement("Select ImageDoc From Attach_Image Where IDATTACH = ?");
			stTmpAttach.setObject(1, rsTmp.getObject("IDATTACH"));
			rsTmpAttach = stTmpAttach.executeQuery();
			if (rsTmpAttach.next()) {
			    try {
				iStream.close();
				iStream = rsAdd.getBinaryStream("ImageDoc");
				// contentEquals reads both streams to their end and returns true only when every
				// byte matches.
				if (IOUtils.contentEquals(iStream, rsTmpAttach.getBinaryStream("ImageDoc"))) 
				    bExistImage = true;
			    } catch (IOException e) {
				// A read error is printed and leaves bExistImage false, so the document counts as
				// missing and is inserted.
				e.printStackTrace(); }
                    	} else {
			    // A main ATTACH_DOCS row with no image cannot match, so it is only reported on
			    // stderr.
			    System.err.println("Отсутствует соответствие по IDATTACH=" + rsTmp
                                                .getObject("IDATTACH") + " в Attach_Image");
			}
			rsTmpAttach.close();
			stTmpAttach.close();
                    } // if (sIdDoc.equals(rsTmp.getString("IDDOC"))) {
                } // loop while (rsTmp.next() && !bExistImage) {
		rsTmp.close();
		stMainDB.close();
	    
                // No identical image was found under the same IDDOC. The document row is added to
                // the main database with the file's IDATTACH, IDDOC and NUMPP, but with the main
                // union, persona and warrant ids.
                if (!bExistImage) {
                    // Insert attaches
                    stMainDB = DBmain.prepareStatement("Insert Into ATTACH_DOCS (" +
					"IDATTACH,IDUNION,IDPERSONA,IDDOVERUPOL,IDDOC,SHIFROBJ, NUMPP " +
					") values (?,?,?,?,?,?,?)");
                    nIndex = 1;
                    stMainDB.setObject(nIndex++, sIdAttach);
                    stMainDB.setString(nIndex++, sIdUnion);
                    // An empty persona or warrant id is stored as NULL. The IS NULL filters above
                    // rely on this to find these rows on a later run.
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
		    
                    bInsert = true;

                    // The image row is skipped when the attach database already holds this
                    // IDATTACH. The new ATTACH_DOCS row then points at the stored image, and no
                    // second image row with that id is inserted.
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
                        // Takes a new stream from the column, since iStream may already have been
                        // read through by a comparison above.
                        stTmpAttach.setBinaryStream(nIndex++, rsAdd.getBinaryStream("IMAGEDOC"));
			stTmpAttach.setString(nIndex++, rsAdd.getString("FILEEXT"));
			stTmpAttach.setString(nIndex++, rsAdd.getString("FILENAME"));
			System.out.println("insert attach " + rsAdd.getString("FILENAME") + "." + rsAdd.getString("FILEEXT"));
                        stTmpAttach.executeUpdate();
			stTmpAttach.close();
		    }
                } // if (!bExistImage) {
                try {
                    // Closed for each loaded row, whether or not that row was inserted.
                    iStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } // while (rsAdd.next()) {
            rsAdd.close();
            stAddDB.close();

                // The attach database is committed here. The main database's rows stay in the
                // merge's transaction, which MergeDataToMainDB commits or rolls back at its end.
                DBmainAttach.commit();

        } catch (SQLException e) {
            // On any SQL error the user sees a dialog, the attach database is rolled back and the
            // method returns false, so the merge rolls back the main database.
            System.out.println("rollbacked...shifr="+sShifr);
            try {
                DBmainAttach.rollback();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            Object[] options = { "OK" };
            JOptionPane.showOptionDialog(null, e.getMessage(), "Ошибка", JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, options, options[0]);
            Service.WriteLog("KDL_Copy_003", "clMergeDataToMainDB MergeDataShifr " + sShifr, e.getMessage());
            bContinue = false;
            e.printStackTrace();
        }
        return bContinue;
    }

    /*
     * Copies the records of table T_<sShifr> from the additional database into the main one:
     * inserts records missing for the union and person, updates those whose text is shorter.
     * Returns false if a person could not be identified or an SQL error occurred.
     */
    private boolean MergeDataShifr(Connection DBmain, Connection DBadd, String sShifr, String sIdUnion)
    {
        // Becomes false when a row's person can't be matched or on an SQL error. An unmatched
        // person does not stop the loop.
        boolean bContinue = true;
        PreparedStatement stAddDB, stTmp, stMainDB = null;
        System.out.println("merge T_" + sShifr);
        try
        {
            // T_TEXT joins the data columns into one trimmed string, and its length is used below
            // to judge which record is fuller. The table name is built from sShifr, so one body
            // serves each T_<sShifr> table with these columns.
            stAddDB = DBadd.prepareStatement("Select P.FAM, P.IMIA, NVL(P.OTCH, '') OTCH, "
                    + "FORMATDATETIME(P.dateroj, 'dd.MM.yyyy') DR, P.INN, T.ID,"
                    + "T.IDPERSONA,T.IDUNION,T.NUMOKR,T.NAMEOKR,"
                    + "T.MESTORAB,T.DOLRAB,T.DOLRAB2,"
                    + "T.MESTOROJ,T.IDSTATE, T.SUBJCODE, "
                    + "T.NEKONFADR,T.KONFADR,T.VIDOBR,"
                    + "T.VIDDOC,T.SERDOC,T.NUMDOC,"
                    + "FORMATDATETIME(DATEDOC, 'dd.MM.yyyy') DT_DOC, "
                    + "T.DATEDOC, T.ORGDOC,T.CODEORGDOC,"
                    + "T.PRPP, T.PARTY,"
                    + "T.PRNOSUBJRF, T.PRNATIONRF,T.NATIONALITY,"
                    + "T.SUBJRFNAME, T.CODESUBJVIDV, T.NAMESUBJVIDV,"
                    + "T.PRUCHPROP,T.DATE_ADD,T.DATE_EDIT, "
                    + "T.USER_ADD,T.USER_EDIT,T.PRIM, "
                    + "TRIM(CONCAT( T.NUMOKR, T.NAMEOKR, T.MESTOROJ, T.IDSTATE, "
                    + "T.SUBJCODE, T.NEKONFADR, T.KONFADR,"
                    + "T.VIDOBR, T.MESTORAB, T.DOLRAB,"
                    + "T.VIDDOC, T.SERDOC, T.NUMDOC, "
                    + "NVL2(T.DATEDOC,FORMATDATETIME(T.DATEDOC, 'dd.MM.yyyy'),''),"
                    + "T.ORGDOC, T.CODEORGDOC, T.PRPP, T.PARTY, T.PRNOSUBJRF, "
                    + "T.PRNATIONRF, T.NATIONALITY, T.SUBJRFNAME, "
                    + "T.CODESUBJVIDV, T.NAMESUBJVIDV, T.PRUCHPROP, T.PRIM)) T_TEXT "
                    + "From T_" + sShifr + " T, " + "Persona P "
                    + "Where P.idpersona = T.idpersona");

            ResultSet rsAdd = stAddDB.executeQuery();
            while(rsAdd.next())
            {
                System.out.println("Проверяется запись в T_" + sShifr + "=" 
                        + rsAdd.getString("FAM") 
                        + rsAdd.getString("IMIA") 
                        + rsAdd.getString("OTCH") 
                        + rsAdd.getString("DR"));
                // Maps the loaded row's person to the main IDPERSONA by FAM, IMIA, OTCH and DR.
                // PERSONA is merged before this is called, so persons from the file are expected
                // to be found.
                String sIdPers = DBfunc.GetIdPersona(DBmain, 
                        rsAdd.getString("FAM"), 
                        rsAdd.getString("IMIA"), 
                        rsAdd.getString("OTCH"), 
                        rsAdd.getString("DR")
                );
                if(!"".equals(sIdPers) && sIdPers != null)
                {
                    System.out.println(sShifr + " sIdUnion=" + sIdUnion);
                    // Counts the main rows for this union and person, which decides between insert
                    // and update.
                    stTmp = DBmain.prepareStatement("Select count(1) From T_" + sShifr + " " 
                        + "Where IDUNION = ? "
                        + "and IDPERSONA = ?"
                    );
                    stTmp.setString(1, sIdUnion);
                    stTmp.setObject(2, sIdPers);

                    ResultSet rsTmp = stTmp.executeQuery();
                    rsTmp.next();
                    int nCount = rsTmp.getInt(1);
                    rsTmp.close();
                    stTmp.close();

                    String sIdUpdate = "";
                    if(nCount > 0)
                    {
                        System.out.println(sShifr + " 22");
                        // Finds a main row whose own text is shorter than the loaded T_TEXT.
                        // Example: a stored text of 12 characters against a loaded one of 30
                        // returns that row's ID, so it is updated; with 30 stored and 12 loaded no
                        // row returns and nothing is written.
                        stTmp = DBmain.prepareStatement("Select T.ID From T_" + sShifr + " T " 
                                + "Where T.IDUNION = ? "
                                + "and T.IDPERSONA = ? "
                                + "and LENGTH(TRIM(CONCAT( T.NUMOKR, T.NAMEOKR, "
                                + "T.MESTOROJ, T.IDSTATE, T.SUBJCODE, T.NEKONFADR, T.KONFADR,"
                                + "T.VIDOBR, T.MESTORAB, T.DOLRAB, "
                                + "T.VIDDOC, T.SERDOC, T.NUMDOC, "
                                + "NVL2(T.DATEDOC,FORMATDATETIME(T.DATEDOC, 'dd.MM.yyyy'),''),"
                                + "T.ORGDOC, T.CODEORGDOC, T.PRPP, T.PARTY, "
                                + "T.PRNOSUBJRF, T.PRNATIONRF, T.NATIONALITY, "
                                + "T.SUBJRFNAME, T.CODESUBJVIDV, T.NAMESUBJVIDV, T.PRUCHPROP, T.PRIM))) < "
                                + "LENGTH(TRIM(?))"
                        );

                        int ParamIndex = 1;
                        stTmp.setString(ParamIndex++, sIdUnion);
                        stTmp.setObject(ParamIndex++, sIdPers);
                        stTmp.setString(ParamIndex++, rsAdd.getString("T_TEXT"));

                        rsTmp = stTmp.executeQuery();
                        // When several rows are shorter, only the first returned is updated.
                        if(rsTmp.next()) sIdUpdate = rsTmp.getString("ID");


                        rsTmp.close();
                        stTmp.close();
                    }
                    
                    // There are three outcomes: with no row the loaded data is inserted, with a
                    // shorter row that row is updated, and when every stored row is as long or
                    // longer nothing is written.
                    boolean bExecute = false;
                    if(nCount == 0)
                    {
                        System.out.println("Добавляется запись в T_" + sShifr + "=" 
                            + rsAdd.getString("FAM") 
                            + rsAdd.getString("IMIA") 
                            + rsAdd.getString("OTCH") 
                            + rsAdd.getString("DR"));
                        bExecute = true;

                        // NUMPP is inserted as 0, and IDUNION and IDPERSONA are the main ids, not
                        // the file's.
                        stMainDB = DBmain.prepareStatement("Insert Into T_" + sShifr + " "
                            + "(" 
                                + "IDUNION," 
                                + "NUMPP," 
                                + "IDPERSONA," 
                                + "NUMOKR," 
                                + "NAMEOKR," 
                                + "MESTORAB," 
                                + "DOLRAB," 
                                + "DOLRAB2," 
                                + "MESTOROJ," 
                                + "IDSTATE, "
                                + "SUBJCODE, " 
                                + "NEKONFADR," 
                                + "KONFADR," 
                                + "VIDOBR,"
                                + "VIDDOC," 
                                + "SERDOC," 
                                + "NUMDOC," 
                                + "DATEDOC," 
                                + "ORGDOC," 
                                + "CODEORGDOC," 
                                + "PRPP, " 
                                + "PARTY," 
                                + "PRNOSUBJRF, "
                                + "PRNATIONRF," 
                                + "NATIONALITY," 
                                + "SUBJRFNAME, " 
                                + "CODESUBJVIDV, "
                                + "NAMESUBJVIDV," 
                                + "PRUCHPROP," 
                                + "DATE_ADD," 
                                + "DATE_EDIT, " 
                                + "USER_ADD," 
                                + "USER_EDIT," 
                                + "PRIM " 
                            + ") "
                            + "values ("
                                + "?, 0, ?, " 
                                + "?,?,?,?,?,?,?,?,?,?, "
                                + "?,?,?,?,?,?,?,?,?,?, " 
                                + "?,?,?, "
                                + "?,?,?,?, "
                                + "?,?,?,? "
                            + ")"
                        );
                    }
                    else if(!"".equals(sIdUpdate) && sIdUpdate != null)
                    {
                        bExecute = true;
                        System.out.println("Обновляется запись в T_" + sShifr + "=" 
                            + rsAdd.getString("FAM") 
                            + rsAdd.getString("IMIA") 
                            + rsAdd.getString("OTCH") 
                            + rsAdd.getString("DR"));

                        // Rewrites every data column by ID, IDPERSONA included, so the row takes
                        // the mapped main person and all of the loaded values.
                        stMainDB = DBmain.prepareStatement("Update T_" + sShifr + " Set "
                            + "IDPERSONA = ?, " 
                            + "NUMOKR = ?, " 
                            + "NAMEOKR = ?,"
                            + "MESTORAB = ?,"
                            + "DOLRAB = ?,"
                            + "DOLRAB2 = ?,"
                            + "MESTOROJ = ?,"
                            + "IDSTATE = ?, " 
                            + "SUBJCODE = ?, " 
                            + "NEKONFADR = ?,"
                            + "KONFADR = ?,"
                            + "VIDOBR = ?,"
                            + "VIDDOC = ?,"
                            + "SERDOC = ?,"
                            + "NUMDOC = ?,"
                            + "DATEDOC = ?,"
                            + "ORGDOC = ?,"
                            + "CODEORGDOC = ?,"
                            + "PRPP = ?, " 
                            + "PARTY = ?,"
                            + "PRNOSUBJRF = ?,"
                            + "PRNATIONRF = ?,"
                            + "NATIONALITY = ?,"
                            + "SUBJRFNAME = ?,"
                            + "CODESUBJVIDV = ?,"
                            + "NAMESUBJVIDV = ?,"
                            + "PRUCHPROP = ?,"
                            + "DATE_ADD = ?, " 
                            + "DATE_EDIT = ?,"
                            + "USER_ADD = ?, " 
                            + "USER_EDIT = ?,"
                            + "PRIM = ? "
                            + "Where ID = ?"
                        );
                    }
                    if(bExecute)
                    {
                        // Both statements take 33 parameters: the insert starts with IDUNION and
                        // the update ends with ID, so the shared bindings below shift by one. Any
                        // change to a binding must keep both column lists in the same order.
                        int ParamIndex = 1;
                        if("".equals(sIdUpdate) || sIdUpdate == null) 
                            stMainDB.setString(ParamIndex++, sIdUnion);
                        stMainDB.setObject(ParamIndex++, sIdPers);
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("NUMOKR")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("NAMEOKR")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("MESTORAB")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("DOLRAB")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("DOLRAB2")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("MESTOROJ")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("IDSTATE")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("SUBJCODE")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("NEKONFADR")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("KONFADR")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("VIDOBR")
                        );
                               
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("VIDDOC")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("SERDOC")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("NUMDOC")
                        );
                        // Dates are bound from the DATE columns, not from the formatted DT_DOC
                        // text.
                        stMainDB.setDate(ParamIndex++, 
                                rsAdd.getDate("DATEDOC")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("ORGDOC")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("CODEORGDOC")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("PRPP")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("PARTY")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("PRNOSUBJRF")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("PRNATIONRF")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("NATIONALITY")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("SUBJRFNAME")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("CODESUBJVIDV")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("NAMESUBJVIDV")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("PRUCHPROP")
                        );
                        stMainDB.setDate(ParamIndex++, 
                                rsAdd.getDate("DATE_ADD")
                        );
                        stMainDB.setDate(ParamIndex++, 
                                rsAdd.getDate("DATE_EDIT")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("USER_ADD")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("USER_EDIT")
                        );
                        stMainDB.setString(ParamIndex++, 
                                rsAdd.getString("PRIM")
                        );
                        if(!"".equals(sIdUpdate) && sIdUpdate != null)
                        {
                            stMainDB.setString(ParamIndex++, sIdUpdate
                            );
                        }

                        System.out.println("Execute DML " + sShifr + "");
                        stMainDB.executeUpdate();
                        System.out.println("Execute DML " + sShifr + " ok");
                        stMainDB.close();
                    }
                }
                else
                {
                    // The row is skipped and logged. The loop goes on, but false is returned, so
                    // the caller skips later steps and rolls back.
                    Service.WriteLog("KDL_Copy_004_" + sShifr, 
                            "clMergeDataToMainDB", 
                            "can't detect idPersona T_" + sShifr + "=" 
                            + rsAdd.getString("FAM") 
                            + rsAdd.getString("IMIA") 
                            + rsAdd.getString("OTCH") 
                            + rsAdd.getString("DR")
                    );
                    bContinue = false;
                    System.out.println("Жоппа! Не определен id кандидата на добавление!!!!!!");
                }
            }
            rsAdd.close();
            stAddDB.close();
        } 
        catch (SQLException e)
        {
            // The main connection isn't rolled back here; the false result makes MergeDataToMainDB
            // roll back at its end.
            System.out.println("rollbacked...shifr=" + sShifr);
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog (
                null, 
                e.getMessage(), 
                "Ошибка", 
                JOptionPane.YES_NO_OPTION, 
                JOptionPane.ERROR_MESSAGE,
                null,
                options, 
                options[0]
            );
            Service.WriteLog("KDL_Copy_003", 
                "clMergeDataToMainDB " + 
                "MergeDataShifr " + 
                sShifr, 
                e.getMessage()
            );
            bContinue = false;
            e.printStackTrace();
        } 
        return bContinue;
    }

    //основная процедура слияния
    //в качестве параметров передаем подключение к основной и добавляемой базам, а так же код избирательной кампании
    public boolean MergeDataToMainDB(Connection DBmain, Connection DBmainAttach, Connection DBadd, 
            String sIdUnion, JFrame frWait, String [] sMasShifrs)
    {
        // The single success flag of the whole merge. Each step runs only while it is true, and
        // the method ends by committing DBmain on true or rolling back on false.
        boolean bContinue = true;
        
        // The static flags are reset so that a cancel or a cleared table flag left by an earlier
        // run, on any instance, does not carry over.
        bCancel = false;
        b148 = true;
        b189 = true;
        b316 = true;
        
        String sSQLtmp = "";
        String sIdUnionFromAdd = "";
        String sModeMainDB = "";
        String sModeAddDB = "";
        String sMainVidVibRef = "";//вид выборов в основной БД
        
        PreparedStatement stAddDB, stMainDB;
        PreparedStatement stTmp;
        ResultSet rsAdd, rsMain, rsTmp;

        //ищем код добавляемой кампании сохраним его в соответствующую переменную
        //если не нашли его, то останавливаем дальнейший процесс
        try {
            // Reads the loaded file's IDUNION. Only the first row is used, and it is compared with
            // nothing yet; it only selects the file's campaign data below.
            stTmp = DBadd.prepareStatement("Select IDUNION From T_UNION"); 
            rsTmp = stTmp.executeQuery();
            if (rsTmp.next())
                sIdUnionFromAdd = rsTmp.getString("IDUNION");
            rsTmp.close();
            stTmp.close();
            
            // An empty value stops the merge before anything is written, so there is nothing to
            // roll back.
            if ("".equals(sIdUnionFromAdd)) {
                Object[] options = { "OK" };
                JOptionPane.showOptionDialog(null,
                        "В загружаемом файле не найдена информация об избирательной кампании.\n"
                        + "Импорт данных остановлен.",
                        "Внимание", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                bContinue = false;
                return bContinue;
            }
                
            //Теперь надо сравнить данные выборной кампании загруж
            //файла с выборной кампанией в основной БД
            //сохраняем сами данные и режим в переменные ниже
            sSQLtmp = "Select  V.NAMEVIB, V.VIDVIBREF, DECODE(V.VIDVIBREF, '1', 'выборы на должность', 'выборы депутатов') VIDVIB, VD.VRN, NVL2(U.IDPERSONA, P.FAM ||' '|| P.IMIA || NVL2(NULLIF(P.OTCH, ''),  ' '||P.OTCH, '') ||', '|| FORMATDATETIME(P.DATEROJ, 'dd.MM.yyyy') || 'г.р.', NVL(U.NAMEIZBIROBJ, '')) as IZBIROBJ, (Select DISTRMODE From KD_CONFIG) DISTRMODE, P.FAM, P.IMIA, P.OTCH, P.DATEROJ From VBRS V, VBRSDEFOULT VD, T_UNION U, PERSONA P Where U.IDUNION = ? and V.IDVBR = U.IDVBR and VD.IDVBR = V.IDVBR and U.IDPERSONA = P.IDPERSONA(+)";
            
            System.out.println("IDUNION="+sIdUnion);
            // The same query runs on both databases, each with its own union id. IZBIROBJ is the
            // linked person's FAM, IMIA, OTCH and date when T_UNION has IDPERSONA, otherwise
            // NAMEIZBIROBJ, and DISTRMODE comes from KD_CONFIG.
            stMainDB = DBmain.prepareStatement(sSQLtmp); 
            stAddDB = DBadd.prepareStatement(sSQLtmp); 
                        
            stMainDB.setString(1, sIdUnion);
            stAddDB.setString(1, sIdUnionFromAdd);

            rsMain = stMainDB.executeQuery();
            rsAdd = stAddDB.executeQuery();
                        
            // Both queries are assumed to return a row, and only the first row of each is read.
            rsAdd.next();
            rsMain.next();
            
            sModeAddDB = rsAdd.getString("DISTRMODE");
            sModeMainDB = rsMain.getString("DISTRMODE");
            sMainVidVibRef = rsMain.getString("VIDVIBREF");

            Object[] options = {"Да", "Нет"};
            //если VRN в добавленной БД не равен VRN в основной БД
            //то спрашиваем: будем добавлять или нет?
            nMessageReturn = 0;
            System.out.println("VRN="+rsAdd.getString("VRN"));
            // The wait window is hidden while the questions are shown and is made visible again
            // once they are answered.
            frWait.setVisible(false);
            // When the VRN values differ, the import goes on only if the user answers with the
            // first option; any other answer sets bCancel.
            if (!(rsAdd.getString("VRN").equalsIgnoreCase(rsMain.getString("VRN")))) {
                nMessageReturn = JOptionPane.showOptionDialog(null,
"Обнаружены отличия в сведениях об избирательных кампаниях:"
+ "\nзагружаемые сведения представлены для избирательной кампании: "
+ "\n\"" + rsAdd.getString("NAMEVIB") + "\" (" + rsAdd.getString("VIDVIB") + "), "
+ "\n" + "в то время как наименование выбранной избирательной кампании основной БД: " +
 "\n" + "\"" + rsMain.getString("NAMEVIB") + "\" (" + rsMain.getString("VIDVIB") + ").\n" + "\n" + 
"Внимание! Данные могут быть не загружены при различиях в " + "\n" + "сведениях об избирательных кампаниях." + "\n" 
        + "Продолжить импорт сведений, несмотря на различия?",
                    "Внимание", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                if (nMessageReturn != 0) {
                    bContinue = false;
                    bCancel = true;
                }
            }
            
            //в зависимости от режимов обеих БД и вида выборов уточняем параметры импорта кандидата
            if (bContinue) {
                // Chooses the confirmation from both DISTRMODE values and the main VIDVIBREF.
                // Example: main 0, file 2 and VIDVIBREF 2 open the parameter dialog; main 0 with
                // file 2 and VIDVIBREF 1, or both 0 with VIDVIBREF 1, give a plain question; other
                // combinations ask only when the IZBIROBJ texts differ.
                if (("0".equals(sModeMainDB) && "2".equals(sModeAddDB)) || 
                    ("0".equals(sModeMainDB) && "0".equals(sModeAddDB) && "1".equals(sMainVidVibRef))) {
                    //при VIDVIBREF = 2 показываем параметры импорта,
                    //иначе просто спрашиваем, загружаем мы или нет
                    if ("2".equals(sMainVidVibRef)) {
                        dialogParamImportCand = new dlgParamImportCand();
                        //проверяем наличие 148, 189, 316 в загруж файле
                        PreparedStatement sSQLParamImp = DBadd.prepareStatement("Select count(1) From T_148");
                        ResultSet rsParamImp = sSQLParamImp.executeQuery(); 
                        rsParamImp.next();
                        if ((rsParamImp.getInt(1) > 0) && (Arrays.asList(sMasShifrs).contains("148"))) {
                            dialogParamImportCand.checkBox148.setVisible(true);
                            dialogParamImportCand.checkBox148.setSelected(true);
                        } 
                        else {
                            dialogParamImportCand.checkBox148.setVisible(false);
                            dialogParamImportCand.checkBox148.setSelected(false);
                        }
                        rsParamImp.close();
                        sSQLParamImp.close();
                        
                        sSQLParamImp = DBadd.prepareStatement("Select count(1) From T_189");
                        rsParamImp = sSQLParamImp.executeQuery();
                        rsParamImp.next();
                        if ((rsParamImp.getInt(1) > 0) && (Arrays.asList(sMasShifrs).contains("189"))) {
                            dialogParamImportCand.checkBox189.setVisible(true);
                            dialogParamImportCand.checkBox189.setSelected(true);
                        } 
                        else {
                            dialogParamImportCand.checkBox189.setVisible(false);
                            dialogParamImportCand.checkBox189.setSelected(false);
                        }
                        rsParamImp.close();
                        sSQLParamImp.close();
                        
                        sSQLParamImp = DBadd.prepareStatement("Select count(1) From T_316");
                        rsParamImp = sSQLParamImp.executeQuery();
                        rsParamImp.next();
                        if (rsParamImp.getInt(1) > 0) {
                            dialogParamImportCand.checkBox316.setVisible(true);
                            dialogParamImportCand.checkBox316.setSelected(true);
                        } 
                        else {
                            dialogParamImportCand.checkBox316.setVisible(false);
                            dialogParamImportCand.checkBox316.setSelected(false);
                        }
                        rsParamImp.close();
                        sSQLParamImp.close();
                        // The file's IZBIROBJ names the object shown in the dialog.
                        dialogParamImportCand.labelFIO.setText("\""+rsAdd.getString("IZBIROBJ")+"\"");
                        
                        dialogParamImportCand.setLocationRelativeTo(null);
                        dialogParamImportCand.setModal(true);
                        // Modal, so execution waits here. nMessageReturn stays 0 on this path, so
                        // only bCancel can stop the import after this dialog.
                        dialogParamImportCand.setVisible(true);
                    }
                    else 
                    {
                        nMessageReturn = JOptionPane.showOptionDialog(null,
"Загрузка данных кандидата: \n" + "\"" + rsAdd.getString("IZBIROBJ") + "\". " + "\n" + "\n"
+ "Продолжить импорт сведений?", "Внимание", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                    }
                }
                else if (!"".equals(rsMain.getString("IZBIROBJ")) && rsMain.getString("IZBIROBJ") != null &&
                        !(rsAdd.getString("IZBIROBJ").equalsIgnoreCase(rsMain.getString("IZBIROBJ")))) {
                    //объект выдвижения различается - спрашиваем подтверждение
                    nMessageReturn = JOptionPane.showOptionDialog(null,
"Обнаружены отличия в сведениях об объекте выдвижения:"
+ "\nзагружаемые сведения представлены для: " + "\n" + "\"" + rsAdd.getString("IZBIROBJ") + ", "  
+ "\n" + "в то время как в основной БД выбраны сведения для: " + "\n" + "\"" + rsMain.getString("IZBIROBJ") + "." + "\n" + "\n" 
+ "Подвердить правильность загружаемых сведений?", "Внимание", JOptionPane.YES_NO_OPTION, 
                            JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                }
                
                // Declining the plain question or the IZBIROBJ question cancels the same way as
                // the VRN question. The IZBIROBJ question is asked only when the main IZBIROBJ is
                // non-empty and differs, ignoring case, from the file's.
                if (nMessageReturn != 0) {
                    bContinue = false;
                    bCancel = true;
                }
            }

            frWait.setVisible(true);
            
            // The values needed later are already copied into locals, so both result sets can be
            // closed.
            rsAdd.close();
            rsMain.close();
            stMainDB.close();
            stAddDB.close();
            
            // Recomputed from the static bCancel, so a cancel recorded during the modal dialogs,
            // for example through SetCancel, stops the merge before any write.
            bContinue = !bCancel;
            System.err.println("{1} bCancel="+bCancel);

            if (bContinue) {
            //merge PERSONA
                System.out.println("merge PERSONA");
                // Reads every loaded PERSONA row, with DR formatted as dd.MM.yyyy, the form that
                // GetIdPersona takes.
                stAddDB = DBadd.prepareStatement("Select FAM, IMIA, NVL(OTCH, '') OTCH, FORMATDATETIME(dateroj, 'dd.MM.yyyy') DR, IDPERSONA,DATEROJ,POL,INN, FAMRODPAD,IMIARODPAD,OTCHRODPAD,DATE_ADD,DATE_EDIT,USER_ADD,USER_EDIT,PRIM From PUBLIC.PERSONA ");

                rsAdd = stAddDB.executeQuery();

                while(rsAdd.next()) {    
    //новые данные вносятся только в том случае, если в БД нет человека с такой Фамилией Именем Отчеством и датой рождения
                    System.out.println("проверяется PERSONA ="+rsAdd.getString("FAM")+rsAdd.getString("IMIA")+rsAdd.getString("OTCH")+rsAdd.getDate("DATEROJ"));

                    // A person counts as present when FAM, IMIA, OTCH and DR match; ids are not
                    // compared at this point.
                    String sIdPers = DBfunc.GetIdPersona(DBmain, rsAdd.getString("FAM"), rsAdd.getString("IMIA"), rsAdd.getString("OTCH"), rsAdd.getString("DR"));

                    //если найден дубль кандидата, обновляем ФИО в основной БД и ищем снова
                    if ("".equals(sIdPers) || sIdPers == null) {
                        // When the name lookup fails but the file's IDPERSONA exists in the main
                        // database, the main row is rewritten with the file's FAM, IMIA, OTCH and
                        // date and then looked up again. The person is thus matched instead of
                        // inserted a second time.
                        if (f_IsDoublePers(DBmain, DBadd, rsAdd.getString("IDPERSONA"), "")) {
                            try {
                                stMainDB = DBmain.prepareStatement("Update PERSONA Set FAM = ?,IMIA = ?, OTCH = ?,dateroj = ? Where IDPERSONA = ?");
                                stMainDB.setString(1, rsAdd.getString("FAM"));
                                stMainDB.setString(2, rsAdd.getString("IMIA"));
                                stMainDB.setString(3, rsAdd.getString("OTCH"));
                                stMainDB.setDate(4, rsAdd.getDate("dateroj"));
                                stMainDB.setObject(5, rsAdd.getString("IDPERSONA"));
                                stMainDB.executeUpdate();
                                stMainDB.close();
                               System.out.println("{ComparePers} Cand FIO updated" );
                                
                            } catch (SQLException eee ) {
                                Service.WriteLog("KDL_Copy_Compare002", "clMergeDataToMainDB ComparePers ", 
                                    eee.getMessage());
                                eee.printStackTrace();
                                // A failed rewrite clears bContinue but the loop keeps going; the
                                // merge then rolls back at its end.
                                bContinue = false;
                            } 
                        }
                        sIdPers = DBfunc.GetIdPersona(DBmain, rsAdd.getString("FAM"), rsAdd.getString("IMIA"), rsAdd.getString("OTCH"), rsAdd.getString("DR"));
                    }
                    // A matched person is otherwise left unchanged: only a non-empty loaded INN
                    // replaces the main one.
                    if (!"".equals(sIdPers) && sIdPers != null) {
                    //если в загружаемой БД поле ИНН пустое - пропускаем
                        if (rsAdd.getString("INN") != null && rsAdd.getString("INN").length() > 0) {
                            System.out.println("Обновлен ИНН кандидата " + rsAdd.getString("FAM") + rsAdd.getString("IMIA") + rsAdd.getString("OTCH") + rsAdd.getString("DR"));
                            stMainDB = DBmain.prepareStatement("Update PERSONA Set INN=? Where IDPERSONA = ?");
                            int ParamIndex = 1;
                            stMainDB.setString(ParamIndex, rsAdd.getString("INN"));
                            ParamIndex++;
                            stMainDB.setObject(ParamIndex, sIdPers);
                            stMainDB.executeUpdate();
                            stMainDB.close();
                        }
                        // Skips the insert below for every matched person.
                        continue;
                    }

                    System.out.println("Добавлена запись в PERSONA=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") + 
                            rsAdd.getString("OTCH") + rsAdd.getString("DR"));

                    //если такой IDPERSONA в основной БД уже занят, используется новый
                    String sIDadd = UUID.randomUUID().toString();
                    // The file's IDPERSONA is kept when it is free in the main database, otherwise
                    // the random UUID is used. Later steps find persons by name, so a replaced id
                    // does not break them.
                    PreparedStatement stMainDBtmp = DBmain.prepareStatement("Select Count(*) From PERSONA Where IDPERSONA = ?");
                    stMainDBtmp.setObject(1, rsAdd.getObject("IDPERSONA"));
                    ResultSet rss = stMainDBtmp.executeQuery();
                    rss.next();
                    if (rss.getInt(1) == 0) sIDadd = rsAdd.getString("IDPERSONA");
                    rss.close(); stMainDBtmp.close();

                    // Inserts the full row with the chosen id; the 15 placeholders follow the
                    // column list in order.
                    stMainDB = DBmain.prepareStatement("Insert Into PERSONA "
                            + "(IDPERSONA,FAM, IMIA, OTCH, DATEROJ,POL,INN, FAMRODPAD,IMIARODPAD,OTCHRODPAD,DATE_ADD,DATE_EDIT,USER_ADD,USER_EDIT,PRIM ) "
                            + "values (?,?,?,?,?, ?,?,?,?,?,?,?,?,?,? )");

                    int ParamIndex = 1;
                    stMainDB.setObject(ParamIndex, sIDadd); ParamIndex++;
                    stMainDB.setString(ParamIndex, rsAdd.getString("FAM")); ParamIndex++;
                    stMainDB.setString(ParamIndex, rsAdd.getString("IMIA")); ParamIndex++;
                    stMainDB.setString(ParamIndex, rsAdd.getString("OTCH")); ParamIndex++;
                    stMainDB.setDate(ParamIndex, rsAdd.getDate("DATEROJ")); ParamIndex++;
                    stMainDB.setInt(ParamIndex, rsAdd.getInt("POL")); ParamIndex++;
                    stMainDB.setString(ParamIndex, rsAdd.getString("INN")); ParamIndex++;
                    stMainDB.setString(ParamIndex, rsAdd.getString("FAMRODPAD")); ParamIndex++;
                    stMainDB.setString(ParamIndex, rsAdd.getString("IMIARODPAD")); ParamIndex++;
                    stMainDB.setString(ParamIndex, rsAdd.getString("OTCHRODPAD")); ParamIndex++;
                    stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_ADD")); ParamIndex++;
                    stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_EDIT")); ParamIndex++;
                    stMainDB.setString(ParamIndex, rsAdd.getString("USER_ADD")); ParamIndex++;
                    stMainDB.setString(ParamIndex, rsAdd.getString("USER_EDIT")); ParamIndex++;
                    stMainDB.setString(ParamIndex, rsAdd.getString("PRIM"));

                    stMainDB.executeUpdate();
                    stMainDB.close();
                    
                    //при DISTRMODE = 2 основной БД или VIDVIBREF = 1 привязываем добавленного кандидата к T_UNION
                    if ("2".equals(sModeMainDB) || "1".equals(sMainVidVibRef)) {
                        // Under this condition each inserted person overwrites T_Union's IDPERSONA
                        // for sIdUnion, so when several persons are new, the last one inserted
                        // stays linked.
                        stMainDB = DBmain.prepareStatement("Update T_Union Set IDPERSONA=? Where IDUNION = ?");
                        ParamIndex = 1;
                        stMainDB.setObject(ParamIndex, sIDadd); ParamIndex++;
                        stMainDB.setString(ParamIndex, sIdUnion);

                        stMainDB.executeUpdate();
                        stMainDB.close();
                    }
                }
                rsAdd.close();
                stAddDB.close();
            }
        //merge PERSONA_RO
            if (bContinue) {
                System.out.println("merge PERSONA_RO");
                // Joins each PERSONA_RO row to its PERSONA row in the file, so that the P_ columns
                // can map it to the main person if the row has to be inserted.
                stAddDB = DBadd.prepareStatement("Select P.FAM P_FAM, P.IMIA P_IMIA, NVL(P.OTCH, '') P_OTCH, FORMATDATETIME(P.dateroj, 'dd.MM.yyyy') P_DR, RO.IDPERSONARO,RO.IDPERSONA,RO.VIDRO,RO.FAM,RO.IMIA,RO.OTCH,FORMATDATETIME(RO.DATEROJ, 'dd.MM.yyyy') DR, RO.DATEROJ, RO.INN, RO.MESTOROJ,RO.IDSTATE, RO.SUBJCODE, RO.NEKONFADR,RO.KONFADR,RO.VIDDOC,RO.SERDOC,RO.NUMDOC,RO.DATEDOC,RO.ORGDOC,RO.CODEORGDOC,RO.DATE_ADD,RO.DATE_EDIT, RO.USER_ADD,RO.USER_EDIT,RO.PRIM From PERSONA P, Persona_RO RO Where P.IDPERSONA = RO.IDPERSONA");

                rsAdd = stAddDB.executeQuery();

                while(rsAdd.next()) {
    //новые данные вносятся только в том случае, если в БД нет человека с такой Фамилией Именем Отчеством и датой рождения
                    String sIdRO = "";
                    System.out.println("Проверяется запись в PERSONA_RO="+rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                    + rsAdd.getString("OTCH") + rsAdd.getString("DR") );
                    // Looks up the row in the main PERSONA_RO by its own FAM, IMIA, OTCH and DR.
                    sIdRO = DBfunc.GetIdPersonaRO(DBmain, rsAdd.getString("FAM"), rsAdd.getString("IMIA"), rsAdd.getString("OTCH"), rsAdd.getString("DR"));
                    //отработка ошибки: обнаруживаем двух одинаковых физ лиц с разными идперсонами и меняем ФИО на полученных данных в РО
                    if ("".equals(sIdRO) || sIdRO == null) {
                        // Same duplicate handling as for PERSONA, but keyed by IDPERSONARO. The
                        // name is rewritten only when the user chooses so in ComparePers.
                        if (f_IsDoublePers(DBmain, DBadd, rsAdd.getString("IDPERSONARO"), "RO")) {
                            // The main row's name data is rewritten only when ComparePers returns
                            // true. A row the user chose to keep is handled just below.
                            if (ComparePers(DBmain, DBadd, rsAdd.getString("IDPERSONARO"), "RO")) {
                                try {
                                    stMainDB = DBmain.prepareStatement("Update PERSONA_RO Set FAM = ?,IMIA = ?, OTCH = ?,dateroj = ? Where IDPERSONARO = ?");
                                    stMainDB.setString(1, rsAdd.getString("FAM"));
                                    stMainDB.setString(2, rsAdd.getString("IMIA"));
                                    stMainDB.setString(3, rsAdd.getString("OTCH"));
                                    stMainDB.setDate(4, rsAdd.getDate("dateroj"));
                                    stMainDB.setObject(5, rsAdd.getString("IDPERSONARO"));
                                    stMainDB.executeUpdate();
                                    stMainDB.close();
                                   System.out.println("{ComparePers} RO updated" );

                                } catch (SQLException eee ) {
                                    Service.WriteLog("KDL_Copy_Compare002", "clMergeDataToMainDB ComparePers ", 
                                        eee.getMessage());
                                    eee.printStackTrace();
                                    bContinue = false;
                                } 
                            }

                            // If the user kept the main record, its id equals the file's
                            // IDPERSONARO and is used directly, because a name lookup would not
                            // match. Otherwise the lookup runs again and finds the row only if it
                            // was rewritten above.
                            if (f_findROMainChange(rsAdd.getString("IDPERSONARO")))
                                sIdRO = rsAdd.getString("IDPERSONARO");
                            else
                                sIdRO = DBfunc.GetIdPersonaRO(DBmain, rsAdd.getString("FAM"), rsAdd.getString("IMIA"), rsAdd.getString("OTCH"), rsAdd.getString("DR"));
                        }
                    }
                    // A found row takes every non-name field from the file, while DATE_ADD and
                    // USER_ADD of the main row stay as they are.
                    if (!"".equals(sIdRO) && sIdRO != null) {
                        stMainDB = DBmain.prepareStatement("Update PERSONA_RO Set VIDRO = ?,INN = ?, MESTOROJ = ?,IDSTATE = ?, SUBJCODE = ?, NEKONFADR = ?,KONFADR = ?,VIDDOC = ?,SERDOC = ?,NUMDOC = ?,DATEDOC = ?,ORGDOC = ?,CODEORGDOC = ?,DATE_EDIT = ?, USER_EDIT = ?, PRIM = ? Where IDPERSONARO = ?");
                        int ParamIndex = 1;
                        stMainDB.setString(ParamIndex, rsAdd.getString("VIDRO")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("INN")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("MESTOROJ")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("IDSTATE")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("SUBJCODE")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("NEKONFADR")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("KONFADR")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("VIDDOC")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("SERDOC")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("NUMDOC")); ParamIndex++;
                        stMainDB.setDate(ParamIndex, rsAdd.getDate("DATEDOC")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("ORGDOC")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("CODEORGDOC")); ParamIndex++;
                        stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_EDIT")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("USER_EDIT")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("PRIM")); ParamIndex++;

                        stMainDB.setObject(ParamIndex, sIdRO);
                        stMainDB.executeUpdate();

                        continue;
                    }

                    System.out.println("Добавляется запись в PERSONA_RO="+rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                    + rsAdd.getString("OTCH") + rsAdd.getString("DR") );

                    //определяем id кандидата в основной БД, к которому относится родственник
                    String sIdPersNew = DBfunc.GetIdPersona(DBmain, rsAdd.getString("P_FAM"), rsAdd.getString("P_IMIA"), rsAdd.getString("P_OTCH"),rsAdd.getString("P_DR"));

                    // The owning person is mapped through the P_ columns. PERSONA was merged
                    // before this step, so a miss here means that person could not be matched.
                    if (!"".equals(sIdPersNew) && sIdPersNew != null) {
                        // The file's IDPERSONARO is reused when it is free in the main database;
                        // when it is already taken, bNewId makes the insert use a random UUID.
                        PreparedStatement stMainDBtmp = DBmain.prepareStatement("Select Count(*) From PERSONA_RO Where IDPERSONARO = ?");
                        stMainDBtmp.setObject(1, rsAdd.getObject("IDPERSONARO"));
                        ResultSet rss = stMainDBtmp.executeQuery();
                        rss.next();
                        boolean bNewId;
                        if (rss.getInt(1) > 0) bNewId = true;
                        else bNewId = false;
                        rss.close(); stMainDBtmp.close();

                        stMainDB = DBmain.prepareStatement("Insert Into PERSONA_RO (IDPERSONARO,IDPERSONA,VIDRO,FAM,IMIA,OTCH,DATEROJ, INN, MESTOROJ,IDSTATE, SUBJCODE, NEKONFADR,KONFADR,VIDDOC,SERDOC,NUMDOC,DATEDOC,ORGDOC,CODEORGDOC,DATE_ADD,DATE_EDIT, USER_ADD,USER_EDIT,PRIM ) "
                            + "values (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,? )");
                        int ParamIndex = 1;
                        if (bNewId) stMainDB.setObject(ParamIndex, UUID.randomUUID()); else stMainDB.setObject(ParamIndex, rsAdd.getObject("IDPERSONARO"));
                        ParamIndex++;
                        stMainDB.setObject(ParamIndex, sIdPersNew); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("VIDRO")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("FAM")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("IMIA")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("OTCH")); ParamIndex++;
                        stMainDB.setDate(ParamIndex, rsAdd.getDate("DATEROJ")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("INN")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("MESTOROJ")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("IDSTATE")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("SUBJCODE")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("NEKONFADR")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("KONFADR")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("VIDDOC")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("SERDOC")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("NUMDOC")); ParamIndex++;
                        stMainDB.setDate(ParamIndex, rsAdd.getDate("DATEDOC")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("ORGDOC")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("CODEORGDOC")); ParamIndex++;
                        stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_ADD")); ParamIndex++;
                        stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_EDIT")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("USER_ADD")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("USER_EDIT")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("PRIM"));

                        stMainDB.executeUpdate();
                    } 
                    else
                    {
                        // A row whose person can't be matched is logged and makes the merge roll
                        // back, but the loop goes on with the remaining rows.
                        Service.WriteLog("KDL_Copy_003", "clMergeDataToMainDB",
                        "can't detect new idPersona to RO="+rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                    + rsAdd.getString("OTCH") + rsAdd.getString("DR"));  
                    
                        bContinue = false;
                    }
                }
                rsAdd.close();
                stAddDB.close();
            }
             
        //merge T_137
            if (bContinue && "0".equals(sModeMainDB) && "1".equals(sMainVidVibRef)) {
                // Runs only for main DISTRMODE 0 with VIDVIBREF 1. It only updates the main
                // T_UNION row of sIdUnion from the file's T_UNION row and never inserts.
                System.out.println("merge T_137");
                String sAddLastFields1 = "";
                String sAddLastFieldsCompare1 = "";
                String sAddLastFieldsValues1 = "";
                // Files whose T_UNION has CODEINICIATIVEGROUP carry five more columns. The three
                // strings add them to the select, to the compared text and to the SET list, and
                // stay empty otherwise.
                if (Service.IsExistColumn(DBadd, "T_UNION", "CODEINICIATIVEGROUP")) {
                    sAddLastFields1 =  "T.CODEINICIATIVEGROUP, T.SROKCANDYEAR, T.FAMILROD,T.IMIAROD,T.OTCHROD, ";
                    sAddLastFieldsCompare1 =  "NVL(T.CODEINICIATIVEGROUP, ''), T.SROKCANDYEAR, T.FAMILROD,T.IMIAROD,T.OTCHROD, ";
                    sAddLastFieldsValues1 =  "CODEINICIATIVEGROUP = ?, SROKCANDYEAR = ?, FAMILROD = ?, IMIAROD = ?, OTCHROD = ?, ";
                }

                stAddDB = DBadd.prepareStatement("Select P.FAM, P.IMIA, NVL(P.OTCH, '') OTCH, FORMATDATETIME(P.dateroj, 'dd.MM.yyyy') DR, P.INN, "
+ "T.IDUNION,T.IDVBR, T.IDPERSONA, T.NAMEIZBIROBJ, T.NAMEORG, T.CODESUBJVIDV, T.DATERESHPR, T.COUNTCANDPR, T.DOLJPR, T.FIOPR, T.DATERESHMJ, "
+ "T.COUNTCANDMJ, T.DOLJMJ, T.FIOMJ, T.DOLJDL, T.FIODL, T.FIOSEKRDL, T.FIOPREDSDL, T.DATESOBRDL, T.MESTOROJDL,"
+ "T.VIDDOC,T.SERDOC,T.NUMDOC,T.DATEDOC,T.ORGDOC,T.CODEORGDOC,T.VIDOBR,"
+ "T.IDSTATE, T.SUBJCODE, T.PRNOSUBJRF, T.NEKONFADR,T.KONFADR,T.DOLJCAND,"
+ "T.DOLRAB2,T.MESTORABCAND,T.PRNATIONRF,T.NATIONALITY,"
+ "T.PRPP, T.PARTY, "
+ sAddLastFields1
+ "TRIM(CONCAT( "
+ "T.VIDDOC,T.SERDOC,T.NUMDOC,T.DATEDOC,T.ORGDOC,T.CODEORGDOC,"
+ "T.VIDOBR,T.IDSTATE, T.SUBJCODE, T.PRNOSUBJRF, T.NEKONFADR,T.KONFADR,"
+ "T.DOLJCAND,T.DOLRAB2,T.MESTORABCAND,T.PRNATIONRF,T.NATIONALITY,"
+ sAddLastFieldsCompare1 
+ "T.PRPP, T.PARTY"
+ ")) T_TEXT "
+ "From T_UNION T, "
+ "Persona P "
+ "Where P.idpersona = T.idpersona");

                rsAdd = stAddDB.executeQuery();

                // Only the first T_UNION row of the file is used.
                if (rsAdd.next()) {
                    System.out.println("Проверяется запись в T_UNION="+rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                    + rsAdd.getString("OTCH") + rsAdd.getString("DR") );
                    //определяем id физ лица в основной БД по ФИО и дате рождения
                    String sIdPers =  DBfunc.GetIdPersona(DBmain, rsAdd.getString("FAM"), rsAdd.getString("IMIA"), rsAdd.getString("OTCH"), rsAdd.getString("DR"));
                    if (!"".equals(sIdPers) && sIdPers != null) {
                        System.out.println("T_UNION sIdUnion="+sIdUnion);
                        stTmp = DBmain.prepareStatement("Select count(1) From T_UNION Where IDUNION = ? and IDPERSONA = ?"); 
                        stTmp.setString(1, sIdUnion);
                        stTmp.setObject(2, sIdPers);
                        rsTmp = stTmp.executeQuery();
                        rsTmp.next();
                        int nCount = rsTmp.getInt(1);
                        rsTmp.close();
                        stTmp.close();

                        String sIdUpdate = "";
                        // Counts the main rows whose text differs from the loaded one, ignoring
                        // case and surrounding spaces. count(*) always returns one row, so the
                        // test below reads its value.
                        if (nCount > 0) {
                            stTmp = DBmain.prepareStatement("Select count(*) From T_UNION T Where "
                                + "T.IDUNION = ? and T.IDPERSONA = ? and "
                                + "UPPER(TRIM(CONCAT( "
                                + "T.VIDDOC,T.SERDOC,T.NUMDOC,T.DATEDOC,T.ORGDOC,T.CODEORGDOC,"
                                + "T.VIDOBR,T.IDSTATE, T.SUBJCODE, T.PRNOSUBJRF, T.NEKONFADR,T.KONFADR,"
                                + "T.DOLJCAND,T.DOLRAB2,T.MESTORABCAND,T.PRNATIONRF,T.NATIONALITY,"
                                + sAddLastFieldsCompare1
                                + "T.PRPP, T.PARTY"
                                + "))) <> "
                                + "UPPER(TRIM(?))");
                            int ParamIndex = 1;
                            stTmp.setString(ParamIndex, sIdUnion); ParamIndex++;
                            stTmp.setObject(ParamIndex, sIdPers); ParamIndex++;
                            String s = rsAdd.getString("T_TEXT");
                            stTmp.setString(ParamIndex, s);
                            
                            rsTmp = stTmp.executeQuery();
                            
                            // This cleanup applies only to the local text tested below; the query
                            // was already bound with the original text. Example: a loaded text of
                            // 'nullnull' becomes empty, so no question is asked and nothing is
                            // updated.
                            if (s.length() > 0) s = s.toLowerCase().replaceAll("null", "").trim();
                            System.out.println("137 T_TEXT="+s);

                            // The question is asked only when the stored record differs from the
                            // loaded one and the loaded text is non-empty.
                            if (rsTmp.next() && rsTmp.getInt(1) > 0 && s.length() > 0) {
                                // Answering with the first option targets the row through
                                // sIdUnion; any other answer leaves the stored data as it is.
                                if (!bCandDL) { 
                                    if (JOptionPane.showOptionDialog(null,
                                        "В базе данных уже присутствует запись для "
                                        + rsAdd.getString("FAM") + " " + rsAdd.getString("IMIA") + " " + rsAdd.getString("OTCH") + ", "  + rsAdd.getString("DR") + ".\n"
                                        + "Заменить анкетные данные кандидата?",
                                            "Внимание", JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == 0) {
                                        sIdUpdate = sIdUnion;
                                    } else sIdUpdate = "";
                                }
                                else sIdUpdate = sIdUnion;
                            }
                            rsTmp.close();
                            stTmp.close();
                        } else sIdUpdate = sIdUnion;
                        
                        // When the person had no T_UNION row for this union, sIdUpdate was set to
                        // sIdUnion without asking, so the row is updated and takes this IDPERSONA.
                        // With an unchanged stored text, sIdUpdate stays empty and nothing is
                        // written.
                        boolean bExecute = false;

                        if (!"".equals(sIdUpdate) && sIdUpdate != null) {
                            bExecute = true;
                            System.out.println("Обновляется запись в T_137=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                                + rsAdd.getString("OTCH") + rsAdd.getString("DR"));
                                
                            // The statement has 22 parameters, or 27 with the optional columns,
                            // the last one being IDUNION; the bindings below follow the same
                            // order.
                            stMainDB = DBmain.prepareStatement("Update T_UNION Set IDPERSONA=?, "
                            + "MESTOROJDL=?,"
                            + "VIDDOC=?,SERDOC=?,NUMDOC=?,DATEDOC=?,ORGDOC=?,CODEORGDOC=?,VIDOBR=?,"
                            + "IDSTATE=?, SUBJCODE=?, PRNOSUBJRF=?, NEKONFADR=?,KONFADR=?,"
                            + "DOLJCAND=?,DOLRAB2=?,MESTORABCAND=?,PRNATIONRF=?,NATIONALITY=?,"
                            + sAddLastFieldsValues1
                            + "PRPP=?, "
                            + "PARTY=? " 
                            + "Where IDUNION = ?");                                

                        }
                        if (bExecute) {
                            int ParamIndex = 1;
                            stMainDB.setObject(ParamIndex, sIdPers); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("MESTOROJDL")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("VIDDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("SERDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NUMDOC")); ParamIndex++;
                            stMainDB.setDate(ParamIndex, rsAdd.getDate("DATEDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("ORGDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("CODEORGDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("VIDOBR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("IDSTATE")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("SUBJCODE")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRNOSUBJRF")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NEKONFADR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("KONFADR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("DOLJCAND")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("DOLRAB2")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("MESTORABCAND")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRNATIONRF")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NATIONALITY")); ParamIndex++;
                            
                            // Checked again on DBadd, where it gives the same answer as when the
                            // SQL was built, so the placeholders and the bindings stay aligned.
                            if (Service.IsExistColumn(DBadd, "T_UNION", "CODEINICIATIVEGROUP")) {
                                stMainDB.setString(ParamIndex, rsAdd.getString("CODEINICIATIVEGROUP")); ParamIndex++;
                                stMainDB.setString(ParamIndex, rsAdd.getString("SROKCANDYEAR")); ParamIndex++;
                                stMainDB.setString(ParamIndex, rsAdd.getString("FAMILROD")); ParamIndex++;
                                stMainDB.setString(ParamIndex, rsAdd.getString("IMIAROD")); ParamIndex++;
                                stMainDB.setString(ParamIndex, rsAdd.getString("OTCHROD")); ParamIndex++;
                            }
                            
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRPP")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PARTY")); ParamIndex++;

                            stMainDB.setString(ParamIndex, sIdUpdate);

                            System.out.println("Execute DML 137");
                            stMainDB.executeUpdate();
                            System.out.println("Execute DML 137 ok");

                            // The candidate's attachments are merged from the file's IDPERSONA to
                            // the matched main person, with no warrant id on either side.
                            if (!MergeAttaches(DBmain, DBmainAttach, DBadd, "137", sIdUnion, sIdPers, null, rsAdd.getString("IDPERSONA"), null)) bContinue = false;
                        }
                    }
                    else {
                        Service.WriteLog("KDL_Copy_004_137", "clMergeDataToMainDB",
                                "can't detect idPersona T_137="+rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                            + rsAdd.getString("OTCH") + rsAdd.getString("DR"));
                        bContinue = false;
                        System.out.println("Жоппа! Не определен id кандидата на добавление!!!!!!");
                    }
                }
                rsAdd.close();
                stAddDB.close();
            }        
          
        //merge T_189
            if (bContinue && b189) {
                // The whole step is skipped when b189 is false at this point; the reset at the
                // start sets it to true.
                System.out.println("merge T_189");

                // The outer join also reads T_189 rows whose IDPERSONA has no PERSONA row in the
                // file; for those rows the person columns come back null.
                stAddDB = DBadd.prepareStatement("Select P.FAM, P.IMIA, NVL(P.OTCH, '') OTCH, FORMATDATETIME(P.dateroj, 'dd.MM.yyyy') DR, P.INN, "
                        + "T.ID,T.IDPERSONA,T.IDUNION,T.NUMOKR,T.NAMEOKR,T.MESTORAB,T.DOLRAB,T.DOLRAB2,T.MESTOROJ,"
                            + "T.IDSTATE, T.SUBJCODE, T.NEKONFADR,T.KONFADR,T.VIDOBR,"
                            + "T.VIDDOC,T.SERDOC,T.NUMDOC,FORMATDATETIME(DATEDOC, 'dd.MM.yyyy') DT_DOC, T.DATEDOC, T.ORGDOC,T.CODEORGDOC,T.PRPP, T.PARTY,"
                            + "T.PRNOSUBJRF, T.PRNATIONRF,T.NATIONALITY,"
                            + "T.DATE_ADD,T.DATE_EDIT, T.USER_ADD,T.USER_EDIT,T.PRIM, "
                            + "TRIM(CONCAT( "
                            + "T.NUMOKR, T.NAMEOKR, T.MESTOROJ, T.IDSTATE, T.SUBJCODE, T.NEKONFADR, T.KONFADR,"
                            + "T.VIDOBR, T.MESTORAB, T.DOLRAB,"
                            + "T.VIDDOC, T.SERDOC, T.NUMDOC, NVL2(T.DATEDOC,FORMATDATETIME(T.DATEDOC, 'dd.MM.yyyy'),''),"                        
                            + "T.ORGDOC, T.CODEORGDOC, T.PRPP, T.PARTY, T.PRNOSUBJRF, T.PRNATIONRF, T.NATIONALITY, T.PRIM"
                            + ")) T_TEXT "
                            + "From T_189 T, Persona P "
                            + "Where T.idpersona=P.idpersona(+)");

                rsAdd = stAddDB.executeQuery();

                while(rsAdd.next()) {
                    System.out.println("Проверяется запись в T_189=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") + 
                            rsAdd.getString("OTCH") + rsAdd.getString("DR"));

                    String sIdPers =  DBfunc.GetIdPersona(DBmain, rsAdd.getString("FAM"), rsAdd.getString("IMIA"), rsAdd.getString("OTCH"), rsAdd.getString("DR"));
                    if (!"".equals(sIdPers) && sIdPers != null) {
                        System.out.println("189 sIdUnion="+sIdUnion);
                        stTmp = DBmain.prepareStatement("Select count(1) From T_189 Where IDUNION = ? and IDPERSONA = ?"); 
                        stTmp.setString(1, sIdUnion);
                        stTmp.setObject(2, sIdPers);
                        rsTmp = stTmp.executeQuery();
                        rsTmp.next();
                        int nCount = rsTmp.getInt(1);
                        rsTmp.close();
                        stTmp.close();

                        String sIdUpdate = "";
                        if (nCount > 0) {
                            // Returns the main rows that differ from the loaded text, ignoring
                            // case and surrounding spaces; rows that are already equal are left
                            // untouched.
                            stTmp = DBmain.prepareStatement("Select T.ID From T_189 T Where T.IDUNION = ? and T.IDPERSONA = ? and "
                                    + "UPPER(TRIM(CONCAT( "
                                    + "T.NUMOKR, T.NAMEOKR, T.MESTOROJ, T.IDSTATE, T.SUBJCODE, T.NEKONFADR, T.KONFADR,"
                                    + "T.VIDOBR, T.MESTORAB, T.DOLRAB,"
                                    + "T.VIDDOC, T.SERDOC, T.NUMDOC, NVL2(T.DATEDOC,FORMATDATETIME(T.DATEDOC, 'dd.MM.yyyy'),''),"                        
                                    + "T.ORGDOC, T.CODEORGDOC, T.PRPP, T.PARTY, T.PRNOSUBJRF, "
                                    + "T.PRNATIONRF, T.NATIONALITY, T.PRIM"
                                        + "))) <> "
                                    + "UPPER(TRIM(?))");
                            int ParamIndex = 1;
                            stTmp.setString(ParamIndex, sIdUnion); ParamIndex++;
                            stTmp.setObject(ParamIndex, sIdPers); ParamIndex++;
                            String s = rsAdd.getString("T_TEXT");
                            stTmp.setString(ParamIndex, s);

                            rsTmp = stTmp.executeQuery();
                            
                            if (s.length() > 0) s = s.toLowerCase().replaceAll("null", "").trim();
                            System.out.println("189 T_TEXT="+s);

                            // Asks once per loaded row, about the first differing main row;
                            // answering with the first option updates that row by its ID.
                            if (rsTmp.next() && s.length() > 0) {
                                if (JOptionPane.showOptionDialog(null,
                                        "В базе данных уже присутствует запись для кандидата мажоритарного списка "
                                        + rsAdd.getString("FAM") + " " + rsAdd.getString("IMIA") + " " + rsAdd.getString("OTCH") + ", "  + rsAdd.getString("DR") + ".\n"
                                        + "Заменить имеющиеся данные?",
                                            "Внимание", JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == 0) {
                                    sIdUpdate = rsTmp.getString("ID");
                                } else sIdUpdate = "";
                            }
                            rsTmp.close();
                            stTmp.close();
                        }
                        
                        // With no main row the loaded data is inserted, a differing row the user
                        // accepted is updated, and otherwise nothing is written for this row.
                        boolean bExecute = false;
            //если записи нет - вставляем, иначе обновляем при согласии пользователя
                        if (nCount == 0) {
                            System.out.println("Добавляется запись в T_189=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                                    + rsAdd.getString("OTCH") + rsAdd.getString("DR"));

                            bExecute = true;

                            stMainDB = DBmain.prepareStatement("Insert Into T_189 (IDUNION,NUMPP,IDPERSONA,NUMOKR,"
                                    + "NAMEOKR,MESTORAB,DOLRAB,DOLRAB2,MESTOROJ,"
                                    + "IDSTATE, SUBJCODE, NEKONFADR,KONFADR,VIDOBR,"
                                    + "VIDDOC,SERDOC,NUMDOC,DATEDOC,ORGDOC,CODEORGDOC,PRPP, PARTY,"
                                    + "PRNOSUBJRF, PRNATIONRF,NATIONALITY,DATE_ADD,DATE_EDIT, USER_ADD,USER_EDIT,PRIM ) "
                                    + "values (?, 0, ?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?, ?,?,?,? )");
                        }
                        else
                            if (!"".equals(sIdUpdate) && sIdUpdate != null) {
                               bExecute = true;
                               System.out.println("Обновляется запись в T_189=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                                        + rsAdd.getString("OTCH") + rsAdd.getString("DR"));
                               stMainDB = DBmain.prepareStatement("Update T_189 Set IDPERSONA = ?, NUMOKR = ?, NAMEOKR = ?,"
                                    + "MESTORAB = ?,DOLRAB = ?,DOLRAB2 = ?,MESTOROJ = ?,IDSTATE = ?, SUBJCODE = ?, NEKONFADR = ?,KONFADR = ?,"
                                    + "VIDOBR = ?,VIDDOC = ?,SERDOC = ?,NUMDOC = ?,DATEDOC = ?,ORGDOC = ?,CODEORGDOC = ?,"
                                    + "PRPP = ?, PARTY = ?,PRNOSUBJRF = ?,PRNATIONRF = ?,NATIONALITY = ?,"
                                    + "DATE_ADD = ?, DATE_EDIT = ?,USER_ADD = ?, USER_EDIT = ?,PRIM = ? "
                                        + "Where ID = ?");
                            }

                        if (bExecute) {
                            int ParamIndex = 1;
                            // The insert and the update take 29 parameters each: the insert starts
                            // with IDUNION and the update ends with the row ID.
                            if ("".equals(sIdUpdate) || sIdUpdate == null) {
                                stMainDB.setString(ParamIndex, sIdUnion); ParamIndex++;
                            }
                            stMainDB.setObject(ParamIndex, sIdPers); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NUMOKR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NAMEOKR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("MESTORAB")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("DOLRAB")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("DOLRAB2")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("MESTOROJ")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("IDSTATE")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("SUBJCODE")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NEKONFADR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("KONFADR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("VIDOBR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("VIDDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("SERDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NUMDOC")); ParamIndex++;
                            stMainDB.setDate(ParamIndex, rsAdd.getDate("DATEDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("ORGDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("CODEORGDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRPP")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PARTY")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRNOSUBJRF")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRNATIONRF")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NATIONALITY")); ParamIndex++;
                            stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_ADD")); ParamIndex++;
                            stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_EDIT")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("USER_ADD")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("USER_EDIT")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRIM")); ParamIndex++;
                            if (!"".equals(sIdUpdate) && sIdUpdate != null) stMainDB.setString(ParamIndex, sIdUpdate);

                            System.out.println("Execute DML 189");
                            stMainDB.executeUpdate();
                            System.out.println("Execute DML 189 ok");

                            // Attachments move from the file's IDPERSONA to the matched main
                            // person; a failure makes the merge roll back.
                            if (!MergeAttaches(DBmain, DBmainAttach, DBadd, "189", sIdUnion, sIdPers, null, rsAdd.getString("IDPERSONA"), null)) bContinue = false;
                        }
                    }
                    else {
                        Service.WriteLog("KDL_Copy_004_189", "clMergeDataToMainDB",
                                "can't detect idPersona T_189="+rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                            + rsAdd.getString("OTCH") + rsAdd.getString("DR"));
                        bContinue = false;
                        System.out.println("Жоппа! Не определен id кандидата на добавление!!!!!!");
                    }
                }
                rsAdd.close();
                stAddDB.close();
            }

        //merge T_316
            if (bContinue && b316) {
                // Skipped when b316 is false. What runs depends on the main DISTRMODE: 0 processes
                // the rows one by one, 2 copies them in bulk, and any other value runs neither
                // path.
                System.out.println("merge T_316");

                // Prepared once here and executed by whichever path runs below.
                stAddDB = DBadd.prepareStatement("Select P.FAM, P.IMIA, NVL(P.OTCH, '') OTCH, FORMATDATETIME(P.dateroj, 'dd.MM.yyyy') DR, P.INN, "
                        + "T.ID,T.IDPERSONA,T.IDUNION,T.NUMOKR,T.NAMEOKR,T.MESTORAB,T.DOLRAB,T.DOLRAB2,T.MESTOROJ,"
                            + "T.IDSTATE, T.SUBJCODE, T.NEKONFADR,T.KONFADR,T.VIDOBR,"
                            + "T.VIDDOC,T.SERDOC,T.NUMDOC,FORMATDATETIME(DATEDOC, 'dd.MM.yyyy') DT_DOC, T.DATEDOC, T.ORGDOC,T.CODEORGDOC,T.PRPP, T.PARTY,"
                            + "T.PRNOSUBJRF, T.PRNATIONRF,T.NATIONALITY,T.SUBJRFNAME, T.CODESUBJVIDV, T.NAMESUBJVIDV,"
                            + "T.PRUCHPROP, T.DATE_ADD,T.DATE_EDIT, T.USER_ADD,T.USER_EDIT,T.PRIM, "
                            + "TRIM(CONCAT( "
                            + "T.NUMOKR, T.NAMEOKR, T.MESTOROJ, T.IDSTATE, T.SUBJCODE, T.NEKONFADR, T.KONFADR,"
                            + "T.VIDOBR, T.MESTORAB, T.DOLRAB,"
                            + "T.VIDDOC, T.SERDOC, T.NUMDOC, NVL2(T.DATEDOC,FORMATDATETIME(T.DATEDOC, 'dd.MM.yyyy'),''),"
                            + "T.ORGDOC, T.CODEORGDOC, T.PRPP, T.PARTY, T.PRNOSUBJRF, T.PRNATIONRF, T.NATIONALITY,"
                                    + " T.SUBJRFNAME,T.CODESUBJVIDV, T.NAMESUBJVIDV,T.PRUCHPROP, T.PRIM"
                            + ")) T_TEXT "
                            + "From T_316 T, Persona P "
                            + "Where P.idpersona = T.idpersona");

            // With DISTRMODE 0 each row is matched and then inserted or, after the user agrees,
            // updated, as in the T_189 step but with four more columns.
            if ("0".equals(sModeMainDB)) {
                rsAdd = stAddDB.executeQuery();

                while(rsAdd.next()) {
                    System.out.println("Проверяется запись в T_316=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                            + rsAdd.getString("OTCH") + rsAdd.getString("DR"));

                    String sIdPers =  DBfunc.GetIdPersona(DBmain, rsAdd.getString("FAM"), rsAdd.getString("IMIA"), rsAdd.getString("OTCH"), rsAdd.getString("DR"));
                    if (!"".equals(sIdPers) && sIdPers != null) {
                        System.out.println("316_2 sIdUnion="+sIdUnion);
                        stTmp = DBmain.prepareStatement("Select count(1) From T_316 Where IDUNION = ? and IDPERSONA = ?"); 
                        stTmp.setString(1, sIdUnion);
                        stTmp.setObject(2, sIdPers);
                        rsTmp = stTmp.executeQuery();
                        rsTmp.next();
                        int nCount = rsTmp.getInt(1);
                        rsTmp.close();
                        stTmp.close();

                        String sIdUpdate = "";
                        if (nCount > 0) {
                            System.out.println("316 22_22");
                            stTmp = DBmain.prepareStatement("Select T.ID From T_316 T Where T.IDUNION = ? and T.IDPERSONA = ? and "
                                    + "UPPER(TRIM(CONCAT( "
                                    + "T.NUMOKR, T.NAMEOKR, T.MESTOROJ, T.IDSTATE, T.SUBJCODE, T.NEKONFADR, T.KONFADR,"
                                    + "T.VIDOBR, T.MESTORAB, T.DOLRAB,"
                                    + "T.VIDDOC, T.SERDOC, T.NUMDOC, NVL2(T.DATEDOC,FORMATDATETIME(T.DATEDOC, 'dd.MM.yyyy'),''),"
                                    + "T.ORGDOC, T.CODEORGDOC, T.PRPP, T.PARTY, T.PRNOSUBJRF, T.PRNATIONRF, T.NATIONALITY,"
                                    + " T.SUBJRFNAME,T.CODESUBJVIDV, T.NAMESUBJVIDV,T.PRUCHPROP, T.PRIM"
                                    + "))) <> "
                                    + "UPPER(TRIM(?))");
                            int ParamIndex = 1;
                            stTmp.setString(ParamIndex, sIdUnion); ParamIndex++;
                            stTmp.setObject(ParamIndex, sIdPers); ParamIndex++;
                            String s = rsAdd.getString("T_TEXT");
                            stTmp.setString(ParamIndex, s);

                            rsTmp = stTmp.executeQuery();
                            
                            if (s.length() > 0) s = s.toLowerCase().replaceAll("null", "").trim();
                            System.out.println("316 T_TEXT="+s);

                            // Nothing is asked when the loaded text is empty after the null
                            // cleanup, so such a row never replaces stored data.
                            if (rsTmp.next() && s.length() > 0) {
                                if (JOptionPane.showOptionDialog(null,
                                        "В базе данных уже присутствует запись для кандидата мажоритарного округа "
                                        + rsAdd.getString("FAM") + " " + rsAdd.getString("IMIA") + " " + rsAdd.getString("OTCH") + ", "  + rsAdd.getString("DR") + ".\n"
                                        + "Заменить имеющиеся данные?",
                                            "Внимание", JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == 0) {
                                    sIdUpdate = rsTmp.getString("ID");
                                } else sIdUpdate = "";
                            }
                            rsTmp.close();
                            stTmp.close();
                        }
                        
                        boolean bExecute = false;
            //если записи нет - вставляем, иначе обновляем при согласии пользователя
                        if (nCount == 0) {
                            System.out.println("Добавляется запись в T_316=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                                    + rsAdd.getString("OTCH") + rsAdd.getString("DR"));

                            bExecute = true;

                            stMainDB = DBmain.prepareStatement("Insert Into T_316 (IDUNION,NUMPP,IDPERSONA,NUMOKR,"
                                    + "NAMEOKR,MESTORAB,DOLRAB,DOLRAB2,MESTOROJ,"
                                    + "IDSTATE, SUBJCODE, NEKONFADR,KONFADR,VIDOBR,"
                                    + "VIDDOC,SERDOC,NUMDOC,DATEDOC,ORGDOC,CODEORGDOC,PRPP, PARTY,"
                                    + "PRNOSUBJRF, PRNATIONRF,NATIONALITY,SUBJRFNAME, CODESUBJVIDV, NAMESUBJVIDV,"
                                    + "PRUCHPROP, DATE_ADD,DATE_EDIT, USER_ADD,USER_EDIT,PRIM ) "
                                    + "values (?, 0, ?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?, ?,?,?,?,?,?,?,? )");
                        }
                        else if (!"".equals(sIdUpdate) && sIdUpdate != null) {
                               bExecute = true;
                               System.out.println("Обновляется запись в T_316=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                                        + rsAdd.getString("OTCH") + rsAdd.getString("DR"));
                               stMainDB = DBmain.prepareStatement("Update T_316 Set IDPERSONA = ?, NUMOKR = ?, NAMEOKR = ?,"
                                    + "MESTORAB = ?,DOLRAB = ?,DOLRAB2 = ?,MESTOROJ = ?,IDSTATE = ?, SUBJCODE = ?, NEKONFADR = ?,KONFADR = ?,"
                                    + "VIDOBR = ?,VIDDOC = ?,SERDOC = ?,NUMDOC = ?,DATEDOC = ?,ORGDOC = ?,CODEORGDOC = ?,"
                                    + "PRPP = ?, PARTY = ?,PRNOSUBJRF = ?,PRNATIONRF = ?,NATIONALITY = ?,SUBJRFNAME = ?,CODESUBJVIDV = ?,NAMESUBJVIDV = ?,PRUCHPROP = ?,"
                                    + "DATE_ADD = ?, DATE_EDIT = ?,USER_ADD = ?, USER_EDIT = ?,PRIM = ? "
                                        + "Where ID = ?");
                            }

                        if (bExecute) {
                            int ParamIndex = 1;
                            // Both statements take 33 parameters: the insert starts with IDUNION
                            // and the update ends with the row ID.
                            if ("".equals(sIdUpdate) || sIdUpdate == null) {
                                stMainDB.setString(ParamIndex, sIdUnion); ParamIndex++;
                            }
                            stMainDB.setObject(ParamIndex, sIdPers); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NUMOKR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NAMEOKR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("MESTORAB")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("DOLRAB")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("DOLRAB2")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("MESTOROJ")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("IDSTATE")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("SUBJCODE")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NEKONFADR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("KONFADR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("VIDOBR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("VIDDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("SERDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NUMDOC")); ParamIndex++;
                            stMainDB.setDate(ParamIndex, rsAdd.getDate("DATEDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("ORGDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("CODEORGDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRPP")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PARTY")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRNOSUBJRF")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRNATIONRF")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NATIONALITY")); ParamIndex++;
                            
                            stMainDB.setString(ParamIndex, rsAdd.getString("SUBJRFNAME")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("CODESUBJVIDV")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NAMESUBJVIDV")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRUCHPROP")); ParamIndex++;
                            
                            stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_ADD")); ParamIndex++;
                            stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_EDIT")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("USER_ADD")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("USER_EDIT")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRIM")); ParamIndex++;
                            
                            if (!"".equals(sIdUpdate) && sIdUpdate != null) stMainDB.setString(ParamIndex, sIdUpdate);
                            
                            System.out.println("Execute DML 316");
                            stMainDB.executeUpdate();
                            System.out.println("Execute DML 316 ok");

                            if (!MergeAttaches(DBmain, DBmainAttach, DBadd, "316", sIdUnion, sIdPers, null, rsAdd.getString("IDPERSONA"), null)) bContinue = false;
                        }
                    }
                    else {
                        Service.WriteLog("KDL_Copy_004_316", "clMergeDataToMainDB",
                                "can't detect idPersona T_316="+rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                            + rsAdd.getString("OTCH") + rsAdd.getString("DR"));
                        bContinue = false;
                        System.out.println("Жоппа! Не определен id кандидата на добавление!!!!!!");
                    }
                }
            }
            // With DISTRMODE 2, bContinue takes MergeDataShifr's result directly, so its
            // longer-text rule replaces the per-row questions used in DISTRMODE 0.
            if ("2".equals(sModeMainDB)) {
                    //данные шифра 316 переносятся целиком, затем добавляются вложения кандидата
                    bContinue = MergeDataShifr(DBmain, DBadd, "316", sIdUnion);
                    // Runs the prepared select again only to get the first row's person;
                    // attachments are merged for that person alone.
                    rsAdd = stAddDB.executeQuery();
                    if (rsAdd.next()) {
                        String sIdPers = DBfunc.GetIdPersona(DBmain, rsAdd.getString("FAM"), rsAdd.getString("IMIA"), rsAdd.getString("OTCH"), rsAdd.getString("DR"));
                        if (!MergeAttaches(DBmain, DBmainAttach, DBadd, "316", sIdUnion, sIdPers, null, rsAdd.getString("IDPERSONA"), null)) bContinue = false;
                    }
            }

                rsAdd.close();
                stAddDB.close();
            }
            
        //merge 317
            if (bContinue && "2".equals(sModeAddDB) && "2".equals(sModeMainDB)) {
                // T_317 is copied only when both databases have DISTRMODE 2, with the same
                // longer-text rule as T_316 in that mode and without attachments.
                bContinue = MergeDataShifr(DBmain, DBadd, "317", sIdUnion);
            }
                        
        //merge T_148
            if (bContinue && b148) {
                // Skipped when b148 is false. Unlike T_189 and T_316, a differing stored row is
                // replaced without a question.
                System.out.println("merge T_148");

                // T_TEXT here is not trimmed in the select; trimming and upper-casing happen only
                // inside the comparison query.
                stAddDB = DBadd.prepareStatement("Select P.FAM, P.IMIA, NVL(P.OTCH, '') OTCH, FORMATDATETIME(P.dateroj, 'dd.MM.yyyy') DR, P.INN, "
                        + "T.ID,T.IDPERSONA,T.IDUNION,T.NUMRG,T.NUMCANDRG,T.MESTORAB,T.DOLRAB,T.DOLRAB2,T.MESTOROJ,"
                            + "T.IDSTATE, T.SUBJCODE, T.NEKONFADR,T.KONFADR,T.VIDOBR,"
                            + "T.VIDDOC,T.SERDOC,T.NUMDOC,FORMATDATETIME(DATEDOC, 'dd.MM.yyyy') DT_DOC, T.DATEDOC, T.ORGDOC,T.CODEORGDOC,T.PRPP, T.PARTY,"
                            + "T.PRNOSUBJRF, T.PRNATIONRF,T.NATIONALITY,"
                            + "T.DATE_ADD,T.DATE_EDIT, T.USER_ADD,T.USER_EDIT,T.PRIM, "
                            + "CONCAT( "
                            + "T.NUMRG, T.NUMCANDRG, T.MESTORAB, T.DOLRAB, T.DOLRAB2, T.MESTOROJ, T.IDSTATE, T.SUBJCODE, T.NEKONFADR, T.KONFADR,"
                            + "T.VIDOBR, T.VIDDOC, T.SERDOC, T.NUMDOC, NVL2(T.DATEDOC,FORMATDATETIME(T.DATEDOC, 'dd.MM.yyyy'),''),"
                            + "T.ORGDOC, T.CODEORGDOC, T.PRPP, T.PARTY, T.PRNOSUBJRF, T.PRNATIONRF, T.NATIONALITY, T.PRIM"
                            + ") T_TEXT "
                            + "From T_148 T, Persona P "
                            + "Where P.idpersona = T.idpersona");

                rsAdd = stAddDB.executeQuery();

                while(rsAdd.next()) {
                    System.out.println("Проверяется запись в T_148=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                            + rsAdd.getString("OTCH") + rsAdd.getString("DR"));

                    String sIdPers =  DBfunc.GetIdPersona(DBmain, rsAdd.getString("FAM"), rsAdd.getString("IMIA"), rsAdd.getString("OTCH"), rsAdd.getString("DR"));
                    if (!"".equals(sIdPers) && sIdPers != null) {
                        stTmp = DBmain.prepareStatement("Select count(1) From T_148 Where IDUNION = ? and IDPERSONA = ?"); 
                        stTmp.setString(1, sIdUnion);
                        stTmp.setObject(2, sIdPers);
                        rsTmp = stTmp.executeQuery();
                        rsTmp.next();
                        int nCount = rsTmp.getInt(1);
                        rsTmp.close();
                        stTmp.close();

                        String sIdUpdate = "";
                        if (nCount > 0) {
                            System.out.println("22");
                            // Returns the ids of existing rows whose text differs from the loaded
                            // one, compared without case or surrounding spaces.
                            stTmp = DBmain.prepareStatement("Select T.ID From T_148 T Where T.IDUNION = ? and T.IDPERSONA = ? and "
                                    + "UPPER(TRIM(CONCAT( "
                                    + "T.NUMRG, T.NUMCANDRG, T.MESTORAB, T.DOLRAB, T.DOLRAB2, T.MESTOROJ, T.IDSTATE, T.SUBJCODE, T.NEKONFADR, T.KONFADR,"
                                    + "T.VIDOBR, T.VIDDOC, T.SERDOC, T.NUMDOC, NVL2(T.DATEDOC,FORMATDATETIME(T.DATEDOC, 'dd.MM.yyyy'),''),"
                                    + "T.ORGDOC, T.CODEORGDOC, T.PRPP, T.PARTY, T.PRNOSUBJRF, T.PRNATIONRF, T.NATIONALITY, T.PRIM"
                                    + "))) <> "
                                    + "UPPER(TRIM(?))");
                            int ParamIndex = 1;
                            stTmp.setString(ParamIndex, sIdUnion); ParamIndex++;
                            stTmp.setObject(ParamIndex, sIdPers); ParamIndex++;
                            String s = rsAdd.getString("T_TEXT");
                            stTmp.setString(ParamIndex, s);

                            rsTmp = stTmp.executeQuery();
                            
                            if (s.length() > 0) s = s.toLowerCase().replaceAll("null", "").trim();
                            System.out.println("148 T_TEXT="+s);

                            // The first differing row is updated, provided the loaded text is not
                            // empty after the cleanup.
                            if (rsTmp.next() && s.length() > 0) {
                                sIdUpdate = rsTmp.getString("ID");
                            }
                            rsTmp.close();
                            stTmp.close();
                        }
                        
                        boolean bExecute = false;
            //если записи нет - вставляем, иначе обновляем отличающуюся
                        if (nCount == 0) {
                            System.out.println("Добавляется запись в T_148=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                                    + rsAdd.getString("OTCH") + rsAdd.getString("DR"));

                            bExecute = true;

                            stMainDB = DBmain.prepareStatement("Insert Into T_148 (IDUNION,NUMPP,IDPERSONA,NUMRG,"
                                    + "NUMCANDRG,MESTORAB,DOLRAB,DOLRAB2,MESTOROJ,"
                                    + "IDSTATE, SUBJCODE, NEKONFADR,KONFADR,VIDOBR,"
                                    + "VIDDOC,SERDOC,NUMDOC,DATEDOC,ORGDOC,CODEORGDOC,PRPP, PARTY,"
                                    + "PRNOSUBJRF, PRNATIONRF,NATIONALITY,DATE_ADD,DATE_EDIT, USER_ADD,USER_EDIT,PRIM ) "
                                    + "values (?, 0, ?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,? )");
                        }
                        else
                            if (!"".equals(sIdUpdate) && sIdUpdate != null) {
                               bExecute = true;
                               System.out.println("Обновляется запись в T_148=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                                        + rsAdd.getString("OTCH") + rsAdd.getString("DR"));
                               stMainDB = DBmain.prepareStatement("Update T_148 Set IDPERSONA = ?, NUMRG = ?, NUMCANDRG = ?,"
                                    + "MESTORAB = ?,DOLRAB = ?,DOLRAB2 = ?,MESTOROJ = ?,IDSTATE = ?, SUBJCODE = ?, NEKONFADR = ?,KONFADR = ?,"
                                    + "VIDOBR = ?,VIDDOC = ?,SERDOC = ?,NUMDOC = ?,DATEDOC = ?,ORGDOC = ?,CODEORGDOC = ?,"
                                    + "PRPP = ?, PARTY = ?,PRNOSUBJRF = ?,PRNATIONRF = ?,NATIONALITY = ?,"
                                    + "DATE_ADD = ?, DATE_EDIT = ?,USER_ADD = ?, USER_EDIT = ?,PRIM = ? "
                                        + "Where ID = ?");
                            }

                        if (bExecute) {
                            int ParamIndex = 1;
                            // The insert and the update take 29 parameters each: the insert starts
                            // with IDUNION and the update ends with the row ID.
                            if ("".equals(sIdUpdate) || sIdUpdate == null) {
                                stMainDB.setString(ParamIndex, sIdUnion); ParamIndex++;
                            }
                            stMainDB.setObject(ParamIndex, sIdPers); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NUMRG")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NUMCANDRG")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("MESTORAB")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("DOLRAB")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("DOLRAB2")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("MESTOROJ")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("IDSTATE")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("SUBJCODE")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NEKONFADR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("KONFADR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("VIDOBR")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("VIDDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("SERDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NUMDOC")); ParamIndex++;
                            stMainDB.setDate(ParamIndex, rsAdd.getDate("DATEDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("ORGDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("CODEORGDOC")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRPP")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PARTY")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRNOSUBJRF")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRNATIONRF")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NATIONALITY")); ParamIndex++;
                            stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_ADD")); ParamIndex++;
                            stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_EDIT")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("USER_ADD")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("USER_EDIT")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRIM")); ParamIndex++;
                            if (!"".equals(sIdUpdate) && sIdUpdate != null) stMainDB.setString(ParamIndex, sIdUpdate);

                            System.out.println("Execute DML 148");
                            stMainDB.executeUpdate();
                            System.out.println("Execute DML 148 ok");

                            // A failed attachment merge clears bContinue, which stops the later
                            // steps and leads to the rollback.
                            if (!MergeAttaches(DBmain, DBmainAttach, DBadd, "148", sIdUnion, sIdPers, null, rsAdd.getString("IDPERSONA"), null)) bContinue = false;
                        }
                    }
                    else {
                        Service.WriteLog("KDL_Copy_004", "clMergeDataToMainDB",
                                "can't detect idPersona T_148="+rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                            + rsAdd.getString("OTCH") + rsAdd.getString("DR"));
                        bContinue = false;
                        System.out.println("Жоппа! Не определен id кандидата на добавление!!!!!!");
                    }
                }
            rsAdd.close();
            stAddDB.close();
        }

            
        //merge PERSONA_OBR
            if (bContinue) {
                System.out.println("merge PERSONA_OBR");

                String sAddLastFields1 = "";
                String sAddLastFieldsCompare1 = "";
                String sAddLastFieldsValues1 = "";
                // Files whose PERSONA_OBR has VIDDOCOBR carry eight more columns. The three
                // strings add them to the select, the compared text and the insert, and stay empty
                // otherwise.
                if (Service.IsExistColumn(DBadd, "PERSONA_OBR", "VIDDOCOBR")) {
                    sAddLastFields1 = "VIDDOCOBR, SERDOCOBR, NUMDOCOBR, DATEDOCOBR, FAMDOCOBR, PRCHANGEFAMOBR, FAMCHANGE, DATECHANGEFAMOBR, ";
                    sAddLastFieldsCompare1 = "NVL(VIDDOCOBR, ''), NVL(SERDOCOBR, ''), NVL(NUMDOCOBR, ''), NVL2(DATEDOCOBR, FORMATDATETIME(DATEDOCOBR, 'dd.MM.yyyy'), ''), NVL(FAMDOCOBR, ''), NVL(PRCHANGEFAMOBR, ''), NVL(FAMCHANGE, ''), NVL2(DATECHANGEFAMOBR, FORMATDATETIME(DATECHANGEFAMOBR, 'dd.MM.yyyy'), ''),";
                    sAddLastFieldsValues1 = "?, ?, ?, ?, ?, ?, ?, ?, ";
                }
                
                // T_TEXT is compared with the same expression built on the main side, so both must
                // list the same columns in the same order. NUMDOC is read as a NULL constant and
                // is inserted as NULL.
                stAddDB = DBadd.prepareStatement("Select P.FAM, P.IMIA, NVL(P.OTCH, '') OTCH, FORMATDATETIME(P.dateroj, 'dd.MM.yyyy') DR, "
                        + "T.IDOBR,T.IDPERSONA,T.IDUNION,T.SHIFROBJ, NVL(T.NAMEORG, '') NAMEORG, T.YEARENDOBR, NULL NUMDOC, T.NUMPP, "
                        + sAddLastFields1
                        + "UPPER(TRIM(CONCAT( "
                        + "T.SHIFROBJ, "
                        + "NVL(T.NAMEORG, ''), "
                        + sAddLastFieldsCompare1
                        + "T.YEARENDOBR "
                        + "))) T_TEXT "
                        + "From PERSONA_OBR T, "
                        + "Persona P "
                        + "Where P.idpersona = T.idpersona "
                        + "Order By T.IDPERSONA, T.SHIFROBJ");

                rsAdd = stAddDB.executeQuery();
                
                // Runs after the select on the file but before the loop, so the comparisons below
                // see the main table without the rows just deleted.
                f_PrevDeleteObr(DBmain, DBadd, sIdUnion);
                
                while(rsAdd.next()) {
                    System.out.println("Проверяется запись в PERSONA_OBR=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                        + rsAdd.getString("OTCH") + rsAdd.getString("DR"));

                    String sIdPers =  DBfunc.GetIdPersona(DBmain, rsAdd.getString("FAM"), rsAdd.getString("IMIA"), rsAdd.getString("OTCH"), rsAdd.getString("DR"));
                    boolean bExecute=false;
                    if ("".equals(sIdPers) || sIdPers == null) {
                        Service.WriteLog("KDL_Copy_obr", "clMergeDataToMainDB",
                                "can't detect idPersona PERSONA_OBR="+rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                            + rsAdd.getString("OTCH") + rsAdd.getString("DR"));       
                        
                        bContinue = false;
                        System.out.println("Жоппа! Не определен id кандидата на добавление свед об образовании!!!!!!");
                    }
                     else {
                        //вставляем запись, только если точно такой же в основной БД нет
                        stTmp = DBmain.prepareStatement("Select "
                                + "UPPER(TRIM(CONCAT( "
                                + "T.SHIFROBJ, "
                                + "NVL(T.NAMEORG, ''), "
                                + sAddLastFieldsCompare1
                                + "T.YEARENDOBR "
                                + "))) "
                                + "From PERSONA_OBR T "
                                + "Where T.IDUNION = ? "
                                + "and T.IDPERSONA = ? "
                                + "and UPPER(TRIM(CONCAT( "
                                + "T.SHIFROBJ, "
                                + "NVL(T.NAMEORG, ''), "
                                + sAddLastFieldsCompare1
                                + "T.YEARENDOBR "
                                + "))) = ?");
                        // The query returns the text of any main row for this union and person
                        // whose upper-cased, trimmed text equals the loaded T_TEXT exactly.
                        int ParamIndex = 1;
                        stTmp.setString(ParamIndex, sIdUnion); ParamIndex++;
                        stTmp.setObject(ParamIndex, sIdPers); ParamIndex++;
                        stTmp.setString(ParamIndex, rsAdd.getString("T_TEXT"));

                        rsTmp = stTmp.executeQuery();

                        // With no equal row the loaded row is inserted; with an equal row it is
                        // skipped, unless that row's text is empty or null. Example: a loaded text
                        // equal to a stored one is skipped. Because an empty loaded text can only
                        // equal an empty stored one, rows with an empty text are inserted on every
                        // run.
                        if (rsTmp.next()) {
                            if ("".equals(rsTmp.getString(1)) || rsTmp.getString(1) == null) bExecute = true;
                            System.out.println("{PERSONA_OBR} 1:" + rsTmp.getString(1));
                        }
                        else {
                            bExecute = true;
                        }
                            
                       System.out.println("{PERSONA_OBR} 2");
                        rsTmp.close();
                        stTmp.close();
                        if (bExecute) {
                           stMainDB = DBmain.prepareStatement("Insert Into PERSONA_OBR (IDPERSONA, IDUNION,SHIFROBJ, "
                                + "NAMEORG, YEARENDOBR, NUMDOC, "
                                + sAddLastFields1
                                + "NUMPP "
                                + ") "
                                + "values ("
                                + "?,?, "
                                + "?,?,?,NULL, "
                                + sAddLastFieldsValues1
                                + "?" 
                                + ")");
                            
                            ParamIndex = 1;
                            stMainDB.setObject(ParamIndex, sIdPers); ParamIndex++;
                            stMainDB.setString(ParamIndex, sIdUnion); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("SHIFROBJ")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NAMEORG")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("YEARENDOBR")); ParamIndex++;
                            
                            // An empty sAddLastFields1 means the eight optional columns are absent
                            // from the SQL, so they must not be bound.
                            if (!"".equals(sAddLastFields1)) {
                                stMainDB.setString(ParamIndex, rsAdd.getString("VIDDOCOBR")); ParamIndex++;
                                stMainDB.setString(ParamIndex, rsAdd.getString("SERDOCOBR")); ParamIndex++;
                                stMainDB.setString(ParamIndex, rsAdd.getString("NUMDOCOBR")); ParamIndex++;
                                stMainDB.setDate(ParamIndex, rsAdd.getDate("DATEDOCOBR")); ParamIndex++;
                                stMainDB.setString(ParamIndex, rsAdd.getString("FAMDOCOBR")); ParamIndex++;
                                stMainDB.setString(ParamIndex, rsAdd.getString("PRCHANGEFAMOBR")); ParamIndex++;
                                stMainDB.setString(ParamIndex, rsAdd.getString("FAMCHANGE")); ParamIndex++;
                                stMainDB.setDate(ParamIndex, rsAdd.getDate("DATECHANGEFAMOBR")); ParamIndex++;
                            }
                            stMainDB.setString(ParamIndex, rsAdd.getString("NUMPP"));

                            System.out.println("Execute DML PERSONA_OBR");
                            stMainDB.executeUpdate();
                            System.out.println("Execute DML PERSONA_OBR ok");
                        } 
                    }
                }
                rsAdd.close();
                stAddDB.close();
            }
            
        //merge PERSONA_SUDIM
            if (bContinue) {
                System.out.println("merge PERSONA_SUDIM");
                // T_TEXT joins SHIFROBJ, TEXTSUDIM, TYPEOFF and the formatted DATEOFF, upper-cased
                // and trimmed; the main-side query builds the same string for comparison.
                stAddDB = DBadd.prepareStatement("Select P.FAM, P.IMIA, NVL(P.OTCH, '') OTCH, FORMATDATETIME(P.dateroj, 'dd.MM.yyyy') DR, "
                        + "T.IDSUDIM,T.IDPERSONA,T.IDUNION,T.SHIFROBJ, NVL(TEXTSUDIM, '') TEXTSUDIM, TYPEOFF, DATEOFF, FORMATDATETIME(DATEOFF, 'dd.MM.yyyy') D_DATEOFF, T.NUMPP, "
                        + "UPPER(TRIM(CONCAT( "
                        + "T.SHIFROBJ, NVL(T.TEXTSUDIM, ''), T.TYPEOFF, "
                        + "NVL2(DATEOFF, FORMATDATETIME(DATEOFF, 'dd.MM.yyyy'), '')))) T_TEXT "
                        + "From PERSONA_SUDIM T, Persona P "
                        + "Where P.idpersona = T.idpersona");

                rsAdd = stAddDB.executeQuery();
                
                // Runs after the file's select and before the loop, in the same order as for
                // PERSONA_OBR.
                f_PrevDeleteSdm(DBmain, DBadd, sIdUnion);
                
                while(rsAdd.next()) {
                    System.out.println("Проверяется запись в PERSONA_SUDIM=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                        + rsAdd.getString("OTCH") + rsAdd.getString("DR"));

                    String sIdPers =  DBfunc.GetIdPersona(DBmain, rsAdd.getString("FAM"), rsAdd.getString("IMIA"), rsAdd.getString("OTCH"), rsAdd.getString("DR"));
                    boolean bExecute=false;
                    if ("".equals(sIdPers) || sIdPers == null) {
                        Service.WriteLog("KDL_Copy_sdm", "clMergeDataToMainDB",
                                "can't detect idPersona PERSONA_SUDIM="+rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                            + rsAdd.getString("OTCH") + rsAdd.getString("DR"));  
                        
                        bContinue = false;
                        System.out.println("Жоппа! Не определен id кандидата на добавление свед о судимости!!!!!!");
                    }
                     else {
                        // The query returns the text of any main row for this union and person
                        // whose text equals the loaded one exactly.
                        stTmp = DBmain.prepareStatement("Select "
                                + "UPPER(TRIM(CONCAT( "
                                + "T.SHIFROBJ, NVL(T.TEXTSUDIM, ''), T.TYPEOFF, "
                                + "NVL2(DATEOFF, FORMATDATETIME(DATEOFF, 'dd.MM.yyyy'), '')))) "
                                + "From PERSONA_SUDIM T "
                                + "Where T.IDUNION = ? "
                                + "and T.IDPERSONA = ? "
                                + "and UPPER(TRIM(CONCAT( "
                                + "T.SHIFROBJ, NVL(T.TEXTSUDIM, ''), T.TYPEOFF, "
                                + "NVL2(DATEOFF, FORMATDATETIME(DATEOFF, 'dd.MM.yyyy'), '')))) = ?");
                        int ParamIndex = 1;
                        stTmp.setString(ParamIndex, sIdUnion); ParamIndex++;
                        stTmp.setObject(ParamIndex, sIdPers); ParamIndex++;
                        stTmp.setString(ParamIndex, rsAdd.getString("T_TEXT"));

                        rsTmp = stTmp.executeQuery();

                        // Same rule as for PERSONA_OBR: insert when no equal row exists or when
                        // the equal row's text is empty or null, otherwise skip.
                        if (rsTmp.next()) {
                            if ("".equals(rsTmp.getString(1)) || rsTmp.getString(1) == null) bExecute = true;
                            System.out.println("{PERSONA_SUDIM} 1:" + rsTmp.getString(1));
                        }
                        else {
                            bExecute = true;
                        }
                            
                       System.out.println("{PERSONA_SUDIM} 2");
                        rsTmp.close();
                        stTmp.close();
                        if (bExecute) {
                           stMainDB = DBmain.prepareStatement("Insert Into PERSONA_SUDIM (IDPERSONA, IDUNION,SHIFROBJ, "
                                + "TEXTSUDIM, TYPEOFF, DATEOFF, NUMPP "
                                + ") "
                                + "values (?,?, "
                                + "?,?,?,?,?" 
                                + ")");
                            
                            ParamIndex = 1;
                            stMainDB.setObject(ParamIndex, sIdPers); ParamIndex++;
                            stMainDB.setString(ParamIndex, sIdUnion); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("SHIFROBJ")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("TEXTSUDIM")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("TYPEOFF")); ParamIndex++;
                            stMainDB.setDate(ParamIndex, rsAdd.getDate("DATEOFF")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NUMPP"));

                            System.out.println("Execute DML PERSONA_SUDIM");
                            stMainDB.executeUpdate();
                            System.out.println("Execute DML PERSONA_SUDIM ok");
                        } 
                    }
                }
                rsAdd.close();
                stAddDB.close();
            }
        
        //merge T_DI
            if (bContinue) {
                System.out.println("merge T_DI");

                // For each T_DI row, the scalar subqueries copy the linked PERSONA_RO's VIDRO,
                // FAM, IMIA, OTCH and formatted date, or empty strings when IDPERSONARO is null,
                // so that the relative can be found in the main database by name.
                stAddDB = DBadd.prepareStatement("Select P.FAM, P.IMIA, NVL(P.OTCH, '') OTCH, FORMATDATETIME(P.dateroj, 'dd.MM.yyyy') DR, NVL2(T.IDPERSONARO, (Select VIDRO From PERSONA_RO Where IDPERSONARO = T.IDPERSONARO), '') VIDRO,NVL2(T.IDPERSONARO, (Select FAM From PERSONA_RO Where IDPERSONARO = T.IDPERSONARO), '') F_RO,NVL2(T.IDPERSONARO, (Select IMIA From PERSONA_RO Where IDPERSONARO = T.IDPERSONARO), '') I_RO,NVL2(T.IDPERSONARO, (Select OTCH From PERSONA_RO Where IDPERSONARO = T.IDPERSONARO), '') O_RO,NVL2(T.IDPERSONARO, (Select FORMATDATETIME(DATEROJ, 'dd.MM.yyyy')From PERSONA_RO Where IDPERSONARO = T.IDPERSONARO), '') DR_RO,T.IDDI, T.IDPERSONA, T.IDPERSONARO, T.IDUNION, T.SUMYEARS, T.PRUVEDOML, T.DATE_ADD,T.DATE_EDIT, T.USER_ADD,T.USER_EDIT,T.PRIM From T_DI T, Persona P Where T.idpersona = P.idpersona ");

                rsAdd = stAddDB.executeQuery();
                while(rsAdd.next()) {
                    System.out.println("считываемый T_DI.IDDI="+rsAdd.getString("IDDI"));
                    System.out.println("Проверяется запись в T_DI=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                        + rsAdd.getString("OTCH") + rsAdd.getString("DR"));

                    String sIdPers =  DBfunc.GetIdPersona(DBmain, rsAdd.getString("FAM"), rsAdd.getString("IMIA"), rsAdd.getString("OTCH"), rsAdd.getString("DR"));
                    
                    String sIdPersRO = "";
                    String sIdDI = "";
                   
                   // A row linked to a relative needs that relative's main PERSONA_RO id: the
                   // file's id when the user kept that main record, otherwise a lookup by name.
                   if ( !"".equals(rsAdd.getString("IDPERSONARO")) && rsAdd.getString("IDPERSONARO") != null) {
                        if (f_findROMainChange(rsAdd.getString("IDPERSONARO")))
                            sIdPersRO = rsAdd.getString("IDPERSONARO");
                        else
                            sIdPersRO = DBfunc.GetIdPersonaRO(DBmain, rsAdd.getString("F_RO"), rsAdd.getString("I_RO"), rsAdd.getString("O_RO"),rsAdd.getString("DR_RO"));
                    }
                    
                    // A row whose person or relative can't be found is only reported on the
                    // console. Unlike the other steps this does not clear bContinue, so the merge
                    // can still commit without that row.
                    boolean bDetectRO = true;
                    if (!"".equals(rsAdd.getString("IDPERSONARO")) && rsAdd.getString("IDPERSONARO") != null 
                            && ("".equals(sIdPersRO) || sIdPersRO == null)) {
                        bDetectRO = false;
                    }
                        
                    if (!("".equals(sIdPers) || sIdPers == null) && bDetectRO) { 
                        //сначала проверяем, не добавлены ли данные декларации
                        String sTmpDI = "Select IDDI, SUMYEARS, PRUVEDOML From T_DI Where IDUNION = ? and IDPERSONA = ? ";
                        // The placeholder count is 3 for a row with a relative and 2 without one,
                        // where IS NULL takes the place of the third placeholder.
                        if (!("".equals(rsAdd.getString("IDPERSONARO")) || rsAdd.getString("IDPERSONARO") == null)) {
                            sTmpDI += "and IDPERSONARO = ? ";
                        }
                        else {
                            sTmpDI += "and IDPERSONARO is NULL ";
                        }
                        PreparedStatement prDI = DBmain.prepareStatement(sTmpDI);
                        prDI.setString(1, sIdUnion);
                        prDI.setObject(2, sIdPers);
                        if (!"".equals(rsAdd.getString("IDPERSONARO")) && rsAdd.getString("IDPERSONARO") != null) {
                            prDI.setObject(3, sIdPersRO);
                        }
                        ResultSet rsTmpDI = prDI.executeQuery();

                        if (rsTmpDI.next()) sIdDI = rsTmpDI.getString("IDDI");
                        System.out.println("T_DI sIdPers="+sIdPers);
                        System.out.println("T_DI sIdPersRO="+sIdPersRO);
                        
                        // An existing row keeps its data apart from SUMYEARS, which is replaced
                        // only when both the stored and the loaded values are non-empty.
                        if (!"".equals(sIdDI) && sIdDI != null) {
                        //если запись есть и сумма доходов задана в обеих БД, то обновляем сумму
                            System.out.println("Select SUMYEARS ="+rsTmpDI.getString("SUMYEARS"));
                            if (!"".equals(rsTmpDI.getString("SUMYEARS")) && rsTmpDI.getString("SUMYEARS") != null && 
                                    !"".equals(rsAdd.getString("SUMYEARS")) && rsAdd.getString("SUMYEARS") != null) {

                                stMainDB = DBmain.prepareStatement("Update T_DI Set SUMYEARS = ? Where IDDI = ?");
                                stMainDB.setString(1, rsAdd.getString("SUMYEARS"));
                                stMainDB.setString(2, sIdDI);
                                stMainDB.executeUpdate();
                            }    
                        }
                        else {
                            //новый IDDI: максимальный + 1
                            stTmp = DBmain.prepareStatement("(select nvl((select max(IDDI) from T_DI), 0)+1 from dual)");
                            // The new IDDI is one more than the largest in T_DI, or 1 when the
                            // table is empty. Example: a maximum of 41 gives 42.
                            rsTmp = stTmp.executeQuery();
                            rsTmp.next();
                            sIdDI = rsTmp.getString(1);
                            rsTmp.close();
                            stTmp.close();
                             
                            stMainDB = DBmain.prepareStatement("Insert Into T_DI (IDDI, "
                                + "IDPERSONA, IDPERSONARO, IDUNION, "
                                + "SUMYEARS, PRUVEDOML, "
                                + "DATE_ADD,DATE_EDIT, "
                                + "USER_ADD,USER_EDIT,PRIM ) "
                                + "values (?, ?,?,?,?,?,?,?,?,?,? )");
                            int ParamIndex = 1;
                            stMainDB.setString(ParamIndex, sIdDI); ParamIndex++;
                            
                            stMainDB.setObject(ParamIndex, sIdPers); ParamIndex++;
                            // A row without a relative stores NULL in IDPERSONARO.
                            if (!("".equals(sIdPersRO) || sIdPersRO == null))
                                stMainDB.setObject(ParamIndex, sIdPersRO); else stMainDB.setObject(ParamIndex, null); ParamIndex++;
                            stMainDB.setString(ParamIndex, sIdUnion); ParamIndex++;
                            System.out.println("Insert T_DI SUMYEARS ="+rsAdd.getString("SUMYEARS"));
                            stMainDB.setString(ParamIndex, rsAdd.getString("SUMYEARS")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRUVEDOML")); ParamIndex++;
                            stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_ADD")); ParamIndex++;
                            stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_EDIT")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("USER_ADD")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("USER_EDIT")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRIM"));
                            
                            stMainDB.executeUpdate();
                            System.out.println("T_DI inserted....");
                        }
                        rsTmpDI.close(); prDI.close();
                        
                        //если в загружаемой БД есть сведения ДИ, копируем их по шифрам
                        if (DBfunc.GetCountAllDI(DBadd, rsAdd.getString("IDUNION"), rsAdd.getString("IDPERSONA"), rsAdd.getString("IDPERSONARO"), false) > 0) {
                            // Detail rows are copied shifr by shifr only when the file holds
                            // declaration data for this union, person and relative. Each copy is
                            // given the new sIdDI and the file's IDDI.
                            System.out.println("-----------ДИ----------------");

                            // The &= keeps any earlier failure, so a single failed copy makes the
                            // merge roll back.
                            if (DBfunc.GetCountDIbyShifr(DBadd, rsAdd.getString("IDUNION"), rsAdd.getString("IDPERSONA"), rsAdd.getString("IDPERSONARO"), "331", false) > 0) {
                                bContinue &= Service.CopyFromOtherDB(DBmain, DBadd, "331", 
                                        sIdDI, 
                                        rsAdd.getString("IDDI"));
                             }

                            // 332 and 337 are judged by their summed count and trigger a single
                            // CopyFromOtherDB call with 332. Example: 0 rows of 332 and 2 of 337
                            // still trigger it.
                            if (DBfunc.GetCountDIbyShifr(DBadd, rsAdd.getString("IDUNION"), rsAdd.getString("IDPERSONA"), rsAdd.getString("IDPERSONARO"), "332", false) +
                                    DBfunc.GetCountDIbyShifr(DBadd, rsAdd.getString("IDUNION"), rsAdd.getString("IDPERSONA"), rsAdd.getString("IDPERSONARO"), "337", false) > 0) {
                                bContinue &= Service.CopyFromOtherDB(DBmain, DBadd, "332", 
                                        sIdDI, 
                                        rsAdd.getString("IDDI"));
                             }

                            if (DBfunc.GetCountDIbyShifr(DBadd, rsAdd.getString("IDUNION"), rsAdd.getString("IDPERSONA"), rsAdd.getString("IDPERSONARO"), "333", false) > 0) {
                                bContinue &= Service.CopyFromOtherDB(DBmain, DBadd, "333", 
                                        sIdDI, 
                                        rsAdd.getString("IDDI"));
                             }

                             System.out.println("334 GetCountDIbyShifr = "+
                                     DBfunc.GetCountDIbyShifr(DBadd, rsAdd.getString("IDUNION"), rsAdd.getString("IDPERSONA"), rsAdd.getString("IDPERSONARO"), "334", false));
                             System.out.println("334Ext GetCountDIbyShifr = "+
                                     DBfunc.GetCountDIbyShifr(DBadd, rsAdd.getString("IDUNION"), rsAdd.getString("IDPERSONA"), rsAdd.getString("IDPERSONARO"), "334Ext", false));

                            // Likewise, rows of 334 or 334Ext trigger a single call with 334.
                            if (DBfunc.GetCountDIbyShifr(DBadd, rsAdd.getString("IDUNION"), rsAdd.getString("IDPERSONA"), rsAdd.getString("IDPERSONARO"), "334", false) > 0 ||
                                        DBfunc.GetCountDIbyShifr(DBadd, rsAdd.getString("IDUNION"), rsAdd.getString("IDPERSONA"), rsAdd.getString("IDPERSONARO"), "334Ext", false) > 0) {
                                 bContinue &= Service.CopyFromOtherDB(DBmain, DBadd, "334", 
                                         sIdDI, 
                                         rsAdd.getString("IDDI"));
                             }

                            if (DBfunc.GetCountDIbyShifr(DBadd, rsAdd.getString("IDUNION"), rsAdd.getString("IDPERSONA"), rsAdd.getString("IDPERSONARO"), "335", false) > 0) {
                                bContinue &= Service.CopyFromOtherDB(DBmain, DBadd, "335", 
                                        sIdDI, 
                                        rsAdd.getString("IDDI"));
                             }

                             if (DBfunc.GetCountDIbyShifr(DBadd, rsAdd.getString("IDUNION"), rsAdd.getString("IDPERSONA"), rsAdd.getString("IDPERSONARO"), "339", false) > 0) {
                                 bContinue &= Service.CopyFromOtherDB(DBmain, DBadd, "339", 
                                         sIdDI, 
                                         rsAdd.getString("IDDI"));
                             } 

                             if (DBfunc.GetCountDIbyShifr(DBadd, rsAdd.getString("IDUNION"), rsAdd.getString("IDPERSONA"), rsAdd.getString("IDPERSONARO"), "345", false) > 0) {
                                 bContinue &= Service.CopyFromOtherDB(DBmain, DBadd, "345", 
                                         sIdDI, 
                                         rsAdd.getString("IDDI"));
                             }
                        }
                        else System.out.println("ДИ НЕТ для T_DI="+rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                        + rsAdd.getString("OTCH") + rsAdd.getString("DR") + ", RO=" + rsAdd.getString("F_RO") 
                                + rsAdd.getString("I_RO") + rsAdd.getString("O_RO") + rsAdd.getString("DR_RO"));
                    } else{
                        // The row is left out; the merge goes on and bContinue keeps its value.
                        System.out.println("!!!!Почему-то Не определен idpersona кандидата, либо родственника на добавление ДИ!!!!!!" );
                        System.out.println("DI sIdPers="+sIdPers);
                        System.out.println("DI sIdPersRO="+sIdPersRO);
                    }
                }
                rsAdd.close();
                stAddDB.close();
            }
        
        //merge T_305
            if (bContinue) {
                System.out.println("merge T_305");
                // T_305 rows are not tied to a person, so a row is identified only by its FAM,
                // IMIA, OTCH and formatted DATEROJ.
                stAddDB = DBadd.prepareStatement("Select T.FAM,T.IMIA,T.OTCH,T.DATEROJ,FORMATDATETIME(T.DATEROJ, 'dd.MM.yyyy') DR,"
                        + " T.NAMEORGVL,T.VRNTERR1,T.NAMTERR1,T.VRNTERR2,T.NAMTERR2,T.PRTERR1,T.VIDDOLJ,T.DOLJ,T.DATEPODP,T.NUMPP,"
                            + "T.DATE_ADD,T.DATE_EDIT, "
                            + "T.USER_ADD,T.USER_EDIT,T.PRIM, "
                            + "TRIM(CONCAT( "
                            + "T.FAM, T.IMIA, T.OTCH, NVL2(T.DATEROJ,FORMATDATETIME(T.DATEROJ, 'dd.MM.yyyy'),'') "
                            + ")) T_TEXT "
                            + "From T_305 T ");

                rsAdd = stAddDB.executeQuery();

                while(rsAdd.next()) {
                    System.out.println("Проверяется запись в T_305=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                            + rsAdd.getString("OTCH") + rsAdd.getString("DR"));

                    // Counts the main rows of this union with the same text, ignoring case and
                    // surrounding spaces. A match means the row is already there; this step only
                    // inserts and never updates.
                    stTmp = DBmain.prepareStatement("Select COUNT(1) From T_305 T Where T.IDUNION = ? and "
                            + "UPPER(TRIM(CONCAT( "
                            + "T.FAM, T.IMIA, T.OTCH, NVL2(T.DATEROJ,FORMATDATETIME(T.DATEROJ, 'dd.MM.yyyy'),'') "
                            + ")))"
                            + " = UPPER(TRIM(?))"); 
                    int ParamIndex = 1;
                    stTmp.setString(ParamIndex, sIdUnion); ParamIndex++;
                    stTmp.setString(ParamIndex, rsAdd.getString("T_TEXT"));

                    rsTmp = stTmp.executeQuery();
                    
                    rsTmp.next();
                    int nCount = rsTmp.getInt(1);
                    rsTmp.close();
                    stTmp.close();
                    
                    boolean bExecute = false;
        //если такой записи нет - вставляем
                    if (nCount == 0) {
                        System.out.println("Добавляется запись в T_305=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                                + rsAdd.getString("OTCH") + rsAdd.getString("DR"));

                        bExecute = true;

                        stMainDB = DBmain.prepareStatement("Insert Into T_305 (IDUNION,NUMPP,FAM,IMIA,OTCH,DATEROJ,NAMEORGVL, VRNTERR1,NAMTERR1,VRNTERR2,NAMTERR2,PRTERR1,VIDDOLJ,DOLJ,DATEPODP,DATE_ADD,DATE_EDIT, USER_ADD,USER_EDIT,PRIM ) "
                                + "values (?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?, ?,?,?,?,? )");                        
                    }
                
                    // 20 parameters in column order, starting with sIdUnion in place of the file's
                    // union.
                    if (bExecute) {
                        ParamIndex = 1;
                        stMainDB.setString(ParamIndex, sIdUnion); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("NUMPP")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("FAM")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("IMIA")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("OTCH")); ParamIndex++;
                        stMainDB.setDate(ParamIndex, rsAdd.getDate("DATEROJ")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("NAMEORGVL")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("VRNTERR1")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("NAMTERR1")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("VRNTERR2")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("NAMTERR2")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("PRTERR1")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("VIDDOLJ")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("DOLJ")); ParamIndex++;
                        stMainDB.setDate(ParamIndex, rsAdd.getDate("DATEPODP")); ParamIndex++;
                        stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_ADD")); ParamIndex++;
                        stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_EDIT")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("USER_ADD")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("USER_EDIT")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("PRIM")); ParamIndex++;

                        System.out.println("Execute DML 305");
                        stMainDB.executeUpdate();
                        System.out.println("Execute DML 305 ok");
                    }
                }
                rsAdd.close();
                stAddDB.close();
            }

        
        //merge T_DOVERUPOL
            if (bContinue && b316) {
                // Skipped when b316 is false, like the T_316 step.
                System.out.println("merge T_DOVERUPOL");

                //дополнительные поля есть не во всех версиях загружаемой БД
                String sAddLastFields1 = "";
                String sAddLastFieldsValues1 = "";
                // The insert below checks the same column again when binding, so the three extra
                // placeholders are bound only when they exist in the SQL.
                if (Service.IsExistColumn(DBadd, "T_DOVERUPOL", "MESTOROJ")) {
                    sAddLastFields1 = "MESTOROJ, PRNATIONRF, NATIONALITY, ";
                    sAddLastFieldsValues1 = "?,?,?, ";
                }
                
                // The match text joins the row's own FAM, IMIA, OTCH and date with the linked
                // candidate's, plus REGOSUBJNAME for SHIFR 203 and PRFIN for SHIFR 17, or '~' for
                // other shifrs. The outer join keeps rows that have no candidate.
                stAddDB = DBadd.prepareStatement("Select T.ID, T.SHIFR, T.FAM,T.IMIA,T.OTCH,T.DATEROJ,FORMATDATETIME(T.DATEROJ, 'dd.MM.yyyy') DR, "
                        + "P.IDPERSONA,P.FAM FAMCAND,P.IMIA IMIACAND,P.OTCH OTCHCAND,FORMATDATETIME(P.DATEROJ, 'dd.MM.yyyy') DATEROJCAND,"
                        + "T.NUMDOVERUPOL,T.VIDDOC,T.SERDOC,T.NUMDOC,T.DATEDOC,T.ORGDOC,T.CODEORGDOC,"
                        + sAddLastFields1
                        + "T.IDSTATE, "
                        + "T.SUBJCODE, "
                        + "T.NEKONFADR,T.KONFADR,"
                        + "T.REGOSUBJNAME,"
                        + "T.REGOPPNAME,T.MESTORAB,T.DOLRAB,T.TELFAX,T.GOSMUN,"
                        + "T.PRFIN,T.POLN,T.DEFPOLN,T.NUMPP,T.DATE_ADD,T.DATE_EDIT, T.USER_ADD,T.USER_EDIT,T.PRIM, "
                        + "TRIM(CONCAT( "
                        + "T.FAM, T.IMIA, T.OTCH, NVL2(T.DATEROJ,FORMATDATETIME(T.DATEROJ, 'dd.MM.yyyy'),''),"
                        + "P.FAM, P.IMIA, P.OTCH, NVL2(P.DATEROJ,FORMATDATETIME(P.DATEROJ, 'dd.MM.yyyy'),''),"
                        + "DECODE(T.SHIFR, '203', LOWER(T.REGOSUBJNAME), '~'), "
                        + "DECODE(T.SHIFR, '17', NVL(T.PRFIN, ''), '~') "
                        + ")) T_TEXT "
                        + "From T_DOVERUPOL T, "
                        + "PERSONA P "
                        + "Where T.IDPERSONA = P.IDPERSONA(+)");

                rsAdd = stAddDB.executeQuery();
                
                while(rsAdd.next()) {
                    System.out.println("Проверяется запись в T_DOVERUPOL=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                            + rsAdd.getString("OTCH") + rsAdd.getString("DR"));

                    // Counts the main rows of this union whose text is built the same way and is
                    // equal. Any match means the row is present, and it is not updated.
                    stTmp = DBmain.prepareStatement("Select COUNT(1) From T_DOVERUPOL T, PERSONA P Where T.IDUNION = ? and T.IDPERSONA = P.IDPERSONA(+) and "
                            + "UPPER(TRIM(CONCAT( "
                            + "T.FAM, T.IMIA, T.OTCH, NVL2(T.DATEROJ,FORMATDATETIME(T.DATEROJ, 'dd.MM.yyyy'),''),"
                            + "P.FAM, P.IMIA, P.OTCH, NVL2(P.DATEROJ,FORMATDATETIME(P.DATEROJ, 'dd.MM.yyyy'),''),"
                            + "DECODE(T.SHIFR, '203', LOWER(T.REGOSUBJNAME), '~'), "
                            + "DECODE(T.SHIFR, '17', NVL(T.PRFIN, ''), '~') "
                            + ")))"
                            + " = UPPER(TRIM(?))"); 
                    int ParamIndex = 1;
                    stTmp.setString(ParamIndex, sIdUnion); ParamIndex++;
                    stTmp.setString(ParamIndex, rsAdd.getString("T_TEXT"));

                    rsTmp = stTmp.executeQuery();
                    
                    rsTmp.next();
                    int nCount = rsTmp.getInt(1);
                    rsTmp.close();
                    stTmp.close();
                    
                    String sIdPers = "";
                    // Only rows linked to a candidate get a main IDPERSONA, found by the
                    // candidate's name columns; the other rows keep an empty value, which is bound
                    // as NULL.
                    if (!"".equals(rsAdd.getString("IDPERSONA")) && rsAdd.getString("IDPERSONA") != null) 
                        sIdPers = DBfunc.GetIdPersona(DBmain, rsAdd.getString("FAMCAND"), rsAdd.getString("IMIACAND"), rsAdd.getString("OTCHCAND"),rsAdd.getString("DATEROJCAND"));
                    
                    boolean bExecute = false;
                    String sIdDoverUpolAttach = "";
                //если не нашли такую запись, то вставляем и аттачи добавляем
                    if (nCount == 0) {
                        System.out.println("Добавляется запись в T_DOVERUPOL=" + rsAdd.getString("FAM") + rsAdd.getString("IMIA") 
                                + rsAdd.getString("OTCH") + rsAdd.getString("DR"));

                        bExecute = true;

                        // The new ID is the largest T_DOVERUPOL ID plus one, or 1 when the table
                        // is empty, and it also keys the attachments below. Example: a maximum of
                        // 7 gives 8.
                        stTmp = DBmain.prepareStatement("(select nvl((select max(ID) from T_DOVERUPOL), 0)+1 from dual)");
                        rsTmp = stTmp.executeQuery();
                        rsTmp.next();
                        sIdDoverUpolAttach = rsTmp.getString(1);
                        rsTmp.close();
                        stTmp.close();
                        
                        // 34 placeholders, or 37 with the optional columns; the bindings follow
                        // the column order.
                        stMainDB = DBmain.prepareStatement("Insert Into T_DOVERUPOL (ID,IDUNION,NUMPP,"
                                + "SHIFR, "
                                + "IDPERSONA,FAM,IMIA,OTCH,DATEROJ,"
                                + "NUMDOVERUPOL,"
                                + "VIDDOC,SERDOC,NUMDOC,DATEDOC,ORGDOC,CODEORGDOC,"
                                + "IDSTATE, SUBJCODE, NEKONFADR,KONFADR,REGOSUBJNAME,REGOPPNAME,MESTORAB,DOLRAB,TELFAX,GOSMUN,PRFIN,POLN,DEFPOLN,"
                                + sAddLastFields1
                                + "DATE_ADD,"
                                + "DATE_EDIT, "
                                + "USER_ADD,USER_EDIT,PRIM ) "
                                + "values (?,"
                                + "?,?,?,?, "
                                + "?,?,?,?,?,?,?,?,?,?,?, "
                                + "?,?,?,?, "
                                + "?,?,?,?,?,?,?,?,?, "
                                + sAddLastFieldsValues1
                                + "?,?,?,?,? "
                                + ")");
                        
                    }
                    if (bExecute) {
                        ParamIndex = 1;
                        stMainDB.setString(ParamIndex, sIdDoverUpolAttach); ParamIndex++;

                        stMainDB.setString(ParamIndex, sIdUnion); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("NUMPP")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("SHIFR")); ParamIndex++;
                        if (!("".equals(sIdPers) || sIdPers == null))
                            stMainDB.setObject(ParamIndex, sIdPers); else stMainDB.setObject(ParamIndex, null); ParamIndex++;
                        
                        stMainDB.setString(ParamIndex, rsAdd.getString("FAM")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("IMIA")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("OTCH")); ParamIndex++;
                        stMainDB.setDate(ParamIndex, rsAdd.getDate("DATEROJ")); ParamIndex++;
                        
                        stMainDB.setString(ParamIndex, rsAdd.getString("NUMDOVERUPOL")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("VIDDOC")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("SERDOC")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("NUMDOC")); ParamIndex++;
                        stMainDB.setDate(ParamIndex, rsAdd.getDate("DATEDOC")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("ORGDOC")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("CODEORGDOC")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("IDSTATE")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("SUBJCODE")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("NEKONFADR")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("KONFADR")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("REGOSUBJNAME")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("REGOPPNAME")); ParamIndex++;
                        
                        stMainDB.setString(ParamIndex, rsAdd.getString("MESTORAB")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("DOLRAB")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("TELFAX")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("GOSMUN")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("PRFIN")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("POLN")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("DEFPOLN")); ParamIndex++;
                        if (Service.IsExistColumn(DBadd, "T_DOVERUPOL", "MESTOROJ")) {
                            stMainDB.setString(ParamIndex, rsAdd.getString("MESTOROJ")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("PRNATIONRF")); ParamIndex++;
                            stMainDB.setString(ParamIndex, rsAdd.getString("NATIONALITY")); ParamIndex++;
                        }

                        stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_ADD")); ParamIndex++;
                        stMainDB.setDate(ParamIndex, rsAdd.getDate("DATE_EDIT")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("USER_ADD")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("USER_EDIT")); ParamIndex++;
                        stMainDB.setString(ParamIndex, rsAdd.getString("PRIM")); ParamIndex++;

                        System.out.println("Execute DML UPLDVR");
                        stMainDB.executeUpdate();
                        System.out.println("Execute DML UPLDVR ok");


                            // Attachments follow for every SHIFR except 376. They are merged from
                            // the file's IDPERSONA and warrant ID to the mapped person and the new
                            // ID.
                            if ("".equals(sIdPers)) sIdPers = null;
                            
                        //вложения добавляем для всех шифров, кроме 376
                        if (!"376".equals(rsAdd.getString("SHIFR")))
                            if (!MergeAttaches(DBmain, DBmainAttach, DBadd, rsAdd.getString("SHIFR"), sIdUnion, sIdPers, 
                                    sIdDoverUpolAttach, rsAdd.getString("IDPERSONA"), rsAdd.getString("ID"))) bContinue = false;
                    }
                }

                rsAdd.close();
                stAddDB.close();

            }

            // Ends the single transaction on DBmain: the whole merge is committed, or all of it is
            // rolled back.
            if (bContinue) {
                DBmain.commit();
            }else{
                System.out.println("rollbacked...1");DBmain.rollback();
            }
        } catch (SQLException e) {
            // An SQL error in any step ends the merge here: the user sees the message, DBmain is
            // rolled back and false is returned.
            System.out.println("rollbacked...2");
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(null,
                    e.getMessage(),
                    "Ошибка",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    options,
                    options[0]);
            try {
                DBmain.rollback();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            Service.WriteLog("KDL_Copy_002", "clMergeDataToMainDB", e.getMessage());   
          bContinue = false;
          e.printStackTrace();
        }
        
        // True only when every step succeeded and the commit went through, since an error thrown
        // by the commit also lands in the catch above.
        return bContinue;
    }
}
