package text;

/**
 * 문자열 이어 붙이기: 받은 조각을 차례로 담은 StringBuilder 를 돌려준다.
 */
public final class StringFormatter {
    public static StringBuilder format(String a, int b, String c, int d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    private StringFormatter() {
    }
}
