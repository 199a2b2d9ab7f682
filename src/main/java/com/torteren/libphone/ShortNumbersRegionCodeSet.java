package com.torteren.libphone;

import java.util.HashSet;
import java.util.Set;

/**
 * ShortNumbersRegionCodeSet is used to encode the set of regions which should be loaded to check a short number.
 */
public class ShortNumbersRegionCodeSet {

  /**
   * Returns a new, mutable set of two-letter uppercase region codes whose short-number metadata
   * may be loaded. Every call builds a fresh set, so a caller that adds or removes codes changes
   * only its own copy. The set is raw-typed but holds only Strings. Membership tests use
   * String.equals, so lookups are case-sensitive: "us" is not found where "US" is.
   */
  static Set getRegionCodes() {
    // The capacity of 320 leaves room for the 240 codes below without a rehash. HashMap rounds 320
    // up to a table of 512 buckets, which at the default load factor of 0.75 holds 384 entries
    // before growing. Raise the capacity if the list grows past that.
    Set rc = new HashSet(320);
    // A HashSet keeps no insertion order, so the alphabetical listing is only for reading. Adding
    // a code that is already present is silently ignored, so a duplicate line would leave the
    // set's size unchanged.
    rc.add("AC"); // ASCENSION ISLAND
    rc.add("AD"); // ANDORRA
    rc.add("AE"); // UNITED ARAB EMIRATES
    rc.add("AF"); // AFGHANISTAN
    rc.add("AG"); // ANTIGUA AND BARBUDA
    rc.add("AI"); // ANGUILLA
    rc.add("AL"); // ALBANIA
    rc.add("AM"); // ARMENIA
    rc.add("AO"); // ANGOLA
    rc.add("AR"); // ARGENTINA
    rc.add("AS"); // AMERICAN SAMOA
    rc.add("AT"); // AUSTRIA
    rc.add("AU"); // AUSTRALIA
    rc.add("AW"); // ARUBA
    rc.add("AX"); // ALAND ISLANDS
    rc.add("AZ"); // AZERBAIJAN
    rc.add("BA"); // BOSNIA AND HERZEGOVINA
    rc.add("BB"); // BARBADOS
    rc.add("BD"); // BANGLADESH
    rc.add("BE"); // BELGIUM
    rc.add("BF"); // BURKINA FASO
    rc.add("BG"); // BULGARIA
    rc.add("BH"); // BAHRAIN
    rc.add("BI"); // BURUNDI
    rc.add("BJ"); // BENIN
    rc.add("BL"); // SAINT BARTHELEMY
    rc.add("BM"); // BERMUDA
    rc.add("BN"); // BRUNEI DARUSSALAM
    rc.add("BO"); // BOLIVIA
    rc.add("BQ"); // BONAIRE, SINT EUSTATIUS AND SABA
    rc.add("BR"); // BRAZIL
    rc.add("BS"); // BAHAMAS
    rc.add("BT"); // BHUTAN
    rc.add("BW"); // BOTSWANA
    rc.add("BY"); // BELARUS
    rc.add("BZ"); // BELIZE
    rc.add("CA"); // CANADA
    rc.add("CC"); // COCOS (KEELING) ISLANDS
    rc.add("CD"); // CONGO, DEMOCRATIC REPUBLIC
    rc.add("CF"); // CENTRAL AFRICAN REPUBLIC
    rc.add("CG"); // CONGO
    rc.add("CH"); // SWITZERLAND
    rc.add("CI"); // COTE D'IVOIRE
    rc.add("CK"); // COOK ISLANDS
    rc.add("CL"); // CHILE
    rc.add("CM"); // CAMEROON
    rc.add("CN"); // CHINA
    rc.add("CO"); // COLOMBIA
    rc.add("CR"); // COSTA RICA
    rc.add("CU"); // CUBA
    rc.add("CV"); // CAPE VERDE
    rc.add("CW"); // CURACAO
    rc.add("CX"); // CHRISTMAS ISLAND
    rc.add("CY"); // CYPRUS
    rc.add("CZ"); // CZECH REPUBLIC
    rc.add("DE"); // GERMANY
    rc.add("DJ"); // DJIBOUTI
    rc.add("DK"); // DENMARK
    rc.add("DM"); // DOMINICA
    rc.add("DO"); // DOMINICAN REPUBLIC
    rc.add("DZ"); // ALGERIA
    rc.add("EC"); // ECUADOR
    rc.add("EE"); // ESTONIA
    rc.add("EG"); // EGYPT
    rc.add("EH"); // WESTERN SAHARA
    rc.add("ER"); // ERITREA
    rc.add("ES"); // SPAIN
    rc.add("ET"); // ETHIOPIA
    rc.add("FI"); // FINLAND
    rc.add("FJ"); // FIJI
    rc.add("FK"); // FALKLAND ISLANDS (MALVINAS)
    rc.add("FM"); // MICRONESIA, FEDERATED STATES OF
    rc.add("FO"); // FAROE ISLANDS
    rc.add("FR"); // FRANCE
    rc.add("GA"); // GABON
    rc.add("GB"); // UNITED KINGDOM
    rc.add("GD"); // GRENADA
    rc.add("GE"); // GEORGIA
    rc.add("GF"); // FRENCH GUIANA
    rc.add("GG"); // GUERNSEY
    rc.add("GH"); // GHANA
    rc.add("GI"); // GIBRALTAR
    rc.add("GL"); // GREENLAND
    rc.add("GM"); // GAMBIA
    rc.add("GN"); // GUINEA
    rc.add("GP"); // GUADELOUPE
    rc.add("GR"); // GREECE
    rc.add("GT"); // GUATEMALA
    rc.add("GU"); // GUAM
    rc.add("GW"); // GUINEA-BISSAU
    rc.add("GY"); // GUYANA
    rc.add("HK"); // HONG KONG
    rc.add("HN"); // HONDURAS
    rc.add("HR"); // CROATIA
    rc.add("HT"); // HAITI
    rc.add("HU"); // HUNGARY
    rc.add("ID"); // INDONESIA
    rc.add("IE"); // IRELAND
    rc.add("IL"); // ISRAEL
    rc.add("IM"); // ISLE OF MAN
    rc.add("IN"); // INDIA
    rc.add("IQ"); // IRAQ
    rc.add("IR"); // IRAN, ISLAMIC REPUBLIC OF
    rc.add("IS"); // ICELAND
    rc.add("IT"); // ITALY
    rc.add("JE"); // JERSEY
    rc.add("JM"); // JAMAICA
    rc.add("JO"); // JORDAN
    rc.add("JP"); // JAPAN
    rc.add("KE"); // KENYA
    rc.add("KG"); // KYRGYZSTAN
    rc.add("KH"); // CAMBODIA
    rc.add("KI"); // KIRIBATI
    rc.add("KM"); // COMOROS
    rc.add("KN"); // SAINT KITTS AND NEVIS
    rc.add("KP"); // KOREA, DEMOCRATIC PEOPLE'S REPUBLIC OF
    rc.add("KR"); // KOREA, REPUBLIC OF
    rc.add("KW"); // KUWAIT
    rc.add("KY"); // CAYMAN ISLANDS
    rc.add("KZ"); // KAZAKHSTAN
    rc.add("LA"); // LAO PEOPLE'S DEMOCRATIC REPUBLIC
    rc.add("LB"); // LEBANON
    rc.add("LC"); // SAINT LUCIA
    rc.add("LI"); // LIECHTENSTEIN
    rc.add("LK"); // SRI LANKA
    rc.add("LR"); // LIBERIA
    rc.add("LS"); // LESOTHO
    rc.add("LT"); // LITHUANIA
    rc.add("LU"); // LUXEMBOURG
    rc.add("LV"); // LATVIA
    rc.add("LY"); // LIBYA
    rc.add("MA"); // MOROCCO
    rc.add("MC"); // MONACO
    rc.add("MD"); // MOLDOVA, REPUBLIC OF
    rc.add("ME"); // MONTENEGRO
    rc.add("MF"); // SAINT MARTIN
    rc.add("MG"); // MADAGASCAR
    rc.add("MH"); // MARSHALL ISLANDS
    rc.add("MK"); // MACEDONIA, THE FORMER YUGOSLAV REPUBLIC OF
    rc.add("ML"); // MALI
    rc.add("MM"); // MYANMAR
    rc.add("MN"); // MONGOLIA
    rc.add("MO"); // MACAO
    rc.add("MP"); // NORTHERN MARIANA ISLANDS
    rc.add("MQ"); // MARTINIQUE
    rc.add("MR"); // MAURITANIA
    rc.add("MS"); // MONTSERRAT
    rc.add("MT"); // MALTA
    rc.add("MU"); // MAURITIUS
    rc.add("MV"); // MALDIVES
    rc.add("MW"); // MALAWI
    rc.add("MX"); // MEXICO
    rc.add("MY"); // MALAYSIA
    rc.add("MZ"); // MOZAMBIQUE
    rc.add("NA"); // NAMIBIA
    rc.add("NC"); // NEW CALEDONIA
    rc.add("NE"); // NIGER
    rc.add("NF"); // NORFOLK ISLAND
    rc.add("NG"); // NIGERIA
    rc.add("NI"); // NICARAGUA
    rc.add("NL"); // NETHERLANDS
    rc.add("NO"); // NORWAY
    rc.add("NP"); // NEPAL
    rc.add("NR"); // NAURU
    rc.add("NU"); // NIUE
    rc.add("NZ"); // NEW ZEALAND
    rc.add("OM"); // OMAN
    rc.add("PA"); // PANAMA
    rc.add("PE"); // PERU
    rc.add("PF"); // FRENCH POLYNESIA
    rc.add("PG"); // PAPUA NEW GUINEA
    rc.add("PH"); // PHILIPPINES
    rc.add("PK"); // PAKISTAN
    rc.add("PL"); // POLAND
    rc.add("PM"); // SAINT PIERRE AND MIQUELON
    // "PS" coming before "PR" breaks the alphabetical listing but does not change the resulting
    // set.
    rc.add("PS"); // PALESTINE, STATE OF
    rc.add("PR"); // PUERTO RICO
    rc.add("PT"); // PORTUGAL
    rc.add("PW"); // PALAU
    rc.add("PY"); // PARAGUAY
    rc.add("QA"); // QATAR
    rc.add("RE"); // REUNION
    rc.add("RO"); // ROMANIA
    rc.add("RS"); // SERBIA
    rc.add("RU"); // RUSSIA
    rc.add("RW"); // RWANDA
    rc.add("SA"); // SAUDI ARABIA
    rc.add("SB"); // SOLOMON ISLANDS
    rc.add("SC"); // SEYCHELLES
    rc.add("SD"); // SUDAN
    rc.add("SE"); // SWEDEN
    rc.add("SG"); // SINGAPORE
    rc.add("SH"); // SAINT HELENA, ASCENSION AND TRISTAN DA CUNHA
    rc.add("SI"); // SLOVENIA
    rc.add("SJ"); // SVALBARD AND JAN MAYEN
    rc.add("SK"); // SLOVAKIA
    rc.add("SL"); // SIERRA LEONE
    rc.add("SM"); // SAN MARINO
    rc.add("SN"); // SENEGAL
    rc.add("SO"); // SOMALIA
    rc.add("SR"); // SURINAME
    rc.add("ST"); // SAO TOME AND PRINCIPE
    rc.add("SV"); // EL SALVADOR
    rc.add("SX"); // SINT MAARTEN (DUTCH PART)
    rc.add("SY"); // SYRIAN ARAB REPUBLIC
    rc.add("SZ"); // SWAZILAND
    rc.add("TC"); // TURKS AND CAICOS ISLANDS
    rc.add("TD"); // CHAD
    rc.add("TG"); // TOGO
    rc.add("TH"); // THAILAND
    rc.add("TJ"); // TAJIKISTAN
    rc.add("TL"); // TIMOR-LESTE
    rc.add("TM"); // TURKMENISTAN
    rc.add("TN"); // TUNISIA
    rc.add("TO"); // TONGA
    rc.add("TR"); // TURKEY
    rc.add("TT"); // TRINIDAD AND TOBAGO
    rc.add("TV"); // TUVALU
    rc.add("TW"); // TAIWAN
    rc.add("TZ"); // TANZANIA, UNITED REPUBLIC OF
    rc.add("UA"); // UKRAINE
    rc.add("UG"); // UGANDA
    rc.add("US"); // UNITED STATES
    rc.add("UY"); // URUGUAY
    rc.add("UZ"); // UZBEKISTAN
    rc.add("VA"); // HOLY SEE (VATICAN CITY STATE)
    rc.add("VC"); // SAINT VINCENT AND THE GRENADINES
    rc.add("VE"); // VENEZUELA
    rc.add("VG"); // VIRGIN ISLANDS, BRITISH
    rc.add("VI"); // VIRGIN ISLANDS, U.S.
    rc.add("VN"); // VIET NAM
    rc.add("VU"); // VANUATU
    rc.add("WF"); // WALLIS AND FUTUNA
    rc.add("WS"); // SAMOA
    rc.add("XK"); // KOSOVO
    rc.add("YE"); // YEMEN
    rc.add("YT"); // MAYOTTE
    rc.add("ZA"); // SOUTH AFRICA
    rc.add("ZM"); // ZAMBIA
    rc.add("ZW"); // ZIMBABWE
    // The caller owns the returned set; nothing here keeps a reference to it.
    return rc;
  }
}
