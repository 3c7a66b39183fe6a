/*
 * Validates one field of the form for authorised representatives and trusted persons. The field
 * values come as strings, indexed like frameFunctions.sMasNameFields. A field is required if the
 * restrictions for the union's election and the list code say so, and each field's case can force
 * or override that. An empty value gives a message only if the field is required. A filled value
 * is checked against letter patterns, strict dates, the kind of document's masks, or the reference
 * tables for RF subjects and countries. CONTROLRULEFIO separately tidies a name's spacing and
 * capital letters.
 */
package kdFuncLbr;

import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks of the fields of the form of authorised representatives and trusted persons. A field is
 * required when the field restrictions of the union's election and list code mark it; surname, first
 * name, birth date and the RF subject of a regional branch always are.
 */
public class ControlShifrFields {
    private DBfunctions DBfunc = new DBfunctions();

    /**
     * Checks field nNumField (numbered as frameFunctions.sMasNameFields) of sMasFields: "" when its
     * value is acceptable, else one message naming the field.
     */
    public String ControlShifrFields(String[] sMasFields, String sShifr, int nNumField, Connection DBConn, String sIDUnion) {
        String sNameField = frameFunctions.sMasNameFields[nNumField];
        // Values are trimmed, and a name not in the list gives "".
        String sValue = GetValue(sMasFields, sNameField);
        String sVidDoc = GetValue(sMasFields, "textAreaVidDoc");
        // The flag is true unless the checkbox value is exactly "0", so a missing checkbox value
        // counts as an address in the RF.
        boolean bRF = !"0".equals(GetValue(sMasFields, "chckbxRF"));
        String sIdVib = DBfunc.f_GetValue(DBConn, "Select IDVBR From T_UNION Where IDUNION = ?", sIDUnion);
        // The restriction array is indexed the same way as sMasNameFields, and the field is
        // required when its sPrNotNull is "1".
        boolean bNotNull = "1".equals(new clFieldRestrict().f_InitFieldsRestrict(DBConn, sIdVib, sShifr)[nNumField].sPrNotNull);
        String sLabel;

        switch (sNameField) {
            case "textFieldFam": sLabel = "Фамилия"; bNotNull = true; break;
            case "textFieldImia": sLabel = "Имя"; bNotNull = true; break;
            case "textFieldOtch": sLabel = "Отчество"; break;
            case "dateChooserDR": sLabel = "Дата рождения"; bNotNull = true; break;
            case "ftfNumPP": sLabel = "Номер в списке"; break;
            case "cmbSubjRF": sLabel = "Субъект РФ"; bNotNull = true; break;
            case "textAreaNameRegOtd": sLabel = "Региональное отделение"; break;
            case "textFieldTlf": sLabel = "Телефон"; break;
            case "textAreaMestoRab": sLabel = "Место работы"; break;
            case "textAreaDolj": sLabel = "Должность, род занятий"; break;
            case "cmbGosMun": sLabel = "Находится на государственной/муниципальной службе"; break;
            case "textAreaPoln": sLabel = "Объем полномочий"; break;
            // незаполненный документ допустим, если он не обязателен и другие его поля пусты
            case "textAreaVidDoc": sLabel = "Вид документа"; bNotNull = bNotNull || !"".equals(GetValue(sMasFields, "ftfSerDoc"))
                    || !"".equals(GetValue(sMasFields, "ftfNumDoc")) || !"".equals(GetValue(sMasFields, "dateChooserDateDoc"))
                    || !"".equals(GetValue(sMasFields, "textAreaOrgDoc")) || !"".equals(GetValue(sMasFields, "textFieldCodeOrg")); break;
            // Series and number are checked only once a kind of document is given. The series is
            // required only when that kind has a series mask.
            case "ftfSerDoc": if ("".equals(sVidDoc)) return "";
                sLabel = "Серия"; bNotNull = !"".equals(DBfunc.GetMaskSerDoc(DBConn, sVidDoc)); break;
            case "ftfNumDoc": if ("".equals(sVidDoc)) return "";
                sLabel = "Номер"; bNotNull = true; break;
            case "dateChooserDateDoc": sLabel = "Дата выдачи"; break;
            // The issuing body is required as soon as a kind of document is given.
            case "textAreaOrgDoc": sLabel = "Кем выдан"; bNotNull = bNotNull || !"".equals(sVidDoc); break;
            // адрес в РФ: код субъекта; иначе страна, без которой иностранный адрес не указан
            case "textFieldCountry": if (bRF) return "";
                sLabel = "Страна"; bNotNull = true; break;
            case "textFieldSubjRF": if (!bRF) return "";
                sLabel = "Код субъекта РФ"; break;
            case "textAreaNekonfAdr": sLabel = "Субъект РФ, район, город, иной населённый пункт"; break;
            case "textAreaKonfAdr": sLabel = "Улица, дом, корпус, строение, квартира"; break;
            // Fields not listed above are not checked.
            default: return "";
        }

        // Emptiness is judged after trimming, so a value of only spaces counts as empty.
        if ("".equals(sValue)) return bNotNull ? "Не заполнено поле \"" + sLabel + "\"" : "";

        switch (sNameField) {
            case "textFieldFam": case "textFieldImia": case "textFieldOtch":
                // Each part is made of Cyrillic or Latin letters, with parts joined by spaces,
                // apostrophes or hyphens. "Анна-Мария" passes, while "Анна2" and "-Анна" fail.
                if (!sValue.matches("[А-Яа-яЁёA-Za-z]+([ '-]+[А-Яа-яЁёA-Za-z]+)*"))
                    return "Поле \"" + sLabel + "\" содержит недопустимые символы";
                break;
            case "dateChooserDR": case "dateChooserDateDoc":
                SimpleDateFormat formatDate = new SimpleDateFormat("dd.MM.yyyy");
                // Strict parsing rejects impossible dates such as 31.02.2000 instead of rolling
                // them over.
                formatDate.setLenient(false);
                try {
                    Date dDate = formatDate.parse(sValue);
                    // parse accepts a valid beginning followed by extra text, such as
                    // "05.03.1975x", and single-digit parts. The pattern rejects both.
                    if (!sValue.matches("\\d{2}\\.\\d{2}\\.\\d{4}")) throw new ParseException(sValue, 0);
                    if (dDate.after(new Date())) return "Поле \"" + sLabel + "\": дата позже текущей";
                    String sDR = GetValue(sMasFields, "dateChooserDR");
                    // The issue date is compared with the birth date only when that date is well
                    // formed. An issue date of 01.01.1970 with a birth date of 06.05.1970 is
                    // rejected.
                    if ("dateChooserDateDoc".equals(sNameField) && sDR.matches("\\d{2}\\.\\d{2}\\.\\d{4}") && dDate.before(formatDate.parse(sDR)))
                        return "Поле \"" + sLabel + "\": дата раньше даты рождения";
                } catch (ParseException e) {
                    return "Поле \"" + sLabel + "\": дата не в формате дд.мм.гггг";
                }
                break;
            case "ftfSerDoc": case "ftfNumDoc":
                String sMask = "ftfSerDoc".equals(sNameField) ? DBfunc.GetMaskSerDoc(DBConn, sVidDoc) : DBfunc.GetMaskNumDoc(DBConn, sVidDoc);
                if (!MaskDocFormatter.f_FitsMask(sValue, sMask, false))
                    return "Поле \"" + sLabel + "\" не соответствует виду документа (" + sMask + ")";
                break;
            case "ftfNumPP":
                // One to three digits, at least 1: "0" and "1000" fail, "007" passes.
                if (!sValue.matches("[0-9]{1,3}") || Integer.parseInt(sValue) < 1)
                    return "Поле \"" + sLabel + "\": число от 1 до 999";
                break;
            case "cmbSubjRF": case "textFieldSubjRF":
                // The combo value is looked up by subject name, the text field by subject code. A
                // lookup that returns "" means no match.
                if ("".equals(DBfunc.f_GetValue(DBConn, "Select CODESUBJ From SPR_SUBJRF Where " + ("cmbSubjRF".equals(sNameField) ? "NAMESUBJ" : "CODESUBJ") + " = ?", sValue)))
                    return "Поле \"" + sLabel + "\": \"" + sValue + "\" нет в справочнике субъектов РФ";
                break;
            case "textFieldCountry":
                if ("".equals(DBfunc.GetIdStateFromName(DBConn, sValue)))
                    return "Поле \"" + sLabel + "\": \"" + sValue + "\" нет в справочнике стран";
                break;
        }
        return "";
    }

