/*
 * Maps each colour-button view id to one ARGB colour through a fixed table of 96 id/colour pairs,
 * and answers lookups in both directions by scanning that table in order. The first match wins in
 * either direction, and each lookup returns a fallback value when nothing matches.
 */
package app.capture;

import android.graphics.Color;

import kr.dradavan.light.R;

public class ColorPalette {
    /**
     * Each row is {view id, ARGB colour}. The ids run in eight groups of twelve, suffixed 1
     * through 9 and a through c.
     */
    private static int PALETTE[][] = {
            {R.id.pallet_11,      0xFFFFFFFF},    {R.id.pallet_12,      0xFFF6F6F6},
            {R.id.pallet_13,      0xFFEAEAEA},    {R.id.pallet_14,      0xFFD5D5D5},
            {R.id.pallet_15,      0xFFBDBDBD},    {R.id.pallet_16,      0xFFA6A6A6},
            {R.id.pallet_17,      0xFF8C8C8C},    {R.id.pallet_18,      0xFF747474},
            {R.id.pallet_19,      0xFF5D5D5D},    {R.id.pallet_1a,      0xFF4C4C4C},
            {R.id.pallet_1b,      0xFF353535},    {R.id.pallet_1c,      0xFF212121},
            {R.id.pallet_21,      0xFFFF0000},    {R.id.pallet_22,      0xFFFF5E00},
            {R.id.pallet_23,      0xFFFFBB00},    {R.id.pallet_24,      0xFFFFE400},
            {R.id.pallet_25,      0xFFABF200},    {R.id.pallet_26,      0xFF1DDB16},
            {R.id.pallet_27,      0xFF00D8FF},    {R.id.pallet_28,      0xFF0054FF},
            {R.id.pallet_29,      0xFF0100FF},    {R.id.pallet_2a,      0xFF5F00FF},
            {R.id.pallet_2b,      0xFFFF00DD},    {R.id.pallet_2c,      0xFFFF007F},
            {R.id.pallet_31,      0xFFFFD8D8},    {R.id.pallet_32,      0xFFFAE0D4},
            {R.id.pallet_33,      0xFFFAECC5},    {R.id.pallet_34,      0xFFFAF4C0},
            {R.id.pallet_35,      0xFFE4F7BA},    {R.id.pallet_36,      0xFFCEFBC9},
            {R.id.pallet_37,      0xFFD4F4FA},    {R.id.pallet_38,      0xFFD9E5FF},
            {R.id.pallet_39,      0xFFDAD9FF},    {R.id.pallet_3a,      0xFFE8D9FF},
            {R.id.pallet_3b,      0xFFFFD9FA},    {R.id.pallet_3c,      0xFFFFD9EC},
            {R.id.pallet_41,      0xFFFFA7A7},    {R.id.pallet_42,      0xFFFFC19E},
            {R.id.pallet_43,      0xFFFFE08C},    {R.id.pallet_44,      0xFFFAED7D},
            {R.id.pallet_45,      0xFFCEF279},    {R.id.pallet_46,      0xFFB7F0B1},
            {R.id.pallet_47,      0xFFB2EBF4},    {R.id.pallet_48,      0xFFB2CCFF},
            {R.id.pallet_49,      0xFFB5B2FF},    {R.id.pallet_4a,      0xFFD1B2FF},
            {R.id.pallet_4b,      0xFFFFB2F5},    {R.id.pallet_4c,      0xFFFFB2D9},
            {R.id.pallet_51,      0xFFF15F5F},    {R.id.pallet_52,      0xFFF29661},
            {R.id.pallet_53,      0xFFF2CB61},    {R.id.pallet_54,      0xFFE5D85C},
            {R.id.pallet_55,      0xFFBCE55C},    {R.id.pallet_56,      0xFF86E57F},
            {R.id.pallet_57,      0xFF5CD1E5},    {R.id.pallet_58,      0xFF6799FF},
            {R.id.pallet_59,      0xFF6B66FF},    {R.id.pallet_5a,      0xFFA566FF},
            {R.id.pallet_5b,      0xFFF361DC},    {R.id.pallet_5c,      0xFFF361A6},
            {R.id.pallet_61,      0xFFCC3D3D},    {R.id.pallet_62,      0xFFCC723D},
            {R.id.pallet_63,      0xFFCCA63D},    {R.id.pallet_64,      0xFFC4B73B},
            {R.id.pallet_65,      0xFF9FC93C},    {R.id.pallet_66,      0xFF47C83E},
            {R.id.pallet_67,      0xFF3DB7CC},    {R.id.pallet_68,      0xFF4374D9},
            {R.id.pallet_69,      0xFF4641D9},    {R.id.pallet_6a,      0xFF8041D9},
            {R.id.pallet_6b,      0xFFD941C5},    {R.id.pallet_6c,      0xFFD9418C},
            {R.id.pallet_71,      0xFF980000},    {R.id.pallet_72,      0xFF993800},
            {R.id.pallet_73,      0xFF997000},    {R.id.pallet_74,      0xFF998A00},
            {R.id.pallet_75,      0xFF6B9900},    {R.id.pallet_76,      0xFF2F9D27},
            {R.id.pallet_77,      0xFF008299},    {R.id.pallet_78,      0xFF003399},
            {R.id.pallet_79,      0xFF050099},    {R.id.pallet_7a,      0xFF3F0099},
            {R.id.pallet_7b,      0xFF990085},    {R.id.pallet_7c,      0xFF99004C},
            {R.id.pallet_81,      0xFF670000},    {R.id.pallet_82,      0xFF662500},
            {R.id.pallet_83,      0xFF664B00},    {R.id.pallet_84,      0xFF665C00},
            {R.id.pallet_85,      0xFF476600},    {R.id.pallet_86,      0xFF22741C},
            {R.id.pallet_87,      0xFF005766},    {R.id.pallet_88,      0xFF002266},
            {R.id.pallet_89,      0xFF030066},    {R.id.pallet_8a,      0xFF2A0066},
            {R.id.pallet_8b,      0xFF660058},    {R.id.pallet_8c,      0xFF660033}
    };

    public static int getColorForPallet(int code) {
        // The 12 × 8 nested loops only compute i * 8 + j, covering indices 0 to 95 once each; they
        // are a flat scan that does not follow the twelve-per-group id layout. Any change to the
        // table size must keep the loop bounds in step.
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 8 ; j++) {
                if (PALETTE[i * 8 + j][0] == code) {
                    return PALETTE[i * 8 + j][1];
                }
            }
        }

        // An unknown id yields Color.WHITE, the same value as the first entry, so callers cannot
        // tell a miss from that entry.
        return Color.WHITE;
    }

    public static  int getPalletIdForColor(int code) {
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 8 ; j++) {
                // Matches on the full int including alpha, so a colour with an alpha other than
                // 0xFF never matches any entry.
                if (PALETTE[i * 8 + j][1] == code) {
                    return PALETTE[i * 8 + j][0];
                }
            }
        }

        // -1 marks a colour that is not in the table.
        return -1;
    }
}
