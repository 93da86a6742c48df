/*
 * Static-only bridge to native sky-data routines, plus the integer codes those routines take and
 * return. Language codes run from 0 to 8. Solar system bodies use a small index from 0 to 10.
 * Natural moons use a three-digit number whose hundreds digit is the parent body's index. Catalog
 * numbers are longs whose top byte holds a catalog code. The native methods have no Java bodies,
 * so their behaviour is set outside this class, which keeps no state of its own.
 */
package com.norvelin.skysafari;

//Things that deal directly with the data, such as properties.
public class SkyData {
	/**
	 * Language is exchanged as one of the SKY_LANGUAGE_ codes below, as a plain int rather than an
	 * enum, so the Java side does no range check before the native call.
	 */
	public static native int getSkyLanguage();
	public static native void setSkyLanguage(int lang);
	/**
	 * These lookups return only a success flag, so any star identity or data can only come back
	 * through the caller-allocated SkyObjectID or DoubleStar argument.
	 */
	public static native boolean getVariableStar(int VarStarNum, SkyObjectID skyObjectID);
	public static native boolean getDoubleStar(int DblStarNum, SkyObjectID skyObjectID);
	public static native boolean getDoubleStarData(int DblStarNum, DoubleStar DoubleStarData);
	/**
	 * Both satellite-frequency calls take a file path string and return an int whose meaning is
	 * decided entirely on the native side.
	 */
	public static native int updateSatelliteFrequencyData(String Path);
	public static native int readSatelliteFrequencyData(String Path);
	
	public static final int SKY_LANGUAGE_ENGLISH  =   0;
	public static final int SKY_LANGUAGE_SPANISH  =   1;
	public static final int SKY_LANGUAGE_FRENCH   =   2;
	public static final int SKY_LANGUAGE_GERMAN   =   3;
	public static final int SKY_LANGUAGE_ITALIAN  =   4;
	public static final int SKY_LANGUAGE_RUSSIAN  =   5;
	public static final int SKY_LANGUAGE_JAPANESE =   6;
	public static final int SKY_LANGUAGE_KOREAN   =   7;
	public static final int SKY_LANGUAGE_PORTUGUESE = 8;
	/**
	 * The maximum equals the last code, Portuguese at 8, so it is an inclusive bound. There are
	 * MAX + 1 = 9 languages, and a loop over them needs <= rather than <.
	 */
	public static final int SKY_LANGUAGE__MAX__   =   8;
	/**
	 * Body indices run outward from the Sun, with Earth at 3, and MOON_IDX continues the sequence
	 * at 10. These small indices are distinct from the three-digit moon numbers further down,
	 * where Earth's Moon is 301, not 10.
	 */
	public static final int SUN     =  	0;
	public static final int MERCURY =	1;
	public static final int VENUS   = 	2;
	public static final int EARTH   = 	3;
	public static final int MARS    = 	4;
	public static final int JUPITER = 	5;
	public static final int SATURN  = 	6;
	public static final int URANUS  = 	7;
	public static final int NEPTUNE = 	8;
	public static final int PLUTO   = 	9;
	public static final int MOON_IDX=        10;
	public static final int VARIABLESTARNUM = 115;
	public static final int DOUBLESTARNUM   = 147;
	/**
	 * Catalog codes 50 to 53 are not used as plain numbers. MESSIER_NUM and CALDWELL_NUM shift a
	 * code into the top 8 bits of a long catalog number.
	 */
	public static final long CATALOG_MESSIER     =(  50L);
	public static final long CATALOG_NGC         =(  51L);
	public static final long CATALOG_IC          =(  52L);
	public static final long CATALOG_CALDWELL    =(  53L);
	/**
	 * Packs a catalog code and an object number into one long: the code is shifted left 56 bits
	 * and OR'd with N. For example, MESSIER_NUM(31) = (50 << 56) | 31 = 0x320000000000001F, since
	 * 50 is 0x32. Because OR is used, N must be non-negative and below 2^56; a negative N sets
	 * every high bit and erases the catalog code.
	 */
	public static long MESSIER_NUM(long N){return ((CATALOG_MESSIER<<56)|(N));}
	/**
	 * Same packing with code 53 (0x35): CALDWELL_NUM(5) = 0x3500000000000005.
	 */
	public static long  CALDWELL_NUM(long N){return ((CATALOG_CALDWELL<<56)|(N));}
	/**
	 * The parsers return catalog numbers as longs, the same type the *_NUM helpers build, and
	 * catalogNumberToString takes that type back to text.
	 */
	public static native long stringToCatalogNumber(String pString) ;
	public static native long stringToStarCatalogNumber(String pString, long defCat) ;
	public static native long stringToDeepSkyCatalogNumber(String pString, long defCat);
	public static native String catalogNumberToString(long catalogNumber, boolean catalogCode) ;

