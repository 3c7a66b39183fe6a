-- Загружаемая база одного кандидата (поверх kdDB.sql): родственник, 189, образование, судимость,
-- декларации кандидата и родственника со строками, подписант 305, доверенное лицо с вложением
INSERT INTO PERSONA (IDPERSONA, FAM, IMIA, OTCH, DATEROJ, POL, INN) VALUES ('c1', 'Сидоров', 'Сидор', 'Сидорович', DATE '1975-03-04', 1, '771234567890');
INSERT INTO PERSONA_RO (IDPERSONARO, IDPERSONA, VIDRO, FAM, IMIA, OTCH, DATEROJ) VALUES ('r1', 'c1', 'супруга', 'Сидорова', 'Анна', 'Петровна', DATE '1978-01-02');
INSERT INTO T_189 (IDUNION, NUMPP, IDPERSONA, NUMOKR, NAMEOKR) VALUES ('1', 1, 'c1', '5', 'Пятый округ');
INSERT INTO PERSONA_OBR (IDPERSONA, IDUNION, SHIFROBJ, NAMEORG, YEARENDOBR, NUMPP) VALUES ('c1', '1', '189', 'Университет', '1997', 1);
INSERT INTO PERSONA_SUDIM (IDPERSONA, IDUNION, SHIFROBJ, TEXTSUDIM, TYPEOFF, DATEOFF, NUMPP) VALUES ('c1', '1', '189', 'ст. 158', 'погашена', DATE '2001-01-01', 1);
INSERT INTO T_DI (IDDI, IDPERSONA, IDPERSONARO, IDUNION, SUMYEARS) VALUES (1, 'c1', NULL, '1', '100000'), (2, 'c1', 'r1', '1', '5000');
INSERT INTO T_331 (IDDI, NUMPP, NAMEDI, SUMDI) VALUES (1, 1, 'заработная плата', '100000'), (2, 1, 'пенсия', '5000');
INSERT INTO T_332 (IDDI, NUMPP, NAMEDI) VALUES (1, 1, 'квартира');
INSERT INTO T_337 (IDDI, NUMPP, NAMEDI) VALUES (1, 1, 'доля в уставном капитале');
INSERT INTO T_305 (IDUNION, NUMPP, FAM, IMIA, OTCH, DATEROJ, DOLJ) VALUES ('1', 1, 'Подписантов', 'Павел', 'Павлович', DATE '1960-06-07', 'председатель');
INSERT INTO T_DOVERUPOL (ID, IDUNION, NUMPP, SHIFR, IDPERSONA, FAM, IMIA, OTCH, DATEROJ, NUMDOVERUPOL) VALUES (1, '1', 1, '29', 'c1', 'Довереннов', 'Дмитрий', 'Дмитриевич', DATE '1980-08-09', 1);
INSERT INTO ATTACH_DOCS (IDATTACH, IDUNION, IDPERSONA, IDDOVERUPOL, IDDOC, SHIFROBJ, NUMPP) VALUES ('a1', '1', 'c1', '1', '1', '29', 1);
INSERT INTO ATTACH_IMAGE (IDATTACH, IMAGEDOC, FILEEXT, FILENAME) VALUES ('a1', X'0102030405', 'jpg', 'доверенность');
