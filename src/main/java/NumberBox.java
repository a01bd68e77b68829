/**
 * Holds an int value, and formatDigits renders a number as exactly UiUtils.scoreDigits digits with
 * leading zeros.
 */
public final class NumberBox {
    private int value;

    public final int getValue() {
        return value;
    }

    public final void setValue(int newValue) {
        value = newValue;
    }

    // Formats the value as a zero-padded string of UiUtils.scoreDigits digits
    public static String formatDigits(int val) {
        String modified = "";
        int accu = 0;
        int mult = 1;

        for (int i = 0; i < UiUtils.scoreDigits; ++i) {
            int cur = val - accu;

            // mult becomes 10 to the power of the digits left after this one. With 3 digits and
            // val 42, the digits are 42/100 = 0, 42/10 = 4 and 2/1 = 2, giving "042".
            for (int j = UiUtils.scoreDigits - 2 - i; j >= 0; --j) {
                mult *= 10;
            }

            modified = modified + (cur / mult);
            accu += cur / mult * mult;
            mult = 1;
        }

        return modified;
    }
}
