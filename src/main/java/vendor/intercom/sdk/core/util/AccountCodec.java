/*
 * Packs an account's digits two per byte and prints bytes as uppercase hex.
 */
package vendor.intercom.sdk.core.util;

/**
 * 账号编码：账号的数字按BCD两位一字节，不足12位以F补齐，文本为大写十六进制，至少12个字符
 */
public class AccountCodec {
    private static final int MIN_DIGITS = 12;

    /**
     * Example: "1234" gives count max(12, 4) = 12, which is six bytes 12 34 FF FF FF FF. Thirteen
     * digits round up to 14, so seven bytes with a final F. A null account, or any character that
     * is not a digit, becomes F nibbles.
     */
    public static byte[] encode(String account) {
        String digits = account == null ? "" : account;
        int count = Math.max(MIN_DIGITS, digits.length() + digits.length() % 2);
        byte[] bytes = new byte[count / 2];
        for (int i = 0; i < count; i++) {
            int digit = i < digits.length() ? Character.digit(digits.charAt(i), 10) : -1;
            int nibble = digit < 0 ? 0xF : digit;
            bytes[i / 2] |= (byte) (i % 2 == 0 ? nibble << 4 : nibble);
        }
        return bytes;
    }

    /**
     * Each byte is masked to 0 to 255 first, so a negative byte prints as two hex digits such as
     * FF.
     */
    public static String toText(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
