// Stand-in for Firebase's InstanceIdResult (minified e8.g_2): the token (b()).

package e8;

public final class g_2 {
    private final String token;

    public g_2(String token) {
        this.token = token;
    }

    public String b() {
        return token;
    }
}
