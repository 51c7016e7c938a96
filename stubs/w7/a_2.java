// Stand-in for Firebase's DataCollectionDefaultChange event (minified w7.a_2).

package w7;

public final class a_2 {
    public final boolean enabled;

    public a_2(boolean enabled) {
        this.enabled = enabled;
    }
}
