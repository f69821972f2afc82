package kr.co.sysavan.ssgamelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

import kr.co.sysavan.sscore.GameContext;

/**
 * SharedPreference 에 값을 저장/복원 하는 기능을 제공한다.
 */
public final class SSPreferrence {
    /**
     * SharedPreferrence 를 어떤 이름으로 생성할 것인가에 대해. 해당 변수는 SSPreferrence 내부에서만
     * 사용하고 외부로 공개하지 않는다.
     */
    private static final String DefaultPrefConf = "SSPreferrence";

    /**
     * 싱글톤의 멤버로 선언된 shared preference 객체.
     */
    private static final SharedPreferences pref;

    /**
     * 디버깅을 위해 현재 pref 파일로부터 값을 읽어내 로그로 출력한다.
     */
    public static final void dump() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("Dumping shared preferences...\n");

            // getAll reads every key in the "SSPreferrence" file. Each line shows key, value and
            // the stored type, so a key saved with one type and read as another is easy to spot.
            Map<String, ?> values = pref.getAll();
            for ( Map.Entry<String, ?> entry : values.entrySet() ) {
                // A null value cannot be asked for its class, so it is printed without a type.
                if ( entry.getValue() == null ) {
                    String s = String.format("(%s)=(null)%n", entry.getKey());
                    sb.append(s);
                } else {
                    String s = String.format("(%s)=(%s)(%s)%n", entry.getKey(), entry.getValue(), entry.getValue().getClass().getSimpleName());
                    sb.append(s);
                }
            }

            sb.append("Dump complete\n");

            // The whole dump goes out as a single log entry.
            Log.d("SSPreference", sb.toString());
        } catch (Exception err) {
        }
    }

    /**
     * 지정한 키의 값을 boolean 형태로 복원하여 반환한다. 값이 없으면 def 를 반환한다.
     * <code>
     *     ...
     *     boolean value = getPrefBoolean("key", false);
     *     ...
     * </code>
     */
    public static final boolean getPrefBoolean(String key, boolean def) {
        // The typed getters throw ClassCastException when the key holds a value of another type,
        // so each key must always be written and read with one type.
        return pref.getBoolean(key, def);
    }

    /**
     * 지정한 키의 값을 float 형태로 복원하여 반환한다. 값이 없으면 def 를 반환한다.
     * <code>
     *     ...
     *     float value = getPrefFloat("key", 0.0f);
     *     ...
     * </code>
     */
    public static final float getPrefFloat(String key, float def) {
        return pref.getFloat(key, def);
    }

    /**
     * 지정한 키의 값을 int 형태로 복원하여 반환한다. 값이 없으면 def 를 반환한다.
     * <code>
     *     ...
     *     int value = getPrefInt("key", 0);
     *     ...
     * </code>
     */
    public static final int getPrefInt(String key, int def) {
        return pref.getInt(key, def);
    }

    /**
     * 지정한 키의 값을 string 형태로 복원하여 반환한다. 결과가 null 이면 빈 문자열을 반환한다.
     * <code>
     *     ...
     *     String value = getPrefString("key", "defValue");
     *     ...
     * </code>
     */
    public static final String getPrefString(String key, String defVal) {
        String value = pref.getString(key, defVal);
        // When the key is missing and defVal is null, this turns the null into "", so
        // getPrefString("k", null) returns "" and callers never see null.
        if ( value == null ) {
            value = "";
        }
        return value;
    }

    /**
     * 지정한 키의 값을 boolean 형태로 저장한다.
     * <code>setPrefBoolean("key", true);</code>
     */
    public static final void setPrefBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        editor.apply();
    }

    /**
     * 지정한 키의 값을 float 형태로 저장한다.
     * <code>setPrefFloat("key", 1.0f);</code>
     */
    public static final void setPrefFloat(String key, float value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * 지정한 키의 값을 int 형태로 저장한다.
     * <code>setPrefInt("key", 32);</code>
     */
    public static final void setPrefInt(String key, int value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 지정한 키의 값을 string 형태로 저장한다.
     * <code>setPrefString("key", "value");</code>
     */
    public static final void setPrefString(String key, String value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 앱 컨텍스트로부터 DefaultPrefConf 이름의 pref 를 생성한다.
     */
    static {
        // Runs on first use of any member of this class, so GameContext.getContext() must already
        // return a context by then.
        pref = GameContext.getContext().getSharedPreferences(DefaultPrefConf, Context.MODE_PRIVATE);
    }

    /**
     * 외부에서 SSPreferrence 클래스 인스턴스를 직접 생성하는 것을 방지하기 위한 생성자.
     */
    private SSPreferrence() {
    }

    /**
     * SSPreferrence 의 싱글톤 인스턴스.
     */
    public static final SSPreferrence INSTANCE = new SSPreferrence();
}
