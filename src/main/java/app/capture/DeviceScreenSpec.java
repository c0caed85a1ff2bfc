/*
 * Maps the device's model string to a fixed display width, an integer row value and a scalable
 * flag, then uses that width to decide whether the device counts as a tablet. The constructor
 * reads Build.MODEL once and walks a long else-if chain of exact, case-sensitive string matches.
 * The first matching branch sets displayWidth and, for many groups, rowCount. A model that matches
 * no branch gets width -1. getDisplayWidth and getScalable only return what the constructor
 * stored. isTablet first checks its own hard-coded model lists, then compares the stored width
 * against 160, and for an unknown width falls back to the screen-size bucket of the Context's
 * configuration.
 */
package app.capture;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

// ディスプレイ横幅
public class DeviceScreenSpec {

    /**
     * Snapshot of Build.MODEL taken once in the constructor; both the width lookup and isTablet
     * compare against this same copy, so the two always agree on which model string they see.
     */
    private final String model;
    /**
     * Kept only so isTablet can read the current Configuration; the constructor merely stores it,
     * so a null here surfaces only when isTablet reaches the screen-layout check for a model not
     * caught by its explicit name lists.
     */
    private final Context context;
    /**
     * Holds the float default 0 until the constructor's chain assigns it. A recognised model gets
     * a positive literal, while an unmatched model, or a "Nexus 7" whose device code is neither
     * "flo" nor "deb", gets -1. isTablet treats any value at or below 0 as an unknown width.
     */
    private float displayWidth;
    /**
     * Starts at -1 and keeps that value for every model whose branch does not assign it, for
     * example "SM-T670" or any unknown model; some groups set an explicit 0 and others a positive
     * value such as 11, 16, 21 or 84, so -1 and 0 are distinct states.
     */
    private int rowCount = -1;
    /**
     * True unless the model is "Nexus 7" with Build.DEVICE "flo" or "deb", the only branch that
     * clears it; getScalable returns it unchanged.
     */
    private boolean scalable = true;

