/*
 * Runs the library's checks against an in-memory H2 database built from the shipped script, with a
 * fresh database before each test. The test of list code 17's field checks builds a complete
 * record, expects no message for any field name, then spoils one field at a time and expects its
 * message. Other tests cover name normalisation, the look-up of a person, the copy of detail rows
 * between two databases, and the field restrictions of the shipped rows.
 */
package kdFuncLbr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The library's rules on a database made from the shipped script alone. */
public class kdFuncLbrTest {
    /**
     * Raised on each call of NewDB, so each connection opens an in-memory database of its own name
     * and no tables are shared between tests.
     */
    private static int nDB = 0;
    private Connection DBConn;
    private frameFunctions frameFunc = new frameFunctions();
    private ControlShifrFields CntrlShifr = new ControlShifrFields();

    /*Новая база из поставляемого скрипта, автофиксация выключена, как в программе*/
    public static Connection NewDB() throws Exception {
        Connection DBConn = DriverManager.getConnection("jdbc:h2:mem:kd" + (nDB++));
        // The shipped script supplies the tables and the reference rows that the expected messages
        // and the restriction values below depend on.
        DBConn.createStatement().execute("RUNSCRIPT FROM 'classpath:/kdFuncLbr/kdDB.sql'");
        // Autocommit is switched off only after the script, so the script's rows are committed.
        // The rows written by the tests stay uncommitted but are visible on the same connection.
        DBConn.setAutoCommit(false);
        return DBConn;
    }

    private int Count(Connection DBConn, String sSQL) throws Exception {
        // Reads the first column of the first row; every query passed here is a count(*), which
        // always returns one row.
        ResultSet rs = DBConn.createStatement().executeQuery(sSQL);
        rs.next();
        return rs.getInt(1);
    }

    @Before
    public void setUp() throws Exception {
        DBConn = NewDB();
    }

    /*Полностью заполненная запись шифра 17*/
    private String[] CompleteRecord() {
        // Fifty-five empty slots, more than the highest field number 31. A name that code 17 lacks
        // maps to 0, so its value would land in slot 0.
        String[] sMasFields = new String[55];
        Arrays.fill(sMasFields, "");
        String[][] sValues = {{"textFieldFam", "Иванов"}, {"textFieldImia", "Иван"}, {"textFieldOtch", "Иванович"},
            {"dateChooserDR", "01.02.1980"}, {"ftfNumPP", "1"}, {"textAreaVidDoc", "Паспорт гражданина Российской Федерации"},
            {"ftfSerDoc", "45 10"}, {"ftfNumDoc", "123456"}, {"dateChooserDateDoc", "05.03.2005"}, {"textAreaOrgDoc", "ОВД"},
            {"chckbxRF", "1"}, {"textFieldCountry", "Россия"}, {"textFieldSubjRF", "77"}, {"textAreaPoln", "вести агитацию"}};
        for (String[] sValue : sValues) sMasFields[frameFunc.GetNumFieldByName_17(sValue[0])] = sValue[1];
        return sMasFields;
    }

    private String Control(String[] sMasFields, String sNameField) {
        // Checks a single field, given by its number for code 17, against the whole record.
        return CntrlShifr.ControlShifrFields(sMasFields, "17", frameFunc.GetNumFieldByName_17(sNameField), DBConn, "1");
    }

    @Test
    public void controlShifrFields() {
        String[] sMasFields = CompleteRecord();
        // Also covers "" and cmbSubjRF, which both map to field 0; each must give "" on the
        // complete record.
        for (String sName : frameFunctions.sMasNameFields) assertEquals(sName, "", Control(sMasFields, sName));

        // Each step keeps the earlier changes, so each assertion checks only the field just
        // changed.
        sMasFields[frameFunc.GetNumFieldByName_17("ftfNumPP")] = "";
        assertEquals("Не заполнено поле \"Номер в списке\"", Control(sMasFields, "ftfNumPP"));
        sMasFields[frameFunc.GetNumFieldByName_17("textFieldImia")] = "Иван2";
        assertEquals("Поле \"Имя\" содержит недопустимые символы", Control(sMasFields, "textFieldImia"));
        sMasFields[frameFunc.GetNumFieldByName_17("dateChooserDR")] = "01.02.2999";
        assertEquals("Поле \"Дата рождения\": дата позже текущей", Control(sMasFields, "dateChooserDR"));
        sMasFields[frameFunc.GetNumFieldByName_17("ftfSerDoc")] = "4510";
        // "4510" has 4 characters against the 5 of the mask "## ##", so the whole value does not
        // fit.
        assertEquals("Поле \"Серия\" не соответствует виду документа (## ##)", Control(sMasFields, "ftfSerDoc"));
        sMasFields[frameFunc.GetNumFieldByName_17("chckbxRF")] = "0";
        sMasFields[frameFunc.GetNumFieldByName_17("textFieldCountry")] = "Атлантида";
        assertEquals("Поле \"Страна\": \"Атлантида\" нет в справочнике стран", Control(sMasFields, "textFieldCountry"));
        // у иностранного адреса код субъекта не проверяется
        assertEquals("", Control(sMasFields, "textFieldSubjRF"));
    }

