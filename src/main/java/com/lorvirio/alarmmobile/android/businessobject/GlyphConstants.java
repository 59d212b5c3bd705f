package com.lorvirio.alarmmobile.android.businessobject;

public class GlyphConstants
{
    public static char[] getSumpPumpHelpGlyphs()
    {
        // One glyph per help row (water_sump_pump_titles): critical issue, critical issue with the
        // pump off, possible issue, normal operation, idle; the glyphs the pump rows show.
        return new char[] {'\ue6e4', '\ue6bb', '\ue6e4', '\ue6bc', '\ue6bb'};
    }

    public static boolean isAdcGlyph(char glyph)
    {
        // Glyphs listed here are not from the ADC glyph font
        switch (glyph)
        {
            case '\uF013':
            case '\uF111':
            case '\uF030':
            case '\uF068':
            case '\uF067':
            case '\uF057':
            case '\uF186':
            case '\uF0E0':
            case '\uF073':
            case '\uF023':
            case '\uF01D':
            case '\uF064':
            case '\uF040':
            case '\uF041':
            case '\uF0AE':
            case '\uF014':
            case '\uF075':
            case '\uF0B2':
            case '\uF04B':
            case '\uF03A':
            case '\uF04C':
                return false;
            default:
                return true;
        }
    }
}