    /**
     * Resolves the model once, at construction. The chain is an if/else-if sequence, so evaluation
     * stops at the first condition that matches and later branches are never consulted. A model
     * string repeated in two conditions would therefore take the earlier branch's values, and
     * reordering branches can change results. Matching uses String.equals, so case and spacing
     * must match exactly: "GT-i9268" and "LG-V700n" only match with those lowercase letters.
     */
    public DeviceScreenSpec(Context ctx) {
        // Taken from Build.MODEL rather than passed in, so the result depends only on the device
        // the code runs on; this constructor offers no way to ask for another model's values.
        this.model = Build.MODEL;
        this.context = ctx;
        // Widest entry in the table: 409.5 is far above isTablet's 160 cut-off, and "SM-T670" is
        // in none of isTablet's explicit lists, so isTablet returns true for it while rowCount
        // stays -1.
        if (model.equals("SM-T670")) {
            displayWidth = 409.5f;
        } else if (model.equals("SM-T970") || model.equals("SM-T976N") || model.equals("SM-T976B")) {
            // All three models here, "SM-T970", "SM-T976N" and "SM-T976B", also appear in
            // isTablet's first false branch, so despite width 267.0 they are reported as
            // non-tablets; rowCount stays -1.
            displayWidth  = 267.0f;
        } else if (model.equals("SM-P900") || model.equals("SM-P905") || model.equals("SM-P905M") || model.equals("SM-P905V") || model.equals("SM-T900")) {
            // Width 262.5 with rowCount 11; none of these five strings is listed in isTablet and
            // 262.5 exceeds 160, so each of them counts as a tablet.
            displayWidth = 262.5f;
            rowCount = 11;
        } else if (model.equals("SM-T800") || model.equals("SM-T805") || model.equals("SM-T520") || model.equals("F-04H")) {
            // Same 226.0 width as the next group but without a rowCount assignment, so these four
            // keep -1; with no explicit listing in isTablet they return true by width.
            displayWidth = 226.0f;
        } else if (model.equals("SM-T860") || model.equals("SM-T865") || model.equals("SM-T837T") || model.equals("SM-T590") || model.equals("SM-T595") || model.equals("SM-T595N")) {
            // Width 226.0 with rowCount 16. isTablet splits this group: "SM-T860", "SM-T865" and
            // "SM-T837T" fall through to the width test and return true, while "SM-T590",
            // "SM-T595" and "SM-T595N" are caught by an explicit false branch first.
            displayWidth = 226.0f;
            rowCount = 16;
        } else if (model.equals("SM-T500") || model.equals("SM-P610") || model.equals("SM-P615")) {
            // Every model of this branch is repeated in isTablet's false list, so the 225.3 width
            // is never used there to decide tablet status for them.
            displayWidth = 225.3f;
            rowCount = 11;
        //Nexus 10
        } else if (model.equals("Nexus 10")) {
            // Width 216.8 with rowCount 11; "Nexus 10" has no branch in isTablet, so it returns
            // true by width.
            displayWidth = 216.8f;
            rowCount = 11;
        } else if (model.equals("SO-05G") || model.equals("SGP771") || model.equals("AT10PE-A") || model.equals("F-02F") || model.equals("Lenovo YT3-X90X") || model.equals("Lenovo YT-X703F")) {
            // Six models at 217.0 with rowCount left at -1. In isTablet, "Lenovo YT3-X90X" and
            // "Lenovo YT-X703F" return false through their own branches, while the other four
            // return true because 217.0 > 160.
            displayWidth = 217.0f;
        } else if (model.equals("SM-T510") || model.equals("SM-T515") || model.equals("SM-T515N") || model.equals("SM-T580") || model.equals("SM-T585") || model.equals("SM-P585") || model.equals("SM-P585N0")) {
            // All seven strings here appear in two false branches of isTablet (the "SM-T510" trio
            // and the "SM-T580" quartet), so none is reported as a tablet even though 217.5 is
            // above 160.
            displayWidth  = 217.5f;
            rowCount = 16;
        } else if (model.equals("LM-T600")) {
            // Evaluates to 217.0 + 0.5 = 217.5, the same width as the group above, but this branch
            // leaves rowCount at -1 where that one sets 16; "LM-T600" is not listed in isTablet,
            // so it returns true.
            displayWidth  = 217.0f + 0.5f;
        } else if (model.equals("GT-P5100") || model.equals("GT-P5110") || model.equals("GT-P5113") || model.equals("SGH-T779") || model.equals("SCH-I915") || model.equals("SAMSUNG-SGH-I497") || model.equals("SGH-I497") || model.equals("GT-P5210") || model.equals("GT-P5200") || model.equals("GT-P5220") || model.equals("SM-T530") || model.equals("SM-T530NN") || model.equals("SM-T530NU") || model.equals("SM-T531")|| model.equals("SM-T535")|| model.equals("SM-T536")) {
            // Sixteen strings at 216.8 with rowCount 13; none is listed in isTablet, so every one
            // of them counts as a tablet by width.
            displayWidth  = 216.8f;
            rowCount = 13;
        } else if (model.equals("LG-V700n") || model.equals("VK700") || model.equals("LG-V930")) {
            // Width 215.5, rowCount -1. "LG-V930" shares a false branch in isTablet with
            // "LG-V500", while "LG-V700n" and "VK700" reach the width test and return true.
            displayWidth = 215.5f;
        } else if (model.equals("SM-T810")|| model.equals("SM-T813")|| model.equals("SM-T815")|| model.equals("SM-T815N0")|| model.equals("SM-T815Y")|| model.equals("SM-T819") || model.equals("SM-T820")|| model.equals("SM-T825")|| model.equals("SM-T825N0") || model.equals("ASUS_P00I")) {
            // Ten models at 196.5 with rowCount unchanged; isTablet names all ten across two
            // consecutive false branches, so getDisplayWidth returns 196.5 for them but the width
            // never decides their tablet status.
            displayWidth = 196.5f;
        } else if (model.equals("SM-T550") || model.equals("SM-P550") || model.equals("SM-T555") || model.equals("SM-P555") || model.equals("SM-P555S")) {
            // Same 196.5 width as the group above but with rowCount 22, and these five are not
            // listed in isTablet, so they return true; merging the two groups would change
            // rowCount for one of them.
            displayWidth  = 196.5f;
            rowCount = 22;
        } else if (model.equals("SM-T560")|| model.equals("SM-T560NU")|| model.equals("SM-T561")|| model.equals("SM-T567V")) {
            // Width 206.5: "SM-T560" and "SM-T560NU" are tablets by width, while "SM-T561" and
            // "SM-T567V" are excluded by name in isTablet.
            displayWidth  = 206.5f;
        } else if (model.equals("Sony Tablet S") || model.equals("SGPT12")) {        // Sony Tablet S
            // This branch and the next two set 202.0, 199.0 and 191.0; all exceed 160 and none of
            // their models is listed in isTablet, so each returns true, and rowCount is left at
            // -1.
            displayWidth = 202.0f;
        } else if (model.equals("BNTV600") || model.equals("BN NookHD+")) {
            displayWidth = 199.0f;
        } else if (model.equals("KFAPWA") || model.equals("KFAPWI") || model.equals("KFJWA") || model.equals("KFJWI")) {       // Kindle Fire HDX 8.9, Kindle Fire HD 8.9
            displayWidth = 191.0f;
        } else if (model.equals("Nexus 9")) {
            // "Nexus 9" gets 180.0 here, but isTablet returns false for it by name before the
            // width test is reached.
            displayWidth = 180.0f;
        } else if (model.equals("SHV-E140S") || model.equals("SHV-E140K") || model.equals("SHV-E140L") || model.equals("GT-P7300") || model.equals("GT-P7310") || model.equals("SAMSUNG-SGH-I957")) {
            displayWidth = 192.0f;
            // rowCount is set to 0 rather than left at -1; the same explicit 0 is used for the
            // "SHV-E150S" and "SHW-M570S" groups, so readers of rowCount see three kinds of value:
            // -1, 0 and positive. Width 192.0 makes all six tablets.
            rowCount = 0;
        } else if (model.equals("SM-T320") || model.equals("SM-T325") || model.equals("SM-T700") || model.equals("SM-T705") || model.equals("SM-T705M") || model.equals("SM-T705Y") || model.equals("SC-03G")) {
            // Width 180.3 with rowCount 11. Every model here is in isTablet's "SM-T320" false
            // branch, which also names "SM-T321", a string this chain does not match, so "SM-T321"
            // gets width -1 but is still answered false by name.
            displayWidth  = 180.3f;
            rowCount = 11;
        } else if (model.equals("SM-T307U")) {
            // Single model "SM-T307U" at 180.8 with rowCount 11; isTablet has a dedicated false
            // branch for it.
            displayWidth  = 180.8f;
            rowCount = 11;
        } else if (model.equals("LG-V500") || model.equals("VK810 4G")) {      // G Pad 8.3
            // Width 178.0: "LG-V500" is forced to false in isTablet, while "VK810 4G" is not
            // listed and returns true by width.
            displayWidth  = 178.0f;
        } else if (model.equals("AST21")) {
            // "AST21" at 172.0 has no isTablet branch, so it returns true by width.
            displayWidth  = 172.0f;
        } else if (model.equals("SM-P200") || model.equals("SM-P205")) {
            // Both models are in isTablet's false branch alongside "SM-T710" and others, so their
            // 172.2 width does not make them tablets.
            displayWidth  = 172.2f;
            rowCount = 11;
        } else if (model.equals("GT-N5100") || model.equals("GT-N5105") || model.equals("GT-N5110") || model.equals("GT-N5120") || model.equals("SHW-M500W")) {
            // Width 172.0 with rowCount -1; all five models are excluded by name in isTablet.
            displayWidth  = 172.0f;
        } else if (model.equals("SM-T310") || model.equals("SM-T311") || model.equals("SM-T315") || model.equals("SM-T330") || model.equals("SM-T330NU") || model.equals("SM-T331") ||model.equals("SM-T335") ||model.equals("SM-T337V") ||model.equals("SM-T360") ||model.equals("SM-T365") ||model.equals("SM-T395") ||model.equals("SM-T380") ||model.equals("SM-T290") ||model.equals("SM-T295") || model.equals("SM-T375S") || model.equals("SM-T377T") || model.equals("SAMSUNG-SM-T377A")) {
            // Width 172.0 with rowCount 11. isTablet's matching false branch covers only the first
            // eight strings, up to "SM-T337V", plus "SM-T375S"; the rest, such as "SM-T360",
            // "SM-T290" or "SAMSUNG-SM-T377A", are not listed and return true because 172.0 > 160.
            displayWidth  = 172.0f;
            rowCount = 11;
        } else if (model.equals("SM-T710") || model.equals("SM-T715") || model.equals("SM-T715N0") || model.equals("SM-T719") || model.equals("SM-T350") || model.equals("SM-T355") || model.equals("SM-T355C") || model.equals("SM-T355Y") || model.equals("SM-P350") || model.equals("SM-P355")) {
            // Width 162.5 is just over the 160 cut-off. isTablet excludes "SM-T710", "SM-T715",
            // "SM-T715N0" and "SM-T719" by name, but "SM-T350", "SM-T355", "SM-T355C", "SM-T355Y",
            // "SM-P350" and "SM-P355" are not listed and return true.
            displayWidth  = 162.5f;
            rowCount = 11;
        } else if (model.equals("P01MA")) {
            // Same 162.5 width as the group above but without rowCount; isTablet gives "P01MA" its
            // own false branch, so it is not a tablet.
            displayWidth = 162.5f;
        } else if (model.equals("LG-V480")) {
            // "LG-V480" has width 172.0 and appears in none of isTablet's lists, so it is a
            // tablet.
            displayWidth  = 172.0f;   //LG G Pad 8.0
        } else if (model.equals("ARCHOS 80G9")) {
            // "ARCHOS 80G9" at 162.5 has no isTablet branch, so the width test returns true.
            displayWidth  = 162.5f;
        } else if (model.equals("HP Slate 8 Pro") || model.equals("LIFETAB_S786X")) {
            // 160.5 sits only 0.5 above the strict w > 160 test. "HP Slate 8 Pro" gets true from
            // that width, while "LIFETAB_S786X" is already returned true by name in isTablet
            // before the width is read.
            displayWidth  = 160.5f;
        } else if (model.equals("SHV-E150S") || model.equals("GT-P6800") || model.equals("SC-01E")) {
            // Width 165.0 with an explicit rowCount of 0. "GT-P6800" and "SC-01E" are in one of
            // isTablet's false branches, but "SHV-E150S" is not, so it returns true by width.
            displayWidth  = 165.0f;
            rowCount = 0;
        } else if (model.equals("SM-F926N")) {
            // Width 149.7 with rowCount 21; the value is positive and below 160, so isTablet
            // returns false without consulting the screen-layout size.
            displayWidth = 149.7f;
            rowCount = 21;
        } else if (model.equals("Nexus 7")) {           // Nexus 7
            // The only place Build.DEVICE is read: for "Nexus 7" the model string alone does not
            // fix a width, so the device code chooses between a known width and the -1 unknown
            // marker.
            final String device = Build.DEVICE;
            if (device.equals("flo") || device.equals("deb")) {
                // For "flo" or "deb" this branch sets all three fields, and it is the only place
                // scalable becomes false; 151.1 is below 160, so isTablet returns false for these
                // devices.
                displayWidth = 151.1f;
                rowCount = 84;
                scalable = false;
            } else {
                // other Nexus 7 devices have no known width
                displayWidth = -1.0f;
            }
        } else if (model.equals("SH-08E") || model.equals("SH-06F")  || model.equals("KFTHWA") || model.equals("KFTHWI")) {
            // Same 151.1 width as the "Nexus 7" case, but here scalable stays true and rowCount
            // stays -1.
            displayWidth = 151.1f;
        } else if (model.equals("SM-T230") || model.equals("SM-T230NU") || model.equals("SM-T230NT") || model.equals("SM-T231") || model.equals("SM-T235") || model.equals("SM-T237P") || model.equals("SM-T239M") || model.equals("SM-T280")  || model.equals("SM-T285M") || model.equals("SM-T285YD")) {
            // Width 150.7 with rowCount 11; positive and below 160, so isTablet returns false
            // regardless of the screen-layout bucket.
            displayWidth  = 150.7f;
            rowCount = 11;
        } else if (model.equals("SM-G988N") || model.equals("SM-G988B") || model.equals("SM-G988U") || model.equals("SM-G988U1") || model.equals("SM-G988W")) {
            // From this branch to the end of the chain, every width lies between 82.3 and 144.6,
            // so isTablet returns false for all of these models through the width test. None of
            // them appears in isTablet's true branches, and the xlarge flag is not consulted for a
            // positive width.
            displayWidth = 144.0f;      //Galaxy S20 Ultra
            rowCount = 21;
        } else if (model.equals("SM-N986N") || model.equals("SM-N986B") || model.equals("SM-N986U") || model.equals("SM-N986U1") || model.equals("SM-N986W")) {
            displayWidth = 144.6f;
            rowCount = 21;
        } else if (model.equals("SM-G998N") || model.equals("SM-G998B") || model.equals("SM-G998U") || model.equals("SM-G998U1") || model.equals("SM-G998W")) {
            // Widths do not follow any order down the chain: 143.9 here follows 144.6, is followed
            // by 140.5 and then 144.5. Order matters only for which branch matches first, not for
            // the values.
            displayWidth  = 143.9f;
            rowCount = 21;
        } else if (model.equals("SM-N976N") || model.equals("SM-N976XN") || model.equals("SC-01M") || model.equals("SM-N976B") || model.equals("SM-N975F") || model.equals("SM-N975U") || model.equals("SM-N975U1") || model.equals("SM-N975W") || model.equals("SM-N975C") || model.equals("SM-N9750")) {
            // Ten strings at 140.5 with rowCount 21; "SC-01M" sits among "SM-N97x" strings, so a
            // group is defined purely by its listed literals, not by any shared prefix.
            displayWidth = 140.5f;
            rowCount = 21;
        } else if (model.equals("LM-G900N") || model.equals("LM-Q730")) {
            // "LM-G900N" and "LM-Q730" leave rowCount at -1, while most neighbouring groups set it
            // to 21.
            displayWidth = 144.5f;
        } else if (model.equals("SM-G986N") || model.equals("SM-G986B") || model.equals("SM-G986U1") || model.equals("SM-G986W") || model.equals("SM-G985F")|| model.equals("SM-G985B")) {
            displayWidth = 141.0f;
            rowCount = 21;
        } else if (model.equals("SM-G977N") || model.equals("SM-G977B") || model.equals("SM-G977U")) {
            displayWidth  = 137.3f;
            rowCount = 21;
        } else if (model.equals("SM-F700N") || model.equals("SM-F707N")) {
            displayWidth  = 135.3f;
            rowCount = 21;
        } else if (model.equals("SM-F711N")) {
            // "SM-F711N" has its own branch at 143.1 with rowCount 21, separate from the 135.3
            // group for "SM-F700N" and "SM-F707N".
            displayWidth  = 143.1f;
            rowCount = 21;
        } else if (model.equals("moto g(100)")) {
            displayWidth  = 142.0f;
        } else if (model.equals("SM-G996N") || model.equals("SM-G996B") || model.equals("SM-G996U1") || model.equals("SM-G996W")) {
            displayWidth  = 140.4f;
            rowCount = 21;
        } else if (model.equals("SM-N981N") || model.equals("SM-N981B") || model.equals("SM-N980F") || model.equals("SM-N770F") || model.equals("SM-A705FN") || model.equals("SM-A705MN") || model.equals("SM-A715F") || model.equals("SM-A725F") || model.equals("SM-M515F") || model.equals("SM-A805F") || model.equals("SM-A908N")) {
            displayWidth  = 139.4f;
            rowCount = 21;
        } else if (model.equals("moto g power (2021)")) {
            displayWidth  = 138.0f;
        } else if (model.equals("Redmi Note 9S") || model.equals("Redmi Note 9 Pro") || model.equals("Redmi Note 9 Pro Max")) {
            // rowCount is written before displayWidth here; the order inside a branch does not
            // matter, because both are plain field writes that are only read through methods
            // called after construction.
            rowCount = 70;
            displayWidth  = 139.3f;
        } else if (model.equals("Redmi Note 8 Pro")) {
            rowCount = 70;
            displayWidth  = 135.0f;
        } else if (model.equals("SM-G781N") || model.equals("SM-G781B") || model.equals("SM-G781V") || model.equals("SM-G781W") || model.equals("SM-G780F") || model.equals("SM-G780G")) {
            // Six strings at 134.6 with rowCount 21.
            displayWidth = 134.6f;
            rowCount = 21;
        } else if (model.equals("SM-A515F") || model.equals("SM-A515W") || model.equals("SM-A516U") || model.equals("SM-M317F") || model.equals("SM-A525F") || model.equals("SM-A526U") || model.equals("SM-A526W") || model.equals("SM-A526B")) {
            // Same 134.6 width as the previous group but rowCount 11 instead of 21, so the two
            // groups differ only in rowCount.
            displayWidth = 134.6f;
            rowCount = 11;
        } else if (model.equals("LM-K410")) {
            displayWidth = 136.0f;
        } else if (model.equals("SM-A326B") || model.equals("SM-A325F") || model.equals("SM-A325M") || model.equals("SM-A217F") || model.equals("SM-A217M") || model.equals("SM-A215U") || model.equals("SM-A215U1") || model.equals("SM-A125F") || model.equals("SM-A125U") || model.equals("SM-A125M") || model.equals("SM-A127F") || model.equals("SM-A025U1") || model.equals("SM-A025G") || model.equals("SM-A025F") || model.equals("SM-M127G")) {
            displayWidth = 136.0f;
            rowCount = 21;
        } else if (model.equals("moto g(30)")) {
            displayWidth = 135.5f;
        } else if (model.equals("SM-A207F") ||  model.equals("SM-A207M") || model.equals("LYA-L29") || model.equals("LM-V500N") || model.equals("LM-V500V") || model.equals("LM-V409V") || model.equals("LM-V405")) {
            displayWidth = 135.0f;
        } else if (model.equals("SM-G975N") || model.equals("SM-G975F") || model.equals("SM-G975U") || model.equals("SC-04L") || model.equals("SM-G975W")) {
            displayWidth = 132.8f;
            rowCount = 21;
        } else if (model.equals("SM-N960N") || model.equals("SM-N960C") || model.equals("SM-N960F") || model.equals("SM-N9600") || model.equals("SM-N960U") || model.equals("SM-N960U1") || model.equals("SM-N960W")) {
            displayWidth = 137.3f;
            rowCount = 20;
        } else if (model.equals("SM-A315N") || model.equals("SM-A315F") || model.equals("SM-A315G") || model.equals("SM-G990U")) {
            // "SM-G990U" takes 135.1 and rowCount 11 here, while other "SM-G99x" strings earlier
            // get rowCount 21. Exact string matching means a similar-looking name does not pull a
            // model into a neighbouring group.
            displayWidth = 135.1f;
            rowCount = 11;
        } else if (model.equals("SM-A505F") || model.equals("SM-A505FM") || model.equals("SM-A505FN") || model.equals("SM-A505G") || model.equals("SM-A505GT") || model.equals("SM-A505U") || model.equals("SM-S506DL") || model.equals("SM-A507FN") || model.equals("SM-A305N") || model.equals("SM-A305F") || model.equals("SM-A305G") || model.equals("SM-A305GT") || model.equals("SM-M215F") || model.equals("SM-M305F") || model.equals("SM-M307F") || model.equals("SM-M315F") || model.equals("SM-M115F") || model.equals("SM-M115M") || model.equals("SM-A115F") || model.equals("SM-A115M") || model.equals("SM-A307G") || model.equals("SM-A307FN") || model.equals("SM-A307GT") || model.equals("SC-02M") || model.equals("SM-A205F") || model.equals("SM-A205G") || model.equals("SM-A205U") || model.equals("SM-A205U1") || model.equals("SM-A205W") || model.equals("SM-A205YN") || model.equals("SM-S205DL")) {
            // One of the longest conditions in the chain. Adding a model means appending another
            // equals term, and a string already matched by an earlier branch would never reach
            // this one.
            displayWidth = 132.7f;
            rowCount = 11;
        } else if (model.equals("moto z4") || model.equals("motorola one zoom") || model.equals("moto g power") || model.equals("moto g power (XT2041DL)") || model.equals("moto g stylus")) {
            displayWidth = 138.0f;
        } else if (model.equals("Pixel 4 XL")) {
            displayWidth = 136.5f;
        } else if (model.equals("Pixel 3 XL")) {
            displayWidth = 127.0f;
        } else if (model.equals("motorola one action")) {
            displayWidth = 132.5f;
        } else if (model.equals("SM-N950N") || model.equals("SM-N950F") || model.equals("SC-01K") || model.equals("SM-N950U") || model.equals("SM-N950U1") || model.equals("SM-N950W") || model.equals("SM-N9500")) {
            // Width 136.0 with rowCount 19, a value set by no other branch.
            displayWidth = 136.0f;
            rowCount = 19;
        } else if (model.equals("Redmi Note 7") || model.equals("Redmi Note 7S") || model.equals("Redmi Note 8") || model.equals("Redmi Note 8T")) {
            // rowCount 70 is shared by the four groups whose strings begin with "Redmi", while
            // their widths differ: 139.3, 135.0, 130.0 and 129.0.
            displayWidth = 130.0f;
            rowCount = 70;
        } else if (model.equals("SM-N971N") || model.equals("SM-N970F") || model.equals("SM-N970U") || model.equals("SM-N970W")) {
            displayWidth = 132.0f;
            rowCount = 21;
        } else if (model.equals("SM-M205F") || model.equals("SM-M205FN") || model.equals("SM-M205G") || model.equals("SM-G715FN")) {
            displayWidth = 137.0f;
        } else if (model.equals("SM-A920F") || model.equals("SM-G885S")) {
            displayWidth = 136.0f;
        } else if (model.equals("ONEPLUS A6003") || model.equals("ONEPLUS A6000")) {      //OnePlus 6
            displayWidth = 132.0f;
        } else if (model.equals("LM-X625N")) {
            displayWidth = 128.5f;
        } else if (model.equals("Redmi 8") || model.equals("Redmi 8A") || model.equals("Redmi 8A Dual")) {
            displayWidth = 129.0f;
            rowCount = 70;
        } else if (model.equals("SM-G981N") || model.equals("SM-G980F") || model.equals("SM-G981B") || model.equals("SM-G981U1") || model.equals("SM-G981W")) {
            displayWidth = 130.5f;
            rowCount = 21;
        } else if (model.equals("SM-G965N") || model.equals("SC-03K") || model.equals("SM-G965F") || model.equals("SM-G965U") || model.equals("SM-G965U1") || model.equals("SM-G965W") || model.equals("SM-G9650")) {
            displayWidth = 133.8f;
            rowCount = 21;
        } else if (model.equals("SM-G955N") || model.equals("SC-03J") || model.equals("SM-G955F") || model.equals("SM-G955U") || model.equals("SM-G955U1") || model.equals("SM-G955W") || model.equals("SM-G9550")) {
            displayWidth = 132.5f;
            // rowCount 18 appears here and in the "SM-G950N" and "SM-N920S" groups, each with a
            // different width (132.5, 123.2 and 125.5).
            rowCount = 18;
        } else if (model.equals("SM-G991N") || model.equals("SM-G991B") || model.equals("SM-G991U") || model.equals("SM-G991U1") || model.equals("SM-G991W")) {
            displayWidth = 131.0f;
            rowCount = 21;
        } else if (model.equals("Pixel 4a (5G)") || model.equals("Pixel 4a")) {
            displayWidth = 128.5f;
        } else if (model.equals("LM-G810")) {
            displayWidth = 128.0f;
        } else if (model.equals("LM-Q720") || model.equals("LGL722DL")) {
            displayWidth = 132.5f;
        } else if (model.equals("moto g(7) plus") || model.equals("moto g(7) power") || model.equals("moto e") ||model.equals("SM-A105FN") ||model.equals("SM-A105G") ||model.equals("SM-A105M") || model.equals("SM-A107F") || model.equals("SM-A107M")) {
            displayWidth = 128.0f;
        } else if (model.equals("POCOPHONE F1")) {       //pocophone F1
            displayWidth = 126.9f;
        } else if (model.equals("SM-G973N") || model.equals("SM-G973C") || model.equals("SM-G973F") || model.equals("SM-G973U") || model.equals("SM-G973U1") || model.equals("SM-G973W")) {
            displayWidth = 125.5f;
            rowCount = 21;
        } else if (model.equals("SM-A415F") || model.equals("SCV48")) {        // Galaxy A41
            displayWidth = 127.0f;
            rowCount = 21;
        } else if (model.equals("LM-G710N")) {      // LG G7+ Thinq
            displayWidth = 132.5f;
        } else if (model.equals("LM-G821V") || model.equals("LM-G820N") || model.equals("LM-Q925L")) {
            displayWidth = 126.0f;
        } else if (model.equals("moto e(6) plus")) {     // Moto E (6) Plus
            displayWidth  = 125.5f;
        } else if (model.equals("706SH") || model.equals("SH-03K")) {      // AQUOS R2
            displayWidth = 123.2f;
        } else if (model.equals("LM-V350N") || model.equals("Pixel 2 XL") || model.equals("SO-01L")) {
            displayWidth = 130.0f;
        } else if (model.equals("LGM-V300L") || model.equals("LGM-V300K") || model.equals("LGM-V300S") || model.equals("LG-H930") || model.equals("VS996") || model.equals("LG-H932")) {
            displayWidth = 128.0f;
            rowCount = 14;
        } else if (model.equals("Pixel 5")) {
            displayWidth = 124.0f;
        } else if (model.equals("SM-A730F") || model.equals("SM-A750F") || model.equals("SM-A750FN") || model.equals("SM-A750G") || model.equals("SM-A750GN") || model.equals("SM-A750N") || model.equals("SM-A605FN") || model.equals("SM-A605G") || model.equals("SM-A605GN") ) {
            displayWidth = 130.1f;
            rowCount = 16;
        } else if (model.equals("moto z3") || model.equals("Pixel 3a XL")) {        //Pixel 3a XL
            displayWidth = 136.8f;
        } else if (model.equals("SM-J810Y") || model.equals("SM-J810F") || model.equals("SM-J810G") || model.equals("SM-J610F") || model.equals("SM-J610FN") || model.equals("SM-J610G") || model.equals("SM-J410F") || model.equals("SM-J410G") || model.equals("SM-J415F") || model.equals("SM-J415G") || model.equals("SM-J415N")) {
            displayWidth = 124.0f;
        } else if (model.equals("moto e5 plus")) {     // Moto E5 Plus
            displayWidth = 128.5f;
        } else if (model.equals("KFARWI")) {
            displayWidth = 129.2f;
            // "KFARWI" gets width 129.2 and rowCount 89, a rowCount value that no other branch
            // uses.
            rowCount = 89;
        } else if (model.equals("SM-A405FN")) {     // Galaxy A40
            displayWidth = 121.2f;
            rowCount = 21;
        } else if (model.equals("moto g(6) plus") || model.equals("motorola one")) {       // Moto G(6)Plus
            displayWidth = 119.0f;
        } else if (model.equals("RNE-L21")) {
            displayWidth = 127.5f;
        } else if (model.equals("SO-04K")) {
            displayWidth = 120.5f;
        } else if (model.equals("ANE-LX1") || model.equals("ANE-LX2J") || model.equals("ANE-LX3")) {
            displayWidth = 119.5f;
            // rowCount 84 is shared with the "Nexus 7" "flo"/"deb" branch and the "ALE-L21" group,
            // although all three widths differ (119.5, 151.1 and 103.1).
            rowCount = 84;
        } else if (model.equals("SM-G970N") || model.equals("SM-G970F") || model.equals("SM-G970U") || model.equals("SM-G970U1") || model.equals("SM-G970X")) {
            displayWidth = 116.9f;
            rowCount = 21;
        } else if (model.equals("SM-G960N") || model.equals("SC-02K") || model.equals("SM-G960F") || model.equals("SM-G960U") || model.equals("SM-G960U1") || model.equals("SM-G960W") || model.equals("SM-G9600")) {
            displayWidth = 123.2f;
            rowCount = 21;
        } else if (model.equals("SM-G950N") || model.equals("SC-02J") || model.equals("SCV36") || model.equals("SM-G950F") || model.equals("SM-G950U")  || model.equals("SM-G950U1") || model.equals("SM-G950W") || model.equals("SM-G892A") || model.equals("SM-G892U")) {
            displayWidth = 123.2f;
            rowCount = 18;
        } else if (model.equals("SM-A102U") || model.equals("SM-A202F")) {
            displayWidth = 120.0f;
        } else if (model.equals("SM-N930S") || model.equals("SM-N930F") || model.equals("SM-N935S") || model.equals("SM-N935L")) {
            displayWidth = 125.5f;
            rowCount = 14;
        } else if (model.equals("SM-N920S") || model.equals("SM-N920K") || model.equals("SM-N920L") || model.equals("SM-N920C") || model.equals("SM-N920G") || model.equals("SM-N920I") || model.equals("SM-N920P") || model.equals("SM-N9200") || model.equals("SM-N9208") || model.equals("SAMSUNG-SM-N920A") || model.equals("SM-N920R4") || model.equals("SM-N920T") || model.equals("SM-N920V")) {
            displayWidth = 125.5f;
            rowCount = 18;
        } else if (model.equals("SM-N910S") || model.equals("SM-N910K") || model.equals("SM-N910L") || model.equals("SAMSUNG-SM-N910A") || model.equals("SM-N910T") || model.equals("SM-N910C") || model.equals("SM-N910F") || model.equals("SM-N910G") || model.equals("SM-N910H") || model.equals("SM-N910P") || model.equals("SM-N910R4") || model.equals("SM-N910U") || model.equals("SM-N910V") || model.equals("SM-N910W8") || model.equals("SM-N9100") || model.equals("SM-N9109W") || model.equals("SM-N916S") || model.equals("SM-N916K") || model.equals("SM-N916L")  || model.equals("SM-G928S") || model.equals("SM-G928F") || model.equals("SAMSUNG-SM-G928A") || model.equals("SM-G928P") || model.equals("SM-G928V") || model.equals("SM-G928C") || model.equals("SM-G928G") || model.equals("SM-G928T") || model.equals("SM-G9280") || model.equals("SM-G9287")) {
            displayWidth = 125.4f;
            rowCount = 14;
        } else if (model.equals("LGM-G600S") || model.equals("LGM-G600L") || model.equals("LG-H870") || model.equals("LG-H870DS") || model.equals("LG-H871") ) {
            displayWidth = 120.2f;
            // rowCount 49 appears only in this branch; the group right below uses 48, as do the
            // "LG-F500S" group and "Nexus 5".
            rowCount = 49;
        } else if (model.equals("LG-F600K") || model.equals("LG-F600L") || model.equals("VS990") || model.equals("LG-H900") || model.equals("LG-H960") || model.equals("LG-H961N") || model.equals("LG-F800S") || model.equals("LG-F800K") || model.equals("LG-F800L") || model.equals("VS995") || model.equals("LG-LS997") || model.equals("LG-H990")) {
            rowCount = 48;
            displayWidth  = 117.5f;
        } else if (model.equals("LM-X420")) {
            displayWidth  = 121.5f;
        } else if (model.equals("XT1575") || model.equals("moto e5") || model.equals("moto g(6)") || model.equals("moto g(6) (XT1925DL)") || model.equals("moto g(6) play") || model.equals("moto g(7) play") || model.equals("SO-03K")) {
            displayWidth = 118.0f;
        } else if (model.equals("SM-N900") || model.equals("SM-N900S") || model.equals("SM-N900K") || model.equals("SM-N900L") || model.equals("SM-N900U") || model.equals("SC-01F") || model.equals("SCL22") || model.equals("SAMSUNG-SM-N900A") || model.equals("SM-N900V") || model.equals("SM-N900T") || model.equals("SM-N900P") || model.equals("SM-N900W8") || model.equals("GT-N9000") || model.equals("SM-N9000Q") || model.equals("SM-N9002") || model.equals("SM-N9005") || model.equals("SM-N9006") || model.equals("SM-N9007") || model.equals("SM-N9008") || model.equals("SM-N9009V")|| model.equals("SM-A800F")|| model.equals("SM-A800IZ")|| model.equals("SM-A800S")|| model.equals("SCV32")) {
            displayWidth = 125.8f;
            rowCount = 20;
        } else if (model.equals("SM-A810S") || model.equals("SM-A720F") || model.equals("SM-C7000") || model.equals("SM-G615F")) {
            displayWidth = 117.0f;
            rowCount = 23;
        } else if (model.equals("SM-A015F") || model.equals("SM-A015G") || model.equals("SM-A015M") || model.equals("SM-A015T1") || model.equals("LM-K300")) {
            displayWidth = 116.0f;
        } else if (model.equals("LGL84VL") || model.equals("LG-TP450") || model.equals("LGMP450") || model.equals("LG-M430") || model.equals("LG-K535") || model.equals("LG-K550") || model.equals("LGMS550") || model.equals("LG-K520") || model.equals("LG-LS777") || model.equals("LG-H630") || model.equals("LG-H630D") || model.equals("LG-H540") || model.equals("LG-H542") || model.equals("LGMS631") || model.equals("LGLS770")) {
            displayWidth = 117.0f;
        } else if (model.equals("SM-J200BT") || model.equals("SM-J200G") || model.equals("SM-J200GU") || model.equals("SM-J200H") || model.equals("SM-J200M")) {
            displayWidth = 125.8f;
        } else if (model.equals("SM-N915S") || model.equals("SM-N915K") || model.equals("SAMSUNG-SM-N915A") || model.equals("SM-N915A") || model.equals("SM-N915F") || model.equals("SM-N915T") || model.equals("SM-N915V") || model.equals("SM-N915G") || model.equals("SM-N915FY") || model.equals("SM-N915R4") || model.equals("SM-N915W8") || model.equals("SC-01G")) {
            displayWidth = 120.2f;
            rowCount = 14;
        } else if (model.equals("Pixel 3a")) {
            displayWidth = 120.0f;
        } else if (model.equals("SM-A530N") || model.equals("SM-A530F") || model.equals("SM-A600N") || model.equals("SM-A600F") || model.equals("SM-A600FN") || model.equals("SM-A600G") || model.equals("SM-J600FN") || model.equals("SM-J600G")) {
            displayWidth = 119.3f;
            rowCount = 23;
        } else if (model.equals("SM-G935S") || model.equals("SM-G935K") || model.equals("SM-G935L") || model.equals("SC-02H") || model.equals("SAMSUNG-SM-G935A") || model.equals("SM-G935F") || model.equals("SM-G935P") || model.equals("SM-G935T") || model.equals("SM-G935U") || model.equals("SM-G935V") || model.equals("SM-G935W8") || model.equals("SM-G9350")) {     // Galaxy S7 Edge
            displayWidth = 121.5f;
            rowCount = 14;
        } else if (model.equals("LG-F500S") || model.equals("LG-F500K") || model.equals("LG-F500L") || model.equals("LG-H810") || model.equals("LG-H811") || model.equals("LG-H812") || model.equals("LG-H815") || model.equals("LG-H818") || model.equals("VS986") || model.equals("LGLS991")) {
            displayWidth = 113.0f;
            rowCount = 48;
        } else if (model.equals("LG-M700") || model.equals("LG-M703")|| model.equals("LGM-X600S")|| model.equals("LGM-X600K")|| model.equals("L-03K")|| model.equals("LM-Q610(FGN)")|| model.equals("SHV43") || model.equals("SH-01L")) {
            displayWidth = 117.0f;
        } else if (model.equals("Pixel XL")) {        //Pixel XL
            displayWidth = 113.0f;
        } else if (model.equals("Pixel 3")) {        //Pixel 3
            displayWidth = 117.0f;
        } else if (model.equals("XT1585") || model.equals("XT1650")) {
            displayWidth = 120.0f;
            rowCount = 34;
        } else if (model.equals("SM-A530W")) {        //Galaxy A8 (2018)
            displayWidth = 113.0f;
        } else if (model.equals("SM-A700S") || model.equals("SM-A700K") || model.equals("SM-A700F") || model.equals("SM-A700FD") || model.equals("SM-A700H") || model.equals("SM-A7000") || model.equals("SM-A710S") || model.equals("SM-A710L") || model.equals("SM-A710F") || model.equals("SM-A710M") || model.equals("SM-A7100") || model.equals("SM-G610S") || model.equals("SM-G610K") || model.equals("SM-G610L") || model.equals("SM-G610F") || model.equals("SM-G610M") || model.equals("SM-G6100") || model.equals("SM-G611F") || model.equals("SM-G611MT")) {        //Galaxy A7
            displayWidth = 121.3f;
            rowCount = 22;
        } else if (model.equals("XT1635-02") || model.equals("Moto Z (2)") || model.equals("Moto Z2 Play")) {   // Moto Z2 Play
            displayWidth = 120.0f;
            rowCount = 34;
        } else if (model.equals("XT1562") || model.equals("XT1563") || model.equals("XT1565") || model.equals("Moto G (4)") || model.equals("Moto G (4) Plus") || model.equals("Moto G (5S) Plus")) {
            displayWidth = 112.0f;
            rowCount = 34;
        } else if (model.equals("E5306") || model.equals("E5333") || model.equals("E6853") || model.equals("E6883") || model.equals("SO-03H") || model.equals("SO-04J") || model.equals("HTC Desire 830 dual sim") || model.equals("SH-01G") || model.equals("SH-03G") || model.equals("F-01J") || model.equals("A0001") || model.equals("TG-L800S")) {
            displayWidth = 112.0f;
        } else if (model.equals("SM-E700F") || model.equals("SM-E700H") || model.equals("SM-E700M") || model.equals("SM-E7000") || model.equals("SM-J700K") || model.equals("SM-J700F") || model.equals("SM-J700H") || model.equals("SM-J700M") || model.equals("SM-J700T") || model.equals("SM-J700T1") || model.equals("SM-J701F") || model.equals("SM-J701M") || model.equals("SM-J710K") || model.equals("SM-J710F") || model.equals("SM-J710FN") || model.equals("SM-J710GN") || model.equals("SM-J710MN") || model.equals("SM-J720F") || model.equals("SM-S727VL") || model.equals("SM-J727S") || model.equals("SM-J727T") || model.equals("SM-J727T1") || model.equals("SAMSUNG-SM-J727A") || model.equals("SM-J727U") || model.equals("SM-J727V") || model.equals("SM-J737P") || model.equals("SM-J737T") || model.equals("SM-J737T1") || model.equals("SM-J737U") || model.equals("SM-J737V") || model.equals("SM-J737R4") || model.equals("SM-J400F") || model.equals("SM-J400M") || model.equals("SM-J730F") || model.equals("SM-J730G") || model.equals("SM-J730GM") || model.equals("SM-J730K") || model.equals("SM-C710F") || model.equals("SM-C7108") || model.equals("SM-G600FY")) {
            displayWidth = 121.6f;
            rowCount = 23;
        } else if (model.equals("LGLS885") || model.equals("LG-X180g") || model.equals("LG-K240") || model.equals("LG-M320") || model.equals("LG-M320G") || model.equals("LG-M327") || model.equals("LG-SP320") || model.equals("LM-X510K") || model.equals("LM-X510L") || model.equals("Moto E (4) Plus")) {
            displayWidth = 113.0f;
        } else if (model.equals("ASUS_X00ID")) {
            displayWidth = 121.0f;
        } else if (model.equals("XT1580")) {
            displayWidth = 110.0f;
            rowCount = 34;
        } else if (model.equals("F-02H") || model.equals("605SH") || model.equals("SH-04F")) {
            displayWidth = 110.0f;
        } else if (model.equals("LG-F700S") || model.equals("LG-F700K") || model.equals("LG-F700L") || model.equals("LG-H820") || model.equals("LG-H831") ||model.equals("LG-H840") || model.equals("LG-H850") || model.equals("LG-H860") || model.equals("VS987") || model.equals("LGLS992") || model.equals("LGUS992")) {
            displayWidth = 109.2f;
            rowCount = 47;
        } else if (model.equals("SH-03J") ||  model.equals("SH-01H") ||  model.equals("SH-04H") || model.equals("LG-K420") || model.equals("LG-K428") || model.equals("LG-K430") || model.equals("LGMS428") || model.equals("LG-F670K") || model.equals("LG-M250") || model.equals("LGMP260") || model.equals("LG-TP260") || model.equals("LM-X320") ||model.equals("LM-X410.FGN") || model.equals("LM-X410L") || model.equals("LGM-X401S") || model.equals("LG-F750K")|| model.equals("LGLS755") || model.equals("LG-K210") || model.equals("LG-K220")) {
            displayWidth = 109.2f;
        } else if (model.equals("D5102") || model.equals("D5103") || model.equals("D5106")) {  // Xperia T2 Ultra, Xperia T2 Ultra Dual
            displayWidth = 109.2f;
            rowCount = 85;
        } else if (model.equals("SM-A510S") || model.equals("SM-A510F") || model.equals("SM-A510M") || model.equals("SM-A510Y") || model.equals("SM-A5100") || model.equals("SM-A520S") || model.equals("SM-A520K") || model.equals("SM-A520L") || model.equals("SM-A520F") || model.equals("SM-A520W") || model.equals("SM-A520X") || model.equals("SM-C5000") || model.equals("SM-C5010")) {
            displayWidth = 115.2f;
            rowCount = 23;
        } else if (model.equals("LG-F410S") || model.equals("LG-F320S") || model.equals("LG-F320K") || model.equals("LG-F320L") || model.equals("LG-D800") || model.equals("LG-D801") || model.equals("LG-D802") || model.equals("LG-D802TR") || model.equals("LG-D803") || model.equals("LG-D805") || model.equals("LG-D806") || model.equals("LG-DS1203") || model.equals("L-01F") || model.equals("LGL22C") || model.equals("LG-LS980") || model.equals("VS980 4G") || model.equals("LG VS980") || model.equals("LG-H735") || model.equals("LG-H736") || model.equals("LG-K580")|| model.equals("Nexus 5X")) {
            // "Nexus 5X" is matched inside this group at 107.7 with rowCount 45, while the plain
            // "Nexus 5" string has its own branch further down with 102.4 and 48; exact matching
            // keeps the two apart.
            displayWidth = 107.7f;
            rowCount = 45;
        } else if (model.equals("D6502") || model.equals("D6503") || model.equals("D6543") || model.equals("SO-03F") || model.equals("SO-01G") || model.equals("SOL26") || model.equals("401SO") || model.equals("D6603") || model.equals("D6616") || model.equals("D6633") || model.equals("D6653") || model.equals("D6708") || model.equals("E6533") || model.equals("E6553") || model.equals("SO-03G") || model.equals("SOV31") || model.equals("SO-01H") || model.equals("SOV32") || model.equals("501SO") || model.equals("E6603") || model.equals("E6633") || model.equals("E6653") || model.equals("E6683") || model.equals("SO-01J") || model.equals("SOV34") || model.equals("F8332") || model.equals("SO-03J") || model.equals("SOV35") || model.equals("SO-01K") || model.equals("H3113") || model.equals("H4113")) {
            displayWidth = 107.5f;
            // rowCount 86 is used only here, while 85 is used by several other groups with
            // different widths.
            rowCount = 86;
        } else if (model.equals("XT1225") || model.equals("XT1093") || model.equals("XT1094") || model.equals("XT1095") || model.equals("XT1096") || model.equals("XT1097") || model.equals("XT1098")) {
            displayWidth = 107.5f;
            rowCount = 34;
        } else if (model.equals("Moto G (5) Plus") || model.equals("Moto G (5S)") || model.equals("moto x4")) {
            displayWidth = 114.0f;
            rowCount = 34;
        } else if (model.equals("moto e5 play") || model.equals("moto e5 cruise")) {
            displayWidth = 106.4f;
            rowCount = 34;
        } else if (model.equals("701SH")) {
            displayWidth = 111.5f;
        } else if (model.equals("SM-J510S") || model.equals("SM-J510L") || model.equals("SM-J510F") || model.equals("SM-J510FN") || model.equals("SM-J510FQ") || model.equals("SM-J510GN") || model.equals("SM-J510MN") || model.equals("SM-J5108") || model.equals("SM-J530L") || model.equals("SM-J530F") || model.equals("SM-J530FM") || model.equals("SM-J530G") || model.equals("SM-J530S") || model.equals("SM-J530Y")) {
            displayWidth = 115.0f;
            rowCount = 20;
        } else if (model.equals("SM-G930S") || model.equals("SM-G930K") || model.equals("SM-G930L") || model.equals("SAMSUNG-SM-G930A") || model.equals("SM-G930F") || model.equals("SM-G930R4") || model.equals("SM-G930T") || model.equals("SM-G930T1") || model.equals("SM-G930U") || model.equals("SM-G930V") || model.equals("SM-G930VL") || model.equals("SM-G930P") || model.equals("SM-G930W8") || model.equals("SM-G9300") || model.equals("SAMSUNG-SM-G891A") || model.equals("SM-G920S") || model.equals("SM-G920K") || model.equals("SM-G920L") || model.equals("SM-G920") || model.equals("SC-05G") || model.equals("SAMSUNG-SM-G920A") || model.equals("SM-G920F") || model.equals("SM-G920I") || model.equals("SM-G920M") || model.equals("SM-G920R4") || model.equals("SM-G920T") || model.equals("SM-G920T1") || model.equals("SM-G920V") || model.equals("SM-G920P") || model.equals("SM-G920W8") || model.equals("SM-G9200") || model.equals("SM-G9208") || model.equals("SAMSUNG-SM-G890A") || model.equals("SM-S907VL") || model.equals("SM-G925S") || model.equals("SM-G925K") || model.equals("SC-04G") || model.equals("SCV31") || model.equals("SAMSUNG-SM-G925A") || model.equals("SM-G925F") || model.equals("SM-G925I") || model.equals("SM-G925P") || model.equals("SM-G925T") || model.equals("SM-G925W8") || model.equals("SM-G9250")) {
            // The largest group in the chain: every string gets 112.7 and rowCount 14. A model
            // string left out of it falls through to later branches and, if none matches, to the
            // -1 fallback.
            displayWidth = 112.7f;
            rowCount = 14;
        } else if (model.equals("SM-G900S") || model.equals("SM-G900K") || model.equals("SM-G900L") || model.equals("SC-04F") || model.equals("SCL23") || model.equals("SM-G900") ||model.equals("SAMSUNG-SM-G900A") || model.equals("SM-G900F")|| model.equals("SM-G900FD")|| model.equals("SM-G900FQ")|| model.equals("SM-G900H")|| model.equals("SM-G900I")|| model.equals("SM-G900M")|| model.equals("SM-G900MD")|| model.equals("SM-G900P")|| model.equals("SM-G900R4")|| model.equals("SM-G900R6")|| model.equals("SM-G900V")|| model.equals("SM-G900T")|| model.equals("SM-G900T1")|| model.equals("SM-G900T3")|| model.equals("SM-G900W8")|| model.equals("SM-G900X")|| model.equals("SM-G9008V")|| model.equals("SM-G9009W") || model.equals("SC-02G") || model.equals("SAMSUNG-SM-G870A") || model.equals("SM-G870W") || model.equals("SM-G860P") || model.equals("SM-G901F")|| model.equals("SM-G903F")|| model.equals("SM-G903M")|| model.equals("SM-S903VL")|| model.equals("SM-G903W") || model.equals("SM-G9006V")) {   // Galaxy S5 ,Galaxy S5 (LTE+)
            displayWidth = 112.9f;
            rowCount = 20;
        } else if (model.equals("SHV-E300S") || model.equals("SHV-E300K") || model.equals("SHV-E300L") || model.equals("SC-04E") || model.equals("GT-I9500") || model.equals("GT-I9502") || model.equals("GT-I9505") || model.equals("GT-I9506") || model.equals("GT-I9507") || model.equals("GT-I9507V") || model.equals("GT-I9508V") || model.equals("SCH-I545") || model.equals("SCH-I545L") || model.equals("SCH-I545PP") || model.equals("SAMSUNG-SGH-I337") || model.equals("SAMSUNG-SGH-I537") || model.equals("SPH-L720") || model.equals("SPH-L720T") || model.equals("SGH-M919") || model.equals("SGH-M919N") || model.equals("SGH-M919V") || model.equals("SCH-R970") || model.equals("SCH-R970C") || model.equals("SCH-R970X") || model.equals("SM-S975L") || model.equals("SGH-I337") || model.equals("SGH-I337M") || model.equals("SHV-E470S") || model.equals("GT-I9295") || model.equals("SHV-E330S") || model.equals("SHV-E330K") || model.equals("SHV-E330L") || model.equals("SC-02F") || model.equals("GT-I9515") || model.equals("GT-I9515L")) {
            displayWidth = 110.3f;
            rowCount = 11;
        } else if (model.equals("Nexus 5")) {
            // Only the exact string "Nexus 5" reaches this branch; "Nexus 5X" was already matched
            // earlier with different values.
            displayWidth = 102.4f;
            rowCount = 48;
        } else if (model.equals("Pixel") || model.equals("Pixel 2")) {
            // "Pixel" and "Pixel 2" share the 102.4 width of the branch above but leave rowCount
            // at -1.
            displayWidth = 102.4f;
        } else if (model.equals("Moto G (5)")) {
            displayWidth = 110.5f;
        } else if (model.equals("C6902") || model.equals("C6903") || model.equals("C6906") || model.equals("SO-01F") || model.equals("SOL23") || model.equals("SOL22") || model.equals("C6502") || model.equals("C6503")|| model.equals("C6506")|| model.equals("SOL25")|| model.equals("C6916")|| model.equals("C6943")|| model.equals("D6563")|| model.equals("SO-04H")|| model.equals("E5603")|| model.equals("E5643") ||model.equals("C6602") ||model.equals("C6603") || model.equals("SO-02E")  || model.equals("C6606")) {
            displayWidth = 102.9f;
            rowCount = 85;
        } else if (model.equals("Archos 50 Diamond") || model.equals("MI 3") || model.equals("MI 3W") || model.equals("MI 4W") || model.equals("Mi 4i")) {
            displayWidth = 110.5f;
        } else if (model.equals("SM-A500S") || model.equals("SM-A500L") || model.equals("SM-A500F") || model.equals("SM-A500FU") || model.equals("SM-A500G") || model.equals("SM-A500H") || model.equals("SM-A500M") || model.equals("SM-A500W") || model.equals("SM-A500Y") || model.equals("SM-A5000")) {
            displayWidth = 110.1f;
            rowCount  = 22;
        } else if (model.equals("SM-E500F") || model.equals("SM-E500H") || model.equals("SM-E500M") || model.equals("SAMSUNG-SM-J320A") || model.equals("SM-J210F") || model.equals("SM-J3119S") || model.equals("SM-J3110") || model.equals("SM-J320F") || model.equals("SM-J320FN") || model.equals("SM-J320G") || model.equals("SM-J320H") || model.equals("SM-J320M") || model.equals("SM-J320P") || model.equals("SM-J320V") || model.equals("SM-J320W8") || model.equals("SAMSUNG-SM-J327A") || model.equals("SM-J327P") || model.equals("SM-J327T") || model.equals("SM-J327T1") || model.equals("SM-J327V") || model.equals("SM-J327VPP") || model.equals("SM-J327W") || model.equals("SAMSUNG-SM-J321AZ") || model.equals("SM-G390F") || model.equals("SM-S320VL") || model.equals("SM-S337TL") || model.equals("SM-S367VL") || model.equals("SM-J330N") || model.equals("SM-J330G") || model.equals("SM-J330F") || model.equals("SM-J330FN") || model.equals("SM-J337T") || model.equals("SM-J337U") || model.equals("SM-S327VL")) {
            displayWidth = 110.7f;
            rowCount  = 22;
        } else if (model.equals("SM-J500N0") || model.equals("SM-J500F") || model.equals("SM-J500FN") || model.equals("SM-J500G") || model.equals("SM-J500H") || model.equals("SM-J500M") || model.equals("SM-J5008") || model.equals("SM-E5000") || model.equals("SM-G550FY") || model.equals("SM-G550T1") || model.equals("SM-G550T2") || model.equals("SM-G5510") || model.equals("SM-G5528") || model.equals("SM-G5520") || model.equals("SM-G570F") || model.equals("SM-G570M")) {
            // Same 110.1 width and rowCount 22 as the "SM-A500S" group above, so combining the two
            // branches would not change any stored value.
            displayWidth = 110.1f;      //Galaxy J5
            rowCount = 22;
        } else if (model.equals("LG-K200") || model.equals("LGK200F") || model.equals("LG-K350") || model.equals("LG-F740L") || model.equals("LG-K500") || model.equals("LG-K373") || model.equals("LGUS215") || model.equals("LG-SP200") || model.equals("LG-M200") || model.equals("LG-M210") || model.equals("LGMS210") || model.equals("LM-X210(G)") || model.equals("LM-X210APM") || model.equals("LM-X220PM")) {
            displayWidth = 102.6f;
            rowCount = 47;
        } else if (model.equals("XT1063") || model.equals("XT1064") || model.equals("XT1068") || model.equals("XT1069") || model.equals("XT1072") || model.equals("XT1078") || model.equals("XT1079") || model.equals("MotoG3") || model.equals("MotoG3-TE") || model.equals("Moto G Play") || model.equals("XT1700") || model.equals("XT1706") || model.equals("Moto E (4)")) {
            displayWidth = 103.2f;
            rowCount = 34;
        } else if (model.equals("ALE-L21") || model.equals("ALE-L23")) {
            displayWidth = 103.1f;
            rowCount = 84;
        } else if (model.equals("PadFone Infinity") || model.equals("ASUS PadFone X") || model.equals("305SH") || model.equals("306SH") || model.equals("SH-04G") || model.equals("F-01H") ||model.equals("F-03H")|| model.equals("F-04K")|| model.equals("F-05J")|| model.equals("XT1080")|| model.equals("Aquaris U Plus")|| model.equals("N9515")|| model.equals("Lenovo P780")|| model.equals("Lenovo P780_ROW")) {
            displayWidth = 103.1f;
        } else if (model.equals("SM-S920L") || model.equals("SM-G530BT") || model.equals("SM-G530F") || model.equals("SM-G530W") || model.equals("SAMSUNG-SM-G530A") || model.equals("SAMSUNG-SM-G530AZ") || model.equals("SM-G530FZ") || model.equals("SM-G530H") || model.equals("SM-G530M") || model.equals("SM-G530MU") || model.equals("SM-G530R4") || model.equals("SM-G530R7") || model.equals("SM-G530T") || model.equals("SM-G530T1") || model.equals("SM-G530Y") || model.equals("SM-G5306W") || model.equals("SM-G5308W") || model.equals("SM-G531BT") || model.equals("SM-G531F") || model.equals("SM-G531H") || model.equals("SM-G531M") || model.equals("SM-J250F") || model.equals("SM-J250G") || model.equals("SM-J260F") || model.equals("SM-J260G") || model.equals("SM-J260A") || model.equals("SM-J260M") || model.equals("SM-J260MU") || model.equals("SM-J260T1") || model.equals("SM-G532F") || model.equals("SM-G532G") || model.equals("SM-G532M") || model.equals("SM-G532MT")) {
            // Width 110.1 again, but with rowCount 16 instead of 22.
            displayWidth  = 110.1f;
            rowCount = 16;
        } else if (model.equals("SM-A260F") || model.equals("SM-A260G")) {
            displayWidth  = 103.1f;
        } else if (model.equals("C6740")) {
            // "C6740" takes 110.1 with no rowCount, while many other "C6..." strings received
            // 102.9 and 85 in an earlier branch.
            displayWidth  = 110.1f;
        } else if (model.equals("SHV-E270S") || model.equals("SHV-E270K") || model.equals("SHV-E270L") || model.equals("SHV-E275S") || model.equals("SHV-E275K") || model.equals("GT-I9080L") || model.equals("GT-I9082") || model.equals("GT-I9082L") || model.equals("GT-I9082i") || model.equals("GT-I9118") || model.equals("GT-I9060") || model.equals("GT-I9060C") || model.equals("GT-I9060I") || model.equals("GT-I9060L") || model.equals("GT-I9060M") || model.equals("GT-I9063T") || model.equals("SCH-I879")) {        //Galaxy Grand,Grand Duos
            displayWidth = 109.4f;
            rowCount = 16;
        } else if (model.equals("LG-D331") || model.equals("LG-D335") || model.equals("LG-D337") || model.equals("LG-X165g") || model.equals("LG-X170g") || model.equals("LGMS330") || model.equals("LG-X220") || model.equals("LG-K330") || model.equals("LG-X230") || model.equals("LG-M160") || model.equals("LG-M150") || model.equals("LG-M153")  || model.equals("LGL58VL") || model.equals("LG-D380") || model.equals("LG-D385") || model.equals("LG-D373") || model.equals("LG-D370")) {
            displayWidth = 109.2f;
        } else if (model.equals("Nokia_XL")) {        //Nokia XL
            displayWidth = 108.0f;
        } else if (model.equals("LM-K500")) {
            displayWidth = 102.0f;
        } else if (model.equals("SHW-M440S") || model.equals("SC-06D") || model.equals("GT-I9300") || model.equals("GT-I9300T") || model.equals("GT-I9300I") || model.equals("SCH-I535") || model.equals("SAMSUNG-SGH-I747") || model.equals("SGH-I747M") || model.equals("SGH-T999") || model.equals("SGH-T999L") || model.equals("SGH-T999N") || model.equals("SGH-T999V") || model.equals("SPH-L710") || model.equals("SPH-L710T") || model.equals("SCH-R530") || model.equals("SCH-R530C") || model.equals("SCH-R530M") || model.equals("SCH-R530U") || model.equals("SCH-R530X") || model.equals("SCH-S968C") || model.equals("SCH-L710") || model.equals("SC-03E") || model.equals("GT-I9301I") || model.equals("GT-I9301Q")) {
            displayWidth = 106.2f;
            rowCount = 16;
        } else if (model.equals("SH-02H") || model.equals("SHV33") || model.equals("SHV38")) {
            displayWidth = 96.0f;
        } else if (model.equals("SM-G850S") || model.equals("SM-G850K") || model.equals("SM-G850F") || model.equals("SM-G850FQ") || model.equals("SM-G850M") || model.equals("SM-G850W") || model.equals("SM-G850Y") || model.equals("SAMSUNG-SM-G850A") || model.equals("SM-A310N0") || model.equals("SM-A310F") || model.equals("SM-A320FL") || model.equals("SM-A320F") || model.equals("SM-A320Y") || model.equals("SC-04J")) {
            displayWidth = 105.0f;
            rowCount = 16;
        } else if (model.equals("SM-J200F")) {
            // "SM-J200F" is kept apart from the "SM-J200BT" group at 125.8; exact matching means
            // this suffix selects 101.8 instead.
            displayWidth  = 101.8f;
        } else if (model.equals("LG-P760") || model.equals("LG-P765") || model.equals("LG-P768") || model.equals("LG-P778") || model.equals("LG-D700") || model.equals("LG-D405") || model.equals("LG-D410") || model.equals("LG-D415") || model.equals("LGLS740") || model.equals("VS876") || model.equals("LG-D610AR") || model.equals("LG-D618") || model.equals("LG-D620") || model.equals("LG-D625")) {
            displayWidth  = 101.8f;
            rowCount = 40;
        } else if (model.equals("E2003") || model.equals("E2006") || model.equals("HTC Desire 526GPLUS dual sim") || model.equals("HTC Desire 510") || model.equals("0PCV1")) {
            displayWidth = 96.0f;
        } else if (model.equals("SHV-E120S") || model.equals("SHV-E120K") || model.equals("SHV-E120L") || model.equals("SGH-I757M") || model.equals("ISW11SC") || model.equals("SHV-E220S") || model.equals("GT-I9260") || model.equals("GT-i9268")) {
            displayWidth  = 103.0f;
            rowCount = 12;
        } else if (model.equals("Galaxy Nexus")) {
            // "Galaxy Nexus" is matched as the full model string, space included, and gets 96.5
            // with rowCount 14.
            displayWidth = 96.5f;
            rowCount = 14;
        } else if (model.equals("SHV-E500S") || model.equals("GT-I8550E") || model.equals("GT-I8550L") || model.equals("SCH-I869") || model.equals("GT-I8552") || model.equals("GT-I8552B") || model.equals("GT-I8558")) {
            displayWidth = 101.4f;
            rowCount = 12;
        } else if (model.equals("SHW-M570S") || model.equals("GT-I8580")) {
            displayWidth = 101.4f;
            // Same 101.4 width as the "SHV-E500S" group but with rowCount 0 instead of 12.
            rowCount = 0;
        } else if (model.equals("XT1254")) {
            displayWidth = 102.0f;
        } else if (model.equals("D5803") || model.equals("D5833") || model.equals("SO-02G") || model.equals("E5803") || model.equals("E5823") || model.equals("SO-02H") || model.equals("SO-02J") || model.equals("SO-02K")) {
            displayWidth = 94.6f;
            rowCount = 85;
        } else if (model.equals("SH-02F") || model.equals("SBM303SH") || model.equals("SHL24") || model.equals("SHV31")) {
            displayWidth = 93.7f;
            rowCount = 85;
        } else if (model.equals("SM-G800F") || model.equals("SAMSUNG-SM-G800A") || model.equals("SM-G800H") || model.equals("SM-G800HQ") || model.equals("SM-G800M") || model.equals("SM-G800Y")) {
            displayWidth = 98.5f;
            rowCount = 20;
        } else if (model.equals("XT1003") || model.equals("XT1008") || model.equals("XT1028") || model.equals("XT1031") || model.equals("XT1032") || model.equals("XT1033") || model.equals("XT1034") || model.equals("XT1039") || model.equals("XT1040") || model.equals("XT1042") || model.equals("XT1045") || model.equals("XT1526")) {
            displayWidth = 92.4f;
            rowCount = 34;
        } else if (model.equals("KYY24")  || model.equals("F-04J")) {
            displayWidth = 98.5f;
        } else if (model.equals("SM-G3812") || model.equals("SM-G3812B") || model.equals("SM-G3815") || model.equals("SM-G386T") || model.equals("SM-G386W") || model.equals("SM-G386T1") || model.equals("SM-G386F") || model.equals("SM-A300F") || model.equals("SM-A300FU") || model.equals("SM-A300M")) {
            displayWidth = 98.5f;
            rowCount = 16;
        } else if (model.equals("LG-P769") || model.equals("LGMS769") || model.equals("LG-D500") || model.equals("LGMS500") || model.equals("LG-D505") || model.equals("LG-MS870")) {
            displayWidth  = 98.5f;
            rowCount = 40;
        } else if (model.equals("XT1506") || model.equals("XT1527") || model.equals("XT1528") || model.equals("MotoE2") || model.equals("MotoE2(4G-LTE)")) {
            displayWidth = 92.3f;
            rowCount = 34;
        } else if (model.equals("LGMS345") || model.equals("LG-H320") || model.equals("LG-H324") || model.equals("LG-H326") || model.equals("LG-H340n") || model.equals("LG-H342") || model.equals("LG-H343") || model.equals("LG-H345") || model.equals("LGLS665") || model.equals("LGL44VL") || model.equals("VS425PP") || model.equals("LGLS450") || model.equals("LG-K120") || model.equals("LG-K130")) {
            displayWidth = 98.4f;
        } else if (model.equals("D2202") || model.equals("D2203") || model.equals("D2212") || model.equals("D2243")) {  // Xperia E3
            displayWidth = 98.4f;
            rowCount = 85;
        } else if (model.equals("SM-G355H") || model.equals("SM-G355HN") || model.equals("SM-G355M") || model.equals("SM-G360BT") || model.equals("SM-G360F") || model.equals("SM-G360G") || model.equals("SM-G360GY") || model.equals("SM-G360H") || model.equals("SM-G360HU") || model.equals("SM-G360M") || model.equals("SM-G360P") || model.equals("SM-G360T1") || model.equals("SM-G360V") || model.equals("SM-G361F") || model.equals("SM-G361H") || model.equals("SM-G361HU") || model.equals("SM-G388F") || model.equals("SM-G389F") || model.equals("SM-S820L") || model.equals("SC-01H") || model.equals("GT-I8730") || model.equals("GT-I8730T") || model.equals("SAMSUNG-SM-J120AZ") || model.equals("SM-J120F") || model.equals("SM-J120FN") || model.equals("SM-J120G") || model.equals("SM-J120H") || model.equals("SM-J120M") || model.equals("SM-S120W") || model.equals("SM-S120VL")) {
            displayWidth = 98.3f;
            rowCount = 16;
        } else if (model.equals("D5788")) {
            displayWidth = 89.0f;
        } else if (model.equals("SHV-E370K") || model.equals("GT-I9190") || model.equals("GT-I9192") || model.equals("GT-I9192I") || model.equals("GT-I9195") || model.equals("GT-I9195I") || model.equals("GT-I9195L") || model.equals("GT-I9195T") || model.equals("SGH-I257M") || model.equals("SCH-I435") || model.equals("SPH-L520") || model.equals("SAMSUNG-SGH-I257") || model.equals("GT-I9197") || model.equals("SHV-E170S") || model.equals("SHV-E170K") || model.equals("SHV-E170L") || model.equals("SM-A300H")) {
            displayWidth = 94.5f;
            // The inner test splits the group. For "SHV-E170S", "SHV-E170K" or "SHV-E170L" the
            // else path replaces 94.5 with 95.0; otherwise 94.5 is kept. rowCount is 16 on both
            // paths, so only the width differs: "GT-I9195" ends with 94.5, "SHV-E170K" with 95.0.
            if (!(model.equals("SHV-E170S") || model.equals("SHV-E170K") || model.equals("SHV-E170L"))) {
                rowCount = 16;
            } else {
                // Overwrites the 94.5 assigned just above; the earlier write has no effect, since
                // the field is only read after the constructor finishes.
                displayWidth = 95.0f;
                rowCount = 16;
            }
        } else if (model.equals("XT1019") || model.equals("XT1021") || model.equals("XT1022") || model.equals("XT1023") || model.equals("XT1025") || model.equals("Moto E") || model.equals("XT881")) {
            displayWidth = 89.0f;
            // rowCount 33 here, while the other "XT" groups in the chain set 34.
            rowCount = 33;
        } else if (model.equals("SM-J100H") || model.equals("SM-J100M") || model.equals("SM-J100ML") || model.equals("SM-J100MU") || model.equals("SM-J100VPP") || model.equals("SM-J110F") || model.equals("SM-J110G") || model.equals("SM-J110H") || model.equals("SM-J110M") || model.equals("SM-J111F") || model.equals("SM-J111M")) {
            displayWidth = 93.2f;   // SAMSUNG Galaxy J1
            rowCount = 12;
        } else if (model.equals("SM-J105B") || model.equals("SM-J105F") || model.equals("SM-J105H") || model.equals("SM-J105M") || model.equals("SM-J106B") || model.equals("SM-J106H")) {
            // "SM-J105..." and "SM-J106..." strings get 86.4, unlike the "SM-J1xx" group just
            // above at 93.2, because each group lists its exact strings.
            displayWidth = 86.4f;   // SAMSUNG Galaxy J1 mini
            rowCount = 16;
        } else if (model.equals("SM-G160N") || model.equals("SGH-T599N") || model.equals("SM-G155S")) {
            // The last recognised group, at 82.3, the narrowest width in the table; rowCount stays
            // -1.
            displayWidth = 82.3f;
        } else {
            // Any model not matched above ends here with -1, the same marker the "Nexus 7" branch
            // uses for an unknown device code. getDisplayWidth returns it unchanged, and isTablet
            // then decides from the screen-size bucket.
            this.displayWidth = -1.0f;      // unknown、存在しない名前
        }
    }