    @Test
    public void controlRuleFIO() {
        StringBuilder sOut = new StringBuilder();
        CntrlShifr.CONTROLRULEFIO("  мамин -  сибиряк  ", sOut);
        assertEquals("Мамин-Сибиряк", sOut.toString());
        // The same builder is reused, and the assertion sees only the new result, so the output
        // replaces its old content.
        CntrlShifr.CONTROLRULEFIO("ИВАН   петрович", sOut);
        assertEquals("Иван Петрович", sOut.toString());
    }

    @Test
    public void getIdPersona() throws Exception {
        // OTCH is null and the look-up passes "" for the patronymic. Names are compared trimmed
        // and upper-cased, and the date as dd.MM.yyyy, so 06.05.1970 matches and 07.05.1970 does
        // not.
        DBConn.createStatement().execute("Insert Into PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ) values ('p1', 'Петров', 'Пётр', null, DATE '1970-05-06')");
        DBfunctions DBfunc = new DBfunctions();
        assertEquals("p1", DBfunc.GetIdPersona(DBConn, "ПЕТРОВ", "пётр", "", "06.05.1970"));
        assertEquals("", DBfunc.GetIdPersona(DBConn, "Петров", "Пётр", "", "07.05.1970"));
    }

    @Test
    public void copyFromOtherDB() throws Exception {
        Connection DBadd = NewDB();
        // Declaration 8 must not be copied: the count of all T_332 rows below stays at 1.
        DBadd.createStatement().execute("Insert Into T_332 (IDDI, NUMPP, NAMEDI) values (7, 1, 'квартира'), (8, 1, 'чужая')");
        DBadd.createStatement().execute("Insert Into T_337 (IDDI, NUMPP, NAMEDI) values (7, 1, 'доля')");
        kdService Service = new kdService();
        assertTrue(Service.CopyFromOtherDB(DBConn, DBadd, "332", "3", "7"));
        // The second copy first deletes the rows under declaration 3, so one copy is left.
        assertTrue(Service.CopyFromOtherDB(DBConn, DBadd, "332", "3", "7"));
        assertEquals(1, Count(DBConn, "Select count(*) From T_332 Where IDDI = 3 and NAMEDI = 'квартира'"));
        assertEquals(1, Count(DBConn, "Select count(*) From T_332"));
        assertEquals(1, Count(DBConn, "Select count(*) From T_337 Where IDDI = 3 and NAMEDI = 'доля'"));
        // CopyFromOtherDB returns false only from its SQLException branch, so the statements for
        // T_999 are expected to fail.
        assertEquals(false, Service.CopyFromOtherDB(DBConn, DBadd, "999", "3", "7"));
    }

    @Test
    public void fieldsRestrictOfShippedRows() {
        clFieldRestrict.FieldsRestrict[] arr = new clFieldRestrict().f_InitFieldsRestrict(DBConn, "1", "203");
        assertTrue(arr.length >= 32);
        // Index 31 is textAreaNameRegOtd, index 28 is textAreaPoln, and index 27 is textFieldTlf
        // in sMasNameFields.
        assertEquals("1", arr[31].sPrNotNull);
        assertEquals("0", arr[28].sPrNotNull);
        assertEquals("1", new clFieldRestrict().f_InitFieldsRestrict(DBConn, "1", "145")[27].sPrDisable);
    }
}