	/**
	 * A moon number is the parent index times 100 plus a running number. Jupiter is index 5, so IO
	 * is 5*100 + 1, and Jupiter's moons run from 501 to 567 here with no gaps.
	 */
	public static final int IO         = 501;
	public static final int EUROPA     = 502;
	public static final int GANYMEDE   = 503;
	public static final int CALLISTO   = 504;
	public static final int AMALTHEA   = 505;
	public static final int HIMALIA    = 506;
	public static final int ELARA      = 507;
	public static final int PASIPHAE   = 508;
	public static final int SINOPE     = 509;
	public static final int LYSITHEA   = 510;
	public static final int CARME      = 511;
	public static final int ANANKE     = 512;
	public static final int LEDA       = 513;
	public static final int THEBE      = 514;
	public static final int ADRASTEA   = 515;
	public static final int METIS      = 516;
	public static final int CALLIRRHOE = 517;
	public static final int THEMISTO   = 518;
	public static final int MEGACLITE  = 519;
	public static final int TAYGETE    = 520;
	public static final int CHALDENE   = 521;
	public static final int HARPALYKE  = 522;
	public static final int KALYKE     = 523;
	public static final int IOCASTE    = 524;
	public static final int ERINOME    = 525;
	public static final int ISONOE     = 526;
	public static final int PRAXIDIKE  = 527;
	public static final int AUTONOE    = 528;
	public static final int THYONE     = 529;
	public static final int HERMIPPE   = 530;
	public static final int AITNE      = 531;
	public static final int EURYDOME   = 532;
	public static final int EUANTHE    = 533;
	public static final int EUPORIE    = 534;
	public static final int ORTHOSIE   = 535;
	public static final int SPONDE     = 536;
	public static final int KALE       = 537;
	public static final int PASITHEE   = 538;
	public static final int HEGEMONE   = 539;
	public static final int MNEME      = 540;
	public static final int AOEDE      = 541;
	public static final int THELXINOE  = 542;
	public static final int ARCHE      = 543;
	public static final int KALLICHORE = 544;
	public static final int HELIKE     = 545;
	public static final int CARPO      = 546;
	public static final int EUKELADE   = 547;
	public static final int CYLLENE    = 548;
	public static final int KORE       = 549;
	public static final int HERSE      = 550;
	public static final int S2010J1    = 551;
	public static final int S2010J2    = 552;
	public static final int DIA        = 553;
	public static final int S2003J2    = 554;
	public static final int S2003J3    = 555;
	public static final int S2003J4    = 556;
	public static final int S2003J5    = 557;
	public static final int S2003J9    = 558;
	public static final int S2003J10   = 559;
	public static final int S2003J12   = 560;
	public static final int S2003J15   = 561;
	public static final int S2003J16   = 562;
	public static final int S2003J18   = 563;
	public static final int S2003J19   = 564;
	public static final int S2003J23   = 565;
	public static final int S2011J1    = 566;
	public static final int S2011J2    = 567;
	
	/**
	 * Saturn's moons use 6xx, since Saturn is index 6. Values run from 601 to 662 but skip 649,
	 * and 657 is declared before 654 to 656, so neither source order nor contiguity can be assumed
	 * when iterating.
	 */
	public static final int MIMAS     = 601;
	public static final int ENCELADUS = 602;
	public static final int TETHYS    = 603;
	public static final int DIONE     = 604;
	public static final int RHEA      = 605;
	public static final int TITAN     = 606;
	public static final int HYPERION  = 607;
	public static final int IAPETUS   = 608;
	public static final int PHOEBE    = 609;
	public static final int JANUS     = 610;
	public static final int EPIMETHEUS= 611;
	public static final int HELENE    = 612;
	public static final int TELESTO   = 613;
	public static final int CALYPSO   = 614;
	public static final int ATLAS     = 615;
	public static final int PROMETHEUS= 616;
	public static final int PANDORA   = 617;
	public static final int PAN       = 618;
	public static final int YMIR      = 619;
	public static final int PAALIAQ   = 620;
	public static final int TARVOS    = 621;
	public static final int IJIRAQ    = 622;
	public static final int SUTTUNGR  = 623;
	public static final int KIVIUQ    = 624;
	public static final int MUNDILFARI= 625;
	public static final int ALBIORIX  = 626;
	public static final int SKATHI    = 627;
	public static final int ERRIAPUS  = 628;
	public static final int SIARNAQ   = 629;
	public static final int THRYMR    = 630;
	public static final int NARVI     = 631;
	public static final int METHONE   = 632;
	public static final int PALLENE   = 633;
	public static final int POLYDEUCES= 634;
	public static final int DAPHNIS   = 635;
	public static final int AEGIR     = 636;
	public static final int BEBHIONN  = 637;
	public static final int BERGELMIR = 638;
	public static final int BESTLA    = 639;
	public static final int FARBAUTI  = 640;
	public static final int FENRIR    = 641;
	public static final int FORNJOT   = 642;
	public static final int HATI      = 643;
	public static final int HYROKKIN  = 644;
	public static final int KARI      = 645;
	public static final int LOGE      = 646;
	public static final int SKOLL     = 647;
	public static final int SURTUR    = 648;
	public static final int JARNSAXA  = 650;
	public static final int GREIP     = 651;
	public static final int TARQEQ    = 652;
	public static final int AEGAEON   = 653;
	public static final int S2004S17  = 657;
	public static final int S2004S7   = 654;
	public static final int S2004S12  = 655;
	public static final int S2004S13  = 656;
	public static final int S2006S1   = 658;
	public static final int S2006S3   = 659;
	public static final int S2007S2	  = 660;
	public static final int S2007S3   = 661;
	public static final int S2009S1   = 662;
	
