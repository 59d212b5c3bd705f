/*
 * Defines a fixed set of cat breeds, each with an integer id and a display name, and provides
 * lookups over them ordered alphabetically by display name. At class load, VALUES is filled from
 * values() and sorted by toString(), so every position used by the static methods indexes that
 * sorted array rather than the declaration order. fromId scans VALUES to turn a stored id back
 * into a constant. getFirstLetters, getSectionForPosition and getPositionForSection share three
 * lazily built tables that group the sorted breeds into one section per distinct leading character
 * of the display name; ensureFirstLetters builds all three together on the first call to any of
 * these methods.
 */
package com.lorvirio.alarmmobile.android.businessobject;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public enum CatBreedEnum {
	/**
	 * Ids run consecutively from 1646 to 1864 in declaration order, one per constant. fromId
	 * matches on them, so each id must stay unique, or only the constant that sorts first by
	 * display name can be found.
	 */
	ABYSSINIAN(1646),
	ABYSSINIAN_MIX(1647),
	AEGEAN(1648),
	AEGEAN_MIX(1649),
	AMERICAN_BOBTAIL(1650),
	AMERICAN_BOBTAIL_MIX(1651),
	AMERICAN_BOBTAIL_SHORTHAIR(1652),
	AMERICAN_BOBTAIL_SHORTHAIR_MIX(1653),
    AMERICAN_CURL(1654),
    AMERICAN_CURL_LONGHAIR(1655),
    AMERICAN_CURL_LONGHAIR_MIX(1656),
    AMERICAN_CURL_MIX(1657), 
	AMERICAN_LONGHAIR(1658),
	AMERICAN_LONGHAIR_MIX(1659),
	AMERICAN_POLYDACTYL(1660),
	AMERICAN_POLYDACTYL_MIX(1661),
	AMERICAN_SHORTHAIR(1662),
	AMERICAN_SHORTHAIR_MIX(1663),
	AMERICAN_WIREHAIR(1664),
	AMERICAN_WIREHAIR_MIX(1665),
	ASIAN(1666),
	ASIAN_MIX(1667),
	ASIAN_SEMI_LONGHAIR(1668),
	ASIAN_SEMI_LONGHAIR_MIX(1669),
	AUSTRALIAN_MIST(1670),
	AUSTRALIAN_MIST_MIX(1671),
	BALINESE(1672),
	BALINESE_MIX(1673),
	BAMBINO(1674),
	BAMBINO_MIX(1675),
	BENGAL(1676),
	BENGAL_MIX(1677),
	BIRMAN(1678),
	BIRMAN_MIX(1679),
	BOMBAY(1680),
	BOMBAY_MIX(1681),
	BRAZILIAN_SHORTHAIR(1682),
	BRAZILIAN_SHORTHAIR_MIX(1683),
	BRITISH_LONGHAIR(1684),
	BRITISH_LONGHAIR_MIX(1685),
	BRITISH_SHORTHAIR(1686),
	BRITISH_SHORTHAIR_MIX(1687),
	BURMESE(1688),
	BURMESE_MIX(1689),
	BURMILLA(1690),
	BURMILLA_MIX(1691),
	CALIFORNIA_SPANGLED_CAT(1692),
	CALIFORNIA_SPANGLED_CAT_MIX(1693),
	CHARTREUX(1694),
	CHARTREUX_MIX(1695),
	CHAUSIE(1696),
	CHAUSIE_MIX(1697),
	CHEETOH(1698),
	CHEETOH_MIX(1699),
	CHINESE_LI_HUA(1700),
	CHINESE_LI_HUA_MIX(1701),
	COLORPOINT_PERSIAN(1702),
	COLORPOINT_PERSIAN_MIX(1703),
	COLORPOINT_SHORTHAIR(1704),
	COLORPOINT_SHORTHAIR_MIX(1705),
	CORNISH_REX(1706),
	CORNISH_REX_MIX(1707),
	CYMRIC(1708),
	CYMRIC_MIX(1709),
	DEVON_REX(1710),
	DEVON_REX_MIX(1711),
	DOMESTIC(1712),
	DOMESTIC_LONGHAIR(1713),
	DOMESTIC_SHORTHAIR(1714),
	DON_SPHYNX(1715),
	DON_SPHYNX_MIX(1716),
	DONSKOY(1717),
	DONSKOY_MIX(1718),
	DRAGON_LI(1719),
	DRAGON_LI_MIX(1720),
	EGYPTIAN_MAU(1721),
	EGYPTIAN_MAU_MIX(1722),
	EUROPEAN_BURMESE(1723),
	EUROPEAN_BURMESE_MIX(1724),
	EUROPEAN_SHORTHAIR(1725),
	EUROPEAN_SHORTHAIR_MIX(1726),
	EXOTIC(1727),
	EXOTIC_MIX(1728),
	EXOTIC_SHORTHAIR(1729),
	EXOTIC_SHORTHAIR_MIX(1730),
	GERMAN_REX(1731),
	GERMAN_REX_MIX(1732),
	HAVANA(1733),
	HAVANA_BROWN(1734),
	HAVANA_BROWN_MIX(1735),
	HAVANA_MIX(1736),
	HIGHLANDER(1737),
	HIGHLANDER_MIX(1738),
	HIGHLANDER_SHORTHAIR(1739),
	HIGHLANDER_SHORTHAIR_MIX(1740),
	HIMALAYAN(1741),
	HIMALAYAN_MIX(1742),
	JAPANESE_BOBTAIL(1743),
	JAPANESE_BOBTAIL_LONGHAIR(1744),
	JAPANESE_BOBTAIL_LONGHAIR_MIX(1745),
	JAPANESE_BOBTAIL_MIX(1746),
	JAVANESE(1747),
	JAVANESE_MIX(1748),	
	KHAO_MANEE(1749),
	KHAO_MANEE_MIX(1750),
	KORAT(1751),
	KORAT_MIX(1752),
	KURILIAN_BOBTAIL(1753),
	KURILIAN_BOBTAIL_LONGHAIR(1754),
	KURILIAN_BOBTAIL_LONGHAIR_MIX(1755),
	KURILIAN_BOBTAIL_MIX(1756),
    LAPERM(1757),
    LAPERM_MIX(1758),
    LAPERM_SHORTHAIR(1759),
    LAPERM_SHORTHAIR_MIX(1760),
	MAINE_COON(1761),
	MAINE_COON_CAT(1762),
	MAINE_COON_CAT_MIX(1763),
	MAINE_COON_MIX(1764),
	MANX(1765),
	MANX_MIX(1766),
	MINSKIN(1767),
	MINSKIN_MIX(1768),
	MIXED_BREED(1769),
	MUNCHKIN(1770),
	MUNCHKIN_LONGHAIR(1771),
	MUNCHKIN_LONGHAIR_MIX(1772),
	MUNCHKIN_MIX (1773),
	NAPOLEON(1774),
	NAPOLEON_MIX(1775),
	NEBELUNG(1776),
	NEBELUNG_MIX(1777),
	NORWEGIAN_FOREST_CAT(1778),
	NORWEGIAN_FOREST_CAT_MIX(1779),
	OCICAT(1780),
	OCICAT_MIX(1781),
	OJOS_AZULES(1782),
	OJOS_AZULES_LONGHAIR(1783),
	OJOS_AZULES_LONGHAIR_MIX(1784),
	OJOS_AZULES_MIX(1785),
	OREGON_REX(1786),
	OREGON_REX_MIX(1787),
	ORIENTAL(1788),
	ORIENTAL_BICOLOUR(1789),
	ORIENTAL_BICOLOUR_MIX(1790),
	ORIENTAL_LONGHAIR(1791),
	ORIENTAL_LONGHAIR_MIX(1792),
	ORIENTAL_MIX(1793),
	ORIENTAL_SHORTHAIR(1794),
	ORIENTAL_SHORTHAIR_MIX(1795),
	OTHER(1796),
	PERSIAN(1797),
	PERSIAN_MIX(1798),
	PETERBALD(1799),
	PETERBALD_MIX(1800),
	PIXIEBOB(1801),
	PIXIEBOB_LONGHAIR(1802),
	PIXIEBOB_LONGHAIR_MIX(1803),
	PIXIEBOB_MIX(1804),
	RAGAMUFFIN(1805),
	RAGAMUFFIN_MIX(1806),
	RAGDOLL(1807),
	RAGDOLL_MIX(1808),
	RUSSIAN_BLACK(1809),
	RUSSIAN_BLACK_MIX(1810),
	RUSSIAN_BLUE(1811),
	RUSSIAN_BLUE_MIX(1812),
	RUSSIAN_TABBY(1813),
	RUSSIAN_TABBY_MIX(1814),
	RUSSIAN_WHITE(1815),
	RUSSIAN_WHITE_MIX(1816),
	SAVANNAH(1817),
	SAVANNAH_MIX(1818),
	SCOTTISH_FOLD(1819),
	SCOTTISH_FOLD_LONGHAIR(1820),
	SCOTTISH_FOLD_LONGHAIR_MIX(1821),
	SCOTTISH_FOLD_MIX(1822),	
	SELKIRK_REX(1823),
	SELKIRK_REX_LONGHAIR(1824),
	SELKIRK_REX_LONGHAIR_MIX(1825),
	SELKIRK_REX_MIX(1826),	
	SERENGETI(1827),
	SERENGETI_MIX(1828),
	SEYCHELLOIS(1829),
	SEYCHELLOIS_MIX(1830),
	SIAMESE(1831),
	SIAMESE_MIX(1832),
	SIBERIAN(1833),
	SIBERIAN_MIX(1834),
	SINGAPURA(1835),
	SINGAPURA_MIX(1836),
	SNOWSHOE(1837),
	SNOWSHOE_MIX(1838),
	SOKOKE(1839),
	SOKOKE_MIX(1840),
	SOMALI(1841),
	SOMALI_MIX(1842),
	SPHYNX(1843),
	SPHYNX_MIX(1844),
	THAI(1845),
	THAI_MIX(1846),
	TIFFANY_CHANTILLY(1847),
	TIFFANY_CHANTILLY_MIX(1848),
	TONKINESE(1849),
	TONKINESE_MIX(1850),
	TOYGER(1851),
	TOYGER_MIX(1852),
	TURKISH_ANGORA(1853),
	TURKISH_ANGORA_MIX(1854),
	TURKISH_VAN(1855),
	TURKISH_VAN_MIX(1856),
	UKRAINIAN_LEVKOY(1857),
	UKRAINIAN_LEVKOY_MIX(1858),
	USSURI(1859),
	USSURI_MIX(1860),
	VANKEDISI(1861),
	VANKEDISI_MIX(1862),		
	YORK_CHOCOLATE(1863),
	YORK_CHOCOLATE_MIX(1864);
	
	
	/**
	 * Because the static block sorts this array in place, an index here is an alphabetical rank by
	 * display name, not an ordinal(). Every position argument and result of the static methods
	 * below refers to this array.
	 */
	public static final CatBreedEnum[] VALUES = values();
	/**
	 * Leading characters of the display names, one per section, in section order; null until
	 * ensureFirstLetters runs.
	 */
	private static String[] FIRST_LETTERS = null;
	/**
	 * Maps every index of VALUES to the index of the section containing it; built in the same pass
	 * as the other two tables.
	 */
	private static SparseIntArray SECTIONS_BY_POSITION = null;
	/**
	 * Maps each section index to the first VALUES index in that section.
	 */
	private static SparseIntArray POSITIONS_BY_SECTION = null;
	
	static {
		// Sorts by display name using String.compareTo, which compares UTF-16 code units and is
		// case-sensitive. For example, "Don Sphynx" precedes "Donskoy" because a space (32) is
		// lower than 's'. Static initializers run in textual order, so VALUES is already assigned
		// when this sort runs.
		Arrays.sort(VALUES,new Comparator<CatBreedEnum>() {

			@Override
			public int compare(CatBreedEnum lhs, CatBreedEnum rhs) {
				return lhs.toString().compareTo(rhs.toString());
			}
		});
	}
	
	/**
	 * Numeric id passed to the constructor; fromId reverses this mapping.
	 */
	private int mBreedId;
	
	private CatBreedEnum(int id) {
		mBreedId = id;
	}
	
	/**
	 * Numeric key for a breed that does not depend on its position in VALUES.
	 */
	public int id() {
		return mBreedId;
	}
	
	/**
	 * Linear scan over the 219 constants. An id that matches none falls back to VALUES[0], the
	 * breed whose display name sorts first (ABYSSINIAN with the current names), so an unknown id
	 * yields a real breed rather than null.
	 */
	public static CatBreedEnum fromId(int id) {
		for (CatBreedEnum breed: VALUES) {
			if (breed.id() == id) {
				return breed;
			}
		}
		
		return VALUES[0];
	}

	/**
	 * Make sure our letter ranges are populated
	 */
	private static void ensureFirstLetters() {
		// All three tables are assigned in the same branch, so if any of them is missing, all are
		// rebuilt together. After the first build the branch is skipped and the tables are not
		// recomputed.
		if (FIRST_LETTERS == null || SECTIONS_BY_POSITION == null || POSITIONS_BY_SECTION == null) {
			ArrayList<String> letters = new ArrayList<String>();
			SECTIONS_BY_POSITION = new SparseIntArray();
			POSITIONS_BY_SECTION = new SparseIntArray();
			
			// section counts the distinct leading characters seen so far, so inside the loop
			// section - 1 is the index of the current breed's section.
			int section = 0;
			String firstLetter;
			for (int i = 0; i < VALUES.length; i++) {
				CatBreedEnum value = VALUES[i];
				// Takes the first character of the display name, so every toString() result must
				// be non-empty, or charAt(0) throws StringIndexOutOfBoundsException. Case matters:
				// a name starting with a lowercase letter would sort after all uppercase names and
				// form its own section.
				firstLetter = String.valueOf(value.toString().charAt(0));
				// VALUES is sorted by the same string, so equal first characters are adjacent, and
				// a character not yet in the list always starts a new section. The contains check
				// walks a list holding at most one entry per letter.
				if (!letters.contains(firstLetter)) {
					letters.add(firstLetter);
					
					// The first position of each section is recorded here; every other position
					// is recorded below.
					SECTIONS_BY_POSITION.put(i, section);
					// Worked example: positions 0 to 25 hold the 26 breeds starting with A. When
					// Balinese reaches position 26 its letter B is new, so POSITIONS_BY_SECTION
					// gets 1 -> 26 and section becomes 2.
					POSITIONS_BY_SECTION.put(section, i);
					
					section++;
				}
				// For a section's first position this overwrites the value just stored with the
				// same number, because section was already incremented. For position 27, Balinese
				// Mix, it stores section 1.
				SECTIONS_BY_POSITION.put(i, section - 1);
			}
			
			FIRST_LETTERS = new String[letters.size()];
			letters.toArray(FIRST_LETTERS);
			Arrays.sort(FIRST_LETTERS);
		}
	}
	
	/**
	 * Returns the shared array itself, not a copy. Together with the two position lookups below,
	 * this method matches the three methods of Android's SectionIndexer.
	 */
	public static String[] getFirstLetters() {
		ensureFirstLetters();
		return FIRST_LETTERS;
	}
	
	/**
	 * Position must index the sorted VALUES. Every position is stored with its section; positions
	 * outside VALUES are missing keys, and SparseIntArray.get returns 0 for them.
	 */
	public static int getSectionForPosition(int position) {
		ensureFirstLetters();
		// Example: position 26, Balinese, returns 1, the B section, and positions 0 to 25 return
		// 0.
		return SECTIONS_BY_POSITION.get(position);
	}
	
	/**
	 * Returns the first VALUES index of the given section, for example 0 for section 0 and 26 for
	 * section 1. A section outside 0 to FIRST_LETTERS.length - 1 is a missing key, so
	 * SparseIntArray.get returns 0 and the lookup lands on the first breed.
	 */
	public static int getPositionForSection(int section) {
		ensureFirstLetters();
		return POSITIONS_BY_SECTION.get(section);
	}

	/**
	 * Display names decide more than presentation: VALUES order, section boundaries and
	 * FIRST_LETTERS are all derived from them. Renaming one breed can therefore shift the
	 * positions of others and change which letters appear.
	 */
	@Override
	public String toString() {
		// Switches on the constant itself. Each case returns a fixed display name, mostly the
		// constant name in title case, with exceptions such as LaPerm, Asian Semi-longhair and
		// Tiffany/Chantilly.
		switch(this) {
			case ABYSSINIAN:
				return "Abyssinian";
			case ABYSSINIAN_MIX:
				return "Abyssinian Mix";
			case AEGEAN:
				return "Aegean"; 
			case AEGEAN_MIX:
				return "Aegean Mix"; 
			case AMERICAN_BOBTAIL:
				return "American Bobtail";
			case AMERICAN_BOBTAIL_MIX:
				return "American Bobtail Mix";
			case AMERICAN_BOBTAIL_SHORTHAIR:
				return "American Bobtail Shorthair";
			case AMERICAN_BOBTAIL_SHORTHAIR_MIX:
				return "American Bobtail Shorthair Mix";
	        case AMERICAN_CURL:
	            return "American Curl";
	        case AMERICAN_CURL_LONGHAIR:
	            return "American Curl Longhair";
	        case AMERICAN_CURL_LONGHAIR_MIX:
	            return "American Curl Longhair Mix";
	        case AMERICAN_CURL_MIX:
	            return"American Curl Mix";
			case AMERICAN_LONGHAIR:
				return "American Longhair"; 
			case AMERICAN_LONGHAIR_MIX:
				return "American Longhair Mix"; 
			case AMERICAN_POLYDACTYL:
				return "American Polydactyl";
			case AMERICAN_POLYDACTYL_MIX:
				return "American Polydactyl Mix";
			case AMERICAN_SHORTHAIR:
				return "American Shorthair"; 
			case AMERICAN_SHORTHAIR_MIX:
				return "American Shorthair Mix"; 
			case AMERICAN_WIREHAIR:
				return "American Wirehair";  
			case AMERICAN_WIREHAIR_MIX:
				return "American Wirehair Mix";  
			case ASIAN:
				return "Asian";  
			case ASIAN_MIX:
				return "Asian Mix"; 
			case ASIAN_SEMI_LONGHAIR:
				return "Asian Semi-longhair"; 
			case ASIAN_SEMI_LONGHAIR_MIX:
				return "Asian Semi-longhair Mix"; 
			case AUSTRALIAN_MIST:
				return "Australian Mist"; 
			case AUSTRALIAN_MIST_MIX:
				return "Australian Mist Mix"; 
			case BALINESE:
				return "Balinese";
			case BALINESE_MIX:
				return "Balinese Mix";
			case BAMBINO:
				return "Bambino";
			case BAMBINO_MIX:
				return "Bambino Mix"; 
			case BENGAL:
				return "Bengal"; 
			case BENGAL_MIX:
				return "Bengal Mix"; 
			case BIRMAN:
				return "Birman";
			case BIRMAN_MIX:
				return "Birman Mix";
			case BOMBAY:
				return "Bombay";  
			case BOMBAY_MIX:
				return "Bombay Mix";  
			case BRAZILIAN_SHORTHAIR:
				return "Brazilian Shorthair"; 
			case BRAZILIAN_SHORTHAIR_MIX:
				return "Brazilian Shorthair Mix"; 
			case BRITISH_LONGHAIR:
				return "British Longhair"; 
			case BRITISH_LONGHAIR_MIX:
				return "British Longhair Mix"; 
			case BRITISH_SHORTHAIR:
				return "British Shorthair"; 
			case BRITISH_SHORTHAIR_MIX:
				return "British Shorthair Mix"; 
			case BURMESE:
				return "Burmese"; 
			case BURMESE_MIX:
				return "Burmese Mix";
			case BURMILLA:
				return"Burmilla";
			case BURMILLA_MIX:
				return "Burmilla Mix"; 
			case CALIFORNIA_SPANGLED_CAT:
				return "California Spangled Cat";
			case CALIFORNIA_SPANGLED_CAT_MIX:
				return "California Spangled Cat Mix"; 
			case CHARTREUX:
				return "Chartreux"; 
			case CHARTREUX_MIX:
				return "Chartreux Mix"; 
			case CHAUSIE:
				return "Chausie";
			case CHAUSIE_MIX:
				return "Chausie Mix"; 
			case CHEETOH:
				return "Cheetoh"; 
			case CHEETOH_MIX:
				return "Cheetoh Mix";  
			case CHINESE_LI_HUA:
				return "Chinese Li Hua"; 
			case CHINESE_LI_HUA_MIX:
				return "Chinese Li Hua Mix"; 
			case COLORPOINT_PERSIAN:
				return "Colorpoint Persian"; 
			case COLORPOINT_PERSIAN_MIX:
				return "Colorpoint Persian Mix"; 
			case COLORPOINT_SHORTHAIR:
				return "Colorpoint Shorthair"; 
			case COLORPOINT_SHORTHAIR_MIX:
				return "Colorpoint Shorthair Mix";  
			case CORNISH_REX:
				return "Cornish Rex";
			case CORNISH_REX_MIX:
				return "Cornish Rex Mix";
			case CYMRIC:
				return "Cymric"; 
			case CYMRIC_MIX:
				return "Cymric Mix"; 
			case DEVON_REX:
				return "Devon Rex";
			case DEVON_REX_MIX:
				return "Devon Rex Mix";
			case DOMESTIC:
				return "Domestic"; 
			case DOMESTIC_LONGHAIR:
				return "Domestic Longhair"; 
			case DOMESTIC_SHORTHAIR:
				return "Domestic Shorthair"; 
			case DON_SPHYNX:
				return "Don Sphynx";
			case DON_SPHYNX_MIX:
				return "Don Sphynx Mix";
			case DONSKOY:
				return "Donskoy";
			case DONSKOY_MIX:
				return "Donskoy Mix";
			case DRAGON_LI:
				return "Dragon Li"; 
			case DRAGON_LI_MIX:
				return "Dragon Li Mix"; 
			case EGYPTIAN_MAU:
				return "Egyptian Mau";
			case EGYPTIAN_MAU_MIX:
				return "Egyptian Mau Mix";
			case EUROPEAN_BURMESE:
				return "European Burmese"; 
			case EUROPEAN_BURMESE_MIX:
				return "European Burmese Mix"; 
			case EUROPEAN_SHORTHAIR:
				return "European Shorthair"; 
			case EUROPEAN_SHORTHAIR_MIX:
				return "European Shorthair Mix";
			case EXOTIC:
				return "Exotic"; 
			case EXOTIC_MIX:
				return "Exotic Mix"; 
			case EXOTIC_SHORTHAIR:
				return "Exotic Shorthair";
			case EXOTIC_SHORTHAIR_MIX:
				return "Exotic Shorthair Mix";
			case GERMAN_REX:
				return "German Rex";
			case GERMAN_REX_MIX:
				return "German Rex Mix";
			case HAVANA:
				return "Havana"; 
			case HAVANA_BROWN:
				return "Havana Brown"; 
			case HAVANA_BROWN_MIX:
				return "Havana Brown Mix"; 
			case HAVANA_MIX:
				return "Havana Mix"; 
			case HIGHLANDER:
				return "Highlander"; 
			case HIGHLANDER_MIX:
				return "Highlander Mix"; 
			case HIGHLANDER_SHORTHAIR:
				return "Highlander Shorthair"; 
			case HIGHLANDER_SHORTHAIR_MIX:
				return "Highlander Shorthair Mix"; 
			case HIMALAYAN:
				return "Himalayan"; 
			case HIMALAYAN_MIX:
				return "Himalayan Mix"; 
			case JAPANESE_BOBTAIL:
				return "Japanese Bobtail";
			case JAPANESE_BOBTAIL_LONGHAIR:
				return "Japanese Bobtail Longhair";
			case JAPANESE_BOBTAIL_LONGHAIR_MIX:
				return "Japanese Bobtail Longhair Mix";
			case JAPANESE_BOBTAIL_MIX:
				return "Japanese Bobtail Mix";
			case JAVANESE:
				return "Javanese"; 
			case JAVANESE_MIX:
				return "Javanese Mix"; 
			case KHAO_MANEE:
				return "Khao Manee";
			case KHAO_MANEE_MIX:
				return "Khao Manee Mix";
			case KORAT:
				return "Korat"; 
			case KORAT_MIX:
				return "Korat Mix"; 
			case KURILIAN_BOBTAIL:
				return "Kurilian Bobtail";
			case KURILIAN_BOBTAIL_LONGHAIR:
				return "Kurilian Bobtail Longhair";
			case KURILIAN_BOBTAIL_LONGHAIR_MIX:
				return "Kurilian Bobtail Longhair Mix";
			case KURILIAN_BOBTAIL_MIX:
				return "Kurilian Bobtail Mix";
	        case LAPERM:
	            return "LaPerm";
	        case LAPERM_MIX:
	            return "LaPerm Mix";
	        case LAPERM_SHORTHAIR:
	            return "LaPerm Shorthair";
	        case LAPERM_SHORTHAIR_MIX:
	            return "LaPerm Shorthair Mix";
			case MAINE_COON:
				return "Maine Coon"; 
			case MAINE_COON_CAT:
				return "Maine Coon Cat"; 
			case MAINE_COON_CAT_MIX:
				return "Maine Coon Cat Mix"; 
			case MAINE_COON_MIX:
				return "Maine Coon Mix"; 
			case MANX:
				return "Manx"; 
			case MANX_MIX:
				return "Manx Mix"; 
			case MINSKIN:
				return "Minskin";
			case MINSKIN_MIX:
				return "Minskin Mix";
			case MIXED_BREED:
				return "Mixed Breed";  
			case MUNCHKIN:
				return "Munchkin"; 
			case MUNCHKIN_LONGHAIR:
				return "Munchkin Longhair"; 
			case MUNCHKIN_LONGHAIR_MIX:
				return "Munchkin Longhair Mix"; 
			case MUNCHKIN_MIX:
				return "Munchkin Mix"; 
			case NAPOLEON:
				return "Napoleon"; 
			case NAPOLEON_MIX:
				return "Napoleon Mix"; 
			case NEBELUNG:
				return "Nebelung"; 
			case NEBELUNG_MIX:
				return "Nebelung Mix"; 
			case NORWEGIAN_FOREST_CAT:
				return "Norwegian Forest Cat"; 
			case NORWEGIAN_FOREST_CAT_MIX:
				return "Norwegian Forest Cat Mix"; 
			case OCICAT:
				return "Ocicat"; 
			case OCICAT_MIX:
				return "Ocicat Mix"; 
			case OJOS_AZULES:
				return "Ojos Azules";
			case OJOS_AZULES_LONGHAIR:
				return "Ojos Azules Longhair";
			case OJOS_AZULES_LONGHAIR_MIX:
				return "Ojos Azules Longhair Mix";
			case OJOS_AZULES_MIX:
				return "Ojos Azules Mix";
			case OREGON_REX:
				return "Oregon Rex";
			case OREGON_REX_MIX:
				return "Oregon Rex Mix";
			case ORIENTAL:
				return "Oriental";
			case ORIENTAL_BICOLOUR:
				return "Oriental Bicolour";
			case ORIENTAL_BICOLOUR_MIX:
				return "Oriental Bicolour Mix";
			case ORIENTAL_LONGHAIR:
				return "Oriental Longhair";
			case ORIENTAL_LONGHAIR_MIX:
				return "Oriental Longhair Mix";
			case ORIENTAL_MIX:
				return "Oriental Mix";
			case ORIENTAL_SHORTHAIR:
				return "Oriental Shorthair";
			case ORIENTAL_SHORTHAIR_MIX:
				return "Oriental Shorthair Mix";
			case OTHER:
				return "Other"; 
			case PERSIAN:
				return "Persian";
			case PERSIAN_MIX:
				return "Persian Mix";
			case PETERBALD:
				return "Peterbald";
			case PETERBALD_MIX:
				return "Peterbald Mix";
			case PIXIEBOB:
				return "Pixiebob"; 
			case PIXIEBOB_LONGHAIR:
				return "Pixiebob Longhair"; 
			case PIXIEBOB_LONGHAIR_MIX:
				return "Pixiebob Longhair Mix"; 
			case PIXIEBOB_MIX:
				return "Pixiebob Mix"; 
			case RAGAMUFFIN:
				return "Ragamuffin"; 
			case RAGAMUFFIN_MIX:
				return "Ragamuffin Mix"; 
			case RAGDOLL:
				return "Ragdoll";
			case RAGDOLL_MIX:
				return "Ragdoll Mix"; 
			case RUSSIAN_BLACK:
				return "Russian Black";
			case RUSSIAN_BLACK_MIX:
				return "Russian Black Mix";
			case RUSSIAN_BLUE:
				return "Russian Blue";
			case RUSSIAN_BLUE_MIX:
				return "Russian Blue Mix";
			case RUSSIAN_TABBY:
				return "Russian Tabby";
			case RUSSIAN_TABBY_MIX:
				return "Russian Tabby Mix";
			case RUSSIAN_WHITE:
				return "Russian White";
			case RUSSIAN_WHITE_MIX:
				return "Russian White Mix";
			case SAVANNAH:
				return "Savannah"; 
			case SAVANNAH_MIX:
				return "Savannah Mix"; 
			case SCOTTISH_FOLD:
				return "Scottish Fold";
			case SCOTTISH_FOLD_LONGHAIR:
				return "Scottish Fold Longhair";
			case SCOTTISH_FOLD_LONGHAIR_MIX:
				return "Scottish Fold Longhair Mix";
			case SCOTTISH_FOLD_MIX:
				return "Scottish Fold Mix";
			case SELKIRK_REX:
				return "Selkirk Rex";
			case SELKIRK_REX_LONGHAIR:
				return "Selkirk Rex Longhair";
			case SELKIRK_REX_LONGHAIR_MIX:
				return "Selkirk Rex Longhair Mix";
			case SELKIRK_REX_MIX:
				return "Selkirk Rex Mix";				
			case SERENGETI:
				return "Serengeti";
			case SERENGETI_MIX:
				return "Serengeti Mix";
			case SEYCHELLOIS:
				return "Seychellois";
			case SEYCHELLOIS_MIX:
				return "Seychellois Mix";
			case SIAMESE:
				return "Siamese";
			case SIAMESE_MIX:
				return "Siamese Mix";
			case SIBERIAN:
				return "Siberian"; 
			case SIBERIAN_MIX:
				return "Siberian Mix"; 
			case SINGAPURA:
				return "Singapura"; 
			case SINGAPURA_MIX:
				return "Singapura Mix"; 	
			case SNOWSHOE:
				return "Snowshoe"; 
			case SNOWSHOE_MIX:
				return "Snowshoe Mix"; 
			case SOKOKE:
				return "Sokoke";
			case SOKOKE_MIX:
				return "Sokoke Mix";
			case SOMALI:
				return "Somali"; 
			case SOMALI_MIX:
				return "Somali Mix"; 
			case SPHYNX:
				return "Sphynx";
			case SPHYNX_MIX:
				return "Sphynx Mix";
			case THAI:
				return "Thai"; 
			case THAI_MIX:
				return "Thai Mix"; 
			case TIFFANY_CHANTILLY:
				return "Tiffany/Chantilly"; 
			case TIFFANY_CHANTILLY_MIX:
				return "Tiffany/Chantilly Mix"; 
			case TONKINESE:
				return "Tonkinese"; 
			case TONKINESE_MIX:
				return "Tonkinese Mix"; 
			case TOYGER:
				return "Toyger";
			case TOYGER_MIX:
				return "Toyger Mix";
			case TURKISH_ANGORA:
				return "Turkish Angora";
			case TURKISH_ANGORA_MIX:
				return "Turkish Angora Mix";
			case TURKISH_VAN:
				return "Turkish Van";
			case TURKISH_VAN_MIX:
				return "Turkish Van Mix";
			case UKRAINIAN_LEVKOY:
				return "Ukrainian Levkoy";
			case UKRAINIAN_LEVKOY_MIX:
				return "Ukrainian Levkoy Mix";
			case USSURI:
				return "Ussuri";
			case USSURI_MIX:
				return "Ussuri Mix";
			case VANKEDISI:
				return "Vankedisi";
			case VANKEDISI_MIX:
				return "Vankedisi Mix";
			case YORK_CHOCOLATE:
				return "York Chocolate";
			case YORK_CHOCOLATE_MIX:
				return "York Chocolate Mix";
			// A constant with no case above falls back to Enum.toString(), the uppercase name with
			// underscores. That name then takes part in sorting and sectioning like any display
			// name.
			default:
				return super.toString();
		}
	}
}
