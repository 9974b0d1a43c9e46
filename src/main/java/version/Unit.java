/*
 * Single shared instance whose text form is the fixed string "kotlin.Unit".
 */
package version;

public final class Unit {
    public static final Unit INSTANCE;

    public String toString() {
        return "kotlin.Unit";
    }

    private Unit() {
    }

    static {
        INSTANCE = new Unit();
    }
}
