/*
 * Holds fixed integers for styleable attributes: int index constants first, then int arrays of
 * attribute values that those indices select from. Callers read an array and an index together,
 * and the index must be below that array's length. Nothing here runs or changes at runtime; the
 * class only supplies values. Several index constants share a value, and some series restart at 0
 * partway through, so an index's meaning cannot be worked out from its name or from its position
 * in the list.
 */
package app.ui.resources;

/** Styleable attribute arrays and the indices into them. */
public final class StyleableAttrs {
    /**
     * Every index here is a compile-time int constant, so javac copies its value into each class
     * that reads it; after changing a value, every reading class must be recompiled or it keeps
     * the old number.
     */
    public static final int attrA = 1;
    /**
     * Many constants share a value (attrA and attrA0 both hold 1). A switch that uses two of them
     * as case labels fails to compile with a duplicate label, and a value read back cannot show
     * which constant produced it.
     */
    public static final int attrA0 = 1;
    public static final int attrA1 = 7;
    public static final int attrA2 = 0;
    public static final int attrA3 = 4;
    /**
     * The suffix-4 series reaches 61 at attrD4. Of the arrays below, only styleableLcV3, with 62
     * entries, is long enough for indices this high; reading index 58 from any other array here
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int attrA4 = 58;
    public static final int attrB = 2;
    public static final int attrB0 = 2;
    public static final int attrB1 = 8;
    public static final int attrB3 = 5;
    public static final int attrB4 = 59;
    public static final int attrC = 3;
    public static final int attrC0 = 3;
    public static final int attrC2 = 0;
    public static final int attrC3 = 6;
    public static final int attrC4 = 60;
    public static final int attrD = 4;
    public static final int attrD0 = 4;
    public static final int attrD1 = 0;
    public static final int attrD2 = 1;
    public static final int attrD3 = 7;
    public static final int attrD4 = 61;
    public static final int attrE = 5;
    public static final int attrE0 = 5;
    public static final int attrE1 = 1;
    public static final int attrE2 = 2;
    public static final int attrE3 = 8;
    public static final int attrF = 6;
    public static final int attrF0 = 6;
    public static final int attrF1 = 2;
    public static final int attrF3 = 9;
    /**
     * attrF4 to attrH4 hold 0 to 2, attrLcA4 to attrLcZ4 hold 30 to 57, and attrA4 to attrD4 hold
     * 58 to 61, so the suffix-4 series is not in letter order; read the value, not the name,
     * before relying on an index.
     */
    public static final int attrF4 = 0;
    public static final int attrG = 7;
    public static final int attrG0 = 7;
    public static final int attrG1 = 3;
    public static final int attrG2 = 0;
    public static final int attrG3 = 10;
    public static final int attrG4 = 1;
    public static final int attrH = 8;
    public static final int attrH0 = 8;
    public static final int attrH1 = 4;
    public static final int attrH2 = 1;
    public static final int attrH3 = 11;
    public static final int attrH4 = 2;
    public static final int attrI = 9;
    public static final int attrI0 = 9;
    public static final int attrI1 = 5;
    public static final int attrI2 = 2;
    public static final int attrI3 = 12;
    public static final int attrJ = 10;
    public static final int attrJ0 = 10;
    public static final int attrJ1 = 6;
    public static final int attrJ2 = 3;
    public static final int attrJ3 = 13;
    public static final int attrK = 11;
    public static final int attrK0 = 11;
    public static final int attrK1 = 7;
    public static final int attrK2 = 4;
    public static final int attrK3 = 14;
    public static final int attrL = 12;
    public static final int attrL0 = 12;
    public static final int attrL1 = 8;
    public static final int attrL2 = 5;
    public static final int attrL3 = 15;
    public static final int attrM = 13;
    /**
     * Suffix-0 values match the letter's position up to attrL0 = 12, then jump to 15 here, so a
     * suffix-0 index cannot be derived from its letter.
     */
    public static final int attrM0 = 15;
    public static final int attrM1 = 9;
    public static final int attrM2 = 6;
    public static final int attrM3 = 16;
    public static final int attrN = 14;
    public static final int attrN0 = 16;
    public static final int attrN2 = 7;
    public static final int attrN3 = 17;
    public static final int attrO = 15;
    public static final int attrO1 = 0;
    public static final int attrO2 = 8;
    public static final int attrO3 = 18;
    public static final int attrP = 16;
    public static final int attrP0 = 0;
    public static final int attrP1 = 1;
    public static final int attrP2 = 9;
    public static final int attrP3 = 19;
    public static final int attrQ = 17;
    public static final int attrQ2 = 10;
    public static final int attrQ3 = 20;
    public static final int attrR = 18;
    public static final int attrR0 = 0;
    public static final int attrR1 = 0;
    public static final int attrR2 = 11;
    public static final int attrR3 = 21;
    public static final int attrS = 19;
    public static final int attrS0 = 1;
    public static final int attrS1 = 1;
    public static final int attrS2 = 12;
    public static final int attrS3 = 22;
    public static final int attrT = 20;
    public static final int attrT2 = 13;
    public static final int attrT3 = 23;
    public static final int attrU = 21;
    public static final int attrU0 = 0;
    public static final int attrU1 = 0;
    public static final int attrU2 = 14;
    public static final int attrU3 = 24;
    public static final int attrV = 22;
    public static final int attrV0 = 1;
    public static final int attrV1 = 1;
    public static final int attrV2 = 15;
    public static final int attrV3 = 25;
    public static final int attrW = 23;
    public static final int attrW0 = 2;
    public static final int attrW2 = 16;
    public static final int attrW3 = 26;
    public static final int attrX = 24;
    public static final int attrX1 = 0;
    public static final int attrX2 = 17;
    public static final int attrX3 = 27;
    public static final int attrY = 25;
    public static final int attrY0 = 0;
    public static final int attrY1 = 1;
    public static final int attrY2 = 18;
    public static final int attrY3 = 28;
    public static final int attrZ = 26;
    public static final int attrZ2 = 19;
    public static final int attrZ3 = 29;
    public static final int attrLcA0 = 27;
    public static final int attrLcA1 = 0;
    public static final int attrLcA2 = 0;
    public static final int attrLcA3 = 20;
    public static final int attrLcA4 = 30;
    /**
     * attrA to attrZ hold 1 to 26 in letter order, but the unsuffixed Lc constants go back to 0 at
     * attrLcB, attrLcE, attrLcM and attrLcZ. Equal values among them do not make them
     * interchangeable.
     */
    public static final int attrLcB = 0;
    public static final int attrLcB0 = 28;
    public static final int attrLcB1 = 1;
    public static final int attrLcB2 = 1;
    public static final int attrLcB3 = 21;
    public static final int attrLcB4 = 31;
    public static final int attrLcC = 1;
    public static final int attrLcC0 = 29;
    public static final int attrLcC1 = 2;
    public static final int attrLcC2 = 2;
    public static final int attrLcC3 = 22;
    public static final int attrLcC4 = 32;
    public static final int attrLcD0 = 30;
    public static final int attrLcD1 = 3;
    public static final int attrLcD3 = 23;
    public static final int attrLcD4 = 33;
    public static final int attrLcE = 0;
    public static final int attrLcE0 = 31;
    public static final int attrLcE1 = 4;
    public static final int attrLcE2 = 0;
    public static final int attrLcE3 = 24;
    public static final int attrLcE4 = 34;
    public static final int attrLcF = 1;
    public static final int attrLcF0 = 32;
    public static final int attrLcF1 = 5;
    public static final int attrLcF4 = 35;
    public static final int attrLcG = 2;
    public static final int attrLcG0 = 33;
    public static final int attrLcG1 = 6;
    public static final int attrLcG2 = 0;
    public static final int attrLcG3 = 0;
    public static final int attrLcG4 = 36;
    public static final int attrLcH = 3;
    public static final int attrLcH0 = 34;
    public static final int attrLcH1 = 7;
    public static final int attrLcH2 = 1;
    public static final int attrLcH3 = 1;
    public static final int attrLcH4 = 37;
    public static final int attrLcI = 4;
    public static final int attrLcI0 = 35;
    public static final int attrLcI1 = 8;
    public static final int attrLcI2 = 2;
    public static final int attrLcI3 = 2;
    public static final int attrLcI4 = 38;
    public static final int attrLcJ = 5;
    public static final int attrLcJ0 = 36;
    public static final int attrLcJ1 = 9;
    public static final int attrLcJ2 = 3;
    public static final int attrLcJ3 = 3;
    public static final int attrLcJ4 = 39;
    public static final int attrLcK = 6;
    public static final int attrLcK0 = 38;
    public static final int attrLcK1 = 10;
    public static final int attrLcK2 = 4;
    public static final int attrLcK3 = 4;
    public static final int attrLcK4 = 40;
    public static final int attrLcL0 = 39;
    public static final int attrLcL1 = 11;
    public static final int attrLcL2 = 5;
    public static final int attrLcL3 = 5;
    public static final int attrLcL4 = 41;
    public static final int attrLcM = 0;
    public static final int attrLcM0 = 40;
    public static final int attrLcM1 = 12;
    public static final int attrLcM2 = 6;
    public static final int attrLcM3 = 6;
    public static final int attrLcM4 = 42;
    public static final int attrLcN = 1;
    public static final int attrLcN1 = 13;
    public static final int attrLcN2 = 7;
    public static final int attrLcN3 = 7;
    public static final int attrLcN4 = 43;
    public static final int attrLcO = 2;
    public static final int attrLcO0 = 0;
    public static final int attrLcO1 = 14;
    public static final int attrLcO2 = 8;
    public static final int attrLcO3 = 8;
    public static final int attrLcO4 = 44;
    public static final int attrLcP = 3;
    public static final int attrLcP0 = 1;
    public static final int attrLcP1 = 15;
    public static final int attrLcP2 = 9;
    public static final int attrLcP3 = 9;
    public static final int attrLcP4 = 45;
    public static final int attrLcQ = 4;
    public static final int attrLcQ0 = 2;
    public static final int attrLcQ1 = 16;
    public static final int attrLcQ3 = 10;
    public static final int attrLcQ4 = 46;
    public static final int attrLcR = 5;
    public static final int attrLcR0 = 3;
    public static final int attrLcR1 = 19;
    public static final int attrLcR2 = 0;
    public static final int attrLcR3 = 12;
    public static final int attrLcR4 = 47;
    public static final int attrLcS = 6;
    public static final int attrLcS0 = 4;
    public static final int attrLcS1 = 20;
    public static final int attrLcS2 = 1;
    public static final int attrLcS3 = 14;
    public static final int attrLcS4 = 48;
    public static final int attrLcT = 7;
    public static final int attrLcT0 = 5;
    public static final int attrLcT2 = 2;
    public static final int attrLcT4 = 49;
    public static final int attrLcU = 8;
    public static final int attrLcU0 = 6;
    public static final int attrLcU1 = 1;
    public static final int attrLcU2 = 3;
    public static final int attrLcU3 = 0;
    public static final int attrLcU4 = 50;
    public static final int attrLcV = 9;
    public static final int attrLcV1 = 2;
    public static final int attrLcV2 = 4;
    public static final int attrLcV4 = 51;
    public static final int attrLcW = 10;
    public static final int attrLcW0 = 0;
    public static final int attrLcW1 = 3;
    public static final int attrLcW2 = 5;
    public static final int attrLcW3 = 0;
    public static final int attrLcW4 = 54;
    public static final int attrLcX = 11;
    public static final int attrLcX0 = 1;
    public static final int attrLcX1 = 4;
    public static final int attrLcX2 = 6;
    public static final int attrLcX3 = 1;
    public static final int attrLcX4 = 55;
    public static final int attrLcY1 = 5;
    public static final int attrLcY2 = 7;
    public static final int attrLcY3 = 2;
    public static final int attrLcY4 = 56;
    public static final int attrLcZ = 0;
    public static final int attrLcZ0 = 0;
    public static final int attrLcZ1 = 6;
    public static final int attrLcZ3 = 3;
    public static final int attrLcZ4 = 57;