	/**
	 * Uranus moons cover 701 to 727 with no gaps, but they are declared out of numeric order
	 * (MIRANDA 705 first, CORDELIA and OPHELIA near the end), so list order does not match value
	 * order.
	 */
	public static final int MIRANDA   = 705;	
	public static final int ARIEL     = 701;
	public static final int UMBRIEL   = 702;
	public static final int TITANIA   = 703;
	public static final int OBERON    = 704;
	public static final int BIANCA    = 708;
	public static final int CRESSIDA  = 709;
	public static final int DESDEMONIA= 710;
	public static final int JULIET    = 711;
	public static final int PORTIA    = 712;
	public static final int ROSALIND  = 713;
	public static final int BELINDA   = 714;
	public static final int PUCK      = 715;
	public static final int CALIBAN   = 716;	
	public static final int SYCORAX   = 717;
	public static final int PROSPERO  = 718;
	public static final int SETEBOS   = 719;
	public static final int STEPHANO  = 720;
	public static final int TRINCULO  = 721;
	public static final int FRANCISCO = 722;
	public static final int MARGARET  = 723;
	public static final int FERDINAND = 724;
	public static final int PERDITA   = 725;
	public static final int MAB       = 726;
	public static final int CORDELIA  = 706;
	public static final int OPHELIA   = 707;
	public static final int CUPID     = 727; 
	
	/**
	 * Neptune's moons take 801 to 814. The 9xx entries after them belong to index 9 (Pluto), with
	 * CHARON at 901 listed last.
	 */
	public static final int TRITON              = 801;
	public static final int NEREID              = 802;    
	public static final int NAIAD               = 803;     
	public static final int THALASSA            = 804;     
	public static final int DESPINA             = 805;     
	public static final int GALATEA             = 806;     
	public static final int LARISSA             = 807;
	public static final int PROTEUS             = 808;     
	public static final int HALIMEDE            = 809;     
	public static final int PSAMATHE            = 810;     
	public static final int SAO                 = 811;
	public static final int LAOMEDEIA           = 812;      
	public static final int NESO                = 813;
	public static final int S2004N1             = 814;
	public static final int NIX                 = 902;
	public static final int HYDRA               = 903;
	public static final int KERBEROS            = 904;
	public static final int STYX                = 905;
	public static final int CHARON              = 901;
	
	/**
	 * Mars moons use 4xx and Earth's Moon uses 301, matching MARS = 4 and EARTH = 3 above. Use
	 * MOON for this numbering and MOON_IDX for the small body index.
	 */
	public static final int DEIMOS = 402;
	public static final int PHOBOS = 401;
	public static final int MOON = 301;

	/**
	 * Each name array is passed with its own explicit count rather than relying on the array
	 * length.
	 */
	public static native boolean updateSkyObjectIDWithNames(SkyObjectID tsoid, String[] NameStr, int numNames,  String[] NameStrSecond, int numNamesSecond);
	public static native boolean updateSkyObjectID(SkyObjectID tsoid);
	/**
	 * These two calls convert in opposite directions between a one-character data type code and
	 * its string form.
	 */
	public static native char getDataTypeCode(String DataTypeStr);
	public static native String getDataTypeString(char DataTypeCode);
	/**
	 * Takes a long catalog number, the same type that MESSIER_NUM and CALDWELL_NUM produce, and
	 * returns an identifier object rather than a status.
	 */
	public static native SkyObjectID getPlanetID(long catalogNumber);
}
