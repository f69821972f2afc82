package text;

/**
 * 문자열 이어 붙이기: 받은 조각을 차례로 담은 StringBuilder 를 돌려준다.
 */
public final class StringFormatter {
    public static StringBuilder format(String prefix, int first, String middle, int second, String suffix) {
        // For example, format("A(x=", 1, ", y=", 2, ")") appends to "A(x=1, y=2)".
        return new StringBuilder().append(prefix).append(first).append(middle).append(second).append(suffix);
    }

    /** builder.append(value).append(close).toString(), as the data classes' toString ends. */
    public static String appendAndClose(StringBuilder builder, String value, char close) {
        return builder.append(value).append(close).toString();
    }

    /** (hash + value.hashCode()) * factor, a step of the data classes' hashCode. */
    public static int accumulateHash(String value, int hash, int factor) {
        // For example, hash 0, "a" (hashCode 97) and factor 31 give 3007. Overflow wraps silently.
        return (hash + value.hashCode()) * factor;
    }

    private StringFormatter() {
    }
}