    /*Значение поля по имени*/
    private String GetValue(String[] sMasFields, String sNameField) {
        // Unknown names give index -1 and are treated as empty, just like null values.
        int nNumField = java.util.Arrays.asList(frameFunctions.sMasNameFields).indexOf(sNameField);
        if (nNumField < 0 || sMasFields[nNumField] == null) return "";
        return sMasFields[nNumField].trim();
    }

    /*Правило написания фамилии, имени, отчества: без лишних пробелов, каждая часть с заглавной буквы*/
    public void CONTROLRULEFIO(String sIn, StringBuilder sOut) {
        sOut.setLength(0);
        // Null counts as "". For example, "  анна   - мария " is trimmed and its spaces collapsed,
        // the spaces around the hyphen are dropped, it is lowered to "анна-мария", and the loop
        // below turns it into "Анна-Мария".
        String sText = sIn == null ? "" : sIn.trim().replaceAll("\\s+", " ").replaceAll(" ?- ?", "-").toLowerCase();
        for (int i = 0; i < sText.length(); i++) {
            // A letter is capitalised at the start and after a space or hyphen. Every other letter
            // stays lower case.
            boolean bFirst = i == 0 || sText.charAt(i - 1) == ' ' || sText.charAt(i - 1) == '-';
            sOut.append(bFirst ? Character.toUpperCase(sText.charAt(i)) : sText.charAt(i));
        }
    }
}
