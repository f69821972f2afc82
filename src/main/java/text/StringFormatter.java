package text;

/**
 * 문자열 이어 붙이기: 받은 조각을 차례로 담은 StringBuilder 를 돌려준다.
 */
public final class StringFormatter {
    public static StringBuilder format(String a, int b, String c, int d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    /** sb.append(s).append(c).toString(), as the data classes' toString ends. */
    public static String appendAndClose(StringBuilder sb, String s, char c) {
        return sb.append(s).append(c).toString();
    }

    /** (h + s.hashCode()) * factor, a step of the data classes' hashCode. */
    public static int accumulateHash(String s, int h, int factor) {
        return (h + s.hashCode()) * factor;
    }

    private StringFormatter() {
    }
}
