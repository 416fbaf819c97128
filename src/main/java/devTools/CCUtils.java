package devTools;

/** Credit card number checks. */
public class CCUtils {

    /** Luhn checksum over the digits; spaces and dashes are ignored, anything else fails. */
    public static boolean validCC(String number) {
        if (number == null) {
            return false;
        }
        String digits = number.replace(" ", "").replace("-", "");
        if (digits.isEmpty() || !digits.matches("[0-9]+")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }
}
