/*
 * Stand-in for the app store's listing, which cannot be reached here. The newest version code it
 * offers is the system property "store.newestVersion" (none offered when it is unset).
 */
package store;

public final class AppStore {
    private AppStore() {
    }

    public static int newestVersionCode(String packageName) {
        return Integer.getInteger("store.newestVersion", -1);
    }
}