    // Attribute ID arrays; the index constants above point into them
    public static final int[] styleableLcA = new int[]{2130969147, 2130969148};
    /**
     * The array references are final, but their elements are not: any caller can overwrite an
     * entry, and every other reader of that array sees the change. This array has seven entries,
     * so valid indices run 0 to 6; index 7 (the value of attrA1) would throw here.
     */
    public static final int[] styleableLcD = new int[]{2130968645, 2130968655, 2130968657, 2130969030, 2130969194,
            2130969229, 2130969552};
    /**
     * Thirteen entries, indices 0 to 12.
     */
    public static final int[] styleableLcL = new int[]{16843840, 2130968653, 2130968665, 2130968666, 2130968667,
            2130968668, 2130968669, 2130968671, 2130968672, 2130968673, 2130969009, 2130969355, 2130969358};
    /**
     * Every array in this class lists its values in ascending order. Inserting a value while
     * keeping that order moves each later entry up one position, so every index constant that
     * points past the insertion point must also go up by one. This array has 41 entries: attrLcA4
     * = 30 is in range, while attrLcL4 = 41 is one past the end.
     */
    public static final int[] styleableLcY = new int[]{16842804, 16842904, 16842923, 16843039, 16843087, 16843237,
            2130968720, 2130968721, 2130968722, 2130968723, 2130968725, 2130968726, 2130968727, 2130968729,
            2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968740, 2130968741,
            2130968742, 2130968744, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753,
            2130968754, 2130968900, 2130969019, 2130969033, 2130969038, 2130969320, 2130969355, 2130969358,
            2130969363, 2130969483, 2130969487};
    /**
     * Seven entries, indices 0 to 6.
     */
    public static final int[] styleableLcN0 = new int[]{2130968719, 2130968736, 2130968737, 2130968738, 2130969354,
            2130969374, 2130969376};
    /**
     * Two entries; styleableO0 below is a separate one-element array holding only the first of
     * these values.
     */
    public static final int[] styleableLcV0 = new int[]{2130968663, 2130968664};
    /**
     * Seventeen entries, indices 0 to 16.
     */
    public static final int[] styleableLcY0 = new int[]{16842766, 2130968653, 2130968654, 2130968674, 2130968886,
            2130968900, 2130968926, 2130968927, 2130969019, 2130969031, 2130969196, 2130969291, 2130969320,
            2130969355, 2130969358, 2130969363, 2130969546};
    /**
     * One entry, so 0 is the only valid index, and any constant holding 1 or more throws if used
     * with this array.
     */
    public static final int[] styleableO0 = new int[]{2130968663};
    /**
     * Two entries, indices 0 and 1.
     */
    public static final int[] styleableQ0 = new int[]{2130969069, 2130969153};
    /**
     * Three entries, indices 0 to 2.
     */
    public static final int[] styleableT0 = new int[]{16843017, 16843264, 2130969005};
    /**
     * One entry; only index 0 is valid.
     */
    public static final int[] styleableX0 = new int[]{16843296};
    /**
     * Twenty-one entries, indices 0 to 20.
     */
    public static final int[] styleableZ0 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130968653, 2130968654, 2130968813, 2130968886, 2130969032, 2130969034, 2130969035, 2130969036,
            2130969039, 2130969040, 2130969320, 2130969355, 2130969358, 2130969404, 2130969405};
    /**
     * Nine entries, indices 0 to 8.
     */
    public static final int[] styleableLcT1 = new int[]{16843277, 2130968837, 2130968838, 2130968839, 2130968840,
            2130969307, 2130969574, 2130969575, 2130969576};
    /**
     * Ten entries, indices 0 to 9.
     */
    public static final int[] styleableC1 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969053, 2130969062,
            2130969063, 2130969070, 2130969071, 2130969075};
    /**
     * styleableN1 and styleableQ1 hold the same two values but are distinct array objects. ==
     * between them is false, Arrays.equals reports them equal, and writing to one leaves the other
     * unchanged.
     */
    public static final int[] styleableN1 = new int[]{2130968705, 2130969547};
    public static final int[] styleableQ1 = new int[]{2130968705, 2130969547};
    /**
     * Its two values are also the last two entries of styleableLcL, at indices 0 and 1 here but 11
     * and 12 there.
     */
    public static final int[] styleableT1 = new int[]{2130969355, 2130969358};
    /**
     * Two entries, indices 0 and 1.
     */
    public static final int[] styleableW1 = new int[]{16844159, 2130969152};
    /**
     * Holds the two values of styleableW1 with one more value in front, so each shared value sits
     * one position later: index 0 in styleableW1 is index 1 here, and index 1 there is index 2
     * here.
     */
    public static final int[] styleableZ1 = new int[]{16842804, 16844159, 2130969152};
    /**
     * One entry; only index 0 is valid.
     */
    public static final int[] styleableLcD2 = new int[]{2130968670};
    /**
     * Ten entries, indices 0 to 9.
     */
    public static final int[] styleableLcF2 = new int[]{2130968808, 2130968809, 2130968810, 2130968811, 2130968812,
            2130968814, 2130968815, 2130968816, 2130968817, 2130968818};
    /**
     * Eight entries, indices 0 to 7.
     */
    public static final int[] styleableLcQ2 = new int[]{16843039, 2130968608, 2130968629, 2130968650, 2130968653,
            2130968654, 2130968886, 2130969192};
    /**
     * One entry, the same value found at index 1 of styleableN1 and styleableQ1.
     */
    public static final int[] styleableLcZ2 = new int[]{2130969547};
    /**
     * Three entries, indices 0 to 2.
     */
    public static final int[] styleableB2 = new int[]{16842754, 16842994, 16843087};
    /**
     * Twenty-five entries, indices 0 to 24.
     */
    public static final int[] styleableF2 = new int[]{2130969428, 2130969429, 2130969430, 2130969431, 2130969432,
            2130969433, 2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440,
            2130969441, 2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969448,
            2130969449, 2130969451, 2130969452, 2130969453};
    /**
     * Sixteen entries, indices 0 to 15.
     */
    public static final int[] styleableLcF3 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968995, 2130969003, 2130969458,
            2130969486};
    /**
     * One entry; only index 0 is valid.
     */
    public static final int[] styleableLcT3 = new int[]{2130969484};
    /**
     * Sixty-two entries, indices 0 to 61, making this the longest array here and the only one that
     * can take attrA4 to attrD4 (58 to 61).
     */
    public static final int[] styleableLcV3 = new int[]{16842766, 16842906, 16843088, 2130968680, 2130968681,
            2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689,
            2130968690, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968892,
            2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130968903, 2130968904, 2130968905,
            2130968906, 2130968907, 2130968908, 2130968909, 2130969015, 2130969016, 2130969017, 2130969018,
            2130969024, 2130969025, 2130969026, 2130969027, 2130969252, 2130969253, 2130969254, 2130969255,
            2130969256, 2130969266, 2130969267, 2130969268, 2130969287, 2130969288, 2130969289, 2130969355,
            2130969358, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969412, 2130969413,
            2130969414};
    /**
     * Three entries, indices 0 to 2. Its first value is also the first entry of styleableLcY and
     * styleableZ1.
     */
    public static final int[] styleableE4 = new int[]{16842804, 2130968898, 2130968899};

}
