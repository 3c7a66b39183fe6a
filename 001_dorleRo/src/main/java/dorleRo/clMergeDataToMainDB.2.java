package dorleRo;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.JOptionPane;

import kdFuncLbr.DBfunctions;
import kdFuncLbr.kdService;

public class clMergeDataToMainDB
{
    private kdService Service = new kdService();
    private DBfunctions DBfunc = new DBfunctions();
    
    /*
     * Copies the records of table T_<sShifr> from the additional database into the main one:
     * inserts records missing for the union and person, updates those whose text is shorter.
     * Returns false if a person could not be identified or an SQL error occurred.
     */
    private boolean MergeDataShifr(Connection DBmain, Connection DBadd, String sShifr, String sIdUnion)
    {
        boolean bContinue = true;
        PreparedStatement stAddDB, stTmp, stMainDB = null;
        System.out.println("merge T_" + sShifr);
        try
        {
            // T_TEXT concatenates the data columns, with DATEDOC formatted as dd.MM.yyyy and an
            // empty string when it is null. Its length is the measure of completeness used to
            // decide whether a main-database record should be overwritten. The DR and OTCH
            // formatting must match what GetIdPersona expects in the main database.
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
                // The person is located in the main database by surname, name, patronymic and
                // birth date, not by IDPERSONA. Identifiers from the additional database are not
                // carried across.
                String sIdPers = DBfunc.GetIdPersona(DBmain, 
                        rsAdd.getString("FAM"), 
                        rsAdd.getString("IMIA"), 
                        rsAdd.getString("OTCH"), 
                        rsAdd.getString("DR")
                );
                // An empty or null id stops nothing immediately: the failure is logged, the method
                // result becomes false, and the loop goes on with the remaining records.
                if(!"".equals(sIdPers) && sIdPers != null)
                {
                    System.out.println(sShifr + " sIdUnion=" + sIdUnion);
                    stTmp = DBmain.prepareStatement("Select count(1) From T_" + sShifr + " " 
                        + "Where IDUNION = ? "
                        + "and IDPERSONA = ?"
                    );
                    stTmp.setString(1, sIdUnion);
                    stTmp.setObject(2, sIdPers);

                    ResultSet rsTmp = stTmp.executeQuery();
                    // A count query always returns exactly one row, so next() is not checked here.
                    rsTmp.next();
                    int nCount = rsTmp.getInt(1);
                    rsTmp.close();
                    stTmp.close();

                    String sIdUpdate = "";
                    // A record already in the main table is replaced only when its concatenated
                    // text is strictly shorter than the incoming text. For example, a main record
                    // with 40 characters gives way to an incoming one with 55, but not to one with
                    // 40 or 30. If several shorter matches exist, only the first row returned is
                    // updated.
                    if(nCount > 0)
                    {
                        System.out.println(sShifr + " 22");
                        // This length expression must list the same columns in the same order as
                        // T_TEXT in the source query. Otherwise the two lengths measure different
                        // text and the comparison no longer means "less complete".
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
                        String s = rsAdd.getString("T_TEXT");
                        stTmp.setString(ParamIndex++, s);

                        rsTmp = stTmp.executeQuery();
                        if(rsTmp.next()) sIdUpdate = rsTmp.getString("ID");


                        rsTmp.close();
                        stTmp.close();
                    }
                    
                    // When nCount is above zero but no main record is shorter, sIdUpdate stays
                    // empty and bExecute stays false. The additional record is then skipped
                    // without any log entry.
                    boolean bExecute = false;
                    if(nCount == 0)
                    {
                        System.out.println("Добавляется запись в T_" + sShifr + "=" 
                            + rsAdd.getString("FAM") 
                            + rsAdd.getString("IMIA") 
                            + rsAdd.getString("OTCH") 
                            + rsAdd.getString("DR"));
                        bExecute = true;

                        // NUMPP is always written as 0 on insert. Of the 34 placeholders, the
                        // first two are IDUNION and IDPERSONA and the remaining 32 follow the data
                        // columns from NUMOKR to PRIM.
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

                        // The update also overwrites DATE_ADD and USER_ADD with the values from
                        // the additional database.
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
                    // The insert and the update bind the same columns in the same order, so one
                    // binding sequence serves both. The insert's leading IDUNION parameter is
                    // bound only when sIdUpdate is empty, and the update's trailing ID parameter
                    // is bound only when it is not. Adding a column to one statement means adding
                    // it to the other and to this sequence at the same position.
                    if(bExecute)
                    {
                        int ParamIndex = 1;
                        // This condition selects the insert path and must stay the exact opposite
                        // of the check before the final ID binding.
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
                        // Dates are read with getDate, which keeps only the date part of DATEDOC,
                        // DATE_ADD and DATE_EDIT.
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
        // This is true only when every person was identified and no SQL exception occurred.
        // Records skipped because the main copy was at least as long do not affect the result.
        return bContinue;
    }
}
