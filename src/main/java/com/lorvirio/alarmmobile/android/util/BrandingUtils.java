package com.lorvirio.alarmmobile.android.util;

import android.content.res.Resources;

import com.lorvirio.alarmmobile.android.vivint.R;

import java.util.ArrayList;

public class BrandingUtils {


    private static final int[] ADC_EXCLUDED_FEATURES = {7, 9, 26};

    private static final int[] VIVINT_EXCLUDED_FEATURES = {};

    private static final int[] CPI_EXCLUDED_FEATURES = {};

    private static final int[] B36_EXCLUDED_FEATURES = {0, 7, 9, 23, 26, 29};

    private static final int[] PRONET_EXCLUDED_FEATURES = {};

    private static final int[] SUDDENLINK_EXCLUDED_FEATURES = {};

    private static final int[] RELIANT_EXCLUDED_FEATURES = {};

    private static final int[] VERIZON_EXCLUDED_FEATURES = {};

    private static final int[] FRONTPOINT_EXCLUDED_FEATURES = {};

    private static final int[] GUARDIAN_EXCLUDED_FEATURES = { };

    private static final int[] BRITE_ENERGY_EXCLUDED_FEATURES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 23, 24, 27, 28, 29};

    private static final int[] VECTOR_EXCLUDED_FEATURES = { };

    private static final int[] MOREPORK_EXCLUDED_FEATURES = { };

    private static final int[] TELEFONICA_EXCLUDED_FEATURES = { };

    private static final int[] CSG_EXCLUDED_FEATURES = { };

    private static final int[] ADT_EXCLUDED_FEATURES = { };

    private static final int[] WHATS_NEW_TITLES_LIST = {
    	    R.string.whats_new_dialog_entry_title_1,
            R.string.whats_new_dialog_entry_title_2,
            R.string.whats_new_dialog_entry_title_3,
            R.string.whats_new_dialog_entry_title_4
    };

    private static final int[] WHATS_NEW_ENTRIES_LIST = {
    	    R.string.whats_new_dialog_entry_text_1,
            R.string.whats_new_dialog_entry_text_2,
            R.string.whats_new_dialog_entry_text_3,
            R.string.whats_new_dialog_entry_text_4
    };

    private static final char[] WHATS_NEW_GLYPH_LIST = {
    	
    };

    private static final int[] WHATS_NEW_FEATURES = {

    };

    /**
     * Returns an array of Strings representing titles of features new to the current
     * build of the app, or a single bug-fixes title if there are none.
     *
     * @param excludedFeatures
     *            an array of features to exclude.
     * @param res
     *            a valid Resources object.
     * @return a String array of features.
     */
    private static String[] buildWhatsNewTitles(int[] excludedFeatures, Resources res) {
        String[] returnStrings = buildWhatsNewStrings(excludedFeatures, WHATS_NEW_TITLES_LIST, res);
        return returnStrings.length > 0 ? returnStrings : new String[]{res.getString(R.string.whats_new_dialog_entry_title_bug_fixes)};
    }

    /**
     * Returns an array of Strings representing descriptions of features new to the current
     * build of the app, or a single bug-fixes description if there are none.
     *
     * @param excludedFeatures
     *            an array of features to exclude.
     * @param res
     *            a valid Resources object.
     * @return a String array of features.
     */
    private static String[] buildWhatsNewEntries(int[] excludedFeatures, Resources res) {
        String[] returnStrings = buildWhatsNewStrings(excludedFeatures, WHATS_NEW_ENTRIES_LIST, res);
        return returnStrings.length > 0 ? returnStrings : new String[]{res.getString(R.string.whats_new_dialog_entry_text_bug_fixes)};
    }

    /**
     * Returns an array of Strings representing features new to the current
     * build of the app.
     *
     * @param excludedFeatures
     *            an array of features to exclude.
     * @param resourceArray
     *            string resource ids, indexed like the new features.
     * @param res
     *            a valid Resources object.
     * @return a String array of features.
     */
    private static String[] buildWhatsNewStrings(int[] excludedFeatures, int[] resourceArray,
            Resources res) {
        ArrayList<String> features = new ArrayList<String>();
        boolean add;

        for (int i = 0; i < WHATS_NEW_FEATURES.length; i++) {
            add = true;
            for (int j = 0; j < excludedFeatures.length; j++) {
                if (WHATS_NEW_FEATURES[i] == excludedFeatures[j]) {
                    add = false;
                    break;
                }
            }
            if (add) {
                features.add(res.getString(resourceArray[i]));
            }
        }

        String[] returnArray = new String[features.size()];
        return features.toArray(returnArray);

    }
    
    private static char[] buildWhatsNewGlyphs(int[] excludedFeatures) {
        ArrayList<Character> features = new ArrayList<Character>();
        boolean add;

        for (int i = 0; i < WHATS_NEW_FEATURES.length; i++) {
            add = true;
            for (int j = 0; j < excludedFeatures.length; j++) {
                if (WHATS_NEW_FEATURES[i] == excludedFeatures[j]) {
                    add = false;
                    break;
                }
            }
            if (add) {
                features.add(WHATS_NEW_GLYPH_LIST[i]);
            }
        }

        if (features.size() < 1) {
        	features.add('\uE625');
        }

        char[] returnArray = new char[features.size()];
        for (int i = 0; i < features.size(); i++) {
        	returnArray[i] = features.get(i);
        }
        
        return returnArray;
    }

    /**
     * Returns an array of Strings representing features new to the current
     * build of the app.
     *
     * @param res
     *            a resources object for the activity.
     * @return a String array of features.
     */
    public static String[] getWhatsNewTitles(Resources res) {
        String[] nameArray;
        // the brand id is fixed at build time
        switch (9) {
            case 6:
                nameArray = buildWhatsNewTitles(CPI_EXCLUDED_FEATURES, res);
                break;
            case 4:
                nameArray = buildWhatsNewTitles(ADC_EXCLUDED_FEATURES, res);
                break;
            case 9:
                nameArray = buildWhatsNewTitles(VIVINT_EXCLUDED_FEATURES, res);
                break;
            case 39:
                nameArray = buildWhatsNewTitles(TELEFONICA_EXCLUDED_FEATURES, res);
                break;
            case 15:
            	nameArray = buildWhatsNewTitles(B36_EXCLUDED_FEATURES, res);
                break;
            case 19:
                nameArray = buildWhatsNewTitles(PRONET_EXCLUDED_FEATURES, res);
                break;
            case 26:
            	nameArray = buildWhatsNewTitles(SUDDENLINK_EXCLUDED_FEATURES, res);
            	break;
            case 24:
            	nameArray = buildWhatsNewTitles(RELIANT_EXCLUDED_FEATURES, res);
            	break;
            case 30:
                nameArray = buildWhatsNewTitles(FRONTPOINT_EXCLUDED_FEATURES, res);
                break;
            case 28:
                nameArray = buildWhatsNewTitles(GUARDIAN_EXCLUDED_FEATURES, res);
                break;
            case 32:
                nameArray = buildWhatsNewTitles(BRITE_ENERGY_EXCLUDED_FEATURES, res);
                break;
            case 35:
                nameArray = buildWhatsNewTitles(VECTOR_EXCLUDED_FEATURES, res);
                break;
            case 37:
                nameArray = buildWhatsNewTitles(MOREPORK_EXCLUDED_FEATURES, res);
                break;
            case 41:
                nameArray = buildWhatsNewTitles(CSG_EXCLUDED_FEATURES, res);
                break;
            case 45:
                nameArray = buildWhatsNewTitles(ADT_EXCLUDED_FEATURES, res);
                break;
            default:
                nameArray = new String[0];
                break;
        }

        return nameArray;
    }

    /**
     * Returns an array of Strings representing descriptions for new features to the current
     * build of the app. These should be previously localized descriptions.
     *
     * @param res
     *            a resources object for the activity.
     * @return a String array of descriptions.
     */
    public static String[] getWhatsNewEntries(Resources res) {
        String[] nameArray;
        // the brand id is fixed at build time
        switch (9) {
            case 6:
                nameArray = buildWhatsNewEntries(CPI_EXCLUDED_FEATURES, res);
                break;
            case 4:
                nameArray = buildWhatsNewEntries(ADC_EXCLUDED_FEATURES, res);
                break;
            case 9:
                nameArray = buildWhatsNewEntries(VIVINT_EXCLUDED_FEATURES, res);
                break;
            case 39:
                nameArray = buildWhatsNewEntries(TELEFONICA_EXCLUDED_FEATURES, res);
                break;
            case 15:
            	nameArray = buildWhatsNewEntries(B36_EXCLUDED_FEATURES, res);
                break;
            case 19:
                nameArray = buildWhatsNewEntries(PRONET_EXCLUDED_FEATURES, res);
                break;
            case 26:
            	nameArray = buildWhatsNewEntries(SUDDENLINK_EXCLUDED_FEATURES, res);
            	break;
            case 24:
            	nameArray = buildWhatsNewEntries(RELIANT_EXCLUDED_FEATURES, res);
            	break;
            case 30:
                nameArray = buildWhatsNewEntries(FRONTPOINT_EXCLUDED_FEATURES, res);
                break;
            case 28:
                nameArray = buildWhatsNewEntries(GUARDIAN_EXCLUDED_FEATURES, res);
                break;
            case 32:
                nameArray = buildWhatsNewEntries(BRITE_ENERGY_EXCLUDED_FEATURES, res);
                break;
            case 35:
                nameArray = buildWhatsNewEntries(VECTOR_EXCLUDED_FEATURES, res);
                break;
            case 37:
                nameArray = buildWhatsNewEntries(MOREPORK_EXCLUDED_FEATURES, res);
                break;
            case 41:
                nameArray = buildWhatsNewEntries(CSG_EXCLUDED_FEATURES, res);
                break;
            case 45:
                nameArray = buildWhatsNewEntries(ADT_EXCLUDED_FEATURES, res);
                break;
            default:
                nameArray = new String[0];
                break;
        }

        return nameArray;
    }
    
    /**
     * Returns an array of chars representing glyphs for new features to the current
     * build of the app.
     *
     * @return a char array of glyphs.
     */
    public static char[] getWhatsNewGlyphs() {
        char[] nameArray;
        // the brand id is fixed at build time
        switch (9) {
	        case 6:
	        	nameArray = buildWhatsNewGlyphs(CPI_EXCLUDED_FEATURES);
	        	break;
	        case 4:
	        	nameArray = buildWhatsNewGlyphs(ADC_EXCLUDED_FEATURES);
	        	break;
            case 9:
                nameArray = buildWhatsNewGlyphs(VIVINT_EXCLUDED_FEATURES);
                break;
            case 39:
                nameArray = buildWhatsNewGlyphs(TELEFONICA_EXCLUDED_FEATURES);
                break;
            case 15:
            	nameArray = buildWhatsNewGlyphs(B36_EXCLUDED_FEATURES);
            	break;
            case 19:
                nameArray = buildWhatsNewGlyphs(PRONET_EXCLUDED_FEATURES);
                break;
            case 26:
            	nameArray = buildWhatsNewGlyphs(SUDDENLINK_EXCLUDED_FEATURES);
            	break;
            case 24:
            	nameArray = buildWhatsNewGlyphs(RELIANT_EXCLUDED_FEATURES);
            	break;
            case 30:
                nameArray = buildWhatsNewGlyphs(FRONTPOINT_EXCLUDED_FEATURES);
                break;
            case 28:
                nameArray = buildWhatsNewGlyphs(GUARDIAN_EXCLUDED_FEATURES);
                break;
            case 32:
                nameArray = buildWhatsNewGlyphs(BRITE_ENERGY_EXCLUDED_FEATURES);
                break;
            case 35:
                nameArray = buildWhatsNewGlyphs(VECTOR_EXCLUDED_FEATURES);
                break;
            case 37:
                nameArray = buildWhatsNewGlyphs(MOREPORK_EXCLUDED_FEATURES);
                break;
            case 41:
                nameArray = buildWhatsNewGlyphs(CSG_EXCLUDED_FEATURES);
                break;
	        case 45:
	        	nameArray = buildWhatsNewGlyphs(ADT_EXCLUDED_FEATURES);
	        	break;
            default:
                nameArray = new char[0];
                break;
        }

        return nameArray;
    }
}