    /**
     * Returns the constructor's result unchanged: a positive width for a recognised model, or -1
     * when the model, or the "Nexus 7" device code, was not recognised. The value cannot change
     * later, since only the constructor writes the field.
     */
    public float getDisplayWidth() {
        return this.displayWidth;
    }

    /**
     * Reports the flag set by the constructor: false only for "Nexus 7" with device "flo" or
     * "deb", true for every other model, unknown ones included.
     */
    public boolean getScalable() {
        return scalable;
    }

    /**
     * Decides tablet status in three stages: name-based true branches, then name-based false
     * branches, then a width rule with a screen-size fallback. The name checks return before the
     * Configuration is read, so the context is never touched for listed models. Examples:
     * "SM-T970" has width 267.0 but returns false by name; "SM-T670" at 409.5 returns true by
     * width; an unmatched model has width -1, and its result depends on whether the configuration
     * reports the xlarge size bucket.
     */
    public boolean isTablet() {

        // 対象のタブレット
        if (model.equals("GT-P6200") || model.equals("GT-P6210") || model.equals("A100") || model.equals("A101")) {
            // These four strings are not matched by the constructor, so their width is -1; without
            // this branch their result would depend on the screen-layout size, but here they are
            // always true.
            return true;
        } else if (model.equals("LIFETAB_S786X")) {
            // "LIFETAB_S786X" has width 160.5, which would already pass w > 160, so this branch
            // only gives the same answer earlier.
            return true;
        } else if (model.equals("VS890 4G")) {
            // "VS890 4G" has no width entry, so this branch makes it a tablet regardless of the
            // configuration.
            return true;
        // the following models are never treated as tablets
        } else if (model.equals("SM-T970") || model.equals("SM-T976N") || model.equals("SM-T976B")) {
            // The false branches from here on override the width rule. Most models listed have
            // constructor widths above 160 and would otherwise return true; the rest have no width
            // entry (-1), so without a branch their answer would come from the xlarge check.
            return false;
        } else if (model.equals("SM-T590") || model.equals("SM-T595") || model.equals("SM-T595N")) {
            return false;
        } else if (model.equals("SM-T500") || model.equals("SM-P610") || model.equals("SM-P615")) {
            return false;
        } else if (model.equals("SM-T510") || model.equals("SM-T515") || model.equals("SM-T515N")) {
            return false;
        } else if (model.equals("SM-T580") || model.equals("SM-T585") || model.equals("SM-P585") || model.equals("SM-P585N0")) {
            return false;
        } else if (model.equals("SM-T810") || model.equals("SM-T813") || model.equals("SM-T815") || model.equals("SM-T815N0") || model.equals("SM-T815Y") || model.equals("SM-T819")) {
            return false;
        } else if (model.equals("SM-T820") || model.equals("SM-T825") || model.equals("SM-T825N0") || model.equals("ASUS_P00I")) {
            return false;
        } else if (model.equals("SM-T561")|| model.equals("SM-T567V")) {
            return false;
        } else if (model.equals("SM-T320") || model.equals("SM-T321") || model.equals("SM-T325") || model.equals("SM-T700") || model.equals("SM-T705") || model.equals("SM-T705M") || model.equals("SC-03G") || model.equals("SM-T705Y")) {
            // "SM-T321" is listed here but is not matched by the constructor, so without this
            // branch its answer would come from the xlarge fallback.
            return false;
        } else if (model.equals("SM-T307U")) {
            return false;
        } else if (model.equals("GT-N5100") || model.equals("GT-N5105") || model.equals("GT-N5110") || model.equals("GT-N5120") || model.equals("SHW-M500W")) {
            return false;
        } else if (model.equals("SM-T310") || model.equals("SM-T311") || model.equals("SM-T315") || model.equals("SM-T330") || model.equals("SM-T330NU") || model.equals("SM-T331") ||model.equals("SM-T335") ||model.equals("SM-T337V") || model.equals("SM-T375S")) {
            return false;
        } else if (model.equals("SM-T710") || model.equals("SM-T715") || model.equals("SM-T715N0") || model.equals("SM-T719") || model.equals("SM-P200") || model.equals("SM-P205") || model.equals("GT-P6800") || model.equals("SC-01E")) {
            return false;
        } else if (model.equals("LG-V930") || model.equals("LG-V500")) {
            return false;
        } else if (model.equals("P01T_1")) {
            // "P01T_1" has no width entry; this branch fixes its answer to false whatever the
            // configuration says.
            return false;
        } else if (model.equals("P01MA")) {
            return false;
        } else if (model.equals("Nexus 9")) {
            return false;
        } else if (model.equals("Lenovo YT3-X90X")) {
            return false;
        } else if (model.equals("Lenovo YT-X703F")) {
            return false;
        } else if (model.equals("Lenovo TB-X606F")) {
            // "Lenovo TB-X606F", here and in the two branches that follow, "PMT3408_4G" and
            // "MediaPad T2 10.0 Pro" are likewise not matched by the constructor, so each explicit
            // false replaces the xlarge fallback for them.
            return false;
        } else if (model.equals("PMT3408_4G")) {
            return false;
        } else if (model.equals("MediaPad T2 10.0 Pro")) {
            return false;
        }

        // Reached only for models not caught by name. The configuration lookup runs before the
        // width test, so the context must be usable even when the width alone will decide the
        // answer.
        final int sizeXLarge = Configuration.SCREENLAYOUT_SIZE_XLARGE;
        // screenLayout packs several attributes into one int; masking with SCREENLAYOUT_SIZE_MASK
        // keeps only the size bits, so other flags cannot affect the comparison. The result is
        // true only for the xlarge bucket, not for large.
        final boolean xLarge =
                ((context.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK) == sizeXLarge);

        // Reads through the getter, which returns the same field the constructor filled.
        final float w = getDisplayWidth();
        // A strict comparison: a width of exactly 160.0 would give false, while 160.5 gives true.
        // Any positive width up to 160 ends at the final return false without the xlarge flag
        // mattering, e.g. 151.1 for "Nexus 7" on "flo".
        if (w > 160) {
            return true;
        } else if ((w <= 0) && xLarge) {
            // Reached only for a non-positive width. The constructor stores only -1 there, for
            // unrecognised models or other "Nexus 7" devices, so the configuration's xlarge bucket
            // decides.
            return true;
        }
        // Covers positive widths of 160 or less, and unknown widths on screens whose size bucket
        // is not xlarge.
        return false;
    }
}
