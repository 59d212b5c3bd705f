/*
 * Maps a temperature unit code to a font glyph; code 1 has its own glyph, while 2 and every other
 * value share the second.
 */
package com.lorvirio.alarmmobile.android.businessobject;

public class TemperatureUnitEnum
{
    public static char getTemperatureUnitGlyph(int temperatureUnit)
    {
        switch(temperatureUnit)
        {
            case 1:
                return '\ue654';
            case 2:
            default:
                return '\ue655';
        }
    }
}
